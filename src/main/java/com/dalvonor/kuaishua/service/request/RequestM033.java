package com.dalvonor.kuaishua.service.request;

/**
 * @ClassName RequestM033
 * @Description M033请求
 */
public class RequestM033 extends BaseRequest {

    /**
     * 订单号
     */
    private String orderId = "";
    
    
    /**
     * 终端号
     */
    private String termId = "";
    
    /**
     * 操作员号
     */
    private String termOperId = "";
    
    /**
     * 终端时间
     */
    private String termTxnTime = "";
    
    /**
     * 终端流水
     */
    private String termTraceNo = "";
    
    /**
     * 终端批次号
     */
    private String termBatchNo = "";

    /**
     * @return the orderId
     */
    public String getOrderId() {
        return orderId;
    }

    /**
     * @param orderId the orderId to set
     */
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * @return 终端号
     */
    public String getTermId() {
        return termId;
    }

    /**
     * @param termId 终端号
     */
    public void setTermId(String termId) {
        this.termId = termId;
    }

    /**
     * @return 操作员号
     */
    public String getTermOperId() {
        return termOperId;
    }

    /**
     * @param termOperId 操作员号
     */
    public void setTermOperId(String termOperId) {
        this.termOperId = termOperId;
    }

    /**
     * @return 终端时间
     */
    public String getTermTxnTime() {
        return termTxnTime;
    }

    /**
     * @param termTxnTime 终端时间
     */
    public void setTermTxnTime(String termTxnTime) {
        this.termTxnTime = termTxnTime;
    }

    /**
     * @return 终端流水
     */
    public String getTermTraceNo() {
        return termTraceNo;
    }

    /**
     * @param termTraceNo 终端流水
     */
    public void setTermTraceNo(String termTraceNo) {
        this.termTraceNo = termTraceNo;
    }

    /**
     * @return 终端批次号
     */
    public String getTermBatchNo() {
        return termBatchNo;
    }

    /**
     * @param termBatchNo 终端批次号
     */
    public void setTermBatchNo(String termBatchNo) {
        this.termBatchNo = termBatchNo;
    }

    @Override
    protected void setUrlString() {
    }

    @Override
    protected void setBizType() {
        // The fixed code "M033" is written into the inherited bizType. setUrlString above is
        // empty.
        this.bizType = "M033";
    }
    
    /**
     * 手机号码
     */
    private String phoneNo = "";

    /**
     * 手机号码
     * @return 手机号码
     */
    public String getPhoneNo() {
        return phoneNo;
    }

    /**
     * 手机号码
     * @param phoneNo 手机号码
     */
    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    /**
     * 重置本类字段
     */
    public void clear() {
        // Unlike RequestM029, clear() here restores the same "" every field starts with. After
        // clear() a getter returns "", not null, unless a setter was given null. All seven fields,
        // including phoneNo, are reset.
        orderId = "";
        termId = "";
        termOperId = "";
        termTxnTime = "";
        termTraceNo = "";
        termBatchNo = "";
        phoneNo = "";
        // The inherited baseClear() is called last, after this class's own fields.
        baseClear();
    }

}
