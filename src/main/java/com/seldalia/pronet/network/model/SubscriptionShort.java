/*
 * Carries only a subscription's ID and head; unlike Subscription, getSubscriptionHead returns null
 * when no head is set.
 */
package com.seldalia.pronet.network.model;

public class SubscriptionShort {
    private long SubscriptionID;
    private String SubscriptionHead;

    public String getSubscriptionHead() {
        return SubscriptionHead;
    }

    public void setSubscriptionHead(String subscriptionHead) {
        SubscriptionHead = subscriptionHead;
    }

    public long getSubscriptionID() {
        return SubscriptionID;
    }

    public void setSubscriptionID(long subscriptionID) {
        SubscriptionID = subscriptionID;
    }
}
