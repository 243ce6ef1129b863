/*
 * Setter-only holder; the year is text here, unlike in SendInvoiceRequest and
 * AccountSummaryRequest, so callers must convert it before setting.
 */
package com.seldalia.pronet.network.request;

/**
 * Sends the account statement of a year to the e-mail address.
 * Field names are the JSON keys.
 */
public class SendMailRequest {
    private long UserId;
    private long CompanyId;
    private String Email;
    private String Year;

    public void setUserId(long userId) {
        UserId = userId;
    }

    public void setCompanyId(long companyId) {
        CompanyId = companyId;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public void setYear(String year) {
        Year = year;
    }
}
