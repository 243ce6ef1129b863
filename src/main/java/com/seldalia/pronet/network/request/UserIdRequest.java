/*
 * Holds only the numeric customer ID, 0 if it is never set; getString serialises it with a new
 * Gson on each call.
 */
package com.seldalia.pronet.network.request;

import com.google.gson.Gson;

/**
 * Body of the calls that need only the customer ID.
 * Field names are the JSON keys.
 */
public class UserIdRequest {
    private long UserId;

    public void setUserId(long userId) {
        UserId = userId;
    }

    /**
     * The request as the JSON text that is sent, for logging.
     */
    public String getString() {
        return new Gson().toJson(this);
    }
}
