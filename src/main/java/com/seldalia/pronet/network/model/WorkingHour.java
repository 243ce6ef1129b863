/*
 * Holds one day's working hours: a day number and opening, closing, early-opening and late-closing
 * times, all kept as unchecked text.
 */
package com.seldalia.pronet.network.model;

public class WorkingHour {
    private String Close;
    /**
     * Primitive int defaulting to 0; nothing here limits its range.
     */
    private int Day;
    private String EarlyOpen; //erken açılış
    private String LateClose; //geç kapanış
    private String Open;


    public String getClose() {
        return Close;
    }

    public void setClose(String close) {
        Close = close;
    }

    public int getDay() {
        return Day;
    }

    public void setDay(int day) {
        Day = day;
    }

    public String getEarlyOpen() {
        return EarlyOpen;
    }

    public void setEarlyOpen(String earlyOpen) {
        EarlyOpen = earlyOpen;
    }

    public String getLateClose() {
        return LateClose;
    }

    public void setLateClose(String lateClose) {
        LateClose = lateClose;
    }

    public String getOpen() {
        return Open;
    }

    public void setOpen(String open) {
        Open = open;
    }
}
