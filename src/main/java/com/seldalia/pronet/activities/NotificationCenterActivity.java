/*
 * Hosts the notification list and turns incoming notifications into a popup. onCreate adds a
 * NotificationFragment and installs a static OnNotificationMessageListener. Its caller passes the
 * notification fields, which are saved to preferences on the UI thread and then read back by
 * showNotiDialog. showNotiDialog builds a FetchNotification from the given object, from the saved
 * JSON or from the saved message alone. It stores the result on AppController and asks
 * AppController to show the popup. onResume refreshes the list, leaves the screen when
 * MainActivity has a tab to open, and opens the assist box when a token is stored.
 */
package com.seldalia.pronet.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.seldalia.pronet.R;
import com.seldalia.pronet.common.AppController;
import com.seldalia.pronet.fragments.NotificationFragment;
import com.seldalia.pronet.network.model.FetchNotification;
import com.seldalia.pronet.network.model.StatusSelectionsData;
import com.seldalia.pronet.network.utilityclasses.PronetAppData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationCenterActivity extends BaseActivity {
    private Button registerBtn;
    private EditText usernameET;
    private EditText emailET;
    private EditText gsmET;
    private RelativeLayout pinEnterRL;
    private String controlNumber = "";
    private String refNumber = "";
    private Toolbar toolbar;
    private NotificationFragment notificationFragment;
    /**
     * True between onResume and onPause or onStop.
     */
    public static boolean isActive;
    /**
     * Public static so callers outside this activity can deliver messages; onCreate reassigns it,
     * so it points at the most recently created instance and is never cleared here.
     */
    public static OnNotificationMessageListener notificationMessageListener;
    public static notificationListener notificationListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notificationcenter);

        setContentView(R.layout.activity_common);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        controlPrintFinger = true;

        setTitle("Bildirim Merkezi");

        notificationFragment = new NotificationFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.frameLayout, notificationFragment);
        ft.commit();

        // Work is posted to the UI thread because the caller's thread is unknown. Saving comes
        // first because showNotiDialog reads the message, title, ids and JSON back from
        // preferences, not from these arguments.
        notificationMessageListener = new OnNotificationMessageListener() {
            @Override
            public void OnNotificationMessage(final String title, final String message, final String type,
                                              final String ids, final String imgUrl, final FetchNotification fetchNotification, final String json) {
                NotificationCenterActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PronetAppData.savePreferences(mContext, title, message, type, ids, imgUrl, json);

                        showNotiDialog(fetchNotification);
                    }
                });

            }
        };
    }

    @Override
    public void onStop() {
        isActive = false;
        super.onStop();
    }

    @Override
    public void onResume() {
        isActive = true;
        super.onResume();

        // Any openTab value other than -1 closes this screen through onBackPressed.
        if (MainActivity.openTab != -1)
            onBackPressed();

        if (notificationFragment != null) {
            notificationFragment.refreshAdapter();
        }

        String assistToken = PronetAppData.getAssistToken(mContext);
        if (assistToken != null && !assistToken.equals("")) {
            String serviceEndpoint = PronetAppData.getServiceEndpoint(mContext);
            String storageEndpoint = PronetAppData.getStorageEndpoint(mContext);

            openAssistBoxActivity(mContext, storageEndpoint, serviceEndpoint, assistToken);
        }
    }

    public interface OnNotificationMessageListener {
        public void OnNotificationMessage(String title, String message, String type, String ids, String imgUrl,
                                          FetchNotification fetchNotification, String json);
    }

    public interface notificationListener {
        public void notificationListener(String title, String message, String type, String ids, String imgUrl,
                                         FetchNotification fetchNotification, String json);
    }

    /**
     * Picks one of three sources. A given notification with an id of zero or more is shown as is.
     * Otherwise, saved JSON fills the given object's id, related ids and buttons before it is
     * shown. Without JSON, a non-empty saved message becomes a bare notification with id 0 and an
     * empty date. The saved preferences are cleared only when none of these shows a popup.
     */
    private void showNotiDialog(FetchNotification fetchNotification) {
        try {
            // Cancels any popup still showing so only one is visible; a failure here is ignored.
            if(gcmDialog.isShowing())
                gcmDialog.cancel();
        }
        catch (Exception e){

        }

        String titleNot=PronetAppData.getTitleNot(mContext),
                messageNot=PronetAppData.getMessageNot(mContext),
                typeNot=PronetAppData.getTypeNot(mContext),
                ids=PronetAppData.getIds(mContext),
                imgUrl=PronetAppData.getImgUrl(mContext),
                json=PronetAppData.getJson(mContext);

        AppController.getInstance().urlForMove= fetchNotification.getUrlForMove();

        if (fetchNotification!=null&&fetchNotification.getId()!=null&&fetchNotification.getId()>=0){
            AppController.getInstance().fetchNotification=fetchNotification;
            AppController.getInstance().showPopup3Btn();
            return;
        }
        else {
            if (json!=null&&json.length()>0){

                JSONObject jsonObject=null;

                try {
                    jsonObject=new JSONObject(json);

                    // Each field is read in its own try, so a missing key skips only that field.
                    try {
                        fetchNotification.setId(jsonObject.getLong("notificationId"));
                    }
                    catch (Exception e){

                    }

                    try {
                        JSONObject relatedData=jsonObject.getJSONObject("relatedData");
                        if (relatedData!=null){

                            try {
                                fetchNotification.setCompanyId(relatedData.getLong("companyId"));
                            }
                            catch (Exception e){

                            }

                            try {
                                fetchNotification.setSubscriptionId(relatedData.getLong("subscriptionId"));
                            }
                            catch (Exception e){

                            }

                            // Not wrapped separately: a missing partitionId ends the relatedData
                            // block after the company and subscription ids are already set.
                            fetchNotification.setPartitionId(relatedData.getLong("partitionId"));
                        }

                    }
                    catch (Exception e){

                    }

                    // Each element of "buttons" becomes one StatusSelectionsData whose Id, Name,
                    // TypeId and Action are each optional. A missing array leaves the list empty,
                    // and an error partway through keeps the buttons read so far.
                    StatusSelectionsData statusSelectionsData=null;
                    ArrayList<StatusSelectionsData> statusSelectionsDataArrayList=new ArrayList<>();

                    try {
                        JSONArray buttons=jsonObject.getJSONArray("buttons");

                        if (buttons!=null){

                            for (int i = 0; i < buttons.length(); i++) {
                                statusSelectionsData=new StatusSelectionsData();

                                JSONObject buttonsObject=buttons.getJSONObject(i);

                                try {
                                    statusSelectionsData.setId(buttonsObject.getLong("Id"));
                                }
                                catch (Exception e){

                                }

                                try {
                                    statusSelectionsData.setName(buttonsObject.getString("Name"));
                                }
                                catch (Exception e){

                                }

                                try {
                                    statusSelectionsData.setTypeId(buttonsObject.getLong("TypeId"));
                                }
                                catch (Exception e){

                                }

                                try {
                                    statusSelectionsData.setAction(buttonsObject.getString("Action"));
                                }
                                catch (Exception e){

                                }

                                statusSelectionsDataArrayList.add(statusSelectionsData);

                            }

                        }

                    }
                    catch (Exception e){

                    }

                    // Set even when empty, replacing whatever buttons the object held.
                    fetchNotification.setStatusSelectionsData(statusSelectionsDataArrayList);

                    // The text comes from preferences, not from the JSON.
                    fetchNotification.setMessage(messageNot);
                    AppController.getInstance().fetchNotification=fetchNotification;
                    AppController.getInstance().showPopup3Btn();
                    return;

                }
                catch (Exception e){

                }
            }
            else {
                if (messageNot.length()>0){
                    FetchNotification messageNotification=new FetchNotification();
                    messageNotification.setMessage(messageNot);
                    messageNotification.setDate("");
                    messageNotification.setId(0L);

                    AppController.getInstance().fetchNotification=messageNotification;
                    AppController.getInstance().showPopup3Btn();
                    return;
                }
            }
        }

        // Reached only when no popup was shown, a JSON parse failure included; blanking the saved
        // fields stops the same notification from being read again.
        PronetAppData.savePreferences(mContext,"","","","","","");
    }

    @Override
    protected void onPause() {
        isActive = false;
        super.onPause();
    }
}
