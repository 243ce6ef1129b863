/*
 * Holds the numeric customer ID and the new name; the name is sent as given, without checks.
 */
package com.seldalia.pronet.network.request;

/**
 * Changes the customer's name.
 * Field names are the JSON keys.
 */
public class SetCustomerInfoRequest {
    private long UserId;
    private String Name;

    public void setUserId(long userId) {
        UserId = userId;
    }

    public void setName(String name) {
        Name = name;
    }
}
