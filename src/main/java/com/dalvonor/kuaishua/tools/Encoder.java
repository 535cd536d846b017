/*
 * Contract for a byte encoder: encode writes len bytes from src_off in encoded form, and each
 * decode writes decoded bytes to a stream, all returning an int.
 */
package com.dalvonor.kuaishua.tools;

import java.io.IOException;
import java.io.OutputStream;

public interface Encoder {

	int encode(byte[] src, int src_off, int len, OutputStream out)
			throws IOException;

	int decode(byte[] src, int src_off, int len, OutputStream dst)
			throws IOException;

	int decode(String encoded, OutputStream dst) throws IOException;

}
