/*
 * Holds the numeric customer ID and the GSM number as text; the same shape serves both steps.
 */
package com.seldalia.pronet.network.request;

/**
 * Used both to ask for a phone change code and to save the new GSM number.
 * Field names are the JSON keys.
 */
public class SetMobilePhoneRequest {
    private long UserId;
    private String GSMNumber;

    public void setUserId(long userId) {
        UserId = userId;
    }

    public void setGSMNumber(String gSMNumber) {
        GSMNumber = gSMNumber;
    }
}
