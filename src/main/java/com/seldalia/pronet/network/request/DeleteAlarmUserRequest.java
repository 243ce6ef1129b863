/*
 * Holds the customer and partition IDs as text, the system user ID as a boxed number and a flag
 * for the customer type.
 */
package com.seldalia.pronet.network.request;

/**
 * Deletes one user of an alarm system.
 * Field names are the JSON keys.
 */
public class DeleteAlarmUserRequest {
    private String UserId;
    private String PartitionId;
    private Long SystemUserId;
    private boolean IsPronetPlusCustomer;

    public void setUserId(String userId) {
        UserId = userId;
    }

    public void setPartitionId(String partitionId) {
        PartitionId = partitionId;
    }

    public void setSystemUserId(Long systemUserId) {
        SystemUserId = systemUserId;
    }

    /**
     * The only getter, so the caller can read back which system user the request deletes.
     */
    public Long getSystemUserId() {
        return SystemUserId;
    }

    /**
     * Sets IsPronetPlusCustomer, although the setter name drops the Is prefix.
     */
    public void setPronetPlusCustomer(boolean isPronetPlusCustomer) {
        IsPronetPlusCustomer = isPronetPlusCustomer;
    }
}
