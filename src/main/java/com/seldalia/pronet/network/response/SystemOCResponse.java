/*
 * Gson fills this holder from the getAlarmSystemOCReport reply.
 */
package com.seldalia.pronet.network.response;

import com.seldalia.pronet.network.model.SystemOC;

import java.util.ArrayList;

/**
 * Opening and closing events of a subscription.
 * Same Status and Message as BaseResponse; only the type of Data differs.
 */
public class SystemOCResponse {
    private int Status;
    private String Message;
    /**
     * Null, not an empty list, when the reply omits Data.
     */
    private ArrayList<SystemOC> Data;

    public int getStatus() {
        return Status;
    }

    public String getMessage() {
        return Message;
    }

    public ArrayList<SystemOC> getData() {
        return Data;
    }
}
