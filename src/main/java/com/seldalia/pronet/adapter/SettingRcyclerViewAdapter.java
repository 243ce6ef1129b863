/*
 * Shows a user's notification settings as one RecyclerView list. Position 0 is a push header,
 * followed by one switch row per notiValues entry. Position notiValues.size()+1 is a second header
 * holding a subscription spinner, followed by one switch row per mailValues entry. Toggling a
 * switch stores the new state on its ApplicationSignal and sends it through updateConf or
 * updateConfMail, which flip the switch back when the service rejects the change or the call
 * fails. Choosing another subscription hands it to SettingsFragment and reloads the list. The
 * callServiceSB and first flags keep these programmatic changes from starting calls.
 */
package com.seldalia.pronet.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.kyleduo.switchbutton.SwitchButton;
import com.seldalia.pronet.R;
import com.seldalia.pronet.activities.BaseActivity;
import com.seldalia.pronet.common.AppController;
import com.seldalia.pronet.components.AutoResizeTextView;
import com.seldalia.pronet.fragments.SettingsFragment;
import com.seldalia.pronet.network.model.ApplicationSignal;
import com.seldalia.pronet.network.model.LoginUser;
import com.seldalia.pronet.network.model.Subscription;
import com.seldalia.pronet.network.request.UpdateMailSignalRequest;
import com.seldalia.pronet.network.request.UpdateSignalRequest;
import com.seldalia.pronet.network.response.BaseResponse;
import com.seldalia.pronet.network.retrofit.CallServiceMethod;
import com.seldalia.pronet.network.utilityclasses.ServiceResultCode;
import com.seldalia.pronet.network.utilityclasses.UIInfoViewer;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SettingRcyclerViewAdapter extends RecyclerView.Adapter<SettingRcyclerViewAdapter.ViewHolder> {

    private final TypedValue mTypedValue = new TypedValue();
    private List<ApplicationSignal> mailValues;
    private List<ApplicationSignal> notiValues;
    private BaseActivity activity;
    private int mBackground;
    private AdPagerAdapter mSectionsPagerAdapter;
    /**
     * callServiceSB, when false, makes the next switch change skip the service call and reset
     * itself to true; it is cleared just before a rejected change is flipped back. first, when
     * true, makes the next spinner selection only record the subscription instead of reloading the
     * list.
     */
    private Boolean callServiceSB = true, first = true;
    private SettingsFragment settingsFragment;
    private Subscription subscription;
    private RecyclerView recyclerView;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public String mBoundString;

        public ViewHolder(View view) {
            super(view);
        }

        @Override
        public String toString() {
            return "";
        }

    }

    public static class ViewHolder2 extends RecyclerView.ViewHolder {
        public String mBoundString;

        public ViewHolder2(View view) {
            super(view);
        }

        @Override
        public String toString() {
            return "";
        }

    }

    /**
     * Stores the lists themselves rather than copies, so getItemCount and the row mapping in
     * onBindViewHolder use whatever they hold at bind time; context is not kept.
     */
    public SettingRcyclerViewAdapter(Context context, List<ApplicationSignal> mailValues, List<ApplicationSignal> notiValues, BaseActivity activity, SettingsFragment settingsFragment, Subscription subscription, RecyclerView recyclerView) {
        this.mailValues = mailValues;
        this.notiValues = notiValues;
        this.activity = activity;
        this.settingsFragment = settingsFragment;
        this.subscription = subscription;
        this.recyclerView = recyclerView;
    }

    /**
     * viewType is always the adapter position (see getItemViewType), so comparing it with 0 and
     * notiValues.size()+1 is how the header rows are recognised here.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Header rows: push notifications at 0, e-mail notifications after the push list
        if (viewType == 0 || viewType == notiValues.size() + 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_header_spinner, parent, false);
            LinearLayout spinLayout = view.findViewById(R.id.spinLL);
            AutoResizeTextView titleTV = view.findViewById(R.id.mainTV);
            // Only the mail header gets the subscription spinner; the push header hides it.
            if (viewType != 0) {
                spinLayout.setVisibility(View.VISIBLE);
                titleTV.setText("E-Posta Bildirimleri");
                Spinner spinner = view.findViewById(R.id.cats);
                List<String> names = new ArrayList<String>();
                final List<Subscription> subs = new ArrayList<Subscription>();
                // Only subscriptions with a partition ID are offered. names and subs are filled in
                // the same order, so a spinner position indexes subs directly.
                for (int i = 0; i < LoginUser.getInstance().data.getSubscription().size(); i++) {
                    Subscription s = LoginUser.getInstance().data.getSubscription().get(i);
                    if (s.getPartitionID() != null) {
                        s.getSubscriptionDefinition();
                        names.add(s.getSubscriptionFullText());
                        subs.add(s);
                    }
                }
                ArrayAdapter dataAdapter = new ArrayAdapter(this.activity, R.layout.row_spinner, names);
                spinner.setAdapter(dataAdapter);
                // Preselects the subscription currently shown. IDs are compared as text, so a null
                // partition ID on this.subscription becomes "null" and matches none of the listed
                // entries, which all have an ID; in that case no setSelection is made here.
                for (int i = 0; i < subs.size(); i++) {
                    Subscription s = subs.get(i);
                    if ((this.subscription.getPartitionID() + "").equals(s.getPartitionID() + "")) {
                        // Re-armed right before setSelection so that the selection callback it
                        // causes stores the subscription without reloading.
                        this.first = true;
                        spinner.setSelection(i);
                        break;
                    }
                }
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                        // Spinner positions line up with subs, so pos picks the matching
                        // Subscription; it becomes the partition used by later mail requests.
                        SettingRcyclerViewAdapter.this.subscription = subs.get(pos);
                        // The initial selection made above does not reload the list
                        if (!first) {
                            settingsFragment.setSubscription(SettingRcyclerViewAdapter.this.subscription);
                            settingsFragment.getSettingsList(true);
                        } else {
                            first = false;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
            } else {
                spinLayout.setVisibility(View.GONE);
                titleTV.setText("Anlık Bildirimler");
            }
            return new ViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_setting_switch, parent, false);
            return new ViewHolder(view);
        }
    }

    /**
     * Headers need no binding because their content was set when created, and since each position
     * has its own view type a header view is only ever rebound at its own position.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, final int fPosition) {
        if (fPosition == 0 || fPosition == notiValues.size() + 1) {
        } else {
            View view = holder.itemView;

            AutoResizeTextView nameTV = view.findViewById(R.id.detailTV);
            final SwitchButton changeNotiSB = view.findViewById(R.id.changeNotiSB);

            final ApplicationSignal applicationSignal;

            // Push rows start at 1; mail rows skip both headers. With 3 push and 2 mail entries,
            // position 2 reads notiValues[1] and position 6 reads mailValues[(6-2)-3], which is
            // mailValues[1].
            if (fPosition < notiValues.size() + 1) {
                applicationSignal = notiValues.get(fPosition - 1);
            } else {
                applicationSignal = mailValues.get((fPosition - 2) - notiValues.size());
            }

            nameTV.setText(applicationSignal.getName());
            changeNotiSB.setChecked(applicationSignal.isConfigSet());

            // A new listener is attached on each bind so that it captures this row's position,
            // signal and switch.
            changeNotiSB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The row's setting follows its switch, so a rebind shows the same state.
                    applicationSignal.setConfigSet(isChecked);
                    // callServiceSB is false while a failed change is being reverted
                    if (callServiceSB) {
                        // The request is built from the list entry at this position, the same
                        // object as applicationSignal, so it carries that entry's config ID and
                        // user ID with the new state.
                        if (fPosition < notiValues.size() + 1) {
                            ApplicationSignal as = notiValues.get(fPosition - 1);
                            UpdateSignalRequest usr = new UpdateSignalRequest();
                            usr.setConfigID(as.getConfigID());
                            usr.setConfigSet(isChecked);
                            usr.setUserId(as.getOIMUserID());
                            SettingRcyclerViewAdapter.this.updateConf(usr, changeNotiSB);
                        } else {
                            ApplicationSignal as = mailValues.get((fPosition - 2) - notiValues.size());
                            UpdateMailSignalRequest usr = new UpdateMailSignalRequest();
                            usr.setConfigID(as.getConfigID());
                            usr.setConfigSet(isChecked);
                            usr.setUserId(as.getOIMUserID());
                            // Mail settings are per subscription, so the request names the
                            // partition currently chosen in the spinner.
                            usr.setPartitionId(subscription.getPartitionID());
                            SettingRcyclerViewAdapter.this.updateConfMail(usr, changeNotiSB);
                        }
                    } else {
                        callServiceSB = true;
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {

        int count = 0;
        // With 3 push and 2 mail entries this gives 2+1 for the mail rows and their header, plus
        // 3+1 for the push rows and header, so 7 positions (0 to 6). With 3 push and no mail
        // entries the count is 1+4=5, so the mail header at position 4 still appears with no rows
        // under it.
        if (mailValues.size() > 0) {
            count = mailValues.size() + 1;
        } else {
            count = 1;
        }
        // The push header at 0 is counted whenever either list has rows; with both empty the one
        // row counted above is that header.
        if (notiValues.size() > 0 || mailValues.size() > 0) {
            count += notiValues.size() + 1;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Every branch returns the position itself, so each row has its own view type and
        // RecyclerView only reuses a view at the position it was created for; onCreateViewHolder
        // relies on this to find the headers.
        if (position == 0) {
            return 0;
        } else if (position == notiValues.size() + 1) {
            return notiValues.size() + 1;
        } else {
            return position;
        }
    }




    /*******************SERVİSTEN CEVAPLAR******************/
    private void updateConf(final UpdateSignalRequest usr, final SwitchButton changeNotiSB) {
        final CallServiceMethod csm = CallServiceMethod.getInstance();
        if (!csm.isConnected(activity.getmContext())) {
            UIInfoViewer.createToast(activity.getmActivity(), "Lütfen internetinizi kontrol ediniz.");
            return;
        }
        activity.showDialog();
        AppController.getInstance().service.updateApplicationConfigurations(usr, new Callback<BaseResponse>() {
            @Override
            public void success(BaseResponse response, Response rawResponse) {
                activity.dismissDialog();
                if (response.getStatus() == ServiceResultCode.SUCCESS) {// islem başarili

                } else {
                    // The flag is cleared before the switch is flipped back, so the listener
                    // restores the old state on the model and skips the request instead of sending
                    // the reverse change.
                    callServiceSB = false;
                    changeNotiSB.setChecked(!usr.getConfigSet());
                }
                // The service's message is shown for both accepted and rejected changes.
                UIInfoViewer.createToast(activity, response.getMessage());
            }

            @Override
            public void failure(RetrofitError error) {
                callServiceSB = false;
                changeNotiSB.setChecked(!usr.getConfigSet());
                activity.dismissDialog();
                try {
                    // The error body is read as a BaseResponse. On a 401 status the service's
                    // message is shown, recycled views are dropped and every row is rebound from
                    // the lists, and the method returns before the generic toasts.
                    BaseResponse errorResponse = (BaseResponse) error.getBodyAs(BaseResponse.class);
                    if (errorResponse != null && errorResponse.getStatus() == 401) {
                        UIInfoViewer.createToast(activity, errorResponse.getMessage());
                        try {
                            SettingRcyclerViewAdapter.this.recyclerView.getRecycledViewPool().clear();
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().log(e.getLocalizedMessage());
                        }
                        notifyDataSetChanged();
                        return;
                    } else if (error.getMessage().toLowerCase().contains("certpathvalidatorexception")) {
                        UIInfoViewer.createToast(activity, "İnternet bağlantınızı kontrol ediniz.");
                    } else {
                        UIInfoViewer.createToast(activity, error.getMessage());
                    }
                } catch (Exception e) {
                    if (error.getMessage() == null || error.getMessage().toLowerCase().contains("certpathvalidatorexception")) {
                        UIInfoViewer.createToast(activity, "İnternet bağlantınızı kontrol ediniz.");
                    } else {
                        UIInfoViewer.createToast(activity, error.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Same flow as updateConf, but for an e-mail setting: the request goes to
     * updateApplicationConfigurationsMail and carries the partition ID set in onBindViewHolder.
     */
    private void updateConfMail(final UpdateMailSignalRequest usr, final SwitchButton changeNotiSB) {
        final CallServiceMethod csm = CallServiceMethod.getInstance();
        if (!csm.isConnected(activity.getmContext())) {
            UIInfoViewer.createToast(activity.getmActivity(), "Lütfen internetinizi kontrol ediniz.");
            return;
        }
        activity.showDialog();
        AppController.getInstance().service.updateApplicationConfigurationsMail(usr, new Callback<BaseResponse>() {
            @Override
            public void success(BaseResponse response, Response rawResponse) {
                activity.dismissDialog();
                if (response.getStatus() == ServiceResultCode.SUCCESS) {// islem başarili

                } else {
                    // Reverted as in updateConf: the flag is cleared first, then the switch is
                    // flipped back.
                    callServiceSB = false;
                    changeNotiSB.setChecked(!usr.getConfigSet());
                }
                UIInfoViewer.createToast(activity, response.getMessage());
            }

            @Override
            public void failure(RetrofitError error) {
                callServiceSB = false;
                changeNotiSB.setChecked(!usr.getConfigSet());
                activity.dismissDialog();
                try {
                    BaseResponse errorResponse = (BaseResponse) error.getBodyAs(BaseResponse.class);
                    if (errorResponse != null && errorResponse.getStatus() == 401) {
                        UIInfoViewer.createToast(activity, errorResponse.getMessage());
                        try {
                            SettingRcyclerViewAdapter.this.recyclerView.getRecycledViewPool().clear();
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().log(e.getLocalizedMessage());
                        }
                        notifyDataSetChanged();
                        return;
                    } else if (error.getMessage().toLowerCase().contains("certpathvalidatorexception")) {
                        UIInfoViewer.createToast(activity, "İnternet bağlantınızı kontrol ediniz.");
                    } else {
                        UIInfoViewer.createToast(activity, error.getMessage());
                    }
                } catch (Exception e) {
                    if (error.getMessage() == null || error.getMessage().toLowerCase().contains("certpathvalidatorexception")) {
                        UIInfoViewer.createToast(activity, "İnternet bağlantınızı kontrol ediniz.");
                    } else {
                        UIInfoViewer.createToast(activity, error.getMessage());
                    }
                }
            }
        });
    }
}
