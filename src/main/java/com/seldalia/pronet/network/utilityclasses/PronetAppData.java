/*
 * Maps each stored setting to a getter and a setter keyed by one of the constants below. Instance
 * methods cover the login session, device identifiers and the service address. Static methods
 * cover failed-attempt counters, the last push notification and a pending call request. logout
 * ties these together: it blanks the stored session values, resets the in-memory AppController and
 * LoginUser state, and then restarts at the login screen. Every write uses apply, so the next read
 * in the same process already sees it.
 */
package com.seldalia.pronet.network.utilityclasses;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.seldalia.pronet.R;
import com.seldalia.pronet.activities.BaseActivity;
import com.seldalia.pronet.activities.LoginActivity;
import com.seldalia.pronet.common.AppController;
import com.seldalia.pronet.common.Utils;
import com.seldalia.pronet.network.model.FetchNotification;
import com.seldalia.pronet.network.model.LoginUser;

/**
 * The app's stored values, kept in one SharedPreferences file. Text getters return "" when
 * nothing is stored, so callers can call length() without checks. The static members (brute-force
 * counters, the last push notification and the AssistBox call data) are used where no instance is
 * at hand; they read and write the same file.
 */
public class PronetAppData {

    /**
     * Every key below lives in this one file; the password is the exception and goes to a separate
     * "userPass" file.
     */
    private static final String PREFS_NAME = "PronetAppData";

    /**
     * These strings are the names stored on the device; renaming one makes existing installs lose
     * that value, since the old name is never read again.
     */
    private static final String TOKEN = "token";
    private static final String LOGIN_TOKEN = "loginToken";
    private static final String USER_NAME = "userName";
    private static final String PHONE_NUMBER = "phoneNumber";
    private static final String FINGER = "finger";
    private static final String PIN = "pin";
    private static final String SERVICE = "service";
    private static final String REGISTRATION_ID = "registrationId";
    /**
     * The stored name differs from the constant's name, which keeps the device ID and the
     * registration ID in separate entries.
     */
    private static final String DEVICE_ID = "registrationId2";
    private static final String FAV_SYSTEMS = "favSystems";
    private static final String LAST_LOGIN_DATE = "lastLoginDate";
    private static final String SMS_VERIFICATION_SUCCESS = "smsVerificationSuccess";
    private static final String REF_NUMBER = "refNumber";
    private static final String CONTROL_NUMBER = "controlNumber";
    private static final String CHECK_CREDIT_CARD = "checkCreditCard";

    private static final String LOGIN_BRUTE_FORCE = "loginBruteForce";
    private static final String MAIL_BRUTE_FORCE = "mailBruteForce";
    private static final String SMS_BRUTE_FORCE = "smsBruteForce";
    private static final String FORGOT_PASSWORD_BRUTE_FORCE = "forgotPasswordBruteForce";

    private static final String TITLE_NOT = "titleNot";
    private static final String MESSAGE_NOT = "messageNot";
    private static final String TYPE_NOT = "typeNot";
    private static final String IDS_NOT = "idsNot";
    private static final String IMG_URL_NOT = "imgUrlNot";
    private static final String JSON_NOT = "jsonNot";

    private static final String ASSIST_TOKEN = "assistToken";
    private static final String ASSIST_SERVICE_ENDPOINT = "assistServiceEndpoint";
    private static final String ASSIST_STORAGE_ENDPOINT = "assistStorageEndpoint";

    /**
     * The platform hands back the same cached SharedPreferences object for a given name, so every
     * call here works on one shared state and the lookup costs little.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String getString(Context context, String key) {
        // Storing null with putString removes the key, so a null that was stored also reads back
        // as "".
        return getPreferences(context).getString(key, "");
    }

    private static void putString(Context context, String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a getString right
        // after already returns the new value.
        getPreferences(context).edit().putString(key, value).apply();
    }

    // region session

    /**
     * Service token that AppController sends in the Authorization header.
     */
    public String getToken(Context context) {
        return getString(context, TOKEN);
    }

