/*
 * Shows alarm-system opening and closing records for a chosen date range and subscription, grouped
 * per system and day. onCreateView sets the range to today, builds the subscription spinner, sends
 * the first request and then builds the quick filter spinner. The date buttons, the shared date
 * listener, the quick filter and the subscription spinner all write the shared fields
 * requestingDay, requestingDayEnd and subscription, and then call getOCSystemReports. Its callback
 * groups the response and swaps in a new list adapter. The fields isStartOrEnd, mHour and mMinute
 * carry state from a button click to the date listener that runs after it.
 */
package com.seldalia.pronet.fragments;

import android.app.DatePickerDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;

import com.seldalia.pronet.R;
import com.seldalia.pronet.adapter.FilterListAdapter;
import com.seldalia.pronet.adapter.OpenCloseReportAllInListAdapter;
import com.seldalia.pronet.common.AppController;
import com.seldalia.pronet.components.AutoResizeTextView;
import com.seldalia.pronet.network.model.LoginUser;
import com.seldalia.pronet.network.model.Subscription;
import com.seldalia.pronet.network.model.SystemOC;
import com.seldalia.pronet.network.model.SystemOCAll;
import com.seldalia.pronet.network.request.SystemOCRequest;
import com.seldalia.pronet.network.response.BaseResponse;
import com.seldalia.pronet.network.response.SystemOCResponse;
import com.seldalia.pronet.network.retrofit.CallServiceMethod;
import com.seldalia.pronet.network.utilityclasses.ServiceResultCode;
import com.seldalia.pronet.network.utilityclasses.UIInfoViewer;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class OpenCloseReportFragment extends BaseFragment {


    private View rootView;

    private Spinner filterSpinner;
    private Button quickFilterBtn;
    private Button selectDateBtn;
    private Button selectDateBtnEnd;
    /**
     * True while the start date is being picked and false for the end date; onDateSelectedListener
     * reads it to decide which field and label to update.
     */
    private Boolean isStartOrEnd;
    private AutoResizeTextView calenderTV;
    private AutoResizeTextView calenderEndTV;
    /**
     * Start day as "dd.MM.yyyy"; getOCSystemReports appends " 00:00" to it when building the
     * request.
     */
    private String requestingDay;
    /**
     * End day as "dd.MM.yyyy"; getOCSystemReports appends " 23:59" to it, so the range covers the
     * whole end day.
     */
    private String requestingDayEnd;
    /**
     * Reassigned with the "dd.MM.yyyy" pattern in onCreateView and in each quick filter branch;
     * the date listener parses its picked strings with whatever instance is current.
     */
    private SimpleDateFormat dateFormat;

    private ArrayList<SystemOCAll> ssOcAllList;

    /**
     * Self reference set in onCreate; the anonymous listeners use it because inside them this is
     * the listener object.
     */
    private OpenCloseReportFragment openCloseReportFragment;

    private ListView reportLV;
    private OpenCloseReportAllInListAdapter reportListAdapter;

    private Calendar cal;
    /**
     * Seeds the start date picker; a failed parse in the date listener leaves the previous value
     * in place.
     */
    private Date selectedDateStart;
    private Date selectedDateEnd;

    /**
     * Label shown as the single row of filterLV: a quick filter name, "Filtre" after a manual date
     * pick, or "" while a picker is open.
     */
    private String selectedType;

    private ListView filterLV;

    /**
     * mHour and mMinute are both set to -1 before a picker opens and reset to 0 once it is
     * handled, so each opening runs the follow-up logic once.
     */
    private int mYear, mDay, mMonth;
    private int mHour;
    private int mMinute;

    private Spinner catspinner;
    private List<String> subStr;
    private List<Subscription> subs;
    /**
     * Currently chosen subscription; null means all systems and is sent as id 0.
     */
    private Subscription subscription;
    /**
     * Lets the subscription spinner ignore its first selection callback, which comes from the
     * initial setSelection.
     */
    private Boolean first;
    private Long subsId;

    /**
     * Shared by both date buttons and by the chained end picker; isStartOrEnd selects which end of
     * the range is written.
     */
    public DatePickerDialog.OnDateSetListener onDateSelectedListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker picker, int year, int month, int day) {

            if (isStartOrEnd) {
                // Builds "dd.MM.yyyy" by zero-padding day and month; DatePicker months are
                // zero-based, so month index 2 with day 5 gives the prefix "05.03.".
                requestingDay = (day < 10 ? "0" + String.valueOf(day) : String.valueOf(day))
                        + "." + (month + 1 < 10 ? "0" + String.valueOf((month + 1)) : String.valueOf((month + 1))) + "." + String
                        .valueOf(year);
                calenderTV.setText(requestingDay);
                try {
                    // A parse failure is swallowed, so selectedDateStart keeps its earlier value
                    // and only the label and request string change.
                    selectedDateStart = dateFormat.parse(requestingDay);
                } catch (ParseException e) {

                }
            } else {
                requestingDayEnd = (day < 10 ? "0" + String.valueOf(day) : String.valueOf(day))
                        + "." + (month + 1 < 10 ? "0" + String.valueOf((month + 1)) : String.valueOf((month + 1))) + "." + String
                        .valueOf(year);
                calenderEndTV.setText(requestingDayEnd);

                try {
                    selectedDateEnd = dateFormat.parse(requestingDayEnd);
                } catch (ParseException e) {

                }
            }

            // -1 marks a date selection started from one of the date buttons
            if (mMinute == -1 && mHour == -1) {
                mMinute = 0;
                mHour = 0;

                if (isStartOrEnd) {
                    calenderTV.setText(requestingDay + "");
                } else {
                    calenderEndTV.setText(requestingDayEnd + "");
                }
                selectedType = "Filtre";

                // Position 0 is "Filtre", which the quick filter listener returns on, so this
                // reset sends no extra request.
                filterSpinner.setSelection(0);
                String[] listAdapterString = new String[]{selectedType};

                final FilterListAdapter listAdapter = new FilterListAdapter(fContext, listAdapterString, selectedType);

                filterLV.setAdapter(listAdapter);


                // Only a picked end date sends the request; a picked start date opens the end
                // picker instead, and that picker's result then reaches this branch.
                if (!isStartOrEnd) {
                    getOCSystemReports();
                } else {
                    // After the start date, ask for the end date as well
                    selectedType = "";
                    isStartOrEnd = false;
                    // The chained picker opens on the current end date; its -1 flags make the next
                    // listener call take the request branch.
                    cal.setTime(selectedDateEnd);
                    mHour = -1;
                    mMinute = -1;
                    DatePickerDialog datePickerDialog = new DatePickerDialog(fContext, openCloseReportFragment.onDateSelectedListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                    datePickerDialog.setTitle("Bitiş tarihi seçiniz");
                    datePickerDialog.show();
                }
            }
        }
    };

    /**
     * Returns a fresh fragment with an empty arguments bundle.
     */
    public static OpenCloseReportFragment newInstance(String param1, String param2) {
        OpenCloseReportFragment fragment = new OpenCloseReportFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Refreshed from LoginUser at the start of every request; stays 0 until a customer id above 0
     * is found.
     */
    private long userID = 0;

    public OpenCloseReportFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set here so it exists before onCreateView builds listeners and adapters that pass it on.
        openCloseReportFragment = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_openclose_report, container, false);

        // The quick filter spinner is opened through quickFilterBtn, which calls performClick on
        // it.
        filterSpinner = rootView.findViewById(R.id.filterSpinner);
        quickFilterBtn = rootView.findViewById(R.id.quickFilterBtn);
        quickFilterBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openFilterSpinner();
            }
        });
        selectDateBtn = rootView.findViewById(R.id.selectDateBtn);
        selectDateBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                selectedType = "";
                // Marks a start pick with the -1 flags, so after the user chooses, the listener
                // chains the end picker and only then requests.
                isStartOrEnd = true;
                mHour = -1;
                mMinute = -1;
                cal.setTime(selectedDateStart);
                DatePickerDialog datePickerDialog = new DatePickerDialog(fContext, openCloseReportFragment.onDateSelectedListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.setTitle("Başlangıç tarihi seçiniz");
                datePickerDialog.show();
            }
        });

        selectDateBtnEnd = rootView.findViewById(R.id.selectDateBtn2);
        selectDateBtnEnd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                selectedType = "";
                // End-only pick: after the user chooses, the listener takes its request branch
                // directly.
                isStartOrEnd = false;
                cal.setTime(selectedDateEnd);
                mHour = -1;
                mMinute = -1;
                DatePickerDialog datePickerDialog = new DatePickerDialog(fContext, openCloseReportFragment.onDateSelectedListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.setTitle("Bitiş tarihi seçiniz");
                datePickerDialog.show();
            }
        });
        calenderTV = rootView.findViewById(R.id.selectDateTV);
        calenderEndTV = rootView.findViewById(R.id.selectDateTV2);
        cal = Calendar.getInstance();
        dateFormat = new SimpleDateFormat(
                "dd.MM.yyyy hh:mm", Locale.getDefault());

        ssOcAllList = new ArrayList<>();

        // Starts with an empty adapter so the list is valid before the first response arrives.
        reportListAdapter = new OpenCloseReportAllInListAdapter(fContext, new SystemOCAll[0], openCloseReportFragment);
        reportLV = rootView.findViewById(R.id.reportLV);
        reportLV.setAdapter(reportListAdapter);

        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        String tempDate = c.get(Calendar.DAY_OF_MONTH) + "";
        String tempMonth = month + "";
        String tempYear = year + "";

        cal = Calendar.getInstance();
        dateFormat = new SimpleDateFormat(
                "dd.MM.yyyy", Locale.getDefault());

        // Start and end are both today, matching "Son 1 Gün", which setFilterSpinner preselects at
        // index 1.
        requestingDayEnd = dateFormat.format(cal.getTime());
        selectedDateEnd = cal.getTime();
        requestingDay = dateFormat.format(cal.getTime());
        selectedDateStart = cal.getTime();
        calenderTV.setText(requestingDay);
        calenderEndTV.setText(requestingDayEnd);
        selectedType = "Son 1 Gün";
        setSpinner();
        // This runs after setSpinner, so the first request is sent for the subscription a
        // notification pointed to, or with subscription id 0 for all systems.
        getOCSystemReports();
        // Built after the first request; its setSelection(1) fires a callback that
        // firstFilterSelection swallows, so no second request is sent.
        setFilterSpinner();

        filterLV = rootView.findViewById(R.id.filterLV);

        // filterLV always shows one row holding the current selectedType.
        String[] listAdapterString = new String[]{selectedType};

        final FilterListAdapter listAdapter = new FilterListAdapter(fContext, listAdapterString, selectedType);
        filterLV.setAdapter(listAdapter);

        return rootView;
    }

    /**
     * Index 0 is "Bütün Sistemler" (all systems) and index i maps to subs.get(i - 1). If the user
     * data or its subscription list is null, the spinner gets no adapter or listener and
     * subscription stays null.
     */
    private void setSpinner() {

        catspinner = rootView.findViewById(R.id.cats);
        subStr = new ArrayList<>();
        subStr.add("Bütün Sistemler");
        subs = new ArrayList<>();
        subscription = null;

        int startIndex = 0;
        if (LoginUser.getInstance().data != null &&
                LoginUser.getInstance().data.getSubscription() != null) {
            for (int i = 0; i < LoginUser.getInstance().data.getSubscription().size(); i++) {

                Subscription subsc = LoginUser.getInstance().data.getSubscription().get(i);
                subStr.add(subsc.getSubscriptionFullText());
                subs.add(subsc);

                // Preselect the subscription that a notification pointed to
                if (AppController.getInstance().notificationSubId != null &&
                        subsc.getSubscriptionID() == AppController.getInstance().notificationSubId.longValue()) {
                    subscription = subsc;
                    // Offset by one because of the leading all-systems entry; if several
                    // subscriptions match, the last one is preselected.
                    startIndex = i + 1;
                }
            }

            // Notification ids are cleared once read, so a later opening of the fragment no longer
            // preselects that subscription.
            AppController.getInstance().notificationCompanyId = null;
            AppController.getInstance().notificationPartitionId = null;
            AppController.getInstance().notificationSubId = null;

            // onCreateView already sends the request for the preselected entry, so the first
            // selection callback must not send it again.
            first = true;
            final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(fActivity, R.layout.row_spinner, subStr);
            catspinner.setAdapter(spinnerArrayAdapter);
            catspinner.setSelection(startIndex);

            catspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {

                    // Every later pick updates subscription and reloads the report with the
                    // current date range.
                    if (!first) {
                        if (position > 0) {
                            subscription = subs.get(position - 1);
                        } else {
                            subscription = null;
                        }
                        getOCSystemReports();
                    }
                    first = false;
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }

    @Override
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener; otherwise attaching
        // fails with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach so the fragment holds no reference to the host.
        mListener = null;
    }

    /**
     * Returns without a message when there is no customer id above 0, and with a toast when
     * offline; in both cases no progress dialog is shown. Once the dialog is shown, each callback
     * branch dismisses it.
     */
    public void getOCSystemReports() {

        if (!CallServiceMethod.getInstance().isConnected(fActivity)) {
            UIInfoViewer.createToast(fActivity, "Lütfen internetinizi kontrol ediniz.");
            return;
        }

        if (LoginUser.getInstance().data != null &&
                LoginUser.getInstance().data.getCustomerInfo() != null &&
                LoginUser.getInstance().data.getCustomerInfo().getCustomerID() > 0) {
            userID = LoginUser.getInstance().data.getCustomerInfo().getCustomerID();
        } else {
            return;
        }

        fActivity.showDialog();

        final SystemOCRequest req = new SystemOCRequest();
        req.setUserId(userID);
        req.setStartDate(requestingDay + " 00:00");
        req.setEndDate(requestingDayEnd + " 23:59");
        // 0 asks for all systems, which is what the spinner's first entry selects.
        req.setSubscriptionId(subscription != null ? subscription.getSubscriptionID() : 0L);

        // The logging fields record the operation, the subscription id (0 for all) and the request
        // text before the call is made.
        logOperation = "getAlarmSystemOCReport";
        logSubId = (subscription != null ? subscription.getSubscriptionID() : 0L) + "";
        logDesc = req.getString();

        AppController.getInstance().service.getAlarmSystemOCReport(req, new Callback<SystemOCResponse>() {

            @Override
            public void success(SystemOCResponse info, Response response) {
                if (info != null && info.getStatus() == ServiceResultCode.SUCCESS) {

                    if (info.getData() != null && info.getData().size() > 0) {

                        // Sorting comes first because grouping merges a closing into the last
                        // entry of its group and records group order by first appearance; both
                        // depend on record order.
                        SystemOC[] systemRptArray = info.getData().toArray(new SystemOC[]{});
                        Arrays.sort(systemRptArray, SystemOC.SystemOCComparator2);

                        // Records are grouped per system and day, keyed as "memberNo|dd.MM.yyyy"
                        HashMap<String, List<SystemOC>> listSystemOC = new HashMap<>();
                        List<String> listKeyOrder = new ArrayList<>();
                        List<String> listSubHead = new ArrayList<>();
                        List<String> listDayDates = new ArrayList<>();


                        for (SystemOC rpt : systemRptArray) {

                            // A record whose memberNo equals a subscription's partition id is
                            // renamed to that subscription's head; the first match wins, and the
                            // new name is used in the key and the header.
                            for (Subscription sub : LoginUser.getInstance().data.getSubscription()) {
                                if (sub.getPartitionID() != null && (sub.getPartitionID() + "").equals(rpt.getMemberNo())) {
                                    rpt.setMemberNo(sub.getSubscriptionHead());
                                    break;
                                }
                            }

                            String openDay = "";
                            String closeDay = "";

                            // The first 10 characters are taken as the day; a value of 10
                            // characters or fewer leaves the day empty.
                            if (rpt.getOpening() != null && rpt.getOpening().length() > 10) {
                                openDay = rpt.getOpening().substring(0, 10);
                            }

                            if (rpt.getClosing() != null && rpt.getClosing().length() > 10) {
                                closeDay = rpt.getClosing().substring(0, 10);
                            }

                            // Uses the opening day, else the closing day; a record with neither
                            // gets a key ending in "|".
                            String key = (rpt.getMemberNo()) + "|" + (openDay.length() > 0 ? openDay : closeDay);
                            if (listSystemOC.containsKey(key)) {
                                List<SystemOC> sysList = listSystemOC.get(key);

                                // A closing on the same day as the last opening completes that entry
                                if (sysList.size() > 0 && rpt.getClosing() != null && rpt.getClosing().length() > 10 &&
                                        sysList.get(sysList.size() - 1).getOpening() != null && sysList.get(sysList.size() - 1).getOpening().length() > 10) {
                                    String lastItemDay = sysList.get(sysList.size() - 1).getOpening().substring(0, 10);
                                    String currentItemDay = rpt.getClosing().substring(0, 10);
                                    // The merge needs the same day and a compareTo result of
                                    // exactly 1; any other result adds the record as a new entry.
                                    int compareInt = rpt.compareTo(sysList.get(sysList.size() - 1));

                                    if (lastItemDay.equals(currentItemDay) && compareInt == 1) {
                                        sysList.get(sysList.size() - 1).setClosing(rpt.getClosing());
                                        sysList.get(sysList.size() - 1).setCloser(rpt.getCloser());
                                    } else {
                                        sysList.add(rpt);
                                    }
                                } else {
                                    sysList.add(rpt);
                                }

                                listSystemOC.put(key, sysList);
                            } else {
                                List<SystemOC> sysList = new ArrayList<>();
                                sysList.add(rpt);
                                listSystemOC.put(key, sysList);
                                // listKeyOrder, listSubHead and listDayDates are parallel lists
                                // filled only when a key is first seen, so index i describes the
                                // same group in each.
                                listKeyOrder.add(key);
                                listSubHead.add(rpt.getMemberNo());
                                listDayDates.add(openDay.length() > 0 ? openDay : closeDay);
                            }
                        }

                        ssOcAllList = new ArrayList<>();

                        String preDay = "";
                        // Walks groups from the last created to the first. The date header is
                        // shown only when the day differs from the previous group's, so keys A|d1,
                        // B|d1, A|d2 come out as A|d2 (header), B|d1 (header), A|d1 (no header).
                        for (int i = listKeyOrder.size() - 1; i >= 0; i--) {
                            SystemOCAll ocItem = new SystemOCAll();
                            ocItem.setDayDate(listDayDates.get(i));
                            ocItem.setMemberNo(listSubHead.get(i));
                            if (preDay == "" || !preDay.equals(listDayDates.get(i))) {
                                ocItem.setShowDate(true);
                                preDay = listDayDates.get(i);
                            }
                            ocItem.setOCs(listSystemOC.get(listKeyOrder.get(i)));
                            ssOcAllList.add(ocItem);
                        }

                        fActivity.dismissDialog();

                        // A new adapter replaces the old one on every response instead of updating
                        // it in place.
                        reportListAdapter = new OpenCloseReportAllInListAdapter(fContext, ssOcAllList.toArray(new SystemOCAll[]{}), openCloseReportFragment);
                        reportLV.setAdapter(reportListAdapter);

                    } else {
                        fActivity.dismissDialog();

                        // An empty success response clears the list.
                        ssOcAllList = new ArrayList<>();

                        reportListAdapter = new OpenCloseReportAllInListAdapter(fContext, new SystemOCAll[0], openCloseReportFragment);
                        reportLV.setAdapter(reportListAdapter);
                    }
                } else {
                    fActivity.dismissDialog();
                    // A non-success status shows the server message and clears the list.
                    UIInfoViewer.createToast(fActivity, info.getMessage());

                    ssOcAllList = new ArrayList<>();

                    reportListAdapter = new OpenCloseReportAllInListAdapter(fContext, new SystemOCAll[0], openCloseReportFragment);
                    reportLV.setAdapter(reportListAdapter);
                }
            }

            @Override
            public void failure(RetrofitError error) {

                // Dismissed before any parsing, so the dialog closes even if building the message
                // throws.
                fActivity.dismissDialog();
                try {
                    // A 401 body shows its data text. Otherwise a certificate path error is shown
                    // as a connection message and anything else as the raw error message. If the
                    // body cannot be read, the catch repeats the same message choice; an error
                    // without a message gets the connection message.
                    BaseResponse baseResponse = (BaseResponse) error.getBodyAs(BaseResponse.class);

                    if (baseResponse != null && baseResponse.getStatus() == 401) {
                        UIInfoViewer.createToast(fActivity, baseResponse.getData());
                    } else {

                        if (error.getMessage().toLowerCase().contains("certpathvalidatorexception")) {
                            UIInfoViewer.createToast(fActivity, "İnternet bağlantınızı kontrol ediniz.");
                        } else {
                            UIInfoViewer.createToast(fActivity, error.getMessage());
                        }
                    }
                } catch (Exception ex) {
                    if (error.getMessage() == null || error.getMessage().toLowerCase().contains("certpathvalidatorexception")) {
                        UIInfoViewer.createToast(fActivity, "İnternet bağlantınızı kontrol ediniz.");
                    } else {
                        UIInfoViewer.createToast(fActivity, error.getMessage());
                    }
                }
            }
        });


    }

    private void openFilterSpinner() {

        // Opens the dropdown as if the spinner itself had been tapped.
        filterSpinner.performClick();
    }

    /**
     * Swallows the first filter callback, which the initial setSelection(1) triggers.
     */
    private Boolean firstFilterSelection = true;

    private void setFilterSpinner() {
        // List positions index this array; position 0 "Filtre" only marks a manual date range and
        // never changes the dates.
        final String[] values = new String[]{"Filtre", "Son 1 Gün", "Son 1 Hafta",
                "Son 1 Yıl"};

        final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(fContext, R.layout.row_spinner, values);
        filterSpinner.setAdapter(spinnerArrayAdapter);
        filterSpinner.setSelection(1);

        filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                // Returns without a request for the first callback and whenever "Filtre" is
                // chosen, including the reset done by the date listener.
                if (firstFilterSelection || position == 0) {
                    firstFilterSelection = false;
                    return;
                }

                selectedType = values[position];

                String[] listAdapterString = new String[]{selectedType};

                final FilterListAdapter listAdapter = new FilterListAdapter(fContext, listAdapterString, selectedType);
                filterLV.setAdapter(listAdapter);

                // Every range ends today; only the start moves back. Each branch recreates cal and
                // dateFormat before using them.
                if (selectedType.equals("Son 1 Gün")) {

                    cal = Calendar.getInstance();
                    dateFormat = new SimpleDateFormat(
                            "dd.MM.yyyy", Locale.getDefault());

                    requestingDayEnd = dateFormat.format(cal.getTime());
                    selectedDateEnd = cal.getTime();
                    requestingDay = dateFormat.format(cal.getTime());
                    selectedDateStart = cal.getTime();
                    calenderTV.setText(requestingDay);
                    calenderEndTV.setText(requestingDayEnd);
                } else if (selectedType.equals("Son 1 Hafta")) {

                    cal = Calendar.getInstance();
                    dateFormat = new SimpleDateFormat(
                            "dd.MM.yyyy", Locale.getDefault());

                    requestingDayEnd = dateFormat.format(cal.getTime());
                    selectedDateEnd = cal.getTime();
                    // Going back one week of the year moves the start date back seven days.
                    cal.add(Calendar.WEEK_OF_YEAR, -1);
                    requestingDay = dateFormat.format(cal.getTime());
                    calenderTV.setText(requestingDay);
                    selectedDateStart = cal.getTime();
                    calenderEndTV.setText(requestingDayEnd);
                } else if (selectedType.equals("Bir Ay")) {

                    cal = Calendar.getInstance();
                    dateFormat = new SimpleDateFormat(
                            "dd.MM.yyyy", Locale.getDefault());

                    requestingDayEnd = dateFormat.format(cal.getTime());
                    selectedDateEnd = cal.getTime();
                    cal.add(Calendar.MONTH, -1);
                    requestingDay = dateFormat.format(cal.getTime());
                    selectedDateStart = cal.getTime();
                    calenderTV.setText(requestingDay);
                    calenderEndTV.setText(requestingDayEnd);
                } else if (selectedType.equals("Son 1 Yıl")) {

                    cal = Calendar.getInstance();
                    dateFormat = new SimpleDateFormat(
                            "dd.MM.yyyy", Locale.getDefault());

                    requestingDayEnd = dateFormat.format(cal.getTime());
                    selectedDateEnd = cal.getTime();
                    // Going back one year keeps the day and month and lowers the year by one;
                    // Calendar adjusts the day if that month is shorter.
                    cal.add(Calendar.YEAR, -1);
                    requestingDay = dateFormat.format(cal.getTime());
                    calenderTV.setText(requestingDay);
                    selectedDateStart = cal.getTime();
                    calenderEndTV.setText(requestingDayEnd);
                }

                // Sent for every non-zero pick after the first, using the dates just set and the
                // current subscription.
                getOCSystemReports();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();

        // Close any open spinner popups by invoking the hidden onDetachedFromWindow
        if (catspinner != null) {
            // Both spinners are null-checked because catspinner is only assigned in setSpinner and
            // filterSpinner only in onCreateView; reflection failures are ignored, so onPause
            // always completes.
            try {
                Method method = Spinner.class.getDeclaredMethod("onDetachedFromWindow");
                method.setAccessible(true);
                method.invoke(catspinner);
            } catch (Exception e) {
            }
        }

        if (filterSpinner != null) {
            try {
                Method method = Spinner.class.getDeclaredMethod("onDetachedFromWindow");
                method.setAccessible(true);
                method.invoke(filterSpinner);
            } catch (Exception e) {
            }
        }
    }
}
