/*
 * Request body for business type M064, with five string fields set by the caller. setBizType
 * writes that code into the inherited bizType and setUrlString does nothing. There is no clear(),
 * so the fields keep their values until they are set again.
 */
package com.dalvonor.kuaishua.service.request;

/**
 * Upload of a third-party order: terminal id, amount, order id, transaction type and date. Fields
 * start as empty strings.
 */
public class RequestM064 extends BaseRequest {

	private String termId = "";

	private String amt = "";

	private String orderId = "";

	private String txnType = "";

	private String datetime = "";

	public String getTermId() {
		return termId;
	}

	public void setTermId(String termId) {
		this.termId = termId;
	}

	public String getAmt() {
		return amt;
	}

	public void setAmt(String amt) {
		this.amt = amt;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getTxnType() {
		return txnType;
	}

	public void setTxnType(String txnType) {
		this.txnType = txnType;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	@Override
	protected void setUrlString() {
	}

	@Override
	protected void setBizType() {
		bizType = "M064";
	}
}
