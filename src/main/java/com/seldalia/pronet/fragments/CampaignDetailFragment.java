/*
 * Shows one campaign's HTML text, image and an optional link, reports to the server that the
 * campaign was viewed, and lets the user mark it as interesting or not. Callers pass in the
 * campaign and host activity through setValues. setValues also writes the campaign as JSON into
 * the arguments, so onCreate can rebuild it with Gson when the fragment is recreated and the field
 * is null. onCreateView builds the views and then calls setShowed, so a view report is sent each
 * time the view is created. Both buttons go through setInteresting, and the link text leads to
 * openUrl.
 */
package com.seldalia.pronet.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.seldalia.pronet.R;
import com.seldalia.pronet.activities.BaseActivity;
import com.seldalia.pronet.common.AppController;
import com.seldalia.pronet.common.DownloadImageTask;
import com.seldalia.pronet.components.SCSystemUtilities;
import com.seldalia.pronet.network.model.Campaign;
import com.seldalia.pronet.network.model.LoginUser;
import com.seldalia.pronet.network.request.PositiveCampaignRequest;
import com.seldalia.pronet.network.request.ViewedCampaignRequest;
import com.seldalia.pronet.network.response.BaseResponse;
import com.seldalia.pronet.network.retrofit.CallServiceMethod;
import com.seldalia.pronet.network.utilityclasses.ServiceResultCode;
import com.seldalia.pronet.network.utilityclasses.UIInfoViewer;

