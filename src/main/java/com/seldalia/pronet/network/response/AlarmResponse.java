/*
 * Deserialised reply, read only through getters: the status, the message and the list of users or
 * zones.
 */
package com.seldalia.pronet.network.response;

import com.seldalia.pronet.network.model.AlarmUser;

import java.util.ArrayList;

/**
 * Users or zones of an alarm system.
 * Same Status and Message as BaseResponse; only the type of Data differs.
 */
public class AlarmResponse {
    private int Status;
    private String Message;
    private ArrayList<AlarmUser> Data;

    public int getStatus() {
        return Status;
    }

    public String getMessage() {
        return Message;
    }

    /**
     * Returns the list held by the response itself, which is null when the reply has no Data.
     */
    public ArrayList<AlarmUser> getData() {
        return Data;
    }
}
