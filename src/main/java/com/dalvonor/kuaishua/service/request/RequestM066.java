/*
 * Holds the input for an M066 request as a mutable bean built on BaseRequest: terminal
 * identifiers, card data from track, PIN or IC chip reads, location, amount, card reader details
 * and customer details. Every String field starts as the empty string, so a getter returns ""
 * rather than null until a setter or clear() changes it. Callers fill the fields through the
 * setters, or directly for the public reader and customer fields, and setBizType tags the request
 * as M066. clear() nulls most fields and then calls BaseRequest's baseClear, which lets one
 * instance be emptied after a transaction.
 */
package com.dalvonor.kuaishua.service.request;

public class RequestM066 extends BaseRequest{
	
	/**
	 * These fields default to "" rather than null, but clear() sets them to null, so code that
	 * reads them after a clear must handle both values.
	 */
	private String termId              = "";	// 终端号
	private String termTraceNO         = "";	// 流水号
	private String termBatchNo         = "";	// 终端批次号
	private String termOperId          = "";	// 操作员号
	private String termTxnTime         = "";	// 本地终端交易时间
	/**
	 * The card number, PIN and both tracks are among the fields that clear() nulls.
	 */
	private String pan                 = "";	// 卡号
	private String pin                 = "";	// 密码
	private String phoneNo             = "";	// 手机号
	private String hasPin              = "";	// 是否带密码
	private String track2              = "";	// 二磁道
	private String track3              = "";	// 三磁道
	private String longitude           = "";	// 经度
	private String latitude            = "";	// 纬度
	private String srvCode             = "";	// 分类商户标识
	/**
	 * The amount is kept as a String, and nothing here parses it or checks its range, so its
	 * format is whatever the caller stores.
	 */
	private String amt                 = "";	//金额
	private String origIdTxn           = "";	//原消费交易ID号
	
	/**
	 * These reader and customer fields are public, so they can be written without the setters, and
	 * clear() leaves every one of them, brushType included, unchanged.
	 */
	public String brushMerchant    = "";     // 刷卡器厂+刷卡型号
	public String brushModel       = "";     // 刷卡器型号
	public String brushEncrypt     = "";     //刷卡器加密方式
	public String brushID          = "";     //刷卡器编号
	/**
	 * Being an int, this field can never be null, and it keeps its last value across clear(); its
	 * default 0 selects the first type in the comment.
	 */
	public int  brushType  = 0;		//刷卡器类型  0蓝牙，1音频
	
	public String customerName     = "";     //客户姓名
    public String customerPapersType = "";   //客户证件类型
    public String customerPapersID = "";     //客户证件号
    public String customerEmail    = "";	 //客户邮箱
    
	/**
	 * encTrack, ksn and orderId below are private with setters, but clear() does not reset them.
	 */
	private String encTrack = "";
	private String ksn = "";
	
	private String orderId = "";
	
	/**
	 * 输入模式
     * 信用卡IC卡              050
     * 信用卡刷卡              021
     * 信用卡手输              012
     * 重楷卡IC卡              060
     * 重楷卡刷卡              070
     * 重楷卡手输              010
	 */
	private String inputMode = "";
	/**
	 * IC卡序列号
	 */
	private String icSerino = "";
	/**
	 * IC卡交易数据
	 */
	private String icTransData = "";
	
	/**
	 * 终端读取能力
	 */
	private String termReadCapability = "";
	
	/**
	 * IC卡服务码
	 */
	private String icCondCode = "";
	/**
	 * IC卡有效期
	 */
	private String icExpirDate = "";
	
	
	
	/**
	 * Each getter and setter reads or stores the reference as it is, with no validation or
	 * trimming, so null or a value in any format passes straight through.
	 */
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
	 * The body is empty, so this subclass adds nothing at this hook.
	 */
	protected void setUrlString() {
	}
	/**
	 * Assigns the inherited bizType. "M066" is the only value that sets this request apart from
	 * RequestM067, whose field set is nearly the same.
	 */
	protected void setBizType() {
		this.bizType = "M066";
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
	public int getBrushType() {
		return brushType;
	}
	public void setBrushType(int brushType) {
		this.brushType = brushType;
	}
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	/**
	 * The terminal, card, IC, location, amount and origIdTxn fields become null, not "", and
	 * baseClear runs last. orderId, encTrack, ksn, brushType and the public reader and customer
	 * fields keep their values, so a reused instance carries them into the next request unless
	 * they are set again.
	 */
	public void clear() {
		this.termId  = null;
		this.termTraceNO  = null;
		this.termBatchNo  = null;
		this.termOperId  = null;
		this.termTxnTime  = null;
		this.pan  = null;
		this.pin  = null;
		this.phoneNo  = null;
		this.hasPin  = null;
		this.track2  = null;
		this.track3  = null;
		this.longitude  = null;
		this.latitude  = null;
		this.srvCode  = null;
		this.amt  = null;
		this.origIdTxn  = null;
		this.inputMode  = null;
		this.icSerino  = null;
		this.icTransData  = null;
		this.termReadCapability  = null;
		this.icCondCode  = null;
		this.icExpirDate = null;
		this.baseClear();
	}
	
}
