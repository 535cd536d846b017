/*
 * Holds an M054 request: request and terminal ids, operator, time, order, product name, amount,
 * cardholder name and ID, pan with panDisperseFactor, cardId, and four public brush fields. All
 * fields start as "" from their initializers. clear nulls the twelve private fields and then calls
 * baseClear, while the brush fields keep their values. setBizType sets the inherited bizType to
 * "M054".
 */
package com.dalvonor.kuaishua.service.request;

public class RequestM054 extends BaseRequest {
	private String requestId = "";
	private String termId = "";
	private String termTxnTime ="";
	private String termOperId = "";
	private String orderId = "";
	private String productName = "";
	private String amt = "";
	
	private String customerPapersID = "";
	private String customerName = "";

	/**
	 * The caller sets pan and panDisperseFactor separately, and clear nulls them together; nothing
	 * here derives one from the other.
	 */
	private String pan = "";
	private String panDisperseFactor = "";
	

	/**
	 * cardId is held apart from pan; the class never compares them or copies one into the other.
	 */
	private String cardId = "";


	
	public String getPan() {
		return pan;
	}

	public void setPan(String pan) {
		this.pan = pan;
	}

	public String getPanDisperseFactor() {
		return panDisperseFactor;
	}

	public void setPanDisperseFactor(String panDisperseFactor) {
		this.panDisperseFactor = panDisperseFactor;
	}

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}
	
	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}
	
	public String getTermId() {
		return termId;
	}

	public void setTermId(String termId) {
		this.termId = termId;
	}

	public String getTermTxnTime() {
		return termTxnTime;
	}

	public void setTermTxnTime(String termTxnTime) {
		this.termTxnTime = termTxnTime;
	}

	public String getTermOperId() {
		return termOperId;
	}

	public void setTermOperId(String termOperId) {
		this.termOperId = termOperId;
	}


	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getAmt() {
		return amt;
	}

	public void setAmt(String amt) {
		this.amt = amt;
	}

	public String getCustomerPapersID() {
		return customerPapersID;
	}

	public void setCustomerPapersID(String customerPapersID) {
		this.customerPapersID = customerPapersID;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	/**
	 * These are public with accessors. clear does not touch them, so they hold their last set
	 * values after a clear.
	 */
	public String brushMerchant = "";
	public String brushModel = "";
	public String brushEncrypt = "";	
	public String brushID = "";	
	
	public String getBrushMerchant() {
		return brushMerchant;
	}

	public void setBrushMerchant(String brushMerchant) {
		this.brushMerchant = brushMerchant;
	}

	public String getBrushModel() {
		return brushModel;
	}

	public void setBrushModel(String brushModel) {
		this.brushModel = brushModel;
	}

	public String getBrushEncrypt() {
		return brushEncrypt;
	}

	public void setBrushEncrypt(String brushEncrypt) {
		this.brushEncrypt = brushEncrypt;
	}

	public String getBrushID() {
		return brushID;
	}

	public void setBrushID(String brushID) {
		this.brushID = brushID;
	}


	
	
	/**
	 * After this, every private getter returns null, unlike a fresh object, where each returns "".
	 */
	public void clear() {
		this.termId = null;
		this.termOperId = null;
		this.termTxnTime = null;
		this.orderId = null;
		this.amt = null;
		this.productName = null;
		
		this.customerPapersID = null;
		this.customerName = null;

		this.pan = null;
		this.panDisperseFactor = null;
		this.cardId = null;
		this.requestId = null;

		baseClear();
	}
	
	@Override
	protected void setUrlString() {

	}

	/**
	 * Sets the inherited bizType to "M054"; this class itself never calls it.
	 */
	@Override
	protected void setBizType() {
		this.bizType = "M054";
	}
}
