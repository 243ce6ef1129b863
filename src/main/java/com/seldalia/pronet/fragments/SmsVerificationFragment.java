/*
 * Verifies a login by SMS code. The expected code comes in a SmsVerification object, the user
 * types or receives the six-digit code, and a match sends the user on to the home screen. A
 * two-minute timer bounds the attempt, and when it runs out the user is sent back to login.
 * Attempts are counted in PronetAppData: once the stored count reaches three, further entries are
 * refused until a one-minute lockout timer resets it. On Android O and later the SMS User Consent
 * API, and an EventBus ReceiveSmsEvent, can supply the code. The remaining methods load
 * notifications, campaigns, the credit-card flag and signal data into the shared LoginUser and
 * AppController state.
 */
package com.seldalia.pronet.fragments;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.fraggjkee.smsconfirmationview.SmsConfirmationView;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.seldalia.pronet.R;
import com.seldalia.pronet.activities.LoginActivity;
import com.seldalia.pronet.common.AppController;
import com.seldalia.pronet.common.ReceiveSmsEvent;
import com.seldalia.pronet.network.model.FetchNotification;
import com.seldalia.pronet.network.model.LoginUser;
import com.seldalia.pronet.network.model.SmsVerification;
import com.seldalia.pronet.network.model.Subscription;
import com.seldalia.pronet.network.request.CampaignRequest;
import com.seldalia.pronet.network.request.SignalRequest;
import com.seldalia.pronet.network.request.UserIdRequest;
import com.seldalia.pronet.network.response.BaseResponse;
import com.seldalia.pronet.network.response.CampaignResponse;
import com.seldalia.pronet.network.response.CheckCreditCardResponse;
import com.seldalia.pronet.network.response.FetchNotificationResponse;
import com.seldalia.pronet.network.response.SignalResponse;
import com.seldalia.pronet.network.retrofit.CallServiceMethod;
import com.seldalia.pronet.network.utilityclasses.PronetAppData;
import com.seldalia.pronet.network.utilityclasses.ServiceResultCode;
import com.seldalia.pronet.network.utilityclasses.UIInfoViewer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SmsVerificationFragment extends BaseFragment {

    SmsConfirmationView txtSmsCode;
    SmsVerification smsVerification;
    TextView txtTimer;

    /**
     * Request code used to start the consent screen from the host activity, so the result goes to
     * that activity's onActivityResult, not to this fragment.
     */
    private static final int CONSENT_INTENT_REQUEST = 1244;



    private SmsRetrieverClient smsClient;
    /**
     * Seconds left in the lockout; 0 means no lockout timer is running, and confirmSmsCode uses
     * that to decide whether to start one.
     */
    private long countDownTime = 0;
    private static final int SMS_CONSENT_REQUEST = 2;
    /**
     * Set in initializeViews; hideKeyboard, registerReceiver, showAlert and the consent launch all
     * read it, so they must run after that.
     */
    private LoginActivity activity;
    private CountDownTimer timer;

    public SmsVerificationFragment() {
    }

    /**
     * The verification is serialized to JSON in the arguments so that a screen rebuilt through the
     * empty constructor still has it.
     */
    public SmsVerificationFragment(SmsVerification smsVerification) {
        this.smsVerification = smsVerification;
        Bundle args = new Bundle();
        args.putString("smsVerification", new Gson().toJson(smsVerification));
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A screen that the system creates again gets the verification back from its arguments.
        if (smsVerification == null) {
            smsVerification = new Gson().fromJson(getArguments().getString("smsVerification"), SmsVerification.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sms_verification, container, false);
        // initializeViews must come first: it sets activity, which hideKeyboard and
        // registerReceiver read, and it starts the two-minute timer.
        initializeViews(view);
        hideKeyboard();
        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        registerReceiver();

        return view;
    }

    private void registerReceiver() {
        // The consent listener is set up only on Android O and later; on older devices the code
        // has to be typed or come in through ReceiveSmsEvent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Passing null as the sender lets the consent API offer a message from any number.
            SmsRetriever.getClient(activity.getApplicationContext())
                    .startSmsUserConsent(null);

            // Listen for a broadcast when we have the sms
            IntentFilter intentFilter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);

            activity.registerReceiver(smsVerificationReceiver, intentFilter);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means ReceiveSmsEvent posts reach
        // this screen only while it is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // The code's two minutes end with the screen, so no expiry alert comes after it is gone.
        timer.cancel();
        super.onDestroyView();
    }

    private void confirmSmsCode(String smsCode) {
        // The count is held by PronetAppData rather than by the fragment. It is raised before the
        // comparison, so every attempt counts, right or wrong: starting from a stored 0, the user
        // gets three tries (stored 0, 1, 2) before the gate closes at 3.
        int value = PronetAppData.getSmsBruteForceValue(fContext);
        if (value < 3) {
            PronetAppData.setSmsBruteForceValue(value + 1, fContext);
            // On a match the login, mail and SMS counters all go back to zero and success is
            // recorded before moving on to the home screen.
            if (smsCode.equals(smsVerification.getVerificationCode())) {
                activity.showDialog();
                hideKeyboard();
                PronetAppData.setLoginBruteForceValue(0, fContext);
                PronetAppData.setMailBruteForceValue(0, fContext);
                PronetAppData.setSmsBruteForceValue(0, fContext);
                new PronetAppData().setIsSmsVerificationSuccess(getActivity(), true);
                pushHomeActivity(false, true);
            } else {
                UIInfoViewer.createToast(getActivity(), "Girilen kod yanlış. Lütfen tekrar deneyiniz!");
            }
        } else {
            // A countDownTime of 0 means no lockout timer is running, so the first refused attempt
            // starts one, and later refused attempts only report the seconds left. The count stays
            // at 3 until that timer finishes.
            if(countDownTime==0) {
                startTimerForBruteForce();
                Toast.makeText(fContext, "Çok fazla hatalı giriş yapıldı. Lütfen 60saniye bekleyiniz", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(fContext, "Çok fazla hatalı giriş yapıldı. Lütfen " + countDownTime + " saniye bekleyiniz", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void initializeViews(View view) {
        txtTimer = view.findViewById(R.id.txtTimer);
        activity = (LoginActivity) getActivity();
        txtSmsCode = view.findViewById(R.id.sms_code_view);
        // Only a code of exactly six characters is checked, so each time the input reaches six
        // digits one attempt is used up.
        txtSmsCode.setOnChangeListener(new SmsConfirmationView.OnChangeListener() {
            @Override
            public void onCodeChange(String code, boolean complete) {
                if (code.length() == 6) {
                    confirmSmsCode(code);
                }
            }
        });

        txtSmsCode.clearFocus();
        setTimer();
    }

    private void setTimer() {
        // Two minutes, ticking every second; each tick shows whole seconds left, so 119500 ms
        // shows 119.
        timer = new CountDownTimer((2 * 60 * 1000), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                txtTimer.setText("Kalan Süre: " + millisUntilFinished / 1000 + " saniye");
            }

            @Override
            public void onFinish() {
                showAlert();
            }
        }.start();
    }

    private void showAlert() {
        // The dialog cannot be cancelled, so the only way out is OK, which sends the user back to
        // login through the activity.
        new AlertDialog.Builder(activity)
                .setTitle(activity.getResources().getString(R.string.warning))
                .setMessage(activity.getResources().getString(R.string.sms_time_expired))
                .setPositiveButton(activity.getResources().getString(R.string.okey), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.openLogin();
                    }
                })
                .setCancelable(false)
                .show();
    }

    private void hideKeyboard() {
        // Only a focused view has a window token to close the keyboard for; with nothing focused
        // the call is skipped.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Reacts only to SMS_RETRIEVED_ACTION with a SUCCESS status, and other status codes are
     * ignored. On success it launches the consent screen carried in the extras; if no activity can
     * handle it, the exception is swallowed.
     */
    private final BroadcastReceiver smsVerificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                Status smsRetrieverStatus = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

                switch (smsRetrieverStatus.getStatusCode()) {
                    case CommonStatusCodes.SUCCESS:
                        // Get consent intent
                        Intent consentIntent = extras.getParcelable(SmsRetriever.EXTRA_CONSENT_INTENT);
                        try {
                            // Start activity to show consent dialog to user
                            activity.startActivityForResult(consentIntent, CONSENT_INTENT_REQUEST);
                        } catch (ActivityNotFoundException e) {
                        }
                        break;
                }
            }
        }
    };

    @Subscribe
    public void onReceiveSms(ReceiveSmsEvent event) {
        txtSmsCode.setEnteredCode(event.message);
    }

    /**
     * Stores the number of unread notifications in LoginUser.mCartItemCount: five notifications of
     * which two are unread give 2. A failure, a non-success status, or a null or empty list sets
     * it to 0. A missing user, or a customer ID of 0 or below, skips the call and leaves the count
     * unchanged.
     */
    public void fetchNotification() {
        if (!CallServiceMethod.getInstance().isConnected(fActivity)) {
            return;
        }

        if (LoginUser.getInstance().data == null || LoginUser.getInstance().data.getCustomerInfo() == null || LoginUser.getInstance().data.getCustomerInfo().getCustomerID() <= 0) {
            return;
        }

        long userId = LoginUser.getInstance().data.getCustomerInfo().getCustomerID();

        UserIdRequest serviceRequest = new UserIdRequest();
        serviceRequest.setUserId(userId);

        AppController.getInstance().service.fetchNotification(serviceRequest, new Callback<FetchNotificationResponse>() {
            @Override
            public void success(FetchNotificationResponse fetchNotificationResponse, Response response) {
                if (fetchNotificationResponse == null || fetchNotificationResponse.getStatus() != ServiceResultCode.SUCCESS) {
                    LoginUser.getInstance().mCartItemCount = 0;
                    return;
                }

                List<FetchNotification> notificationArrayList = fetchNotificationResponse.getData();
                if (notificationArrayList == null) {
                    LoginUser.getInstance().mCartItemCount = 0;
                    return;
                } else {
                    if (notificationArrayList.size() <= 0) {
                        LoginUser.getInstance().mCartItemCount = 0;
                    } else {
                        int unreadCount = 0;
                        for (FetchNotification notification : notificationArrayList) {

                            if (!notification.getReaded()) {
                                unreadCount++;
                            }
                        }

                        LoginUser.getInstance().mCartItemCount = unreadCount;
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                LoginUser.getInstance().mCartItemCount = 0;
            }
        });
    }

    /**
     * Replaces LoginUser.campaigns with the server's list, or with an empty list when the data is
     * null, then refreshes the home list if its adapter is registered in AppController. LoginUser
     * data and customer info must be present, since the user ID is read directly from them.
     */
    private void getCampaigns() {
        if (!CallServiceMethod.getInstance().isConnected(fActivity)) {
            UIInfoViewer.createToast(fActivity, "Lütfen internetinizi kontrol ediniz.");
            return;
        }
        CampaignRequest serviceRequest = new CampaignRequest();
        serviceRequest.setUserId(LoginUser.getInstance().data.getCustomerInfo().getCustomerID());
        serviceRequest.setCampaignId(0L);

        AppController.getInstance().service.getCampaign(serviceRequest, new Callback<CampaignResponse>() {
            @Override
            public void success(CampaignResponse campaignResponse, Response response) {
                if (campaignResponse != null && campaignResponse.getStatus() == ServiceResultCode.SUCCESS) {

                    if (campaignResponse.getData() != null) {
                        LoginUser.getInstance().campaigns = campaignResponse.getData();
                    } else {
                        LoginUser.getInstance().campaigns = new ArrayList<>();
                    }

                    // Clearing the recycled view pool stops the RecyclerView from reusing views
                    // bound to the old data; an exception there is only logged to Crashlytics, and
                    // the adapter is still notified.
                    if (AppController.getInstance().getHomeRcyclerViewAdapter() != null) {
                        if (AppController.getInstance().getHomeRV() != null) {
                            try {
                                AppController.getInstance().getHomeRV().getRecycledViewPool().clear();
                            } catch (Exception ex) {
                                FirebaseCrashlytics.getInstance().log(ex.getLocalizedMessage());
                            }
                        }
                        AppController.getInstance().getHomeRcyclerViewAdapter().notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                try {
                    // A BaseResponse body with status 401 shows the server's text. Otherwise a
                    // null message or a certificate path failure shows a connection toast, and
                    // anything else shows the raw message. If the body cannot be read as a
                    // BaseResponse, the catch applies the same message rule.
                    BaseResponse baseResponse = (BaseResponse) error.getBodyAs(BaseResponse.class);
                    if (baseResponse != null && baseResponse.getStatus() == 401) {
                        //// oturum sonlandı
                        UIInfoViewer.createToast(fActivity, baseResponse.getData());
                    } else {

                        if (error.getMessage() == null || error.getMessage().toLowerCase().contains("certpathvalidatorexception")) {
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

    /**
     * Stores the server's credit-card flag in LoginUser.checkCreditCard, with null data read as
     * false. A non-success status or a failure leaves the earlier value in place.
     */
    private void checkCreditCard() {
        if (!CallServiceMethod.getInstance().isConnected(fActivity)) {
            UIInfoViewer.createToast(fActivity, "Lütfen internetinizi kontrol ediniz.");
            return;
        }
        UserIdRequest serviceRequest = new UserIdRequest();
        serviceRequest.setUserId(LoginUser.getInstance().data.getCustomerInfo().getCustomerID());


        AppController.getInstance().service.checkCreditCardButton(serviceRequest, new Callback<CheckCreditCardResponse>() {
            @Override
            public void success(CheckCreditCardResponse checkCreditCardResponse, Response response) {
                if (checkCreditCardResponse != null && checkCreditCardResponse.getStatus() == ServiceResultCode.SUCCESS) {

                    if (checkCreditCardResponse.getData() != null) {
                        LoginUser.getInstance().checkCreditCard = checkCreditCardResponse.getData();
                    } else {
                        LoginUser.getInstance().checkCreditCard = false;
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /**
     * Makes the first subscription the selected one, so the subscription list must not be empty.
     * Favourites are built from up to three distinct subscriptions in list order. Because the list
     * is recreated just above, the size check always passes and the break alone limits the list to
     * three.
     */
    public void setSubscription() {
        AppController.getInstance().favSystems = new ArrayList<>();
        LoginUser.getInstance().subscription = LoginUser.getInstance().data.getSubscription().get(0);
        if (AppController.getInstance().favSystems.size() < 3) {
            for (Subscription subscription : LoginUser.getInstance().data.getSubscription()) {
                if (!AppController.getInstance().favSystems.contains(subscription)) {
                    AppController.getInstance().favSystems.add(subscription);
                }
                if (AppController.getInstance().favSystems.size() == 3) {
                    break;
                }
            }
        }

        // Subscription IDs are joined with a dash and the trailing dash is dropped, so IDs 11, 12
        // and 13 are stored as 11-12-13. With no favourites nothing is appended and nothing is
        // trimmed.
        String favSystems = "";
        for (Subscription subscription : AppController.getInstance().favSystems) {
            favSystems += subscription.getSubscriptionID() + "-";
        }
        if (favSystems.length() > 0) {
            favSystems = favSystems.substring(0, favSystems.length() - 1);
        }
        PronetAppData pronetAppData = new PronetAppData();
        pronetAppData.storeFavSystems(fContext, favSystems);
        callSystemDetails();
    }


    /**
     * Fetches the signal list for the selected subscription's partition and writes it into the
     * shared subscription data. A missing partition ID or user skips the call without a message,
     * while missing connectivity shows a toast.
     */
    private void callSystemDetails() {
        if (!CallServiceMethod.getInstance().isConnected(fActivity)) {
            UIInfoViewer.createToast(fActivity, "Lütfen internetinizi kontrol ediniz.");
            return;
        }

        if (LoginUser.getInstance().subscription.getPartitionID() == null) {
            return;
        }

        if (LoginUser.getInstance().data == null || LoginUser.getInstance().data.getCustomerInfo() == null || LoginUser.getInstance().data.getCustomerInfo().getCustomerID() <= 0){
            return;
        }

        // The selection is captured now, so the reply updates the subscription the request was
        // made for even if LoginUser.subscription changes in the meantime.
        final Subscription selectedSubscription = LoginUser.getInstance().subscription;
        SignalRequest signalRequest = new SignalRequest();
        signalRequest.setUserId(LoginUser.getInstance().data.getCustomerInfo().getCustomerID());
        signalRequest.setPartitionId("" + LoginUser.getInstance().subscription.getPartitionID());

        AppController.getInstance().service.getCustomerSignal(signalRequest, new Callback<SignalResponse>() {
            @Override
            public void success(SignalResponse signalResponse, Response response) {
                if (signalResponse != null && signalResponse.getStatus() == ServiceResultCode.SUCCESS) {
                    // Null data becomes an empty list, so after a successful reply the
                    // subscription always has a non-null signal list.
                    if (signalResponse.getData() != null && selectedSubscription != null) {
                        selectedSubscription.setSignalList(signalResponse.getData());
                    } else if (selectedSubscription != null) {
                        selectedSubscription.setSignalList(new ArrayList<>());
                    }
                    if (LoginUser.getInstance().data != null && LoginUser.getInstance().data.getSubscription() != null) {
                        // The entry with the same subscription ID is replaced by the captured
                        // object, so LoginUser data and the selection point to one instance; only
                        // the first match is replaced.
                        for (int i = 0; i < LoginUser.getInstance().data.getSubscription().size(); i++) {
                            Subscription currentSubscription = LoginUser.getInstance().data.getSubscription().get(i);
                            if (selectedSubscription != null && currentSubscription.getSubscriptionID() == selectedSubscription.getSubscriptionID()) {
                                LoginUser.getInstance().data.getSubscription().set(i, selectedSubscription);
                                break;
                            }
                        }
                        if (AppController.getInstance().getHomeRcyclerViewAdapter() != null) {
                            if (AppController.getInstance().getHomeRV() != null) {
                                try {
                                    AppController.getInstance().getHomeRV().getRecycledViewPool().clear();
                                } catch (Exception ex) {
                                    FirebaseCrashlytics.getInstance().log(ex.getLocalizedMessage());
                                }
                            }
                            AppController.getInstance().getHomeRcyclerViewAdapter().notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                try {
                    BaseResponse baseResponse = (BaseResponse) error.getBodyAs(BaseResponse.class);
                    if (baseResponse != null && baseResponse.getStatus() == 401) {
                        //// oturum sonlandı
                        UIInfoViewer.createToast(activity, baseResponse.getData());
                    } else {

                        if (error.getMessage() == null || error.getMessage().toLowerCase().contains("certpathvalidatorexception")) {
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

    private void startTimerForBruteForce() {
        // One-minute lockout that updates countDownTime in seconds on every tick; 42000 ms left
        // gives 42, which confirmSmsCode then shows. When the timer ends, the SMS count and
        // countDownTime both return to 0, so three new attempts are allowed.
        new CountDownTimer((1 * 60 * 1000), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long millis = millisUntilFinished;
                String hms = String.format("%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                        TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
                countDownTime = millis / 1000;
            }

            @Override
            public void onFinish() {
                PronetAppData.setSmsBruteForceValue(0, fContext);
                countDownTime = 0;
            }
        }.start();
    }

}
