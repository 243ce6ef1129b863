/*
 * Lists the user's subscriptions with favorites first and lets the user filter them by text.
 * Tapping a row opens CommonActivity on the system detail screen. onCreateView copies
 * AppController's favSystems into subs, then appends each login subscription that favSystems does
 * not contain, so favorites come first and the rest follow. The search watcher rebuilds subs and
 * the adapter from the full login list on every change.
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
import com.seldalia.pronet.adapter.FavoriSystemsListAdapter;
import com.seldalia.pronet.common.AppController;
import com.seldalia.pronet.network.model.LoginUser;
import com.seldalia.pronet.network.model.Subscription;

import java.util.ArrayList;

public class FavoriSystemsListFragment   extends BaseFragment {
    private EditText        searchET;
    private ListView        lv;
    private FavoriSystemsListAdapter adapter;
    /**
     * Rows currently shown; this list is replaced on each search change.
     */
    private ArrayList< Subscription > subs;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        View rootView = inflater.inflate( R.layout.fragment_systems_list, container, false );

        // Falls back to an empty list when login data or its subscriptions are missing, so the
        // screen still builds.
        ArrayList< Subscription > subscirpitions = ( LoginUser.getInstance().data != null && LoginUser.getInstance().data.getSubscription() != null ) ?
                LoginUser.getInstance().data.getSubscription() : new ArrayList<>();

        subs = new  ArrayList<>();
        if( AppController.getInstance().favSystems != null ) {
            subs.addAll( AppController.getInstance().favSystems );
        }

        for( Subscription subscription : subscirpitions ) {
            // Skipping relies on Subscription equality through contains. With no favorites list,
            // every subscription is appended.
            if( AppController.getInstance().favSystems == null || ! AppController.getInstance().favSystems.contains( subscription ) ) {
                subs.add( subscription );
            }
        }

        adapter = new FavoriSystemsListAdapter( fActivity, fContext, subs );

        searchET    = rootView.findViewById( R.id.searchET );
        lv          = rootView.findViewById( R.id.systemsLV );
        lv.setAdapter( adapter );

        lv.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView< ? > parent, View view, int position, long id ) {
                Intent intent = new Intent( fContext, CommonActivity.class );
                intent.putExtra( "FRAGMENTNAME", "SystemDetailFragment" );
                // COUNT is the tapped row's position in the list as shown, favorites-first or
                // filtered, not its index in the login list.
                intent.putExtra( "COUNT", position );
                fActivity.startActivity( intent );
            }
        });

        searchET.addTextChangedListener( new TextWatcher() {
            @Override
            public void onTextChanged( CharSequence s, int start, int before, int count ) {
                // The search rebuilds from the user's full list, so favorite-first ordering is not
                // kept once the text changes. Matching is case-insensitive on full text or
                // subscription number. Empty text matches every entry.
                subs = new ArrayList<>();
                for( Subscription subscription : subscirpitions ) {
                    if( subscription.getSubscriptionFullText().toLowerCase().contains( s.toString().toLowerCase() )
                            || subscription.getSubscriptionNo().toLowerCase().contains( s.toString().toLowerCase() ) ) {
                        subs.add( subscription );
                    }
                }

                adapter = new FavoriSystemsListAdapter( fActivity, fContext, subs );
                lv.setAdapter( adapter );
            }
            @Override
            public void beforeTextChanged( CharSequence s, int start, int count, int after ) {}
            @Override
            public void afterTextChanged( Editable s ) {}
        });

        return rootView;
    }

    public void onButtonPressed( Uri uri ) {
        if ( mListener != null) {
            mListener.onFragmentInteraction( uri );
        }
    }

    @Override
    public void onAttach( Context context ) {
        super.onAttach(context);
        // The host must implement the listener, or attaching fails with a RuntimeException.
        if ( context instanceof OnFragmentInteractionListener ) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException( context.toString() + " must implement OnFragmentInteractionListener" );
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onPause(){
        super.onPause();

    }
}
