/*
 * Setter-only holder in which all three fields are boxed, so any of them may stay null, including
 * the answer itself.
 */
package com.seldalia.pronet.network.request;

/**
 * Whether the customer found a campaign interesting. The setter keeps its callers' spelling.
 * Field names are the JSON keys.
 */
public class PositiveCampaignRequest {
    private Long UserId;
    private Long CampaignId;
    private Boolean IsPossitive;

    public void setUserId(Long userId) {
        UserId = userId;
    }

    public void setCampaignId(Long campaignId) {
        CampaignId = campaignId;
    }

    /**
     * The field is spelled IsPossitive because that spelling is the key that is sent, so it must
     * stay as written.
     */
    public void setPossitive(Boolean isPossitive) {
        IsPossitive = isPossitive;
    }
}
