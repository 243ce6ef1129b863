/*
 * Holds only the address, which stays null until it is set.
 */
package com.seldalia.pronet.network.request;

/**
 * Asks the server to send a new password to the e-mail address.
 * Field names are the JSON keys.
 */
public class ResetPasswordRequest {
    private String Email;

    public void setEmail(String email) {
        Email = email;
    }
}
