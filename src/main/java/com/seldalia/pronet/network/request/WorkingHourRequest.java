/*
 * Holds the customer and partition IDs as text and the list of opening and closing times.
 */
package com.seldalia.pronet.network.request;

import com.seldalia.pronet.network.model.WorkingHour;

import java.util.ArrayList;

/**
 * Saves the opening and closing hours of a partition.
 * Field names are the JSON keys.
 */
public class WorkingHourRequest {
    private String UserId;
    private String PartitionId;
    private ArrayList<WorkingHour> Times;

    public void setUserId(String userId) {
        UserId = userId;
    }

    public void setPartitionId(String partitionId) {
        PartitionId = partitionId;
    }

    /**
     * Stores the caller's list itself, and an empty list is passed on as it is.
     */
    public void setTimes(ArrayList<WorkingHour> times) {
        Times = times;
    }
}
