/*
 * Holds a terminal transaction request that also carries origIdTxn: terminal ids and time, account
 * and phone, the PIN flag and pin, the encrypted track and ksn, location, service point code,
 * amount, and the public brush and customer fields. Its fields match RequestM027's, minus the
 * order, product, total, bill, merchant, balance account and client info members. Every String
 * starts as "", the setters store values as given, and the hooks set only bizType.
 */
package com.dalvonor.kuaishua.service.request;

public class RequestM028 extends BaseRequest {

    /**
     * pin and origIdTxn are declared ahead of the commented fields but are set, read and cleared
     * like them.
     */
    private String pin = "";

    private String origIdTxn = "";

    /**
     * 终端号
     */
    private String termId = "";

    /**
     * 终端流水号
     */
    private String termTraceNO = "";

    /**
     * 终端批次号
     */
    private String termBatchNo = "";

    /**
     * 终端操作员ID
     */
    private String termOperId = "";

    /**
     * 交易时终端所在时间
     */
    private String termTxnTime = "";

    /**
     * 账号
     */
    private String pan = "";

    /**
     * 手机号
     */
    private String phoneNo = "";

    /**
     * 是否有PIN
     */
    private String hasPin = "";

    /**
     * 加密磁道
     */
    private String encTrack = "";

    /**
     * KSN
     */
    private String ksn = "";

    /**
     * 经度
     */
    private String longitude = "";

    /**
     * 纬度
     */
    private String latitude = "";

    /**
     * 服务点条件码
     */
    private String srvCode = "";

    private String amt = "";

    /**
     * These eight fields are public as well as wrapped by accessors, so direct writes bypass the
     * setters. clear() does not reset them, so their values survive a clear.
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
     * The constructor only calls super(), so the field values come from the initializers above
     * until setters run.
     */
    public RequestM028() {
        super();
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String value) {
        this.pin = value;
    }

    public String getOrigIdTxn() {
        return origIdTxn;
    }

    /**
     * The parameter is named after the field here, unlike most setters in this class, but the
     * effect is the same plain assignment.
     */
    public void setOrigIdTxn(String origIdTxn) {
        this.origIdTxn = origIdTxn;
    }

    public String getTermId() {
        return termId;
    }

    public void setTermId(String value) {
        this.termId = value;
    }

    /**
     * Accessor names keep the field's upper-case NO.
     */
    public String getTermTraceNO() {
        return termTraceNO;
    }

    public void setTermTraceNO(String value) {
        this.termTraceNO = value;
    }

    public String getTermBatchNo() {
        return termBatchNo;
    }

    public void setTermBatchNo(String value) {
        this.termBatchNo = value;
    }

    public String getTermOperId() {
        return termOperId;
    }

    public void setTermOperId(String value) {
        this.termOperId = value;
    }

    public String getTermTxnTime() {
        return termTxnTime;
    }

    public void setTermTxnTime(String value) {
        this.termTxnTime = value;
    }

    public String getPan() {
        return pan;
    }

    public void setPan(String value) {
        this.pan = value;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String value) {
        this.phoneNo = value;
    }

    /**
     * hasPin is a String flag kept apart from pin, and neither accessor checks the other.
     */
    public String getHasPin() {
        return hasPin;
    }

    public void setHasPin(String value) {
        this.hasPin = value;
    }

    public String getEncTrack() {
        return encTrack;
    }

    public void setEncTrack(String value) {
        this.encTrack = value;
    }

    public String getKsn() {
        return ksn;
    }

    public void setKsn(String value) {
        this.ksn = value;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String value) {
        this.longitude = value;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String value) {
        this.latitude = value;
    }

    public String getSrvCode() {
        return srvCode;
    }

    public void setSrvCode(String value) {
        this.srvCode = value;
    }

    /**
     * amt is stored as text with no numeric parsing, so its format is whatever the caller sets.
     */
    public String getAmt() {
        return amt;
    }

    public void setAmt(String value) {
        this.amt = value;
    }

    @Override
    protected void setUrlString() {}

    /**
     * Writes this class's own code into the inherited bizType; the sibling requests each write a
     * different one.
     */
    @Override
    protected void setBizType() {
        this.bizType = "M028";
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
     * Nulls all sixteen private fields, pin and origIdTxn included, instead of restoring "", so
     * their getters return null afterwards. baseClear() is called only after that.
     */
    public void clear() {
        this.termId = null;
        this.termTraceNO = null;
        this.termBatchNo = null;
        this.termOperId = null;
        this.termTxnTime = null;
        this.pan = null;
        this.pin = null;
        this.phoneNo = null;
        this.hasPin = null;
        this.encTrack = null;
        this.ksn = null;
        this.longitude = null;
        this.latitude = null;
        this.srvCode = null;
        this.amt = null;
        this.origIdTxn = null;
        baseClear();
    }
}
