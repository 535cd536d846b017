/*
 * Sends terminal, batch, trace, operator, amount and terminal-time fields, and maps a wide set of
 * reply tags into a ResponseM016. The endpoint is the base URL plus the request's path. createXml
 * writes its six fields in a fixed order, and setResponse fills one response field per recognised
 * tag. clear resets the request and response the service holds.
 */
package com.dalvonor.kuaishua.service;

import com.dalvonor.kuaishua.config.GlobalAPIURLs;
import com.dalvonor.kuaishua.service.request.RequestM016;
import com.dalvonor.kuaishua.service.response.ResponseM016;

import org.xmlpull.v1.XmlPullParser;

public class ServiceM016 extends Service<RequestM016, ResponseM016>{
	
	public ServiceM016(RequestM016 requestM016) {
		connecturl = GlobalAPIURLs.baseurl+requestM016.getUrlString();
		setRequest(requestM016);
		setResponse(new ResponseM016());
	}

	@Override
	public String createXml(RequestM016 request) {
		// No field is skipped here, whatever its value; only the append order decides the tag
		// order.
		StringBuffer sb = new StringBuffer();
		sb.append(request.createXml("termId", request.getTermId()));
		sb.append(request.createXml("termTraceNo", request.getTermTraceNO()));
		sb.append(request.createXml("termBatchNo", request.getTermBatchNo()));
		sb.append(request.createXml("termOperId", request.getTermOperId()));
		sb.append(request.createXml("amt", request.getAmt()));
		sb.append(request.createXml("termTxnTime", request.getTermTxnTime()));
		return sb.toString();
	}

	@Override
	public void setResponse(String tagvalue, XmlPullParser xp) throws Exception {
		if("responseCode".equals(tagvalue)){
			response.setResponseCode(new StringBuilder(String.valueOf(xp.nextText())).toString());
		} 
		else if("responseMsg".equals(tagvalue)){
			response.setResponseMsg(new StringBuilder(String.valueOf(xp.nextText())).toString());
		} 
		else if("amt".equals(tagvalue)){
			response.setAmt(new StringBuilder(String.valueOf(xp.nextText())).toString());
		} 
		else if("txnType".equals(tagvalue)){
			response.setTxnType(new StringBuilder(String.valueOf(xp.nextText())).toString());
		}
		else if("termTraceNo".equals(tagvalue)){
			response.setTermTraceNo(new StringBuilder(String.valueOf(xp.nextText())).toString());
		}
		else if("termTxnTime".equals(tagvalue)){
			response.setTermTxnTime(new StringBuilder(String.valueOf(xp.nextText())).toString());
		}
		else if("txnFlag".equals(tagvalue)){
			response.setTxnFlag(new StringBuilder(String.valueOf(xp.nextText())).toString());
		}
		else if("orderId".equals(tagvalue)){
			response.setOrderId(new StringBuilder(String.valueOf(xp.nextText())).toString());
		}
		else if("idTxn".equals(tagvalue)){
			response.setIdTxn(new StringBuilder(String.valueOf(xp.nextText())).toString());
		}
		else if("txnTime".equals(tagvalue)){
			response.setTxnTime(new StringBuilder(String.valueOf(xp.nextText())).toString());
		}
		else if("signFlag".equals(tagvalue)){
			response.setSignFlag(new StringBuilder(String.valueOf(xp.nextText())).toString());
		}
		else if("cardOrg".equals(tagvalue)){
			response.setCardOrg(new StringBuilder(String.valueOf(xp.nextText())).toString());
		}
		else if("errorCode".equals(tagvalue)){
			response.setErrorCode(new StringBuilder(String.valueOf(xp.nextText())).toString());
		}
		else if("errorMsg".equals(tagvalue)){
			response.setErrorMsg(new StringBuilder(String.valueOf(xp.nextText())).toString());
		}
		else if("issuer".equals(tagvalue)){
			response.setIssuer(new StringBuilder(String.valueOf(xp.nextText())).toString());
		}
		else if("authCode".equals(tagvalue)){
			response.setAuthCode(new StringBuilder(String.valueOf(xp.nextText())).toString());
		}
		
	}

	/**
	 * Left empty because every value is stored as its tag is read.
	 */
	@Override
	public void updateResponse(String lastparent) {
		
	}
	/**
	 * Resets response and request, skipping either one if it is null.
	 */
	public void  clear(){
		if(response!=null) response.clear();
		if(request!=null) request.clear();
	}
	
}
