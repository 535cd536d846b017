/*
 * Builds the outgoing request body from the request's fields in a fixed order, adding an optional
 * origAuthCode and ending with a riskMap of four riskData key/value entries, and then fills a
 * ResponseM067 from named reply tags. The constructor sets the URL and installs the request and an
 * empty response before any parsing. The response mapping also reads productName, which passes
 * through KuaishuaTools.exchangeSpecialString, and orderId. clear resets both objects, skipping
 * either one that is null.
 */
package com.dalvonor.kuaishua.service;

import android.text.TextUtils;

import com.dalvonor.kuaishua.config.GlobalAPIURLs;
import com.dalvonor.kuaishua.service.request.RequestM067;
import com.dalvonor.kuaishua.service.response.ResponseM067;
import com.dalvonor.kuaishua.tools.KuaishuaTools;
import com.dalvonor.kuaishua.tools.LogCat;

import org.xmlpull.v1.XmlPullParser;

public class ServiceM067 extends Service<RequestM067, ResponseM067>{
	
	public ServiceM067(final RequestM067 request){
		
		// The URL is concatenated once here, so a later change to the request's path does not
		// affect this service.
		this.connecturl = GlobalAPIURLs.baseurl + request.getUrlString();
		this.setRequest(request);
		// An empty response must exist before setResponse(name, parser) runs, because every
		// matched tag writes into it.
		this.setResponse(new ResponseM067());
	}

	@Override
	public String createXml(RequestM067 request) {
		
		// The sequence differs from the sibling service: panBluetooth comes before the customer
		// fields, and orderId comes after origIdTxn.
		StringBuffer sb = new StringBuffer();
		
		
		sb.append(request.createXml("termId", request.getTermId()));
		sb.append(request.createXml("termTraceNo", request.getTermTraceNO()));
		sb.append(request.createXml("termBatchNo", request.getTermBatchNo()));
		sb.append(request.createXml("termOperId", request.getTermOperId()));
		sb.append(request.createXml("termTxnTime", request.getTermTxnTime()));
		
		sb.append(request.createXml("pan", request.getPan()));
		sb.append(request.createXml("encTrack", request.getEncTrack()));
		sb.append(request.createXml("ksn", request.getKsn()));
		// pin is added only when hasPin equals "1", and a null, empty or other value skips it;
		// hasPin is still sent after phoneNo either way.
		if (!TextUtils.isEmpty(request.getHasPin()) && request.getHasPin().equals("1")) {
			sb.append(request.createXml("pin", request.getPin()));
		}
		
		
		sb.append(request.createXml("phoneNo", request.getPhoneNo()));
		sb.append(request.createXml("hasPin", request.getHasPin()));
		//磁道三数据
		if (!TextUtils.isEmpty(request.getTrack3())) {
			sb.append(request.createXml("track3", request.getTrack3()));
		}
		
		// One is added before conversion to text, so a numeric brush type of 1 is sent as "2".
		sb.append(request.createXml("panBluetooth", String.valueOf(request.getBrushType() + 1)));
		
		//客户信息
		sb.append(request.createXml("holderName", request.getCustomerName()));
		sb.append(request.createXml("idType", request.getCustomerPapersType()));
		sb.append(request.createXml("id", request.getCustomerPapersID()));
		sb.append(request.createXml("email", request.getCustomerEmail()));
		
		sb.append(request.createXml("longitude", request.getLongitude()));
		sb.append(request.createXml("latitude", request.getLatitude()));
		sb.append(request.createXml("srvCode", request.getSrvCode()));
		sb.append(request.createXml("amt", request.getAmt()));
		sb.append(request.createXml("origIdTxn", request.getOrigIdTxn()));
		sb.append(request.createXml("orderId", request.getOrderId()));
		// origAuthCode is the only optional field appended before the IC block, and it is left out
		// when null or empty.
		if (!TextUtils.isEmpty(request.getOrigAuthCode())) {
			sb.append(request.createXml("origAuthCode", request.getOrigAuthCode()));	
		}
		
		// For the serial number, transaction data and expiry date, the logs show only whether each
		// is present, while the other three values are logged as they are.
		LogCat.e("ServiceM067()","IC_INPUTMODE = "+request.getInputMode());
		LogCat.e("ServiceM067()","IC_ICSERINO present = "+!TextUtils.isEmpty(request.getIcSerino()));
		LogCat.e("ServiceM067()","ICTRANSDATA present = "+!TextUtils.isEmpty(request.getIcTransData()));
		LogCat.e("ServiceM067()","TERMREADCAPABILITY = "+request.getTermReadCapability());
		LogCat.e("ServiceM067()","ICCONDCODE = "+request.getIcCondCode());
		LogCat.e("ServiceM067()","ICEXPIRDATE present = "+!TextUtils.isEmpty(request.getIcExpirDate()));
		// IC fields are appended only when non-empty, and the expiry value is sent under the tag
		// expireDate.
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
		// The riskMap always comes after every other field in the body.
		String strtemp = request.createXml("riskMap", createRiskMapXml(request));
		sb.append(strtemp);
		
		return sb.toString();
	}
	
	
	/**
	 * 生成riskMap大段xml
	 */
	public String createRiskMapXml(RequestM067 request){
		
		StringBuffer sbRiskMap = new StringBuffer();
		
		// The four brush values become riskData entries in this order, and the entries are written
		// even when a value is empty.
		sbRiskMap.append(request.createXml("riskData",createRiskDataXml(request,"brushMerchant",request.getBrushMerchant())));
		sbRiskMap.append(request.createXml("riskData",createRiskDataXml(request,"brushModel",request.getBrushModel())));
		sbRiskMap.append(request.createXml("riskData",createRiskDataXml(request,"brushEncrypt",request.getBrushEncrypt())));
		sbRiskMap.append(request.createXml("riskData",createRiskDataXml(request,"brushID",request.getBrushID())));
		
		return sbRiskMap.toString();
	}
	
