/*
 * Setter-only holder of customer, company, invoice action and year; the action ID is boxed, so it
 * may be null, and the rest default to 0.
 */
package com.seldalia.pronet.network.request;

/**
 * Sends one invoice of the account statement by e-mail.
 * Field names are the JSON keys.
 */
public class SendInvoiceRequest {
    private long UserId;
    private long CompanyId;
    private Long ActionId;
    private int Year;

    public void setUserId(long userId) {
        UserId = userId;
    }

    public void setCompanyId(long companyId) {
        CompanyId = companyId;
    }

    public void setActionId(Long actionId) {
        ActionId = actionId;
    }

    public void setYear(int year) {
        Year = year;
    }
}
