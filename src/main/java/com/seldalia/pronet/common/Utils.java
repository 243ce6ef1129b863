/*
 * Keeps one map of phone-number login details in the private preferences file phoneNumberLogin,
 * stored as a single JSON string under phoneNumberLoginInfo. Saving serialises the map, reading
 * rebuilds a map from that string, and removing writes an empty object so later reads return an
 * empty map. The class also offers a helper that empties a fragment back stack. Its stream helpers
 * move bytes in fixed 4 KB chunks, with copy counting them through copyLarge.
 */
package com.seldalia.pronet.common;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * This class store locally phone number login info and it contains utilities for fragment backstack handling.
 */
public class Utils {



    /**
     * Size in bytes of the chunk copyLarge reads and writes per loop pass.
     */
    private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;


    /**
     * Save phone number login info as json string so that store easily.
     *
     * @param context        Current Activity context.
     * @param phoneNumberMap Value that have to be saved.
     */
    public static void savePhoneNumberLoginInfo(Context context, Map<String, Object> phoneNumberMap) {
        SharedPreferences preferences = context.getSharedPreferences("phoneNumberLogin", Context.MODE_PRIVATE);
        if (preferences != null) {
            // Values are converted by JSONObject, so a later read returns org.json types; for
            // example, a nested map comes back as a JSONObject rather than a Map.
            JSONObject jsonObject = new JSONObject(phoneNumberMap);
            String jsonString = jsonObject.toString();
            SharedPreferences.Editor editor = preferences.edit();
            // The remove is applied first; the same editor then puts the new string and commits
            // synchronously, so the new value is on disk when this returns.
            editor.remove("phoneNumberLoginInfo").apply();
            editor.putString("phoneNumberLoginInfo", jsonString);
            editor.commit();
        }
    }


    /**
     * Return phone number login info as Map<String, Object> object.
     *
     * @param context Current Activity context.
     * @return Return phone number login info as Map<String, Object> object.
     */
    public static Map<String, Object> getPhoneNumberLoginInfo(Context context) {
        Map<String, Object> map = new HashMap();
        SharedPreferences preferences = context.getSharedPreferences("phoneNumberLogin", Context.MODE_PRIVATE);
        if (preferences != null) {
            String jsonString = "";
            try {
                // A missing entry defaults to an empty JSON object, so a first read returns an
                // empty map. A stored string that is not valid JSON is logged and also gives an
                // empty map.
                jsonString = preferences.getString("phoneNumberLoginInfo", new JSONObject().toString());
                JSONObject jsonObject = new JSONObject(jsonString);
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    map.put(key, jsonObject.get(key));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return map;
    }


    /**
     * Remove phone number login info from device local storage.
     *
     * @param context
     */
    public static void removePhoneNumberLoginInfo(Context context) {
        Map<String, Object> blankMap = new HashMap();
        SharedPreferences preferences = context.getSharedPreferences("phoneNumberLogin", Context.MODE_PRIVATE);
        if (preferences != null) {
            // Clearing stores an empty JSON object rather than deleting the key, so
            // getPhoneNumberLoginInfo still finds an entry and returns an empty map.
            JSONObject blankJsonObject = new JSONObject(blankMap);
            String jsonString = blankJsonObject.toString();
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove("phoneNumberLoginInfo").apply();
            editor.putString("phoneNumberLoginInfo", jsonString);
            editor.commit();
        }
    }


    /**
     * Removes fragment from backstack.
     * <p>
     * with this method you can removes fragment from backstack.
     *
     * @param manager FragmentManager that has current fragment.
     */
    public static void removeFragmentBackstack(FragmentManager manager) {
        // popBackStack only queues a pop, so the entry count read by the loop condition does not
        // change during the loop, and one pop is queued for each entry present at the start.
        for (int i = 0; i < manager.getBackStackEntryCount(); i++) {
            manager.popBackStack();
        }
    }

    /**
     * copy bytes from <code>InputStream</code> to <code>OutputStream</code>.
     *
     * @param input input data that will be copied.
     * @param output output data that will be written.
     * @return copied data size
     * @throws IOException
     */
    public static int copy(InputStream input, OutputStream output)
            throws IOException {
        // Returns -1 when more than Integer.MAX_VALUE bytes were copied, because that count cannot
        // fit an int; the bytes are still written in full.
        long count = copyLarge(input, output);
        if (count > Integer.MAX_VALUE)
            return -1;
        return (int) count;
    }

    /**
     * copy large bytes from <code>InputStream</code> to <code>OutputStream</code>.
     *
     * @param input input data that will be copied.
     * @param output output data that will be written.
     * @return copied data size
     * @throws IOException
     */
    public static long copyLarge(InputStream input, OutputStream output)
            throws IOException {
        byte buffer[] = new byte[DEFAULT_BUFFER_SIZE];
        long count = 0L;
        // Reads until read returns -1, writing exactly the n bytes each read filled. The streams
        // are neither flushed nor closed here.
        for (int n = 0; -1 != (n = input.read(buffer)); ) {
            output.write(buffer, 0, n);
            count += n;
        }

        return count;
    }

}
