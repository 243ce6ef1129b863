/*
 * Builds the home screen list from the shared LoginUser and AppController state. Row 0 is a header
 * with campaign banners, up to three system shortcuts and buttons that open fragments in
 * CommonActivity. Row 1 shows the selected subscription's system header, later rows show its
 * signals, and a plus account gets one extra last row. getItemCount both sizes the list and
 * records pronetPlusRow, which onCreateViewHolder and onBindViewHolder then read to place the plus
 * row. callSubsSystem, callSystemDetails and getCampaigns fetch data through Retrofit callbacks,
 * write the results into LoginUser, mirror them into the matching entry of the account's
 * subscription list, and redraw. Before each notifyDataSetChanged the code clears the recycled
 * view pool, because view types equal positions and a pooled holder could carry a layout that no
 * longer fits its position.
 */
package com.seldalia.pronet.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.seldalia.pronet.R;
import com.seldalia.pronet.activities.CommonActivity;
import com.seldalia.pronet.activities.MainActivity;
import com.seldalia.pronet.common.AppController;
import com.seldalia.pronet.components.AutoResizeTextView;
import com.seldalia.pronet.components.SCSystemUtilities;
import com.seldalia.pronet.network.model.LoginUser;
import com.seldalia.pronet.network.model.PartitionInfo;
import com.seldalia.pronet.network.model.Signal;
import com.seldalia.pronet.network.model.Subscription;
import com.seldalia.pronet.network.request.CampaignRequest;
import com.seldalia.pronet.network.request.PartitionInfoRequest;
import com.seldalia.pronet.network.request.SignalRequest;
import com.seldalia.pronet.network.response.BaseResponse;
import com.seldalia.pronet.network.response.CampaignResponse;
import com.seldalia.pronet.network.response.PartitionInfosResponse;
import com.seldalia.pronet.network.response.SignalResponse;
import com.seldalia.pronet.network.retrofit.CallServiceMethod;
import com.seldalia.pronet.network.utilityclasses.ServiceResultCode;
import com.seldalia.pronet.network.utilityclasses.UIInfoViewer;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Home list recyclerview adapter class.
 * Home recyclerview datalarını set etmek ve datalara göre işlem yapmak için
 * kullanılmaktadır.
 */
public class HomeRcyclerViewAdapter extends RecyclerView.Adapter<HomeRcyclerViewAdapter.ViewHolder> {
    /**
     * Progress container of the system header row. It is captured when position 1 binds so that
     * binding position 2 can hide the header's spinner again. It stays null until row 1 has been
     * bound once.
     */
    private RelativeLayout prgRL;

    /**
     * Content container of the same system header row, captured together with prgRL and made
     * visible whenever position 1 or position 2 binds.
     */
    private RelativeLayout dataRL;

    /**
     * Expanded state of the system detail panel in the header row. Each tap on rightLL flips it,
     * and it decides which arrow is active and whether detailOfSystemLL shows. It lives on the
     * adapter, so it keeps its value across rebinds of the row.
     */
    private boolean isOpened = false;
    private int mBackground;
    private final TypedValue mTypedValue = new TypedValue();
    /**
     * Read by getItemCount to decide whether signal rows are counted. With it false, a non-empty
     * signal list adds just 1 before the header row, so no signal rows appear. With it true, a
     * list of 3 signals adds 4.
     */
    private Boolean isOpen = false;
    /**
     * Index of the system shortcut chosen in the header, set to 0, 1 or 2 by the shortcut taps.
     * changeSubscription uses it to pick the subscription, setSystemsList uses it to highlight the
     * slot, and several buttons pass it to the opened fragment as the COUNT extra.
     */
    public int selectedSubsCount = 0;
    /**
     * Holds the serialized body of the last partition-info request built by callSubsSystem.
     */
    public String sendJson = "";
    /**
     * Rewritten on every getItemCount call. It is -1 when there is no subscription or it is not a
     * plus account. Otherwise it equals the returned item count, so the plus row sits at position
     * pronetPlusRow - 1, the last row.
     */
    private int pronetPlusRow = -1;
    /**
     * Replaced with a new AdPagerAdapter each time row 0 binds while campaigns are present.
     */
    private AdPagerAdapter mSectionsPagerAdapter;
    /**
     * Host activity, used for intents, resources, the fragment manager, connectivity checks,
     * promotion dialogs and toasts.
     */
    private MainActivity activity;
    /**
     * The list this adapter feeds. It is held so its recycled view pool can be cleared before
     * redraws.
     */
    private RecyclerView recyclerView;

    /**
     * Keeps the host activity and its list. No data is loaded here, because every row reads
     * LoginUser when it is bound.
     */
    public HomeRcyclerViewAdapter(Context context, MainActivity activity,
                                  RecyclerView recyclerView) {
        this.activity = activity;
        this.recyclerView = recyclerView;
    }

