/*
 * Lets the user pick a subscription and a time range, then lists that subscription's technical
 * service cases from the server. onCreateView fills one spinner from LoginUser's subscriptions and
 * picks the initial one. It also sets up a range spinner that defaults to one week. A change on
 * either spinner updates subscription or startDate and calls getCustomerCases. That method sends a
 * CustomerCasesRequest and replaces the list adapter with the result. Tapping a case adds a
 * TechnicalServiceDetailFragment on top with a back-stack entry. onPause closes both spinners
 * through reflection.
 */
package com.seldalia.pronet.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.FragmentTransaction;

import com.seldalia.pronet.R;
import com.seldalia.pronet.adapter.TechnicalServiceCasesListAdapter;
import com.seldalia.pronet.common.AppController;
import com.seldalia.pronet.network.model.LoginUser;
import com.seldalia.pronet.network.model.Subscription;
import com.seldalia.pronet.network.model.TechnicalServiceCase;
import com.seldalia.pronet.network.request.CustomerCasesRequest;
import com.seldalia.pronet.network.response.BaseResponse;
import com.seldalia.pronet.network.response.TechnicalServiceCasesResponse;
import com.seldalia.pronet.network.retrofit.CallServiceMethod;
import com.seldalia.pronet.network.utilityclasses.ServiceResultCode;
import com.seldalia.pronet.network.utilityclasses.UIInfoViewer;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TechnicalServicesFragment extends BaseFragment {
    private Spinner monthSp;
    /**
     * Both dates are dd.MM.yyyy strings; getCustomerCases appends the times of day.
     */
    private String startDate;
    /**
     * Taken once in onCreateView. The day and week ranges count back from it, while the month and
     * year ranges count back from a fresh Calendar.
     */
    private Calendar cal;
    private String endDate;
    private static BannerFragment bf;
    private Spinner catspinner;
    private SimpleDateFormat dateFormat;
    private ListView customerCasesLV;
    private Subscription subscription;
    private TechnicalServiceCasesListAdapter adapter;
    /**
     * Holds the cases behind the current rows, so a row click can look up its case by position.
     */
    private List<TechnicalServiceCase> technicalServiceCases;
    private Long subsId;
    private long userID = 0;
    private List<String> subStr;
    private List<Subscription> subs;
    /**
     * True until the subscription spinner's first selection callback, which is then skipped.
     */
    private Boolean first;
    private UserListFragment ulf;
    private Button selectBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_customer_cases, container, false);

        catspinner = view.findViewById(R.id.cats);
        technicalServiceCases = new ArrayList<>();
        subStr = new ArrayList<>();
        subs = new ArrayList<>();
        // Every subscription is listed. The one named by a notification, if any, becomes the
        // initial choice.
        for (int i = 0; i < LoginUser.getInstance().data.getSubscription().size(); i++) {
            Subscription sub = LoginUser.getInstance().data.getSubscription().get(i);
            subStr.add(sub.getSubscriptionFullText());
            subs.add(sub);
            if (AppController.getInstance().notificationSubId != null && sub.getSubscriptionID() == AppController.getInstance().notificationSubId) {
                subscription = sub;
            }
        }

        // The notification IDs are cleared once read, so a later visit does not preselect the same
        // subscription again.
        AppController.getInstance().notificationCompanyId = null;
        AppController.getInstance().notificationPartitionId = null;
        AppController.getInstance().notificationSubId = null;
        first = true;
        // subStr and subs are filled in the same loop, so a spinner position indexes both lists
        // alike.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(fActivity, R.layout.row_spinner, subStr);
        catspinner.setAdapter(dataAdapter);

        // Preference order: the notification's subscription, then LoginUser's default, then the
        // first entry. With neither of the first two, subs[0] is chosen at i=0 and matches at
        // once, giving selection 0. If the chosen subscription is not in the list, setSelection is
        // never called.
        for (int i = 0; i < subs.size(); i++) {
            if (subscription == null && LoginUser.getInstance().subscription != null) {
                subscription = LoginUser.getInstance().subscription;
            } else if (subscription == null) {
                subscription = subs.get(i);
            }
            if (subscription.getSubscriptionID() == subs.get(i).getSubscriptionID()) {
                catspinner.setSelection(i);
                break;
            }
        }

        catspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedView,
                                       int position, long id) {
                // Takes the tapped entry even on the skipped first callback, so subscription
                // always follows the spinner.
                subscription = subs.get(position);
                // The initial callback after setting the adapter and selection does not fetch. The
                // range spinner's own initial callback does the first load.
                if (!first) {
                    getCustomerCases();

                }
                first = false;

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        monthSp = view.findViewById(R.id.monthSp);

        // The positions 0 to 3 of these labels are the cases handled by the range spinner's
        // switch.
        List<String> months = new ArrayList<String>();
        months.add("1 Gün");
        months.add("1 Hafta");
        months.add("1 Ay");
        months.add("1 Yıl");

        cal = Calendar.getInstance();
        dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
        // endDate is fixed to the day the view was built. Only startDate changes with the range
        // spinner.
        endDate = dateFormat.format(cal.getTime());
        Long millis = DateUtils.WEEK_IN_MILLIS;
        startDate = dateFormat.format(cal.getTime().getTime() - millis); //1 hafta öncesi


        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(fActivity, R.layout.row_spinner, months);
        monthSp.setAdapter(dataAdapter2);
        // Position 1 is one week, which matches the startDate set just above.
        monthSp.setSelection(1);
        monthSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                Calendar calendar;
                Long millis = DateUtils.DAY_IN_MILLIS;
                // Day and week subtract fixed spans of 86,400,000 and 604,800,000 ms from cal. The
                // month case goes back 30 days, not one calendar month, and the year case goes
                // back one calendar year.
                switch (position) {
                    case 0:
                        startDate = dateFormat.format(cal.getTime().getTime() - millis); //1 gün öncesi

                        break;
                    case 1:
                        millis = DateUtils.WEEK_IN_MILLIS;
                        startDate = dateFormat.format(cal.getTime().getTime() - millis); //1 hafta öncesi
                        break;
                    case 2:
                        calendar = Calendar.getInstance();
                        calendar.add(Calendar.DAY_OF_MONTH, -30);
                        dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
                        startDate = dateFormat.format(calendar.getTime()); //1 ay öncesi
                        break;
                    case 3:
                        calendar = Calendar.getInstance();
                        calendar.add(Calendar.YEAR, -1);
                        dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
                        startDate = dateFormat.format(calendar.getTime()); //1 yıl öncesi
                        break;
                }

                // Runs on every range change, including the spinner's initial callback.
                getCustomerCases();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        // The list starts empty until the first response arrives.
        TechnicalServiceCase[] values = new TechnicalServiceCase[0];
        adapter = new TechnicalServiceCasesListAdapter(fContext, values);

        customerCasesLV = view.findViewById(R.id.customerCasesLV);


        customerCasesLV.setAdapter(adapter);
        customerCasesLV.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedView,
                                       int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        customerCasesLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                TechnicalServiceDetailFragment df = new TechnicalServiceDetailFragment();
                // position indexes technicalServiceCases, which is replaced only when a response
                // carries at least one case.
                df.setTechCase(technicalServiceCases.get(position));
                FragmentTransaction ft = fActivity.getSupportFragmentManager().beginTransaction();
                // add, not replace, keeps this list underneath, and the back-stack entry lets Back
                // return to it.
                ft.add(R.id.frameLayout, df);
                ft.addToBackStack("teknik");
                ft.commit();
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

    /**
     * Returns without sending anything when LoginUser has no data or customer info, when the
     * customer ID is not positive, or when no subscription is chosen.
     */
    public void getCustomerCases() {
        // The progress dialog is shown only once a request is sent, so being offline, or having
        // nothing to ask for, leaves no dialog open.
        if (!CallServiceMethod.getInstance().isConnected(fActivity)) {
            UIInfoViewer.createToast(fActivity, "Lütfen internetinizi kontrol ediniz.");
            return;
        }
        if (LoginUser.getInstance().data != null && LoginUser.getInstance().data.getCustomerInfo() != null) {
            // A request is sent only for a positive customer ID and a chosen subscription.
            if (LoginUser.getInstance().data.getCustomerInfo().getCustomerID() > 0 && subscription != null) {
                fActivity.showDialog();
                userID = LoginUser.getInstance().data.getCustomerInfo().getCustomerID();

                long companyId = subscription.getCompanyID();
                subsId = subscription.getSubscriptionID();
                CustomerCasesRequest ccr = new CustomerCasesRequest();
                ccr.setUserId(userID);
                ccr.setCompanyId(companyId);
                // Full-day bounds: the request covers 00:00:00 on startDate through 23:59:59 on
                // endDate. A one-week range therefore spans eight calendar days inclusive.
                ccr.setEndDate(endDate + " 23:59:59");
                ccr.setStartDate(startDate + " 00:00:00");
                ccr.setSubscriptionId(subsId);
                // The inherited log fields are set before the call and describe this request.
                logOperation = "getCustomerTechnicalService";
                logDesc = ccr.getString();
                // A null subscription ID is logged as "0".
                logSubId = (subsId != null ? subsId : 0) + "";
                logCompanyId = companyId + "";
                AppController.getInstance().service.getCustomerTechnicalService(ccr, new Callback<TechnicalServiceCasesResponse>() {
                    @Override
                    public void success(TechnicalServiceCasesResponse casesResponse, Response rawResponse) {
                        // Both callbacks close the dialog opened before the request first,
                        // whatever the outcome.
                        fActivity.dismissDialog();
                        if (casesResponse != null && casesResponse.getStatus() == ServiceResultCode.SUCCESS) {
                            // Cases replace the list. An empty result or a non-success status
                            // shows an empty list, and a non-success status also shows the
                            // server's message when a response exists.
                            if (casesResponse.getData() != null && casesResponse.getData().size() > 0) {
                                technicalServiceCases = casesResponse.getData();
                                adapter = new TechnicalServiceCasesListAdapter(fContext, casesResponse.getData().toArray(new TechnicalServiceCase[0]));
                                customerCasesLV.setAdapter(adapter);
                            } else {
                                adapter = new TechnicalServiceCasesListAdapter(fContext, new TechnicalServiceCase[0]);
                                customerCasesLV.setAdapter(adapter);
                            }
                        } else {
                            if (casesResponse != null)
                                UIInfoViewer.createToast(fActivity, casesResponse.getMessage());
                            adapter = new TechnicalServiceCasesListAdapter(fContext, new TechnicalServiceCase[0]);
                            customerCasesLV.setAdapter(adapter);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        fActivity.dismissDialog();
                        try {
                            // The error body is read as a BaseResponse. A 401 shows its data text.
                            // Otherwise a certificate-path failure, or one without a message, is
                            // shown as a connection hint.
                            // If parsing throws, the catch shows the same fallback messages.
                            BaseResponse baseResponse = (BaseResponse) error.getBodyAs(BaseResponse.class);
                            if (baseResponse != null && baseResponse.getStatus() == 401) {
                                UIInfoViewer.createToast(fActivity, baseResponse.getData());
                            } else {
                                if (error.getMessage() == null || error.getMessage().toLowerCase().contains("certpathvalidatorexception"))
                                    UIInfoViewer.createToast(fActivity, "İnternet bağlantınızı kontrol ediniz.");
                                else
                                    UIInfoViewer.createToast(fActivity, error.getMessage());
                            }
                        } catch (Exception ex) {
                            if (error.getMessage() == null || error.getMessage().toLowerCase().contains("certpathvalidatorexception"))
                                UIInfoViewer.createToast(fActivity, "İnternet bağlantınızı kontrol ediniz.");
                            else
                                UIInfoViewer.createToast(fActivity, error.getMessage());
                        }
                    }
                });
            }
        }
    }

    public Subscription getSubscription() {
        return subscription;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (catspinner != null) {
            try {
                Class<?> cls = Spinner.class;
                Method m = cls.getDeclaredMethod("onDetachedFromWindow");
                m.setAccessible(true);
                m.invoke(catspinner);
            } catch (Exception ex) {
            }
        }
        if (monthSp != null) {
            try {
                Class<?> cls = Spinner.class;
                Method m = cls.getDeclaredMethod("onDetachedFromWindow");
                m.setAccessible(true);
                m.invoke(monthSp);
            } catch (Exception ex) {
            }
        }
    }
}
