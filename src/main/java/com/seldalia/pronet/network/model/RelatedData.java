/*
 * Holds a company ID, a partition ID, a subscription ID and a string ID, each with a direct
 * accessor. FetchNotification reads these only when its own matching field is null. Because the
 * IDs are boxed, each getter here returns null when unset.
 */
package com.seldalia.pronet.network.model;

public class RelatedData {
    private Long companyId;
    private Long partitionId;
    private Long subscriptionId;
    private String otherId;

    public Long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(Long companyId) {
        this.companyId = companyId;
    }

    public Long getPartitionId() {
        return partitionId;
    }

    public void setPartitionId(Long partitionId) {
        this.partitionId = partitionId;
    }

    public Long getSubscriptionId() {
        return subscriptionId;
    }

    public void setSubscriptionId(Long subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public String getOtherId() {
        return otherId;
    }

    public void setOtherId(String otherId) {
        this.otherId = otherId;
    }
}
