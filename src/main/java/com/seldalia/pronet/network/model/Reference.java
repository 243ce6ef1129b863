/*
 * Holds one reference record with a direct accessor for each field: company ID, date, phone code
 * and number, title, stage, and three integer counters. Only getStage changes its value, turning
 * null into an empty string. The other strings may come back null, and the primitives read 0 when
 * unset.
 */
package com.seldalia.pronet.network.model;

public class Reference {

    private long CompanyID;
    private String Date;
    private String PhoneCode;
    private String PhoneNumber;
    private int RecordCount;
    private int ReferenceType;
    private int RowNum;
    private String Stage;
    private String Title;

    public long getCompanyID() {
        return CompanyID;
    }

    public void setCompanyID(long companyID) {
        CompanyID = companyID;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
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

    public int getRecordCount() {
        return RecordCount;
    }

    public void setRecordCount(int recordCount) {
        RecordCount = recordCount;
    }

    public int getReferenceType() {
        return ReferenceType;
    }

    public void setReferenceType(int referenceType) {
        ReferenceType = referenceType;
    }

    public int getRowNum() {
        return RowNum;
    }

    public void setRowNum(int rowNum) {
        RowNum = rowNum;
    }

    /**
     * Returning "" for null lets callers compare or show the stage without a null check. A
     * non-null stage, including an empty one, is returned unchanged.
     */
    public String getStage() {
        if (Stage == null){
            return "";
        }
        return Stage;
    }

    public void setStage(String stage) {
        Stage = stage;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }
}
