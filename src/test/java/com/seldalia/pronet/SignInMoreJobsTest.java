/*
 * Robolectric tests for the fingerprint sign-in switch and for renewing a lapsed session, using
 * the same test server and inherited helpers as the other sign-in tests. fingerprintReader
 * prepares the permission, keyguard and fingerprint shadows and must run before startApp so the
 * login screen sees a usable reader. signInWithFingerprintSwitch then logs in by e-mail with the
 * switch on and returns the prompt dialog fragment. The assertions read stored PronetAppData
 * values, the recorded server method names and the WarningDialogActivity intents the screens
 * start.
 */
package com.seldalia.pronet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DialogFragment;
import android.app.KeyguardManager;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.seldalia.pronet.activities.LoginActivity;
import com.seldalia.pronet.activities.MainActivity;
import com.seldalia.pronet.dialogs.WarningDialogActivity;
import com.seldalia.pronet.fingerprint.FingerprintAuthenticationDialogFragment;
import com.seldalia.pronet.network.utilityclasses.PronetAppData;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

public class SignInMoreJobsTest extends AppTestBase {

    private List<String> calls() {
        return server.service().calls().stream().map(c -> c.get("Method").getAsString())
                .collect(Collectors.toList());
    }

    /** A device with a secure lock screen, the fingerprint permission and a reader with `enrolled` fingers. */
    private ShadowFingerprintManager fingerprintReader(int enrolled) {
        // All three conditions are set, because the switch is enabled only when the reader is
        // usable.
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        ShadowFingerprintManager reader = Shadow.extract(app.getSystemService(FingerprintManager.class));
        reader.setIsHardwareDetected(true);
        reader.setDefaultFingerprints(enrolled);
        return reader;
    }

    private static FingerprintAuthenticationDialogFragment prompt(LoginActivity login) {
        // The prompt is a platform DialogFragment, so it is found through getFragmentManager(),
        // not the support manager, under the tag "myFragment".
        return (FingerprintAuthenticationDialogFragment) login.getFragmentManager().findFragmentByTag("myFragment");
    }

    /** Turns the fingerprint switch on and signs in with the password; the fingerprint prompt follows. */
    private FingerprintAuthenticationDialogFragment signInWithFingerprintSwitch(LoginActivity login) {
        CompoundButton finger = login.findViewById(R.id.usefingerSB);
        // The switch is enabled only if the reader set up before the start was usable.
        assertTrue(finger.isEnabled());
        finger.setChecked(true);
        login.findViewById(R.id.btnEmailLogin).performClick();
        ((EditText) login.findViewById(R.id.usernameTV)).setText(EMAIL);
        ((EditText) login.findViewById(R.id.passwordTV)).setText(PASSWORD);
        login.findViewById(R.id.loginBtn).performClick();
        // The prompt is added after the login reply, so the test waits until it exists and has a
        // view.
        waitUntil(() -> prompt(login) != null && prompt(login).getView() != null);
        return prompt(login);
    }

    @Test
    public void fingerprintSwitchAsksForTheFingerAfterThePasswordAndItsExitEndsTheSession() {
        ShadowFingerprintManager reader = fingerprintReader(1);
        LoginActivity login = startApp();
        FingerprintAuthenticationDialogFragment prompt = signInWithFingerprintSwitch(login);
        PronetAppData data = new PronetAppData();
        assertTrue(data.getFinger(login));
        assertEquals(EMAIL, data.getUserName(login));
        assertTrue(calls().contains("login"));
        assertTrue(((DialogFragment) prompt).getDialog().isShowing());
        // The prompt is shown without a back stack entry.
        assertEquals(0, login.getFragmentManager().getBackStackEntryCount());
        // The host has no AndroidKeyStore, so the key is never made, the cipher can't be
        // initialised and the prompt takes its "new fingerprint enrolled" stage, which doesn't listen.
        assertThrows(IllegalStateException.class, reader::authenticationSucceeds);
        // Home must not have been started, because no fingerprint has been accepted.
        assertFalse(shadowOf(login).getNextStartedActivity() != null
                && shadowOf(login).getNextStartedActivity().getComponent().getClassName().equals(MainActivity.class.getName()));

        // The prompt's exit icon first asks for confirmation through a warning screen. Pressing
        // contBtn there restarts LoginActivity and clears the stored user name, password and
        // finger flag.
        prompt.getView().findViewById(R.id.exitIV).performClick();
        Intent warning = nextStarted(login, WarningDialogActivity.class);
        assertEquals("Çıkış yaparsanız, tekrar giriş yapmanız gerekmektedir.", warning.getStringExtra("detail"));
        WarningDialogActivity popup = Robolectric.buildActivity(WarningDialogActivity.class, warning).setup().get();
        popup.findViewById(R.id.contBtn).performClick();
        assertNotNull(nextStarted(login, LoginActivity.class));
        assertEquals("", data.getUserName(login));
        assertEquals("", data.getPassword(login));
        assertFalse(data.getFinger(login));
    }

