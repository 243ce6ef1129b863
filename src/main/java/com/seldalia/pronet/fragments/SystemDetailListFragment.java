/*
 * Shows one subscription's details in a RecyclerView through a
 * SubcriptionDetailRcyclerViewAdapter. The caller stores the subscription with setSubscription
 * before the view is built, because setupRecyclerView hands that value to the adapter when
 * onCreateView runs. When the static needRefresh flag has been set, onResume finds the entry with
 * the same subscription ID in LoginUser's current data, rebinds the adapter to it and clears the
 * flag. The host context must implement OnFragmentInteractionListener, or onAttach throws.
 */
package com.seldalia.pronet.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.seldalia.pronet.R;
import com.seldalia.pronet.activities.CommonActivity;
import com.seldalia.pronet.adapter.SubcriptionDetailRcyclerViewAdapter;
import com.seldalia.pronet.network.model.LoginUser;
import com.seldalia.pronet.network.model.Subscription;

public class SystemDetailListFragment extends BaseFragment {
    private RecyclerView rv;
    private SubcriptionDetailRcyclerViewAdapter hrv;

    private Subscription subscription;

    /**
     * Static, so every instance shares it and it can be set without a reference to this fragment;
     * onResume acts on it only once an adapter exists.
     */
    public static boolean needRefresh = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rv = (RecyclerView)inflater.inflate(R.layout.fragment_system_detail, container, false);

        // rv must be assigned first, since setupRecyclerView attaches the layout manager and
        // adapter to it.
        setupRecyclerView();

        // Drops the user list cached on the LoginUser singleton each time this view is built.
        LoginUser.getInstance().userList = null;
        return rv;
    }

    @Override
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

    @Override
    public void onResume() {
        // Matches by subscription ID so the fresh object from LoginUser replaces the stale one; if
        // no ID matches, the old object is kept and rebound anyway.
        if (hrv != null && needRefresh) {
            for(Subscription s : LoginUser.getInstance().data.getSubscription()) {
                if (s.getSubscriptionID() == subscription.getSubscriptionID()) {
                    subscription = s;
                    break;
                }
            }
            hrv.setSubscription(subscription);
            try {
                // Clearing the pool discards cached row views, so rows are rebuilt rather than
                // reused from the previous data; a failure here is only logged.
                rv.getRecycledViewPool().clear();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().log(e.getLocalizedMessage());
            }
            hrv.notifyDataSetChanged();
            // Reset so that later resumes skip the rebind until the flag is set again.
            needRefresh = false;
        }
        super.onResume();
    }

    private void setupRecyclerView() {
        rv.setLayoutManager(new LinearLayoutManager(rv.getContext()));

        rv.getRecycledViewPool().clear();
        try {
            rv.getRecycledViewPool().clear();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getLocalizedMessage());
        }
        // Casting the activity to CommonActivity means a host of any other type throws
        // ClassCastException here.
        hrv = new SubcriptionDetailRcyclerViewAdapter(getActivity(), ((CommonActivity)getActivity()), rv);
        // This is null unless setSubscription was called before onCreateView.
        hrv.setSubscription(subscription);
        rv.setAdapter(hrv);
    }


    public Subscription getSubscription() {
        return subscription;
    }

    public void setSubscription(Subscription subscription) {
        this.subscription = subscription;
    }
}
