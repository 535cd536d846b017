/*
 * Holds six String fields for an M016 request on top of the shared ones; the URL hook leaves
 * urlString unchanged, and the business-type hook fixes the type at M016. clear nulls all six and
 * then the shared base fields, so afterwards the getters return null rather than the initial empty
 * strings.
 */
package com.dalvonor.kuaishua.service.request;

public class RequestM016 extends BaseRequest {

	private String termId = "";

	private String termTraceNO = "";

	private String termBatchNo = "";

	private String termOperId = "";

	private String amt = "";

	private String termTxnTime = "";

	public String getTermTxnTime() {
		return termTxnTime;
	}

	public void setTermTxnTime(String termTxnTime) {
		this.termTxnTime = termTxnTime;
	}

	public String getAmt() {
		return amt;
	}

	public void setAmt(String amt) {
		this.amt = amt;
	}

	public String getTermId() {
		return termId;
	}

	public void setTermId(String termId) {
		this.termId = termId;
	}

	public String getTermTraceNO() {
		return termTraceNO;
	}

	public void setTermTraceNO(String termTraceNO) {
		this.termTraceNO = termTraceNO;
	}

	public String getTermBatchNo() {
		return termBatchNo;
	}

	public void setTermBatchNo(String termBatchNo) {
		this.termBatchNo = termBatchNo;
	}

	public String getTermOperId() {
		return termOperId;
	}

	public void setTermOperId(String termOperId) {
		this.termOperId = termOperId;
	}

	@Override
	protected void setUrlString() {
	}

	@Override
	protected void setBizType() {
		bizType = "M016";
	}

	public void clear() {
		termId = null;

		termTraceNO = null;

		termBatchNo = null;

		termOperId = null;

		amt = null;

		termTxnTime = null;

		baseClear();
	}
}
