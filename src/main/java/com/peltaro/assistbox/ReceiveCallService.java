/*
 * Runs as a foreground service that keeps the agent online on the signal server while the app is
 * away. Each start posts a placeholder notification on Android O and later and remembers the
 * service as the context for static code. For the connect action it looks up the signal server URL
 * if needed and connects through SignalService, while the stopForeground action ends the service.
 * Incoming calls then reach IncomingCallHandler through the listeners SignalService sets up in
 * agentOnline. When the task is swiped away while the stored availability is AVAILABLE, the
 * service starts itself again.
 */
package com.peltaro.assistbox;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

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
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveCallService extends Service
{
	/**
	 * Set in onStartCommand; connectToSignalServer and getSignalServerUrl read it, so a start must
	 * have happened first.
	 */
	private static Context context;
	private static String _signalServerUrl;

	@Override
	public void onCreate()
	{
		super.onCreate();

		if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
		{
			String notificationChannelId = "assistbox_channel_01";
			String channelName = "VoIP";

			// On Android O and later a foreground start needs a channel and a startForeground call
			// soon after; creating an existing channel id again adds no second channel.
			NotificationChannel chan = new NotificationChannel(notificationChannelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			manager.createNotificationChannel(chan);

			Notification notification = new NotificationCompat.Builder(this, notificationChannelId)
				.setContentTitle("")
				.setContentText("")
				.build();

			startForeground(1, notification);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if(intent == null)
		{
			// A null intent comes from the system recreating the sticky service; this start asks
			// not to be recreated again and does not connect.
			return START_NOT_STICKY;
		}

		String action = intent.getAction();

		if(action != null && action.equals("stopForeground"))
		{
			stopForeground(true);
			stopSelf();
			return START_NOT_STICKY;
		}

		if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
		{
			String notificationChannelId = "assistbox_channel_01";
			String channelName = "VoIP";

			NotificationChannel chan = new NotificationChannel(notificationChannelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			manager.createNotificationChannel(chan);

			Notification notification = new NotificationCompat.Builder(this, notificationChannelId)
				.setContentTitle("")
				.setContentText("")
				.build();

			// Notification id 1 is reused, so repeated starts replace the same notification.
			startForeground(1, notification);
		}

		context = this;

		if(action != null && action.equals("connect"))
		{
			try
			{
				// Lookup and connection errors are only printed; the service keeps running.
				connectToSignalServer();
			}
			catch(ExecutionException | InterruptedException | JSONException | IOException | URISyntaxException e)
			{
				e.printStackTrace();
			}
		}

		// Asks the system to recreate the service if it is killed.
		return START_STICKY;
	}

	@Override
	public void onTaskRemoved(Intent rootIntent)
	{
		Log.d("ReceiveCallService", "NotificationExtender ontaskremoved");
		super.onTaskRemoved(rootIntent);
		
		String agentAvailability = TokenStorage.retrieveValueForKey("AGENT_AVAILABILITY", this);
		
		if(agentAvailability != null && agentAvailability.equals("AVAILABLE"))
		{
			// The restart intent has no action, so the new start only goes back to the foreground
			// and does not reconnect; below O nothing is restarted.
			Intent restartServiceIntent = new Intent(this, getClass());
			
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				getApplicationContext().startForegroundService(restartServiceIntent);
			}
		}
	}
	
	@Override
	public void onDestroy()
	{
		Log.d("ReceiveCallService", "onDestroy");
		super.onDestroy();
	}
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	public static void connectToSignalServer() throws ExecutionException, InterruptedException, JSONException, IOException, URISyntaxException
	{
		LinkedHashMap<String, Object> userData = TokenStorage.decodeToken(context);

		if(userData == null)
		{
			return;
		}
		
		// The URL is fetched once per process and reused afterwards.
		if(_signalServerUrl == null)
		{
			_signalServerUrl = getSignalServerUrl((Integer) userData.get("companyId"));
		}

		final LinkedHashMap<String, Object> currentUser = new LinkedHashMap<String, Object>();
		currentUser.put("companyId", userData.get("companyId"));
		currentUser.put("userId", userData.get("userId"));
		currentUser.put("username", userData.get("username"));
		currentUser.put("userRole", userData.get("userRole"));
		currentUser.put("companyType", userData.get("companyType"));

		// Nothing to do once the agent is online
		MethodCallback agentOnlineSuccessCb = (Object... args) -> {
		};

		// Only an agent_online error disconnects; the empty disconnect callback below leaves a
		// dropped socket as it is.
		MethodCallback agentOnlineErrorCb = (Object... args) -> {
			SignalService.getInstance().disconnect();
		};

		MethodCallback connectedCallback = new MethodCallback()
		{
			@Override
			public void onCallBack(Object... object)
			{
				try
				{
					SignalService.getInstance().agentOnline(currentUser, agentOnlineSuccessCb, agentOnlineErrorCb, context);
				}
				catch(SocketNotConnectedException e)
				{
					e.printStackTrace();
					SignalService.getInstance().disconnect();
				}
			}
		};

		MethodCallback disconnectCallback = new MethodCallback()
		{
			@Override
			public void onCallBack(Object... object)
			{
			}
		};

		SignalService.getInstance().connect(_signalServerUrl, connectedCallback, disconnectCallback);
	}
	
	private static String getSignalServerUrl(Integer companyId) throws JSONException, ExecutionException, InterruptedException
	{
		// Sends a POST of {"companyId":id,"configuration":{"type":"SIGNAL_SERVER"}} with a JSON
		// content type and the stored token, and returns the SIGNAL_SERVER_URL entry of the
		// response map.
		final String url = ApplicationProperties.getMobileServiceEndpoint(context) + "/rest/api/companyConfigurationService/getConfigurationsByTypeAndCompanyId";

		Map<String, String> requestHeaders = new HashMap<String, String>();
		requestHeaders.put("Content-Type", "application/json");
		requestHeaders.put("auth", TokenStorage.getToken(context));

		JSONObject requestBodyJson = new JSONObject();
		requestBodyJson.put("companyId", companyId);

		JSONObject configurationType = new JSONObject();
		configurationType.put("type", "SIGNAL_SERVER");
		requestBodyJson.put("configuration", configurationType);

		LinkedHashMap<String, Object> responseData = (LinkedHashMap<String, Object>) HttpRequestUtil.sendRequest(HttpRequestMethodEnum.POST, url, requestHeaders, requestBodyJson.toString());
		return (String) responseData.get("SIGNAL_SERVER_URL");
	}
}
