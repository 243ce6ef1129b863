/*
 * Shows a full-screen warning whose title and detail come from the starting intent, with a state
 * extra choosing between a logout prompt and a plain notice. For states 0 and 1, the continue
 * button logs out through PronetAppData and the close button closes. Any other state hides the
 * continue button and relabels close. Closing sets AppController's backPressed and clears
 * shouldCheckCredentials. onPause also closes the dialog, so it never stays open once paused.
 */
package com.seldalia.pronet.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.seldalia.pronet.R;
import com.seldalia.pronet.common.AppController;
import com.seldalia.pronet.components.AutoResizeTextView;
import com.seldalia.pronet.network.utilityclasses.PronetAppData;

public class WarningDialogActivity extends Activity {

    private String title, detail;
    private int state;
    int count = 0;
    LinearLayout layout;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra("title")) {
            // A missing extra leaves the field null, and the text view then shows nothing.
            this.title = getIntent().getExtras().getString("title");
        }
        if (getIntent().hasExtra("detail")) {
            this.detail = getIntent().getExtras().getString("detail");
        }

        // Without a "state" extra, state stays 0, which is treated as a logout state.
        if (getIntent().hasExtra("state")) {
            this.state = getIntent().getExtras().getInt("state");
        }
        setContentView(R.layout.popup_warning);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        AutoResizeTextView titleTV = findViewById(R.id.titleTV);
        titleTV.setText(title);


        AutoResizeTextView detailTV = findViewById(R.id.detailTV);
        detailTV.setText(detail);

        final Button contButton = findViewById(R.id.contBtn);
        contButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(state == 0 || state == 1)
                {
                    logout();
                }
                else
                {
                    close();
                }
            }
        });

        Button closeButton = findViewById(R.id.closeBtn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        // Same test as in the click handler, so the layout and the continue action always agree on
        // which states mean logout.
        if(state != 0 && state != 1)
        {
            closeButton.setText("Kapat");
            contButton.setVisibility(View.GONE);
        }

    }

    public void logout()
    {
        PronetAppData p = new PronetAppData();
        p.logout(1, AppController.getInstance().cActivity, AppController.getInstance().cActivity, false, "");
    }

    public void close()
    {
        AppController.getInstance().backPressed = true;
        AppController.getInstance().shouldCheckCredentials = false;
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on every pause means the warning disappears whenever another activity comes to
        // the front.
        close();
    }

    @Override
    public void onBackPressed() {
        AppController.getInstance().shouldCheckCredentials = false;
        AppController.getInstance().backPressed = true;
        super.onBackPressed();
    }
}
