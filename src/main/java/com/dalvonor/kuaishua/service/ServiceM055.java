/*
 * Builds the XML body for the M055 request and reads the reply back into a ResponseM055. The
 * constructor derives the endpoint from the shared base URL plus the request's path and installs
 * an empty response. createXml sends termId, orderId, requestId, termOperId and productName in
 * that order, with no optional elements. setResponse stores the text of each recognised reply
 * element as the parser reaches it, and clear resets both objects.
 */
package com.dalvonor.kuaishua.service;

import com.dalvonor.kuaishua.config.GlobalAPIURLs;
import com.dalvonor.kuaishua.service.request.RequestM055;
import com.dalvonor.kuaishua.service.response.ResponseM055;

import org.xmlpull.v1.XmlPullParser;

public class ServiceM055 extends  Service<RequestM055, ResponseM055> {

	/**
	 * The request must not be null, since its path is read to build connecturl before it is
	 * stored.
	 */
	public ServiceM055(RequestM055 requests){
		super();
		this.connecturl =  GlobalAPIURLs.baseurl + requests.getUrlString();
		setRequest(requests);
		setResponse(new ResponseM055());
	}
	
	
	@Override
	public String createXml(RequestM055 request) {
		StringBuffer sb = new StringBuffer();
		sb.append(request.createXml("termId", request.getTermId()));
		sb.append(request.createXml("orderId", request.getOrderId()));
		sb.append(request.createXml("requestId", request.getRequestId()));
		sb.append(request.createXml("termOperId", request.getTermOperId()));
		sb.append(request.createXml("productName", request.getProductName()));
		return sb.toString();
	}

	@Override
	public void setResponse(String name,
			XmlPullParser xmlPullParser)throws Exception {
		 // Each recognised name consumes that element's text through nextText, and unrecognised
		 // names fall through without touching the parser. Besides the result fields, the reply
		 // echoes the request identifiers termId, orderId, requestId, termOperId and productName,
		 // and may carry errorCode and errorMsg.
		 if("responseCode".equals(name)){
			 response.setResponseCode("" + xmlPullParser.nextText());
		 }
		 else if ("responseMsg".equals(name))
		 {
			 response.setResponseMsg("" + xmlPullParser.nextText());
		 }
		 else if ("txnType".equals(name))
		 {
			 response.setTxnType("" + xmlPullParser.nextText());
		 }
		 else if ("txnTime".equals(name))
		 {
			 response.setTxnTime("" + xmlPullParser.nextText());
		 }
		 else if ("pan".equals(name))
		 {
			 response.setPan("" + xmlPullParser.nextText());
		 }
		 else if ("merchantId".equals(name))
		 {
			 response.setMerchantId("" + xmlPullParser.nextText());
		 } 
		 else if ("merchantName".equals(name))
		 {
			 response.setMerchantName("" + xmlPullParser.nextText());
		 } 
		 else if ("remark".equals(name))
		 {
			 response.setRemark("" + xmlPullParser.nextText());
		 } 
		 else if ("holderName".equals(name))
		 {
			 response.setHolderName("" + xmlPullParser.nextText());
		 } 
		 else if ("termId".equals(name))
		 {
			 response.setTermId("" + xmlPullParser.nextText());
		 } 
		 else if ("orderId".equals(name))
		 {
			 response.setOrderId("" + xmlPullParser.nextText());
		 } 
		 else if ("requestId".equals(name))
		 {
			 response.setRequestId("" + xmlPullParser.nextText());
		 } 
		 else if ("termOperId".equals(name))
		 {
			 response.setTermOperId("" + xmlPullParser.nextText());
		 }
		 else if ("productName".equals(name))
		 {
			 response.setProductName("" + xmlPullParser.nextText());
		 } 
		 else if ("errorCode".equals(name))
		 {
			 response.setErrorCode("" + xmlPullParser.nextText());
		 }
		 else if ("errorMsg".equals(name))
		 {
			 response.setErrorMsg("" + xmlPullParser.nextText());
		 }
		 
		
	}

	@Override
	public void updateResponse(String string) {
		
	} 
	
	/**
	 * Either side may be null, and only the non-null objects are cleared.
	 */
	public void clear() {
		if (response != null)
		{
			response.clear();
		}
		
		if (request != null)
		{
			request.clear();
		}
	}
}
