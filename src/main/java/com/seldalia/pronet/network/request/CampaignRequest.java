/*
 * Setter-only holder; the campaign ID is boxed, so it may be left null, while the primitive
 * customer ID defaults to 0.
 */
package com.seldalia.pronet.network.request;

/**
 * Campaigns of the customer. Campaign ID 0 asks for all of them.
 * Field names are the JSON keys.
 */
public class CampaignRequest {
    private long UserId;
    private Long CampaignId;

    public void setUserId(long userId) {
        UserId = userId;
    }

    public void setCampaignId(Long campaignId) {
        CampaignId = campaignId;
    }
}
