/*
 * Stand-in for the payment gateway (billing and terminal sign-in server), which can't be had here.
 * A plain HTTP server on 127.0.0.1 (ephemeral port) that speaks the app's XML protocol and answers
 * from what each request carries, what it has recorded, and its data file gateway.properties
 * (format described there). Not a real gateway: no card network behind it.
 *
 * Start: Gateway.start() (returns the port), Gateway.port(), Gateway.stop(); then set
 * GlobalAPIURLs.baseurl = "http://127.0.0.1:" + Gateway.port() + "/". Gateway.calls(bizType): the
 * messages of that type received since the start.
 * System properties: stub.gateway.data = path of another data file (default: the classpath
 * resource stub/gateway/gateway.properties, else stubs/java/stub/gateway/gateway.properties);
 * stub.gateway.keys = a directory where issued terminal keys are kept across runs (optional).
 *
 * Paths: POST initConfig (M017, M019), downloadCert (M020), payment (the rest), uploadFile (the
 * zipped signature slip, raw or multipart, name in query "fileName"); GET serves the firmware and
 * APK files named in the M051 settings and the uploaded slips.
 * Codes: 00 ok, C0 pending, 03 unknown activation code, 12 not allowed (already voided, done,
 * unknown bizType), 14 no such card (none read, or not in the data file), 25 original/order not
 * found, 55 wrong PIN or password, 94 order already paid, 95 settlement totals differ, A0 sign check
 * failed; DDP 01001 ok, 01003 pending.
 */
