/*
 * Builds the body of a purchase request and parses the reply into a ResponseM027. Beyond the flat
 * card, customer, location and amount fields, createXml adds some elements only when their values
 * are non-empty, adds a PIN block gated by hasPin, and appends two nested maps. createRiskMapXml
 * turns the card reader's merchant, model, encryption and ID values into riskMap entries.
 * createClientInfoMapXml turns the request's client info into clientInfoMap entries, each a
 * key/value pair built by a small helper and wrapped in its own element. The reply parser stores
 * the transaction id, time, authorization code, card organization, issuer and settlement merchant
 * fields.
 */
package com.dalvonor.kuaishua.service;

import android.text.TextUtils;

import com.dalvonor.kuaishua.IApplication;
import com.dalvonor.kuaishua.config.GlobalAPIURLs;
import com.dalvonor.kuaishua.config.GlobalConfig;
import com.dalvonor.kuaishua.service.request.RequestM027;
import com.dalvonor.kuaishua.service.response.ResponseM027;

import org.xmlpull.v1.XmlPullParser;

/**
 * 消费交易接口M027
 *
 *
 */
public class ServiceM027 extends Service<RequestM027, ResponseM027>{
	
	public ServiceM027(RequestM027 request){
		connecturl=GlobalAPIURLs.baseurl + request.getUrlString();
        this.setRequest(request);
        this.setResponse(new ResponseM027());
	}

	@Override
	public String createXml(RequestM027 request) {
		StringBuffer sb = new StringBuffer();
		// strtemp is reused: each nested map is first built as bare entries, then wrapped in its
		// map element before being appended.
		String strtemp = "";
		sb.append(request.createXml("termId", request.getTermId()));
		sb.append(request.createXml("termTraceNo", request.getTermTraceNO()));
		sb.append(request.createXml("termBatchNo", request.getTermBatchNo()));
		sb.append(request.createXml("termOperId",	request.getTermOperId()));
		sb.append(request.createXml("termTxnTime", request.getTermTxnTime()));
		sb.append(request.createXml("pan", request.getPan()));
		sb.append(request.createXml("phoneNo", request.getPhoneNo()));
		sb.append(request.createXml("hasPin",	request.getHasPin()));
		sb.append(request.createXml("encTrack",request.getEncTrack()));
		sb.append(request.createXml("ksn", request.getKsn()));	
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
		
		// appendData comes from the application's shared preferences, not from the request. It is
		// sent only when the "thirdapk" preference holds exactly "thirdapk" and appendData is
		// non-empty. The "" default keeps the equals call working when the key is absent.
		if(IApplication.getSharePreferences().getString("thirdapk", "").equals("thirdapk")){
			String appendData = IApplication.getSharePreferences().getString("appendData", "");
			if(!TextUtils.isEmpty(appendData)){
				sb.append(request.createXml("appendData", appendData));
			}
		}
		// Each optional field is skipped when it is null or empty, so the server then sees no
		// element at all. The balance account name and id go out under the wire names
		// stlMerchantName and stlMerchantId.
		if(!TextUtils.isEmpty(request.getMerchantName())){
			sb.append(request.createXml("merchantName", request.getMerchantName()));
		}
		
		if(!TextUtils.isEmpty(request.getBalanceAccountName())){
			sb.append(request.createXml("stlMerchantName", request.getBalanceAccountName()));
		}
		
		if(!TextUtils.isEmpty(request.getBalanceAccountID())){
			sb.append(request.createXml("stlMerchantId", request.getBalanceAccountID()));
		}
		
		if(!TextUtils.isEmpty(request.getBillId())){
			sb.append(request.createXml("billId", request.getBillId()));
		}
		
		if (!TextUtils.isEmpty(request.getPolicyHolderName())){
			sb.append(request.createXml("policyHolderName", request.getPolicyHolderName()));
		}
		
		// The PIN is sent only when hasPin is exactly "1" and a PIN is present. For example,
		// hasPin "1" with an empty PIN sends neither secret nor pin, while the hasPin element
		// above still reads "1". With GlobalConfig.SECURITY on, a secret element with value 1
		// precedes the pin.
		if(!TextUtils.isEmpty(request.getHasPin()) && request.getHasPin().equals("1") && !TextUtils.isEmpty(request.getPin())){
			if( GlobalConfig.SECURITY ){
				sb.append(request.createXml("secret", String.valueOf(1)));
			}
			sb.append(request.createXml("pin", request.getPin()));
		}
		
		// The nesting is riskMap, then riskData, then key and value; the same four brush values
		// were also sent as flat elements above.
		strtemp = createRiskMapXml(request);
		strtemp = request.createXml("riskMap", strtemp);
		sb.append(strtemp);
		
		// clientInfoMap comes last and follows the same nesting, with clientInfoData entries.
		strtemp = createClientInfoMapXml(request);
		strtemp = request.createXml("clientInfoMap", strtemp);
		sb.append(strtemp);
		
		return sb.toString();
	}
	