    public void storeToken(Context context, String token) {
        putString(context, TOKEN, token);
    }

    public String getLoginToken(Context context) {
        return getString(context, LOGIN_TOKEN);
    }

    public void storeLoginToken(Context context, String loginToken) {
        putString(context, LOGIN_TOKEN, loginToken);
    }

    /**
     * The remembered e-mail. While it is set, the login screen logs the user in again by itself.
     */
    public String getUserName(Context context) {
        return getString(context, USER_NAME);
    }

    public void storeUserName(Context context, String userName) {
        putString(context, USER_NAME, userName);
    }

    /**
     * Kept in the "userPass" preferences under "pass", where ChangePasswordFragment writes the new
     * password.
     */
    public String getPassword(Context context) {
        // This reads a different file from every other getter, so clearing the PronetAppData file
        // alone would leave the password behind; logout clears it through storePassword.
        return context.getSharedPreferences("userPass", Context.MODE_PRIVATE).getString("pass", "");
    }

    public void storePassword(Context context, String password) {
        context.getSharedPreferences("userPass", Context.MODE_PRIVATE).edit().putString("pass", password).apply();
    }

    public String getPhoneNumber(Context context) {
        return getString(context, PHONE_NUMBER);
    }

    public void storePhoneNumber(Context context, String phoneNumber) {
        putString(context, PHONE_NUMBER, phoneNumber);
    }

    /**
     * Whether the user unlocks the app with a fingerprint. False when never stored.
     */
    public Boolean getFinger(Context context) {
        // getBoolean always returns a value, so this boxed result is never null.
        return getPreferences(context).getBoolean(FINGER, false);
    }

    public void storeFinger(Context context, boolean finger) {
        getPreferences(context).edit().putBoolean(FINGER, finger).apply();
    }

    /**
     * The PIN that unlocks the app; "" when the user has none.
     */
    public String getPin(Context context) {
        return getString(context, PIN);
    }

    public void storePin(Context context, String pin) {
        putString(context, PIN, pin);
    }

    /**
     * Dates are stored as dd.MM.yyyy HH:mm:ss.
     */
    public String getLastLoginDate(Context context) {
        return getString(context, LAST_LOGIN_DATE);
    }

    public void storeLastLoginDate(Context context, String lastLoginDate) {
        putString(context, LAST_LOGIN_DATE, lastLoginDate);
    }

    /**
     * Favourite subscription IDs joined with "-", for example "12-40-7".
     */
    public String getFavSystems(Context context) {
        return getString(context, FAV_SYSTEMS);
    }

    public void storeFavSystems(Context context, String favSystems) {
        putString(context, FAV_SYSTEMS, favSystems);
    }

    /**
     * Set once the SMS code of a phone login has been confirmed; the login screen then logs in
     * with the stored phone number by itself.
     */
    public boolean getIsSmsVerificationSuccess(Context context) {
        // False until setIsSmsVerificationSuccess(true) runs; logout sets it back to false.
        return getPreferences(context).getBoolean(SMS_VERIFICATION_SUCCESS, false);
    }

    public void setIsSmsVerificationSuccess(Context context, boolean success) {
        getPreferences(context).edit().putBoolean(SMS_VERIFICATION_SUCCESS, success).apply();
    }

    /**
     * Keeps the reference number of a sign-up in progress.
     */
    public void storeRefNumber(Context context, String refNumber) {
        putString(context, REF_NUMBER, refNumber);
    }

    /**
     * Keeps the control number (the code sent by SMS) of a sign-up in progress.
     */
    public void storeControlNumber(Context context, String controlNumber) {
        putString(context, CONTROL_NUMBER, controlNumber);
    }

    /**
     * Keeps whether the credit card button is shown (LoginUser.checkCreditCard).
     */
    public void storeCreditCard(Context context) {
        // Copies the value LoginUser.getInstance().checkCreditCard holds at the moment of the
        // call; later changes to that field are not saved until this runs again.
        getPreferences(context).edit().putBoolean(CHECK_CREDIT_CARD, LoginUser.getInstance().checkCreditCard).apply();
    }

