package com.dalvonor.kuaishua.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.dalvonor.kuaishua.IApplication;
import com.dalvonor.kuaishua.config.GlobalAPIURLs;
import com.dalvonor.kuaishua.service.request.InitRequest;
import com.dalvonor.kuaishua.service.request.RequestM019;
import com.dalvonor.kuaishua.service.response.ResponseM019;
import com.dalvonor.kuaishua.service.response.ResponseM020;
import com.dalvonor.kuaishua.tools.KeyTool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.gateway.Gateway;

/** Activation (M019, M020, M021) and a signed request, in the order LoginActivity runs them. */
@RunWith(RobolectricTestRunner.class)
public class ActivationTest {

    @Before
    public void startGateway() throws Exception {
        GlobalAPIURLs.baseurl = "http://127.0.0.1:" + Gateway.start() + "/";
    }

    @After
    public void stopGateway() {
        Gateway.stop();
    }

    @Test
    public void activatesThenSignsRequests() {
        RequestM019 requestM019 = InitRequest.initM019("12345678901234567890");
        ResponseM019 responseM019 = new ServiceM019(requestM019).handle();
        assertEquals("00", responseM019.getResponseCode());
        assertEquals("10000001", responseM019.getTermId());

        ResponseM020 responseM020 = new ServiceM020(InitRequest.initM020(requestM019, responseM019)).handle();
        assertEquals("00", responseM020.getResponseCode());
        KeyTool.init("/data/data/com.dalvonor.kuaishua/pem/" + responseM020.getErrorCode() + ".pem");

        assertEquals("00", new ServiceM021(InitRequest.initM021(responseM019)).handle().getResponseCode());

        // activateSuccess stores the ids that later requests carry
        IApplication.getSharePreferences().edit().putString("merchantId", responseM019.getMerchantId())
                .putString("termId", responseM019.getTermId()).commit();
        assertEquals("00", new ServiceM047(InitRequest.initM047("1001", "abc123")).handle().getResponseCode());
    }

    @Test
    public void refusesAnUnknownActivationCode() {
        ResponseM019 response = new ServiceM019(InitRequest.initM019("00000000000000000000")).handle();
        assertNotEquals("00", response.getResponseCode());
        assertEquals("激活码无效", response.getResponseMsg());
    }
}
