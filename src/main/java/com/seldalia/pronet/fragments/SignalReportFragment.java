/*
 * Shows signal records for the logged-in customer over a chosen date range and, optionally, one
 * subscription partition, fetched through the app's Retrofit service into a ListView. onCreateView
 * sets the range to today and picks a starting subscription, either from the login or from a
 * pending notification. It then sends the first request and wires the subscription spinner and the
 * quick filter spinner. The range is kept in two forms: requestingDay and requestingDayEnd are the
 * dd.MM.yyyy strings sent to the server, while selectedDate and selectedEnd are Date values used
 * only for the one-month limit in getSignalReports. The date pickers, the quick filters and the
 * subscription spinner each update part of this shared state and then call getSignalReports again.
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
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.seldalia.pronet.R;
import com.seldalia.pronet.adapter.FilterListAdapter;
import com.seldalia.pronet.adapter.SignalListAdapter;
import com.seldalia.pronet.common.AppController;
import com.seldalia.pronet.components.AutoResizeTextView;
import com.seldalia.pronet.network.model.LoginUser;
import com.seldalia.pronet.network.model.Signal;
import com.seldalia.pronet.network.model.Subscription;
import com.seldalia.pronet.network.request.SignalReportRequest;
import com.seldalia.pronet.network.response.BaseResponse;
import com.seldalia.pronet.network.response.SignalResponse;
import com.seldalia.pronet.network.retrofit.CallServiceMethod;
import com.seldalia.pronet.network.utilityclasses.ServiceResultCode;
import com.seldalia.pronet.network.utilityclasses.UIInfoViewer;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * fContext, fActivity, mListener and the log fields used below are not declared in this class and
 * are inherited.
 */
public class SignalReportFragment extends BaseFragment{


    private View rootView;
    /**
     * Holds this fragment so the anonymous listeners can reach onDateSelectedListener when they
     * build date picker dialogs.
     */
    private SignalReportFragment signalReportFragment;
    private PopupWindow subListPW;
    private long userID = 0;
    private ListView  reportLV;
    private SignalListAdapter signalListAdapter;
    private Spinner catspinner,filterSpinner;
    private ListView filterLV;
    private Subscription subscription;
    /**
     * True until the subscription spinner's first selection callback has been consumed.
     */
    private Boolean first;
    /**
     * Spinner labels: a first entry for all systems, then one label per subscription with a
     * partition, in the same order as subs.
     */
    private List<String> subStr;
    /**
     * Subscriptions backing subStr, shifted by one because subStr has the extra first entry.
     */
    private List<Subscription> subs;
    /**
     * Supplies the initial year, month and day of the date picker dialogs. The quick filters move
     * it back a week or a month, so the dialogs then open on the filter's start date.
     */
    private Calendar cal;
    /**
     * Start day as dd.MM.yyyy, sent with " 00:00" appended.
     */
    private String requestingDay;
    /**
     * End day as dd.MM.yyyy, sent with " 23:59" appended.
     */
    private String requestingDayEnd;
    private SimpleDateFormat dateFormat;
    /**
     * True while the start date is being picked and false for the end date; onDateSet reads it to
     * decide which field to fill.
     */
    private Boolean isStartOrEnd;
    private AutoResizeTextView calenderTV,calenderEndTV;
    private Button selectDateBtn,selectDateBtn2;
    /**
     * Start of the range as a Date, used only by the 30-day check.
     */
    private Date selectedDate;
    private Date selectedEnd;
    private Long subsId;
    private Button quickFilterBtn;
    /**
     * Label shown in filterLV: a quick filter name, "Filtre" after a manual date pick, or empty
     * while a picker is open.
     */
    private String selectedType;
    private int mYear,mMonth,mDay,mHour,mMinute;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public SignalReportFragment(){

    }

