/*
 * Holds an M052 request: request and terminal ids, operator, time, order, product name, amount,
 * card number, cardholder name and ID, and four public brush fields. There is no explicit
 * constructor, so every field starts as "" from its initializer. clear nulls the ten private
 * fields and then calls baseClear, leaving the public brush fields untouched. setBizType sets the
 * inherited bizType to "M052".
 */
package com.dalvonor.kuaishua.service.request;

public class RequestM052 extends BaseRequest {

	/**
	 * Because these are initialized inline, each getter returns "" on a new object; after clear
	 * the same getters return null.
	 */
	private String requestId = "";
	private String termId = "";
	private String termTxnTime ="";
	private String termOperId = "";
	private String orderId = "";
	private String productName = ""; //产品名称
	private String amt = ""; //交易金额
	private String pan = "";

	private String customerPapersID = ""; //持卡人身份证号
	private String customerName = ""; //持卡人姓名



	
	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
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

	public String getPan() {
		return pan;
	}

	public void setPan(String pan) {
		this.pan = pan;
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
	 * These are public fields with accessors, so callers may write them either way, and clear
	 * leaves them holding their last values.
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
	 * Nulls every private field, then calls baseClear. After this, reading amt or pan gives null
	 * rather than the "" a new request starts with.
	 */
	public void clear() {
		this.requestId = null;
		this.termId = null;
		this.termOperId = null;
		this.termTxnTime = null;
		this.pan = null;
		this.orderId = null;
		this.amt = null;
		this.productName = null;
		
		this.customerPapersID = null;
		this.customerName = null;

		baseClear();
	}
	
	@Override
	protected void setUrlString() {

	}

	/**
	 * Sets the inherited bizType to "M052"; nothing in this class calls it.
	 */
	@Override
	protected void setBizType() {
		this.bizType = "M052";
	}
}
