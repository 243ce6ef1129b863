/*
 * Setter-only holder for the customer and subscription IDs; it has no JSON helper, so the code
 * that sends it does the serialising.
 */
package com.seldalia.pronet.network.request;

/**
 * Adds or removes a favourite system. Both IDs are sent as text.
 * Field names are the JSON keys.
 */
public class AddRemoveSubRequest {
    private String UserId;
    private String SubscriptionId;

    public void setUserId(String userId) {
        UserId = userId;
    }

    public void setSubscriptionId(String subscriptionId) {
        SubscriptionId = subscriptionId;
    }
}
