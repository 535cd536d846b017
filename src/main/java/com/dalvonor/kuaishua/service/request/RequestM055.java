/*
 * Request body for business type M055; setBizType writes that code into the inherited bizType and
 * setUrlString leaves the URL as it is. Besides the three ids, it carries an operator id and a
 * product name, and each field starts as an empty string.
 */
package com.dalvonor.kuaishua.service.request;

/**
 * DDP result query: the order is named by terminal, order and request ids. Fields start as empty
 * strings and become null after clear().
 */
public class RequestM055 extends BaseRequest {

	private String termId = "";

	private String orderId = "";

	private String requestId = "";

	private String termOperId = "";

	private String productName = "";

	public String getTermId() {
		return termId;
	}

	public void setTermId(String termId) {
		this.termId = termId;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getTermOperId() {
		return termOperId;
	}

	public void setTermOperId(String termOperId) {
		this.termOperId = termOperId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	@Override
	protected void setUrlString() {
	}

	@Override
	protected void setBizType() {
		bizType = "M055";
	}

	/**
	 * After clear every getter returns null, so the object must be filled again before reuse;
	 * baseClear then handles the inherited fields.
	 */
	public void clear() {
		termId = null;
		orderId = null;
		requestId = null;
		termOperId = null;
		productName = null;
		baseClear();
	}
}
