/*
 * Gson fills this from the getCustomerCreditCardData reply; its fields change only through
 * parsing.
 */
package com.seldalia.pronet.network.response;

import com.seldalia.pronet.network.model.CreditCard;

import java.util.ArrayList;

/**
 * Credit cards of a subscription.
 * Same Status and Message as BaseResponse; only the type of Data differs.
 */
public class CreditCardResponse {
    private int Status;
    private String Message;
    /**
     * Null, not an empty list, when the reply omits Data.
     */
    private ArrayList<CreditCard> Data;

    public int getStatus() {
        return Status;
    }

    public String getMessage() {
        return Message;
    }

    public ArrayList<CreditCard> getData() {
        return Data;
    }
}
