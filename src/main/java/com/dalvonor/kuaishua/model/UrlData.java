package com.dalvonor.kuaishua.model;

import android.net.Uri;
import android.text.TextUtils;

import java.net.URLDecoder;

public class UrlData {
	public String urlType; //1-展示页，2-绑卡结果，3-账户管理
	public String activeCode; //登录码，wallet账户登录凭据
	public String orderId; //订单号，仅支付类需要该参数
	public String requestId; //请求流水号，必填
	public String orderAmt; //订单金额，单位分，仅支付类需要
	public String productName; //商品名称，仅支付类需要，商品名称在kwallet展示
	public String mobile; //快钱账号
	public String id; //证件号
	public String holderName; //证件名
	public String stlMerchantId; //清算商户号
	public String stlMerchantName; //清算商户名称，kwallet展示，无业务意义
	public String appendData; //附加域数据，业务需要时可传递
	public String callbackUri; //操作完成，或后退时，kwallet触发的uri调用
	public String brushType;//传入此数字，kwallet自动开启蓝牙刷卡器，不传则不开启

	/**
	 * Each field is null when its query parameter is missing or empty. For a null uri, every field
	 * is null.
	 */
	public UrlData(Uri uri) {
		urlType = getParameterValue(uri, "urlType");
		activeCode = getParameterValue(uri, "activeCode");
		orderId = getParameterValue(uri, "orderId");
		requestId = getParameterValue(uri, "requestId");
		orderAmt = getParameterValue(uri, "orderAmt");
		productName = getParameterValue(uri, "productName");
		mobile = getParameterValue(uri, "mobile");
		id = getParameterValue(uri, "id");
		holderName = getParameterValue(uri, "holderName");
		stlMerchantId = getParameterValue(uri, "stlMerchantId");
		stlMerchantName = getParameterValue(uri, "stlMerchantName");
		appendData = getParameterValue(uri, "appendData");
		callbackUri = getParameterValue(uri, "callbackUri");
		brushType = getParameterValue(uri, "brushType");
	}

	// 获取参数
	public static String getParameterValue(Uri paramUri, String name) {
		// Stays null for a null uri or name, a missing or empty parameter, or a lookup failure.
		String value = null;
		try {
			if (paramUri != null && name != null) {
				String parameter = paramUri.getQueryParameter(name);
				if (!TextUtils.isEmpty(parameter)) {
					// getQueryParameter already returns a decoded value, so it is used as is.
					value = parameter;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
}
