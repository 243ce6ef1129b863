/*
 * Runs the signed-in home screen. It links a four-page ViewPager (home, account summary,
 * references, settings) to a TabLayout, builds a per-tab options menu with an unread-notification
 * badge, and opens popups for adding a reference, picking a city and emailing invoices. Each page
 * change updates the title, tab icons and menu, and logs how long the page being left was shown,
 * using that fragment's onResumeDate and sendJson. Notification payloads reach
 * notificationMessageListener, are written to preferences, and are read back by showNotiDialog,
 * which routes them to a popup, a campaign screen or a typed dialog. Every server call goes
 * through AppController's Retrofit service and stores its results in the shared LoginUser
 * singleton or the static cities list.
 */
package com.seldalia.pronet.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.seldalia.pronet.R;
import com.seldalia.pronet.adapter.ChooseTypeListAdapter;
import com.seldalia.pronet.common.AppController;
import com.seldalia.pronet.components.AutoResizeTextView;
import com.seldalia.pronet.components.SCSystemUtilities;
import com.seldalia.pronet.dialogs.PopUpCampaignActivity;
import com.seldalia.pronet.fragments.HomeListFragment;
import com.seldalia.pronet.fragments.InvoiceFragment;
import com.seldalia.pronet.fragments.ReferencesFragment;
import com.seldalia.pronet.fragments.SettingsFragment;
import com.seldalia.pronet.network.model.AccountInfo;
import com.seldalia.pronet.network.model.AccountSummary;
import com.seldalia.pronet.network.model.Campaign;
import com.seldalia.pronet.network.model.City;
import com.seldalia.pronet.network.model.EnteredReference;
import com.seldalia.pronet.network.model.FetchNotification;
import com.seldalia.pronet.network.model.LoginUser;
import com.seldalia.pronet.network.model.StatusSelectionsData;
import com.seldalia.pronet.network.request.CampaignRequest;
import com.seldalia.pronet.network.request.SendInvoiceRequest;
import com.seldalia.pronet.network.request.SendMailRequest;
import com.seldalia.pronet.network.request.SetReferenceRequest;
import com.seldalia.pronet.network.request.UserIdRequest;
import com.seldalia.pronet.network.response.BaseResponse;
import com.seldalia.pronet.network.response.CampaignResponse;
import com.seldalia.pronet.network.response.FetchNotificationResponse;
import com.seldalia.pronet.network.response.GetCityListResponse;
import com.seldalia.pronet.network.retrofit.CallServiceMethod;
import com.seldalia.pronet.network.utilityclasses.PronetAppData;
import com.seldalia.pronet.network.utilityclasses.ServiceResultCode;
import com.seldalia.pronet.network.utilityclasses.UIInfoViewer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MainActivity extends BaseActivity implements View.OnClickListener, HomeListFragment.OnFragmentInteractionListener, ActivityCompat.OnRequestPermissionsResultCallback {
    public static notificationListener notificationListener;
    /**
     * Static, so a caller needs no reference to the activity. onCreate overwrites it, so it points
     * at the most recently created MainActivity, and nothing in this class clears it when that
     * instance stops.
     */
    public static OnNotificationMessageListener notificationMessageListener;
    /**
     * Set true in onCreate and onResume and false in onPause and onStop, so it reads true only
     * while this screen is in the foreground.
     */
    public static boolean isActive;
    /**
     * Page index to jump to on the next onResume; -1 means none. onResume sets it back to -1 after
     * the jump, and opening the notification center sets it to -1 first.
     */
    public static int openTab = -1;
    /**
     * Filled by callCities from the getCityList response. It becomes an empty list when a
     * successful response has no data, and stays null until the first successful response.
     */
    public static ArrayList<City> cities;
    private static final int REQUEST_SCAN = 100;
    private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 100;
    private static final String[] PROJECTION = {
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER
    };
    /**
     * Built in setupViewPager. The tab-change logic reads each fragment's onResumeDate and
     * sendJson, and addReference reloads referencesFragment after a save succeeds.
     */
    public HomeListFragment homeListFragment;
    public InvoiceFragment invoiceFragment;
    public ReferencesFragment referencesFragment;
    private MenuItem creditCardItem;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Index of the page that was selected before the current change. onPageSelected logs the stay
     * on that page and only then moves this value to the new position.
     */
    private int beforeTab = 0;
    /**
     * Points at the same object as activity and this. setupViewPager fills it if it is still null
     * and hands it to invoiceFragment.
     */
    private MainActivity mainActivity;
    private boolean first = false;
    /**
     * The reference form popup. onPause does not dismiss it; instead it sets
     * AppController.backPressed while the form is showing.
     */
    private PopupWindow addReferencePW;
    private MainActivity activity;
    private Context context;
    private PopupWindow cityListPW;
    private EditText nameET;
    private EditText phoneET;
    private View referenceV;
    private Uri uriContact;
    /**
     * City text chosen in the city popup. It is reset to "0" each time the reference form opens,
     * and SCSystemUtilities.getCity turns it into the id that must be above 0 before the form can
     * be submitted.
     */
    private String selectedCity;
    private PopupWindow mailPW;
    private SettingsFragment settingsFragment;
    private MenuItem ccBtn;
    /**
     * Badge view inside the notification menu item's action view. It is looked up again each time
     * the menu is built, and setupBadge does nothing while it is null.
     */
    TextView textCartItemCount;


    /**
     * Steps run in a fixed order: the pager and its four fragments are built before the tabs are
     * attached, then the page listener and the notification listener are installed. After that,
     * any payload already stored in preferences is shown through showNotiDialog, with a fresh
     * FetchNotification for the JSON branch to fill. Last, the unread count is fetched only if it
     * still holds its never-loaded value.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_main_tab);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // context and activity both alias this; the callbacks and dialogs below use them.
        context = this;
        activity = this;

        getSupportActionBar();

        isActive = true;
        mainActivity = this;

        // setupViewPager must run before tabLayout.setupWithViewPager, because the tabs are
        // created from the adapter's four pages and the getTabAt(0..3) calls below need them to
        // exist.
        viewPager = findViewById(R.id.viewpager);
        if (viewPager != null) {
            setupViewPager(viewPager);
        }
        // A failure while logging the event is caught, so it cannot stop onCreate.
        try{
            // Logging with Facebook SDK
            AppEventsLogger logger = AppEventsLogger.newLogger(mContext);
            logger.logEvent("Login Success");
        }catch(Exception ex){}

        // Starts the city request now. Its result arrives asynchronously in the static cities list
        // and does not block the rest of onCreate.
        callCities();


        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Tab 0 starts with its full icon, and the other three use the dimmed _opa variants.
        // onPageSelected applies the same scheme to whichever page is selected.
        tabLayout.getTabAt(0).setIcon(R.drawable.ic_home);
        tabLayout.getTabAt(1).setIcon(R.drawable.ic_invoice_opa);
        tabLayout.getTabAt(2).setIcon(R.drawable.ic_laptop_opa);
        tabLayout.getTabAt(3).setIcon(R.drawable.ic_settings_work_tool_opa);

        // With four pages, a limit of 3 keeps every other page alive from any position. The
        // fragments, and the onResumeDate values the logging reads, therefore survive tab
        // switches.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The app bar is re-expanded on each page change so that the title set below is
                // visible.
                AppBarLayout appBarLayout = findViewById(R.id.appbar);
                appBarLayout.setExpanded(true, true);

                // All four icons are reset to their unselected variants first; the branch below
                // then swaps in the full icon for the selected page only.
                tabLayout.getTabAt(0).setIcon(R.drawable.ic_home_op);
                tabLayout.getTabAt(1).setIcon(R.drawable.ic_invoice_opa);
                tabLayout.getTabAt(2).setIcon(R.drawable.ic_laptop_opa);
                tabLayout.getTabAt(3).setIcon(R.drawable.ic_settings_work_tool_opa);
                if (position == 0) {
                    // Falls back to the bare greeting when the login data, the customer info or
                    // the name is missing.
                    if (LoginUser.getInstance().data != null && LoginUser.getInstance().data.getCustomerInfo() != null && LoginUser.getInstance().data.getCustomerInfo().getCustomerName() != null) {
                        MainActivity.this.setTitle("Hoşgeldiniz , " + LoginUser.getInstance().data.getCustomerInfo().getCustomerName());
                    } else {
                        MainActivity.this.setTitle("Hoşgeldiniz ");
                    }

                    tabLayout.getTabAt(0).setIcon(R.drawable.ic_home);
                } else if (position == 1) {
                    MainActivity.this.setTitle("Hesap Özeti");
                    tabLayout.getTabAt(1).setIcon(R.drawable.ic_invoice);
                } else if (position == 2) {
                    MainActivity.this.setTitle("Tavsiyelerim");
                    tabLayout.getTabAt(2).setIcon(R.drawable.ic_laptop);
                } else if (position == 3) {
                    MainActivity.this.setTitle("Ayarlar");
                    // The settings page reloads its mail settings each time its tab is selected.
                    settingsFragment.reloadMailSettings();
                    tabLayout.getTabAt(3).setIcon(R.drawable.ic_settings_work_tool);
                }
                // Logs the stay on the page being left. A branch runs only if the user moved to a
                // different page and that fragment has recorded when it was shown. Each branch
                // takes whole seconds since onResumeDate and logs only stays of 3 seconds or more:
                // 2999 ms divides down to 2 and is skipped, while 5000 ms gives 5 and is logged.
                // The label reads like "0 ->2".
                if (beforeTab == 0) {
                    if (position != 0 && homeListFragment != null && homeListFragment.onResumeDate != null) {
                        String json = "";
                        if (homeListFragment != null && homeListFragment.hrv != null && homeListFragment.hrv.sendJson != null)
                            json = homeListFragment.hrv.sendJson;

                        String tabChange = beforeTab + " ->" + position;

                        // Integer division drops the milliseconds, so the check below needs a full
                        // 3000 ms.
                        long seconds = (new Date().getTime() - homeListFragment.onResumeDate.getTime()) / 1000;
                        if (seconds >= 3) {


                            // Partition and subscription ids default to 0 when the user has no
                            // subscription, and callLog receives them as strings.
                            long partitionId = 0;
                            if (LoginUser.getInstance().subscription != null && LoginUser.getInstance().subscription.getPartitionID() != null)
                                partitionId = LoginUser.getInstance().subscription.getPartitionID();
                            long subscriptionId = 0;
                            if (LoginUser.getInstance().subscription != null)
                                subscriptionId = LoginUser.getInstance().subscription.getSubscriptionID();

                            new SCSystemUtilities().callLog("GetPartitionInfo", json, "Tab Değişti " + tabChange, "0", "" + partitionId, "" + subscriptionId);
                        }

                        // Resetting onResumeDate restarts the stay timer whether or not this visit
                        // was long enough to log.
                        homeListFragment.onResumeDate = new Date();
                    }

                } else if (beforeTab == 1) {
                    if (position != 1 && invoiceFragment != null && invoiceFragment.onResumeDate != null) {
                        String json = "";
                        if (invoiceFragment != null && invoiceFragment.sendJson != null)
                            json = invoiceFragment.sendJson;

                        String tabChange = beforeTab + " ->" + position;

                        long seconds = (new Date().getTime() - invoiceFragment.onResumeDate.getTime()) / 1000;
                        if (seconds >= 3) {
                            // The company id comes from LoginUser.accountInfo, or is an empty
                            // string when none is set. Partition and subscription are sent as "0".
                            new SCSystemUtilities().callLog("getAccountSummary", json, "Tab Değişti " + tabChange, "" + (LoginUser.getInstance().accountInfo != null ? LoginUser.getInstance().accountInfo.getCompanyID() : ""), "" + "0", "" + "0");
                        }

                        invoiceFragment.onResumeDate = new Date();
                    }

                } else if (beforeTab == 2) {
                    if (position != 2 && referencesFragment != null && referencesFragment.onResumeDate != null) {
                        String json = "";
                        if (referencesFragment != null && referencesFragment.sendJson != null)
                            json = referencesFragment.sendJson;

                        String tabChange = beforeTab + " ->" + position;

                        long seconds = (new Date().getTime() - referencesFragment.onResumeDate.getTime()) / 1000;
                        if (seconds >= 3) {
                            // Here the company id comes from the first entry of the login account
                            // list, or 0 when that list is empty.
                            new SCSystemUtilities().callLog("getCustomerReferenceList", json, "Tab Değişti " + tabChange, "" + (LoginUser.getInstance().data.getAccountInfo().size() > 0 ? LoginUser.getInstance().data.getAccountInfo().get(0).getCompanyID() : 0), "" + "0", "" + "0");
                        }

                        referencesFragment.onResumeDate = new Date();
                    }

                } else if (beforeTab == 3) {
                    // Leaving settings writes two log entries with the same tab label, one for
                    // each JSON the fragment keeps. Partition and subscription ids come from the
                    // fragment's own subscription, not from LoginUser.
                    if (position != 3 && settingsFragment != null && settingsFragment.onResumeDate != null) {
                        String json = "";
                        String json2 = "";
                        if (settingsFragment != null && settingsFragment.sendJson != null)
                            json = settingsFragment.sendJson;
                        if (settingsFragment != null && settingsFragment.sendJson2 != null)
                            json2 = settingsFragment.sendJson2;

                        String tabChange = beforeTab + " ->" + position;

                        long seconds = (new Date().getTime() - settingsFragment.onResumeDate.getTime()) / 1000;
                        if (seconds >= 3) {

                            long partitionId = 0;
                            if (settingsFragment != null && settingsFragment.getSubscription() != null && settingsFragment.getSubscription().getPartitionID() != null)
                                partitionId = settingsFragment.getSubscription().getPartitionID();
                            long subscriptionId = 0;
                            if (settingsFragment != null && settingsFragment.getSubscription() != null)
                                subscriptionId = settingsFragment.getSubscription().getSubscriptionID();

                            long companyId = 0;
                            if (LoginUser.getInstance().data.getAccountInfo().size() > 0) {
                                companyId = LoginUser.getInstance().data.getAccountInfo().get(0).getCompanyID();
                            }

                            new SCSystemUtilities().callLog("getApplicationConfigurations", json, "Tab Değişti " + tabChange, "" + companyId, "" + "0", "" + "0");
                            new SCSystemUtilities().callLog("getApplicationConfigurationsForMail", json2, "Tab Değişti " + tabChange, "" + companyId, "" + partitionId, "" + subscriptionId);
                        }

                        settingsFragment.onResumeDate = new Date();
                    }

                }


                // The new position is recorded only after logging, so the branch above still saw
                // the page being left. invalidateOptionsMenu then makes onPrepareOptionsMenu
                // rebuild the menu for the new tab.
                beforeTab = position;
                invalidateOptionsMenu();
            }

            @Override
            public void onPageScrollStateChanged(int state) {


            }
        });

        //region notificationMessageListener
        notificationMessageListener = new OnNotificationMessageListener() {
            @Override
            public void OnNotificationMessage(final String title, final String msg, final String type, final String ids, final String imgUrl, final FetchNotification fetchNotification, final String json) {
                // The work is posted to the UI thread so the listener can be called from any
                // thread. The payload is saved first because showNotiDialog reads it back from
                // preferences; only fetchNotification is passed to it directly.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PronetAppData.savePreferences(mContext, title, msg, type, ids, imgUrl, json);
                        showNotiDialog(fetchNotification);
                    }
                });
            }
        };
        //endregion notificationMessageListener

        showNotiDialog(new FetchNotification());
        // -1 marks an unread count that was never loaded, so only then is the server asked. A
        // completed fetchNotification response replaces it with 0 or more.
        if(LoginUser.getInstance().mCartItemCount==-1)
            fetchNotification();
    }

    /**
     * The order of the addFragment calls fixes the page indexes that onPageSelected,
     * showNotiDialog and openTab rely on: 0 home, 1 account summary, 2 references, 3 settings.
     * Titles are passed, but getPageTitle returns an empty string, so the tabs show only icons.
     */
    private void setupViewPager(ViewPager viewPager) {
       homeListFragment = new HomeListFragment();
       referencesFragment = new ReferencesFragment();
        invoiceFragment = new InvoiceFragment();
        settingsFragment = new SettingsFragment();
        if (mainActivity == null) {
            mainActivity = this;
        }
        // invoiceFragment gets this activity before the adapter attaches it.
        invoiceFragment.setMainActivity(mainActivity);

        Adapter adapter = new Adapter(getSupportFragmentManager(), this);
        adapter.addFragment(homeListFragment, "Ana Sayfa");
        adapter.addFragment(invoiceFragment, "Hesap Özeti");
        adapter.addFragment(referencesFragment, "");
        adapter.addFragment(settingsFragment, "Ayarlar");
        viewPager.setAdapter(adapter);
    }

    /**
     * On the account summary and references tabs nothing is inflated here; onPrepareOptionsMenu
     * adds those tabs' menus each time it runs. Other tabs get menu_home. The badge hookup then
     * runs on whatever was inflated. When the menu has no notificationCenterBtn, the exception
     * from the lookup is caught and the badge stays unbound.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        int tabId = tabLayout.getSelectedTabPosition();
        if (tabId == 1 || tabId == 2) {

        } else {
            menuInflater.inflate(R.menu.menu_home, menu);

        }

        try {
            MenuItem alertMenuItem = menu.findItem(R.id.notificationCenterBtn);

            View rootView = MenuItemCompat.getActionView(alertMenuItem);
            textCartItemCount = rootView.findViewById(R.id.cart_badge);
            setupBadge();

            // A custom action view does not trigger onOptionsItemSelected on its own, so its
            // clicks are forwarded here by hand.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOptionsItemSelected(alertMenuItem);
                }
            });

        } catch (Exception ex) {

        }
        return true;
    }

    /**
     * Mirrors LoginUser.mCartItemCount on the launcher icon through ShortcutBadger and on the menu
     * badge. Zero or a negative count, including the -1 never-loaded value, hides the badge and
     * clears the icon count. The badge text is capped at 999, so a count of 1234 shows 999 while
     * the launcher receives 1234. Visibility is changed only when it differs from the current
     * state.
     */
    private void setupBadge() {

        if (textCartItemCount != null) {
            if (LoginUser.getInstance().mCartItemCount <= 0) {
                ShortcutBadger.applyCount(mContext, 0);
                if (textCartItemCount.getVisibility() != View.GONE) {
                    textCartItemCount.setVisibility(View.GONE);
                }
            } else {
                ShortcutBadger.applyCount(mContext, LoginUser.getInstance().mCartItemCount);
                textCartItemCount.setText(String.valueOf(Math.min(LoginUser.getInstance().mCartItemCount, 999)));
                if (textCartItemCount.getVisibility() != View.VISIBLE) {
                    textCartItemCount.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Runs before each display and after each invalidateOptionsMenu. Tab 1 inflates
     * menu_accountsum and shows the credit card item only when LoginUser.checkCreditCard is set.
     * Tab 2 inflates menu_plus2. Other tabs only toggle ccBtn among the menu_home items from
     * onCreateOptionsMenu. The badge is then bound again so that textCartItemCount points at the
     * current menu's view.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        int tabId = tabLayout.getSelectedTabPosition();

        if (tabId == 1) {
            menuInflater.inflate(R.menu.menu_accountsum, menu);

            creditCardItem = menu.findItem(R.id.creditCardBtn);
            if (creditCardItem != null)
                creditCardItem.setVisible(LoginUser.getInstance().checkCreditCard);
        } else if (tabId == 2) {


            menuInflater.inflate(R.menu.menu_plus2, menu);

        } else {

            ccBtn = menu.findItem(R.id.ccBtn);
            if (ccBtn != null)
                ccBtn.setVisible(LoginUser.getInstance().checkCreditCard);

        }

        try {
            MenuItem alertMenuItem = menu.findItem(R.id.notificationCenterBtn);

            View rootView = MenuItemCompat.getActionView(alertMenuItem);
            textCartItemCount = rootView.findViewById(R.id.cart_badge);
            setupBadge();

            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOptionsItemSelected(alertMenuItem);
                }
            });

        } catch (Exception ex) {

        }
        return true;
    }

    /**
     * Each handled item returns true, except plusBtn: it opens the reference form and then returns
     * the superclass result. Items not listed here go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.profileBtn) {
            Intent intent = new Intent(this, CommonActivity.class);
            intent.putExtra("FRAGMENTNAME", "ProfileFragment");
            this.startActivity(intent);
            return true;
        }

        if (id == R.id.sssBtn) {
            Intent intent = new Intent(this, CommonActivity.class);
            intent.putExtra("FRAGMENTNAME", "SSS");
            this.startActivity(intent);
            return true;
        }

        if (id == R.id.action_tech) {
            PronetAppData pad = new PronetAppData();
            // The action_tech item signs the user out through PronetAppData.logout with this
            // activity and context.
            pad.logout(2, activity, context, false, "");
            return true;
        }
        else if (id == R.id.plusBtn) {
            showPopupReferenceAdd();
        }
        else if (id == R.id.creditCardBtn || id == R.id.ccBtn)
        {
            showCreditCards();
            return true;
        }
        else if (id == R.id.notificationCenterBtn)
        {
            // Clears any pending tab jump, so onResume leaves the current page as it is on return
            // from the notification center.
            openTab = -1;
            startActivity(new Intent(this,NotificationCenterActivity.class));
            return true;
        }
        else if (id == R.id.mailBtn)
        {
            showPopupMailPW(null);
            return true;
        }


        return super.onOptionsItemSelected(item);

    }

    /**
     * Opens CommonActivity with the screen name in the FRAGMENTNAME extra, the same route the
     * profile and FAQ items use.
     */
    private void showCreditCards() {
        Intent intent = new Intent(this, CommonActivity.class);
        intent.putExtra("FRAGMENTNAME", "CreditCardFragment");
        this.startActivity(intent);

    }

    /**
     * Builds a new full-screen, focusable form on every call. selectedCity is reset so that a
     * previous choice does not carry over. The phone field is pre-filled with "0", which is why
     * the phone check below needs more than one character.
     */
    public void showPopupReferenceAdd() {
        selectedCity = "0";
        final View v = findViewById(R.id.frameLayout);
        referenceV = getLayoutInflater().inflate(R.layout.popup_add_reference, null);
        addReferencePW = new PopupWindow(referenceV, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addReferencePW.setFocusable(true);

        int[] location = new int[2];

        v.getLocationOnScreen(location);
        addReferencePW.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);


        final Button systemsBtn = referenceV.findViewById(R.id.systemsBtn);
        final Button cityBtn = referenceV.findViewById(R.id.cityBtn);
        final AutoResizeTextView cityTV = referenceV.findViewById(R.id.cityTV);
        nameET = referenceV.findViewById(R.id.nameET);
        phoneET = referenceV.findViewById(R.id.phoneET);
        phoneET.setText("0");
        final EditText detailET = referenceV.findViewById(R.id.detailTV);

        final Button addBtn = referenceV.findViewById(R.id.addBtn);
        final Button cancelBtn = referenceV.findViewById(R.id.cancelBtn);

        systemsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addReferenceFromAddressBook();
            }
        });

        cityBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupCityAdd(referenceV);
            }
        });

        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order and stop at the first failure with a toast: a name is
                // present, the phone goes beyond the pre-filled digit, the phone is exactly 11
                // characters after SCSystemUtilities.editPhoneNumber, and the city id is above 0.
                if(nameET.getText().length()<=0)
                {
                    //isim soyisim giriniz
                    UIInfoViewer.createToast(mActivity, "İsim soyisim giriniz.");
                    return;
                }
                if(phoneET.getText().length()<=1)
                {
                    //telefon giriniz
                    UIInfoViewer.createToast(mActivity, "Telefon giriniz.");
                    return;
                }

                SCSystemUtilities scSystemUtilities = new SCSystemUtilities();
                String phone = scSystemUtilities.editPhoneNumber(phoneET.getText().toString());

                // The normalised number is written back into the field, so the length check and
                // the substrings below read the normalised text.
                phoneET.setText(phone);

                if(phoneET.getText().length()!=11)
                {
                    //telefon doğru değil 11 hane 05 ile
                    UIInfoViewer.createToast(mActivity, "11 haneli telefon giriniz.(05XX XXX XXXX)");
                    return;
                }

                long id = SCSystemUtilities.getCity(selectedCity);
                if(id<=0)
                {
                    UIInfoViewer.createToast(mActivity, "Şehir seçiniz.");
                    return;
                }

                // User and company ids default to 0 when login data is missing. The company id is
                // taken from the first account in the list.
                long uID = 0;
                if(LoginUser.getInstance().data!=null&&LoginUser.getInstance().data.getCustomerInfo()!=null&&LoginUser.getInstance().data.getCustomerInfo().getCustomerID()>0)
                    uID = LoginUser.getInstance().data.getCustomerInfo().getCustomerID();
                long cID = 0;
                if(LoginUser.getInstance().data!=null&&LoginUser.getInstance().data.getAccountInfo()!=null&&LoginUser.getInstance().data.getAccountInfo().size()>0)
                    cID = LoginUser.getInstance().data.getAccountInfo().get(0).getCompanyID();


                EnteredReference sendReference = new EnteredReference();
                sendReference.setTitle(nameET.getText().toString());
                // The 11-digit number is split after its leading digit: characters 1 to 3 form the
                // code and the rest form the number. For example, "05321234567" gives code "532"
                // and number "1234567".
                sendReference.setPhoneCode(phoneET.getText().toString().substring(1,4));
                sendReference.setPhoneNumber(phoneET.getText().toString().substring(4,phoneET.getText().toString().length()));
                sendReference.setCompanyID(cID);

                SetReferenceRequest setCustomerReferenceRequest = new SetReferenceRequest();
                // getCity is called again on the same selectedCity to fill the request's city id,
                // next to the single reference built above.
                setCustomerReferenceRequest.setCityId(SCSystemUtilities.getCity(selectedCity));
                setCustomerReferenceRequest.setUserId(uID);
                ArrayList<EnteredReference> enteredReferences = new ArrayList<>();
                enteredReferences.add(sendReference);
                setCustomerReferenceRequest.setReferences(enteredReferences);




                addReference(setCustomerReferenceRequest);

            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PronetAppData data = new PronetAppData();
                // Cancelling calls PronetAppData.storeCreditCard with the context before closing
                // the form.
                data.storeCreditCard(mContext);
                addReferencePW.dismiss();
            }
        });

    }

    /**
     * When offline, only a toast is shown and nothing is sent. Otherwise a progress dialog is
     * shown, and the callback closes both the dialog and the form whatever the status. Only a
     * SUCCESS status reloads the references list through referencesFragment.getReferences(true);
     * any other status asks the user to edit the details and try again.
     */
    private void addReference(SetReferenceRequest setCustomerReferenceRequest) {
        if (!CallServiceMethod.getInstance().isConnected(mContext)) {
            UIInfoViewer.createToast(mActivity, "Lütfen internetinizi kontrol ediniz.");
            return;
        }
        mActivity.showDialog();

        AppController.getInstance().service.setCustomerReference(setCustomerReferenceRequest, new Callback<BaseResponse>() {
            @Override
            public void success(BaseResponse baseResponse, Response response) {
                mActivity.dismissDialog();
                addReferencePW.dismiss();
                if (baseResponse.getStatus() == ServiceResultCode.SUCCESS) {
                    UIInfoViewer.createToast(mActivity, baseResponse.getMessage());
                    referencesFragment.getReferences(true);
                } else {
                    UIInfoViewer.createToast(mActivity, "Lütfen bilgileri düzenleyip tekrar tavsiye oluşturunuz");
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                mActivity.dismissDialog();
                try {

                    // Failure handling used by every request here: a 401 body shows its data text,
                    // a message mentioning certpathvalidatorexception shows the connection hint,
                    // and any other message is shown as is. If reading the body throws, or the
                    // message is null and toLowerCase fails, the catch makes the same choice with
                    // a null check and treats null as a connection problem.
                    BaseResponse response = (BaseResponse) retrofitError.getBodyAs(BaseResponse.class);
                    if (response != null && response.getStatus() == 401) {
                        UIInfoViewer.createToast(mActivity, response.getData());
                    } else {
                        if(retrofitError.getMessage().toLowerCase().contains("certpathvalidatorexception")) {
                            UIInfoViewer.createToast(mActivity, "İnternet bağlantınızı kontrol ediniz.");
                        } else {
                            UIInfoViewer.createToast(mActivity, retrofitError.getMessage());
                        }
                    }
                } catch (Exception ex) {

                    if(retrofitError.getMessage() == null || retrofitError.getMessage().toLowerCase().contains("certpathvalidatorexception")) {
                        UIInfoViewer.createToast(mActivity, "İnternet bağlantınızı kontrol ediniz.");
                    } else {
                        UIInfoViewer.createToast(mActivity, retrofitError.getMessage());
                    }
                }

            }
        });
    }

    /**
     * The adapter gets the popup and the current selection. The chosen value is read only in the
     * dismiss listener, so it applies however the popup closes, including the cancel button and
     * onPause. An empty selectedType leaves selectedCity and its label unchanged, so cancelling
     * keeps the earlier city.
     */
    private void showPopupCityAdd(final View v) {

        final View parentV = findViewById(R.id.frameLayout);

        View popupView = getLayoutInflater().inflate(R.layout.popup_subs_list, null);

        cityListPW = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        ListView mainCatLV = popupView.findViewById(R.id.subsListLV);
        final ChooseTypeListAdapter adapter = new ChooseTypeListAdapter(mContext, SCSystemUtilities.citys(), cityListPW, selectedCity);
        mainCatLV.setAdapter(adapter);

        cityListPW.setFocusable(true);

        cityListPW.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                final AutoResizeTextView cityTV = v.findViewById(R.id.cityTV);
                if (adapter.selectedType.length() > 0) {
                    selectedCity = adapter.selectedType;
                    cityTV.setText(selectedCity);
                }
            }
        });
        int[] location = new int[2];

        Button cancelBtn = popupView.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cityListPW.dismiss();
            }
        });

        parentV.getLocationOnScreen(location);
        cityListPW.showAtLocation(parentV, Gravity.NO_GRAVITY, 0, 0);
    }

    private String retrieveContactName() {

        String contactName = null;

        // querying contact data store
        Cursor cursor = mActivity.getContentResolver().query(uriContact, null, null, null, null);

        if (cursor.moveToFirst()) {

            contactName = cursor.getString(cursor.getColumnIndex((ContactsContract.Contacts.DISPLAY_NAME)));
        }

        cursor.close();
        return contactName;
    }

    /**
     * Without READ_CONTACTS, permission is asked for (after a note on why, once it was denied), and
     * the answer arrives in onRequestPermissionsResult. Request code 0x1 must match onActivityResult.
     */
    private void addReferenceFromAddressBook() {
        if (ContextCompat.checkSelfPermission(mActivity, android.Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, android.Manifest.permission.READ_CONTACTS)) {
                Toast.makeText(this, "İzin verene kadar rehbere erişim sağlanamaz", Toast.LENGTH_SHORT).show();
                ActivityCompat.requestPermissions(mActivity, new String[]{android.Manifest.permission.READ_CONTACTS},
                        PERMISSIONS_REQUEST_READ_CONTACTS);

            } else {

                ActivityCompat.requestPermissions(mActivity, new String[]{android.Manifest.permission.READ_CONTACTS},
                        PERMISSIONS_REQUEST_READ_CONTACTS);
            }
        } else {

            // The picker lists only phone entries. Its result returns through onActivityResult
            // with request code 0x1, and onRequestPermissionsResult starts the same intent once
            // access is granted.
            Intent intent = new Intent(Intent.ACTION_PICK,
                    ContactsContract.Contacts.CONTENT_URI);
            intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
            startActivityForResult(intent, 0x1);
        }
    }


    /**
     * Only request 0x1 with RESULT_OK is handled. A cancelled pick or any other request code
     * changes nothing.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        switch (reqCode) {
            case (0x1):

                if (resultCode == Activity.RESULT_OK) {
                    getContacts(data);
                }
                break;


        }
    }


    /**
     * The picked entry supplies only a display name. All contacts are then scanned, and each one
     * whose name equals it exactly overwrites the name field; if it has a phone, its first number
     * overwrites the phone field. When two contacts share a name, the last one with a phone wins.
     * An empty picked cursor leaves the name as an empty string.
     */
    public void getContacts(Intent data) {
        Uri contentUri = data.getData();
        Cursor pickedCursor = getContentResolver().query(contentUri, null, null, null, null);
        String name = "";
        if (pickedCursor.moveToFirst())
            name = pickedCursor.getString(pickedCursor.getColumnIndex(
                    ContactsContract.Data.DISPLAY_NAME));
        pickedCursor.close();


        Cursor contactsCursor = this.getContentResolver()
                .query(ContactsContract.Contacts.CONTENT_URI,
                        null,
                        null,
                        null,
                        null);
        String id = "";
        if (contactsCursor.moveToFirst()) {
            do {
                id = contactsCursor.getString(contactsCursor.getColumnIndex(
                        ContactsContract.Contacts._ID));
                String contactName = contactsCursor.getString(contactsCursor.getColumnIndex(
                        ContactsContract.Contacts.DISPLAY_NAME));
                if (name.equals(contactName)) {
                    nameET.setText(contactName);

                    // HAS_PHONE_NUMBER is read as text and parsed as an int; 0 skips the phone
                    // query for that contact.
                    if (Integer.parseInt(contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {

                        Cursor phoneCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                new String[]{id}, null);

                        if (phoneCursor.moveToNext()) {
                            String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                            // The prefixes are stripped in order, each at most once: "+", then
                            // "9", then "0", then every space. For example, "+90 532 123 45 67"
                            // becomes "90 532 123 45 67", then "0 532 123 45 67", then " 532 123
                            // 45 67", and finally "5321234567". The add button's normalisation and
                            // its 11-character check still decide whether the number is accepted.
                            if (phoneNumber.startsWith("+") && phoneNumber.length() > 0) {
                                phoneNumber = phoneNumber.substring(1, phoneNumber.length());
                            }

                            if (phoneNumber.startsWith("9") && phoneNumber.length() > 0) {
                                phoneNumber = phoneNumber.substring(1, phoneNumber.length());
                            }

                            if (phoneNumber.startsWith("0") && phoneNumber.length() > 0) {
                                phoneNumber = phoneNumber.substring(1, phoneNumber.length());
                            }

                            if (phoneNumber.contains(" ") && phoneNumber.length() > 0)
                            {
                                phoneNumber = phoneNumber.replace(" ","");
                            }

                            phoneET.setText(phoneNumber);

                        }

                        phoneCursor.close();
                    }

                }

            } while (contactsCursor.moveToNext());
        }

        contactsCursor.close();
    }

    /**
     * Only the contacts request code is handled. A grant opens the same phone picker that
     * addReferenceFromAddressBook opens; a denial or an empty result shows the same toast as the
     * rationale.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_READ_CONTACTS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted, open the contact picker
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            ContactsContract.Contacts.CONTENT_URI);
                    intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                    startActivityForResult(intent, 0x1);

                } else {

                    Toast.makeText(this, "İzin verene kadar rehbere erişim sağlanamaz", Toast.LENGTH_SHORT).show();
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
    public void onClick(View v) {
    }

    /**
     * Closes the city and mail popups and ignores any error from dismiss. Closing the city popup
     * runs its dismiss listener, which can update selectedCity. The reference form stays open, and
     * AppController.backPressed is set while it is showing.
     */
    @Override
    protected void onPause() {
        isActive = false;
        super.onPause();



        if (addReferencePW != null) {
            if (addReferencePW.isShowing()) {
                AppController.getInstance().backPressed = true;
            }
        }
        if (cityListPW != null) {
            try {
                cityListPW.dismiss();
            } catch (Exception ex) {

            }
        }
        if(mailPW!=null) {
            try {
                mailPW.dismiss();
            } catch (Exception ex) {

            }
        }



    }

    public interface notificationListener {
        void notificationListener(String title, String msg, String type, String ids, String imgUrl, FetchNotification fetchNotification, String json);
    }

    /**
     * Implemented in onCreate: the payload fields are stored through
     * PronetAppData.savePreferences, and fetchNotification is passed straight to showNotiDialog.
     */
    public interface OnNotificationMessageListener {
        void OnNotificationMessage(String title, String msg, String type, String ids, String imgUrl, FetchNotification fetchNotification, String json);
    }

    /**
     * Requests campaigns for the user with campaign id 0. On SUCCESS it stores them in
     * LoginUser.campaigns, or an empty list when the server sends none, so openCamp always has a
     * list to search. The home list's recycled views are cleared and its adapter notified, so rows
     * built from the old data are redrawn. Any other status ends silently; a failure shows a toast
     * and calls setVisibiltyEnterPin(false).
     */
    private void getCampaigns(final String ids, final String message, final String imgUrl, final Boolean isPopup) {
        if (!CallServiceMethod.getInstance().isConnected(mActivity)) {
            UIInfoViewer.createToast(mActivity, "Lütfen internetinizi kontrol ediniz.");
            return;
        }

        CampaignRequest request = new CampaignRequest();
        // Reads the customer id without null checks, so the customer info must already be loaded.
        request.setUserId(LoginUser.getInstance().data.getCustomerInfo().getCustomerID());
        request.setCampaignId(0L);

        AppController.getInstance().service.getCampaign(request, new Callback<CampaignResponse>() {
            @Override
            public void success(CampaignResponse campaignResponse, Response response) {

                if (campaignResponse != null && campaignResponse.getStatus() == ServiceResultCode.SUCCESS) {

                    if (campaignResponse.getData() != null ){
                        LoginUser.getInstance().campaigns = campaignResponse.getData();
                    } else {
                        LoginUser.getInstance().campaigns = new ArrayList<>();
                    }

                    if (AppController.getInstance().getHomeRcyclerViewAdapter() != null) {
                        if (AppController.getInstance().getHomeRV() != null) {
                            try {

                                AppController.getInstance().getHomeRV().getRecycledViewPool().clear();
                            } catch (Exception ex) {
                                FirebaseCrashlytics.getInstance().log(ex.getLocalizedMessage());
                            }
                        }
                        AppController.getInstance().getHomeRcyclerViewAdapter().notifyDataSetChanged();
                    }

                    // openCamp runs only after a SUCCESS, so a failed or rejected fetch opens
                    // nothing.
                    openCamp(ids, message, imgUrl, isPopup);

                }


            }

            @Override
            public void failure(RetrofitError retrofitError) {
                try {

                    BaseResponse lrs = (BaseResponse) retrofitError.getBodyAs(BaseResponse.class);
                    if (lrs != null && lrs.getStatus() == 401) {
                        UIInfoViewer.createToast(activity, lrs.getData());
                    } else {
                        if(retrofitError.getMessage().toLowerCase().contains("certpathvalidatorexception")) {
                            UIInfoViewer.createToast(activity, "İnternet bağlantınızı kontrol ediniz.");
                        } else {
                            UIInfoViewer.createToast(activity, retrofitError.getMessage());
                        }
                    }
                } catch (Exception ex) {

                    if(retrofitError.getMessage() == null || retrofitError.getMessage().toLowerCase().contains("certpathvalidatorexception")) {
                        UIInfoViewer.createToast(activity, "İnternet bağlantınızı kontrol ediniz.");
                    } else {
                        UIInfoViewer.createToast(activity, retrofitError.getMessage());
                    }
                }
                setVisibiltyEnterPin(false);

            }
        });
    }

    /**
     * Finds the index of the campaign whose id, as text, equals ids; count stays -1 when none
     * matches. For example, ids "42" matching the fourth campaign gives count 3.
     * LoginUser.campaigns must be non-null, which both callers ensure. isPopup false opens the
     * detail screen with COUNT, and true opens PopUpCampaignActivity. When nothing matches, a
     * Campaign is built from the notification text and image, with id 0 if ids does not parse as a
     * number.
     */
    private void openCamp(String ids, String message, String imgUrl, Boolean isPopup) {
        Intent intent = new Intent(activity, CommonActivity.class);
        int count = -1;
        for (int ii = 0; ii < LoginUser.getInstance().campaigns.size(); ii++) {
            if (("" + LoginUser.getInstance().campaigns.get(ii).getCampaignId()).equals(ids)) {
                count = ii;
                break;
            }
        }
        if (!isPopup) {
            if (count != -1) {
                intent.putExtra("FRAGMENTNAME", "CampaignDetailFragment");
                intent.putExtra("COUNT", count);
                activity.startActivity(intent);
            } else {
                // For an unmatched campaign, the built object is stored in LoginUser.campaign and
                // COUNT is passed as -1.
                long campaignId = 0;
                try {
                    campaignId = Long.parseLong(ids);
                } catch (Exception ex) {

                }
                Campaign campaign = new Campaign();
                campaign.setText(message);
                campaign.setImageUrl(imgUrl);
                campaign.setCampaignId(campaignId);
                LoginUser.getInstance().campaign = campaign;

                intent.putExtra("FRAGMENTNAME", "CampaignDetailFragment");
                intent.putExtra("COUNT", count);
                activity.startActivity(intent);
            }
        } else {
            //dialog
            if (count != -1) {
                Campaign campaign = LoginUser.getInstance().campaigns.get(count);
                Intent i = new Intent(this, PopUpCampaignActivity.class);
                i.putExtra("campId", campaign.getCampaignId());
                i.putExtra("urlText", campaign.getImageUrl());
                i.putExtra("text", campaign.getText());
                startActivity(i);
            } else {
                long campaignId = 0;
                try {
                    campaignId = Long.parseLong(ids);
                } catch (Exception ex) {

                }
                Campaign campaign = new Campaign();
                campaign.setText(message);
                campaign.setImageUrl(imgUrl);
                campaign.setCampaignId(campaignId);

                Intent i = new Intent(this, PopUpCampaignActivity.class);
                i.putExtra("campId", campaign.getCampaignId());
                i.putExtra("urlText", campaign.getImageUrl());
                i.putExtra("text", campaign.getText());
                startActivity(i);
            }

        }

        // Clearing the stored payload with empty strings stops showNotiDialog from opening it
        // again: a later call finds an empty type, JSON and message and returns early.
        PronetAppData.savePreferences(mContext, "", "", "", "", "", "");
    }


    /**
     * Closes any previous gcmDialog first; a null dialog only throws into the empty catch.
     * Priority order: a passed notification with an id of 0 or more; then a campaign (type 18 or
     * 19); then the stored JSON payload; then a stored message, plain (type 0) or typed.
     */
    private void showNotiDialog(FetchNotification fetchNotification) {
        try {
            if (gcmDialog.isShowing()) {
                gcmDialog.cancel();
            }
        } catch (Exception ex) {

        }

        // The payload is read from preferences, so callers must save it first, as
        // notificationMessageListener does.
        String title = PronetAppData.getTitleNot(mContext);
        String msg = PronetAppData.getMessageNot(mContext);
        final String type = PronetAppData.getTypeNot(mContext);
        final String ids = PronetAppData.getIds(mContext);
        final String imgUrl = PronetAppData.getImgUrl(mContext);
        String json = PronetAppData.getJson(mContext);

        // A passed notification with an id is stored in AppController and shown through
        // showPopup3Btn. The stored payload is left as it is in this case.
        if (fetchNotification != null && fetchNotification.getId() != null && fetchNotification.getId() >= 0) {
            AppController.getInstance().fetchNotification = fetchNotification;
            AppController.getInstance().showPopup3Btn();
            return;
        } else if (type.equals("18") || type.equals("19")) {
            // A campaign push carries its campaign id in the JSON too, so it is told apart first.
            if (LoginUser.getInstance().campaigns != null) {
                // isPopup is false only for type 18, so 18 opens the campaign detail screen and 19
                // opens the popup activity. When no campaigns are loaded yet, they are fetched
                // first and opened from the callback.
                openCamp(ids, msg, imgUrl, !type.equals("18"));
            } else {
                getCampaigns(ids, msg, imgUrl, !type.equals("18"));
            }
            return;
        } else if (json != null && json.length() > 0) {
            // The stored JSON fills the passed notification: notificationId, the related company,
            // subscription and partition ids, and the button list. Each field has its own try, so
            // a missing key leaves only that field unset. partitionId has no try of its own, so if
            // it is missing only the relatedData block ends, after the other two ids are set. Any
            // exception that reaches the outer catch falls through to the plain-message handling
            // below.
            try {
                JSONObject obj = new JSONObject(json);
                try {
                    fetchNotification.setId(obj.getLong("notificationId"));
                } catch (Exception ex) {
                }
                try {
                    JSONObject relatedData = obj.getJSONObject("relatedData");
                    if (relatedData != null) {
                        try {
                            fetchNotification.setCompanyId(relatedData.getLong("companyId"));
                        } catch (Exception ex) {

                        }
                        try {
                            fetchNotification.setSubscriptionId(relatedData.getLong("subscriptionId"));
                        } catch (Exception ex) {

                        }
                        fetchNotification.setPartitionId(relatedData.getLong("partitionId"));
                    }
                } catch (Exception ex) {
                }

                ArrayList<StatusSelectionsData> statusSelectionsDatas = new ArrayList<>();

                try {
                    // Each button object becomes a StatusSelectionsData with Id, Name, TypeId and
                    // Action, each left unset when its key is missing. A missing buttons array
                    // leaves the list empty.
                    JSONArray array = obj.getJSONArray("buttons");
                    if (array != null) {
                        for (int ii = 0; ii < array.length(); ii++) {
                            StatusSelectionsData statusSelectionsData = new StatusSelectionsData();
                            JSONObject object = array.getJSONObject(ii);

                            try {
                                statusSelectionsData.setId(object.getLong("Id"));
                            } catch (Exception ex) {

                            }
                            try {
                                statusSelectionsData.setName(object.getString("Name"));
                            } catch (Exception ex) {

                            }
                            try {
                                statusSelectionsData.setTypeId(object.getLong("TypeId"));
                            } catch (Exception ex) {

                            }
                            try {
                                statusSelectionsData.setAction(object.getString("Action"));
                            } catch (Exception ex) {

                            }

                            statusSelectionsDatas.add(statusSelectionsData);
                        }
                    }
                } catch (Exception ex) {

                }

                fetchNotification.setStatusSelectionsData(statusSelectionsDatas);


                // The stored message text replaces whatever message the notification had before it
                // is handed to AppController.
                fetchNotification.setMessage(msg);

                AppController.getInstance().fetchNotification = fetchNotification;
                AppController.getInstance().showPopup3Btn();

                return;
            } catch (Exception ex) {

            }

        }
        // With no stored message there is nothing left to show.
        if (msg.length() <= 0) return;

        if (type.equals("0")) {
            // A plain stored message is shown through the same popup as a full notification, with
            // an empty date and id 0. A typed one gets the dialog below, whose OK opens its screen.
            fetchNotification = new FetchNotification();
            fetchNotification.setMessage(msg);
            fetchNotification.setDate("");
            fetchNotification.setId(0L);

            AppController.getInstance().fetchNotification = fetchNotification;
            AppController.getInstance().showPopup3Btn();

        } else {
            // A new dialog replaces gcmDialog on each call, which is why the method cancels the
            // old one at the start.
            gcmDialog = new Dialog(MainActivity.this);
            gcmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            gcmDialog.setContentView(R.layout.session_time_out_dialog);
            final AutoResizeTextView titleTV = gcmDialog.findViewById(R.id.popupHeaderTV);
            titleTV.setText(title);
            // The header is hidden when the title is null or made only of spaces.
            if (title == null || title.replace(" ", "").length() <= 0) {
                titleTV.setVisibility(View.GONE);
            }
            AutoResizeTextView mTextField = gcmDialog.findViewById(R.id.popupDescTV);
            mTextField.setText(msg);

            AutoResizeTextView gcmDialogOk = gcmDialog.findViewById(R.id.sessionTimeOutDialogOkTV);
            gcmDialogOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gcmDialog.dismiss();

                    Intent intent = new Intent(activity, CommonActivity.class);
                    // Types map to destinations: 1, 5 and 10 switch to pages 1, 2 and 3, while 6
                    // and 7 go to page 0. Types 2, 3 and 4 open subscription screens with the
                    // partition and subscription ids as strings; 8, 9, 11 and 12 open named
                    // screens; 18 opens campaign detail. Any other type only closes the dialog.
                    switch (type) {
                        case "1":
                            MainActivity.this.viewPager.setCurrentItem(1);
                            break;
                        case "2":
                            intent.putExtra("FRAGMENTNAME", "UserListFragment");
                            // Types 2 to 4 read LoginUser.subscription directly, so it must be set
                            // when those types arrive.
                            intent.putExtra("PARTITIONID", "" + LoginUser.getInstance().subscription.getPartitionID());
                            intent.putExtra("SUBID", "" + LoginUser.getInstance().subscription.getSubscriptionID());
                            MainActivity.this.activity.startActivity(intent);
                            break;
                        case "3":
                            intent.putExtra("FRAGMENTNAME", "CallListFragment");
                            intent.putExtra("PARTITIONID", "" + LoginUser.getInstance().subscription.getPartitionID());
                            intent.putExtra("SUBID", "" + LoginUser.getInstance().subscription.getSubscriptionID());
                            MainActivity.this.activity.startActivity(intent);
                            break;
                        case "4":
                            intent.putExtra("FRAGMENTNAME", "CustomerServicesFragment");
                            intent.putExtra("PARTITIONID", "" + LoginUser.getInstance().subscription.getPartitionID());
                            intent.putExtra("SUBID", "" + LoginUser.getInstance().subscription.getSubscriptionID());
                            MainActivity.this.activity.startActivity(intent);
                            break;
                        case "5":
                            MainActivity.this.viewPager.setCurrentItem(2);
                            break;
                        case "6":
                            MainActivity.this.viewPager.setCurrentItem(0);
                            break;
                        case "7":
                            MainActivity.this.viewPager.setCurrentItem(0);
                            break;
                        case "8":
                            intent.putExtra("FRAGMENTNAME", "OpenCloseReportFragment");
                            MainActivity.this.activity.startActivity(intent);
                            break;
                        case "9":
                            intent.putExtra("FRAGMENTNAME", "TechnicalServiceFragment");
                            MainActivity.this.activity.startActivity(intent);
                            break;
                        case "10":
                            MainActivity.this.viewPager.setCurrentItem(3);
                            break;
                        case "11":
                            intent.putExtra("FRAGMENTNAME", "ProfileFragment");
                            MainActivity.this.activity.startActivity(intent);
                            break;
                        case "12":
                            intent.putExtra("FRAGMENTNAME", "SSS");
                            MainActivity.this.activity.startActivity(intent);
                            break;
                        case "18":
                            // Unlike openCamp, this path uses index 0 when no campaign id matches.
                            // With no campaigns loaded, type 18 only closes the dialog.
                            if (LoginUser.getInstance().campaigns != null) {
                                int count = 0;
                                for (int ii = 0; ii < LoginUser.getInstance().campaigns.size(); ii++) {
                                    if (("" + LoginUser.getInstance().campaigns.get(ii).getCampaignId()).equals(ids)) {
                                        count = ii;
                                        break;
                                    }
                                }
                                intent.putExtra("FRAGMENTNAME", "CampaignDetailFragment");
                                intent.putExtra("COUNT", count);
                                MainActivity.this.activity.startActivity(intent);
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
            gcmDialog.show();

            // The payload is cleared as soon as the dialog is shown, so the next call does not
            // show it again even if OK is never pressed.
            PronetAppData.savePreferences(mContext, "", "", "", "", "", "");
        }

    }


    /**
     * Works in two modes. With an account summary, the popup shows that entry's balance, action
     * name and date, and can send its invoice. With null, the summary rows are hidden and
     * continuing mails the account statement for a year. The popup is full-screen and focusable.
     */
    public void showPopupMailPW(AccountSummary accountSummary) {
        final View parentV = findViewById(R.id.frameLayout);
        View popupView = getLayoutInflater().inflate(R.layout.popup_mail, null);
        mailPW = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mailPW.setFocusable(true);
        int[] location = new int[2];
        parentV.getLocationOnScreen(location);
        mailPW.showAtLocation(parentV, Gravity.NO_GRAVITY, 0, 0);

        final AutoResizeTextView detailTV = popupView.findViewById(R.id.detailTV);
        final Button contBtn = popupView.findViewById(R.id.contBtn);
        final Button closeBtn = popupView.findViewById(R.id.closeBtn);
        LinearLayout balanceLL = popupView.findViewById(R.id.balanceLL);
        LinearLayout workLL = popupView.findViewById(R.id.workLL);
        LinearLayout dateLL = popupView.findViewById(R.id.dateLL);

        if (accountSummary != null) {
            AutoResizeTextView balanceDetailTV = popupView.findViewById(R.id.balanceDetailTV);
            // A positive balance is shown; otherwise the debit is shown, both through
            // SCSystemUtilities.round with 2 decimals. When both are 0 the text is the fixed "0
            // TL". For example, balance 0 and debit 150 show the debit.
            if (accountSummary.getBalance() == 0 && accountSummary.getDebit() == 0) {
                balanceDetailTV.setText("0 TL");
            } else {
                balanceDetailTV.setText("" + (accountSummary.getBalance() > 0 ? SCSystemUtilities.round(accountSummary.getBalance(), 2) : SCSystemUtilities.round(accountSummary.getDebit(), 2)) + " TL ");
            }

            AutoResizeTextView reportDescTV = popupView.findViewById(R.id.reportDescTV);
            reportDescTV.setText(accountSummary.getActionName());

            AutoResizeTextView dateDetailTV = popupView.findViewById(R.id.dateDetailTV);
            dateDetailTV.setText(accountSummary.getActionDate());

            // A date of 10 or more characters keeps only the part before the first space.
            // String.split returns an empty array only for text made only of spaces, and in that
            // case the first 10 characters are used instead.
            if (accountSummary.getActionDate().length() >= 10) {
                String dateParts[] = accountSummary.getActionDate().split(" ");
                if (dateParts.length > 0) {
                    dateDetailTV.setText(dateParts[0]);
                } else {
                    dateDetailTV.setText(accountSummary.getActionDate().substring(0, 10));
                }
            }


            detailTV.setText("Aşağıdaki faturanızı e-posta adresinize gönderebilirsiniz.\n");

            // A summary with no invoice can only be closed: the send button and the explanation
            // are hidden and the close label changes.
            if (!accountSummary.getInvoice()) {
                closeBtn.setText("Kapat");
                contBtn.setVisibility(View.GONE);
                detailTV.setVisibility(View.GONE);
            } else {
                closeBtn.setText("Vazgeç");
                contBtn.setVisibility(View.VISIBLE);
                detailTV.setVisibility(View.VISIBLE);
            }

            balanceLL.setVisibility(View.VISIBLE);
            workLL.setVisibility(View.VISIBLE);
            dateLL.setVisibility(View.VISIBLE);
        } else {
            balanceLL.setVisibility(View.GONE);
            workLL.setVisibility(View.GONE);
            dateLL.setVisibility(View.GONE);
        }


        contBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendMailRequest sendMailRequest = new SendMailRequest();
                SendInvoiceRequest invReq = new SendInvoiceRequest();

                // Invoice mode sends the summary's action id and year, together with the user id
                // and the selected company id, which is 0 when none is set.
                if (accountSummary != null) {
                    invReq.setUserId(LoginUser.getInstance().data.getCustomerInfo().getCustomerID());
                    invReq.setActionId(accountSummary.getActionID());
                    invReq.setYear(accountSummary.getYear());
                    invReq.setCompanyId(LoginUser.getInstance().accountInfo != null ? LoginUser.getInstance().accountInfo.getCompanyID() : 0);


                    sendInvoiceDetail(invReq);

                } else {
                    // Statement mode needs login data with at least one account; otherwise nothing
                    // is sent, but the popup still closes. A missing accountInfo is set to the
                    // first account here, and that choice stays in LoginUser.
                    if (LoginUser.getInstance().data != null && LoginUser.getInstance().data.getAccountInfo().size() > 0) {
                        if (LoginUser.getInstance().accountInfo == null && LoginUser.getInstance().data.getAccountInfo().size() > 0) {
                            LoginUser.getInstance().accountInfo = LoginUser.getInstance().data.getAccountInfo().get(0);
                        }

                        sendMailRequest.setCompanyId(LoginUser.getInstance().accountInfo != null ? LoginUser.getInstance().accountInfo.getCompanyID() : 0);
                        sendMailRequest.setUserId(LoginUser.getInstance().data.getCustomerInfo().getCustomerID());
                        sendMailRequest.setEmail(LoginUser.getInstance().data.getCustomerInfo().getCustomerEmail());
                        // The year defaults to the current calendar year and is replaced by the
                        // invoice tab's selected year when it has one.
                        String year = "" + java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
                        year = invoiceFragment != null && invoiceFragment.getSelectedYear() != null ? invoiceFragment.getSelectedYear() : year;
                        sendMailRequest.setYear(year);


                        sendInvoice(sendMailRequest);

                    }
                }
                // The popup closes right after the request starts, before any response arrives.
                mailPW.dismiss();
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mailPW.dismiss();
            }
        });

    }

    /**
     * Uses the same offline check, progress dialog and failure handling as addReference. Both
     * success and non-success statuses show the server's message.
     */
    private void sendInvoice(SendMailRequest sendMailRequest) {
        if (!CallServiceMethod.getInstance().isConnected(mContext)) {
            UIInfoViewer.createToast(mActivity, "Lütfen internetinizi kontrol ediniz.");
            return;
        }
        mActivity.showDialog();

        AppController.getInstance().service.sendCustomerAccountStatementMail(sendMailRequest, new Callback<BaseResponse>() {
            @Override
            public void success(BaseResponse baseResponse, Response response) {
                mActivity.dismissDialog();
                if (baseResponse.getStatus() == ServiceResultCode.SUCCESS) {
                    UIInfoViewer.createToast(mActivity, baseResponse.getMessage());
                } else {
                    mailPW.dismiss();
                    UIInfoViewer.createToast(mActivity, baseResponse.getMessage());
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                mActivity.dismissDialog();
                try {

                    BaseResponse response = (BaseResponse) retrofitError.getBodyAs(BaseResponse.class);
                    if (response != null && response.getStatus() == 401) {
                        UIInfoViewer.createToast(mActivity, response.getData());
                    } else {
                        if(retrofitError.getMessage().toLowerCase().contains("certpathvalidatorexception")) {
                            UIInfoViewer.createToast(mActivity, "İnternet bağlantınızı kontrol ediniz.");
                        } else {
                            UIInfoViewer.createToast(mActivity, retrofitError.getMessage());
                        }
                    }
                } catch (Exception ex) {

                    if(retrofitError.getMessage() == null || retrofitError.getMessage().toLowerCase().contains("certpathvalidatorexception")) {
                        UIInfoViewer.createToast(mActivity, "İnternet bağlantınızı kontrol ediniz.");
                    } else {
                        UIInfoViewer.createToast(mActivity, retrofitError.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Like sendInvoice, but sends a single invoice through service.sendInvoice. The mail popup is
     * dismissed on any response before the message toast.
     */
    private void sendInvoiceDetail(SendInvoiceRequest sendInvoiceRequest) {
        if (!CallServiceMethod.getInstance().isConnected(mContext)) {
            UIInfoViewer.createToast(mActivity, "Lütfen internetinizi kontrol ediniz.");
            return;
        }
        mActivity.showDialog();

        AppController.getInstance().service.sendInvoice(sendInvoiceRequest, new Callback<BaseResponse>() {
            @Override
            public void success(BaseResponse baseResponse, Response response) {
                mActivity.dismissDialog();
                mailPW.dismiss();
                if (baseResponse.getStatus() == ServiceResultCode.SUCCESS) {
                    UIInfoViewer.createToast(mActivity, baseResponse.getMessage());
                } else {
                    UIInfoViewer.createToast(mActivity, baseResponse.getMessage());
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                mActivity.dismissDialog();
                try {

                    BaseResponse response = (BaseResponse) retrofitError.getBodyAs(BaseResponse.class);
                    if (response != null && response.getStatus() == 401) {
                        UIInfoViewer.createToast(mActivity, response.getData());
                    } else {
                        if(retrofitError.getMessage().toLowerCase().contains("certpathvalidatorexception")) {
                            UIInfoViewer.createToast(mActivity, "İnternet bağlantınızı kontrol ediniz.");
                        } else {
                            UIInfoViewer.createToast(mActivity, retrofitError.getMessage());
                        }
                    }
                } catch (Exception ex) {

                    if(retrofitError.getMessage() == null || retrofitError.getMessage().toLowerCase().contains("certpathvalidatorexception")) {
                        UIInfoViewer.createToast(mActivity, "İnternet bağlantınızı kontrol ediniz.");
                    } else {
                        UIInfoViewer.createToast(mActivity, retrofitError.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Runs only with a customer id above 0; when offline it shows a toast and returns. On SUCCESS
     * the static cities list is replaced and the home list is redrawn as in getCampaigns. Other
     * statuses leave cities as they were.
     */
    private void callCities() {
        if (!CallServiceMethod.getInstance().isConnected(mActivity)) {
            UIInfoViewer.createToast(mActivity, "Lütfen internetinizi kontrol ediniz.");
            return;
        }

        if (LoginUser.getInstance().data != null && LoginUser.getInstance().data.getCustomerInfo() != null && LoginUser.getInstance().data.getCustomerInfo().getCustomerID() > 0) {
            long uID = LoginUser.getInstance().data.getCustomerInfo().getCustomerID();


            UserIdRequest userIdRequest = new UserIdRequest();
            userIdRequest.setUserId(uID);

            AppController.getInstance().service.getCityList(userIdRequest, new Callback<GetCityListResponse>() {
                @Override
                public void success(GetCityListResponse cityListResponse, Response response) {

                    if (cityListResponse != null && cityListResponse.getStatus() == ServiceResultCode.SUCCESS) {

                        if (cityListResponse.getData() != null ){
                          cities = cityListResponse.Data;
                        } else {
                            cities = new ArrayList<>();
                        }

                        if (AppController.getInstance().getHomeRcyclerViewAdapter() != null) {

                            if (AppController.getInstance().getHomeRV() != null) {
                                try {
                                    AppController.getInstance().getHomeRV().getRecycledViewPool().clear();
                                } catch (Exception ex) {
                                    FirebaseCrashlytics.getInstance().log(ex.getLocalizedMessage());
                                }
                            }


                            AppController.getInstance().getHomeRcyclerViewAdapter().notifyDataSetChanged();
                        }

                    }


                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    try {

                        BaseResponse response = (BaseResponse) retrofitError.getBodyAs(BaseResponse.class);
                        if (response == null || response.getStatus() != 401) {
                            // no toast here; only a missing message ends up in the catch below
                            retrofitError.getMessage().toLowerCase().contains("certpathvalidatorexception");
                        }
                    } catch (Exception ex) {

                        if(retrofitError.getMessage() == null || retrofitError.getMessage().toLowerCase().contains("certpathvalidatorexception")) {
                            UIInfoViewer.createToast(activity, "İnternet bağlantınızı kontrol ediniz.");
                        } else {
                            UIInfoViewer.createToast(activity, retrofitError.getMessage());
                        }
                    }

                }
            });

        }
    }

    /**
     * Each return to the screen marks it active, asks the home adapter to run callSubsSystem,
     * applies a pending openTab once, sets the greeting again on page 0, and rebuilds the badge
     * and menu.
     */
    @Override
    public void onResume() {
        super.onResume();
        isActive = true;
        if (AppController.getInstance().getHomeRcyclerViewAdapter() != null) {
            AppController.getInstance().getHomeRcyclerViewAdapter().callSubsSystem();
        }

        // openTab is used only once: it is set back to -1 right after the jump.
        if (openTab != -1) {
            MainActivity.this.viewPager.setCurrentItem(openTab);
            openTab = -1;
        }


        if(viewPager.getCurrentItem()==0) {
            try {
                // onPageSelected runs only on a page change, so page 0's greeting is also set
                // here. When parts are missing, the title is left unchanged and the missing level
                // is logged to Crashlytics.
                if (LoginUser.getInstance().data != null && LoginUser.getInstance().data.getCustomerInfo() != null && LoginUser.getInstance().data.getCustomerInfo().getCustomerName() != null) {
                    MainActivity.this.setTitle("Hoşgeldiniz , " + LoginUser.getInstance().data.getCustomerInfo().getCustomerName());
                } else if (LoginUser.getInstance().data != null && LoginUser.getInstance().data.getCustomerInfo() != null) {
                    LoginUser.getInstance().data.getCustomerInfo().getCustomerID();
                    FirebaseCrashlytics.getInstance().log("Customer name boş :" + LoginUser.getInstance().data.getCustomerInfo().getCustomerID());
                } else if (LoginUser.getInstance().data != null) {
                    FirebaseCrashlytics.getInstance().log("Customer info boş");
                } else {
                    FirebaseCrashlytics.getInstance().log("Data boş");
                }
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().log(ex.getLocalizedMessage());
            }
        }

        setupBadge();
        invalidateOptionsMenu();

        // A non-empty stored assist token opens the assist box with the stored endpoints. This
        // happens on every resume while the token stays stored.
        String token = PronetAppData.getAssistToken(mContext);
        if (token != null && !token.equals("")) {
            String serviceEndpoint = PronetAppData.getServiceEndpoint(mContext);
            String storageEndpoint = PronetAppData.getStorageEndpoint(mContext);
            openAssistBoxActivity(context, storageEndpoint, serviceEndpoint, token);
        }

        // activeScheme is not changed here, so the credit card screen opens on each resume while
        // it equals "creditCards".
        if(AppController.getInstance().activeScheme.equals("creditCards")){
            showCreditCards();
        }
    }


    /**
     * When offline it returns silently and leaves the count unchanged. With a customer id above 0
     * it counts unread notifications into LoginUser.mCartItemCount; for example, 5 notifications
     * of which 2 are read give 3. An empty list, a non-SUCCESS status and a failure all set 0, and
     * every completed response refreshes the menu and the badge.
     */
    public void fetchNotification() {
        if (!CallServiceMethod.getInstance().isConnected(mActivity)) {
            return;
        }


        if (LoginUser.getInstance().data != null && LoginUser.getInstance().data.getCustomerInfo() != null && LoginUser.getInstance().data.getCustomerInfo().getCustomerID() > 0) {
            long uID = LoginUser.getInstance().data.getCustomerInfo().getCustomerID();


            UserIdRequest userIdRequest = new UserIdRequest();
            userIdRequest.setUserId(uID);

            AppController.getInstance().service.fetchNotification(userIdRequest, new Callback<FetchNotificationResponse>() {
                @Override
                public void success(FetchNotificationResponse notificationResponse, Response response) {

                    if (notificationResponse != null && notificationResponse.getStatus() == ServiceResultCode.SUCCESS) {

                        if (notificationResponse.getData() != null && notificationResponse.getData().size() > 0){
                            int count = 0;

                            for (FetchNotification notification : notificationResponse.getData()) {
                                if (!notification.getReaded()) {
                                    count++;
                                }
                            }

                            LoginUser.getInstance().mCartItemCount = count;

                            // Rebuilding the menu binds the badge again through
                            // onPrepareOptionsMenu; the setupBadge call after the branches also
                            // updates an already bound view right away.
                            invalidateOptionsMenu();

                        } else {

                            LoginUser.getInstance().mCartItemCount = 0;

                            invalidateOptionsMenu();
                        }

                    }else {
                        LoginUser.getInstance().mCartItemCount = 0;
                        invalidateOptionsMenu();
                    }

                    setupBadge();
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    LoginUser.getInstance().mCartItemCount = 0;
                    invalidateOptionsMenu();
                    setupBadge();
                }
            });

        }
    }

    /**
     * Keeps pages in the order they were added; getItem and getCount read only mFragments.
     * getPageTitle returns an empty string, so the tab labels are blank and MainActivity sets the
     * icons itself.
     */
    static class Adapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();
        private Context context;
        private int[] imageResId = {

                R.drawable.ic_home,
                R.drawable.ic_invoice_opa,
                R.drawable.ic_invoice_opa,
                R.drawable.ic_invoice_opa,
        };

        public Adapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }

        public void addFragment(Fragment fragment, String title) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the same instance for a position each time. FragmentPagerAdapter asks for an
            // item only when the FragmentManager holds no fragment for that position yet.
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return "";
        }

    }
}
