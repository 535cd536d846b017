/*
 * Builds request XML like ServiceM052, but sends encTrack and ksn in place of pan, followed by the
 * same riskMap block. It fills ResponseM053 from the reply, reading pan back as well. createXml
 * relies on createRiskMapXml, which relies on createRiskDataXml. setResponse takes one tag per
 * call, and clear resets both objects.
 */
package com.dalvonor.kuaishua.service;

import com.dalvonor.kuaishua.config.GlobalAPIURLs;
import com.dalvonor.kuaishua.service.request.RequestM053;
import com.dalvonor.kuaishua.service.response.ResponseM053;

import org.xmlpull.v1.XmlPullParser;

public class ServiceM053 extends Service<RequestM053, ResponseM053> {

	public ServiceM053(RequestM053 reqData) {
		super();
		// The endpoint path comes from the request and is appended to the base URL.
		connecturl = GlobalAPIURLs.baseurl + reqData.getUrlString();
		setRequest(reqData);
		setResponse(new ResponseM053());
	}

	/**
	 * 在方法里拼接请求报文对象的xml拼接字符串
	 * 
	 * @param reqData
	 * @return
	 */
	@Override
	public String createXml(RequestM053 reqData) {
		StringBuffer sb = new StringBuffer();
		sb.append(reqData.createXml("termId", reqData.getTermId()));
		sb.append(reqData.createXml("termOperId", reqData.getTermOperId()));
		sb.append(reqData.createXml("termTxnTime", reqData.getTermTxnTime()));
		// encTrack and ksn take the place that pan holds in ServiceM052's body; all elements are
		// appended whatever their values.
		sb.append(reqData.createXml("encTrack", reqData.getEncTrack()));
		sb.append(reqData.createXml("ksn", reqData.getKsn()));
		sb.append(reqData.createXml("requestId", reqData.getRequestId()));
		sb.append(reqData.createXml("holderName", reqData.getCustomerName()));
		sb.append(reqData.createXml("id", reqData.getCustomerPapersID()));
		sb.append(reqData.createXml("amt", reqData.getAmt()));
		sb.append(reqData.createXml("productName", reqData.getProductName()));
		sb.append(reqData.createXml("orderId", reqData.getOrderId()));
		
		// riskMap is appended last, after the order id.
		String strtemp = reqData.createXml("riskMap", createRiskMapXml(reqData));
		sb.append(strtemp);
		

		return sb.toString();
	}
	
	/**
	 * riskmap数据
	 * @param reqData
	 * @return
	 */
	public String createRiskMapXml(RequestM053 reqData){
		// Four riskData entries in fixed order, each holding one of brushMerchant, brushModel,
		// brushEncrypt or brushID with the request's value.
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
	public String createRiskDataXml(RequestM053 reqData,String riskDatakey,String riskDatavalue){
		StringBuffer sbRiskData = new StringBuffer();
		// The key element comes first and the value element second, forming the body of one
		// riskData element.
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
		// Matched tags consume their text via nextText; unmatched tags are left unread.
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
		} else if ("pan".equals(tag)) {
			response.setPan(xmlPullParser.nextText() + "");
		}
	}

	/**
	 * Nothing is done after parsing for any tag.
	 */
	@Override
	public void updateResponse(String tag) {

	}

	/**
	 * Null objects are skipped; the response is cleared before the request.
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
