/*
 * Lists the logged-in user's subscriptions in a ListView, with a search box that filters them.
 * Data comes from the LoginUser singleton and falls back to an empty list when its data or
 * subscription list is null. Each text change rebuilds the filtered list from the full source and
 * sets a new adapter. Tapping a row starts CommonActivity with extras that name the detail
 * fragment and carry the tapped position.
 */
package com.seldalia.pronet.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.seldalia.pronet.R;
import com.seldalia.pronet.activities.CommonActivity;
import com.seldalia.pronet.adapter.SystemsListAdapter;
import com.seldalia.pronet.network.model.LoginUser;
import com.seldalia.pronet.network.model.Subscription;

import java.util.ArrayList;

public class SystemsListFragment extends BaseFragment {
    private ListView lv;
    private SystemsListAdapter adapter;
    private EditText searchET;
    /**
     * The list currently shown: the full subscription list at first, then a filtered copy after
     * each text change.
     */
    private ArrayList<Subscription> subs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_systems_list, container, false);
        searchET = view.findViewById(R.id.searchET);
        String[] values = new String[]{"Android", "iPhone", "WindowsMobile", "Blackberry", "WebOS", "Ubuntu", "Windows7", "Max OS X", "Linux", "OS/2"};
        // Null-safe read. With no data yet, the list starts empty instead of throwing.
        subs = (LoginUser.getInstance().data != null && LoginUser.getInstance().data.getSubscription() != null) ? LoginUser.getInstance().data.getSubscription() : new ArrayList<Subscription>();
        adapter = new SystemsListAdapter(fContext, subs);
        lv = view.findViewById(R.id.systemsLV);
        lv.setAdapter(adapter);

        // position is an index into the list as currently shown, so after a search it counts
        // within the filtered subs and not within the full list.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent(fContext, CommonActivity.class);
                intent.putExtra("FRAGMENTNAME", "SystemDetailFragment");
                // The receiving activity gets only this index, not the subscription itself.
                intent.putExtra("COUNT", position);
                fActivity.startActivity(intent);
            }
        });


        searchET.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // A new list is built from the full source on each change, so filters never stack.
                // The match is a case-insensitive substring test on the full text or the
                // subscription number. For example, "ab" matches the number "XAB12". Empty text
                // matches every entry, so clearing the box restores the full list.
                subs = new ArrayList<Subscription>();
                for (Subscription sub : (LoginUser.getInstance().data != null && LoginUser.getInstance().data.getSubscription() != null) ? LoginUser.getInstance().data.getSubscription() : new ArrayList<Subscription>()) {
                    if (sub.getSubscriptionFullText().toLowerCase().contains(s.toString().toLowerCase()) || sub.getSubscriptionNo().toLowerCase().contains(s.toString().toLowerCase())) {
                        subs.add(sub);
                    }
                }

                // A fresh adapter is created and set instead of updating the old one.
                adapter = new SystemsListAdapter(fContext, subs);
                lv.setAdapter(adapter);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return view;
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

}
