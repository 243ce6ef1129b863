/*
 * Setter-only holder of name, e-mail and GSM number as text; nothing here checks their format, and
 * unset fields stay null.
 */
package com.seldalia.pronet.network.request;

/**
 * First step of the sign-up: the server sends a code to the GSM number.
 * Field names are the JSON keys.
 */
public class MemberRegistrationRequest {
    private String FullName;
    private String Email;
    private String GsmNumber;

    public void setFullName(String fullName) {
        FullName = fullName;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public void setGsmNumber(String gsmNumber) {
        GsmNumber = gsmNumber;
    }
}
