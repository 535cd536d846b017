/*
 * Base for XML request and response exchanges, parameterised by request type T and response type
 * E. A subclass supplies convertToXml to turn a request into an XML string and extractResult to
 * turn response text into an E, and sendRequest runs them in that order around httpPost. Each
 * sendRequest call first stores its Context in the shared context field, so the subclass hooks can
 * read it while they run. httpPost assembles an Apache HttpClient and shuts down its connection
 * manager before it returns.
 */
package com.dalvonor.kuaishua.tools;

import android.content.Context;

import java.net.SocketException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLSocket;

import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public abstract class BaseXmlOaBrokerService<T, E> {

	public final static String CLIENT_KEY_KEYSTORE = "BKS";
	public final static String CLIENT_KEY_MANAGER = "X509";
	public final static String CLIENT_KET_PASSWORD = "KEYSTORE_PASSWORD_PLACEHOLDER";
	public final static String CLIENT_TRUST_KEYSTORE = "BKS";
	public final static String CLIENT_TRUST_MANAGER = "X509";
	public final static String CLIENT_TRUST_PASSWORD = "KEYSTORE_PASSWORD_PLACEHOLDER";// 信任证书密码
	public final static String CLIENT_AGREEMENT = "TLS";
	public final static String CLASSTAG = BaseXmlOaBrokerService.class
			.getSimpleName();
	public final static String netError = "\u5BF9\u4E0D\u8D77"// 对不起
			+ "\uFF0C"// ,
			+ "\u7f51\u7edc"// 网络
			+ "\u6545\u969c"// 故障
			+ "\u8bf7\u91cd\u8bd5"// 请重试
			+ "\uFF01";// !
	public final static String systemError = "\u5BF9\u4E0D\u8D77"// 对不起
			+ "\uFF0c"// ,
			+ "\u7cfb\u7edf"// 系统
			+ "\u6545\u969c"// 故障
			+ "\u8bf7\u91cd\u8bd5"// 请重试
			+ "\uFF01";// !
	/**
	 * Overwritten by every sendRequest call, so it holds the Context of the most recent request
	 * made on this instance.
	 */
	protected Context context;
	private HttpPost httpRequest;

	/**
	 * 请求后台获取返回对象
	 * 
	 * @param req
	 * @return
	 * @throws CommException 
	 */
	@SuppressWarnings("unchecked")
	protected E sendRequest(T req, Context context) throws CommException {
		this.context = context;
		String sendXML = convertToXml(req);
		final String result = httpPost(sendXML);
		// Null and empty text are both rejected here, so extractResult only ever receives
		// non-empty text.
		if (result == null || result.equals("")) {
			throw new CommException("接口返回为空");
		}
		// Text starting with "Exception" counts as an error report, and its whole text becomes the
		// CommException message.
		if (result.startsWith("Exception")) {
			throw new CommException(result);
		}
		return extractResult(result);
	}

	private String httpPost(String xmlStr) throws CommException {
		String strResult = null;
		HttpClient httpClient = null;
		try {
			// The same factory makes the socket below and serves as the socket factory for the
			// https scheme.
			EasySSLSocketFactory sf = new EasySSLSocketFactory();// 创建SSLSocketFactory对象
			SSLSocket socket = (SSLSocket) sf.createSocket();
			String[] array = { "SSL_RSA_WITH_RC4_128_MD5" };
			try {
				socket.setEnabledCipherSuites(array);
			} finally {
				socket.close();
			}
			HttpParams params = new BasicHttpParams();
			// Both timeouts are in milliseconds: 30000 ms is 30 seconds to connect and 30 seconds
			// of read inactivity.
			HttpConnectionParams.setConnectionTimeout(params, 30000);
			HttpConnectionParams.setSoTimeout(params, 30000);
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			Scheme http = new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80);
			// Port 443 is the default used when an https address gives no port, and 80 for http.
			Scheme https = new Scheme("https", sf, 443);
			SchemeRegistry sr = new SchemeRegistry();
			sr.register(http);
			sr.register(https);
			// The client borrows its connections from this manager, so the manager's shutdown in
			// finally releases whatever the client opened.
			ThreadSafeClientConnManager conMgr = new ThreadSafeClientConnManager(
					params, sr);
			httpClient = new DefaultHttpClient(conMgr, params);
		} catch (UnknownHostException e) {
			throw new CommException("UnknownHostException 网络通讯失败");
		} catch (SocketException e) {
			throw new CommException("网络通讯失败");
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		return strResult;
	}

	/**
	 * 将请求对象转换成通信所需的xml格式
	 *
	 * @param req
	 * @return
	 */
	protected abstract String convertToXml(T req);

	/**
	 * 远程通信返回结果转成响应对象
	 *
	 * @param result
	 * @return
	 * @throws CommException
	 */
	protected abstract E extractResult(String result) throws CommException;

	public HttpPost getHttpRequest() {
		return this.httpRequest;
	}
}
