/*
 * Sends an actiCode and reads back the identifiers the reply links to it (actiId, termId,
 * merchantId and merName), together with the response code and message. The endpoint is the base
 * URL plus the request path, and a fresh ResponseM019 receives the values.
 */
package com.dalvonor.kuaishua.service;

import com.dalvonor.kuaishua.config.GlobalAPIURLs;
import com.dalvonor.kuaishua.service.request.RequestM019;
import com.dalvonor.kuaishua.service.response.ResponseM019;

import org.xmlpull.v1.XmlPullParser;

public class ServiceM019 extends Service<RequestM019, ResponseM019> {
	
	public ServiceM019(RequestM019 requestM019) {
		connecturl = GlobalAPIURLs.baseurl + requestM019.getUrlString();
		setRequest(requestM019);
		setResponse(new ResponseM019());
	}

	@Override
	public String createXml(RequestM019 request) {
		// The body holds a single actiCode element.
		StringBuffer sb = new StringBuffer();
		sb.append(request.createXml("actiCode", request.getActiCode()));
		return sb.toString();
	}

	@Override
	public void setResponse(String tagvalue, XmlPullParser xp) throws Exception {
		if ("responseCode".equals(tagvalue)) {
			response.setResponseCode(new StringBuilder(String.valueOf(xp.nextText()))
					.toString());
		} else if ("responseMsg".equals(tagvalue)) {
			response.setResponseMsg(new StringBuilder(String.valueOf(xp.nextText()))
					.toString());
		} else if("actiId".equals(tagvalue)){
			response.setActiId(new StringBuilder(String.valueOf(xp.nextText())).toString());
		} else if("termId".equals(tagvalue)){
			response.setTermId(new StringBuilder(String.valueOf(xp.nextText())).toString());
		} else if("merchantId".equals(tagvalue)){
			response.setMerchantId(new StringBuilder(String.valueOf(xp.nextText())).toString());
		} else if("merName".equals(tagvalue)){
			response.setMerName(new StringBuilder(String.valueOf(xp.nextText())).toString());
		}
	}

	@Override
	public void updateResponse(String lastparent) {

	}
}
