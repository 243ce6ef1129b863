/*
 * Shows the logged-in user's customer cases for one subscription over a chosen date window,
 * fetched from the server into a ListView. onCreateView fills a subscription spinner from the
 * login data and preselects one entry. It also builds a period spinner whose listener sets
 * startDate and calls getCustomerCases. The subscription spinner skips its first callback through
 * the first flag, so only later picks refetch. getCustomerCases builds a request from the shared
 * subscription, startDate and endDate fields and shows a progress dialog; its callback swaps in a
 * new adapter and the customerCases list that row taps read to open a ServiceDetailFragment.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.FragmentTransaction;

import com.seldalia.pronet.R;
import com.seldalia.pronet.activities.CommonActivity;
import com.seldalia.pronet.adapter.CustomerCasesListAdapter;
import com.seldalia.pronet.common.AppController;
import com.seldalia.pronet.network.model.CustomerCase;
import com.seldalia.pronet.network.model.LoginUser;
import com.seldalia.pronet.network.model.Subscription;
import com.seldalia.pronet.network.request.CustomerCasesRequest;
import com.seldalia.pronet.network.response.BaseResponse;
import com.seldalia.pronet.network.response.CustomerCasesResponse;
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

public class CustomerServicesFragment extends BaseFragment {
    /**
     * Taken from the login customer id on each fetch that passes its checks; it stays 0 until
     * then.
     */
    private long                        userID              = 0;
    private Spinner                     catspinner;
    private Spinner                     monthSp;
    /**
     * Start and end of the request window as dd.MM.yyyy text. endDate is fixed when the view is
     * built, while startDate changes with the period spinner.
     */
    private String                      startDate;
    private String                      endDate;
    private SimpleDateFormat            dateFormat;
    private Calendar                    cal;
    private ListView                    customerCasesLV;
    private List< Subscription >        subs;
    private List< String >              subStr;
    /**
     * Rows behind the list, which row taps index into. It is replaced only when a fetch returns a
     * non-empty list.
     */
    private List< CustomerCase >        customerCases;
    private Long                        subsId;
    private CustomerCasesListAdapter    customerCasesListAdapter;
    private static BannerFragment       bf;
    private UserListFragment            ulf;
    private Button                      selectBtn;
    /**
     * The current choice, read by getCustomerCases to build the request and returned by
     * getSubscription.
     */
    private Subscription                subscription;
    /**
     * True until the subscription spinner's first selection callback, which only records the
     * choice without fetching.
     */
    private Boolean                     first;
    private CommonActivity              parentActivity;
    private Boolean                     showPopup;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        View rootView = inflater.inflate( R.layout.fragment_customer_cases, container, false );

        catspinner  = rootView.findViewById( R.id.cats );

        customerCases = new ArrayList<>();

        subStr  = new ArrayList<>(); subs = new ArrayList<>();
        // The spinner is filled and preselected, and the first flag is set, only when login data
        // and its subscription list exist.
        if ( LoginUser.getInstance().data != null && LoginUser.getInstance().data.getSubscription() != null ) {
            for( int cx = 0 ; cx < LoginUser.getInstance().data.getSubscription().size() ; cx ++ ) {
                Subscription subscription = LoginUser.getInstance().data.getSubscription().get( cx );

                subStr.add( subscription.getSubscriptionFullText() );
                subs.add( subscription );

                // A subscription whose id matches the one carried by a notification becomes the
                // initial choice.
                if( AppController.getInstance().notificationSubId != null && subscription.getSubscriptionID() == AppController.getInstance().notificationSubId  ) {
                    this.subscription = subscription;
                }
            }
            // Bildirimden yönlendirilmiş ise değerler sıfırlanıyor.
            AppController.getInstance().notificationCompanyId  = null;
            AppController.getInstance().notificationPartitionId= null;
            AppController.getInstance().notificationSubId      = null;
            first   = true;

            ArrayAdapter< String > dataAdapter1 = new ArrayAdapter<>( fActivity, R.layout.row_spinner, subStr );
            catspinner.setAdapter( dataAdapter1 );

            // Preselection order is the notification match, else the login's current subscription,
            // else the first entry. Once subscription is set, the loop only searches for its row.
            // Example: with no notification match and a login subscription whose id is in row 2,
            // rows 0 and 1 fail the id check and row 2 is selected.
            for ( int i = 0; i < subs.size(); i ++) {

                if( subscription == null && LoginUser.getInstance().subscription != null  ) {
                    subscription = LoginUser.getInstance().subscription;
                } else if(subscription == null)  {
                    subscription = subs.get( i );
                }
                if( subscription.getSubscriptionID() == subs.get( i ).getSubscriptionID() ) {
                    catspinner.setSelection( i );
                    break;
                }

            }
        }

        catspinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            public void onItemSelected( AdapterView< ? > parent, View view, int position, long id) {
                subscription = subs.get( position );

                // Later selections refetch the cases for the newly chosen subscription.
                if( ! first ) {
                    getCustomerCases();
                }
                first = false;
            }

            public void onNothingSelected( AdapterView< ? > parent ) {}
        });

        monthSp = rootView.findViewById( R.id.monthSp );
        final List< String > list = new ArrayList<>();
        // By position these labels mean 1 day, 1 week, 1 month and 1 year, matching the switch
        // cases 0 to 3 below.
        list.add( "1 Gün" ); list.add( "1 Hafta" ); list.add( "1 Ay" ); list.add( "1 Yıl" );
        // cal is captured once here, so the day and week options count back from this moment,
        // while month and year use a fresh Calendar.
        cal         = Calendar.getInstance();
        dateFormat  = new SimpleDateFormat( "dd.MM.yyyy", Locale.getDefault() );
        endDate     = dateFormat.format( cal.getTime() );
        // Casting 1000 to long first keeps the product in long arithmetic: 1000 * 60 * 60 * 24 =
        // 86,400,000 ms, one day.
        Long timeInterval = (long) 1000 * 60 * 60 * 24;
        startDate   = dateFormat.format( cal.getTime().getTime() - timeInterval  );

        ArrayAdapter< String > dataAdapter = new ArrayAdapter<>( fActivity, R.layout.row_spinner, list );
        monthSp.setAdapter( dataAdapter );
        // The week option is the initial choice; when its listener runs, it replaces the one-day
        // start set above.
        monthSp.setSelection( 1 );

        monthSp.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            public void onItemSelected( AdapterView< ? > parent, View view, int position, long id) {
                Long timeInterval2 = (long) 1000 * 60 * 60 * 24;
                // 86,400,000 * 7 = 604,800,000 ms, so the week option starts seven days before
                // cal's time.
                Long timeIntervalW = (long) 1000 * 60 * 60 * 24 * 7;
                Long timeIntervalM = (long) ( 1000 * 60 * 60 * 24 * 30 );

                // A position outside 0 to 3 leaves startDate unchanged but still refetches.
                switch ( position ) {
                  case 0:
                      startDate = dateFormat.format( cal.getTime().getTime() - timeInterval2 );
                      break;
                    case 1:
                        startDate = dateFormat.format( cal.getTime().getTime() - timeIntervalW  );
                        break;
                  case 2:
                        Calendar calendar = Calendar.getInstance();
                        // The month option goes back 30 days rather than one calendar month.
                        calendar.add( Calendar.DAY_OF_MONTH, -30);
                        dateFormat  = new SimpleDateFormat( "dd.MM.yyyy", Locale.getDefault() );
                        startDate = dateFormat.format( calendar.getTime() );
                        break;

                    case 3:
                        Calendar calendar2 = Calendar.getInstance();
                        // The year option goes back one calendar year from now.
                        calendar2.add( Calendar.YEAR, -1);
                        dateFormat  = new SimpleDateFormat( "dd.MM.yyyy", Locale.getDefault() );
                        startDate = dateFormat.format( calendar2.getTime() );
                        break;
                }

                // Every period choice refetches with the currently chosen subscription.
                getCustomerCases();
            }

            public void onNothingSelected(AdapterView< ? > parent) {}
        });

        // An empty adapter shows an empty list until the first response arrives.
        CustomerCase[] ccs = {  };
        customerCasesListAdapter  = new CustomerCasesListAdapter( fContext, ccs );
        customerCasesLV     = rootView.findViewById( R.id.customerCasesLV );
        customerCasesLV.setAdapter( customerCasesListAdapter );

        customerCasesLV.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            public void onItemSelected( AdapterView< ? > parent, View view, int position, long id) {}
            public void onNothingSelected(AdapterView< ? > parent) {
            }
        });

        customerCasesLV.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView< ? > parent, View view, int position, long id) {
                ServiceDetailFragment sdf = new ServiceDetailFragment();
                // position indexes customerCases, which lines up with the adapter because both are
                // built from the same response.
                sdf.setCusCase( customerCases.get( position ) );
                FragmentTransaction fragmentTransaction;
                fragmentTransaction = ( CustomerServicesFragment.this ).fActivity.getSupportFragmentManager().beginTransaction();
                // add keeps this fragment underneath, and the back stack entry lets Back return to
                // the list.
                fragmentTransaction.add( R.id.frameLayout, sdf );
                fragmentTransaction.addToBackStack( "musterihizmetleri" );
                fragmentTransaction.commit();
            }
        });

        return rootView;
    }

    /**
     * Forwards only while attached, because onDetach clears mListener.
     */
    public void onButtonPressed( Uri uri ) {
        if ( mListener != null) {
            mListener.onFragmentInteraction( uri );
        }
    }

    @Override
    public void onAttach( Context context ) {
        super.onAttach(context);
        // The host must implement the listener, or attaching fails with a RuntimeException.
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
     * Seçilen sisteme göre servis çağırılır ve müşteri kayıtları alınır.
     */
    public void getCustomerCases() {
        // Without connectivity a toast is shown, and no request, dialog or list change happens.
        if( ! CallServiceMethod.getInstance().isConnected( fActivity ) ) {
            UIInfoViewer.createToast( fActivity, "Lütfen internetinizi kontrol ediniz.");
            return;
        }
        CustomerCasesRequest custRequest = new CustomerCasesRequest();
        // A positive customer id and a chosen subscription are required. Otherwise no request is
        // sent, and no progress dialog is opened.
        if( LoginUser.getInstance().data != null && LoginUser.getInstance().data.getCustomerInfo() != null
                && LoginUser.getInstance().data.getCustomerInfo().getCustomerID() > 0 && subscription != null ) {
            userID      = LoginUser.getInstance().data.getCustomerInfo().getCustomerID();
        } else { return; }
        // The dialog opened here is closed in both the success and the failure callback.
        fActivity.showDialog();
        long companyId = subscription.getCompanyID();

        subsId      = subscription.getSubscriptionID();

        custRequest.setUserId( userID );
        custRequest.setCompanyId( companyId );
        custRequest.setEndDate( endDate );
        custRequest.setStartDate( startDate );
        custRequest.setSubscriptionId( subsId );

        // Log fields inherited from the base fragment are set to describe this request before it
        // is sent.
        logOperation    = "getCustomerCases";
        logSubId        = ""+subsId; logDesc = custRequest.getString(); logCompanyId = ""+companyId;

        AppController.getInstance().service.getCustomerCases( custRequest, new Callback< CustomerCasesResponse >() {
            @Override
            public void success( CustomerCasesResponse customerCasesResponse, Response response ) {
                fActivity.dismissDialog();
                // A successful status with a null or empty list yields an empty adapter. A
                // non-success status or an empty body shows the server message, if any, and clears
                // the list.
                if( customerCasesResponse != null && customerCasesResponse.getStatus() == ServiceResultCode.SUCCESS ) {

                    if( customerCasesResponse.getData() != null && customerCasesResponse.getData().size() > 0  ) {
                        customerCases   = customerCasesResponse.getData();
                        // A new adapter is built from an array copy of the data instead of
                        // updating the old one.
                        customerCasesListAdapter = new CustomerCasesListAdapter( fContext, customerCasesResponse.getData().toArray( new CustomerCase[ 0 ] ) );
                        customerCasesLV.setAdapter( customerCasesListAdapter );
                    } else {
                        customerCasesListAdapter = new CustomerCasesListAdapter( fContext,  new CustomerCase[ 0 ] );
                        customerCasesLV.setAdapter( customerCasesListAdapter );
                    }
                } else {
                    UIInfoViewer.createToast( fActivity, customerCasesResponse != null ? customerCasesResponse.getMessage() : "" );
                    customerCasesListAdapter = new CustomerCasesListAdapter( fContext,  new CustomerCase[ 0 ] );
                    customerCasesLV.setAdapter( customerCasesListAdapter );
                }
            }
            @Override
            public void failure( RetrofitError error ) {
                fActivity.dismissDialog();
                try {
                    // For a 401 body, the body's data text is shown. Certificate-path failures and
                    // failures without a message map to a generic connection message. If the error
                    // body cannot be read as BaseResponse, the catch applies the same message checks.
                    BaseResponse br = (BaseResponse) error.getBodyAs( BaseResponse.class );
                    if( br != null && br.getStatus() == 401 ) {
                        UIInfoViewer.createToast( fActivity, br.getData() );
                    } else if( error.getMessage() == null || error.getMessage().toLowerCase().contains( "certpathvalidatorexception" ) ) {
                        UIInfoViewer.createToast( fActivity, "İnternet bağlantınızı kontrol ediniz." );
                    } else { UIInfoViewer.createToast( fActivity, error.getMessage() ); }
                } catch ( Exception e2 ) {
                    if( error.getMessage() == null || error.getMessage().toLowerCase().contains( "certpathvalidatorexception" ) ) {
                        UIInfoViewer.createToast( fActivity, "İnternet bağlantınızı kontrol ediniz." );
                    } else { UIInfoViewer.createToast( fActivity, error.getMessage() ); }
                }

            }
        });
    }

    /**
     * Returns the current choice, or null when none has been made.
     */
    public Subscription getSubscription() {
        return subscription;
    }

    // Spinner'ların onDetachedFromWindow metodu yansıma ile çağrılır.
    @Override
    public void onPause() {
        super.onPause();
        // Each spinner is handled separately, and any reflection exception is ignored so pausing
        // goes on.
        if( catspinner != null ) {
            try { Method m = Spinner.class.getDeclaredMethod("onDetachedFromWindow");
                m.setAccessible( true );
                m.invoke(catspinner); } catch ( Exception e ) { }
        }
        if( monthSp != null ) {
            try { Method m = Spinner.class.getDeclaredMethod("onDetachedFromWindow");
                m.setAccessible( true );
                m.invoke(monthSp); } catch ( Exception e ) { }
        }
    }

    public Boolean getShowPopup() {
        return showPopup;
    }

    public void setShowPopup( Boolean showPopup ) {
        this.showPopup = showPopup;
    }
    
    public CommonActivity getParentActivity() {
        return parentActivity;
    }

    public void setParentActivity( CommonActivity parentActivity ) {
        this.parentActivity = parentActivity;
    }
}
