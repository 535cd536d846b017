/*
 * Holds an M053 request: request and terminal ids, operator, time, order, product name, amount,
 * cardholder name and ID, encTrack with its ksn, and four public brush fields. Each field starts
 * as "" from its initializer. clear nulls all eleven private fields and then calls baseClear, and
 * the brush fields keep their values. setBizType sets the inherited bizType to "M053".
 */
package com.dalvonor.kuaishua.service.request;

public class RequestM053 extends BaseRequest {
	private String requestId = "";
	private String termId = "";
	private String termTxnTime ="";
	private String termOperId = "";
	private String orderId = "";
	private String productName = ""; //产品名称
	private String amt = ""; //交易金额
	
	private String customerPapersID = ""; //持卡人身份证号
	private String customerName = ""; //持卡人姓名

	/**
	 * encTrack and ksn are each a plain string set by the caller, and clear nulls them together;
	 * no code here relates one to the other.
	 */
	private String encTrack = "";
	private String ksn = "";


	
	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getEncTrack() {
		return encTrack;
	}

	public void setEncTrack(String encTrack) {
		this.encTrack = encTrack;
	}

	public String getKsn() {
		return ksn;
	}

	public void setKsn(String ksn) {
		this.ksn = ksn;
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
	 * These fields are public and outside clear, so a request used again keeps the brush values
	 * last set unless the caller sets them again.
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
	 * Every private field ends as null, so getters that returned "" on a new object return null
	 * afterwards. The order of the nulling does not matter, since no field depends on another.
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
		this.encTrack = null;
		this.ksn = null;
		this.requestId = null;

		baseClear();
	}
	
	@Override
	protected void setUrlString() {

	}

	@Override
	protected void setBizType() {
		// Sets the inherited bizType to "M053"; this class never calls setBizType itself.
		this.bizType = "M053";
	}
}
