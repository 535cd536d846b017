/*
 * Carries one request that refers back to an earlier terminal transaction through preTermTraceNo
 * and preTermTxnTime, along with the current terminal, operator, order, amount, product name and
 * total values. Every field is a String that starts as "", and each setter stores its argument as
 * given, null included, with no format check. The two hooks assign bizType and leave urlString
 * alone. clear() nulls every field declared here before calling baseClear().
 */
package com.dalvonor.kuaishua.service.request;

public class RequestM022 extends BaseRequest {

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
     * 交易交易时终端操作员ID
     */
    private String termOperId = "";

    /**
     * 交易时终端所在时间
     */
    private String termTxnTime = "";

    /**
     * 订单编号
     */
    private String orderId = "";

    /**
     * 原交易终端流水号
     */
    private String preTermTraceNo = "";

    /**
     * 原交易终端时间
     */
    private String preTermTxnTime = "";

    /**
     * amt and total are plain text, so their number format is whatever the caller supplies.
     */
    private String amt = "";

    private String productName = "";

    private String total = "";

    public RequestM022() {
        super();
    }

    public String getPreTermTraceNo() {
        return preTermTraceNo;
    }

    public void setPreTermTraceNo(String value) {
        this.preTermTraceNo = value;
    }

    public String getPreTermTxnTime() {
        return preTermTxnTime;
    }

    public void setPreTermTxnTime(String value) {
        this.preTermTxnTime = value;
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
     * These accessors keep the field's upper-case NO (getTermTraceNO), whereas the
     * earlier-transaction ones are spelled getPreTermTraceNo, so callers must use each spelling
     * exactly as it stands.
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

    @Override
    protected void setBizType() {
        this.bizType = "M022";
    }

    /**
     * Sets each field to null, not back to its "" starting value, so after clear() every getter
     * here returns null until its setter runs again.
     */
    public void clear() {
        this.termId = null;
        this.preTermTraceNo = null;
        this.preTermTxnTime = null;
        this.termTraceNO = null;
        this.termBatchNo = null;
        this.termOperId = null;
        this.termTxnTime = null;
        this.amt = null;
        this.orderId = null;
        this.productName = null;
        this.total = null;
        baseClear();
    }
}
