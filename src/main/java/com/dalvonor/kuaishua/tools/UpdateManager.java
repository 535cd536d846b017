/*
 * Checks for and downloads an app update. The constructor reads the installed versionCode,
 * checkUpdate compares it with GlobalConfig.SERVER_APPVERSION, downloadPackage streams
 * GlobalConfig.AUTO_UPDATE_VERSION_DOWNLOAD_URL into a folder on external storage on a new thread,
 * and update opens the saved file with the package installer. Results reach the UpdateCallback
 * only through updateHandler, whose message codes pick the callback method and which reads the
 * shared progress, hasNewVersion and newVersion fields at delivery time. update depends on
 * savefolder, which only downloadPackage sets.
 */
package com.dalvonor.kuaishua.tools;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dalvonor.kuaishua.config.GlobalConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class UpdateManager {

	public static final String UPDATE_CHECKURL = "";
	public static String UPDATE_DOWNURL = "https://downloads.example/jt/app/QuickSwipe-4.1-Android-RC-PRD-2014061009-01.apk";
	// 新下载的Apk文件名
	public static final String UPDATE_APKNAME = "QuickSwipe.apk";
	public static final String UPDATE_SAVENAME = "QuickSwipe.apk";

	public interface UpdateCallback {
		public void downloadProgressChanged(int progress);

		public void downloadCanceled();

		public void downloadCompleted(Boolean sucess, CharSequence errorMsg);

		public void checkUpdateCompleted(Boolean hasUpdate, float newVersion);
	}

	/**
	 * Message codes that updateHandler maps to the UpdateCallback methods.
	 */
	private static final int UPDATE_CHECKCOMPLETED = 1;
	private static final int UPDATE_DOWNLOADING = 2;
	private static final int UPDATE_DOWNLOAD_ERROR = 3;
	private static final int UPDATE_DOWNLOAD_COMPLETED = 4;
	private static final int UPDATE_DOWNLOAD_CANCELED = 5;
	private static final String LOG_TAG = "UPDATER";
	/* 用来识别是否有新版本的变量 */
	private Boolean hasNewVersion;

	/**
	 * Percent, written by the download thread or the timer task and read by the handler when a
	 * progress message is delivered, so a callback may see a later value than the one current when
	 * the message was sent.
	 */
	private int progress = 0;
	private Timer timer = null;
	private Context ctx;
	private UpdateCallback callback;
	/* 下载包安装路径 */
	private String savefolder = "";
	/**
	 * Set to true only by cancelDownload and never reset, so after a cancel another
	 * downloadPackage call on this instance writes at most one chunk before reporting
	 * cancellation.
	 */
	private Boolean canceled;
	private String updateInfo;

	// 以下是判断版本号的内容
	/* 当前版本名称 */
	private float curVersion;
	/* 当前版本号 */
	private int curVersionCode;
	/* 新版本名称 */
	private float newVersion;
	/* 新版本号 */
	private int newVersionCode;

	/**
	 * Created with no Looper argument, so it binds to the thread that constructs the
	 * UpdateManager, and every callback runs on that thread.
	 */
	Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_CHECKCOMPLETED: {
				callback.checkUpdateCompleted(hasNewVersion, newVersion);
				break;
			}
			case UPDATE_DOWNLOADING: {
				callback.downloadProgressChanged(progress);
				break;
			}
			case UPDATE_DOWNLOAD_ERROR: {
				// The error text comes from msg.obj, and a null obj is sent on as an empty string.
				callback.downloadCompleted(false, msg.obj == null ? "" : msg.obj.toString());
				break;
			}
			case UPDATE_DOWNLOAD_COMPLETED: {
				callback.downloadCompleted(true, "");
				break;
			}
			case UPDATE_DOWNLOAD_CANCELED: {
				callback.downloadCanceled();
				break;
			}
			}
		}
	};

	public float getNewVersionName() {
		return newVersion;
	}

	public String getUpdateInfo() {
		return updateInfo;
	}

	public UpdateManager(Context context, UpdateCallback eventCallback) {
		ctx = context;
		callback = eventCallback;
		canceled = false;
		getCurVersion();
	}

	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			// Each run raises progress by one and posts a progress message, and once progress
			// reaches 100 it cancels the timer and this task.
			if (progress < 100) {
				progress++;
				updateHandler.sendMessage(updateHandler
						.obtainMessage(UPDATE_DOWNLOADING));
			} else {
				if (timer != null) {
					timer.cancel();
					if (task != null) {
						task.cancel();
					}

					timer = null;
					Log.i(LOG_TAG, "Timer is cancel");
				}
			}
		}
	}

	private MyTimerTask task;

	private void getCurVersion() {
		try {
			PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(
					ctx.getPackageName(), 0);
			curVersionCode = pInfo.versionCode;
			LogCat.e(LOG_TAG, "curVersion is :" + curVersion
					+ " curVersionCode is :" + curVersionCode);
		} catch (PackageManager.NameNotFoundException e) {
			LogCat.e(LOG_TAG, e.getMessage());
			// Fallback code used when the package lookup fails.
			curVersionCode = 111000;
		}
	}

	/* 判断是否更新 */
	public void checkUpdate() {
		hasNewVersion = false;
		// An empty server version means no update; otherwise, for example, versionCode 41 against
		// "42" sets hasNewVersion to true, while a non-numeric value throws NumberFormatException
		// before the completion message is sent.
		if (!GlobalConfig.SERVER_APPVERSION.equals("")) {
			if (curVersionCode < Float.valueOf(GlobalConfig.SERVER_APPVERSION)) {
				hasNewVersion = true;
			} else {
				hasNewVersion = false;
			}
		} else {
			hasNewVersion = false;
		}

		LogCat.e(LOG_TAG, "hasNewVersion is " + hasNewVersion);
		updateHandler.sendEmptyMessage(UPDATE_CHECKCOMPLETED);
	}

	public void update() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Same folder and file name that downloadPackage writes to.
		intent.setDataAndType(
				Uri.fromFile(new File(savefolder,
						GlobalConfig.APPUPDATE_DOWNLOAD_APKNAME)),
				"application/vnd.android.package-archive");
		ctx.startActivity(intent);
	}

	private void getFile() {
		String sdStatus = Environment.getExternalStorageState();
		// Stays null when storage is not mounted, and a File built with a null parent names the
		// child path by itself.
		savefolder = null;
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			LogCat.e(LOG_TAG, "SD card is not avaiable/writeable right now.");
		} else {
			savefolder = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			savefolder = savefolder + "/99bill";
			File billdir = new File(savefolder);
			// mkdir creates only the last level, so the storage root must already exist.
			if (!billdir.exists() && !billdir.isDirectory()) {
				// 如果目录不存在，就建立一个目录
				billdir.mkdir();
			}
		}
	}

	public void downloadPackage() {
		new Thread() {
			@Override
			public void run() {
				try {
					URL url = new URL(
							GlobalConfig.AUTO_UPDATE_VERSION_DOWNLOAD_URL);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					// Asks for an uncompressed body so the bytes read match the Content-Length,
					// which getContentLength reports as -1 when the header is absent.
					conn.setRequestProperty("Accept-Encoding", "identity");
					conn.connect();
					int length = conn.getContentLength();
					LogCat.e(LOG_TAG, "pac length " + length);
					InputStream is = conn.getInputStream();
					FileOutputStream fos = null;
					try {
					getFile();
					LogCat.e(LOG_TAG, "savefolser is " + savefolder);
					File ApkFile = new File(savefolder,
							GlobalConfig.APPUPDATE_DOWNLOAD_APKNAME);

					if (ApkFile.exists()) {
						ApkFile.delete();
					}

					fos = new FileOutputStream(ApkFile);
					int count = 0;

					byte buf[] = new byte[512];

					do {
						int numread = is.read(buf);
						count += numread;
						// Example: 2560 bytes read of 10240 gives progress 25.
						progress = (int) (((float) count / length) * 100);

						updateHandler
								.sendMessage(updateHandler
										.obtainMessage(UPDATE_DOWNLOADING));

						// read returns -1 at end of stream, and a zero count is also treated as
						// the end here.
						if (numread <= 0) {
							updateHandler.sendEmptyMessage(UPDATE_DOWNLOAD_COMPLETED);
							LogCat.e(LOG_TAG, "download complete");
							break;
						}
						fos.write(buf, 0, numread);

					} while (!canceled);

					if (canceled) {
						updateHandler.sendEmptyMessage(UPDATE_DOWNLOAD_CANCELED);
					}
					} finally {
						// The nested finally closes the input stream even when closing the file
						// throws.
						try {
							if (fos != null) {
								fos.close();
							}
						} finally {
							is.close();
						}
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
					updateHandler.sendMessage(updateHandler.obtainMessage(
							UPDATE_DOWNLOAD_ERROR, e.getMessage()));
				} catch (IOException e) {
					e.printStackTrace();
					updateHandler.sendMessage(updateHandler.obtainMessage(
							UPDATE_DOWNLOAD_ERROR, e.getMessage()));
				}
			}
		}.start();
	}

	/* 取消下载 */
	public void cancelDownload() {
		canceled = true;
	}
}
