/*
 * Base player thread holding the state that setPlayData shares with a subclass's run: the idle
 * signal, the pending data, and the send and play flags. setPlayData and the consumer hand data
 * over through wait and notify on the send object, so each call blocks until the consumer notifies
 * it.
 */
package com.a3650.fsk.audio;

import com.a3650.fsk.conversion.F2FEncode;
import com.a3650.fsk.conversion.FskCodeParams;
import com.a3650.fsk.lib.Logger;

/**
 * @Description 音频播放线程
 */

public class AudioPlayThreadImpl extends Thread {
	/**
	 * A mutable flag that also serves as the lock for wait and notify.
	 */
	static protected class BooleanObject {
		public volatile boolean value = false;
	}

	static Logger logger = Logger.getLogger(AudioPlayThreadImpl.class);
	// 缓冲区
	protected byte[] buffer = null;
	// 压码解码（F2F编码）
	protected F2FEncode fskEncode = null;
	// 播放缓冲区
	protected byte[] playData = null;
	// 播放数据长度
	protected int playDataLength = 0;
	// 播放指示
	protected BooleanObject send = new BooleanObject();
	// 播放标志位
	protected BooleanObject playAudioFlag = new BooleanObject();

	public AudioPlayThreadImpl(FskCodeParams fskCodeParams) {
		// 初始化压码解码
		fskEncode = new F2FEncode(fskCodeParams, false);
		// The idle signal is boundRate/80 bytes of 0xff, encoded; for example, a bound rate of
		// 1200 gives 15 bytes.
		byte data[] = new byte[fskCodeParams.getBoundRate() / 80];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) 0xff;
		}
		// 生成存留在设备里面信号
		this.buffer = fskEncode.encode(data, 0, data.length).code;

	}

	public byte[] getPlayData() {
		return playData;
	}

	public void setPlayData(byte[] playData, int length) {
		synchronized (send) {

			// If an earlier send is still pending, the caller waits for the consumer to finish it
			// first.
			if (send.value) {
				try {
					send.notifyAll();
					send.wait();
				} catch (Exception e) {
				}
			}

			// The array is stored by reference, so the player thread reads the caller's array
			// directly.
			this.playData = playData;
			playDataLength = length;
			send.value = true;

			try {
				send.notifyAll();
				send.wait();
			} catch (Exception e) {
			}

		}
	}

	public boolean getSend() {
		return send.value;
	}

	public void setSend(boolean send) {
		synchronized (this.send) {
			this.send.value = send;
		}
	}

	public Boolean getPlayAudio() {
		return playAudioFlag.value;
	}

	public void setPlayAudio(boolean playAudio) {
		this.playAudioFlag.value = playAudio;
	}

}
