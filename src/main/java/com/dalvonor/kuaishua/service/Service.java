/*
 * Sends one request as an XML message over HTTP POST and fills a typed response from the reply. A
 * subclass sets connecturl, calls setRequest and sets a response object before handle runs.
 * setRequest stamps reqTime, defaults the version, fills cloudUserName and obtains the HTTP
 * client. getServiceData needs both that client and the response. createPublicXml wraps the
 * subclass body from createXml in a shared envelope and signs it for most biz types, and parseXml
 * passes each start and end tag back to the subclass. handle catches any Exception and reports
 * failures only through the response's error code.
 */
package com.dalvonor.kuaishua.service;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Xml;

import com.dalvonor.kuaishua.IApplication;
import com.dalvonor.kuaishua.config.GlobalAPIURLs;
import com.dalvonor.kuaishua.config.GlobalConfig;
import com.dalvonor.kuaishua.service.request.BaseRequest;
import com.dalvonor.kuaishua.service.response.BaseResponse;
import com.dalvonor.kuaishua.sqlite.UserInfoDBManager;
import com.dalvonor.kuaishua.tools.KeyTool;
import com.dalvonor.kuaishua.tools.KuaishuaTools;
import com.dalvonor.kuaishua.tools.LogCat;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;

public abstract class Service<T extends BaseRequest, E extends BaseResponse> {

    /**
     * Starts as the base URL; subclasses replace it with the base URL plus the request's path
     * before handle posts to it.
     */
    protected String connecturl = GlobalAPIURLs.baseurl;
    /**
     * Assigned only in setRequest, so setRequest must run before handle.
     */
    private HttpClient httpClient;
    private boolean debug = true;
    private static final String LOG_TAG = Service.class.getSimpleName();

    protected T request;

    /**
     * Filled in place by getServiceData, parseXml and setErrorResult; handle returns this same
     * object.
     */
    protected E response;

    public void setResponse(E response) {
        this.response = response;
    }

    public E getResponse() {
        return response;
    }


    /**
     * Must be called before handle. It overwrites reqTime on each call, so the envelope carries
     * the time of this call, not the time of sending.
     */
    public void setRequest(T request) {
        this.request = request;
        // reqTime is the current local time as 14 digits, year through seconds, with no
        // separators.
        this.request.setReqTime(new SimpleDateFormat("yyyyMMddHHmmss")
                .format(System.currentTimeMillis()));
        if (TextUtils.isEmpty(request.getVersion())) {
            this.request.setVersion("1.0");
        }

        SharedPreferences sharePreferences = IApplication.getSharePreferences();
        String merchantId = sharePreferences.getString("merchantId", "");
        String user = sharePreferences.getString("username", "");
        LogCat.e(LOG_TAG + "_setRequest()", "username = " + user);
        LogCat.e(LOG_TAG + "_setRequest()", "IApplication.isSupportCloud() = " + IApplication.isSupportCloud());
        // cloudUserName carries the stored username only when cloud support is on and that user's
        // permission is "0"; every other case sends it empty.
        if (IApplication.isSupportCloud()) {
            String permission = UserInfoDBManager.getPerssionByUserName(user);
            LogCat.e(LOG_TAG + "_setRequest()", "permission = " + permission);
            if (permission.equals("0")) {
                this.request.setCloudUserName(user);
            } else {
                this.request.setCloudUserName("");
            }
        } else {
            this.request.setCloudUserName("");
        }
        httpClient = KuaishuaTools.getHttpClient();
    }

