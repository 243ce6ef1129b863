/*
 * Gson fills this holder from the checkCreditCardButton reply.
 */
package com.seldalia.pronet.network.response;

/**
 * Whether the credit card button is shown to the customer.
 * Same Status as BaseResponse, with a typed Data; the Message of the reply is not used.
 */
public class CheckCreditCardResponse {
    private int Status;
    /**
     * Boxed Boolean: a missing Data reads as null, and unboxing null into a boolean throws.
     */
    private Boolean Data;

    public int getStatus() {
        return Status;
    }

    public Boolean getData() {
        return Data;
    }
}
