/*
 * Assembles the request XML from an order id, terminal details and a phone number, and copies the
 * reply's tags into a ResponseM049. The constructor sets the target URL and attaches the request
 * and a new response. createXml supplies the outgoing elements. setResponse handles one tag name
 * per call, reading that tag's text from the parser. clear resets both objects.
 */
package com.dalvonor.kuaishua.service;

import com.dalvonor.kuaishua.config.GlobalAPIURLs;
import com.dalvonor.kuaishua.convert.StringEscapeUtils;
import com.dalvonor.kuaishua.service.request.RequestM049;
import com.dalvonor.kuaishua.service.response.ResponseM049;

import org.xmlpull.v1.XmlPullParser;

public class ServiceM049 extends Service<RequestM049, ResponseM049> {


	public ServiceM049(RequestM049 reqData) {
		super();
		// The endpoint path comes from the request object and is appended to the shared base URL,
		// so each request type picks its own address.
		connecturl = GlobalAPIURLs.baseurl + reqData.getUrlString();
		setRequest(reqData);
		setResponse(new ResponseM049());
	}

	/**
	 * 在方法里拼接请求报文对象的xml拼接字符串
	 * 
	 * @param reqData
	 * @return
	 */
	@Override
	public String createXml(RequestM049 reqData) {
		StringBuffer sb = new StringBuffer();
		// Only orderId goes through escapeXml here; every other value reaches createXml exactly as
		// the request holds it.
		sb.append(reqData.createXml("orderId", StringEscapeUtils.escapeXml(reqData.getOrderId())));
		sb.append(reqData.createXml("termId", reqData.getTermId()));
		sb.append(reqData.createXml("termTraceNo", reqData.getTermTraceNo()));
		sb.append(reqData.createXml("termBatchNo", reqData.getTermBatchNo()));
		sb.append(reqData.createXml("termOperId", reqData.getTermOperId()));
		sb.append(reqData.createXml("termTxnTime", reqData.getTermTxnTime()));
		sb.append(reqData.createXml("phoneNo", reqData.getPhoneNo()));

		return sb.toString();
	}

	/**
	 * 用于取值给响应对象设值的方法
	 * 
	 * @param tag
	 * @param xmlPullParser
	 * @throws Exception
	 */
	@Override
	public void setResponse(String tag, XmlPullParser xmlPullParser) throws Exception {
		// Each matched branch calls nextText, which needs the parser on the start tag and leaves
		// it on the matching end tag; a tag that matches no branch is left unread.
		if ("responseCode".equals(tag)) {
			response.setResponseCode(xmlPullParser.nextText() + "");
		} else if ("responseMsg".equals(tag)) {
			response.setResponseMsg(xmlPullParser.nextText() + "");
		} else if ("amt".equals(tag)) {
			response.setAmt(xmlPullParser.nextText() + "");
		} else if ("merchantName".equals(tag)) {
			response.setMerchantName(xmlPullParser.nextText() + "");
		} else if ("billId".equals(tag)) {
			// The billId, holderName and id tags fill setInsuranceOrder, setInsuranceName and
			// setInsuranceIDCard, so the reply's tag names differ from the response field names.
			response.setInsuranceOrder(xmlPullParser.nextText() + "");
		} else if ("holderName".equals(tag)) {
			response.setInsuranceName(xmlPullParser.nextText() + "");
		} else if ("id".equals(tag)) {
			response.setInsuranceIDCard(xmlPullParser.nextText() + "");
		} else if ("stlMerchantName".equals(tag)) {
			response.setStlMerchantName(xmlPullParser.nextText() + "");
		} else if ("stlMerchantId".equals(tag)) {
			response.setStlMerchantId(xmlPullParser.nextText() + "");
		} else if ("productName".equals(tag)) {
			response.setProductName(xmlPullParser.nextText() + "");
		}
	}

	@Override
	public void updateResponse(String tag) {

	}

	/**
	 * Either object may be null and is then skipped; the response is cleared before the request.
	 */
	public void clear() {
		if (response != null) {
			response.clear();
		}

		if (request != null) {
			request.clear();
		}
	}

}
