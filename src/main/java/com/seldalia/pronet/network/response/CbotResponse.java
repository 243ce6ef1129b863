/*
 * Gson fills this holder from the checkCorporateUserSecurityKeys reply.
 */
package com.seldalia.pronet.network.response;

/**
 * Whether the customer has chat bot security keys.
 * Same Status as BaseResponse, with a typed Data; the Message of the reply is not used.
 */
public class CbotResponse {
    private int Status;
    /**
     * Boxed, so a reply without Data gives null rather than false.
     */
    private Boolean Data;

    public int getStatus() {
        return Status;
    }

    public Boolean getData() {
        return Data;
    }
}
