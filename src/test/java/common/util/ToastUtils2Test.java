/*
 * Checks two rules of ToastUtils2 without Robolectric. A login counts as invalid for 501 with its
 * message, but not for 501 with an empty message or for 500. A phone number needs eleven digits
 * starting with 1, so ten digits, a leading 2, a letter or null are refused.
 */
package common.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ToastUtils2Test {

    @Test
    public void loginInvalidIsOnly501WithItsMessage() {
        assertTrue(ToastUtils2.isLoginInvalid(501, "请先登录"));
        assertFalse(ToastUtils2.isLoginInvalid(501, ""));
        assertFalse(ToastUtils2.isLoginInvalid(500, "请先登录"));
    }

    @Test
    public void phoneNumberIsElevenDigitsStartingWithOne() {
        assertTrue(ToastUtils2.isPhoneNumber("13800138000"));
        assertFalse(ToastUtils2.isPhoneNumber("1380013800"));
        assertFalse(ToastUtils2.isPhoneNumber("23800138000"));
        assertFalse(ToastUtils2.isPhoneNumber("1380013800a"));
        // Null gives false rather than an exception.
        assertFalse(ToastUtils2.isPhoneNumber(null));
    }
}
