/*
 * Holds one account's company ID, company size category (as text and as an ID), full name and
 * member code, with plain getters and setters that do no validation or conversion.
 */
package com.seldalia.pronet.network.model;

public class AccountInfo {
    /**
     * The ID and category ID are primitives, so an unset value reads as 0 rather than null.
     */
    private long CompanyID;
    private String  CompanysizeCat;
    private int CompanysizeCatID;
    private String  FullName;
    private String  MemberCode;

    public long getCompanyID() {
        return CompanyID;
    }

    public void setCompanyID(long companyID) {
        CompanyID = companyID;
    }

    public String getCompanysizeCat() {
        return CompanysizeCat;
    }

    public void setCompanysizeCat(String companysizeCat) {
        CompanysizeCat = companysizeCat;
    }

    public int getCompanysizeCatID() {
        return CompanysizeCatID;
    }

    public void setCompanysizeCatID(int companysizeCatID) {
        CompanysizeCatID = companysizeCatID;
    }

    public String getFullName() {
        return FullName;
    }

    public void setFullName(String fullName) {
        FullName = fullName;
    }

    public String getMemberCode() {
        return MemberCode;
    }

    public void setMemberCode(String memberCode) {
        MemberCode = memberCode;
    }
}
