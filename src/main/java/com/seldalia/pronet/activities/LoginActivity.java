/*
 * Drives the login screen. On creation it settles a device id (from storage, or from telephony
 * after a READ_PHONE_STATE prompt), makes sure a push registration id exists, then shows a
 * LoginFragment, and sets up fingerprint keys when the device allows. Several paths can show the
 * login fragment: setLoginFragment, RegisterTask.onPostExecute and the permission callback. Each
 * checks loginFragment, so only the first adds it and later ones call callLoginAll or whyNotLogin
 * on it instead. Navigation methods swap fragments in R.id.frameLayout and record the current
 * screen in lastFr, which onBackPressed reads. Device id, registration id and fingerprint
 * availability are published on the AppController singleton.
 */
package com.seldalia.pronet.activities;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.seldalia.pronet.R;
import com.seldalia.pronet.common.AppController;
import com.seldalia.pronet.common.ReceiveSmsEvent;
import com.seldalia.pronet.common.Utils;
import com.seldalia.pronet.fragments.BaseFragment;
import com.seldalia.pronet.fragments.ChangePasswordFragment;
import com.seldalia.pronet.fragments.ForgetPasswordFragment;
import com.seldalia.pronet.fragments.LoginFragment;
import com.seldalia.pronet.fragments.SmsVerificationFragment;
import com.seldalia.pronet.network.model.SmsVerification;
import com.seldalia.pronet.network.utilityclasses.PronetAppData;

import org.greenrobot.eventbus.EventBus;

public class LoginActivity extends BaseActivity implements BaseFragment.OnFragmentInteractionListener {
    /**
     * Tag shared by every fragment this activity places with replace, not only the forgot-password
     * one.
     */
    private static final String TAG_FRAGMENT = "TAG_FORGET_PASS";
    /**
     * Set true in onCreate and onResume, false in onPause and onStop; being public static, it can
     * be read without a reference to the activity.
     */
    public static boolean isActive;
    /**
     * Request code that onActivityResult matches for the SMS consent result; whatever starts that
     * screen must pass the same value.
     */
    private static final int CONSENT_INTENT_REQUEST=1244;

    private RelativeLayout splashLogin;
    private LoginFragment loginFragment;
    private String SENDER_ID = "YOUR_SENDER_ID";
    private String regid;
    private static final int REQUEST_READ_PHONE_STATE=29;
    private static final int PERMISSION_REQUEST_ID=22;
    /**
     * Name of the screen shown last; onBackPressed only treats "ForgetPassword" specially, and
     * every other value falls through to the default back handling.
     */
    private String lastFr = "LoginFragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        splashLogin = findViewById(R.id.splashLogin);

        isActive = true;

        // A deep link whose URI text contains "creditCards" anywhere records that scheme on
        // AppController; any other link, or none, leaves activeScheme unchanged.
        Uri data = getIntent().getData();

        if (data != null) {
            if (data.toString().contains("creditCards")) {
                AppController.getInstance().activeScheme = "creditCards";
            }
        }

        int permissionCheck= ContextCompat.checkSelfPermission(this,Manifest.permission.READ_PHONE_STATE);

        // A stored non-empty device id skips the permission prompt entirely. Otherwise the id is
        // read now if READ_PHONE_STATE is already granted, or later in onRequestPermissionsResult
        // once the user answers the prompt.
        String storedDeviceId=new PronetAppData().getDeviceId(this);

