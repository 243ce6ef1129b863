/*
 * Sends a password-reset request for the typed email, gated by an attempt counter stored through
 * PronetAppData. A press on the enter button goes through bruteForceForgotPasswordControl, which
 * raises the counter and calls resetPassword while the counter is below 3. Once it reaches 3,
 * presses start or report a 60-second countdown whose finish sets the counter back to 0.
 * resetPassword checks connectivity, shows the host's progress dialog and calls the reset service,
 * and its callbacks close the dialog and report the result. countDownTime is shared by the timer
 * callbacks and the click path, and 0 there means no countdown is running.
 */
package com.seldalia.pronet.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.seldalia.pronet.R;
import com.seldalia.pronet.activities.LoginActivity;
import com.seldalia.pronet.common.AppController;
import com.seldalia.pronet.network.request.ResetPasswordRequest;
import com.seldalia.pronet.network.response.BaseResponse;
import com.seldalia.pronet.network.retrofit.CallServiceMethod;
import com.seldalia.pronet.network.utilityclasses.PronetAppData;
import com.seldalia.pronet.network.utilityclasses.UIInfoViewer;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ForgetPasswordFragment extends BaseFragment implements View.OnClickListener {

    private EditText emailTV;
    private Button enterBtn;
    /**
     * Seconds left in the lockout as last reported by the timer; it lives only in this instance,
     * so a recreated fragment starts at 0 even while the stored counter is still 3.
     */
    private long countDownTime = 0;


    public ForgetPasswordFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_forgot_pass, container, false);

        emailTV = v.findViewById(R.id.epostaTV);
        enterBtn = v.findViewById(R.id.enterBtn);
        enterBtn.setOnClickListener(this);

        return v;

    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.enterBtn:
                // Every press goes through the attempt check first; the button never calls
                // resetPassword directly.
                bruteForceForgotPasswordControl();
                break;
        }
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
        // The host activity must implement the listener, otherwise attaching fails with a
        // RuntimeException naming the context.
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


    private void resetPassword() {


        if (!CallServiceMethod.getInstance().isConnected(fActivity)) {
            UIInfoViewer.createToast(fActivity, "Lütfen internetinizi kontrol ediniz.");
        } else {
            // Concatenating with "" always yields a non-null String, so only an empty field
            // reaches the empty-email toast, and whitespace-only text is sent as it is.
            String email = "" + emailTV.getText();

            if (email != null && email.length() > 0) {

                fActivity.showDialog();
                ResetPasswordRequest resetPasswordRequest = new ResetPasswordRequest();
                resetPasswordRequest.setEmail(email);

                AppController.getInstance().service.resetPasswordByEmail(resetPasswordRequest, new Callback<BaseResponse>() {
                    @Override
                    public void success(BaseResponse baseResponse, Response response) {

                        fActivity.dismissDialog();

                        try {

                            // The server's message is shown in a popup; if that throws, a toast
                            // with the same message is tried, and a failure of either is logged to
                            // Crashlytics instead of propagating.
                            AppController.getInstance().showPopupWarning("", baseResponse.getMessage(), 2);
                        } catch (Exception e) {
                            try {
                                UIInfoViewer.createToast(fActivity, baseResponse.getMessage());
                            } catch (Exception ex) {
                                FirebaseCrashlytics.getInstance().log(ex.getLocalizedMessage());
                            }
                            FirebaseCrashlytics.getInstance().log(e.getLocalizedMessage());
                        }

                        // The reset screen is left only when the app's current activity is
                        // LoginActivity, by sending it a back press.
                        if (AppController.getInstance().cActivity instanceof LoginActivity) {
                            LoginActivity la = (LoginActivity) AppController.getInstance().cActivity;
                            la.onBackPressed();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {

                        fActivity.dismissDialog();

                        try {

                            // A 401 status in the parsed body shows the server's own message; any
                            // other status, or a null body, falls through to a message taken from
                            // the RetrofitError.
                            BaseResponse comBaseResponse = (BaseResponse) error.getBodyAs(BaseResponse.class);

                            if (comBaseResponse != null && comBaseResponse.getStatus() == 401) {
                                UIInfoViewer.createToast(fActivity, comBaseResponse.getMessage());
                            } else {

                                // A certificate path failure, or one without a message, is reported
                                // as a connection problem instead of showing the raw exception text.
                                if (error.getMessage() == null || error.getMessage().toLowerCase().contains("certpathvalidatorexception")) {
                                    UIInfoViewer.createToast(fActivity, "İnternet bağlantınızı kontrol ediniz.");
                                } else {
                                    UIInfoViewer.createToast(fActivity, error.getMessage());
                                }
                            }

                        } catch (Exception e) {
                            // Reached when the error body cannot be read as BaseResponse; the same
                            // message choice as the non-401 branch applies.
                            if (error.getMessage() == null || error.getMessage().toLowerCase().contains("certpathvalidatorexception")) {
                                UIInfoViewer.createToast(fActivity, "İnternet bağlantınızı kontrol ediniz.");
                            } else {
                                UIInfoViewer.createToast(fActivity, error.getMessage());
                            }

                        }
                    }
                });


            } else {
                UIInfoViewer.createToast(fActivity, "Email boş olamaz.");
            }

        }
    }


    private void bruteForceForgotPasswordControl() {

        // The counter is persisted, so attempts add up across visits to this screen until the
        // countdown resets it.
        int bruteForceValue = PronetAppData.getForgotPasswordBruteForceValue(fContext);

        // Stored values 0, 1 and 2 become 1, 2 and 3, and each of those presses sends a request;
        // the fourth press sees 3 and is blocked. The counter rises on every sent request,
        // whatever the server answers.
        if (bruteForceValue < 3) {
            bruteForceValue++;

            PronetAppData.setForgotPasswordBruteForceValue(bruteForceValue, fContext);
            resetPassword();
        } else {

            // The first blocked press starts a timer; later presses report the remaining seconds
            // from the timer's last tick.
            if (countDownTime == 0) {
                startTimerForBruteForce();

                Toast.makeText(fContext, "Çok fazla hatalı giriş yapıldı. Lütfen 60 saniye bekleyiniz", Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(fContext, "Çok fazla hatalı giriş yapıldı. Lütfen " + countDownTime + " saniye bekleyiniz", Toast.LENGTH_SHORT).show();
            }
        }
    }


    private void startTimerForBruteForce() {

        int lockoutTensOfSeconds = 6;
        // 6 * 10000 ms = 60000 ms, ticking every 1000 ms, which matches the 60 seconds in the
        // first lockout message.
        CountDownTimer countDownTimer = new CountDownTimer(lockoutTensOfSeconds * 10000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division floors, so 45500 ms left is reported as 45 seconds.
                long second = millisUntilFinished / 1000;
                countDownTime = second;
            }

            @Override
            public void onFinish() {
                // Clearing both the stored counter and countDownTime lets the next press send a
                // request again.
                PronetAppData.setForgotPasswordBruteForceValue(0, fContext);

                countDownTime = 0;
            }
        };

        countDownTimer.start();
    }


}
