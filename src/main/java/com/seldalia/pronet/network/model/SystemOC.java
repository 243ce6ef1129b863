/*
 * Records one open/close event of a system: a member number, opening and closing times as text,
 * and who opened and who closed it. Times stay unparsed until a comparison, which parses them with
 * the pattern dd.MM.yyyy HH:mm:ss in the English locale. Both compareTo and compareLatestTime
 * treat missing values or an unparsable first value as a tie (0), and return 1 when only the
 * second value fails to parse, so an unparsable time never throws out of a comparison.
 */
package com.seldalia.pronet.network.model;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class SystemOC implements Comparable<SystemOC> {
    private String Closing;
    private String MemberNo;
    private String Opening;
    private String Closer;
    private String Opener;

    public String getClosing() {
        return Closing;
    }

    public void setClosing(String closing) {
        Closing = closing;
    }

    public String getMemberNo() {
        return MemberNo;
    }

    public void setMemberNo(String memberNo) {
        MemberNo = memberNo;
    }

    public String getOpening() {
        return Opening;
    }

    public void setOpening(String opening) {
        Opening = opening;
    }

    public String getCloser() {
        return Closer;
    }

    public void setCloser(String closer) {
        Closer = closer;
    }

    public String getOpener() {
        return Opener;
    }

    public void setOpener(String opener) {
        Opener = opener;
    }

    /**
     * Delegates to compareLatestTime, which compares each record's own latest known time. compareTo
     * compares this closing with the other's opening, a test the open/close report makes, and so
     * orders no list.
     */
    public static Comparator<SystemOC> SystemOCComparator = new Comparator<SystemOC>() {


        public int compare(SystemOC systemOC1, SystemOC systemOC2) {


            return systemOC1.compareLatestTime(systemOC2);
        }

    };
    /**
     * Delegates to compareLatestTime, which compares each record's own latest known time.
     */
    public static Comparator<SystemOC> SystemOCComparator2 = new Comparator<SystemOC>() {


        public int compare(SystemOC systemOC1, SystemOC systemOC2) {


            return systemOC1.compareLatestTime(systemOC2);
        }

    };

    /**
     * Returns 0 at once when this closing or the other's opening is null; otherwise a closing an
     * hour after the other's opening gives a positive result, and one an hour before it a negative
     * result.
     */
    @Override
    public int compareTo(SystemOC other) {


        if(Closing == null)
            return 0;
        if(other.getOpening()==null)
            return 0;

        String firstClosingDate = "";
        String secondOpeningDate = "";

        if(Closing != null)
            firstClosingDate = Closing;

        if(other.getOpening() != null)
            secondOpeningDate = other.getOpening();

        // Created per call, so no formatter is shared across calls; the fixed English locale keeps
        // parsing independent of the device default.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.ENGLISH);

        Date firstClosingTime = null;
        try {
            firstClosingTime = sdf.parse(firstClosingDate);
        } catch (Exception e) {
           return 0;
        }

        Date secondOpeningTime = null;
        try {
            secondOpeningTime = sdf.parse(secondOpeningDate);
        } catch (Exception e) {
            // Only the other's time failing to parse reaches here, and 1 sorts this record after
            // it.
            return 1;
        }


        return(firstClosingTime.compareTo(secondOpeningTime));

    }

    /**
     * Each side uses its closing time when set, else its opening time; e.g. a record with only an
     * opening is compared by that opening against the other's closing. Returns 0 when either side
     * has neither time.
     */
    public int compareLatestTime(SystemOC other) {


        if(Closing == null && Opening == null)
            return 0;
        if(other.getOpening()==null && other.getClosing() == null)
            return 0;

        String firstDate = "";
        String secondDate = "";

        if(Closing != null)
            firstDate = Closing;
        else if(Opening != null)
            firstDate = Opening;

        if(other.getClosing() != null)
            secondDate = other.getClosing();
        else if(other.getOpening() != null)
            secondDate = other.getOpening();

        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.ENGLISH);

        Date firstTime = null;
        try {
            firstTime = sdf.parse(firstDate);
        } catch (Exception e) {
            return 0;
        }

        Date secondTime = null;
        try {
            secondTime = sdf.parse(secondDate);
        } catch (Exception e) {
            return 1;
        }

        return(firstTime.compareTo(secondTime));



    }
}
