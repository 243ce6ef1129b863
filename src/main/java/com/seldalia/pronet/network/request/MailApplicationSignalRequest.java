/*
 * Holds the customer ID as text and the partition as a number; getRequest serialises both with a
 * new Gson on each call.
 */
package com.seldalia.pronet.network.request;

import com.google.gson.Gson;

/**
 * E-mail notification settings of the customer for one partition.
 * Field names are the JSON keys.
 */
public class MailApplicationSignalRequest {
    private String UserId;
    /**
     * Primitive, so an unset partition is sent as 0.
     */
    private long PartitionId;

    public void setUserId(String userId) {
        UserId = userId;
    }

    public void setPartitionId(long partitionId) {
        PartitionId = partitionId;
    }

    /**
     * The request as the JSON text that is sent, for logging.
     */
    public String getRequest() {
        return new Gson().toJson(this);
    }
}
