/*
 * Hosts RegisterFragment, handing it this activity, and provides pushHomeActivity, which grants
 * pin access and sends the user on according to the logged-in customer's password state.
 */
package com.seldalia.pronet.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.seldalia.pronet.R;
import com.seldalia.pronet.common.AppController;
import com.seldalia.pronet.fragments.RegisterFragment;
import com.seldalia.pronet.network.model.LoginUser;

public class RegisterActivity extends BaseActivity {
    private Button registerBtn;
    private EditText usernameET;
    private EditText emailET;
    private EditText gsmET;
    private RelativeLayout pinEnterRL;
    private String controlNumber = "";
    private String refNumber = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        controlPrintFinger=true;

        RegisterFragment registerFragment = new RegisterFragment();
        registerFragment.setRegisterActivity(RegisterActivity.this);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.frameLayout, registerFragment);
        ft.commit();

    }

    /**
     * Acts on AppController's current activity, not on this one. If the login data requires a
     * password change, the change-password screen opens only when that activity is a
     * LoginActivity, after its dialog is dismissed. Otherwise the current activity finishes and
     * MainActivity is started from it.
     */
    public void pushHomeActivity() {
        AppController.getInstance().pinAccess = true;

        if (LoginUser.getInstance().data != null && LoginUser.getInstance().data.getCustomerInfo() != null
                && LoginUser.getInstance().data.getCustomerInfo().isPassworChangeRequired()) {
            if (AppController.getInstance().cActivity instanceof LoginActivity) {
                AppController.getInstance().cActivity.dismissDialog();
                ((LoginActivity) AppController.getInstance().cActivity).openChangePassword();
            }
        } else {
            AppController.getInstance().cActivity.finish();

            Intent intent = new Intent(AppController.getInstance().cActivity, MainActivity.class);
            AppController.getInstance().cActivity.startActivity(intent);
        }
    }
}
