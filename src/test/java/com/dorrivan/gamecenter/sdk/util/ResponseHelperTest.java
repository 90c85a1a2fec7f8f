/*
 * Checks how ResponseHelper turns JSON text into UserInfo and PayInfo objects. The tests also show
 * which missing fields leave an object at its empty defaults instead of partly filled.
 */
package com.dorrivan.gamecenter.sdk.util;

import com.dorrivan.gamecenter.sdk.bean.PayInfo;
import com.dorrivan.gamecenter.sdk.bean.PayWayInfo;
import com.dorrivan.gamecenter.sdk.bean.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ResponseHelperTest {

    @Test
    public void aUserNeedsIdAndTokensAndKeepsUnamePwdTypeAndBinding() {
        // uname maps to the user name and pwd to the password. A user_type of 1 becomes
        // TYPE_GUEST.
        UserInfo user = ResponseHelper.parseUserInfo("{\"status\":1,\"id\":1000007,\"tokens\":\"t0k\",\"name\":\"n\","
                + "\"uname\":\"tester01\",\"pwd\":\"abc123\",\"user_type\":1,\"user_is_binding\":1}");
        assertEquals(1000007L, user.getUserId());
        assertEquals("t0k", user.getToken());
        assertEquals("tester01", user.getUserName());
        assertEquals("abc123", user.getPassword()); // the saved password
        assertEquals(UserInfo.TYPE_GUEST, user.getUserType());
        assertEquals(1, user.getBinding()); // bound to a phone

        // Without "tokens" nothing is taken over: the id stays 0 and the name and password stay
        // null, even though id and pwd are present.
        UserInfo half = ResponseHelper.parseUserInfo("{\"id\":7,\"name\":\"n\",\"pwd\":\"p\"}");
        assertEquals(0L, half.getUserId());
        assertNull(half.getUserName());
        assertNull(half.getPassword());
    }

    @Test
    public void payWaysComeAsAnArrayOrAStringHoldingOneAndMissingFieldsCloseThePay() {
        String ways = "[{\"pay_way_class\":\"sdkwxpay\",\"pay_way_id\":32,\"name\":\"微信支付\",\"icon\":\"i\"},"
                + "{\"pay_way_class\":\"sdkalipay\",\"pay_way_id\":33,\"name\":\"支付宝支付\",\"icon\":\"j\"}]";
        // The same checks run twice: once with payway_info as a JSON array, and once as a JSON
        // string whose escaped content is that array.
        for (String payways : new String[]{ways, "\"" + ways.replace("\"", "\\\"") + "\""}) {
            PayInfo info = ResponseHelper.parsePayInfo("{\"status\":1,\"info\":\"success\",\"pay_status\":1,\"payway_info\":" + payways + "}");
            assertEquals(1, info.getStatus());
            assertEquals(2, info.getPayWays().size());
            // Pay ways keep their array order, so index 1 is the second entry, sdkalipay.
            PayWayInfo ali = info.getPayWays().get(1);
            assertEquals("sdkalipay", ali.getPayType());
            assertEquals(33, ali.getPayWayId());
            assertEquals("支付宝支付", ali.getPayName());
        }
        // Without "info", status comes out 0 and the pay-way list is empty, even though
        // payway_info is complete.
        PayInfo noInfo = ResponseHelper.parsePayInfo("{\"status\":1,\"pay_status\":1,\"payway_info\":" + ways + "}");
        assertEquals(0, noInfo.getStatus());
        assertTrue(noInfo.getPayWays().isEmpty());
        // Status is 1 here with no "status" key at all. The pay way missing pay_way_id, name and
        // icon is dropped from the list.
        PayInfo badWay = ResponseHelper.parsePayInfo("{\"info\":\"s\",\"pay_status\":1,\"payway_info\":[{\"pay_way_class\":\"sdkwxpay\"}]}");
        assertEquals(1, badWay.getStatus());
        assertTrue(badWay.getPayWays().isEmpty());
    }
}
