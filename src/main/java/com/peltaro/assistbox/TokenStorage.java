/*
 * Keeps the auth token, an incoming call queue id and arbitrary string pairs in the app's default
 * SharedPreferences, and reads the token's payload. Each method looks up the preferences itself,
 * so the class holds no state of its own. Writes use apply, which updates the in-memory values at
 * once and persists them in the background. decodeToken reads through getToken, so it sees
 * whatever setToken last stored.
 */
package com.peltaro.assistbox;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;

public class TokenStorage {

    public static String getToken(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Returns null when nothing has been stored or after clearToken.
        return prefs.getString("auth_token", null);
    }

    public static void setToken(Context context, String token) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("auth_token", token);
        editor.apply();
    }

    public static void clearToken(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("auth_token");
        editor.apply();
    }

    /**
     * Splits the token on dots and parses the second segment as JSON. Returns null when there is
     * no token; a token without a dot makes get(1) throw IndexOutOfBoundsException.
     */
    public static LinkedHashMap<String, Object> decodeToken(Context context) throws IOException {
        String token = getToken(context);
        if (token == null) {
            return null;
        }

        final String base64EncodedBody = Arrays.asList(token.split("\\.")).get(1);
        // Maps the URL-safe Base64 characters '-' and '_' to '+' and '/' so the standard decoder
        // accepts them; a Jackson parse failure surfaces as IOException.
        final byte[] bytes = Base64.decode(base64EncodedBody.replace('-', '+').replace('_', '/'), Base64.DEFAULT);
        ObjectMapper mapper = new ObjectMapper();
        return mapper.readValue(bytes, LinkedHashMap.class);
    }

    public static void storeIncomingCallQueueId(Context context, Integer incomingCallQueueId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // A null id throws NullPointerException when it is unboxed for putInt.
        editor.putInt("incoming_call_queue_id", incomingCallQueueId);
        editor.apply();
    }

    public static Integer retrieveIncomingCallQueueId(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 0 when no id is stored, so a stored 0 cannot be told apart from absence.
        return prefs.getInt("incoming_call_queue_id", 0);
    }

    public static void clearIncomingCallQueueId(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("incoming_call_queue_id");
        editor.apply();
    }

    public static void storeKeyValuePair(String key, String value, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static String retrieveValueForKey(String key, Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key gives an empty string, never null.
        return prefs.getString(key, "");
    }
}
