package com.seldalia.pronet.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.seldalia.pronet.R;
import com.seldalia.pronet.common.AppController;
import com.seldalia.pronet.dialogs.AdWithoutVideoActivity;
import com.seldalia.pronet.dialogs.YouTubePlayerActivity;
import com.seldalia.pronet.fingerprint.FingerprintAuthenticationDialogFragment;
import com.seldalia.pronet.fragments.BaseFragment;
import com.seldalia.pronet.fragments.HomeListFragment;
import com.seldalia.pronet.fragments.PinEnterInnerView;
import com.seldalia.pronet.network.model.LoginUser;
import com.seldalia.pronet.network.utilityclasses.PronetAppData;
import com.peltaro.assistbox.AssistBoxActivity;

import dmax.dialog.SpotsDialog;

import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * Tüm Activity'e base sınıfı
 */

public class BaseActivity extends AppCompatActivity implements HomeListFragment.OnFragmentInteractionListener,
        BaseFragment.OnFragmentInteractionListener {

    private static final String TAG = "BaseActivity";

    protected Context mContext;
    protected BaseActivity mActivity;
    private SpotsDialog progressDialog;


    public static final String DEFAULT_KEY_NAME = "default_key";

    private static final String SECRET_MESSAGE = "Very secret message";


    private ArrayList<String> zoneNumbers = new ArrayList<>();
    // Key name of the key that isn't invalidated when a new fingerprint is enrolled
    public static final String KEY_NAME_NOT_INVALIDATED = "key_not_invalidated";
    private PopupWindow addVideoPW;

    Dialog gcmDialog;

    public static final String DIALOG_FRAGMENT_TAG = "myFragment";
    public static final int REQUEST_CODE = 1;

    private KeyStore mKeyStore;
    private KeyGenerator mKeyGenerator;
    private SharedPreferences mSharedPreferences;
    private FingerprintAuthenticationDialogFragment fragment;

    /**
     * Static and reassigned in every onResume, so notifications are always handled by the screen
     * in front, and its dialog is shown on that activity.
     */
    public static OnNotificationMessageListenerForAssistBox notificationMessageListenerForAssistBox;

    protected boolean controlPrintFinger = false;

    private static final int PERMISSION_REQUEST_ID = 22;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Cleared before anything else so that moving between in-app screens does not prompt. The
        // screen being left has just run onPause and armed the check, and this new screen's first
        // onResume would otherwise show the PIN or fingerprint prompt.
        AppController.getInstance().shouldCheckCredentials = false;
        super.onCreate(savedInstanceState);
        mActivity = this;
        mContext = getApplicationContext();

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        progressDialog = new SpotsDialog(this, R.style.Custom);
        // Not cancelable, so only dismissDialog or onStop can close the spinner.
        progressDialog.setCancelable(false);
        // This always points at the most recently created activity.
        AppController.getInstance().cActivity = this;

        // If either lookup fails, the field stays null. Every later use sits inside a catch, so
        // fingerprint setup then fails quietly instead of crashing.
        try {
            mKeyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (Exception e) {

        }

        try {
            mKeyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        } catch (Exception e) {

        }

    }

    /**
     * Show and dismiss failures, for example once the window is gone, are logged to Crashlytics
     * instead of thrown.
     */
    public void showDialog() {
        try {
            progressDialog.show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getLocalizedMessage());
        }
    }

    public void dismissDialog() {
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getLocalizedMessage());
        }
    }


    /**
     * Initialize the {@link Cipher} instance with the created key in the {@link #createKey(String, boolean)} method.
     *
     * @param keyName the key name to init the cipher
     * @return {@code true} if initialization is successful, {@code false} if the lock screen has
     * been disabled or reset after the key was generated, or if a fingerprint got enrolled after
     * the key was generated.
     */

    public boolean initCipher(Cipher cipher, String keyName) {
        // AndroidKeyStore must be loaded before getKey. Any failure gives false: a missing key,
        // where getKey returns null and init throws, a key invalidated by a lock-screen change, or
        // a null key store.
        try {
            mKeyStore.load(null);
            SecretKey key = (SecretKey) mKeyStore.getKey(keyName, new char[0]);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    private void showConfirmation(byte[] encrypted) {

    }

    /**
     * @param keyName                          the name of the key to be created
     * @param invalidatedByBiometricEnrollment if {@code false} is passed, the created key will not
     *                                         be invalidated even if a new fingerprint is enrolled.
     *                                         Only applied on API level 24 and above.
     */
    public void createKey(String keyName, boolean invalidatedByBiometricEnrollment) {
        // The AES/CBC/PKCS7 parameters must match the transformation built in openFingerPrint, or
        // initCipher will fail. Because user authentication is required, every use of the key
        // needs a fresh fingerprint match.
        try {
            mKeyStore.load(null);

            // Set the alias of the entry in Android KeyStore where the key will appear
            // and the constrains (purposes) in the constructor of the Builder
            KeyGenParameterSpec.Builder builder =  new KeyGenParameterSpec.Builder(keyName,
                    KeyProperties.PURPOSE_ENCRYPT |
                            KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    // Require the user to authenticate with a fingerprint to authorize every use
                    // of the key
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);


            // This is a workaround to avoid crashes on devices whose API level is < 24
            // because KeyGenParameterSpec.Builder#setInvalidatedByBiometricEnrollment is only
            // visible on API level +24.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setInvalidatedByBiometricEnrollment(invalidatedByBiometricEnrollment);
            }
            mKeyGenerator.init(builder.build());
            mKeyGenerator.generateKey();

        } catch (Exception e) {

            // Key creation failed; ask for the fingerprint permission if it is missing
            int permissionCheck = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.USE_FINGERPRINT);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                String[] fingerprintPermissions = {
                        Manifest.permission.USE_FINGERPRINT,
                };
                AppController.getInstance().fingerNotAvailable = false;
                requestPermissions(
                        fingerprintPermissions,
                        PERMISSION_REQUEST_ID
                );
            }


        }
    }

    public SharedPreferences getmSharedPreferences() {
        return mSharedPreferences;
    }

    public void setmSharedPreferences(SharedPreferences mSharedPreferences) {
        this.mSharedPreferences = mSharedPreferences;
    }

    public void openFingerPrint() {
        // Runs only on API 23 and above, where FingerprintManager and KeyGenParameterSpec exist.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                        + KeyProperties.BLOCK_MODE_CBC + "/"
                        + KeyProperties.ENCRYPTION_PADDING_PKCS7);
                // Uses the key that survives new fingerprint enrollment. A false result therefore
                // usually means the key is missing or the lock screen changed.
                if (mActivity.initCipher(cipher, KEY_NAME_NOT_INVALIDATED)) {
                    // Show the fingerprint dialog.
                    fragment
                            = new FingerprintAuthenticationDialogFragment();
                    fragment.setCancelable(false);
                    fragment.setCryptoObject(new FingerprintManager.CryptoObject(cipher));
                    // With no stored preference, the default is the fingerprint stage.
                    boolean useFingerprintPreference = mActivity.getmSharedPreferences()
                            .getBoolean(getString(R.string.use_fingerprint_to_authenticate_key),
                                    true);
                    if (useFingerprintPreference) {
                        fragment.setStage(
                                FingerprintAuthenticationDialogFragment.Stage.FINGERPRINT);
                    } else {
                        fragment.setStage(
                                FingerprintAuthenticationDialogFragment.Stage.PASSWORD);
                    }
                    fragment.show(mActivity.getFragmentManager(), DIALOG_FRAGMENT_TAG);
                } else {
                    // The cipher could not be initialized, e.g. the lock screen has been disabled
                    // or a new fingerprint got enrolled.
                    fragment = new FingerprintAuthenticationDialogFragment();
                    // In this branch the cipher was never initialized; it is passed only because
                    // the dialog requires a crypto object.
                    fragment.setCryptoObject(new FingerprintManager.CryptoObject(cipher));
                    fragment.setStage(FingerprintAuthenticationDialogFragment.Stage.NEW_FINGERPRINT_ENROLLED);
                    fragment.setCancelable(false);
                    fragment.show(mActivity.getFragmentManager(), DIALOG_FRAGMENT_TAG);
                }
            } catch (NoSuchAlgorithmException e) {

            } catch (NoSuchPaddingException e) {

            }
        }
    }

    /**
     * Handles the result of the authentication.
     *
     * @param withFingerprint {@code true} if the authentication was made by using a fingerprint
     * @param cryptoObject    the crypto object to use if it's paired with fingerprint
     */

    public void onPurchased(boolean withFingerprint,
                            FingerprintManager.CryptoObject cryptoObject) {
        if (withFingerprint) {
            // If the user has authenticated with fingerprint, verify that using cryptography and
            // then show the confirmation message.
            tryEncrypt(cryptoObject.getCipher());
        } else {
            // Authentication happened with backup password. Just show the confirmation message.
            showConfirmation(null);
        }
    }

    /**
     * Tries to encrypt some data with the generated key from {@link #createKey} which is
     * only works if the user has just authenticated via fingerprint.
     */
    private void tryEncrypt(Cipher cipher) {
        try {
            try {
                // doFinal succeeds only when the key was just unlocked by the fingerprint match.
                // On padding or block-size errors the dialog is dismissed. Any other exception is
                // dropped and leaves the dialog as it is.
                byte[] encrypted = cipher.doFinal(SECRET_MESSAGE.getBytes());
                showConfirmation(encrypted);
            } catch (BadPaddingException | IllegalBlockSizeException e) {
                fragment.dismiss();
            }
        } catch (Exception e) {

        }
    }


    @Override
    public void onStop() {
        super.onStop();
        // Dismissed on stop so the spinner never outlives the visible screen.
        this.dismissDialog();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs before onResume, so a successful return from REQUEST_CODE cancels the check that
        // onPause armed.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            AppController.getInstance().shouldCheckCredentials = false;
        }
    }

    /**
     * A pause caused by back or Up does not arm the credential check, so the screen underneath
     * resumes without a prompt. Any other pause, such as leaving the app, arms it for the next
     * onResume. backPressed is cleared in both cases so it affects only one pause.
     */
    @Override
    protected void onPause() {
        if (AppController.getInstance().backPressed) {
            AppController.getInstance().shouldCheckCredentials = false;
            AppController.getInstance().backPressed = false;
        } else {
            AppController.getInstance().shouldCheckCredentials = true;
            AppController.getInstance().backPressed = false;
        }

        super.onPause();
    }

    @Override
    protected void onResume() {


        // controlPrintFinger skips both the reset and the prompt. Fingerprint wins over PIN, and
        // the PIN overlay is shown only when a PIN is stored.
        if (AppController.getInstance().shouldCheckCredentials) {

            if (!controlPrintFinger) {
                // Clearing these forces a fresh prompt even if the user already passed one
                // earlier.
                AppController.getInstance().pinAccess = false;
                AppController.getInstance().useFingerAccess = false;
            }


            if (AppController.getInstance().useFingerPrint && !controlPrintFinger) {
                if (!AppController.getInstance().useFingerAccess) {
                    openFingerPrint();
                }

            } else if (LoginUser.getInstance().pin.length() > 0 && !controlPrintFinger) {

                if (!AppController.getInstance().pinAccess && !AppController.getInstance().backPressed) {
                    callInitilizePin();
                }
            }

        }


        //interface:: Gelen bildirim ile Assist Box açılıyor.
        notificationMessageListenerForAssistBox = new OnNotificationMessageListenerForAssistBox() {
            @Override
            public void OnNotificationMessageForAssistBox(Context context, String accessToken, String mobileServiceEndpoint, String mobileStorageEndpoint) {
                openAssistBoxActivity( context, mobileStorageEndpoint, mobileServiceEndpoint, accessToken);
            }
        };
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // While the PIN overlay is visible, back is swallowed, so the overlay can only be left by
        // entering the PIN.
        RelativeLayout rlPinEnter = findViewById(R.id.pinEnterRL);
        if (rlPinEnter != null) {
            if (rlPinEnter.getVisibility() == View.VISIBLE) {
                return;
            }
        }


        AppController.getInstance().backPressed = true;
        // Any exception from the default back handling is dropped rather than crashing the screen.
        try {
            super.onBackPressed();
        } catch (Exception e) {

        }


    }


    public void callInitilizePin() {
        // The returned object is not kept.
        new PinEnterInnerView(mActivity, mContext);
        setVisibiltyEnterPin(true);
    }

    /**
     * Does nothing on layouts without pinEnterRL. Hiding the overlay also sets pinAccess, which
     * stops onResume from showing it again until the next armed check.
     */
    public void setVisibiltyEnterPin(boolean visibilty) {
        RelativeLayout rlPinEnter = findViewById(R.id.pinEnterRL);
        if (rlPinEnter == null) return;
        if (visibilty) {
            rlPinEnter.setVisibility(View.VISIBLE);
        } else {
            AppController.getInstance().pinAccess = true;
            rlPinEnter.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up only marks backPressed and does not navigate. Every item is reported as handled, so
        // subclasses must do their own navigation.
        switch (item.getItemId()) {
            case android.R.id.home:
                AppController.getInstance().backPressed = true;
                break;
        }

        return true;
    }

    public Context getmContext() {
        return mContext;
    }

    public BaseActivity getmActivity() {
        return mActivity;
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    private void showPopupAd(int videoID, String desc, String strImageUrl, long subscriptionId) {
        Intent intent = new Intent(this, AdWithoutVideoActivity.class);
        intent.putExtra("VideoID", videoID);
        intent.putExtra("PopupDesc", desc);
        intent.putExtra("PopupImage", strImageUrl);
        intent.putExtra("SubscriptionId", subscriptionId);
        startActivity(intent);

    }

    /**
     * A non-empty Url opens the video player. A null or empty Url opens the image popup instead,
     * with the same extras except that Url is replaced by PopupImage.
     */
    public void showVideoOrTextForAD(int videoID, String desc, String url, String popupImage, long subscriptionId) {
        if (url != null && url.length() > 0) {
            showPopupAct(videoID, desc, url, subscriptionId);
        } else {
            showPopupAd(videoID, desc, popupImage, subscriptionId);
        }

    }

    private void showPopupAct(int videoID, String desc, String url, long subscriptionId) {
        Intent intent = new Intent(this, YouTubePlayerActivity.class);
        intent.putExtra("VideoID", videoID);
        intent.putExtra("PopupDesc", desc);
        intent.putExtra("Url", url);
        intent.putExtra("SubscriptionId", subscriptionId);
        startActivity(intent);

    }


    public boolean appInstalledOrNot(String packageName) {

        PackageManager pm = mActivity.getPackageManager();
        boolean installed;
        try {
            // The argument is a package name. Only NameNotFoundException is caught, so it alone
            // gives false.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    public ArrayList<String> getZoneNumbers() {
        return zoneNumbers;
    }

    public void setZoneNumbers(ArrayList<String> zoneNumbers) {
        this.zoneNumbers = zoneNumbers;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is read, because only USE_FINGERPRINT is requested under this
        // code.
        if (!(requestCode == PERMISSION_REQUEST_ID)) return;
        if (grantResults.length <= 0) {
            return;
        }

        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            try {
                AppController.getInstance().fingerNotAvailable = false;
                // Both keys are created: one that is invalidated by new enrollments and one that
                // is not, which openFingerPrint uses.
                createKey(DEFAULT_KEY_NAME, true);
                createKey(KEY_NAME_NOT_INVALIDATED, false);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Assist Box Operation Start
     */

    public interface OnNotificationMessageListenerForAssistBox {
        void OnNotificationMessageForAssistBox(Context mContext, String mAccessToken, String mobileServiceEndpoint, String mobileStorageEndpoint);
    }

    public void openAssistBoxActivity(Context context, String mobileStorageEndpoint, String mobileServiceEndpoint, String token){
        // Posted to the main thread, as the push service calls this from its own worker thread.
        // The dialog appears after 1000 ms.
        Handler handler= new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                new AlertDialog.Builder(mActivity)
                        .setTitle("Görüntülü görüşme")
                        .setMessage("Görüşme isteğini kabul ediyor musunuz?")
                        .setPositiveButton("Başlat", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Intent i = new Intent(mContext, AssistBoxActivity.class);
                                i.putExtra("accessToken", token);
                                i.putExtra("mobileServiceEndpoint", mobileServiceEndpoint);
                                i.putExtra("mobileStorageEndpoint", mobileStorageEndpoint);
                                mActivity.startActivity(i);
                                // Either answer clears the three stored values by writing empty
                                // strings.
                                PronetAppData.savePreferencesAssist(mContext, "", "", "");
                            }
                        })
                        .setNegativeButton("Hayır", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                PronetAppData.savePreferencesAssist(mContext, "", "", "");
                            }
                        }).show();
            }
        }, 1_000);// 1_000 ms gecikme

    }

}
