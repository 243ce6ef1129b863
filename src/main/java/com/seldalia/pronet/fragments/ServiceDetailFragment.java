/*
 * Displays one customer case as a list. The case handed in through setCusCase is stored, and each
 * time the view is built it is wrapped with fContext and fActivity in a ServiceListAdapter bound
 * to the techLV list. onCreate fills the inherited logOperation and logDesc fields. onAttach
 * requires the host to be an OnFragmentInteractionListener, onButtonPressed forwards URIs to that
 * host, and onDetach clears it.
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
import com.seldalia.pronet.adapter.ServiceListAdapter;
import com.seldalia.pronet.network.model.CustomerCase;

/**
 * Shows a single customer service case, with a call-centre row under its fields. setCusCase must be
 * called before onCreateView, because the case is handed to the adapter only there.
 */
public class ServiceDetailFragment extends BaseFragment {
    private ListView lv;
    private CustomerCase customerCase;
    private ServiceListAdapter adapter;


    public void setCusCase(CustomerCase _customerCase) {
        customerCase = _customerCase;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These log values are set once per fragment creation and describe the opening of the
        // detail page.
        logOperation = "getDetailCase";
        logDesc = "Listelenen içerikten detay sayfası açıldı";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_service_detail, container, false);
        // Five rows: the sub-status title, three case fields and the call-centre row.
        String[] values = new String[]{"", "", "", "", ""};
        // The case is read only here, so a case set after the view exists reaches the list only
        // when the view is created again.
        adapter = new ServiceListAdapter(fContext, fActivity, values, customerCase);
        lv = view.findViewById(R.id.techLV);
        lv.setAdapter(adapter);
        return view;
    }

    @Override
    public void onButtonPressed(Uri uri) {
        // Presses before onAttach or after onDetach are dropped, because the listener is null at
        // those times.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing on attach lets every later use of mListener rely on the host implementing the
        // interface; a host that does not implement it crashes at once.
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
        // Clearing the reference keeps no hold on the detached host and turns onButtonPressed into
        // a no-op.
        mListener = null;
    }
}
