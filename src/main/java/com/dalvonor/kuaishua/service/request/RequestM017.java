/*
 * Holds terminal, operator, batch, count and total fields for an M017 request as strings. Both
 * hooks assign fixed values, so getBizType returns M017 and getUrlString returns initConfig. There
 * is no clear method here; only the inherited baseClear can null the shared fields.
 */
package com.dalvonor.kuaishua.service.request;

/**
 * 初始化实体类
 * 
 * @file RequestM017.java
 */
public class RequestM017 extends BaseRequest {

	private String termId = "";

	private String termOperId = "";

	/**
	 * Counts and totals are plain strings; nothing here parses them or checks them against each
	 * other.
	 */
	private String salesCount = "";

	private String salesTotal = "";

	private String refundCount = "";

	private String refundTotal = "";

	private String termBatchNo = "";

	public String getTermId() {
		return termId;
	}

	public void setTermId(String termId) {
		this.termId = termId;
	}

	public String getTermOperId() {
		return termOperId;
	}

	public void setTermOperId(String termOperId) {
		this.termOperId = termOperId;
	}

	public String getSalesCount() {
		return salesCount;
	}

	public void setSalesCount(String salesCount) {
		this.salesCount = salesCount;
	}

	public String getSalesTotal() {
		return salesTotal;
	}

	public void setSalesTotal(String salesTotal) {
		this.salesTotal = salesTotal;
	}

	public String getRefundCount() {
		return refundCount;
	}

	public void setRefundCount(String refundCount) {
		this.refundCount = refundCount;
	}

	public String getRefundTotal() {
		return refundTotal;
	}

	public void setRefundTotal(String refundTotal) {
		this.refundTotal = refundTotal;
	}

	public String getTermBatchNo() {
		return termBatchNo;
	}

	public void setTermBatchNo(String termBatchNo) {
		this.termBatchNo = termBatchNo;
	}

	@Override
	protected void setUrlString() {
		urlString = "initConfig";
	}

	@Override
	protected void setBizType() {
		bizType = "M017";
	}
}
