/*
 * Builds the request for cancelling an insurance service transaction and reads the result.
 * createXml sends origIdTxn alongside terminal, card, customer and location elements, then
 * optional PIN and card elements. It ends with a riskMap of four key/value riskData entries.
 * Unlike ServiceM045 there is no clientInfoMap, appendData, product or merchant section.
 * setResponse copies recognized reply elements into the response.
 */
package com.dalvonor.kuaishua.service;

import android.text.TextUtils;

import com.dalvonor.kuaishua.config.GlobalAPIURLs;
import com.dalvonor.kuaishua.service.request.RequestM046;
import com.dalvonor.kuaishua.service.response.ResponseM046;

import org.xmlpull.v1.XmlPullParser;

 /**
  * 功能:保险服务撤销
  */
public class ServiceM046 extends Service<RequestM046, ResponseM046>{

	public ServiceM046(RequestM046 request){
		connecturl = GlobalAPIURLs.baseurl + request.getUrlString();
		setRequest(request);
		setResponse(new ResponseM046());
	}
	/**
	 * 解析前台数据
	 */
	@Override
	public String createXml(RequestM046 request) {
		StringBuffer sb = new StringBuffer();
		// These elements are always appended in this order with no emptiness check. Customer name,
		// papers type and papers ID go out as holderName, idType and id.
		sb.append(request.createXml("termId", request.getTermId()));
		sb.append(request.createXml("termTraceNo", request.getTermTraceNO()));
		sb.append(request.createXml("termBatchNo", request.getTermBatchNo()));
		sb.append(request.createXml("termOperId", request.getTermOperId()));
		sb.append(request.createXml("termTxnTime", request.getTermTxnTime()));
		sb.append(request.createXml("phoneNo", request.getPhoneNo()));
		sb.append(request.createXml("hasPin", request.getHasPin()));
		sb.append(request.createXml("encTrack", request.getEncTrack()));
		sb.append(request.createXml("cardId", request.getCardId()));
		sb.append(request.createXml("holderName", request.getCustomerName()));
		sb.append(request.createXml("idType", request.getCustomerPapersType()));
		sb.append(request.createXml("id", request.getCustomerPapersID()));
		sb.append(request.createXml("email", request.getCustomerEmail()));
		sb.append(request.createXml("longitude", request.getLongitude()));
		sb.append(request.createXml("latitude", request.getLatitude()));
		
		sb.append(request.createXml("srvCode", request.getSrvCode()));
		sb.append(request.createXml("amt", request.getAmt()));
		sb.append(request.createXml("origIdTxn", request.getOrigIdTxn()));
		// The remaining elements are optional and are left out when null or empty.
		if(!TextUtils.isEmpty(request.getPin()))
			sb.append(request.createXml("pin", request.getPin()));
		if(!TextUtils.isEmpty(request.getPinDisperseFactor()))
			sb.append(request.createXml("pinDisperseFactor", request.getPinDisperseFactor()));
		if(!TextUtils.isEmpty(request.getTrackDisperseFactor()))
			sb.append(request.createXml("trackDisperseFactor", request.getTrackDisperseFactor()));
		if(!TextUtils.isEmpty(request.getPan()))
			sb.append(request.createXml("pan", request.getPan()));
		if(!TextUtils.isEmpty(request.getPanDisperseFactor()))
			sb.append(request.createXml("panDisperseFactor", request.getPanDisperseFactor()));
		
		// riskMap is always the final element of the body.
		String strtemp = request.createXml("riskMap", createRiskMapXml(request));
		sb.append(strtemp);
		return sb.toString();
	}
	/**
	 * In this request the brush merchant, model, encryption and ID values appear only inside
	 * riskMap, as four riskData entries, because createXml does not send them at the top level.
	 */
	public String createRiskMapXml(RequestM046 request){
		StringBuffer sbRiskMap = new StringBuffer();
		sbRiskMap.append(request.createXml("riskData", createRiskDataXml(request, "brushMerchant", request.getBrushMerchant())));
		sbRiskMap.append(request.createXml("riskData", createRiskDataXml(request, "brushModel", request.getBrushModel())));
		sbRiskMap.append(request.createXml("riskData", createRiskDataXml(request, "brushEncrypt", request.getBrushEncrypt())));
		sbRiskMap.append(request.createXml("riskData", createRiskDataXml(request, "brushID", request.getBrushID())));	
		return sbRiskMap.toString();
	}
	/**
	 * Returns key then value elements without a parent; createRiskMapXml supplies the riskData
	 * wrapper.
	 */
	public String createRiskDataXml(RequestM046 request, String riskDatakey, String riskDatavalue){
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
		// Only the listed reply names are stored. Anything else, including the merchant fields
		// that ServiceM045 reads, is ignored.
		if("responseCode".equals(name))
			response.setResponseCode(new StringBuilder().append(parser.nextText()).toString());
		else if("responseMsg".equals(name))
			response.setResponseMsg(new StringBuilder().append(parser.nextText()).toString());
		//以下是得到的所有返回数据
		else if("idTxn".equals(name))
			response.setIdTxn(new StringBuilder().append(parser.nextText()).toString());
		else if("txnTime".equals(name))
			response.setTxnTime(new StringBuilder().append(parser.nextText()).toString());
		else if("authCode".equals(name))
			response.setAuthCode(new StringBuilder().append(parser.nextText()).toString());
		else if("cardOrg".equals(name))
			response.setCardOrg(new StringBuilder().append(parser.nextText()).toString());
		else if("issuer".equals(name))
			response.setIssuer(new StringBuilder().append(parser.nextText()).toString());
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
