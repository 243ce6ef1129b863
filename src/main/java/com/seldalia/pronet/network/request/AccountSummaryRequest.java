/*
 * Carries the customer, year and company of an account statement query, set one by one; getJson
 * renders the current values with a new Gson on each call.
 */
package com.seldalia.pronet.network.request;

import com.google.gson.Gson;

/**
 * Account statement of one company for one year.
 * Field names are the JSON keys.
 */
public class AccountSummaryRequest {
    /**
     * Boxed, unlike the other fields, so it can be left null.
     */
    private Long UserId;
    private int Year;
    private long CompanyId;

    public void setUserId(Long userId) {
        UserId = userId;
    }

    public void setYear(int year) {
        Year = year;
    }

    public void setCompanyId(long companyId) {
        CompanyId = companyId;
    }

    /**
     * The request as the JSON text that is sent, for logging.
     */
    public String getJson() {
        return new Gson().toJson(this);
    }
}
