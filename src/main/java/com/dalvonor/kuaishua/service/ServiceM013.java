/*
 * Builds the body for a request that refers to an earlier transaction through origIdTxn. It reuses
 * the terminal, card, customer and amount fields and a riskMap of four riskData pairs, with no
 * clientInfoMap and none of the optional merchant, bill or order fields. The constructor sets
 * connecturl, the request and an empty ResponseM013, so handle can run straight away. Replies fill
 * seven response fields from their start tags.
 */
package com.dalvonor.kuaishua.service;

import android.text.TextUtils;

import com.dalvonor.kuaishua.config.GlobalAPIURLs;
import com.dalvonor.kuaishua.config.GlobalConfig;
import com.dalvonor.kuaishua.service.request.RequestM013;
import com.dalvonor.kuaishua.service.response.ResponseM013;

import org.xmlpull.v1.XmlPullParser;

public class ServiceM013 extends Service<RequestM013, ResponseM013> {

    /**
     * The URL is the base URL plus the request's own path, so the instance is ready for handle
     * once constructed.
     */
    public ServiceM013(RequestM013 request) {
        super();
        connecturl = GlobalAPIURLs.baseurl + request.getUrlString();
        setRequest(request);
        ResponseM013 response = new ResponseM013();
        setResponse(response);
    }

    /**
     * Element order is the order sent and signed. Unlike ServiceM012, the secret and pin pair
     * comes right after pan, ahead of phoneNo and hasPin.
     */
    @Override
    public String createXml(RequestM013 request) {
        StringBuffer xmlstr = new StringBuffer();
        xmlstr.append(request.createXml("termId",
                request.getTermId()));
        xmlstr.append(request.createXml("termTraceNo",
                request.getTermTraceNO()));
        xmlstr.append(request.createXml("termBatchNo",
                request.getTermBatchNo()));
        xmlstr.append(request.createXml("termOperId",
                request.getTermOperId()));
        xmlstr.append(request.createXml("termTxnTime",
                request.getTermTxnTime()));
        xmlstr.append(request.createXml("pan",
                request.getPan()));


        // pin is sent only when hasPin is "1" and a pin is set; secret with value 1 precedes it
        // only when GlobalConfig.SECURITY is on.
        if (!TextUtils.isEmpty(request.getHasPin()))
        {
            if (request.getHasPin().equals("1")) {
                if (!TextUtils.isEmpty(request.getPin()))
                {
                    if (GlobalConfig.SECURITY) {
                        xmlstr.append(request.createXml("secret",
                                String.valueOf(1)));
                    }
                    xmlstr.append(request.createXml("pin",
                            request.getPin()));
                }
            }

        }

        xmlstr.append(request.createXml("phoneNo",
                request.getPhoneNo()));
        xmlstr.append(request.createXml("hasPin",
                request.getHasPin()));
        xmlstr.append(request.createXml("track2",
                request.getTrack2()));
        // track3 is the only card field skipped when empty.
        if (!TextUtils.isEmpty(request.getTrack3())) {
            xmlstr.append(request.createXml("track3",
                    request.getTrack3()));
        }
        xmlstr.append(request.createXml("holderName",
                request.getCustomerName()));
        xmlstr.append(request.createXml("idType",
                request.getCustomerPapersType()));

        xmlstr.append(request.createXml("id",
                request.getCustomerPapersID()));
        xmlstr.append(request.createXml("email",
                request.getCustomerEmail()));
        xmlstr.append(request.createXml("longitude",
                request.getLongitude()));
        xmlstr.append(request.createXml("latitude",
                request.getLatitude()));
        xmlstr.append(request.createXml("srvCode",
                request.getSrvCode()));
        xmlstr.append(request.createXml("amt",
                request.getAmt()));

        // origIdTxn is appended even when empty, and the riskMap follows as the last element.
        xmlstr.append(request.createXml("origIdTxn",
                request.getOrigIdTxn()));

        String strtemp = request.createXml("riskMap",
                createRiskMapXml(request));
        xmlstr.append(strtemp);
        return xmlstr.toString();
    }

    /**
     * Four riskData entries in fixed order, each a key element followed by a value element built
     * by createRiskDataXml.
     */
    public String createRiskMapXml(RequestM013 request) {
        StringBuffer sbRiskMap = new StringBuffer();
        String strXml = request.createXml("riskData",
                createRiskDataXml(request, "brushMerchant",
                        request.getBrushMerchant()));
        sbRiskMap.append(strXml);
        strXml = request.createXml("riskData",
                createRiskDataXml(request, "brushModel",
                        request.getBrushModel()));
        sbRiskMap.append(strXml);
        strXml = request.createXml("riskData",
                createRiskDataXml(request, "brushEncrypt",
                        request.getBrushEncrypt()));
        sbRiskMap.append(strXml);
        strXml = request.createXml("riskData",
                createRiskDataXml(request, "brushID",
                        request.getBrushID()));
        sbRiskMap.append(strXml);
        return sbRiskMap.toString();
    }

    /**
     * The third parameter holds the value for whatever key is given, not only brushMerchant.
     */
    public String createRiskDataXml(RequestM013 request,
            String riskDatakey, String brushMerchant) {
        StringBuffer sbRiskData = new StringBuffer();
        sbRiskData.append(request.createXml("key",
                riskDatakey));
        sbRiskData.append(request.createXml("value",
                brushMerchant));
        return sbRiskData.toString();
    }

    /**
     * Reads text for seven known tags with nextText and ignores all others. Unlike ServiceM012,
     * stlMerchantId and stlMerchantName in a reply are not captured.
     */
    @Override
    public void setResponse(String elementName, XmlPullParser parser)
            throws Exception {
        if ("responseCode".equals(elementName)) {
            response.setResponseCode("" + parser.nextText());
        }
        else if ("responseMsg".equals(elementName)) {
            response.setResponseMsg("" + parser.nextText());
        }
        else if ("idTxn".equals(elementName)) {
            response.setIdTxn("" + parser.nextText());
        }
        else if ("txnTime".equals(elementName)) {
            response.setTxnTime("" + parser.nextText());
        }
        else if ("authCode".equals(elementName)) {
            response.setAuthCode("" + parser.nextText());
        }
        else if ("cardOrg".equals(elementName)) {
            response.setCardOrg("" + parser.nextText());
        }
        else if ("issuer".equals(elementName)) {
            response.setIssuer("" + parser.nextText());
        }
    }

    /**
     * Nothing happens on end tags, since every field is read at its start tag.
     */
    @Override
    public void updateResponse(String elementName) {

    }

    /**
     * Clears the response and then the request, skipping either one that is null.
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
