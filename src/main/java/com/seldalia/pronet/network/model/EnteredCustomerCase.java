/*
 * Carries five values through plain getters and setters: company and subscription IDs, a subject,
 * a description and a state. The numeric fields are boxed Long, so each can be null when not set.
 * Callers unboxing them to long must check for null first.
 */
package com.seldalia.pronet.network.model;

public class EnteredCustomerCase {

    private Long CompanyId;
    private Long SubscriptionId;
    private String Subject;
    private String Description;
    private Long State;


    public Long getCompanyId() {
        return CompanyId;
    }

    public void setCompanyId(Long companyId) {
        this.CompanyId = companyId;
    }

    public Long getSubscriptionId() {
        return SubscriptionId;
    }

    public void setSubscriptionId(Long subscriptionId) {
        this.SubscriptionId = subscriptionId;
    }


    public String getSubject() {
        return Subject;
    }

    public void setSubject(String subject) {
        this.Subject = subject;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        this.Description = description;
    }

    public Long getState() {
        return State;
    }

    public void setState(Long state) {
        this.State = state;
    }
}
