/*
 * Filled by deserialising the reply and read only through getters; Data stays null when the reply
 * has no Data key.
 */
package com.seldalia.pronet.network.response;

import com.seldalia.pronet.network.model.AccountSummary;

import java.util.ArrayList;

/**
 * Account statement lines of a year.
 * Same Status and Message as BaseResponse; only the type of Data differs.
 */
public class AccountSummaryResponse {
    /**
     * Primitive, so a missing Status reads as 0.
     */
    private int Status;
    private String Message;
    private ArrayList<AccountSummary> Data;

    public int getStatus() {
        return Status;
    }

    public String getMessage() {
        return Message;
    }

    public ArrayList<AccountSummary> getData() {
        return Data;
    }
}
