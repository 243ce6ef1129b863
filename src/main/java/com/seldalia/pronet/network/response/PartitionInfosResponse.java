/*
 * Gson fills this from the getPartitionInfo reply; a Message key is skipped because there is no
 * field for it.
 */
package com.seldalia.pronet.network.response;

import com.seldalia.pronet.network.model.PartitionInfo;

import java.util.ArrayList;

/**
 * Active state of the asked partitions, in the order asked.
 * Same Status as BaseResponse, with a typed Data; the Message of the reply is not used.
 */
public class PartitionInfosResponse {
    private int Status;
    /**
     * Null when the reply omits Data.
     */
    private ArrayList<PartitionInfo> Data;

    public int getStatus() {
        return Status;
    }

    public ArrayList<PartitionInfo> getData() {
        return Data;
    }
}
