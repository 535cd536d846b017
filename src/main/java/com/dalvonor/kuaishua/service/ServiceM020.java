/*
 * Sends an actiCode together with an actiId. No reply tag is mapped, so the ResponseM020 keeps the
 * state it was created with.
 */
package com.dalvonor.kuaishua.service;

import com.dalvonor.kuaishua.config.GlobalAPIURLs;
import com.dalvonor.kuaishua.service.request.RequestM020;
import com.dalvonor.kuaishua.service.response.ResponseM020;

import org.xmlpull.v1.XmlPullParser;

public class ServiceM020 extends Service<RequestM020, ResponseM020> {

	public ServiceM020(RequestM020 requestM020) {
		connecturl = GlobalAPIURLs.baseurl + requestM020.getUrlString();
		setRequest(requestM020);
		setResponse(new ResponseM020());
	}

	@Override
	public String createXml(RequestM020 request) {
		// Two elements are written: actiCode, then actiId.
		StringBuffer sb = new StringBuffer();
		sb.append(request.createXml("actiCode", request.getActiCode()));
		sb.append(request.createXml("actiId", request.getActiId()));
		return sb.toString();
	}

	@Override
	public void setResponse(String tagvalue, XmlPullParser xp) throws Exception {
	}

	@Override
	public void updateResponse(String lastparent) {
	}
	
}
