/*
 * Setter-only holder of the new member's details and the list of chosen subscription IDs, filled
 * by the caller before the request is sent.
 */
package com.seldalia.pronet.network.request;

import java.util.ArrayList;

/**
 * Last step of the sign-up: creates the member with the chosen subscriptions.
 * Field names are the JSON keys.
 */
public class NewOIMMemberRequest {
    private String FullName;
    private String Email;
    private String GsmNumber;
    private String Password;
    private ArrayList<Long> SelectedSubscriptions;

    public void setFullName(String fullName) {
        FullName = fullName;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public void setGsmNumber(String gsmNumber) {
        GsmNumber = gsmNumber;
    }

    public void setPassword(String password) {
        Password = password;
    }

    /**
     * The list reference is stored as passed, so changes the caller makes to the list afterwards
     * appear in the request.
     */
    public void setSelectedSubscriptions(ArrayList<Long> selectedSubscriptions) {
        SelectedSubscriptions = selectedSubscriptions;
    }
}
