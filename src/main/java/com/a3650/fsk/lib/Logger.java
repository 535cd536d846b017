package com.a3650.fsk.lib;

/**
 * 日志输出。level 为输出的最低级别,级别数值同 android.util.Log(3 debug, 4 info, 6 error),
 * 如 new Logger(X.class, 4) 只输出 error。不依赖 Android,PC 端工具也可用。
 */
public class Logger {
	public static final int DEBUG = 3;
	public static final int INFO = 4;
	public static final int ERROR = 6;

	private String tag;
	private int level;

	public Logger(Class<?> cls, int level) {
		this.tag = cls.getSimpleName();
		this.level = level;
	}

	public static Logger getLogger(Class<?> cls) {
		return new Logger(cls, DEBUG);
	}

	public static Logger getInstance(Class<?> cls) {
		return getLogger(cls);
	}

	/** true 时输出 debug 日志 */
	public void setDebug(boolean value) {
		level = value ? DEBUG : INFO;
	}

	public void debug(String msg) {
		if (level <= DEBUG) {
			System.out.println("D/" + tag + ": " + msg);
		}
	}

	public void error(String msg) {
		if (level <= ERROR) {
			System.err.println("E/" + tag + ": " + msg);
		}
	}
}
