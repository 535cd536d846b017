/*
 * Carries the data for one terminal transaction request: terminal ids and time, account and phone,
 * the PIN flag and pin, the encrypted track with its ksn, location, service point code, order,
 * amount and product details, the brush fields, customer identity, balance account, merchant and
 * bill data, and a ClientInfoDataObject. Every String field starts as "", and every setter stores
 * its argument as given. The hooks set bizType and leave urlString alone. clear() nulls the
 * transaction-level fields and clientInfo, then calls baseClear().
 */
package com.dalvonor.kuaishua.service.request;

import com.dalvonor.kuaishua.model.ClientInfoDataObject;

public class RequestM027 extends BaseRequest {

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
     * 输入密码
     */
    private String pin = "";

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

    /**
     * 订单编号
     */
    private String orderId = "";

    /**
     * amt and total are kept as text, and this class does no numeric check or conversion on them.
     */
    private String amt = "";

    private String productName = "";

    private String total = "";

    /**
     * The brush and customer fields are public and also have getters and setters, so code may
     * write them directly without going through a setter. Both routes read and write the same
     * field.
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
     * balanceAccountName and balanceAccountID, like merchantName, are read and written only
     * through their accessors, and clear() does not touch them.
     */
    private String balanceAccountName = "";

    private String balanceAccountID = "";

    /**
     * 商户名称
     */
    private String merchantName = "";

    /**
     * 交费编号
     */
    private String billId = "";

    /**
     * 投保人姓名
     */
    private String policyHolderName = "";
    
    /** 终端客户端信息 **/
    private ClientInfoDataObject clientInfo;

    public RequestM027() {
        super();
    }

    /**
     * clientInfo has no initializer, so unlike the String fields it stays null until setClientInfo
     * is called, and clear() returns it to null.
     */
    public ClientInfoDataObject getClientInfo() {
        return clientInfo;
    }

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

    public void setOrderId(String value) {
        this.orderId = value;
    }

    public String getTermId() {
        return termId;
    }

    public void setTermId(String value) {
        this.termId = value;
    }

    /**
     * Accessor names keep the field's upper-case NO, so getTermTraceNO and setTermTraceNO must be
     * spelled that way.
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
     * hasPin is a String, not a boolean, and this class does not tie its value to whether pin is
     * filled.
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

    public String getAmt() {
        return amt;
    }

    public void setAmt(String value) {
        this.amt = value;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String value) {
        this.productName = value;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String value) {
        this.total = value;
    }

    @Override
    protected void setUrlString() {}

    /**
     * Each request class in this package writes a different code into the inherited bizType.
     */
    @Override
    protected void setBizType() {
        this.bizType = "M027";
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

    /**
     * billId and policyHolderName, unlike merchantName and the balance account fields, are reset
     * by clear().
     */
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
     * The pin accessors sit apart from the other fields' accessors but behave the same way: the
     * value is returned and stored exactly as given.
     */
    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    /**
     * Sets twenty-one members to null rather than "": the fourteen fields from termId to srvCode,
     * plus orderId, amt, productName, total, billId, policyHolderName and clientInfo. The public
     * brush and customer fields, merchantName and the two balance account fields keep their
     * values, so a cleared object still reports them.
     */
    public void clear() {
        this.termId = null;
        this.termTraceNO = null;
        this.termBatchNo = null;
        this.termOperId = null;
        this.termTxnTime = null;
        this.pan = null;
        this.phoneNo = null;
        this.hasPin = null;
        this.pin = null;
        this.encTrack = null;
        this.ksn = null;
        this.longitude = null;
        this.latitude = null;
        this.srvCode = null;
        this.orderId = null;
        this.amt = null;
        this.productName = null;
        this.total = null;
        this.billId = null;
        this.policyHolderName = null;
        this.clientInfo = null;
        // baseClear() runs last, after every field this subclass resets has been nulled.
        baseClear();
    }
}
