/*
 * Loads partition information for every partition that the logged-in user's subscriptions point
 * to, and shows it in a list. The view starts with an empty adapter and asks for data right away.
 * A successful reply swaps in a new adapter and copies the selected subscription's active flag and
 * signal list into that subscription's entry in the shared LoginUser data. Failures show a toast,
 * and a 401 status in the error body empties the list. The host activity must implement
 * OnFragmentInteractionListener.
 */
package com.seldalia.pronet.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.seldalia.pronet.R;
import com.seldalia.pronet.adapter.SignalStateListAdapter;
import com.seldalia.pronet.common.AppController;
import com.seldalia.pronet.network.model.LoginUser;
import com.seldalia.pronet.network.model.PartitionInfo;
import com.seldalia.pronet.network.model.Subscription;
import com.seldalia.pronet.network.request.PartitionInfoRequest;
import com.seldalia.pronet.network.response.BaseResponse;
import com.seldalia.pronet.network.response.PartitionInfosResponse;
import com.seldalia.pronet.network.retrofit.CallServiceMethod;
import com.seldalia.pronet.network.utilityclasses.ServiceResultCode;
import com.seldalia.pronet.network.utilityclasses.UIInfoViewer;

import java.util.ArrayList;
import java.util.Objects;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;


public class SignalStateFragment extends BaseFragment {

    private ListView userListLV;
    private long userID = 0;
    private SignalStateListAdapter signalStateListAdapter;
    /**
     * Set in onCreate and passed to every adapter, so onCreateView and setAdapter depend on
     * onCreate having run first.
     */
    private SignalStateFragment currentFragment;

    public static SignalStateFragment newInstance(String param1, String param2) {
        SignalStateFragment fragment = new SignalStateFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentFragment = this;
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_signalstate, container, false);

        // An empty array gives the list an adapter before the reply arrives, so the screen shows
        // an empty list rather than nothing; the request is sent every time the view is built.
        PartitionInfo[] temp = new PartitionInfo[]{};
        signalStateListAdapter = new SignalStateListAdapter(fContext, currentFragment, temp);
        userListLV = view.findViewById(R.id.userListLV);
        userListLV.setAdapter(signalStateListAdapter);

        callSubsSystem();

        return view;
    }

    /**
     * Builds a fresh adapter instead of updating the old one; it works only after onCreateView,
     * because it uses userListLV.
     */
    public void setAdapter(PartitionInfo[] temp) {
        signalStateListAdapter = new SignalStateListAdapter(fContext, currentFragment, temp);
        userListLV.setAdapter(signalStateListAdapter);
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
        // A host that does not implement the listener fails at attach time with a
        // RuntimeException.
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

    public void callSubsSystem() {

        // Without connectivity only a toast is shown, and the list keeps whatever it already had.
        if (!CallServiceMethod.getInstance().isConnected(fActivity.getmContext())) {
            UIInfoViewer.createToast(fActivity, "Lütfen internetinizi kontrol ediniz.");
            return;
        }



        if (LoginUser.getInstance().data != null && LoginUser.getInstance().data.getSubscription() != null) {

            PartitionInfoRequest partitionInfoRequest = new PartitionInfoRequest();

            // Subscriptions without a partition ID are skipped: partition IDs 5, null and 7 give
            // the request [5, 7].
            ArrayList<Long> partitionIds = new ArrayList<>();
            for (Subscription subscription : LoginUser.getInstance().data.getSubscription()) {
                if (subscription.getPartitionID() != null) {
                    partitionIds.add(subscription.getPartitionID());
                }
            }
            partitionInfoRequest.setPartitionIds(partitionIds);

            partitionInfoRequest.setUserId(LoginUser.getInstance().data.getCustomerInfo().getCustomerID());
            // Records the operation name and the request text in the inherited log fields before
            // the call is sent.
            logOperation = "getPartitionInfo";
            logSubId = "";
            logDesc = partitionInfoRequest.getRequest();
            logPartitionId = "";



            AppController.getInstance().service.getPartitionInfo(partitionInfoRequest, new Callback<PartitionInfosResponse>() {
                @Override
                public void success(PartitionInfosResponse partitionInfosResponse, Response response) {
                    if (partitionInfosResponse != null && partitionInfosResponse.getStatus() == ServiceResultCode.SUCCESS) {
                        // The list is copied into an array because the adapter takes
                        // PartitionInfo[].
                        PartitionInfo[] data = partitionInfosResponse.getData().toArray(new PartitionInfo[partitionInfosResponse.getData().size()]);

                        setAdapter(data);

                        // Finds the first subscription whose partition ID equals the selected
                        // subscription's; Objects.equals lets two null IDs match. Only that entry
                        // gets the active flag of the matching PartitionInfo and the selected
                        // subscription's signal list, and then the loop stops.
                        for (int i = 0; i < LoginUser.getInstance().data.getSubscription().size(); i++) {
                            if (Objects.equals(LoginUser.getInstance().data.getSubscription().get(i).getPartitionID(), LoginUser.getInstance().subscription.getPartitionID())) {

                                for (PartitionInfo info : data) {
                                    if (Objects.equals(info.getPartitionId(), LoginUser.getInstance().subscription.getPartitionID())) {
                                        LoginUser.getInstance().data.getSubscription().get(i).setSystemActiveLocal(info.getActive());
                                    }
                                }
                                LoginUser.getInstance().data.getSubscription().get(i).setSignalList(LoginUser.getInstance().subscription.getSignalList());
                                break;
                            }
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {

                    try {
                        // getBodyAs can throw when the body cannot be read as a BaseResponse, and
                        // the catch below then falls back to the error message. A null message
                        // throws inside this branch as well and also lands in the catch, which
                        // tests for null.
                        BaseResponse baseResponse = (BaseResponse) error.getBodyAs(BaseResponse.class);

                        // A 401 in the body shows the server's text and clears the list.
                        if (baseResponse != null && baseResponse.getStatus() == 401) {
                            //// oturum sonlandı
                            UIInfoViewer.createToast(fActivity, baseResponse.getData());

                            setAdapter(new PartitionInfo[]{});
                        } else {

                            // Certificate path failures are reported as a connection problem
                            // instead of showing the raw message.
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
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
