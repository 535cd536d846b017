/*
 * Builds the XML body for the M065 request and maps the reply into a ResponseM065. The constructor
 * sets the endpoint from the shared base URL plus the request's path and installs an empty
 * response. createXml first writes the fixed fields, then optional elements that are skipped when
 * null or empty, and an appendData value taken from shared preferences. It closes with a riskMap
 * from createRiskMapXml and a clientInfoMap from createClientInfoMapXml, both built from key/value
 * pairs. setResponse stores recognised reply elements, and clear resets the request and response.
 */
package com.dalvonor.kuaishua.service;

import android.text.TextUtils;

import com.dalvonor.kuaishua.IApplication;
import com.dalvonor.kuaishua.config.GlobalAPIURLs;
import com.dalvonor.kuaishua.service.request.RequestM065;
import com.dalvonor.kuaishua.service.response.ResponseM065;
import com.dalvonor.kuaishua.tools.LogCat;

import org.xmlpull.v1.XmlPullParser;

public class ServiceM065 extends  Service<RequestM065, ResponseM065> {

	/**
	 * The request must not be null, since its path is read before it is stored.
	 */
	public ServiceM065(RequestM065 requests){
		super();
		this.connecturl =  GlobalAPIURLs.baseurl + requests.getUrlString();
		setRequest(requests);
		setResponse(new ResponseM065());
	}
	
	
	@Override
	public String createXml(RequestM065 request) {
		StringBuffer sb = new StringBuffer();
		sb.append(request.createXml("termId", request.getTermId()));
		// The termTraceNo tag is filled from getTermTraceNO.
		sb.append(request.createXml("termTraceNo", request.getTermTraceNO()));
		sb.append(request.createXml("termBatchNo", request.getTermBatchNo()));
		sb.append(request.createXml("termOperId", request.getTermOperId()));
		sb.append(request.createXml("termTxnTime", request.getTermTxnTime()));
		sb.append(request.createXml("pan", request.getPan()));
		
		sb.append(request.createXml("phoneNo", request.getPhoneNo()));
		
		sb.append(request.createXml("hasPin", request.getHasPin()));
		
		// track3 is optional and is left out when null or empty.
		if (!TextUtils.isEmpty(request.getTrack3())) {
			sb.append(request.createXml("track3", request.getTrack3()));
		}  
		
		sb.append(request.createXml("holderName", request.getCustomerName()));
		sb.append(request.createXml("idType", request.getCustomerPapersType()));
		sb.append(request.createXml("id", request.getCustomerPapersID()));
		sb.append(request.createXml("email", request.getCustomerEmail()));
		sb.append(request.createXml("longitude", request.getLongitude()));
		sb.append(request.createXml("latitude", request.getLatitude()));
		sb.append(request.createXml("srvCode", request.getSrvCode()));
		sb.append(request.createXml("amt", request.getAmt()));
		sb.append(request.createXml("productName", request.getProductName()));
		sb.append(request.createXml("orderId", request.getOrderId()));
		sb.append(request.createXml("total", request.getTotal()));
		sb.append(request.createXml("panBluetooth", String.valueOf(request.getBrushType() + 1)));
		// appendData is read from shared preferences only when the stored "thirdapk" entry equals
		// the literal "thirdapk". A missing entry defaults to "" and skips this step, and an empty
		// appendData value is also left out.
		String tempString = IApplication.getSharePreferences().getString("thirdapk", "");
		if (tempString.equals("thirdapk")) {
			tempString = IApplication.getSharePreferences().getString("appendData", "");
			if (!TextUtils.isEmpty(tempString)) {
				sb.append(request.createXml("appendData", tempString));
			}
		}
		

		// The merchant, settlement, bill and policy holder elements are each omitted when null or
		// empty. stlMerchantName and stlMerchantId are filled from the request's balance-account
		// getters.
		if (!TextUtils.isEmpty(request.getMerchantName())) {
			sb.append(request.createXml("merchantName", request.getMerchantName()));
		}
		
		if (!TextUtils.isEmpty(request.getBalanceAccountName())) {
			sb.append(request.createXml("stlMerchantName", request.getBalanceAccountName()));
		}
		if (!TextUtils.isEmpty(request.getBalanceAccountID())) {
			sb.append(request.createXml("stlMerchantId", request.getBalanceAccountID()));
		}

		if (!TextUtils.isEmpty(request.getBillId())) {
			sb.append(request.createXml("billId", request.getBillId()));
		}
		if (!TextUtils.isEmpty(request.getPolicyHolderName())) {
			sb.append(request.createXml("policyHolderName", request.getPolicyHolderName()));
		}
		
		// encTrack and ksn are always sent. pin is added only when hasPin is exactly "1", so any
		// other value, including an empty one, leaves the PIN out.
		sb.append(request.createXml("encTrack", request.getEncTrack()));
		sb.append(request.createXml("ksn", request.getKsn()));
		if (!TextUtils.isEmpty(request.getHasPin()) && request.getHasPin().equals("1")) {
			sb.append(request.createXml("pin", request.getPin()));	
		}
		 

		
    	// These log lines give plain values for the input mode, read capability and condition
    	// code, but only a true/false presence flag for the serial number, transaction data and
    	// expiry date.
    	LogCat.e("ServiceM065()", "IC_INPUTMODE = " + request.getInputMode());
    	LogCat.e("ServiceM065()", "IC_ICSERINO present = " + !TextUtils.isEmpty(request.getIcSerino())); 
    	LogCat.e("ServiceM065()", "ICTRANSDATA present = " + !TextUtils.isEmpty(request.getIcTransData()));
    	LogCat.e("ServiceM065()", "TERMREADCAPABILITY = " + request.getTermReadCapability());
    	LogCat.e("ServiceM065()", "ICCONDCODE = " + request.getIcCondCode());
    	LogCat.e("ServiceM065()", "ICEXPIRDATE present = " + !TextUtils.isEmpty(request.getIcExpirDate()));
    	
		// Each IC element is emitted only when non-empty. The expiry date goes out under the tag
		// expireDate, not under the getter's name.
		if (!TextUtils.isEmpty(request.getInputMode())) {
			sb.append(request.createXml("inputMode", request.getInputMode()));	
		}
		
		 if (!TextUtils.isEmpty(request.getIcSerino())) {
			 sb.append(request.createXml("icSerino", request.getIcSerino()));	
		 }
		 if (!TextUtils.isEmpty(request.getIcTransData())) {
			 sb.append(request.createXml("icTransData", request.getIcTransData()));	 
		 }
		
		 if (!TextUtils.isEmpty(request.getTermReadCapability())) {
			 sb.append(request.createXml("termReadCapability", request.getTermReadCapability()));	 
		 }
		
		 if (!TextUtils.isEmpty(request.getIcCondCode())) {
			 sb.append(request.createXml("icCondCode", request.getIcCondCode()));	 
		 }
		
		 if (!TextUtils.isEmpty(request.getIcExpirDate())) {
			 sb.append(request.createXml("expireDate", request.getIcExpirDate()));	 
		 }

		// riskMap and then clientInfoMap close the body, in that order.
		String strtemp = request.createXml("riskMap", createRiskMapXml(request));
		sb.append(strtemp);
		
		strtemp = request.createXml("clientInfoMap", createClientInfoMapXml(request));
		sb.append(strtemp);
		return sb.toString();
	}
	
