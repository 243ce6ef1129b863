/*
 * Collects the customer, company and subscription with a date range; getString serialises the
 * current values with a new Gson.
 */
package com.seldalia.pronet.network.request;

import com.google.gson.Gson;

/**
 * Customer or technical service records of one subscription between two dates.
 * Field names are the JSON keys.
 */
public class CustomerCasesRequest {
    private long UserId;
    private long CompanyId;
    /**
     * The dates are passed on as given; this class checks neither their format nor their order.
     */
    private String StartDate;
    private String EndDate;
    /**
     * Boxed, so the subscription may be left null; the other IDs are primitives that default to 0.
     */
    private Long SubscriptionId;

    public void setUserId(long userId) {
        UserId = userId;
    }

    public void setCompanyId(long companyId) {
        CompanyId = companyId;
    }

    public void setStartDate(String startDate) {
        StartDate = startDate;
    }

    public void setEndDate(String endDate) {
        EndDate = endDate;
    }

    public void setSubscriptionId(Long subscriptionId) {
        SubscriptionId = subscriptionId;
    }

    /**
     * The request as the JSON text that is sent, for logging.
     */
    public String getString() {
        return new Gson().toJson(this);
    }
}
