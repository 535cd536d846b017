package com.dalvonor.kuaishua.service.response;

/**
 * Result of the activation-code check: activation id, terminal id, merchant id and merchant name.
 * Every field starts as an empty string.
 */
public class ResponseM019 extends BaseResponse {

    private String actiId = "";

    private String termId = "";

    private String merchantId = "";

    private String merName = "";

    public String getActiId() {
        return actiId;
    }

    public void setActiId(String actiId) {
        this.actiId = actiId;
    }

    public String getTermId() {
        return termId;
    }

    public void setTermId(String termId) {
        this.termId = termId;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getMerName() {
        return merName;
    }

    public void setMerName(String merName) {
        this.merName = merName;
    }
}
