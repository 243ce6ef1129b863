/*
 * Shows a searchable FAQ list as an expandable list, with one question per group and its answer as
 * the single child. onCreateView builds empty header and child collections, binds an
 * ExpandableListAdapter, starts the fetch in getSSSList and attaches the search watcher. A
 * successful fetch fills two pairs of collections: the displayed pair, and a second "Const" pair
 * that keeps the full result. The search then rebuilds the displayed pair from that full result on
 * every keystroke. The first group-expand listener keeps only one group open at a time and records
 * open positions in expanded.
 */
package com.seldalia.pronet.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.seldalia.pronet.R;
import com.seldalia.pronet.adapter.ExpandableListAdapter;
import com.seldalia.pronet.common.AppController;
import com.seldalia.pronet.network.model.Faq;
import com.seldalia.pronet.network.model.LoginUser;
import com.seldalia.pronet.network.request.UserIdRequest;
import com.seldalia.pronet.network.response.BaseResponse;
import com.seldalia.pronet.network.response.FaqResponse;
import com.seldalia.pronet.network.retrofit.CallServiceMethod;
import com.seldalia.pronet.network.utilityclasses.ServiceResultCode;
import com.seldalia.pronet.network.utilityclasses.UIInfoViewer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SSSFragment extends BaseFragment {

    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Holds this fragment so that anonymous listeners and callbacks can pass it to a new adapter,
     * since this inside them refers to the anonymous object.
     */
    private SSSFragment sssFragment;

    /**
     * Group positions that are open at the moment. The expand listener adds a position, and the
     * collapse listener removes it. This fragment is passed to ExpandableListAdapter, which can
     * read the field through it.
     */
    public List<Integer> expanded = new ArrayList<>();

    private long userID;

    public SSSFragment() {

    }

    /**
     * Stores the section number in the fragment arguments under ARG_SECTION_NUMBER before
     * returning the new instance.
     */
    public static SSSFragment newInstance(int sectionNumber) {
        SSSFragment fragment = new SSSFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    private ExpandableListAdapter listAdapter;
    private ExpandableListView expListView;
    private List<String> listDataHeader;
    private HashMap<String, List<String>> listDataChild;

    /**
     * The full question list from the last successful fetch. Searches filter these copies and
     * never the displayed ones, so clearing the search text brings every question back.
     */
    private List<String> listDataHeaderConst;
    private HashMap<String, List<String>> listDataChildConst;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sss, container, false);

        expListView = view.findViewById(R.id.lvExp);

        searchET = view.findViewById(R.id.searchET);

        // preparing list data
        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();

        listDataHeaderConst = new ArrayList<>();
        listDataChildConst = new HashMap<>();

        // Must be set before the listeners and callbacks below run, because they read this field.
        sssFragment = this;

        // setting list adapter
        listAdapter = new ExpandableListAdapter(getActivity(), listDataHeader, listDataChild, this);

        expListView.setAdapter(listAdapter);

        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            // Starts at -1, so nothing is counted as expanded before the first expand.
            int previousGroup = -1; //to tell which group is expanded currently

            @Override
            public void onGroupExpand(int groupPosition) {
                // Expanding a different group collapses the one remembered here. That collapse
                // fires the collapse listener, which removes the old position from expanded before
                // the new one is added. Example: group 2 is open and group 5 is expanded, so 2 is
                // collapsed and removed, and expanded becomes [5].
                if (groupPosition != previousGroup){
                    expListView.collapseGroup(previousGroup); //and collapse the expanded group
                    if(!expanded.contains(groupPosition)) {
                            expanded.add(groupPosition);
                    }
                }
                previousGroup = groupPosition;

                // Refreshes the adapter so that rows can redraw from the changed expanded list.
                listAdapter.notifyDataSetChanged();
            }
        });

        expListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {

                if(expanded.contains(groupPosition)){

                    // expanded.remove(groupPosition) with an int would remove by position, not by
                    // value, so the index is looked up first.
                    int index = expanded.indexOf(groupPosition);
                    expanded.remove(index);

                    listAdapter.notifyDataSetChanged();

                }
            }
        });

        // Starts the asynchronous fetch. Until it returns, the list shows the empty collections
        // bound above.
        getSSSList();

        searchThem();

        return view;
    }

    private EditText searchET;

    /**
     * Adds a watcher that filters questions on each text change, using a case-insensitive
     * substring match on the question text only; answers are not searched. Empty text adds every
     * stored question back. Example: typing "ŞİFRE" keeps a question containing "şifre", because
     * both sides are lower-cased before contains.
     */
    private void searchThem(){

        searchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                String text = s.toString();

                // New collections are made rather than cleared, so the full "Const" collections,
                // which share answer lists with the old displayed ones, stay untouched.
                listDataHeader = new ArrayList<>();
                listDataChild = new HashMap<>();

                for(String key:listDataHeaderConst){
                    String title = key;

                    if(text.length()>0) {
                        if (title.toLowerCase().contains(text.toLowerCase())) {
                            listDataHeader.add(key);
                            listDataChild.put(key, listDataChildConst.get(key));
                        }
                    }else{
                        listDataHeader.add(key);
                        listDataChild.put(key, listDataChildConst.get(key));
                    }
                }

                // setting list adapter
                listAdapter = new ExpandableListAdapter(getActivity(), listDataHeader, listDataChild, sssFragment);

                // Replaces the expand listener set in onCreateView. This one only collapses the
                // previous group and does not add to expanded. The collapse listener from
                // onCreateView remains, so collapsing still removes positions.
                expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                    int previousGroup = -1; //to tell which group is expanded currently

                    @Override
                    public void onGroupExpand(int groupPosition) {
                        if (groupPosition != previousGroup){
                            expListView.collapseGroup(previousGroup); //and collapse the expanded group
                        }
                        previousGroup = groupPosition;
                    }
                });

                // A new adapter is bound on every keystroke, so groups opened before the change
                // are not reopened.
                expListView.setAdapter(listAdapter);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    private ImageView bannerIV;


    /**
     * get faq list web response
     */
    public void getSSSList() {

        // check connected to the internet
        if (!CallServiceMethod.getInstance().isConnected(fActivity)) {
            UIInfoViewer.createToast(fActivity, "Lütfen internetinizi kontrol ediniz." );
            return;
        }else if(LoginUser.getInstance().data == null || LoginUser.getInstance().data.getCustomerInfo() == null ||
                LoginUser.getInstance().data.getCustomerInfo().getCustomerID() <= 0){
            return;
        }

        userID = LoginUser.getInstance().data.getCustomerInfo().getCustomerID();

        // open loading screen
        fActivity.showDialog();
        // build request
        final UserIdRequest requestObj = new UserIdRequest();
        requestObj.setUserId(userID);

        // Records the request text and operation name in fields inherited from BaseFragment.
        logDesc = (requestObj.getString());
        logOperation = "getFaq";

        // call network service for get faq list
        AppController.getInstance().service.getFaq(requestObj,
                new Callback<FaqResponse>() {
                    @Override
                    public void success(FaqResponse faqResponse, Response response) {

                        fActivity.dismissDialog();

                        // check to server response result
                        if (faqResponse == null || faqResponse.getStatus() != ServiceResultCode.SUCCESS) {
                            listDataHeader = new ArrayList<>();
                            listDataChild = new HashMap<>();

                            // setting list adapter
                            listAdapter = new ExpandableListAdapter(getActivity(), listDataHeader, listDataChild, sssFragment);

                            expListView.setAdapter(listAdapter);

                            expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                                int previousGroup = -1; //to tell which group is expanded currently

                                @Override
                                public void onGroupExpand(int groupPosition) {
                                    if (groupPosition != previousGroup){
                                        expListView.collapseGroup(previousGroup); //and collapse the expanded group
                                    }
                                    previousGroup = groupPosition;
                                }
                            });
                            return;
                        }
                        // A success reply with null or empty data leads to the else branch, which
                        // shows an empty list without touching the full collections.
                        if(faqResponse.getData() != null && faqResponse.getData().size() > 0) {

                            listDataHeader = new ArrayList<>();
                            listDataChild = new HashMap<>();

                            listDataHeaderConst = new ArrayList<>();
                            listDataChildConst = new HashMap<>();

                            // The question text is the map key. With two identical questions, the
                            // header list holds both entries, but the map keeps only the later
                            // answer list, so both groups show that answer.
                            for(Faq faq:faqResponse.getData()){

                                listDataHeader.add(faq.getQuestion());

                                List<String> answers = new ArrayList<>();
                                // The same answers list goes into both maps, so a change made
                                // through either map is seen by both.
                                answers.add(faq.getAnswer());
                                listDataChild.put(faq.getQuestion(), answers);

                                listDataHeaderConst.add(faq.getQuestion());
                                listDataChildConst.put(faq.getQuestion(), answers);

                            }

                            // setting list adapter
                            listAdapter = new ExpandableListAdapter(getActivity(), listDataHeader, listDataChild, sssFragment);

                            expListView.setAdapter(listAdapter);

                            expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                                int previousGroup = -1; //to tell which group is expanded currently

                                @Override
                                public void onGroupExpand(int groupPosition) {
                                    if (groupPosition != previousGroup) {
                                        expListView.collapseGroup(previousGroup); //and collapse the expanded group
                                    }
                                    previousGroup = groupPosition;
                                }
                            });

                        }else{

                            listDataHeader = new ArrayList<>();
                            listDataChild = new HashMap<>();

                            // setting list adapter
                            listAdapter = new ExpandableListAdapter(getActivity(), listDataHeader, listDataChild, sssFragment);

                            expListView.setAdapter(listAdapter);

                            expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                                int previousGroup = -1; //to tell which group is expanded currently

                                @Override
                                public void onGroupExpand(int groupPosition) {
                                    if (groupPosition != previousGroup){
                                        expListView.collapseGroup(previousGroup); //and collapse the expanded group
                                    }
                                    previousGroup = groupPosition;
                                }
                            });

                        }

                    }

                    @Override
                    public void failure(RetrofitError error) {

                        fActivity.dismissDialog();

                        try{

                            // getBodyAs can throw, for example when there is no body or it does
                            // not parse; the catch below then shows the same fallback message.
                            BaseResponse response = (BaseResponse) error.getBodyAs(BaseResponse.class);

                            // For a parsed status of 401, the server's own data text is shown as
                            // the message.
                            if(response != null && response.getStatus() == 401){

                                // show message to user
                                UIInfoViewer.createToast(fActivity, response.getData());

                                return;
                            }else{
                                // Certificate-path failures and failures without a message are
                                // reported as a connection problem instead of the raw exception text.
                                if(error.getMessage() == null || error.getMessage().toLowerCase().contains("certpathvalidatorexception")){
                                    UIInfoViewer.createToast(fActivity, "İnternet bağlantınızı kontrol ediniz.");
                                }else{
                                    UIInfoViewer.createToast(fActivity, error.getMessage());
                                }
                            }

                        }catch (Exception e){
                            if(error.getMessage() == null || error.getMessage().toLowerCase().contains("certpathvalidatorexception")){
                                UIInfoViewer.createToast(fActivity, "İnternet bağlantınızı kontrol ediniz.");
                            }else{
                                UIInfoViewer.createToast(fActivity, error.getMessage());
                            }
                        }
                    }
                });

    }


}
