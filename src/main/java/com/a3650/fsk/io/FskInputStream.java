/*
 * Receiving byte stream built on a recording device: recorded PCM is copied into a queue, a daemon
 * thread decodes it into the result store, and read polls that store. The constructor starts the
 * decode thread before opening capture, so the queue has a consumer from the first buffer. The
 * stop-receiving, user-stop and closed flags are volatile because other threads set them, and the
 * handler or each pass of the read loop checks them.
 */
package com.a3650.fsk.io;

import com.a3650.fsk.audio.AudioOperatorImp;
import com.a3650.fsk.conversion.FskDecode;
import com.a3650.fsk.conversion.FskDecodeResult;
import com.a3650.fsk.conversion.SourceQueue;
import com.a3650.fsk.lib.Logger;

import java.io.IOException;
import java.io.InputStream;

/**
 * 接收流: 录到的声音放进 SourceQueue, 解码线程(FskDecode)把它解成数据放进 FskDecodeResult,
 * read 从中取数据, 数据不够时等待, 超时抛出 IOException。
 */
public class FskInputStream extends InputStream {
	static Logger logger = Logger.getLogger(FskInputStream.class);

	/**
	 * 用户中止读取(stopRead)
	 */
	public static class FskInputStreamUserStop extends IOException {
		public FskInputStreamUserStop(String msg) {
			super(msg);
		}
	}

	private AudioOperatorImp audioOperatorImp = null;
	private SourceQueue sourceQueue = new SourceQueue();
	private FskDecodeResult fskDecodeResult = null;
	private FskDecode fskDecode = null;
	private Thread decodeThread = null;
	private volatile boolean stopReceveData = false;
	private volatile boolean userStop = false;
	private volatile boolean closed = false;
	// 读超时, 毫秒
	private int timeOutTime = 5000;

	public FskInputStream(AudioOperatorImp audioOperatorImp, boolean checkHeaderData) {
		this.audioOperatorImp = audioOperatorImp;
		fskDecodeResult = new FskDecodeResult(checkHeaderData);
		fskDecode = new FskDecode(audioOperatorImp.getInFskCodeParams(), sourceQueue, fskDecodeResult);
		decodeThread = new Thread(new Runnable() {
			public void run() {
				fskDecode.beginDecode();
			}
		});
		// A daemon thread does not keep the JVM running if close is never called.
		decodeThread.setDaemon(true);
		decodeThread.start();
		audioOperatorImp.openCaptureAudio(new AudioOperatorImp.AudioReceiveDataHandler() {
			public void handler(byte[] data) {
				// put 复制数据
				if (!stopReceveData) {
					sourceQueue.put(data);
				}
			}
		});
	}

	public void setTimeOutTime(int timeOutTime) {
		this.timeOutTime = timeOutTime;
	}

	/**
	 * true 时丢弃录到的声音
	 */
	public void setStopReceveData(boolean stopReceveData) {
		this.stopReceveData = stopReceveData;
	}

	/**
	 * 清空未读的声音和数据
	 */
	public void clear() {
		// Each loop takes items until get returns null and discards them; the decode flag is then
		// set back to DECODING.
		while (sourceQueue.get() != null) {
		}
		while (fskDecodeResult.getData() != null) {
		}
		fskDecodeResult.setdecodeFlag(FskDecodeResult.DECODING);
	}

	@Override
	public int read() throws IOException {
		byte[] b = new byte[1];
		read(b, 0, 1);
		// Masks the byte to 0..255; this never returns -1, because a byte that does not arrive
		// ends in an IOException instead.
		return b[0] & 0xFF;
	}

	/**
	 * 读满 len 个字节才返回; 超时或流已关闭时抛出 IOException, stopRead 时抛出 FskInputStreamUserStop
	 */
	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int count = 0;
		// The timeout covers the whole call, not each byte: with 5000 ms, if only 3 of 4 bytes
		// arrive the call still throws after about 5 s, and the 3 bytes already copied into b are
		// not reported.
		long end = System.currentTimeMillis() + timeOutTime;
		while (count < len) {
			if (closed) {
				throw new IOException("stream closed");
			}
			if (userStop) {
				// The flag is cleared as it is thrown, so the next read works; a stopRead made
				// while no read is waiting makes the next read throw at once.
				userStop = false;
				throw new FskInputStreamUserStop("user stop read");
			}
			int n = fskDecodeResult.getData(b, off + count, len - count);
			if (n > 0) {
				count += n;
			} else if (System.currentTimeMillis() > end) {
				throw new IOException("read time out");
			} else {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					throw new IOException("read interrupted");
				}
			}
		}
		return count;
	}

	public FskDecodeResult getFskDecodeResult() {
		return fskDecodeResult;
	}

	/**
	 * 中止正在等待的 read
	 */
	public void stopRead() {
		userStop = true;
	}

	@Override
	public void close() {
		// Set first so that a read still waiting throws on its next pass, before capture and
		// decoding are stopped.
		closed = true;
		audioOperatorImp.stopCaptureAudio();
		fskDecode.stopDecode();
		fskDecodeResult.setReadTimerBool(false);
		try {
			// 等本流的解码线程退出
			decodeThread.join(1000);
		} catch (InterruptedException e) {
		}
		logger.debug("FskInputStream closed");
	}
}
