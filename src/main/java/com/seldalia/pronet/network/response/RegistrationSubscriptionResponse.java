/*
 * Gson fills this from the requestMemberRegistrationSubscriptionList reply; its fields change only
 * through parsing.
 */
package com.seldalia.pronet.network.response;

import com.seldalia.pronet.network.model.SubscriptionShort;

import java.util.ArrayList;

/**
 * Subscriptions registered to a GSM number.
 * Same Status and Message as BaseResponse; only the type of Data differs.
 */
public class RegistrationSubscriptionResponse {
    private int Status;
    private String Message;
    /**
     * Null, not an empty list, when the reply omits Data.
     */
    private ArrayList<SubscriptionShort> Data;

    public int getStatus() {
        return Status;
    }

    public String getMessage() {
        return Message;
    }

    public ArrayList<SubscriptionShort> getData() {
        return Data;
    }
}
