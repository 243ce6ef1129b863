/*
 * Deserialised reply with only the status and the list of settings; callers split the list by the
 * Type of each item.
 */
package com.seldalia.pronet.network.response;

import com.seldalia.pronet.network.model.ApplicationSignal;

import java.util.ArrayList;

/**
 * Notification settings; Type "Push" marks push settings, any other type e-mail settings.
 * Same Status as BaseResponse, with a typed Data; the Message of the reply is not used.
 */
public class ApplicationSignalResponse {
    private int Status;
    /**
     * Null when the reply has no Data key.
     */
    private ArrayList<ApplicationSignal> Data;

    public int getStatus() {
        return Status;
    }

    public ArrayList<ApplicationSignal> getData() {
        return Data;
    }
}
