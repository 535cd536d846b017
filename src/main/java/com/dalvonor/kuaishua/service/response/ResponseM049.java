/*
 * Holds eight string fields for a BaseResponse subtype: the same set as ResponseM033 without
 * requestId. All of them start as empty strings and each has a plain getter and setter.
 */
package com.dalvonor.kuaishua.service.response;

public class ResponseM049 extends BaseResponse {

    private String amt = "";

    private String productName = "";

    private String stlMerchantId = "";

    private String stlMerchantName = "";

    private String merchantName = "";

    private String insuranceOrder = "";

    private String insuranceName = "";

    private String insuranceIDCard = "";


    /**
     * clear does not reset stlMerchantName, so this getter still returns its last value, or "",
     * after clear runs.
     */
    public String getStlMerchantName() {
        return stlMerchantName;
    }

    public void setStlMerchantName(String stlMerchantName) {
        this.stlMerchantName = stlMerchantName;
    }


    public String getInsuranceIDCard() {
        return insuranceIDCard;
    }

    public void setInsuranceIDCard(String insuranceIDCard) {
        this.insuranceIDCard = insuranceIDCard;
    }



    public String getAmt() {
        return amt;
    }

    public void setAmt(String amt) {
        this.amt = amt;
    }


    public String getProductName() {
        return productName;
    }

    /**
     * The value passed as desc is stored in productName.
     */
    public void setProductName(String desc) {
        this.productName = desc;
    }

    public String getStlMerchantId() {
        return stlMerchantId;
    }

    public void setStlMerchantId(String stlMerchantId) {
        this.stlMerchantId = stlMerchantId;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getInsuranceOrder() {
        return insuranceOrder;
    }

    public void setInsuranceOrder(String insuranceOrder) {
        this.insuranceOrder = insuranceOrder;
    }

    public String getInsuranceName() {
        return insuranceName;
    }

    public void setInsuranceName(String insuranceName) {
        this.insuranceName = insuranceName;
    }

    /**
     * Nulls seven of the eight fields, leaving stlMerchantName as it is, then calls the inherited
     * baseClear. After this, getters for the nulled fields return null rather than "".
     */
    public void clear() {
        this.amt = null;
        this.productName = null;
        this.stlMerchantId = null;
        this.merchantName = null;
        this.insuranceOrder = null;
        this.insuranceName = null;
        this.insuranceIDCard = null;
        this.baseClear();
    }
}
