/*
 * Setter-only holder; unlike in SignalReportRequest, the partition ID here is text, while the
 * customer ID stays numeric.
 */
package com.seldalia.pronet.network.request;

/**
 * Latest signals of one partition. The partition ID is sent as text.
 * Field names are the JSON keys.
 */
public class SignalRequest {
    private long UserId;
    private String PartitionId;

    public void setUserId(long userId) {
        UserId = userId;
    }

    public void setPartitionId(String partitionId) {
        PartitionId = partitionId;
    }
}
