/*
 * Holds five String fields for an M018 request, each starting empty, with getBizType fixed at
 * M018. The URL hook assigns nothing, so getUrlString returns the base default or a value from
 * setUrlString(String). There is no clear method here, only the inherited baseClear.
 */
package com.dalvonor.kuaishua.service.request;

/**
 * vpath初始化实体类
 * 
 * @file RequestM018.java
 */
public class RequestM018 extends BaseRequest {

	private String termId = "";

	private String termOperId = "";

	private String vpath = "";

	private String idTxn = "";

	private String txnType = "";

	@Override
	protected void setUrlString() {
	}

	@Override
	protected void setBizType() {
		bizType = "M018";
	}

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

	public String getVpath() {
		return vpath;
	}

	public void setVpath(String vpath) {
		this.vpath = vpath;
	}

	public String getIdTxn() {
		return idTxn;
	}

	public void setIdTxn(String idTxn) {
		this.idTxn = idTxn;
	}

	public String getTxnType() {
		return txnType;
	}

	public void setTxnType(String txnType) {
		this.txnType = txnType;
	}
}
