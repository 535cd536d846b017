/*
 * Abstract base for request objects: it holds the fields every request shares, wraps one key and
 * value as an XML element, and can null its own shared fields. Subclasses supply the business type
 * and URL path through two hooks, and the matching getters call those hooks on each read.
 */
package com.dalvonor.kuaishua.service.request;

import com.dalvonor.kuaishua.tools.DeviceInfo;
import com.dalvonor.kuaishua.tools.KuaishuaTools;

public abstract class BaseRequest {

	private String version = "";

	private DeviceInfo device;

	private String reqTime = "";

	protected String bizType = "";

	private String mebCode = "";

	private String merchantId = "";

	private String signType = "";

	private String sign = "";

	private String cloudUserName = "";

	protected String urlString = "payment";

	protected abstract void setBizType();

	protected abstract void setUrlString();

	public void setUrlString(String urlString) {
		this.urlString = urlString;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public DeviceInfo getDevice() {
		return device;
	}

	public void setDevice(DeviceInfo device) {
		this.device = device;
	}

	public String getReqTime() {
		return reqTime;
	}

	public void setReqTime(String reqTime) {
		this.reqTime = reqTime;
	}

	/**
	 * The hook runs before every read, so the subclass always decides the value returned here.
	 */
	public String getBizType() {
		setBizType();
		return bizType;
	}

	public String getMebCode() {
		return mebCode;
	}

	public void setMebCode(String mebCode) {
		this.mebCode = mebCode;
	}

	public String getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public String getSignType() {
		return signType;
	}

	public void setSignType(String signType) {
		this.signType = signType;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getUrlString() {
		setUrlString();
		return urlString;
	}

	public String getCloudUserName() {
		return cloudUserName;
	}

	public void setCloudUserName(String cloudUserName) {
		this.cloudUserName = cloudUserName;
	}

	/**
	 * key must not be null, because key.equals would throw, and the key match is case-sensitive.
	 * Example: createXml("amt", "100") gives <amt>100</amt>. For keys other than the four listed,
	 * a null value is written as the text null.
	 */
	public String createXml(String key, String value) {
		// 一些字段中带有“<”,“>”,“/”等特殊符号，需要转化
		if (key.equals("productName") || key.equals("userName") || key.equals("password") || key.equals("cloudUserName"))
			value = KuaishuaTools.exchangeSpecialString(value, false);
		return "<" + key + ">" + value + "</" + key + ">";
	}

	/**
	 * Leaves device, cloudUserName, bizType and urlString unchanged; the fields it nulls then
	 * return null from their getters instead of the initial empty string.
	 */
	public void baseClear() {
		version = null;
		reqTime = null;
		mebCode = null;
		merchantId = null;
		signType = null;
		sign = null;
	}
}
