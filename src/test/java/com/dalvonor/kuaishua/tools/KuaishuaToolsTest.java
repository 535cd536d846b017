package com.dalvonor.kuaishua.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class KuaishuaToolsTest {

    @Test
    public void inputRulesTakeGoodValuesAndRefuseBadOnes() {
        // activation code: exactly 20 digits
        assertTrue(KuaishuaTools.checkActivationCode("12345678901234567890"));
        assertFalse(KuaishuaTools.checkActivationCode("1234567890123456789"));
        assertFalse(KuaishuaTools.checkActivationCode("1234567890123456789a"));
        // money text keeps digits, the point and the currency sign
        assertEquals("￥0.05", KuaishuaTools.filterMoney("￥0.05"));
        assertEquals("12.34", KuaishuaTools.filterMoney("1a2.3 4"));
        assertTrue(KuaishuaTools.isEmail("payer.one@mail.example.com"));
        assertFalse(KuaishuaTools.isEmail("payer@mail"));
        // user names and amounts from callers: digits only
        assertTrue(KuaishuaTools.checkNumber("001"));
        assertFalse(KuaishuaTools.checkNumber("12.50"));
    }
}
