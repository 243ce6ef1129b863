/*
 * Gson fills this from the replies of login, loginWithPhoneNumber and getCustomerInformation,
 * which all share this type.
 */
package com.seldalia.pronet.network.response;

import com.seldalia.pronet.network.model.Data;

/**
 * Login result: customer, accounts, subscriptions and product descriptions.
 * Same Status and Message as BaseResponse; only the type of Data differs.
 */
public class LoginResponse {
    private int Status;
    private String Message;
    /**
     * Null when the reply carries no Data object.
     */
    private Data Data;

    public int getStatus() {
        return Status;
    }

    public String getMessage() {
        return Message;
    }

    public Data getData() {
        return Data;
    }
}
