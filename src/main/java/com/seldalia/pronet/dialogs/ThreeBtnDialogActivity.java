/*
 * Shows the current notification from the shared AppController as a full-screen dialog. It has up
 * to three server-defined action buttons, or a single link button when a pending URL is set.
 * Opening it marks the notification read, both in the local list and on the server. Each button
 * posts its status to the server and, when it carries an action string, sends the user to the
 * matching screen. While an instance exists, a static listener lets an incoming push be saved to
 * preferences and rebuilt into a notification that is reopened through AppController.
 */
package com.seldalia.pronet.dialogs;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import com.seldalia.pronet.R;
import com.seldalia.pronet.activities.BaseActivity;
import com.seldalia.pronet.activities.CommonActivity;
import com.seldalia.pronet.activities.MainActivity;
import com.seldalia.pronet.common.AppController;
import com.seldalia.pronet.components.AutoResizeTextView;
import com.seldalia.pronet.network.model.FetchNotification;
import com.seldalia.pronet.network.model.LoginUser;
import com.seldalia.pronet.network.model.StatusSelectionsData;
import com.seldalia.pronet.network.request.NotificationActionRequest;
import com.seldalia.pronet.network.response.BaseResponse;
import com.seldalia.pronet.network.retrofit.CallServiceMethod;
import com.seldalia.pronet.network.utilityclasses.PronetAppData;
import com.seldalia.pronet.network.utilityclasses.UIInfoViewer;