    /**
     * Ends the session and opens the login screen as the only screen. The remembered user, the
     * password, PIN, fingerprint choice, phone login and tokens are cleared, so nothing logs in by
     * itself afterwards; the device IDs, the base URL, the counters and the notification data stay.
     * With showMessage, message is then shown in the warning popup with the given popup state
     * (2 offers only closing it).
     */
    public void logout(int state, BaseActivity activity, Context context, boolean showMessage, String message) {
        // Each store call applies on its own, but all land in memory at once, so the login screen
        // started below already reads them as cleared.
        storeToken(context, "");
        storeLoginToken(context, "");
        storeUserName(context, "");
        storePassword(context, "");
        storePhoneNumber(context, "");
        storePin(context, "");
        storeFinger(context, false);
        // Favourite systems are cleared as well, so they do not carry over to the next account.
        storeFavSystems(context, "");
        setIsSmsVerificationSuccess(context, false);
        // Hands the rest of the phone-login cleanup to Utils.
        Utils.removePhoneNumberLoginInfo(context);

        // The stored values are blanked above, but AppController keeps its own copies in fields;
        // resetting them keeps the running process from using the old session.
        AppController appController = AppController.getInstance();
        appController.tokenId = "";
        appController.loginToken = "";
        appController.userEmail = "";
        appController.userPhoneNumber = "";
        appController.useFingerPrint = false;
        appController.useFingerAccess = false;
        appController.pinAccess = false;
        appController.favSystems = null;
        appController.fetchNotification = null;
        // An empty array rather than null, so its length reads 0.
        appController.fetchNotifications = new FetchNotification[0];

        // The singleton is reset field by field rather than replaced, so every reference held
        // elsewhere sees the cleared values.
        LoginUser user = LoginUser.getInstance();
        user.data = null;
        user.subscription = null;
        user.accountInfo = null;
        user.userList = null;
        user.campaign = null;
        user.campaigns = null;
        user.checkCreditCard = false;
        user.password = null;
        user.pin = "";
        user.username = "";
        // Reset to -1, which is distinct from a cart count of 0.
        user.mCartItemCount = -1;

        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK allows starting from a non-activity context, and CLEAR_TASK removes every
        // existing screen so Back cannot return to the logged-in screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        // The activity passed in is finished after the start, so callers pass the activity they
        // run in.
        activity.finish();

        if (showMessage) {
            // Runs after startActivity and finish, with an empty title; only the message carries
            // text.
            appController.showPopupWarning("", message, state);
        }
    }

    // endregion

    // region device and service

    /**
     * The stored base URL of the service, else the default_service_url setting.
     */
    public String getService(Context context) {
        String service = getString(context, SERVICE);
        // Example: with nothing stored, getString gives "", whose length is 0, so
        // default_service_url is used; storing "" or null falls back the same way.
        return service.length() > 0 ? service : context.getString(R.string.default_service_url);
    }

    public void storeService(Context context, String service) {
        putString(context, SERVICE, service);
    }

    /**
     * The push registration token, sent in the DeviceToken header.
     */
    public String getRegistrationId(Context context) {
        return getString(context, REGISTRATION_ID);
    }

    public void storeRegistrationId(Context context, String registrationId) {
        putString(context, REGISTRATION_ID, registrationId);
    }

    /**
     * The device identifier, sent in the DeviceId header.
     */
    public String getDeviceId(Context context) {
        return getString(context, DEVICE_ID);
    }

    public void storeDeviceId(Context context, String deviceId) {
        putString(context, DEVICE_ID, deviceId);
    }

    /**
     * True when Google Play services can be used on this device.
     */
    public boolean checkPlayServices(Activity activity) {
        // Any result other than SUCCESS gives false, including a Play services version that needs
        // an update; no dialog is shown here.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS;
    }

    // endregion

    // region brute-force counters: failed attempts, reset to 0 on success or when the wait ends

