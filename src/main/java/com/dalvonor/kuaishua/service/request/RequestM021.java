/*
 * Request holding a terminal operator id, an actiId and a terminal id, which sets urlString to
 * "payment" and bizType to "M021". Its fields have no initializer, so unlike the sibling requests
 * they read as null until set, and it has no clear method.
 */
package com.dalvonor.kuaishua.service.request;

public class RequestM021 extends BaseRequest {

    private String termOperId;
    private String actiId;
    /**
     * 终端号
     */
    private String termId;

    public RequestM021() {
        super();
    }

    @Override
    protected void setUrlString() {
        this.urlString = "payment";
    }

    @Override
    protected void setBizType() {
        this.bizType = "M021";
    }

    public String getTermOperId() {
        return termOperId;
    }

    public void setTermOperId(String termOperId) {
        this.termOperId = termOperId;
    }

    public String getActiId() {
        return actiId;
    }

    public void setActiId(String value) {
        this.actiId = value;
    }

    public String getTermId() {
        return termId;
    }

    public void setTermId(String value) {
        this.termId = value;
    }
}
