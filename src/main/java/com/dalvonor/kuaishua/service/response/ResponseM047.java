package com.dalvonor.kuaishua.service.response;

public class ResponseM047 extends BaseResponse {

    /**
     * Only resets the inherited state, because this class declares no fields.
     */
    public void clear() {
        this.baseClear();
    }
}
