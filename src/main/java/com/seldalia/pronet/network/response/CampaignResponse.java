/*
 * Gson fills this from the getCampaign reply; a Message key in the JSON has no field here and is
 * skipped.
 */
package com.seldalia.pronet.network.response;

import com.seldalia.pronet.network.model.Campaign;

import java.util.ArrayList;

/**
 * Campaigns of the customer.
 * Same Status as BaseResponse, with a typed Data; the Message of the reply is not used.
 */
public class CampaignResponse {
    private int Status;
    /**
     * Null when the reply omits Data.
     */
    private ArrayList<Campaign> Data;

    public int getStatus() {
        return Status;
    }

    public ArrayList<Campaign> getData() {
        return Data;
    }
}
