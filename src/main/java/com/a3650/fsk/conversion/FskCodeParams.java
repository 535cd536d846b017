/*
 * Holds the tone, sampling, baud-rate and mode settings that one direction of coding uses; after
 * construction only the sample rate and the recording buffer size can change.
 */
package com.a3650.fsk.conversion;

/**
 * 编解码参数: 频率0(0 位的音调)、频率1(1 位的音调)、采样率、每个采样的字节数、波特率和通讯方式。
 * 如 new FskCodeParams(2000, 1000, 8000, 2, 1000, CommType.COM_F2F)。
 */
public class FskCodeParams {

	public enum CommType {
		COM_F2F, COM_FSK
	}

	private int f0;
	private int f1;
	private int sampleF;
	private int sampleBytes;
	private int boundRate;
	private CommType commType;
	// 录音缓冲区大小,开始录音时由音频设备设定
	private int bufferSizeInBytes = 0;

	public FskCodeParams(int f0, int f1, int sampleF, int sampleBytes, int boundRate, CommType commType) {
		this.f0 = f0;
		this.f1 = f1;
		this.sampleF = sampleF;
		this.sampleBytes = sampleBytes;
		this.boundRate = boundRate;
		this.commType = commType;
	}

	public int getF0() {
		return f0;
	}

	public int getF1() {
		return f1;
	}

	public int getSampleF() {
		return sampleF;
	}

	public void setSampleF(int sampleF) {
		this.sampleF = sampleF;
	}

	public int getSampleBytes() {
		return sampleBytes;
	}

	public int getBoundRate() {
		return boundRate;
	}

	public CommType getCommType() {
		return commType;
	}

	public void setBufferSizeInBytes(int bufferSizeInBytes) {
		this.bufferSizeInBytes = bufferSizeInBytes;
	}

	/**
	 * 特征码: 参数相同的两组参数特征码相同
	 */
	public String getFeatureCode() {
		// Joins the mode and the five numbers with colons, so the class example gives
		// COM_F2F:2000:1000:8000:2:1000; a later setSampleF changes the code, and the buffer size
		// never takes part.
		return commType + ":" + f0 + ":" + f1 + ":" + sampleF + ":" + sampleBytes + ":" + boundRate;
	}
}
