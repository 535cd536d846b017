package com.dalvonor.kuaishua.service.response;

/**
 * Result of the DDP result query. The reply echoes the request fields; errorCode and errorMsg are
 * kept in BaseResponse. Every field starts as an empty string. clear() sets them to null.
 */
public class ResponseM055 extends BaseResponse {

    private String txnType = "";

    private String txnTime = "";

    private String pan = "";

    private String merchantId = "";

    private String merchantName = "";

    private String remark = "";

    private String holderName = "";

    private String termId = "";

    private String orderId = "";

    private String requestId = "";

    private String termOperId = "";

    private String productName = "";

    public String getTxnType() {
        return txnType;
    }

    public void setTxnType(String txnType) {
        this.txnType = txnType;
    }

    public String getTxnTime() {
        return txnTime;
    }

    public void setTxnTime(String txnTime) {
        this.txnTime = txnTime;
    }

    public String getPan() {
        return pan;
    }

    public void setPan(String pan) {
        this.pan = pan;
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

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getHolderName() {
        return holderName;
    }

    public void setHolderName(String holderName) {
        this.holderName = holderName;
    }

    public String getTermId() {
        return termId;
    }

    public void setTermId(String termId) {
        this.termId = termId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getTermOperId() {
        return termOperId;
    }

    public void setTermOperId(String termOperId) {
        this.termOperId = termOperId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void clear() {
        this.txnType = null;
        this.txnTime = null;
        this.pan = null;
        this.merchantId = null;
        this.merchantName = null;
        this.remark = null;
        this.holderName = null;
        this.termId = null;
        this.orderId = null;
        this.requestId = null;
        this.termOperId = null;
        this.productName = null;
        this.baseClear();
    }
}
