/*
 * Lets the user pick one of their subscriptions and edit its nickname and icon. The values loaded
 * for that subscription are kept in before and beforeIcon, and the edited ones in after and
 * afterIcon. The subscription spinner, the nickname text watcher and the icon grid all write to
 * these shared fields, and isNeedSave compares the pairs. Choosing another subscription reloads
 * both pairs from it, so unsaved edits to the previous one are dropped.
 */
package com.seldalia.pronet.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import com.seldalia.pronet.R;
import com.seldalia.pronet.adapter.IconGridAdapter;
import com.seldalia.pronet.common.AppController;
import com.seldalia.pronet.components.SCSystemUtilities;
import com.seldalia.pronet.network.model.LoginUser;
import com.seldalia.pronet.network.model.Subscription;

import java.util.ArrayList;
import java.util.List;

public class EditNickNameFragment extends BaseFragment {
    private GridView                        gridView;
private EditNickNameFragment            editNickNameFragment;
   private EditText                        nicknameET;
    private Spinner                         catspinner;
    private List<String> subStr;
    private List<Subscription> subs;
    private Subscription subscription;
    private String before = "";
    private int beforeIcon = 0;
    private String after = "";
    private int afterIcon = 0;


    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        editNickNameFragment = this;
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        View rootView = inflater.inflate( R.layout.fragment_nickname_edit, container, false );
        getActivity().getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );
        gridView    = rootView.findViewById( R.id.iconGrid );
        nicknameET  = rootView.findViewById( R.id.nicknameET );

        String[] cats = { "Ev", "Gökdelen", "Market", "Ofis", "AVM" };

        catspinner  = rootView.findViewById( R.id.cats );
        subStr      = new ArrayList<String>(); subs = new ArrayList<Subscription>();
        // Login data and its subscription list must be present here; the list order sets the
        // spinner positions.
        for( int cx = 0 ; cx < LoginUser.getInstance().data.getSubscription().size() ; cx ++ ) {
            Subscription subscription = LoginUser.getInstance().data.getSubscription().get( cx );
            subStr.add( subscription.getSubscriptionFullText() );
            subs.add( subscription );
        }

        ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<>( fActivity, R.layout.row_spinner, subStr );
        catspinner.setAdapter( dataAdapter1 );

        // Preselects the row that matches the login's current subscription and makes it the one
        // being edited.
        for ( int i = 0; i < subs.size(); i ++) {
            Subscription subscription = subs.get( i );
            if( LoginUser.getInstance().subscription.getSubscriptionID() == subscription.getSubscriptionID() ) {
                this.subscription = subs.get( i );
                catspinner.setSelection( i );
                break;
            }
        }

        // Icon ids act as grid positions: the adapter's selectedIcon starts at the subscription's
        // icon id, and a tap stores the tapped position.
        final IconGridAdapter iga  = new IconGridAdapter( getActivity(), SCSystemUtilities.iconWhite, this, subscription.getIconId() );

        catspinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            public void onItemSelected( AdapterView< ? > parent, View view, int position, long id) {
                subscription = subs.get( position );

                // setText fires the text watcher, which sets needRefresh and after. Resetting
                // after and before on the next lines then makes the pair equal again.
                nicknameET.setText( subscription.getSubscriptionDefinition() );
                iga.selectedIcon = subscription.getIconId( );
                iga.notifyDataSetChanged();
                afterIcon = beforeIcon = subscription.getIconId( );
                after = before = subscription.getSubscriptionDefinition();
            }

            public void onNothingSelected(AdapterView< ? > parent) {
            }
        });

        afterIcon       = beforeIcon = subscription.getIconId( );
        after           = before = subscription.getSubscriptionDefinition();
        gridView.setAdapter( iga );

        // The text is set before the watcher is added, so this first fill does not set
        // needRefresh.
        nicknameET.setText( subscription.getSubscriptionDefinition() );

        nicknameET.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged( CharSequence s, int start, int count, int after ) {}
            @Override
            public void onTextChanged( CharSequence s, int start, int before, int count ) {}
            @Override
            public void afterTextChanged( Editable s ) {
                // Any text change, including the text the spinner loads, flags a refresh in the
                // app controller.
                AppController.getInstance().needRefresh = true;
                after = s.toString();

            }
        });

        gridView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView< ? > parent, View view, int position, long id ) {
                // notifyDataSetInvalidated redraws the grid so the highlight moves to the tapped
                // icon.
                iga.selectedIcon = position;
                iga.notifyDataSetInvalidated();
                AppController.getInstance().needRefresh = true;
                afterIcon = iga.selectedIcon;
            }
        } );

        return rootView;
    }

    public void onButtonPressed( Uri uri ) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach( Context context ) {
        super.onAttach(context);
        if ( context instanceof OnFragmentInteractionListener ) {
            mListener = ( OnFragmentInteractionListener ) context;
        } else {
            throw new RuntimeException( context.toString() + " must implement OnFragmentInteractionListener" );
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    public String getBefore() {
        return before;
    }

    public void setBefore( String before ) {
        this.before = before;
    }

    public int getBeforeIcon() {
        return beforeIcon;
    }

    public void setBeforeIcon( int beforeIcon ) {
        this.beforeIcon = beforeIcon;
    }

    public String getAfter() {
        return after;
    }

    public void setAfter( String after ) {
        this.after = after;
    }

    public int getAfterIcon() {
        return afterIcon;
    }

    public void setAfterIcon( int afterIcon ) {
        this.afterIcon = afterIcon;
    }

    /**
     * True when the text or the icon differs from what was loaded. Example: before "A" and after
     * "A" with icon 2 changed to 3 gives true, while the same text and icon gives false.
     */
    public boolean isNeedSave() {
        return !(after.equals(before) && afterIcon == beforeIcon);
    }

    public Subscription getSubscription() {
        return subscription;
    }
}