    public static int getLoginBruteForceValue(Context context) {
        // The counters are plain ints that default to 0. The set methods store whatever value is
        // given, so a caller increments one by reading it with get and writing it back with set.
        return getPreferences(context).getInt(LOGIN_BRUTE_FORCE, 0);
    }

    /**
     * The arguments come as value then context, the reverse of the instance setters.
     */
    public static void setLoginBruteForceValue(int value, Context context) {
        getPreferences(context).edit().putInt(LOGIN_BRUTE_FORCE, value).apply();
    }

    public static int getMailBruteForceValue(Context context) {
        return getPreferences(context).getInt(MAIL_BRUTE_FORCE, 0);
    }

    public static void setMailBruteForceValue(int value, Context context) {
        getPreferences(context).edit().putInt(MAIL_BRUTE_FORCE, value).apply();
    }

    public static int getSmsBruteForceValue(Context context) {
        return getPreferences(context).getInt(SMS_BRUTE_FORCE, 0);
    }

    public static void setSmsBruteForceValue(int value, Context context) {
        getPreferences(context).edit().putInt(SMS_BRUTE_FORCE, value).apply();
    }

    public static int getForgotPasswordBruteForceValue(Context context) {
        return getPreferences(context).getInt(FORGOT_PASSWORD_BRUTE_FORCE, 0);
    }

    public static void setForgotPasswordBruteForceValue(int value, Context context) {
        getPreferences(context).edit().putInt(FORGOT_PASSWORD_BRUTE_FORCE, value).apply();
    }

    // endregion

    // region last push notification, kept until a screen shows it; "" clears it

    public static void savePreferences(Context context, String title, String message, String type,
                                       String ids, String imgUrl, String json) {
        // All six values go through one editor and one apply, so a reader never sees the title of
        // one notification with the message of another. Passing "" for each clears them.
        getPreferences(context).edit()
                .putString(TITLE_NOT, title)
                .putString(MESSAGE_NOT, message)
                .putString(TYPE_NOT, type)
                .putString(IDS_NOT, ids)
                .putString(IMG_URL_NOT, imgUrl)
                .putString(JSON_NOT, json)
                .apply();
    }

    public static String getTitleNot(Context context) {
        return getString(context, TITLE_NOT);
    }

    public static String getMessageNot(Context context) {
        return getString(context, MESSAGE_NOT);
    }

    public static String getTypeNot(Context context) {
        return getString(context, TYPE_NOT);
    }

    /**
     * Named without the Not suffix, but it reads the idsNot key of the stored notification.
     */
    public static String getIds(Context context) {
        return getString(context, IDS_NOT);
    }

    /**
     * Reads the imgUrlNot key of the same stored notification.
     */
    public static String getImgUrl(Context context) {
        return getString(context, IMG_URL_NOT);
    }

    /**
     * Reads the jsonNot key of the same stored notification.
     */
    public static String getJson(Context context) {
        return getString(context, JSON_NOT);
    }

    // endregion

    // region AssistBox video call request, kept until the user answers it; "" clears it

    public static void savePreferencesAssist(Context context, String token, String mobileServiceEndpoint,
                                             String mobileStorageEndpoint) {
        // Same single-apply write as savePreferences, so the token and both endpoints always
        // change together.
        getPreferences(context).edit()
                .putString(ASSIST_TOKEN, token)
                .putString(ASSIST_SERVICE_ENDPOINT, mobileServiceEndpoint)
                .putString(ASSIST_STORAGE_ENDPOINT, mobileStorageEndpoint)
                .apply();
    }

    public static String getAssistToken(Context context) {
        return getString(context, ASSIST_TOKEN);
    }

    /**
     * Reads the stored call endpoint, not the base URL that getService returns.
     */
    public static String getServiceEndpoint(Context context) {
        return getString(context, ASSIST_SERVICE_ENDPOINT);
    }

    /**
     * Reads the storage endpoint written with the token by savePreferencesAssist.
     */
    public static String getStorageEndpoint(Context context) {
        return getString(context, ASSIST_STORAGE_ENDPOINT);
    }

    // endregion
}
