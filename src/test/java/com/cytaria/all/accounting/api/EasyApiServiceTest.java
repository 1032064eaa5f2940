package com.cytaria.all.accounting.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.cytaria.all.accounting.testing.TestServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Interim: the stand-in over plain HTTP until the app's network code builds. */
public class EasyApiServiceTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void touristLoginAndBills() throws Exception {
        String tourist = call("POST", "user/touristsRegisterOrGetInfo.json", null, null, null)
                .getAsJsonObject("data").get("token").getAsString();
        assertFalse(tourist.isEmpty());
        JsonObject r = call("POST", "user/accountBooks.json", tourist, "application/json",
                "{\"billAmount\":12.5,\"billDate\":\"2023-03-15\",\"billName\":\"餐饮\",\"billType\":2}");
        assertEquals(200, r.get("code").getAsInt());
        call("POST", "user/sendAuthSms.json", tourist, "application/x-www-form-urlencoded", "phoneNumber=13900000001");
        String code = TestServer.smsCode("13900000001");
        assertNotNull(code);
        assertEquals(400, call("POST", "user/phoneLoginAccount.json", tourist, "application/x-www-form-urlencoded",
                "phoneNumber=13900000001&code=x").get("code").getAsInt());
        String token = call("POST", "user/phoneLoginAccount.json", tourist, "application/x-www-form-urlencoded",
                "phoneNumber=13900000001&code=" + code).getAsJsonObject("data").get("token").getAsString();
        JsonObject month = call("GET", "user/accountBooks/monthlyList.json?month=2023-03", token, null, null)
                .getAsJsonObject("data");
        assertEquals("12.50", month.get("totalExpenditureAmount").getAsString());
        JsonArray days = month.getAsJsonArray("dailyBillDetailList");
        assertEquals("03月15日", days.get(0).getAsJsonObject().get("billDate").getAsString());
        JsonObject unknown = call("GET", "user/accountBooks/monthlyList.json?month=2023-03", "nope", null, null);
        assertEquals(501, unknown.get("code").getAsInt());
        assertEquals("请先登录", unknown.get("message").getAsString());
    }

    private static JsonObject call(String method, String path, String token, String type, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("accounting.api.host") + "gj_app/v1/" + path)
                .openConnection();
        c.setRequestMethod(method);
        if (token != null) c.setRequestProperty("token", token);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", type);
            try (OutputStream os = c.getOutputStream()) {
                os.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        }
        return JsonParser.parseString(new String(out.toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
