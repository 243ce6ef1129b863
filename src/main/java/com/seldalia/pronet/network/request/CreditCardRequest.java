/*
 * Holds the customer and subscription IDs, both as text; getString serialises them with a new Gson
 * on each call.
 */
package com.seldalia.pronet.network.request;

import com.google.gson.Gson;

/**
 * Cards of one subscription. The customer ID is sent as text here, unlike DefaultCreditCardRequest.
 * Field names are the JSON keys.
 */
public class CreditCardRequest {
    /**
     * Text, so callers must convert a numeric ID before setting it.
     */
    private String UserId;
    private String SubscriptionId;

    public void setUserId(String userId) {
        UserId = userId;
    }

    public void setSubscriptionId(String subscriptionId) {
        SubscriptionId = subscriptionId;
    }

    /**
     * The request as the JSON text that is sent, for logging.
     */
    public String getString() {
        return new Gson().toJson(this);
    }
}