import java.util.Date;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CampaignDetailFragment extends BaseFragment  {

    /**
     * Host activity, used for resources in onCreateView; set by setValues or, after recreation,
     * taken from fActivity in onCreate.
     */
    private BaseActivity baseActivity;

    /**
     * Filled from the logged-in user's customer ID just before each service request, not earlier.
     */
    private Long userID;
    /**
     * Null until setValues or onCreate supplies it; the methods below use it without a null check,
     * so it must be set before the view is created.
     */
    private Campaign campaign;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These are set before super.onCreate runs, so they already hold these values during the
        // base class's own onCreate.
        logOperation = "getCampaignDetail";
        logDesc = "Lokal kampanya detayı gösterimi";
        super.onCreate(savedInstanceState);
        // A screen that the system creates again gets the campaign back from its arguments.
        if (campaign == null) {
            // getArguments() is non-null only if arguments were set first, as setValues does; the
            // "campaign" key must match the one written there.
            campaign = new Gson().fromJson(getArguments().getString("campaign"), Campaign.class);
            // baseActivity is not stored in the arguments, so after recreation it is taken from
            // the base class's fActivity instead.
            baseActivity = fActivity;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_campaign, container, false);

        ImageView imageView = view.findViewById(R.id.campIV);
        TextView infoTextView = view.findViewById(R.id.infoTV);
        // The campaign body is HTML and is shown as styled text through Html.fromHtml.
        infoTextView.setText(Html.fromHtml(campaign.getHtmlContent()));
        TextView gotoUrlTextView = view.findViewById(R.id.gotoUrlTV);
        // The underline spans the whole string, from 0 to its length, so the text reads as a link.
        SpannableString content = new SpannableString("Detaylı bilgi için lütfen tıklayınız");
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        gotoUrlTextView.setText(content);

        ProgressBar myProgressBar = view.findViewById(R.id.progressBar);
        Resources res = baseActivity.getResources();
        Drawable drawable = myProgressBar.getIndeterminateDrawable();
        // Tints the indeterminate spinner with the primary colour; MULTIPLY blends that colour
        // with the drawable's own pixels.
        drawable.setColorFilter(res.getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);

        // With an empty URL the link text is blanked; the click listener is still attached below,
        // but openUrl returns at once on the same condition.
        if (campaign.getUrl().length() <= 0){
            gotoUrlTextView.setText("");
        }

        gotoUrlTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl();
            }
        });

        // The image view and URL are handed to DownloadImageTask, which is left to fill the view.
        new DownloadImageTask(imageView, campaign.getImageUrl());
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        infoTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        //button set
        final Button contBtn = view.findViewById(R.id.contBtn);
        contBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setInteresting(true);
            }
        });
        final Button closeBtn = view.findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setInteresting(false);
            }
        });

        // Runs on every view creation, so recreating the view, for example after a rotation, sends
        // another view report.
        setShowed();

        return view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; any other context fails at attach time with a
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
        // Cleared so that onButtonPressed does nothing once detached.
        mListener = null;
    }

    /********************** getter setter ***********************/
    /**
     * getter setter
     */
    public BaseActivity getBaseActivity() {
        return baseActivity;
    }

    public void setBaseActivity(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    public Long getUserID() {
        return userID;
    }

    public void setUserID(Long userID) {
        this.userID = userID;
    }

    public Campaign getCampaign() {return campaign;}

    public void setCampaign(Campaign campaign) {this.campaign = campaign;}

    /**
     * Entry point for callers: besides setting the fields, it stores the campaign as JSON so it
     * survives recreation. Call it before the fragment is added, since the framework rejects
     * setArguments once the fragment's state is saved.
     */
    public void setValues (Campaign mCampaign, BaseActivity base){
        campaign = mCampaign;
        baseActivity = base;
        Bundle args = new Bundle();
        args.putString("campaign", new Gson().toJson(mCampaign));
        setArguments(args);
    }

    /**
     * set services
     *
     */

    private void setShowed(){
        // Without a connection no report is sent and only a toast is shown.
        if (CallServiceMethod.getInstance().isConnected(fContext)){
            // Relies on LoginUser already holding data and customer info; nothing here checks them
            // for null.
            userID = LoginUser.getInstance().data.getCustomerInfo().getCustomerID();
            ViewedCampaignRequest postObj = new ViewedCampaignRequest();
            postObj.setCampaignId(campaign.getCampaignId());
            postObj.setUserId(userID);
            postObj.setViewed(true);
            // Both callbacks are empty, so the outcome of the view report never changes the
            // screen.
            AppController.getInstance().service.addCampaignViewCount(
                    postObj, new Callback<BaseResponse>() {
                        @Override
                        public void success(BaseResponse res, Response response) {
                        }

                        @Override
                        public void failure(RetrofitError error) {
                        }
                    }
            );
        }else{
            UIInfoViewer.createToast(fActivity, "Lütfen internetinizi kontrol ediniz.");
        }
    }

    /**
     * state is true from contBtn and false from closeBtn; it is sent as the positive flag and also
     * picks what happens on success.
     */
    private void setInteresting(final Boolean state) {
        if (CallServiceMethod.getInstance().isConnected(fContext)){
            // The progress dialog is shown only after the connection check passes, and every
            // callback path dismisses it first.
            fActivity.showDialog();
            userID = LoginUser.getInstance().data.getCustomerInfo().getCustomerID();
            PositiveCampaignRequest postObj = new PositiveCampaignRequest();
            postObj.setCampaignId(campaign.getCampaignId());
            postObj.setUserId(userID);
            postObj.setPossitive(state);
            AppController.getInstance().service.setCampaignResult(
                    postObj, new Callback<BaseResponse>() {
                        @Override
                        public void success(BaseResponse res, Response response) {
                            fActivity.dismissDialog();
                            // On SUCCESS, a positive answer shows the server message and stays on
                            // screen, while a negative one closes the host activity; any other
                            // status shows the server message.
                            if (res.getStatus()==ServiceResultCode.SUCCESS && state == true){
                                UIInfoViewer.createToast(fActivity, res.getMessage() );
                            }else if (res.getStatus()==ServiceResultCode.SUCCESS && state == false){
                                fActivity.finish();
                            }else {
                                UIInfoViewer.createToast(fActivity, res.getMessage());
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            fActivity.dismissDialog();
                            try {
                                // The error body is read as a BaseResponse; a 401 status inside it
                                // shows that body's data field, and anything else falls back to
                                // the Retrofit error text.
                                BaseResponse strError = (BaseResponse) error.getBodyAs(BaseResponse.class);
                                if (strError != null && strError.getStatus() == 401){
                                    UIInfoViewer.createToast(fActivity, strError.getData());
                                }else{
                                    // A null message or a certificate path failure gets a generic
                                    // connection toast instead of the raw text.
                                    if (error.getMessage() == null || error.getMessage().toLowerCase().contains("certpathvalidatorexception")){
                                        UIInfoViewer.createToast(fActivity, "İnternet bağlantınızı kontrol ediniz.");
                                    }else{
                                        UIInfoViewer.createToast(fActivity, error.getMessage());
                                    }
                                }
                            }catch (Exception ex2){
                                // When the body cannot be read as a BaseResponse, the same message
                                // choice is made from the Retrofit error alone.
                                if (error.getMessage() == null || error.getMessage().toLowerCase().contains("certpathvalidatorexception")){
                                    UIInfoViewer.createToast(fActivity, "İnternet bağlantınızı kontrol ediniz.");
                                }else{
                                    UIInfoViewer.createToast(fActivity, error.getMessage());
                                }
                            }
                        }
                    }
            );
        }else{
            UIInfoViewer.createToast(fActivity, "Lütfen internetinizi kontrol ediniz.");
        }
    }

    /**
     * Opens the campaign link in an external viewer, then logs how long the user had been on this
     * screen.
     */
    private void openUrl(){
        if (campaign.getUrl().length() <= 0){
            return;
        }
        String url = campaign.getUrl();
        if (!url.startsWith("http://") && !url.startsWith("https://"))
            url = "http://" + url;
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        fActivity.startActivity(browserIntent);
        Date date = new Date();
        // Time from onResumeDate to now in whole seconds; integer division truncates, so a 75,400
        // ms gap gives 75.
        long duration = (date.getTime()-onResumeDate.getTime())/1000;
        SCSystemUtilities scSystemUtilities = new SCSystemUtilities();
        // The campaign ID and that duration are the only campaign-specific values in the log
        // entry.
        scSystemUtilities.callLog("campaignDetailClicked", "campaignId : "+campaign.getCampaignId(), duration + " sn durdu","0","0","0");
    }

}
