/*
 * Lets a logged-in user change their password. onCreateView binds the three fields and the button,
 * and hides a pre-filled old-password field when LoginUser already holds the password.
 * resetPassword checks the connection, then each field in order, then the length and character
 * classes through passwordNeeds, then that both new entries match, showing one toast for the first
 * failure. Only when every check passes is the request sent. On success the code stores the
 * username, clears the password-change-required flag, moves to the home activity and saves the new
 * password in shared preferences.
 */
package com.seldalia.pronet.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.seldalia.pronet.R;
import com.seldalia.pronet.common.AppController;
import com.seldalia.pronet.network.model.LoginUser;
import com.seldalia.pronet.network.request.SetPasswordRequest;
import com.seldalia.pronet.network.response.BaseResponse;
import com.seldalia.pronet.network.retrofit.CallServiceMethod;
import com.seldalia.pronet.network.utilityclasses.PronetAppData;
import com.seldalia.pronet.network.utilityclasses.ServiceResultCode;
import com.seldalia.pronet.network.utilityclasses.UIInfoViewer;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Acts as its own click listener; onClick dispatches by view ID.
 */
public class ChangePasswordFragment extends BaseFragment implements View.OnClickListener {

    private Button enterBtn;
    private EditText oldPassET;
    private EditText newPassET;
    private EditText newPassAgainET;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Unlike in CampaignDetailFragment, these are set after super.onCreate, so the base
        // class's onCreate runs before they change.
        super.onCreate(savedInstanceState);
        logOperation = "resetPassword";
        logDesc = "Kullanıcı data girişi";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_change_pass, container, false);

        oldPassET = v.findViewById(R.id.oldPassET);
        newPassET = v.findViewById(R.id.newPassET);
        newPassAgainET = v.findViewById(R.id.newPassAgainET);

        //'Giriş' button
        enterBtn = v.findViewById(R.id.enterBtn);
        enterBtn.setOnClickListener(this);

        // The old password is already known after login, so it is filled in and hidden
        if (LoginUser.getInstance().password != null && LoginUser.getInstance().password.length()>0){
            // The field is hidden, not removed, so resetPassword still reads the pre-filled value
            // as the old password.
            oldPassET.setVisibility(View.GONE);
            oldPassET.setText(LoginUser.getInstance().password);
        }

        return v;
    }

    @Override
    public void onClick(View view) {
        // Only enterBtn is wired to this listener; any other ID matches no case and does nothing.
        switch (view.getId()){
            case R.id.enterBtn:
                //enter button
                resetPassword();
                break;
        }
    }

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

    private void resetPassword(){

        // Checks run in a fixed order and stop at the first failure, so the user sees one message
        // at a time.
        if (CallServiceMethod.getInstance().isConnected(fActivity)){
            // Concatenating with "" turns the Editable into a String, giving "" for empty input,
            // so the length test is what decides.
            String oldPass = "" + oldPassET.getText();
            if (oldPass != null && oldPass.length()>0){
                String newPass = "" + newPassET.getText();
                if (newPass != null && newPass.length()>0){
                    String newPassAgain = "" + newPassAgainET.getText();
                    if (newPassAgain != null && newPassAgain.length()>0){
                        // Needs at least 8 characters plus the classes passwordNeeds demands:
                        // "Abcdefg1" passes, while "abcdefg1" fails for lack of an upper-case
                        // letter.
                        if (newPass.length() >= 8 && passwordNeeds(newPass)){
                            // Matching is checked only after the strength rules, so a weak
                            // password is reported even when the two entries differ.
                            if (newPass.equals(newPassAgain)){
                                SetPasswordRequest postObj = new SetPasswordRequest();
                                postObj.setOldPassword(oldPass);
                                postObj.setNewPassword(newPass);
                                // userId stays 0 unless the whole chain of login data is present
                                // with a positive ID; it is then sent as text, so a missing ID
                                // goes out as "0".
                                Long userId = 0L;
                                if (LoginUser.getInstance().data != null &&
                                    LoginUser.getInstance().data.getCustomerInfo() != null &&
                                    LoginUser.getInstance().data.getCustomerInfo().getCustomerID() > 0)
                                    userId = LoginUser.getInstance().data.getCustomerInfo().getCustomerID();
                                postObj.setUserId(userId + "");
                                fActivity.showDialog();
                                AppController.getInstance().service.setOIMPassword(postObj, new Callback<BaseResponse>() {
                                    @Override
                                    public void success(BaseResponse res, Response response) {
                                    fActivity.dismissDialog();
                                    if (res.getStatus() == ServiceResultCode.SUCCESS){
                                        // Relies on username being non-null; an empty name is not
                                        // stored.
                                        if (LoginUser.getInstance().username.length()>0){
                                            PronetAppData appData = new PronetAppData();
                                            appData.storeUserName(fContext, LoginUser.getInstance().username);
                                        }
                                        // The flag is cleared on the shared LoginUser object
                                        // before navigating home, so later reads of it in this
                                        // process see false.
                                        LoginUser.getInstance().data.getCustomerInfo().setPassworChangeRequired(false);
                                        pushHomeActivity(false, false);
                                        // newPass is taken from the enclosing method; apply writes
                                        // the preference asynchronously.
                                        SharedPreferences prefs = fContext.getSharedPreferences("userPass", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor edt = prefs.edit();
                                        edt.putString("pass", newPass);
                                        edt.apply();
                                    }
                                    else{
                                        UIInfoViewer.createToast(fActivity, res.getMessage());
                                    }
                                }

                                    @Override
                                    public void failure(RetrofitError error) {
                                    fActivity.dismissDialog();
                                    try {
                                        BaseResponse strError = (BaseResponse) error.getBodyAs(BaseResponse.class);
                                        // A 401 in the error body shows that body's message; other
                                        // cases fall back to the Retrofit error text, with the
                                        // generic connection toast for null or certificate path
                                        // messages.
                                        if (strError != null && strError.getStatus() == 401){
                                            UIInfoViewer.createToast(fActivity, strError.getMessage());
                                        }else{
                                            if (error.getMessage() == null || error.getMessage().toLowerCase().contains("certpathvalidatorexception")){
                                                UIInfoViewer.createToast(fActivity, "İnternet bağlantınızı kontrol ediniz.");
                                            }else{
                                                UIInfoViewer.createToast(fActivity, error.getMessage());
                                            }
                                        }
                                    }catch (Exception ex2){
                                        // Reached when the error body cannot be read as a
                                        // BaseResponse; the same message choice is made from the
                                        // Retrofit error alone.
                                        if (error.getMessage() == null || error.getMessage().toLowerCase().contains("certpathvalidatorexception")){
                                            UIInfoViewer.createToast(fActivity, "İnternet bağlantınızı kontrol ediniz.");
                                        }else{
                                            UIInfoViewer.createToast(fActivity, error.getMessage());
                                        }
                                    }
                                    }
                                });
                            }else{
                                UIInfoViewer.createToast(fActivity, "Lütfen yeni şifreyi doğru giriniz.");
                            }
                        }else{
                            UIInfoViewer.createToast(fActivity, "Şifrenizde en az 8 karakter, en az 1 büyük harf, en az 1 küçük harf, en az 1 sayı olmalıdır.");
                        }
                    }else{
                        UIInfoViewer.createToast(fActivity, "Lütfen yeni şifreyi tekrarlayınız.");
                    }
                }else{
                    UIInfoViewer.createToast(fActivity, "Lütfen yeni şifreyi giriniz.");
                }
            }else{
                UIInfoViewer.createToast(fActivity, "Lütfen eski şifreyi giriniz.");
            }
        }else{
            UIInfoViewer.createToast(fActivity, "Lütfen internetinizi kontrol ediniz.");
        }

    }

    // Requires at least one digit, one upper-case and one lower-case letter
    private Boolean passwordNeeds(String str){
        Boolean result = false;
        Boolean hasNumber = false;
        Boolean hasUpper = false;
        Boolean hasLower = false;
        // Each character counts for at most one class, and characters in none of them, such as
        // symbols, are ignored; for example "Abc123" sets all three flags.
        for (int i = 0; i<str.length(); i++){
            char tempCh = str.charAt(i);
            if (Character.isDigit(tempCh)){
                hasNumber = true;
            } else if (Character.isUpperCase(tempCh)){
                hasUpper = true;
            } else if (Character.isLowerCase(tempCh)){
                hasLower = true;
            }
        }
        // Length is not tested here; the caller checks the minimum of 8 separately.
        if (hasNumber && hasUpper && hasLower){
            result = true;
        }
        return result;
    }

}
