/*
 * Gson fills this from the sendSmsCode reply; a Message key is skipped because there is no field
 * for it.
 */
package com.seldalia.pronet.network.response;

import com.seldalia.pronet.network.model.SmsVerification;

/**
 * The code the user has to type, with the phone number it was sent to.
 * Same Status as BaseResponse, with a typed Data; the Message of the reply is not used.
 */
public class SmsVerificationResponse {
    private int Status;
    /**
     * Null when the reply carries no Data object.
     */
    private SmsVerification Data;

    public int getStatus() {
        return Status;
    }

    public SmsVerification getData() {
        return Data;
    }
}
