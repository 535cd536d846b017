/*
 * Builds the XML body for the M054 request and copies the reply's elements into a ResponseM054.
 * The constructor takes the endpoint from the shared base URL plus the request's own path, keeps
 * the request, and installs an empty response. createXml emits the request fields in a fixed order
 * and ends with a riskMap that createRiskMapXml assembles from createRiskDataXml key/value pairs.
 * setResponse is handed one element name at a time along with the parser and stores the text of
 * each name it knows. clear resets whichever of the request and response is present.
 */
package com.dalvonor.kuaishua.service;

import android.text.TextUtils;

import com.dalvonor.kuaishua.config.GlobalAPIURLs;
import com.dalvonor.kuaishua.service.request.RequestM054;
import com.dalvonor.kuaishua.service.response.ResponseM054;

import org.xmlpull.v1.XmlPullParser;

public class ServiceM054 extends  Service<RequestM054, ResponseM054> {

	/**
	 * The request must not be null, because its path is read before it is stored as the service's
	 * request.
	 */
	public ServiceM054(RequestM054 requests){
		super();
		this.connecturl =  GlobalAPIURLs.baseurl + requests.getUrlString();
		setRequest(requests);
		setResponse(new ResponseM054());
	}
	
	
	@Override
	public String createXml(RequestM054 request) {
		StringBuffer sb = new StringBuffer();
		sb.append(request.createXml("termId", request.getTermId()));
		sb.append(request.createXml("termOperId", request.getTermOperId()));
		sb.append(request.createXml("termTxnTime", request.getTermTxnTime()));
		sb.append(request.createXml("cardId", request.getCardId()));
		sb.append(request.createXml("requestId", request.getRequestId()));
		// The tag names do not follow the getter names here: holderName carries the customer name
		// and id carries the customer paper ID.
		sb.append(request.createXml("holderName", request.getCustomerName()));
		sb.append(request.createXml("id", request.getCustomerPapersID()));
		sb.append(request.createXml("amt", request.getAmt()));
		sb.append(request.createXml("productName", request.getProductName()));
		sb.append(request.createXml("orderId", request.getOrderId()));
		// TextUtils.isEmpty is true for both null and "", so a missing pan or disperse factor
		// leaves the element out entirely rather than sending an empty one.
		if (!TextUtils.isEmpty(request.getPan())) {
			sb.append(request.createXml("pan", request.getPan()));
		 }
		
		if (!TextUtils.isEmpty(request.getPanDisperseFactor())) {
			sb.append(request.createXml("panDisperseFactor", request.getPanDisperseFactor()));
		}	
		
		// The riskMap wrapper always comes last, after the optional pan fields.
		String strtemp = request.createXml("riskMap", createRiskMapXml(request));
		sb.append(strtemp);
		return sb.toString();
	}
	
	/**
	 * Produces four riskData entries in the order brushMerchant, brushModel, brushEncrypt,
	 * brushID. Each entry is a key/value pair from createRiskDataXml, and the values are sent
	 * without any emptiness check.
	 */
	public String createRiskMapXml(RequestM054 request){
		StringBuffer sbRiskMap = new StringBuffer();
		
		sbRiskMap.append(request.createXml("riskData",createRiskDataXml(request, "brushMerchant", request.getBrushMerchant())));
		sbRiskMap.append(request.createXml("riskData",createRiskDataXml(request, "brushModel", request.getBrushModel())));
		sbRiskMap.append(request.createXml("riskData",createRiskDataXml(request, "brushEncrypt", request.getBrushEncrypt())));
		sbRiskMap.append(request.createXml("riskData",createRiskDataXml(request, "brushID", request.getBrushID())));
		return sbRiskMap.toString();
	}
  
	/**
	 * Returns a key element followed by a value element, which the caller then wraps as a single
	 * riskData.
	 */
	public String createRiskDataXml(RequestM054 request,String riskDatakey,String riskDatavalue){
		StringBuffer sbRiskData = new StringBuffer();
		sbRiskData.append(request.createXml("key", riskDatakey));
		sbRiskData.append(request.createXml("value", riskDatavalue));
		return sbRiskData.toString();
	}

	@Override
	public void setResponse(String name,
			XmlPullParser xmlPullParser)throws Exception {
		 // Each matched branch reads the element's text with nextText. A name with no branch falls
		 // through, and this method does not move the parser for it.
		 if("responseCode".equals(name)){
			 response.setResponseCode("" + xmlPullParser.nextText());
		 }
		 else if ("responseMsg".equals(name))
		 {
			 response.setResponseMsg("" + xmlPullParser.nextText());
		 }
		 else if ("requestId".equals(name))
		 {
			 response.setRequestId("" + xmlPullParser.nextText());
		 } 
		 else if ("sequenceNo".equals(name))
		 {
			 response.setSequenceNo("" + xmlPullParser.nextText());
		 } 
		 else if ("txnTime".equals(name))
		 {
			 response.setTxnTime("" + xmlPullParser.nextText());
		 } 
		 else if ("issuer".equals(name))
		 {
			 response.setIssuer("" + xmlPullParser.nextText());
		 } 
		 else if ("merchantId".equals(name))
		 {
			 response.setMerchantId("" + xmlPullParser.nextText());
		 } 
		 else if ("merchantName".equals(name))
		 {
			 response.setMerchantName("" + xmlPullParser.nextText());
		 }
		 else if ("txnType".equals(name))
		 {
			 response.setTxnType("" + xmlPullParser.nextText());
		 }
		 else if ("remark".equals(name))
		 {
			 response.setRemark("" + xmlPullParser.nextText());
		 }
		 else if ("pan".equals(name))
		 {
			 response.setPan("" + xmlPullParser.nextText());
		 }
		 
		
	}

	@Override
	public void updateResponse(String string) {
		
	} 
	
	/**
	 * The null checks let clear run on a service whose request or response was never set.
	 */
	public void clear() {
		if (response != null)
		{
			response.clear();
		}
		
		if (request != null)
		{
			request.clear();
		}
	}
}
