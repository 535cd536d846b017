/*
 * Builds the request XML from terminal, PAN, request id, holder, amount, product and order fields
 * plus a riskMap block, and fills ResponseM052 from the reply's tags. createXml appends the plain
 * elements first and then the riskMap from createRiskMapXml, which wraps four key/value pairs made
 * by createRiskDataXml. setResponse handles one tag per call, and clear resets both sides.
 */
package com.dalvonor.kuaishua.service;

import com.dalvonor.kuaishua.config.GlobalAPIURLs;
import com.dalvonor.kuaishua.service.request.RequestM052;
import com.dalvonor.kuaishua.service.response.ResponseM052;

import org.xmlpull.v1.XmlPullParser;

public class ServiceM052 extends Service<RequestM052, ResponseM052> {

	public ServiceM052(RequestM052 reqData) {
		super();
		// The request supplies its own path, which is appended to the base URL before the request
		// and a new response are attached.
		connecturl = GlobalAPIURLs.baseurl + reqData.getUrlString();
		setRequest(reqData);
		setResponse(new ResponseM052());
	}

	/**
	 * 在方法里拼接请求报文对象的xml拼接字符串
	 * 
	 * @param reqData
	 * @return
	 */
	@Override
	public String createXml(RequestM052 reqData) {
		StringBuffer sb = new StringBuffer();
		// Every element is appended unconditionally and in this order; unlike ServiceM050, none is
		// left out when empty.
		sb.append(reqData.createXml("termId", reqData.getTermId()));
		sb.append(reqData.createXml("termOperId", reqData.getTermOperId()));
		sb.append(reqData.createXml("termTxnTime", reqData.getTermTxnTime()));
		sb.append(reqData.createXml("pan", reqData.getPan()));
		sb.append(reqData.createXml("requestId", reqData.getRequestId()));
		sb.append(reqData.createXml("holderName", reqData.getCustomerName()));
		sb.append(reqData.createXml("id", reqData.getCustomerPapersID()));
		sb.append(reqData.createXml("amt", reqData.getAmt()));
		sb.append(reqData.createXml("productName", reqData.getProductName()));
		sb.append(reqData.createXml("orderId", reqData.getOrderId()));
		
		// riskMap is appended after all the plain elements.
		String strtemp = reqData.createXml("riskMap", createRiskMapXml(reqData));
		sb.append(strtemp);

		return sb.toString();
	}
	
	/**
	 * riskmap数据
	 * @param reqData
	 * @return
	 */
	public String createRiskMapXml(RequestM052 reqData){
		// Four riskData entries are built in the fixed order brushMerchant, brushModel,
		// brushEncrypt, brushID, each pairing a fixed key with the request's value.
		StringBuffer sbRiskMap = new StringBuffer();
		sbRiskMap.append(reqData.createXml("riskData", createRiskDataXml(reqData,"brushMerchant",reqData.getBrushMerchant())));
		sbRiskMap.append(reqData.createXml("riskData", createRiskDataXml(reqData,"brushModel",reqData.getBrushModel())));
		sbRiskMap.append(reqData.createXml("riskData", createRiskDataXml(reqData,"brushEncrypt",reqData.getBrushEncrypt())));
		sbRiskMap.append(reqData.createXml("riskData", createRiskDataXml(reqData,"brushID",reqData.getBrushID())));
		
		return sbRiskMap.toString();
	}
	
	/**
	 * riskdata
	 * @param reqData
	 * @param riskDatakey
	 * @param riskDatavalue
	 * @return
	 */
	public String createRiskDataXml(RequestM052 reqData,String riskDatakey,String riskDatavalue){
		StringBuffer sbRiskData = new StringBuffer();
		// The key element always comes before the value element, e.g. key brushID and then the
		// request's brush ID.
		sbRiskData.append(reqData.createXml("key",riskDatakey));
		sbRiskData.append(reqData.createXml("value",riskDatavalue));
		
		return sbRiskData.toString();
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
		// Each matched tag reads its text with nextText, which moves the parser to that tag's end;
		// other tags are ignored.
		if ("responseCode".equals(tag)) {
			response.setResponseCode(xmlPullParser.nextText() + "");
		} else if ("responseMsg".equals(tag)) {
			response.setResponseMsg(xmlPullParser.nextText() + "");
		} else if ("requestId".equals(tag)) {
			response.setRequestId(xmlPullParser.nextText() + "");
		} else if ("sequenceNo".equals(tag)) {
			response.setSequenceNo(xmlPullParser.nextText() + "");
		} else if ("txnTime".equals(tag)) {
			response.setTxnTime(xmlPullParser.nextText() + "");
		} else if ("issuer".equals(tag)) {
			response.setIssuer(xmlPullParser.nextText() + "");
		} else if ("merchantId".equals(tag)) {
			response.setMerchantId(xmlPullParser.nextText() + "");
		} else if ("merchantName".equals(tag)) {
			response.setMerchantName(xmlPullParser.nextText() + "");
		} else if ("txnType".equals(tag)) {
			response.setTxnType(xmlPullParser.nextText() + "");
		} else if ("remark".equals(tag)) {
			response.setRemark(xmlPullParser.nextText() + "");
		}
	}

	/**
	 * No tag needs follow-up work, so this does nothing.
	 */
	@Override
	public void updateResponse(String tag) {

	}

	/**
	 * Skips whichever of response and request is null; the response is cleared first.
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
