package com.dalvonor.kuaishua.tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Base64 (RFC 4648 alphabet, "=" padding) as the Encoder this package declares. encode writes no
 * line breaks; decode skips whitespace, so a PEM body can be passed with its line breaks.
 */
public class Base64 implements Encoder {

	private static final byte[] TABLE = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
			.getBytes();
	private static final Base64 encoder = new Base64();

	public static byte[] encode(byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			encoder.encode(data, 0, data.length, out);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return out.toByteArray();
	}

	public static byte[] decode(String data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			encoder.decode(data, out);
		} catch (IOException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
		return out.toByteArray();
	}

	public int encode(byte[] src, int src_off, int len, OutputStream out)
			throws IOException {
		int end = src_off + len;
		for (int i = src_off; i < end; i += 3) {
			int bits = (src[i] & 0xff) << 16;
			if (i + 1 < end) bits |= (src[i + 1] & 0xff) << 8;
			if (i + 2 < end) bits |= src[i + 2] & 0xff;
			out.write(TABLE[(bits >> 18) & 63]);
			out.write(TABLE[(bits >> 12) & 63]);
			out.write(i + 1 < end ? TABLE[(bits >> 6) & 63] : '=');
			out.write(i + 2 < end ? TABLE[bits & 63] : '=');
		}
		return (len + 2) / 3 * 4;
	}

	public int decode(byte[] src, int src_off, int len, OutputStream dst)
			throws IOException {
		int bits = 0, count = 0, written = 0;
		for (int i = src_off; i < src_off + len; i++) {
			byte c = src[i];
			if (c == '=') {
				break;
			}
			if (c == ' ' || c == '\t' || c == '\r' || c == '\n') {
				continue;
			}
			int v = indexOf(c);
			if (v < 0) {
				throw new IOException("invalid Base64 character: " + (char) c);
			}
			bits = (bits << 6) | v;
			if (++count == 4) {
				dst.write(bits >> 16);
				dst.write(bits >> 8);
				dst.write(bits);
				written += 3;
				bits = 0;
				count = 0;
			}
		}
		if (count == 3) {
			dst.write(bits >> 10);
			dst.write(bits >> 2);
			written += 2;
		} else if (count == 2) {
			dst.write(bits >> 4);
			written += 1;
		}
		return written;
	}

	public int decode(String encoded, OutputStream dst) throws IOException {
		byte[] bytes = encoded.getBytes("US-ASCII");
		return decode(bytes, 0, bytes.length, dst);
	}

	private static int indexOf(byte c) {
		for (int i = 0; i < TABLE.length; i++) {
			if (TABLE[i] == c) {
				return i;
			}
		}
		return -1;
	}
}
