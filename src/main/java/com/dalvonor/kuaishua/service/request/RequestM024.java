/*
 * Gathers one request that points at an earlier transaction in two ways: through the terminal's
 * preTermTraceNo and preTermTxnTime, and through origIdTxn with origAuthCode. It also carries the
 * current terminal ids, operator, time, amount and orderId. Every field is a String that starts as
 * "" and that the setters overwrite as given. The hooks set bizType only, and clear() nulls all
 * eleven fields before baseClear().
 */
package com.dalvonor.kuaishua.service.request;

public class RequestM024 extends BaseRequest {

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
     * 原交易终端流水号
     */
    private String preTermTraceNo = "";

    /**
     * 原交易终端时间
     */
    private String preTermTxnTime = "";

    /**
     * 交易交易时终端操作员ID
     */
    private String termOperId = "";

    /**
     * 交易时终端所在时间
     */
    private String termTxnTime = "";

    private String amt = "";

    /**
     * origIdTxn and origAuthCode have no field comment and are separate from the pre* terminal
     * references. Nothing here requires either pair to be filled.
     */
    private String origIdTxn = "";

    private String origAuthCode = "";

    private String orderId = "";

    public RequestM024() {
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

    /**
     * Returns the value exactly as stored, which is null after clear() or after a null was set.
     */
    public String getOrigIdTxn() {
        return origIdTxn;
    }

    public void setOrigIdTxn(String value) {
        this.origIdTxn = value;
    }

    public String getOrigAuthCode() {
        return origAuthCode;
    }

    public void setOrigAuthCode(String value) {
        this.origAuthCode = value;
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

    @Override
    protected void setUrlString() {}

    @Override
    protected void setBizType() {
        this.bizType = "M024";
    }

    /**
     * Nulls the fields in their declared order instead of restoring "", so a cleared request
     * returns null from every getter here.
     */
    public void clear() {
        this.termId = null;
        this.termTraceNO = null;
        this.termBatchNo = null;
        this.preTermTraceNo = null;
        this.preTermTxnTime = null;
        this.termOperId = null;
        this.termTxnTime = null;
        this.amt = null;
        this.origIdTxn = null;
        this.origAuthCode = null;
        this.orderId = null;
        baseClear();
    }
}
