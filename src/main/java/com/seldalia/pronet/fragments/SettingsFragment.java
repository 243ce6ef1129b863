/*
 * Shows the user's notification settings in a RecyclerView that combines two service lists:
 * entries of type "Push" and mail entries tied to a subscription partition. onCreateView first
 * binds an adapter with empty lists, then calls getSettingsList. On success, that call filters the
 * push entries and chains into getSettingsMailList, which picks a subscription, fetches the mail
 * entries and binds a new SettingRcyclerViewAdapter holding both lists. reloadMailSettings repeats
 * only the mail step, using the stored push entries. The host activity must implement
 * OnFragmentInteractionListener.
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
import com.seldalia.pronet.adapter.SettingRcyclerViewAdapter;
import com.seldalia.pronet.common.AppController;
import com.seldalia.pronet.network.model.ApplicationSignal;
import com.seldalia.pronet.network.model.LoginUser;
import com.seldalia.pronet.network.model.Subscription;
import com.seldalia.pronet.network.request.ApplicationSignalRequest;
import com.seldalia.pronet.network.request.MailApplicationSignalRequest;
import com.seldalia.pronet.network.response.ApplicationSignalResponse;
import com.seldalia.pronet.network.response.BaseResponse;
import com.seldalia.pronet.network.retrofit.CallServiceMethod;
import com.seldalia.pronet.network.utilityclasses.ServiceResultCode;
import com.seldalia.pronet.network.utilityclasses.UIInfoViewer;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SettingsFragment extends BaseFragment {

    private RecyclerView lv;
    private SettingsFragment settingsFragment;

    /**
     * Hold the request text of the last push-settings and mail-settings calls.
     */
    public String sendJson = "";
    public String sendJson2 = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        lv = (RecyclerView) inflater.inflate(R.layout.fragment_settings, container, false);

        // Set before setupRecyclerView, which passes settingsFragment to the adapter.
        settingsFragment = this;

        setupRecyclerView();

        // These lists are created after the empty adapter is bound, which is why setupRecyclerView
        // gives it separate new lists.
        mailValues = new ArrayList<>();
        notiValues = new ArrayList<>();

        // false means no loading dialog, and a failed request shows no message.
        getSettingsList(false);

        return lv;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The mail entries (any non-"Push" type) and the push entries from the latest replies, used
     * whenever a new adapter is built.
     */
    private List<ApplicationSignal> mailValues;
    private List<ApplicationSignal> notiValues;
    private Subscription subscription;

    /**
     * Resets the subscription to the one held by LoginUser, then refetches only the mail settings,
     * using the current push entries and no dialog.
     */
    public void reloadMailSettings(){

        subscription = LoginUser.getInstance().subscription;
        getSettingsMailList(false, notiValues);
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
        // Attaching to a host that does not implement the listener throws at once.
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
     * Binds an empty adapter so the list has one before any reply arrives. subscription can still
     * be null at this point.
     */
    private void setupRecyclerView() {
        lv.setLayoutManager(new LinearLayoutManager(lv.getContext()));

        try{
            // Discards cached row views held for the previous adapter. A failure here is only
            // logged to Crashlytics, so the new adapter is still bound.
            lv.getRecycledViewPool().clear();
        }catch (Exception ec){
            FirebaseCrashlytics.getInstance().log(ec.getLocalizedMessage());
        }
        lv.setAdapter(new SettingRcyclerViewAdapter(fActivity, new ArrayList<ApplicationSignal>(), new ArrayList<ApplicationSignal>(), fActivity, settingsFragment, subscription, lv));
    }

    /**
     * get setting list
     */
    public void getSettingsList(Boolean isBackOrAct) {

        // check connected to the internet
        if (!CallServiceMethod.getInstance().isConnected(fActivity)) {
            UIInfoViewer.createToast(fActivity, "Lütfen internetinizi kontrol ediniz.");
            return;
        }else if(LoginUser.getInstance().data == null || LoginUser.getInstance().data.getCustomerInfo() == null ||
                LoginUser.getInstance().data.getCustomerInfo().getCustomerID() <= 0){
            return;
        }

        if(isBackOrAct){
            fActivity.showDialog();
        }

        long userID = LoginUser.getInstance().data.getCustomerInfo().getCustomerID();

        // build request
        final ApplicationSignalRequest requestObj = new ApplicationSignalRequest();
        requestObj.setUserId("" + userID);

        sendJson = requestObj.getRequest();

        // call network service for get setting list
        AppController.getInstance().service.getApplicationConfigurations(requestObj,
                new Callback<ApplicationSignalResponse>() {
                    @Override
                    public void success(ApplicationSignalResponse response, Response response2) {


                        if(isBackOrAct){
                            fActivity.dismissDialog();
                        }

                        // check to server response result
                        if (response == null || response.getStatus() != ServiceResultCode.SUCCESS) {
                            return;
                        }

                        if(response.getData() != null){

                            mailValues = new ArrayList<>();
                            notiValues = new ArrayList<>();

                            for(ApplicationSignal value : response.getData()){
                                // Entries with a null type are skipped, and only an exact "Push"
                                // match is kept.
                                if(value.getType() != null && value.getType().equals("Push")){
                                    notiValues.add(value);
                                }
                            }

                            // Chains the mail request, passing false, so the mail step also runs
                            // without a dialog.
                            getSettingsMailList(false, notiValues);

                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {

                        if(isBackOrAct){
                            fActivity.dismissDialog();
                        }else{
                            // Without the dialog flag, failures end here without any message.
                            return;
                        }

                        try {

                            BaseResponse response = (BaseResponse) error.getBodyAs(BaseResponse.class);

                            if (response != null && response.getStatus() == 401) {

                                // show message to user
                                UIInfoViewer.createToast(fActivity, response.getData());

                                return;
                            } else {
                                // Unlike the catch below, this line does not check for a null
                                // message. A null message throws, and the catch then shows the
                                // connection message.
                                if(error.getMessage().toLowerCase().contains("certpathvalidatorexception")){
                                    UIInfoViewer.createToast(fActivity, "İnternet bağlantınızı kontrol ediniz.");
                                }else{
                                    UIInfoViewer.createToast(fActivity, error.getMessage());
                                }
                            }
                        } catch (Exception e) {
                            if(error.getMessage() == null || error.getMessage().toLowerCase().contains("certpathvalidatorexception")){
                                UIInfoViewer.createToast(fActivity, "İnternet bağlantınızı kontrol ediniz.");
                            }else{
                                UIInfoViewer.createToast(fActivity, error.getMessage());
                            }
                        }
                    }
                });

    }

    public Subscription getSubscription(){
        return subscription;
    }



    public void setSubscription(Subscription sub){
        subscription = sub;
    }


    /**
     * Uses the same offline and login checks and the same isBackOrAct rules as getSettingsList. It
     * then picks a subscription, requests the mail settings for its partition, and ends every
     * completed request except a success with null data by binding an adapter with mailValues and
     * the given notiValues.
     */
    public void getSettingsMailList(Boolean isBackOrAct, final List<ApplicationSignal> notiValues) {

        // check connected to the internet
        if (!CallServiceMethod.getInstance().isConnected(fActivity)) {
            UIInfoViewer.createToast(fActivity, "Lütfen internetinizi kontrol ediniz.");
            return;
        }else if(LoginUser.getInstance().data == null || LoginUser.getInstance().data.getCustomerInfo() == null ||
                LoginUser.getInstance().data.getCustomerInfo().getCustomerID() <= 0){
            return;
        }

        if(isBackOrAct){
            fActivity.showDialog();
        }

        long userID = LoginUser.getInstance().data.getCustomerInfo().getCustomerID();

        // Falls back to the LoginUser subscription when none has been set through setSubscription
        // or an earlier call.
        if(subscription == null){
            subscription = LoginUser.getInstance().subscription;
        }

        // pick the first subscription with a partition when the current one has none
        for(int i = 0; i < LoginUser.getInstance().data.getSubscription().size(); i++){

            Subscription sub = LoginUser.getInstance().data.getSubscription().get(i);

            if((subscription == null || subscription.getPartitionID() == null) && sub.getPartitionID() != null){
                subscription = sub;
                break;
            }else if(subscription != null && subscription.getPartitionID() != null){
                break;
            }

        }

        // build request
        final MailApplicationSignalRequest requestObj = new MailApplicationSignalRequest();
        requestObj.setUserId("" + userID);
        // Sends 0 when no subscription with a partition was found.
        requestObj.setPartitionId(subscription != null && subscription.getPartitionID() != null ? subscription.getPartitionID() : 0);

        sendJson2 = requestObj.getRequest();

        // call network service for get mail setting list
        AppController.getInstance().service.getApplicationConfigurationsForMail(requestObj,
                new Callback<ApplicationSignalResponse>() {
                    @Override
                    public void success(ApplicationSignalResponse response, Response response2) {


                        if(isBackOrAct){
                            fActivity.dismissDialog();
                        }

                        // check to server response result
                        if (response == null || response.getStatus() != ServiceResultCode.SUCCESS) {
                            try{
                                lv.getRecycledViewPool().clear();
                            }catch (Exception ec){
                                FirebaseCrashlytics.getInstance().log(ec.getLocalizedMessage());
                            }
                            // On a null or non-success reply, the adapter is rebuilt from the mail
                            // entries already held, so the push entries passed in are still shown.
                            lv.setAdapter(new SettingRcyclerViewAdapter(fActivity, mailValues, notiValues, fActivity, settingsFragment, subscription, lv));
                            return;
                        }

                        if(response.getData() != null){

                            mailValues = new ArrayList<>();

                            for(ApplicationSignal value : response.getData()){
                                // Keeps every typed entry except "Push", so push entries are not
                                // added twice.
                                if(value.getType() != null && !value.getType().equals("Push")){
                                    mailValues.add(value);
                                }
                            }

                            try{
                                lv.getRecycledViewPool().clear();
                            }catch (Exception ec){
                                FirebaseCrashlytics.getInstance().log(ec.getLocalizedMessage());
                            }
                            lv.setAdapter(new SettingRcyclerViewAdapter(fActivity, mailValues, notiValues, fActivity, settingsFragment,  subscription, lv));
                        }

                    }

                    @Override
                    public void failure(RetrofitError error) {

                        // Failure messages are shown only when the dialog flag is set. A 401 shows
                        // the server's data text, and other failures fall through to the same
                        // connection or error-message choice.
                        if(isBackOrAct){

                            fActivity.dismissDialog();

                            try {

                                BaseResponse response = (BaseResponse) error.getBodyAs(BaseResponse.class);

                                if (response != null && response.getStatus() == 401) {

                                    // show message to user
                                    UIInfoViewer.createToast(fActivity, response.getData());

                                } else {
                                    if(error.getMessage().toLowerCase().contains("certpathvalidatorexception")){
                                        UIInfoViewer.createToast(fActivity, "İnternet bağlantınızı kontrol ediniz.");
                                    }else{
                                        UIInfoViewer.createToast(fActivity, error.getMessage());
                                    }
                                }
                            } catch (Exception e) {
                                if(error.getMessage() == null || error.getMessage().toLowerCase().contains("certpathvalidatorexception")){
                                    UIInfoViewer.createToast(fActivity, "İnternet bağlantınızı kontrol ediniz.");
                                }else{
                                    UIInfoViewer.createToast(fActivity, error.getMessage());
                                }
                            }
                        }


                        // Runs for every failure, so the list shows the push entries passed in
                        // alongside the mail entries already held.
                        try{
                            lv.getRecycledViewPool().clear();
                        }catch (Exception ec){
                            FirebaseCrashlytics.getInstance().log(ec.getLocalizedMessage());
                        }
                        lv.setAdapter(new SettingRcyclerViewAdapter(fActivity, mailValues, notiValues, fActivity, settingsFragment, subscription, lv));

                    }
                });

    }

    /**
     * Gives other code, such as the adapter that receives this fragment, access to the list view.
     */
    public RecyclerView getLv(){
        return lv;
    }
}
