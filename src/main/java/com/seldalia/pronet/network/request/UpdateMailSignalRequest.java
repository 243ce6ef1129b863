/*
 * Holds the customer, setting and partition IDs with the on/off flag; the partition ID is boxed,
 * so it may be left null.
 */
package com.seldalia.pronet.network.request;

/**
 * Turns one e-mail notification setting on or off for a partition.
 * Field names are the JSON keys.
 */
public class UpdateMailSignalRequest {
    private long UserId;
    private long ConfigID;
    private boolean ConfigSet;
    private Long PartitionId;

    public void setUserId(long userId) {
        UserId = userId;
    }

    public void setConfigID(long configID) {
        ConfigID = configID;
    }

    public void setConfigSet(boolean configSet) {
        ConfigSet = configSet;
    }

    /**
     * The only getter, so the caller can read back the flag it sent.
     */
    public boolean getConfigSet() {
        return ConfigSet;
    }

    public void setPartitionId(Long partitionId) {
        PartitionId = partitionId;
    }
}
