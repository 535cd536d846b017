/*
 * Builds a transaction request that points back to an earlier one through preTermTraceNo and
 * preTermTxnTime. It also carries the amount, product name, total and order id. The constructor
 * sets the endpoint from the base URL and the request path and attaches a new ResponseM022.
 * setResponse fills the result fields tag by tag, and clear resets both objects afterwards.
 */
package com.dalvonor.kuaishua.service;

import com.dalvonor.kuaishua.config.GlobalAPIURLs;
import com.dalvonor.kuaishua.service.request.RequestM022;
import com.dalvonor.kuaishua.service.response.ResponseM022;

import org.xmlpull.v1.XmlPullParser;

public class ServiceM022 extends Service<RequestM022, ResponseM022> {

	public ServiceM022(RequestM022 request) {
		connecturl = GlobalAPIURLs.baseurl + request.getUrlString();
		setRequest(request);
		setResponse(new ResponseM022());
	}

	@Override
	public String createXml(RequestM022 request) {
		// Eleven fields, none optional. The current terminal trace, batch, operator and time come
		// first, then the earlier trace number and time, then amt, productName, total and orderId.
		StringBuffer sb = new StringBuffer();
		sb.append(request.createXml("termId", request.getTermId()));
		sb.append(request.createXml("termTraceNo", request.getTermTraceNO()));
		sb.append(request.createXml("termBatchNo",request.getTermBatchNo()));
		sb.append(request.createXml("termOperId",request.getTermOperId()));
		sb.append(request.createXml("termTxnTime",request.getTermTxnTime()));
		sb.append(request.createXml("preTermTraceNo",request.getPreTermTraceNo()));
		sb.append(request.createXml("preTermTxnTime",request.getPreTermTxnTime()));		
		sb.append(request.createXml("amt",request.getAmt()));
		sb.append(request.createXml("productName",request.getProductName()));
		sb.append(request.createXml("total",request.getTotal()));
		sb.append(request.createXml("orderId",request.getOrderId()));
		return sb.toString();
	}

	@Override
	public void setResponse(String tagvalue, XmlPullParser xp) throws Exception {
		if ("responseCode".equals(tagvalue)) {
			response.setResponseCode(new StringBuilder(String.valueOf(xp.nextText())).toString());
		} else if ("responseMsg".equals(tagvalue)) {
			response.setResponseMsg(new StringBuilder(String.valueOf(xp.nextText())).toString());
		} else if("idTxn".equals(tagvalue)){
			response.setIdTxn(new StringBuilder(String.valueOf(xp.nextText())).toString());
		} else if("txnTime".equals(tagvalue)){
			response.setTxnTime(new StringBuilder(String.valueOf(xp.nextText())).toString());
		} else if("authCode".equals(tagvalue)){
			response.setAuthCode(new StringBuilder(String.valueOf(xp.nextText())).toString());
		} else if("cardOrg".equals(tagvalue)){
			response.setCardOrg(new StringBuilder(String.valueOf(xp.nextText())).toString());
		}
		else if("issuer".equals(tagvalue)){
			response.setIssuer(new StringBuilder(String.valueOf(xp.nextText())).toString());
		}
	}

	@Override
	public void updateResponse(String lastparent) {
		
	}
	/**
	 * Resets the response and the request, skipping either one if it is null.
	 */
	public void  clear(){
		if(response!=null) response.clear();
		if(request!=null) request.clear();
	}
	
}
