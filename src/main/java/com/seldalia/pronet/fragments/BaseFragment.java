/*
 * Base fragment that each app screen extends. onCreate registers the fragment as AppController's
 * current fragment and caches its context and host. onAttach requires the host to implement
 * OnFragmentInteractionListener. onResume and onStop time how long the screen stayed visible and
 * send a log entry built from the log fields that subclasses fill in. pushHomeActivity runs after
 * login to choose between a password change, a forced logout, or starting MainActivity.
 */
package com.seldalia.pronet.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.seldalia.pronet.activities.BaseActivity;
import com.seldalia.pronet.activities.LoginActivity;
import com.seldalia.pronet.activities.MainActivity;
import com.seldalia.pronet.common.AppController;
import com.seldalia.pronet.components.SCSystemUtilities;
import com.seldalia.pronet.network.model.LoginUser;
import com.seldalia.pronet.network.utilityclasses.PronetAppData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BaseFragment extends Fragment {
    /**
     * Cached in onCreate; subclasses use these rather than calling getContext or getActivity, and
     * the setters can replace them.
     */
    protected Context fContext;
    protected BaseActivity fActivity;
    
    /**
     * Filled by subclasses before a call; while logDesc stays empty, onStop sends no log, and the
     * id fields default to "0".
     */
    protected String logDesc = "";
    protected String logOperation = "";
    protected String logCompanyId = "0";
    protected String logPartitionId = "0";
    protected String logSubId ="0";

    /**
     * Set in onResume and read in onStop to measure visible time; null before the first resume.
     */
    public Date onResumeDate;
    public Boolean autoOrManuel = false;

    protected OnFragmentInteractionListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The most recently created fragment becomes AppController's baseFragment, which
        // pushHomeActivity later inspects.
        AppController.getInstance().baseFragment = this;

        fContext = getContext();
        // Throws ClassCastException if the host is not a BaseActivity.
        fActivity = (BaseActivity) getActivity();
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the listener interface is a hard error, so every hosting activity must
        // implement it.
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
        // Cleared so onButtonPressed does nothing after the fragment leaves its host.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * loginPage and verify select the path. When a password change is required and verify is
     * false, it either opens the change-password screen or logs out, then returns. It also returns
     * without navigating when the current activity is not LoginActivity. Otherwise a login-page
     * check may log the user out, and if not, the current activity is finished and MainActivity is
     * started.
     */
    public void pushHomeActivity(Boolean loginPage, Boolean verify){
        AppController.getInstance().pinAccess = true;

        if(LoginUser.getInstance().data != null && LoginUser.getInstance().data.getCustomerInfo() != null &&
                LoginUser.getInstance().data.getCustomerInfo().isPassworChangeRequired() && !verify){
            if(AppController.getInstance().cActivity instanceof LoginActivity){
                AppController.getInstance().cActivity.dismissDialog();
                if(!loginPage) {
                    // The stored user name is moved into LoginUser and then cleared from storage
                    // before the change-password screen opens.
                    LoginUser.getInstance().username = new PronetAppData().getUserName(AppController.getInstance().cActivity);
                    new PronetAppData().storeUserName(AppController.getInstance().cActivity,"");
                    ((LoginActivity)AppController.getInstance().cActivity).openChangePassword();
                }
                else{
                    new PronetAppData().logout(2,AppController.getInstance().cActivity,
                            AppController.getInstance().cActivity,true,"Şifreniz değiştirildiği için giriş yapılamıyor!");
                }

            }

            return;
        }
        else{
            // This check applies only on the login page with a known password change date; other
            // calls go straight to MainActivity.
            if(LoginUser.getInstance().data != null && LoginUser.getInstance().data.getCustomerInfo() != null &&
                    LoginUser.getInstance().data.getCustomerInfo().getLastPasswordChangeDate().length() > 0 && loginPage &&
                        AppController.getInstance().cActivity instanceof LoginActivity){
                String lastPasswordChangeDate = LoginUser.getInstance().data.getCustomerInfo().getLastPasswordChangeDate();
                String lastLoginDate = new PronetAppData().getLastLoginDate(fContext);
                // Without a stored last login date the password is treated as changed
                boolean isChangedPassword = true;

                // Both dates use the pattern dd.MM.yyyy HH:mm:ss. A change one hour after the
                // stored last login counts as changed and logs out, while a change at or before it
                // does not. A parse failure also counts as not changed and continues to
                // MainActivity.
                if(lastLoginDate.length() > 0){
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault());
                        Date lastLoginDateInDate = sdf.parse(lastLoginDate);
                        Date lastPasswordChangeDateinD = sdf.parse(lastPasswordChangeDate);
                        if(!lastPasswordChangeDateinD.after(lastLoginDateInDate)){
                            isChangedPassword = false;
                        }
                    }
                    catch (Exception ex){
                        isChangedPassword = false;
                    }
                }

                // The dialog is dismissed on both outcomes of the check.
                AppController.getInstance().cActivity.dismissDialog();
                if(isChangedPassword){
                    new PronetAppData().logout(2,AppController.getInstance().cActivity,
                            AppController.getInstance().cActivity,true,"Şifreniz değiştirildiği için giriş yapılamıyor!");
                    return;
                }
            }
        }

        AppController.getInstance().cActivity.finish();

        Intent intent = new Intent(AppController.getInstance().cActivity, MainActivity.class);

        // The match uses the exact class, so a subclass of LoginFragment does not have its PIN
        // area hidden.
        if(AppController.getInstance().baseFragment.getClass().equals(LoginFragment.class)){
            ((LoginFragment) AppController.getInstance().baseFragment).pinEnterRL.setVisibility(View.GONE);
        }

        // Coming from login or SMS verification, the task is cleared so Back cannot return to
        // those screens.
        if(AppController.getInstance().baseFragment.getClass().equals(LoginFragment.class) ||
                AppController.getInstance().baseFragment.getClass().equals(SmsVerificationFragment.class)){
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        AppController.getInstance().cActivity.startActivity(intent);
    }

    public BaseActivity getfActivity() {
        return fActivity;
    }

    public Context getfContext() {
        return fContext;
    }

    public void setfContext(Context fContext) {
        this.fContext = fContext;
    }

    public void setfActivity(BaseActivity fActivity) {
        this.fActivity = fActivity;
    }

    /**
     * Seconds are truncated by integer division: 4500 ms gives 4 and logs "4 sn durdu", while 2999
     * ms gives 2 and logs nothing.
     */
    public void onStop() {
        super.onStop();

        if (onResumeDate != null) {
            Date finishTime = new Date();
            long finishTimeDiff = finishTime.getTime() - onResumeDate.getTime();
            long diffSeconds = finishTimeDiff / 1000;

            if (diffSeconds >= 3 && logDesc.length() > 0)
                new SCSystemUtilities().callLog(logOperation,logDesc,diffSeconds + " sn durdu",logCompanyId,logPartitionId,logSubId);
        }
    }

    public void onResume() {
        super.onResume();
        onResumeDate = new Date();
    }
}
