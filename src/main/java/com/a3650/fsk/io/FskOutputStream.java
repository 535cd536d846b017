/*
 * Sending byte stream: write only collects bytes in memory, and each flush encodes everything
 * collected as one frame and plays it. The constructor opens play and close stops it. Close does
 * not flush, so bytes written after the last flush are not played.
 */
package com.a3650.fsk.io;

import com.a3650.fsk.audio.AudioOperatorImp;
import com.a3650.fsk.conversion.F2FEncode;
import com.a3650.fsk.conversion.FskCodeParams;
import com.a3650.fsk.conversion.FskEnCodeResult;
import com.a3650.fsk.conversion.FskEncode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 发送流: write 的数据在 flush 时按发送参数的通讯方式编码(F2F 或 FSK)成一帧声音播放出去。
 */
public class FskOutputStream extends OutputStream {

	private AudioOperatorImp audioOperatorImp = null;
	private boolean checkHeaderData = false;
	private ByteArrayOutputStream data = new ByteArrayOutputStream();

	public FskOutputStream(AudioOperatorImp audioOperatorImp, boolean checkHeaderData) {
		this.audioOperatorImp = audioOperatorImp;
		this.checkHeaderData = checkHeaderData;
		audioOperatorImp.openPlayAudio();
	}

	@Override
	public void write(int b) {
		data.write(b);
	}

	@Override
	public void write(byte[] b, int off, int len) {
		data.write(b, off, len);
	}

	@Override
	public void flush() throws IOException {
		if (data.size() == 0) {
			return;
		}
		byte[] source = data.toByteArray();
		// The buffer is cleared before encoding, so if encoding or playback throws, a later flush
		// does not send those bytes again.
		data.reset();
		// 每次发送前按本流的参数建立编码器
		FskCodeParams params = audioOperatorImp.getOutFskCodeParams();
		FskEnCodeResult result;
		// COM_FSK selects FskEncode; the only other mode, COM_F2F, uses F2FEncode.
		if (params.getCommType().equals(FskCodeParams.CommType.COM_FSK)) {
			result = new FskEncode(params, checkHeaderData).encode(source);
		} else {
			result = new F2FEncode(params, checkHeaderData).encode(source);
		}
		audioOperatorImp.playAudio(result.code, result.index);
	}

	@Override
	public void close() {
		audioOperatorImp.stopPlayAudio();
	}
}
