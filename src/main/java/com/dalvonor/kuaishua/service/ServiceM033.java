/*
 * Sends an insurance information lookup for an order and copies the reply into a ResponseM033.
 * createXml emits seven elements in a fixed order. setResponse maps each recognized reply element
 * name onto a response field, and clear resets both held objects.
 */
package com.dalvonor.kuaishua.service;

import com.dalvonor.kuaishua.config.GlobalAPIURLs;
import com.dalvonor.kuaishua.convert.StringEscapeUtils;
import com.dalvonor.kuaishua.service.request.RequestM033;
import com.dalvonor.kuaishua.service.response.ResponseM033;

import org.xmlpull.v1.XmlPullParser;

/**
 * 功能:查询保险信息
 */
public class ServiceM033 extends Service<RequestM033, ResponseM033>{

	public ServiceM033(RequestM033 request){
		connecturl = GlobalAPIURLs.baseurl + request.getUrlString();
		setRequest(request);
		setResponse(new ResponseM033());
	}
	/**
	 * 解析前台数据
	 */
	@Override
	public String createXml(RequestM033 request) {
		StringBuffer sb = new StringBuffer();
		// orderId is the only value here passed through XML escaping; the other six go to
		// createXml unchanged. None of the seven is checked for emptiness before it is appended.
		sb.append(request.createXml("orderId", StringEscapeUtils.escapeXml(request.getOrderId())));
		sb.append(request.createXml("termId", request.getTermId()));
		sb.append(request.createXml("termTraceNo", request.getTermTraceNo()));
		sb.append(request.createXml("termBatchNo", request.getTermBatchNo()));
		sb.append(request.createXml("termOperId", request.getTermOperId()));
		sb.append(request.createXml("termTxnTime", request.getTermTxnTime()));
		sb.append(request.createXml("phoneNo", request.getPhoneNo()));
		return sb.toString();
	}

	/**
	 * 解析后台返回的数据
	 */
	@Override
	public void setResponse(String name, XmlPullParser parser)throws Exception {
		// Several reply names map onto differently named fields: billId becomes the insurance
		// order, holderName the insurance name and id the insurance ID card. Unlisted names are
		// ignored, and nextText leaves the parser on the element's end tag.
		if("responseCode".equals(name))
			response.setResponseCode(new StringBuilder().append(parser.nextText()).toString());
		else if("responseMsg".equals(name))
			response.setResponseMsg(new StringBuilder().append(parser.nextText()).toString());
		else if("amt".equals(name))
			response.setAmt(new StringBuilder().append(parser.nextText()).toString());
		else if("merchantName".equals(name))
			response.setMerchantName(new StringBuilder().append(parser.nextText()).toString());
		else if("billId".equals(name))
			response.setInsuranceOrder(new StringBuilder().append(parser.nextText()).toString());
		else if("holderName".equals(name))
			response.setInsuranceName(new StringBuilder().append(parser.nextText()).toString());
		else if("id".equals(name))
			response.setInsuranceIDCard(new StringBuilder().append(parser.nextText()).toString());
		else if("stlMerchantName".equals(name))
			response.setStlMerchantName(new StringBuilder().append(parser.nextText()).toString());
		else if("stlMerchantId".equals(name))
			response.setStlMerchantId(new StringBuilder().append(parser.nextText()).toString());
		else if("productName".equals(name))
			response.setProductName(new StringBuilder().append(parser.nextText()).toString());
		else if("requestId".equals(name))
			response.setRequestId(new StringBuilder().append(parser.nextText()).toString());
	}

	@Override
	public void updateResponse(String name) {
	}
	
	/**
	 * Clears the response before the request, skipping either one that is null.
	 */
	public void clear(){
		if(response != null)
			response.clear();
		
		if(request != null)
			request.clear();
	}
}