import java.util.ArrayList;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ThreeBtnDialogActivity extends BaseActivity {

    private Toolbar toolbar;
    public BaseActivity activity;
    public static notificationListener notificationListener;

    public interface notificationListener {
        void notificationListener(String title, String message, String type, String ids, String imgUrl, FetchNotification fetchNotification, String json);
    }

    /**
     * Set true in onCreate and onResume and false in onPause and onStop, so it is true only from
     * creation or resume until the next pause.
     */
    public static boolean isActive = false;
    /**
     * Assigned in onCreate to a listener bound to that instance, which stores the push fields and
     * then calls showNotiDialog on the UI thread.
     */
    public static OnNotificationMessageListener notificationMessageListener;

    public interface OnNotificationMessageListener {
        void OnNotificationMessage(String title, String message, String type, String ids, String imgUrl, FetchNotification fetchNotification, String json);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_threebtn);
        activity = this;
        // Stretches the window to fill the screen in both directions.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // A pending URL switches the dialog to a single "Git" link button
        boolean push = false;
        // Null and empty both count as having no URL.
        if (AppController.getInstance().urlForMove != null && !AppController.getInstance().urlForMove.equals("")) {
            push = true;
        }

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setTitle("Bildirim Detayı");

        AutoResizeTextView detailTV = findViewById(R.id.detailTV);
        // Reads the notification held in AppController, so fetchNotification must be set before
        // this activity starts; showNotiDialog sets it before calling showPopup3Btn.
        detailTV.setText(AppController.getInstance().fetchNotification.getMessage());

        final Button contButton = findViewById(R.id.contBtn);
        // Reports the notification as read with status 0 and no action as soon as the dialog
        // opens. With a null status, no progress dialog and no toast appear, and goAction is not
        // called.
        setNotification(null, "");

        // Buttons map to list positions: index 2 goes to the continue button, 1 to the other
        // button and 0 to the close button. A list of two entries, for example, hides only the
        // continue button.
        if (AppController.getInstance().fetchNotification.getStatusSelectionsData().size() > 2 && !push) {
            final StatusSelectionsData statusSelectionsData = AppController.getInstance().fetchNotification.getStatusSelectionsData().get(2);
            contButton.setText(statusSelectionsData.getName());
            contButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setNotification(statusSelectionsData.getTypeId(), statusSelectionsData.getAction());
                }
            });
        } else {
            contButton.setVisibility(View.GONE);
        }

        final Button otherButton = findViewById(R.id.otherBtn);

        // Only an unread notification lowers the badge, so reopening one that was already read
        // leaves the count alone.
        if (!AppController.getInstance().fetchNotification.getReaded()) {
            // The counter itself may go below zero; the badge shown is clamped at 0 by the branch
            // below.
            LoginUser.getInstance().mCartItemCount--;
            if (LoginUser.getInstance().mCartItemCount > 0) {
                ShortcutBadger.applyCount(mContext, LoginUser.getInstance().mCartItemCount);
            } else {
                ShortcutBadger.applyCount(mContext, 0);
            }

            int count = 0;
            // Flags the first entry equal to the current notification as read in the shared array,
            // so the list reflects it without reloading. count tracks the index because the
            // for-each loop gives no position.
            for (FetchNotification fetchNot : AppController.getInstance().fetchNotifications) {
                if (fetchNot.equals(AppController.getInstance().fetchNotification)) {
                    AppController.getInstance().fetchNotifications[count].setReaded(true);
                    break;
                }
                count++;
            }
        }

        if (AppController.getInstance().fetchNotification.getStatusSelectionsData().size() > 1 && !push) {
            final StatusSelectionsData statusSelectionsData = AppController.getInstance().fetchNotification.getStatusSelectionsData().get(1);
            otherButton.setText(statusSelectionsData.getName());
            otherButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setNotification(statusSelectionsData.getTypeId(), statusSelectionsData.getAction());
                }
            });
        } else {
            otherButton.setVisibility(View.GONE);
        }
        Button closeButton = findViewById(R.id.closeBtn);
        // With no selections, or with a URL pending, the close button only finishes the dialog
        // through close().
        if (AppController.getInstance().fetchNotification.getStatusSelectionsData().size() > 0 && !push) {
            final StatusSelectionsData statusSelectionsData = AppController.getInstance().fetchNotification.getStatusSelectionsData().get(0);
            closeButton.setText(statusSelectionsData.getName());
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setNotification(statusSelectionsData.getTypeId(), statusSelectionsData.getAction());
                }
            });
        } else {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                }
            });
        }
        // In URL mode the layout is forced to two buttons: close, which finishes through close(),
        // and continue, relabelled to open the link.
        if (push) {
            otherButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
            contButton.setVisibility(View.VISIBLE);
            contButton.setText("Git");
            contButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String urlForMove = AppController.getInstance().urlForMove;
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://" + urlForMove));
                    activity.startActivity(intent);
                }
            });
        }

        // The work is posted with runOnUiThread so it can run on the UI thread whatever thread
        // calls the listener. The fields are saved first because showNotiDialog reads the message
        // and JSON back from preferences, not from these arguments.
        notificationMessageListener = new OnNotificationMessageListener() {
            @Override
            public void OnNotificationMessage(final String title, final String message, final String type, final String ids, final String imgUrl, final FetchNotification fetchNotification, final String json) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PronetAppData.savePreferences(mContext, title, message, type, ids, imgUrl, json);
                        showNotiDialog(fetchNotification);
                    }
                });
            }
        };
        isActive = true;
        // Clears any stored push data once the dialog is up, so a later showNotiDialog does not
        // reuse a stale message or JSON.
        PronetAppData.savePreferences(mContext, "", "", "", "", "", "");
    }

    /**
     * Delegates to PronetAppData.logout, passing the activity that AppController holds as
     * cActivity rather than this dialog.
     */
    public void logout() {
        PronetAppData p = new PronetAppData();
        p.logout(1, AppController.getInstance().cActivity, AppController.getInstance().cActivity, false, "");
    }

    /**
     * Sets the same AppController flags as onBackPressed before finishing, so leaving by button or
     * by the back key leaves the same state.
     */
    public void close() {
        AppController.getInstance().backPressed = true;
        AppController.getInstance().shouldCheckCredentials = false;
        finish();
    }

    @Override
    public void onBackPressed() {
        AppController.getInstance().shouldCheckCredentials = false;
        AppController.getInstance().backPressed = true;
        super.onBackPressed();
    }

    /**
     * Sends a notification action for the logged-in customer: read is always true, and a null
     * status is sent as 0. A non-empty action is dispatched through goAction at once. The progress
     * dialog and error toasts appear only for a positive status with an empty action. The success
     * toast needs only a non-null status and an empty action, so a button with type 0 gets it
     * without a progress dialog.
     */
    public void setNotification(final Long status, final String action) {
        // Stops early when offline, so no request is sent and nothing is marked read on the
        // server.
        if (!CallServiceMethod.getInstance().isConnected(mActivity)) {
            UIInfoViewer.createToast(mActivity, "Lütfen internetinizi kontrol ediniz.");
            return;
        }
        if (action.length() <= 0) {
            if (status != null && status > 0) {
                mActivity.showDialog();
            }
        }


        // Without customer data, or with a customer id of 0 or less, nothing is sent and goAction
        // is not run.
        if (LoginUser.getInstance().data != null && LoginUser.getInstance().data.getCustomerInfo() != null) {
            if (LoginUser.getInstance().data.getCustomerInfo().getCustomerID() > 0) {
                long id = LoginUser.getInstance().data.getCustomerInfo().getCustomerID();
                NotificationActionRequest request = new NotificationActionRequest();
                request.setUserId(id);
                request.setRead(true);
                request.setNotificationId(AppController.getInstance().fetchNotification.getId());
                if (status != null) {
                    request.setStatus(status);
                } else {
                    request.setStatus(0L);
                }

                // Navigation does not wait for the reply, so the user moves on even if the request
                // later fails.
                if (action.length() > 0) {
                    goAction(action);
                }

                AppController.getInstance().service.setNotificationAction(request, new Callback<BaseResponse>() {

                    @Override
                    public void success(BaseResponse baseResponse, Response response) {
                        // Repeats the condition under which showDialog was called, so the progress
                        // dialog is dismissed only when it was shown.
                        if (action.length() <= 0) {
                            if (status != null && status > 0) {
                                mActivity.dismissDialog();
                            }

                        }

                        if (status != null) {
                            if (action.length() <= 0) {
                                UIInfoViewer.createToast(mActivity, baseResponse.getMessage());
                            }

                        }
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        if (action.length() <= 0) {
                            if (status != null && status > 0) {
                                mActivity.dismissDialog();
                            }

                        }
                        try {
                            // Tries to read the error body as a BaseResponse. If that or any step
                            // below throws, the catch block chooses the toast text instead.
                            BaseResponse result = (BaseResponse) retrofitError.getBodyAs(BaseResponse.class);
                            // A 401 body shows its data text. Other failures show a fixed
                            // connectivity text for certificate path validation errors, or the raw
                            // Retrofit message otherwise.
                            if (result != null && result.getStatus() == 401) {
                                if (action.length() <= 0) {
                                    if (status != null && status > 0) {
                                        UIInfoViewer.createToast(mActivity, result.getData());
                                    }

                                }
                            } else {
                                if (retrofitError.getMessage().toLowerCase().contains("certpathvalidatorexception")) {
                                    if (action.length() <= 0) {
                                        if (status != null && status > 0) {
                                            UIInfoViewer.createToast(mActivity, "İnternet bağlantınızı kontrol ediniz.");
                                        }

                                    }
                                } else {
                                    if (action.length() <= 0) {
                                        if (status != null && status > 0) {
                                            UIInfoViewer.createToast(mActivity, retrofitError.getMessage());
                                        }

                                    }
                                }
                            }
                        } catch (Exception e) {
                            // A null message is treated like a certificate error, so the fixed
                            // connectivity text is used in place of an empty toast.
                            if (retrofitError.getMessage() == null || retrofitError.getMessage().toLowerCase().contains("certpathvalidatorexception")) {
                                if (action.length() <= 0) {
                                    if (status != null && status > 0) {
                                        UIInfoViewer.createToast(mActivity, "İnternet bağlantınızı kontrol ediniz.");
                                    }

                                }
                            } else {
                                if (action.length() <= 0) {
                                    if (status != null && status > 0) {
                                        UIInfoViewer.createToast(mActivity, retrofitError.getMessage());
                                    }

                                }
                            }
                        }
                    }
                });
            }
        }

    }

    /**
     * Copies the notification's company, partition and subscription ids into AppController before
     * routing, so whichever screen opens can read them. Most actions open CommonActivity with a
     * FRAGMENTNAME extra, adding SHOWPOPUP true for the add, plus and update variants. Tab actions
     * set MainActivity.openTab and go back, and popup actions call showVideoOrTextForAD with
     * product texts from LoginUser. An unknown action does nothing beyond copying the ids.
     */
    private void goAction(String action) {
        AppController.getInstance().notificationCompanyId = AppController.getInstance().fetchNotification.getCompanyId();
        AppController.getInstance().notificationPartitionId = AppController.getInstance().fetchNotification.getPartitionId();
        AppController.getInstance().notificationSubId = AppController.getInstance().fetchNotification.getSubscriptionId();
        if (action.equals("SystemMovements") || action.equals("SignalReport")) {
            Intent iSignalReport = new Intent(mActivity, CommonActivity.class);
            iSignalReport.putExtra("FRAGMENTNAME", "SignalReportFragment");
            mActivity.startActivity(iSignalReport);

        } else if (action.equals("CustomerServicePlus")) {
            Intent iCustomerServices = new Intent(mActivity, CommonActivity.class);
            iCustomerServices.putExtra("FRAGMENTNAME", "CustomerServicesFragment");
            iCustomerServices.putExtra("SHOWPOPUP", true);
            mActivity.startActivity(iCustomerServices);

        } else if (action.equals("TechnicalService") || action.equals("TechnicalServiceApplication")) {
            Intent iTechnicalService = new Intent(mActivity, CommonActivity.class);
            iTechnicalService.putExtra("FRAGMENTNAME", "TechnicalServiceFragment");
            mActivity.startActivity(iTechnicalService);

        } else if (action.equals("SmartLockPopup")) {
            String desc = LoginUser.getInstance().data.getProductDescription().getSmartLock().getDesc();
            String url = LoginUser.getInstance().data.getProductDescription().getSmartLock().getUrl();
            String imgUrl = LoginUser.getInstance().data.getProductDescription().getSmartLock().getImageUrl();

            mActivity.showVideoOrTextForAD(0, desc, url, imgUrl, LoginUser.getInstance().subscription.getSubscriptionID());

        } else if (action.equals("SmartThermostatPopup")) {
            String desc = LoginUser.getInstance().data.getProductDescription().getSmartThermo().getDesc();
            String url = LoginUser.getInstance().data.getProductDescription().getSmartThermo().getUrl();
            String imgUrl = LoginUser.getInstance().data.getProductDescription().getSmartThermo().getImageUrl();

            mActivity.showVideoOrTextForAD(4, desc, url, imgUrl, LoginUser.getInstance().subscription.getSubscriptionID());

        } else if (action.equals("AccountSummary") || action.equals("Extract")) {
            // Stores tab 1 in MainActivity.openTab and then goes back; MyAdvice and HomePage do
            // the same with 2 and 0.
            MainActivity.openTab = 1;
            mActivity.onBackPressed();

        } else if (action.equals("Back") || action.equals("back")) {
            // Both spellings are accepted and only go back.
            mActivity.onBackPressed();

        } else if (action.equals("MyAdvice")) {
            MainActivity.openTab = 2;
            mActivity.onBackPressed();

        } else if (action.equals("OpeninClosingReports")) {
            Intent iAuthorizedClosing = new Intent(mActivity, CommonActivity.class);
            iAuthorizedClosing.putExtra("FRAGMENTNAME", "OpenCloseReportFragment");
            mActivity.startActivity(iAuthorizedClosing);

        } else if (action.equals("OpeningClosingTimes")) {
            Intent iAuthorizedClosing = new Intent(mActivity, CommonActivity.class);
            iAuthorizedClosing.putExtra("FRAGMENTNAME", "OpenCloseHoursReportFragment");
            mActivity.startActivity(iAuthorizedClosing);

        } else if (action.equals("CustomerService")) {
            Intent iCustomerServices = new Intent(mActivity, CommonActivity.class);
            iCustomerServices.putExtra("FRAGMENTNAME", "CustomerServicesFragment");
            mActivity.startActivity(iCustomerServices);

        } else if (action.equals("HomePage")) {
            MainActivity.openTab = 0;
            mActivity.onBackPressed();
        } else if (action.equals("Profile")) {
            Intent profile = new Intent(mActivity, CommonActivity.class);
            profile.putExtra("FRAGMENTNAME", "ProfileFragment");
            mActivity.startActivity(profile);
        } else if (action.equals("CreditCartPlus") || action.equals("CreditCartUpdate")) {
            Intent iCreditCards = new Intent(mActivity, CommonActivity.class);
            iCreditCards.putExtra("FRAGMENTNAME", "CreditCardFragment");
            iCreditCards.putExtra("SHOWPOPUP", true);
            mActivity.startActivity(iCreditCards);
        } else if (action.equals("CreditCartIdentification")) {
            Intent iCreditCards = new Intent(mActivity, CommonActivity.class);
            iCreditCards.putExtra("FRAGMENTNAME", "CreditCardFragment");
            mActivity.startActivity(iCreditCards);
        } else if (action.equals("Users")) {
            Intent i = new Intent(mActivity, CommonActivity.class);
            i.putExtra("FRAGMENTNAME", "UserListFragment");
            mActivity.startActivity(i);
        } else if (action.equals("UserAdd")) {
            Intent i = new Intent(mActivity, CommonActivity.class);
            i.putExtra("FRAGMENTNAME", "UserListFragment");
            i.putExtra("SHOWPOPUP", true);
            mActivity.startActivity(i);
        } else if (action.equals("CallList")) {
            Intent i = new Intent(mActivity, CommonActivity.class);
            i.putExtra("FRAGMENTNAME", "CallListFragment");
            mActivity.startActivity(i);
        } else if (action.equals("CallListAdd")) {
            Intent i = new Intent(mActivity, CommonActivity.class);
            i.putExtra("FRAGMENTNAME", "CallListFragment");
            i.putExtra("SHOWPOPUP", true);
            mActivity.startActivity(i);
        } else if (action.equals("PronetPlusPopup")) {
            // Accounts without the Plus flag get the promotional popup. Those with it are sent to
            // the external app named below, or to its store listing when it is not installed.
            if (!LoginUser.getInstance().subscription.isPronetPlusAccount()) {
                String desc = LoginUser.getInstance().data.getProductDescription().getPlusVideo().getDesc();
                String url = LoginUser.getInstance().data.getProductDescription().getPlusVideo().getUrl();
                String imgUrl = LoginUser.getInstance().data.getProductDescription().getPlusVideo().getImageUrl();
                mActivity.showVideoOrTextForAD(2, desc, url, imgUrl, LoginUser.getInstance().subscription.getSubscriptionID());
            } else {
                if (mActivity.appInstalledOrNot("com.alarm.alarmmobile.android.pronet")) {
                    Intent launchIntent = mActivity.getPackageManager().getLaunchIntentForPackage("com.alarm.alarmmobile.android.pronet");
                    mActivity.startActivity(launchIntent);
                } else {
                    // The market: scheme needs a store app to handle it; if none does,
                    // ActivityNotFoundException falls back to the web address for the same
                    // listing.
                    try {
                        mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.alarm.alarmmobile.android.pronet")));
                    } catch (ActivityNotFoundException anfe) {
                        mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.alarm.alarmmobile.android.pronet")));
                    }
                }
            }

        }
    }

    /**
     * Rebuilds the current notification from a push and reopens the three-button popup through
     * AppController. It tries three sources in order: a passed FetchNotification with id 0 or
     * more, the JSON saved in preferences, then the saved plain message. Each success path
     * dismisses the progress dialog and returns before the final clearing step. If no source
     * applies, or the JSON cannot be parsed, the dialog is dismissed and the saved push data is
     * cleared.
     */
    private void showNotiDialog(FetchNotification fetchNot) {
        showDialog();
        PronetAppData.getTitleNot(mContext);
        String message = PronetAppData.getMessageNot(mContext);
        PronetAppData.getTypeNot(mContext);
        PronetAppData.getIds(mContext);
        PronetAppData.getImgUrl(mContext);
        String json = PronetAppData.getJson(mContext);
        if (fetchNot != null && fetchNot.getId() != null && fetchNot.getId() >= 0) {
            AppController.getInstance().fetchNotification = fetchNot;
            dismissDialog();
            AppController.getInstance().showPopup3Btn();
            return;
        } else if (json != null && json.length() > 0) {
            try {
                JSONObject jsonObj = new JSONObject(json);
                try {
                    // Each field is read in its own try, so a missing key leaves that field
                    // unchanged instead of stopping the parse.
                    fetchNot.setId(jsonObj.getLong("notificationId"));
                } catch (Exception e) {

                }
                try {
                    JSONObject relatedData = jsonObj.getJSONObject("relatedData");
                    if (relatedData != null) {
                        try {
                            fetchNot.setCompanyId(relatedData.getLong("companyId"));
                        } catch (Exception e) {

                        }

                        try {
                            fetchNot.setSubscriptionId(relatedData.getLong("subscriptionId"));
                        } catch (Exception e) {

                        }

                        // Unlike companyId and subscriptionId, partitionId has no try of its own.
                        // If it is missing, control jumps to the catch below, keeping the two ids
                        // already set.
                        fetchNot.setPartitionId(relatedData.getLong("partitionId"));
                    }

                } catch (Exception e) {

                }

                // Buttons become StatusSelectionsData in array order, which onCreate maps by index
                // 0, 1 and 2 to the close, other and continue buttons. A missing buttons array
                // gives an empty list, leaving only the close button wired to close().
                ArrayList<StatusSelectionsData> statusSelectionsDatas = new ArrayList<>();
                try {
                    JSONArray buttons = jsonObj.getJSONArray("buttons");
                    if (buttons != null) {
                        for (int i = 0; i < buttons.length(); i++) {
                            StatusSelectionsData statusSelectionsData = new StatusSelectionsData();
                            JSONObject buttonsObject = buttons.getJSONObject(i);
                            try {
                                long id = buttonsObject.getLong("Id");
                                statusSelectionsData.setId(id);
                            } catch (Exception e) {

                            }
                            try {
                                statusSelectionsData.setName(buttonsObject.getString("Name"));
                            } catch (Exception e) {

                            }
                            try {
                                statusSelectionsData.setTypeId(buttonsObject.getLong("TypeId"));
                            } catch (Exception e) {

                            }
                            try {
                                statusSelectionsData.setAction(buttonsObject.getString("Action"));
                            } catch (Exception e) {

                            }
                            // An entry is added even when every field failed to parse, so
                            // positions always match the JSON array.
                            statusSelectionsDatas.add(statusSelectionsData);
                        }
                    }
                } catch (Exception e) {

                }
                fetchNot.setStatusSelectionsData(statusSelectionsDatas);

                // The message comes from preferences, not from the JSON.
                fetchNot.setMessage(message);

                AppController.getInstance().fetchNotification = fetchNot;
                dismissDialog();
                AppController.getInstance().showPopup3Btn();
                return;

            } catch (Exception e) {

            }
        } else if (message.length() > 0) {
            // A message without JSON becomes a minimal notification with only the message, an
            // empty date and id 0 set.
            FetchNotification messageNotification = new FetchNotification();
            messageNotification.setMessage(message);
            messageNotification.setDate("");
            messageNotification.setId(0L);
            AppController.getInstance().fetchNotification = messageNotification;
            dismissDialog();
            AppController.getInstance().showPopup3Btn();
            return;
        }
        dismissDialog();
        // Clearing the saved fields keeps an unusable push from being picked up again.
        PronetAppData.savePreferences(mContext, "", "", "", "", "", "");
    }

    @Override
    public void onStop() {
        super.onStop();
        isActive = false;
    }

    @Override
    public void onResume() {
        // The flag is raised before super.onResume and lowered before super.onPause, so it changes
        // before any base-class lifecycle work runs.
        isActive = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        isActive = false;
        super.onPause();
    }


}
