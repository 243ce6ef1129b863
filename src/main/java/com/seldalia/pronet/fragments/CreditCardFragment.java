/*
 * Shows the logged-in customer's saved credit cards for one chosen subscription, and lets the user
 * make a card the default for that subscription. onCreate seeds subscriptionId from the user's
 * current subscription. onCreateView fills a spinner with the user's subscriptions, may move the
 * starting selection to a pending notification subscription, and wires the listeners. Selecting a
 * subscription stores its ID and calls getCreditCardList, which rebuilds the list adapter from the
 * server's reply. Tapping a card not yet used by the subscription calls setCreditCardDefault,
 * which reloads the list on success. creditCards must always match the adapter's rows, because
 * clicks index into it by position.
 */
package com.seldalia.pronet.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.seldalia.pronet.R;
import com.seldalia.pronet.activities.CommonActivity;
import com.seldalia.pronet.adapter.CreditCardListAdapter;
import com.seldalia.pronet.common.AppController;
import com.seldalia.pronet.network.model.CreditCard;
import com.seldalia.pronet.network.model.LoginUser;
import com.seldalia.pronet.network.model.Subscription;
import com.seldalia.pronet.network.request.CreditCardRequest;
import com.seldalia.pronet.network.request.DefaultCreditCardRequest;
import com.seldalia.pronet.network.response.BaseResponse;
import com.seldalia.pronet.network.response.CreditCardResponse;
import com.seldalia.pronet.network.retrofit.CallServiceMethod;
import com.seldalia.pronet.network.utilityclasses.ServiceResultCode;
import com.seldalia.pronet.network.utilityclasses.UIInfoViewer;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CreditCardFragment extends BaseFragment {

    private CommonActivity parentActivity;
    /**
     * Runs parallel to subStr: spinner position i shows subStr.get(i) and maps to subs.get(i).
     */
    private List<Subscription> subs;
    private List<String> subStr;
    private Spinner catspinner;
    private ListView lv;
    private CreditCardListAdapter adapter;
    /**
     * Holds the cards currently shown, in adapter order, so that a clicked row's position selects
     * the right card.
     */
    private List<CreditCard> creditCards;
    /**
     * Kept as a string because the requests take it that way; it stays null when there is no
     * current subscription and no spinner item has been selected.
     */
    private String subscriptionId;
    private long userID;
    private Boolean showPopup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (LoginUser.getInstance().subscription != null) {
            // Concatenating with "" turns the numeric ID into the string form that the spinner
            // matching in onCreateView compares against.
            subscriptionId = LoginUser.getInstance().subscription.getSubscriptionID() + "";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_credit_card, container, false);
        // The list starts with an empty adapter and an empty creditCards, so the two agree before
        // any server reply arrives.
        CreditCard[] detailArray = new CreditCard[0];
        creditCards = new ArrayList<>();
        adapter = new CreditCardListAdapter(fContext, detailArray);
        lv = view.findViewById(R.id.creditCardLV);
        lv.setAdapter(adapter);


        catspinner = view.findViewById(R.id.cats);

        subStr = new ArrayList();
        subs = new ArrayList<>();
        if (LoginUser.getInstance().data != null
                && LoginUser.getInstance().data.getSubscription() != null) {
            for (int i = 0; i < LoginUser.getInstance().data.getSubscription().size(); i++) {
                Subscription s = LoginUser.getInstance().data.getSubscription().get(i);
                // IDs of zero or less are skipped in both lists together, so subStr and subs keep
                // the same length and order.
                if (s.getSubscriptionID() <= 0) {
                    continue;
                }
                subStr.add(s.getSubscriptionFullText());
                subs.add(s);
                // A pending notification subscription overrides the starting choice: if the
                // current subscription is 5 and notificationSubId is 7 and 7 is in the list, the
                // spinner opens on 7.
                if (AppController.getInstance().notificationSubId != null
                        && s.getSubscriptionID() == AppController.getInstance().notificationSubId) {
                    subscriptionId = s.getSubscriptionID() + "";
                }
            }
        }
        // The notification IDs are cleared once read, so a later opening falls back to the user's
        // current subscription.
        AppController.getInstance().notificationCompanyId = null;
        AppController.getInstance().notificationPartitionId = null;
        AppController.getInstance().notificationSubId = null;
        ArrayAdapter spinnerAdapter = new ArrayAdapter(fActivity, R.layout.row_spinner, subStr);
        catspinner.setAdapter(spinnerAdapter);
        // If no ID matches subscriptionId, no selection is set here and the spinner keeps its
        // default first item.
        for (int i = 0; i < subs.size(); i++) {
            if ((subs.get(i).getSubscriptionID() + "").equals(subscriptionId)) {
                catspinner.setSelection(i);
                break;
            }
        }
        // The listener is attached after setSelection; the platform Spinner reports its selection
        // once laid out, and that call is what first sets subscriptionId and loads the cards.
        catspinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        Subscription s = subs.get(position);
                        subscriptionId = s.getSubscriptionID() + "";
                        getCreditCardList();

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position,
                                    long id) {
                // A card already used by the subscription shows a notice and sends no request.
                if (creditCards.get(position).isUsedBySubscription()) {
                    UIInfoViewer.createToast(fActivity, "Kartınız zaten aktif durumdadır.");
                    return;
                }
                setCreditCardDefault(creditCards.get(position).getCreditCardID());
            }
        });


        return view;
    }

    /**
     * Forwards the uri only while attached, since onDetach clears mListener.
     */
    @Override
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails at once with a RuntimeException.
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
     * Fetches the cards for userID and subscriptionId and replaces both creditCards and the
     * adapter in every outcome. If the device is offline or no positive customer ID is known, it
     * returns early and the list keeps its old contents.
     */
    public void getCreditCardList() {
        if (!CallServiceMethod.getInstance().isConnected(fActivity)) {
            UIInfoViewer.createToast(fActivity, "Lütfen internetinizi kontrol ediniz.");
            return;
        }
        // Without a positive customer ID it returns without any message and without showing the
        // dialog.
        if (LoginUser.getInstance().data != null
                && LoginUser.getInstance().data.getCustomerInfo() != null
                && LoginUser.getInstance().data.getCustomerInfo().getCustomerID() > 0) {
            userID = LoginUser.getInstance().data.getCustomerInfo().getCustomerID();
        } else
            return;
        // The progress dialog shown here is dismissed at the start of both callbacks.
        fActivity.showDialog();

        CreditCardRequest request = new CreditCardRequest();
        request.setUserId(userID + "");
        request.setSubscriptionId(subscriptionId);

        // Records the operation name, subscription and request text in fields inherited from
        // BaseFragment before the call is made.
        logOperation = "getCustomerCreditCardData";
        logSubId = subscriptionId;
        logDesc = request.getString();

        AppController.getInstance().service.getCustomerCreditCardData(request, new Callback<CreditCardResponse>() {
            @Override
            public void success(CreditCardResponse result, Response response) {

                fActivity.dismissDialog();
                // Only a non-null result with the success status fills the list; an empty or null
                // data list, a failure status and a transport failure all leave an empty list.
                if (result != null
                        && result.getStatus() == ServiceResultCode.SUCCESS) {
                    if (result.getData() != null
                            && result.getData().size() > 0) {
                        creditCards = result.getData();

                        adapter = new CreditCardListAdapter(fContext,
                                result.getData().toArray(new CreditCard[0]));
                        lv.setAdapter(adapter);
                    } else {
                        creditCards = new ArrayList<>();
                        CreditCard[] detailArray = new CreditCard[0];
                        adapter = new CreditCardListAdapter(fContext,
                                detailArray);
                        lv.setAdapter(adapter);
                    }
                } else {
                    // Shows the server's message, or an empty string if there is no result at all.
                    UIInfoViewer.createToast(fActivity, result != null ? result.getMessage() : "");
                    creditCards = new ArrayList<>();
                    CreditCard[] detailArray = new CreditCard[0];
                    adapter = new CreditCardListAdapter(fContext,
                            detailArray);
                    lv.setAdapter(adapter);
                }

            }

            @Override
            public void failure(RetrofitError retrofitError) {
                fActivity.dismissDialog();
                // A failed call clears the list so that no stale cards can be clicked.
                CreditCard[] detailArray = new CreditCard[0];
                creditCards = new ArrayList<>();
                adapter = new CreditCardListAdapter(fContext,
                        detailArray);
                lv.setAdapter(adapter);
                try {
                    // First tries to read the error body; a 401 status shows its data field.
                    // Otherwise, a missing message or a certificate path validation error gives a
                    // generic connection notice, and any other message is shown as it is. If
                    // reading the body throws, the catch applies the same message rules.
                    BaseResponse error = (BaseResponse) retrofitError.getBodyAs(BaseResponse.class);
                    if (error != null && error.getStatus() == 401) {
                        UIInfoViewer.createToast(fActivity, error.getData());
                    } else if (retrofitError.getMessage() == null || retrofitError.getMessage().toLowerCase().contains("certpathvalidatorexception")) {
                        UIInfoViewer.createToast(fActivity, "İnternet bağlantınızı kontrol ediniz.");
                    } else {
                        UIInfoViewer.createToast(fActivity, retrofitError.getMessage());
                    }
                } catch (Exception e) {
                    if (retrofitError.getMessage() == null || retrofitError.getMessage().toLowerCase().contains("certpathvalidatorexception")) {
                        UIInfoViewer.createToast(fActivity, "İnternet bağlantınızı kontrol ediniz.");
                    } else {
                        UIInfoViewer.createToast(fActivity, retrofitError.getMessage());
                    }
                }
            }
        });

    }

    /**
     * Asks the server to make creditCardId the default card for the current subscriptionId. It
     * applies the same connectivity and customer ID checks as getCreditCardList but leaves the
     * list unchanged on failure.
     */
    public void setCreditCardDefault(long creditCardId) {
        if (!CallServiceMethod.getInstance().isConnected(fActivity)) {
            UIInfoViewer.createToast(fActivity, "Lütfen internetinizi kontrol ediniz.");
            return;
        }
        if (LoginUser.getInstance().data != null
                && LoginUser.getInstance().data.getCustomerInfo() != null
                && LoginUser.getInstance().data.getCustomerInfo().getCustomerID() > 0) {
            userID = LoginUser.getInstance().data.getCustomerInfo().getCustomerID();
        } else
            return;
        fActivity.showDialog();

        DefaultCreditCardRequest request = new DefaultCreditCardRequest();
        request.setUserId(userID);
        request.setSubscriptionId(subscriptionId);
        request.setCreditCardId(creditCardId);


        AppController.getInstance().service.setCustomersSystemDefaultCreditCard(request, new Callback<BaseResponse>() {
            @Override
            public void success(BaseResponse result, Response response) {

                fActivity.dismissDialog();
                if (result != null
                        && result.getStatus() == ServiceResultCode.SUCCESS) {
                    UIInfoViewer.createToast(fActivity, result.getMessage());
                    // Reloads the cards so that the used-by-subscription flags reflect the new
                    // default.
                    getCreditCardList();
                } else {
                    UIInfoViewer.createToast(fActivity, result != null ? result.getMessage() : "");
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                fActivity.dismissDialog();
                try {
                    // Handles errors the same way as the failure path of getCreditCardList.
                    BaseResponse error = (BaseResponse) retrofitError.getBodyAs(BaseResponse.class);
                    if (error != null && error.getStatus() == 401) {
                        UIInfoViewer.createToast(fActivity, error.getData());
                    } else if (retrofitError.getMessage() == null || retrofitError.getMessage().toLowerCase().contains("certpathvalidatorexception")) {
                        UIInfoViewer.createToast(fActivity, "İnternet bağlantınızı kontrol ediniz.");
                    } else {
                        UIInfoViewer.createToast(fActivity, retrofitError.getMessage());
                    }
                } catch (Exception e) {
                    if (retrofitError.getMessage() == null || retrofitError.getMessage().toLowerCase().contains("certpathvalidatorexception")) {
                        UIInfoViewer.createToast(fActivity, "İnternet bağlantınızı kontrol ediniz.");
                    } else {
                        UIInfoViewer.createToast(fActivity, retrofitError.getMessage());
                    }
                }
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        if (catspinner != null) {
            try {
                // onDetachedFromWindow is protected, so it is reached through reflection on
                // Spinner itself; in the platform Spinner this dismisses a dropdown that is still
                // showing. Any reflection error is swallowed so that pausing still completes.
                Method method = Spinner.class.getDeclaredMethod("onDetachedFromWindow");
                method.setAccessible(true);
                method.invoke(catspinner);
            } catch (Exception e) {
            }
        }
    }

    public Boolean getShowPopup() {
        return showPopup;
    }

    public void setShowPopup(Boolean showPopup) {
        this.showPopup = showPopup;
    }

    public CommonActivity getParentActivity() {
        return parentActivity;
    }

    public void setParentActivity(CommonActivity parentActivity) {
        this.parentActivity = parentActivity;
    }
}
