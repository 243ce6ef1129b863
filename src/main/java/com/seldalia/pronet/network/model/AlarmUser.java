/*
 * Describes one entry of a zone list. ZoneListFragment turns the zone service's response data into
 * an AlarmUser array and hands that array to ZoneListAdapter. Each field has a plain getter and
 * setter with no validation.
 */
package com.seldalia.pronet.network.model;

public class AlarmUser {
    /**
     * A primitive int, so it reads as 0 when it is never set.
     */
    private int CallListUser;
    private String Note;

    private String Telefon1;

    private String Telefon2;
    private String ZoneName;
    private String ZoneNo;
    /**
     * Boxed, so an entry without an ID keeps null here.
     */
    private Long ID;
    private String Password;
    /**
     * Read with isSpecialUser and written with setSpecialUser, so the accessor names drop the Is
     * prefix.
     */
    private boolean IsSpecialUser;


    public int getCallListUser() {
        return CallListUser;
    }

    public void setCallListUser(int callListUser) {
        CallListUser = callListUser;
    }

    public String getNote() {
        return Note;
    }

    public void setNote(String note) {
        Note = note;
    }

    public String getTelefon1() {
        return Telefon1;
    }

    public void setTelefon1(String telefon1) {
        Telefon1 = telefon1;
    }

    public String getTelefon2() {
        return Telefon2;
    }

    public void setTelefon2(String telefon2) {
        Telefon2 = telefon2;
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

    public Long getID() {
        return ID;
    }

    public void setID(Long ID) {
        this.ID = ID;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public boolean isSpecialUser() {
        return IsSpecialUser;
    }

    public void setSpecialUser(boolean specialUser) {
        IsSpecialUser = specialUser;
    }
}
