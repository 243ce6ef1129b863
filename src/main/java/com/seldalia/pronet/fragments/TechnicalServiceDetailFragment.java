/*
 * Shows one technical service case as a ListView. The caller passes the case with setTechCase
 * before the view is created. onCreateView then gives it to a TechnicalServiceDetailListAdapter
 * together with a five-element array of empty strings. onCreate fills the inherited log fields
 * that describe opening this screen.
 */
package com.seldalia.pronet.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.seldalia.pronet.R;
import com.seldalia.pronet.adapter.TechnicalServiceDetailListAdapter;
import com.seldalia.pronet.network.model.TechnicalServiceCase;

public class TechnicalServiceDetailFragment extends BaseFragment {
    private ListView lv;
    /**
     * Stays null until setTechCase is called, and that call must come before onCreateView to be
     * shown.
     */
    private TechnicalServiceCase technicalServiceCase;
    private TechnicalServiceDetailListAdapter adapter;


    public void setTechCase(TechnicalServiceCase _technicalServiceCase) {
        technicalServiceCase = _technicalServiceCase;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These BaseFragment fields are set at creation, so they already describe this screen
        // before the view exists.
        logOperation = "getDetailCase";
        logDesc = "Listelenen içerikten detay sayfası açıldı";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_service_detail, container, false);
        String[] values = new String[]{"", "", "", "", ""};
        // The adapter receives whatever case was stored, which may be null if setTechCase was
        // skipped.
        adapter = new TechnicalServiceDetailListAdapter(fContext, values, technicalServiceCase);
        lv = view.findViewById(R.id.techLV);
        lv.setAdapter(adapter);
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
