/*
 * Gson fills this from the getCustomerTechnicalService reply, whose request type is the same as
 * getCustomerCases.
 */
package com.seldalia.pronet.network.response;

import com.seldalia.pronet.network.model.TechnicalServiceCase;

import java.util.ArrayList;

/**
 * Technical service records.
 * Same Status and Message as BaseResponse; only the type of Data differs.
 */
public class TechnicalServiceCasesResponse {
    private int Status;
    private String Message;
    /**
     * Null when the reply omits Data.
     */
    private ArrayList<TechnicalServiceCase> Data;

    public int getStatus() {
        return Status;
    }

    public String getMessage() {
        return Message;
    }

    public ArrayList<TechnicalServiceCase> getData() {
        return Data;
    }
}
