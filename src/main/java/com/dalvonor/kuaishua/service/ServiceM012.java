/*
 * Builds the body for a request carrying terminal, card, customer, location and amount fields.
 * Optional fields are added only when non-empty, followed by a pin block, a riskMap of four
 * riskData pairs and a clientInfoMap of seven clientInfoData pairs, all through request.createXml.
 * The constructor sets connecturl, the request and an empty ResponseM012, so handle can run
 * straight after construction. Reply parsing copies nine known elements into ResponseM012 and
 * ignores the rest, and end tags are not used. clear resets both the request and the response.
 */
package com.dalvonor.kuaishua.service;

import android.text.TextUtils;

import com.dalvonor.kuaishua.IApplication;
import com.dalvonor.kuaishua.config.GlobalAPIURLs;
import com.dalvonor.kuaishua.config.GlobalConfig;
import com.dalvonor.kuaishua.service.request.RequestM012;
import com.dalvonor.kuaishua.service.response.ResponseM012;

import org.xmlpull.v1.XmlPullParser;

public class ServiceM012 extends Service<RequestM012, ResponseM012> {

    /**
     * The URL is the base URL plus the request's own path. setRequest stamps a fresh reqTime, so a
     * request reused in a new service gets a new time.
     */
    public ServiceM012(RequestM012 request) {
        super();
        connecturl = GlobalAPIURLs.baseurl + request.getUrlString();
        setRequest(request);
        ResponseM012 response = new ResponseM012();
        setResponse(response);
    }


    /**
     * Element order here is the order sent and signed. Each mandatory element is appended even
     * when its value is empty. Only track3, appendData, merchantName, stlMerchantName,
     * stlMerchantId, billId, policyHolderName and the secret and pin pair are skipped when empty.
     */
    @Override
    public String createXml(RequestM012 request) {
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
        xmlstr.append(request.createXml("phoneNo",
                request.getPhoneNo()));
        xmlstr.append(request.createXml("hasPin",
                request.getHasPin()));
        xmlstr.append(request.createXml("track2",
                request.getTrack2()));
        if (!TextUtils.isEmpty(request.getTrack3())) {
            xmlstr.append(request.createXml("track3",
                    request.getTrack3()));
        }
        // Customer fields go out under different tag names: the customer name as holderName, the
        // papers type as idType and the papers ID as id.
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
        xmlstr.append(request.createXml("productName",
                request.getProductName()));
        xmlstr.append(request.createXml("orderId",
                request.getOrderId()));
        xmlstr.append(request.createXml("total",
                request.getTotal()));

        // appendData comes from shared preferences, not from the request. It is sent only when the
        // "thirdapk" preference holds the value "thirdapk" and appendData is non-empty.
        if (IApplication.getSharePreferences().getString("thirdapk", "")
                .equals("thirdapk")) {
            String appendDataString = IApplication.getSharePreferences()
                    .getString("appendData", "");
            if (!TextUtils.isEmpty(appendDataString)) {
                xmlstr.append(request.createXml("appendData",
                        appendDataString));
            }
        }
        if (!TextUtils.isEmpty(request.getMerchantName())) {
            xmlstr.append(request.createXml("merchantName",
                    request.getMerchantName()));
        }
        // The balance-account name and ID go out as stlMerchantName and stlMerchantId, the same
        // tags setResponse maps back into the balance-account fields.
        if (!TextUtils.isEmpty(request.getBalanceAccountName())) {
            xmlstr.append(request.createXml("stlMerchantName",
                    request.getBalanceAccountName()));
        }
        if (!TextUtils.isEmpty(request.getBalanceAccountID())) {
            xmlstr.append(request.createXml("stlMerchantId",
                    request.getBalanceAccountID()));
        }

        if (!TextUtils.isEmpty(request.getBillId())) {
            xmlstr.append(request.createXml("billId",
                    request.getBillId()));
        }
        if (!TextUtils.isEmpty(request.getPolicyHolderName())) {
            xmlstr.append(request.createXml(
                    "policyHolderName",
                    request.getPolicyHolderName()));
        }
        // The pin goes out only when hasPin is "1" and a pin is set, and secret with value 1
        // precedes it only when GlobalConfig.SECURITY is on. For example, hasPin "1" with an empty
        // pin sends the hasPin element above and neither secret nor pin.
        if (!TextUtils.isEmpty(request.getHasPin())) {
            if (request.getHasPin().equals("1")) {
                if (!TextUtils.isEmpty(request.getPin())) {
                    if (GlobalConfig.SECURITY) {
                        xmlstr.append(request.createXml(
                                "secret", String.valueOf(1)));
                    }
                    xmlstr.append(request.createXml("pin",
                            request.getPin()));
                }
            }

        }
        // Both maps come last, riskMap before clientInfoMap.
        String strtemp = request.createXml("riskMap",
                createRiskMapXml(request));
        xmlstr.append(strtemp);
        strtemp = request.createXml("clientInfoMap",
                createClientInfoMapXml(request));
        xmlstr.append(strtemp);

        return xmlstr.toString();
    }

