/*
 * Gson fills this from the fetchNotification reply, which is requested with only a UserIdRequest.
 */
package com.seldalia.pronet.network.response;

import com.seldalia.pronet.network.model.FetchNotification;

import java.util.ArrayList;

/**
 * Notifications of the customer.
 * Same Status and Message as BaseResponse; only the type of Data differs.
 */
public class FetchNotificationResponse {
    private int Status;
    private String Message;
    /**
     * Null, not an empty list, when the reply omits Data.
     */
    private ArrayList<FetchNotification> Data;

    public int getStatus() {
        return Status;
    }

    public String getMessage() {
        return Message;
    }

    public ArrayList<FetchNotification> getData() {
        return Data;
    }
}
