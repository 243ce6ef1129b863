/*
 * Setter-only holder with mixed types: the customer and card IDs are numbers and the subscription
 * ID is text, so callers must convert it before setting.
 */
package com.seldalia.pronet.network.request;

/**
 * Marks a card as the default of a subscription.
 * Field names are the JSON keys.
 */
public class DefaultCreditCardRequest {
    private long UserId;
    private String SubscriptionId;
    private long CreditCardId;

    public void setUserId(long userId) {
        UserId = userId;
    }

    public void setSubscriptionId(String subscriptionId) {
        SubscriptionId = subscriptionId;
    }

    public void setCreditCardId(long creditCardId) {
        CreditCardId = creditCardId;
    }
}
