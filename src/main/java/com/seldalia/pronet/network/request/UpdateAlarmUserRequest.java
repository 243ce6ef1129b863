/*
 * Wraps an UpdateAlarmUser object together with the customer and partition IDs, both as text.
 */
package com.seldalia.pronet.network.request;

import com.seldalia.pronet.network.model.UpdateAlarmUser;

/**
 * Adds or updates a user of an alarm system.
 * Field names are the JSON keys.
 */
public class UpdateAlarmUserRequest {
    private String UserId;
    private String PartitionId;
    private UpdateAlarmUser SystemUser;

    public void setUserId(String userId) {
        UserId = userId;
    }

    public void setPartitionId(String partitionId) {
        PartitionId = partitionId;
    }

    /**
     * Stores the object itself, so changes made to it before sending are included.
     */
    public void setSystemUser(UpdateAlarmUser systemUser) {
        SystemUser = systemUser;
    }
}
