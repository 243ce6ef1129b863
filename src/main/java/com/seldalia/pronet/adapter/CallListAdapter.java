/*
 * Each row shows a 1-based number, name and mobile phone. Each row control builds an
 * UpdateCallListUserRequest that carries the partition ID, user ID, the row's call-user ID and an
 * action type: delete sends 1, up sends 2 and down sends 3. Delete first opens a confirmation
 * popup; up and down call updateCallList directly. updateCallList checks connectivity, shows the
 * fragment activity's progress dialog and calls the service. On success it either has the fragment
 * reload the users or, for a delete, passes the fragment a new array without the deleted ID.
 */
package com.seldalia.pronet.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.seldalia.pronet.R;
import com.seldalia.pronet.common.AppController;
import com.seldalia.pronet.components.AutoResizeTextView;
import com.seldalia.pronet.fragments.CallListFragment;
import com.seldalia.pronet.network.model.CallListUser;
import com.seldalia.pronet.network.model.LoginUser;
import com.seldalia.pronet.network.model.UpdateCallListUser;
import com.seldalia.pronet.network.request.UpdateCallListUserRequest;
import com.seldalia.pronet.network.response.BaseResponse;
import com.seldalia.pronet.network.retrofit.CallServiceMethod;
import com.seldalia.pronet.network.utilityclasses.ServiceResultCode;
import com.seldalia.pronet.network.utilityclasses.UIInfoViewer;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Ordered list of call-list users with delete, move-up and move-down controls; tapping a row opens
 * its edit popup. Every change goes to the server through updateCallList, and the list is rebuilt
 * from the result.
 */
public class CallListAdapter extends ArrayAdapter<CallListUser> {

    private final Context context;
    /**
     * The same array handed to the ArrayAdapter superclass; position indexes straight into it, and
     * a successful delete replaces the adapter through the fragment rather than changing this
     * array.
     */
    private CallListUser[] values;
    private CallListFragment callListFragment;
    /**
     * Copied into every request this adapter sends.
     */
    private String partitionId, userId;

    public CallListAdapter(Context context, CallListFragment fragment, String partId, String usId, CallListUser[] values) {
        super(context, -1, values);
        this.context = context;
        this.values = values;
        partitionId = partId;
        userId = usId;
        callListFragment = fragment;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.row_delete_arrows, parent, false);
        final CallListUser callListUser = values[position];
        AutoResizeTextView countTV = rowView.findViewById(R.id.noTV);
        AutoResizeTextView titleTV = rowView.findViewById(R.id.titleTV);
        AutoResizeTextView detailTV = rowView.findViewById(R.id.detailTV);

        // Display numbering is 1-based, so position 0 shows "1" and position 4 shows "5".
        countTV.setText("" + (position + 1));
        countTV.setVisibility(View.VISIBLE);
        titleTV.setText("" + callListUser.getName());
        detailTV.setText("" + callListUser.getMobilePhone());

        // The first row has nothing above it, so its up arrow gets a different drawable, and the
        // up button gets no listener below.
        if (position == 0) {
            ImageView upIV = rowView.findViewById(R.id.upIV);
            upIV.setImageDrawable(rowView.getResources().getDrawable(R.drawable.greenopa_up));
        }
        // The last row likewise gets a different down arrow, and its down button gets no listener.
        if (position == values.length - 1) {
            ImageView downIV = rowView.findViewById(R.id.downIV);
            downIV.setImageDrawable(rowView.getResources().getDrawable(R.drawable.redopa_down));
        }

