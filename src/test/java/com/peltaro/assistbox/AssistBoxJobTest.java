/*
 * Drives the AssistBox call flow end to end under Robolectric against a fake server: pushes that
 * offer a video call, the background service that puts the agent online, incoming calls rung
 * through Telecom, and the signal socket's behaviour across repeated requests and dropped
 * connections. Setup points the app's properties and stored token at this test's server and clears
 * statics that would carry over from earlier tests, and teardown disconnects the shared
 * SignalService. Each test then waits on server-side or shadow state, because the work it triggers
 * finishes on other threads.
 */
package com.peltaro.assistbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.telecom.Connection;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.firebase.messaging.RemoteMessage;
import ast.com.dooble.phonertc.MethodCallback;

import com.peltaro.assistbox.enums.ApplicationProperties;
import com.seldalia.pronet.AppTestBase;
import com.seldalia.pronet.activities.CommonActivity;
import com.seldalia.pronet.activities.LoginActivity;
import com.seldalia.pronet.activities.MainActivity;
import com.seldalia.pronet.activities.NotificationCenterActivity;
import com.seldalia.pronet.common.MyFirebaseMessagingService;
import com.seldalia.pronet.dialogs.ThreeBtnDialogActivity;
import com.seldalia.pronet.network.utilityclasses.PronetAppData;

import io.socket.client.Socket;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.util.ReflectionHelpers;

import standin.AssistBox;

/**
 * Makes every TelecomManager in these tests use the shadow below, so Shadow.extract returns that
 * subclass and its enabled-state rule applies.
 */
@Config(shadows = AssistBoxJobTest.TelecomKeepingEnabledState.class)
public class AssistBoxJobTest extends AppTestBase {

    /**
     * Telecom keeps an account's enabled state when the app registers it again (the user enables
     * it once in the phone account settings); Robolectric's shadow replaces it with a disabled one.
     */
    @Implements(TelecomManager.class)
    public static class TelecomKeepingEnabledState extends ShadowTelecomManager {
        /**
         * The previous account is read first, then replaced by the base registration, and then its
         * enabled flag is restored.
         */
        @Implementation
        @Override
        protected void registerPhoneAccount(PhoneAccount account) {
            // Read before super, because the base registration stores the new, disabled account
            // over the old one and the old enabled flag would be gone.
            PhoneAccount old = getPhoneAccount(account.getAccountHandle());
            super.registerPhoneAccount(account);
            // A first registration, or registering again an account that was never enabled, stays
            // disabled; that is what makes the first incoming call open the account settings in
            // the ringing test.
            if (old != null && old.isEnabled()) {
                enablePhoneAccount(account.getAccountHandle(), true);
            }
        }
    }

    private Context context;
    /**
     * Agent token the fake server issues for agent 9001; it is stored for the app and expected
     * back in the loaded client URL and in the reject-call arguments.
     */
    private String token;

    @Before
    public void pointAssistBoxAtTheServer() throws Exception {
        context = app;
        String endpoint = server.baseUrl().substring(0, server.baseUrl().length() - 1);
        // Replaces the static properties object with one holding only this endpoint, so code
        // reading ApplicationProperties talks to this test's server.
        ApplicationProperties.propertiesObject = new JSONObject().put("endpoint", endpoint);
        token = server.assistBox().agentToken(9001);
        // Stores the token where the app reads it, so the call service signs in to the signal
        // server as agent 9001.
        TokenStorage.setToken(context, token);
        // Statics that outlive a test in this JVM: the signal server URL the service looked up
        // and the call in progress belong to the previous test's server.
        ReflectionHelpers.setStaticField(ReceiveCallService.class, "_signalServerUrl", null);
        // With no connection left over, CallService.getConnection starts as null, which the
        // ringing test checks again after every reject or answer.
        ReflectionHelpers.setStaticField(CallService.class, "conn", null);
        // The activity flags are static as well; clearing them makes each test start as if none of
        // these screens were open.
        MainActivity.isActive = false;
        CommonActivity.isActive = false;
        ThreeBtnDialogActivity.isActive = false;
        NotificationCenterActivity.isActive = false;
        LoginActivity.isActive = false;
    }

    @After
    public void goOffline() {
        // SignalService is a singleton that outlives the test; disconnecting it keeps its socket
        // from going on retrying after this test's server has gone.
        SignalService.getInstance().disconnect();
    }

