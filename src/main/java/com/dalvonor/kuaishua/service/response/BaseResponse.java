package com.dalvonor.kuaishua.service.response;

/**
 * Common reply fields of every response. They start as empty strings, so callers can test them
 * before any reply has arrived.
 */
public abstract class BaseResponse {

    private String responseCode = "";

    private String responseMsg = "";

    private String errorCode = "";

    private String errorMsg = "";

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseMsg() {
        return responseMsg;
    }

    public void setResponseMsg(String responseMsg) {
        this.responseMsg = responseMsg;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    /**
     * Resets to null, as BaseRequest.baseClear does.
     */
    protected void baseClear() {
        responseCode = null;
        responseMsg = null;
        errorCode = null;
        errorMsg = null;
    }
}