	/**
	 * 生成riskData的xml
	 */
	public String createRiskDataXml(RequestM067 request,String riskDatakey,String riskDatavalue){
		
		StringBuffer sbRiskData = new StringBuffer();
		
		// Each fragment puts key before value.
		sbRiskData.append(request.createXml("key", riskDatakey));
		sbRiskData.append(request.createXml("value", riskDatavalue));
		
		return sbRiskData.toString();
	}

	@Override
	public void setResponse(String name ,  XmlPullParser mParser) throws Exception{

		// Unlisted tags are ignored and the parser is left where it is. Matched tags take their
		// text with nextText, which has to be called while the parser sits on that tag's start
		// tag.
		if ("responseCode".equals(name)) {
			response.setResponseCode(new StringBuilder().append( mParser.nextText()).toString());
		}else if ("responseMsg".equals(name)) {
			response.setResponseMsg(new StringBuilder().append( mParser.nextText()).toString());
		}else if ("idTxn".equals(name)) {
			response.setIdTxn(new StringBuilder().append( mParser.nextText()).toString());
		}
		else if ("txnTime".equals(name)) {
			response.setTxnTime(new StringBuilder().append( mParser.nextText()).toString());
		}
		else if ("authCode".equals(name)) {
			response.setAuthCode(new StringBuilder().append( mParser.nextText()).toString());
		}
		else if ("cardOrg".equals(name)) {
			response.setCardOrg(new StringBuilder().append( mParser.nextText()).toString());
		}
		else if ("issuer".equals(name)) {
			response.setIssuer(new StringBuilder().append( mParser.nextText()).toString());
		}
		else if ("productName".equals(name)) {
			// productName alone goes through exchangeSpecialString with the flag true before it is
			// stored, and the other tags are stored as read.
			response.setProductName(KuaishuaTools.exchangeSpecialString(new StringBuilder().append( mParser.nextText()).toString(),true));
		}
		else if ("orderId".equals(name)) {
			response.setOrderId(new StringBuilder().append( mParser.nextText()).toString());
		}
	}

	/**
	 * Empty override, so the parsed response gets no further processing.
	 */
	@Override
	public void updateResponse(String requestName) {
		
	}

	/**
	 * Each of response and request is checked for null before its own clear is called.
	 */
	public void clear() {
		if(null != response){
			response.clear();
		}
		if(null != request){
			request.clear();
		}
	}
}
