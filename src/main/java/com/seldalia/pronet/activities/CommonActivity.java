/*
 * Shows one of many secondary screens inside a single activity. onCreate picks the fragment from
 * the launching intent, and createFragment sets the title and hands over ids read from the intent
 * or from the shared LoginUser and AppController data. The toolbar arrow routes through
 * onBackPressed, which turns leaving the nickname or profile screen into a save; the screen closes
 * only when the service answers, through saveNickName's callbacks or profileSaved. While in front,
 * a static listener and the isActive flag let incoming messages be saved to preferences and shown
 * through showNotiDialog. onResume closes the screen when the main screen has a pending tab.
 */
package com.seldalia.pronet.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.seldalia.pronet.R;
import com.seldalia.pronet.common.AppController;
import com.seldalia.pronet.fragments.BaseFragment;
import com.seldalia.pronet.fragments.CallListFragment;
import com.seldalia.pronet.fragments.CampaignDetailFragment;
import com.seldalia.pronet.fragments.ChangePasswordFragment;
import com.seldalia.pronet.fragments.CreditCardFragment;
import com.seldalia.pronet.fragments.CustomerServicesFragment;
import com.seldalia.pronet.fragments.EditNickNameFragment;
import com.seldalia.pronet.fragments.FavoriSystemsListFragment;
import com.seldalia.pronet.fragments.OpenCloseHoursReportFragment;
import com.seldalia.pronet.fragments.OpenCloseReportFragment;
import com.seldalia.pronet.fragments.ProfileFragment;
import com.seldalia.pronet.fragments.SSSFragment;
import com.seldalia.pronet.fragments.SignalReportFragment;
import com.seldalia.pronet.fragments.SignalStateFragment;
import com.seldalia.pronet.fragments.SystemDetailListFragment;
import com.seldalia.pronet.fragments.TechnicalServicesFragment;
import com.seldalia.pronet.fragments.UserListFragment;
import com.seldalia.pronet.fragments.ZoneListFragment;
import com.seldalia.pronet.network.model.Campaign;
import com.seldalia.pronet.network.model.FetchNotification;
import com.seldalia.pronet.network.model.LoginUser;
import com.seldalia.pronet.network.model.StatusSelectionsData;
import com.seldalia.pronet.network.model.Subscription;
import com.seldalia.pronet.network.request.UpdateSubscriptionDefinitionRequest;
import com.seldalia.pronet.network.response.BaseResponse;
import com.seldalia.pronet.network.retrofit.CallServiceMethod;
import com.seldalia.pronet.network.utilityclasses.PronetAppData;
import com.seldalia.pronet.network.utilityclasses.ServiceResultCode;
import com.seldalia.pronet.network.utilityclasses.UIInfoViewer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Hosts one screen in frameLayout under a toolbar with a back arrow. The FRAGMENTNAME extra names
 * the screen. The other extras are handed to the screen that reads them:
 * PARTITIONID and SUBID (partition and subscription ids as text) to the user, call, zone and
 * open/close hours lists; COUNT to the system detail (index into the user's subscription list),
 * to the campaign detail (index into the campaign list, -1 for LoginUser.campaign) and, when no
 * PARTITIONID is given, to the partition lists (the home screen's selected system slot);
 * SHOWPOPUP to customer services and credit cards.
 * While this screen is in front, its static listener lets incoming push messages be saved and
 * shown as a popup.
 */
public class CommonActivity extends BaseActivity {
    private Toolbar toolbar;
    /**
     * The screen built in onCreate, or null for an unknown name; onBackPressed checks its type to
     * decide whether Back saves first.
     */
    private BaseFragment fragment;
    /**
     * The subscription the user list is showing, reported by UserListFragment.
     */
    private Subscription userFragmentSelectedSub;
    /** Set by the first Back on the profile, which saves it; a later Back closes the screen. */
    private boolean profileSaving;
    /**
     * True only between onResume and onPause, and onStop clears it too; being static, it describes
     * whichever CommonActivity was resumed last.
     */
    public static boolean isActive;
    /**
     * Replaced by every onCreate, so it points at the newest instance.
     */
    public static NotificationCenterActivity.OnNotificationMessageListener notificationMessageListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_common);

        toolbar = findViewById(R.id.toolbar);
        // Must come before createFragment, so the setTitle calls made there reach this toolbar.
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // The arrow acts exactly like the hardware Back, including the save-before-leave paths.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // A missing or unknown FRAGMENTNAME leaves frameLayout empty with only the toolbar.
        fragment = createFragment(getIntent().getStringExtra("FRAGMENTNAME"));
        if (fragment != null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // Added without the back stack, so Back finishes the activity rather than removing the
            // fragment.
            ft.add(R.id.frameLayout, fragment);
            ft.commit();
        }

        // Static, so code outside this activity can deliver messages. Delivery may come from
        // another thread, so the work is posted to the UI thread. Preferences are saved first
        // because showNotiDialog reads the message back from them.
        notificationMessageListener = new NotificationCenterActivity.OnNotificationMessageListener() {
            @Override
            public void OnNotificationMessage(final String title, final String message, final String type,
                                              final String ids, final String imgUrl, final FetchNotification fetchNotification, final String json) {
                CommonActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PronetAppData.savePreferences(mContext, title, message, type, ids, imgUrl, json);

                        showNotiDialog(fetchNotification);
                    }
                });
            }
        };
    }

    /**
     * Builds the screen for a FRAGMENTNAME value, hands it its extras and sets the title. An
     * unknown name gives null and an empty screen.
     */
    private BaseFragment createFragment(String fragmentName) {
        // Null when the extra is absent; no title is set then.
        if (fragmentName == null) {
            return null;
        }
        Intent intent = getIntent();
        switch (fragmentName) {
            case "CustomerServicesFragment": {
                setTitle("Müşteri Hizmetleri");
                CustomerServicesFragment f = new CustomerServicesFragment();
                // These two screens get the activity itself, and SHOWPOPUP defaults to false when
                // the extra is absent.
                f.setParentActivity(this);
                f.setShowPopup(intent.getBooleanExtra("SHOWPOPUP", false));
                return f;
            }
            case "UserListFragment": {
                setTitle("Kullanıcılar");
                UserListFragment f = UserListFragment.newInstance("", "");
                // Null leaves the fragment's own partition choice in place.
                String[] ids = partitionExtras();
                if (ids != null) {
                    f.setPartitionId(ids[0], ids[1]);
                }
                return f;
            }
            case "OpenCloseReportFragment":
                setTitle("Açılış Kapanış Raporu");
                return new OpenCloseReportFragment();
            case "CallListFragment": {
                setTitle("Arama Listesi");
                CallListFragment f = new CallListFragment();
                String[] ids = partitionExtras();
                if (ids != null) {
                    f.setPartitionId(ids[0], ids[1]);
                }
                return f;
            }
            case "TechnicalServiceFragment":
                setTitle("Teknik Servis");
                return new TechnicalServicesFragment();
            case "SystemDetailFragment": {
                setTitle("Sistem Detayı");
                SystemDetailListFragment f = new SystemDetailListFragment();
                // COUNT defaults to 0, the first subscription of the logged-in user's list.
                int count = intent.getIntExtra("COUNT", 0);
                f.setSubscription(LoginUser.getInstance().data.getSubscription().get(count));
                return f;
            }
            case "ProfileFragment":
                setTitle("Profilim");
                return new ProfileFragment();
            case "OpenCloseHoursReportFragment": {
                setTitle("Açılış Kapanış Saatleri");
                OpenCloseHoursReportFragment f = OpenCloseHoursReportFragment.newInstance("", "");
                String[] ids = partitionExtras();
                if (ids != null) {
                    f.setPartitionId(ids[0], ids[1]);
                }
                return f;
            }
            case "CreditCardFragment": {
                setTitle("Kredi Kartlarım");
                CreditCardFragment f = new CreditCardFragment();
                f.setParentActivity(this);
                f.setShowPopup(intent.getBooleanExtra("SHOWPOPUP", false));
                return f;
            }
            case "CampaignDetailFragment": {
                setTitle("Kampanya Detayı");
                CampaignDetailFragment f = new CampaignDetailFragment();
                // -1 means the campaign is not in the loaded list; the sender left it in
                // LoginUser.campaign.
                int count = intent.getIntExtra("COUNT", -1);
                Campaign campaign = count != -1 ? LoginUser.getInstance().campaigns.get(count)
                        : LoginUser.getInstance().campaign;
                f.setValues(campaign, this);
                return f;
            }
            case "ZoneListFragment": {
                setTitle("Bölgeler");
                ZoneListFragment f = ZoneListFragment.newInstance("", "");
                String[] ids = partitionExtras();
                if (ids != null) {
                    f.setPartitionId(ids[0], ids[1]);
                }
                return f;
            }
            case "SignalStateFragment":
                setTitle("Sistem Durumu");
                return SignalStateFragment.newInstance("", "");
            case "SignalReportFragment":
                setTitle("Sinyal Raporu");
                return SignalReportFragment.newInstance("", "");
            case "SSS":
                setTitle("Sıkça Sorulan Sorular");
                return new SSSFragment();
            case "FavoriSystemsListFragment":
                setTitle("Sistemlerim");
                return new FavoriSystemsListFragment();
            case "EditNickNameFragment":
                setTitle("Rumuz Düzenle");
                return new EditNickNameFragment();
            case "ChangePasswordFragment":
                setTitle("Şifre Değiştir");
                return new ChangePasswordFragment();
            default:
                return null;
        }
    }

    /**
     * Partition and subscription ids for the partition lists: the PARTITIONID and SUBID extras
     * when given, otherwise the subscription in the home screen's slot COUNT (the favourites
     * first, as the home screen picks it), otherwise null, and the screen picks its own.
     */
    private String[] partitionExtras() {
        Intent intent = getIntent();
        // PARTITIONID wins over COUNT when both are given; SUBID is read as is and is null when
        // absent.
        if (intent.hasExtra("PARTITIONID")) {
            return new String[]{intent.getStringExtra("PARTITIONID"), intent.getStringExtra("SUBID")};
        }
        if (intent.hasExtra("COUNT")) {
            int count = intent.getIntExtra("COUNT", 0);
            Subscription subscription;
            // Example: with three favourites, COUNT 2 takes favSystems.get(2), while COUNT 3 falls
            // back to index 3 of the user's own subscription list.
            if (AppController.getInstance().favSystems != null && AppController.getInstance().favSystems.size() > count) {
                subscription = AppController.getInstance().favSystems.get(count);
            } else {
                subscription = LoginUser.getInstance().data.getSubscription().get(count);
            }
            // String concatenation turns the numeric ids into the text form setPartitionId takes.
            return new String[]{"" + subscription.getPartitionID(), "" + subscription.getSubscriptionID()};
        }
        return null;
    }

    public void setUserFragmentSelectedSub(Subscription userFragmentSelectedSub) {
        this.userFragmentSelectedSub = userFragmentSelectedSub;
    }

    /**
     * Leaving the nickname screen with a changed nickname or icon saves them first; the screen
     * closes once the service has answered.
     */
    @Override
    public void onBackPressed() {
        // isNeedSave is false when nothing changed, and Back then closes the screen normally.
        if (fragment instanceof EditNickNameFragment && ((EditNickNameFragment) fragment).isNeedSave()) {
            saveNickName((EditNickNameFragment) fragment);
            return;
        }
        // The profile is saved on leaving, as the nickname is: save() sends what was changed, and
        // the screen closes once it has been answered (profileSaved). Offline, it closes at once.
        if (fragment instanceof ProfileFragment && !profileSaving) {
            // Set before save() so the onBackPressed call from profileSaved, and any second Back,
            // reach super instead of saving again.
            profileSaving = true;
            ((ProfileFragment) fragment).save();
            // Online, the screen stays until profileSaved runs; offline, save() has still been
            // called and Back falls through.
            if (CallServiceMethod.getInstance().isConnected(mContext)) {
                return;
            }
        }
        super.onBackPressed();
    }

    /**
     * ProfileFragment's save has been answered: the screen closes, unless the PIN pad (which keeps
     * Back from closing it) or the fingerprint prompt was opened over it to finish the change.
     */
    public void profileSaved() {
        // A commit made just before is run now, so a dialog added in it can already be found by
        // tag.
        getFragmentManager().executePendingTransactions();
        if (getFragmentManager().findFragmentByTag(DIALOG_FRAGMENT_TAG) == null) {
            // profileSaving is already true here, so this Back closes the screen.
            onBackPressed();
        }
    }

    /**
     * Sends the new nickname and icon of the fragment's subscription. On success every copy of
     * that subscription (the user's list, the current subscription, the favourites) takes the new
     * values and the home list and system detail are refreshed. Offline, or whatever the answer,
     * the screen is closed afterwards.
     */
    private void saveNickName(final EditNickNameFragment editNickNameFragment) {
        // Offline, no request is made: a toast is shown and the screen closes with the old
        // nickname kept.
        if (!CallServiceMethod.getInstance().isConnected(mContext)) {
            UIInfoViewer.createToast(mActivity, "Lütfen internetinizi kontrol ediniz.");
            // super is called directly, so the override's save check is not entered again.
            super.onBackPressed();
            return;
        }

        final Subscription subscription = editNickNameFragment.getSubscription();
        final String nickname = editNickNameFragment.getAfter();
        final int iconId = editNickNameFragment.getAfterIcon();

        // 0 is sent when no customer information has been loaded.
        long userId = 0;
        if (LoginUser.getInstance().data != null && LoginUser.getInstance().data.getCustomerInfo() != null) {
            userId = LoginUser.getInstance().data.getCustomerInfo().getCustomerID();
        }

        UpdateSubscriptionDefinitionRequest request = new UpdateSubscriptionDefinitionRequest();
        request.setUserId(userId);
        request.setSubscriptionId(subscription.getSubscriptionID());
        request.setSubscriptionDefinition(nickname);
        request.setIconId(iconId);

        // Paired with dismissDialog, the first step of both callbacks.
        showDialog();
        AppController.getInstance().service.updateSubscriptionDefinition(request, new Callback<BaseResponse>() {
            @Override
            public void success(BaseResponse baseResponse, Response response) {
                dismissDialog();
                // Local copies change only on a SUCCESS status; any other answer still shows its
                // message and closes.
                if (baseResponse != null && baseResponse.getStatus() == ServiceResultCode.SUCCESS) {
                    applyNickName(subscription.getSubscriptionID(), nickname, iconId);
                }
                if (baseResponse != null) {
                    UIInfoViewer.createToast(mActivity, baseResponse.getMessage());
                }
                // CommonActivity.super skips this class's onBackPressed, so closing after the
                // answer cannot start another save.
                CommonActivity.super.onBackPressed();
            }

            @Override
            public void failure(RetrofitError error) {
                dismissDialog();
                try {
                    // getBodyAs throws when the body cannot be read as a BaseResponse, which lands
                    // in the catch below.
                    BaseResponse br = (BaseResponse) error.getBodyAs(BaseResponse.class);
                    // A 401 status in the body shows its data text. If the error message is null,
                    // toLowerCase in the next branch throws, and the catch, which checks for null
                    // first, shows the connection message.
                    if (br != null && br.getStatus() == 401) {
                        UIInfoViewer.createToast(mActivity, br.getData());
                    } else if (error.getMessage().toLowerCase().contains("certpathvalidatorexception")) {
                        UIInfoViewer.createToast(mActivity, "İnternet bağlantınızı kontrol ediniz.");
                    } else {
                        UIInfoViewer.createToast(mActivity, error.getMessage());
                    }
                } catch (Exception e) {
                    if (error.getMessage() == null || error.getMessage().toLowerCase().contains("certpathvalidatorexception")) {
                        UIInfoViewer.createToast(mActivity, "İnternet bağlantınızı kontrol ediniz.");
                    } else {
                        UIInfoViewer.createToast(mActivity, error.getMessage());
                    }
                }
                // The screen closes on failure too; the local copies keep their old nickname and
                // icon.
                CommonActivity.super.onBackPressed();
            }
        });
    }

    /**
     * Writes the saved nickname and icon into every held copy of the subscription, then refreshes
     * the home list now (when it is alive) and the system detail on its next resume.
     */
    private void applyNickName(long subscriptionId, String nickname, int iconId) {
        // The list holds references, so the setters below change the shared objects the other
        // screens read.
        ArrayList<Subscription> copies = new ArrayList<>();
        if (LoginUser.getInstance().data != null && LoginUser.getInstance().data.getSubscription() != null) {
            copies.addAll(LoginUser.getInstance().data.getSubscription());
        }
        if (LoginUser.getInstance().subscription != null) {
            copies.add(LoginUser.getInstance().subscription);
        }
        if (AppController.getInstance().favSystems != null) {
            copies.addAll(AppController.getInstance().favSystems);
        }
        for (Subscription s : copies) {
            // Matched by id, because the current subscription and the favourites may be separate
            // objects for the same subscription; an object listed twice is simply set twice.
            if (s.getSubscriptionID() == subscriptionId) {
                s.setSubscriptionDefinition(nickname);
                s.setIconId(iconId);
            }
        }

        SystemDetailListFragment.needRefresh = true;
        AppController.getInstance().needRefresh = true;
        // Without a live adapter, only the two flags carry the change.
        if (AppController.getInstance().getHomeRcyclerViewAdapter() != null) {
            AppController.getInstance().getHomeRcyclerViewAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onStop() {
        // Cleared on both pause and stop so isActive is false as soon as another screen covers
        // this one.
        isActive = false;
        super.onStop();
    }

    @Override
    public void onResume() {
        isActive = true;
        super.onResume();

        // A pending tab for the main screen (set before going back from a hosted screen or a
        // notification) closes this screen on resume, so the main screen comes up on that tab.
        // Detail pages a list added on top are dropped first, so back closes the screen itself.
        if (MainActivity.openTab != -1) {
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, not just the top one.
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            // This Back goes through the override, so a pending nickname change or the profile is
            // saved before the screen closes.
            onBackPressed();
        }

        String assistToken = PronetAppData.getAssistToken(mContext);
        // A non-empty stored token opens the assist box on every resume, with the stored service
        // and storage endpoints.
        if (assistToken != null && !assistToken.equals("")) {
            String serviceEndpoint = PronetAppData.getServiceEndpoint(mContext);
            String storageEndpoint = PronetAppData.getStorageEndpoint(mContext);

            openAssistBoxActivity(mContext, storageEndpoint, serviceEndpoint, assistToken);
        }
    }

    @Override
    protected void onPause() {
        isActive = false;
        super.onPause();
    }

    /**
     * Same three paths as the other screens: a notification with an id of 0 or more is shown as
     * given; otherwise the saved JSON is parsed into it; otherwise a bare saved message becomes a
     * notification with id 0. Preferences are cleared only when nothing was shown.
     */
    private void showNotiDialog(FetchNotification fetchNotification) {
        try {
            // A popup already open is cancelled before a new one; an exception here, such as a
            // dialog not yet created, is ignored.
            if (gcmDialog.isShowing())
                gcmDialog.cancel();
        } catch (Exception e) {

        }

        String messageNot = PronetAppData.getMessageNot(mContext);
        String json = PronetAppData.getJson(mContext);

        // urlForMove is stored whenever present, whichever path below shows the popup.
        if (fetchNotification != null && fetchNotification.getUrlForMove() != null) {
            AppController.getInstance().urlForMove = fetchNotification.getUrlForMove();
        }

        // A null or negative id sends the notification on to the saved-JSON path.
        if (fetchNotification != null && fetchNotification.getId() != null && fetchNotification.getId() >= 0) {
            AppController.getInstance().fetchNotification = fetchNotification;
            AppController.getInstance().showPopup3Btn();
            return;
        }

        if (json != null && json.length() > 0) {
            // A notification without a usable id is filled in rather than replaced, so its other
            // fields stay.
            if (fetchNotification == null) {
                fetchNotification = new FetchNotification();
            }
            try {
                // Invalid JSON jumps to the outer catch and on to clearing the preferences; the
                // bare-message path is not tried, as it is the else branch.
                JSONObject jsonObject = new JSONObject(json);

                try {
                    // Each field is read in its own try, so a missing key leaves only that field
                    // unset and parsing goes on.
                    fetchNotification.setId(jsonObject.getLong("notificationId"));
                } catch (Exception e) {

                }

                try {
                    JSONObject relatedData = jsonObject.getJSONObject("relatedData");
                    try {
                        fetchNotification.setCompanyId(relatedData.getLong("companyId"));
                    } catch (Exception e) {

                    }
                    try {
                        fetchNotification.setSubscriptionId(relatedData.getLong("subscriptionId"));
                    } catch (Exception e) {

                    }
                    // partitionId is read last in this block, so its absence skips only itself; a
                    // missing relatedData object skips all three.
                    fetchNotification.setPartitionId(relatedData.getLong("partitionId"));
                } catch (Exception e) {

                }

                // Button keys are capitalised, unlike the top-level keys.
                ArrayList<StatusSelectionsData> statusSelectionsDataArrayList = new ArrayList<>();
                try {
                    JSONArray buttons = jsonObject.getJSONArray("buttons");
                    // An entry that is not an object ends the loop, keeping the buttons read
                    // before it.
                    for (int i = 0; i < buttons.length(); i++) {
                        StatusSelectionsData statusSelectionsData = new StatusSelectionsData();
                        JSONObject buttonsObject = buttons.getJSONObject(i);
                        try {
                            statusSelectionsData.setId(buttonsObject.getLong("Id"));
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
                        statusSelectionsDataArrayList.add(statusSelectionsData);
                    }
                } catch (Exception e) {

                }
                // Set even when empty, as happens when the JSON has no buttons array.
                fetchNotification.setStatusSelectionsData(statusSelectionsDataArrayList);

                // The message comes from saved preferences, not from the JSON.
                fetchNotification.setMessage(messageNot);
                AppController.getInstance().fetchNotification = fetchNotification;
                AppController.getInstance().showPopup3Btn();
                return;
            } catch (Exception e) {

            }
        } else if (messageNot != null && messageNot.length() > 0) {
            FetchNotification messageNotification = new FetchNotification();
            messageNotification.setMessage(messageNot);
            messageNotification.setDate("");
            // Date is empty and id is 0 because a bare saved message carries neither.
            messageNotification.setId(0L);

            AppController.getInstance().fetchNotification = messageNotification;
            AppController.getInstance().showPopup3Btn();
            return;
        }

        // Reached when nothing was saved or the JSON failed to parse.
        PronetAppData.savePreferences(mContext, "", "", "", "", "", "");
    }
}
