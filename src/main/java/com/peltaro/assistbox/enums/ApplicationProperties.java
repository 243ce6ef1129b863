/*
 * Reads the service endpoint from the bundled asset www/application_properties.json, parsing the
 * file once and caching the JSONObject in a public static field that later calls reuse.
 */
package com.peltaro.assistbox.enums;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationProperties {
    public static JSONObject propertiesObject;

    /**
     * The property key of the mobile service endpoint.
     */
    private static final String MOBILE_SERVICE_ENDPOINT = "endpoint";

    public static String getMobileServiceEndpoint(Context applicationContext) throws JSONException {
        if (propertiesObject == null) {
            String applicationProperties = loadApplicationPropertiesFromJSON(applicationContext);
            propertiesObject = new JSONObject(applicationProperties);
        }
        // getString throws JSONException if the key is missing.
        return propertiesObject.getString(MOBILE_SERVICE_ENDPOINT);
    }

    private static String loadApplicationPropertiesFromJSON(Context context) throws JSONException {
        String json = null;
        try {
            InputStream is = context.getAssets().open("www/application_properties.json");

            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");

        } catch (IOException e) {
            // On a read failure the stack trace is printed and null is returned instead of
            // throwing.
            e.printStackTrace();
            return null;
        }
        propertiesObject = new JSONObject(json);
        return json;
    }
}
