/*
 * Turns a waiting queue entry into a system incoming call. receiveNewCall stores the caller text,
 * queue id, signal server URL and context in static fields. It then either raises the call at
 * once, or first brings the agent online on the signal server and raises it on success. Raising a
 * call registers a phone account for CallService, refuses the call while CallService still holds a
 * connection, and asks telecom for it only when the account is enabled. The static answerCall,
 * rejectCall and closeCallScreen, called from CallService and SignalService, read those fields, so
 * they always act on the most recent call.
 */
package com.peltaro.assistbox;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.telecom.Connection;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telecom.VideoProfile;
import android.util.Log;

import ast.com.dooble.phonertc.MethodCallback;

import com.peltaro.assistbox.enums.ApplicationProperties;
import com.peltaro.assistbox.enums.HttpRequestMethodEnum;
import com.peltaro.assistbox.exception.SocketNotConnectedException;
import com.peltaro.assistbox.util.HttpRequestUtil;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;

public class IncomingCallHandler
{
	private PhoneAccountHandle handle;
	private TelecomManager tm;

	/**
	 * Shared by all instances and overwritten by each receiveNewCall; the static methods below
	 * depend on them having been set first.
	 */
	private static String _fromInfo;
	private static Integer _queueId;
	private static String _signalServerUrl;
	private static Context _context;

	public void receiveNewCall(String fromInfo, Integer queueId, String signalServerUrl, boolean handleDirectly, Context context) throws URISyntaxException, IOException, InterruptedException, ExecutionException, JSONException
	{
		// A null fromInfo is replaced by the queue name fetched over HTTP, so this line can block
		// on the request and throw its exceptions.
		_fromInfo = (fromInfo == null) ? getQueueName(queueId, context) : fromInfo;
		_queueId = queueId;
		_signalServerUrl = signalServerUrl;
		_context = context;

		if(handleDirectly)
		{
			handleCall();
		}
		else
		{
			connectToSignalServer();
		}
	}

	private void connectToSignalServer() throws IOException, URISyntaxException
	{
		// Without decodable user data no connection is attempted and no call is raised.
		LinkedHashMap<String, Object> userData = TokenStorage.decodeToken(_context);

		if(userData == null)
		{
			return;
		}

		final LinkedHashMap<String, Object> currentUser = new LinkedHashMap<String, Object>();
		currentUser.put("companyId", userData.get("companyId"));
		currentUser.put("userId", userData.get("userId"));
		currentUser.put("username", userData.get("username"));
		currentUser.put("userRole", userData.get("userRole"));
		currentUser.put("companyType", userData.get("companyType"));

		// handleCall runs only after the server confirms agent_online; an error or a lost socket
		// disconnects instead.
		MethodCallback agentOnlineSuccessCb = (Object... args) -> {
			handleCall();
		};

		MethodCallback agentOnlineErrorCb = (Object... args) -> {
			SignalService.getInstance().disconnect();
		};

		MethodCallback connectedCallback = new MethodCallback()
		{
			@Override
			public void onCallBack(Object... object)
			{
				try {
					SignalService.getInstance().agentOnline(currentUser, agentOnlineSuccessCb, agentOnlineErrorCb, _context);
				} catch (SocketNotConnectedException e) {
					e.printStackTrace();
					SignalService.getInstance().disconnect();
				}
			}
		};
	
		MethodCallback disconnectCallback = new MethodCallback() {
			@Override
			public void onCallBack(Object... object) {
				SignalService.getInstance().disconnect();
			}
		};

		SignalService.getInstance().connect(_signalServerUrl, connectedCallback, disconnectCallback);
	}

	public void handleCall()
	{
		// Get application name to register new account with.
		final String appName = getApplicationName(_context);
		// The application name serves as both handle id and label, so every call reuses the same
		// account.
		handle = new PhoneAccountHandle(new ComponentName(_context, CallService.class), appName);
		tm = (TelecomManager) _context.getSystemService(Context.TELECOM_SERVICE);

		// Register the phone account as self-managed
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			PhoneAccount account = new PhoneAccount.Builder(handle, appName).setCapabilities(PhoneAccount.CAPABILITY_SELF_MANAGED).build();
			tm.registerPhoneAccount(account);
		}

