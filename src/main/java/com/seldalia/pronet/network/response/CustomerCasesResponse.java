/*
 * Gson fills this from the getCustomerCases reply; getCustomerTechnicalService sends the same
 * request type.
 */
package com.seldalia.pronet.network.response;

import com.seldalia.pronet.network.model.CustomerCase;

import java.util.ArrayList;

/**
 * Customer service records.
 * Same Status and Message as BaseResponse; only the type of Data differs.
 */
public class CustomerCasesResponse {
    private int Status;
    private String Message;
    /**
     * Null when the reply omits Data.
     */
    private ArrayList<CustomerCase> Data;

    public int getStatus() {
        return Status;
    }

    public String getMessage() {
        return Message;
    }

    public ArrayList<CustomerCase> getData() {
        return Data;
    }
}
