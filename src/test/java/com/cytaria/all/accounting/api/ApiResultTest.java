/*
 * Checks that apiData returns the data, null included, for code 200, and otherwise throws an
 * ApiException carrying the result's code and message.
 */
package com.cytaria.all.accounting.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ApiResultTest {

    @Test
    public void apiDataGivesDataOn200AndThrowsOtherwise() {
        assertEquals("ok", new ApiResult<>(200, "", "ok").apiData());
        assertNull(new ApiResult<String>(200, "", null).apiData());
        try {
            // A non-200 code, here 501, must throw rather than return the data.
            new ApiResult<>(501, "请先登录", "x").apiData();
            fail("a non-200 code must throw");
        } catch (ApiException e) {
            assertEquals(501, e.getCode());
            assertEquals("请先登录", e.getMessage());
        }
    }
}