        // Tapping the row body hands this row's user to the fragment's add/edit popup.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callListFragment.showPopupUserAdd(values[position]);
            }
        });

        Button rightBtn = rowView.findViewById(R.id.rightBtn);
        ImageView rightIV = rowView.findViewById(R.id.rightIV);
        // Only deletable users show the delete icon and button; the listener is still attached
        // below, but a GONE button can't be tapped.
        if (callListUser.getDeletable()) {
            rightIV.setVisibility(View.VISIBLE);
            rightBtn.setVisibility(View.VISIBLE);
        } else {
            rightIV.setVisibility(View.GONE);
            rightBtn.setVisibility(View.GONE);
        }
        rightBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Type 1 is both the delete action code sent to the server and the switch for the
                // delete text in the popup.
                deleteWarningPopup(position, 1);
            }
        });
        // Rows other than the first send action type 2 with their own call-user ID and no
        // confirmation.
        if (position != 0) {
            Button upBtn = rowView.findViewById(R.id.upBtn);
            upBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CallListUser callListUser = values[position];
                    final UpdateCallListUserRequest request = new UpdateCallListUserRequest();
                    request.setPartitionId(partitionId);
                    request.setUserId(userId);
                    UpdateCallListUser selectedObject = new UpdateCallListUser();
                    selectedObject.setCallUserID(callListUser.getID());
                    selectedObject.setActionType(2);
                    request.setCallInfo(selectedObject);
                    updateCallList(request);
                }
            });
        }
        // Rows other than the last send action type 3 in the same way.
        if (position != values.length - 1) {
            Button downBtn = rowView.findViewById(R.id.downBtn);
            downBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CallListUser callListUser = values[position];
                    final UpdateCallListUserRequest request = new UpdateCallListUserRequest();
                    request.setPartitionId(partitionId);
                    request.setUserId(userId);
                    UpdateCallListUser selectedObject = new UpdateCallListUser();
                    selectedObject.setCallUserID(callListUser.getID());
                    selectedObject.setActionType(3);
                    request.setCallInfo(selectedObject);
                    updateCallList(request);
                }
            });
        }
        return rowView;
    }

    /**
     * The request is built before the popup opens, so Continue sends exactly this row's ID and
     * action type. The popup fills the screen from the top-left corner over the fragment
     * activity's frame layout. Close only dismisses it; Continue sends the request and then
     * dismisses it.
     */
    private void deleteWarningPopup(int position, int type) {
        CallListUser callListUser = values[position];
        final UpdateCallListUserRequest request = new UpdateCallListUserRequest();
        request.setPartitionId(partitionId);
        request.setUserId(userId);
        UpdateCallListUser selectedObject = new UpdateCallListUser();
        selectedObject.setCallUserID(callListUser.getID());
        selectedObject.setActionType(type);
        request.setCallInfo(selectedObject);
        View mainContainerRL = callListFragment.getfActivity().findViewById(R.id.frameLayout);
        LayoutInflater laInflater = callListFragment.getfActivity().getLayoutInflater();
        View popUpView = laInflater.inflate(R.layout.popup_warning, null);  // inflating popup layout
        final PopupWindow deletePW = new PopupWindow(popUpView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable so the popup receives touches and key events in place of the screen behind it.
        deletePW.setFocusable(true);
        mainContainerRL.getLocationOnScreen(new int[2]);
        deletePW.showAtLocation(mainContainerRL, Gravity.NO_GRAVITY, 0, 0);
        Button closeBtn = popUpView.findViewById(R.id.closeBtn);
        AutoResizeTextView infoTV = popUpView.findViewById(R.id.detailTV);
        // Type 1 gets the delete text; any other type gets the reorder text.
        if (type==1){
            infoTV.setText("Kullanıcı silecektir. Devam etmek istiyor musunuz?");
        } else {
            infoTV.setText("Kullanıcının yeri değiştirilecektir. Devam etmek istiyor musunuz?");
        }
        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deletePW.dismiss();
            }
        });
        Button continueBtn = popUpView.findViewById(R.id.contBtn);
        continueBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The progress dialog and the result toasts come from updateCallList, so the popup
                // can close right after the call starts.
                updateCallList(request);
                deletePW.dismiss();
            }
        });
    }

    /**
     * Sends one add/move/delete change and refreshes the list from the result. The progress dialog
     * is shown only after the connectivity check passes, and both callbacks dismiss it first.
     */
    private void updateCallList(final UpdateCallListUserRequest request) {
        // With no connection a toast is shown and nothing is sent, so no dialog is left open.
        if (!CallServiceMethod.getInstance().isConnected(callListFragment.getfContext())) {
            UIInfoViewer.createToast(callListFragment.getfActivity(), "Lütfen internetinizi kontrol ediniz.");
            return;
        }
        callListFragment.getfActivity().showDialog();
        AppController.getInstance().service.updateCallList(request,
                new Callback<BaseResponse>() {
                    @Override
                    public void success(BaseResponse result, Response response) {
                        callListFragment.getfActivity().dismissDialog();
                        // A response that arrives with a non-success status still goes to
                        // success(), so the status is checked here and the server message is shown
                        // otherwise.
                        if (result.getStatus() == ServiceResultCode.SUCCESS) {
                            // Moves change the order on the server, so the fragment reloads the
                            // whole list. A delete is applied locally instead.
                            if (request.getCallInfo().getActionType() != 1) {
                                callListFragment.getUsersList();
                            } else {
                                // Sized for exactly one removed entry. For example, with 4 users
                                // and the third one deleted, the copy holds users 1, 2 and 4 in
                                // their original order.
                                CallListUser[] remainingUsers = new CallListUser[values.length - 1];
                                int count = 0;
                                for (int i = 0; i < values.length; i++) {
                                    if (request.getCallInfo().getCallUserID() != values[i].getID()) {
                                        remainingUsers[count] = values[i];
                                        count++;
                                    }
                                }
                                callListFragment.setAdapter(remainingUsers);
                                // After a delete, the LoginUser singleton's userList is cleared.
                                LoginUser.getInstance().userList = null;
                            }
                        } else {
                            UIInfoViewer.createToast(callListFragment.getfActivity(), result.getMessage());
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        callListFragment.getfActivity().dismissDialog();
                        try {
                            // The error body is read as a BaseResponse; a body with status 401
                            // shows its data field as the toast.
                            BaseResponse singleError = (BaseResponse) error
                                    .getBodyAs(BaseResponse.class);
                            if (singleError != null && singleError.getStatus() == 401) {
                                UIInfoViewer.createToast(callListFragment.getfActivity(), singleError.getData());
                            } else {
                                // A message naming a certificate path validation failure gets the
                                // generic connection toast; any other message is shown as it is.
                                if (error.getMessage().toLowerCase().contains("certpathvalidatorexception")) {
                                    UIInfoViewer.createToast(callListFragment.getfActivity(), "İnternet bağlantınızı kontrol ediniz.");
                                } else {
                                    UIInfoViewer.createToast(callListFragment.getfActivity(), error.getMessage());
                                }

                            }
                        } catch (Exception e) {
                            // Any exception from reading the body or from a null message lands
                            // here. A null message gets the connection toast so toLowerCase is
                            // never called on null.
                            if (error.getMessage() == null || error.getMessage().toLowerCase().contains("certpathvalidatorexception")) {
                                UIInfoViewer.createToast(callListFragment.getfActivity(), "İnternet bağlantınızı kontrol ediniz.");
                            } else {
                                UIInfoViewer.createToast(callListFragment.getfActivity(), error.getMessage());
                            }
                        }
                    }
                });
    }

}
