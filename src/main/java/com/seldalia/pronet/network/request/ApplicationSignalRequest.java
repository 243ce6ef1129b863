/*
 * Holds only the customer ID as text; getRequest serialises it with a new Gson on each call, so it
 * shows whatever was set last.
 */
package com.seldalia.pronet.network.request;

import com.google.gson.Gson;

/**
 * Push notification settings of the customer. The ID is sent as text.
 * Field names are the JSON keys.
 */
public class ApplicationSignalRequest {
    private String UserId;

    public void setUserId(String userId) {
        UserId = userId;
    }

    /**
     * The request as the JSON text that is sent, for logging.
     */
    public String getRequest() {
        return new Gson().toJson(this);
    }
}
