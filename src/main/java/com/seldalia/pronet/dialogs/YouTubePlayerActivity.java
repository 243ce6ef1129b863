/*
 * Shows a full-screen promotional popup for one product. It reads a video index, an HTML
 * description, a video URL and a subscription id from the launching intent, maps the index to a
 * product key and icon, and starts the embedded YouTube player. The continue button sends a device
 * purchase request for that product and subscription through the shared AppController service,
 * with a blocking progress dialog open until the callback answers. Closing, going back and pausing
 * all set the same two AppController flags, and a successful purchase finishes the activity.
 */
package com.seldalia.pronet.dialogs;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.seldalia.pronet.R;
import com.seldalia.pronet.common.AppController;
import com.seldalia.pronet.network.model.LoginUser;
import com.seldalia.pronet.network.request.DevicePurchaseRequest;
import com.seldalia.pronet.network.response.BaseResponse;
import com.seldalia.pronet.network.utilityclasses.ServiceResultCode;
import com.seldalia.pronet.network.utilityclasses.UIInfoViewer;

import dmax.dialog.SpotsDialog;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Acts as its own OnInitializedListener, so the initialize call in onCreate reports back to the
 * two initialization callbacks below.
 */
public class YouTubePlayerActivity extends YouTubeBaseActivity implements
        YouTubePlayer.OnInitializedListener {

    private static final String DEVELOPER_KEY = "YOUR_YOUTUBE_API_KEY";
    /**
     * Applied to the player in onInitializationSuccess before the video loads.
     */
    YouTubePlayer.PlayerStyle playerStyle = YouTubePlayer.PlayerStyle.MINIMAL;
    /**
     * onCreate always replaces this with the Url extra before the player is initialized, so the
     * prefix here never reaches loadVideo.
     */
    private String video = "https://www.youtube.com/watch?v=";
    /**
     * Selects the product key and icon; it stays 0 when the intent has no extras, which picks the
     * first branch of the mapping.
     */
    private int videoID = 0;
    private long subscriptionId = 0;
    private String popupDesc = "";
    private String url = "";
    private String productKey = "";
    /**
     * Reference to this activity, used as the Context and as the finish target inside the Retrofit
     * callbacks.
     */
    private YouTubePlayerActivity youTubePlayerActivity;
    private SpotsDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            // getInt and getLong return 0 for absent keys, and popupDesc gets "" for an absent or
            // null description, but getString returns null, so url can become null.
            videoID = bundle.getInt("VideoID");
            popupDesc = bundle.getString("PopupDesc", "");
            url = bundle.getString("Url");
            subscriptionId = bundle.getLong("SubscriptionId");
        }
        // These three checks only log to Crashlytics; onCreate carries on with the zero, empty or
        // null value.
        if (videoID == 0) {
            FirebaseCrashlytics.getInstance().log("videoID is null");
        }

        if (popupDesc == null || popupDesc.isEmpty()) {
            FirebaseCrashlytics.getInstance().log("popupDesc is null");
        }

        if (url == null || url.isEmpty()) {
            FirebaseCrashlytics.getInstance().log("URL is null");
        }
        // Overwritten even when url is null or empty.
        video = url;
        youTubePlayerActivity = this;
        // Not cancelable, so it stays up while the purchase call is pending until dismissDialog
        // closes it.
        progressDialog = new SpotsDialog(this, R.style.Custom);
        progressDialog.setCancelable(false);
        setContentView(R.layout.popup_ad);
        TextView detailTV = findViewById(R.id.detailTV);
        // Renders popupDesc as HTML; an empty description gives empty text.
        detailTV.setText(Html.fromHtml(popupDesc));
        ImageView titleIV = findViewById(R.id.titleIV);
        // Maps the index to the product key sent by setDevicePurchase and to its icon; for
        // example, videoID 3 gives SMARTLOCK with the key icon. A value with no branch, 6 among
        // them, leaves productKey as "" and keeps the layout's own icon.
        if (videoID == 0) {
            productKey = "KAMERAM";
            titleIV.setImageDrawable(getResources().getDrawable(R.drawable.cctv_white));
        } else if (videoID == 1) {
            productKey = "Panik Butonu";
            titleIV.setImageDrawable(getResources().getDrawable(R.drawable.siren_white));
        } else if (videoID == 3) {
            productKey = "SMARTLOCK";
            titleIV.setImageDrawable(getResources().getDrawable(R.drawable.key_white));
        } else if (videoID == 4) {
            productKey = "SMARTTHERMO";
            titleIV.setImageDrawable(getResources().getDrawable(R.drawable.thermo_white));
        } else if (videoID == 5) {
            productKey = "PLUSVIDEO";
            titleIV.setImageDrawable(getResources().getDrawable(R.drawable.pluscamera_white));
        } else if (videoID == 2) {
            productKey = "PRONETPLUS";
            titleIV.setImageDrawable(getResources().getDrawable(R.drawable.pronetplus_white));
        }

        Button closeBtn = findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onBackPressed and onPause set the same two flags.
                AppController.getInstance().shouldCheckCredentials = false;
                AppController.getInstance().backPressed = true;

                finish();
            }
        });

        Button contBtn = findViewById(R.id.contBtn);
        contBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDevicePurchase();
            }
        });

        // Initialization errors are only logged; the close and continue buttons still work without
        // a player.
        try {
            YouTubePlayerView youTubeView = findViewById(R.id.player_view);
            youTubeView.initialize(DEVELOPER_KEY, this);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("Youtube -> " + e.getLocalizedMessage());
        }

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        // Shows the result in a long toast; the activity stays open.
        Toast.makeText(this, "Hata! " + result.toString(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider,
                                        YouTubePlayer player, boolean wasRestored) {
        try {
            player.setPlayerStyle(playerStyle);
            // Loads the value taken from the Url extra, which may be null or empty as logged in
            // onCreate; any exception is logged and playback is skipped.
            player.loadVideo(video);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("Youtube 2 -> " + e.getLocalizedMessage());
        }
    }

    /**
     * Builds the request from productKey and subscriptionId and sets pronetPlus only when videoID
     * is 6. The user id comes from the LoginUser customer info; without it a toast appears and no
     * request is sent. The progress dialog opens only after that check, and both the success and
     * failure callbacks dismiss it.
     */
    private void setDevicePurchase() {
        DevicePurchaseRequest devicePurchaseRequest = new DevicePurchaseRequest();
        devicePurchaseRequest.setDevice(productKey);
        devicePurchaseRequest.setSubscriptionId(subscriptionId);
        if (videoID == 6) {
            devicePurchaseRequest.setPronetPlus(true);
        } else {
            devicePurchaseRequest.setPronetPlus(false);
        }

        if (LoginUser.getInstance().data != null && LoginUser.getInstance().data.getCustomerInfo() != null) {
            showDialog();
        } else {
            Toast.makeText(youTubePlayerActivity, "Bir hata ile karşılaşıldı", Toast.LENGTH_LONG).show();
            return;
        }

        // Reached only when the check above found both data and customer info non-null.
        devicePurchaseRequest.setUserId(LoginUser.getInstance().data.getCustomerInfo().getCustomerID());
        AppController.getInstance().service.setDevicePurchase(devicePurchaseRequest, new Callback<BaseResponse>() {
            @Override
            public void success(BaseResponse baseResponse, Response response) {
                dismissDialog();
                // Only ServiceResultCode.SUCCESS closes the popup; any other status keeps it open
                // and shows the server message.
                if (baseResponse.getStatus() == ServiceResultCode.SUCCESS) {
                    youTubePlayerActivity.finish();
                    Toast.makeText(youTubePlayerActivity, baseResponse.getMessage(), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(youTubePlayerActivity, baseResponse.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                dismissDialog();
                try {

                    // If reading the body as BaseResponse throws, or a null getMessage makes
                    // toLowerCase throw, the catch below picks the message instead.
                    BaseResponse result = (BaseResponse) error.getBodyAs(BaseResponse.class);
                    // A 401 status shows the response's data field rather than the error message.
                    if (result != null && result.getStatus() == 401) {
                        Toast.makeText(youTubePlayerActivity, result.getData(), Toast.LENGTH_LONG).show();
                    } else if (error.getMessage().toLowerCase().contains("certpathvalidatorexception")) {
                        UIInfoViewer.createToast(youTubePlayerActivity, "İnternet bağlantınızı kontrol ediniz.");
                    } else
                        UIInfoViewer.createToast(youTubePlayerActivity, error.getMessage());

                } catch (Exception e) {
                    // Here a null message is handled like a certificate-path failure and gets the
                    // connection hint.
                    if (error.getMessage() == null || error.getMessage().toLowerCase().contains("certpathvalidatorexception")) {
                        UIInfoViewer.createToast(youTubePlayerActivity, "İnternet bağlantınızı kontrol ediniz.");
                    } else
                        UIInfoViewer.createToast(youTubePlayerActivity, error.getMessage());
                }
            }
        });
    }

    public void showDialog() {
        progressDialog.show();
    }

    public void dismissDialog() {
        progressDialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        AppController.getInstance().shouldCheckCredentials = false;
        AppController.getInstance().backPressed = true;
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        // Every pause dismisses the dialog and finishes the activity, so this popup is never
        // resumed.
        super.onPause();
        AppController.getInstance().shouldCheckCredentials = false;
        AppController.getInstance().backPressed = true;
        dismissDialog();
        finish();
    }
}
