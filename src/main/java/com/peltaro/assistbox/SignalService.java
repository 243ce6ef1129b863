/*
 * Wraps a single Socket.IO connection to the signal server behind a lazily created shared
 * instance. connect opens the socket and reports its connect and disconnect events. agentOnline,
 * allowed only after a connect event, announces the user and installs listeners that turn server
 * events into incoming calls and call-screen closes in IncomingCallHandler. occupyUser and
 * rejectCall emit single requests, and disconnect announces offline and drops the listeners.
 * agentOnline checks the static isConnected flag, while the other emitters ask the socket
 * directly.
 */
package com.peltaro.assistbox;

import android.content.Context;
import android.os.Build;

import ast.com.dooble.phonertc.MethodCallback;

import com.peltaro.assistbox.exception.SocketNotConnectedException;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class SignalService
{
	private static final String ALPHA_NUMERIC_STRING = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

	private Socket socket;
	private String signalServiceUrl;
	private LinkedHashMap<String, Object> _currentUser;
	private static boolean isConnected;

	private static SignalService signalService = null;

	public static SignalService getInstance()
	{
		if(signalService == null)
		{
			signalService = new SignalService();
		}

		return signalService;
	}

	private static String getRandomAlphaNumeric(int count)
	{
		StringBuilder builder = new StringBuilder();

		while(count-- != 0)
		{
			// Math.random() times 36 is truncated to an index from 0 to 35; e.g. 0.5 gives 18,
			// which is S.
			int character = (int) (Math.random() * ALPHA_NUMERIC_STRING.length());
			builder.append(ALPHA_NUMERIC_STRING.charAt(character));
		}

		return builder.toString();
	}

	public void connect(final String signalServiceUrl, MethodCallback successCallback, final MethodCallback errorCallback) throws URISyntaxException
	{
		// An already connected socket is kept and the callbacks are not called again; otherwise
		// any old socket is closed and replaced.
		if(signalService != null && signalService.socket != null)
		{
			if(signalService.socket.connected() && isConnected)
			{
				return;
			}
			signalService.socket.close();
		}

		this.signalServiceUrl = signalServiceUrl;
		signalService.socket = IO.socket(signalServiceUrl);

		this.socket.on("connect", new Emitter.Listener()
		{
			@Override
			public void call(Object... args)
			{
				// Set here and cleared in disconnect; agentOnline throws until this has run.
				isConnected = true;
				successCallback.onCallBack();
			}
		});

		this.socket.on("disconnect", new Emitter.Listener()
		{
			@Override
			public void call(Object... args)
			{
				errorCallback.onCallBack();
			}
		});

		socket.connect();
	}

	public void agentOnline(LinkedHashMap<String, Object> currentUser, MethodCallback successCallback, final MethodCallback errorCallBack, final Context context) throws SocketNotConnectedException
	{
		if(!isConnected)
		{
			throw new SocketNotConnectedException("Socket not connected");
		}

		// initiate user
		this._currentUser = currentUser;
		// Adds to the caller's own map a uuid made of mobile followed by eight random characters.
		this._currentUser.put("uuid", "mobile" + getRandomAlphaNumeric(8));

		final JSONObject jsonUser = new JSONObject(_currentUser);

		// Calling off before on keeps one listener per event when agentOnline is called again on
		// the same socket.
		socket.off("agent_online_successful").on("agent_online_successful", new Emitter.Listener()
		{
			@Override
			public void call(Object... args)
			{
				successCallback.onCallBack();
			}
		});

		socket.off("agent_online_error").on("agent_online_error", new Emitter.Listener()
		{
			@Override
			public void call(Object... args)
			{
				errorCallBack.onCallBack(args);
			}
		});

		socket.off("close_call_screen").on("close_call_screen", new Emitter.Listener()
		{
			@Override
			public void call(Object... args)
			{
				IncomingCallHandler.closeCallScreen((Integer) args[0]);
			}
		});

		socket.off("clients_in_queue").on("clients_in_queue", new Emitter.Listener()
		{
			@Override
			public void call(Object... args)
			{
				// Reads the queue id from the first argument and the client count from the third;
				// only a count of exactly 1 raises a call, so a count of 2 for the same queue is
				// ignored.
				Integer queueId = (Integer) args[0];
				Integer clientsInQueue = (Integer) args[2];

				if (!clientsInQueue.equals(1))
				{
					return;
				}

				IncomingCallHandler incomingCallHandler = new IncomingCallHandler();

				try
				{
					if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
					{
						// A null caller makes receiveNewCall fetch the queue name, and
						// handleDirectly true raises the call without reconnecting; below M no
						// call is raised.
						incomingCallHandler.receiveNewCall(null, queueId, signalServiceUrl, true, context);
					}
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
		});

		socket.emit("agent_online", new Object[] {jsonUser});
	}

	public void occupyUser(Integer userId, Integer sessionId, MethodCallback successCallback, MethodCallback errorCallback) throws SocketNotConnectedException
	{
		if(!signalService.socket.connected())
		{
			throw new SocketNotConnectedException("Socket not connected");
		}

		socket.off("occupy_user_successful").on("occupy_user_successful", new Emitter.Listener()
		{
			@Override
			public void call(Object... args)
			{
				successCallback.onCallBack(args);
			}
		});

		socket.off("occupy_user_error").on("occupy_user_error", new Emitter.Listener()
		{
			@Override
			public void call(Object... args)
			{
				errorCallback.onCallBack(args[0]);
			}
		});

		socket.emit("occupy_user", new Object[] {null, sessionId});
	}

	public void rejectCall(Integer queueId, String authToken) throws SocketNotConnectedException
	{
		if(!signalService.socket.connected())
		{
			throw new SocketNotConnectedException("Socket not connected");
		}

		socket.emit("agent_reject_call", new Object[] {queueId, authToken});
	}

	private void removeHandlers()
	{
		socket.off("connect");
		socket.off("disconnect");
		socket.off("agent_online_successful");
		socket.off("agent_online_error");
		socket.off("occupy_user_successful");
		socket.off("occupy_user_error");
		socket.off("close_call_screen");
	}

	public void disconnect()
	{
		if(socket == null)
		{
			return;
		}

		isConnected = false;
		// offline is emitted before the socket is closed so it can still be sent; the flag is
		// cleared first so agentOnline refuses to run.
		socket.emit("offline");
		socket.disconnect();
		removeHandlers();
	}
}
