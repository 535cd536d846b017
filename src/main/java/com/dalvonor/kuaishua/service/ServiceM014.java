/*
 * Builds the body of a card transaction request and reads the server's reply into a ResponseM014.
 * The request carries card tracks, an optional PIN, holder details, location and amount, and ends
 * with a nested risk map. The constructor fixes the endpoint as the base URL plus the request's
 * own path, and pairs the request with a fresh response. createXml builds the riskMap block
 * through createRiskMapXml, which calls createRiskDataXml once per key/value pair. setResponse
 * maps one reply tag at a time into the response, and clear resets both the request and the
 * response.
 */
package com.dalvonor.kuaishua.service;

import android.text.TextUtils;

import com.dalvonor.kuaishua.config.GlobalAPIURLs;
import com.dalvonor.kuaishua.config.GlobalConfig;
import com.dalvonor.kuaishua.service.request.RequestM014;
import com.dalvonor.kuaishua.service.response.ResponseM014;
import com.dalvonor.kuaishua.tools.KuaishuaTools;

import org.xmlpull.v1.XmlPullParser;

public class ServiceM014 extends Service<RequestM014, ResponseM014>{
	

	public ServiceM014(RequestM014 requestM014) {
		// GlobalAPIURLs.baseurl and the request's path string are joined as they are, with no
		// separator added here.
		connecturl = GlobalAPIURLs.baseurl+requestM014.getUrlString();
		setRequest(requestM014);
		setResponse(new ResponseM014());
	}

	@Override
	public String createXml(RequestM014 request) {

		StringBuffer sb = new StringBuffer();
		// The body is a flat run of createXml pieces appended in this fixed order, so moving an
		// append call moves its tag in the output.
		sb.append(request.createXml("termId", request.getTermId()));
		sb.append(request.createXml("termTraceNo",
				request.getTermTraceNO()));
		sb.append(request.createXml("termBatchNo",request.getTermBatchNo()));
		sb.append(request.createXml("termOperId",request.getTermOperId()));
		sb.append(request.createXml("termTxnTime",request.getTermTxnTime()));
		sb.append(request.createXml("pan",request.getPan()));
		if(!TextUtils.isEmpty(request.getHasPin())){
			if(request.getHasPin().equals("1")){
			}
		}
		

		// the PIN (and its secret flag) is only sent when a PIN was entered
		if(!TextUtils.isEmpty(request.getHasPin())&&request.getHasPin().equals("1")&&!TextUtils.isEmpty(request.getPin()))
		{
		// The secret flag is written only inside the PIN branch, so it can appear only just before
		// a pin element, and only when GlobalConfig.SECURITY is on.
		if (GlobalConfig.SECURITY) {
			sb.append(request.createXml("secret",String.valueOf(1)));
		}
		sb.append(request.createXml("pin",request.getPin()));
		}
		
		sb.append(request.createXml("phoneNo",request.getPhoneNo()));
		
		// hasPin is written on every request, while pin is written only when hasPin is "1" and a
		// pin is present. For example, hasPin "1" with an empty pin sends hasPin but no pin.
		sb.append(request.createXml("hasPin",request.getHasPin()));
		
		sb.append(request.createXml("track2",request.getTrack2()));
		// track3 is optional and is left out when null or empty, whereas track2 above is written
		// unconditionally.
		if(!TextUtils.isEmpty(request.getTrack3()))
		{
		sb.append(request.createXml("track3",request.getTrack3()));
		}
	
		// The customer's name, document type, document number and email go out under the tag names
		// holderName, idType, id and email.
		sb.append(request.createXml("holderName",request.getCustomerName()));
		sb.append(request.createXml("idType",request.getCustomerPapersType()));
		sb.append(request.createXml("id",request.getCustomerPapersID()));
		sb.append(request.createXml("email",request.getCustomerEmail()));
		

		sb.append(request.createXml("longitude",request.getLongitude()));
		
		sb.append(request.createXml("latitude",request.getLatitude()));
		sb.append(request.createXml("srvCode",request.getSrvCode()));
		
		sb.append(request.createXml("amt",request.getAmt()));
		sb.append(request.createXml("origIdTxn",request.getOrigIdTxn()));
		sb.append(request.createXml("orderId",request.getOrderId()));
		
		// origAuthCode is included only when non-empty, unlike origIdTxn and orderId just above,
		// which are written whatever their value.
		if(!TextUtils.isEmpty(request.getOrigAuthCode())){
			sb.append(request.createXml("origAuthCode",request.getOrigAuthCode()));
		}
		// The risk entries are built first as bare inner content and then wrapped in a riskMap
		// element, which is appended last in the body.
		String strtemp=createRiskMapXml(request);
		strtemp=request.createXml("riskMap", strtemp);
		sb.append(strtemp);
		return sb.toString();
	}
	
