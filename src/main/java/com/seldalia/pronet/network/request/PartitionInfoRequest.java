/*
 * Holds the customer ID and a list of partition IDs; getRequest serialises both with a new Gson on
 * each call.
 */
package com.seldalia.pronet.network.request;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Active state of the given partitions.
 * Field names are the JSON keys.
 */
public class PartitionInfoRequest {
    private long UserId;
    private ArrayList<Long> PartitionIds;

    public void setUserId(long userId) {
        UserId = userId;
    }

    /**
     * Stores the caller's list itself, not a copy.
     */
    public void setPartitionIds(ArrayList<Long> partitionIds) {
        PartitionIds = partitionIds;
    }

    /**
     * The request as the JSON text that is sent, for logging.
     */
    public String getRequest() {
        return new Gson().toJson(this);
    }
}
