/*
 * The smallest of these requests: it names an earlier terminal transaction by preTermTraceNo and
 * preTermTxnTime, plus the terminal id and operator, and has no amount or trace number of its own.
 * Fields start as "", the setters store values unchecked, and the hooks assign bizType only.
 */
package com.dalvonor.kuaishua.service.request;

public class RequestM025 extends BaseRequest {

    /**
     * 终端号
     */
    private String termId = "";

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

    public RequestM025() {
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

    public String getTermOperId() {
        return termOperId;
    }

    public void setTermOperId(String value) {
        this.termOperId = value;
    }

    @Override
    protected void setUrlString() {}

    @Override
    protected void setBizType() {
        this.bizType = "M025";
    }

    /**
     * All four fields become null, not "", before baseClear() runs.
     */
    public void clear() {
        this.termId = null;
        this.preTermTraceNo = null;
        this.preTermTxnTime = null;
        this.termOperId = null;
        baseClear();
    }
}
