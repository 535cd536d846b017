/*
 * Holds twelve string fields for a BaseResponse subtype, each exposed by a plain getter and
 * setter. Setters store whatever reference they are given, null included, with no trimming or
 * validation, and clear nulls all twelve before delegating to the inherited baseClear.
 */
package com.dalvonor.kuaishua.service.response;

public class ResponseM016 extends BaseResponse {

    /**
     * Every field in this class starts as an empty string, so a new instance returns "" from each
     * getter until a setter or clear changes it.
     */
    private String amt = "";

    private String txnType = "";

    private String termTraceNo = "";

    private String termTxnTime = "";

    private String txnFlag = "";

    private String orderId = "";

    private String idTxn = "";

    private String authCode = "";

    private String txnTime = "";

    private String signFlag = "";

    private String cardOrg = "";

    private String issuer = "";



    /**
     * The issuer and cardOrg accessors sit ahead of the others but behave the same way: the getter
     * returns the stored reference and the setter overwrites it as passed.
     */
    public String getIssuer() {
        return issuer;
    }
    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }
    public String getCardOrg() {
        return cardOrg;
    }
    public void setCardOrg(String cardOrg) {
        this.cardOrg = cardOrg;
    }


    public String getAmt() {
        return amt;
    }

    public void setAmt(String amt) {
        this.amt = amt;
    }

    public String getTxnType() {
        return txnType;
    }

    public void setTxnType(String txnType) {
        this.txnType = txnType;
    }

    public String getTermTraceNo() {
        return termTraceNo;
    }

    public void setTermTraceNo(String termTraceNo) {
        this.termTraceNo = termTraceNo;
    }

    public String getTermTxnTime() {
        return termTxnTime;
    }

    public void setTermTxnTime(String termTxnTime) {
        this.termTxnTime = termTxnTime;
    }

    public String getTxnFlag() {
        return txnFlag;
    }

    public void setTxnFlag(String txnFlag) {
        this.txnFlag = txnFlag;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getIdTxn() {
        return idTxn;
    }

    public void setIdTxn(String idTxn) {
        this.idTxn = idTxn;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getTxnTime() {
        return txnTime;
    }

    public void setTxnTime(String txnTime) {
        this.txnTime = txnTime;
    }

    public String getSignFlag() {
        return signFlag;
    }

    public void setSignFlag(String signFlag) {
        this.signFlag = signFlag;
    }

    /**
     * Nulls all twelve fields, then calls the inherited baseClear. orderId, cardOrg and issuer are
     * written without the this prefix, but they are the same instance fields as the rest. After
     * clear, getters return null instead of the initial "", so code that compares results with ""
     * has to check for null as well.
     */
    public void clear() {
        this.amt = null;
        this.txnType = null;
        this.termTraceNo = null;
        this.termTxnTime = null;
        this.txnFlag = null;
        orderId = null;
        this.idTxn = null;
        this.authCode = null;
        this.txnTime = null;
        this.signFlag = null;
        cardOrg = null;
        issuer = null;
        this.baseClear();
    }
}