	/**
	 * Returns four riskData elements in a fixed order: brushMerchant, brushModel, brushEncrypt,
	 * brushID. Each holds a key and a value, and values are passed on without any emptiness check.
	 */
	public String createRiskMapXml(RequestM014 request){
		StringBuffer sbRiskMap = new StringBuffer();
		sbRiskMap.append(request.createXml("riskData", createRiskDataXml(request, "brushMerchant", request.getBrushMerchant())));
		sbRiskMap.append(request.createXml("riskData", createRiskDataXml(request, "brushModel", request.getBrushModel())));
		sbRiskMap.append(request.createXml("riskData", createRiskDataXml(request, "brushEncrypt", request.getBrushEncrypt())));
		sbRiskMap.append(request.createXml("riskData", createRiskDataXml(request, "brushID", request.getBrushID())));
		
		return sbRiskMap.toString();
	}
	
	/**
	 * Produces a key piece followed by a value piece with no enclosing tag; the caller wraps the
	 * pair in riskData.
	 */
	public String createRiskDataXml(RequestM014 request, String riskDatakey, String riskDatavalue){
		StringBuffer sbRiskData = new StringBuffer();
		sbRiskData.append(request.createXml("key", riskDatakey));
		sbRiskData.append(request.createXml("value", riskDatavalue));
		return sbRiskData.toString();
	}

	/**
	 * Called with the name of the current tag. nextText reads that element's text and moves the
	 * parser past its end tag, so at most one branch consumes it. Tags not listed here leave the
	 * parser untouched.
	 */
	@Override
	public void setResponse(String tagvalue, XmlPullParser xp) throws Exception {

		if("responseCode".equals(tagvalue)){
			response.setResponseCode(new StringBuilder(String.valueOf(xp.nextText())).toString());
		} 
		else if("responseMsg".equals(tagvalue)){
			response.setResponseMsg(new StringBuilder(String.valueOf(xp.nextText())).toString());
		} 
		else if("idTxn".equals(tagvalue)){
			response.setIdTxn(new StringBuilder(String.valueOf(xp.nextText())).toString());
		} 
		else if("txnTime".equals(tagvalue)){
			response.setTxnTime(new StringBuilder(String.valueOf(xp.nextText())).toString());
		} 
		else if("authCode".equals(tagvalue)){
			response.setAuthCode(new StringBuilder(String.valueOf(xp.nextText())).toString());
		} 
		else if("cardOrg".equals(tagvalue)){
			response.setCardOrg(new StringBuilder(String.valueOf(xp.nextText())).toString());
		} 
		else if("issuer".equals(tagvalue)){
			response.setIssuer(new StringBuilder(String.valueOf(xp.nextText())).toString());
		}
		else if("productName".equals(tagvalue)){
			// Only productName is passed through KuaishuaTools.exchangeSpecialString, with true,
			// before being stored; every other field is stored as read.
			response.setProductName(KuaishuaTools.exchangeSpecialString(new StringBuilder(String.valueOf(xp.nextText())).toString(), true));
		}
		else if("orderId".equals(tagvalue)){
			response.setOrderId(new StringBuilder(String.valueOf(xp.nextText())).toString());
		}
	}

	/**
	 * Nothing happens when a parent element ends, because setResponse stores each value as soon as
	 * its tag is read.
	 */
	@Override
	public void updateResponse(String lastparent) {
		
	}
	/**
	 * The null checks let clear run when either object is missing; it resets only the ones that
	 * are set.
	 */
	public void  clear(){
		if(response!=null) response.clear();
		if(request!=null) request.clear();
	}
	
	
}
