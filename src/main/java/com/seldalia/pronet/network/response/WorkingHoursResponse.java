/*
 * Gson fills this from the getWorkingHours reply; setWorkingHours answers with the plain envelope
 * instead.
 */
package com.seldalia.pronet.network.response;

import com.seldalia.pronet.network.model.WorkingHour;

import java.util.ArrayList;

/**
 * Opening and closing hours of a partition, one entry a day.
 * Same Status and Message as BaseResponse; only the type of Data differs.
 */
public class WorkingHoursResponse {
    private int Status;
    private String Message;
    /**
     * Null, not an empty list, when the reply omits Data.
     */
    private ArrayList<WorkingHour> Data;

    public int getStatus() {
        return Status;
    }

    public String getMessage() {
        return Message;
    }

    public ArrayList<WorkingHour> getData() {
        return Data;
    }
}
