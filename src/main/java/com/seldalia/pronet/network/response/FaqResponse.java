/*
 * Gson fills this from the getFaq reply; any Message key is skipped because there is no field for
 * it.
 */
package com.seldalia.pronet.network.response;

import com.seldalia.pronet.network.model.Faq;

import java.util.ArrayList;

/**
 * Frequently asked questions.
 * Same Status as BaseResponse, with a typed Data; the Message of the reply is not used.
 */
public class FaqResponse {
    private int Status;
    /**
     * Null when the reply omits Data.
     */
    private ArrayList<Faq> Data;

    public int getStatus() {
        return Status;
    }

    public ArrayList<Faq> getData() {
        return Data;
    }
}
