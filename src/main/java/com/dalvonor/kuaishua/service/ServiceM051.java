/*
 * Sends a request with no body elements and parses a reply with scalar tags plus two lists,
 * brushList and appList. Each list becomes a map from a type text to a list of version strings.
 * For the list tags, setResponse walks the parser itself instead of using nextText, and on return
 * the parser sits on that list's end tag.
 */
package com.dalvonor.kuaishua.service;

import com.dalvonor.kuaishua.config.GlobalAPIURLs;
import com.dalvonor.kuaishua.service.request.RequestM051;
import com.dalvonor.kuaishua.service.response.ResponseM051;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class ServiceM051 extends Service<RequestM051, ResponseM051> {

	public ServiceM051(RequestM051 reqData) {
		super();
		connecturl = GlobalAPIURLs.baseurl + reqData.getUrlString();
		setRequest(reqData);
		setResponse(new ResponseM051());
	}

	/**
	 * 在方法里拼接请求报文对象的xml拼接字符串
	 * 
	 * @param reqData
	 * @return
	 */
	@Override
	public String createXml(RequestM051 reqData) {
		// No elements are appended, so the body this method builds is an empty string.
		StringBuffer sb = new StringBuffer();

		return sb.toString();
	}

	/**
	 * 用于取值给响应对象设值的方法
	 * 
	 * @param tag
	 * @param xmlPullParser
	 * @throws Exception
	 */
	@Override
	public void setResponse(String tag, XmlPullParser xmlPullParser) throws Exception {
		if ("responseCode".equals(tag)) {
			response.setResponseCode(xmlPullParser.nextText() + "");
		} else if ("responseMsg".equals(tag)) {
			response.setResponseMsg(xmlPullParser.nextText() + "");
		} else if ("orderManual".equals(tag)) {
			response.setOrderManual(xmlPullParser.nextText() + "");
		} else if ("orderOqs".equals(tag)) {
			response.setOrderOqs(xmlPullParser.nextText() + "");
		} else if ("orderUrl".equals(tag)) {
			response.setOrderUrl(xmlPullParser.nextText() + "");
		} else if ("ddp".equals(tag)) {
			response.setDdp(xmlPullParser.nextText() + "");
		} else if ("cloud".equals(tag)) {
			response.setCloud(xmlPullParser.nextText() + "");
		} else if ("orderPeOqs".equals(tag)) {
			response.setOrderPeOqs(xmlPullParser.nextText() + "");
		}else if ("brushList".equals(tag)) {
			String currentTag = null;
			// Moves past the brushList start tag, so the first event seen is its first child or
			// whitespace text.
			int eventType = xmlPullParser.next();
			String param = null;
			// A new map is made each time a brushList tag is handled.
			HashMap<String, List<String>> brushListMap = new HashMap<String, List<String>>();
			response.setBrushListMap(brushListMap);
			List<String> infoString = null;
			// read until the closing brushList tag
			while (eventType == XmlPullParser.START_TAG || !"brushList".equals(xmlPullParser.getName())) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					currentTag = xmlPullParser.getName();
					// Each brush start tag begins a new value list for that entry.
					if ("brush" .equals(currentTag)) {
						infoString = new ArrayList<String>();
					}
					break;
				case XmlPullParser.END_TAG:
					if ("brush" .equals(xmlPullParser.getName())) {
						// The entry is stored when its brush element closes; a later brush with
						// the same brushType text replaces the earlier entry in the HashMap.
						brushListMap.put(param, infoString);
					}
					break;
				case XmlPullParser.TEXT:
					String textContent = xmlPullParser.getText();

					// brushType text becomes the key, and fwVersion then fwVersionUrl texts are
					// added in document order. For example, brushType A, fwVersion 1.2 and
					// fwVersionUrl u give A -> [1.2, u].
					if ("brushType".equals(currentTag)) {
						param = textContent;
					}else if("fwVersion" .equals(currentTag)){
						infoString.add(textContent);
					}else if("fwVersionUrl" .equals(currentTag)){
						infoString.add(textContent);
					}
					break;
				}
				// next() runs after every event, including a brush end tag, so the walk continues
				// until the list's own end tag.
				eventType = xmlPullParser.next();
			}
		}else if ("appList".equals(tag)) {
			String currentTag = null;
			int eventType = xmlPullParser.next();
			String param = null;
			HashMap<String, List<String>> appUpdateListMap = new HashMap<String, List<String>>();
			response.setappUpateListMap(appUpdateListMap);
			List<String> infoString = null;
			// read until the closing appList tag
			while (eventType == XmlPullParser.START_TAG || !"appList".equals(xmlPullParser.getName())) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					currentTag = xmlPullParser.getName();
					if ("app" .equals(currentTag)) {
						infoString = new ArrayList<String>();
					}
					break;
				case XmlPullParser.END_TAG:
					if ("app" .equals(xmlPullParser.getName())) {
						appUpdateListMap.put(param, infoString);
					}
					break;
				case XmlPullParser.TEXT:
					String textContent = xmlPullParser.getText();

					if ("osType".equals(currentTag)) {
						param = textContent;
					}else if("appVersion".equals(currentTag)){
						infoString.add(textContent);
					}else if("appVersionUrl".equals(currentTag)){
						infoString.add(textContent);
					}
					break;
				}
				eventType = xmlPullParser.next();
			}
			
		}
	}

	/**
	 * Nothing needs doing after a tag is parsed, so this is empty.
	 */
	@Override
	public void updateResponse(String tag) {

	}

	/**
	 * A null response or request is skipped; the response is cleared before the request.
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
