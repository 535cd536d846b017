package com.dalvonor.kuaishua.service.response;

/**
 * Result of a transaction request: transaction id, time, authorization code, card organisation
 * and issuer. Every field starts as an empty string. clear() sets them to null.
 */
public class ResponseM023 extends BaseResponse {

    private String idTxn = "";

    private String txnTime = "";

    private String authCode = "";

    private String cardOrg = "";

    private String issuer = "";

    public String getIdTxn() {
        return idTxn;
    }

    public void setIdTxn(String idTxn) {
        this.idTxn = idTxn;
    }

    public String getTxnTime() {
        return txnTime;
    }

    public void setTxnTime(String txnTime) {
        this.txnTime = txnTime;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getCardOrg() {
        return cardOrg;
    }

    public void setCardOrg(String cardOrg) {
        this.cardOrg = cardOrg;
    }

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public void clear() {
        this.idTxn = null;
        this.txnTime = null;
        this.authCode = null;
        this.cardOrg = null;
        this.issuer = null;
        this.baseClear();
    }
}
