/*
 * Holds the string fields of an M050 request: terminal identifiers, card and track data, PIN with
 * its disperse factors, location, amount, original-transaction references, and public brush and
 * customer fields. setBizType sets the inherited bizType to "M050". Every field starts as an empty
 * string, either from the constructor or from its initializer. clear sets each private field to
 * null and then calls baseClear, so a getter read after clear returns null, not "". The eight
 * public brush and customer fields are left as they were by clear.
 */
package com.dalvonor.kuaishua.service.request;

public class RequestM050 extends BaseRequest {
	/**
	 * The private fields below have no initializer; the constructor gives each one "", so on a new
	 * object their getters return "" rather than null.
	 */
	private String termId;
	private String termTraceNO;
	private String termBatchNo;
	private String termOperId;
	private String termTxnTime;
	private String phoneNo;
	/**
	 * A string flag set by the caller; nothing in this class ties it to whether pin holds a value.
	 */
	private String hasPin;
	private String encTrack;
	private String cardId;
	private String longitude; //经度
	private String latitude; //纬度
	private String srvCode;
	private String amt;
	private String origIdTxn;
	private String origAuthCode;
	private String orderId;
	private String pin;
	private String pinDisperseFactor;
	private String trackDisperseFactor;
	private String pan;
	private String panDisperseFactor;
	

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

	public String getPin() {
		return pin;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	public String getPinDisperseFactor() {
		return pinDisperseFactor;
	}

	public void setPinDisperseFactor(String pinDisperseFactor) {
		this.pinDisperseFactor = pinDisperseFactor;
	}

	public String getTrackDisperseFactor() {
		return trackDisperseFactor;
	}

	public void setTrackDisperseFactor(String trackDisperseFactor) {
		this.trackDisperseFactor = trackDisperseFactor;
	}

	public String getOrigIdTxn() {
		return origIdTxn;
	}

	public void setOrigIdTxn(String origIdTxn) {
		this.origIdTxn = origIdTxn;
	}

	public String getOrigAuthCode() {
		return origAuthCode;
	}

	public void setOrigAuthCode(String origAuthCode) {
		this.origAuthCode = origAuthCode;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	/**
	 * Sets all twenty-one private fields to "" so a fresh request holds no nulls. The public brush
	 * and customer fields get their "" from their own initializers, which Java runs before this
	 * body.
	 */
	public RequestM050() {
		this.termId = "";
		this.termTraceNO = "";
		this.termBatchNo = "";
		this.termOperId = "";
		this.termTxnTime = "";
		this.phoneNo = "";
		this.hasPin = "";
		this.encTrack = "";
		this.cardId = "";
		this.longitude = "";
		this.latitude = "";
		this.srvCode = "";
		this.amt = "";
		this.origIdTxn="";
		this.origAuthCode="";
		
		this.orderId = "";
		this.pin= "";
		this.pinDisperseFactor= "";
		this.trackDisperseFactor = "";
		this.pan="";
		this.panDisperseFactor="";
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

	public String getEncTrack() {
		return encTrack;
	}

	public void setEncTrack(String encTrack) {
		this.encTrack = encTrack;
	}

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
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

	@Override
	protected void setUrlString() {

	}

	/**
	 * Overrides the BaseRequest hook so the inherited bizType reads "M050" once this runs; nothing
	 * in this class calls it itself.
	 */
	@Override
	protected void setBizType() {
		this.bizType = "M050";
	}

	/**
	 * These fields are public as well as having accessors, so callers can write them directly.
	 * They start as "" and clear does not reset them.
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
	 * Like the brush fields, these customer fields are public, start as "" and are not touched by
	 * clear, so a request used again still carries the last values unless they are set anew.
	 */
	public String customerName = "";
	public String customerPapersType = "";
	public String customerPapersID = "";
	public String customerEmail = "";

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
	 * Sets each of the twenty-one private fields to null. A getter called afterwards returns null,
	 * not the "" a new object would give.
	 */
	public void clear() {
		termId = null;
		termTraceNO = null;
		termBatchNo = null;
		termOperId = null;
		termTxnTime = null;
		phoneNo = null;
		hasPin = null;
		encTrack = null;
		cardId = null;
		longitude = null;
		latitude = null;
		srvCode = null;
		amt = null;

		pan = null;
		panDisperseFactor = null;
		origIdTxn = null;
		origAuthCode = null;

		orderId = null;
		pin = null;
		pinDisperseFactor = null;
		trackDisperseFactor = null;

		baseClear();
	}
}
