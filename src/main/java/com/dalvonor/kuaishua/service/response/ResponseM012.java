/*
 * Holds seven string fields for a BaseResponse subtype. Each field is read and written through a
 * plain getter and setter with no checks, and clear resets them all together.
 */
package com.dalvonor.kuaishua.service.response;

public class ResponseM012 extends BaseResponse {

    /**
     * The five fields from idTxn through issuer start as empty strings, so on a fresh instance
     * their getters return "" rather than null.
     */
    private String idTxn = "";

    private String txnTime = "";

    private String authCode = "";

    private String cardOrg = "";

    private String issuer = "";

    /**
     * Unlike the fields above, balanceAccountId and balanceAccountName start as null, so callers
     * must handle null even before clear runs.
     */
    private String balanceAccountId;

    private String balanceAccountName;

    public String getIdTxn() {
        return idTxn;
    }

    public void setIdTxn(String idTxm) {
        this.idTxn = idTxm;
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

    public String getBalanceAccountId() {
        return balanceAccountId;
    }

    public void setBalanceAccountId(String balanceAccountId) {
        this.balanceAccountId = balanceAccountId;
    }


    public String getBalanceAccountName() {
        return balanceAccountName;
    }

    public void setBalanceAccountName(String balanceAccountName) {
        this.balanceAccountName = balanceAccountName;
    }

    /**
     * Sets every field of this class to null rather than back to "", then calls the inherited
     * baseClear; after this, each getter here returns null until its setter is called again.
     */
    public void clear() {
        this.idTxn = null;
        this.txnTime = null;
        this.authCode = null;
        this.cardOrg = null;
        this.issuer = null;
        this.balanceAccountId = null;
        this.balanceAccountName = null;
        this.baseClear();
    }
}