    /**
     * Builds a message shaped like the push the app receives; only additionalData differs between
     * a plain notification and a call request.
     */
    private static RemoteMessage push(String additionalData) {
        return new RemoteMessage.Builder("pronet@gcm.googleapis.com")
                .addData("alert", "Görüntülü görüşme")
                .addData("message", "Temsilciniz sizi arıyor")
                .addData("additionalData", additionalData)
                .build();
    }

    /** Firebase hands a push to the service on its own worker thread, not the main thread. */
    private static void deliver(MyFirebaseMessagingService messaging, RemoteMessage message) throws Exception {
        Thread worker = new Thread(() -> messaging.onMessageReceived(message));
        // Anything the handler throws is printed and ends only the worker; the test carries on to
        // its own assertions.
        worker.setUncaughtExceptionHandler((t, e) -> e.printStackTrace());
        worker.start();
        // Waits at most ten seconds; a handler that hangs longer leaves the test to fail on its
        // next check rather than block.
        worker.join(10000);
    }

    /**
     * Null until a dialog has been shown.
     */
    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Starts the service with the connect action as start id 1 and returns only once the fake
     * server lists the agent as online, so each test begins with the socket registered.
     */
    private ServiceController<ReceiveCallService> goOnline() {
        Intent connect = new Intent(context, ReceiveCallService.class).setAction("connect");
        ServiceController<ReceiveCallService> service =
                Robolectric.buildService(ReceiveCallService.class, connect).create().startCommand(0, 1);
        waitUntil(() -> server.assistBox().onlineAgents().contains("deniz.yilmaz@example.com"));
        return service;
    }

    /**
     * Event names in the order the fake server received them; repeats are kept, so occurrences can
     * be counted.
     */
    private List<String> receivedEvents() {
        return server.assistBox().received().stream().map(r -> r.event).collect(Collectors.toList());
    }

