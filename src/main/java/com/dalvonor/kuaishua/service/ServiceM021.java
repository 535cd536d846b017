/*
 * Sends an actiId and a termId, and reads the response code, message and merchantId from the reply
 * into a ResponseM021. The endpoint is the base URL plus the request path.
 */
package com.dalvonor.kuaishua.service;

import com.dalvonor.kuaishua.config.GlobalAPIURLs;
import com.dalvonor.kuaishua.service.request.RequestM021;
import com.dalvonor.kuaishua.service.response.ResponseM021;

import org.xmlpull.v1.XmlPullParser;

public class ServiceM021 extends Service<RequestM021, ResponseM021> {
	public ServiceM021(RequestM021 requestM021) {
		connecturl = GlobalAPIURLs.baseurl + requestM021.getUrlString();
		setRequest(requestM021);
		setResponse(new ResponseM021());
	}
	
	@Override
	public String createXml(RequestM021 request) {
		// actiId is written before termId, and neither is checked for emptiness.
		StringBuffer sb = new StringBuffer();
		sb.append(request.createXml("actiId", request.getActiId()));
		sb.append(request.createXml("termId", request.getTermId()));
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
		} else if("merchantId".equals(tagvalue)){
			response.setMerchantId(new StringBuilder(String.valueOf(xp.nextText())).toString());
		}
	}

	@Override
	public void updateResponse(String lastparent) {

	}
}
