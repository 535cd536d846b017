package com.dalvonor.kuaishua.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalvonor.kuaishua.config.GlobalAPIURLs;
import com.dalvonor.kuaishua.config.GlobalConfig;
import com.dalvonor.kuaishua.service.request.InitRequest;
import com.dalvonor.kuaishua.service.response.ResponseM019;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    @Test
    public void m019ReplyIsParsedAndNetworkFailureCarriesTheErrorPrefix() throws Exception {
        final String[] sent = new String[2];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            sent[0] = exchange.getRequestURI().getPath();
            sent[1] = body.toString("UTF-8");
            byte[] reply = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><message><responseCode>00</responseCode>"
                    + "<responseMsg>成功</responseMsg><actiId>A7</actiId><termId>T0001</termId>"
                    + "<merchantId>M0001</merchantId><merName>测试商户</merName></message>").getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "text/xml;charset=UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply);
            out.close();
        });
        server.start();
        String oldUrl = GlobalAPIURLs.baseurl;
        try {
            GlobalAPIURLs.baseurl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            ResponseM019 ok = new ServiceM019(InitRequest.initM019("12345678901234567890")).handle();
            assertEquals("/initConfig", sent[0]);
            assertTrue(sent[1], sent[1].contains("<bizType>M019</bizType>")
                    && sent[1].contains("<msgContent><actiCode>12345678901234567890</actiCode></msgContent>"));
            assertEquals("00", ok.getResponseCode());
            assertEquals("A7|T0001|M0001|测试商户",
                    ok.getActiId() + "|" + ok.getTermId() + "|" + ok.getMerchantId() + "|" + ok.getMerName());

            server.stop(0);
            ResponseM019 failed = new ServiceM019(InitRequest.initM019("12345678901234567890")).handle();
            assertEquals("", failed.getResponseCode());
            assertEquals(GlobalConfig.ERROR_PREFIX + "网络数据获取失败", failed.getErrorCode());
        } finally {
            server.stop(0);
            GlobalAPIURLs.baseurl = oldUrl;
        }
    }
}
