/*
 * Setter-only holder; the customer and campaign IDs are boxed and may be null, while the viewed
 * flag is primitive and defaults to false.
 */
package com.seldalia.pronet.network.request;

/**
 * Reports that the customer has seen a campaign.
 * Field names are the JSON keys.
 */
public class ViewedCampaignRequest {
    private Long UserId;
    private Long CampaignId;
    private boolean IsViewed;

    public void setUserId(Long userId) {
        UserId = userId;
    }

    public void setCampaignId(Long campaignId) {
        CampaignId = campaignId;
    }

    public void setViewed(boolean isViewed) {
        IsViewed = isViewed;
    }
}
