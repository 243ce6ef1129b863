/*
 * Checks that TokenStorage.decodeToken gives null with nothing stored, and otherwise reads the
 * middle dot-separated part of the stored token as base64 JSON into a claim map, whichever base64
 * alphabet encoded it.
 */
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
        // A fresh Robolectric application has no stored token, so there is nothing to decode.
        assertNull(TokenStorage.decodeToken(context));

        // The payload is read in standard base64 and in the URL-safe form that tokens often use.
        byte[] json = "{\"companyId\":42,\"sub\":\"agent\",\"iss\":\"https://example.com/token?realm=pronet\"}"
                .getBytes("UTF-8");
        // Both encodings leave out line breaks; the second also uses '-' and '_' in place of '+'
        // and '/' and drops '=' padding.
        for (int flags : new int[] {Base64.NO_WRAP, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP}) {
            TokenStorage.setToken(context, "header." + Base64.encodeToString(json, flags) + ".signature");

            LinkedHashMap<String, Object> claims = TokenStorage.decodeToken(context);
            // The number claim must come back as an Integer equal to 42 for this to pass, not a
            // Long or a Double.
            assertEquals(42, claims.get("companyId"));
            assertEquals("agent", claims.get("sub"));
            assertEquals("https://example.com/token?realm=pronet", claims.get("iss"));
        }
    }
}
