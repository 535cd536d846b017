/*
 * Holds the fields of an M013 request, much like the M012 request but with origIdTxn added and
 * several M012 fields, such as orderId and clientInfo, absent. The URL hook leaves urlString
 * alone, so getUrlString returns the base default or a value set through setUrlString(String).
 * Every String field starts empty, and clear nulls the private fields and then the shared ones
 * through baseClear.
 */
package com.dalvonor.kuaishua.service.request;

/**
 * 快刷冲正交易
 * 
 * @file RequestM013.java
 */
public class RequestM013 extends BaseRequest {

	private String termId = "";

	private String termTraceNO = "";

	private String termBatchNo = "";

	private String termOperId = "";

	private String termTxnTime = "";

	private String pan = "";

	private String pin = "";

	private String phoneNo = "";

	/**
	 * hasPin is a free string; nothing in this class requires pin when it is set.
	 */
	private String hasPin = "";

	private String track2 = "";

	private String track3 = "";

	private String longitude = "";

	private String latitude = "";

	private String srvCode = "";

	/**
	 * amt is stored as given; nothing in this class parses it or checks it as a number.
	 */
	private String amt = "";

	/**
	 * origIdTxn is a plain string; nothing in this class checks its form or whether it is set
	 * before the request is used.
	 */
	private String origIdTxn = "";

	/**
	 * These eight brush and customer fields are public, so callers can assign them directly; clear
	 * leaves all of them unchanged.
	 */
	public String brushMerchant = "";

	public String brushModel = "";

	public String brushEncrypt = "";

	public String brushID = "";

	public String customerName = "";

	public String customerPapersType = "";

	public String customerPapersID = "";

	public String customerEmail = "";

	public String getPin() {
		return pin;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	public String getOrigIdTxn() {
		return origIdTxn;
	}

	public void setOrigIdTxn(String origIdTxn) {
		this.origIdTxn = origIdTxn;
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

	/**
	 * Assigns nothing, so the base default or the value from setUrlString(String) is kept.
	 */
	@Override
	protected void setUrlString() {
	}

	@Override
	protected void setBizType() {
		bizType = "M013";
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

	/**
	 * Nulls all sixteen private String fields, then the shared ones through baseClear. Their
	 * getters then return null instead of an empty string, so createXml would write, for example,
	 * <amt>null</amt>.
	 */
	public void clear() {
		termId = null;

		termTraceNO = null;

		termBatchNo = null;

		termOperId = null;

		termTxnTime = null;

		pan = null;

		pin = null;

		phoneNo = null;

		hasPin = null;

		track2 = null;

		track3 = null;

		longitude = null;

		latitude = null;

		srvCode = null;

		amt = null;

		origIdTxn = null;

		// Called last, so one call empties both this class and the shared base fields; device,
		// cloudUserName and urlString keep their values.
		baseClear();
	}
}