	/**
	 * Same four riskData entries as the other risk maps: brushMerchant, brushModel, brushEncrypt
	 * and brushID, each a key/value pair with no emptiness check.
	 */
	public String createRiskMapXml(RequestM065 request){
		StringBuffer sbRiskMap = new StringBuffer();
		
		sbRiskMap.append(request.createXml("riskData",createRiskDataXml(request, "brushMerchant", request.getBrushMerchant())));
		sbRiskMap.append(request.createXml("riskData",createRiskDataXml(request, "brushModel", request.getBrushModel())));
		sbRiskMap.append(request.createXml("riskData",createRiskDataXml(request, "brushEncrypt", request.getBrushEncrypt())));
		sbRiskMap.append(request.createXml("riskData",createRiskDataXml(request, "brushID", request.getBrushID())));
		return sbRiskMap.toString();
	}
  
	public String createRiskDataXml(RequestM065 request,String riskDatakey,String riskDatavalue){
		StringBuffer sbRiskData = new StringBuffer();
		sbRiskData.append(request.createXml("key", riskDatakey));
		sbRiskData.append(request.createXml("value", riskDatavalue));
		return sbRiskData.toString();
	}
	
	/**
	 * Emits seven clientInfoData key/value entries read from request.getClientInfo(). That object
	 * is dereferenced for each entry, so a null client info throws NullPointerException here
	 * before any map is returned.
	 */
	public String createClientInfoMapXml(RequestM065 request){
		StringBuffer sbClientInfoMap = new StringBuffer();
		
		sbClientInfoMap.append(request.createXml("clientInfoData",createClientInfoDataXml(request, "swiperType", request.getClientInfo().getSwiperType())));
		sbClientInfoMap.append(request.createXml("clientInfoData",createClientInfoDataXml(request, "swiperSeriesNo", request.getClientInfo().getSwiperSeriesNo())));
		
		sbClientInfoMap.append(request.createXml("clientInfoData",createClientInfoDataXml(request, "osVersion", request.getClientInfo().getOsVersion())));
		sbClientInfoMap.append(request.createXml("clientInfoData",createClientInfoDataXml(request, "deviceManufacturer", request.getClientInfo().getDeviceManufacturer())));
		sbClientInfoMap.append(request.createXml("clientInfoData",createClientInfoDataXml(request, "deviceType", request.getClientInfo().getDeviceType())));
		sbClientInfoMap.append(request.createXml("clientInfoData",createClientInfoDataXml(request, "deviceResolution", request.getClientInfo().getDeviceResolution())));
		sbClientInfoMap.append(request.createXml("clientInfoData",createClientInfoDataXml(request, "appVersion", request.getClientInfo().getAppVersion())));
		return sbClientInfoMap.toString();
	}
	
