/*
 * Holds the numeric customer and company IDs; getRequest serialises them with a new Gson, and IDs
 * that are never set are sent as 0.
 */
package com.seldalia.pronet.network.request;

import com.google.gson.Gson;

/**
 * References the customer has given for one company.
 * Field names are the JSON keys.
 */
public class ReferenceRequest {
    private long UserId;
    private long CompanyId;

    public void setUserId(long userId) {
        UserId = userId;
    }

    public void setCompanyId(long companyId) {
        CompanyId = companyId;
    }

    /**
     * The request as the JSON text that is sent, for logging.
     */
    public String getRequest() {
        return new Gson().toJson(this);
    }
}
