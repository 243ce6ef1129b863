/*
 * Setter-only holder of numeric customer and subscription IDs, the device as text and a
 * customer-type flag; unset primitives default to 0 and false.
 */
package com.seldalia.pronet.network.request;

/**
 * Purchase request for an extra device or service of a subscription.
 * Field names are the JSON keys.
 */
public class DevicePurchaseRequest {
    private long UserId;
    private long SubscriptionId;
    /**
     * Sent as given; no list of allowed values is kept here.
     */
    private String Device;
    private boolean IsPronetPlus;

    public void setUserId(long userId) {
        UserId = userId;
    }

    public void setSubscriptionId(long subscriptionId) {
        SubscriptionId = subscriptionId;
    }

    public void setDevice(String device) {
        Device = device;
    }

    public void setPronetPlus(boolean isPronetPlus) {
        IsPronetPlus = isPronetPlus;
    }
}
