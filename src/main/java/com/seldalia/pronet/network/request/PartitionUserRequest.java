/*
 * Two text IDs set by the caller; getString turns the current values into JSON with a new Gson on
 * each call, so call it after setting both to log the full body.
 */
package com.seldalia.pronet.network.request;

import com.google.gson.Gson;

/**
 * Body of the calls made for one partition of the customer. Both IDs are sent as text.
 * Field names are the JSON keys.
 */
public class PartitionUserRequest {
    private String UserId;
    private String PartitionId;

    public void setUserId(String userId) {
        UserId = userId;
    }

    public void setPartitionId(String partitionId) {
        PartitionId = partitionId;
    }

    /**
     * The request as the JSON text that is sent, for logging.
     */
    public String getString() {
        return new Gson().toJson(this);
    }
}
