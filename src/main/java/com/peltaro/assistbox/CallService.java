/*
 * Supplies the Android telecom framework with the connection for an incoming video call and keeps
 * it in a static field, so other classes can see whether a call is pending. Every callback of the
 * connection (answer, reject, disconnect, abort) marks it disconnected, destroys it and clears the
 * field. Answer and reject also hand over to IncomingCallHandler, which opens the app or tells the
 * signal server.
 */
package com.peltaro.assistbox;

import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.telecom.Connection;
import android.telecom.ConnectionRequest;
import android.telecom.ConnectionService;
import android.telecom.DisconnectCause;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telecom.VideoProfile;
import android.util.Log;

public class CallService extends ConnectionService
{
	/**
	 * Non-null from creation until one of the connection callbacks ends it;
	 * IncomingCallHandler.handleCall refuses new calls while it is set.
	 */
	private static Connection conn;

	public static Connection getConnection()
	{
		return conn;
	}

	@Override
	public Connection onCreateIncomingConnection(PhoneAccountHandle connectionManagerPhoneAccount, final ConnectionRequest request)
	{
		// Create a new Connection instance
		conn = new Connection()
		{
			@Override
			public void onAnswer()
			{
				Log.d(this.getClass().getName(), "AssistBox incoming call answered!");

				// The call is set active and then disconnected at once, so the system call ends
				// while answerCall opens AssistBoxActivity for the session.
				setActive();
				setDisconnected(new DisconnectCause(DisconnectCause.LOCAL));

				cancelNotifications();

				// Answer Incoming Call
				IncomingCallHandler.answerCall(CallService.this);
				
				destroy();
				conn = null;
				super.onAnswer();
			}

			@Override
			public void onReject()
			{
				Log.d(this.getClass().getName(), "AssistBox incoming call rejected!");

				// Reject Incoming Call
				IncomingCallHandler.rejectCall(CallService.this);

				// Simulate tearing down and freeing up resources
				setDisconnected(new DisconnectCause(DisconnectCause.LOCAL));
				destroy();
				conn = null;
				super.onReject();
			}

			@Override
			public void onDisconnect()
			{
				Log.d(this.getClass().getName(), "AssistBox incoming call disconnected!");

				// Simulate tearing down and freeing up resources
				setDisconnected(new DisconnectCause(DisconnectCause.LOCAL));
				destroy();
				conn = null;
				super.onDisconnect();
			}

			@Override
			public void onAbort()
			{
				Log.d(this.getClass().getName(), "AssistBox incoming call aborted!");

				// Simulate tearing down and freeing up resources
				setDisconnected(new DisconnectCause(DisconnectCause.LOCAL));
				destroy();
				conn = null;
				super.onAbort();
			}
		};

		// Reads the fromInfo string that IncomingCallHandler.receiveCall puts in the call bundle
		// and shows it as the caller address.
		conn.setAddress(Uri.parse(request.getExtras().getString("fromInfo")), TelecomManager.PRESENTATION_ALLOWED);
		conn.setVideoState(VideoProfile.STATE_BIDIRECTIONAL);
		return conn;
	}

	private void cancelNotifications()
	{
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}
}
