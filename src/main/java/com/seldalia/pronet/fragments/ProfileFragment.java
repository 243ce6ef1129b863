/*
 * Shows and edits the logged-in customer's profile from the shared LoginUser singleton, and lets
 * the user choose PIN or fingerprint unlock. setUI fills the form from cached customer info, or
 * first re-fetches that info through startHomeActivityAutomatically when it is missing. save sends
 * the name and, if the phone text differs from the stored login number, starts a phone change that
 * needs a code confirmed in a dialog before setMobilePhone is called. After a successful save,
 * setFingerOrPin stores the unlock choice and starts a silent re-login, which may also reload the
 * first subscription's signals. The shared errorMessage field carries failures from the callbacks
 * into setFingerOrPin.
 */
package com.seldalia.pronet.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.kyleduo.switchbutton.SwitchButton;
import com.seldalia.pronet.R;
import com.seldalia.pronet.activities.CommonActivity;
import com.seldalia.pronet.common.AppController;
import com.seldalia.pronet.components.AutoResizeTextView;
import com.seldalia.pronet.components.SCSystemUtilities;
import com.seldalia.pronet.network.model.LoginUser;
import com.seldalia.pronet.network.request.AuthRequest;
import com.seldalia.pronet.network.request.AutoLoginRequest;
import com.seldalia.pronet.network.request.SetCustomerInfoRequest;
import com.seldalia.pronet.network.request.SetMobilePhoneRequest;
import com.seldalia.pronet.network.request.SignalRequest;
import com.seldalia.pronet.network.response.BaseResponse;
import com.seldalia.pronet.network.response.LoginResponse;
import com.seldalia.pronet.network.response.SignalResponse;
import com.seldalia.pronet.network.retrofit.CallServiceMethod;
import com.seldalia.pronet.network.utilityclasses.MConstants;
import com.seldalia.pronet.network.utilityclasses.PronetAppData;
import com.seldalia.pronet.network.utilityclasses.ServiceResultCode;
import com.seldalia.pronet.network.utilityclasses.UIInfoViewer;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Relies on fActivity, fContext, mListener, logOperation and logDesc from BaseFragment. fActivity
 * must provide showDialog, dismissDialog, callInitilizePin, openFingerPrint and
 * setVisibiltyEnterPin, and it is cast to CommonActivity after a successful save.
 */
