/*
 * Holds the fields of an M012 request as strings with getters and setters, on top of the shared
 * fields in BaseRequest. Its URL hook does nothing, so getUrlString returns the base default or
 * whatever setUrlString(String) stored. Every String field starts as an empty string, while
 * clientInfo starts as null. clear nulls the transaction fields, clientInfo and, through
 * baseClear, the shared fields, so one call empties most of the request.
 */
package com.dalvonor.kuaishua.service.request;

import com.dalvonor.kuaishua.model.ClientInfoDataObject;

/**
 * 快刷消费交易
 * 
 */
public class RequestM012 extends BaseRequest {

	private String termId = "";

	private String termTraceNO = "";

	private String termBatchNo = "";

	private String termOperId = "";

	private String termTxnTime = "";

	private String pan = "";

	private String phoneNo = "";

	/**
	 * hasPin is a free string; nothing in this class checks it against pin.
	 */
	private String hasPin = "";

	private String pin = "";

	private String track2 = "";

	private String track3 = "";

	private String longitude = "";

	private String latitude = "";

	private String srvCode = "";

	private String orderId = "";

	// 金额
	private String amt = "";

	private String productName = "";

	/**
	 * Kept apart from amt; nothing in this class relates or checks the two values.
	 */
	private String total = "";

	/**
	 * The brush and customer fields are public, so callers can assign them directly as well as
	 * through their setters; clear does not reset any of them.
	 */
	public String brushMerchant = "";

	public String brushModel = "";

	public String brushEncrypt = "";

	public String brushID = "";

	public String customerName = "";

	public String customerPapersType = "";

	public String customerPapersID = "";

	public String customerEmail = "";

	/**
	 * balanceAccountName, balanceAccountID and merchantName are also left untouched by clear.
	 */
	private String balanceAccountName = "";

	private String balanceAccountID = "";

	private String merchantName = "";
	
	private String billId = "";
	
	private String policyHolderName = "";

	/**
	 * The setter stores the given reference as is, so later changes made to that object show
	 * through this getter.
	 */
	public ClientInfoDataObject getClientInfo() {
		return clientInfo;
	}

	public void setClientInfo(ClientInfoDataObject value) {
		this.clientInfo = value;
	}

	/**
	 * Declared after its accessors; as an object field it starts as null rather than as an empty
	 * string.
	 */
	private ClientInfoDataObject clientInfo;

	public String getMerchantName() {
		return merchantName;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public String getBalanceAccountName() {
		return balanceAccountName;
	}

	public void setBalanceAccountName(String balanceAccountName) {
		this.balanceAccountName = balanceAccountName;
	}

	public String getBalanceAccountID() {
		return balanceAccountID;
	}

	public void setBalanceAccountID(String balanceAccountID) {
		this.balanceAccountID = balanceAccountID;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getPin() {
		return pin;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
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

	public String getTermTxnTime() {
		return termTxnTime;
	}

	public void setTermTxnTime(String termTxnTime) {
		this.termTxnTime = termTxnTime;
	}

	public String getPan() {
		return pan;
	}

	public void setPan(String pan) {
		this.pan = pan;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public String getHasPin() {
		return hasPin;
	}

	public void setHasPin(String hasPin) {
		this.hasPin = hasPin;
	}

	public String getTrack2() {
		return track2;
	}

	public void setTrack2(String track2) {
		this.track2 = track2;
	}

	public String getTrack3() {
		return track3;
	}

	public void setTrack3(String track3) {
		this.track3 = track3;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getSrvCode() {
		return srvCode;
	}

	public void setSrvCode(String srvCode) {
		this.srvCode = srvCode;
	}

	public String getAmt() {
		return amt;
	}

	public void setAmt(String amt) {
		this.amt = amt;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	/**
	 * Assigns nothing, so the default from BaseRequest or the value from setUrlString(String) is
	 * kept.
	 */
	@Override
	protected void setUrlString() {
	}

	@Override
	protected void setBizType() {
		bizType = "M012";
	}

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

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getCustomerPapersType() {
		return customerPapersType;
	}

	public void setCustomerPapersType(String customerPapersType) {
		this.customerPapersType = customerPapersType;
	}

	public String getCustomerPapersID() {
		return customerPapersID;
	}

	public void setCustomerPapersID(String customerPapersID) {
		this.customerPapersID = customerPapersID;
	}

	public String getCustomerEmail() {
		return customerEmail;
	}

	public void setCustomerEmail(String customerEmail) {
		this.customerEmail = customerEmail;
	}

	public String getBillId() {
		return billId;
	}

	public void setBillId(String billId) {
		this.billId = billId;
	}

	public String getPolicyHolderName() {
		return policyHolderName;
	}

	public void setPolicyHolderName(String policyHolderName) {
		this.policyHolderName = policyHolderName;
	}

	/**
	 * Sets the listed transaction fields and clientInfo to null, then calls baseClear for the
	 * shared fields. Afterwards their getters return null, not empty strings, so createXml would
	 * write the amount as <amt>null</amt>. The brush, customer, balance account and merchantName
	 * fields keep their values.
	 */
	public void clear() {
		termId = null;

		termTraceNO = null;

		termBatchNo = null;

		termOperId = null;

		termTxnTime = null;

		pan = null;

		phoneNo = null;

		hasPin = null;

		pin = null;

		track2 = null;

		track3 = null;

		longitude = null;

		latitude = null;

		srvCode = null;

		orderId = null;

		amt = null;

		productName = null;

		total = null;
		
		// billId and policyHolderName are cleared, while merchantName and the balance account
		// fields declared beside them are not.
		billId = null;
		
		policyHolderName = null;

		clientInfo = null;

		// Runs last, after the subclass fields, so one call nulls both levels.
		baseClear();
	}
}
