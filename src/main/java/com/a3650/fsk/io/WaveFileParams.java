/*
 * Writes recorded PCM to a mono WAV file: createFile writes a 44-byte header with zero lengths,
 * appendData adds raw bytes and counts them, and closeFile fills in both lengths and closes the
 * file.
 */
package com.a3650.fsk.io;

import com.a3650.fsk.conversion.FskCodeParams;
import com.a3650.fsk.lib.Logger;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 把录到的 PCM 写成 WAV 文件(单声道, 采样率和采样字节数取自编解码参数)。
 * 文件头里的长度在 closeFile 时填写。
 */
public class WaveFileParams {
	static Logger logger = Logger.getLogger(WaveFileParams.class);

	private FskCodeParams fskCodeParams = null;
	private RandomAccessFile file = null;
	private int dataLength = 0;

	public WaveFileParams(FskCodeParams fskCodeParams) {
		this.fskCodeParams = fskCodeParams;
	}

	public void createFile(String path) throws IOException {
		file = new RandomAccessFile(path, "rw");
		// Truncates an existing file so no old bytes remain after the new data.
		file.setLength(0);
		dataLength = 0;
		int rate = fskCodeParams.getSampleF();
		int bytes = fskCodeParams.getSampleBytes();
		file.writeBytes("RIFF");
		file.writeInt(0);
		file.writeBytes("WAVEfmt ");
		// RandomAccessFile writes big-endian, so each number is byte-reversed into the
		// little-endian order WAV uses.
		file.writeInt(Integer.reverseBytes(16));
		file.writeShort(Short.reverseBytes((short) 1));
		file.writeShort(Short.reverseBytes((short) 1));
		file.writeInt(Integer.reverseBytes(rate));
		// The byte rate is the rate times the sample bytes: 8000 Hz at 2 bytes gives 16000, with
		// block align 2 and 16 bits.
		file.writeInt(Integer.reverseBytes(rate * bytes));
		file.writeShort(Short.reverseBytes((short) bytes));
		file.writeShort(Short.reverseBytes((short) (bytes * 8)));
		file.writeBytes("data");
		file.writeInt(0);
	}

	public void appendData(byte[] data, int length) {
		try {
			file.write(data, 0, length);
			dataLength += length;
		} catch (IOException e) {
			logger.error("write wave file: " + e.getMessage());
		}
	}

	public void closeFile() {
		try {
			file.seek(4);
			// The RIFF size at offset 4 is the file length less 8, which is 36 header bytes plus
			// the data: 16000 data bytes give 16036.
			file.writeInt(Integer.reverseBytes(36 + dataLength));
			file.seek(40);
			file.writeInt(Integer.reverseBytes(dataLength));
			file.close();
		} catch (IOException e) {
			logger.error("close wave file: " + e.getMessage());
		}
	}
}
