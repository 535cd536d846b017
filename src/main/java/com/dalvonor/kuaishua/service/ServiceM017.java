/*
 * Sends a batch summary with sales and refund counts and totals for an operator's batch on a
 * terminal, and keeps only the response code and message from the reply. The constructor builds
 * the endpoint from the base URL and the request path, and attaches a new ResponseM017.
 */
package com.dalvonor.kuaishua.service;

import com.dalvonor.kuaishua.config.GlobalAPIURLs;
import com.dalvonor.kuaishua.service.request.RequestM017;
import com.dalvonor.kuaishua.service.response.ResponseM017;

import org.xmlpull.v1.XmlPullParser;

public class ServiceM017 extends Service<RequestM017, ResponseM017>{
	
	public ServiceM017(RequestM017 requestM017) {
		connecturl = GlobalAPIURLs.baseurl+requestM017.getUrlString();
		setRequest(requestM017);
		setResponse(new ResponseM017());
	}

	@Override
	public String createXml(RequestM017 request) {
		// Writes seven fields unconditionally in this order, with termBatchNo last.
		StringBuffer sb = new StringBuffer();
		sb.append(request.createXml("termId", request.getTermId()));
		sb.append(request.createXml("termOperId", request.getTermOperId()));
		sb.append(request.createXml("salesCount", request.getSalesCount()));
		sb.append(request.createXml("salesTotal", request.getSalesTotal()));
		sb.append(request.createXml("refundCount", request.getRefundCount()));
		sb.append(request.createXml("refundTotal", request.getRefundTotal()));
		sb.append(request.createXml("termBatchNo", request.getTermBatchNo()));
		return sb.toString();
	}

	@Override
	public void setResponse(String tagvalue, XmlPullParser xp) throws Exception {
		if("responseCode".equals(tagvalue)){
			response.setResponseCode(new StringBuilder(String.valueOf(xp.nextText())).toString());
		} 
		else if("responseMsg".equals(tagvalue)){
			response.setResponseMsg(new StringBuilder(String.valueOf(xp.nextText())).toString());
		} 
	}

	@Override
	public void updateResponse(String lastparent) {
		
	}
}
