/*
 * Shows one campaign banner as a page and opens the campaign detail screen when its button is
 * tapped. The campaign is picked by taking the page position modulo the logged-in user's campaign
 * count. setValue stores the position and host activity before the view exists. onCreateView reads
 * them back, or looks up the host itself, and shows a crash image without wiring anything when no
 * BaseActivity is found. The chosen index in count is shared with the click listener.
 */
package com.seldalia.pronet.fragments;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.seldalia.pronet.R;
import com.seldalia.pronet.activities.BaseActivity;
import com.seldalia.pronet.activities.CommonActivity;
import com.seldalia.pronet.common.DownloadImageTask;
import com.seldalia.pronet.network.model.Campaign;
import com.seldalia.pronet.network.model.LoginUser;

public class BannerFragment extends Fragment {

    /**
     * Host used to read the tint colour and to start the detail screen; null until setValue runs
     * or onCreateView finds it.
     */
    private BaseActivity baseActivity;

    private int sectionNumber;
    private ImageView bannerIV;

    /**
     * Index of the campaign shown on this page; stays 0 when there are no campaigns and is sent as
     * the COUNT extra.
     */
    private int count = 0;

    /**
     * An empty Bundle here lets setValue and onCreateView use getArguments without a null check.
     */
    public BannerFragment() {
        setArguments(new Bundle());
    }

    /**
     * Call this before the view is created. Otherwise sectionNumber stays 0 and the host activity
     * is looked up in onCreateView instead. The position is kept in the arguments, so a page that
     * the system creates again keeps its campaign.
     */
    public void setValue(int position, BaseActivity baseActivity) {
        getArguments().putInt("sectionNumber", position);
        this.baseActivity = baseActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_banner, container, false);

        bannerIV = rootView.findViewById(R.id.bannerIV);
        // getInt gives 0 when the key was never stored, so an unset page shows the first campaign.
        sectionNumber = getArguments().getInt("sectionNumber");
        ProgressBar progressBar = rootView.findViewById(R.id.progressBar);

        if (baseActivity == null) {
            // The cast throws if the host is not a BaseActivity; the catch only logs, leaving
            // baseActivity null for the check below.
            try {
                baseActivity = (BaseActivity) getActivity();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().log(e.getLocalizedMessage());
            }

            // Returning here skips the tint, the image download and the button listener, so the
            // button does nothing on this page.
            if (baseActivity == null) {
                FirebaseCrashlytics.getInstance().log("BaseActivity banner da null");
                if (bannerIV != null) {
                    bannerIV.setImageResource(R.drawable.image_crash);
                }
                else {
                    FirebaseCrashlytics.getInstance().log("Image banner da null");
                }
                return rootView;
            }
        }

        progressBar.getIndeterminateDrawable().setColorFilter(baseActivity.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);

        if(LoginUser.getInstance().campaigns != null && LoginUser.getInstance().campaigns.size() > 0){
            // Wraps positions past the end of the list, e.g. position 5 with 3 campaigns gives
            // index 2.
            count = sectionNumber % LoginUser.getInstance().campaigns.size();
            Campaign campaign = LoginUser.getInstance().campaigns.get(count);
            new DownloadImageTask(bannerIV, campaign.getImageUrl());
        }

        Button bannerBtn = rootView.findViewById(R.id.bannerBtn);
        bannerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(baseActivity, CommonActivity.class);
                intent.putExtra("FRAGMENTNAME","CampaignDetailFragment");
                intent.putExtra("COUNT",count);
                baseActivity.startActivity(intent);
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
