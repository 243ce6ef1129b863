/*
 * Holds one technical service case for display as a flat set of text fields plus a boxed ID, each
 * with a plain getter and setter.
 */
package com.seldalia.pronet.network.model;

public class TechnicalServiceCase {
    /**
     * Boxed, so it is null until set.
     */
    private Long ServiceID;
    private String ServiceNo;
    private String ServiceHead; //Servis başlığı
    private String ServiceCat;
    /**
     * Dates here are kept as unparsed strings; this class applies no format or check.
     */
    private String RecordDate; //Açılış tarihi
    private String FinishDate; // Kapanma tarihi
    private String Stage; // Durumu Açık kapalı gibi
    private String ServiceSubStatus; // Servisteki alt durum
    private String SubscriptionHead; //Sistem Adı
    private String AgendaDate; //Randevu tarihi
    private String ApplicantName; //Servisi açan kişiin adı
    private String Team;


    /**
     * All getters return fields as stored, including null, unlike the Subscription getters that
     * map null to an empty string.
     */
    public String getFinishDate() {
        return FinishDate;
    }

    public void setFinishDate(String finishDate) {
        FinishDate = finishDate;
    }

    public String getRecordDate() {
        return RecordDate;
    }

    public void setRecordDate(String recordDate) {
        RecordDate = recordDate;
    }

    public String getServiceCat() {
        return ServiceCat;
    }

    public void setServiceCat(String serviceCat) {
        ServiceCat = serviceCat;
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

    public String getStage() {
        return Stage;
    }

    public void setStage(String stage) {
        Stage = stage;
    }

    public String getSubscriptionHead() {
        return SubscriptionHead;
    }

    public void setSubscriptionHead(String subscriptionHead) {
        SubscriptionHead = subscriptionHead;
    }

    public String getAgendaDate() {
        return AgendaDate;
    }

    public void setAgendaDate(String agendaDate) {
        AgendaDate = agendaDate;
    }

    public String getApplicantName() {
        return ApplicantName;
    }

    public void setApplicantName(String applicantName) {
        ApplicantName = applicantName;
    }

    public String getTeam() {
        return Team;
    }

    public void setTeam(String team) {
        Team = team;
    }

    public String getServiceSubStatus() {
        return ServiceSubStatus;
    }

    public void setServiceSubStatus(String serviceSubStatus) {
        ServiceSubStatus = serviceSubStatus;
    }
}
