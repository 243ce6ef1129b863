/*
 * Shows the alarm-system users of one partition in a list and lets one of them be edited in a
 * full-screen popup. onCreateView fills a spinner with the logged-in customer's subscriptions that
 * have a partition ID and picks one: a pending notification's partition wins, otherwise the
 * spinner's choice is used. getUsersList then loads that partition's users into the list adapter
 * and into the LoginUser singleton. The zone numbers offered in the edit popup are kept on the
 * host activity: getZoneList supplies them for systems that are both isAlarmComUser and
 * isMajorAndCorporate, and getUsersList derives them as free numbers from 1 to 99 for other
 * systems. showPopupUserAdd checks the edited fields, splits each phone into area code and number,
 * sends the update and reloads the list on success.
 */
package com.seldalia.pronet.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.google.android.material.textfield.TextInputLayout;
import com.kyleduo.switchbutton.SwitchButton;
import com.seldalia.pronet.R;
import com.seldalia.pronet.activities.CommonActivity;
import com.seldalia.pronet.adapter.ChooseTypeListAdapter;
import com.seldalia.pronet.adapter.UserListAdapter;
import com.seldalia.pronet.common.AppController;
import com.seldalia.pronet.components.AutoResizeTextView;
import com.seldalia.pronet.network.model.AlarmUser;
import com.seldalia.pronet.network.model.LoginUser;
import com.seldalia.pronet.network.model.Subscription;
import com.seldalia.pronet.network.model.UpdateAlarmUser;
import com.seldalia.pronet.network.model.Zone;
import com.seldalia.pronet.network.request.PartitionUserRequest;
import com.seldalia.pronet.network.request.UpdateAlarmUserRequest;
import com.seldalia.pronet.network.request.UserIdRequest;
import com.seldalia.pronet.network.response.AlarmResponse;
import com.seldalia.pronet.network.response.BaseResponse;
import com.seldalia.pronet.network.response.ZoneNoResponse;
import com.seldalia.pronet.network.retrofit.CallServiceMethod;
import com.seldalia.pronet.network.utilityclasses.ServiceResultCode;
import com.seldalia.pronet.network.utilityclasses.UIInfoViewer;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UserListFragment extends BaseFragment {

    /**
     * Inflated layout, kept so getRootView can hand it out.
     */
    private View rootView;
    /**
     * Points at this fragment so the anonymous Retrofit callbacks, where this means the callback,
     * can pass the fragment to new UserListAdapter instances.
     */
    private UserListFragment ulf;
    private ListView userListLV;
    private UserListAdapter userListAdapter;
    /**
     * Customer ID of the logged-in user. It is 0 until a request refreshes it from LoginUser, and
     * it is passed to every adapter as a string.
     */
    private long userID = 0;
    /**
     * Partition whose users are listed. It is null until a subscription is matched or chosen, and
     * then holds the partition ID as text. It is sent in list and update requests and copied into
     * each adapter.
     */
    private String partitionId;
    private String subsId;
    private Spinner catspinner;
    /**
     * subStr holds the spinner labels and subs holds the matching subscriptions at the same index,
     * so a spinner position maps straight into subs.
     */
    private List<String> subStr;
    private Button selectBtn;
    private PopupWindow zonePW;
    /**
     * Zone number for the user being edited. It is set from the user when the edit popup opens,
     * overwritten when the zone picker closes, and sent in the update.
     */
    private String selectedZone;
    private static BannerFragment bf;
    private List<Subscription> subs;
    /**
     * Subscription currently in view. Its isAlarmComUser and isMajorAndCorporate flags steer the
     * list, zone and edit paths.
     */
    private Subscription subscription;

    /**
     * Creates the fragment with an empty arguments bundle. The partition is chosen later, in
     * onCreateView or through setPartitionId.
     */
    public static UserListFragment newInstance(String param1, String param2) {
        UserListFragment fragment = new UserListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public UserListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ulf = this;
        // Clears the activity's zone numbers so onCreateView sees an empty list and fetches fresh
        // ones when the subscription calls for it.
        fActivity.setZoneNumbers(new ArrayList<String>());

        getArguments();
    }

    public View getRootView() {
        return rootView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_user, container, false);
        catspinner = rootView.findViewById(R.id.cats);
        subStr = new ArrayList<String>();
        subs = new ArrayList<Subscription>();
        // Only subscriptions with a partition ID go into the spinner, because each list request
        // sends one. If a pending notification names this subscription and partition, that
        // subscription becomes the current one, and its partition is the one preselected.
        for (int i = 0; i < LoginUser.getInstance().data.getSubscription().size(); i++) {
            Subscription subscription = LoginUser.getInstance().data.getSubscription().get(i);
            if (subscription.getPartitionID() != null) {
                subStr.add(subscription.getSubscriptionFullText());
                subs.add(subscription);

                if(AppController.getInstance().notificationSubId != null && AppController.getInstance().notificationPartitionId != null && subscription.getSubscriptionID() == AppController.getInstance().notificationSubId &&
                        subscription.getPartitionID().equals(AppController.getInstance().notificationPartitionId)){
                    this.subscription = subscription;
                    ((CommonActivity) fActivity).setUserFragmentSelectedSub(this.subscription);
                    partitionId = ""+AppController.getInstance().notificationPartitionId;
                }
            }
        }

        // The notification target is used once. Clearing these fields keeps a later opening of
        // this screen from jumping back to the same partition.
        AppController.getInstance().notificationCompanyId = null;
        AppController.getInstance().notificationPartitionId = null;
        AppController.getInstance().notificationSubId = null;

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(fActivity,
                R.layout.row_spinner, subStr);
        catspinner.setAdapter(dataAdapter);

        // Moves the spinner to the subscription whose partition matches partitionId, whether that
        // value came from a notification or from setPartitionId. Example: partitionId "12" with
        // subs holding partitions 7 and 12 selects position 1.
        for (int i = 0; i < subs.size(); i++) {
            Subscription subscription = subs.get(i);
            if (partitionId != null && partitionId.equals("" + subscription.getPartitionID())){
                catspinner.setSelection(i);
                this.subscription = subscription;
                ((CommonActivity) fActivity).setUserFragmentSelectedSub(this.subscription);
                break;
            }
        }

        // Each spinner pick switches the current subscription, tells the activity about it, and
        // reloads the users for the new partition.
        catspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> arg0, View arg1, final int pos, long id) {
                subscription = subs.get(pos);
                ((CommonActivity) fActivity).setUserFragmentSelectedSub(subscription);
                // The partition is kept as text because requests and adapters take it as a string.
                partitionId = subscription.getPartitionID() != null ? "" + subscription.getPartitionID() : "";
                getUsersList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}

        });

        // Starts with an empty list so the ListView has an adapter before the first response
        // arrives.
        AlarmUser[] userList = new AlarmUser[0];
        userListAdapter = new UserListAdapter(fContext, this, partitionId, "" + userID, userList);
        userListLV = rootView.findViewById(R.id.userListLV);
        userListLV.setAdapter(userListAdapter);

        // With no notification match, falls back to the first of all login subscriptions, so the
        // flag checks below have a subscription to read.
        if(subscription == null && LoginUser.getInstance().data != null && LoginUser.getInstance().data.getSubscription() != null && LoginUser.getInstance().data.getSubscription().size() > 0){
            subscription = LoginUser.getInstance().data.getSubscription().get(0);
        }
        // Zone numbers are fetched from the service only for systems that are both isAlarmComUser
        // and isMajorAndCorporate, and only while the activity holds none. Systems without
        // isAlarmComUser get theirs from the user list in getUsersList.
        if (subscription != null && subscription.isAlarmComUser() && subscription.isMajorAndCorporate()) {
            //if alarm.com ve major veya corporate alarm sistemiyse zoneNolara ihtiyacım var
            if(fActivity.getZoneNumbers() == null || fActivity.getZoneNumbers().size() <= 0)
                getZoneList();
        }

        // Loads the users for the partition chosen so far. partitionId can still be null here when
        // neither a notification nor setPartitionId supplied one.
        getUsersList();
        return rootView;
    }

    /**
     * Replaces the list with the given users and stores the same array as LoginUser.userList,
     * keeping the two in step.
     */
    public void setAdapter(AlarmUser[] userList){
        LoginUser.getInstance().userList = userList;
        userListAdapter = new UserListAdapter(fContext, this, partitionId, "" + userID, userList);
        userListLV.setAdapter(userListAdapter);
    }

    @Override
    public void onButtonPressed(Uri uri) {
        // Forwards the URI to the host only while a listener is attached.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnFragmentInteractionListener. Any other context makes attaching
        // fail with a RuntimeException.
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
        // Drops the listener so a detached fragment does not call into its old host.
        mListener = null;
    }

    /**
     * Fetches the users of partitionId for the logged-in customer and rebuilds the list from the
     * answer. Nothing is sent, and no dialog is shown, when the device is offline (a toast appears
     * instead) or when there is no customer info with an ID above 0.
     */
    public void getUsersList() {
        if (!CallServiceMethod.getInstance().isConnected(fActivity)) {
            UIInfoViewer.createToast(fActivity, "Lütfen internetinizi kontrol ediniz.");
            return;
        }

        if (LoginUser.getInstance().data != null && LoginUser.getInstance().data.getCustomerInfo() != null) {
            if (LoginUser.getInstance().data.getCustomerInfo().getCustomerID() > 0) {
                fActivity.showDialog();
                userID = LoginUser.getInstance().data.getCustomerInfo().getCustomerID();
                PartitionUserRequest request = new PartitionUserRequest();
                request.setUserId("" + userID);
                request.setPartitionId(partitionId);

                // These inherited fields record this call: its operation name, the request text,
                // the partition, and the subscription ID (0 when there is no subscription). They
                // are set just before the request so they describe it.
                logOperation = "getAlarmSystemUsers";
                logDesc = request.getString();
                logPartitionId = "" + partitionId;
                logSubId = "" + (subscription != null ? subscription.getSubscriptionID(): 0) + "";

                // Every path in this callback first dismisses the progress dialog opened above.
                AppController.getInstance().service.getAlarmSystemUsers(request, new Callback<AlarmResponse>() {
                    @Override
                    public void success(AlarmResponse response, Response responseRetro) {
                        fActivity.dismissDialog();
                        if (response != null && response.getStatus() == ServiceResultCode.SUCCESS) {
                            if(response.getData() != null && response.getData().size() > 0) {
                                // A non-empty result replaces the adapter and is also stored as
                                // LoginUser.userList.
                                userListAdapter = new UserListAdapter(fContext, ulf, partitionId, "" + userID,
                                        response.getData().toArray(new AlarmUser[0]));
                                LoginUser.getInstance().userList = response.getData().toArray(new AlarmUser[0]);
                                userListLV.setAdapter(userListAdapter);

                                // For systems without isAlarmComUser, the free zone numbers are
                                // derived here as every number from 1 to 99 that no returned user
                                // has. Example: users in zones "1" and "3" give "2", "4", ...,
                                // "99", which is 97 entries. These become the activity's zone
                                // numbers for the edit popup.
                                if(!subscription.isAlarmComUser()){
                                    ArrayList<String> mainZoneL = new ArrayList<String>();

                                    for (int i = 1; i < 100; i++) {
                                        boolean elementExists = false;
                                        for(AlarmUser user : response.getData()){
                                            // Zone numbers are compared as strings, so only the
                                            // exact text of i, such as "5" for i = 5, counts as
                                            // taken.
                                            if(user.getZoneNo().equals(""+i)){
                                                elementExists = true;
                                                break;
                                            }
                                        }
                                        if(!elementExists)
                                            mainZoneL.add(""+i);
                                    }

                                    fActivity.setZoneNumbers(mainZoneL);
                                }
                            }else{
                                // A missing or empty list clears both the adapter and
                                // LoginUser.userList.
                                userListAdapter = new UserListAdapter(fContext, ulf, partitionId, "" + userID,
                                        new AlarmUser[0]);
                                LoginUser.getInstance().userList = null;
                                userListLV.setAdapter(userListAdapter);
                            }
                        }else{
                            // A non-success status shows the server's message and empties the
                            // list.
                            UIInfoViewer.createToast(fActivity,response.getMessage());
                            userListAdapter = new UserListAdapter(fContext, ulf, partitionId, "" + userID,
                                    new AlarmUser[0]);
                            LoginUser.getInstance().userList = null;
                            userListLV.setAdapter(userListAdapter);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        fActivity.dismissDialog();
                        try {
                            BaseResponse baseResponse = (BaseResponse) error.getBodyAs(BaseResponse.class);
                            if (baseResponse != null && baseResponse.getStatus() == 401)
                                UIInfoViewer.createToast(fActivity, baseResponse.getData());
                            else {
                                if (error.getMessage().toLowerCase().contains("certpathvalidatorexception"))
                                    UIInfoViewer.createToast(fActivity, "İnternet bağlantınızı kontrol ediniz.");
                                else
                                    UIInfoViewer.createToast(fActivity, error.getMessage());
                            }
                        }catch (Exception e){

                            if (error.getMessage() == null || error.getMessage().toLowerCase().contains("certpathvalidatorexception"))
                                UIInfoViewer.createToast(fActivity, "İnternet bağlantınızı kontrol ediniz.");
                            else
                                UIInfoViewer.createToast(fActivity, error.getMessage());
                        }
                    }
                });
            }
        }
    }


    /**
     * Fetches the customer's zone numbers, keyed by user ID only, and stores them as strings on
     * the activity for the zone picker. onCreateView calls it for systems that are both
     * isAlarmComUser and isMajorAndCorporate. It has the same offline and customer-ID guards as
     * getUsersList.
     */
    public void getZoneList() {
        if (!CallServiceMethod.getInstance().isConnected(fActivity)) {
            UIInfoViewer.createToast(fActivity, "Lütfen internetinizi kontrol ediniz.");
            return;
        }

        if (LoginUser.getInstance().data != null && LoginUser.getInstance().data.getCustomerInfo() != null) {
            if (LoginUser.getInstance().data.getCustomerInfo().getCustomerID() > 0) {
                fActivity.showDialog();
                userID = LoginUser.getInstance().data.getCustomerInfo().getCustomerID();
                UserIdRequest request = new UserIdRequest();
                request.setUserId(userID);

                logOperation = "getZoneNoList";
                logDesc = request.getString();
                logPartitionId = "" + partitionId;
                logSubId = "" + (subscription != null ? subscription.getSubscriptionID(): 0) + "";

                AppController.getInstance().service.getZoneNoList(request, new Callback<ZoneNoResponse>() {
                    @Override
                    public void success(ZoneNoResponse response, Response responseRetro) {
                        fActivity.dismissDialog();
                        if (response != null && response.getStatus() == ServiceResultCode.SUCCESS) {
                            if(response.getData() != null && response.getData().size() > 0) {
                                ArrayList<String> mainZoneL = new ArrayList<String>();
                                // Each zone number is turned into text, e.g. zone number 4 becomes
                                // "4". This is the same form the picker and the update request
                                // use.
                                for(Zone zone : response.getData()){
                                    mainZoneL.add(""+zone.getZoneNo());
                                }

                                fActivity.setZoneNumbers(mainZoneL);
                            }else{
                                // An empty zone answer clears the user list and
                                // LoginUser.userList, and leaves the activity's zone numbers as
                                // they were.
                                userListAdapter = new UserListAdapter(fContext, ulf, partitionId, "" + userID,
                                        new AlarmUser[0]);
                                LoginUser.getInstance().userList = null;
                                userListLV.setAdapter(userListAdapter);
                            }
                        }else{
                            // A non-success status shows the server's message and empties the user
                            // list, as in getUsersList.
                            UIInfoViewer.createToast(fActivity,response.getMessage());
                            userListAdapter = new UserListAdapter(fContext, ulf, partitionId, "" + userID,
                                    new AlarmUser[0]);
                            LoginUser.getInstance().userList = null;
                            userListLV.setAdapter(userListAdapter);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        fActivity.dismissDialog();
                        try {
                            BaseResponse baseResponse = (BaseResponse) error.getBodyAs(BaseResponse.class);
                            if (baseResponse != null && baseResponse.getStatus() == 401)
                                UIInfoViewer.createToast(fActivity, baseResponse.getData());
                            else {
                                if (error.getMessage().toLowerCase().contains("certpathvalidatorexception"))
                                    UIInfoViewer.createToast(fActivity, "İnternet bağlantınızı kontrol ediniz.");
                                else
                                    UIInfoViewer.createToast(fActivity, error.getMessage());
                            }
                        }catch (Exception e){

                            if (error.getMessage() == null || error.getMessage().toLowerCase().contains("certpathvalidatorexception"))
                                UIInfoViewer.createToast(fActivity, "İnternet bağlantınızı kontrol ediniz.");
                            else
                                UIInfoViewer.createToast(fActivity, error.getMessage());
                        }
                    }
                });
            }
        }
    }

    /**
     * Stores the partition and subscription IDs to use. When this is called before onCreateView,
     * the spinner is moved to the matching partition there, unless a pending notification names
     * another one.
     */
    public void setPartitionId(String partitionId, String subsId) {
        this.partitionId = partitionId;
        this.subsId = subsId;
    }

    /**
     * Opens a full-screen picker over the activity's frameLayout that lists the given zone
     * numbers, with selectedZone passed in as the current choice. v is the edit popup's view.
     * Whenever the picker closes, the adapter's selectedType becomes selectedZone and is written
     * into that popup's zoneNoTV, so closing without a pick stores whatever the adapter holds
     * then.
     */
    private void showPopupZoneAdd(View v, ArrayList<String> zoneNumbers) {
        View anchorView = fActivity.findViewById(R.id.frameLayout);


        // inflate the layout of the popup window
        LayoutInflater inflater = fActivity
                .getLayoutInflater();
        View popupView = inflater.inflate(R.layout.popup_subs_list, null);

        zonePW = new PopupWindow(popupView,
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        ListView subsList = popupView.findViewById(R.id.subsListLV);
        final ChooseTypeListAdapter adapter = new ChooseTypeListAdapter(fContext, zoneNumbers.toArray(new String[0]), zonePW,
                selectedZone);
        subsList.setAdapter(adapter);

        // dismiss the popup window when touched
        zonePW.setFocusable(true);

        zonePW.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                AutoResizeTextView zoneNoTV = v.findViewById(R.id.zoneNoTV);
                selectedZone = adapter.selectedType;
                zoneNoTV.setText(selectedZone);
            }
        });

        int[] location = new int[2];

        // get the location of the anchor
        anchorView.getLocationOnScreen(location);

        // show the popup window
        zonePW.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * Opens a full-screen form filled in from alarmUser and, on save, sends an update for that
     * user's ID in the current partition. Which of the panel password, zone number and
     * special-user rows appear depends on the current subscription. That subscription is read
     * directly, so it must be set before this is called.
     */
    public void showPopupUserAdd(final AlarmUser alarmUser) {
        View anchorView = fActivity.findViewById(R.id.frameLayout);


        // inflate the layout of the popup window
        LayoutInflater inflater = fActivity
                .getLayoutInflater();
        View popupView = inflater.inflate(R.layout.popup_user_add, null);

        final PopupWindow popupWindow = new PopupWindow(popupView,
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        // dismiss the popup window when touched
        popupWindow.setFocusable(true);

        int[] location = new int[2];

        // get the location of the anchor
        anchorView.getLocationOnScreen(location);

        // show the popup window
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);

        // set some components in popup page
        final EditText nameET = popupView
                .findViewById(R.id.nameET);
        nameET.setText(alarmUser.getZoneName());

        final EditText phoneET = popupView
                .findViewById(R.id.phoneET);
        // Spaces are stripped so the length check on save counts no spaces, e.g. "0532 123 45 67"
        // becomes "05321234567", which is 11 characters.
        phoneET.setText(alarmUser.getTelefon1().replaceAll(" ",""));

        final EditText phone2ET = popupView
                .findViewById(R.id.phone2ET);
        phone2ET.setText(alarmUser.getTelefon2().replaceAll(" ",""));

        final EditText passwordET = popupView
                .findViewById(R.id.passwordET);
        passwordET.setText(alarmUser.getPassword());

        final EditText noteET = popupView
                .findViewById(R.id.noteET);
        noteET.setText(alarmUser.getNote());

        // The panel password field starts empty and is not filled in from alarmUser.
        final EditText pannelPasswordET = popupView
                .findViewById(R.id.pannelPasswordET);

        final AutoResizeTextView zoneNoTV = popupView.findViewById(R.id.zoneNoTV);
        zoneNoTV.setText(alarmUser.getZoneNo());

        final SwitchButton callListSB = popupView
                .findViewById(R.id.addCallListSB);

        final SwitchButton specialUserSB = popupView
                .findViewById(R.id.specialUserSB);

        final RelativeLayout zoneNoRL = popupView
                .findViewById(R.id.zoneNoRL);
        final RelativeLayout specialUserRL = popupView
                .findViewById(R.id.specialUserRL);
        final LinearLayout specialUserTopRL = popupView
                .findViewById(R.id.specialUserTopRL);
        final TextInputLayout pannelPasswordETL = popupView
                .findViewById(R.id.pannelPasswordETL);
        final AutoResizeTextView reminderTV = popupView
                .findViewById(R.id.reminderTV);

        Button zoneNoBtn = popupView.findViewById(R.id.zoneNoBtn);

        // For isAlarmComUser systems, the special-user switch only displays the user's current
        // flag and cannot be changed here. When isMajorAndCorporate is also true, that flag picks
        // the row: a special user shows the zone number row, and any other user shows the panel
        // password field.
        if (subscription.isAlarmComUser()) {
            specialUserSB.setChecked(alarmUser.isSpecialUser());
            specialUserSB.setEnabled(false);
            if (subscription.isMajorAndCorporate()) {

                specialUserSB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (specialUserSB.isChecked()) {
                            pannelPasswordETL.setVisibility(View.GONE);
                            zoneNoRL.setVisibility(View.VISIBLE);
                        } else {
                            pannelPasswordETL.setVisibility(View.VISIBLE);
                            zoneNoRL.setVisibility(View.GONE);
                        }
                    }
                });
                specialUserTopRL.setVisibility(View.VISIBLE);

                // The switch was set above, before the listener was attached, so the listener
                // never saw that value. The starting visibility has to be applied here by hand.
                if (specialUserSB.isChecked()) {
                    pannelPasswordETL.setVisibility(View.GONE);
                    zoneNoRL.setVisibility(View.VISIBLE);
                } else {
                    pannelPasswordETL.setVisibility(View.VISIBLE);
                    zoneNoRL.setVisibility(View.GONE);
                }
            }
        } else {
            // Systems without isAlarmComUser edit a zone number rather than a panel password, and
            // the special-user switch row is hidden.
            pannelPasswordETL.setVisibility(View.GONE);
            zoneNoRL.setVisibility(View.VISIBLE);
            specialUserTopRL.setVisibility(View.VISIBLE);
            specialUserRL.setVisibility(View.GONE);
        }


        // The zone picker lists the activity's zone numbers, filled by getZoneList or
        // getUsersList, and writes its choice back into this form.
        zoneNoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupZoneAdd(popupView, fActivity.getZoneNumbers());
            }

        });
        final Button addBtn = popupView.findViewById(R.id.addBtn);
        Button cancelBtn = popupView.findViewById(R.id.cancelBtn);

        // The shared add-user layout is relabelled for updating an existing user.
        addBtn.setText("Kaydet");
        AutoResizeTextView titleTV = popupView.findViewById(R.id.titleTV);
        titleTV.setText("Kişi Güncelleme");

        // Starts from the user's current zone, so saving without opening the picker keeps it.
        selectedZone = "" + alarmUser.getZoneNo();

        // Any non-zero call-list value counts as on.
        callListSB.setChecked(alarmUser.getCallListUser() != 0);

        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Spaces typed into the phone fields are removed before the checks, so both the
                // checks and the split below see the compact form.
                phoneET.setText(phoneET.getText().toString().replaceAll(" ",""));
                phone2ET.setText(phone2ET.getText().toString().replaceAll(" ",""));

                // Checks run in order and only the first failure is shown. Name is required. Phone
                // 1 is required and must be exactly 11 characters starting with 0. Phone 2 is
                // optional but must have the same format when given. The panel password is needed
                // for isAlarmComUser systems; when isMajorAndCorporate is also true it applies
                // only to users who are not special, and there it must be at most 4 characters.
                // Example: "05321234567" passes, while "5321234567" (10 characters) fails.
                if (nameET.getText().length() <= 0)
                    UIInfoViewer.createToast(fActivity, "İsim alanını lütfen doldurunuz.");
                else if (phoneET.getText().length() <= 0)
                    UIInfoViewer.createToast(fActivity, "Telefon alanını lütfen doldurunuz.");
                else if (phoneET.getText().length() != 11 || phoneET.getText().toString().charAt(0) != '0')
                    UIInfoViewer.createToast(fActivity, "Telefon alanını (05XX XXX XXXX) formatında doldurunuz.");
                else if (phone2ET.getText().length() > 0 && (phone2ET.getText().length() != 11 || phone2ET.getText().toString().charAt(0) != '0'))
                    UIInfoViewer.createToast(fActivity, "Telefon 2 alanını (05XX XXX XXXX) formatında doldurunuz.");
                else if (subscription.isAlarmComUser() && !subscription.isMajorAndCorporate()
                        && pannelPasswordET.getText().length() <= 0)
                    UIInfoViewer.createToast(fActivity, "Panel parola alanını lütfen doldurunuz.");
                else if (subscription.isAlarmComUser() && subscription.isMajorAndCorporate()
                        && !specialUserSB.isChecked() && pannelPasswordET.getText().length() <= 0) {
                    UIInfoViewer.createToast(fActivity, "Panel parola alanını lütfen doldurunuz.");
                }
                else if (subscription.isAlarmComUser() && subscription.isMajorAndCorporate()
                        && !specialUserSB.isChecked() && pannelPasswordET.getText().length() > 4) {
                    UIInfoViewer.createToast(fActivity, "Lütfen panel parola alanını 4 karakterden oluşacak şekilde düzenleyiniz.");
                }
                else {



                    // The connection is checked only after the field checks, so input errors are
                    // reported even when offline.
                    if (!CallServiceMethod.getInstance().isConnected(fActivity)) {
                        UIInfoViewer.createToast(fActivity, "Lütfen internetinizi kontrol ediniz.");
                        return;
                    }

                    fActivity.showDialog();
                    UpdateAlarmUserRequest request = new UpdateAlarmUserRequest();
                    request.setPartitionId(partitionId);
                    // The customer ID is read again from LoginUser, so this path needs LoginUser
                    // data with customer info.
                    request.setUserId("" + LoginUser.getInstance().data.getCustomerInfo().getCustomerID());

                    UpdateAlarmUser aUser = new UpdateAlarmUser();
                    aUser.setCallListUser(callListSB.isChecked());
                    aUser.setZoneName(nameET.getText().toString());
                    aUser.setZoneNo(selectedZone);

                    // A user counts as special when the system is not isAlarmComUser or no panel
                    // password was entered, and in those cases the panel password is sent empty.
                    // Example: an isAlarmComUser system with "1234" sends special false and
                    // "1234"; a system without that flag sends special true and "" whatever was
                    // typed.
                    aUser.setSpecialUser(!subscription.isAlarmComUser() || pannelPasswordET.getText().length() <= 0);

                    aUser.setPannelPassword(!subscription.isAlarmComUser() || pannelPasswordET.getText().length() <= 0 ? "" : pannelPasswordET.getText().toString());

                    // A leading 0 is skipped before each phone is split into a 3-digit area code
                    // and the rest. Example: "05321234567" gives start 1, area code "532" and
                    // number "1234567". A phone of 4 characters or fewer sends both parts empty,
                    // which covers an empty phone 2.
                    int phoneStartIndex = 0;
                    if (phoneET.getText().toString().length() > 0 && phoneET.getText().toString().charAt(0) == '0')
                        phoneStartIndex++;
                    int phone2StartIndex = 0;
                    if (phone2ET.getText().toString().length() > 0 && phone2ET.getText().toString().charAt(0) == '0')
                        phone2StartIndex++;

                    if(phoneET.getText().toString().length() > 4){
                        aUser.setPhone1(phoneET.getText().toString().subSequence(phoneStartIndex+3, phoneET.getText().toString().length()).toString());

                        aUser.setPhone1AreaCode(phoneET.getText().toString().subSequence(phoneStartIndex, phoneStartIndex+3).toString());
                    }
                    else{
                        aUser.setPhone1("");
                        aUser.setPhone1AreaCode("");
                    }

                    if(phone2ET.getText().toString().length() > 4){
                        aUser.setPhone2(phone2ET.getText().toString().subSequence(phone2StartIndex+3, phone2ET.getText().toString().length()).toString());
                        aUser.setPhone2AreaCode(phone2ET.getText().toString().subSequence(phone2StartIndex, phone2StartIndex+3).toString());
                    }
                    else{
                        aUser.setPhone2("");
                        aUser.setPhone2AreaCode("");
                    }
                    // The update targets the edited user through its existing ID.
                    aUser.setID(alarmUser.getID());

                    aUser.setNote(noteET.getText().toString());
                    aUser.setPassword(passwordET.getText().toString());

                    request.setSystemUser(aUser);

                    // On any answer the dialog and the form close. Only a SUCCESS status reloads
                    // the list; other statuses just show the server's message.
                    AppController.getInstance().service.updateAlarmSystemUser(request, new Callback<BaseResponse>() {
                        @Override
                        public void success(BaseResponse response, Response responseRetro) {
                            fActivity.dismissDialog();
                            popupWindow.dismiss();
                            if(response.getStatus() == ServiceResultCode.SUCCESS) {
                                UIInfoViewer.createToast(fActivity, response.getMessage());
                                getUsersList();
                            }
                            else
                                UIInfoViewer.createToast(fActivity, response.getMessage());
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            fActivity.dismissDialog();
                            popupWindow.dismiss();
                            try {
                                BaseResponse baseResponse = (BaseResponse) error.getBodyAs(BaseResponse.class);
                                if (baseResponse != null && baseResponse.getStatus() == 401)
                                    UIInfoViewer.createToast(fActivity, baseResponse.getData());
                                else {
                                    if (error.getMessage().toLowerCase().contains("certpathvalidatorexception"))
                                        UIInfoViewer.createToast(fActivity, "İnternet bağlantınızı kontrol ediniz.");
                                    else
                                        UIInfoViewer.createToast(fActivity, error.getMessage());
                                }
                            }catch (Exception e){

                                if (error.getMessage() == null || error.getMessage().toLowerCase().contains("certpathvalidatorexception"))
                                    UIInfoViewer.createToast(fActivity, "İnternet bağlantınızı kontrol ediniz.");
                                else
                                    UIInfoViewer.createToast(fActivity, error.getMessage());
                            }
                        }
                    });
                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel closes the form without sending anything. selectedZone keeps whatever the
                // picker last set.
                popupWindow.dismiss();
            }
        });
    }

    /**
     * When the fragment pauses, the spinner's own onDetachedFromWindow is called through
     * reflection because it is not public. Spinner uses that method to close an open dropdown, so
     * none is left showing. Any reflection failure is ignored and pausing continues.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (catspinner != null) {
            try {
                Method method = Spinner.class
                        .getDeclaredMethod("onDetachedFromWindow");
                method.setAccessible(true);
                method.invoke(catspinner);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns the current subscription. It may be null before onCreateView, or when the login data
     * has no subscriptions.
     */
    public Subscription getSubscription(){
        return subscription;
    }
}
