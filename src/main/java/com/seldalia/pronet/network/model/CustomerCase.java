/*
 * Holds one customer service case: record date, applicant, company and subscription IDs, case ID
 * and number, heading, subcategory, sub-status and stage. Every getter returns its field unchanged
 * except getApplicantName, which turns null into an empty string.
 */
package com.seldalia.pronet.network.model;

public class CustomerCase {
    // Property declarations
    private String RecordDate;
    private String ApplicantName;
    /**
     * The IDs are boxed Longs, so any of them can be null when unset.
     */
    private Long ServiceCompanyId;
    private String ServiceHead;
    private Long ServiceID;
    private String ServiceNo;
    private String ServiceSubCat;
    private String ServiceSubStatus;
    private Long ServiceSubscriptionId;
    private String Stage;


    public String getRecordDate() {
        return RecordDate;
    }

    public void setRecordDate(String recordDate) {
        RecordDate = recordDate;
    }

    public Long getServiceCompanyId() {
        return ServiceCompanyId;
    }

    public void setServiceCompanyId(Long serviceCompanyId) {
        ServiceCompanyId = serviceCompanyId;
    }

    public String getServiceHead() {
        return ServiceHead;
    }

    public void setServiceHead(String serviceHead) {
        ServiceHead = serviceHead;
    }

    public Long getServiceID() {
        return ServiceID;
    }

    public void setServiceID(Long serviceID) {
        ServiceID = serviceID;
    }

    public String getServiceNo() {
        return ServiceNo;
    }

    public void setServiceNo(String serviceNo) {
        ServiceNo = serviceNo;
    }

    public String getServiceSubCat() {
        return ServiceSubCat;
    }

    public void setServiceSubCat(String serviceSubCat) {
        ServiceSubCat = serviceSubCat;
    }

    public String getServiceSubStatus() {
        return ServiceSubStatus;
    }

    public void setServiceSubStatus(String serviceSubStatus) {
        ServiceSubStatus = serviceSubStatus;
    }

    public Long getServiceSubscriptionId() {
        return ServiceSubscriptionId;
    }

    public void setServiceSubscriptionId(Long serviceSubscriptionId) {
        ServiceSubscriptionId = serviceSubscriptionId;
    }

    public String getStage() {
        return Stage;
    }

    public void setStage(String stage) {
        Stage = stage;
    }

    /**
     * The only getter here that replaces null, so a caller can use the applicant name directly,
     * while the other String getters may still return null.
     */
    public String getApplicantName() {
        return  (ApplicantName!=null)?ApplicantName: "";
    }

    public void setApplicantName(String applicantName) {
        ApplicantName = applicantName;
    }
}
