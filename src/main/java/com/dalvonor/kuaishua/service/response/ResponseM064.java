package com.dalvonor.kuaishua.service.response;

/**
 * Adds no fields or methods; all of its state comes from BaseResponse.
 */
public class ResponseM064 extends BaseResponse {
}
