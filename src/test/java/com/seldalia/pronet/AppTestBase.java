/*
 * Runs each test as a fresh start of the app against a PronetServer on a loopback port. Before
 * each test it clears process-wide singletons and static screen flags, starts the server and
 * writes its base URL both to the app's stored settings and to the live AppController; after each
 * test it stops the server. The helpers then drive screens. waitUntil advances the main looper
 * until a condition holds or 15 seconds pass. startApp, signIn and follow build each activity from
 * the intent the previous screen started and record its controller in lastController. remade
 * replays a configuration change on that controller.
 */
package com.seldalia.pronet;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.seldalia.pronet.activities.CommonActivity;
import com.seldalia.pronet.activities.LoginActivity;
import com.seldalia.pronet.activities.MainActivity;
import com.seldalia.pronet.activities.NotificationCenterActivity;
import com.seldalia.pronet.common.AppController;
import com.seldalia.pronet.fragments.LoginFragment;
import com.seldalia.pronet.network.model.LoginUser;
import com.seldalia.pronet.network.utilityclasses.PronetAppData;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.PronetServer;

/**
 * Runs the app as its host would: the stand-in server on a free loopback port, the app pointed at
 * it through its base-URL setting, and the screens driven through their own views.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Credentials of the default seed customer that signIn and most tests use.
     */
    protected static final String EMAIL = "deniz.yilmaz@example.com";
    protected static final String PASSWORD = "Pronet1234";

    protected PronetServer server;
    protected AppController app;
    /** The activity that startApp or follow ran last, for a test that takes it further through its life. */
    protected ActivityController<? extends Activity> lastController;

    @Before
    public void startServerAndPointTheAppAtIt() throws Exception {
        // Frames follow the clock that waitUntil moves, so SpotsDialog's endless animation draws
        // one frame a step instead of keeping the looper busy.
        ShadowChoreographer.setPaused(true);
        // Each test is a new start of the app's process: its singletons and screen flags start anew.
        Field user = LoginUser.class.getDeclaredField("user");
        // Clears LoginUser's private static field "user" so the next getInstance builds a new
        // object. Robolectric runs the tests in one JVM, so otherwise the session of an earlier
        // test would carry over.
        user.setAccessible(true);
        user.set(null, null);
        // The new LoginUser gets the PIN read back from the app's stored data.
        LoginUser.getInstance().pin = new PronetAppData().getPin(AppController.getInstance());
        MainActivity.openTab = -1;
        // These static flags are also left over from earlier tests in the same process, so each is
        // set back to false.
        MainActivity.isActive = CommonActivity.isActive = LoginActivity.isActive = NotificationCenterActivity.isActive = false;
        // Port 0 asks for any free port; baseUrl reports the one chosen.
        server = PronetServer.start(0);
        app = AppController.getInstance();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The URL is stored for the app's later reads and also set on the running controller.
        // setService is called last so the service it builds uses the new URL.
        new PronetAppData().storeService(app, server.baseUrl());
        app.setServiceBaseUrl(server.baseUrl());
        app.setService();
    }

    @After
    public void stopServer() {
        // Stops the server started for this test, so the next test's @Before starts a new one on a
        // new port.
        server.stop();
    }

    /** Runs the main looper, as the device would, until the condition holds. */
    protected void waitUntil(BooleanSupplier condition) {
        // The deadline is 15000 ms of wall-clock time. Each round runs 20 ms of looper time and
        // then sleeps 20 ms of real time so network threads can post their answers.
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            // The condition is checked after idling, so callbacks already posted by other threads
            // have run before it is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Wraps the interruption, so an interrupted wait ends the test with that exception
                // instead of an assertion failure.
                throw new RuntimeException(e);
            }
        }
        // Reached only when the deadline passes; fail throws an AssertionError and ends the test.
        fail("timed out waiting");
    }

    /** Starts the launcher activity and waits for the login screen. */
    protected LoginActivity startApp() {
        // setup runs create, start and resume before the splash wait begins.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        lastController = controller;
        LoginActivity activity = controller.get();
        // Waits until the login fragment has a view and the splash is gone, so the clicks in
        // signIn reach the login form.
        waitUntil(() -> loginFragment(activity) != null && loginFragment(activity).getView() != null
                && activity.findViewById(R.id.splashLogin).getVisibility() == View.GONE);
        return activity;
    }

    protected static LoginFragment loginFragment(LoginActivity activity) {
        // Returns null before the fragment is added; the cast throws if another fragment type is
        // in the frame.
        return (LoginFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    /** Signs in through the e-mail tab and opens the home screen that the app starts. */
    protected MainActivity signIn() {
        LoginActivity login = startApp();
        login.findViewById(R.id.btnEmailLogin).performClick();
        ((EditText) login.findViewById(R.id.usernameTV)).setText(EMAIL);
        ((EditText) login.findViewById(R.id.passwordTV)).setText(PASSWORD);
        login.findViewById(R.id.loginBtn).performClick();
        return follow(login, MainActivity.class);
    }

    /** Waits for the activity that `from` starts, and runs it. */
    protected <T extends Activity> T follow(Activity from, Class<T> type) {
        // Builds the new activity from the exact intent that was started, so its extras reach it.
        ActivityController<T> controller = Robolectric.buildActivity(type, nextStarted(from, type)).setup();
        lastController = controller;
        return controller.get();
    }

    /** The system ends the activity and makes it anew from its saved state (a configuration change). */
    protected ActivityController<? extends Activity> remade(ActivityController<? extends Activity> controller) {
        android.os.Bundle saved = new android.os.Bundle();
        // State is saved before pause, stop and destroy, and the same Bundle is handed to the new
        // instance's setup, so its fragments are restored from it.
        controller.saveInstanceState(saved).pause().stop().destroy();
        lastController = Robolectric.buildActivity(controller.get().getClass(), controller.get().getIntent()).setup(saved);
        return lastController;
    }

    /** Waits for the activity that `from` starts, and gives its intent. */
    protected Intent nextStarted(Activity from, Class<?> type) {
        // The one-element array lets the lambda hand the intent out. getNextStartedActivity
        // removes each intent it returns, so intents for other activities are dropped while
        // waiting.
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null
                && next[0].getComponent() != null
                && next[0].getComponent().getClassName().equals(type.getName()));
        return next[0];
    }

    /** Types digits on the PIN pad that the screen shows. */
    protected static void typePin(Activity screen, String digits) {
        for (char d : digits.toCharArray()) {
            // Looks up view ids named btn plus each digit by name at run time; a character with no
            // such id makes findViewById return null.
            screen.findViewById(screen.getResources().getIdentifier("btn" + d, "id", screen.getPackageName()))
                    .performClick();
        }
    }

    /** Whether the screen's progress spinner (showDialog) is up. */
    protected static boolean spinnerShown(Activity screen) {
        // Counts only a SpotsDialog whose wrapped base context is the given activity and that is
        // still showing, so spinners of other screens are ignored.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof dmax.dialog.SpotsDialog
                && ((android.content.ContextWrapper) d.getContext()).getBaseContext() == screen && d.isShowing());
    }

    /** The text of the latest toast, or "" when none was shown. */
    protected static String lastToast() {
        CharSequence text = ShadowToast.getTextOfLatestToast();
        // Returns an empty string instead of null, so callers can compare with equals without a
        // null check.
        return text == null ? "" : text.toString();
    }
}
