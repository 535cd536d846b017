package com.dalvonor.kuaishua.tools;

/**
 * 通讯异常
 */
public class CommException extends Exception {

	private static final long serialVersionUID = 1L;

	public CommException(String message) {
		super(message);
	}
}
