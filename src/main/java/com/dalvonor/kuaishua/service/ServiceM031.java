/*
 * Builds the request body for a card information lookup and reads the reply. The constructor fixes
 * the endpoint from the base URL and the request's path and installs a fresh response. createXml
 * then emits a set of card elements chosen by how the card was read. setResponse is called once
 * per reply element name to copy that element's text into the response, and clear resets both held
 * objects.
 */
package com.dalvonor.kuaishua.service;

import android.text.TextUtils;

import com.dalvonor.kuaishua.config.GlobalAPIURLs;
import com.dalvonor.kuaishua.model.GoodsInfoDataObject;
import com.dalvonor.kuaishua.service.request.RequestM031;
import com.dalvonor.kuaishua.service.response.ResponseM031;

import org.xmlpull.v1.XmlPullParser;

 /**
  * 功能:卡信息查询
  */
public class ServiceM031 extends Service<RequestM031, ResponseM031>{

	public ServiceM031(RequestM031 request){
		// The URL string is joined once here, so the endpoint is settled when the service is
		// built.
		connecturl = GlobalAPIURLs.baseurl + request.getUrlString();
		setRequest(request);
		setResponse(new ResponseM031());
	}
	/**
	 * 解析前台数据
	 */
	@Override
	public String createXml(RequestM031 request) {
		StringBuffer sb = new StringBuffer();
		sb.append(request.createXml("termId", request.getTermId()));
		// termId is always sent. The brush type then picks which card fields follow, and a type
		// matching none of the branches sends termId alone. Each optional field is skipped when
		// TextUtils.isEmpty reports it null or empty.
		if(request.getBrushType() == GoodsInfoDataObject.BRUCH_UNENCRYPT)//非加密
		{
			if(!TextUtils.isEmpty(request.getPan()))
				sb.append(request.createXml("pan", request.getPan()));
			if(!TextUtils.isEmpty(request.getShortPan()))
				sb.append(request.createXml("shortPan", request.getShortPan()));
		}
		else if(request.getBrushType() == GoodsInfoDataObject.BRUCH_ENCRYPT){
			if(!TextUtils.isEmpty(request.getEncTrack()))
				sb.append(request.createXml("encTrack", request.getEncTrack()));
			if(!TextUtils.isEmpty(request.getKsn()))
				sb.append(request.createXml("ksn", request.getKsn()));
		}
		else if(request.getBrushType() == GoodsInfoDataObject.BRUCH_ENCRYPT_KEYBOARD)
		{
			if(!TextUtils.isEmpty(request.getPan()))
				sb.append(request.createXml("pan", request.getPan()));
			if(!TextUtils.isEmpty(request.getCardId()))
				sb.append(request.createXml("cardId", request.getCardId()));
			if(!TextUtils.isEmpty(request.getPanDisperseFactor()))
				sb.append(request.createXml("panDisperseFactor", request.getPanDisperseFactor()));
		}
		else if(request.getBrushType() == GoodsInfoDataObject.BRUCH_BLUETOOTH_FOUR || request.getBrushType() == GoodsInfoDataObject.BRUCH_BLUETOOTH_FIVE)
		{
			if(!TextUtils.isEmpty(request.getPan()))
				sb.append(request.createXml("pan", request.getPan()));
			if(!TextUtils.isEmpty(request.getShortPan()))
				sb.append(request.createXml("shortPan", request.getShortPan()));
			if(!TextUtils.isEmpty(request.getEncTrack()))
				sb.append(request.createXml("encTrack", request.getEncTrack()));
			
			// ksn is sent here only together with a non-empty encTrack, unlike the plain encrypted
			// branch, where it is sent on its own.
			if(!TextUtils.isEmpty(request.getKsn()) && !TextUtils.isEmpty(request.getEncTrack()))
				sb.append(request.createXml("ksn", request.getKsn()));
			// panBluetooth carries the brush type plus one as decimal text: a type value of 7, for
			// instance, would be sent as 8.
			sb.append(request.createXml("panBluetooth", String.valueOf(request.getBrushType() + 1)));
		}
		return sb.toString();
	}
	/**
	 * Returns a key element followed by a value element, with no enclosing element of its own.
	 */
	public String createRiskDataXml(RequestM031 request, String riskDatakey, String riskDatavalue){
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
		// Element names not listed are ignored. ddp is stored as Ddppay and pan as the card
		// number, so reply names and setter names differ. nextText reads the element's text and
		// leaves the parser on its end tag.
		if("responseCode".equals(name))
			response.setResponseCode(new StringBuilder().append(parser.nextText()).toString());
		else if("responseMsg".equals(name))
			response.setResponseMsg(new StringBuilder().append(parser.nextText()).toString());
		else if("email".equals(name))
			response.setEmail(new StringBuilder().append(parser.nextText()).toString());
		else if("phoneNo".equals(name))
			response.setPhoneNo(new StringBuilder().append(parser.nextText()).toString());
		else if("ddp".equals(name))
			response.setDdppay(new StringBuilder().append(parser.nextText()).toString());
		else if("pan".equals(name))
			response.setCardNo(new StringBuilder().append(parser.nextText()).toString());
	}

	@Override
	public void updateResponse(String name) {
	}
	
	/**
	 * Each object is checked for null before it is cleared.
	 */
	public void clear(){
		if(response != null)
			response.clear();
		
		if(request != null)
			request.clear();
	}
}
