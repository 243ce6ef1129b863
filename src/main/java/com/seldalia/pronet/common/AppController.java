/*
 * Application subclass that holds process-wide state for the app and builds the shared Retrofit
 * service. On start it initializes the Firebase and Facebook SDKs and records itself as the
 * singleton that getInstance returns. It then loads saved tokens, user details, the fingerprint
 * flag, the PIN and the base URL from PronetAppData, and calls setService. The service's
 * interceptors read tokenId, registrationID and deviceId at request time and write refreshed
 * tokens back from response headers, so network calls and the rest of the app share those fields.
 * The popup helpers launch dialog activities from the current cActivity.
 */
package com.seldalia.pronet.common;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.seldalia.pronet.activities.BaseActivity;
import com.seldalia.pronet.adapter.HomeRcyclerViewAdapter;
import com.seldalia.pronet.dialogs.SignalDetailDialogActivity;
import com.seldalia.pronet.dialogs.ThreeBtnDialogActivity;
import com.seldalia.pronet.dialogs.WarningDialogActivity;
import com.seldalia.pronet.fragments.BaseFragment;
import com.seldalia.pronet.network.model.FetchNotification;
import com.seldalia.pronet.network.model.LoginUser;
import com.seldalia.pronet.network.model.Subscription;
import com.seldalia.pronet.network.retrofit.LenientGsonConverter;
import com.seldalia.pronet.network.retrofit.ServiceManagerInterface;
import com.seldalia.pronet.network.utilityclasses.PronetAppData;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class AppController extends Application {

    public static boolean shouldCheckCredentials;

    public String loginToken;
    public ServiceManagerInterface service;
    private String serviceBaseUrl;
    private RecyclerView homeRV;
    private HomeRcyclerViewAdapter homeRcyclerViewAdapter;
    private static AppController mInstance;
    public List<Subscription> favSystems;

    public FetchNotification fetchNotification;
    /**
     * Starts as an empty array rather than null, so it can be iterated before any notifications
     * are assigned.
     */
    public FetchNotification[] fetchNotifications = new FetchNotification[0];

    public enum TrackerName {

        APP_TRACKER,

    }

    HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();

    public static boolean backPressed = false;

    public BaseActivity cActivity;
    public BaseFragment baseFragment;

    /**
     * Sent as the Authorization header on each request while non-empty, and replaced whenever a
     * response carries a set-authorization header.
     */
    public String tokenId;
    public String sessionId;
    /**
     * Sent as the DeviceToken header while non-empty.
     */
    public String registrationID;
    /**
     * Not loaded in onCreate, so it is sent as the DeviceId header only after something assigns
     * it, and only by the client built in the main path of setService.
     */
    public String deviceId;
    public Boolean deviceIdAllowed = true;
    public Boolean fingerNotAvailable = true;
    public Boolean useFingerPrint = false;
    public Boolean useFingerAccess = false;
    public Boolean pinAccess = false;
    public Boolean notClicked = false;

    public Long notificationPartitionId;
    public Long notificationCompanyId;
    public Long notificationSubId;

    public String userEmail;
    public String urlForMove = "";
    public boolean needRefresh = false;

    public String activeScheme = "";

    public String userPhoneNumber;

    public PronetAppData pronetAppData = new PronetAppData();

    @Override
    public void onCreate() {

        super.onCreate();

        // Firebase and Facebook SDK setup
        FirebaseApp.initializeApp(AppController.this);
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(AppController.this);

        // Facebook deep link
        AppLinkData.fetchDeferredAppLinkData(this,
                new AppLinkData.CompletionHandler() {
                    @Override
                    public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                        // deferred link data is not used
                    }
                });

        // Assigned before the PronetAppData reads below, which pass mInstance as their Context;
        // moving this later would hand them null.
        mInstance = this;

        tokenId = pronetAppData.getToken(AppController.this);
        loginToken = pronetAppData.getLoginToken(mInstance);

        userEmail = pronetAppData.getUserName(mInstance);
        userPhoneNumber = pronetAppData.getPhoneNumber(mInstance);

        useFingerPrint = pronetAppData.getFinger(mInstance);
        // The PIN goes into the LoginUser singleton rather than a field here, and is read through
        // a fresh PronetAppData instance.
        LoginUser.getInstance().pin = new PronetAppData().getPin(mInstance);

        // The base URL must be loaded before setService, which passes it to setEndpoint.
        serviceBaseUrl = pronetAppData.getService(mInstance);
        setService();

        registrationID = pronetAppData.getRegistrationId(mInstance);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    /**
     * Builds an OkHttp client with a 20-second connect timeout, wraps it in a Retrofit RestAdapter
     * and stores the generated ServiceManagerInterface in service. A URL changed through
     * setServiceBaseUrl reaches requests only after this runs again. If the setup throws, the
     * catch block repeats it, except that its request interceptor adds no DeviceId header.
     */
    public void setService() {
        try {
            OkHttpClient client = new OkHttpClient();
            client.setConnectTimeout(20, TimeUnit.SECONDS);
            Gson gson = new GsonBuilder()
                    .create();

            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setClient(new OkClient(client))
                    .setRequestInterceptor(new RequestInterceptor() {
                        @Override
                        public void intercept(RequestFacade request) {
                            // Runs per request and reads the fields at that moment, so a token
                            // refreshed by an earlier response is picked up. Each header is
                            // skipped when its value is null or empty; for example, a tokenId of
                            // "" sends no Authorization header.
                            if (tokenId != null && tokenId.length() > 0) {
                                request.addHeader("Authorization", tokenId);
                            }

                            if (registrationID != null && registrationID.length() > 0) {
                                request.addHeader("DeviceToken", registrationID);
                            }

                            if (deviceId != null && deviceId.length() > 0) {
                                request.addHeader("DeviceId", deviceId);
                            }
                        }
                    }).setEndpoint(serviceBaseUrl)
                    .setLogLevel(RestAdapter.LogLevel.BASIC)
                    .setConverter(new LenientGsonConverter(gson))
                    .build();

            // Attached after the adapter is built, to the same client object that OkClient wraps.
            // It sees the raw HTTP exchange, so it can read response headers that the Retrofit
            // interceptor never gets.
            client.interceptors().add(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request original = chain.request();

                    Request.Builder requestBuilder;

                    // header() replaces any Authorization value already added by the Retrofit
                    // interceptor instead of adding a second one.
                    if (tokenId != null && tokenId.length() > 0) {
                        requestBuilder = original.newBuilder()
                                .header("Authorization", tokenId);
                    } else {
                        requestBuilder = original.newBuilder();
                    }

                    Request request = requestBuilder.build();

                    Response response = chain.proceed(request);
                    Headers headers = response.headers();

                    String authorizationHeader = headers.get("set-authorization");
                    String loginAuthorizationHeader = headers.get("set-login-authorization");

                    // Token rotation: a response with set-authorization: abc makes tokenId abc in
                    // memory and in storage, and the next request sends Authorization: abc. An
                    // empty or absent header leaves the current token untouched.
                    if (authorizationHeader != null && authorizationHeader.length() > 0) {
                        AppController.getInstance().tokenId = authorizationHeader;
                        new PronetAppData().storeToken(mInstance, AppController.getInstance().tokenId); // store token
                    }

                    // The login token is only kept in loginToken and stored; neither interceptor
                    // sends it.
                    if (loginAuthorizationHeader != null && loginAuthorizationHeader.length() > 0) {
                        AppController.getInstance().loginToken = loginAuthorizationHeader;
                        new PronetAppData().storeLoginToken(mInstance, AppController.getInstance().loginToken); // store loginToken
                    }

                    return response;
                }
            });

            service = restAdapter.create(ServiceManagerInterface.class);
        } catch (Exception e) {

            // Rebuilds the service the same way, so service is still assigned when the first
            // attempt throws.
            OkHttpClient client = new OkHttpClient();
            client.setConnectTimeout(20, TimeUnit.SECONDS);
            Gson gson = new GsonBuilder()
                    .create();

            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setClient(new OkClient(client))
                    .setRequestInterceptor(new RequestInterceptor() {
                        @Override
                        public void intercept(RequestFacade request) {
                            if (tokenId != null && tokenId.length() > 0) {
                                request.addHeader("Authorization", tokenId);
                            }

                            if (registrationID != null && registrationID.length() > 0) {
                                request.addHeader("DeviceToken", registrationID);
                            }
                        }
                    }).setEndpoint(serviceBaseUrl)
                    .setLogLevel(RestAdapter.LogLevel.BASIC)
                    .setConverter(new LenientGsonConverter(gson))
                    .build();

            client.interceptors().add(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request original = chain.request();

                    Request.Builder requestBuilder;

                    if (tokenId != null && tokenId.length() > 0) {
                        requestBuilder = original.newBuilder()
                                .header("Authorization", tokenId);
                    } else {
                        requestBuilder = original.newBuilder();
                    }

                    Request request = requestBuilder.build();

                    Response response = chain.proceed(request);
                    Headers headers = response.headers();

                    String authorizationHeader = headers.get("set-authorization");
                    String loginAuthorizationHeader = headers.get("set-login-authorization");

                    if (authorizationHeader != null && authorizationHeader.length() > 0) {
                        AppController.getInstance().tokenId = authorizationHeader;
                        new PronetAppData().storeToken(mInstance, AppController.getInstance().tokenId); // store token
                    }

                    if (loginAuthorizationHeader != null && loginAuthorizationHeader.length() > 0) {
                        AppController.getInstance().loginToken = loginAuthorizationHeader;
                        new PronetAppData().storeLoginToken(mInstance, AppController.getInstance().loginToken); // store loginToken
                    }

                    return response;
                }
            });

            service = restAdapter.create(ServiceManagerInterface.class);
        }
    }

    /**
     * Returns null until onCreate has assigned mInstance.
     */
    public static synchronized AppController getInstance() {
        return mInstance;
    }

    /**
     * Needs cActivity to be set, because the dialog is started from that activity; it receives
     * title, detail and state as extras.
     */
    public void showPopupWarning(String title, String detail, int state) {
        Intent intent = new Intent(cActivity, WarningDialogActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("detail", detail);
        intent.putExtra("state", state);
        cActivity.startActivity(intent);
    }

    public void showPopup3Btn() {
        // Also depends on a non-null cActivity; no extras are passed.
        Intent intent = new Intent(cActivity, ThreeBtnDialogActivity.class);
        cActivity.startActivity(intent);
    }

    public void showPopupSignalDetail(String title, String date, String person,
                                      String desc, String report, int state) {
        Intent intent = new Intent(cActivity, SignalDetailDialogActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("date", date);
        intent.putExtra("person", person);
        intent.putExtra("desc", desc);
        intent.putExtra("report", report);
        intent.putExtra("state", state);
        cActivity.startActivity(intent);
    }

    public HomeRcyclerViewAdapter getHomeRcyclerViewAdapter() {
        return homeRcyclerViewAdapter;
    }

    public RecyclerView getHomeRV() {
        return homeRV;
    }

    /**
     * Stores the home list and its adapter together so other screens can reach them through the
     * getters; both stay null until this is called.
     */
    public void setHomeRcyclerViewAdapter(RecyclerView homeRV, HomeRcyclerViewAdapter homeRcyclerViewAdapter) {
        this.homeRcyclerViewAdapter = homeRcyclerViewAdapter;
        this.homeRV = homeRV;
    }

    /**
     * Only updates the field; call setService afterwards so the service uses the new endpoint.
     */
    public void setServiceBaseUrl(String serviceBaseUrl) {
        this.serviceBaseUrl = serviceBaseUrl;
    }

    public String getServiceBaseUrl() {
        return serviceBaseUrl;

    }

}
