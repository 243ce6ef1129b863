/*
 * Shows a customer's yearly account movements as a list grouped by month, with a header row before
 * each month. onCreateView sets up an empty adapter and starts getAccountSummary. That method
 * builds a request from the LoginUser singleton and selectedYear, then groups the entries in the
 * response by month. It then replaces the RecyclerView adapter with a new
 * InvoiceRcyclerViewAdapter. Each load builds a fresh adapter rather than updating the old one,
 * and the adapter is given this fragment and mainActivity so it can call back, for example to read
 * or change the selected year.
 */
package com.seldalia.pronet.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.seldalia.pronet.R;
import com.seldalia.pronet.activities.MainActivity;
import com.seldalia.pronet.adapter.InvoiceRcyclerViewAdapter;
import com.seldalia.pronet.common.AppController;
import com.seldalia.pronet.network.model.AccountSummary;
import com.seldalia.pronet.network.model.LoginUser;
import com.seldalia.pronet.network.request.AccountSummaryRequest;
import com.seldalia.pronet.network.response.AccountSummaryResponse;
import com.seldalia.pronet.network.response.BaseResponse;
import com.seldalia.pronet.network.retrofit.CallServiceMethod;
import com.seldalia.pronet.network.utilityclasses.ServiceResultCode;
import com.seldalia.pronet.network.utilityclasses.UIInfoViewer;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class InvoiceFragment extends BaseFragment {
    private InvoiceFragment invoiceFragment;
    /**
     * Holds the inflated root view itself, so the fragment_invoice layout's root must be a
     * RecyclerView or the cast in onCreateView fails.
     */
    private RecyclerView rv;
    /**
     * Replaced on every load, so onResume and onPause act on whichever adapter the last response
     * installed.
     */
    private InvoiceRcyclerViewAdapter adapter;
    private Long userID;
    /**
     * Kept as a string and parsed back to an int when a request is built; a value that does not
     * parse makes the request fall back to the current calendar year.
     */
    private String selectedYear;
    private MainActivity mainActivity;
    private ArrayList<AccountSummary> accountSummaries;
    public String sendJson="";
    public String comeJson="";

    public InvoiceFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // adapter is not null here because onCreateView, which always installs an adapter, runs
        // before onResume.
        if (AppController.getInstance().notificationCompanyId != null) {
            adapter.setSpinner();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_invoice, container, false);
        rv = (RecyclerView) view;
        // Defaults to the current year, so the first load shows this year's entries until
        // setSelectedYear and another getAccountSummary call change it.
        selectedYear = "" + Calendar.getInstance().get(Calendar.YEAR);
        // Must be set before setupRecyclerView, because the adapter gets this reference when it is
        // built.
        invoiceFragment = this;
        setupRecyclerView(new ArrayList<AccountSummary>());
        // Passing false loads without the progress dialog and, in failure, without any toast.
        getAccountSummary(false);
        return view;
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
        // The hosting context must implement the listener; otherwise attaching throws and the
        // fragment cannot be used.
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

    private void setupRecyclerView(List<AccountSummary> summaries) {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(rv.getContext());
        rv.setLayoutManager(mLayoutManager);

        try {
            rv.getRecycledViewPool().clear();

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getLocalizedMessage());
        }
        // mainActivity is whatever setMainActivity stored, and it stays null if that was never
        // called before this view was built.
        adapter = new InvoiceRcyclerViewAdapter(fContext, new ArrayList<AccountSummary>(), 0, 0.0,new ArrayList<String>(),mainActivity,invoiceFragment);
        rv.setAdapter(adapter);
    }

    /**
     * isBackOrAct controls both the progress dialog and whether failures are shown to the user. A
     * request is sent only if the user has data, a positive customer ID and at least one account.
     * If the customer ID is positive but there are no accounts, the method only logs. In every
     * other case it does nothing.
     */
    public void getAccountSummary(final Boolean isBackOrAct) {
        if (!CallServiceMethod.getInstance().isConnected(fActivity)) {
            UIInfoViewer.createToast(fActivity, "Lütfen internetinizi kontrol ediniz.");
            return;
        }

        if (LoginUser.getInstance().data != null && LoginUser.getInstance().data.getCustomerInfo() != null && LoginUser.getInstance().data.getCustomerInfo().getCustomerID() > 0 && LoginUser.getInstance().data.getAccountInfo() != null &&  LoginUser.getInstance().data.getAccountInfo().size() > 0 ) {
            // When no account has been chosen yet, the first account in the list becomes the
            // current one, and its company ID goes into the request.
            if(LoginUser.getInstance().accountInfo==null){
                LoginUser.getInstance().accountInfo= LoginUser.getInstance().data.getAccountInfo().get(0);
            }
            userID = LoginUser.getInstance().data.getCustomerInfo().getCustomerID();

            long companyID =  LoginUser.getInstance().accountInfo.getCompanyID();
            if (isBackOrAct) {
                fActivity.showDialog();
            }
            AccountSummaryRequest accountSummaryRequest = new AccountSummaryRequest();
            accountSummaryRequest.setUserId(userID);
            int year = Calendar.getInstance().get(Calendar.YEAR);
            // A selectedYear that does not parse leaves year at the current calendar year instead
            // of failing the request.
            try {
                year = Integer.parseInt(selectedYear);
            } catch (Exception e) {
            }
            accountSummaryRequest.setYear(year);
            accountSummaryRequest.setCompanyId(companyID);
            // Stores the request body built by AccountSummaryRequest.getJson in a public field
            // that other code can read.
            sendJson=accountSummaryRequest.getJson();
            AppController.getInstance().service.getAccountSummary(accountSummaryRequest, new Callback<AccountSummaryResponse>() {
                @Override
                public void success(AccountSummaryResponse accountSummaryResponse, Response response) {
                    // Closed only when the dialog was opened, keeping showDialog and dismissDialog
                    // paired for both outcomes.
                    if (isBackOrAct) {
                        fActivity.dismissDialog();
                    }
                    if (accountSummaryResponse != null && accountSummaryResponse.getStatus() == ServiceResultCode.SUCCESS) {
                        if (accountSummaryResponse.getData() != null && accountSummaryResponse.getData().size() > 0) {
                            double totalLeft = 0.0;
                            // rowCount starts at 2, then grows by one for each new month and one
                            // for each entry. For example, three entries in two months give 2 + 2
                            // + 3 = 7. An entry whose date fails to parse still adds one, but it
                            // does not appear in any month group.
                            int rowCount =2;
                            accountSummaries = accountSummaryResponse.getData();
                            // The HashMap holds the groups but not their order; dates keeps each
                            // month label in the order it first appears, and both the header rows
                            // and the adapter follow that list.
                            HashMap<String,List<AccountSummary>> accounts = new HashMap<>();
                            List<String> dates = new ArrayList<>();
                            // Group the entries by month, keeping the order in which months first appear
                            for(AccountSummary account : accountSummaryResponse.getData()){
                                // Only the month and year of the parsed date are used, so the
                                // 12-hour hh field does not affect grouping. An entry's date must
                                // match this pattern or the entry is skipped by the empty catch.
                                SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy hh:mm", Locale.ENGLISH);
                                try {
                                    Date nameDate = format.parse(account.getActionDate());
                                    Calendar calendar = Calendar.getInstance();
                                    calendar.setTime(nameDate);
                                    String m = calendar.get(Calendar.MONTH) + "";
                                    // The label joins the month name and the four-digit year, so
                                    // the same month in different years forms separate groups.
                                    String name = getMonthString(m) + " " + calendar.get(Calendar.YEAR);
                                    if(!accounts.containsKey(name)){
                                        dates.add(name);
                                        List<AccountSummary> accountSummaryList = new ArrayList<>();
                                        accountSummaryList.add(account);
                                        accounts.put(name,accountSummaryList);
                                        rowCount=rowCount+1;
                                    }else{
                                        List<AccountSummary> accountSummaryList = accounts.get(name);
                                        accountSummaryList.add(account);
                                        accounts.put(name,accountSummaryList);
                                    }
                                } catch (ParseException e) {
                                }
                                // Overwritten on every pass, so the adapter receives receivable
                                // minus total debit of the last entry in response order, not a sum
                                // over all entries.
                                totalLeft = (account.getReceivable() - account.getTotalDebit());
                                rowCount=rowCount+1;
                            }
                            accountSummaries = new ArrayList<>();
                            for(String date : dates){
                                // Header row for the month
                                AccountSummary accountSummary = new AccountSummary();
                                accountSummary.setActionName(date);
                                // A header row is told apart from real entries only by these field
                                // values, so the adapter's layout choice depends on them.
                                accountSummary.setActionDate("-------");
                                accountSummaries.add(accountSummary);
                                for(AccountSummary as : accounts.get(date)){
                                    accountSummaries.add(as);
                                }
                            }
                            try {
                                // Errors from clearing the recycled view pool are logged to
                                // Crashlytics and do not stop the new adapter from being
                                // installed.
                                rv.getRecycledViewPool().clear();

                            } catch (Exception e) {
                                FirebaseCrashlytics.getInstance().log(e.getLocalizedMessage());
                            }
                            adapter= new InvoiceRcyclerViewAdapter(fContext, accountSummaries, rowCount, totalLeft,dates,mainActivity,invoiceFragment);
                            rv.setAdapter(adapter);
                        } else {
                            try {
                                rv.getRecycledViewPool().clear();

                            } catch (Exception e) {
                                FirebaseCrashlytics.getInstance().log(e.getLocalizedMessage());
                            }
                            // A successful response with no entries leaves the list empty, with
                            // zero rows and a zero balance.
                            adapter= new InvoiceRcyclerViewAdapter(fContext, new ArrayList<AccountSummary>(), 0, 0.0,new ArrayList<String>(),mainActivity,invoiceFragment);
                            rv.setAdapter(adapter);
                        }
                    } else {
                        // A null response also clears the list but shows no message.
                        if (accountSummaryResponse != null) {
                            UIInfoViewer.createToast(fActivity, accountSummaryResponse.getMessage());
                        }
                        try {
                            rv.getRecycledViewPool().clear();

                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().log(e.getLocalizedMessage());
                        }
                        adapter= new InvoiceRcyclerViewAdapter(fContext, new ArrayList<AccountSummary>(), 0, 0.0,new ArrayList<String>(),mainActivity,invoiceFragment);
                        rv.setAdapter(adapter);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // When isBackOrAct is false, a failure is silent: no dialog to close and no
                    // toast.
                    if (isBackOrAct) {
                        fActivity.dismissDialog();
                        try {

                            // The error body is read as a BaseResponse. A 401 status there shows
                            // the body's data field. If reading the body throws, the catch below
                            // applies the same message rules as the else branch.
                            BaseResponse errorResponse = (BaseResponse) error.getBodyAs(BaseResponse.class);
                            if(errorResponse != null && errorResponse.getStatus()== 401) {
                                UIInfoViewer.createToast(fActivity, errorResponse.getData());
                            } else {
                                // A certificate path validation failure, or one without a
                                // message, is reported as a connectivity problem rather than with
                                // the raw message.
                                if (error.getMessage() == null || error.getMessage().toLowerCase().contains("certpathvalidatorexception")) {
                                    UIInfoViewer.createToast(fActivity, "İnternet bağlantınızı kontrol ediniz.");
                                } else {
                                    UIInfoViewer.createToast(fActivity, error.getMessage());
                                }
                            }
                        } catch(Exception ef) {
                            if (error.getMessage() == null || error.getMessage().toLowerCase().contains("certpathvalidatorexception")) {
                                UIInfoViewer.createToast(fActivity, "İnternet bağlantınızı kontrol ediniz.");
                            } else {
                                UIInfoViewer.createToast(fActivity, error.getMessage());
                            }
                        }
                    }

                }
            });
        } else if (LoginUser.getInstance().data != null && LoginUser.getInstance().data.getCustomerInfo() != null && LoginUser.getInstance().data.getCustomerInfo().getCustomerID() > 0 && (LoginUser.getInstance().data.getAccountInfo() == null || LoginUser.getInstance().data.getAccountInfo().size() <= 0) ) {
            FirebaseCrashlytics.getInstance().log("Kullanıcının accountu yok" + " " +  LoginUser.getInstance().data.getCustomerInfo().getCustomerID());
        }
    }

    /**
     * Maps a zero-based Calendar.MONTH value, given as a string, to a month name. Values 0 to 10
     * match their own case, and any other string, including "11", gets the last name.
     */
    private String getMonthString(String i){
        if(i.equals("0"))return "Ocak";
        else if(i.equals("1"))return "Şubat";
        else if(i.equals("2"))return "Mart";
        else if(i.equals("3"))return "Nisan";
        else if(i.equals("4"))return "Mayıs";
        else if(i.equals("5"))return "Haziran";
        else if(i.equals("6"))return "Temmuz";
        else if(i.equals("7"))return "Ağustos";
        else if(i.equals("8"))return "Eylül";
        else if(i.equals("9"))return "Ekim";
        else if(i.equals("10"))return "Kasım";
        else return "Aralık";
    }

    public String getSelectedYear() {
        return selectedYear;
    }

    /**
     * Only stores the year; the list changes only when getAccountSummary is called again.
     */
    public void setSelectedYear(String selectedYear) {
        this.selectedYear = selectedYear;
    }

    public MainActivity getMainActivity() {
        return mainActivity;
    }

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onPause() {

        super.onPause();
        // For each spinner the adapter exposes, this calls Spinner's non-public
        // onDetachedFromWindow through reflection. Any lookup or call error is ignored, so the
        // pause always completes.
        if(null!=adapter&&null!=adapter.dateSpinner){
            try {
                Method method;
                method = Spinner.class.getDeclaredMethod("onDetachedFromWindow");
                method.setAccessible(true);
                method.invoke(adapter.dateSpinner);
            } catch(Exception e) {

            }
        }
        if(null!=adapter&&null!=adapter.spinner){
            try {
                Method method;
                method = Spinner.class.getDeclaredMethod("onDetachedFromWindow");
                method.setAccessible(true);
                method.invoke(adapter.spinner);
            } catch(Exception e) {

            }
        }
    }

    /**
     * Exposes the list view so the adapter and other callers can reach it through this fragment.
     */
    public RecyclerView getRv() {
        return rv;
    }
}
