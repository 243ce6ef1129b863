/*
 * Hosts the Cordova web app. On creation it copies an access token and two service endpoints from
 * the start intent extras into fields, appends them as query parameters to the inherited launch
 * URL and loads it. It keeps a headset-plug broadcast receiver registered while the activity is in
 * the foreground. Other code can install a callback that runs on every configuration change.
 * IncomingCallHandler.answerCall starts it with these extras.
 */
package com.peltaro.assistbox;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;

import ast.com.dooble.phonertc.HeadsetStateBroadcastReceiver;
import ast.com.dooble.phonertc.MethodCallback;
import ast.org.apache.cordova.cordova.CordovaActivity;

public class AssistBoxActivity extends CordovaActivity
{
	private HeadsetStateBroadcastReceiver mReceiver;
	private MethodCallback orientationCallback;

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
		Bundle startArguments = getIntent().getExtras();

		if(startArguments != null)
		{
			// A start with cdvStartInBackground set to true sends the task behind other apps while
			// the page still loads.
			if(startArguments.getBoolean("cdvStartInBackground", false))
			{
				moveTaskToBack(true);
			}

			if(startArguments.getString("accessToken") != null)
			{
				this.setAccessToken(startArguments.getString("accessToken"));
			}

			if(startArguments.getString("mobileServiceEndpoint") != null)
			{
				this.setMobileServiceEndpoint(startArguments.getString("mobileServiceEndpoint"));
			}
			
			if(startArguments.getString("mobileStorageEndpoint") != null)
			{
				this.setMobileStorageEndpoint(startArguments.getString("mobileStorageEndpoint"));
			}
		}

        // Builds the query from the fields just set; with token abc, service endpoint S and
        // storage endpoint T the page loads
        // launchUrl?accessToken=abc&externalSystem=true&mobileServiceEndpoint=S&mobileStorageEndpoint=T.
        launchUrl = launchUrl + "?accessToken=" + this.getAccessToken();
		launchUrl = launchUrl + "&externalSystem=true";
		launchUrl = launchUrl + "&mobileServiceEndpoint=" + this.getMobileServiceEndpoint();
		launchUrl = launchUrl + "&mobileStorageEndpoint=" + this.getMobileStorageEndpoint();
		loadUrl(launchUrl);

		mReceiver = new HeadsetStateBroadcastReceiver();

		// The receiver is given the audio service only when it holds no manager yet.
		if(mReceiver.getAudioManager() == null)
		{
			mReceiver.setAudioManager((AudioManager) getSystemService(Context.AUDIO_SERVICE));
		}

		IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		registerReceiver(mReceiver, filter);
    }

	@Override
	public void onPause()
	{
		// Stops headset broadcasts while paused; onResume registers the same receiver again.
		unregisterReceiver(mReceiver);
		super.onPause();
	}

	@Override
	public void onResume()
	{
		IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		registerReceiver(mReceiver, filter);
		super.onResume();
	}

	@Override
	public void onDestroy()
	{
		try
		{
			// After onPause the receiver is no longer registered, and unregisterReceiver throws in
			// that case; the catch keeps that from skipping super.onDestroy.
			unregisterReceiver(mReceiver);
		}
		catch(Exception ex)
		{
			//Ignore errors
		}

		super.onDestroy();
	}

	public void setActivityOrientationCallback(MethodCallback callback)
	{
		orientationCallback = callback;
	}

	// Detect changes in orientation
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		Log.d(this.getClass().getName(), "Configuration changed to " + newConfig.orientation);

		// The callback set through setActivityOrientationCallback is called with no arguments on
		// every configuration change that reaches this method, not only orientation ones.
		if(orientationCallback != null)
		{
			orientationCallback.onCallBack();
		}
	}

	private String accessToken;
	private String mobileServiceEndpoint;
	private String mobileStorageEndpoint;

	@Override
	public void onBackPressed()
	{
		// Only logs; super is not called, so the back button never closes the activity.
		System.out.println("ANDROID - BACK BUTTON PRESSED");
	}

	public String getAccessToken()
	{
		return accessToken;
	}

	public void setAccessToken(String accessToken)
	{
		this.accessToken = accessToken;
	}

	public String getMobileServiceEndpoint()
	{
		return mobileServiceEndpoint;
	}

	public void setMobileServiceEndpoint(String mobileServiceEndpoint)
	{
		this.mobileServiceEndpoint = mobileServiceEndpoint;
	}

	public String getMobileStorageEndpoint()
	{
		return mobileStorageEndpoint;
	}

	public void setMobileStorageEndpoint(String mobileStorageEndpoint)
	{
		this.mobileStorageEndpoint = mobileStorageEndpoint;
	}
}