    /**
     * The layout is chosen by position, since the view type equals the position. 0 is the header
     * with systems and shortcuts, 1 is the system header unless it is the plus row, the last row
     * of a plus account is the plus row, and everything else is a signal row.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Position 0 is the header row. Its views are wired by the header setters in
        // onBindViewHolder.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_fragment_home_const, parent, false);
            return new ViewHolder(view);
        }

        else if (viewType == 1 && (!LoginUser.getInstance().subscription.isPronetPlusAccount() || viewType != (pronetPlusRow - 1))) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.home_system_header, parent, false);

            ProgressBar progressBar = view.findViewById(R.id.progressBar);
            // Tints the indeterminate spinner with the primary color. MULTIPLY blends that color
            // over the drawable's own pixels.
            progressBar.getIndeterminateDrawable().setColorFilter(activity.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
            return new ViewHolder(view);
        }

        else if (LoginUser.getInstance().subscription.isPronetPlusAccount() && viewType == (pronetPlusRow - 1)){
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.pronet_plus_row, parent, false);
            Button openPronetPlusBtn = view.findViewById(R.id.openPronetPlusBtn);
            openPronetPlusBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPronetPlus();
                }
            });
            return new ViewHolder(view);
        }

        else {
            // All other positions are signal rows, filled by systemSignals with index position -
            // 2.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_home_system, parent, false);
            return new ViewHolder(view);
        }
    }

    /**
     * Switches the shown subscription to the one at selectedSubsCount, so callers must set that
     * index first, as the header slots do. After that it starts the partition fetch and redraws
     * the list.
     */
    public void changeSubscription(){
        // Clears the cached user list, which belonged to the previously shown subscription.
        LoginUser.getInstance().userList = null;
        // Favorite systems take precedence. Only an index past the end of favSystems falls back to
        // the account's full list. For example, with one favorite and index 1 it reads
        // data.getSubscription().get(1).
        if(AppController.getInstance().favSystems.size() > selectedSubsCount){
            LoginUser.getInstance().subscription = AppController.getInstance().favSystems.get(selectedSubsCount);
        }else{
            LoginUser.getInstance().subscription = LoginUser.getInstance().data.getSubscription().get(selectedSubsCount);
        }

        // Starts the partition-info fetch for the new subscription. Its callback redraws again
        // once the active state arrives.
        callSubsSystem();
        // A failure while clearing the pool is only logged, so the redraw below still happens.
        try {
            recyclerView.getRecycledViewPool().clear();
        }
        catch (Exception ex){
            FirebaseCrashlytics.getInstance().log(ex.getLocalizedMessage());
        }
        notifyDataSetChanged();

    }

