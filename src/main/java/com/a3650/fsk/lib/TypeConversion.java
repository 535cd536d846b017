/*
 * Static helpers that convert bytes to and from uppercase hex, big-endian signed shorts and ASCII
 * text, plus a copy that grows its target array when needed.
 */
package com.a3650.fsk.lib;

import java.io.UnsupportedEncodingException;

/**
 * 字节与十六进制串、数值、字符串之间的转换。十六进制一律大写。
 */
public class TypeConversion {
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/** 整个数组转十六进制串,null 得 "" */
	public static String byte2hex(byte[] b) {
		return b == null ? "" : byte2hex(b, 0, b.length);
	}

	/** b[off..off+len) 转十六进制串,len<=0 得 "" */
	public static String byte2hex(byte[] b, int off, int len) {
		StringBuilder sb = new StringBuilder();
		for (int i = off; i < off + len; i++) {
			// Masking after the shift handles negative bytes: -1 shifts to -1, and & 0x0F gives
			// 15, so 0xFF becomes FF.
			sb.append(HEX[(b[i] >> 4) & 0x0F]).append(HEX[b[i] & 0x0F]);
		}
		return sb.toString();
	}

	public static String BinToHex(byte[] b, int off, int len) {
		return byte2hex(b, off, len);
	}

	/** BCD 码转数字串 */
	public static String BcdToString(byte[] b) {
		return byte2hex(b);
	}

	/** 十六进制串转字节,"" 得 new byte[0] */
	public static byte[] hexStringToByte(String hex) {
		// An odd-length string drops its last digit, so "0A1" gives {0x0A}; a pair that is not hex
		// throws NumberFormatException.
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	/** 两字节高位在前,有符号 */
	public static int bytesToShortEx(byte[] b, int off) {
		// The short cast restores the sign: {0xFF, 0xFE} gives 0xFFFE, which becomes -2.
		return (short) (((b[off] & 0xFF) << 8) | (b[off + 1] & 0xFF));
	}

	/** 把 src[srcOff..srcOff+len) 复制到 dst[dstOff..],dst 不够长时按 len+grow 扩容,返回复制后的数组 */
	public static byte[] insertEnoughLengthBuffer(byte[] dst, int dstOff, byte[] src, int srcOff,
			int len, int grow) {
		if (dst == null || dst.length < dstOff + len) {
			byte[] bigger = new byte[dstOff + len + grow];
			if (dst != null) {
				// Only the first dstOff bytes are kept; with dst of length 4, dstOff 3, len 5 and
				// grow 10, the new array has 18 bytes.
				System.arraycopy(dst, 0, bigger, 0, Math.min(dstOff, dst.length));
			}
			dst = bigger;
		}
		System.arraycopy(src, srcOff, dst, dstOff, len);
		return dst;
	}

	public static String asciiToString(byte[] b, int off, int len) throws UnsupportedEncodingException {
		// US-ASCII is a charset every Java platform must support, so the fallback in BytesToString
		// is not reached in practice.
		return new String(b, off, len, "US-ASCII");
	}

	public static String BytesToString(byte[] b, int off, int len) {
		try {
			return asciiToString(b, off, len);
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
}
