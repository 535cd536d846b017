/*
 * Records 16-bit mono PCM from the microphone and plays 16-bit mono PCM through an Android
 * AudioTrack. captureAudio sizes a buffer from the input sample rate, replaces any earlier
 * recorder and starts a thread that reads until the inherited captureAudioRunning flag is cleared.
 * initPlay builds the track and, when keepPlay is set, a player thread that shares it. playAudio
 * then either hands data to that thread or writes it straight to the track. playAudio needs
 * initPlay to have run first, and it throws IOException once playAudioOpended is false.
 */
package com.a3650.fsk.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder.AudioSource;

import com.a3650.fsk.conversion.FskCodeParams;
import com.a3650.fsk.lib.Logger;

import java.io.IOException;
import java.util.Arrays;

public class AudioOperatorAndroid extends AudioOperatorImp {

	static Logger logger = Logger.getLogger(AudioOperatorAndroid.class);
	/**
	 * 语音定时器、
	 */
	private static final int TIMER_INTERVAL = 120;
	/**
	 * 49152 zero bytes, used both as the track buffer size and as silence padding after each
	 * direct write.
	 */
	private static final byte BLANK_VALUE[] = new byte[49152];

	// 录入缓冲区
	private byte[] buffer;
	// 定时器间隔
	private int framePeriod;
	// 捕捉线程
	private Thread captureThread = null;
	private AudioRecord audioRecorder = null;
	private AudioTrack trackplayer = null;
	private int minBufferSize = 0;
	private int channelCounts = 1;
	private int bSamples = 16;
	private int bufferSizeInBytes = 0;

	int audioSource = AudioSource.MIC;
	/**
	 * Instance initializers run after the superclass constructor returns, so these read the
	 * parameter objects already stored.
	 */
	int insampleRateInHz = infskCodeParams.getSampleF();
	int outsampleRateInHz = outfskCodeParams.getSampleF();;
	int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

	public AudioOperatorAndroid(FskCodeParams infskCodeParams,
			FskCodeParams outfskCodeParams) {
		super(infskCodeParams, outfskCodeParams);
	}

	/**
	 * 定时捕捉语音（采用系统API）
	 */
	protected void captureAudio() {// 捕捉语音
		// At 8000 Hz this gives 8000*4*120/1000 = 3840, and the next line turns that into
		// 3840*2*16/8 = 15360 bytes.
		framePeriod = insampleRateInHz * 4 * TIMER_INTERVAL / 1000;
		// 波形花费的缓存空间
		bufferSizeInBytes = framePeriod * 2 * bSamples * channelCounts / 8;
		// When the system minimum is larger, the buffer grows to it and framePeriod is recomputed
		// from the new byte size.
		if (bufferSizeInBytes < AudioRecord.getMinBufferSize(insampleRateInHz,
				channelConfig, audioFormat)) {
			bufferSizeInBytes = AudioRecord.getMinBufferSize(insampleRateInHz,
					channelConfig, audioFormat);// 得到要比编码数据块大的最小的buffer
			// 重新计算、设定录入缓存的间隔
			framePeriod = bufferSizeInBytes
					/ (insampleRateInHz * 2 * channelCounts / 8);
		}
		infskCodeParams.setBufferSizeInBytes(bufferSizeInBytes);

		// 录音初始化
		buffer = new byte[bufferSizeInBytes];
		try {
			// On the first call the recorder is still null, so the exception is ignored and a new
			// recorder is created.
			audioRecorder.stop();
			audioRecorder.release();
		} catch (Exception e) {
		}

		// 录音初始化
		audioRecorder = new AudioRecord(audioSource, insampleRateInHz,
				channelConfig, audioFormat, bufferSizeInBytes);
		audioRecorder.startRecording();
		logger.error("begin +++++++++++++++++: ");
		Runnable runner = new Runnable() {
			public void run() {
				int count = 0;
				try {
					// Only positive reads are forwarded. The handler gets a copy holding only the
					// bytes of this read.
					while (captureAudioRunning.value) {
						count = audioRecorder.read(buffer, 0, buffer.length);
						if (count > 0) {
							audioReceiveDataHandler.handler(Arrays.copyOf(buffer, count));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					closeCaptureAudio();
				}
				logger.error("begin close++++++: ");
				try {
					audioRecorder.stop();
					audioRecorder.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
				logger.error("end close++++++: ");
			}
		};
		captureThread = new Thread(runner);
		captureThread.start();
	}

	@Override
	protected void initPlay() {
		try {
			// 初始化播放器
			minBufferSize = AudioTrack.getMinBufferSize(outsampleRateInHz,
					channelConfig, audioFormat);
			// The track buffer equals BLANK_VALUE's length, so a direct write plus its padding
			// fills it exactly.
			minBufferSize = BLANK_VALUE.length;
			try {
				trackplayer.stop();
				trackplayer.release();
			} catch (Exception e) {
			}
			trackplayer = new AudioTrack(AudioManager.STREAM_MUSIC,
					outsampleRateInHz, channelConfig, audioFormat,
					minBufferSize, AudioTrack.MODE_STREAM);
			trackplayer.play();
			// The player thread is only constructed here; this method does not start it.
			if (keepPlay) {
				audioPlayThread = new AudioPlayAndroidThread(outfskCodeParams,
						trackplayer);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void closeCaptureAudio() {
		// captureAudio must have run first, because the lock is the capture thread object.
		synchronized (captureThread) {
			captureAudioRunning.value = false;
			captureThread.interrupt();
		}
	}

	@Override
	protected void closetPlay() {
		// Once the flag is cleared, later playAudio calls throw IOException.
		synchronized (playAudioOpended) {
			playAudioOpended.value = false;
			try {
				trackplayer.stop();
				trackplayer.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	protected void closetDevice() {
		logger.error("closetDevice+++++++++++++++==");
	}

	@Override
	public void playAudio(byte[] audioBuffer, int length) throws IOException {
		if (!playAudioOpended.value) {
			throw new IOException("play Audio is closed");
		}
		try {
			if (audioPlayThread != null) {
				audioPlayThread.setPlayData(audioBuffer, length);
			} else {
				trackplayer.play();
				trackplayer.write(audioBuffer, 0, length);
				// Pads with silence up to 49152 bytes in total; for example, 10000 data bytes get
				// 39152 zero bytes.
				if (BLANK_VALUE.length - length > 0) {
					trackplayer.write(BLANK_VALUE, 0, BLANK_VALUE.length
							- length);
				}
				trackplayer.flush();
				trackplayer.stop();
			}
		} catch (Exception e) {
			// Any playback failure, including a track that initPlay never created, is rethrown as
			// IOException.
			throw new IOException(e.getMessage());
		}
	}
}
