/*
 * Shows and edits the alarm system call list for one subscription partition. onCreateView fills a
 * spinner with the user's subscriptions that have a partition. It preselects the one from a
 * pending notification, or the first one, then loads the list through getUsersList, and each
 * spinner selection loads it again. getUsersList calls the service and replaces the list adapter
 * with one built from the result. showPopupUserAdd edits a single entry and reloads the list on
 * success. partitionId, subscription and userID are shared by these steps and passed to each new
 * adapter.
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.kyleduo.switchbutton.SwitchButton;
import com.seldalia.pronet.R;
import com.seldalia.pronet.adapter.CallListAdapter;
import com.seldalia.pronet.common.AppController;
import com.seldalia.pronet.components.AutoResizeTextView;
import com.seldalia.pronet.network.model.CallListUser;
import com.seldalia.pronet.network.model.LoginUser;
import com.seldalia.pronet.network.model.Subscription;
import com.seldalia.pronet.network.model.UpdateCallListUser;
import com.seldalia.pronet.network.request.PartitionUserRequest;
import com.seldalia.pronet.network.request.UpdateCallListUserRequest;
import com.seldalia.pronet.network.response.BaseResponse;
import com.seldalia.pronet.network.response.CallListResponse;
import com.seldalia.pronet.network.retrofit.CallServiceMethod;
import com.seldalia.pronet.network.utilityclasses.ServiceResultCode;
import com.seldalia.pronet.network.utilityclasses.UIInfoViewer;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CallListFragment extends BaseFragment {
    private ListView lv;
    private Spinner catspinner;
    /**
     * String form of the selected partition id; null until onCreateView chooses one, and passed to
     * adapters and requests.
     */
    private String partitionId;
    private String subsId;

    /**
     * Selected subscription; its id becomes logSubId in getUsersList.
     */
    private Subscription subscription;

    /**
     * Customer id, 0 until getUsersList reads it; adapters built before then receive "0".
     */
    private long userID = 0;

    private View rootView;

    private CallListAdapter adapter;
    /**
     * Reference to this fragment for the anonymous callbacks, where this means the callback; set
     * in onCreate.
     */
    private CallListFragment clf;

    private Button selectBtn;

    /**
     * Parallel lists: spinner position i shows subStr entry i and maps to subs entry i.
     */
    private List<Subscription> subs;
    private List<String> subStr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clf = this;

        Bundle bundle = this.getArguments();
    }

    /**
     * Null before onCreateView has run.
     */
    public View getRootView(){
        return rootView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_call_list, container, false);

        catspinner = rootView.findViewById(R.id.cats);

        subStr=new ArrayList<>();
        subs = new ArrayList<>();
        // LoginUser data and its subscription list must already be loaded; otherwise this loop
        // throws.
        for(int i=0;i< LoginUser.getInstance().data.getSubscription().size();i++) {
            Subscription sub = LoginUser.getInstance().data.getSubscription().get(i);

            // Subscriptions without a partition are left out, so spinner positions index only the
            // filtered list.
            if (sub.getPartitionID() != null) {
                subStr.add(sub.getSubscriptionFullText());
                subs.add(sub);

                // A notification selects a subscription only when both its subscription id and
                // partition id match the same entry.
                if (AppController.getInstance().notificationSubId != null && AppController.getInstance().notificationPartitionId != null &&
                        sub.getSubscriptionID() == AppController.getInstance().notificationSubId.longValue() &&
                        sub.getPartitionID().equals(AppController.getInstance().notificationPartitionId)) {
                    subscription = sub;
                    partitionId = ""+AppController.getInstance().notificationPartitionId;
                }

            }
        }

        // The notification ids are cleared once read, so a later opening of this screen falls back
        // to the first subscription.
        AppController.getInstance().notificationPartitionId = null;
        AppController.getInstance().notificationSubId = null;
        AppController.getInstance().notificationCompanyId = null;

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(fActivity, R.layout.row_spinner, subStr);
        catspinner.setAdapter(adapter);
        // Without a notification match, partitionId is still null and takes the first entry's
        // partition, so position 0 is selected. With a match, the first entry having that
        // partition is selected and replaces subscription. With no entries, nothing is selected
        // and partitionId stays null.
        for(int i=0;i< subs.size();i++){
            Subscription sub = subs.get(i);

            if(partitionId == null && sub.getPartitionID() != null){
                partitionId = ""+sub.getPartitionID();
            }

            if(partitionId != null && partitionId.equals(""+sub.getPartitionID())){
                catspinner.setSelection(i);
                subscription = sub;
                break;
            }
        }

        catspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                Subscription sub=subs.get(position);

                subscription = sub;

                // Entries in subs always have a partition, so the empty-string branch is not
                // reached from this list.
                partitionId = sub.getPartitionID()!=null?""+sub.getPartitionID():"";

                getUsersList();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // An empty adapter fills the list until the service response replaces it.
        CallListUser[] familyUsers = new CallListUser[0];
        this.adapter = new CallListAdapter(fContext,this,partitionId,""+userID,familyUsers);
        lv = rootView.findViewById(R.id.callListLV);
        lv.setAdapter(this.adapter);

        getUsersList();

        return rootView;
    }

    /**
     * Replaces the list with the given users, building the adapter from the current partitionId
     * and userID.
     */
    public void setAdapter(CallListUser[] users){
        adapter = new CallListAdapter(getContext(), this, partitionId,""+userID, users);
        lv.setAdapter(adapter);
    }


    /**
     * Same listener handling as in BaseFragment.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
        mListener = null;
    }


    /**
     * Does nothing further when there is no connection, only showing a toast, or when no customer
     * id above 0 is loaded, with no dialog or message. Otherwise it shows the progress dialog and
     * requests the list for partitionId. The response always rebuilds the adapter: with the
     * returned users on success, and empty on failure or when the data is missing.
     */
    public void getUsersList() {
        if (!CallServiceMethod.getInstance().isConnected(fActivity)) {
            UIInfoViewer.createToast(fActivity, "Lütfen internetinizi kontrol ediniz.");
            return;
        }

        if(LoginUser.getInstance().data != null && LoginUser.getInstance().data.getCustomerInfo() != null &&
                LoginUser.getInstance().data.getCustomerInfo().getCustomerID() > 0) {
            fActivity.showDialog();
            // userID is refreshed here, so adapters built from this point carry the real customer
            // id.
            userID = LoginUser.getInstance().data.getCustomerInfo().getCustomerID();

            final PartitionUserRequest patitionUserRequest = new PartitionUserRequest();
            patitionUserRequest.setUserId("" + userID);
            patitionUserRequest.setPartitionId(partitionId);

            // These log fields feed BaseFragment's onStop timing log for this screen.
            logOperation = "getAlarmSystemCallList";
            logSubId = (subscription != null)?(subscription.getSubscriptionID()+""):"0";
            logDesc = patitionUserRequest.getString();
            logPartitionId = partitionId;

            AppController.getInstance().service.getAlarmSystemCallList(patitionUserRequest, new Callback<CallListResponse>() {
                @Override
                public void success(CallListResponse callListResponse, Response response) {
                    fActivity.dismissDialog();
                    if (callListResponse != null && callListResponse.getStatus() == ServiceResultCode.SUCCESS) {
                        if (callListResponse.getData() != null && callListResponse.getData().size() > 0) {
                            // A new adapter is built rather than updated, so it carries the
                            // partitionId current when the response arrives.
                            adapter = new CallListAdapter(fContext, clf,
                                    partitionId, "" + userID, callListResponse.getData().toArray(new CallListUser[0]));
                            lv.setAdapter(adapter);
                        }else{
                            adapter = new CallListAdapter(fContext, clf,
                                    partitionId, "" + userID, new CallListUser[0]);
                            lv.setAdapter(adapter);
                        }
                    } else {
                        // A failed status clears the list before showing the server message.
                        adapter = new CallListAdapter(fContext, clf,
                                partitionId, "" + userID, new CallListUser[0]);
                        lv.setAdapter(adapter);
                        UIInfoViewer.createToast(fActivity, callListResponse.getMessage());
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    fActivity.dismissDialog();
                    try {
                        // A 401 body shows its data text. Certificate path validation failures
                        // show a generic connection message, and other errors show the raw
                        // message. If the body cannot be read, the catch applies the same non-401
                        // handling; an error without a message gets the connection message.
                        BaseResponse baseResponse = (BaseResponse) error.getBodyAs(BaseResponse.class);
                        if (baseResponse!=null && baseResponse.getStatus() == 401) {
                            UIInfoViewer.createToast(fActivity, baseResponse.getData());
                        }
                        else{
                            if (error.getMessage().toLowerCase().contains("certpathvalidatorexception")) {
                                UIInfoViewer.createToast(fActivity, "İnternet bağlantınızı kontrol ediniz.");
                            } else
                                UIInfoViewer.createToast(fActivity, error.getMessage());
                        }
                    } catch (Exception e) {
                        if (error.getMessage() == null || error.getMessage().toLowerCase().contains("certpathvalidatorexception")) {
                            UIInfoViewer.createToast(fActivity, "İnternet bağlantınızı kontrol ediniz.");
                        }
                        else
                            UIInfoViewer.createToast(fActivity, error.getMessage());

                    }
                }
            });
        }
    }

    /**
     * Only stores the ids and does not reload; the next getUsersList uses the new partition.
     */
    public void setPartitionId(String partId, String subId){
        partitionId = partId;
        subsId = subId;
    }

    /**
     * Opens a full-screen popup over the host's frameLayout to edit one call list entry. The name
     * and order number can be changed, the phone is shown read-only, and the switch sets the
     * other-user flag. Add validates the fields, sends the update for partitionId and the current
     * customer, and reloads the list on success.
     */
    public void showPopupUserAdd(final CallListUser user){
        View coordinatorView = fActivity.findViewById(R.id.frameLayout);
        LayoutInflater layoutInflater
                = fActivity.getLayoutInflater();
        View popupView = layoutInflater.inflate(R.layout.popup_edit_call, null);
        final PopupWindow popupWindow = new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // Focusable so the popup's text fields can receive keyboard input.
        popupWindow.setFocusable(true);

        int location[] = new int[2];

        // Get the x, y location and store it in the location[] array
        // location[0] = x, location[1] = y.
        coordinatorView.getLocationOnScreen(location);

        //Show the popup window at the top-left location of the screen
        popupWindow.showAtLocation(coordinatorView,
                Gravity.NO_GRAVITY, 0, 0);

        final EditText nameET = popupView.findViewById(R.id.nameET);
        nameET.setText(user.getName());

        final EditText phoneET = popupView.findViewById(R.id.phoneET);
        // getMobilePhone must be non-null here; spaces are removed for display.
        phoneET.setText(user.getMobilePhone().replaceAll(" ",""));
        // The phone cannot be changed, and the update request below does not send it.
        phoneET.setEnabled(false);

        final EditText phone2ET = popupView.findViewById(R.id.phone2ET);
        // The current order is shown as text, e.g. row order 3 becomes "3".
        phone2ET.setText(""+user.getRowOrder());

        final SwitchButton callList = popupView.findViewById(R.id.addCallListSB);
        callList.setChecked(false);

        AutoResizeTextView callListTV = popupView.findViewById(R.id.callListTV);
        callListTV.setText("Diğer Kullanıcı");

        Button addBtn = popupView.findViewById(R.id.addBtn);
        Button cancelBtn = popupView.findViewById(R.id.cancelBtn);

        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!CallServiceMethod.getInstance().isConnected(fActivity)) {
                    UIInfoViewer.createToast(fActivity, "Lütfen internetinizi kontrol ediniz.");
                    return;
                }

                // Spaces are stripped and written back to the fields before validation, so " 1 2"
                // is checked as "12".
                phoneET.setText(phoneET.getText().toString().replaceAll(" ",""));
                phone2ET.setText(phone2ET.getText().toString().replaceAll(" ",""));

                if(nameET.getText().length() <= 0){
                    UIInfoViewer.createToast(fActivity, "İsim alanını lütfen doldurunuz.");
                    return;
                }
                // Accepts an empty field or up to nine digits, e.g. "007" passes and later parses
                // to 7 while "12a" is rejected. Nine digits stay below Integer.MAX_VALUE, so
                // parseInt below cannot overflow.
                if(!phone2ET.getText().toString().matches("\\d{0,9}")){
                    UIInfoViewer.createToast(fActivity, "Lütfen geçerli bir sıra numarası giriniz.");
                    return;
                }

                fActivity.showDialog();

                UpdateCallListUserRequest updateCallListUserRequest = new UpdateCallListUserRequest();
                updateCallListUserRequest.setPartitionId(partitionId);
                // Uses the customer id loaded at the time of the click, not the userID field.
                updateCallListUserRequest.setUserId(""+LoginUser.getInstance().data.getCustomerInfo().getCustomerID());

                UpdateCallListUser updateCallListUser = new UpdateCallListUser();
                updateCallListUser.setOtherUser(callList.isChecked());
                updateCallListUser.setZoneName(nameET.getText().toString());
                updateCallListUser.setActionType(2);

                // An empty order field leaves the row number unset; any other text is up to nine
                // digits, checked above.
                if(phone2ET.getText().toString().length() > 0) {
                    updateCallListUser.setRowNumber(Integer.parseInt(phone2ET.getText().toString()));
                }
                // The entry is identified by the id of the row passed in, not by the edited
                // fields.
                updateCallListUser.setCallUserID(user.getID());

                updateCallListUserRequest.setCallInfo(updateCallListUser);

                AppController.getInstance().service.updateCallList(updateCallListUserRequest, new Callback<BaseResponse>() {
                    @Override
                    public void success(BaseResponse baseResponse, Response response) {
                        // Both the dialog and the popup close before the status is checked, so a
                        // failed update still closes the popup.
                        fActivity.dismissDialog();
                        popupWindow.dismiss();

                        if (baseResponse.getStatus() == ServiceResultCode.SUCCESS) {
                            UIInfoViewer.createToast(fActivity, baseResponse.getMessage());
                            // The list is reloaded so the edited entry shows its new values.
                            getUsersList();
                        } else
                            UIInfoViewer.createToast(fActivity, baseResponse.getMessage());
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        fActivity.dismissDialog();
                        popupWindow.dismiss();
                        // Failure messages are chosen the same way as in getUsersList.
                        try {
                            BaseResponse baseResponse = (BaseResponse) error.getBodyAs(BaseResponse.class);
                            if (baseResponse!=null && baseResponse.getStatus() == 401) {
                                UIInfoViewer.createToast(fActivity, baseResponse.getData());
                            }
                            else{
                                if (error.getMessage().toLowerCase().contains("certpathvalidatorexception")) {
                                    UIInfoViewer.createToast(fActivity, "İnternet bağlantınızı kontrol ediniz.");
                                } else
                                    UIInfoViewer.createToast(fActivity, error.getMessage());
                            }
                        } catch (Exception e) {
                            if (error.getMessage() == null || error.getMessage().toLowerCase().contains("certpathvalidatorexception")) {
                                UIInfoViewer.createToast(fActivity, "İnternet bağlantınızı kontrol ediniz.");
                            } else
                                UIInfoViewer.createToast(fActivity, error.getMessage());
                        }
                    }
                });
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
    }

    public long getUserID(){
        return userID;
    }

    public void setUserID(long id){
        userID = id;
    }

    /**
     * Closes an open spinner dropdown when the screen pauses by calling Spinner's
     * onDetachedFromWindow through reflection. If the lookup or the call throws, the exception is
     * ignored and the dropdown is left as it is.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (catspinner != null) {
            try {
                Method dismissDropDown = Spinner.class.getDeclaredMethod("onDetachedFromWindow");
                dismissDropDown.setAccessible(true);
                dismissDropDown.invoke(catspinner);
            } catch (Exception e) {
            }
        }
    }
}
