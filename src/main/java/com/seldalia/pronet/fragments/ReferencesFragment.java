/*
 * Shows the logged-in customer's references in a RecyclerView that is also the fragment's whole
 * view. onCreateView installs an empty adapter and then requests the list. getReferences checks
 * connectivity and the LoginUser session, then builds a ReferenceRequest from the customer ID and
 * the first account's company. On a reply it rebuilds the adapter with the returned items and the
 * count of those whose reference type is 0. Its Boolean argument decides whether a progress dialog
 * is shown and whether failures are reported.
 */
package com.seldalia.pronet.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.seldalia.pronet.R;
import com.seldalia.pronet.adapter.ReferencesRcyclerViewAdapter;
import com.seldalia.pronet.common.AppController;
import com.seldalia.pronet.network.model.LoginUser;
import com.seldalia.pronet.network.model.Reference;
import com.seldalia.pronet.network.request.ReferenceRequest;
import com.seldalia.pronet.network.response.BaseResponse;
import com.seldalia.pronet.network.response.ReferencesResponse;
import com.seldalia.pronet.network.retrofit.CallServiceMethod;
import com.seldalia.pronet.network.utilityclasses.ServiceResultCode;
import com.seldalia.pronet.network.utilityclasses.UIInfoViewer;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * getReferences relies on fActivity and mListener from BaseFragment for the connectivity check,
 * dialogs, toasts and interaction callbacks.
 */
public class ReferencesFragment extends BaseFragment {
    private RecyclerView rv;

    /**
     * Filled from the session on each request; both IDs stay at their last values when
     * getReferences returns early.
     */
    private long userID = 0;
    private long companyId = 0;

    /**
     * Holds the text form of the last request built, from ReferenceRequest.getRequest. It stays
     * empty until a request gets past all session checks.
     */
    public String sendJson = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        rv = (RecyclerView) inflater.inflate(
                R.layout.fragment_invoice, container, false);

        // An empty adapter is set first so the list already has an adapter before the reply
        // arrives.
        setupRecyclerView(rv, new ArrayList<Reference>(), 0);

        // Passing false shows no dialog and makes network failures silent.
        getReferences(false);

        return rv;
    }

    @Override
    public void onResume() {
        super.onResume();

        String firebaseLogText = sendJson;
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
        // The host activity must implement the listener; any other host makes attach throw.
        if (context instanceof BaseFragment.OnFragmentInteractionListener) {
            mListener = (BaseFragment.OnFragmentInteractionListener) context;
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
     * Builds a new layout manager and adapter on each call instead of updating the old adapter,
     * and passes pointerListSize on to the adapter with the list.
     */
    private void setupRecyclerView(RecyclerView recyclerView, ArrayList<Reference> list, int pointerListSize) {
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        try {
            // Clearing the pool drops view holders kept from the previous adapter. A failure here
            // is only logged to Crashlytics, and the new adapter is still set.
            recyclerView.getRecycledViewPool().clear();
        } catch (Exception ee) {
            FirebaseCrashlytics.getInstance().log(ee.getLocalizedMessage());

        }
        recyclerView.setAdapter(
                new ReferencesRcyclerViewAdapter(getActivity(), list, pointerListSize, getActivity()));
    }

    public RecyclerView getRv() {
        return rv;
    }

    /**
     * isBackOrAct must not be null because it is unboxed in the if tests. Each failed session
     * check returns without a toast or a request, so the list keeps whatever adapter it had.
     */
    public void getReferences(final Boolean isBackOrAct) {

        CallServiceMethod csm = CallServiceMethod.getInstance();
        Boolean isOnline = csm.isConnected(fActivity);
        if (!isOnline) {
            UIInfoViewer.createToast(fActivity, "Lütfen internetinizi kontrol ediniz.");
            return;
        }

        LoginUser userData = LoginUser.getInstance();

        if (userData.data == null)
            return;

        if (userData.data.getCustomerInfo() == null)
            return;

        if (userData.data.getCustomerInfo().getCustomerID() <= 0)
            return;

        if (userData.data.getAccountInfo() == null)
            return;

        if (userData.data.getAccountInfo().size() <= 0)
            return;

        userID = userData.data.getCustomerInfo().getCustomerID();
        // Only the first account's company is sent, even when the session holds several accounts.
        companyId = userData.data.getAccountInfo().get(0).getCompanyID();

        if (isBackOrAct)
            fActivity.showDialog();

        ReferenceRequest request = new ReferenceRequest();
        request.setUserId(userID);
        request.setCompanyId(companyId);

        sendJson = request.getRequest();

        AppController.getInstance().service.getCustomerReferenceList(
                request, new Callback<ReferencesResponse>() {
                    @Override
                    public void success(ReferencesResponse response, Response response2) {

                        if (isBackOrAct)
                            fActivity.dismissDialog();

                        // A null response or any status other than SUCCESS empties the list, and a
                        // non-null response also shows the server's message.
                        if (response != null && response.getStatus() == ServiceResultCode.SUCCESS) {

                            if (response.getData() != null && response.getData().size() > 0) {

                                int ref = 0;

                                ArrayList<Reference> referenceList = new ArrayList<>();

                                // Every item is kept and type 0 items are only counted. For
                                // example, items of types 0, 1, 0 give three rows and a count of
                                // 2.
                                for (Reference temp : response.getData()) {
                                    if (temp.getReferenceType() == 0) {
                                        ref++;
                                    }

                                    referenceList.add(temp);
                                }
                                setupRecyclerView(rv, referenceList, ref);
                            } else {
                                setupRecyclerView(rv, new ArrayList<Reference>(), 0);
                            }
                        } else {

                            if (response != null)
                                UIInfoViewer.createToast(fActivity, response.getMessage());

                            setupRecyclerView(rv, new ArrayList<Reference>(), 0);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {

                        // With isBackOrAct false, a failure shows nothing and leaves the list as
                        // it was.
                        if (isBackOrAct) {

                            fActivity.dismissDialog();

                            try {

                                // A 401 status in the error body shows the body's data text. Any
                                // other status, or an exception while reading the body, falls back
                                // to the message rules based on the error itself.
                                BaseResponse bResponse = (BaseResponse) error.getBodyAs(BaseResponse.class);
                                if (bResponse != null && bResponse.getStatus() == 401) {
                                    UIInfoViewer.createToast(fActivity, bResponse.getData());

                                } else {
                                    // Certificate path failures and failures without a message get the
                                    // generic connectivity text instead of the raw exception message.
                                    if (error.getMessage() == null || error.getMessage().toLowerCase().contains("certpathvalidatorexception")) {
                                        UIInfoViewer.createToast(fActivity, "İnternet bağlantınızı kontrol ediniz.");
                                    } else {
                                        UIInfoViewer.createToast(fActivity, error.getMessage());
                                    }
                                }
                            } catch (Exception exp) {
                                if (error.getMessage() == null || error.getMessage().toLowerCase().contains("certpathvalidatorexception")) {
                                    UIInfoViewer.createToast(fActivity, "İnternet bağlantınızı kontrol ediniz.");
                                } else {
                                    UIInfoViewer.createToast(fActivity, error.getMessage());
                                }
                            }
                        }
                    }
                });
    }
}
