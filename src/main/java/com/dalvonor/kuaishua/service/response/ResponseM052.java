/*
 * Holds the eight text fields of one reply beside the four inherited from BaseResponse. The
 * getters and setters store and return values as given, with no validation, trimming or null
 * check. A new object reads as empty strings everywhere. After clear() every getter returns null,
 * so code that calls equals or length on a field must not run on a cleared object until the
 * setters have filled it again.
 */
package com.dalvonor.kuaishua.service.response;

/**
 * Result of a DDP direct-debit request. Every field starts as an empty string. clear() sets them
 * to null.
 */
public class ResponseM052 extends BaseResponse {

    private String requestId = "";

    private String sequenceNo = "";

    /**
     * txnTime is kept as the string the setter received; no date format is parsed or checked here.
     */
    private String txnTime = "";

    private String issuer = "";

    private String merchantId = "";

    private String merchantName = "";

    private String txnType = "";

    private String remark = "";

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getSequenceNo() {
        return sequenceNo;
    }

    public void setSequenceNo(String sequenceNo) {
        this.sequenceNo = sequenceNo;
    }

    public String getTxnTime() {
        return txnTime;
    }

    public void setTxnTime(String txnTime) {
        this.txnTime = txnTime;
    }

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getTxnType() {
        return txnType;
    }

    public void setTxnType(String txnType) {
        this.txnType = txnType;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Sets all eight own fields to null and then calls baseClear for the four shared reply fields.
     * No value from the previous reply stays readable.
     */
    public void clear() {
        this.requestId = null;
        this.sequenceNo = null;
        this.txnTime = null;
        this.issuer = null;
        this.merchantId = null;
        this.merchantName = null;
        this.txnType = null;
        this.remark = null;
        this.baseClear();
    }
}
