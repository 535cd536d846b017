/*
 * Carries one field, actiCode, for an M019 request; getUrlString always returns initConfig.
 */
package com.dalvonor.kuaishua.service.request;

/**
 * 商户获取设备号实体类
 * 
 * @file RequestM019.java
 */
public class RequestM019 extends BaseRequest {

	/**
	 * Starts as null, not an empty string, until setActiCode is called.
	 */
	private String actiCode;

	public String getActiCode() {
		return actiCode;
	}

	public void setActiCode(String actiCode) {
		this.actiCode = actiCode;
	}

	@Override
	protected void setUrlString() {
		urlString = "initConfig";
	}

	@Override
	protected void setBizType() {
		bizType = "M019";
	}
}
