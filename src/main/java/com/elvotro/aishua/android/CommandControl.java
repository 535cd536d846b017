/*
 * Holds the single audio connection to the reader as a singleton. connect opens an FskSocket with
 * the F2F or FSK code parameters; submit writes a command and reads back the framed reply; write
 * only sends and read only receives. All of these share the socket, streams, receive buffers and
 * the stopReceive and inused flags. The data methods are synchronized on the instance, while
 * closeConnect is not and can set stopReceive to end a running receive loop. Before a successful
 * connect, submit and read return null and write sends nothing.
 */
package com.elvotro.aishua.android;

import android.os.Build;

import com.a3650.fsk.conversion.FskCodeParams;
import com.a3650.fsk.conversion.FskDecodeResult;
import com.a3650.fsk.io.FskInputStream;
import com.a3650.fsk.io.FskOutputStream;
import com.a3650.fsk.io.FskSocket;
import com.a3650.fsk.lib.Logger;
import com.a3650.fsk.lib.TypeConversion;

import java.io.IOException;

public class CommandControl {

	public static Logger logger = Logger.getLogger(CommandControl.class);
	private static CommandControl instance = new CommandControl();

	
	
	/**
	 * Input and output parameters for each communication type: the two input sets are identical
	 * and both tagged COM_F2F, so only the output side differs. setRecFrequency rewrites the input
	 * sets.
	 */
	FskCodeParams inf2fCodeParams = new FskCodeParams(2000, 1000,
			8000, 2, 1000,FskCodeParams.CommType.COM_F2F);
	FskCodeParams outf2fCodeParams = new FskCodeParams(2000, 1000, 16000,
			2, 1000,FskCodeParams.CommType.COM_F2F);

	FskCodeParams infskCodeParams = new FskCodeParams(2000, 1000,	8000, 2, 1000,FskCodeParams.CommType.COM_F2F);
	FskCodeParams outfskCodeParams = new FskCodeParams(2200, 1200,16000, 2, 1200,FskCodeParams.CommType.COM_FSK);

	private FskSocket socket = null;
	public FskInputStream in = null;
	private FskOutputStream out = null;
	/**
	 * Set at the start of connect, submit, write and read and cleared on their normal exits;
	 * exposed through GetUsedState.
	 */
	private boolean inused = false;
	/**
	 * Ends the receive loops in submit and read; it is set when a full packet or a bad header is
	 * seen, and by closeConnect.
	 */
	private boolean stopReceive = false;
	/**
	 * Accumulates the reply across packets; the field is reassigned with whatever array
	 * insertEnoughLengthBuffer returns.
	 */
	private byte[] recvAllBuffer = new byte[2048];
	/**
	 * Holds one packet: two length bytes plus at most 1022 body bytes, as enforced by the length
	 * check in submit and read.
	 */
	private byte[] recvbuf = new byte[1024];
	private int recvAllBufferIndex = 0;
	private boolean isConnect = false; // 是否已建立连接
	private byte headerLen = 5;
	private byte[] recHeader = new byte[headerLen];
	int keepTime = 0;// 超时时间

	private CommandControl() {

	}

	public static CommandControl getInstance() {

		return instance;
	}

	/**
	 * @return boolean true：已连接， false：未连接
	 */

	public boolean isConnect() {
		return isConnect;
	}

	/**
	 * @param inkey
	 *            采样频率系数 设置8000,16000
	 * @return void
	 */
	public void setRecFrequency(int inkey) {

		// Only the input side is scaled: inkey 1 gives 8000 and inkey 2 gives 16000; the output
		// parameters are left untouched.
		inf2fCodeParams.setSampleF(8000*inkey); // 采样频率
		infskCodeParams.setSampleF(8000*inkey); // 采样频率

	}

	private static String getPhoneMode() {

		String phonemode = getDeviceName();
		logger.error(" phone device is"+phonemode);
		return phonemode;
	}

