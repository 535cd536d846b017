/*
 * Checks that UrlData, built from a caller's Uri, decodes query values (%2B as +, + as space) and
 * leaves empty, absent or null-Uri parameters null.
 */
package com.dalvonor.kuaishua.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlDataTest {

    @Test
    public void readsCallerParametersAndLeavesMissingOnesNull() {
        UrlData data = new UrlData(Uri.parse(
                "kuaishua://pay?urlType=M003&orderId=A%2B1&orderAmt=100&productName=tea+cup&appendData="));
        assertEquals("M003", data.urlType);
        assertEquals("A+1", data.orderId);
        assertEquals("100", data.orderAmt);
        assertEquals("tea cup", data.productName);
        // appendData is present in the Uri but empty, and still reads as null.
        assertNull(data.appendData);
        assertNull(data.activeCode);
        assertNull(new UrlData(null).urlType);
    }
}
