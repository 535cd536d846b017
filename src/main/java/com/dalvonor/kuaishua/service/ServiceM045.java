/*
 * Builds an insurance service request and reads the transaction result. createXml writes terminal,
 * card, customer, location and order elements in a fixed order, adds optional elements only when
 * they are non-empty, and ends with two key/value maps built by the helper methods below. A stored
 * preference flag can add an appendData element. setResponse copies each recognized reply element
 * into the response, and clear resets both held objects.
 */
package com.dalvonor.kuaishua.service;

import android.text.TextUtils;

import com.dalvonor.kuaishua.IApplication;
import com.dalvonor.kuaishua.config.GlobalAPIURLs;
import com.dalvonor.kuaishua.service.request.RequestM045;
import com.dalvonor.kuaishua.service.response.ResponseM045;

import org.xmlpull.v1.XmlPullParser;

 /**
  * 功能:保险服务
  */
public class ServiceM045 extends Service<RequestM045, ResponseM045>{

	public ServiceM045(RequestM045 request){
		connecturl = GlobalAPIURLs.baseurl + request.getUrlString();
		setRequest(request);
		setResponse(new ResponseM045());
	}
	/**
	 * 解析前台数据
	 */
	@Override
	public String createXml(RequestM045 request) {
		StringBuffer sb = new StringBuffer();
		// These elements are appended on every call, in this order, without any emptiness check.
		// Customer fields go out under the server's names, so customer name becomes holderName and
		// papers type and ID become idType and id.
		sb.append(request.createXml("termId", request.getTermId()));
		sb.append(request.createXml("termTraceNo", request.getTermTraceNO()));
		sb.append(request.createXml("termBatchNo", request.getTermBatchNo()));
		sb.append(request.createXml("termOperId", request.getTermOperId()));
		sb.append(request.createXml("termTxnTime", request.getTermTxnTime()));
		sb.append(request.createXml("phoneNo", request.getPhoneNo()));
		sb.append(request.createXml("hasPin", request.getHasPin()));
		sb.append(request.createXml("encTrack", request.getEncTrack()));
		sb.append(request.createXml("cardId", request.getCardId()));
		sb.append(request.createXml("brushMerchant", request.getBrushMerchant()));
		sb.append(request.createXml("brushModel", request.getBrushModel()));
		sb.append(request.createXml("brushEncrypt", request.getBrushEncrypt()));
		sb.append(request.createXml("brushID", request.getBrushID()));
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
		// appendData is added only when the stored thirdapk preference equals the text thirdapk
		// and the stored appendData string is non-empty. A missing preference reads as the empty
		// default and adds nothing.
		boolean isthirdapk = IApplication.getSharePreferences().getString("thirdapk", "").equals("thirdapk");
		if(isthirdapk)
		{
			String strappendData = IApplication.getSharePreferences().getString("appendData", "");
			if(!TextUtils.isEmpty(strappendData))
				sb.append(request.createXml("appendData", strappendData));
		}
		// From here each element is optional and is left out when its value is null or empty. The
		// balance account name and ID are sent as stlMerchantName and stlMerchantId.
		if(!TextUtils.isEmpty(request.getMerchantName()))
			sb.append(request.createXml("merchantName", request.getMerchantName()));
		if(!TextUtils.isEmpty(request.getBalanceAccountName()))
			sb.append(request.createXml("stlMerchantName", request.getBalanceAccountName()));
		if(!TextUtils.isEmpty(request.getBalanceAccountID()))
			sb.append(request.createXml("stlMerchantId", request.getBalanceAccountID()));
		if(!TextUtils.isEmpty(request.getBillId()))
			sb.append(request.createXml("billId", request.getBillId()));
		
		if(!TextUtils.isEmpty(request.getPolicyHolderName()))
			sb.append(request.createXml("policyHolderName", request.getPolicyHolderName()));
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
		
		// The two maps are always appended last, riskMap first and clientInfoMap after it.
		String strtemp = request.createXml("riskMap", createRiskMapXml(request));
		sb.append(strtemp);
		//拼接clientinfo字段
		String strclientInfo = request.createXml("clientInfoMap", createClientInfoMapXml(request));
		sb.append(strclientInfo);
		return sb.toString();
	}
	/**
	 * Produces four riskData elements, each holding a key/value pair, for brush merchant, model,
	 * encryption and ID. createXml has already sent these same values as top-level elements.
	 */
	public String createRiskMapXml(RequestM045 request){
		StringBuffer sbRiskMap = new StringBuffer();
		sbRiskMap.append(request.createXml("riskData", createRiskDataXml(request, "brushMerchant", request.getBrushMerchant())));
		sbRiskMap.append(request.createXml("riskData", createRiskDataXml(request, "brushModel", request.getBrushModel())));
		sbRiskMap.append(request.createXml("riskData", createRiskDataXml(request, "brushEncrypt", request.getBrushEncrypt())));
		sbRiskMap.append(request.createXml("riskData", createRiskDataXml(request, "brushID", request.getBrushID())));	
		return sbRiskMap.toString();
	}
	/**
	 * Returns a key element followed by a value element with no parent; createRiskMapXml wraps
	 * each result in riskData.
	 */
	public String createRiskDataXml(RequestM045 request, String riskDatakey, String riskDatavalue){
		StringBuffer sbRiskData = new StringBuffer();
		sbRiskData.append(request.createXml("key", riskDatakey));
		sbRiskData.append(request.createXml("value", riskDatavalue));
		return sbRiskData.toString();
	
	}
	/**
	 * Emits seven clientInfoData entries in a fixed order from the request's client info. That
	 * object must be non-null, or the first getter call throws a NullPointerException.
	 */
	public String createClientInfoMapXml(RequestM045 request){
		StringBuffer sbClientInfoMap = new StringBuffer();
		sbClientInfoMap.append(request.createXml("clientInfoData", createClientInfoDataXml(request, 
				"swiperType", request.getClientInfo().getSwiperType())));
		sbClientInfoMap.append(request.createXml("clientInfoData", createClientInfoDataXml(request, 
				"swiperSeriesNo", request.getClientInfo().getSwiperSeriesNo())));
		sbClientInfoMap.append(request.createXml("clientInfoData", createClientInfoDataXml(request, 
				"osVersion", request.getClientInfo().getOsVersion())));
		sbClientInfoMap.append(request.createXml("clientInfoData", createClientInfoDataXml(request, 
				"deviceManufacturer", request.getClientInfo().getDeviceManufacturer())));
		sbClientInfoMap.append(request.createXml("clientInfoData", createClientInfoDataXml(request, 
				"deviceType", request.getClientInfo().getDeviceType())));
		sbClientInfoMap.append(request.createXml("clientInfoData", createClientInfoDataXml(request, 
				"deviceResolution", request.getClientInfo().getDeviceResolution())));
		sbClientInfoMap.append(request.createXml("clientInfoData", createClientInfoDataXml(request, 
				"appVersion", request.getClientInfo().getAppVersion())));
		return sbClientInfoMap.toString();
	}
	/**
	 * Uses the same key-then-value layout as createRiskDataXml; createClientInfoMapXml wraps each
	 * result in clientInfoData.
	 */
	private String createClientInfoDataXml(RequestM045 request, String key, String value){
		StringBuffer sbData = new StringBuffer();
		sbData.append(request.createXml("key", key));
		sbData.append(request.createXml("value", value));	
		return sbData.toString();
	}
	/**
	 * 解析后台返回的数据
	 */
	@Override
	public void setResponse(String name, XmlPullParser parser)throws Exception {
		// Recognized reply elements fill the response and others are skipped. stlMerchantId and
		// stlMerchantName are stored as the balance account ID and name, matching the names used
		// on the request side.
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
		else if("stlMerchantId".equals(name))
			response.setBalanceAccountId(new StringBuilder().append(parser.nextText()).toString());
		else if("stlMerchantName".equals(name))
			response.setBalanceAccountName(new StringBuilder().append(parser.nextText()).toString());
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
