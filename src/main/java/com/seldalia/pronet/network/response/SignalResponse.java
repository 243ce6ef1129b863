/*
 * Gson fills this from both getCustomerSignal and getSignalReport, so one type serves both lists.
 */
package com.seldalia.pronet.network.response;

import com.seldalia.pronet.network.model.Signal;

import java.util.ArrayList;

/**
 * Signals of a partition, for the latest signals and for the signal report.
 * Same Status and Message as BaseResponse; only the type of Data differs.
 */
public class SignalResponse {
    private int Status;
    private String Message;
    /**
     * Null when the reply omits Data.
     */
    private ArrayList<Signal> Data;

    public int getStatus() {
        return Status;
    }

    public String getMessage() {
        return Message;
    }

    public ArrayList<Signal> getData() {
        return Data;
    }
}