    /**
     * Four riskData entries in fixed order (brushMerchant, brushModel, brushEncrypt, brushID),
     * each built as a key element followed by a value element.
     */
    public String createRiskMapXml(RequestM012 request) {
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
     * The third parameter carries the value for whichever key is passed, not only brushMerchant.
     */
    public String createRiskDataXml(RequestM012 request,
            String riskDatakey, String brushMerchant) {
        StringBuffer sbRiskData = new StringBuffer();
        sbRiskData.append(request.createXml("key",
                riskDatakey));
        sbRiskData.append(request.createXml("value",
                brushMerchant));
        return sbRiskData.toString();
    }

    /**
     * Seven clientInfoData entries taken from request.getClientInfo() in fixed order; each entry
     * is sent even when its value is empty.
     */
    public String createClientInfoMapXml(RequestM012 request) {
        String strXml = "";
        StringBuffer sbClientInfoMap = new StringBuffer();
        strXml = request.createXml("clientInfoData",
                createClientInfoDataXml(request,
                        "swiperType", request.getClientInfo()
                                .getSwiperType()));
        sbClientInfoMap.append(strXml);
        strXml = request.createXml("clientInfoData",
                createClientInfoDataXml(request,
                        "swiperSeriesNo", request.getClientInfo()
                                .getSwiperSeriesNo()));
        sbClientInfoMap.append(strXml);
        strXml = request.createXml("clientInfoData",
                createClientInfoDataXml(request,
                        "osVersion", request.getClientInfo()
                                .getOsVersion()));
        sbClientInfoMap.append(strXml);
        strXml = request.createXml("clientInfoData",
                createClientInfoDataXml(request,
                        "deviceManufacturer", request
                                .getClientInfo().getDeviceManufacturer()));
        sbClientInfoMap.append(strXml);
        strXml = request.createXml("clientInfoData",
                createClientInfoDataXml(request,
                        "deviceType", request
                                .getClientInfo().getDeviceType()));
        sbClientInfoMap.append(strXml);
        strXml = request.createXml("clientInfoData",
                createClientInfoDataXml(request,
                        "deviceResolution", request
                                .getClientInfo().getDeviceResolution()));
        sbClientInfoMap.append(strXml);
        strXml = request.createXml("clientInfoData",
                createClientInfoDataXml(request,
                        "appVersion", request.getClientInfo()
                                .getAppVersion()));
        sbClientInfoMap.append(strXml);
        return sbClientInfoMap.toString();
    }

    /**
     * Builds the same key-then-value pair shape as createRiskDataXml.
     */
    private String createClientInfoDataXml(RequestM012 request,
            String strkey, String strvalue) {
        StringBuffer sbData = new StringBuffer();
        sbData.append(request.createXml("key", strkey));
        sbData.append(request.createXml("value", strvalue));
        return sbData.toString();
    }

    /**
     * Each matched start tag reads its text with nextText, which leaves the parser on the end tag.
     * The reply tags stlMerchantId and stlMerchantName fill the balance-account fields. Unmatched
     * tags, such as wrappers, are ignored, so parsing continues into their children.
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
        else if ("stlMerchantId".equals(elementName)) {
            response.setBalanceAccountId("" + parser.nextText());
        }
        else if ("stlMerchantName".equals(elementName)) {
            response.setBalanceAccountName("" + parser.nextText());
        }
    }

    /**
     * Nothing is done on end tags, because every field is taken at its start tag.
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
