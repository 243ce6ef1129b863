/*
 * Setter-only holder of one log entry: a numeric customer ID, the operation, description and
 * result as text, and three context IDs as text.
 */
package com.seldalia.pronet.network.request;

/**
 * One usage or error entry of the service log (SCSystemUtilities.callLog). The company,
 * partition and subscription IDs are sent as text, "0" or "" when none.
 * Field names are the JSON keys.
 */
public class LogRequest {
    /**
     * The only numeric field, so it is sent as 0 if it is never set.
     */
    private long UserId;
    private String Operation;
    private String Description;
    /**
     * Free text chosen by the caller; nothing here limits it to fixed values.
     */
    private String Result;
    /**
     * A String rather than a number, unlike UserId, so the caller can send an empty value when
     * there is no company.
     */
    private String CompanyId;
    private String PartitionId;
    private String SubscriptionId;

    public void setUserId(long userId) {
        UserId = userId;
    }

    public void setOperation(String operation) {
        Operation = operation;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public void setResult(String result) {
        Result = result;
    }

    public void setCompanyId(String companyId) {
        CompanyId = companyId;
    }

    public void setPartitionId(String partitionId) {
        PartitionId = partitionId;
    }

    public void setSubscriptionId(String subscriptionId) {
        SubscriptionId = subscriptionId;
    }
}
