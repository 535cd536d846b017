package com.dalvonor.kuaishua.service.response;

/**
 * Card-holder lookup result. cardNo holds the reply's pan element. Every field starts as an empty
 * string. clear() sets them to null.
 */
public class ResponseM031 extends BaseResponse {

    private String email = "";

    private String phoneNo = "";

    private String ddppay = "";

    private String cardNo = "";

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getDdppay() {
        return ddppay;
    }

    public void setDdppay(String ddppay) {
        this.ddppay = ddppay;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void clear() {
        this.email = null;
        this.phoneNo = null;
        this.ddppay = null;
        this.cardNo = null;
        this.baseClear();
    }
}
