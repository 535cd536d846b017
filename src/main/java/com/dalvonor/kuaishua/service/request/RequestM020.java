/*
 * Carries actiCode and actiId for an M020 request, and both start as null. The URL hook makes
 * getUrlString always return downloadCert, whatever setUrlString(String) stored.
 */
package com.dalvonor.kuaishua.service.request;

/**
 * 证书下载实体类
 *
 * @file RequestM020.java
 */
public class RequestM020 extends BaseRequest {

    private String actiCode;

    private String actiId;

    public String getActiCode() {
        return actiCode;
    }

    public void setActiCode(String actiCode) {
        this.actiCode = actiCode;
    }

    public String getActiId() {
        return actiId;
    }

    public void setActiId(String actiId) {
        this.actiId = actiId;
    }

    @Override
    protected void setUrlString() {
        urlString = "downloadCert";
    }

    @Override
    protected void setBizType() {
        bizType = "M020";
    }
}
