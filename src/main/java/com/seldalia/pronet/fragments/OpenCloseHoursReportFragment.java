/*
 * Shows a report of opening and closing hours for one partition, chosen from a spinner of the
 * user's non-individual subscriptions that have a partition id. setSpinner fills the spinner and
 * sets partitionId, preferring a subscription named by pending notification ids over the current
 * one, and then clears those ids. onCreateView then requests the report once. Each later spinner
 * choice changes partitionId and requests it again. Every response replaces the list adapter, with
 * an empty one when there is nothing to show. The host activity must implement the interaction
 * listener, or attaching fails.
 */
package com.seldalia.pronet.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import com.seldalia.pronet.R;
import com.seldalia.pronet.adapter.OpenCloseHoursReportListAdapter;
import com.seldalia.pronet.common.AppController;
import com.seldalia.pronet.network.model.LoginUser;
import com.seldalia.pronet.network.model.Subscription;
import com.seldalia.pronet.network.model.WorkingHour;
import com.seldalia.pronet.network.request.PartitionUserRequest;
import com.seldalia.pronet.network.response.BaseResponse;
import com.seldalia.pronet.network.response.WorkingHoursResponse;
import com.seldalia.pronet.network.retrofit.CallServiceMethod;
import com.seldalia.pronet.network.utilityclasses.ServiceResultCode;
import com.seldalia.pronet.network.utilityclasses.UIInfoViewer;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class OpenCloseHoursReportFragment extends BaseFragment {

    private View rootView;
    private Spinner catspinner;

    public static OpenCloseHoursReportFragment newInstance(String partitionId, String subId) {
        OpenCloseHoursReportFragment fragment = new OpenCloseHoursReportFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public OpenCloseHoursReportFragment() {
        // Required empty public constructor
    }

    /**
     * Set in onCreate to this instance and passed to every adapter, so the rows can call back into
     * this fragment.
     */
    private OpenCloseHoursReportFragment openCloseHoursReportFragment;

    private OpenCloseHoursReportListAdapter reportListAdapter;

    private ListView reportLV;
    private Button quickFilterBtn;
    private Button selectDateBtn;
    private Button selectDateBtnEnd;

    private Subscription subscription;

    private List<String> subStr;
    private List<Subscription> subs;
    private Boolean first;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openCloseHoursReportFragment = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        rootView = inflater.inflate(R.layout.fragment_openclose_hours_report, container, false);

        // Starts with an empty list, so no old rows are shown while the first request is running.
        reportListAdapter = new OpenCloseHoursReportListAdapter(fContext, new WorkingHour[0], openCloseHoursReportFragment);
        reportLV = rootView.findViewById(R.id.reportLV);
        reportLV.setAdapter(reportListAdapter);

        // Only a subscription with a partition id is taken as the default. setSpinner may replace
        // it.
        if (LoginUser.getInstance().subscription != null &&
                LoginUser.getInstance().subscription.getPartitionID() != null) {
            subscription = LoginUser.getInstance().subscription;
        }

        setSpinner();
        // Runs after setSpinner, so this first request uses the partition it selected, else
        // partitionId as it stood on entry. A null value is sent as an empty string.
        getOCSystemReports();
        return rootView;

    }

    private void setSpinner() {
        catspinner = rootView.findViewById(R.id.cats);

        int selection = 0;
        subStr = new ArrayList<>();
        subs = new ArrayList<>();
        // Reads LoginUser data and its subscription list without a null check, so both must
        // already be loaded when this view is created.
        for (int i = 0; i < LoginUser.getInstance().data.getSubscription().size(); i++) {
            Subscription tempSub = LoginUser.getInstance().data.getSubscription().get(i);
            // subStr and subs are built in parallel, so spinner position i always refers to
            // subs.get(i).
            if (tempSub.getPartitionID() != null && tempSub.isIndividual() == false) {
                subStr.add(tempSub.getSubscriptionFullText());
                subs.add(tempSub);
                // For example, with subscriptions A, B and C all kept and the current one being B,
                // selection becomes 1 and partitionId becomes B's partition.
                if (LoginUser.getInstance().subscription != null && tempSub.getSubscriptionID() == LoginUser.getInstance().subscription.getSubscriptionID()) {
                    selection = subStr.size()-1;
                    subscription = tempSub;
                    partitionId = subscription.getPartitionID() + "";
                }
                // Checked after the current-subscription match, and the loop goes on to the end.
                // The last entry matching either rule sets the selection, so a notification target
                // normally wins over the current subscription.
                if (AppController.getInstance().notificationSubId != null && AppController.getInstance().notificationPartitionId != null) {
                    if(tempSub.getSubscriptionID() == AppController.getInstance().notificationSubId.longValue() && tempSub.getPartitionID().equals(AppController.getInstance().notificationPartitionId)){
                        subscription = tempSub;
                        selection = subStr.size()-1;
                        partitionId = subscription.getPartitionID() + "";
                    }
                }
            }
        }
        // Cleared after the loop, so a subscription chosen from a notification is used for only
        // one opening of this view.
        AppController.getInstance().notificationCompanyId = null;
        AppController.getInstance().notificationPartitionId = null;
        AppController.getInstance().notificationSubId = null;

        // Reset before setSelection, so the callback that setSelection triggers does not repeat
        // the request that onCreateView already makes.
        first = true;
        ArrayAdapter adapter =
                new ArrayAdapter<>(fActivity, R.layout.row_spinner, subStr);

        catspinner.setAdapter(adapter);

        catspinner.setSelection(selection);

        catspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // the first callback comes from setSelection and is skipped
                if (!first) {
                    // Only the partition changes. The subscription field keeps its earlier value,
                    // so logSubId in the next request still reflects the first choice.
                    partitionId = subs.get(pos).getPartitionID() + "";
                    getOCSystemReports();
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
        // Any host that does not implement the listener causes a RuntimeException as soon as the
        // fragment is attached.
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
     * Does nothing without a network connection (a toast is shown) or without a logged-in customer
     * with a positive id. Otherwise it shows a dialog, which both callbacks dismiss. The customer
     * id is sent as text, and a null partitionId is sent as an empty string.
     */
    public void getOCSystemReports() {
        if (!CallServiceMethod.getInstance().isConnected(fActivity)) {
            UIInfoViewer.createToast(fActivity, "Lütfen internetinizi kontrol ediniz.");
            return;
        }

        if (LoginUser.getInstance().data != null && LoginUser.getInstance().data.getCustomerInfo() != null) {
            if (LoginUser.getInstance().data.getCustomerInfo().getCustomerID() > 0) {
                fActivity.showDialog();
                userID = LoginUser.getInstance().data.getCustomerInfo().getCustomerID();
                PartitionUserRequest request = new PartitionUserRequest();
                request.setUserId(userID + "");
                request.setPartitionId(partitionId != null ? partitionId+"" : "");

                logOperation = "getWorkingHours";
                logDesc = request.getString();
                // The log falls back to 0 for a null partition, while the request itself carries
                // an empty string. The subscription id is logged as 0 when there is no
                // subscription.
                logPartitionId = partitionId != null ? partitionId + "" : "0";
                logSubId = (subscription != null ? subscription.getSubscriptionID() : 0L) + "";
                AppController.getInstance().service.getWorkingHours(request, new Callback<WorkingHoursResponse>() {
                    @Override
                    public void success(WorkingHoursResponse workingHoursResponse, Response response) {
                        fActivity.dismissDialog();
                        if (workingHoursResponse != null && workingHoursResponse.getStatus() == ServiceResultCode.SUCCESS) {
                            // Both branches install a fresh adapter, so a report with no rows
                            // clears the previous partition's rows.
                            if (workingHoursResponse.getData() != null && workingHoursResponse.getData().size() > 0) {
                                reportListAdapter = new OpenCloseHoursReportListAdapter(fContext,workingHoursResponse.getData().toArray(new WorkingHour[0]), openCloseHoursReportFragment);
                                reportLV.setAdapter(reportListAdapter);
                            } else {
                                reportListAdapter = new OpenCloseHoursReportListAdapter(fContext,new WorkingHour[0], openCloseHoursReportFragment);
                                reportLV.setAdapter(reportListAdapter);
                            }
                        } else {
                            // Shows the server's message only when a response body exists. The
                            // list is emptied either way.
                            if (workingHoursResponse != null)
                                UIInfoViewer.createToast(fActivity, workingHoursResponse.getMessage());
                            reportListAdapter = new OpenCloseHoursReportListAdapter(fContext,new WorkingHour[0], openCloseHoursReportFragment);
                            reportLV.setAdapter(reportListAdapter);
                        }
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        fActivity.dismissDialog();
                        try {
                            BaseResponse bR = (BaseResponse) retrofitError.getBodyAs(BaseResponse.class);
                            // A 401 body carries its text in data, not in message.
                            if (bR != null && bR.getStatus() == 401) {
                                UIInfoViewer.createToast(fActivity, bR.getData());
                            } else {
                                if (retrofitError.getMessage().toLowerCase().contains("certpathvalidatorexception"))
                                    UIInfoViewer.createToast(fActivity, "İnternet bağlantınızı kontrol ediniz.");
                                else
                                    UIInfoViewer.createToast(fActivity, retrofitError.getMessage());
                            }
                        } catch (Exception e) {
                            // A null message is also reported with the connectivity text here.
                            if (retrofitError.getMessage() == null || retrofitError.getMessage().toLowerCase().contains("certpathvalidatorexception"))
                                UIInfoViewer.createToast(fActivity, "İnternet bağlantınızı kontrol ediniz.");
                            else
                                UIInfoViewer.createToast(fActivity, retrofitError.getMessage());
                        }
                    }
                });
            }
        }
    }

    /**
     * Sets the partition that the next getOCSystemReports call sends. A match found in setSpinner
     * overwrites it when the view is created.
     */
    public void setPartitionId(String partitionId, String subsId) {
        this.partitionId = partitionId;
        this.subsId = subsId;
    }

    private String subsId;
    public String partitionId;

    public long userID;

    @Override
    public void onPause() {
        super.onPause();
        // closes the spinner's dropdown so it does not leak the window
        if (catspinner != null) {
            try {
                // Calls the Spinner's own onDetachedFromWindow through reflection. Any exception
                // is ignored, so the pause still finishes if the method cannot be found or called.
                Method m = Spinner.class.getDeclaredMethod("onDetachedFromWindow");
                m.setAccessible(true);
                m.invoke(catspinner);
            } catch (Exception ignored) {
            }
        }
    }
}
