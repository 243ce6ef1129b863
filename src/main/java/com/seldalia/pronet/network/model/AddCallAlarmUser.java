/*
 * Carries a zone name, a note and two phone numbers, each split into an area code and a number.
 * Every field is a String passed through unchanged, so no formatting or length check happens here.
 */
package com.seldalia.pronet.network.model;

public class AddCallAlarmUser {

    private String Note;
    /**
     * The area code and number of each phone are separate fields, so a caller has to set both
     * parts of a phone for it to be complete.
     */
    private String Phone1;
    private String Phone1AreaCode;
    private String Phone2;
    private String Phone2AreaCode;
    private String ZoneName;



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
}
