package com.dalvonor.kuaishua.receiver;

/**
 * Implemented by the screens that listen to the app's broadcasts. Each receiver hands over the
 * intent's "msg" extra and its own ReceiverName.
 */
public interface ReceiverCallBack {

	void ReceiveResult(String msg, String ReceiverName);
}