    /**
     * Both parameters are ignored; the arguments bundle is empty.
     */
    public static SignalReportFragment newInstance(String param1, String param2) {
        SignalReportFragment fragment = new SignalReportFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Stored so the click listeners and onDateSet can pass this instance's onDateSetListener
        // to new dialogs.
        signalReportFragment = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_signal_report, container, false);
        // filterSpinner must be found before setFilterSpinner runs, because that method sets its
        // adapter and listener.
        filterSpinner = rootView.findViewById(R.id.filterSpinner);
        quickFilterBtn = rootView.findViewById(R.id.quickFilterBtn);
        quickFilterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openFilterSpinner(rootView);
            }
        });

        selectDateBtn = rootView.findViewById(R.id.selectDateBtn);
        // Starts the two-step pick: after a start date is chosen, onDateSet opens the end dialog
        // by itself.
        selectDateBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
             selectedType = "";
                // true makes onDateSet store the picked day as the start.
                isStartOrEnd = true;
                mHour = -1;
                mMinute = -1;

                DatePickerDialog datePickerDialog = new DatePickerDialog(fContext,
                        signalReportFragment.onDateSelectedListener, cal
                        .get(Calendar.YEAR), cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH));
                Calendar c = Calendar.getInstance();
                c.add(Calendar.MONTH, -1);
                c.getTime();

                datePickerDialog.setTitle("Başlangıç Tarihi Seçiniz");
                datePickerDialog.show();

            }
        });

        selectDateBtn2 = rootView.findViewById(R.id.selectDateBtn2);
        // Picks only the end date; onDateSet then fetches right away without asking for a start.
        selectDateBtn2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectedType = "";
                // false makes onDateSet store the picked day as the end and trigger the request.
                isStartOrEnd = false;
                mHour = -1;
                mMinute = -1;

                DatePickerDialog datePickerDialog = new DatePickerDialog(fContext,
                        signalReportFragment.onDateSelectedListener, cal
                        .get(Calendar.YEAR), cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.setTitle("Bitiş Tarihi Seçiniz");
                datePickerDialog.show();

            }
        });

        calenderTV = rootView.findViewById(R.id.selectDateTV);
        calenderEndTV = rootView.findViewById(R.id.selectDateTV2);
        cal = Calendar.getInstance();
        // The same pattern is used to format dates for the request and to parse picked dates back
        // into Date values.
        dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());


        signalListAdapter =
                new SignalListAdapter(fContext, new Signal[0]);
        reportLV = rootView.findViewById(R.id.reportLV);
        reportLV.setAdapter(signalListAdapter);

        Calendar today = Calendar.getInstance();
        int year = today.get(Calendar.YEAR);
        int month = today.get(Calendar.MONTH);
        int day = today.get(Calendar.DAY_OF_MONTH);


        String selDay, selMonth, selYear;


        if (day < 10) {
            selDay = String.valueOf(day);
        } else
            selDay = "0" + String.valueOf(day);


        if (month < 10) {
            selMonth = String.valueOf(month);
        } else {
            selMonth = "0" + String.valueOf(month);
        }

        selYear = String.valueOf(year);



        // Both ends default to today, so the first request covers a single day.
        cal = Calendar.getInstance();
        dateFormat = new SimpleDateFormat(
                "dd.MM.yyyy", Locale.getDefault());

        requestingDayEnd = dateFormat.format(cal.getTime());
        selectedDate = cal.getTime();
        calenderEndTV.setText(requestingDayEnd);
        requestingDay = dateFormat.format(cal.getTime());
        selectedEnd = cal.getTime();
        calenderTV.setText(requestingDay);

        // Matches position 1 of the quick filter spinner, which setFilterSpinner selects.
        selectedType = "Son 1 Gün";

        // The login subscription is used only when it has a partition ID above zero; otherwise
        // subscription stays null and the request asks for partition 0.
        if(LoginUser.getInstance().subscription != null && LoginUser.getInstance().subscription.getPartitionID()!= null && LoginUser.getInstance().subscription.getPartitionID() > 0){
            subscription = LoginUser.getInstance().subscription;
        }

        // A pending notification overrides the login subscription when one of the customer's
        // subscriptions matches both its subscription ID and its partition ID. The three
        // notification fields are then cleared, so later views of this fragment no longer apply
        // them.
        if(AppController.getInstance().notificationSubId!=null && AppController.getInstance().notificationPartitionId != null ){

            for(Subscription s : LoginUser.getInstance().data.getSubscription()){
                if(s.getSubscriptionID() == AppController.getInstance().notificationSubId && s.getPartitionID()!=null && s.getPartitionID().equals(AppController.getInstance().notificationPartitionId)){
                    subscription = s;
                    break;
                }
            }

            AppController.getInstance().notificationCompanyId =null;
            AppController.getInstance().notificationPartitionId =null;
            AppController.getInstance().notificationSubId =null;
        }


        // Sends the request before setSpinner runs. setSpinner may then swap subscription for the
        // list instance with the same partition, which leaves the requested partition the same.
        getSignalReports();
        setSpinner();
        setFilterSpinner();


        // filterLV shows a single row holding the current selectedType.
        filterLV = rootView.findViewById(R.id.filterLV);
        String[] values;

        values = new String[]{selectedType};

        FilterListAdapter adapter = new FilterListAdapter(fContext,
                values,selectedType);

        filterLV.setAdapter(adapter);

        return rootView;
    }


    /**
     * Builds the subscription spinner from the customer's subscriptions, skipping those without a
     * partition ID, and preselects the entry matching the current subscription. Selecting position
     * 0 clears the subscription, which requests partition 0; any other position uses subs at
     * position minus one. Every real change fetches again.
     */
    private void setSpinner(){

        catspinner = rootView.findViewById(R.id.cats);
        subStr = new ArrayList<String>() ;

        subStr.add("Bütün Sistemler");


        subs = new ArrayList<Subscription>();
        // Stays 0, the first entry, when nothing in the list matches.
        int index = 0;

        if(LoginUser.getInstance().data!=null && LoginUser.getInstance().data.getSubscription()!=null){
            for(int i = 0 ; i < LoginUser.getInstance().data.getSubscription().size();i++) {
                Subscription sub = LoginUser.getInstance().data.getSubscription().get(i);
                if (sub.getPartitionID() != null) {
                    subStr.add(sub.getSubscriptionFullText());
                    subs.add(sub);
                    // With no subscription chosen yet, the login subscription is matched by ID.
                    // Otherwise the chosen one is matched by partition, as one subscription may
                    // have several. Either way, the list's own instance replaces it.
                    if((subscription==null && LoginUser.getInstance().subscription != null && sub.getSubscriptionID() == LoginUser.getInstance().subscription.getSubscriptionID())
                            || (subscription != null && subscription.getPartitionID().equals(sub.getPartitionID()))){
                        // subStr.size()-1 is the label just added, so for the third kept
                        // subscription index is 3.
                        index = subStr.size()-1;
                        subscription = sub;

                    }
                }
            }
        }


        first = true;

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(fActivity, R.layout.row_spinner, subStr);
        catspinner.setAdapter(dataAdapter);
        // setSelection runs before the listener is attached, and the selection callback that
        // follows is skipped through first.
        catspinner.setSelection(index);

        catspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                // The first callback comes from the initial selection and is ignored
                if (!first) {
                    if (position == 0) {
                        subscription = null;

                    } else {
                        // Example: position 2 is the second kept subscription, subs.get(1).
                        subscription = subs.get(position - 1);

                    }

                    getSignalReports();

                }
                first = false;

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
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
        mListener = null;
    }

    /**
     * Checks the date range and connectivity, then posts a request for the current range and
     * partition. The answer replaces the list adapter and problems are shown as toasts. When the
     * customer info is missing or its ID is not above zero, nothing is sent and nothing is shown.
     */
    public void getSignalReports(){

        if(selectedDate!=null && selectedEnd!=null) {
            long diff = selectedEnd.getTime() - selectedDate.getTime();
            // Whole days, truncated. A start on the 1st and an end on the 31st give 30 and pass;
            // an end on the 1st of the next month after a 31-day month gives 31 and is refused. A
            // start after the end gives a negative count and also passes.
            long days = diff / (24 * 60 * 60 * 1000);

            if(days > 30){
                UIInfoViewer.createToast(fActivity, "En fazla 1 aylık veri sorgulayabilirsiniz.");
                return;
            }
        }

        if(!CallServiceMethod.getInstance().isConnected(fActivity)){

            UIInfoViewer.createToast(fActivity, "Lütfen internetinizi kontrol ediniz.");
            return;
        }

        if(LoginUser.getInstance().data!=null && LoginUser.getInstance().data.getCustomerInfo()!=null && LoginUser.getInstance().data.getCustomerInfo().getCustomerID()>0){
            // The progress dialog is shown here and dismissed first thing in both success and
            // failure.
            fActivity.showDialog();
            userID = LoginUser.getInstance().data.getCustomerInfo().getCustomerID();
            final SignalReportRequest request = new SignalReportRequest();
            request.setUserId(userID);
            request.setStartDate(requestingDay + " 00:00");
            request.setEndDate(requestingDayEnd + " 23:59");
            // With no subscription, partition 0 is sent, which is the value used for the
            // all-systems entry.
            request.setPartitionId(subscription!=null ? subscription.getPartitionID() : 0);


            // The log fields are filled before the call, from the same request and subscription
            // values that are sent.
            logDesc = request.getString();
            logOperation = "getSignalReport";
            logSubId = (subscription!=null ?subscription.getSubscriptionID() : 0) + "";
            logPartitionId = (subscription!=null ? subscription.getPartitionID() : 0) + "";
            AppController.getInstance().service.getSignalReport(request, new Callback<SignalResponse>() {
                @Override
                public void success(SignalResponse signalResponse, Response response) {
                    fActivity.dismissDialog();
                    // Only a SUCCESS status fills the list; any other status shows the response
                    // message and empties it.
                    if (signalResponse != null && signalResponse.getStatus() == ServiceResultCode.SUCCESS) {

                        if (signalResponse.getData() != null && signalResponse.getData().size() > 0) {

                            // A new adapter is built for every answer instead of updating the old
                            // one; null or empty data gives an empty list.
                            signalListAdapter =
                                    new SignalListAdapter(fContext, signalResponse.getData().toArray(new Signal[0]));
                            reportLV.setAdapter(signalListAdapter);

                        }
                        else {
                            signalListAdapter =
                                    new SignalListAdapter(fContext, new Signal[0]);
                            reportLV.setAdapter(signalListAdapter);


                        }
                    } else {
                        UIInfoViewer.createToast(fActivity, signalResponse.getMessage());
                        signalListAdapter =
                                new SignalListAdapter(fContext, new Signal[0]);
                        reportLV.setAdapter(signalListAdapter);


                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    fActivity.dismissDialog();
                    try {
                        // getBodyAs can throw when the error body does not match BaseResponse. The
                        // catch then falls back to the error message, or to the connection message
                        // when the error has none.
                        BaseResponse errorRes = (BaseResponse) error.getBodyAs(BaseResponse.class);
                        // For a 401 body, the text in its data field is shown as the message.
                        if (errorRes != null && errorRes.getStatus() == 401) {
                            UIInfoViewer.createToast(fActivity, errorRes.getData());

                        } else {
                            // Certificate path failures are reported as a connection problem
                            // instead of showing the raw exception text.
                            if(error.getMessage().toLowerCase().contains("certpathvalidatorexception")){
                                UIInfoViewer.createToast(fActivity, "İnternet bağlantınızı kontrol ediniz.");

                            }
                            else {

                                UIInfoViewer.createToast(fActivity, error.getMessage());
                            }
                        }
                    } catch (Exception ex) {

                        if(error.getMessage() == null || error.getMessage().toLowerCase().contains("certpathvalidatorexception")){
                            UIInfoViewer.createToast(fActivity, "İnternet bağlantınızı kontrol ediniz.");

                        }
                        else {

                            UIInfoViewer.createToast(fActivity, error.getMessage());
                        }
                    }
                }
            });


        }
    }
    private void openFilterSpinner(View view){

        // Opens the quick filter dropdown as if the spinner itself had been tapped; the button is
        // only a second way in.
        filterSpinner.performClick();


    }


    /**
     * Handles both pickers. monthOfYear is zero-based, so day 5 with monthOfYear 2 becomes
     * "05.03.yyyy " with a trailing space. Either the start or the end fields are updated, the
     * quick filter is reset to "Filtre", and then either the end dialog opens or, after an end
     * date, the request is sent.
     */
    public DatePickerDialog.OnDateSetListener onDateSelectedListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int day) {
            if (isStartOrEnd) {
                requestingDay = ((day < 10 ? "0"+String.valueOf(day):String.valueOf(day)) + "." +
                        ((monthOfYear + 1) < 10 ? "0"+String.valueOf(monthOfYear + 1):String.valueOf(monthOfYear + 1))+
                        "." + String.valueOf(year) + " " );
                calenderTV.setText(requestingDay);

                try {
                    // DateFormat.parse reads from the start of the text and need not use all of
                    // it, so the trailing space is ignored. On a ParseException, selectedDate
                    // keeps its previous value.
                    selectedDate = dateFormat.parse(requestingDay);
                } catch (ParseException e) {
                }

            }
            else {
                requestingDayEnd = ((day < 10 ? "0"+String.valueOf(day):String.valueOf(day)) + "." +
                        ((monthOfYear + 1) < 10 ? "0"+String.valueOf(monthOfYear + 1):String.valueOf(monthOfYear + 1))+
                        "." + String.valueOf(year)+ " ");


                calenderEndTV.setText(requestingDayEnd);
                try {
                    selectedEnd = dateFormat.parse(requestingDayEnd);
                } catch (ParseException e) {
                }


            }


            // Marks the range as manual in filterLV.
            selectedType = "Filtre";


            // Moves the spinner off any quick filter. Since a Spinner calls onItemSelected only
            // when the position changes, choosing that filter again later still fires. Position 0
            // itself is ignored by the filter listener.
            filterSpinner.setSelection(0);

            String[] values = new String[]{selectedType};



            FilterListAdapter adapter = new FilterListAdapter(fContext,
                    values,selectedType);

            filterLV.setAdapter(adapter);


            // Only the end date triggers a request; a start date chains straight into the end
            // dialog.
            if(!isStartOrEnd){
                getSignalReports();


            }
            else {
                // After the start date, ask for the end date
                selectedType = "";

                // Flips to end mode before the dialog opens, so its result lands in
                // requestingDayEnd.
                isStartOrEnd = false;

                mMinute =-1;
                mHour = -1;

                DatePickerDialog datePickerDialog = new DatePickerDialog(fContext,
                        signalReportFragment.onDateSelectedListener, cal
                        .get(Calendar.YEAR), cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH));

                datePickerDialog.setTitle("Bitiş tarihi seçiniz");
                datePickerDialog.show();
            }
        }
    };

    /**
     * Set to false by the first filter callback, which comes from setSelection(1) in
     * setFilterSpinner.
     */
    private Boolean firstFilterSelection = true;

    /**
     * Quick filters end today and start today, one week back or one month back. The first
     * callback, triggered by setSelection(1), is ignored through firstFilterSelection.
     */
    private void setFilterSpinner() {

        final String[] values;

            values = new String[]{"Filtre","Son 1 Gün","Son 1 Hafta", "Son 1 Ay"};


        // Index order matters: the listener maps positions back through values, and position 0
        // ("Filtre") never changes the range.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(fContext, R.layout.row_spinner, values);
        filterSpinner.setAdapter(dataAdapter);

        filterSpinner.setSelection(1);


        filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                if(!firstFilterSelection && position!=0){
                    // values here is the outer array; the local array declared just below shadows
                    // it only for the filterLV adapter.
                    selectedType = values[position];

                    String[] values = new String[]{selectedType};



                    FilterListAdapter adapter = new FilterListAdapter(fContext,
                            values,selectedType);

                    filterLV.setAdapter(adapter);

                    // Compares against the same labels as in values, so renaming one of them
                    // requires renaming both.
                    if(selectedType.equals("Son 1 Gün")){

                        cal = Calendar.getInstance();
                        // dateFormat uses dots, as it does from the start, and onDateSet parses
                        // with that format too.
                        dateFormat = new SimpleDateFormat(
                                "dd.MM.yyyy", Locale.getDefault());
                        requestingDayEnd = dateFormat.format(cal.getTime());
                        calenderEndTV.setText(requestingDayEnd);
                        requestingDay = dateFormat.format(cal.getTime());
                        calenderTV.setText(requestingDay);
                    }
                    else if(selectedType.equals("Son 1 Hafta")){

                        cal = Calendar.getInstance();
                        dateFormat = new SimpleDateFormat(
                                "dd.MM.yyyy", Locale.getDefault());
                        requestingDayEnd = dateFormat.format(cal.getTime());
                        calenderEndTV.setText(requestingDayEnd);
                        // Moves the start back seven days, so the 15th of a month gives the 8th as
                        // the start.
                        cal.add(Calendar.WEEK_OF_MONTH, -1);

                        requestingDay = dateFormat.format(cal.getTime());
                        calenderTV.setText(requestingDay);

                    }
                    else if(selectedType.equals("Son 1 Ay")){

                        cal = Calendar.getInstance();
                        dateFormat = new SimpleDateFormat(
                                "dd.MM.yyyy", Locale.getDefault());
                        requestingDayEnd = dateFormat.format(cal.getTime());
                        calenderEndTV.setText(requestingDayEnd);
                        // Calendar.add keeps the day within the shorter month, so the 31st after a
                        // 30-day month gives the 30th.
                        cal.add(Calendar.MONTH, -1);
                        requestingDay = dateFormat.format(cal.getTime());
                        calenderTV.setText(requestingDay);

                    }

                    // The one-month check is about picked dates: a quick filter starts them
                    // anew at today, as onCreateView does, so a range picked before is not checked.
                    selectedDate = Calendar.getInstance().getTime();
                    selectedEnd = Calendar.getInstance().getTime();

                    // Fetches with the new range strings and the subscription currently chosen.
                    getSignalReports();
                }
                else {
                    // Also reached when position 0 is selected after the first callback, where it
                    // only sets the flag again.
                    firstFilterSelection = false;
                }



            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }


    @Override
    public void onPause() {
        // Runs on every pause, not just when the fragment goes away.
        super.onPause();


        // Close any open spinner dropdown so it does not leak the window
        if (catspinner != null) {
            try {
                // Any exception from the reflective lookup or call is swallowed, so if the method
                // cannot be found or invoked, the spinner is simply left as it is.
                Method method = Spinner.class.getDeclaredMethod("onDetachedFromWindow");
                method.setAccessible(true);
                method.invoke(catspinner);
            } catch (Exception e) {}
        }

        // Same handling for the quick filter spinner, guarded for the case where onCreateView has
        // not run.
        if (filterSpinner != null) {
            try {
                Method method = Spinner.class.getDeclaredMethod("onDetachedFromWindow");
                method.setAccessible(true);
                method.invoke(filterSpinner);
            } catch (Exception e) {}
        }

    }


}
