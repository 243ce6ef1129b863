/*
 * Shows a full-screen signal detail popup. Title, date, person, description and report come from
 * optional string extras, and an integer "state" extra controls the buttons. Both buttons and
 * onPause go through close(), which sets AppController.backPressed to true and
 * shouldCheckCredentials to false, then finishes. Back sets the same flags and leaves the
 * finishing to the base class.
 */
package com.seldalia.pronet.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;

import com.seldalia.pronet.R;
import com.seldalia.pronet.common.AppController;
import com.seldalia.pronet.components.AutoResizeTextView;

public class SignalDetailDialogActivity extends Activity {

    LinearLayout gradientLayout;
    int count = 0;

    /**
     * These stay null when their extra is absent, and the matching text view then shows no text.
     */
    private String title;
    private String date;
    private String person;
    private String desc;
    private String report;
    private int state;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (getIntent().hasExtra("title")) {
            title = getIntent().getExtras().getString("title");
        }

        if (getIntent().hasExtra("date")) {
            date = getIntent().getExtras().getString("date");
        }
        if (getIntent().hasExtra("person")) {
            person = getIntent().getExtras().getString("person");
        }
        if (getIntent().hasExtra("desc")) {
            desc = getIntent().getExtras().getString("desc");
        }
        if (getIntent().hasExtra("report")) {
            report = getIntent().getExtras().getString("report");
        }
        // Without a "state" extra, state stays 0, which keeps the continue button.
        if (getIntent().hasExtra("state")) {
            state = getIntent().getExtras().getInt("state");
        }

        setContentView(R.layout.popup_signaldetail);

        Window window = getWindow();
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        AutoResizeTextView dateTV = findViewById(R.id.dateDetailTV);
        dateTV.setText(date);

        AutoResizeTextView personTV = findViewById(R.id.personDetailTV);
        personTV.setText(person);

        AutoResizeTextView descTV = findViewById(R.id.signalDetailDescTV);
        descTV.setText(desc);

        AutoResizeTextView reportTV = findViewById(R.id.reportDescTV);
        reportTV.setText(report);

        AutoResizeTextView titleTV = findViewById(R.id.titleTV);
        titleTV.setText(title);

        // The continue and close buttons both call close(), so they behave identically and differ
        // only in label and visibility.
        Button contBtn = findViewById(R.id.contBtn);
        contBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SignalDetailDialogActivity.this.close();

            }
        });

        Button closeBtn = findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SignalDetailDialogActivity.this.close();

            }
        });

        // Only states 0 and 1 keep the continue button
        if (state != 0 && state != 1) {
            // Example: state 2 relabels the close button "Kapat" and removes the continue button
            // from the layout.
            closeBtn.setText("Kapat");
            contBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Shared exit for both buttons and onPause, so every exit path leaves the AppController flags
     * in the same state.
     */
    public void close() {
        AppController.backPressed = true;
        AppController.shouldCheckCredentials = false;
        finish();
    }

    /**
     * Closing on pause means the popup never stays open behind another screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        this.close();

    }

    /**
     * Sets the flags like close() but lets super.onBackPressed finish the activity.
     */
    @Override
    public void onBackPressed() {
        AppController.shouldCheckCredentials = false;
        AppController.backPressed = true;
        super.onBackPressed();
    }

}
