/*
 * Shows a full-screen detail popup with five optional string extras: member name, opener, closer,
 * opening time and closing time. Each value goes into its own text view, and an absent extra shows
 * "-". The close button and onPause both go through close(), which sets AppController.backPressed
 * to true and shouldCheckCredentials to false, then finishes. Back sets the same flags and leaves
 * the finishing to the base class. Because onPause closes the popup, it never remains after the
 * user leaves the screen.
 */
package com.seldalia.pronet.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldalia.pronet.R;
import com.seldalia.pronet.common.AppController;

public class OCReportDetailDialogActivity extends Activity { 
	
	LinearLayout gradientLayout;
	int count = 0;
	
	/**
	 * "-" is shown only when an extra is absent. An extra that is present but mapped to null
	 * replaces the default with null.
	 */
	private String member = "-";
	private String opener = "-";
	private String closer = "-";
	private String opening = "-";
	private String closing = "-";

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		if(getIntent().hasExtra("member")){
        	member = getIntent().getExtras().getString("member");
        }
		
		if(getIntent().hasExtra("opener")){
        	opener = getIntent().getExtras().getString("opener");
        }
		
		if(getIntent().hasExtra("closer")){
        	closer = getIntent().getExtras().getString("closer");
        }
		
		if(getIntent().hasExtra("opening")){
        	opening = getIntent().getExtras().getString("opening");
        }
		
		if(getIntent().hasExtra("closing")){
        	closing = getIntent().getExtras().getString("closing");
        }
		
		setContentView(R.layout.popup_oc_report_detail_scroll);
		
		Window window = getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		TextView systemName = findViewById(R.id.ocReportDetailPopupSystemNameTV);
		systemName.setText(member);
		
		TextView openingTime = findViewById(R.id.ocReportDetailPopupOpeningValueTV);
		openingTime.setText(opening);
		
		TextView openerTV = findViewById(R.id.ocReportDetailPopupOpenerValueTV);
		openerTV.setText(opener);
		
		TextView closingTime = findViewById(R.id.ocReportDetailPopupClosingValueTV);
		closingTime.setText(closing);
		
		TextView closerTV = findViewById(R.id.ocReportDetailPopupCloserValueTV);
		closerTV.setText(closer);
		
		Button closeBtn = findViewById(R.id.closeBtn);
		closeBtn.setOnClickListener(new OnClickListener() {  
        	 
            @Override  
            public void onClick(View v) {  
               OCReportDetailDialogActivity.this.close();
            }
        });
	}
	
	/**
	 * Single exit path for the close button and onPause, so both leave the AppController flags in
	 * the same state.
	 */
	public void close(){
		AppController.backPressed = true;
		AppController.shouldCheckCredentials = false;
		finish();
	}
	
	/**
	 * Calls close after super.onPause, so moving away from the popup finishes it rather than
	 * keeping it in the back stack.
	 */
	@Override
    protected void onPause() { 
        super.onPause(); 
        this.close();
    } 
	
	/**
	 * Sets the same flags as close(), but relies on super.onBackPressed to finish.
	 */
	@Override
	public void onBackPressed() {
		AppController.shouldCheckCredentials = false;
		AppController.backPressed = true;
		super.onBackPressed();
	}
}
