/*
 * Shows the zones of one alarm partition for the logged-in customer in a list, with a spinner for
 * switching between the customer's subscriptions that have a partition. newInstance stores the
 * starting partition id, onCreateView fills the spinner from LoginUser, preselects the matching
 * subscription and calls getZoneList. getZoneList posts a PartitionUserRequest through the shared
 * Retrofit service, and each callback outcome swaps in a new ZoneListAdapter, which is empty when
 * there is no data or an error. The fields partitionId, subscription and userID are read whenever
 * a request or adapter is built, so setPartitionId has to run before the view is created.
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
import com.seldalia.pronet.adapter.ZoneListAdapter;
import com.seldalia.pronet.common.AppController;
import com.seldalia.pronet.network.model.AlarmUser;
import com.seldalia.pronet.network.model.LoginUser;
import com.seldalia.pronet.network.model.Subscription;
import com.seldalia.pronet.network.request.PartitionUserRequest;
import com.seldalia.pronet.network.response.AlarmResponse;
import com.seldalia.pronet.network.response.BaseResponse;
import com.seldalia.pronet.network.retrofit.CallServiceMethod;
import com.seldalia.pronet.network.utilityclasses.ServiceResultCode;
import com.seldalia.pronet.network.utilityclasses.UIInfoViewer;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ZoneListFragment extends BaseFragment {

    private Spinner catspinner;
    private ListView userListLV;
    private ZoneListAdapter zoneListAdapter;
    private Button selectBtn;
    private static BannerFragment bf;
    /**
     * Stays 0 until getZoneList reads the customer ID, so an adapter built on the first
     * onCreateView receives the string "0" as its user id.
     */
    private long userID = 0;
    /**
     * Set through newInstance and replaced on each spinner selection; it is sent in the request
     * and passed to every adapter, and it must be non-null before onCreateView calls equals on it.
     */
    private String partitionId;
    private String subsId;
    /**
     * Spinner labels, kept index-aligned with subs so that spinner position i maps to subs.get(i)
     * in onItemSelected.
     */
    private List<String> subStr;
    private List<Subscription> subs;
    /**
     * Subscription currently shown; it stays null when no subscription matches the starting
     * partitionId, and the log subscription id then becomes "0".
     */
    private Subscription subscription;
    /**
     * Lets the anonymous Retrofit callback pass the fragment to ZoneListAdapter, because inside
     * the callback this refers to the Callback.
     */
    private ZoneListFragment currentFragment;

    /**
     * The arguments Bundle stays empty, because the partition and subscription ids are kept in
     * fields through setPartitionId.
     */
    public static ZoneListFragment newInstance(String partitionId, String subsId) {
        ZoneListFragment fragment = new ZoneListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        fragment.setPartitionId(partitionId, subsId);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentFragment = this;

        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_user, container, false);
        catspinner = view.findViewById(R.id.cats);

        subStr = new ArrayList<>();
        subs = new ArrayList<>();

        // Subscriptions with a null partition ID are skipped. For example, with three
        // subscriptions where the second has none, the spinner gets two labels and position 1 maps
        // to the third subscription.
        for(int i=0; i<LoginUser.getInstance().data.getSubscription().size(); i++){
            Subscription s = LoginUser.getInstance().data.getSubscription().get(i);
            if(s.getPartitionID()!=null){
                subStr.add(s.getSubscriptionFullText());
                subs.add(s);
            }
        }
        ArrayAdapter adapter = new ArrayAdapter(fActivity, R.layout.row_spinner, subStr);
        catspinner.setAdapter(adapter);

        // Compares the string form of each partition ID with partitionId, and the first match
        // wins. With no match the spinner keeps its default position and subscription stays null.
        for(int i=0; i<subs.size(); i++){
            Subscription s = subs.get(i);
            if(partitionId.equals(""+s.getPartitionID())){
                catspinner.setSelection(i);
                subscription = s;
                break;
            }
        }

        catspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Relies on subs lining up with subStr, so the spinner position indexes the same
                // subscription shown.
                Subscription s = subs.get(i);
                subscription = s;
                // Converts the ID to text the same way as the preselect comparison, so later
                // requests and adapters get the matching form.
                partitionId = s.getPartitionID()!=null?(s.getPartitionID()+""):"";
                getZoneList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Installs an empty adapter so the list has one while the first request is in flight.
        AlarmUser[] zones = new AlarmUser[0];
        zoneListAdapter = new ZoneListAdapter(fContext, this,  partitionId, "" + userID, zones);

        userListLV = view.findViewById(R.id.userListLV);
        userListLV.setAdapter(zoneListAdapter);

        getZoneList();
        return view;
    }

    /**
     * Rebuilds the adapter with the current partitionId and userID rather than updating the old
     * one, so those values at call time go into the new adapter.
     */
    public void setAdapter(AlarmUser[] zones) {
        zoneListAdapter = new ZoneListAdapter(fContext, this,  partitionId, "" + userID, zones);
        userListLV.setAdapter(zoneListAdapter);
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
        // The host Activity has to implement OnFragmentInteractionListener, otherwise attaching
        // fails at once instead of failing later in onButtonPressed.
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
        // Drops the host reference; onButtonPressed checks it for null, so presses after detach do
        // nothing.
        mListener = null;
    }

    /**
     * With no connection it only shows a toast and returns, without opening the progress dialog.
     * Without login data or with a customer ID of 0 or less it does nothing at all. Otherwise the
     * dialog opened here is dismissed in both success and failure.
     */
    public void getZoneList() {
        if (!CallServiceMethod.getInstance().isConnected(fActivity)) {
            UIInfoViewer.createToast(fActivity, "Lütfen internetinizi kontrol ediniz.");
            return;
        }

        if (LoginUser.getInstance().data != null && LoginUser.getInstance().data.getCustomerInfo() != null && LoginUser.getInstance().data.getCustomerInfo().getCustomerID() > 0) {
            fActivity.showDialog();

            // Re-read on every call, so requests and the adapters created in the callbacks use the
            // current customer.
            userID = LoginUser.getInstance().data.getCustomerInfo().getCustomerID();

            PartitionUserRequest request = new PartitionUserRequest();
            request.setUserId("" + userID);
            request.setPartitionId(partitionId);

            // Fills the inherited log fields before the call: operation name, subscription id (0
            // when none matched), the request's string form and the partition.
            logOperation = "getAlarmSystemZones";
            logSubId = ((subscription!=null)?subscription.getSubscriptionID():0) + "";
            logDesc = request.getString();
            logPartitionId = partitionId+"";
            AppController.getInstance().service.getAlarmSystemZones(request, new Callback<AlarmResponse>() {
                @Override
                public void success(AlarmResponse response, Response rawResponse) {
                    fActivity.dismissDialog();
                    // Every branch replaces the adapter, so zones from a previously selected
                    // partition are cleared even when the new partition returns nothing or an
                    // error.
                    if (response != null && response.getStatus() == ServiceResultCode.SUCCESS) {

                        if (response.getData() != null && response.getData().size() > 0) {
                            AlarmUser[] zones = response.getData().toArray(new AlarmUser[0]);
                            zoneListAdapter = new ZoneListAdapter(fContext,currentFragment,  partitionId, "" + userID, zones);

                            userListLV.setAdapter(zoneListAdapter);
                        } else {
                            AlarmUser[] zones = new AlarmUser[0];
                            zoneListAdapter = new ZoneListAdapter(fContext, currentFragment,  partitionId, "" + userID, zones);

                            userListLV.setAdapter(zoneListAdapter);
                        }

                    } else {
                        // A non-success response shows the server's message, and a null response
                        // shows no toast at all.
                        if (response != null)
                            UIInfoViewer.createToast(fActivity, response.getMessage());
                        AlarmUser[] zones = new AlarmUser[0];
                        zoneListAdapter = new ZoneListAdapter(fContext, currentFragment,  partitionId, "" + userID, zones);

                        userListLV.setAdapter(zoneListAdapter);
                    }

                }

                @Override
                public void failure(RetrofitError error) {
                    fActivity.dismissDialog();
                    try {
                        // A 401 status in the parsed error body shows that body's data text. Any
                        // other error shows the connectivity message when the error message
                        // mentions certificate path validation, and the raw message otherwise.
                        BaseResponse errorResponse = (BaseResponse) error.getBodyAs(BaseResponse.class);
                        if (errorResponse != null && errorResponse.getStatus() == 401)
                            UIInfoViewer.createToast(fActivity, errorResponse.getData());
                        else {
                            // A null message makes this check throw, so that case is also handled
                            // by the catch below.
                            if (error.getMessage().toLowerCase().contains("certpathvalidatorexception"))
                                UIInfoViewer.createToast(fActivity, "İnternet bağlantınızı kontrol ediniz.");
                            else
                                UIInfoViewer.createToast(fActivity, error.getMessage());
                        }
                    } catch (Exception ex) {
                        // Reached when parsing the body throws; it picks the message the same way,
                        // and an error without a message gets the connectivity message.
                        if (error.getMessage() == null || error.getMessage().toLowerCase().contains("certpathvalidatorexception"))
                            UIInfoViewer.createToast(fActivity, "İnternet bağlantınızı kontrol ediniz.");
                        else
                            UIInfoViewer.createToast(fActivity, error.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Both values are written straight to fields, so calling this after onCreateView does not
     * refetch by itself; getZoneList reads partitionId the next time it runs.
     */
    public void setPartitionId(String partitionId, String subsId) {
        this.partitionId=partitionId;
        this.subsId=subsId;
    }

    @Override
    public void onPause() {
        super.onPause();
        if(catspinner!=null) {
            // Any reflection failure is swallowed, so onPause always completes even if Spinner has
            // no such declared method.
            try {
                // Closes the spinner's open popup so it does not leak the window
                Method m = Spinner.class.getDeclaredMethod("onDetachedFromWindow");
                m.setAccessible(true);
                m.invoke(catspinner);
            } catch (Exception e) {}
        }
    }

}