package stub.gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Gateway {

    private static HttpServer server;
    private static Properties data;
    private static final Map<String, String> actiIds = new HashMap<>();      // activation code -> actiId
    private static final Map<String, KeyPair> keys = new HashMap<>();        // termId -> issued key pair
    private static final Map<String, Txn> txns = new HashMap<>();            // idTxn -> transaction
    private static final Map<String, Txn> traces = new HashMap<>();          // termId/traceNo or DDP requestId -> transaction
    private static final Map<String, byte[]> files = new HashMap<>();        // GET path -> bytes
    private static final Map<String, Integer> calls = new HashMap<>();       // bizType -> messages received
    private static int seq;

    /** One recorded transaction. kind: sale, void, refund, ddp. state: S done, P pending, F failed, R cancelled, V voided. */
    static class Txn {
        String idTxn, kind, termId, merchantId, batchNo, traceNo, termTxnTime, txnTime, amt, pan, orderId,
                productName, authCode, cardOrg, issuer, state, code, msg, requestId, termOperId, holderName, vpath;
        int polls;
    }

    public static synchronized int start() throws Exception {
        if (server != null) return port();
        data = new Properties();
        String path = System.getProperty("stub.gateway.data");
        InputStream in = path != null ? new FileInputStream(path) : Gateway.class.getResourceAsStream("gateway.properties");
        if (in == null) in = new FileInputStream("stubs/java/stub/gateway/gateway.properties");
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            data.load(r);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", Gateway::handle);
        server.start();
        for (String k : data.stringPropertyNames()) {    // firmware and APK files named in M051
            if (k.startsWith("firmware.") || k.startsWith("app.")) {
                byte[] b = new byte[1024];
                new Random(k.hashCode()).nextBytes(b);
                if (k.startsWith("firmware.")) {    // a reader firmware image starts with "<model> <version>\n"
                    byte[] h = ((k.equals("firmware.4") ? "ME30 " : "ME31 ") + data.getProperty(k) + "\n").getBytes(StandardCharsets.US_ASCII);
                    System.arraycopy(h, 0, b, 0, h.length);
                }
                files.put(fileName(k), b);
            }
        }
        return port();
    }

    public static synchronized int calls(String biz) {
        return calls.getOrDefault(biz, 0);
    }

    public static int port() {
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
        actiIds.clear(); keys.clear(); txns.clear(); traces.clear(); files.clear(); calls.clear();
    }

    private static String fileName(String key) {
        String v = data.getProperty(key);
        return key.startsWith("app.") ? "/files/app-" + v + ".apk" : "/files/fw-T" + key.substring(9) + "-" + v + ".bin";
    }

    private static synchronized void handle(HttpExchange ex) {
        try {
            String p = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if ("GET".equals(ex.getRequestMethod())) {
                byte[] f = files.get(p);
                send(ex, f == null ? 404 : 200, "application/octet-stream", f == null ? new byte[0] : f);
            } else if (p.equals("/uploadFile")) {
                upload(ex, body);
            } else if (p.equals("/initConfig") || p.equals("/downloadCert") || p.equals("/payment")) {
                message(ex, new String(body, StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try { send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8)); } catch (Exception ignored) { }
        } finally {
            ex.close();
        }
    }

    private static void upload(HttpExchange ex, byte[] body) throws Exception {
        String q = ex.getRequestURI().getRawQuery(), name = null;
        if (q != null) for (String kv : q.split("&"))
            if (kv.startsWith("fileName=")) name = URLDecoder.decode(kv.substring(9), "UTF-8");
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.startsWith("multipart/")) {    // first part of a multipart/form-data body
            String b = "--" + ct.replaceAll(".*boundary=\"?([^\";]+).*", "$1");
            String s = new String(body, StandardCharsets.ISO_8859_1);
            int start = s.indexOf("\r\n\r\n", s.indexOf(b)) + 4;
            Matcher m = Pattern.compile("filename=\"([^\"]*)\"").matcher(s.substring(0, start));
            if (name == null && m.find()) name = m.group(1);
            body = s.substring(start, s.indexOf("\r\n" + b, start)).getBytes(StandardCharsets.ISO_8859_1);
        }
        if (body.length == 0) {
            send(ex, 200, "text/plain;charset=UTF-8", "ERROR".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String stored = "fshare/" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "/"
                + (name == null ? "slip" + (++seq) + ".zip" : new File(name).getName());
        files.put("/" + stored, body);
        send(ex, 200, "text/plain;charset=UTF-8", stored.getBytes(StandardCharsets.UTF_8));
    }

    private static void message(HttpExchange ex, String xml) throws Exception {
        int at = xml.indexOf("<msgContent>"), end = xml.lastIndexOf("</msgContent>");
        String head = at < 0 ? xml : xml.substring(0, at);
        String msg = at < 0 || end < 0 ? "" : xml.substring(at, end + "</msgContent>".length());
        String biz = tag(head, "bizType");
        String termId = tag(msg, "termId");
        calls.merge(biz, 1, Integer::sum);
        if (!biz.equals("M019") && !biz.equals("M020") && !biz.equals("M051") && !biz.equals("M064")
                && !signOk(tag(head, "merchantId"), termId, msg, tag(head, "sign"))) {
            reply(ex, "A0", "签名验证失败", "");
            return;
        }
        if (biz.equals("M020")) {
            certificate(ex, tag(msg, "actiCode"), tag(msg, "actiId"));
            return;
        }
        String[] r = answer(biz, termId, tag(head, "merchantId"), msg);
        reply(ex, r[0], r[1], r[2]);
    }

    /** Returns {code, text, further reply elements}. */
    private static String[] answer(String biz, String termId, String merchantId, String m) throws Exception {
        switch (biz) {
            case "M019": {
                String[] mer = merchant(tag(m, "actiCode"));
                if (mer == null) return r("03", "激活码无效", "");
                String acti = String.format("%016d", (new Random().nextLong() & Long.MAX_VALUE) % 10000000000000000L);
                actiIds.put(tag(m, "actiCode"), acti);
                return r("00", "成功", x("actiId", acti) + x("termId", mer[1]) + x("merchantId", mer[0]) + x("merName", mer[2]));
            }
            case "M021": {
                for (Map.Entry<String, String> e : actiIds.entrySet())
                    if (e.getValue().equals(tag(m, "actiId")) && merchant(e.getKey())[1].equals(termId))
                        return r("00", "激活成功", x("merchantId", merchant(e.getKey())[0]));
                return r("03", "激活信息不符", "");
            }
            case "M012": case "M027": case "M045": case "M065":
                return txnReply(record("sale", termId, merchantId, m, null), false);
            case "M013": case "M028": case "M046": case "M066":
            case "M014": case "M029": case "M050": case "M067": {
                boolean isVoid = "M013 M028 M046 M066".contains(biz);
                Txn orig = txns.get(tag(m, "origIdTxn"));
                if (orig == null || !"S".equals(orig.state) && !"V".equals(orig.state)) return r("25", "原交易不存在", "");
                if ("V".equals(orig.state)) return r("12", "原交易已撤销", "");
                Txn t = record(isVoid ? "void" : "refund", termId, merchantId, m, orig);
                if (isVoid && "S".equals(t.state)) orig.state = "V";
                String[] a = txnReply(t, !isVoid);    // a void answers with the voided sale's idTxn, by which the terminal marks that sale
                if (isVoid) a[2] = a[2].replace(x("idTxn", t.idTxn), x("idTxn", orig.idTxn));
                return a;
            }
            case "M022": case "M023": case "M024": {    // retry: the answer recorded for the earlier attempt
                Txn t = traces.get(termId + "/" + tag(m, "preTermTraceNo"));
                if (t == null) return r("25", "原交易不存在", "");
                traces.put(termId + "/" + tag(m, "termTraceNo"), t);
                return txnReply(t, biz.equals("M024"));
            }
            case "M016": {
                Txn t = traces.get(termId + "/" + tag(m, "termTraceNo"));
                if (t == null) return r("25", "交易不存在", "");
                poll(t);
                String flag = "V".equals(t.state) ? "S" : t.state;
                return r("00", "成功", x("amt", t.amt) + x("txnType", type(t.kind)) + x("termTraceNo", t.traceNo)
                        + x("termTxnTime", t.termTxnTime) + x("txnFlag", flag) + x("orderId", t.orderId) + x("idTxn", t.idTxn)
                        + x("txnTime", t.txnTime) + x("signFlag", t.vpath == null ? "0" : "1") + x("cardOrg", t.cardOrg)
                        + x("issuer", t.issuer) + x("authCode", t.authCode)
                        + ("S".equals(flag) || "P".equals(flag) ? "" : x("errorCode", t.code) + x("errorMsg", t.msg)));
            }
            case "M025": {
                Txn t = traces.get(termId + "/" + tag(m, "preTermTraceNo"));
                if (t == null) return r("25", "原交易不存在", "");
                if (!"P".equals(t.state)) return r("12", "交易已完成，不能取消", "");
                t.state = "R"; t.code = "12"; t.msg = "交易已取消";
                return r("00", "取消成功", "");
            }
            case "M052": case "M053": case "M054":
                return ddpReply(record("ddp", termId, merchantId, m, null));
            case "M055": {
                Txn t = traces.get(tag(m, "requestId"));
                if (t == null) return r("25", "交易不存在", "");
                poll(t);
                String[] d = ddpReply(t);
                return r(d[0], d[1], d[2] + x("holderName", t.holderName) + x("termId", t.termId) + x("orderId", t.orderId)
                        + x("termOperId", t.termOperId) + x("productName", t.productName));
            }
            case "M017": {
                long sc = 0, st = 0, rc = 0, rt = 0;
                for (Txn t : txns.values()) {
                    if (!t.termId.equals(termId) || !t.batchNo.equals(tag(m, "termBatchNo"))) continue;
                    boolean done = "S".equals(t.state) || "V".equals(t.state);
                    if (done && t.kind.equals("sale")) { sc++; st += cents(t.amt); }
                    if (done && t.kind.equals("refund")) { rc++; rt += cents(t.amt); }
                }
                if (sc != cents(tag(m, "salesCount")) || st != cents(tag(m, "salesTotal"))
                        || rc != cents(tag(m, "refundCount")) || rt != cents(tag(m, "refundTotal")))
                    return r("95", "批结不平：消费" + sc + "笔" + st + "分，退货" + rc + "笔" + rt + "分", "");
                return r("00", "批结成功", "");
            }
            case "M018": {
                Txn t = txns.get(tag(m, "idTxn"));
                if (t == null) return r("25", "交易不存在", "");
                t.vpath = tag(m, "vpath");
                return r("00", "成功", "");
            }
            case "M031": {
                String pan = cardPan(m);
                if (data.getProperty("card." + pan) == null) return r("14", "无效卡号", "");
                String[] c = card(pan);
                return r("00", "成功", x("email", c[1]) + x("phoneNo", c[0]) + x("ddp", c[2]) + x("pan", pan));
            }
            case "M033": case "M049": {
                String order = tag(m, "orderId");
                String v = data.getProperty("order." + order);
                if (v == null) return r("25", "订单不存在", "");
                for (Txn t : txns.values())
                    if (order.equals(t.orderId) && "S".equals(t.state) && !t.kind.equals("void")) return r("94", "订单已支付", "");
                String[] o = (v + ",,,,,,,,").split(",", -1);
                return r("00", "成功", x("amt", o[0]) + x("productName", o[1]) + x("merchantName", o[2]) + x("billId", o[3])
                        + x("holderName", o[4]) + x("id", o[5]) + x("stlMerchantName", o[6]) + x("stlMerchantId", o[7])
                        + (biz.equals("M033") ? x("requestId", o[8]) : ""));
            }
            case "M047": {
                String pw = data.getProperty("user." + tag(m, "userName"));
                return pw != null && pw.equals(tag(m, "password")) ? r("00", "成功", "") : r("55", "用户名或密码错误", "");
            }
            case "M051": {
                String base = "http://127.0.0.1:" + port();
                StringBuilder s = new StringBuilder(), brush = new StringBuilder(), app = new StringBuilder();
                for (String k : new String[] {"orderManual", "orderOqs", "orderUrl", "ddp", "cloud", "orderPeOqs"})
                    s.append(x(k, data.getProperty("setting." + merchantId + "." + k, "0")));
                for (String k : data.stringPropertyNames()) {
                    String v = data.getProperty(k);
                    if (k.startsWith("firmware."))
                        brush.append("<brush>").append(x("brushType", k.substring(9))).append(x("fwVersion", v))
                                .append(x("fwVersionUrl", base + fileName(k))).append("</brush>");
                    if (k.startsWith("app."))
                        app.append("<app>").append(x("osType", k.substring(4))).append(x("appVersion", v))
                                .append(x("appVersionUrl", base + fileName(k))).append("</app>");
                }
                return r("00", "成功", s + "<brushList>" + brush + "</brushList><appList>" + app + "</appList>");
            }
            case "M064":    // third-party order upload: taken as sent
                return r("00", "成功", "");
            default:
                return r("12", "不支持的交易", "");
        }
    }

    /** Records a sale, void, refund or DDP debit; pending amounts are left P, an unknown card or a wrong PIN F. */
    private static Txn record(String kind, String termId, String merchantId, String m, Txn orig) throws Exception {
        Txn t = new Txn();
        t.kind = kind; t.termId = termId; t.merchantId = merchantId;
        t.batchNo = tag(m, "termBatchNo"); t.traceNo = tag(m, "termTraceNo"); t.termTxnTime = tag(m, "termTxnTime");
        t.amt = tag(m, "amt"); t.termOperId = tag(m, "termOperId"); t.holderName = tag(m, "holderName");
        String pan = cardPan(m);
        t.pan = pan.isEmpty() && orig != null ? orig.pan : pan;
        t.orderId = orig != null && tag(m, "orderId").isEmpty() ? orig.orderId : tag(m, "orderId");
        t.productName = orig != null ? orig.productName : tag(m, "productName");
        t.txnTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        t.idTxn = String.format("%012d", ++seq);
        t.authCode = String.format("%06d", new Random().nextInt(1000000));
        String[] c = card(t.pan);
        t.issuer = c[4]; t.cardOrg = c[5];
        t.state = "S"; t.code = kind.equals("ddp") ? "01001" : "00"; t.msg = "交易成功";
        for (String a : data.getProperty("pending.amounts", "").split(","))
            if (orig == null && a.trim().equals(t.amt)) {
                t.state = "P"; t.code = kind.equals("ddp") ? "01003" : "C0"; t.msg = "交易处理中";
                t.polls = Integer.parseInt(data.getProperty("pending.polls", "1"));
            }
        if ("1".equals(tag(m, "secret")) && !tag(m, "pin").isEmpty()) {    // RSA-encrypted PIN (brush types 0/1)
            String pin;
            try {
                Cipher ci = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                ci.init(Cipher.DECRYPT_MODE, keys.get(termId).getPrivate());
                pin = new String(ci.doFinal(Base64.getMimeDecoder().decode(tag(m, "pin"))), StandardCharsets.UTF_8);
            } catch (Exception e) {
                pin = null;
            }
            if (pin == null || !c[3].isEmpty() && !pin.equals(c[3]) && !pin.equals("FFFFFF-FFFFFF-FFFFFF-FFFFFF")) {
                t.state = "F"; t.code = "55"; t.msg = "密码错误";
            }
        }
        if (!tag(m, "pinDisperseFactor").isEmpty() && !tag(m, "pin").isEmpty() && !c[3].isEmpty()
                && !keyed(m, "pin", "pinDisperseFactor").equals(c[3])) {
            t.state = "F"; t.code = "55"; t.msg = "密码错误";    // reader III: PIN keyed like the pan
        }
        if (tag(m, "panBluetooth").matches("[45]") && !tag(m, "pin").isEmpty() && !c[3].isEmpty()
                && !blockPin(m, t.pan).equals(c[3])) {
            t.state = "F"; t.code = "55"; t.msg = "密码错误";    // readers IV/V: a PIN block under the track's key
        }
        if (data.getProperty("card." + t.pan) == null) {
            t.state = "F"; t.code = "14"; t.msg = "无效卡号";
        }
        if (kind.equals("ddp")) {
            t.requestId = tag(m, "requestId").isEmpty() ? "R" + t.idTxn : tag(m, "requestId");
            traces.put(t.requestId, t);
        } else {
            traces.put(termId + "/" + t.traceNo, t);
        }
        txns.put(t.idTxn, t);
        return t;
    }

    /** A status poll: a pending transaction settles once it has been polled pending.polls times. */
    private static void poll(Txn t) {
        if ("P".equals(t.state) && --t.polls <= 0) {
            t.state = "S"; t.msg = "交易成功";
        }
    }

    private static String[] txnReply(Txn t, boolean withOrder) {
        if (!"S".equals(t.state) && !"V".equals(t.state)) return r(t.code, t.msg, "");
        return r("00", t.msg, x("idTxn", t.idTxn) + x("txnTime", t.txnTime) + x("authCode", t.authCode)
                + x("cardOrg", t.cardOrg) + x("issuer", t.issuer)
                + (withOrder ? x("productName", t.productName) + x("orderId", t.orderId) : ""));
    }

    private static String[] ddpReply(Txn t) {
        String code = "S".equals(t.state) ? "01001" : "P".equals(t.state) ? "01003" : t.code;
        return r(code, t.msg, x("requestId", t.requestId) + x("sequenceNo", t.idTxn) + x("txnTime", t.txnTime)
                + x("issuer", t.issuer) + x("merchantId", t.merchantId) + x("merchantName", merchantName(t.merchantId))
                + x("txnType", "00600") + x("remark", "代扣" + t.amt + "分") + x("pan", t.pan));
    }

    /**
     * M020: a zip holding NAME.pem (PKCS#8 private key) and NAME-pub.pem (X.509 public key), NAME =
     * termId and the time of issue, so that a key issued later never overwrites one in use.
     */
    private static void certificate(HttpExchange ex, String actiCode, String actiId) throws Exception {
        String[] mer = merchant(actiCode);
        if (mer == null || !actiId.equals(actiIds.get(actiCode))) {
            reply(ex, "03", "激活信息不符", "");
            return;
        }
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        KeyPair kp = g.generateKeyPair();
        keys.put(mer[1], kp);
        String dir = System.getProperty("stub.gateway.keys");
        if (dir != null) {
            new File(dir).mkdirs();
            Files.write(new File(dir, mer[1] + ".pem").toPath(), pem("PRIVATE KEY", kp.getPrivate().getEncoded()));
        }
        String name = mer[1] + "_" + System.nanoTime();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(bos)) {
            z.putNextEntry(new ZipEntry(name + ".pem"));
            z.write(pem("PRIVATE KEY", kp.getPrivate().getEncoded()));
            z.putNextEntry(new ZipEntry(name + "-pub.pem"));
            z.write(pem("PUBLIC KEY", kp.getPublic().getEncoded()));
        }
        ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=" + name);
        send(ex, 200, "application/zip", bos.toByteArray());
    }

    private static byte[] pem(String type, byte[] der) {
        return ("-----BEGIN " + type + "-----\n" + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(der)
                + "\n-----END " + type + "-----\n").getBytes(StandardCharsets.US_ASCII);
    }

    /** Checks the sign over the exact msgContent with the key issued to that merchant's terminal. */
    private static boolean signOk(String merchantId, String termId, String msg, String sign) {
        try {
            String[] mer = null;
            for (String k : data.stringPropertyNames())
                if (k.startsWith("merchant.") && merchant(k.substring(9))[1].equals(termId)) mer = merchant(k.substring(9));
            if (mer == null || !mer[0].equals(merchantId)) return false;
            KeyPair kp = keys.get(termId);
            File saved = new File(System.getProperty("stub.gateway.keys", "-"), termId + ".pem");
            if (kp == null && saved.isFile()) {
                String b64 = new String(Files.readAllBytes(saved.toPath()), StandardCharsets.US_ASCII).replaceAll("-----[A-Z ]+-----", "");
                PrivateKey pk = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(b64)));
                RSAPrivateCrtKey crt = (RSAPrivateCrtKey) pk;
                PublicKey pub = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(crt.getModulus(), crt.getPublicExponent()));
                keys.put(termId, kp = new KeyPair(pub, pk));
            }
            Signature s = Signature.getInstance("SHA1withRSA");
            s.initVerify(kp.getPublic());
            s.update(msg.getBytes(StandardCharsets.UTF_8));
            return s.verify(Base64.getMimeDecoder().decode(sign));
        } catch (Exception e) {
            return false;
        }
    }

    /** merchant.CODE=merchantId,termId,name -> {merchantId, termId, name}, or null. */
    private static String[] merchant(String actiCode) {
        String v = data.getProperty("merchant." + actiCode);
        return v == null ? null : v.split(",", 3);
    }

    private static String merchantName(String merchantId) {
        for (String k : data.stringPropertyNames())
            if (k.startsWith("merchant.") && merchant(k.substring(9))[0].equals(merchantId)) return merchant(k.substring(9))[2];
        return "";
    }

    /**
     * The card's number as its issuer reads it: from track 2 of reader II (an encTrack without
     * disperse factors) or of reader IV/V (panBluetooth 4 or 5), else the pan, keyed for reader III
     * or as sent by reader I; "" when no card can be read. The pan beside an encrypted track (a
     * masked number, or the app's filler) is not read, nor a pan that is not all digits.
     */
    private static String cardPan(String m) {
        if (tag(m, "panBluetooth").matches("[45]")
                || tag(m, "panDisperseFactor").isEmpty() && !tag(m, "encTrack").isEmpty()) {
            String t = track(m);
            return t.substring(0, Math.max(0, t.indexOf('=')));
        }
        String pan = keyed(m, "pan", "panDisperseFactor");
        return pan.matches("\\d{12,19}") ? pan : "";
    }

    /**
     * Track 2 ("PAN=...") from the encTrack, decrypted under the reader's KSN as the reader stand-ins
     * encrypt it: reader II, track 2 in BCD (D for '=', F-padded) under 2-key 3DES, the key the
     * first 16 bytes of SHA-1(KSN); readers IV/V, track 2 in ASCII (zero-padded) under 3DES, the key
     * the first 24 bytes of SHA-256(KSN). "" when it doesn't decrypt to a track 2.
     */
    private static String track(String m) {
        boolean bt = tag(m, "panBluetooth").matches("[45]");
        try {
            byte[] b = des(hex(tag(m, "encTrack")), tag(m, "ksn"), bt ? "SHA-256" : "SHA-1");
            String t = bt ? new String(b, StandardCharsets.US_ASCII).replace("\0", "")
                    : com.a3650.fsk.lib.TypeConversion.byte2hex(b).replaceAll("F+$", "").replace('D', '=');
            return t.matches("\\d{12,19}=\\d*") ? t : "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The PIN in the ISO 9564 format-0 block of reader IV/V (hex bytes, spaces between), which
     * leaves the reader encrypted like its track; "" when the block doesn't hold one.
     */
    private static String blockPin(String m, String pan) {
        try {
            byte[] b = des(hex(tag(m, "pin").replace(" ", "")), tag(m, "ksn"), "SHA-256");
            String digits = "000000000000" + pan.substring(0, pan.length() - 1);
            byte[] p = hex("0000" + digits.substring(digits.length() - 12));
            for (int i = 0; i < 8; i++) b[i] ^= p[i];
            String f = com.a3650.fsk.lib.TypeConversion.byte2hex(b);
            int n = Character.digit(f.charAt(1), 16);
            boolean ok = f.charAt(0) == '0' && n >= 4 && n <= 12 && f.substring(2 + n).matches("F*");
            return ok ? f.substring(2, 2 + n) : "";
        } catch (Exception e) {
            return "";
        }
    }

    /** Decrypts with DESede/ECB under the key the reader derives from its KSN with that digest. */
    private static byte[] des(byte[] data, String ksn, String digest) throws Exception {
        byte[] d = MessageDigest.getInstance(digest).digest(ksn.getBytes(StandardCharsets.US_ASCII));
        byte[] key = Arrays.copyOf(d, 24);
        if (digest.equals("SHA-1")) System.arraycopy(d, 0, key, 16, 8);    // 2-key 3DES: K1 K2 K1
        Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DESede"));
        return c.doFinal(data);
    }

    /** NAME as sent, or, with its disperse factor (reader III), decoded with that random and the cardId. */
    private static String keyed(String m, String name, String factor) {
        if (tag(m, factor).isEmpty()) return tag(m, name);
        return new String(com.elvotro.protol.android.CommandController.keyed(hex(tag(m, name)), hex(tag(m, factor)),
                hex(tag(m, "cardId"))), StandardCharsets.US_ASCII);
    }

    private static byte[] hex(String s) {
        return com.a3650.fsk.lib.TypeConversion.hexStringToByte(s);
    }

    /** card.PAN=phoneNo,email,ddp,pin,issuer,cardOrg (missing fields empty). */
    private static String[] card(String pan) {
        return (data.getProperty("card." + pan, "") + ",,,,,,").split(",", -1);
    }

    private static String type(String kind) {
        return kind.equals("void") ? "00210" : kind.equals("refund") ? "00500" : kind.equals("ddp") ? "00600" : "00200";
    }

    private static long cents(String s) {
        try { return Long.parseLong(s.trim()); } catch (Exception e) { return -1; }
    }

    private static String[] r(String code, String msg, String rest) {
        return new String[] {code, msg, rest};
    }

    private static void reply(HttpExchange ex, String code, String msg, String rest) throws Exception {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><message>" + x("responseCode", code)
                + x("responseMsg", msg) + rest + "</message>";
        send(ex, 200, "text/xml;charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    /** One reply element, its value escaped. */
    private static String x(String name, String value) {
        String v = value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + name + ">" + v + "</" + name + ">";
    }

    /** Text of the first element NAME in xml, entities resolved; "" when absent. */
    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        if (!m.find()) return "";
        Matcher e = Pattern.compile("&(#x?[0-9a-fA-F]+|lt|gt|amp|quot|apos);").matcher(m.group(1));
        StringBuffer sb = new StringBuffer();
        while (e.find()) {
            String g = e.group(1);
            String c = g.equals("lt") ? "<" : g.equals("gt") ? ">" : g.equals("amp") ? "&" : g.equals("quot") ? "\"" : g.equals("apos") ? "'"
                    : new String(Character.toChars(g.startsWith("#x") ? Integer.parseInt(g.substring(2), 16) : Integer.parseInt(g.substring(1))));
            e.appendReplacement(sb, Matcher.quoteReplacement(c));
        }
        e.appendTail(sb);
        return sb.toString();
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) bos.write(b, 0, n);
        return bos.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
