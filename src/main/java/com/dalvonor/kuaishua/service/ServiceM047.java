/*
 * Sends a sign-in request carrying the terminal ID, user name and password, and stores only the
 * response code and message from the reply.
 */
package com.dalvonor.kuaishua.service;

import com.dalvonor.kuaishua.config.GlobalAPIURLs;
import com.dalvonor.kuaishua.service.request.RequestM047;
import com.dalvonor.kuaishua.service.response.ResponseM047;

import org.xmlpull.v1.XmlPullParser;

 /**
  * 功能:签到
  */
public class ServiceM047 extends Service<RequestM047, ResponseM047>{

	public ServiceM047(RequestM047 request){
		connecturl = GlobalAPIURLs.baseurl + request.getUrlString();
		setRequest(request);
		setResponse(new ResponseM047());
	}
	/**
	 * 解析前台数据
	 */
	@Override
	public String createXml(RequestM047 request) {
		StringBuffer sb = new StringBuffer();
		// All three elements are sent in this order with no emptiness check.
		sb.append(request.createXml("termId", request.getTermId()));
		sb.append(request.createXml("userName", request.getUserName()));
		sb.append(request.createXml("password", request.getPassword()));
		return sb.toString();
	}
	/**
	 * Returns a key element followed by a value element, with no enclosing element.
	 */
	public String createRiskDataXml(RequestM047 request, String riskDatakey, String riskDatavalue){
		StringBuffer sbRiskData = new StringBuffer();
		sbRiskData.append(request.createXml("key", riskDatakey));
		sbRiskData.append(request.createXml("value", riskDatavalue));
		return sbRiskData.toString();
	
	}

	/**
	 * 解析后台返回的数据
	 */
	@Override
	public void setResponse(String name, XmlPullParser parser)throws Exception {
		// Other reply element names are ignored; nextText leaves the parser on the element's end
		// tag.
		if("responseCode".equals(name))
			response.setResponseCode(new StringBuilder().append(parser.nextText()).toString());
		else if("responseMsg".equals(name))
			response.setResponseMsg(new StringBuilder().append(parser.nextText()).toString());
	}

	@Override
	public void updateResponse(String name) {
	}
	
	/**
	 * Clears the response, then the request, each only when non-null.
	 */
	public void clear(){
		if(response != null)
			response.clear();
		
		if(request != null)
			request.clear();
	}
}