    @Test
    public void aPushWithATokenOpensTheVideoCallOnceTheUserAccepts() throws Exception {
        // Signing in first gives the accepted call a MainActivity from which the AssistBox screen
        // is followed.
        MainActivity main = signIn();
        MyFirebaseMessagingService messaging = Robolectric.setupService(MyFirebaseMessagingService.class);

        // A push without the AssistBox token is an ordinary notification: no call is offered.
        deliver(messaging, push("{\"notificationId\":70001}"));
        waitUntil(() -> true);
        // An empty stored token shows the push was not taken as a call request.
        assertEquals("", PronetAppData.getAssistToken(context));
        // Passes when no dialog was shown at all, or when the latest one is some dialog other than
        // the acceptance prompt.
        assertTrue(latestDialog() == null || !"Görüşme isteğini kabul ediyor musunuz?".equals(
                shadowOf(latestDialog()).getMessage().toString()));

        String endpoint = server.baseUrl().substring(0, server.baseUrl().length() - 1);
        // The storage endpoint is the service endpoint plus '/storage', so the URL check below can
        // tell the two parameters apart.
        deliver(messaging, push(new JSONObject().put("token", token)
                .put("mobileServiceEndpoint", endpoint).put("mobileStorageEndpoint", endpoint + "/storage").toString()));
        // The token is already stored when deliver returns, before the prompt is waited for.
        assertEquals(token, PronetAppData.getAssistToken(context));
        waitUntil(() -> latestDialog() != null && latestDialog().isShowing()
                && "Görüşme isteğini kabul ediyor musunuz?".equals(shadowOf(latestDialog()).getMessage().toString()));

        // The positive button accepts the call request.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AssistBoxActivity call = follow(main, AssistBoxActivity.class);
        // The client's WebView is the first child of the activity's content view.
        WebView web = (WebView) ((ViewGroup) call.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("file:///android_asset/www/index.html?accessToken=" + token + "&externalSystem=true"
                        + "&mobileServiceEndpoint=" + endpoint + "&mobileStorageEndpoint=" + endpoint + "/storage",
                shadowOf(web).getLastLoadedUrl());
        // The request is answered, so it is not offered again.
        assertEquals("", PronetAppData.getAssistToken(context));
    }

    @Test
    public void theCallServiceGoesOnlineAndStops() {
        ServiceController<ReceiveCallService> service = goOnline();
        // The first event the server records from the new session is the agent coming online under
        // the agent's e-mail address.
        AssistBox.Received online = server.assistBox().received().get(0);
        assertEquals("agent_online", online.event);
        assertEquals("deniz.yilmaz@example.com", online.username);

        // The stop action reaches the same service instance as start id 2; it must stop itself and
        // leave the foreground.
        service.withIntent(new Intent(context, ReceiveCallService.class).setAction("stopForeground")).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }

    @Test
    public void aClientInTheQueueRingsAndTheAgentAnswersOrRejects() throws Exception {
        goOnline();
        TelecomManager telecom = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        // Because of the class's Config, extracting the shadow yields the subclass, whose
        // incoming-call list the test reads.
        TelecomKeepingEnabledState shadowTelecom = org.robolectric.shadow.api.Shadow.extract(telecom);

        // Until the user enables the app's phone account, a call opens the account settings.
        assertEquals(1, server.assistBox().addClientToQueue(1, "Ayşe Kaya"));
        // With the phone account still disabled, the app starts the system's phone-account
        // settings instead of ringing.
        waitUntil(() -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && TelecomManager.ACTION_CHANGE_PHONE_ACCOUNTS.equals(next.getAction());
        });
        // Nothing reached Telecom while the account was disabled.
        assertTrue(shadowTelecom.getAllIncomingCalls().isEmpty());
        // The handle must be built the way the app builds its own, from CallService and the
        // application name, or enabling it would not touch the app's account.
        shadowTelecom.enablePhoneAccount(new PhoneAccountHandle(new ComponentName(context, CallService.class),
                IncomingCallHandler.getApplicationName(context)), true);
        // Closing queue 1's call screen lets that queue ring again for the next client.
        server.assistBox().closeCallScreen(1);

        // A call rings with the queue's name; rejecting it tells the signal server.
        server.assistBox().addClientToQueue(1, "Ayşe Kaya");
        waitUntil(() -> shadowTelecom.getAllIncomingCalls().size() == 1);
        // Letting the ringing call through creates the app's Connection, which the test then
        // drives directly.
        Connection call = shadowTelecom.allowIncomingCall(shadowTelecom.getLastIncomingCall());
        // The call's address is the queue's display name, not a caller's number.
        assertEquals("Pronet Görüntülü Destek", call.getAddress().toString());
        call.onReject();
        // Rejecting disconnects the connection at once and clears the static one CallService
        // holds.
        assertEquals(Connection.STATE_DISCONNECTED, call.getState());
        assertNull(CallService.getConnection());
        waitUntil(() -> receivedEvents().contains("agent_reject_call"));
        AssistBox.Received reject = server.assistBox().received().stream()
                .filter(r -> r.event.equals("agent_reject_call")).findFirst().get();
        // The server receives the queue id and the agent token, in that order.
        assertEquals(List.of(1, token), reject.args);

        // A second client in the same queue does not ring again; another queue does, and is answered.
        server.assistBox().addClientToQueue(1, "Mehmet Demir");
        server.assistBox().addClientToQueue(2, "Can Öz");
        // Two calls in all means the second client in queue 1 added none; the new call is queue
        // 2's.
        waitUntil(() -> shadowTelecom.getAllIncomingCalls().size() == 2);
        call = shadowTelecom.allowIncomingCall(shadowTelecom.getLastIncomingCall());
        assertEquals("Pronet Teknik Servis", call.getAddress().toString());
        call.onAnswer();
        // Answering also ends the Telecom connection right away; the conversation continues in the
        // AssistBox client.
        assertEquals(Connection.STATE_DISCONNECTED, call.getState());
        assertNull(CallService.getConnection());
        // Answering opens the AssistBox client with the stored token and endpoint, keeping the queue.
        Intent answered;
        // Skips earlier started activities, such as the account settings opened above, until it
        // reaches the AssistBox client's intent.
        do {
            answered = shadowOf(app).getNextStartedActivity();
        } while (!answered.getComponent().getClassName().equals(AssistBoxActivity.class.getName()));
        // The answered call's queue id is stored for the client.
        assertEquals(2, (int) TokenStorage.retrieveIncomingCallQueueId(context));
        AssistBoxActivity client = Robolectric.buildActivity(AssistBoxActivity.class, answered).setup().get();
        WebView web = (WebView) ((ViewGroup) client.findViewById(android.R.id.content)).getChildAt(0);
        // Only the start is compared, since the rest of the URL depends on the storage endpoint.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("file:///android_asset/www/index.html?accessToken=" + token
                + "&externalSystem=true&mobileServiceEndpoint=" + ApplicationProperties.getMobileServiceEndpoint(context)));

        // A call the client gives up on is closed by the signal server.
        server.assistBox().closeCallScreen(2);
        // The first close clears queue 2's answered call screen, so the same client can ring
        // again.
        server.assistBox().addClientToQueue(2, "Can Öz");
        waitUntil(() -> shadowTelecom.getAllIncomingCalls().size() == 3);
        Connection abandoned = shadowTelecom.allowIncomingCall(shadowTelecom.getLastIncomingCall());
        // Closing the screen while the call still rings is the client giving up; the app must
        // disconnect the ringing connection.
        server.assistBox().closeCallScreen(2);
        waitUntil(() -> abandoned.getState() == Connection.STATE_DISCONNECTED);
        assertNull(CallService.getConnection());
    }

    @Test
    public void eachSignalEventIsHandledOnceAfterRepeatedCallsAndDroppedConnections() throws Exception {
        ServiceController<ReceiveCallService> service = goOnline();

        // Occupying the agent again answers only the new request.
        List<Object> first = new CopyOnWriteArrayList<>();
        List<Object> second = new CopyOnWriteArrayList<>();
        // Each callback records only the first argument it is called with, so the lists show which
        // answer reached which request.
        MethodCallback toFirst = args -> first.add(args[0]);
        MethodCallback toSecond = args -> second.add(args[0]);
        // The same callback fills both of occupyUser's callback slots, so either outcome is
        // recorded.
        SignalService.getInstance().occupyUser(9001, 31, toFirst, toFirst);
        waitUntil(() -> first.size() == 1);
        SignalService.getInstance().occupyUser(9001, 32, toSecond, toSecond);
        waitUntil(() -> second.size() == 1);
        // Each request got exactly its own answer: the first callback did not fire again when the
        // second request was answered.
        assertEquals(List.of(31), first);
        assertEquals(List.of(32), second);

        // The network drops and comes back: the socket reconnects on its own, the agent is online
        // again, and a client in each queue rings once.
        TelecomManager telecom = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        TelecomKeepingEnabledState shadowTelecom = Shadow.extract(telecom);
        PhoneAccountHandle handle = new PhoneAccountHandle(new ComponentName(context, CallService.class),
                IncomingCallHandler.getApplicationName(context));
        // Registers and enables the app's account up front, so the queued clients ring instead of
        // opening the account settings; the shadow keeps it enabled if the app registers it again.
        telecom.registerPhoneAccount(PhoneAccount.builder(handle, "Pronet").build());
        shadowTelecom.enablePhoneAccount(handle, true);
        // Dropping the server's connections and then listening again stands for the network going
        // away and returning; the second agent_online shows the socket reconnected by itself.
        server.assistBox().dropConnections();
        server.assistBox().listen();
        waitUntil(() -> Collections.frequency(receivedEvents(), "agent_online") == 2
                && server.assistBox().onlineAgents().contains(EMAIL));
        server.assistBox().addClientToQueue(1, "Ayşe Kaya");
        server.assistBox().addClientToQueue(2, "Can Öz");
        // Waits for queue 2's call, found by its fromInfo extra, and then checks that exactly one
        // call per queue rang.
        waitUntil(() -> shadowTelecom.getAllIncomingCalls().stream()
                .anyMatch(c -> "Pronet Teknik Servis".equals(c.extras.getString("fromInfo"))));
        assertEquals(2, shadowTelecom.getAllIncomingCalls().size());

        // The service is told to connect while the dropped socket still retries: that socket is
        // closed, and the new one brings the agent online.
        Socket dropped = ReflectionHelpers.getField(SignalService.getInstance(), "socket");
        // The private socket field is read first, so the test can watch the dropped socket after
        // the service makes a new one.
        server.assistBox().dropConnections();
        // Waits until the socket has lost its connection while it still retries.
        waitUntil(() -> !dropped.connected());
        // The connect action reaches the running service as start id 2.
        service.withIntent(new Intent(context, ReceiveCallService.class).setAction("connect")).startCommand(0, 2);
        // The old socket no longer being active shows it was closed, not left to reconnect beside
        // the new one.
        waitUntil(() -> !dropped.isActive());
        server.assistBox().listen();
        // The third agent_online, with the agent listed again, comes from the new socket once the
        // server listens.
        waitUntil(() -> Collections.frequency(receivedEvents(), "agent_online") == 3
                && server.assistBox().onlineAgents().contains(EMAIL));
    }
}
