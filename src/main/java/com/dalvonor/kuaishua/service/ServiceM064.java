/*
 * Builds the XML body for the M064 request from termId, amt, orderId, txnType and datetime, in
 * that order. The endpoint is the shared base URL plus the request's path. setResponse and
 * updateResponse have empty bodies, so no reply element is stored into the ResponseM064 that the
 * constructor installs.
 */
package com.dalvonor.kuaishua.service;

import com.dalvonor.kuaishua.config.GlobalAPIURLs;
import com.dalvonor.kuaishua.service.request.RequestM064;
import com.dalvonor.kuaishua.service.response.ResponseM064;

import org.xmlpull.v1.XmlPullParser;

public class ServiceM064 extends Service<RequestM064, ResponseM064> {

    public ServiceM064(RequestM064 requestM064) {
        super();
        this.connecturl = GlobalAPIURLs.baseurl + requestM064.getUrlString();
        setRequest(requestM064);
        setResponse(new ResponseM064());
    }

    public String createXml(RequestM064 requestM064) {
        StringBuffer sb = new StringBuffer();
        sb.append(requestM064.createXml("termId", requestM064.getTermId()));
        sb.append(requestM064.createXml("amt", requestM064.getAmt()));
        sb.append(requestM064.createXml("orderId", requestM064.getOrderId()));
        sb.append(requestM064.createXml("txnType", requestM064.getTxnType()));
        sb.append(requestM064.createXml("datetime", requestM064.getDatetime()));
        return sb.toString();
    }

    public void setResponse(String name, XmlPullParser parser) throws Exception {
    }

    public void updateResponse(String name) {
    }
}