	/**
	 * Avoids repeating the maker: manufacturer "ABC" with model "ABC 1" yields "ABC 1", while
	 * model "Z1" yields "ABC Z1". The result is uppercased before PhoneType compares it.
	 */
	private static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return model.toUpperCase();
		} else {
			return manufacturer.toUpperCase() + " " + model.toUpperCase();
		}
	}

	private  void init(int inkey){

		setRecFrequency(inkey);
	}

	/** 设置录音频率 */
	public void setRecSampleFrequency() {
		// Phones listed in PhoneType get a doubled input sample rate; all others get the base
		// rate.
		if (PhoneType.mathes(getPhoneMode()))
			init(2);
		else
			init(1);


	}

	/**
	 *  设置接口连接参数
	 * @return boolean 是否已连接
	 * @throws IOException
	 */
	public synchronized boolean connect(int readTimeOut,FskCodeParams.CommType freq)
			throws IOException {
		inused = true;
		try {
			// While connected, repeated calls leave the socket, streams and read timeout unchanged
			// and simply return true.
			if (!isConnect) {
				if(freq.equals(FskCodeParams.CommType.COM_F2F))
				{
					logger.error("通过F2F 创建FskSocket");
					socket = new FskSocket(
							"com.a3650.fsk.audio.AudioOperatorAndroid", true,
							inf2fCodeParams, outf2fCodeParams);
				}
				else if(freq.equals(FskCodeParams.CommType.COM_FSK))
				{
					logger.error("通过FSK 创建FskSocket");
					socket = new FskSocket(
							"com.a3650.fsk.audio.AudioOperatorAndroid", true,
							infskCodeParams, outfskCodeParams);
				}
				
				
				in = socket.getFskInputStream();
				out = socket.getFskOutputStream();
				in.setTimeOutTime(readTimeOut);
				isConnect = true;
				stopReceive = false;
				logger.error("连接完成");
			}
		} catch (IOException e) {
			// Flags are cleared before rethrowing, so a later connect builds the socket again.
			isConnect = false;
			inused = false;
			throw e;
		}
		inused = false;
		return isConnect;

	}

	/**
	 *  关闭连接
	 * @return void
	 * @throws IOException
	 */
	public void closeConnect() throws IOException {
		logger.error("关闭连接");
		// Errors from close are ignored and the fields are reset regardless, so the next connect
		// builds a new socket. Setting stopReceive makes a running receive loop stop after its
		// current read.
		try {
			socket.close();
		} catch (Exception e) {

		}
		try {
			socket = null;
			isConnect = false;
			stopReceive = true;
		} catch (Exception e) {
			isConnect = false;
			stopReceive = true;
		}

	}

	/**
	 * 发送数据并接收应答
	 * @param sendData
	 * @return 接收到的数据
	 * @throws IOException
	 */
	public synchronized byte[] submit(byte[] sendData,int TimerOut) throws IOException {
		byte[] returnData = null;
		inused = true;
		recvAllBufferIndex = 0;
		stopReceive = false;
		if (in != null)
			in.setTimeOutTime(TimerOut);
		try {
			if (!isConnect) {
				inused = false;
				return returnData;
			}
			logger.debug("发送到服务器数据:" + TypeConversion.byte2hex(sendData));
			// Receiving is paused and the input buffer cleared before writing, so leftover bytes
			// are not read as this reply; receiving resumes right after the flush.
			in.setStopReceveData(true);
			in.clear();
			logger.debug("clear receiver buffer");
			out.write(sendData);
			out.flush();
			in.setStopReceveData(false);
			keepTime = 5000;
			int nReadbyteLength;
			// Each pass reads a two-byte length header, then that many body bytes, and appends
			// both to recvAllBuffer. Example: a header of 6 followed by 6 body bytes makes
			// recvAllBufferIndex 8, and 6 == 8 - 2 ends the loop. If fewer body bytes arrive, the
			// next pass reads another header and keeps appending.
			while (in != null && !stopReceive) {
				int nHeadOffset = 0;
				nReadbyteLength = in.read(recvbuf, nHeadOffset, 2);
				logger.debug("接收到的数据长度："
						+ TypeConversion.byte2hex(recvbuf, nHeadOffset,
								nReadbyteLength));
				if (in.getFskDecodeResult().getdecodeFlag() == FskDecodeResult.DECODEERR) {
					logger.error("接收到的数据错误");
					stopReceive = true;
					inused = false;
					return returnData;
				}
				// Fewer than two header bytes ends the exchange with null.
				if (nReadbyteLength < 2) {
					inused = false;
					return returnData;
				}
				int nPacketLen = TypeConversion.bytesToShortEx(recvbuf,
						nHeadOffset);
				nHeadOffset += nReadbyteLength;
				// Rejects lengths that would not fit after the header in recvbuf, that is anything
				// above 1022.
				if (nPacketLen < 0 || nPacketLen > recvbuf.length - nHeadOffset) {
					logger.error("接收到的数据长度错误");
					stopReceive = true;
					inused = false;
					return returnData;
				}
				try {
					nReadbyteLength += in.read(recvbuf, nHeadOffset,
							nPacketLen);
				} catch (ArrayIndexOutOfBoundsException e) {
					e.printStackTrace();
				}
				recvAllBuffer = TypeConversion.insertEnoughLengthBuffer(
						recvAllBuffer, recvAllBufferIndex, recvbuf,
						0, nReadbyteLength, 512);
				recvAllBufferIndex += nReadbyteLength;
				if (nPacketLen == recvAllBufferIndex - 2)
					stopReceive = true;
				logger.debug("接收数据长度:" + recvAllBufferIndex);

			}
			if (in != null) {
				in.getFskDecodeResult();
				// Returns a copy trimmed to the bytes received; if nothing arrived, execution
				// falls through and null is returned.
				if (recvAllBufferIndex > 0) {
					returnData = new byte[recvAllBufferIndex];
					System.arraycopy(recvAllBuffer, 0, returnData, 0,
							recvAllBufferIndex);
					logger.debug("接收到服务器下发数据："
							+ TypeConversion.byte2hex(returnData, 0,recvAllBufferIndex));
					inused = false;
					return returnData;
				} else {
					logger.error("接收到服务器下发数据为空");
				}
			}
		} catch (FskInputStream.FskInputStreamUserStop e) {
			inused = false;
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			logger.error("发送数据到服务器异常：" + e.getMessage());
			inused = false;
			e.printStackTrace();
			throw e;
		}
		inused = false;
		return returnData;
	}



	/**
	 * 发送数据
	 * 
	 * @param sendData
	 * @return void
	 */
	public synchronized void write(byte[] sendData) {
		inused = true;
		try {
			// When not connected nothing is sent. Receiving is left paused afterwards until read
			// switches it back on, and exceptions are printed rather than thrown.
			if (isConnect) {
				logger.debug("发送到服务器数据:" + TypeConversion.byte2hex(sendData));
				try {
					
						in.setStopReceveData(true);
						in.clear();
						out.write(sendData);
						out.flush();
						inused = false;
					
				} catch (Exception e) {
					inused = false;
					e.printStackTrace();
				}

			}
		} catch (Exception e) {
			inused = false;
			e.printStackTrace();
		}

	}

	/**
	 * 接收数据
	 * @return 接收到的数据
	 * @throws IOException
	 */
	public synchronized byte[] read(int TimerOut) throws IOException {
		byte[] returnData = null;
		inused = true;
		// When not connected, null is returned without touching the stream.
		if (!isConnect) {
			inused = false;
		} else {
			recvAllBufferIndex = 0;
			stopReceive = false;
			if (in != null)
				in.setStopReceveData(false);
			in.setTimeOutTime(TimerOut);
			int nReadbyteLength = 0;
			try {
				// Uses the same framing and stop rule as submit, but nothing is written and the
				// input buffer is not cleared first.
				while (in != null && !stopReceive) {

					int nHeadOffset = 0;
					nReadbyteLength = in.read(recvbuf, nHeadOffset, 2);// 通信包头2个字节
					logger.debug("接收到的数据："
							+ TypeConversion.byte2hex(recvbuf, nHeadOffset,
									nReadbyteLength));
					if (in.getFskDecodeResult().getdecodeFlag() == FskDecodeResult.DECODEERR) {
						logger.error("接收到的数据错误");
						stopReceive = true;
						inused = false;
						return returnData;
					}
					if (nReadbyteLength < 2) {
						inused = false;
						return returnData;
					} else {
						int nPacketLen = TypeConversion.bytesToShortEx(
								recvbuf, nHeadOffset);
						nHeadOffset += nReadbyteLength;
						if (nPacketLen < 0 || nPacketLen > recvbuf.length - nHeadOffset) {
							logger.error("接收到的数据长度错误");
							stopReceive = true;
							inused = false;
							return returnData;
						}
						try {
							nReadbyteLength += in.read(recvbuf, nHeadOffset,
									nPacketLen);
						} catch (ArrayIndexOutOfBoundsException e) {
							e.printStackTrace();
						}

						recvAllBuffer = TypeConversion.insertEnoughLengthBuffer(
								recvAllBuffer, recvAllBufferIndex, recvbuf,
								0, nReadbyteLength, 512);
						recvAllBufferIndex += nReadbyteLength;
						if (nPacketLen == recvAllBufferIndex - 2)
							stopReceive = true;
						logger.debug("接收数据长度:" + recvAllBufferIndex);
					}
				}
				if (recvAllBufferIndex > 0) {
					returnData = new byte[recvAllBufferIndex];
					System.arraycopy(recvAllBuffer, 0, returnData, 0,
							recvAllBufferIndex);
					logger.debug("接收到服务器下发数据："
							+ TypeConversion.byte2hex(recvAllBuffer, 0, recvAllBufferIndex));
					inused = false;
					return returnData;
				} else {
					logger.error("接收到服务器下发数据为空");
				}
			} catch (FskInputStream.FskInputStreamUserStop e) {
				inused = false;
				e.printStackTrace();
				throw e;
			} catch (IOException e) {
				logger.error("接收数据到服务器异常：" + e.getMessage());
				e.printStackTrace();
				inused = false;
				throw e;
			}
			inused = false;
		}
		return returnData;
	}

	/**
	 * Reports whether a connect or data call has set inused and not yet cleared it.
	 */
	public boolean GetUsedState() {
		return inused;
	}
}
