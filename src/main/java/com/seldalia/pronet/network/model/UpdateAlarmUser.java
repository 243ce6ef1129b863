/*
 * Carries the values for updating one alarm user: note, zone name and number, two phones each with
 * an area code, two passwords, an ID and two flags, all exposed through plain getters and setters.
 */
package com.seldalia.pronet.network.model;

public class UpdateAlarmUser {
    private String Note;
    private String ZoneName;
    /**
     * Zone number is text here, while Zone holds it as an int.
     */
    private String ZoneNo;
    private String Phone1;   //ilk telefon
    private String Phone1AreaCode;  //ilk telefon alan kodu
    private String Phone2;    //2. telefon
    private String Phone2AreaCode;   //2. telefon alan kodu
    private String Password;
    /**
     * Boxed, so getID returns null until set.
     */
    private Long ID;
    /**
     * Boxed with no initializer, so it stays null until setCallListUser runs, unlike
     * IsSpecialUser.
     */
    private Boolean IsCallListUser;
    private String PannelPassword;
    private Boolean IsSpecialUser = false; //default deger false


    public String getNote() {
        return Note;
    }

    public void setNote(String note) {
        Note = note;
    }

    public String getZoneName() {
        return ZoneName;
    }

    public void setZoneName(String zoneName) {
        ZoneName = zoneName;
    }

    public String getZoneNo() {
        return ZoneNo;
    }

    public void setZoneNo(String zoneNo) {
        ZoneNo = zoneNo;
    }

    public String getPhone1() {
        return Phone1;
    }

    public void setPhone1(String phone1) {
        Phone1 = phone1;
    }

    public String getPhone1AreaCode() {
        return Phone1AreaCode;
    }

    public void setPhone1AreaCode(String phone1AreaCode) {
        Phone1AreaCode = phone1AreaCode;
    }

    public String getPhone2() {
        return Phone2;
    }

    public void setPhone2(String phone2) {
        Phone2 = phone2;
    }

    public String getPhone2AreaCode() {
        return Phone2AreaCode;
    }

    public void setPhone2AreaCode(String phone2AreaCode) {
        Phone2AreaCode = phone2AreaCode;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;

    }

    /**
     * Accessors for IsCallListUser drop the Is prefix, as getSpecialUser and setSpecialUser do.
     */
    public void setCallListUser(Boolean callListUser) {
        IsCallListUser = callListUser;
    }

    public Long getID() {
        return ID;
    }

    public void setID(Long ID) {
        this.ID = ID;
    }

    public Boolean getCallListUser() {
        return IsCallListUser;
    }

    public String getPannelPassword() {
        return PannelPassword;
    }

    public void setPannelPassword(String pannelPassword) {
        PannelPassword = pannelPassword;
    }

    /**
     * Gives false unless changed, but null if setSpecialUser was passed null.
     */
    public Boolean getSpecialUser() {
        return IsSpecialUser;
    }

    public void setSpecialUser(Boolean specialUser) {
        IsSpecialUser = specialUser;
    }
}
