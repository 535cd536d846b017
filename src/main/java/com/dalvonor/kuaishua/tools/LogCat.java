/*
 * Debug logging helper. A lazily created shared instance opens /sdcard/LogCat.txt as a PrintStream
 * when it is built, and the log methods print stack traces into it only while the static debug
 * flag is true. writelog appends text to files under /sdcard whatever the flag, one variant
 * prefixing a timestamp. The static e and w forward to Android Log under the same flag.
 */
package com.dalvonor.kuaishua.tools;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogCat {
	private static LogCat instance;
	/**
	 * Gates log, e and w; writelog ignores it.
	 */
	public static boolean debug = false;

	private String pathname = "/sdcard/LogCat.txt";
	private PrintStream printStream;
	SimpleDateFormat fff = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Synchronized so that concurrent first calls create just one shared instance.
	 */
	public static synchronized LogCat getInstance() {
		if (instance == null) {
			instance = new LogCat();
		}
		return instance;
	}

	public LogCat() {
		try {
			// PrintStream(File) truncates an existing file, and on failure printStream stays null,
			// which the log methods check before printing.
			printStream = new PrintStream(new File(pathname));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void log(Exception ex) {
		if (debug)
			try {
				if (printStream != null)
					ex.printStackTrace(printStream);
			} catch (Exception localException) {
			}
	}

	public void log(Throwable ex) {
		if (debug)
			try {
				if (printStream != null)
					ex.printStackTrace(printStream);
			} catch (Exception localException) {
			}
	}

	public void writelog(String log, String filename) {
		try {
			File file = new File("/sdcard/" + filename);
			// Append mode adds each call's text to the end of the file, with no line separator,
			// encoded in the platform default charset.
			OutputStream out = new FileOutputStream(file, true);
			try {
				out.write(log.getBytes());
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void writelog(String log) {
		try {
			File file = new File("/sdcard/log1.txt");
			OutputStream out = new FileOutputStream(file, true);
			StringBuilder sb = new StringBuilder();
			// Writes the time as yyyy-MM-dd HH:mm:ss, then a colon, then the text, with no
			// trailing newline.
			sb.append(fff.format(new Date())).append(":").append(log);
			try {
				out.write(sb.toString().getBytes());
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void e(String tag, String msg) {
		// Null or empty messages are skipped here, but w passes them to Log.w unchanged.
		if (debug && !TextUtils.isEmpty(msg))
			Log.e(tag, msg);
	}
	
	public static void w(String tag, String msg){
		if (debug){
			Log.w(tag, msg);
		}
	}
}
