/*
 * Holds numeric customer and partition IDs and a date range as text; getString serialises them
 * with a new Gson on each call.
 */
package com.seldalia.pronet.network.request;

import com.google.gson.Gson;

/**
 * Signal report of one partition between two dates (dd.MM.yyyy HH:mm).
 * Field names are the JSON keys.
 */
public class SignalReportRequest {
    private long UserId;
    private long PartitionId;
    /**
     * Stored as passed; the format is not enforced here, so callers must format the dates before
     * setting them.
     */
    private String StartDate;
    private String EndDate;

    public void setUserId(long userId) {
        UserId = userId;
    }

    public void setPartitionId(long partitionId) {
        PartitionId = partitionId;
    }

    public void setStartDate(String startDate) {
        StartDate = startDate;
    }

    public void setEndDate(String endDate) {
        EndDate = endDate;
    }

    /**
     * The request as the JSON text that is sent, for logging.
     */
    public String getString() {
        return new Gson().toJson(this);
    }
}
