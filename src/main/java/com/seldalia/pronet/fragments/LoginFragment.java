/*
 * Drives the sign-in screen: a splash shows until stored data has been checked, then the user logs
 * in by phone number (followed by an SMS code) or by email and password, with optional PIN or
 * fingerprint gating before the home screen. Every server call first needs a token held in
 * AppController. When tokenId is empty, the flows call auth and then re-enter themselves, and an
 * error body with status 2 clears the token so the next attempt authenticates again. A successful
 * login stores the reply in the LoginUser singleton and starts separate requests for
 * notifications, campaigns, the credit-card flag and subscription signals, which update shared
 * state and the home list adapter. Manual attempts pass through counters kept in PronetAppData
 * that block further tries for sixty seconds after three.
 */
package com.seldalia.pronet.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import br.com.sapereaude.maskedEditText.MaskedEditText;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.kyleduo.switchbutton.SwitchButton;
import com.seldalia.pronet.R;
import com.seldalia.pronet.activities.LoginActivity;
import com.seldalia.pronet.activities.RegisterActivity;
import com.seldalia.pronet.common.AppController;
import com.seldalia.pronet.common.Utils;
import com.seldalia.pronet.components.AutoResizeTextView;
import com.seldalia.pronet.components.SCSystemUtilities;
import com.seldalia.pronet.fingerprint.FingerprintAuthenticationDialogFragment;
import com.seldalia.pronet.network.model.FetchNotification;
import com.seldalia.pronet.network.model.LoginUser;
import com.seldalia.pronet.network.model.Subscription;
import com.seldalia.pronet.network.request.AuthRequest;
import com.seldalia.pronet.network.request.AutoLoginRequest;
import com.seldalia.pronet.network.request.CampaignRequest;
import com.seldalia.pronet.network.request.LoginRequest;
import com.seldalia.pronet.network.request.LoginWithPhoneNumberRequest;
import com.seldalia.pronet.network.request.SignalRequest;
import com.seldalia.pronet.network.request.SmsVerificationRequest;
import com.seldalia.pronet.network.request.UserIdRequest;
import com.seldalia.pronet.network.response.BaseResponse;
import com.seldalia.pronet.network.response.CampaignResponse;
import com.seldalia.pronet.network.response.CheckCreditCardResponse;
import com.seldalia.pronet.network.response.FetchNotificationResponse;
import com.seldalia.pronet.network.response.LoginResponse;
import com.seldalia.pronet.network.response.SignalResponse;
import com.seldalia.pronet.network.response.SmsVerificationResponse;
import com.seldalia.pronet.network.retrofit.CallServiceMethod;
import com.seldalia.pronet.network.utilityclasses.MConstants;
import com.seldalia.pronet.network.utilityclasses.PronetAppData;
import com.seldalia.pronet.network.utilityclasses.ServiceResultCode;
import com.seldalia.pronet.network.utilityclasses.UIInfoViewer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Implements View.OnClickListener itself, so every button registered in setUI shares one onClick
 * that switches on the view id. The host must be a LoginActivity, because onCreateView casts to
 * it, and an OnFragmentInteractionListener, because onAttach checks for it.
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Typed host, set in onCreateView. Callbacks use it for the progress dialog, toasts,
     * navigation, the cipher setup and the fragment manager.
     */
    private LoginActivity activity;
    /**
     * Mutually exclusive switches: the listeners set in setUI uncheck one when the other is
     * checked.
     */
    private SwitchButton usePinSB, useFingerSB;
    private AutoResizeTextView usePinTV, forgotPassTV;
    /**
     * Built once in onCreate from the MConstants credentials and reused by every auth call in this
     * class.
     */
    private AuthRequest authRequest;
    /**
     * splashRL and enterRL are toggled as a pair by setSplashVisibility, so exactly one of them is
     * visible after each call.
     */
    public RelativeLayout splashRL;

    private Button loginBtn, signupBtn;
    private EditText usernameTV, passwordTV;
    public RelativeLayout enterRL, pinEnterRL;
    /**
     * Created by enterPinView. startHomeActivityAutomatically compares the PIN typed into it with
     * LoginUser's stored pin.
     */
    private PinEnterInnerView pinEnterInnerView;
    private RelativeLayout fingerNotAvailableRL;
    /**
     * Hidden tap target whose taps are counted by changeURL; goneLL is the URL edit panel it
     * reveals.
     */
    private RelativeLayout testRL;
    private LinearLayout goneLL;

    /**
     * Its raw text, without the mask characters, is what the phone login and SMS requests send.
     */
    private MaskedEditText phoneNumberTV;

    /**
     * btnEmailLogin and btnPhoneNumberLogin switch the form mode; btnLoginWithPhoneNumber submits
     * the typed number.
     */
    private Button btnEmailLogin;
    private Button btnPhoneNumberLogin;
    private Button btnLoginWithPhoneNumber;

    /**
     * False at start, so the phone-number form is the default. The mode buttons and the
     * email-redirect dialog flip this flag and then call handleLoginMethod.
     */
    private Boolean isEmailLoginEnabled = false;


    /**
     * Runs before onCreateView, so authRequest exists before any login flow can start.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // autoOrManuel is inherited. False marks a manual path; only
        // startHomeActivityAutomatically sets it to true.
        autoOrManuel = false;
        authRequest = new AuthRequest();
        authRequest.setUsername(MConstants.AUTH_USERNAME_PROD);
        authRequest.setPassword(MConstants.AUTH_PASSWORD_PROD);

        // Any exception from analytics logging is swallowed, so it cannot stop the screen from
        // opening.
        try {
            AppEventsLogger logger = AppEventsLogger.newLogger(fContext);
            logger.logEvent("Login");
        } catch (Exception e) {
        }

    }


    /**
     * Seconds left on the lockout timer. A value of 0 means no timer is running, which is how
     * bruteForceLoginControl decides whether to start one.
     */
    private long countDownTime = 0;

    /**
     * Wires the hidden service-address editor: taps on testRL are counted, and once enough have
     * been made the panel with the URL field and its apply button appears. The URL field is
     * prefilled with the current base URL.
     */
    private void changeURL(View view) {

        testRL = view.findViewById(R.id.testRL);
        goneLL = view.findViewById(R.id.goneLL);
        final Button degistirBtn = view.findViewById(R.id.degistirBtn);
        final EditText urlET = view.findViewById(R.id.urlET);
        urlET.setText(AppController.getInstance().getServiceBaseUrl());

        testRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check runs before count is incremented, so tap number n sees n-1. The panel
                // first appears on the 50001st tap. Every later tap registers the apply listener
                // again, replacing the previous one.
                if (count >= 50000) {

                    goneLL.setVisibility(View.VISIBLE);
                    degistirBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Spaces are stripped before use. The same cleaned text goes to
                            // AppController and to PronetAppData, so later starts keep the new
                            // address.
                            AppController.getInstance().setServiceBaseUrl(urlET.getText().toString().replace(" ", ""));
                            new PronetAppData().storeService(fContext, urlET.getText().toString().replace(" ", ""));
                            // setService runs after the new base URL is set. callToken then clears
                            // the held token and authenticates again through the rebuilt service.
                            AppController.getInstance().setService();
                            goneLL.setVisibility(View.INVISIBLE);
                            callToken();


                        }
                    });

                }
                count++;
            }
        });

    }

    /**
     * Tap counter for testRL. It lives as long as this fragment instance and is never reset.
     */
    int count = 0;

    /**
     * Builds the view, then either warns about missing device permission or tries the
     * stored-credential login. The phone or email layout is applied last.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        // Throws ClassCastException if the fragment is hosted by any activity other than
        // LoginActivity.
        activity = (LoginActivity) getActivity();
        // Cleared on every view creation, so a fingerprint passed earlier must be passed again.
        // Until then, the login paths open the fingerprint dialog instead of going home.
        AppController.getInstance().useFingerAccess = false;
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // setUI must run first, because changeURL, callLoginAll and handleLoginMethod all use the
        // views it binds.
        setUI(view);
        changeURL(view);
        // When device-id access is not allowed, only the warning is shown and the form revealed;
        // no automatic login is attempted.
        if (!AppController.getInstance().deviceIdAllowed) {

            whyNotLogin();
        } else {

            callLoginAll();

        }

        // Applies the layout for the current mode at the end, covering branches that never reached
        // setSplashVisibility.
        handleLoginMethod();

        return view;
    }

    /**
     * Picks the startup path from stored data. A stored user name leads to an email login, with or
     * without a password. Saved phone info plus a completed SMS verification leads to an automatic
     * phone login. Otherwise the form is shown and a token is fetched ahead of time.
     */
    public void callLoginAll() {

        // When there is no device id, nothing is done and the views keep the state the layout gave
        // them.
        if (AppController.getInstance().deviceId != null && AppController.getInstance().deviceId.length() > 0) {


            PronetAppData pronetAppData = new PronetAppData();
            String username = pronetAppData.getUserName(fContext);
            String password = pronetAppData.getPassword(fContext);
            // A non-empty stored user name fills both fields. The login requests read usernameTV
            // and passwordTV, so this is how the stored values reach them.
            if (username.length() > 0) {

                usernameTV.setText(username);
                passwordTV.setText(password);

                if (CallServiceMethod.getInstance().isConnected(fContext)) {
                    // An empty stored password selects the password-less path, which calls
                    // getCustomerInformation with the email only. Otherwise the full email login
                    // runs, including the attempt counter.
                    if (password.length() <= 0) {
                        startHomeActivityAutomatically(0);
                    } else {
                        startHomeActivity();
                    }

                    // These lines run right after the request is sent, not after its reply. A
                    // stored PIN shows the PIN area and checks the PIN switch; otherwise the
                    // fingerprint switch follows the saved preference. loginMailRequest reads
                    // usePinSB when its reply arrives.
                    if (LoginUser.getInstance().pin.length() > 0) {
                        setVisibiltyEnterPin(true);
                        usePinSB.setChecked(true);
                    } else {
                        if (AppController.getInstance().useFingerPrint) {
                            useFingerSB.setChecked(true);
                        }
                    }

                } else {
                    // Offline with stored credentials: the form is revealed with a connectivity
                    // toast, and no retry is scheduled.
                    setSplashVisibility(true);
                    UIInfoViewer.createToast(activity, "Lütfen internetinizi kontrol ediniz.");
                }
            } else {

                // Phone info saved by savePhoneNumberLoginInfo leads to an automatic phone login,
                // but only if PronetAppData records a successful SMS verification. Otherwise the
                // phone form is just shown.
                if (!Utils.getPhoneNumberLoginInfo(activity).isEmpty()) {
                    setSplashVisibility(true);
                    if (pronetAppData.getIsSmsVerificationSuccess(activity)) {
                        phoneNumberAutoLogin(Utils.getPhoneNumberLoginInfo(activity));
                    }
                } else {
                    setSplashVisibility(true);
                    if (CallServiceMethod.getInstance().isConnected(fContext)) {
                        // No stored login of any kind: the form is shown, and a token is requested
                        // in advance only when none is held.
                        if (AppController.getInstance().tokenId.length() <= 0) {
                            callToken();

                        }
                    } else {
                        UIInfoViewer.createToast(activity, "Lütfen internetinizi kontrol ediniz.");
                    }

                }
            }
        }
    }

    /**
     * Logs in with the saved phone number without sending an SMS. On success it stores the
     * customer data, starts the follow-up fetches and pushes the home screen. A missing token
     * triggers auth and a recursive retry with the same map.
     */
    private void phoneNumberAutoLogin(Map<String, Object> phoneNumberLoginInfo) {
        autoOrManuel = false;

        if (!CallServiceMethod.getInstance().isConnected(fActivity)) {
            UIInfoViewer.createToast(fActivity, "Lütfen internetinizi kontrol ediniz.");
            return;
        }
        // The progress dialog is shown after the connectivity check. Each exit path below
        // dismisses it.
        activity.showDialog();


        // whyNotLogin only warns when deviceIdAllowed is false; execution continues either way.
        if (AppController.getInstance().deviceId == null || AppController.getInstance().deviceId.length() <= 0) {
            whyNotLogin();
        }
        // With an empty tokenId, the method authenticates first and, if that reports success,
        // calls itself again. The retry checks tokenId again before sending the login.
        if (AppController.getInstance().tokenId.length() <= 0) {
            AppController.getInstance().service.auth(authRequest, new Callback<BaseResponse>() {
                @Override
                public void success(BaseResponse baseResponse, Response response) {

                    // setSplashVisibility(false) shows splashRL and hides the entry form while the
                    // retried login runs.
                    setSplashVisibility(false);
                    if (baseResponse.getStatus() == ServiceResultCode.SUCCESS) {
                        phoneNumberAutoLogin(phoneNumberLoginInfo);

                    } else {

                        // Auth refused: dismiss the dialog, reveal the form and show the text
                        // carried in the reply's data.
                        activity.dismissDialog();
                        setSplashVisibility(true);
                        UIInfoViewer.createToast(activity, baseResponse
                                .getData());
                    }

                }

                @Override
                public void failure(RetrofitError e) {

                    // The error body is parsed as BaseResponse. A 401 body supplies its own text;
                    // otherwise the transport message is shown, except that a null message or one
                    // naming a certificate-path failure gets a fixed connection warning. The catch
                    // repeats the message choice if parsing or the UI calls throw.
                    try {

                        activity.dismissDialog();
                        setSplashVisibility(true);
                        BaseResponse baseResponse = (BaseResponse) e
                                .getBodyAs(BaseResponse.class);
                        if (baseResponse != null
                                && baseResponse.getStatus() == 401) {

                            UIInfoViewer.createToast(activity, baseResponse.getData());

                        } else {
                            if (e.getMessage() == null || e.getMessage().toLowerCase().contains("certpathvalidatorexception")) {

                                UIInfoViewer.createToast(fActivity, "İnternet bağlantınızı kontrol ediniz.");
                            } else {
                                UIInfoViewer.createToast(fActivity, e.getMessage());
                            }
                        }
                    } catch (Exception ee) {
                        if (e.getMessage() == null || e.getMessage().toLowerCase().contains("certpathvalidatorexception")) {

                            UIInfoViewer.createToast(fActivity, "İnternet bağlantınızı kontrol ediniz.");
                        } else {
                            UIInfoViewer.createToast(fActivity, e.getMessage());
                        }
                    }


                }
            });
        } else {


            LoginWithPhoneNumberRequest loginRequest = new LoginWithPhoneNumberRequest();


            // The key must match the one written by savePhoneNumberLoginInfo.
            loginRequest.mobilePhone = (String) phoneNumberLoginInfo.get("phoneNumber");
            loginRequest.loginAppType = 0;
            loginRequest.deviceModel = SCSystemUtilities.getDeviceName();
            loginRequest.isJailBreak = false;
            // If no push registration id is held yet, the Firebase instance token is fetched now.
            // An empty string is sent if it is still null.
            if (AppController.getInstance().registrationID == null) {
                AppController.getInstance().registrationID = FirebaseInstanceId.getInstance().getToken();
            }
            loginRequest.mobileDeviceNumber = AppController.getInstance().registrationID == null ? "" : AppController.getInstance().registrationID;
            loginRequest.deviceId = AppController.getInstance().deviceId;
            loginRequest.mobileDeviceType = 2;
            loginRequest.systemVersion = "";

            // Unlike the email login, this call also passes AppController.loginToken alongside the
            // request.
            AppController.getInstance().service.loginWithPhoneNumber(loginRequest, AppController.getInstance().loginToken, new Callback<LoginResponse>() {
                @Override
                public void success(LoginResponse loginResponse, Response response) {

                    if (loginResponse.getStatus() == ServiceResultCode.SUCCESS) {
                        activity.dismissDialog();
                        // set last login date to shared preferences
                        PronetAppData pronetAppData = new PronetAppData();
                        // The last-login time is stored in the device locale as day.month.year
                        // followed by hours:minutes:seconds.
                        DateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault());
                        String date = df.format(Calendar.getInstance().getTime());

                        pronetAppData.storeLastLoginDate(fContext, date);

                        // Storing the customer email as the user name means the next start takes
                        // the stored-username branch of callLoginAll rather than the phone branch.
                        pronetAppData.storeUserName(fContext, loginResponse.getData().getCustomerInfo().getCustomerEmail());
                        pronetAppData.storePhoneNumber(fContext, loginResponse.getData().getCustomerInfo().getGSMNoForLogin());

                        // Must be set before the fetches below, which read the customer id and
                        // subscriptions from LoginUser.data.
                        LoginUser.getInstance().data = loginResponse.getData();

                        fetchNotification();

                        getCampaigns();

                        checkCreditCard();

                        // setSubscription reads element 0, so it is called only when the list has
                        // at least one entry.
                        if (LoginUser.getInstance().data.getSubscription().size() > 0) {
                            setSubscription();
                        }

                        pushHomeActivity(false, true);
                    } else {

                        activity.dismissDialog();
                        UIInfoViewer.createToast(activity, loginResponse.getMessage());
                    }

                }

                @Override
                public void failure(RetrofitError error) {


                    try {

                        activity.dismissDialog();
                        BaseResponse baseResponse = (BaseResponse) error.getBodyAs(BaseResponse.class);
                        if (baseResponse != null) {
                            // Status 2 clears the token both in memory and in storage, so the next
                            // attempt starts with auth. No retry happens here; a lost connection
                            // only adds a toast.
                            if (baseResponse.getStatus() == 2) {
                                AppController.getInstance().tokenId = "";
                                new PronetAppData().storeToken(activity, AppController.getInstance().tokenId);
                                if (!CallServiceMethod.getInstance().isConnected(fActivity)) {
                                    UIInfoViewer.createToast(fActivity, "Lütfen internetinizi kontrol ediniz.");
                                    return;
                                }
                            } else if (baseResponse.getStatus() == 401) {
                                UIInfoViewer.createToast(activity, baseResponse.getData());
                            }
                        } else {
                            if (error.getMessage() == null || error.getMessage().toLowerCase().contains("certpathvalidatorexception")) {

                                UIInfoViewer.createToast(fActivity, "İnternet bağlantınızı kontrol ediniz.");
                            } else {
                                UIInfoViewer.createToast(fActivity, error.getMessage());
                            }
                        }
                    } catch (Exception e) {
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

    /**
     * Shows the permission warning popup and reveals the form only when deviceIdAllowed is false;
     * otherwise it does nothing.
     */
    public void whyNotLogin() {
        if (!AppController.getInstance().deviceIdAllowed) {

            AppController.getInstance().showPopupWarning("", "Lütfen telefon erişim izinlerinizi kontrol ediniz." + "Ayarlar bölümünden izinleri aktif hale getirdiğinizde " + "uygulamayı kullanmaya devam edebilirsiniz.", 2);
            setSplashVisibility(true);
        }
    }

    /**
     * true hides splashRL and shows enterRL; false does the reverse. Both branches first reapply
     * the phone or email layout, so the form always matches isEmailLoginEnabled when it appears.
     */
    private void setSplashVisibility(Boolean visible) {
        if (visible) {

            if (isEmailLoginEnabled) {
                enableEmailLogin();

            } else {
                enablePhoneNumberLogin();
            }
            splashRL.setVisibility(View.GONE);
            enterRL.setVisibility(View.VISIBLE);
        } else {
            if (isEmailLoginEnabled) {
                enableEmailLogin();

            } else {
                enablePhoneNumberLogin();
            }
            splashRL.setVisibility(View.VISIBLE);
            enterRL.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the views, decides whether the fingerprint switch may be used, and registers the click
     * and switch listeners. The PIN view is created last because PinEnterInnerView receives the
     * same root view.
     */
    private void setUI(View view) {
        splashRL = view.findViewById(R.id.splashLogin);
        enterRL = view.findViewById(R.id.enterRL);

        usernameTV = view.findViewById(R.id.usernameTV);
        passwordTV = view.findViewById(R.id.passwordTV);
        usePinTV = view.findViewById(R.id.pinUseTV);
        forgotPassTV = view.findViewById(R.id.forgotPassTV);
        usePinSB = view.findViewById(R.id.pinSB);
        useFingerSB = view.findViewById(R.id.usefingerSB);
        phoneNumberTV = view.findViewById(R.id.phoneNumberTV);
        btnEmailLogin = view.findViewById(R.id.btnEmailLogin);

        btnPhoneNumberLogin = view.findViewById(R.id.btnPhoneNumberLogin);
        btnLoginWithPhoneNumber = view.findViewById(R.id.btnLoginWithPhoneNumber);
        // Fingerprint counts as available only on API 23 and above (above LOLLIPOP_MR1) when the
        // USE_FINGERPRINT permission is granted, a FingerprintManager is returned, hardware is
        // detected and at least one finger is enrolled. Any failed step sets it to false.
        Boolean fingerAvailable = true;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {

            FingerprintManager fingerprintManager = fActivity.getSystemService(FingerprintManager.class);
            if (ActivityCompat.checkSelfPermission(fActivity, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                fingerAvailable = false;

            } else {

                if (fingerprintManager == null) {
                    fingerAvailable = false;
                } else {
                    if (!fingerprintManager.isHardwareDetected()) {
                        fingerAvailable = false;
                    } else {
                        if (!fingerprintManager.hasEnrolledFingerprints()) {
                            fingerAvailable = false;
                        }
                    }
                }


            }

        }
        fingerNotAvailableRL = view.findViewById(R.id.fingerNotAvailableRL);
        // The empty branch leaves the switch usable. It needs the platform level,
        // AppController.fingerNotAvailable to be true, and the device check above. In every other
        // case the overlay covers the switch, the switch is disabled, and tapping the overlay
        // shows a toast.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && AppController.getInstance().fingerNotAvailable && fingerAvailable) {

        } else {
            fingerNotAvailableRL.setVisibility(View.VISIBLE);
            useFingerSB.setEnabled(false);
            fingerNotAvailableRL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIInfoViewer.createToast(activity,
                            "Bu özellik için telefonunuzun parmak izi okuması aktif olmalıdır!");
                }
            });
        }
        loginBtn = view.findViewById(R.id.loginBtn);
        signupBtn = view.findViewById(R.id.registerBtn);

        pinEnterRL = view.findViewById(R.id.pinEnterRL);

        loginBtn.setOnClickListener(this);
        signupBtn.setOnClickListener(this);
        forgotPassTV.setOnClickListener(this);
        btnEmailLogin.setOnClickListener(this);
        btnPhoneNumberLogin.setOnClickListener(this);
        btnLoginWithPhoneNumber.setOnClickListener(this);


        // Checking fingerprint unchecks the PIN switch, which runs the PIN listener with false and
        // changes nothing further. The fingerprint choice goes into AppController and is persisted
        // through PronetAppData.
        useFingerSB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (usePinSB.isChecked() && isChecked) {
                    usePinSB.setChecked(!isChecked);
                }
                AppController.getInstance().useFingerPrint = isChecked;

                new PronetAppData().storeFinger(fContext, isChecked);
            }
        });
        // The mirror rule: checking PIN unchecks fingerprint, which fires the fingerprint listener
        // with false and so stores useFingerPrint as false. The PIN choice itself is not persisted
        // here; loginMailRequest reads the switch directly.
        usePinSB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (useFingerSB.isChecked() && isChecked) {
                    useFingerSB.setChecked(!isChecked);
                }
            }
        });

        // Runs after all views are bound, since PinEnterInnerView gets the same root view.
        enterPinView(view);
    }

    /**
     * Single handler for every button registered in setUI, dispatched by view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnEmailLogin:
                isEmailLoginEnabled = true;
                handleLoginMethod();
                break;
            case R.id.btnLoginWithPhoneNumber:
                checkPhoneNumberLogin();
                break;

            case R.id.btnPhoneNumberLogin:
                isEmailLoginEnabled = false;
                handleLoginMethod();
                break;
            case R.id.forgotPassTV:
                activity.openForgetPassword();
                break;
            case R.id.loginBtn:
                // Both fields must be non-empty before the connectivity check and the login flow
                // run; otherwise a toast asks the user to check them.
                if ((usernameTV.getText().length() > 0) && (passwordTV.getText().length() > 0)) {
                    if (CallServiceMethod.getInstance().isConnected(fContext)) {
                        startHomeActivity();

                    } else {
                        UIInfoViewer.createToast(activity, "Lütfen internetinizi kontrol ediniz.");

                    }
                } else {
                    UIInfoViewer.createToast(activity, "Lütfen kullanıcı adı ve şifrenizi kontrol ediniz.");
                }
                break;
            case R.id.registerBtn:
                startRegisterActivity();
                break;
        }
    }


    /**
     * Starts a phone login from the typed number. An empty raw number gets a toast and no request.
     * With a token, the attempt counter decides whether loginNumberRequest runs; without one, auth
     * runs and this method is called again.
     */
    private void checkPhoneNumberLogin() {

        if (!phoneNumberTV.getRawText().isEmpty()) {
            SmsVerificationRequest request = new SmsVerificationRequest();
            request.setMobilePhone(phoneNumberTV.getRawText());
            autoOrManuel = false;

            if (!CallServiceMethod.getInstance().isConnected(fActivity)) {
                UIInfoViewer.createToast(fActivity, "Lütfen internetinizi kontrol ediniz.");
                return;
            }
            activity.showDialog();


            // As in the other flows, a missing device id only triggers the warning; the request
            // path continues.
            if (AppController.getInstance().deviceId == null || AppController.getInstance().deviceId.length() <= 0) {
                whyNotLogin();
            }
            if (AppController.getInstance().tokenId.length() <= 0) {
                AppController.getInstance().service.auth(authRequest, new Callback<BaseResponse>() {
                    @Override
                    public void success(BaseResponse baseResponse, Response response) {

                        if (baseResponse.getStatus() == ServiceResultCode.SUCCESS) {
                            // Re-entering reads the phone field again, so the number sent is
                            // whatever the field holds when auth returns.
                            checkPhoneNumberLogin();

                        } else {

                            activity.dismissDialog();
                            setSplashVisibility(true);
                            UIInfoViewer.createToast(activity, baseResponse
                                    .getData());
                        }

                    }

                    @Override
                    public void failure(RetrofitError e) {

                        try {
                            activity.dismissDialog();
                            setSplashVisibility(true);
                            BaseResponse baseResponse = (BaseResponse) e
                                    .getBodyAs(BaseResponse.class);

                            if (baseResponse != null
                                    && baseResponse.getStatus() == 401) {

                                UIInfoViewer.createToast(activity, baseResponse.getData());
                            } else {
                                if (e.getMessage() == null || e.getMessage().toLowerCase().contains("certpathvalidatorexception")) {

                                    UIInfoViewer.createToast(fActivity, "İnternet bağlantınızı kontrol ediniz.");
                                } else {
                                    UIInfoViewer.createToast(fActivity, e.getMessage());
                                }
                            }
                        } catch (Exception ee) {
                            if (e.getMessage() == null || e.getMessage().toLowerCase().contains("certpathvalidatorexception")) {

                                UIInfoViewer.createToast(fActivity, "İnternet bağlantınızı kontrol ediniz.");
                            } else {
                                UIInfoViewer.createToast(fActivity, e.getMessage());
                            }
                        }
                    }
                });
            } else {


                // true selects the phone counter and loginNumberRequest.
                bruteForceLoginControl(true);
            }
        } else {
            UIInfoViewer.createToast(fActivity, "Lütfen geçerli bir telefon numarası giriniz.");
        }
    }

    /**
     * Asks the server to send an SMS code to the typed number and, on success, opens the
     * verification screen with the reply's data. In this class it is called only after
     * loginNumberRequest succeeds.
     */
    private void sendSms() {
        SmsVerificationRequest request = new SmsVerificationRequest();
        // An empty field leaves the phone unset on the request instead of aborting it.
        if (!phoneNumberTV.getRawText().isEmpty()) {
            request.setMobilePhone(phoneNumberTV.getRawText());
        }

        AppController.getInstance().service.sendSmsCode(request, new Callback<SmsVerificationResponse>() {
            @Override
            public void success(SmsVerificationResponse smsVerificationResponse, Response response) {
                if (smsVerificationResponse.getStatus() == ServiceResultCode.SUCCESS) {
                    activity.dismissDialog();
                    activity.openSmsVerification(smsVerificationResponse.getData());
                } else if (smsVerificationResponse.getStatus() == ServiceResultCode.FAILED_WITHPHONENUMBERLOGIN) {

                    // Both phone-login refusal codes lead to the same dialog, which steers the
                    // user to email login.
                    directingEmailLoginAlert();

                } else if (smsVerificationResponse.getStatus() == ServiceResultCode.FAILED_WITHDUPLICATE_PHONENUMBERLOGIN) {
                    directingEmailLoginAlert();
                } else {
                    // Any other status, and any transport failure, shows the generic error text
                    // from resources.
                    UIInfoViewer.createToast(fActivity, activity.getResources().getString(R.string.an_error_occurred));
                }

            }

            @Override
            public void failure(RetrofitError error) {
                UIInfoViewer.createToast(fActivity, activity.getResources().getString(R.string.an_error_occurred));


            }
        });
    }

    /**
     * Dismisses the progress dialog and shows a non-cancelable alert. Its only button switches the
     * form to email mode and makes the user name field focusable.
     */
    private void directingEmailLoginAlert() {

        activity.dismissDialog();

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                activity);
        alertDialog
                .setTitle(activity.getResources().getString(R.string.warning))
                .setMessage(activity.getResources().getString(R.string.directing_email_login))
                .setPositiveButton(
                        activity.getResources().getString(R.string.okey),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                isEmailLoginEnabled = true;
                                handleLoginMethod();
                                usernameTV.setFocusable(true);
                            }
                        })
                .setCancelable(false).show();
    }

    /**
     * Applies the layout for the current isEmailLoginEnabled value. Called from onCreateView, the
     * mode buttons and the email-redirect dialog.
     */
    private void handleLoginMethod() {

        if (isEmailLoginEnabled) {
            enableEmailLogin();

        } else {
            enablePhoneNumberLogin();
        }
    }

    /**
     * Shows the email and password inputs and the login button, removes the phone input, and swaps
     * the button styles so the email button looks selected.
     */
    private void enableEmailLogin() {
        usernameTV.setVisibility(View.VISIBLE);
        passwordTV.setVisibility(View.VISIBLE);
        loginBtn.setVisibility(View.VISIBLE);
        btnLoginWithPhoneNumber.setVisibility(View.GONE);
        phoneNumberTV.setVisibility(View.GONE);
        btnEmailLogin.setBackgroundResource(R.drawable.orange_button_view);
        btnPhoneNumberLogin.setBackgroundResource(R.drawable.grey_button_view);
        btnEmailLogin.setTextColor(getResources().getColor(R.color.white));
        btnPhoneNumberLogin.setTextColor(getResources().getColor(R.color.gray3));
    }

    private void enablePhoneNumberLogin() {
        btnLoginWithPhoneNumber.setVisibility(View.VISIBLE);
        phoneNumberTV.setVisibility(View.VISIBLE);
        usernameTV.setVisibility(View.GONE);
        passwordTV.setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps loginBtn's space in the layout, whereas email mode
        // removes the phone submit button entirely.
        loginBtn.setVisibility(View.INVISIBLE);
        btnEmailLogin.setBackgroundResource(R.drawable.grey_button_view);
        btnPhoneNumberLogin.setBackgroundResource(R.drawable.orange_button_view);
        btnEmailLogin.setTextColor(getResources().getColor(R.color.gray3));
        btnPhoneNumberLogin.setTextColor(getResources().getColor(R.color.white));
    }


    /**
     * Forwards to the host listener only while attached; mListener is null after onDetach.
     */
    @Override
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Throws a RuntimeException when the host does not implement OnFragmentInteractionListener.
     */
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
        // Dropping the host reference on detach makes onButtonPressed a no-op afterwards.
        mListener = null;
    }

    /**
     * Logs in again without a password for a stored user, then chooses between the home screen,
     * the fingerprint dialog and the PIN form. count limits the auth retries: it grows only when
     * auth succeeds yet tokenId is still empty on re-entry. Calls with 0, 1 and 2 each
     * authenticate, and the call with 3 shows a system error toast instead.
     */
    private void startHomeActivityAutomatically(int count) {
        // Marks this as the automatic path for any code that reads autoOrManuel.
        autoOrManuel = true;

        if (!CallServiceMethod.getInstance().isConnected(fActivity)) {
            UIInfoViewer.createToast(fActivity, "Lütfen internetinizi kontrol ediniz.");
            return;
        }

        if (AppController.getInstance().tokenId.length() <= 0) {
            if (count == 3) {
                setSplashVisibility(true);
                UIInfoViewer.createToast(fActivity, "Sistemsel bir hata oluştu.");
            } else {
                AppController.getInstance().service.auth(authRequest, new Callback<BaseResponse>() {
                    @Override
                    public void success(BaseResponse baseResponse, Response response) {

                        if (baseResponse.getStatus() == ServiceResultCode.SUCCESS) {
                            // The dialog is shown only after auth succeeds. If tokenId is already
                            // set on the first call, this method never shows it, and the success
                            // paths still dismiss it.
                            activity.showDialog();
                            startHomeActivityAutomatically(count + 1);

                        } else {

                            setSplashVisibility(true);
                            UIInfoViewer.createToast(activity, baseResponse
                                    .getData());
                        }

                    }

                    @Override
                    public void failure(RetrofitError e) {

                        try {
                            setSplashVisibility(true);
                            BaseResponse baseResponse = (BaseResponse) e
                                    .getBodyAs(BaseResponse.class);

                            if (baseResponse != null
                                    && baseResponse.getStatus() == 401) {

                                UIInfoViewer.createToast(activity, baseResponse.getData());
                            } else {
                                if (e.getMessage() == null || e.getMessage().toLowerCase().contains("certpathvalidatorexception")) {

                                    UIInfoViewer.createToast(fActivity, "İnternet bağlantınızı kontrol ediniz.");
                                } else {
                                    UIInfoViewer.createToast(fActivity, e.getMessage());
                                }
                            }
                        } catch (Exception ee) {
                            if (e.getMessage() == null || e.getMessage().toLowerCase().contains("certpathvalidatorexception")) {

                                UIInfoViewer.createToast(fActivity, "İnternet bağlantınızı kontrol ediniz.");
                            } else {
                                UIInfoViewer.createToast(fActivity, e.getMessage());
                            }
                        }


                    }
                });
            }
        } else {


            AutoLoginRequest loginRequest = new AutoLoginRequest();

            // Only the email is sent, with spaces removed, taken from usernameTV as refilled by
            // callLoginAll. registrationID is passed as it is, with no Firebase fallback.
            loginRequest.email = usernameTV.getText().toString().replace(" ", "");
            loginRequest.deviceModel = SCSystemUtilities.getDeviceName();
            loginRequest.isJailBreak = false;
            loginRequest.mobileDeviceNumber = AppController.getInstance().registrationID;
            loginRequest.deviceId = AppController.getInstance().deviceId;
            loginRequest.mobileDeviceType = 2;
            loginRequest.systemVersion = "";

            AppController.getInstance().service.getCustomerInformation(loginRequest, new Callback<LoginResponse>() {
                @Override
                public void success(LoginResponse loginResponse, Response response) {

                    if (loginResponse != null && loginResponse.getStatus() == ServiceResultCode.SUCCESS) {

                        // Must be set before the fetches below, because each of them reads
                        // LoginUser.data.
                        LoginUser.getInstance().data = loginResponse.getData();

                        fetchNotification();

                        getCampaigns();

                        checkCreditCard();


                        // Subscriptions are requested only while connected; otherwise a toast is
                        // shown and the login continues.
                        if (LoginUser.getInstance().data.getSubscription().size() > 0) {
                            if (CallServiceMethod.getInstance().isConnected(fContext)) {
                                setSubscription();
                            } else {
                                UIInfoViewer.createToast(activity, "Lütfen internetinizi kontrol ediniz.");
                            }
                        }

                        // Decision order. Without fingerprint, a PIN typed in the PIN view that
                        // equals the stored pin goes straight home. With fingerprint, a passed
                        // check (useFingerAccess) goes home; otherwise the dialog opens. Without
                        // fingerprint and with no stored pin, it goes home; with a stored pin the
                        // form is revealed. Example: a four-digit stored pin with nothing typed
                        // yet fails the first test and ends on the form.
                        if (!AppController.getInstance().useFingerPrint && pinEnterInnerView != null && pinEnterInnerView.getPin().equals(LoginUser.getInstance().pin)) {

                            pushHomeActivity(true, false);
                        } else {

                            if (AppController.getInstance().useFingerPrint) {
                                if (AppController.getInstance().useFingerAccess) {

                                    pushHomeActivity(true, false);
                                } else {
                                    activity.dismissDialog();
                                    openFingerPrint();
                                }
                            } else {
                                if (LoginUser.getInstance().pin.length() <= 0) {
                                    pushHomeActivity(true, false);
                                } else {
                                    setSplashVisibility(true);
                                    activity.dismissDialog();
                                }
                            }
                        }


                    } else {
                        // A null reply is treated as a failure and shows an empty toast.
                        UIInfoViewer.createToast(activity, (loginResponse != null) ? loginResponse
                                .getMessage() : "");
                        activity.dismissDialog();
                        setSplashVisibility(true);

                    }
                }

                @Override
                public void failure(RetrofitError error) {


                    try {

                        BaseResponse baseResponse = (BaseResponse) error.getBodyAs(BaseResponse.class);

                        if (baseResponse != null) {


                            // Token expired: clear and persist the empty token, authenticate, and
                            // restart the automatic login with count 0, so the three-try limit
                            // starts over.
                            if (baseResponse.getStatus() == 2) {
                                activity.dismissDialog();

                                AppController.getInstance().tokenId = "";
                                new PronetAppData().storeToken(activity, AppController.getInstance().tokenId);
                                if (!CallServiceMethod.getInstance().isConnected(fActivity)) {
                                    UIInfoViewer.createToast(fActivity, "Lütfen internetinizi kontrol ediniz.");
                                    return;
                                }

                                AppController.getInstance().service.auth(authRequest, new Callback<BaseResponse>() {
                                    @Override
                                    public void success(BaseResponse baseResponse, Response response) {

                                        if (baseResponse.getStatus() == ServiceResultCode.SUCCESS) {
                                            activity.showDialog();
                                            startHomeActivityAutomatically(0);

                                        } else {


                                            UIInfoViewer.createToast(activity, baseResponse
                                                    .getData());
                                        }

                                    }

                                    @Override
                                    public void failure(RetrofitError e) {

                                        try {

                                            BaseResponse baseResponse = (BaseResponse) e
                                                    .getBodyAs(BaseResponse.class);


                                            if (baseResponse != null
                                                    && baseResponse.getStatus() == 401) {

                                                UIInfoViewer.createToast(activity, baseResponse.getData());
                                            } else {
                                                if (e.getMessage() == null || e.getMessage().toLowerCase().contains("certpathvalidatorexception")) {

                                                    UIInfoViewer.createToast(fActivity, "İnternet bağlantınızı kontrol ediniz.");
                                                } else {
                                                    UIInfoViewer.createToast(fActivity, e.getMessage());
                                                }
                                            }
                                        } catch (Exception ee) {
                                            if (e.getMessage() == null || e.getMessage().toLowerCase().contains("certpathvalidatorexception")) {

                                                UIInfoViewer.createToast(fActivity, "İnternet bağlantınızı kontrol ediniz.");
                                            } else {
                                                UIInfoViewer.createToast(fActivity, e.getMessage());
                                            }
                                        }



                                    }
                                });
                            } else if (baseResponse.getStatus() == 401) {
                                // A 401 body reveals the form and shows the server's text.
                                setSplashVisibility(true);
                                UIInfoViewer.createToast(activity, baseResponse.getData());
                            }
                        } else {
                            // No parsable body: reveal the form and choose between the fixed
                            // connection warning and the transport message.
                            setSplashVisibility(true);
                            if (error.getMessage() == null || error.getMessage().toLowerCase().contains("certpathvalidatorexception")) {

                                UIInfoViewer.createToast(fActivity, "İnternet bağlantınızı kontrol ediniz.");
                            } else {
                                UIInfoViewer.createToast(fActivity, error.getMessage());
                            }
                        }
                    } catch (Exception e) {
                        setSplashVisibility(true);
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

    /**
     * Entry point for the manual email login. It checks connectivity, shows the dialog and ensures
     * a token, authenticating and calling itself again when tokenId is empty. It then hands over
     * to the attempt counter, which calls loginMailRequest.
     */
    private void startHomeActivity() {
        autoOrManuel = false;

        if (!CallServiceMethod.getInstance().isConnected(fActivity)) {
            UIInfoViewer.createToast(fActivity, "Lütfen internetinizi kontrol ediniz.");
            return;
        }
        activity.showDialog();

        // whyNotLogin only warns when deviceIdAllowed is false; the flow goes on either way.
        if (AppController.getInstance().deviceId == null || AppController.getInstance().deviceId.length() <= 0) {
            whyNotLogin();
        }
        if (AppController.getInstance().tokenId.length() <= 0) {
            AppController.getInstance().service.auth(authRequest, new Callback<BaseResponse>() {
                @Override
                public void success(BaseResponse baseResponse, Response response) {

                    if (baseResponse.getStatus() == ServiceResultCode.SUCCESS) {
                        activity.showDialog();
                        startHomeActivity();

                    } else {

                        activity.dismissDialog();
                        setSplashVisibility(true);
                        UIInfoViewer.createToast(activity, baseResponse
                                .getData());
                    }

                }

                @Override
                public void failure(RetrofitError e) {

                    try {

                        activity.dismissDialog();
                        setSplashVisibility(true);
                        BaseResponse baseResponse = (BaseResponse) e
                                .getBodyAs(BaseResponse.class);
                        if (baseResponse != null
                                && baseResponse.getStatus() == 401) {

                            UIInfoViewer.createToast(activity, baseResponse.getData());
                        } else {
                            if (e.getMessage() == null || e.getMessage().toLowerCase().contains("certpathvalidatorexception")) {

                                UIInfoViewer.createToast(fActivity, "İnternet bağlantınızı kontrol ediniz.");
                            } else {
                                UIInfoViewer.createToast(fActivity, e.getMessage());
                            }
                        }
                    } catch (Exception ee) {
                        if (e.getMessage() == null || e.getMessage().toLowerCase().contains("certpathvalidatorexception")) {

                            UIInfoViewer.createToast(fActivity, "İnternet bağlantınızı kontrol ediniz.");
                        } else {
                            UIInfoViewer.createToast(fActivity, e.getMessage());
                        }
                    }


                }
            });
        } else {


            // false selects the email counter and loginMailRequest.
            bruteForceLoginControl(false);
        }
    }

    /**
     * Gatekeeper for manual attempts: both counters must be below 3, whichever method is used, so
     * three email attempts also block phone login. Each allowed attempt increments its own counter
     * before the request is sent. Example: mail counter 2, phone 0, email login: mail becomes 3
     * and the request goes out; the next attempt of either kind is blocked.
     */
    private void bruteForceLoginControl(Boolean phoneNumberLogin) {

        int mailBrutForceValue = PronetAppData.getMailBruteForceValue(fContext);
        int loginBrutForceValue = PronetAppData.getLoginBruteForceValue(fContext);

        // Counters are read from PronetAppData on every call, so they survive the fragment being
        // recreated.
        if (mailBrutForceValue < 3 && loginBrutForceValue < 3) {
            if (phoneNumberLogin) {
                loginBrutForceValue = loginBrutForceValue + 1;
                PronetAppData.setLoginBruteForceValue(loginBrutForceValue, fContext);
                loginNumberRequest();

            } else {
                mailBrutForceValue = mailBrutForceValue + 1;
                PronetAppData.setMailBruteForceValue(mailBrutForceValue, fContext);
                loginMailRequest();
            }
        } else {

            // A blocked attempt with no timer running starts the 60-second timer. countDownTime is
            // set only by the timer's ticks, so this first message uses the fixed 60, and later
            // blocked attempts show the seconds left.
            if (countDownTime == 0) {

                startTimerForBruteForce();
                activity.dismissDialog();
                Toast.makeText(fContext, "Çok fazla hatalı giriş yapıldı. Lütfen " + 60 + " saniye bekleyiniz", Toast.LENGTH_SHORT).show();
            } else {
                activity.dismissDialog();
                Toast.makeText(fContext, "Çok fazla hatalı giriş yapıldı. Lütfen " + countDownTime + " saniye bekleyiniz", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends the phone login built from the typed number. On success it stores the customer data,
     * starts the follow-up fetches, saves the phone info for later automatic logins and requests
     * the SMS code. The two refusal codes redirect to email login.
     */
    private void loginNumberRequest() {
        final LoginWithPhoneNumberRequest loginRequest = new LoginWithPhoneNumberRequest();


        // Raw text strips the mask, so only the entered characters are sent as the phone number.
        loginRequest.mobilePhone = phoneNumberTV.getRawText();
        loginRequest.loginAppType = 0;
        loginRequest.deviceModel = SCSystemUtilities.getDeviceName();
        loginRequest.isJailBreak = false;
        // Same fallback as the automatic phone login: take the Firebase token when no registration
        // id is held, and send an empty string if it is still null.
        if (AppController.getInstance().registrationID == null) {
            AppController.getInstance().registrationID = FirebaseInstanceId.getInstance().getToken();
        }
        loginRequest.mobileDeviceNumber = AppController.getInstance().registrationID == null ? "" : AppController.getInstance().registrationID;
        loginRequest.deviceId = AppController.getInstance().deviceId;
        loginRequest.mobileDeviceType = 2;
        loginRequest.systemVersion = "";

        Gson gson = new Gson();
        String requestString = gson.toJson(loginRequest);

        AppController.getInstance().service.loginWithPhoneNumber(loginRequest, AppController.getInstance().loginToken, new Callback<LoginResponse>() {
            @Override
            public void success(LoginResponse loginResponse, Response response) {

                if (loginResponse.getStatus() == ServiceResultCode.SUCCESS) {
                    activity.dismissDialog();
                    // set last login date to shared preferences
                    DateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault());
                    String date = df.format(Calendar.getInstance().getTime());
                    new PronetAppData().storeLastLoginDate(fContext, date);

                    // Must precede the fetches below, which read the customer id and subscriptions
                    // from LoginUser.data.
                    LoginUser.getInstance().data = loginResponse.getData();

                    fetchNotification();

                    getCampaigns();

                    checkCreditCard();

                    if (LoginUser.getInstance().data.getSubscription().size() > 0) {
                        setSubscription();

                    }
                    // Saved before sendSms, so the number is on record whatever the SMS step
                    // returns. callLoginAll uses it only after PronetAppData records a successful
                    // SMS verification.
                    savePhoneNumberLoginInfo(loginRequest);
                    sendSms();

                } else if (loginResponse.getStatus() == ServiceResultCode.FAILED_WITHPHONENUMBERLOGIN) {

                    // Phone login refused for this account: the alert offers email login and
                    // dismisses the dialog.
                    directingEmailLoginAlert();

                } else if (loginResponse.getStatus() == ServiceResultCode.FAILED_WITHDUPLICATE_PHONENUMBERLOGIN) {

                    directingEmailLoginAlert();
                } else {
                    activity.dismissDialog();
                    UIInfoViewer.createToast(activity, loginResponse.getMessage());
                }
            }

            @Override
            public void failure(RetrofitError error) {


                try {

                    activity.dismissDialog();
                    BaseResponse baseResponse = (BaseResponse) error.getBodyAs(BaseResponse.class);
                    if (baseResponse != null) {
                        // Status 2 clears and persists an empty token so the next attempt
                        // authenticates first; there is no automatic retry on this path.
                        if (baseResponse.getStatus() == 2) {
                            AppController.getInstance().tokenId = "";
                            new PronetAppData().storeToken(activity, AppController.getInstance().tokenId);
                            if (!CallServiceMethod.getInstance().isConnected(fActivity)) {
                                UIInfoViewer.createToast(fActivity, "Lütfen internetinizi kontrol ediniz.");
                                return;
                            }
                        } else if (baseResponse.getStatus() == 401) {
                            UIInfoViewer.createToast(activity, baseResponse.getData());
                        }
                    } else {
                        if (error.getMessage() == null || error.getMessage().toLowerCase().contains("certpathvalidatorexception")) {

                            UIInfoViewer.createToast(fActivity, "İnternet bağlantınızı kontrol ediniz.");
                        } else {
                            UIInfoViewer.createToast(fActivity, error.getMessage());
                        }
                    }
                } catch (Exception e) {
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
     * Sends the email and password. On success it resets all three attempt counters, stores the
     * credentials for the next start, and then opens the PIN form, the fingerprint dialog or the
     * home screen.
     */
    private void loginMailRequest() {
        final LoginRequest loginRequest = new LoginRequest();

        loginRequest.email = usernameTV.getText().toString().replace(" ", "");
        loginRequest.deviceModel = SCSystemUtilities.getDeviceName();
        loginRequest.isJailBreak = false;
        if (AppController.getInstance().registrationID == null) {
            AppController.getInstance().registrationID = FirebaseInstanceId.getInstance().getToken();
        }
        loginRequest.mobileDeviceNumber = AppController.getInstance().registrationID == null ? "" : AppController.getInstance().registrationID;
        loginRequest.deviceId = AppController.getInstance().deviceId;
        loginRequest.mobileDeviceType = 2;
        loginRequest.password = passwordTV.getText().toString();
        // The typed password is copied onto the LoginUser singleton before the reply arrives.
        LoginUser.getInstance().password = loginRequest.password;
        loginRequest.systemVersion = "";

        AppController.getInstance().service.login(loginRequest, new Callback<LoginResponse>() {
            @Override
            public void success(LoginResponse loginResponse, Response response) {

                // A successful email login clears the phone, email and SMS attempt counters.
                if (loginResponse.getStatus() == ServiceResultCode.SUCCESS) {
                    PronetAppData.setLoginBruteForceValue(0, fContext);
                    PronetAppData.setMailBruteForceValue(0, fContext);
                    PronetAppData.setSmsBruteForceValue(0, fContext);
                    // set last login date to shared preferences
                    DateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault());
                    String date = df.format(Calendar.getInstance().getTime());
                    new PronetAppData().storeLastLoginDate(fContext, date);

                    LoginUser.getInstance().data = loginResponse.getData();

                    fetchNotification();

                    getCampaigns();

                    checkCreditCard();

                    if (LoginUser.getInstance().data.getSubscription().size() > 0) {
                        setSubscription();

                    }
                    PronetAppData pronetAppData = new PronetAppData();
                    pronetAppData.storeUserName(fContext, loginRequest.email);
                    // Storing the password makes callLoginAll take the full email login on the
                    // next start, instead of the password-less getCustomerInformation path.
                    pronetAppData.storePassword(fContext, loginRequest.password);
                    pronetAppData.storePhoneNumber(fContext, loginResponse.getData().getCustomerInfo().getGSMNoForLogin());


                    // With the PIN switch checked and fingerprint off, setSplashVisibility(false)
                    // followed by setVisibiltyEnterPin(true) hides the login inputs and shows
                    // pinEnterRL instead of going home.
                    if (!AppController.getInstance().useFingerPrint && usePinSB.isChecked()) {
                        activity.dismissDialog();
                        setSplashVisibility(false);
                        setVisibiltyEnterPin(true);
                    } else {

                        // With fingerprint on, a check already passed in this view's lifetime goes
                        // home; otherwise the dialog opens after the progress dialog is dismissed.
                        if (AppController.getInstance().useFingerPrint) {
                            if (AppController.getInstance().useFingerAccess) {

                                pushHomeActivity(false, false);
                            } else {
                                activity.dismissDialog();
                                openFingerPrint();
                            }
                        } else {

                            pushHomeActivity(false, false);
                        }
                    }

                } else {
                    activity.dismissDialog();
                    setSplashVisibility(true);
                    UIInfoViewer.createToast(activity, loginResponse.getMessage());
                }
            }

            @Override
            public void failure(RetrofitError error) {

                try {

                    BaseResponse baseResponse = (BaseResponse) error.getBodyAs(BaseResponse.class);
                    if (baseResponse != null) {
                        // Token expiry: clear and persist the empty token, authenticate, then
                        // rerun startHomeActivity. That passes through bruteForceLoginControl
                        // again, so it counts as one more attempt.
                        if (baseResponse.getStatus() == 2) {
                            activity.dismissDialog();
                            AppController.getInstance().tokenId = "";
                            new PronetAppData().storeToken(activity, AppController.getInstance().tokenId);

                            if (!CallServiceMethod.getInstance().isConnected(fActivity)) {
                                UIInfoViewer.createToast(fActivity, "Lütfen internetinizi kontrol ediniz.");
                                return;
                            }

                            AppController.getInstance().service.auth(authRequest, new Callback<BaseResponse>() {
                                @Override
                                public void success(BaseResponse baseResponse, Response response) {

                                    if (baseResponse.getStatus() == ServiceResultCode.SUCCESS) {
                                        activity.showDialog();
                                        startHomeActivity();

                                    } else {

                                        setSplashVisibility(true);
                                        UIInfoViewer.createToast(activity, baseResponse
                                                .getData());
                                    }

                                }

                                @Override
                                public void failure(RetrofitError e) {

                                    // The form is revealed before the body is parsed, so the catch
                                    // path also ends with it visible.
                                    setSplashVisibility(true);

                                    try {
                                        BaseResponse baseResponse = (BaseResponse) e
                                                .getBodyAs(BaseResponse.class);
                                        if (baseResponse != null
                                                && baseResponse.getStatus() == 401) {

                                            UIInfoViewer.createToast(activity, baseResponse.getData());
                                        } else {
                                            if (e.getMessage() == null || e.getMessage().toLowerCase().contains("certpathvalidatorexception")) {

                                                UIInfoViewer.createToast(fActivity, "İnternet bağlantınızı kontrol ediniz.");
                                            } else {
                                                UIInfoViewer.createToast(fActivity, e.getMessage());
                                            }
                                        }
                                    } catch (Exception ee) {
                                        if (e.getMessage() == null || e.getMessage().toLowerCase().contains("certpathvalidatorexception")) {

                                            UIInfoViewer.createToast(fActivity, "İnternet bağlantınızı kontrol ediniz.");
                                        } else {
                                            UIInfoViewer.createToast(fActivity, e.getMessage());
                                        }
                                    }


                                }
                            });
                        } else if (baseResponse.getStatus() == 401) {
                            // A 401 body reveals the form and shows the server's text.
                            setSplashVisibility(true);
                            UIInfoViewer.createToast(activity, baseResponse.getData());
                        }
                    } else {
                        setSplashVisibility(true);
                        if (error.getMessage() == null || error.getMessage().toLowerCase().contains("certpathvalidatorexception")) {

                            UIInfoViewer.createToast(fActivity, "İnternet bağlantınızı kontrol ediniz.");
                        } else {
                            UIInfoViewer.createToast(fActivity, error.getMessage());
                        }
                    }
                } catch (Exception e) {
                    setSplashVisibility(true);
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
     * Forces a fresh token. The held token is cleared in memory and storage first, so a failed
     * auth leaves tokenId empty and later flows authenticate before logging in. Success needs
     * nothing further here.
     */
    private void callToken() {
        if (!CallServiceMethod.getInstance().isConnected(fActivity)) {
            UIInfoViewer.createToast(fActivity, "Lütfen internetinizi kontrol ediniz.");
            return;
        }
        AppController.getInstance().tokenId = "";
        new PronetAppData().storeToken(activity, AppController.getInstance().tokenId);
        AppController.getInstance().service.auth(authRequest, new Callback<BaseResponse>() {
            @Override
            public void success(BaseResponse baseResponse, Response response) {

                if (baseResponse != null && baseResponse.getStatus() == ServiceResultCode.SUCCESS) {

                } else {
                    // A null or non-success reply shows its text, or an empty one, and reveals the
                    // form.
                    UIInfoViewer.createToast(activity, baseResponse != null ? baseResponse
                            .getData() : "");
                    setSplashVisibility(true);
                }

            }

            @Override
            public void failure(RetrofitError e) {

                try {
                    // Any transport failure reveals the form before the message is chosen.
                    setSplashVisibility(true);
                    BaseResponse baseResponse = (BaseResponse) e
                            .getBodyAs(BaseResponse.class);

                    if (baseResponse != null
                            && baseResponse.getStatus() == 401) {

                        UIInfoViewer.createToast(activity, baseResponse.getData());
                    } else {
                        if (e.getMessage() == null || e.getMessage().toLowerCase().contains("certpathvalidatorexception")) {

                            UIInfoViewer.createToast(fActivity, "İnternet bağlantınızı kontrol ediniz.");
                        } else {
                            UIInfoViewer.createToast(fActivity, e.getMessage());
                        }
                    }
                } catch (Exception ee) {
                    if (e.getMessage() == null || e.getMessage().toLowerCase().contains("certpathvalidatorexception")) {

                        UIInfoViewer.createToast(fActivity, "İnternet bağlantınızı kontrol ediniz.");
                    } else {
                        UIInfoViewer.createToast(fActivity, e.getMessage());
                    }
                }


            }
        });
    }

    /**
     * Opens registration on top of the login activity; this fragment stays in place.
     */
    private void startRegisterActivity() {
        Intent in = new Intent(activity, RegisterActivity.class);
        activity.startActivity(in);

    }

    /**
     * Hands the root view, the host, this fragment and the context to PinEnterInnerView. It must
     * run after the views are bound, as setUI ensures.
     */
    private void enterPinView(View view) {

        pinEnterInnerView = new PinEnterInnerView(view, activity, LoginFragment.this, fContext);

    }

    /**
     * true hides every login input and shows pinEnterRL. false reveals the normal form through
     * setSplashVisibility(true); the failure handlers of getCampaigns and callSystemDetails use it
     * that way.
     */
    private void setVisibiltyEnterPin(boolean visible) {
        if (visible) {

            usernameTV.setVisibility(View.GONE);
            passwordTV.setVisibility(View.GONE);
            phoneNumberTV.setVisibility(View.GONE);
            btnLoginWithPhoneNumber.setVisibility(View.GONE);
            pinEnterRL.setVisibility(View.VISIBLE);
        } else {
            setSplashVisibility(true);
        }
    }

    /**
     * Shows the fingerprint dialog on API 23 and above, with an AES/CBC/PKCS7Padding cipher
     * wrapped in a CryptoObject. If LoginActivity.initCipher returns true, the stage follows a
     * shared preference; otherwise the dialog opens in NEW_FINGERPRINT_ENROLLED. Any exception,
     * including a missing cipher transformation, ends silently with no dialog.
     */
    private void openFingerPrint() {


        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {

            try {
                Cipher defaultCipher = Cipher.getInstance("AES/CBC/PKCS7Padding");


                if (activity.initCipher(defaultCipher, "key_not_invalidated")) {
                    FingerprintAuthenticationDialogFragment mFragment = new FingerprintAuthenticationDialogFragment();

                    // The dialog gets a back reference to this fragment.
                    mFragment.loginFragment = LoginFragment.this;


                    mFragment.setCancelable(false);
                    mFragment.setCryptoObject(
                            new FingerprintManager.CryptoObject(defaultCipher));


                    // The preference defaults to true, so a device with no stored value starts at
                    // the FINGERPRINT stage rather than PASSWORD.
                    if (activity.getmSharedPreferences().getBoolean(getString(R.string.use_fingerprint_to_authenticate_key),
                            true)) {
                        mFragment.setStage(
                                FingerprintAuthenticationDialogFragment.Stage.FINGERPRINT);
                    } else {
                        mFragment.setStage(
                                FingerprintAuthenticationDialogFragment.Stage.PASSWORD);
                    }

                    mFragment.show(activity.getFragmentManager(), "myFragment");
                } else {


                    // Same dialog, but not cancelable and in the NEW_FINGERPRINT_ENROLLED stage
                    // when the cipher could not be initialised for the key.
                    FingerprintAuthenticationDialogFragment mFragment = new FingerprintAuthenticationDialogFragment();

                    mFragment.loginFragment = LoginFragment.this;


                    mFragment.setCryptoObject(
                            new FingerprintManager.CryptoObject(defaultCipher));
                    mFragment.setStage(
                            FingerprintAuthenticationDialogFragment.Stage.NEW_FINGERPRINT_ENROLLED);


                    mFragment.setCancelable(false);
                    mFragment.show(activity.getFragmentManager(), "myFragment");


                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Picks up to three favourite systems from the user's subscriptions, stores their ids
     * and fetches the signals of the selected subscription.
     */
    public void setSubscription() {

        // Starts from an empty list on every call, so earlier favourites are discarded, and the
        // first subscription becomes the selected one. Requires at least one subscription.
        AppController.getInstance().favSystems = new ArrayList<Subscription>();
        LoginUser.getInstance().subscription = LoginUser.getInstance().data.getSubscription().get(0);
        if (AppController.getInstance().favSystems.size() < 3) {
            for (Subscription subscription : LoginUser.getInstance().data.getSubscription()) {
                // Duplicates are skipped using Subscription's equality, and the loop stops at
                // three entries. Example: subscriptions with ids 11, 12, 13 and 14 give favourites
                // 11, 12 and 13.
                if (!AppController.getInstance().favSystems.contains(subscription)) {

                    AppController.getInstance().favSystems.add(subscription);
                }
                if (AppController.getInstance().favSystems.size() == 3) {
                    break;
                }
            }
        }

        // Ids are joined with hyphens and the trailing one is dropped: 11-12-13- becomes 11-12-13,
        // the same format setSubscriptionFromFavSystems splits again. An empty list stores an
        // empty string.
        String favSystemIdsString = "";
        for (Subscription s : AppController.getInstance().favSystems) {
            favSystemIdsString = favSystemIdsString + s.getSubscriptionID() + "-";
        }
        if (favSystemIdsString.length() > 0) {
            favSystemIdsString = favSystemIdsString.substring(0, favSystemIdsString.length() - 1);
        }
        new PronetAppData().storeFavSystems(fContext, favSystemIdsString);

        // Fetches signals for the subscription selected above.
        callSystemDetails();
    }

    /**
     * Rebuilds the favourites from the stored hyphen-separated ids, topping the list up to three
     * from the current subscriptions, stores it again and fetches signals. Requires LoginUser.data
     * to hold at least one subscription, since several branches read element 0.
     */
    public void setSubscriptionFromFavSystems() {
        AppController.getInstance().favSystems = new ArrayList<Subscription>();
        PronetAppData pronetAppData = new PronetAppData();
        String favSystemIdsString = pronetAppData.getFavSystems(activity);
        // Nothing stored: the same steps as setSubscription.
        if (favSystemIdsString.length() <= 0) {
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

            String favSystemIdsString2 = "";
            for (Subscription s : AppController.getInstance().favSystems) {
                favSystemIdsString2 = favSystemIdsString2 + s.getSubscriptionID() + "-";
            }
            if (favSystemIdsString2.length() > 0) {
                favSystemIdsString2 = favSystemIdsString2.substring(0, favSystemIdsString2.length() - 1);
            }
            new PronetAppData().storeFavSystems(fContext, favSystemIdsString2);

            callSystemDetails();
        } else {
            // Each stored id is parsed and matched against the current subscriptions. Tokens that
            // fail to parse are skipped by the catch, and ids with no matching subscription add
            // nothing. Example: stored 12-99 where only 12 is still subscribed gives favourites
            // 12, and 12 becomes the selected one.
            String[] favSystemIdsArray = favSystemIdsString.split("-");
            if (favSystemIdsArray.length > 0) {

                for (String s : favSystemIdsArray) {
                    try {
                        Long longFavSystem = Long.parseLong(s);
                        if (longFavSystem != null) {
                            for (Subscription subscription : LoginUser.getInstance().data.getSubscription()) {
                                if (subscription.getSubscriptionID() == longFavSystem) {
                                    AppController.getInstance().favSystems.add(subscription);
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                    }

                }
                // The first restored favourite is selected; when none matched, the first
                // subscription is.
                if (AppController.getInstance().favSystems.size() > 0) {

                    LoginUser.getInstance().subscription = AppController.getInstance().favSystems.get(0);
                } else {

                    LoginUser.getInstance().subscription = LoginUser.getInstance().data.getSubscription().get(0);
                }
            } else {
                LoginUser.getInstance().subscription = LoginUser.getInstance().data.getSubscription().get(0);
            }
            // Topping up appends subscriptions in list order, skipping ones already present, until
            // there are three. Continuing the example with subscriptions 11, 12 and 13 gives 12,
            // 11, 13, stored as 12-11-13.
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

            String favSystemIdsString2 = "";
            for (Subscription s : AppController.getInstance().favSystems) {
                favSystemIdsString2 = favSystemIdsString2 + s.getSubscriptionID() + "-";
            }
            if (favSystemIdsString2.length() > 0) {
                favSystemIdsString2 = favSystemIdsString2.substring(0, favSystemIdsString2.length() - 1);
            }
            // The rebuilt list is written back, so stale ids disappear from storage after one
            // pass.
            new PronetAppData().storeFavSystems(fContext, favSystemIdsString2);
            callSystemDetails();
        }
    }

    /**
     * Caches the server's credit-card flag on LoginUser. A successful reply without data stores
     * false, and a failure keeps whatever value was there.
     */
    private void checkCreditCard() {

        if (!CallServiceMethod.getInstance().isConnected(fActivity)) {
            UIInfoViewer.createToast(fActivity, "Lütfen internetinizi kontrol ediniz.");
            return;
        }

        UserIdRequest request = new UserIdRequest();
        // Needs LoginUser.data; every caller here sets it from a login reply before calling.
        request.setUserId(LoginUser.getInstance().data.getCustomerInfo().getCustomerID());
        AppController.getInstance().service.checkCreditCardButton(request, new Callback<CheckCreditCardResponse>() {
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
     * Fetches the campaigns for the user
     */
    private void getCampaigns() {

        // Requires LoginUser.data with customer info. Sends the user id with campaign id 0 and
        // stores the returned list on LoginUser.
        if (!CallServiceMethod.getInstance().isConnected(fActivity)) {
            UIInfoViewer.createToast(fActivity, "Lütfen internetinizi kontrol ediniz.");
            return;
        }
        CampaignRequest request = new CampaignRequest();
        request.setUserId(LoginUser.getInstance().data.getCustomerInfo().getCustomerID());
        request.setCampaignId(0l);
        AppController.getInstance().service.getCampaign(request, new Callback<CampaignResponse>() {
            @Override
            public void success(CampaignResponse campaignResponse, Response response) {

                if (campaignResponse != null && campaignResponse.getStatus() == ServiceResultCode.SUCCESS) {

                    // A null data list becomes an empty list, so LoginUser.campaigns is never left
                    // null after a successful reply.
                    if (campaignResponse.getData() != null) {
                        LoginUser.getInstance().campaigns = campaignResponse.getData();
                    } else {
                        LoginUser.getInstance().campaigns = new ArrayList<>();
                    }
                    // When the home list already exists, its recycled view pool is cleared and the
                    // adapter is notified so the rows rebind. Errors from the pool are only logged
                    // to Crashlytics.
                    if (AppController.getInstance().getHomeRcyclerViewAdapter() != null) {
                        if (AppController.getInstance().getHomeRV() != null) {
                            try {
                                AppController.getInstance().getHomeRV().getRecycledViewPool().clear();
                            } catch (Exception e) {
                                FirebaseCrashlytics.getInstance().log(e.getLocalizedMessage());
                            }
                        }
                        AppController.getInstance().getHomeRcyclerViewAdapter().notifyDataSetChanged();
                    }

                }
            }

            @Override
            public void failure(RetrofitError e) {

                try {

                    BaseResponse baseResponse = (BaseResponse) e.getBodyAs(BaseResponse.class);
                    if (baseResponse != null && baseResponse.getStatus() == 401) {

                        UIInfoViewer.createToast(activity, baseResponse.getData());
                    } else {
                        if (e.getMessage() == null || e.getMessage().toLowerCase().contains("certpathvalidatorexception")) {

                            UIInfoViewer.createToast(fActivity, "İnternet bağlantınızı kontrol ediniz.");
                        } else {
                            UIInfoViewer.createToast(fActivity, e.getMessage());
                        }
                    }
                } catch (Exception ee) {
                    if (e.getMessage() == null || e.getMessage().toLowerCase().contains("certpathvalidatorexception")) {

                        UIInfoViewer.createToast(fActivity, "İnternet bağlantınızı kontrol ediniz.");
                    } else {
                        UIInfoViewer.createToast(fActivity, e.getMessage());
                    }
                }
                // After any failure the normal login form is revealed.
                setVisibiltyEnterPin(false);
            }
        });
    }

    /**
     * Fetches the signals of the selected subscription
     */
    private void callSystemDetails() {

        // Fetches the signals of the selected subscription and stores them on it. Requires
        // LoginUser.subscription to be set, which setSubscription and
        // setSubscriptionFromFavSystems do first.
        if (!CallServiceMethod.getInstance().isConnected(fActivity)) {
            UIInfoViewer.createToast(fActivity, "Lütfen internetinizi kontrol ediniz.");
            return;
        }
        // A selected subscription without a partition id means no signal request at all.
        if(LoginUser.getInstance().subscription.getPartitionID()==null){
            return;
        }

        if (LoginUser.getInstance().data != null && LoginUser.getInstance().data.getCustomerInfo() != null && LoginUser.getInstance().data.getCustomerInfo().getCustomerID() > 0) {
            // Captured now, so the reply is written to the subscription selected at request time
            // even if LoginUser.subscription changes meanwhile.
            final Subscription selectedSubscription = LoginUser.getInstance().subscription;
            SignalRequest request = new SignalRequest();
            request.setUserId(LoginUser.getInstance().data.getCustomerInfo().getCustomerID());
            // The partition id is sent as text.
            request.setPartitionId("" + LoginUser.getInstance().subscription.getPartitionID());
            AppController.getInstance().service.getCustomerSignal(request, new Callback<SignalResponse>() {
                @Override
                public void success(SignalResponse signalResponse, Response response) {
                    if (signalResponse != null && signalResponse.getStatus() == ServiceResultCode.SUCCESS) {
                        // A missing data list becomes an empty signal list, so the subscription
                        // never keeps signals from an earlier fetch.
                        if (signalResponse.getData() != null && selectedSubscription != null) {
                            selectedSubscription.setSignalList(signalResponse.getData());
                        } else {
                            if (selectedSubscription != null) {
                                selectedSubscription.setSignalList(new ArrayList<>());
                            }
                        }
                        if (LoginUser.getInstance().data != null && LoginUser.getInstance().data.getSubscription() != null) {
                            // The updated subscription replaces the entry with the same id in
                            // LoginUser.data, and the home adapter is refreshed the same way as
                            // for campaigns.
                            for (int i = 0; i < LoginUser.getInstance().data.getSubscription().size(); i++) {
                                Subscription subscription = LoginUser.getInstance().data.getSubscription().get(i);
                                if (selectedSubscription != null && subscription.getSubscriptionID() == selectedSubscription.getSubscriptionID()) {

                                    LoginUser.getInstance().data.getSubscription().set(i, selectedSubscription);
                                    break;
                                }
                            }

                            if (AppController.getInstance().getHomeRcyclerViewAdapter() != null) {
                                if (AppController.getInstance().getHomeRV() != null) {
                                    try {
                                        AppController.getInstance().getHomeRV().getRecycledViewPool().clear();
                                    } catch (Exception e) {
                                        FirebaseCrashlytics.getInstance().log(e.getLocalizedMessage());
                                    }
                                }
                                AppController.getInstance().getHomeRcyclerViewAdapter().notifyDataSetChanged();
                            }
                        }
                    }
                }

                @Override
                public void failure(RetrofitError e) {
                    try {

                        BaseResponse baseResponse = (BaseResponse) e.getBodyAs(BaseResponse.class);
                        if (baseResponse != null && baseResponse.getStatus() == 401) {

                            UIInfoViewer.createToast(activity, baseResponse.getData());
                        } else {
                            if (e.getMessage() == null || e.getMessage().toLowerCase().contains("certpathvalidatorexception")) {

                                UIInfoViewer.createToast(fActivity, "İnternet bağlantınızı kontrol ediniz.");
                            } else {
                                UIInfoViewer.createToast(fActivity, e.getMessage());
                            }
                        }
                    } catch (Exception ee) {
                        if (e.getMessage() == null || e.getMessage().toLowerCase().contains("certpathvalidatorexception")) {

                            UIInfoViewer.createToast(fActivity, "İnternet bağlantınızı kontrol ediniz.");
                        } else {
                            UIInfoViewer.createToast(fActivity, e.getMessage());
                        }
                    }
                    // After any failure the normal login form is revealed.
                    setVisibiltyEnterPin(false);
                }
            });
        }
    }

    /**
     * Repeats the fingerprint availability check from setUI each time the fragment resumes. It can
     * only disable the switch and show the overlay; nothing here enables them again.
     */
    @Override
    public void onResume() {
        super.onResume();
        Boolean fingerAvailable = true;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {

            FingerprintManager fingerprintManager = fActivity.getSystemService(FingerprintManager.class);
            if (ActivityCompat.checkSelfPermission(fActivity, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                fingerAvailable = false;

            } else {

                if (fingerprintManager == null) {
                    fingerAvailable = false;
                } else {
                    if (!fingerprintManager.isHardwareDetected()) {
                        fingerAvailable = false;
                    } else {
                        if (!fingerprintManager.hasEnrolledFingerprints()) {
                            fingerAvailable = false;
                        }
                    }
                }


            }

        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && AppController.getInstance().fingerNotAvailable && fingerAvailable) {

        } else {

            fingerNotAvailableRL.setVisibility(View.VISIBLE);
            useFingerSB.setEnabled(false);
            fingerNotAvailableRL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    UIInfoViewer.createToast(activity,
                            "Bu özellik için telefonunuzun parmak izi okuması aktif olmalıdır!");
                }
            });
        }
    }

    /**
     * Counts unread notifications into LoginUser.mCartItemCount. An unsuccessful reply, an empty
     * list or a failure sets the count to 0. Without connectivity it returns without a toast,
     * unlike the other fetches. Example: five notifications of which two are read give 3.
     */
    public void fetchNotification() {

        if (!CallServiceMethod.getInstance().isConnected(fActivity)) {
            return;
        }


        // Requires a positive customer id on LoginUser.data; otherwise nothing is requested and
        // the count keeps its previous value.
        if (LoginUser.getInstance().data != null && LoginUser.getInstance().data.getCustomerInfo() != null && LoginUser.getInstance().data.getCustomerInfo().getCustomerID() > 0) {
            long customerID = LoginUser.getInstance().data.getCustomerInfo().getCustomerID();

            UserIdRequest request = new UserIdRequest();
            request.setUserId(customerID);

            AppController.getInstance().service.fetchNotification(request, new Callback<FetchNotificationResponse>() {
                @Override
                public void success(FetchNotificationResponse fetchNotificationResponse, Response response) {


                    if (fetchNotificationResponse != null && fetchNotificationResponse.getStatus() == ServiceResultCode.SUCCESS) {

                        if (fetchNotificationResponse.getData() != null && fetchNotificationResponse.getData().size() > 0) {
                            int unreadCount = 0;

                            for (FetchNotification fetch : fetchNotificationResponse.getData()) {
                                if (!fetch.getReaded()) {
                                    unreadCount++;
                                }
                            }

                            LoginUser.getInstance().mCartItemCount = unreadCount;
                        } else {
                            LoginUser.getInstance().mCartItemCount = 0;
                        }

                    } else {
                        LoginUser.getInstance().mCartItemCount = 0;
                    }


                }

                @Override
                public void failure(RetrofitError error) {
                    LoginUser.getInstance().mCartItemCount = 0;
                }
            });
        }
    }

    /**
     * Persists the phone number under the key phoneNumberAutoLogin reads, together with the
     * request's userId field, through Utils.
     */
    private void savePhoneNumberLoginInfo(LoginWithPhoneNumberRequest loginRequest) {
        Map<String, Object> phoneNumberLoginInfo = new HashMap<>();
        phoneNumberLoginInfo.put("userId", loginRequest.userId);
        phoneNumberLoginInfo.put("phoneNumber", loginRequest.mobilePhone);
        Utils.savePhoneNumberLoginInfo(activity, phoneNumberLoginInfo);
    }

    /**
     * Runs a 60-second countdown that ticks every second. Each tick stores the whole seconds left
     * in countDownTime; for example, 42500 ms left gives 42. When it finishes, the phone and email
     * counters and countDownTime return to 0, so the next attempt passes bruteForceLoginControl.
     * The SMS counter is left as it is.
     */
    private void startTimerForBruteForce() {
        new CountDownTimer(60000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                long second = (millisUntilFinished / 1000);
                int minute = 0;
                int secondState = 0;
                if (second >= 60) {
                    minute = (int) second / 60;
                    if (minute < 10) {
                        minute = 0;
                    }
                    secondState = (int) (second % 60);
                    if (secondState < 10) {
                        secondState = 0;
                    }
                }
                countDownTime = second;


            }

            @Override
            public void onFinish() {

                // reset brute force counters
                PronetAppData.setLoginBruteForceValue(0, fContext);
                PronetAppData.setMailBruteForceValue(0, fContext);

                // Back to 0, so the next blocked attempt starts a new timer.
                countDownTime = 0;
            }

        }.start();
    }
}
