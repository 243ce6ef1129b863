/*
 * Shows the home list and a chat shortcut. onCreateView builds the RecyclerView with a
 * HomeRcyclerViewAdapter and asks the service whether the logged-in customer should see the cbotRL
 * shortcut, which opens a WhatsApp chat when tapped. While the fragment is started, its list and
 * adapter are registered in AppController, and onStop clears that registration. On resume, when
 * AppController.needRefresh is set, favSystems is topped up to three from the user's
 * subscriptions. Their IDs are then stored as one dash-joined string, and the adapter is told to
 * change subscription.
 */
package com.seldalia.pronet.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.seldalia.pronet.R;
import com.seldalia.pronet.activities.MainActivity;
import com.seldalia.pronet.adapter.HomeRcyclerViewAdapter;
import com.seldalia.pronet.common.AppController;
import com.seldalia.pronet.network.model.LoginUser;
import com.seldalia.pronet.network.model.Subscription;
import com.seldalia.pronet.network.request.UserIdCbotRequest;
import com.seldalia.pronet.network.response.CbotResponse;
import com.seldalia.pronet.network.utilityclasses.PronetAppData;
import com.seldalia.pronet.network.utilityclasses.ServiceResultCode;
import com.seldalia.pronet.network.utilityclasses.UIInfoViewer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link HomeListFragment.OnFragmentInteractionListener}
 * interface.
 */
public class HomeListFragment extends BaseFragment {

    /**
     * Public so callers holding the fragment can reach the adapter; it is created in
     * setupRecyclerView and stays null until onCreateView runs.
     */
    public HomeRcyclerViewAdapter hrv;


    public HomeListFragment() {
    }

    /**
     * This class's own listener field, set in onAttach and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;

    private RecyclerView rv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_list, container, false);

        rv = view.findViewById(R.id.recyclerview);
        setupRecyclerView();

        final RelativeLayout cbotRL = view.findViewById(R.id.cbotRL);

        // The shortcut stays hidden until the service answers; every answer other than a
        // successful status with data true leaves it hidden.
        cbotRL.setVisibility(View.GONE);
        final UserIdCbotRequest request = new UserIdCbotRequest();
        // Relies on LoginUser already holding the customer's data when the view is built.
        request.setUserID(LoginUser.getInstance().data.getCustomerInfo().getCustomerID());
        AppController.getInstance().service.checkCorporateUserSecurityKeys(request, new Callback<CbotResponse>() {
            @Override
            public void success(CbotResponse cbotResponse, Response response) {
                if (cbotResponse != null && cbotResponse.getStatus() == ServiceResultCode.SUCCESS) {
                    // Data false hides the shortcut and data true shows it. Null data leaves the
                    // visibility unchanged, which is GONE from the step above.
                    if (cbotResponse.getData() != null && cbotResponse.getData() != true) {
                        cbotRL.setVisibility(View.GONE);

                    } else if (cbotResponse.getData() != null) {
                        cbotRL.setVisibility(View.VISIBLE);
                    }

                } else {
                    cbotRL.setVisibility(View.GONE);

                }
            }

            @Override
            public void failure(RetrofitError error) {
                cbotRL.setVisibility(View.GONE);

            }
        });


        cbotRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCBot();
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

    private void setupRecyclerView() {


        rv.setLayoutManager(new LinearLayoutManager(rv.getContext()));


        try {
            // Clearing the pool drops views cached for any earlier adapter; a failure is only
            // logged, so list setup continues.
            rv.getRecycledViewPool().clear();
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.getLocalizedMessage());
        }
        // If the host activity is of another type, this cast to MainActivity throws
        // ClassCastException.
        hrv = new HomeRcyclerViewAdapter(getActivity(), (MainActivity) getActivity(), rv);
        hrv.callSubsSystem();
        rv.setAdapter(hrv);
        // Registers the list and adapter globally so other code can reach them. onStop clears this
        // registration and onStart makes it again.
        AppController.getInstance().setHomeRcyclerViewAdapter(rv, hrv);
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    public void showCBot() {
        String number = "5550100";
        String url = "https://api.whatsapp.com/send?phone=" + number;
        try {
            String message = "Merhabalar, yardımcı olabilir misiniz?";
            // The greeting is URL-encoded as UTF-8 and appended as the text parameter; if encoding
            // fails, the link is opened without it.
            url += "&text=" + URLEncoder.encode(message, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            PackageManager pm = fContext.getPackageManager();
            // getPackageInfo throws NameNotFoundException when the WhatsApp package is absent,
            // which leads to the not-installed toast instead of opening the link.
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);

        } catch (PackageManager.NameNotFoundException e) {

            UIInfoViewer.createToast(fActivity, "Telefonunuzda WhatsApp yüklü değil");
            e.printStackTrace();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is made again on each start because onStop clears it; onStart runs after
        // onCreateView, so rv and hrv are already set.
        AppController.getInstance().setHomeRcyclerViewAdapter(rv, hrv);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing here keeps AppController from holding this fragment's view and adapter while it
        // is stopped.
        AppController.getInstance().setHomeRcyclerViewAdapter(null, null);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (AppController.getInstance().needRefresh) {
            // With one favorite and subscriptions A, B and C, where A is already a favorite, B and
            // C are added and the loop stops at three. Duplicates are skipped through contains,
            // which relies on Subscription's equals.
            if (AppController.getInstance().favSystems.size() < 3) {

                for (Subscription subscription : LoginUser.getInstance().data.getSubscription()) {
                    if (!AppController.getInstance().favSystems.contains(subscription)) {
                        AppController.getInstance().favSystems.add(subscription);

                    }


                    if (AppController.getInstance().favSystems.size() == 3) {
                        break;
                    }
                }

            }


            // The IDs are joined with "-" and the trailing dash is trimmed, so IDs 12 and 34 give
            // "12-34-" and then "12-34". With no favorites, an empty string is stored.
            String favSubsTemp = "";


            for (Subscription s : AppController.getInstance().favSystems) {
                favSubsTemp += s.getSubscriptionID() + "-";
            }

            if (favSubsTemp.length() > 0) {
                favSubsTemp = favSubsTemp.substring(0, favSubsTemp.length() - 1);

            }

            new PronetAppData().storeFavSystems(fContext, favSubsTemp);

            // The adapter's selection count is reset before it is asked to change subscription.
            hrv.selectedSubsCount = 0;
            hrv.changeSubscription();

            if (hrv != null && hrv.sendJson != null) {
                String sJson = hrv.sendJson;
            }
        }
    }

    public RecyclerView getRv() {
        return rv;
    }

    public void setRv(RecyclerView rv) {
        this.rv = rv;
    }
}
