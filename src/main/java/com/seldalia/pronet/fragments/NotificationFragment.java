/*
 * Keeps the user's notification list in step with the server and updates the app-icon badge with
 * the unread count. onCreateView shows the notifications already cached in
 * AppController.fetchNotifications and then calls fetchNotification, which replaces both the
 * shared array and the list adapter with the server's answer. Tapping a row stores that
 * notification in AppController.fetchNotification and opens a popup. Swiping a row and pressing
 * its trash item sends a read-and-deleted action. The delete button clears all notifications for
 * the user. Both of these reload the list on success, so the shared array, the adapter and
 * LoginUser.mCartItemCount stay consistent.
 */
package com.seldalia.pronet.fragments;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.seldalia.pronet.R;
import com.seldalia.pronet.activities.MainActivity;
import com.seldalia.pronet.adapter.NotificationListAdapter;
import com.seldalia.pronet.common.AppController;
import com.seldalia.pronet.network.model.FetchNotification;
import com.seldalia.pronet.network.model.LoginUser;
import com.seldalia.pronet.network.request.NotificationActionRequest;
import com.seldalia.pronet.network.request.UserIdRequest;
import com.seldalia.pronet.network.response.BaseResponse;
import com.seldalia.pronet.network.response.FetchNotificationResponse;
import com.seldalia.pronet.network.retrofit.CallServiceMethod;
import com.seldalia.pronet.network.utilityclasses.ServiceResultCode;
import com.seldalia.pronet.network.utilityclasses.UIInfoViewer;

