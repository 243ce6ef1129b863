/*
 * Full-screen dialog that runs fingerprint authentication through FingerprintUiHelper and reacts
 * to its result. onAttach must run before onCreateView, because the helper is built from the
 * attached BaseActivity. onResume starts listening only in the FINGERPRINT stage and onPause stops
 * it, so the sensor listens only while the dialog is in front. If there is no hardware or no
 * enrolled fingerprint, the user is logged out instead. A match passes the stored CryptoObject to
 * the activity, sets the AppController fingerprint flag and, when a login fragment and user data
 * exist, opens the home screen before dismissing.
 */
package com.seldalia.pronet.fingerprint;

import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.seldalia.pronet.R;
import com.seldalia.pronet.activities.BaseActivity;
import com.seldalia.pronet.common.AppController;
import com.seldalia.pronet.fragments.BaseFragment;
import com.seldalia.pronet.network.model.LoginUser;
import com.seldalia.pronet.network.utilityclasses.PronetAppData;

public class FingerprintAuthenticationDialogFragment extends DialogFragment
        implements TextView.OnEditorActionListener, FingerprintUiHelper.Callback {

    /**
     * Set by setCryptoObject; passed unchanged to authenticate and to onPurchased, and stays null
     * if never set.
     */
    private FingerprintManager.CryptoObject mCryptoObject;
    private FingerprintUiHelper mFingerprintUiHelper;

    private BaseActivity lActivity;
    private InputMethodManager mInputMethodManager;
    private SharedPreferences mSharedPreferences;

    private Stage mStage = Stage.FINGERPRINT;
    /**
     * When null, a successful match only notifies the activity and dismisses.
     */
    public BaseFragment loginFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps mCryptoObject, mStage and loginFragment across configuration
        // changes.
        setRetainInstance(true);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.popup_print_finger, container, false);
        // The close button is passed as the helper's error text view, so the helper writes its
        // success text there.
        mFingerprintUiHelper = new FingerprintUiHelper(
                /* FingerprintManager */ lActivity.getSystemService(FingerprintManager.class),
                /* Gradient */ v.findViewById(R.id.gradientLL),
                /* Circle */ v.findViewById(R.id.circleIV),
                /* Root view */ v,
                /* Close Btn */ v.findViewById(R.id.closeBtn),
                /* Callback */ this);
        updateStage();

        // If fingerprint authentication is not available, end the session.
        if (!mFingerprintUiHelper.isFingerprintAuthAvailable()) {
            PronetAppData pronetAppData = new PronetAppData();
            // The early return below means the exit icon gets no click listener on this path.
            pronetAppData.logout(2 /* Fingerprint error */, lActivity, getContext(), true, "Parmak izi bulunamadığı için oturumunuz sonlandı");
            return v;
        }
        v.findViewById(R.id.exitIV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only shows a warning popup; this handler neither logs out nor dismisses the
                // dialog.
                AppController.getInstance().showPopupWarning("Uyarı", "Çıkış yaparsanız, tekrar giriş yapmanız gerekmektedir.", 1);
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Other stages never start the sensor; only setStage changes mStage.
        if (mStage == Stage.FINGERPRINT) {
            mFingerprintUiHelper.startListening(mCryptoObject);
        }
    }

    public void setStage(Stage stage) {
        mStage = stage;
    }

    @Override
    public void onPause() {
        super.onPause();
        mFingerprintUiHelper.stopListening();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be a BaseActivity; any other host throws
        // ClassCastException here.
        lActivity = (BaseActivity) getActivity();
        mInputMethodManager = context.getSystemService(InputMethodManager.class);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Sets the crypto object to be passed in when authenticating with fingerprint.
     */
    public void setCryptoObject(FingerprintManager.CryptoObject cryptoObject) {
        mCryptoObject = cryptoObject;
    }

    /**
     * Checks whether the entered password is non-empty.
     *
     * @param password the entered password.
     */
    private boolean checkPassword(String password) {
        if (password.length() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Updates the dialog UI for the current stage.
     */
    private void updateStage() {
        switch (mStage) {
            case FINGERPRINT:
                break;
            case NEW_FINGERPRINT_ENROLLED:
                // Intentional fall through
            case PASSWORD:
                break;
            default:

        }
    }

    @Override
    public void onError() {

    }

    @Override
    public void onAuthenticated() {
        // Called by the helper after its success delay; useFingerAccess is set whether or not the
        // home screen is pushed.
        lActivity.onPurchased(true, mCryptoObject);
        AppController.getInstance().useFingerAccess = true;
        if (LoginUser.getInstance().data != null && loginFragment != null)
            loginFragment.pushHomeActivity(loginFragment.autoOrManuel, false);
        this.dismiss();
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception ignored) {

        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        return false;
    }

    /**
     * Enumeration to indicate which authentication method the user is trying to authenticate with.
     */
    public enum Stage {
        FINGERPRINT,
        NEW_FINGERPRINT_ENROLLED,
        PASSWORD
    }
}
