/*
 * Gson fills this holder from the getAlarmSystemCallList reply; with no setters, its fields change
 * only through parsing.
 */
package com.seldalia.pronet.network.response;

import com.seldalia.pronet.network.model.CallListUser;

import java.util.ArrayList;

/**
 * Call list of a partition.
 * Same Status and Message as BaseResponse; only the type of Data differs.
 */
public class CallListResponse {
    private int Status;
    private String Message;
    /**
     * Null, not an empty list, when the reply omits Data.
     */
    private ArrayList<CallListUser> Data;

    public int getStatus() {
        return Status;
    }

    public String getMessage() {
        return Message;
    }

    public ArrayList<CallListUser> getData() {
        return Data;
    }
}