    /**
     * Without a plus account, shows the plus-video promotion through the activity with its
     * description, video and image URLs and code 2. With a plus account, opens the external plus
     * app by package name, or its store listing when the app is not installed.
     */
    private void openPronetPlus() {
        if (!LoginUser.getInstance().subscription.isPronetPlusAccount()) {
            String description = LoginUser.getInstance().data.getProductDescription().getPlusVideo().getDesc();
            String videoUrl = LoginUser.getInstance().data.getProductDescription().getPlusVideo().getUrl();
            String imageUrl = LoginUser.getInstance().data.getProductDescription().getPlusVideo().getImageUrl();
            activity.showVideoOrTextForAD(2, description, videoUrl, imageUrl, LoginUser.getInstance().subscription.getSubscriptionID());
        } else {
            // Installation is checked first because getLaunchIntentForPackage yields no launch
            // intent for a package that is not installed.
            if (activity.appInstalledOrNot("com.alarm.alarmmobile.android.pronet")) {
                Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage("com.alarm.alarmmobile.android.pronet");
                activity.startActivity(launchIntent);
            } else {
                // The market URI needs a store app to handle it. When none exists, startActivity
                // throws ActivityNotFoundException and the web listing is opened instead.
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.alarm.alarmmobile.android.pronet")));
                } catch (ActivityNotFoundException anfe) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.alarm.alarmmobile.android.pronet")));
                }
            }
        }
    }

    /**
     * Binds by position, using the same split as onCreateViewHolder. The plus row fails every
     * branch below and keeps its inflated state.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if (position == 0) {
            final ViewPager viewPager = holder.itemView.findViewById(R.id
                    .banner_container);
            // Banners show only for a non-empty campaign list. The pager gets a fresh adapter on
            // each bind and keeps up to 3 pages on each side of the current one.
            if(LoginUser.getInstance().campaigns != null && LoginUser.getInstance().campaigns.size() > 0) {
                mSectionsPagerAdapter = new AdPagerAdapter(activity.getSupportFragmentManager(), activity);
                viewPager.setAdapter(mSectionsPagerAdapter);
                viewPager.setOffscreenPageLimit(3);
                viewPager.setVisibility(View.VISIBLE);
            }
            else
            {
                // Only a null list triggers a fetch. getCampaigns stores an empty list when the
                // server sends none, so an empty result is not fetched again. A failed fetch
                // leaves null, so the fetch is retried on the next bind.
                if(LoginUser.getInstance().campaigns == null)
                    getCampaigns();
                viewPager.setVisibility(View.GONE);
            }

            // The header setters read LoginUser.subscription and LoginUser.data directly, so both
            // must be loaded before row 0 binds.
            setSystemsList(holder.itemView);

            setViewerForCall(holder.itemView);

            setViewerForUserList(holder.itemView);

            setAccSumm(holder.itemView);

            setDetail(holder.itemView);

        }
        //system details
        else if(position == 1 && (!LoginUser.getInstance().subscription.isPronetPlusAccount() || position != (pronetPlusRow - 1))){
            // Saves this row's containers for use when position 2 binds, then switches the row
            // from spinner to content right away.
            dataRL = holder.itemView.findViewById(R.id.dataRL);
            prgRL = holder.itemView.findViewById(R.id.progressBarRL);

            prgRL.setVisibility(View.GONE);
            dataRL.setVisibility(View.VISIBLE);

            // Opens the signal report screen in CommonActivity.
            AutoResizeTextView openSignalTV = holder.itemView.findViewById(R.id.openSignalTV);
            openSignalTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(activity, CommonActivity.class);
                    i.putExtra("FRAGMENTNAME", "SignalReportFragment");
                    activity.startActivity(i);
                }
            });

        }
        else if(!LoginUser.getInstance().subscription.isPronetPlusAccount() || position != (pronetPlusRow - 1)){

            if(position > 1 ){

                // When the first signal row binds, the header's spinner is hidden again through
                // the containers saved at position 1. If row 1 has never bound, these are null and
                // the step is skipped.
                if(dataRL != null && prgRL != null){
                    if(position == 2){
                        prgRL.setVisibility(View.GONE);
                        dataRL.setVisibility(View.VISIBLE);
                    }
                }
                // Position 2 maps to signal index 0, position 3 to index 1, and so on.
                systemSignals(holder.itemView, (position-2));
            }

        }

    }


    /**
     * Computes the row count from the current subscription and, as a side effect, sets
     * pronetPlusRow. onCreateViewHolder and onBindViewHolder read that field, so they depend on
     * this method having run for the current data. RecyclerView asks for the count before it lays
     * out rows.
     */
    @Override
    public int getItemCount() {
        // Reset on each call so that switching to a subscription without plus removes the plus
        // row.
        pronetPlusRow = -1;
        int count = 0;
        if(LoginUser.getInstance().subscription != null) {
            if (LoginUser.getInstance().subscription.isPronetPlusAccount())
                pronetPlusRow = 0;
        }

        // Counts signal rows. An empty list gives 0. A non-empty list gives size + 1 when isOpen
        // is true, otherwise 1. With 3 signals that is 4 or 1.
        if(LoginUser.getInstance().subscription != null
                && LoginUser.getInstance().subscription.getSignalList() != null) {

            if(LoginUser.getInstance().subscription.getSignalList().size() <= 0)
                count=0;
            else
                count = LoginUser.getInstance().subscription.getSignalList().size()+1;
            if(count > 0){
                count = (isOpen)?LoginUser.getInstance().subscription.getSignalList().size()+1:1;
            }
        }
        else
            count = 0;

        // With a signal list, one more row is added. For example, 3 signals with isOpen true give
        // 4, then 5: header, system header and 3 signals. A plus account adds a sixth row, and
        // pronetPlusRow becomes 6, which puts the plus row at position 5.
        if(LoginUser.getInstance().subscription !=null
                && LoginUser.getInstance().subscription.getSignalList() != null){
            ++count;
            if(pronetPlusRow == 0) {
                pronetPlusRow = ++count;
            }
            return count;
        }
        else if(LoginUser.getInstance().subscription !=null &&
                LoginUser.getInstance().subscription.getPartitionID() != null && LoginUser.getInstance().subscription.getSignalList() == null) {

            count += 2;
            if(pronetPlusRow == 0) {
                ++count;
                pronetPlusRow = count;
            }
            return count;
        }
        else if(LoginUser.getInstance().subscription ==null) {
            if(pronetPlusRow == 0) {
                ++count;
                pronetPlusRow = count;
            }
            return count;
        }
        else{
            ++count;
            if(pronetPlusRow == 0) {
                ++count;
                pronetPlusRow = count;
            }
            return count;
        }

    }

    /**
     * Every position is its own view type, which is how onCreateViewHolder learns the position. It
     * also means holders are pooled per position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Plain holder. Rows look up their views with findViewById on itemView each time they are
     * bound.
     */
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
     * Sets the white icons of the first three favorite systems, looking up each drawable in
     * SCSystemUtilities.iconWhite by the system's icon id. With fewer favorites, the remaining
     * image views keep whatever they already show.
     */
    private void changeIcons(final View view){
        ImageView firstIV = view.findViewById(R.id.firstIV);
        ImageView secondIV = view.findViewById(R.id.secondIV);
        ImageView thirdIV = view.findViewById(R.id.thirdIV);

        if(AppController.getInstance().favSystems.size()>0)firstIV.setImageDrawable(view.getResources().getDrawable(SCSystemUtilities.iconWhite[AppController.getInstance().favSystems.get(0).getIconId()]));
        if(AppController.getInstance().favSystems.size()>1)secondIV.setImageDrawable(view.getResources().getDrawable(SCSystemUtilities.iconWhite[AppController.getInstance().favSystems.get(1).getIconId()]));
        if(AppController.getInstance().favSystems.size()>2)thirdIV.setImageDrawable(view.getResources().getDrawable(SCSystemUtilities.iconWhite[AppController.getInstance().favSystems.get(2).getIconId()]));
    }

    /**
     * Wires the header's shortcuts: customer services, up to three system slots that switch the
     * subscription, and the favorite-systems list. It then marks the selected slot.
     */
    private void setSystemsList(final View itemView){
        final RelativeLayout ccdataRL = itemView.findViewById(R.id.ccdataRL);
        ccdataRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, CommonActivity.class);
                i.putExtra("FRAGMENTNAME", "CustomerServicesFragment");
                activity.startActivity(i);
            }
        });



        // Each slot only sets selectedSubsCount and calls changeSubscription, which reads that
        // index.
        final RelativeLayout firstSystemRL = itemView.findViewById(R.id.firstSystemRL);
        firstSystemRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedSubsCount = 0;
                changeSubscription();
            }
        });
        final RelativeLayout secondSystemRL = itemView.findViewById(R.id.secondSystemRL);
        // Slots are hidden based on the size of the account's full subscription list. For example,
        // a single subscription hides slots two and three. The click listener is still attached to
        // a hidden slot.
        if(LoginUser.getInstance().data.getSubscription().size() < 2)
            secondSystemRL.setVisibility(View.GONE);
        secondSystemRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectedSubsCount = 1;
                changeSubscription();
            }
        });
        final RelativeLayout thirdSystemRL = itemView.findViewById(R.id.thirdSystemRL);
        if(LoginUser.getInstance().data.getSubscription().size() < 3)
            thirdSystemRL.setVisibility(View.GONE);
        thirdSystemRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedSubsCount = 2;
                changeSubscription();
            }
        });
        // The more slot and the add slot both open the favorite-systems list.
        final RelativeLayout moreSystemRL = itemView.findViewById(R.id.moreSystemRL);
        final RelativeLayout addSystemRL = itemView.findViewById(R.id.addSystemRL);
        addSystemRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, CommonActivity.class);
                i.putExtra("FRAGMENTNAME", "FavoriSystemsListFragment");
                activity.startActivity(i);
            }
        });
        // The add slot is hidden whenever the header binds, so the more slot is the visible route
        // to that list.
        addSystemRL.setVisibility(View.GONE);
        moreSystemRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, CommonActivity.class);
                i.putExtra("FRAGMENTNAME", "FavoriSystemsListFragment");
                activity.startActivity(i);
            }
        });

        // The selected slot gets the blue background and the other two get grey. An index outside
        // 0 to 2 leaves all three backgrounds as they were.
        if(selectedSubsCount == 0){
            firstSystemRL.setBackground(itemView.getResources().getDrawable(R.drawable.blue_circle_view));
            secondSystemRL.setBackground(itemView.getResources().getDrawable(R.drawable.grey_circle_view));
            thirdSystemRL.setBackground(itemView.getResources().getDrawable(R.drawable.grey_circle_view));
        }
        else if(selectedSubsCount == 1){
            firstSystemRL.setBackground(itemView.getResources().getDrawable(R.drawable.grey_circle_view));
            secondSystemRL.setBackground(itemView.getResources().getDrawable(R.drawable.blue_circle_view));
            thirdSystemRL.setBackground(itemView.getResources().getDrawable(R.drawable.grey_circle_view));
        }
        else if(selectedSubsCount == 2){
            firstSystemRL.setBackground(itemView.getResources().getDrawable(R.drawable.grey_circle_view));
            secondSystemRL.setBackground(itemView.getResources().getDrawable(R.drawable.grey_circle_view));
            thirdSystemRL.setBackground(itemView.getResources().getDrawable(R.drawable.blue_circle_view));
        }
        // Ends by loading the favorite systems' icons into the three slots.
        changeIcons(itemView);
    }

    /**
     * Wires the header's service buttons. Buttons that need a partition are disabled, with a
     * not-available overlay, when the subscription has none. Near the end it fills the system
     * card, sets up its expand toggle and shows the hours report only for non-individual
     * subscriptions.
     */
    private void setViewerForCall(final View itemView){
        RelativeLayout customerCasesRL = itemView.findViewById(R.id.customerCasesRL);
        customerCasesRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, CommonActivity.class);
                i.putExtra("FRAGMENTNAME", "CustomerServicesFragment");
                activity.startActivity(i);
            }
        });

        RelativeLayout religionRL = itemView.findViewById(R.id.religionRL);
        RelativeLayout religionNotAvailableRL = itemView.findViewById(R.id.religionNotAvailableRL);
        // The zone list needs a positive partition ID. A null, 0 or negative value disables it and
        // shows its overlay. Otherwise it gets the pressable background and a listener that passes
        // selectedSubsCount.
        if(LoginUser.getInstance().subscription.getPartitionID() == null || LoginUser.getInstance().subscription.getPartitionID() <= 0){
            religionRL.setEnabled(false);
            religionNotAvailableRL.setVisibility(View.VISIBLE);
        }
        else {
            religionRL.setBackground(itemView.getResources().getDrawable(R.drawable.button_selector));
            religionRL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(activity, CommonActivity.class);
                    i.putExtra("FRAGMENTNAME", "ZoneListFragment");
                    i.putExtra("COUNT", selectedSubsCount);
                    activity.startActivity(i);
                }
            });

            religionRL.setEnabled(true);
            religionNotAvailableRL.setVisibility(View.GONE);
        }

        RelativeLayout rumuzUpdateRL = itemView.findViewById(R.id.rumuzUpdateRL);
        rumuzUpdateRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, CommonActivity.class);
                i.putExtra("FRAGMENTNAME", "EditNickNameFragment");
                activity.startActivity(i);
            }
        });

        RelativeLayout openCloseReportRL = itemView.findViewById(R.id.openCloseReportRL);
        openCloseReportRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, CommonActivity.class);
                i.putExtra("FRAGMENTNAME", "OpenCloseReportFragment");
                activity.startActivity(i);
            }
        });

        RelativeLayout signalStateRL = itemView.findViewById(R.id.signalStateRL);
        signalStateRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, CommonActivity.class);
                i.putExtra("FRAGMENTNAME", "SignalStateFragment");
                activity.startActivity(i);
            }
        });

        RelativeLayout techServiceRL = itemView.findViewById(R.id.techServiceRL);
        techServiceRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, CommonActivity.class);
                i.putExtra("FRAGMENTNAME", "TechnicalServiceFragment");
                activity.startActivity(i);
            }
        });

        // Fills the system card's texts and icons before the expand toggle is wired.
        systemInfo(itemView);

        final LinearLayout rightLL = itemView.findViewById(R.id.rightLL);
        final LinearLayout detailOfSystemLL = itemView.findViewById(R.id.detailOfSystemLL);
        final ImageView upIV = itemView.findViewById(R.id.upIV);
        final ImageView downIV = itemView.findViewById(R.id.downIV);
        // Closed to open shows the detail panel with the up arrow active. Open to closed hides it
        // with the down arrow active.
        rightLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOpened) {
                    //Collapse Card
                    upIV.setImageDrawable(itemView.getResources().getDrawable(R.drawable.ic_up_arrow_passive));
                    downIV.setImageDrawable(itemView.getResources().getDrawable(R.drawable.down_arrow));
                    detailOfSystemLL.setVisibility(View.GONE);

                } else {
                    upIV.setImageDrawable(itemView.getResources().getDrawable(R.drawable.ic_up_arrow));
                    downIV.setImageDrawable(itemView.getResources().getDrawable(R.drawable.down_arrow_passive));
                    detailOfSystemLL.setVisibility(View.VISIBLE);
                }
                isOpened = !isOpened;
            }
        });

        Button callListBtn = itemView.findViewById(R.id.callListBtn);
        RelativeLayout callListNotAvailableRL = itemView.findViewById(R.id.callListNotAvailableRL);
        // Here only a null partition ID disables the button. The listener is set either way, and a
        // disabled button does not respond to taps.
        if(LoginUser.getInstance().subscription.getPartitionID() == null){
            callListBtn.setEnabled(false);
            callListNotAvailableRL.setVisibility(View.VISIBLE);
        }else{
            callListBtn.setEnabled(true);
            callListNotAvailableRL.setVisibility(View.GONE);
        }
        callListBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, CommonActivity.class);
                i.putExtra("FRAGMENTNAME", "CallListFragment");
                i.putExtra("COUNT", selectedSubsCount);
                activity.startActivity(i);
            }
        });


        RelativeLayout openCloseHourReportRL = itemView.findViewById(R.id.openCloseHourReportRL);
        LinearLayout openCloseHourReportRLDiv = itemView.findViewById(R.id.openCloseHourReportRLDiv);

        // The open/close hours report and its divider appear only for subscriptions that are not
        // individual.
        if (!LoginUser.getInstance().subscription.isIndividual()){
            openCloseHourReportRLDiv.setVisibility(View.VISIBLE);
            openCloseHourReportRL.setVisibility(View.VISIBLE);
        }else{
            openCloseHourReportRLDiv.setVisibility(View.GONE);
            openCloseHourReportRL.setVisibility(View.GONE);
        }


        Button openCloseHourReportBtn = itemView.findViewById(R.id.openCloseHourReportBtn);
        RelativeLayout openCloseHourReportNotAvailableRL = itemView.findViewById(R.id.openCloseHourReportNotAvailableRL);
        // Here the overlay is hidden with INVISIBLE, which keeps its space in the layout, while
        // the other overlays use GONE.
        if(LoginUser.getInstance().subscription.getPartitionID() == null){
            openCloseHourReportBtn.setEnabled(false);
            openCloseHourReportNotAvailableRL.setVisibility(View.VISIBLE);
        }else{
            openCloseHourReportBtn.setEnabled(true);
            openCloseHourReportNotAvailableRL.setVisibility(View.INVISIBLE);
        }
        openCloseHourReportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, CommonActivity.class);
                i.putExtra("FRAGMENTNAME", "OpenCloseHoursReportFragment");
                i.putExtra("COUNT", selectedSubsCount);
                activity.startActivity(i);
            }
        });
    }

    /**
     * Disables the user list button and shows its overlay when there is no partition ID. When
     * enabled, the button opens UserListFragment with selectedSubsCount as COUNT.
     */
    private void setViewerForUserList(final View itemView){
        RelativeLayout userListRL = itemView.findViewById(R.id.userListRL);
        RelativeLayout usersNotAvailableRL = itemView.findViewById(R.id.usersNotAvailableRL);

        Button userBtn = itemView.findViewById(R.id.userBtn);
        if(LoginUser.getInstance().subscription.getPartitionID() == null){
            userBtn.setEnabled(false);
            usersNotAvailableRL.setVisibility(View.VISIBLE);
        }else{
            userBtn.setEnabled(true);
            usersNotAvailableRL.setVisibility(View.GONE);
        }
        userBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, CommonActivity.class);
                i.putExtra("FRAGMENTNAME", "UserListFragment");
                i.putExtra("COUNT", selectedSubsCount);
                activity.startActivity(i);
            }
        });

    }

    /**
     * The detail button opens SystemDetailFragment and passes the selected slot index as COUNT.
     */
    private void setDetail(final View view){
        Button detailBtn = view.findViewById(R.id.detailBtn);
        detailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(activity, CommonActivity.class);
                i.putExtra("FRAGMENTNAME", "SystemDetailFragment");
                i.putExtra("COUNT", selectedSubsCount);
                activity.startActivity(i);
            }
        });
    }

    /**
     * Switches the host activity's own pager to page 1 instead of starting a new screen.
     */
    private void setAccSumm(final View itemView){
        Button openAcSumBtn = itemView.findViewById(R.id.openAcSumBtn);
        openAcSumBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.getViewPager().setCurrentItem(1);
            }
        });

    }

    /**
     * Fills the system card from LoginUser.subscription: name, category, stage, nickname, number,
     * icon, active state and product icons. It then wires each product icon to that product's
     * promotion.
     */
    private void systemInfo(final View view){
        AutoResizeTextView systemNameTV = view.findViewById(R.id.systemNameTV);
        systemNameTV.setText(LoginUser.getInstance().subscription.getSubscriptionFull());

        AutoResizeTextView systemCategoryTV = view.findViewById(R.id.systemCategoryTV);
        systemCategoryTV.setText(LoginUser.getInstance().subscription.getCategory());

        AutoResizeTextView stageTV = view.findViewById(R.id.stageTV);
        stageTV.setText(LoginUser.getInstance().subscription.getStage());

        AutoResizeTextView nicknameTV = view.findViewById(R.id.nicknameTV);
        // The nickname shows only if it has characters other than spaces. For example, a value of
        // two spaces has length 0 after the replace and hides the view, while a real nickname is
        // shown after the Rumuz prefix.
        if(LoginUser.getInstance().subscription.getSubscriptionDefinition().replace(" ", "").length()>0) {
            nicknameTV.setText("Rumuz : " + LoginUser.getInstance().subscription.getSubscriptionDefinition());
            nicknameTV.setVisibility(View.VISIBLE);
        }
        else
            nicknameTV.setVisibility(View.GONE);

        AutoResizeTextView partitionTV = view.findViewById(R.id.partitionTV);
        partitionTV.setText(LoginUser.getInstance().subscription.getSubscriptionNo());

        final ImageView rumuzIV = view.findViewById(R.id.rumuzIV);
        // The icon id indexes SCSystemUtilities.iconBlue, the blue counterpart of the set used by
        // changeIcons.
        rumuzIV.setImageDrawable(view.getResources().getDrawable(SCSystemUtilities.iconBlue[LoginUser.getInstance().subscription.getIconId()]));

        final ImageView systemStatusIV = view.findViewById(R.id.systemStatusIV);
        // systemActiveLocal is set by callSubsSystem from the partition info. True shows the
        // unlocked padlock and false the locked one. Before that fetch returns, whatever value the
        // subscription already holds is shown.
        if(LoginUser.getInstance().subscription.isSystemActiveLocal()){
            systemStatusIV.setImageDrawable(view.getResources().getDrawable(R.drawable.ic_unlocked_padlock));
        }
        else{
            systemStatusIV.setImageDrawable(view.getResources().getDrawable(R.drawable.ic_locked_padlock));
        }


        if(LoginUser.getInstance().subscription == null && LoginUser.getInstance().subscription.getPartitionID() == null){
            systemStatusIV.setVisibility(View.GONE);
        }

        final ImageView panikIV = view.findViewById(R.id.panikIV);
        final ImageView thermoIV = view.findViewById(R.id.thermoIV);
        final ImageView kameramIV = view.findViewById(R.id.kameramIV);
        final ImageView plusIV = view.findViewById(R.id.plusIV);
        final ImageView akilliKilitIV = view.findViewById(R.id.akilliKilitIV);
        final ImageView pronetPlusIV = view.findViewById(R.id.pronetPlusIV);

        // Each product icon shows its active drawable when the subscription's products include it,
        // and its passive one otherwise.
        if(!LoginUser.getInstance().subscription.getProducts().isKameram())
            kameramIV.setImageDrawable(view.getResources().getDrawable(R.drawable.cctv_passive));
        else
            kameramIV.setImageDrawable(view.getResources().getDrawable(R.drawable.cctv_active));

        if(!LoginUser.getInstance().subscription.getProducts().isSmartThermo())
            thermoIV.setImageDrawable(view.getResources().getDrawable(R.drawable.thermo_passive));
        else
            thermoIV.setImageDrawable(view.getResources().getDrawable(R.drawable.thermo_active));

        if(!LoginUser.getInstance().subscription.getProducts().isMobilePanic())
            panikIV.setImageDrawable(view.getResources().getDrawable(R.drawable.siren_passive));
        else
            panikIV.setImageDrawable(view.getResources().getDrawable(R.drawable.siren_active));

        if(!LoginUser.getInstance().subscription.getProducts().isPlusVideo())
            plusIV.setImageDrawable(view.getResources().getDrawable(R.drawable.pluscamera_passive));
        else
            plusIV.setImageDrawable(view.getResources().getDrawable(R.drawable.pluscamera_active));

        if(!LoginUser.getInstance().subscription.getProducts().isSmartLock())
            akilliKilitIV.setImageDrawable(view.getResources().getDrawable(R.drawable.key_passive));
        else
            akilliKilitIV.setImageDrawable(view.getResources().getDrawable(R.drawable.key_active));

        // Plus status comes from the account flag, not from the product set. Tapping this icon
        // goes through openPronetPlus, which either promotes plus or opens the plus app.
        if(LoginUser.getInstance().subscription.isPronetPlusAccount())
            pronetPlusIV.setImageDrawable(view.getResources().getDrawable(R.drawable.plus_active));
        else
            pronetPlusIV.setImageDrawable(view.getResources().getDrawable(R.drawable.plus_passive));

        pronetPlusIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPronetPlus();
            }
        });

        // Each product icon opens the activity's promotion view with that product's description,
        // video and image, the current subscription ID, and a code that differs per product.
        kameramIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String description = LoginUser.getInstance().data.getProductDescription().getKameram().getDesc();
                String videoUrl = LoginUser.getInstance().data.getProductDescription().getKameram().getUrl();
                String imageUrl = LoginUser.getInstance().data.getProductDescription().getKameram().getImageUrl();
                activity.showVideoOrTextForAD(0, description, videoUrl, imageUrl, LoginUser.getInstance().subscription.getSubscriptionID());
            }
        });

        thermoIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String description = LoginUser.getInstance().data.getProductDescription().getSmartThermo().getDesc();
                String videoUrl = LoginUser.getInstance().data.getProductDescription().getSmartThermo().getUrl();
                String imageUrl = LoginUser.getInstance().data.getProductDescription().getSmartThermo().getImageUrl();
                activity.showVideoOrTextForAD(4, description, videoUrl, imageUrl, LoginUser.getInstance().subscription.getSubscriptionID());
            }
        });

        panikIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String description = LoginUser.getInstance().data.getProductDescription().getMobilePanic().getDesc();
                String videoUrl = LoginUser.getInstance().data.getProductDescription().getMobilePanic().getUrl();
                String imageUrl = LoginUser.getInstance().data.getProductDescription().getMobilePanic().getImageUrl();
                activity.showVideoOrTextForAD(1, description, videoUrl, imageUrl, LoginUser.getInstance().subscription.getSubscriptionID());
            }
        });
        plusIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String description = LoginUser.getInstance().data.getProductDescription().getPlusVideo().getDesc();
                String videoUrl = LoginUser.getInstance().data.getProductDescription().getPlusVideo().getUrl();
                String imageUrl = LoginUser.getInstance().data.getProductDescription().getPlusVideo().getImageUrl();
                activity.showVideoOrTextForAD(5, description, videoUrl, imageUrl, LoginUser.getInstance().subscription.getSubscriptionID());

            }
        });
        akilliKilitIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String description = LoginUser.getInstance().data.getProductDescription().getSmartLock().getDesc();
                String videoUrl = LoginUser.getInstance().data.getProductDescription().getSmartLock().getUrl();
                String imageUrl = LoginUser.getInstance().data.getProductDescription().getSmartLock().getImageUrl();
                activity.showVideoOrTextForAD(3, description, videoUrl, imageUrl, LoginUser.getInstance().subscription.getSubscriptionID());

            }
        });
    }

    //Ana sistem sinyalleri
    private void systemSignals(View view, int index){
        // The index is position - 2. It stays within the list because getItemCount sizes the
        // signal rows from this same list.
        final Signal signalModel = LoginUser.getInstance().subscription.getSignalList().get(index);

        AutoResizeTextView detailTV = view.findViewById(R.id.detailTV);
        detailTV.setText(signalModel.getZone());
        AutoResizeTextView titleTV = view.findViewById(R.id.titleTV);
        titleTV.setText(signalModel.getDescription());
        AutoResizeTextView dateTV = view.findViewById(R.id.dateTV);
        dateTV.setText(signalModel.getSignalDate());


        // The detail button shows a popup with a fixed title and the signal's date, zone,
        // description and report.
        Button showSignalBtn = view.findViewById(R.id.showSignalBtn);
        showSignalBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppController.getInstance().showPopupSignalDetail("Sinyal Detayı",signalModel.getSignalDate(), signalModel.getZone(), signalModel.getDescription(), signalModel.getReport(), 3);
            }
        });

    }

    /**
     * Fetches the active state of the current subscription's partition and redraws the list. With
     * no connection it only shows a toast.
     */
    public void callSubsSystem(){
        if(CallServiceMethod.getInstance().isConnected(activity.getmContext())) {
            // With no subscription or partition ID there is nothing to ask, so the else branch
            // only redraws.
            if (LoginUser.getInstance().subscription != null && LoginUser.getInstance().subscription.getPartitionID() != null) {
                PartitionInfoRequest request = new PartitionInfoRequest();
                // The request carries one partition ID and the customer ID, and sendJson keeps its
                // serialized form.
                ArrayList<Long> partitionIDs = new ArrayList<>();
                partitionIDs.add(LoginUser.getInstance().subscription.getPartitionID());
                request.setPartitionIds(partitionIDs);
                request.setUserId(LoginUser.getInstance().data.getCustomerInfo().getCustomerID());

                sendJson = request.getRequest();

                AppController.getInstance().service.getPartitionInfo(request, new Callback<PartitionInfosResponse>() {
                    @Override
                    public void success(PartitionInfosResponse partitionInfosResponse, Response response) {
                        // Only a SUCCESS status updates state. The first element of the returned
                        // data sets the active flag, and null data counts as inactive.
                        if (partitionInfosResponse != null && partitionInfosResponse.getStatus() == ServiceResultCode.SUCCESS) {
                            if (partitionInfosResponse.getData() != null) {
                                LoginUser.getInstance().subscription.setSystemActiveLocal(partitionInfosResponse.getData().get(0).getActive());
                            }
                            else {
                                LoginUser.getInstance().subscription.setSystemActiveLocal(false);
                            }
                            try {
                                recyclerView.getRecycledViewPool().clear();
                            }
                            catch (Exception ex){
                                FirebaseCrashlytics.getInstance().log(ex.getLocalizedMessage());
                            }
                            notifyDataSetChanged();

                            // Copies the new active flag and the current signal list into the
                            // first account subscription with the same partition ID, so switching
                            // back to it shows the same state. It then refreshes the home
                            // fragment's adapter and stops. An entry with a null partition ID
                            // never matches.
                            for(int i = 0; i < LoginUser.getInstance().data.getSubscription().size();i++){
                                if(LoginUser.getInstance().data.getSubscription().get(i).getPartitionID() != null
                                        && LoginUser.getInstance().data.getSubscription().get(i).getPartitionID().equals(LoginUser.getInstance().subscription.getPartitionID())){
                                    LoginUser.getInstance().data.getSubscription().get(i).setSystemActiveLocal(LoginUser.getInstance().subscription.isSystemActiveLocal());
                                    LoginUser.getInstance().data.getSubscription().get(i).setSignalList(LoginUser.getInstance().subscription.getSignalList());
                                    try {
                                        activity.homeListFragment.getRv().getRecycledViewPool().clear();
                                    }
                                    catch (Exception ex){
                                        // Any exception during logging or during the fragment
                                        // refresh ends the callback without further work.
                                        try {
                                            FirebaseCrashlytics.getInstance().log(ex.getLocalizedMessage());
                                        }
                                        catch (Exception ex1){
                                            return;
                                        }
                                    }
                                    try {
                                        activity.homeListFragment.hrv.notifyDataSetChanged();
                                    }
                                    catch (Exception ex1){
                                        return;
                                    }
                                    return;
                                }
                            }
                        } else {
                            // A status other than SUCCESS changes no state and only redraws.
                            try {
                                recyclerView.getRecycledViewPool().clear();
                            }
                            catch (Exception ex){
                                FirebaseCrashlytics.getInstance().log(ex.getLocalizedMessage());
                            }
                            notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Reads the error body as BaseResponse. A 401 shows the server's message
                        // and redraws. Other errors show the error message, or a fixed
                        // check-your-connection message when the message mentions a certificate
                        // path failure.
                        try {
                            BaseResponse errorResp = (BaseResponse) error.getBodyAs(BaseResponse.class);
                            if (errorResp != null && errorResp.getStatus() == 401) {
                                UIInfoViewer.createToast(activity, errorResp.getData());
                                try {
                                    recyclerView.getRecycledViewPool().clear();
                                }
                                catch (Exception ex){
                                    FirebaseCrashlytics.getInstance().log(ex.getLocalizedMessage());
                                }
                                notifyDataSetChanged();

                            } else {
                                if (error.getMessage().toLowerCase().contains("certpathvalidatorexception")) {

                                    UIInfoViewer.createToast(activity, "İnternet bağlantınızı kontrol ediniz.");
                                } else
                                    UIInfoViewer.createToast(activity, error.getMessage());
                            }

                        } catch (Exception ex) {
                            // Reached when the body cannot be read, or when the message in the
                            // branch above is null. A null message also gets the fixed connection
                            // message.
                            if (error.getMessage() == null || error.getMessage().toLowerCase().contains("certpathvalidatorexception")) {

                                UIInfoViewer.createToast(activity, "İnternet bağlantınızı kontrol ediniz.");
                            } else
                                UIInfoViewer.createToast(activity, error.getMessage());
                        }
                    }
                });
            }
            else{
                // Redraw for the case without a subscription or partition.
                try {
                    recyclerView.getRecycledViewPool().clear();
                }
                catch (Exception ex){
                    FirebaseCrashlytics.getInstance().log(ex.getLocalizedMessage());
                }
                notifyDataSetChanged();
            }
        }
        else{
            // The offline toast goes to the activity returned by getmActivity.
            UIInfoViewer.createToast(activity.getmActivity(), "Lütfen internetinizi kontrol ediniz.");
        }
    }

    //Sistem sinyalleri
    public void callSystemDetails(){
        // Fetches the current partition's signal list and stores it on the subscription, then
        // mirrors it into the account list. This method reads subscription without a null check,
        // so a subscription must already be chosen.
        if(CallServiceMethod.getInstance().isConnected(activity.getmContext())) {
            // Without a partition there are no signals to fetch, so the list is redrawn with what
            // it already has.
            if(LoginUser.getInstance().subscription.getPartitionID() == null) {
                try {
                    recyclerView.getRecycledViewPool().clear();
                }
                catch (Exception ex){
                    FirebaseCrashlytics.getInstance().log(ex.getLocalizedMessage());
                }
                notifyDataSetChanged();
            }

            else if(LoginUser.getInstance().data != null && LoginUser.getInstance().data.getCustomerInfo() != null
                    && LoginUser.getInstance().data.getCustomerInfo().getCustomerID() > 0) {
                SignalRequest request = new SignalRequest();
                request.setUserId(LoginUser.getInstance().data.getCustomerInfo().getCustomerID());
                // The partition ID is sent as its decimal string.
                request.setPartitionId("" + LoginUser.getInstance().subscription.getPartitionID());
                AppController.getInstance().service.getCustomerSignal(request, new Callback<SignalResponse>() {
                    @Override
                    public void success(SignalResponse responseSignal, Response response) {

                        if (responseSignal != null && responseSignal.getStatus() == ServiceResultCode.SUCCESS) {
                            // Null data becomes an empty list. getItemCount counts an empty list
                            // as the header row only, count 1.
                            if (responseSignal.getData() != null) {
                                LoginUser.getInstance().subscription.setSignalList(responseSignal.getData());
                            } else {
                                LoginUser.getInstance().subscription.setSignalList(new ArrayList<Signal>());
                            }
                            try {
                                recyclerView.getRecycledViewPool().clear();
                            }
                            catch (Exception ex){
                                FirebaseCrashlytics.getInstance().log(ex.getLocalizedMessage());
                            }
                            notifyDataSetChanged();

                            // Mirrors the list into the first account subscription with the same
                            // partition ID, then stops.
                            for(int i = 0; i < LoginUser.getInstance().data.getSubscription().size();i++){
                                if(LoginUser.getInstance().data.getSubscription().get(i).getPartitionID() != null
                                        && LoginUser.getInstance().data.getSubscription().get(i).getPartitionID().equals(LoginUser.getInstance().subscription.getPartitionID())){
                                    LoginUser.getInstance().data.getSubscription().get(i).setSignalList(LoginUser.getInstance().subscription.getSignalList());
                                    return;
                                }
                            }
                        } else {
                            try {
                                recyclerView.getRecycledViewPool().clear();
                            }
                            catch (Exception ex){
                                FirebaseCrashlytics.getInstance().log(ex.getLocalizedMessage());
                            }
                            notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        try {
                            BaseResponse errorResp = (BaseResponse) error.getBodyAs(BaseResponse.class);
                            if (errorResp != null && errorResp.getStatus() == 401) {
                                UIInfoViewer.createToast(activity, errorResp.getData());
                                try {
                                    recyclerView.getRecycledViewPool().clear();
                                }
                                catch (Exception ex){
                                    FirebaseCrashlytics.getInstance().log(ex.getLocalizedMessage());
                                }
                                notifyDataSetChanged();

                            } else {

                                if (error.getMessage().toLowerCase().contains("certpathvalidatorexception")) {

                                    UIInfoViewer.createToast(activity,"İnternet bağlantınızı kontrol ediniz.");
                                } else
                                    UIInfoViewer.createToast(activity, error.getMessage());
                            }

                        } catch (Exception ex) {
                            if (error.getMessage() == null || error.getMessage().toLowerCase().contains("certpathvalidatorexception")) {

                                UIInfoViewer.createToast(activity,"İnternet bağlantınızı kontrol ediniz.");
                            } else
                                UIInfoViewer.createToast(activity, error.getMessage());
                        }
                    }
                });
            }
        }
        else{
            UIInfoViewer.createToast(activity.getmActivity(), "Lütfen internetinizi kontrol ediniz.");
        }
    }

    /**
     * Fetches campaigns for the current customer, with campaign ID 0 in the request, and stores
     * them in LoginUser.campaigns for the banner pager. It needs LoginUser.data with customer info
     * loaded.
     */
    private void getCampaigns() {
        if (CallServiceMethod.getInstance().isConnected(activity)) {
            CampaignRequest request = new CampaignRequest();
            request.setUserId(LoginUser.getInstance().data.getCustomerInfo().getCustomerID());
            request.setCampaignId(0L);
            AppController.getInstance().service.getCampaign(request, new Callback<CampaignResponse>() {
                @Override
                public void success(CampaignResponse campaignResponse, Response response) {
                    // A status other than SUCCESS leaves campaigns null, so the next bind of row 0
                    // fetches again.
                    if (campaignResponse != null && campaignResponse.getStatus() == ServiceResultCode.SUCCESS) {
                        if (campaignResponse.getData() != null) {
                            LoginUser.getInstance().campaigns = campaignResponse.getData();
                        } else {
                            LoginUser.getInstance().campaigns = new ArrayList<>();
                        }
                        // Redraws only while AppController holds a home adapter. The redraw
                        // rebinds row 0, which builds the banner pager when the list is non-empty.
                        if(AppController.getInstance().getHomeRcyclerViewAdapter() != null) {
                            try {
                                recyclerView.getRecycledViewPool().clear();
                            }
                            catch (Exception ex){
                                FirebaseCrashlytics.getInstance().log(ex.getLocalizedMessage());
                            }
                            notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    try {
                        BaseResponse errorResp = (BaseResponse) error.getBodyAs(BaseResponse.class);
                        if (errorResp != null && errorResp.getStatus() == 401) {
                            UIInfoViewer.createToast(activity, errorResp.getData());

                        } else {
                            if (error.getMessage().toLowerCase().contains("certpathvalidatorexception")) {

                                UIInfoViewer.createToast(activity, "İnternet bağlantınızı kontrol ediniz.");
                            } else
                                UIInfoViewer.createToast(activity, error.getMessage());
                        }
                    } catch (Exception ex) {
                        if (error.getMessage() == null || error.getMessage().toLowerCase().contains("certpathvalidatorexception")) {

                            UIInfoViewer.createToast(activity, "İnternet bağlantınızı kontrol ediniz.");
                        } else
                            UIInfoViewer.createToast(activity, error.getMessage());
                    }
                }
            });
        } else {
            // Unlike the other methods, the offline toast here goes directly to the host activity.
            UIInfoViewer.createToast(activity, "Lütfen internetinizi kontrol ediniz.");
        }

    }



}
