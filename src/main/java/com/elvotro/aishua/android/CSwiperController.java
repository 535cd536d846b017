/*
 * Wraps one CSwiper in a controller that the interface layer drives, forwarding connect, command,
 * device-detection and receiver-registration calls straight to it. The no-argument start runs the
 * swipe on its own thread. getCSwiperState folds that thread's liveness into the reported state,
 * so a second start is refused while a swipe is pending. Results and device events travel through
 * the CSwiperStateChangedListener given to the constructor, which is passed straight into CSwiper.
 */
package com.elvotro.aishua.android;

import android.content.Context;
import android.util.Log;

import com.a3650.fsk.conversion.FskCodeParams;

/** 
 * 刷卡器控制类
 */
public class CSwiperController {

	/**
	 * Created once in the constructor; every public method of the controller ends up calling it.
	 */
	private CSwiper cswiper;
	/**
	 * Latest asynchronous swipe thread, kept only so getCSwiperState can ask whether it is still
	 * alive; the reference remains after the thread ends.
	 */
	private Thread swipeThread = null;

	public CSwiperController(Context appContext, CSwiperStateChangedListener listener) {
		cswiper = new CSwiper(appContext, listener);
	}

	
	public enum CSwiperControllerState {
		STATE_IDLE, // 空闲状态
		STATE_WAITING_FOR_DEVICE, // 等待设备状态
		STATE_RECORDING, // 录音
		STATE_DECODING // 解码
	}

	public enum DecodeResult {
		DECODE_SUCCESS, // 解码成功
		DECODE_SWIPE_FAIL, // 解码失败
		DECODE_CRC_ERROR, // 校验和错误
		DECODE_COMM_ERROR, // 通讯错误
		DECODE_UNKNOWN_ERROR // 未知错误
	};

	/**
	 * Refuses to start unless the combined state is idle, which also rules out a swipe thread that
	 * is still running. Returns as soon as the thread is started.
	 */
	public  void startCSwiper() {
		if (getCSwiperState() != CSwiperControllerState.STATE_IDLE)
			throw new IllegalStateException();
		// 刷卡要等到刷卡或超时才结束, 放在线程里, 不阻塞调用者(界面线程)
		swipeThread = new Thread() {
			public void run() {
				cswiper.startCSwiper();
			}
		};
		swipeThread.start();
	}

	/**
	 * Blocking variant: runs on the caller's thread with the same idle check and returns CSwiper's
	 * boolean result directly.
	 */
	public  boolean startCSwiper(int ctrlmode, byte[] random, byte[] data, int Timer) {
		Log.e("elvotro", "Current CSWIPER state is " + cswiper.getCSwiperState());
		if (getCSwiperState() != CSwiperControllerState.STATE_IDLE) {
			throw new IllegalStateException();
		}

		return cswiper.startCSwiper(ctrlmode, random, data, Timer);
	}

	/**
	 * Only stops and resets; unlike stopCSwiper it neither reconnects nor sends a cancel.
	 */
	public  void stop() {
		cswiper.stopCSwiper();
		cswiper.resetCSwiper();

	}

	public  void stopCSwiper() {
		stopCSwiper(FskCodeParams.CommType.COM_F2F);
	}

	/**
	 * Reinitialises and reconnects with the given type before sending the cancel, then resets
	 * last; the no-argument overload passes COM_F2F.
	 */
	public  void stopCSwiper(FskCodeParams.CommType cmdavfreq) {
		cswiper.initFskCSwiper();
		startConnect(cmdavfreq);
		CancelLastCmd();
		cswiper.resetCSwiper();
	}

	public  void initFskCSwiper() {
		cswiper.initFskCSwiper();
	}

	public  void deleteCSwiper() {
		cswiper.deleteCSwiper();
	}

	public  void startConnect(FskCodeParams.CommType cmdavfreq) {
		cswiper.startConnect(cmdavfreq);
	}

	public  void getKSN() {
		cswiper.getKSN();

	}

	public  boolean getCard(int timer) {
		return cswiper.getCard(timer);
	}

	public  void CancelLastCmd() {
		cswiper.Cancellastcmd();
	}

	public void registerServiceReceiver() {
		cswiper.registerServiceReceiver();
	}

	public void unregisterServiceReceiver() {
		cswiper.unregisterServiceReceiver();
	}

	/**
	 * Example: just after startCSwiper() the thread is alive while CSwiper still reports
	 * STATE_IDLE, so STATE_RECORDING is returned and a second start throws IllegalStateException.
	 */
	public  CSwiperControllerState getCSwiperState() {
		// 刷卡线程已启动而 CSwiper 还未进入录音状态时, 也不是空闲状态
		if (swipeThread != null && swipeThread.isAlive()
				&& cswiper.getCSwiperState() == CSwiperControllerState.STATE_IDLE)
			return CSwiperControllerState.STATE_RECORDING;
		return cswiper.getCSwiperState();
	}
	
	/**
	 * 插入耳机
	 */
	public  boolean isDevicePresent() {
		return cswiper.isDevicePresent();
	}
	
	/**
	 * 设备状态改变
	 */
	public  boolean detectDeviceChange() {
		return cswiper.detectDeviceChange();
	}
	
	/**
	 * 是否检测设备变化
	 */
	public  void setDetectDeviceChange(boolean detectDeviceChange) {
		cswiper.setDetectDeviceChange(detectDeviceChange);
	}

	/**
	 * Callbacks through which CSwiper reports plug events, swipe progress, decoded card data and
	 * errors; the controller itself calls none of them.
	 */
	public interface CSwiperStateChangedListener {
		/**
		 * 出错
		 * 
		 * @param ErrorCode
		 *            错误码
		 * @param ErrorMessage
		 *            出错消息
		 */
		void onError(int ErrorCode, String ErrorMessage);

		/**
		 * 设备拔出
		 */
		void onDeviceUnplugged();

		/**
		 * 设备插入
		 */
		void onDevicePlugged();

		/**
		 * 停止
		 */
		void onDeviceStop();

		/**
		 * 无设备
		 */
		void onNoDeviceDetected();

		/**
		 * 等待刷卡
		 */
		void onWaitingForCardSwipe();

		/**
		 * 打断
		 */
		void onInterrupted();

		/**
		 * 解码开始
		 */
		void onDecodingStart();

		/**
		 * 取卡号
		 */
		void onGetCardNo(String cardno);

		/**
		 * 获取KSN
		 */
		void onGetKSN(byte[] ksn, byte[] rsp);

		/**
		 * 解码结束
		 * 
		 * @param cardInfoEntity
		 *            解密后的刷卡信息实体类
		 */
		void onDecodeCompleted(CardBean cardInfoEntity);

		/**
		 * 等待设备插入
		 */
		public void onWaitingForDevice();

		public void onTimeout();

		/**
		 * 解码完成
		 * 
		 * @param formatID
		 *            格式ID
		 * @param ksn
		 *            刷卡器的KSN
		 * @param encTracks
		 *            磁道信息
		 * @param maskedPAN
		 *            掩码后的PAN
		 * @param expiryDate
		 *            卡的有效期
		 * @param cardHolderName
		 *            卡持卡人姓名
		 * @param serviceCode
		 *            服务代码
		 * @param trackksn
		 *            磁道KSN
		 */
		public void onDecodeCompleted(String formatID, String ksn, String encTracks,
				String maskedPAN, String expiryDate, String cardHolderName,
				String serviceCode, String trackksn,
		        String pinblock,String encPAN);

		public void onDecodeError(final DecodeResult error);

		/**
		 * 检测到刷卡
		 */
		public void onCardSwipeDetected();
	}

}
