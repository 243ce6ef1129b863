/*
 * Holds only the phone number as text; it is not checked and stays null until set.
 */
package com.seldalia.pronet.network.request;

/**
 * Asks for the login code sent by SMS.
 * Field names are the JSON keys.
 */
public class SmsVerificationRequest {
    private String MobilePhone;

    public void setMobilePhone(String mobilePhone) {
        MobilePhone = mobilePhone;
    }
}
