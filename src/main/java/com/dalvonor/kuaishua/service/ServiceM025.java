/*
 * Builds a cash-withdrawal reversal request from four terminal fields and reads back only the
 * response code and message. It follows the same construct, serialize, parse and clear sequence as
 * the other Service subclasses here.
 */
package com.dalvonor.kuaishua.service;

import com.dalvonor.kuaishua.config.GlobalAPIURLs;
import com.dalvonor.kuaishua.service.request.RequestM025;
import com.dalvonor.kuaishua.service.response.ResponseM025;

import org.xmlpull.v1.XmlPullParser;

/**
 * 取现交易冲正接口M025 
 *
 *
 */
public class ServiceM025 extends Service<RequestM025, ResponseM025> {

	public ServiceM025(RequestM025 request){
		connecturl=GlobalAPIURLs.baseurl + request.getUrlString();
        this.setRequest(request);
        this.setResponse(new ResponseM025());
	}
	
	@Override
	public String createXml(RequestM025 request) {
		// Only the terminal id, the operator id and the previous transaction's time and trace
		// number are sent; no amount, card or PIN data goes into this body.
		StringBuffer sb = new StringBuffer();
		sb.append(request.createXml("termId", request.getTermId()));						//设备号
		sb.append(request.createXml("termOperId", request.getTermOperId()));				//终端操作员号
		sb.append(request.createXml("preTermTxnTime", request.getPreTermTxnTime()));
		sb.append(request.createXml("preTermTraceNo", request.getPreTermTraceNo()));
		return sb.toString();
	}

	@Override
	public void setResponse(String attr, XmlPullParser parser) throws Exception {
		// Elements other than responseCode and responseMsg are left unread, so this response never
		// holds transaction details.
		if("responseCode".equals(attr)){
			response.setResponseCode(parser.nextText() + "");							//响应码
		}else if("responseMsg".equals(attr)){
			response.setResponseMsg(parser.nextText() + "");							//响应描述
		}
	}

	@Override
	public void updateResponse(String attr) {}
	
	public void clear() {
		if (response != null) {
			response.clear();
		}
		if (request != null) {
			request.clear();
		}
	}

}
