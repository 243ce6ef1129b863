/*
 * Shows alarm system users as rows with edit and delete buttons. The fragment, partition id, user
 * id and array given to the constructor are shared by every row's click handlers. Edit passes the
 * row's user to the fragment's add/edit popup. Delete builds a request, shows a confirmation
 * popup, and only on confirmation sends it through the shared service. On a successful response
 * the adapter builds a copy of the array without the deleted user and hands it to the fragment's
 * setAdapter.
 */
package com.seldalia.pronet.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.PopupWindow;

import com.seldalia.pronet.R;
import com.seldalia.pronet.common.AppController;
import com.seldalia.pronet.components.AutoResizeTextView;
import com.seldalia.pronet.fragments.UserListFragment;
import com.seldalia.pronet.network.model.AlarmUser;
import com.seldalia.pronet.network.request.DeleteAlarmUserRequest;
import com.seldalia.pronet.network.response.BaseResponse;
import com.seldalia.pronet.network.retrofit.CallServiceMethod;
import com.seldalia.pronet.network.utilityclasses.ServiceResultCode;
import com.seldalia.pronet.network.utilityclasses.UIInfoViewer;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UserListAdapter extends ArrayAdapter<AlarmUser> {
    private final Context context;
    private AlarmUser[] values;

    /**
     * partitionId and userId are copied unchanged into every delete request this adapter sends.
     */
    private String partitionId;
    private String userId;

    /**
     * The fragment supplies the activity, context and subscription for popups, dialogs and toasts,
     * and receives the shortened list after a delete.
     */
    private UserListFragment userListFragment;


    public UserListAdapter(final Context context, UserListFragment _userListFragment, String _partitionId, String _userId, AlarmUser[] _values) {
        super(context, -1, _values);
        this.context = context;
        this.values = _values;
        this.partitionId = _partitionId;
        this.userId = _userId;
        this.userListFragment = _userListFragment;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // No row recycling: each call inflates a new row_delete layout.
        View rowView = inflater.inflate(R.layout.row_delete, parent, false);
        // The position indexes values directly, so this array must be the same one passed to
        // ArrayAdapter or the counts would not match.
        final AlarmUser user = values[position];

        AutoResizeTextView noTV = rowView.findViewById(R.id.noTV);
        // Concatenating with "" turns the value into text; a null object would show as "null".
        noTV.setText("" + user.getZoneNo());
        noTV.setVisibility(View.VISIBLE);

        AutoResizeTextView titleTV = rowView.findViewById(R.id.titleTV);
        titleTV.setText("" + user.getZoneName());

        AutoResizeTextView detailTV = rowView.findViewById(R.id.detailTV);
        detailTV.setText("" + user.getTelefon1());

        Button rightBtn = rowView.findViewById(R.id.rightBtn);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user is read from values at click time using the captured position.
                AlarmUser alarmUser = values[position];
                DeleteAlarmUserRequest deleteAlarmUserRequest = new DeleteAlarmUserRequest();
                deleteAlarmUserRequest.setPartitionId(partitionId);
                deleteAlarmUserRequest.setUserId(userId);
                // The user to delete is identified by the row's getID(), separate from the userId
                // field that is also sent.
                deleteAlarmUserRequest.setSystemUserId(alarmUser.getID());

                // Adds the account-type flag from the fragment's current subscription to the
                // request.
                deleteAlarmUserRequest.setPronetPlusCustomer(userListFragment.getSubscription().isPronetPlusAccount());

                // Nothing is sent here; the request waits until the user confirms in the popup.
                deleteWarningPopup(deleteAlarmUserRequest);
            }
        });

        Button leftBtn = rowView.findViewById(R.id.leftBtn);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlarmUser alarmUser = values[position];
                userListFragment.showPopupUserAdd(alarmUser);

            }
        });

        return rowView;
    }

    /**
     * Shows a full-screen, focusable warning popup over the fragment's frameLayout. Close only
     * dismisses it. Continue starts the delete call and then dismisses the popup, so the popup is
     * gone while the network call is still running.
     */
    private void deleteWarningPopup(final DeleteAlarmUserRequest deleteAlarmUserRequest) {
        View anchorView = userListFragment.getfActivity()
                .findViewById(R.id.frameLayout);
        // inflate the custom popup layout

        LayoutInflater inflater = userListFragment.getfActivity().getLayoutInflater();
        // The inflate root is null, so the popup's size comes from the PopupWindow's MATCH_PARENT
        // parameters.
        final View inflatedView = inflater.inflate(R.layout.popup_warning, null);

        final PopupWindow deletePW = new PopupWindow(
                inflatedView,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
        );
        // make it focusable
        deletePW.setFocusable(true);

        // show the popup at the top-left of the screen
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        // The popup is drawn at screen offset 0,0 with no gravity; being MATCH_PARENT in both
        // directions, it covers the whole window.
        deletePW.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);

        final Button closeBtn = inflatedView.findViewById(R.id.closeBtn);
        AutoResizeTextView detailTV = inflatedView.findViewById(R.id.detailTV);
        // The warning text is fixed, whichever user is being deleted.
        detailTV.setText("Kullanıcı silecektir. Devam etmek istiyor musunuz?");

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deletePW.dismiss();
            }
        });

        Button contBtn = inflatedView.findViewById(R.id.contBtn);
        contBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAlarmUser(deleteAlarmUserRequest);
                deletePW.dismiss();
            }
        });
    }

    /**
     * Sends the delete request asynchronously and updates the list on success. Without
     * connectivity it shows a toast and returns before the progress dialog opens, so no dialog is
     * left open.
     */
    private void deleteAlarmUser(final DeleteAlarmUserRequest deleteAlarmUserRequest) {
        if (!CallServiceMethod.getInstance().isConnected(userListFragment.getfContext())) {
            UIInfoViewer.createToast(userListFragment.getfActivity(), "Lütfen internetinizi kontrol ediniz.");
            return;
        }
        // Both callback paths dismiss this dialog before doing anything else.
        userListFragment.getfActivity().showDialog();

        Callback<BaseResponse> callback = new Callback<BaseResponse>() {
            @Override
            public void success(BaseResponse baseResponse, Response response) {
                userListFragment.getfActivity().dismissDialog();

                // The server's message is shown as a toast on both success and non-success status.
                if (baseResponse.getStatus() == ServiceResultCode.SUCCESS) {
                    UIInfoViewer.createToast(userListFragment.getfActivity(), baseResponse.getMessage());

                    // The new array is one shorter than values, which assumes exactly one entry
                    // matches the deleted id. For example, ids 5, 7 and 9 with 7 deleted give the
                    // array 5, 9.
                    AlarmUser[] userList = new AlarmUser[values.length - 1];

                    for (int i = 0, j = 0; i < values.length; i++) {
                        // The request's long id is compared to the boxed ID's longValue; a
                        // matching row is skipped, so j stays one behind i after it.
                        if (deleteAlarmUserRequest.getSystemUserId() == values[i].getID().longValue()) {
                            continue;
                        }
                        userList[j] = values[i];
                        j++;

                    }
                    // The fragment receives the shortened array to rebuild its list; this
                    // adapter's own values field is left as it was.
                    userListFragment.setAdapter(userList);
                } else {
                    UIInfoViewer.createToast(userListFragment.getfActivity(), baseResponse.getMessage());
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                userListFragment.getfActivity().dismissDialog();
                try {
                    // Reading the error body can throw, for example when there is no body to
                    // convert; that goes to the catch block below.
                    BaseResponse baseResponse = (BaseResponse) retrofitError.getBodyAs(BaseResponse.class);
                    // A 401 status in the parsed body shows the body's data text rather than its
                    // message.
                    if (baseResponse != null && baseResponse.getStatus() == 401) {
                        UIInfoViewer.createToast(userListFragment.getfActivity(), baseResponse.getData());
                    } else if (retrofitError.getMessage().toLowerCase().contains("certpathvalidatorexception")) {
                        UIInfoViewer.createToast(userListFragment.getfActivity(), "İnternet bağlantınızı kontrol ediniz.");
                    } else {
                        UIInfoViewer.createToast(userListFragment.getfActivity(), retrofitError.getMessage());
                    }
                } catch (Exception e) {
                    // This path also covers a null error message, which would otherwise fail on
                    // toLowerCase.
                    if (retrofitError.getMessage() == null || retrofitError.getMessage().toLowerCase().contains("certpathvalidatorexception")) {
                        UIInfoViewer.createToast(userListFragment.getfActivity(), "İnternet bağlantınızı kontrol ediniz.");
                    } else {
                        UIInfoViewer.createToast(userListFragment.getfActivity(), retrofitError.getMessage());
                    }
                }
            }
        };
        // The call returns at once; the success or failure callback above runs when the response
        // arrives.
        AppController.getInstance().service.deleteAlarmSystemUser(deleteAlarmUserRequest, callback);
    }
}
