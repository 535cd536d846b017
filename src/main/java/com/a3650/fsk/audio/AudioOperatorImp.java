/*
 * Base for a platform audio device that records sound for receiving and plays sound for sending.
 * Subclasses supply the steps that open, close and play. Recording and playing each keep an open
 * flag in a holder object. The shared device is closed only by a stop call that finds the other
 * side's flag false. Opening capture stores the handler before recording starts, and opening play
 * starts the optional play thread only after initPlay has run.
 */
package com.a3650.fsk.audio;

import com.a3650.fsk.conversion.FskCodeParams;

import java.io.IOException;

/**
 * 音频设备: 录音(收)和播放(发)。子类实现具体平台的录放音,
 * 录到的 PCM 交给 audioReceiveDataHandler, 要发送的 PCM 由 playAudio 播放。
 */
public abstract class AudioOperatorImp {

	/**
	 * 录音数据处理。data 只含本次录到的字节, 是一份副本。
	 */
	public interface AudioReceiveDataHandler {
		void handler(byte[] data);
	}

	protected FskCodeParams infskCodeParams = null;
	protected FskCodeParams outfskCodeParams = null;
	protected AudioPlayThreadImpl.BooleanObject captureAudioRunning = new AudioPlayThreadImpl.BooleanObject();
	protected AudioPlayThreadImpl.BooleanObject playAudioOpended = new AudioPlayThreadImpl.BooleanObject();
	// 是否保持播放(播放线程在两帧之间一直播放填充信号)
	protected boolean keepPlay = false;
	protected AudioPlayThreadImpl audioPlayThread = null;
	protected AudioReceiveDataHandler audioReceiveDataHandler = null;

	public AudioOperatorImp(FskCodeParams infskCodeParams, FskCodeParams outfskCodeParams) {
		this.infskCodeParams = infskCodeParams;
		this.outfskCodeParams = outfskCodeParams;
	}

	protected abstract void captureAudio();

	protected abstract void initPlay();

	protected abstract void closeCaptureAudio();

	protected abstract void closetPlay();

	protected abstract void closetDevice();

	public abstract void playAudio(byte[] audioBuffer, int length) throws IOException;

	/**
	 * 开始录音, 录到的数据交给 handler
	 */
	public void openCaptureAudio(AudioReceiveDataHandler handler) {
		// The handler is stored before captureAudio runs, so the first recorded buffer already has
		// somewhere to go.
		audioReceiveDataHandler = handler;
		captureAudioRunning.value = true;
		captureAudio();
	}

	/**
	 * 打开播放; keepPlay 时同时启动播放线程
	 */
	public void openPlayAudio() {
		playAudioOpended.value = true;
		initPlay();
		// A play thread is started only if one is set once initPlay returns.
		if (audioPlayThread != null) {
			audioPlayThread.setPlayAudio(true);
			audioPlayThread.start();
		}
	}

	public void stopCaptureAudio() {
		if (captureAudioRunning.value) {
			closeCaptureAudio();
			// Leaves the device open while play is still open.
			if (!playAudioOpended.value) {
				closetDevice();
			}
		}
	}

	public void stopPlayAudio() {
		if (playAudioOpended.value) {
			if (audioPlayThread != null) {
				audioPlayThread.setPlayAudio(false);
				// Dropping the reference keeps a later openPlayAudio from calling start on this
				// stopped thread, because a Java thread can be started only once.
				audioPlayThread = null;
			}
			closetPlay();
			if (!captureAudioRunning.value) {
				closetDevice();
			}
		}
	}

	public boolean getCaptureAudioState() {
		return captureAudioRunning.value;
	}

	public boolean getPlayAudioState() {
		return playAudioOpended.value;
	}

	public void setKeepPlay(boolean keepPlay) {
		this.keepPlay = keepPlay;
	}

	public FskCodeParams getInFskCodeParams() {
		return infskCodeParams;
	}

	public FskCodeParams getOutFskCodeParams() {
		return outfskCodeParams;
	}
}