    @Test
    public void theNextStartEndsAFingerprintUsersSessionWhenNoFingerprintIsLeft() {
        ShadowFingerprintManager reader = fingerprintReader(1);
        LoginActivity first = startApp();
        signInWithFingerprintSwitch(first);

        // With no enrolled fingerprint left, the next start's stored finger setting can no longer
        // be honoured.
        reader.setDefaultFingerprints(0);
        long logins = calls().stream().filter("login"::equals).count();
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent warning = nextStarted(again, WarningDialogActivity.class);
        assertEquals("Parmak izi bulunamadığı için oturumunuz sonlandı", warning.getStringExtra("detail"));
        assertEquals(2, warning.getIntExtra("state", -1));
        // The new start still sends exactly one "login" request before it ends the session, clears
        // the user name and finger flag, and finishes.
        assertEquals(logins + 1, calls().stream().filter("login"::equals).count());
        PronetAppData data = new PronetAppData();
        assertEquals("", data.getUserName(again));
        assertFalse(data.getFinger(again));
        assertTrue(again.isFinishing());

        // The login screen it opens has the switch off and says why.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, nextStarted(again, LoginActivity.class)).setup().get();
        waitUntil(() -> loginFragment(login) != null && loginFragment(login).getView() != null);
        // On the reopened screen the switch is disabled. Tapping fingerNotAvailableRL explains why
        // in a toast.
        assertFalse(login.findViewById(R.id.usefingerSB).isEnabled());
        login.findViewById(R.id.fingerNotAvailableRL).performClick();
        assertEquals("Bu özellik için telefonunuzun parmak izi okuması aktif olmalıdır!", lastToast());
    }

    /**
     * Returns null when no toast has been shown, so it can be used inside a waitUntil condition.
     */
    private static String toastOrNull() {
        CharSequence t = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        return t == null ? null : t.toString();
    }

    @Test
    public void anExpiredSessionIsRenewedByTheNextStart() {
        MainActivity main = signIn();
        PronetAppData data = new PronetAppData();
        String oldToken = data.getToken(main);
        // Makes the server reject every token it has issued so far.
        server.service().expireSessions();

        // The code has no time-out of its own: a screen whose call finds the session gone shows the
        // error and stays, keeping the stored user (only Status 401 replies have their text shown).
        waitUntil(() -> main.homeListFragment.getRv() != null
                && main.homeListFragment.getRv().findViewHolderForAdapterPosition(0) != null);
        // Opening a system from the first row of the home list sends a request, which fails on the
        // lapsed session.
        main.homeListFragment.getRv().findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.secondSystemRL).performClick();
        waitUntil(() -> "401 Unauthorized".equals(toastOrNull()));
        assertFalse(main.isFinishing());
        assertEquals(EMAIL, data.getUserName(main));

        // The next start drops the lapsed token, asks for a new one and signs in again.
        int before = calls().size();
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNotNull(follow(again, MainActivity.class));
        assertEquals(List.of("login", "auth", "login"), calls().subList(before, before + 3));
        assertFalse(server.service().knowsToken(oldToken));
        assertTrue(server.service().knowsToken(data.getToken(again)));
        assertEquals(EMAIL, data.getUserName(again));
    }
}