    /**
     * Returns the reply body, the attachment filename for M020, or "error" for a non-200 status.
     * On 200 the response's error code is also set to this same returned text.
     */
    private String getServiceData() throws Exception {
        String resultData = "error";
        HttpPost httpRequest = new HttpPost(connecturl);
        String xmlCha = createPublicXml();
        StringEntity reqEntity = new StringEntity(xmlCha, "UTF-8");
        reqEntity.setContentType("text/xml;charset=UTF-8");
        // The body is sent with chunked transfer encoding rather than a fixed Content-Length.
        reqEntity.setChunked(true);
        httpRequest.setEntity(reqEntity);
        HttpResponse httpResponse = httpClient.execute(httpRequest);
        int statuscode = httpResponse.getStatusLine().getStatusCode();
        // Only status 200 counts as a reply. A 500, for example, yields resultData "error" and
        // error code "error状态码:500", and the status marker in that code keeps setErrorResult from
        // replacing it later.
        if (statuscode == 200) {
            Header heads[] = httpResponse.getHeaders("Content-Disposition");
            HttpEntity entity = httpResponse.getEntity();

            // M020 returns a zip attachment that is unpacked into the pem directory
            if (request.getBizType().equals("M020")) {
                String enclosureNameString = heads[0].getValue();
                // The filename is whatever follows the first "=" in the header value. For example,
                // "attachment; filename=k.zip" gives "k.zip"; any text after a second "=" is
                // dropped.
                String filename = enclosureNameString.split("=")[1];
                InputStream is = entity.getContent();
                KuaishuaTools.WriteFileToSDCARD(
                        KuaishuaTools.InputStreamToByte(is),
                        "/data/data/com.dalvonor.kuaishua/pem/test.zip");
                // Entries are checked before extraction. If one falls outside the pem directory,
                // the IOException reaches handle's catch and nothing is extracted, although the
                // archive file has already been written.
                checkZipEntries("/data/data/com.dalvonor.kuaishua/pem/test.zip",
                        "/data/data/com.dalvonor.kuaishua/pem/");
                KuaishuaTools.Ectract("/data/data/com.dalvonor.kuaishua/pem/test.zip",
                        "/data/data/com.dalvonor.kuaishua/pem/");
                // For M020, success is reported here as code "00" with the filename as the
                // message, because handle skips XML parsing for this type.
                resultData = filename;
                response.setResponseCode("00");
                response.setResponseMsg(resultData);
            } else {
                resultData = EntityUtils.toString(entity);
            }

            response.setErrorCode(resultData);

        } else {
            resultData = "error";
            response.setErrorCode("error状态码:" + statuscode);
        }

        return resultData;
    }