import me.leolin.shortcutbadger.ShortcutBadger;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NotificationFragment extends BaseFragment {

    /**
     * Rebuilt on every refresh rather than updated, so each adapter wraps the array that was
     * current when it was made.
     */
    private NotificationListAdapter listAdapter;

    /**
     * The customer id used for the last notification fetch; set only when the logged-in customer
     * id is positive.
     */
    private long userID;

    /**
     * The fragment argument representing the section number for the
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static NotificationFragment newInstance(int sectionNumber) {
        NotificationFragment fragment = new NotificationFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    private SwipeMenuListView listViewNoti;
    private Button settingBtn;
    private Button deleteBtn;

    /**
     * Points the list at the current shared array again. It relies on onCreateView having already
     * set listViewNoti, so calling it before the view exists throws a NullPointerException.
     */
    public void refreshAdapter() {
        listAdapter = new NotificationListAdapter(getActivity(), AppController.getInstance().fetchNotifications);
        listViewNoti.setAdapter(listAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_noti, container, false);
        listViewNoti = rootView.findViewById(R.id.listViewNoti);
        listAdapter = new NotificationListAdapter(getActivity(), AppController.getInstance().fetchNotifications);
        listViewNoti.setAdapter(listAdapter);

        // Started before the listeners below are attached, but its result comes back through a
        // callback, so it cannot reach the list before onCreateView returns.
        fetchNotification();

        settingBtn = rootView.findViewById(R.id.settingBtn);
        settingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the tab index on MainActivity as a static value before leaving through
                // back navigation, so the activity can read it after this fragment closes.
                MainActivity.openTab = 3;
                fActivity.onBackPressed();
            }
        });
        deleteBtn = rootView.findViewById(R.id.deleteBtn);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notificationClearAll();
            }
        });
        listViewNoti.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the shared array, which matches the rows because each adapter
                // is built from that array or from an empty one. The popup then works on the
                // stored notification instead of receiving it as an argument.
                AppController.getInstance().fetchNotification = AppController.getInstance().fetchNotifications[position];
                AppController.getInstance().showPopup3Btn();
            }
        });

        // create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            // Builds one menu item for every row, so index 0 in the click handler below is always
            // this delete item.
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        fContext);
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(249,
                        63, 37)));
                // set item width
                deleteItem.setWidth(90);
                // set a icon
                deleteItem.setIcon(R.drawable.ic_trash);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        listViewNoti.setMenuCreator(creator);
        // listener item click event
        listViewNoti.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index 0 is the only item the creator adds, so every swipe press sends the
                // read-and-delete action for that row.
                switch (index) {
                    case 0:
                        setNotification(position);
                        break;
                }
                // false : close the menu; true : not close the menu
                return true;
            }
        });


        return rootView;
    }


    /**
     * Does nothing without a network connection (a toast is shown) or without a logged-in customer
     * with a positive id. A blocking dialog appears only while the cached list is empty, so a
     * refresh of a list already on screen runs without one. Whatever the outcome, the shared
     * array, the adapter and the badge are rewritten. On a server-side failure they are reset to
     * empty and zero.
     */
    public void fetchNotification() {
        if (!CallServiceMethod.getInstance().isConnected(fActivity)) {
            UIInfoViewer.createToast(fActivity, "Lütfen internetinizi kontrol ediniz.");
            return;
        }

        if (LoginUser.getInstance().data != null && LoginUser.getInstance().data.getCustomerInfo() != null) {
            if (LoginUser.getInstance().data.getCustomerInfo().getCustomerID() > 0) {
                if (AppController.getInstance().fetchNotifications.length <= 0)
                    fActivity.showDialog();
                userID = LoginUser.getInstance().data.getCustomerInfo().getCustomerID();
                UserIdRequest request = new UserIdRequest();
                request.setUserId(userID);

                // Writes the operation name and the request text into the fields inherited from
                // BaseFragment before the call goes out.
                logOperation = "getFetchNotifications";
                logDesc = request.getString();
                logPartitionId = "";
                logSubId = "";
                AppController.getInstance().service.fetchNotification(request, new Callback<FetchNotificationResponse>() {
                    @Override
                    public void success(FetchNotificationResponse fetchNotificationResponse, Response response) {
                        // Uses the same emptiness check as the request and reads the array before
                        // it is replaced below, so the dialog is dismissed only in the case where
                        // it was shown.
                        if (AppController.getInstance().fetchNotifications.length <= 0)
                            fActivity.dismissDialog();
                        if (fetchNotificationResponse != null && fetchNotificationResponse.getStatus() == ServiceResultCode.SUCCESS) {
                            int unreadCount=0;
                            if (fetchNotificationResponse.getData() != null && fetchNotificationResponse.getData().size() > 0) {
                                // toArray with a zero-length array allocates a new array of the
                                // right size. Later rows read from AppController therefore match
                                // the list being shown.
                                AppController.getInstance().fetchNotifications = fetchNotificationResponse.getData().toArray(new FetchNotification[0]);
                                listAdapter = new NotificationListAdapter(fContext, AppController.getInstance().fetchNotifications);
                                listViewNoti.setAdapter(listAdapter);
                                // Counts only entries whose read flag is false. For example, five
                                // notifications with two already read give an unread count of 3,
                                // which becomes mCartItemCount and the badge number.
                                for (FetchNotification fn : fetchNotificationResponse.getData()) {
                                    if (!fn.getReaded()) {
                                        unreadCount++;
                                    }
                                }

                                LoginUser.getInstance().mCartItemCount = unreadCount;
                            } else {
                                // A successful response with no data clears the shared array and
                                // the count, so notifications that were deleted elsewhere
                                // disappear here as well.
                                AppController.getInstance().fetchNotifications = new FetchNotification[0];
                                listAdapter = new NotificationListAdapter(fContext, new FetchNotification[0]);
                                listViewNoti.setAdapter(listAdapter);
                                LoginUser.getInstance().mCartItemCount = 0;
                            }
                        } else {
                            AppController.getInstance().fetchNotifications = new FetchNotification[0];
                            listAdapter = new NotificationListAdapter(fContext, new FetchNotification[0]);
                            listViewNoti.setAdapter(listAdapter);
                            LoginUser.getInstance().mCartItemCount = 0;
                        }

                        // Pushes the count to the launcher icon after every successful response,
                        // including when the count is zero.
                        ShortcutBadger.applyCount(fContext, LoginUser.getInstance().mCartItemCount);
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        if (AppController.getInstance().fetchNotifications.length <= 0)
                            fActivity.dismissDialog();
                        // A failed fetch also sets the count and the badge to zero, even though
                        // the old list stays on screen.
                        LoginUser.getInstance().mCartItemCount = 0;
                        ShortcutBadger.applyCount(fContext, LoginUser.getInstance().mCartItemCount);
                        try {
                            // getBodyAs can throw when the body is absent or not shaped like
                            // BaseResponse. The catch below then falls back to the same message
                            // logic, with the connectivity text for an error without a message.
                            BaseResponse bR = (BaseResponse) retrofitError.getBodyAs(BaseResponse.class);
                            // A 401 body carries its text in data, not in message, so that text is
                            // what the toast shows.
                            if (bR != null && bR.getStatus() == 401) {
                                UIInfoViewer.createToast(fActivity, bR.getData());
                            } else {
                                // Matched in lower case, so a certificate-path failure in any
                                // letter case is reported as a connectivity problem instead of
                                // showing the raw exception text.
                                if (retrofitError.getMessage().toLowerCase().contains("certpathvalidatorexception"))
                                    UIInfoViewer.createToast(fActivity, "İnternet bağlantınızı kontrol ediniz.");
                                else
                                    UIInfoViewer.createToast(fActivity, retrofitError.getMessage());
                            }
                        } catch (Exception e) {
                            // Unlike the branch above, this one checks for a null message first,
                            // so an error without text still produces the connectivity toast.
                            if (retrofitError.getMessage() == null || retrofitError.getMessage().toLowerCase().contains("certpathvalidatorexception"))
                                UIInfoViewer.createToast(fActivity, "İnternet bağlantınızı kontrol ediniz.");
                            else
                                UIInfoViewer.createToast(fActivity, retrofitError.getMessage());
                        }
                    }
                });
            }
        }
    }

    /**
     * position comes from the swipe menu and is read from the shared array before the connectivity
     * check. It must therefore be a valid index into the array the list is showing. The request
     * marks that notification as read and deleted, with status 0, for the logged-in customer.
     */
    public void setNotification(int position) {
        FetchNotification noti = AppController.getInstance().fetchNotifications[position];
        if (!CallServiceMethod.getInstance().isConnected(fActivity)) {
            UIInfoViewer.createToast(fActivity, "Lütfen internetinizi kontrol ediniz.");
            return;
        }

        if (LoginUser.getInstance().data != null && LoginUser.getInstance().data.getCustomerInfo() != null) {
            if (LoginUser.getInstance().data.getCustomerInfo().getCustomerID() > 0) {
                // The dialog is always shown here, unlike in fetchNotification. Both callbacks
                // always dismiss it.
                fActivity.showDialog();
                long userID = LoginUser.getInstance().data.getCustomerInfo().getCustomerID();
                NotificationActionRequest request = new NotificationActionRequest();
                request.setUserId(userID);
                request.setRead(true);
                request.setNotificationId(noti.getId());
                request.setStatus(0L);
                request.setIsdeleted(true);
                // Each press sends its own request, so fast repeated swipes can send several
                // requests for the same notification.
                AppController.getInstance().service.setNotificationAction(request, new Callback<BaseResponse>() {
                    @Override
                    public void success(BaseResponse baseResponse, Response response) {
                        fActivity.dismissDialog();
                        // The toast shows the server's message. The list does not change until the
                        // reload below replaces it.
                        UIInfoViewer.createToast(fActivity, baseResponse.getMessage());
                        // The reload refreshes both the list and the badge.
                        fetchNotification();
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        fActivity.dismissDialog();
                        try {
                            BaseResponse bR = (BaseResponse) retrofitError.getBodyAs(BaseResponse.class);
                            if (bR != null && bR.getStatus() == 401) {
                                UIInfoViewer.createToast(fActivity, bR.getData());
                            } else {
                                if (retrofitError.getMessage().toLowerCase().contains("certpathvalidatorexception"))
                                    UIInfoViewer.createToast(fActivity, "İnternet bağlantınızı kontrol ediniz.");
                                else
                                    UIInfoViewer.createToast(fActivity, retrofitError.getMessage());
                            }
                        } catch (Exception e) {
                            if (retrofitError.getMessage() == null || retrofitError.getMessage().toLowerCase().contains("certpathvalidatorexception"))
                                UIInfoViewer.createToast(fActivity, "İnternet bağlantınızı kontrol ediniz.");
                            else
                                UIInfoViewer.createToast(fActivity, retrofitError.getMessage());
                        }
                    }
                });
            }
        }
    }

    /**
     * Removes every notification of the logged-in customer on the server. On success it reloads,
     * which empties the list and sets the badge to zero. Nothing is cleared locally before the
     * server confirms.
     */
    public void notificationClearAll() {
        UserIdRequest request = new UserIdRequest();
        if (!CallServiceMethod.getInstance().isConnected(fActivity)) {
            UIInfoViewer.createToast(fActivity, "Lütfen internetinizi kontrol ediniz.");
            return;
        }

        if (LoginUser.getInstance().data != null && LoginUser.getInstance().data.getCustomerInfo() != null) {
            if (LoginUser.getInstance().data.getCustomerInfo().getCustomerID() > 0) {
                fActivity.showDialog();
                request.setUserId(LoginUser.getInstance().data.getCustomerInfo().getCustomerID());
                AppController.getInstance().service.notificationClearAll(request, new Callback<BaseResponse>() {
                    @Override
                    public void success(BaseResponse baseResponse, Response response) {
                        fActivity.dismissDialog();
                        UIInfoViewer.createToast(fActivity, baseResponse.getMessage());
                        // The cached array is still non-empty at this point, so the reload runs
                        // without a dialog.
                        fetchNotification();
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        fActivity.dismissDialog();
                        try {
                            BaseResponse bR = (BaseResponse) retrofitError.getBodyAs(BaseResponse.class);
                            if (bR != null && bR.getStatus() == 401) {
                                UIInfoViewer.createToast(fActivity, bR.getData());
                            } else {
                                if (retrofitError.getMessage().toLowerCase().contains("certpathvalidatorexception"))
                                    UIInfoViewer.createToast(fActivity, "İnternet bağlantınızı kontrol ediniz.");
                                else
                                    UIInfoViewer.createToast(fActivity, retrofitError.getMessage());
                            }
                        } catch (Exception e) {
                            if (retrofitError.getMessage() == null || retrofitError.getMessage().toLowerCase().contains("certpathvalidatorexception"))
                                UIInfoViewer.createToast(fActivity, "İnternet bağlantınızı kontrol ediniz.");
                            else
                                UIInfoViewer.createToast(fActivity, retrofitError.getMessage());
                        }
                    }
                });
            }
        }
    }
}