	/**
	 * 把风险数据字段信息封装成RiskMap
	 * @param request
	 * @return
	 */
	public String createRiskMapXml(RequestM027 request){
		// Exactly four riskData entries are emitted in a fixed order, and each getter's value is
		// passed on as returned, with no emptiness check.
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
	 * Returns a key element followed by a value element with no enclosing tag; the caller wraps
	 * the pair in riskData.
	 */
	public String createRiskDataXml(RequestM027 request, String riskDatakey, String riskDatavalue){
		StringBuffer sbRiskData = new StringBuffer();
		sbRiskData.append(request.createXml("key", riskDatakey));
		sbRiskData.append(request.createXml("value", riskDatavalue));
		return sbRiskData.toString();
	}
	
	/**
	 * 把客户端的基本信息封装成ClientInfoMap
	 * @param request
	 * @return
	 */
	public String createClientInfoMapXml(RequestM027 request){
		// Seven entries are emitted in the numbered order. Every value is read through
		// request.getClientInfo(), so that object must be set before createXml runs, or the first
		// call here throws a NullPointerException.
		String strKey = "", strValue = "";
		StringBuffer sbClientInfoMap = new StringBuffer();
		
		/**
		 * 1、刷卡器类型
		 */
		strKey = "swiperType";
		strValue = request.getClientInfo().getSwiperType();
		strValue = createClientInfoDataXml(request, strKey, strValue);
		sbClientInfoMap.append(request.createXml("clientInfoData", strValue));
		
		/**
		 * 2、刷卡器序列号
		 */
		strKey = "swiperSeriesNo";
		strValue = request.getClientInfo().getSwiperSeriesNo();
		strValue = createClientInfoDataXml(request, strKey, strValue);
		sbClientInfoMap.append(request.createXml("clientInfoData", strValue));
		
		/**
		 * 3、终端手机操作系统版本号
		 */
		strKey = "osVersion";
		strValue = request.getClientInfo().getOsVersion();
		strValue = createClientInfoDataXml(request, strKey, strValue);
		sbClientInfoMap.append(request.createXml("clientInfoData", strValue));
		
		/**
		 * 4、手机生产商
		 */
		strKey = "deviceManufacturer";
		strValue = request.getClientInfo().getDeviceManufacturer();
		strValue = createClientInfoDataXml(request, strKey, strValue);
		sbClientInfoMap.append(request.createXml("clientInfoData", strValue));
		
		/**
		 * 5、终端手机型号
		 */
		strKey = "deviceType";
		strValue = request.getClientInfo().getDeviceType();
		strValue = createClientInfoDataXml(request, strKey, strValue);
		sbClientInfoMap.append(request.createXml("clientInfoData", strValue));
		
		/**
		 * 6、终端屏幕分辨率
		 */
		strKey = "deviceResolution";
		strValue = request.getClientInfo().getDeviceResolution();
		strValue = createClientInfoDataXml(request, strKey, strValue);
		sbClientInfoMap.append(request.createXml("clientInfoData", strValue));
		
		/**
		 * 7、软件版本号
		 */
		strKey = "appVersion";
		strValue = request.getClientInfo().getAppVersion();
		strValue = createClientInfoDataXml(request, strKey, strValue);
		sbClientInfoMap.append(request.createXml("clientInfoData", strValue));
		
		return sbClientInfoMap.toString();
	}
	
	/**
	 * Produces the same key-then-value layout as createRiskDataXml, and its caller wraps the pair
	 * in clientInfoData instead.
	 */
	private String  createClientInfoDataXml(RequestM027 request , String key, String value){
		StringBuffer sbData = new StringBuffer();
		sbData.append(request.createXml("key", key));
		sbData.append(request.createXml("value", value));
		
		return sbData.toString();
	}

	@Override
	public void setResponse(String attr, XmlPullParser parser) throws Exception {
		// stlMerchantId and stlMerchantName map back onto the balance account setters, mirroring
		// their names in the request; productName and orderId are not read here.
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
		}else if("stlMerchantId".equals(attr)){
			response.setBalanceAccountId(parser.nextText()+"");
		}else if("stlMerchantName".equals(attr)){
			response.setBalanceAccountName(parser.nextText()+"");
		}
	}

	@Override
	public void updateResponse(String attr) {	}

	/**
	 * The request and the response are cleared independently, each only if it is non-null.
	 */
	public void clear(){
		if (response != null) {
			response.clear();
		}
		if (request != null) {
			request.clear();
		}
	}

}
