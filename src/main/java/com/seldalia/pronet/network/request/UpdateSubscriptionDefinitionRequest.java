/*
 * Setter-only holder of numeric customer and subscription IDs plus the nickname text and the icon
 * index.
 */
package com.seldalia.pronet.network.request;

/**
 * Saves a system's nickname (SubscriptionDefinition) and icon index (IconId), as set on
 * EditNickNameFragment. Field names are the JSON keys.
 */
public class UpdateSubscriptionDefinitionRequest {
    private long UserId;
    private long SubscriptionId;
    private String SubscriptionDefinition;
    /**
     * Primitive, so an unset icon is sent as 0; no range is checked here.
     */
    private int IconId;

    public void setUserId(long userId) {
        UserId = userId;
    }

    public void setSubscriptionId(long subscriptionId) {
        SubscriptionId = subscriptionId;
    }

    public void setSubscriptionDefinition(String subscriptionDefinition) {
        SubscriptionDefinition = subscriptionDefinition;
    }

    public void setIconId(int iconId) {
        IconId = iconId;
    }
}