    /**
     * Reads every entry name without writing anything and throws IOException on the first entry
     * whose resolved path lands outside destDir.
     */
    private static void checkZipEntries(String zipPath, String destDir) throws IOException {
        // Canonical paths resolve ".." and symbolic links before comparing, and the trailing
        // separator stops a sibling such as pem2 from passing as inside pem. With destDir /d/pem/,
        // entry "a/b" resolves to /d/pem/a/b and passes, while "../x" resolves to /d/x and throws.
        String basePath = new File(destDir).getCanonicalPath();
        String basePrefix = basePath + File.separator;
        ZipInputStream zis = new ZipInputStream(new FileInputStream(zipPath));
        try {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                String path = new File(destDir, entry.getName()).getCanonicalPath();
                if (!path.equals(basePath) && !path.startsWith(basePrefix)) {
                    throw new IOException("Zip entry outside target directory: " + entry.getName());
                }
            }
        } finally {
            zis.close();
        }
    }

    private void parseXml(String xml) throws Exception {
        // Anything before the first "<" is dropped. A reply with no "<" makes substring throw, and
        // handle reports that as a network failure.
        xml = xml.substring(xml.indexOf("<"), xml.length());
        StringReader read = new StringReader(xml);
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(read);
        // When setResponse reads an element with nextText, the parser is left on that element's
        // end tag and the loop's next() steps past it. As a result, updateResponse only sees end
        // tags of elements that were not read as text.
        for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser
                .next()) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    setResponse(parser.getName(), parser);
                    break;
                case XmlPullParser.TEXT:
                    break;
                case XmlPullParser.END_TAG:
                    updateResponse(parser.getName());
                    break;
                default:
                    parser.next();
                    break;
            }
        }
    }

    /**
     * Runs the whole exchange and returns the response. Any Exception is caught, so failures
     * appear only as the response's error code.
     */
    public E handle() {
        try {
            String resultData = getServiceData();
            if (!request.getBizType().equals("M016")) {
                LogCat.e(request.getBizType(), resultData);
            }

            // An empty reply or "error" means no usable reply. setErrorResult writes "error"
            // unless a status-code error is already recorded.
            if (TextUtils.isEmpty(resultData) || resultData.equals("error")) {
                setErrorResult("error");
                return response;
            }

            // An M020 reply is a zip archive already handled in getServiceData, so it is not
            // parsed as XML.
            if (!request.getBizType().equals("M020")) {
                parseXml(resultData);
            }
        } catch (Exception e) {
            e.printStackTrace();
            setErrorResult(GlobalConfig.ERROR_PREFIX + "网络数据获取失败");
            LogCat.e(LOG_TAG + "_handle()", "" + e.getMessage());
        }
        return response;
    }

    /**
     * Keeps any error code that already contains the status-code marker written for non-200
     * replies, so the HTTP status is not replaced by a later generic message.
     */
    private void setErrorResult(String resultData) {
        if (!response.getErrorCode().contains("状态码")) {
            response.setErrorCode(resultData);
        }
    }

    /**
     * Returns the biz-specific body fields; createPublicXml wraps them in msgContent and signs
     * that result.
     */
    public abstract String createXml(T request);

    /**
     * Called for each start tag; it may consume the element's text with nextText.
     */
    public abstract void setResponse(String elementName, XmlPullParser parser)
            throws Exception;

    public abstract void updateResponse(String elementName);

    /**
     * Envelope order is the header fields, then signType, sign and merchantId for every biz type
     * except M019, M020, M051 and M064. M051 and M064 get merchantId alone, and M019 and M020 get
     * nothing extra. msgContent and the closing message tag follow.
     */
    private String createPublicXml() {
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append(createPublicXmlSub());
        String msg = createXml(request);
        msg = request.createXml("msgContent", msg);
        String bizType = request.getBizType();
        if (!bizType.equals("M019")
                && !bizType.equals("M020")
                && !bizType.equals("M051")
                && !bizType.equals("M064")) {
            // The signature covers the msgContent element exactly as it is appended below, so msg
            // must not change between signing and appending.
            request.setSign(KeyTool.sign(msg));
            request.setSignType("1");
            strBuffer.append(request.createXml("signType",
                    request.getSignType()));
            strBuffer.append(request.createXml("sign",
                    request.getSign()));
            strBuffer.append(request.createXml("merchantId",
                    request.getMerchantId()));
        }

        if (bizType.equals("M051")
                || bizType.equals("M064")) {
            strBuffer.append(request.createXml("merchantId",
                    request.getMerchantId()));
        }

        strBuffer.append(msg);

        strBuffer.append("</message>");

        if (!request.getBizType().equals("M016")) {
            LogCat.e(LOG_TAG + "_createPublicXml()" + "  *** "
                    + request.getBizType() + "***", "length = " + strBuffer.length());
        }
        return strBuffer.toString();
    }

    /**
     * Opens the message element with its namespace and writes the header and the deviceInfo block;
     * only createPublicXml closes the element.
     */
    private String createPublicXmlSub() {
        StringBuffer strBuffer = new StringBuffer();
        strBuffer
                .append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><message  xmlns=\"https://mobile.acmepay.example/payment\">");
        strBuffer.append(request.createXml("version",
                request.getVersion()));
        strBuffer.append(request.createXml("appVersion",
                "MP_AND_APP_S2_ACMEPAY_05_01_14102711_01-T"));
        strBuffer.append(request.createXml("reqTime",
                request.getReqTime()));
        strBuffer.append(request.createXml("bizType",
                request.getBizType()));
        strBuffer.append(request.createXml(
                "cloudUserName", request.getCloudUserName()));

        strBuffer.append("<deviceInfo>");
        strBuffer.append(request.createXml("mac", request
                .getDevice().getMac()));
        strBuffer.append(request.createXml("imei", request
                .getDevice().getImei()));
        strBuffer.append(request.createXml("imsi", request
                .getDevice().getImsi()));
        strBuffer.append("</deviceInfo>");
        return strBuffer.toString();
    }
}
