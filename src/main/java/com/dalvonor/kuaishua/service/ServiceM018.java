/*
 * Posts a vpath together with a transaction id and type for a terminal and operator, and reads
 * back only the response code and message. The endpoint is the base URL plus the request path.
 */
package com.dalvonor.kuaishua.service;

import com.dalvonor.kuaishua.config.GlobalAPIURLs;
import com.dalvonor.kuaishua.service.request.RequestM018;
import com.dalvonor.kuaishua.service.response.ResponseM018;

import org.xmlpull.v1.XmlPullParser;

public class ServiceM018 extends Service<RequestM018, ResponseM018>{
	
	public ServiceM018(RequestM018 requestM018) {
		connecturl = GlobalAPIURLs.baseurl+requestM018.getUrlString();
		setRequest(requestM018);
		setResponse(new ResponseM018());
	}

	@Override
	public String createXml(RequestM018 request) {
		// The five fields are written without conditions, in the order termId, termOperId, vpath,
		// idTxn, txnType.
		StringBuffer sb = new StringBuffer();
		sb.append(request.createXml("termId", request.getTermId()));
		sb.append(request.createXml("termOperId", request.getTermOperId()));
		sb.append(request.createXml("vpath", request.getVpath()));
		sb.append(request.createXml("idTxn", request.getIdTxn()));
		sb.append(request.createXml("txnType", request.getTxnType()));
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
