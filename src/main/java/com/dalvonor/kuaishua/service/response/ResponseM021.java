package com.dalvonor.kuaishua.service.response;

/**
 * Result of the terminal confirmation at activation. Every field starts as an empty string.
 */
public class ResponseM021 extends BaseResponse {

    private String merchantId = "";

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }
}
