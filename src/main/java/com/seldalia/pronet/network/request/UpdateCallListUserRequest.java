/*
 * Wraps one UpdateCallListUser entry together with the customer and partition IDs as text; what
 * happens to the entry is decided by the entry itself.
 */
package com.seldalia.pronet.network.request;

import com.seldalia.pronet.network.model.UpdateCallListUser;

/**
 * Adds, moves or deletes an entry of the call list of a partition.
 * Field names are the JSON keys.
 */
public class UpdateCallListUserRequest {
    private String UserId;
    private String PartitionId;
    private UpdateCallListUser CallInfo;

    public void setUserId(String userId) {
        UserId = userId;
    }

    public void setPartitionId(String partitionId) {
        PartitionId = partitionId;
    }

    public void setCallInfo(UpdateCallListUser callInfo) {
        CallInfo = callInfo;
    }

    /**
     * Returns the same object that was set, not a copy, so the caller can read back the entry it
     * sent.
     */
    public UpdateCallListUser getCallInfo() {
        return CallInfo;
    }
}
