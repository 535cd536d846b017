/*
 * Holds one request that names an earlier terminal transaction by preTermTraceNo and
 * preTermTxnTime, together with the current terminal id, trace and batch numbers, operator, time
 * and amount. It has the same shape as RequestM022 without orderId, productName and total, and it
 * sets its own bizType. Fields start as "", and the setters store their arguments unchecked.
 */
package com.dalvonor.kuaishua.service.request;

public class RequestM023 extends BaseRequest {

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
     * 原交易终端流水号
     */
    private String preTermTraceNo = "";

    /**
     * 原交易终端时间
     */
    private String preTermTxnTime = "";

    /**
     * The only amount field here, stored as the text given with no parsing.
     */
    private String amt = "";

    public RequestM023() {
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
        this.bizType = "M023";
    }

    /**
     * Resets all eight fields to null rather than "", then calls baseClear(), so the getters
     * return null afterwards.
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
        baseClear();
    }
}
