package com.dalvonor.kuaishua.tools;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.dalvonor.kuaishua.IApplication;
import com.dalvonor.kuaishua.config.GlobalAPIURLs;
import com.dalvonor.kuaishua.config.GlobalConfig;
import com.dalvonor.kuaishua.convert.StringEscapeUtils;
import com.dalvonor.kuaishua.model.ClientInfoDataObject;
import com.dalvonor.kuaishua.model.GPSDataObject;
import com.dalvonor.kuaishua.model.GoodsInfoDataObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class KuaishuaTools {

	private static final String LOG_TAG = KuaishuaTools.class.getSimpleName();

	/** 签名图片，签名页生成，完成页显示 */
	public static Bitmap signBitmap;

	/** 内部存储少于此值时提示空间不足 */
	private static final long MIN_FREE_SIZE = 10 * 1024 * 1024;
	/** 批结时每张图片预留的空间 */
	private static final long BATCH_IMAGE_SIZE = 200 * 1024;

	/**
	 * HTTP client as BaseXmlOaBrokerService sets it up: 30 s timeouts, HTTP/1.1, UTF-8, http on
	 * 80 and https on 443 through EasySSLSocketFactory.
	 */
	public static HttpClient getHttpClient() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 30000);
		HttpConnectionParams.setSoTimeout(params, 30000);
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		SchemeRegistry sr = new SchemeRegistry();
		sr.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		sr.register(new Scheme("https", new EasySSLSocketFactory(), 443));
		return new DefaultHttpClient(new ThreadSafeClientConnManager(params, sr), params);
	}

	/**
	 * 上传签购单压缩包: POST of the zip bytes to baseurl + "uploadFile?fileName=...". Returns the
	 * server's reply, or "ERROR" on any failure.
	 */
	public static String uploadFile(String fullPath, String fileName) {
		HttpClient client = getHttpClient();
		try {
			HttpPost post = new HttpPost(GlobalAPIURLs.baseurl + "uploadFile?fileName="
					+ URLEncoder.encode(fileName, "UTF-8"));
			post.setEntity(new FileEntity(new File(fullPath), "application/zip"));
			HttpResponse response = client.execute(post);
			if (response.getStatusLine().getStatusCode() != 200) {
				return "ERROR";
			}
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (Exception e) {
			LogCat.e(LOG_TAG + "_uploadFile()", "" + e.getMessage());
			return "ERROR";
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	public static void WriteFileToSDCARD(byte[] data, String path) throws IOException {
		File file = new File(path);
		file.getParentFile().mkdirs();
		OutputStream os = new FileOutputStream(file);
		try {
			os.write(data);
		} finally {
			os.close();
		}
	}

	public static byte[] InputStreamToByte(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buff = new byte[1024];
		int len;
		while ((len = is.read(buff)) != -1) {
			out.write(buff, 0, len);
		}
		return out.toByteArray();
	}

	/**
	 * 解压缩 zipPath into destDir.
	 */
	public static void Ectract(String zipPath, String destDir) throws IOException {
		ZipInputStream zis = new ZipInputStream(new FileInputStream(zipPath));
		try {
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				File file = new File(destDir, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
				} else {
					WriteFileToSDCARD(InputStreamToByte(zis), file.getPath());
				}
			}
		} finally {
			zis.close();
		}
	}

	/**
	 * 压缩签名图片: ".../name.jpg" is written as ".../name.zip" beside it.
	 */
	public static void ZipFile(String jpgPath) throws IOException {
		File jpg = new File(jpgPath);
		String zipPath = jpgPath.substring(0, jpgPath.lastIndexOf(".")) + ".zip";
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipPath));
		try {
			FileInputStream fis = new FileInputStream(jpg);
			try {
				zos.putNextEntry(new ZipEntry(jpg.getName()));
				zos.write(InputStreamToByte(fis));
				zos.closeEntry();
			} finally {
				fis.close();
			}
		} finally {
			zos.close();
		}
	}

	/**
	 * 删除本地临时文件 (the signature temp folder). The slips in the sign folder stay until they are
	 * uploaded.
	 */
	public static void delLocalFile() {
		File[] files = new File(GlobalConfig.SIGN_FILE_TEMP_PATH).listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	/**
	 * false: escapes XML special characters; true: turns them back.
	 */
	public static String exchangeSpecialString(String str, boolean decode) {
		if (str == null) {
			return null;
		}
		if (!decode) {
			return StringEscapeUtils.escapeXml(str);
		}
		return str.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&apos;", "'").replace("&amp;", "&");
	}

	/**
	 * X.509 RSA public key from a PEM body (header and footer removed, line breaks allowed).
	 */
	public static PublicKey loadPublicKey(String publicKeyStr) throws Exception {
		return KeyFactory.getInstance("RSA").generatePublic(
				new X509EncodedKeySpec(Base64.decode(publicKeyStr)));
	}

	public static byte[] encrypt(PublicKey publicKey, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		return cipher.doFinal(data);
	}

	/**
	 * 获取mac、imei、imsi; what the phone does not give stays "".
	 */
	public static DeviceInfo getDevice(Context context) {
		DeviceInfo device = new DeviceInfo();
		try {
			WifiManager wm = (WifiManager) context.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			device.setMac(nvl(wm.getConnectionInfo().getMacAddress()));
		} catch (Exception e) {
			LogCat.e(LOG_TAG + "_getDevice()", "" + e.getMessage());
		}
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			device.setImei(nvl(tm.getDeviceId()));
			device.setImsi(nvl(tm.getSubscriberId()));
		} catch (Exception e) {
			LogCat.e(LOG_TAG + "_getDevice()", "" + e.getMessage());
		}
		return device;
	}

	/**
	 * 最后已知位置 (GPS, else network); 0/0 when none. Needs no Looper.
	 */
	public static GPSDataObject getLocation(Context context) {
		GPSDataObject gps = new GPSDataObject();
		try {
			LocationManager lm = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null) {
				location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			if (location != null) {
				gps.setGeoLatitude(location.getLatitude());
				gps.setGeoLongitude(location.getLongitude());
			}
		} catch (Exception e) {
			LogCat.e(LOG_TAG + "_getLocation()", "" + e.getMessage());
		}
		return gps;
	}

	public static ClientInfoDataObject getClientInfo(Activity activity) {
		ClientInfoDataObject info = new ClientInfoDataObject();
		info.setSwiperType(String.valueOf(GlobalConfig.CURRENT_BRUSHTYPE));
		info.setSwiperSeriesNo(nvl(GlobalConfig.DEVICE_ADDRESS));
		info.setOsVersion(nvl(Build.VERSION.RELEASE));
		info.setDeviceManufacturer(nvl(Build.MANUFACTURER));
		info.setDeviceType(nvl(Build.MODEL));
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		info.setDeviceResolution(dm.widthPixels + "*" + dm.heightPixels);
		info.setAppVersion(getCurrentVersionName());
		return info;
	}

	public static String getCurrentVersionName() {
		try {
			Context context = IApplication.getApplication();
			return nvl(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * "yyyyMMddHHmmss" → "yyyy-MM-dd HH:mm:ss"; other text is returned as given.
	 */
	public static String parseTime(String time) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.format(new SimpleDateFormat("yyyyMMddHHmmss").parse(time));
		} catch (Exception e) {
			return time == null ? "" : time;
		}
	}

	public static void printLog(String msg) {
		LogCat.e(LOG_TAG, msg);
	}

	public static void printRunningTasks(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (RunningTaskInfo task : am.getRunningTasks(10)) {
			LogCat.e(LOG_TAG + "_printRunningTasks()", "base = " + task.baseActivity + ", top = "
					+ task.topActivity + ", num = " + task.numActivities);
		}
	}

	/**
	 * True when className is the top activity of this app's task, i.e. a screen left by the
	 * Home key that the login page should return to.
	 */
	public static boolean isNeedJumpActivity(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (RunningTaskInfo task : am.getRunningTasks(10)) {
			if (task.baseActivity != null
					&& context.getPackageName().equals(task.baseActivity.getPackageName())) {
				return task.topActivity != null && className.equals(task.topActivity.getClassName());
			}
		}
		return false;
	}

	/**
	 * 第三方回调返回码, e.g. "resultCode=200".
	 */
	public static String setResultCode(String code) {
		return "resultCode=" + code;
	}

	/**
	 * Opens the caller's callback URL and leaves the app.
	 */
	public static void sendUrl(Activity activity, String url) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) {
			LogCat.e(LOG_TAG + "_sendUrl()", "" + e.getMessage());
		}
		activity.finish();
		IApplication.getApplication().AppExit();
	}

	/**
	 * Returns to the third-party caller with the result of gido (null: cancelled) and msg.
	 */
	public static void backToCaller(Activity activity, GoodsInfoDataObject gido, String msg) {
		sendUrl(activity, getCallbackUrl(gido, msg));
	}

	/**
	 * The callback Intent for the saved "callbackUri"; null when the caller gave none.
	 */
	public static Intent createIntent(GoodsInfoDataObject gido) {
		String url = getCallbackUrl(gido, null);
		return url == null ? null : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	}

	/**
	 * callbackUri?resultCode=... : 200 for a successful order ("02"), 210 for any other, 240
	 * without one (cancelled); with orderId, referenceId and errorMsg when given.
	 */
	private static String getCallbackUrl(GoodsInfoDataObject gido, String msg) {
		String callbackUri = IApplication.getSharePreferences().getString("callbackUri", "");
		if (TextUtils.isEmpty(callbackUri)) {
			return null;
		}
		StringBuilder url = new StringBuilder(callbackUri).append("?");
		if (gido == null) {
			url.append(setResultCode(GlobalConfig.THIRD_RESULTCODE_ACTIVE_CANCEL));
		} else {
			url.append(setResultCode("02".equals(gido.getOrder_status())
					? GlobalConfig.THIRD_RESULTCODE_ACTIVE_SUCCESS
					: GlobalConfig.THIRD_RESULTCODE_ACTIVE_FAILED));
			url.append("&orderId=").append(Uri.encode(nvl(gido.getOrder_number())));
			url.append("&referenceId=").append(Uri.encode(nvl(gido.getReference_number())));
		}
		if (!TextUtils.isEmpty(msg)) {
			url.append("&errorMsg=").append(Uri.encode(msg));
		}
		return url.toString();
	}

	/**
	 * 清除第三方调用的标志位和订单信息
	 */
	public static void clearThridApk() {
		String[] keys = { "thirdapk", "callbackUri", "urlType", "orderId", "orderAmt",
				"productName", "mobile", "id", "holderName", "stlMerchantId", "stlMerchantName",
				"appendData", "requestId", "thirdDate" };
		SharedPreferences.Editor editor = IApplication.getSharePreferences().edit();
		for (String key : keys) {
			editor.remove(key);
		}
		editor.commit();
	}

	/** 纯数字 */
	public static boolean checkNumber(String str) {
		return str != null && str.matches("[0-9]+");
	}

	/** 激活码: 20 digits */
	public static boolean checkActivationCode(String code) {
		return code != null && code.matches("[0-9]{20}");
	}

	public static boolean isEmail(String email) {
		return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/** 金额输入: keeps digits, "." and "￥" only */
	public static String filterMoney(String money) {
		return money.replaceAll("[^0-9.￥]", "");
	}

	/** 订单号输入: keeps letters and digits only */
	public static String filterLettersAndDigits(String str) {
		return str.replaceAll("[^a-zA-Z0-9]", "");
	}

	/** True when the app's internal storage has less than MIN_FREE_SIZE left. */
	public static boolean isStorageLow() {
		return IApplication.getApplication().getFilesDir().getUsableSpace() < MIN_FREE_SIZE;
	}

	public static void displayToast(Context context, String msg, int duration) {
		Toast.makeText(context, msg, duration).show();
	}

	public static boolean isSDCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * -1 when the SD card has room for the slips of recordCount records and the summary;
	 * otherwise the space needed, in KB.
	 */
	public static long getBatchSize(int recordCount) {
		long needed = (recordCount + 1) * BATCH_IMAGE_SIZE;
		if (Environment.getExternalStorageDirectory().getUsableSpace() >= needed) {
			return -1;
		}
		return needed / 1024;
	}

	private static String nvl(String s) {
		return s == null ? "" : s;
	}
}
