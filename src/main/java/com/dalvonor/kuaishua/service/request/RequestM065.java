/*
 * Holds an M065 request. It carries terminal ids, card number, tracks, PIN, location, order,
 * amount, product and total, plus the input-mode, ic and read-capability fields and the bill
 * fields. It also holds encTrack with ksn, balance account and merchant names, a
 * ClientInfoDataObject, and public brush and customer fields including an int brushType. The
 * constructor gives eighteen string fields "", every other field except clientInfo gets its value
 * from an initializer, and clientInfo starts as null. clear nulls twenty-seven fields, including
 * clientInfo, then calls baseClear. It leaves the brush, customer, balance-account, merchant,
 * encTrack, ksn and panDisperseFactor fields as they were. setBizType sets the inherited bizType
 * to "M065".
 */
package com.dalvonor.kuaishua.service.request;

import com.dalvonor.kuaishua.model.ClientInfoDataObject;

public class RequestM065 extends BaseRequest {

	/**
	 * This field has no initializer and the constructor does not set it, so getClientInfo returns
	 * null until setClientInfo is called, and clear sets it back to null.
	 */
	private ClientInfoDataObject clientInfo;
	/**
	 * termId through total have no initializer. The constructor sets each of these eighteen to "",
	 * so a new object never returns null for them.
	 */
	private String termId;
	private String termTraceNO;
	private String termBatchNo;
	private String termOperId;
	private String termTxnTime;
	private String pan;
	private String phoneNo;
	private String hasPin;
	private String pin;
	private String track2;
	private String track3;
	private String longitude; // 经度
	private String latitude; // 纬度
	private String srvCode;
	private String orderId;
	private String amt; // 交易金额
	private String productName; // 产品名称
	private String total;

	public String brushMerchant = "";
	public String brushModel = "";
	public String brushEncrypt = "";
	public String brushID = "";
	/**
	 * Being an int, brushType starts at 0. Since it is public, it can be written directly as well
	 * as through setBrushType, and clear leaves it unchanged.
	 */
	public int brushType = 0;
	
	public String customerName = "";
	public String customerPapersType = "";
	public String customerPapersID = "";
	public String customerEmail = "";
	
	/**
	 * clear never resets these three, so they carry over when the object is used again after
	 * clear.
	 */
	private String balanceAccountName = "";
	private String balanceAccountID = "";
	private String merchantName = "";
	
	//缴费
	private String billId = "";
	private String policyHolderName = "";

	/**
	 * encTrack, ksn and panDisperseFactor start as "" and are also outside clear, so they keep
	 * their last values after it runs.
	 */
	private String encTrack = "";
	private String ksn = "";

	private String panDisperseFactor = "";

	/**
	 * The input-mode, ic and read-capability fields start as "" and are nulled by clear along with
	 * the terminal fields.
	 */
	private String inputMode = "";
	private String icSerino = "";
	private String icTransData = "";
	private String termReadCapability = "";
	private String icCondCode = "";
	private String icExpirDate = "";

	public String getInputMode() {
		return inputMode;
	}

	public void setInputMode(String inputMode) {
		this.inputMode = inputMode;
	}

	public String getIcSerino() {
		return icSerino;
	}

	public void setIcSerino(String icSerino) {
		this.icSerino = icSerino;
	}


	public String getIcTransData() {
		return icTransData;
	}

	public void setIcTransData(String icTransData) {
		this.icTransData = icTransData;
	}

	public String getTermReadCapability() {
		return termReadCapability;
	}

	public void setTermReadCapability(String termReadCapability) {
		this.termReadCapability = termReadCapability;
	}


	public String getIcCondCode() {
		return icCondCode;
	}

	public void setIcCondCode(String icCondCode) {
		this.icCondCode = icCondCode;
	}


	public String getIcExpirDate() {
		return icExpirDate;
	}

	public void setIcExpirDate(String icExpirDate) {
		this.icExpirDate = icExpirDate;
	}


	/**
	 * Returns the stored object, or null if none was set since construction or since the last
	 * clear.
	 */
	public ClientInfoDataObject getClientInfo() {
		return clientInfo;
	}

	/**
	 * Stores the given reference itself, so later changes to that object show through
	 * getClientInfo.
	 */
	public void setClientInfo(ClientInfoDataObject value) {
		this.clientInfo = value;
	}

	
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

	/**
	 * Returns "" on a new object and null after clear.
	 */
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
	 * Java runs the field initializers before this body, so the inline "" values are already in
	 * place. This body fills only the eighteen fields declared without an initializer and leaves
	 * clientInfo null.
	 */
	public RequestM065() {
		this.termId = "";
		this.termTraceNO = "";
		this.termBatchNo = "";
		this.termOperId = "";
		this.termTxnTime = "";
		this.pan = "";
		this.phoneNo = "";
		this.hasPin = "";
		this.pin = "";
		this.track2 = "";
		this.track3 = "";
		this.longitude  = "";
		this.latitude = "";
		this.srvCode = "";
		this.orderId = "";
		this.amt = "";
		this.productName="";
		this.total = "";
	}

	@Override
	protected void setUrlString() {

	}

	/**
	 * Sets the inherited bizType to "M065"; this class itself does not call it.
	 */
	@Override
	protected void setBizType() {
		this.bizType = "M065";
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
	
	public String getPanDisperseFactor() {
		return panDisperseFactor;
	}

	public void setPanDisperseFactor(String panDisperseFactor) {
		this.panDisperseFactor = panDisperseFactor;
	}

	public int getBrushType() {
		return brushType;
	}

	public void setBrushType(int brushType) {
		this.brushType = brushType;
	}

	/**
	 * After this call, the terminal, card, PIN, track, order, amount, bill and ic getters return
	 * null, and so does getClientInfo. The fields that clear does not list keep their values.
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
		this.pin = null;
		track2 = null;
		track3 = null;
		longitude = null;
		latitude = null;
		srvCode = null;
		orderId = null;
		amt = null;
		productName = null;
		total = null;
        // billId, policyHolderName and the six input-mode, ic and read-capability fields are the
        // initialized fields that clear resets. The balance, merchant, encTrack, ksn,
        // panDisperseFactor, brush and customer fields are not reset.
        this.billId = null;
		policyHolderName = null;
		this.inputMode = null;
		this.icSerino = null;
		this.icTransData = null;
		this.termReadCapability = null;
		this.icCondCode = null;
		this.icExpirDate = null;
		this.clientInfo = null;
		baseClear();
	}

}
