/*
 * Holds one account-statement line: action date, ID and name, balance, debit, receivable and total
 * debit, invoice and payment flags, payment date, company ID and year. Getters and setters pass
 * values through unchanged, and dates stay as unparsed strings.
 */
package com.seldalia.pronet.network.model;

public class AccountSummary {
    // Property declarations
    private String ActionDate;
    /**
     * The ID, amounts and flags are boxed types, so a missing value stays null and must be checked
     * before unboxing in arithmetic or conditions. Only year is a primitive, and it defaults to 0.
     */
    private Long ActionID;
    private String ActionName;
    private Double Balance;
    /**
     * Unlike the other fields, this name starts in lower case, so anything that binds by field
     * name sees companyId rather than CompanyId.
     */
    private Long companyId;
    private Double Debit;
    private Boolean IsInvoice;
    private Boolean IsPayment;
    private String PaymentDate;
    private Double Receivable;
    private Double TotalDebit;
    private int year;

    public Long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(Long companyId) {
        this.companyId = companyId;
    }

    public String getActionDate() {
        return ActionDate;
    }

    public void setActionDate(String actionDate) {
        ActionDate = actionDate;
    }

    public Long getActionID() {
        return ActionID;
    }

    public void setActionID(Long actionID) {
        ActionID = actionID;
    }

    public String getActionName() {
        return ActionName;
    }

    public void setActionName(String actionName) {
        ActionName = actionName;
    }

    public Double getBalance() {
        return Balance;
    }

    public void setBalance(Double balance) {
        Balance = balance;
    }

    public Double getDebit() {
        return Debit;
    }

    public void setDebit(Double debit) {
        Debit = debit;
    }

    /**
     * The accessors drop the Is prefix, so IsInvoice is read with getInvoice and IsPayment with
     * getPayment.
     */
    public Boolean getInvoice() {
        return IsInvoice;
    }

    public void setInvoice(Boolean invoice) {
        IsInvoice = invoice;
    }

    public Boolean getPayment() {
        return IsPayment;
    }

    public void setPayment(Boolean payment) {
        IsPayment = payment;
    }

    public String getPaymentDate() {
        return PaymentDate;
    }

    public void setPaymentDate(String paymentDate) {
        PaymentDate = paymentDate;
    }

    public Double getReceivable() {
        return Receivable;
    }

    public void setReceivable(Double receivable) {
        Receivable = receivable;
    }

    public Double getTotalDebit() {
        return TotalDebit;
    }

    public void setTotalDebit(Double totalDebit) {
        TotalDebit = totalDebit;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }
}
