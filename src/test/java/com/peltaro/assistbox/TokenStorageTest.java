package com.peltaro.assistbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.util.Base64;

import java.util.LinkedHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TokenStorageTest {

    @Test
    public void decodeTokenReadsTheClaimsOfTheStoredToken() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertNull(TokenStorage.decodeToken(context));

        String body = Base64.encodeToString("{\"companyId\":42,\"sub\":\"agent\"}".getBytes("UTF-8"),
                Base64.NO_WRAP);
        TokenStorage.setToken(context, "header." + body + ".signature");

        LinkedHashMap<String, Object> claims = TokenStorage.decodeToken(context);
        assertEquals(42, claims.get("companyId"));
        assertEquals("agent", claims.get("sub"));
    }
}
