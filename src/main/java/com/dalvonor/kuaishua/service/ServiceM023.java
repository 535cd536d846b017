/*
 * Mirrors ServiceM022 without productName, total and orderId. It sends the current terminal trace,
 * batch, operator and time, the earlier trace number and time, and the amount. It then reads
 * idTxn, txnTime, authCode, cardOrg and issuer, plus the response code and message, into a
 * ResponseM023.
 */
package com.dalvonor.kuaishua.service;

import com.dalvonor.kuaishua.config.GlobalAPIURLs;
import com.dalvonor.kuaishua.service.request.RequestM023;
import com.dalvonor.kuaishua.service.response.ResponseM023;

import org.xmlpull.v1.XmlPullParser;

public class ServiceM023 extends Service<RequestM023, ResponseM023> {

	public ServiceM023(RequestM023 request) {
		connecturl = GlobalAPIURLs.baseurl + request.getUrlString();
		setRequest(request);
		setResponse(new ResponseM023());
	}

	@Override
	public String createXml(RequestM023 request) {
		// Eight fields are written in a fixed order, whatever their values, ending with amt.
		StringBuffer sb = new StringBuffer();
		sb.append(request.createXml("termId", request.getTermId()));
		sb.append(request.createXml("termTraceNo", request.getTermTraceNO()));
		sb.append(request.createXml("termBatchNo",request.getTermBatchNo()));
		sb.append(request.createXml("termOperId",request.getTermOperId()));
		sb.append(request.createXml("termTxnTime",request.getTermTxnTime()));
		sb.append(request.createXml("preTermTraceNo",request.getPreTermTraceNo()));
		sb.append(request.createXml("preTermTxnTime",request.getPreTermTxnTime()));		
		sb.append(request.createXml("amt",request.getAmt()));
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

	/**
	 * Nothing is merged after a parent ends, since every value is stored as soon as its tag is
	 * read.
	 */
	@Override
	public void updateResponse(String lastparent) {
		
	}
	/**
	 * Resets request and response, skipping any that is null.
	 */
	public void  clear(){
		if(response!=null) response.clear();
		if(request!=null) request.clear();
	}
	
}
