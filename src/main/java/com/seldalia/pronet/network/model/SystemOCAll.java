/*
 * Groups one member's open/close records for a day, identified by MemberNo and DayDate text, with
 * a showDate display flag. Ordering parses DayDate with dd.MM.yyyy and falls back to 0, or to 1
 * when only the other day fails to parse. The static sort reorders the given array in place by
 * quicksort: it stores the array in the static values field, which quicksort and exchange then
 * index into, and returns that same array.
 */
package com.seldalia.pronet.network.model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SystemOCAll implements Comparable<SystemOCAll> {
    private List<SystemOC> OCs;
    private String MemberNo;
    private String DayDate;
    private boolean showDate = false;

    /**
     * Creates and stores an empty list on the first call when none is set, so items added to the
     * returned list stay with this object.
     */
    public List<SystemOC> getOCs() {

        if (OCs == null)
            OCs = new ArrayList<SystemOC>();

        return OCs;
    }

    public void setOCs(List<SystemOC> OCs) {
        this.OCs = OCs;
    }

    public String getMemberNo() {
        return MemberNo;
    }

    public void setMemberNo(String memberNo) {
        MemberNo = memberNo;
    }

    public String getDayDate() {
        return DayDate;
    }

    public void setDayDate(String dayDate) {
        DayDate = dayDate;
    }


    /**
     * Calls equals on this object's MemberNo, so that must be non-null, and this DayDate too
     * whenever the member numbers match; null values on the other side just compare unequal.
     */
    @Override
    public boolean equals(Object obj) {

        if(this == obj)
            return true;
        if(obj instanceof SystemOCAll)
        {
            SystemOCAll systemOCAll = (SystemOCAll) obj;

            if(this.getMemberNo().equals(systemOCAll.getMemberNo()) && this.getDayDate().equals(systemOCAll.getDayDate()))
                return true;
        }

        return  false;


    }

    public boolean isShowDate() {
        return showDate;
    }

    public void setShowDate(boolean showDate) {
        this.showDate = showDate;
    }

    public static Comparator<SystemOCAll> SystemOCAllComparator = new Comparator<SystemOCAll>() {


        public int compare(SystemOCAll systemOCAll1, SystemOCAll systemOCAll2) {


            return systemOCAll1.compareTo(systemOCAll2);
        }

    };

    /**
     * Orders by calendar day: an earlier DayDate gives a negative result and the same day gives 0,
     * as does a null day on either side.
     */
    @Override
    public int compareTo(SystemOCAll other) {


        if(getDayDate() == null)
            return 0;
        if(other.getDayDate()==null)
            return 0;

        String firstDate = "";
        String secondDate = "";

        if(getDayDate() != null)
            firstDate = getDayDate();

        if(other.getDayDate() != null)
            secondDate = other.getDayDate();

        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH);

        Date firstDay = null;
        try {
            firstDay = sdf.parse(firstDate);
        } catch (Exception e) {
            return 0;
        }

        Date secondDay = null;
        try {
            secondDay = sdf.parse(secondDate);
        } catch (Exception e) {
            return 1;
        }


        return(firstDay.compareTo(secondDay));

    }

    /**
     * Working array for sort; it still refers to the last sorted array after sort returns.
     */
    private static SystemOCAll values[];


    /**
     * Null or empty input comes back unchanged; otherwise elements are reordered in place and the
     * same array is returned.
     */
    public static SystemOCAll[] sort(SystemOCAll[] values) {

        if (values == null || values.length == 0) {
            return values;
        }

        SystemOCAll.values = values;
        quicksort(0, values.length - 1);

        return SystemOCAll.values;
    }


    /**
     * Partitions values[low..high] around the middle element, held as an object so swaps do not
     * change what is compared against: i skips earlier elements, j skips later ones, and
     * out-of-place pairs swap until i passes j, then each side still spanning two or more elements
     * recurses. E.g. days 3,1,2 with pivot 1 swap 3 and 1, then range 1..2 swaps 3 and 2, giving
     * 1,2,3.
     */
    private static void quicksort(int low, int high) {

        int i = low, j = high;
        // Get the pivot element from the middle of the list
        SystemOCAll pivot = values[low + (high - low) / 2];
        // Divide into two lists
        while (i <= j) {
            // Move the left index past elements that compare earlier than the pivot
            while ((i < values.length) && (values[i].compareTo(pivot) < 0 )   ) {
                i++;
            }
            // Move the right index past elements that compare later than the pivot
            while ((j < values.length && j >= 0) && (values[j].compareTo(pivot) > 0)  ) {
                j--;
            }

            // Swap the two elements and move both indices inward
            if (i <= j) {
                exchange(i, j);
                i++;
                j--;
            }
        }
        // Recursion
        if (low < j)
            quicksort(low, j);

        if (i < high)
            quicksort(i, high);

    }

    private static void exchange(int i, int j) {
        SystemOCAll temp = values[i];
        values[i] = values[j];
        values[j] = temp;
    }
}
