/*
 * Builds the request XML from terminal, card, holder, location, amount and order fields, adds
 * optional PIN and PAN fields and a nested riskMap, then copies the reply's tags into a
 * ResponseM050. createXml calls createRiskMapXml, which calls createRiskDataXml once per risk
 * entry, so the risk block is built inside-out and appended last. setResponse reads the text of
 * one tag per call, and clear resets both request and response.
 */
package com.dalvonor.kuaishua.service;

import android.text.TextUtils;

import com.dalvonor.kuaishua.config.GlobalAPIURLs;
import com.dalvonor.kuaishua.service.request.RequestM050;
import com.dalvonor.kuaishua.service.response.ResponseM050;
import com.dalvonor.kuaishua.tools.KuaishuaTools;

import org.xmlpull.v1.XmlPullParser;

public class ServiceM050 extends Service<RequestM050, ResponseM050> {

	public ServiceM050(RequestM050 reqData) {
		super();
		// The request object supplies the path, which is appended to the base URL before the
		// request and a new response are attached.
		connecturl = GlobalAPIURLs.baseurl + reqData.getUrlString();
		setRequest(reqData);
		setResponse(new ResponseM050());
	}

	/**
	 * 在方法里拼接请求报文对象的xml拼接字符串
	 * 
	 * @param reqData
	 * @return
	 */
	@Override
	public String createXml(RequestM050 reqData) {
		StringBuffer sb = new StringBuffer();
		// These elements are always appended in this fixed order, even when a value is empty.
		sb.append(reqData.createXml("termId", reqData.getTermId()));
		sb.append(reqData.createXml("termTraceNo", reqData.getTermTraceNO()));
		sb.append(reqData.createXml("termBatchNo", reqData.getTermBatchNo()));
		sb.append(reqData.createXml("termOperId", reqData.getTermOperId()));
		sb.append(reqData.createXml("termTxnTime", reqData.getTermTxnTime()));
		sb.append(reqData.createXml("phoneNo", reqData.getPhoneNo()));
		sb.append(reqData.createXml("hasPin", reqData.getHasPin()));
		sb.append(reqData.createXml("encTrack", reqData.getEncTrack()));
		sb.append(reqData.createXml("cardId", reqData.getCardId()));
		sb.append(reqData.createXml("holderName", reqData.getCustomerName()));
		sb.append(reqData.createXml("idType", reqData.getCustomerPapersType()));
		sb.append(reqData.createXml("id", reqData.getCustomerPapersID()));
		sb.append(reqData.createXml("email", reqData.getCustomerEmail()));
		sb.append(reqData.createXml("longitude", reqData.getLongitude()));
		sb.append(reqData.createXml("latitude", reqData.getLatitude()));
		sb.append(reqData.createXml("srvCode", reqData.getSrvCode()));
		sb.append(reqData.createXml("amt", reqData.getAmt()));
		sb.append(reqData.createXml("origIdTxn", reqData.getOrigIdTxn()));	
		sb.append(reqData.createXml("orderId", reqData.getOrderId()));
		
		// optional fields are only sent when present
		if (!TextUtils.isEmpty(reqData.getOrigAuthCode())) {
			sb.append(reqData.createXml("origAuthCode", reqData.getOrigAuthCode()));
		}
		if (!TextUtils.isEmpty(reqData.getPin())) {
			sb.append(reqData.createXml("pin", reqData.getPin()));
		}
		if (!TextUtils.isEmpty(reqData.getPinDisperseFactor())) {
			sb.append(reqData.createXml("pinDisperseFactor", reqData.getPinDisperseFactor()));
		}
		if (!TextUtils.isEmpty(reqData.getTrackDisperseFactor())) {
			sb.append(reqData.createXml("trackDisperseFactor", reqData.getTrackDisperseFactor()));
		}
		if (!TextUtils.isEmpty(reqData.getPan())) {
			sb.append(reqData.createXml("pan", reqData.getPan()));
		}
		if (!TextUtils.isEmpty(reqData.getPanDisperseFactor())) {
			sb.append(reqData.createXml("panDisperseFactor", reqData.getPanDisperseFactor()));
		}
		
		// riskMap always comes after every other element, including any optional ones that were
		// added.
		String strtemp = reqData.createXml("riskMap", createRiskMapXml(reqData));
		sb.append(strtemp);

		return sb.toString();
	}
	
	
	/**
	 * Wraps four key/value pairs, each in its own riskData element, in the order brushMerchant,
	 * brushModel, brushEncrypt, brushID; the keys are fixed strings and the values come from the
	 * request.
	 */
	public String createRiskMapXml(RequestM050 reqData){
		StringBuffer sbRiskMap = new StringBuffer();
		sbRiskMap.append(reqData.createXml("riskData", createRiskDataXml(reqData,"brushMerchant",reqData.getBrushMerchant())));
		sbRiskMap.append(reqData.createXml("riskData", createRiskDataXml(reqData,"brushModel",reqData.getBrushModel())));
		sbRiskMap.append(reqData.createXml("riskData", createRiskDataXml(reqData,"brushEncrypt",reqData.getBrushEncrypt())));
		sbRiskMap.append(reqData.createXml("riskData", createRiskDataXml(reqData,"brushID",reqData.getBrushID())));
		
		return sbRiskMap.toString();
	}
	
	
	/**
	 * Returns a key element followed by a value element. For example, ("brushModel", m) gives key
	 * brushModel and then value m, and createRiskMapXml wraps this pair in riskData.
	 */
	public String createRiskDataXml(RequestM050 reqData,String riskDatakey,String riskDatavalue){
		StringBuffer sbRiskData = new StringBuffer();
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
		// Matched tags consume their text through nextText; unmatched tags fall through untouched.
		if ("responseCode".equals(tag)) {
			response.setResponseCode(xmlPullParser.nextText() + "");
		} else if ("responseMsg".equals(tag)) {
			response.setResponseMsg(xmlPullParser.nextText() + "");
		} else if ("idTxn".equals(tag)) {
			response.setIdTxn(xmlPullParser.nextText() + "");
		} else if ("txnTime".equals(tag)) {
			response.setTxnTime(xmlPullParser.nextText() + "");
		} else if ("authCode".equals(tag)) {
			response.setAuthCode(xmlPullParser.nextText() + "");
		} else if ("cardOrg".equals(tag)) {
			response.setCardOrg(xmlPullParser.nextText() + "");
		} else if ("issuer".equals(tag)) {
			response.setIssuer(xmlPullParser.nextText() + "");
		} else if ("productName".equals(tag)) {
			// productName is the only value passed through KuaishuaTools.exchangeSpecialString,
			// with the flag true, before it is stored.
			response.setProductName(KuaishuaTools.exchangeSpecialString(xmlPullParser.nextText() + "",true));
		} else if ("orderId".equals(tag)) {
			response.setOrderId(xmlPullParser.nextText() + "");
		}
	}

	/**
	 * No tag needs follow-up work after parsing, so this does nothing.
	 */
	@Override
	public void updateResponse(String tag) {

	}

	/**
	 * A null request or response is skipped; the response is cleared first.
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
