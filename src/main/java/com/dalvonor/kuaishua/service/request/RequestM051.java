/*
 * Has no fields of its own: setBizType sets bizType to "M051" and clear only calls baseClear.
 */
package com.dalvonor.kuaishua.service.request;

public class RequestM051 extends BaseRequest {
	public RequestM051() {
	}

	@Override
	protected void setUrlString() {
		
		
	}
	

	
	@Override
	protected void setBizType() {
		this.bizType = "M051";
	}

	
	public void clear() {
		
		baseClear();
	}
}
