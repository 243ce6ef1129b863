/*
 * Holds only the numeric customer ID under the key UserID with a capital D, unlike UserIdRequest.
 */
package com.seldalia.pronet.network.request;

/**
 * Customer ID for the chat bot key check. The setter is spelled setUserID, as its caller calls it.
 * Field names are the JSON keys.
 */
public class UserIdCbotRequest {
    private long UserID;

    public void setUserID(long userID) {
        UserID = userID;
    }
}