		// Register the phone account as a call provider
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			PhoneAccount account = new PhoneAccount.Builder(handle, appName).setCapabilities(PhoneAccount.CAPABILITY_CALL_PROVIDER).build();
			tm.registerPhoneAccount(account);
		}

		// If there's an ongoing call, conn will be non-NULL
		Connection conn = CallService.getConnection();

		// At most one connection is tracked; a new call arriving while one exists is only logged
		// and dropped.
		if(conn != null)
		{
			// If there's an ongoing call, then show appropriate message
			if(conn.getState() == Connection.STATE_ACTIVE)
			{
				// Print message for when already in an active call
				Log.d(this.getClass().getName(), "You can't receive a call right now because you're already in a call");
			}
			else
			{
				// Print message for when you can't receive a call
				Log.d(this.getClass().getName(), "You can't receive a call right now");
			}

			return;
		}

		checkCallPermission();
	}

	private void checkCallPermission()
	{
		// Receive the call if the phone account is enabled
		if(tm.getPhoneAccount(handle).isEnabled())
		{
			receiveCall();
		}
		else
		{	
			// Open the phone account settings
			Intent intent = new Intent(TelecomManager.ACTION_CHANGE_PHONE_ACCOUNTS);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			_context.startActivity(intent);
		}
	}

	/**
	 * Registers the same account as handleCall does, at login. If the account is disabled it shows
	 * a dialog with disabledAccMsg, whose positive button opens the phone account settings. The
	 * dialog needs a context that can show windows, such as an Activity.
	 */
	public static void checkCallPermissionsAtLogin(final Context context, final String disabledAccMsg)
	{
		String appName = getApplicationName(context);
		PhoneAccountHandle handle = new PhoneAccountHandle(new ComponentName(context, CallService.class), appName);
		TelecomManager tm = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);

		// Register the phone account as self-managed
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			PhoneAccount account = new PhoneAccount.Builder(handle, appName).setCapabilities(PhoneAccount.CAPABILITY_SELF_MANAGED).build();
			tm.registerPhoneAccount(account);
		}

		// Register the phone account as a call provider
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			PhoneAccount account = new PhoneAccount.Builder(handle, appName).setCapabilities(PhoneAccount.CAPABILITY_CALL_PROVIDER).build();
			tm.registerPhoneAccount(account);
		}

		// Ask the user to enable the phone account if it is disabled
		if(!tm.getPhoneAccount(handle).isEnabled())
		{
			// Alert user about setting up correctly
			new AlertDialog.Builder(context)
				.setTitle("")
				.setMessage(disabledAccMsg)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						// Open the phone account settings
						Intent intent = new Intent(TelecomManager.ACTION_CHANGE_PHONE_ACCOUNTS);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				})
				.setNegativeButton(android.R.string.no, null).setIcon(android.R.drawable.ic_dialog_alert).show();
		}
	}

	private void receiveCall()
	{
		// Create bundle for incoming live call
		Bundle bundle = new Bundle();
		// CallService.onCreateIncomingConnection reads this key back to set the caller address.
		bundle.putString("fromInfo", _fromInfo);
		bundle.putInt(TelecomManager.EXTRA_INCOMING_VIDEO_STATE, VideoProfile.STATE_BIDIRECTIONAL);

		// Add call to pending call list
		tm.addNewIncomingCall(handle, bundle);
		Log.d(this.getClass().getName(), "Incoming call successful");
	}

	public static String getApplicationName(Context context)
	{
		ApplicationInfo applicationInfo = context.getApplicationInfo();

		int stringId = applicationInfo.labelRes;

		// A labelRes of 0 means the manifest label is a literal string kept in nonLocalizedLabel
		// rather than a resource.
		if(stringId == 0)
		{
			return applicationInfo.nonLocalizedLabel.toString();
		}

		return context.getString(stringId);
	}

	/**
	 * The call is taken in the AssistBox web client: the answered queue is stored for it, and
	 * AssistBoxActivity opens it with the access token and the mobile service endpoint.
	 */
	public static void answerCall(Context context)
	{
		TokenStorage.storeIncomingCallQueueId(context, _queueId);

		Intent intent = new Intent(context, AssistBoxActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("accessToken", TokenStorage.getToken(context));

		try {
			// If the endpoint lookup throws, the activity still starts without that extra and its
			// field stays null.
			intent.putExtra("mobileServiceEndpoint", ApplicationProperties.getMobileServiceEndpoint(context));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		context.startActivity(intent);
	}

	public static void rejectCall(Context context)
	{
		try {
			// Tells the server the agent rejected the stored queue; when the socket is down the
			// exception is only printed and nothing is sent.
			SignalService.getInstance().rejectCall(_queueId, TokenStorage.getToken(context));
		} catch (SocketNotConnectedException e) {
			e.printStackTrace();
		}
	}

	public static void closeCallScreen(Integer closedQueueId)
	{
		final Connection conn = CallService.getConnection();

		// Objects.equals also copes with nulls; e.g. with a pending call for queue 7, a close for
		// 7 aborts it and a close for 8 is ignored.
		if(conn != null && Objects.equals(_queueId, closedQueueId))
		{
			conn.onAbort();
		}
	}

	public String getQueueName(Integer queueId, Context context) throws JSONException, ExecutionException, InterruptedException
	{
		// Sends a GET to endpoint/rest/api/queueInfoService/findById/queueId with the stored token
		// in the auth header; the response is taken as a map and its queueName entry is returned.
		final String url = ApplicationProperties.getMobileServiceEndpoint(context) + "/rest/api/queueInfoService/findById/" + queueId;

		Map<String, String> requestHeaders = new HashMap<String, String>();
		requestHeaders.put("auth", TokenStorage.getToken(context));

		LinkedHashMap<String, Object> queueInfo = (LinkedHashMap<String, Object>) HttpRequestUtil.sendRequest(HttpRequestMethodEnum.GET, url, requestHeaders, null);
		return (String) queueInfo.get("queueName");
	}
}