        if (storedDeviceId!=null&&storedDeviceId.length()>0)
            AppController.getInstance().deviceId=storedDeviceId;
        else {

            if (permissionCheck!= PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE},REQUEST_READ_PHONE_STATE);
            } else {
                getDeviceID();
            }

        }



        // When a registration id must first be fetched, the login fragment is not shown here;
        // RegisterTask shows it after the token call finishes, so the splash stays visible in the
        // meantime. Without Play services no token is requested at all.
        if (new PronetAppData().checkPlayServices(this)) {
            regid = new PronetAppData().getRegistrationId(this);
            if (regid.isEmpty()) {
                new RegisterTask().execute();
            } else {
                setLoginFragment();
            }
        } else {
            setLoginFragment();
        }

        controlPrintFinger=true;

        // Fingerprint setup runs only from API 23 (after LOLLIPOP_MR1). An insecure keyguard, a
        // missing USE_FINGERPRINT permission, or missing hardware or enrolled fingers each return
        // before any key is made.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            KeyguardManager keyguardManager;
            FingerprintManager fingerprintManager;

            keyguardManager = getSystemService(KeyguardManager.class);
            fingerprintManager = getSystemService(FingerprintManager.class);

            if (!keyguardManager.isKeyguardSecure()) {
                return;
            }
            try {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                    String[] permissions = new String[] {Manifest.permission.USE_FINGERPRINT};

                    AppController.getInstance().fingerNotAvailable=false;

                    // If the user grants the permission, the keys are created later in
                    // onRequestPermissionsResult.
                    requestPermissions(permissions, PERMISSION_REQUEST_ID);

                    return;
                } else if (!fingerprintManager.isHardwareDetected() || !fingerprintManager.hasEnrolledFingerprints()) {
                    AppController.getInstance().fingerNotAvailable=false;

                    return;
                }
            }
            catch (Exception e){

            }


            // Reached when every check passed, or when a check threw, since the empty catch above
            // falls through to here.
            createKey(DEFAULT_KEY_NAME, true);
            createKey(KEY_NAME_NOT_INVALIDATED, false);

        }

    }

    /**
     * Hides the splash and either adds the first LoginFragment or, if one exists, asks it to run
     * callLoginAll again; the registration id is copied to AppController only on the add branch.
     */
    private void setLoginFragment() {
        splashLogin.setVisibility(View.GONE);
        if (loginFragment == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            loginFragment = new LoginFragment();
            ft.add(R.id.frameLayout, loginFragment);
            ft.commit();

            AppController.getInstance().registrationID = new PronetAppData().getRegistrationId(this);
        } else {
            loginFragment.callLoginAll();
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * Prefers the telephony device id. It falls back to ANDROID_ID when that id is null or the
     * call throws. The result is persisted and also set as deviceId.
     */
    public void getDeviceID(){

        TelephonyManager tManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // Both start as a single space. If telephony and ANDROID_ID both yield null or throw, " "
        // is what gets stored, not null.
        String deviceId = " ",storedDeviceId=" ";
        try {
            deviceId = tManager.getDeviceId();

            if (deviceId==null) {
                deviceId=Settings.Secure.getString(this.getApplicationContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);

                System.out.println(deviceId);
            }

        }
        catch (Exception e){
            try {
                deviceId=Settings.Secure.getString(this.getApplicationContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);

                System.out.println(deviceId);

            }
            catch (Exception ee){

            }
        }

        if (deviceId!=null){
            storedDeviceId=deviceId;
        }

        // This is the value onCreate checks on the next launch; since " " has length 1, even the
        // fallback counts as present and skips the permission prompt.
        new PronetAppData().storeDeviceId(this, storedDeviceId);

        AppController.getInstance().deviceId = storedDeviceId;
    }

    /**
     * Empties the back stack through Utils.removeFragmentBackstack, then pushes this replace as a
     * new entry. The new fragment also replaces loginFragment, so later callLoginAll calls reach
     * it.
     */
    public void openLogin(){
        lastFr = "Login";
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        loginFragment=new LoginFragment();

        Utils.removeFragmentBackstack(getSupportFragmentManager());
        ft.replace(R.id.frameLayout,loginFragment, TAG_FRAGMENT);
        ft.addToBackStack(null);
        ft.commit();

        AppController.getInstance().registrationID = new PronetAppData().getRegistrationId(this);
    }

    /**
     * Setting lastFr here is what makes onBackPressed put a login fragment back by hand instead of
     * popping the back stack.
     */
    public void openForgetPassword(){
        lastFr = "ForgetPassword";
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ForgetPasswordFragment forgetPasswordFragment = new ForgetPasswordFragment();

        ft.replace(R.id.frameLayout,forgetPasswordFragment, TAG_FRAGMENT);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * The verification data reaches the fragment only through its constructor.
     */
    public void openSmsVerification(SmsVerification smsVerification){
        lastFr = "SmsVerification";
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        SmsVerificationFragment smsVerificationFragment = new SmsVerificationFragment(smsVerification);
        ft.replace(R.id.frameLayout, smsVerificationFragment, TAG_FRAGMENT);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * If the normal commit throws, as commit does once state has been saved, the same transaction
     * is rebuilt and committed with commitAllowingStateLoss; a second failure is dropped.
     */
    public void openChangePassword(){
        try {
            lastFr = "ChangePassword";
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            ChangePasswordFragment changePasswordFragment = new ChangePasswordFragment();

            ft.replace(R.id.frameLayout, changePasswordFragment, TAG_FRAGMENT);
            ft.addToBackStack(null);
            ft.commit();
        } catch (Exception e) {
            try {
                lastFr = "ChangePassword";
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();

                ChangePasswordFragment changePasswordFragment = new ChangePasswordFragment();

                ft.replace(R.id.frameLayout, changePasswordFragment, TAG_FRAGMENT);
                ft.addToBackStack(null);
                ft.commitAllowingStateLoss();
            } catch (Exception e2) {
                
            }
        }
    }
    /**
     * From the forgot-password screen, back replaces the content with a fresh LoginFragment rather
     * than popping, and resets lastFr. The loginFragment field is not pointed at that new
     * fragment. Nothing happens while the activity is finishing.
     */
    @Override
    public void onBackPressed() {
        if (lastFr.equals("ForgetPassword")) {
            lastFr = "LoginFragment";
            if (!LoginActivity.this.isFinishing()) {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();

                ft.replace(R.id.frameLayout, new LoginFragment(), TAG_FRAGMENT);

                try {
                    ft.commit();
                } catch (Exception e) {
                    getSupportFragmentManager().beginTransaction().commitAllowingStateLoss();
                }

            }
        }
        else {
            super.onBackPressed();
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only handle the SMS retriever result
        if (requestCode == CONSENT_INTENT_REQUEST) {
            // Checking if the response is OK
            if (resultCode == RESULT_OK) {
                // Getting the message from the sms via the extras
                String sms = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE);

                // Using Regex to clear up the message and filter all digits
                // this will only give the Otp

                String numericOnly = sms.replaceAll("[^0-9]", "");
                // Takes the first six digits of the SMS. For example, "Code 123456 ref 78" becomes
                // "12345678", then "123456". A message with fewer than six digits holds no code and
                // is left alone.
                if (numericOnly.length() < 6) return;
                String otp = numericOnly.substring(0, 6);

                // The code reaches whichever screen is subscribed to ReceiveSmsEvent on the
                // default EventBus.
                EventBus.getDefault().post(new ReceiveSmsEvent(false,otp));

                Log.e("MSG: ",otp);
            }
        }
    }

    /**
     * Handles the two prompts raised in onCreate, told apart by request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On a fingerprint grant, sets the flag and creates the same two keys onCreate would have
        // created; a denial changes nothing.
        if (requestCode == PERMISSION_REQUEST_ID) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                try {
                    AppController.getInstance().fingerNotAvailable=false;

                    createKey(DEFAULT_KEY_NAME, true);
                    createKey(KEY_NAME_NOT_INVALIDATED, false);
                }
                catch (Exception e){

                }
            }
        }
        else if (requestCode == REQUEST_READ_PHONE_STATE) {
            // On a grant, the device id is read and stored. On a denial, deviceIdAllowed is
            // cleared and no id is read, so AppController.deviceId keeps whatever it held. Either
            // way the login fragment is added if it is absent. An existing one gets callLoginAll
            // on a grant or whyNotLogin on a denial. If that call throws, the message goes to the
            // Crashlytics log and a new fragment is added.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                try {
                    AppController.getInstance().deviceIdAllowed=true;

                    getDeviceID();

                    if (loginFragment == null) {
                        FragmentManager fm = getSupportFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();

                        loginFragment = new LoginFragment();
                        ft.add(R.id.frameLayout, loginFragment);
                        ft.commit();
                    } else {
                        try {
                            loginFragment.callLoginAll();
                        }
                        catch (Exception e){
                            FirebaseCrashlytics.getInstance().log(e.getLocalizedMessage());

                            FragmentManager fm = getSupportFragmentManager();
                            FragmentTransaction ft = fm.beginTransaction();

                            loginFragment = new LoginFragment();
                            ft.add(R.id.frameLayout, loginFragment);
                            ft.commit();
                        }
                    }

                } catch (Exception e) {
                }

            } else {
                AppController.getInstance().deviceIdAllowed=false;

                if (loginFragment == null) {
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();

                    loginFragment = new LoginFragment();
                    ft.add(R.id.frameLayout, loginFragment);
                    ft.commit();
                } else {
                    try {
                        loginFragment.whyNotLogin();
                    }
                    catch (Exception e){
                        FirebaseCrashlytics.getInstance().log(e.getLocalizedMessage());

                        FragmentManager fm = getSupportFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();

                        loginFragment = new LoginFragment();
                        ft.add(R.id.frameLayout, loginFragment);
                        ft.commit();
                    }
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        isActive = false;
    }

    @Override
    public void onResume() {
        isActive = true;
        super.onResume();

        // While a non-empty assist token stays stored, every resume opens the assist box with both
        // stored endpoints; a null or empty token does nothing.
        String assistToken=PronetAppData.getAssistToken(mContext);
        if (assistToken!=null&&!assistToken.equals("")) {
            String serviceEndpoint=PronetAppData.getServiceEndpoint(mContext);
            String storageEndpoint=PronetAppData.getStorageEndpoint(mContext);


            openAssistBoxActivity(mContext,storageEndpoint,serviceEndpoint,assistToken);
        }
    }

    @Override

    protected void onPause() {
        isActive = false;
        super.onPause();
    }

    /**
     * Fetches the Firebase token off the main thread and stores it in regid, on AppController and
     * in preferences. Back on the main thread it hides the splash and adds or refreshes the login
     * fragment, as setLoginFragment does.
     */
    public class RegisterTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            // Whatever getToken returns, null included, is stored and published unchanged.
            String msg = FirebaseInstanceId.getInstance().getToken();

            regid = msg;
            AppController.getInstance().registrationID = regid;

            PronetAppData pronetAppData = new PronetAppData();
            pronetAppData.storeRegistrationId(mActivity, regid);

            return msg;
        }

        @Override
        protected void onPostExecute(String msg) {
            super.onPostExecute(msg);

            splashLogin.setVisibility(View.GONE);

            if (loginFragment == null) {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();

                loginFragment = new LoginFragment();
                ft.add(R.id.frameLayout, loginFragment);
                ft.commit();
            } else {
                loginFragment.callLoginAll();
            }

        }
    }

}
