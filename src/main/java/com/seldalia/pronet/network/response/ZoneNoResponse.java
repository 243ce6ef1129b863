/*
 * Gson fills this holder from the getZoneNoList reply.
 */
package com.seldalia.pronet.network.response;

import com.seldalia.pronet.network.model.Zone;

import java.util.ArrayList;

/**
 * Zone numbers of the customer.
 * Same Status and Message as BaseResponse; only the type of Data differs.
 */
public class ZoneNoResponse {
    private int Status;
    private String Message;
    /**
     * Null, not an empty list, when the reply omits Data.
     */
    private ArrayList<Zone> Data;

    public int getStatus() {
        return Status;
    }

    public String getMessage() {
        return Message;
    }

    public ArrayList<Zone> getData() {
        return Data;
    }
}