public class ProfileFragment extends BaseFragment {
    /**
     * Inflated in onCreateView. setUI looks up every view through it, so setUI must not run before
     * onCreateView.
     */
    private View rootView;
    /**
     * Assigned in setUI. save and the callbacks read their current text, so both stay null if
     * setUI returned early because customer info was missing.
     */
    private EditText nameET, phoneET;
    /**
     * Keeps the verification dialog so callSetPhoneInfo can dismiss it once the code is accepted.
     * It is null until the first phone change that needs a code.
     */
    private Dialog confirmationDialog;
    /**
     * Cleared by save and set by any failing callback; setFingerOrPin stops with a toast when it
     * is non-empty. Because save can run two requests at once, a failure in one leaves its message
     * here and blocks the unlock changes on the other's success path.
     */
    private String errorMessage;
    /**
     * Their checked state is applied only by setFingerOrPin, after a save succeeds, so toggling
     * them alone changes nothing that is stored.
     */
    private SwitchButton usePinSB,usefingerSB;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_profile, container, false);

        // Keeps the soft keyboard from opening on its own when the profile screen appears.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        // setUI may return before wiring any views and instead start a re-login, whose success
        // callback calls setUI again once customer info arrives.
        setUI();

        return rootView;
    }

    @Override
    public void onButtonPressed(Uri uri) {
        // mListener is null after onDetach, so presses made while detached are dropped.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener, or attaching fails at
        // once with a RuntimeException.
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
     * Fills the form from LoginUser's cached customer info and wires the click and switch
     * listeners. When data or customer info is null, it logs to Crashlytics and calls
     * callLoginAgain(true), whose success path calls setUI again; until then no field or switch is
     * set up.
     */
    private void setUI() {
        if (LoginUser.getInstance().data != null && LoginUser.getInstance().data.getCustomerInfo() != null) {

            // Sets the inherited logging fields for this screen; they are assigned only on the
            // branch where cached profile data exists.
            logOperation = "getProfil";
            logDesc = "loginden gelen profil datas\u0131 g\u00f6sterildi";


        } else {
            FirebaseCrashlytics.getInstance().log("Customer info bo\u015f");
            callLoginAgain(true);
            return;
        }



        AutoResizeTextView pinUseTV = rootView.findViewById(R.id.pinUseTV);
        pinUseTV.setText("Pin De\u011fi\u015ftir / Olu\u015ftur");

        if (LoginUser.getInstance().data != null && LoginUser.getInstance().data.getCustomerInfo() != null) {
            EditText uniqueET = rootView.findViewById(R.id.uniqueET);

            String profileUniqeNumber = LoginUser.getInstance().data.getCustomerInfo().getProfileUniqeNumber();
            // A null profile number becomes a single space, and a trailing space is always
            // appended, so the read-only field is never empty.
            uniqueET.setText((profileUniqeNumber != null ? profileUniqeNumber : " ") + " ");
            uniqueET.setEnabled(false);
        } else {
            return;
        }


        nameET = rootView.findViewById(R.id.nameET);
        nameET.setText(LoginUser.getInstance().data.getCustomerInfo().getCustomerName() +"");



        phoneET = rootView.findViewById(R.id.phoneET);
        phoneET.setInputType(InputType.TYPE_CLASS_PHONE);
        // The field starts with the stored login number. save and the setCustomerInfo callback
        // compare the edited text against this value to decide whether the phone flow runs.
        phoneET.setText(LoginUser.getInstance().data.getCustomerInfo().getGSMNoForLogin() +"");
        EditText emailET = rootView.findViewById(R.id.emailET);
        emailET.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        emailET.setText(LoginUser.getInstance().data.getCustomerInfo().getCustomerEmail());
        // Email is shown for reference only and cannot be edited here.
        emailET.setEnabled(false);

        RelativeLayout changePassRL = rootView.findViewById(R.id.clickChangePassRL);
        changePassRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Password change runs in a separate CommonActivity, which is told which fragment
                // to show through the FRAGMENTNAME extra.
                Intent intent = new Intent(fActivity, CommonActivity.class);
                intent.putExtra("FRAGMENTNAME", "ChangePasswordFragment");
                fActivity.startActivity(intent);
            }
        });
        usefingerSB = rootView.findViewById(R.id.usefingerSB);
        usePinSB= rootView.findViewById(R.id.pinSB);
        // PIN and fingerprint switches exclude each other
        usePinSB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking the fingerprint switch fires its listener with isChecked false, which
                // does nothing, so the two listeners never call each other in a loop.
                if(usefingerSB.isChecked() && isChecked){
                    usefingerSB.setChecked(!isChecked);
                }


            }
        });
        usefingerSB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same rule the other way: turning fingerprint on turns the PIN switch off, and
                // that listener call sees false and stops.
                if(usePinSB.isChecked() && isChecked){
                    usePinSB.setChecked(!isChecked);
                }
            }
        });
        // Both switches are reset before the stored state is applied, so only one can end up on.
        // Example: a non-empty stored PIN and useFingerPrint true leave just the PIN switch
        // checked.
        usePinSB.setChecked(false);
        usefingerSB.setChecked(false);

        if(LoginUser.getInstance().pin.length()>0){
            usePinSB.setChecked(true);
        }else if (AppController.getInstance().useFingerPrint){
            usefingerSB.setChecked(true);
        }


        // Stays true below API 23, where FingerprintManager does not exist. From API 23 it is true
        // only when USE_FINGERPRINT is granted, hardware is present and at least one fingerprint
        // is enrolled.
        Boolean controlFinger=true;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {

            FingerprintManager fingerprintManager = fActivity.getSystemService(FingerprintManager.class);
            if (ActivityCompat.checkSelfPermission(fActivity, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                controlFinger = false;
            } else {
                controlFinger = (fingerprintManager != null && fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints());
            }
        }
        // Shows the notice overlay and disables the fingerprint switch when the API level is 22 or
        // lower, when AppController.fingerNotAvailable is false, or when controlFinger is false.
        // Disabling does not uncheck the switch, so a switch checked from the stored flag stays
        // checked.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 || !AppController.getInstance().fingerNotAvailable || !controlFinger) {

            RelativeLayout retractRL = rootView.findViewById(R.id.fingerNotAvailableRL);
            retractRL.setVisibility(View.VISIBLE);
            usefingerSB.setEnabled(false);
            // A tap on the overlay only shows a toast; the switch under it stays disabled.
            retractRL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIInfoViewer.createToast(fActivity, "Bu \u00f6zellik i\u00e7in telefonunuzun parmak izi okumas\u0131 aktif olmal\u0131d\u0131r!");

                }
            });
        }





    }

    /**
     * Clears errorMessage, then starts the name update and, only when the phone text differs from
     * the stored login number, the phone change. Both calls are asynchronous, so their callbacks
     * can arrive in either order. save needs setUI to have finished, since it reads phoneET and
     * customer info directly.
     */
    public void save() {
        errorMessage = "";
        callSetCustomerInfo();
        if (!LoginUser.getInstance().data.getCustomerInfo().getGSMNoForLogin().equals(phoneET.getText().toString())) {
            callMobilePhoneChanging();
        }
    }

    /**
     * Applies the switch choices after a successful save. It returns with a toast if any request
     * set errorMessage. It also returns early when nothing changed: a PIN exists and its switch is
     * on, or fingerprint is enabled and its switch is on. Otherwise it stores the fingerprint
     * flag, clears a stored PIN whose switch was turned off, starts PIN setup or fingerprint setup
     * on the activity, and re-logs in silently.
     */
    private void setFingerOrPin(){
        if (errorMessage.length() > 0) {
            UIInfoViewer.createToast(fActivity, errorMessage);

            return;
        }


        // Example: a stored PIN with the PIN switch on means no storage write, no setup screen and
        // no re-login.
        if(LoginUser.getInstance().pin.length()>0 && usePinSB.isChecked()){
            return;
        }

        if(AppController.getInstance().useFingerPrint && usefingerSB.isChecked()){
            return;
        }

        // Written for both switch states, so turning fingerprint off stores false here in memory
        // and in storage.
        AppController.getInstance().useFingerPrint=usefingerSB.isChecked();
        new PronetAppData().storeFinger(fContext,usefingerSB.isChecked());
        // The PIN is wiped in memory and storage only when one existed and its switch is now off.
        // A newly chosen PIN is not created here; callInitilizePin handles that.
        if(LoginUser.getInstance().pin.length()>0 && !usePinSB.isChecked()){
            LoginUser.getInstance().pin="";
            new PronetAppData().storePin(fContext,LoginUser.getInstance().pin);
        }


        if(usePinSB.isChecked()){
            fActivity.callInitilizePin();
        }else if(usefingerSB.isChecked()){
            fActivity.openFingerPrint();
        }
        // Passing false refreshes LoginUser without the progress dialog and without rebuilding the
        // form.
        callLoginAgain(false);
    }

    /**
     * Sends the edited name for the current customer ID. On success it finishes the save only if
     * the phone was left unchanged; when the phone differs, the phone flow makes the final
     * setFingerOrPin and profileSaved calls. Server-side failures store their message in
     * errorMessage and show it.
     */
    private void callSetCustomerInfo() {
        if (!CallServiceMethod.getInstance().isConnected(fActivity)) {
            UIInfoViewer.createToast(fActivity, "L\u00fctfen internetinizi kontrol ediniz.");
            return;
        }

        if (LoginUser.getInstance().data != null && LoginUser.getInstance().data.getCustomerInfo() != null) {
            // The progress dialog is dismissed first in both callbacks, so it does not stay up
            // after any response.
            fActivity.showDialog();


            SetCustomerInfoRequest req = new SetCustomerInfoRequest();
            req.setUserId(LoginUser.getInstance().data.getCustomerInfo().getCustomerID());
            req.setName(nameET.getText().toString());

            AppController.getInstance().service.setCustomerInfo(req, new Callback<BaseResponse>() {
                @Override
                public void success(BaseResponse result, Response response) {

                    fActivity.dismissDialog();
                        if (result.getStatus() == ServiceResultCode.SUCCESS) {
                            // Compared again here because the phone flow changes the cached login
                            // number only after verification, so a pending phone change still
                            // shows as different.
                            if (LoginUser.getInstance().data.getCustomerInfo().getGSMNoForLogin().equals(phoneET.getText().toString())) {
                                setFingerOrPin();
                                ((CommonActivity) fActivity).profileSaved();
                            }
                        } else {
                            errorMessage = result.getMessage();
                            UIInfoViewer.createToast(fActivity, result.getMessage());
                        }



                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    fActivity.dismissDialog();


                    try {
                        // getBodyAs can throw when the error body cannot be parsed; the catch then
                        // repeats the same message handling. A 401 body puts its data text in
                        // errorMessage. Otherwise a null message, or one that mentions a
                        // certificate path validation failure, shows a fixed connection toast, and
                        // any other message is shown as it is.
                        BaseResponse baseResponse = (BaseResponse) retrofitError.getBodyAs(BaseResponse.class);

                        if (baseResponse != null && baseResponse.getStatus() == 401) {
                            errorMessage = baseResponse.getData();
                            UIInfoViewer.createToast(fActivity, baseResponse.getData());
                        } else {
                            errorMessage = retrofitError.getMessage();
                            if (retrofitError.getMessage() == null || retrofitError.getMessage().toLowerCase().contains("certpathvalidatorexception"))
                                UIInfoViewer.createToast(fActivity, "\u0130nternet ba\u011flant\u0131n\u0131z\u0131 kontrol ediniz.");
                            else
                                UIInfoViewer.createToast(fActivity, retrofitError.getMessage());
                        }
                    } catch (Exception e) {
                        errorMessage = retrofitError.getMessage();
                        if (retrofitError.getMessage() == null || retrofitError.getMessage().toLowerCase().contains("certpathvalidatorexception"))
                            UIInfoViewer.createToast(fActivity, "\u0130nternet ba\u011flant\u0131n\u0131z\u0131 kontrol ediniz.");
                        else
                            UIInfoViewer.createToast(fActivity, retrofitError.getMessage());

                    }

                }
            });
        } else {
            // Reached when customer info is missing. No request is sent and errorMessage stays
            // empty.
            UIInfoViewer.createToast(fActivity, "Bir hata ile kar\u015f\u0131la\u015f\u0131ld\u0131.");
            return;
        }
    }

    /**
     * Last step of a phone change. It closes the verification dialog if there is one, then calls
     * setMobilePhone with the field's text. On success it writes that number into the cached
     * customer info, so later comparisons treat the phone as unchanged, and then finishes the save
     * through setFingerOrPin and profileSaved.
     */
    private void callSetPhoneInfo() {
        // Errors from dismiss are ignored, so a dialog whose window is already gone cannot stop
        // the request.
        if (confirmationDialog != null)
            try {
                confirmationDialog.dismiss();
            } catch (Exception e) {
            }

        if (!CallServiceMethod.getInstance().isConnected(fActivity)) {
            UIInfoViewer.createToast(fActivity, "L\u00fctfen internetinizi kontrol ediniz.");
            return;
        }

        fActivity.showDialog();

        SetMobilePhoneRequest req = new SetMobilePhoneRequest();
        req.setUserId(LoginUser.getInstance().data.getCustomerInfo().getCustomerID());
        req.setGSMNumber(phoneET.getText().toString());
        AppController.getInstance().service.setMobilePhone(req, new Callback<BaseResponse>() {
            @Override
            public void success(BaseResponse result, Response response) {
                fActivity.dismissDialog();


                    // Only a SUCCESS status updates the cached number. On any other status the
                    // cache keeps the old number, and the next save will try the phone change
                    // again.
                    if (result.getStatus() == ServiceResultCode.SUCCESS) {

                        if (phoneET != null && phoneET.getText() != null)
                            LoginUser.getInstance().data.getCustomerInfo()
                                    .setGSMNoForLogin(phoneET.getText().toString());
                        else
                            LoginUser.getInstance().data.getCustomerInfo()
                                    .setGSMNoForLogin(phoneET.getText().toString());

                        setFingerOrPin();
                        ((CommonActivity) fActivity).profileSaved();


                    } else {
                        errorMessage = result.getMessage();
                        UIInfoViewer.createToast(fActivity, result.getMessage());
                    }



            }

            @Override
            public void failure(RetrofitError retrofitError) {
                fActivity.dismissDialog();

                try {
                    BaseResponse baseResponse = (BaseResponse) retrofitError.getBodyAs(BaseResponse.class);

                    if (baseResponse != null && baseResponse.getStatus() == 401) {
                        errorMessage = baseResponse.getData();
                        UIInfoViewer.createToast(fActivity, baseResponse.getData());
                    } else {
                        errorMessage = retrofitError.getMessage();
                        if (retrofitError.getMessage() == null || retrofitError.getMessage().toLowerCase().contains("certpathvalidatorexception"))
                            UIInfoViewer.createToast(fActivity, "\u0130nternet ba\u011flant\u0131n\u0131z\u0131 kontrol ediniz.");
                        else
                            UIInfoViewer.createToast(fActivity, retrofitError.getMessage());
                    }
                } catch (Exception e) {
                    errorMessage = retrofitError.getMessage();
                    if (retrofitError.getMessage() == null || retrofitError.getMessage().toLowerCase().contains("certpathvalidatorexception"))
                        UIInfoViewer.createToast(fActivity, "\u0130nternet ba\u011flant\u0131n\u0131z\u0131 kontrol ediniz.");
                    else
                        UIInfoViewer.createToast(fActivity, retrofitError.getMessage());

                }


            }
        });
    }

    /**
     * First step of a phone change. A field holding exactly "0" is sent as an empty number. On
     * success, a non-empty number opens the verification dialog with the server's data as the
     * expected code, while an empty number skips the code and goes straight to callSetPhoneInfo.
     */
    private void callMobilePhoneChanging() {
        if (!CallServiceMethod.getInstance().isConnected(fActivity)) {
            UIInfoViewer.createToast(fActivity, "L\u00fctfen internetinizi kontrol ediniz.");
            return;
        }

        fActivity.showDialog();

        SetMobilePhoneRequest req = new SetMobilePhoneRequest();

        req.setUserId(LoginUser.getInstance().data.getCustomerInfo().getCustomerID());
        String phone = "";
        // Example: text "0" gives phone "" and tmpPhone length 0, so success calls
        // callSetPhoneInfo directly; text "12345" is sent as is and success opens the dialog.
        if (phoneET != null && phoneET.getText() != null && !phoneET.getText().toString().equals("0"))
            phone = phoneET.getText().toString();

        req.setGSMNumber(phone);

        // Captures the value that was sent, so the callback decides from that value and not from
        // later edits to the field.
        final String tmpPhone = phone;
        AppController.getInstance().service.mobilePhoneChanging(req, new Callback<BaseResponse>() {
            @Override
            public void success(BaseResponse result, Response response) {
                fActivity.dismissDialog();


                    if (result.getStatus() == ServiceResultCode.SUCCESS) {

                        if (tmpPhone != null && tmpPhone.length() > 0) {
                            showRegistrationDialog(result.getData());
                        } else {
                            callSetPhoneInfo();
                        }

                    } else {
                        errorMessage = result.getMessage();
                        UIInfoViewer.createToast(fActivity, result.getMessage());
                    }



            }

            @Override
            public void failure(RetrofitError retrofitError) {
                fActivity.dismissDialog();

                try {
                    BaseResponse baseResponse = (BaseResponse) retrofitError.getBodyAs(BaseResponse.class);

                    if (baseResponse != null && baseResponse.getStatus() == 401) {
                        errorMessage = baseResponse.getData();
                        UIInfoViewer.createToast(fActivity, baseResponse.getData());
                    } else {
                        errorMessage = retrofitError.getMessage();
                        if (retrofitError.getMessage() == null || retrofitError.getMessage().toLowerCase().contains("certpathvalidatorexception"))
                            UIInfoViewer.createToast(fActivity, "\u0130nternet ba\u011flant\u0131n\u0131z\u0131 kontrol ediniz.");
                        else
                            UIInfoViewer.createToast(fActivity, retrofitError.getMessage());
                    }
                } catch (Exception e) {
                    errorMessage = retrofitError.getMessage();
                    if (retrofitError.getMessage() == null || retrofitError.getMessage().toLowerCase().contains("certpathvalidatorexception"))
                        UIInfoViewer.createToast(fActivity, "\u0130nternet ba\u011flant\u0131n\u0131z\u0131 kontrol ediniz.");
                    else
                        UIInfoViewer.createToast(fActivity, retrofitError.getMessage());

                }
            }
        });
    }


    /**
     * Asks for the code sent to the new number. refnum is the data value returned by
     * mobilePhoneChanging. Only an exact match with the typed code goes on to callSetPhoneInfo,
     * which also closes the dialog. The first button closes the dialog and leaves the phone
     * unchanged.
     */
    private void showRegistrationDialog(final String refnum) {
        confirmationDialog = new Dialog(fActivity);
        // Not cancelable, so back presses and taps outside cannot close it; only the first button
        // or an accepted code does.
        confirmationDialog.setCancelable(false);
        confirmationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirmationDialog.setContentView(R.layout.popup_add_code_register);


        AutoResizeTextView titleTV = confirmationDialog.findViewById(R.id.titleTV);
        titleTV.setText("Do\u011frulama");

        final EditText codeET = confirmationDialog.findViewById(R.id.codeET);


        // The message repeats the field's current text, so it shows the number the user is about
        // to save.
        String detailMessage = phoneET.getText().toString() + " numaral\u0131 telefonunuza gelen do\u011frulama kodunu giriniz.";


        AutoResizeTextView detailTV = confirmationDialog.findViewById(R.id.detailTV);
        detailTV.setText(detailMessage);

        Button firstBtn = confirmationDialog.findViewById(R.id.firstBtn);
        firstBtn.setText("Vazge\u00e7");
        firstBtn.setVisibility(View.VISIBLE);
        firstBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmationDialog.dismiss();
            }
        });

        Button secondBtn = confirmationDialog.findViewById(R.id.secondBtn);
        secondBtn.setText("G\u00f6nder");
        secondBtn.setVisibility(View.VISIBLE);
        secondBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Exact string equality, so extra spaces or a wrong case make the code fail and
                // show a toast; the dialog stays open for another try.
                if (codeET.getText().toString().equals(refnum)) {
                    if (!CallServiceMethod.getInstance().isConnected(fActivity)) {
                        UIInfoViewer.createToast(fActivity, "L\u00fctfen internetinizi kontrol ediniz.");
                        return;
                    } else {
                        callSetPhoneInfo();
                    }
                } else {
                    UIInfoViewer.createToast(fActivity, "Do\u011frulama kodu hatal\u0131");
                }
            }
        });

        confirmationDialog.show();
    }

    /**
     * true shows the progress dialog and rebuilds the form once fresh data arrives; false
     * refreshes the data without either.
     */
    public void callLoginAgain(final boolean setUIAgain) {

        startHomeActivityAutomatically(setUIAgain);
    }

    /**
     * Fetches the customer record again with the stored user name and the device registration ID,
     * and replaces LoginUser.data on success. On failure it clears the stored token, calls auth
     * with fixed credentials from MConstants and, when auth succeeds, calls itself again. A loop
     * therefore only continues while each fetch fails and each auth succeeds.
     */
    private void startHomeActivityAutomatically(final boolean setUIAgain) {

        if (!CallServiceMethod.getInstance().isConnected(fActivity)) {
            UIInfoViewer.createToast(fActivity, "L\u00fctfen internetinizi kontrol ediniz.");
            return;
        }

        if (setUIAgain)
            fActivity.showDialog();

        PronetAppData appData = new PronetAppData();

        String userName = appData.getUserName(fContext);

        AutoLoginRequest profileRequest = new AutoLoginRequest();
        profileRequest.email = userName;
        profileRequest.deviceModel = SCSystemUtilities.getDeviceName();
        profileRequest.isJailBreak = false;
        profileRequest.mobileDeviceNumber = AppController.getInstance().registrationID;
        profileRequest.deviceId = AppController.getInstance().registrationID;
        // mobileDeviceType is fixed at 2, systemVersion is sent empty and isJailBreak is always
        // false; the registration ID fills both device fields.
        profileRequest.mobileDeviceType = 2;
        profileRequest.systemVersion = "";

        AppController.getInstance().service.getCustomerInformation(profileRequest, new Callback<LoginResponse>() {
            @Override
            public void success(LoginResponse result, Response response) {
                if (setUIAgain)
                    fActivity.dismissDialog();


                    if (result != null && result.getStatus() == ServiceResultCode.SUCCESS) {




                            // The whole data object is replaced, so anything that reads LoginUser
                            // afterwards sees the new values, including this fragment's next save.
                            LoginUser.getInstance().data = result.getData();

                            // With setUIAgain false the form is not rebuilt, and the fields keep
                            // the user's edits.
                            if (LoginUser.getInstance().data != null && LoginUser.getInstance().data.getCustomerInfo() != null && setUIAgain)
                                setUI();

                            // Signals are loaded only when at least one subscription exists;
                            // callSystemDetails uses the first one.
                            if (LoginUser.getInstance().data.getSubscription().size() > 0) {

                                if (CallServiceMethod.getInstance().isConnected(fContext))
                                    callSystemDetails();
                                else
                                    UIInfoViewer.createToast(fActivity, "L\u00fctfen internetinizi kontrol ediniz.");

                            }

                    } else {
                        // A null result shows an empty toast message.
                        UIInfoViewer.createToast(fActivity, result != null ? result.getMessage() : "");
                    }


            }

            @Override
            public void failure(RetrofitError retrofitError) {
                if (setUIAgain)
                    fActivity.dismissDialog();
                // The token is cleared in memory and in storage before auth is attempted.
                AppController.getInstance().tokenId = "";
                new PronetAppData().storeToken(fActivity, AppController.getInstance().tokenId);

                if (!CallServiceMethod.getInstance().isConnected(fActivity)) {
                    UIInfoViewer.createToast(fActivity, "L\u00fctfen internetinizi kontrol ediniz.");
                    return;

                }

                AuthRequest request = new AuthRequest();
                request.setUsername(MConstants.AUTH_USERNAME_PROD);
                request.setPassword(MConstants.AUTH_PASSWORD_PROD);
                AppController.getInstance().service.auth(request, new Callback<BaseResponse>() {
                    @Override
                    public void success(BaseResponse result, Response response) {
                        if (result.getStatus() == ServiceResultCode.SUCCESS) {
                            // Retries the whole fetch with the same setUIAgain, so a successful
                            // retry can still rebuild the form.
                            startHomeActivityAutomatically(setUIAgain);

                        } else {
                            UIInfoViewer.createToast(fActivity, result.getData());
                        }
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        try {
                            BaseResponse baseResponse = (BaseResponse) retrofitError.getBodyAs(BaseResponse.class);
                            if (baseResponse != null && baseResponse.getStatus() == 401) {
                                UIInfoViewer.createToast(fActivity, baseResponse.getData());
                            } else {

                                if (retrofitError.getMessage() == null || retrofitError.getMessage().toLowerCase().contains("certpathvalidatorexception"))
                                    UIInfoViewer.createToast(fActivity, "\u0130nternet ba\u011flant\u0131n\u0131z\u0131 kontrol ediniz.");
                                else
                                    UIInfoViewer.createToast(fActivity, retrofitError.getMessage());
                            }
                        } catch (Exception e) {

                            if (retrofitError.getMessage() == null || retrofitError.getMessage().toLowerCase().contains("certpathvalidatorexception"))
                                UIInfoViewer.createToast(fActivity, "\u0130nternet ba\u011flant\u0131n\u0131z\u0131 kontrol ediniz.");
                            else
                                UIInfoViewer.createToast(fActivity, retrofitError.getMessage());

                        }
                    }
                });
            }
        });
    }

    /**
     * Loads the signal list for the first subscription's partition and stores it on that
     * subscription, then clears the home RecyclerView's recycled views and notifies its adapter so
     * the home list is redrawn. It needs a non-null partition ID and a positive customer ID;
     * otherwise it returns without a request.
     */
    private void callSystemDetails() {

        if (!CallServiceMethod.getInstance().isConnected(fActivity)) {
            UIInfoViewer.createToast(fActivity, "L\u00fctfen internetinizi kontrol ediniz.");
            return;
        }

        if (LoginUser.getInstance().data.getSubscription().get(0).getPartitionID() == null)
            return;

        if (LoginUser.getInstance().data != null
                && LoginUser.getInstance().data.getCustomerInfo() != null
                && LoginUser.getInstance().data.getCustomerInfo().getCustomerID() > 0) {


            SignalRequest req = new SignalRequest();
            req.setUserId(LoginUser.getInstance().data.getCustomerInfo().getCustomerID());
            // The partition ID is sent as text, converted by string concatenation.
            req.setPartitionId("" + LoginUser.getInstance().data.getSubscription().get(0).getPartitionID());
            AppController.getInstance().service.getCustomerSignal(req, new Callback<SignalResponse>() {
                @Override
                public void success(SignalResponse result, Response response) {

                    if (result != null)
                        if (result.getStatus() == ServiceResultCode.SUCCESS) {


                            // A null list is replaced by an empty ArrayList, so code that reads
                            // the signal list later never gets null from this path.
                            if (result.getData() != null)
                                LoginUser.getInstance().data.getSubscription().get(0).setSignalList(result.getData());
                            else
                                LoginUser.getInstance().data.getSubscription().get(0).setSignalList(new ArrayList<>());

                            if (AppController.getInstance().getHomeRcyclerViewAdapter() != null) {
                                if (AppController.getInstance().getHomeRV() != null)
                                    try {
                                        // Clearing the pool makes the list build fresh view
                                        // holders instead of reusing old ones. A failure here is
                                        // only logged to Crashlytics, and the adapter is still
                                        // notified.
                                        AppController.getInstance().getHomeRV().getRecycledViewPool().clear();
                                    } catch (Exception e) {
                                        FirebaseCrashlytics.getInstance().log(e.getLocalizedMessage());
                                    }
                                AppController.getInstance().getHomeRcyclerViewAdapter().notifyDataSetChanged();
                            }


                        }
                }

                @Override
                public void failure(RetrofitError retrofitError) {


                    try {
                        BaseResponse baseResponse = (BaseResponse) retrofitError.getBodyAs(BaseResponse.class);

                        if (baseResponse != null && baseResponse.getStatus() == 401) {
                            UIInfoViewer.createToast(fActivity, baseResponse.getData());
                        } else {

                            if (retrofitError.getMessage() == null || retrofitError.getMessage().toLowerCase().contains("certpathvalidatorexception"))
                                UIInfoViewer.createToast(fActivity, "\u0130nternet ba\u011flant\u0131n\u0131z\u0131 kontrol ediniz.");
                            else
                                UIInfoViewer.createToast(fActivity, retrofitError.getMessage());
                        }
                    } catch (Exception e) {

                        if (retrofitError.getMessage() == null || retrofitError.getMessage().toLowerCase().contains("certpathvalidatorexception"))
                            UIInfoViewer.createToast(fActivity, "\u0130nternet ba\u011flant\u0131n\u0131z\u0131 kontrol ediniz.");
                        else
                            UIInfoViewer.createToast(fActivity, retrofitError.getMessage());

                    }
                    // Runs after every failure, whatever the error was; the success path never
                    // changes the enter-PIN visibility.
                    fActivity.setVisibiltyEnterPin(false);
                }
            });
        }


    }
}