	/**
	 * Uses the same key-then-value layout as createRiskDataXml, and its result is wrapped as a
	 * single clientInfoData by the caller.
	 */
	private String createClientInfoDataXml(RequestM065 request,
			String key, String value) {
		StringBuffer sbData = new StringBuffer();
		sbData.append(request.createXml("key", key));
		sbData.append(request.createXml("value", value));
		return sbData.toString();
	}

	@Override
	public void setResponse(String name,
			XmlPullParser xmlPullParser)throws Exception {
		 // Unrecognised names are ignored and leave the parser where it is. stlMerchantId and
		 // stlMerchantName are stored in the response's balance-account fields, matching the tags
		 // the request sends them under.
		 if("responseCode".equals(name)){
			 response.setResponseCode("" + xmlPullParser.nextText());
		 }
		 else if ("responseMsg".equals(name))
		 {
			 response.setResponseMsg("" + xmlPullParser.nextText());
		 }
		 else if ("idTxn".equals(name))
		 {
			 response.setIdTxn("" + xmlPullParser.nextText());
		 }
		 else if ("txnTime".equals(name))
		 {
			 response.setTxnTime("" + xmlPullParser.nextText());
		 }
		 else if ("authCode".equals(name))
		 {
			 response.setAuthCode("" + xmlPullParser.nextText());
		 }
		 else if ("cardOrg".equals(name))
		 {
			 response.setCardOrg("" + xmlPullParser.nextText());
		 } 
		 else if ("issuer".equals(name))
		 {
			 response.setIssuer("" + xmlPullParser.nextText());
		 } 
		 else if ("stlMerchantId".equals(name))
		 {
			 response.setBalanceAccountId("" + xmlPullParser.nextText());
		 }
		 else if ("stlMerchantName".equals(name))
		 {
			 response.setBalanceAccountName("" + xmlPullParser.nextText());
		 } 
	}

	@Override
	public void updateResponse(String string) {
		
	} 
	
	/**
	 * Either side may be null, and only the objects that are present are cleared.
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
