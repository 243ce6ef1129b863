/*
 * Setter-only holder of the old and the new password; nothing here compares them or checks their
 * strength.
 */
package com.seldalia.pronet.network.request;

/**
 * Changes the password. The customer ID is sent as text.
 * Field names are the JSON keys.
 */
public class SetPasswordRequest {
    private String UserId;
    private String OldPassword;
    private String NewPassword;

    public void setUserId(String userId) {
        UserId = userId;
    }

    public void setOldPassword(String oldPassword) {
        OldPassword = oldPassword;
    }

    public void setNewPassword(String newPassword) {
        NewPassword = newPassword;
    }
}
