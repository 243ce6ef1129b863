/*
 * Describes one member of a call list: alarm code, contact details, member code, row order, call
 * and SMS settings, and required and deletable flags. Getters and setters pass values through
 * unchanged.
 */
package com.seldalia.pronet.network.model;

public class CallListUser {
    private int AlarmCode;
    private String Email;
    private Long ID;
    /**
     * Boxed, so an unset value is null and is read with getRequired.
     */
    private Boolean IsRequired;

    /**
     * MakeCall and SendSMS are plain ints rather than booleans, so they default to 0 and accept
     * any integer value.
     */
    private int MakeCall;
    private String MobilePhone;
    /**
     * Held as an int here, while AccountInfo holds its MemberCode as a String.
     */
    private int MemberCode;
    private String Name;
    /**
     * Defaults to 0. Nothing in this class sorts or renumbers entries.
     */
    private int RowOrder;
    private int SendSMS;
    private String TLap;
    /**
     * Starts as true, so an instance is deletable unless setDeletable changes it. It is boxed, so
     * it can still be set to null.
     */
    private Boolean IsDeletable = true;

    public int getAlarmCode() {
        return AlarmCode;
    }

    public void setAlarmCode(int alarmCode) {
        AlarmCode = alarmCode;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public Long getID() {
        return ID;
    }

    public void setID(Long ID) {
        this.ID = ID;
    }

    public Boolean getRequired() {
        return IsRequired;
    }

    public void setRequired(Boolean required) {
        IsRequired = required;
    }

    public int getMakeCall() {
        return MakeCall;
    }

    public void setMakeCall(int makeCall) {
        MakeCall = makeCall;
    }

    public int getMemberCode() {
        return MemberCode;
    }

    public void setMemberCode(int memberCode) {
        MemberCode = memberCode;
    }

    public String getMobilePhone() {
        return MobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        MobilePhone = mobilePhone;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public int getRowOrder() {
        return RowOrder;
    }

    public void setRowOrder(int rowOrder) {
        RowOrder = rowOrder;
    }

    public int getSendSMS() {
        return SendSMS;
    }

    public void setSendSMS(int sendSMS) {
        SendSMS = sendSMS;
    }

    public String getTLap() {
        return TLap;
    }

    public void setTLap(String TLap) {
        this.TLap = TLap;
    }

    public Boolean getDeletable() {
        return IsDeletable;
    }

    public void setDeletable(Boolean deletable) {
        IsDeletable = deletable;
    }
}
