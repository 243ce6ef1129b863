/*
 * Gson fills this holder from the getCustomerReferenceList reply.
 */
package com.seldalia.pronet.network.response;

import com.seldalia.pronet.network.model.Reference;

import java.util.ArrayList;

/**
 * References the customer has given.
 * Same Status and Message as BaseResponse; only the type of Data differs.
 */
public class ReferencesResponse {
    private int Status;
    private String Message;
    /**
     * Null, not an empty list, when the reply omits Data.
     */
    private ArrayList<Reference> Data;

    public int getStatus() {
        return Status;
    }

    public String getMessage() {
        return Message;
    }

    public ArrayList<Reference> getData() {
        return Data;
    }
}
