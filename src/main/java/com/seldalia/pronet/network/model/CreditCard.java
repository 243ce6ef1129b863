/*
 * Describes a stored credit card: company ID, card ID, card number and holder name as strings,
 * whether a subscription uses it, and the last use date. Accessors pass values through, and
 * nothing here masks or reformats the number.
 */
package com.seldalia.pronet.network.model;

public class CreditCard {
    private long CompanyID;
    /**
     * A primitive long, so a card that was never assigned an ID reads 0.
     */
    private long CreditCardID ;
    private String CreditCardNumber ;
    private String CreditCardUserName ;
    private boolean IsUsedBySubscription ;
    /**
     * Kept as a string exactly as set and never parsed as a date here.
     */
    private String LastUseDate ;

    public long getCreditCardID() {
        return CreditCardID;
    }

    public void setCreditCardID(long creditCardID) {
        CreditCardID = creditCardID;
    }

    public long getCompanyID() {
        return CompanyID;
    }

    public void setCompanyID(long companyID) {
        CompanyID = companyID;
    }

    public String getCreditCardNumber() {
        return CreditCardNumber;
    }

    public void setCreditCardNumber(String creditCardNumber) {
        CreditCardNumber = creditCardNumber;
    }

    public String getCreditCardUserName() {
        return CreditCardUserName;
    }

    public void setCreditCardUserName(String creditCardUserName) {
        CreditCardUserName = creditCardUserName;
    }

    public boolean isUsedBySubscription() {
        return IsUsedBySubscription;
    }

    public void setUsedBySubscription(boolean usedBySubscription) {
        IsUsedBySubscription = usedBySubscription;
    }

    public String getLastUseDate() {
        return LastUseDate;
    }

    public void setLastUseDate(String lastUseDate) {
        LastUseDate = lastUseDate;
    }
}
