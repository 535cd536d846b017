/*
 * Builds and parses a same-day cancellation request. The body carries terminal, card, customer,
 * location and amount fields plus origIdTxn, an optional PIN block, and a riskMap nested as
 * riskMap, riskData, then key and value. The reply fills the transaction id, time, authorization
 * code, card organization and issuer.
 */
package com.dalvonor.kuaishua.service;

import android.text.TextUtils;

import com.dalvonor.kuaishua.config.GlobalAPIURLs;
import com.dalvonor.kuaishua.config.GlobalConfig;
import com.dalvonor.kuaishua.service.request.RequestM028;
import com.dalvonor.kuaishua.service.response.ResponseM028;

import org.xmlpull.v1.XmlPullParser;

/**
 * 取消类当日交易  接口M028 
 *
 *
 */
public class ServiceM028 extends Service<RequestM028, ResponseM028>{
	
	public ServiceM028(RequestM028 request){
		connecturl=GlobalAPIURLs.baseurl + request.getUrlString();
        this.setRequest(request);
        this.setResponse(new ResponseM028());
	}

	@Override
	public String createXml(RequestM028 request) {
		StringBuffer sb = new StringBuffer();
		String strtemp = "";
		sb.append(request.createXml("termId", request.getTermId()));
		sb.append(request.createXml("termTraceNo", request.getTermTraceNO()));
		sb.append(request.createXml("termBatchNo", request.getTermBatchNo()));
		sb.append(request.createXml("termOperId",	request.getTermOperId()));
		sb.append(request.createXml("termTxnTime", request.getTermTxnTime()));
		sb.append(request.createXml("pan", request.getPan()));
		
		// The PIN block is placed between pan and phoneNo, earlier than in the purchase body. It
		// uses the same gate: hasPin exactly "1" and a non-empty PIN, with a secret element of 1
		// first when GlobalConfig.SECURITY is on.
		if(!TextUtils.isEmpty(request.getHasPin()) && request.getHasPin().equals("1") && !TextUtils.isEmpty(request.getPin())){
			if( GlobalConfig.SECURITY ){
				sb.append(request.createXml("secret", String.valueOf(1)));
			}
			sb.append(request.createXml("pin", request.getPin()));
		}
		
		// The remaining fields are unconditional; hasPin is still sent even when the PIN block
		// above was skipped.
		sb.append(request.createXml("phoneNo", request.getPhoneNo()));
		sb.append(request.createXml("hasPin",	request.getHasPin()));
		sb.append(request.createXml("encTrack",request.getEncTrack()));
		sb.append(request.createXml("ksn", request.getKsn()));	
		sb.append(request.createXml("holderName", request.getCustomerName()));
		sb.append(request.createXml("idType", request.getCustomerPapersType()));
		sb.append(request.createXml("id", request.getCustomerPapersID()));
		sb.append(request.createXml("email", request.getCustomerEmail()));
		sb.append(request.createXml("longitude", request.getLongitude()));
		sb.append(request.createXml("latitude", request.getLatitude()));
		sb.append(request.createXml("srvCode", request.getSrvCode()));
		sb.append(request.createXml("amt", request.getAmt()));
		// origIdTxn is taken from the request unchanged and is the last flat field; riskMap closes
		// the body.
		sb.append(request.createXml("origIdTxn", request.getOrigIdTxn()));
		strtemp = createRiskMapXml(request);
		strtemp = request.createXml("riskMap", strtemp);
		sb.append(strtemp);
		return sb.toString();
	}
	
	/**
	 * 把风险数据字段信息封装成RiskMap
	 * @param request
	 * @return
	 */
	public String createRiskMapXml(RequestM028 request){
		// The four brush values become riskData entries in a fixed order, and their values are
		// passed through without an emptiness check.
		String strKey = "", strValue = "";
		StringBuffer sbRiskMap = new StringBuffer();
		
		strKey = "brushMerchant";
		strValue = request.getBrushMerchant();
		strValue = createRiskDataXml(request, strKey, strValue);
		sbRiskMap.append(request.createXml("riskData", strValue));
		
		strKey = "brushModel";
		strValue = request.getBrushModel();
		strValue = createRiskDataXml(request, strKey, strValue);
		sbRiskMap.append(request.createXml("riskData", strValue));
		
		strKey = "brushEncrypt";
		strValue = request.getBrushEncrypt();
		strValue = createRiskDataXml(request, strKey, strValue);
		sbRiskMap.append(request.createXml("riskData", strValue));
		
		strKey = "brushID";
		strValue = request.getBrushID();
		strValue = createRiskDataXml(request, strKey, strValue);
		sbRiskMap.append(request.createXml("riskData", strValue));
		
		return sbRiskMap.toString();
	}
	
	/**
	 * Returns an unwrapped key/value pair; createRiskMapXml supplies the riskData element around
	 * it.
	 */
	public String createRiskDataXml(RequestM028 request, String riskDatakey, String riskDatavalue){
		StringBuffer sbRiskData = new StringBuffer();
		sbRiskData.append(request.createXml("key", riskDatakey));
		sbRiskData.append(request.createXml("value", riskDatavalue));
		return sbRiskData.toString();
	}

	@Override
	public void setResponse(String attr, XmlPullParser parser) throws Exception {
		// Only these seven element names are read; any others are left for the caller's parsing
		// loop.
		if("responseCode".equals(attr)){
			response.setResponseCode(parser.nextText()+"");													//响应码
		}else if("responseMsg".equals(attr)){
			response.setResponseMsg(parser.nextText()+"");													//响应描述
		}else if("idTxn".equals(attr)){
			response.setIdTxn(parser.nextText()+"");
		}else if("txnTime".equals(attr)){
			response.setTxnTime(parser.nextText()+"");
		}else if("authCode".equals(attr)){
			response.setAuthCode(parser.nextText()+"");
		}else if("cardOrg".equals(attr)){
			response.setCardOrg(parser.nextText()+"");
		}else if("issuer".equals(attr)){
			response.setIssuer(parser.nextText()+"");
		}
	}

	@Override
	public void updateResponse(String attr) {
		
	}

	/**
	 * The request and the response are each cleared only when non-null.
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
