/*
 * Holds a company ID, a phone code, a phone number and a title, each with a direct getter and
 * setter. CompanyID is a primitive long, so an object that never had it set reports 0 rather than
 * null. The three strings stay null until set.
 */
package com.seldalia.pronet.network.model;

public class EnteredReference {
    private long CompanyID;

    private String PhoneCode;
    private String PhoneNumber;
    private String Title;

    public long getCompanyID() {
        return CompanyID;
    }

    public void setCompanyID(long companyID) {
        CompanyID = companyID;
    }

    public String getPhoneCode() {
        return PhoneCode;
    }

    public void setPhoneCode(String phoneCode) {
        PhoneCode = phoneCode;
    }

    public String getPhoneNumber() {
        return PhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        PhoneNumber = phoneNumber;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }
}
