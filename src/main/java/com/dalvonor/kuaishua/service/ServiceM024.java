/*
 * Builds the request body for a pre-authorization completion call and maps the server's reply
 * elements onto a ResponseM024. The constructor fixes the target address from
 * GlobalAPIURLs.baseurl plus the request's own path, and pairs the request with an empty response.
 * createXml then serializes the request fields, and setResponse is handed one element name at a
 * time to fill the response. clear empties both the request and the response once they are no
 * longer needed.
 */
package com.dalvonor.kuaishua.service;

import com.dalvonor.kuaishua.config.GlobalAPIURLs;
import com.dalvonor.kuaishua.service.request.RequestM024;
import com.dalvonor.kuaishua.service.response.ResponseM024;
import com.dalvonor.kuaishua.tools.KuaishuaTools;

import org.xmlpull.v1.XmlPullParser;

/**
 * 预授权完成（请求）的Service层 
 *
 *
 */
public class ServiceM024 extends Service<RequestM024, ResponseM024>{
	
	/**
	 * connecturl is fixed here, before any XML is built, as the shared base address followed by
	 * the path segment the request supplies.
	 */
	public ServiceM024(RequestM024 request){
		connecturl=GlobalAPIURLs.baseurl + request.getUrlString();
        this.setRequest(request);
        this.setResponse(new ResponseM024());
	}

	@Override
	public String createXml(RequestM024 request) {
		// Every field is appended unconditionally, origAuthCode included, so the server receives
		// the elements in exactly the order of these lines.
		StringBuffer sb = new StringBuffer();
		sb.append(request.createXml("termId", request.getTermId()));								//设备号
		sb.append(request.createXml("termTraceNo", request.getTermTraceNO()));					//终端流水
		sb.append(request.createXml("termBatchNo", request.getTermBatchNo()));					//终端批次号
		sb.append(request.createXml("termOperId", request.getTermOperId()));						//终端操作员号
		sb.append(request.createXml("termTxnTime", request.getTermTxnTime()));					//交易时间
		sb.append(request.createXml("preTermTxnTime", request.getPreTermTxnTime()));
		sb.append(request.createXml("preTermTraceNo", request.getPreTermTraceNo()));
		sb.append(request.createXml("amt", request.getAmt()));									//交易金额
		sb.append(request.createXml("origIdTxn", request.getOrigIdTxn()));
		sb.append(request.createXml("orderId", request.getOrderId()));
		sb.append(request.createXml("origAuthCode",request.getOrigAuthCode()));					//原授权码
		return sb.toString();
	}

	@Override
	public void setResponse(String attr, XmlPullParser parser) throws Exception {
		// nextText reads the current element's text and leaves the parser on its end tag, so each
		// matched branch consumes one element; unlisted names fall through without advancing the
		// parser.
		if("responseCode".equals(attr)){
			response.setResponseCode(parser.nextText()+"");												//响应码
		}else if("responseMsg".equals(attr)){
			response.setResponseMsg(parser.nextText()+"");												//响应描述
		}else if("idTxn".equals(attr)){
			response.setIdTxn(parser.nextText()+"");
		}else if("txnTime".equals(attr)){
			response.setTxnTime(parser.nextText()+"");
		}else if("authCode".equals(attr)){
			response.setAuthCode(parser.nextText()+"");
		}else if("cardOrg".equals(attr)){
			response.setCardOrg(parser.nextText()+"");
		}else if("issuer".equals(attr)){
			response.setIssuer(parser.nextText()+"");
		}else if("productName".equals(attr)){
			// Only productName is passed through KuaishuaTools.exchangeSpecialString (with true)
			// before it is stored.
			response.setProductName(KuaishuaTools.exchangeSpecialString(parser.nextText()+"",true));
		}else if("orderId".equals(attr)){
			response.setOrderId(parser.nextText()+"");
		}
	}

	@Override
	public void updateResponse(String parent) {}
	
	/**
	 * The null checks let clear run even when the request or the response has been set to null.
	 */
	public void clear(){
		if (response != null) {
			response.clear();
		}
		if (request != null) {
			request.clear();
		}
	}

}
