/*
 * Android player thread that keeps writing the encoded idle signal to the shared AudioTrack. When
 * a send is pending, it writes the caller's data instead and wakes the caller waiting in
 * setPlayData.
 */
package com.a3650.fsk.audio;

import android.media.AudioTrack;

import com.a3650.fsk.conversion.FskCodeParams;
import com.a3650.fsk.lib.Logger;

/**
 * @Description 音频播放线程
 */

public class AudioPlayAndroidThread extends AudioPlayThreadImpl {

	static Logger logger = Logger.getLogger(AudioPlayAndroidThread.class);
	// 播放器
	private AudioTrack trackplayer = null;

	public AudioPlayAndroidThread(FskCodeParams fskCodeParams,
			AudioTrack trackplayer) {
		super(fskCodeParams);
		this.trackplayer = trackplayer;
	}

	@Override
	public void run() {
		// The flag's lock is held for the whole loop, so setPlayAudio writes the volatile value
		// without locking.
		synchronized (playAudioFlag) {
			while (playAudioFlag.value) {
				try {
					synchronized (send) {
						if (send.value) {
							trackplayer.write(playData, 0, playDataLength);
							send.value = false;
							trackplayer.flush();
							// Wakes the caller blocked in setPlayData; continue skips the idle
							// write for this pass.
							send.notify();
							continue;
						}
					}
					trackplayer.write(buffer, 0, buffer.length);
					trackplayer.flush();
				} catch (Exception e) {
					continue;
				}
			}
		}
	}
}
