/*
 * Checks how ServiceM019 reports a network failure: aimed at a loopback port with no listener,
 * handle() gives an empty response code and GlobalConfig.ERROR_PREFIX followed by the
 * network-failure text.
 */
package com.dalvonor.kuaishua.service;

import static org.junit.Assert.assertEquals;

import com.dalvonor.kuaishua.config.GlobalAPIURLs;
import com.dalvonor.kuaishua.config.GlobalConfig;
import com.dalvonor.kuaishua.service.request.InitRequest;
import com.dalvonor.kuaishua.service.response.ResponseM019;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    @Test
    public void networkFailureCarriesTheErrorPrefix() throws Exception {
        // Port 0 lets the system pick a free port; closing it leaves a port number nothing listens
        // on, so the request fails to connect.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();    // a port nothing listens on
        String oldUrl = GlobalAPIURLs.baseurl;
        try {
            GlobalAPIURLs.baseurl = "http://127.0.0.1:" + closed.getLocalPort() + "/";
            ResponseM019 failed = new ServiceM019(InitRequest.initM019("12345678901234567890")).handle();
            assertEquals("", failed.getResponseCode());
            assertEquals(GlobalConfig.ERROR_PREFIX + "网络数据获取失败", failed.getErrorCode());
        } finally {
            // baseurl is a shared static, restored even when an assertion fails so later tests use
            // the usual address.
            GlobalAPIURLs.baseurl = oldUrl;
        }
    }
}
