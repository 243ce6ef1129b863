/*
 * Robolectric tests that drive the login screens end to end against a local PronetServer instance
 * held in the inherited `server` field. They check the visible screens and the server's recorded
 * requests together. Each test starts the app and acts on views by id. It uses waitUntil wherever
 * the outcome follows a server reply, and reads the latest toast at once where the screen rejects
 * input by itself. The state the assertions read is the server's call list, the values stored
 * through PronetAppData, and Robolectric's toast, dialog and started-activity records. Tests that
 * build a fresh LoginActivity check what those stored values make the next start do on its own.
 */
package com.seldalia.pronet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import br.com.sapereaude.maskedEditText.MaskedEditText;

import com.google.gson.JsonObject;
import com.seldalia.pronet.activities.LoginActivity;
import com.seldalia.pronet.activities.MainActivity;
import com.seldalia.pronet.common.ReceiveSmsEvent;
import com.seldalia.pronet.fragments.SmsVerificationFragment;
import com.seldalia.pronet.network.model.LoginUser;
import com.seldalia.pronet.network.utilityclasses.PronetAppData;

import java.util.List;
import java.util.stream.Collectors;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.Status;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

import standin.PronetServer;

public class SignInJobsTest extends AppTestBase {

    /**
     * Ten digits. The masked phone field displays them as "(532) 123 45 67", while the server keys
     * its sent SMS codes by these raw digits and LoginUser keeps them unformatted.
     */
    private static final String PHONE = "5321234567";

    /**
     * Lists the "Method" field of every request the test server has received, in arrival order.
     * Tests count entries, compare slices or look for the last "auth" in it.
     */
    private List<String> calls() {
        return server.service().calls().stream().map(c -> c.get("Method").getAsString())
                .collect(Collectors.toList());
    }

    /**
     * Reads whatever fragment sits in R.id.frameLayout right now. Right after a click it can still
     * be the old one, or one without a view, so callers wait until it is the expected type and
     * getView() is non-null before finding its fields.
     */
    private static Fragment shown(LoginActivity login) {
        return login.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    private static void type(LoginActivity login, int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    /**
     * The e-mail tab must be opened first, because on the default phone tab usernameTV is GONE.
     * This helper does not wait for the reply; callers wait or follow the next screen themselves.
     */
    private void emailLogin(LoginActivity login, String email, String password) {
        login.findViewById(R.id.btnEmailLogin).performClick();
        type(login, R.id.usernameTV, email);
        type(login, R.id.passwordTV, password);
        login.findViewById(R.id.loginBtn).performClick();
    }

    @Test
    public void firstStartStoresDeviceIdAndTokenAndShowsBothLoginTabs() {
        // The device id is set on the TelephonyManager shadow before startApp, so the first start
        // reads it. It ends up both in stored app data and in the `app` object's deviceId field.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        LoginActivity login = startApp();
        PronetAppData data = new PronetAppData();

        assertEquals("356938035643809", data.getDeviceId(login));
        assertEquals("356938035643809", app.deviceId);
        // The token comes back from the "auth" request after the screen is already up, so the test
        // waits until the stored token is non-empty before asking the server whether it issued it.
        waitUntil(() -> data.getToken(login).length() > 0);
        assertTrue(server.service().knowsToken(data.getToken(login)));
        // Exactly one request: a first start with nothing stored fetches a token and does not try
        // to log in.
        assertEquals(List.of("auth"), calls());

        // The phone tab comes first; the e-mail tab swaps the fields.
        assertEquals(View.VISIBLE, login.findViewById(R.id.phoneNumberTV).getVisibility());
        // With the phone tab showing, the username field is GONE; the click below swaps the
        // visibilities of the three fields.
        assertEquals(View.GONE, login.findViewById(R.id.usernameTV).getVisibility());
        login.findViewById(R.id.btnEmailLogin).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.usernameTV).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.passwordTV).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.phoneNumberTV).getVisibility());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageUntilTheBruteForceCounterStopsIt() {
        LoginActivity login = startApp();

        // An empty password is refused on the device. The toast is read at once, and this try adds
        // nothing to the "login" count checked at the end, which stays 3.
        emailLogin(login, EMAIL, "");
        assertEquals("Lütfen kullanıcı adı ve şifrenizi kontrol ediniz.", lastToast());

        // Each of the three wrong passwords reaches the server. The wait checks both that the
        // "login" count equals the attempt number and that the server's error text is the latest
        // toast.
        for (int attempt = 1; attempt <= 3; attempt++) {
            emailLogin(login, EMAIL, "Yanlis" + attempt);
            // The lambda needs an effectively final copy of the loop counter.
            int n = attempt;
            waitUntil(() -> calls().stream().filter("login"::equals).count() == n
                    && "E-posta adresiniz veya şifreniz hatalı.".equals(lastToastOrNull()));
            // Clearing the toast record stops the next attempt's wait from matching this attempt's
            // toast.
            org.robolectric.shadows.ShadowToast.reset();
        }
        // After three failures even the right password is blocked before any request goes out. The
        // count stays at 3, and the stored mail counter reads 3.
        emailLogin(login, EMAIL, PASSWORD);
        assertEquals("Çok fazla hatalı giriş yapıldı. Lütfen 60 saniye bekleyiniz", lastToast());
        assertEquals(3, calls().stream().filter("login"::equals).count());
        assertEquals(3, PronetAppData.getMailBruteForceValue(login));
    }

    /**
     * Returns null when no toast has been shown since the last reset, so it can be used inside a
     * waitUntil condition without failing.
     */
    private static String lastToastOrNull() {
        CharSequence t = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        return t == null ? null : t.toString();
    }

    @Test
    public void phoneLoginAsksForTheSmsCodeThenOpensHome() {
        LoginActivity login = startApp();
        // Keeps this screen's controller so the test can recreate the screen later and then drive
        // it through pause, stop and destroy.
        org.robolectric.android.controller.ActivityController<?> loginLife = lastController;

        MaskedEditText phone = login.findViewById(R.id.phoneNumberTV);
        // An empty number is refused on the device with a toast, before any request.
        phone.setText("");
        login.findViewById(R.id.btnLoginWithPhoneNumber).performClick();
        assertEquals("Lütfen geçerli bir telefon numarası giriniz.", lastToast());

        phone.setText(PHONE);
        // Shows that getText returns the masked form, not the ten raw digits.
        assertEquals("(532) 123 45 67", phone.getText().toString());
        login.findViewById(R.id.btnLoginWithPhoneNumber).performClick();
        // The code field on the next line only exists once the verification fragment's view has
        // been created.
        waitUntil(() -> shown(login) instanceof SmsVerificationFragment && shown(login).getView() != null);
        String code = server.lastSmsCode(PHONE);
        assertNotNull(code);
        // The first phone login must already carry a LoginAuthorization value that is neither JSON
        // null nor the literal "YOUR_LOGIN_TOKEN".
        JsonObject phoneLogin = server.service().calls().stream()
                .filter(c -> c.get("Method").getAsString().equals("loginWithPhoneNumber")).findFirst().get();
        assertFalse(phoneLogin.get("LoginAuthorization").isJsonNull()
                || "YOUR_LOGIN_TOKEN".equals(phoneLogin.get("LoginAuthorization").getAsString()));

        EditText codeView = login.findViewById(R.id.sms_code_view);
        // Picks a six-digit code sure to differ from the real one: "111111" if the server sent
        // "000000", otherwise "000000". The error toast appears as soon as the text is set, with
        // no button pressed.
        codeView.setText(code.equals("000000") ? "111111" : "000000");
        assertEquals("Girilen kod yanlış. Lütfen tekrar deneyiniz!", lastToast());

        // An SMS without a six-digit code, handed back by the SMS consent screen, leaves the field as it is.
        String typed = codeView.getText().toString();
        // A successful SMS_RETRIEVED broadcast carrying a consent intent makes the screen start
        // that intent for a result. The test waits for that start before answering it.
        login.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, Status.RESULT_SUCCESS)
                .putExtra(SmsRetriever.EXTRA_CONSENT_INTENT, new Intent("sms.consent")));
        waitUntil(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        // The returned message "Pronet: 1234" holds only four digits, so no code is taken from it.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK,
                new Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "Pronet: 1234"));
        assertEquals(typed, codeView.getText().toString());

        // The system makes the screen anew (a configuration change): it still knows the code.
        loginLife = remade(loginLife);
        // The right code now arrives on the default EventBus after the recreation, and it still
        // completes verification and opens home.
        EventBus.getDefault().post(new ReceiveSmsEvent(false, code));
        MainActivity main = follow(login, MainActivity.class);
        // The login screen ends; the code's two minutes pass without an expiry alert.
        loginLife.pause().stop().destroy();
        // Advancing the main looper by three minutes runs anything scheduled within that time. Any
        // expiry alert still pending would show up in the dialog check that follows.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(3));
        // Looks for an AlertDialog whose message is the sms_time_expired string; none may have
        // been shown.
        assertTrue(org.robolectric.shadows.ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof android.app.AlertDialog
                && app.getString(R.string.sms_time_expired).equals(shadowOf((android.app.AlertDialog) d).getMessage().toString())));
        assertEquals("Hoşgeldiniz , Deniz Yılmaz", main.getSupportActionBar().getTitle().toString());
        // Successful verification is stored in app data, and the logged-in customer's login GSM
        // number is the raw ten digits.
        assertTrue(new PronetAppData().getIsSmsVerificationSuccess(main));
        assertEquals(PHONE, LoginUser.getInstance().data.getCustomerInfo().getGSMNoForLogin());

        // The next start logs the phone user in by itself, sending the login token the server issued.
        String issued = server.service().customer(EMAIL).get("_LoginToken").getAsString();
        // A new LoginActivity built from the class alone, with no extras, starts only from what
        // the first session stored.
        LoginActivity again = org.robolectric.Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNotNull(follow(again, MainActivity.class));
        List<JsonObject> phoneLogins = server.service().calls().stream()
                .filter(c -> c.get("Method").getAsString().equals("loginWithPhoneNumber")).collect(Collectors.toList());
        // One phone login from the SMS flow and one from the automatic start. The second must send
        // the issued token as LoginAuthorization.
        assertEquals(2, phoneLogins.size());
        assertEquals(issued, phoneLogins.get(1).get("LoginAuthorization").getAsString());
    }

    @Test
    public void aPinSetAtLoginIsAskedOnReturnAndAtTheNextStart() {
        LoginActivity login = startApp();
        ((android.widget.CompoundButton) login.findViewById(R.id.pinSB)).setChecked(true);
        emailLogin(login, EMAIL, PASSWORD);
        // The pad appears only after the login reply, hence the wait.
        waitUntil(() -> login.findViewById(R.id.pinEnterRL).getVisibility() == View.VISIBLE);

        // A PIN is created from two equal entries: 1234 then 4321 is refused, and 1234 twice is
        // accepted and stored.
        typePin(login, "1234");
        typePin(login, "4321");
        waitUntil(() -> "Pinler uyuşmuyor. Tekrar deneyiniz".equals(lastToastOrNull()));
        typePin(login, "1234");
        typePin(login, "1234");
        waitUntil(() -> "Pin oluşturuldu.".equals(lastToastOrNull()));
        assertEquals("1234", new PronetAppData().getPin(login));
        // nextStarted hands back the MainActivity intent, which is built into a real activity two
        // lines down.
        Intent homeIntent = nextStarted(login, MainActivity.class);
        // Eight quick digits open the home screen once.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
        org.robolectric.android.controller.ActivityController<MainActivity> home =
                org.robolectric.Robolectric.buildActivity(MainActivity.class, homeIntent).setup();

        // Leaving the app once the home screen's pages are up, and coming back, asks for the PIN over it.
        MainActivity main = home.get();
        waitUntil(() -> main.homeListFragment != null && main.homeListFragment.getView() != null);
        // Drives the home screen through leaving the app and returning, which must raise the PIN
        // pad over it.
        home.pause().stop().restart().start().resume();
        assertEquals(View.VISIBLE, main.findViewById(R.id.pinEnterRL).getVisibility());
        // A wrong PIN keeps the pad up. Only the stored 1234 hides it.
        typePin(main, "9999");
        waitUntil(() -> "Pin hatalı. Tekrar deneyiniz".equals(lastToastOrNull()));
        assertEquals(View.VISIBLE, main.findViewById(R.id.pinEnterRL).getVisibility());
        typePin(main, "1234");
        waitUntil(() -> main.findViewById(R.id.pinEnterRL).getVisibility() == View.GONE);

        // The next start signs in with the stored credentials by itself and asks for the PIN.
        long logins = calls().stream().filter("login"::equals).count();
        LoginActivity again = org.robolectric.Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitUntil(() -> calls().stream().filter("login"::equals).count() == logins + 1
                && again.findViewById(R.id.pinEnterRL).getVisibility() == View.VISIBLE);
        typePin(again, "1234");
        assertNotNull(follow(again, MainActivity.class));
    }

    @Test
    public void forgotPasswordMailsATemporaryPasswordThatAsksForANewOne() {
        LoginActivity login = startApp();
        login.findViewById(R.id.forgotPassTV).performClick();
        waitUntil(() -> shown(login) instanceof com.seldalia.pronet.fragments.ForgetPasswordFragment
                && shown(login).getView() != null);
        // An empty address is refused on the device with a toast, and nothing is sent.
        login.findViewById(R.id.enterBtn).performClick();
        assertEquals("Email boş olamaz.", lastToast());

        type(login, R.id.epostaTV, "yok@example.com");
        login.findViewById(R.id.enterBtn).performClick();
        // The server's reply for an unknown address is shown through WarningDialogActivity in its
        // "detail" extra. The screen then returns to LoginFragment.
        android.content.Intent popup = nextStarted(login, com.seldalia.pronet.dialogs.WarningDialogActivity.class);
        assertEquals("Bu e-posta adresi ile kayıtlı bir kullanıcı bulunamadı.", popup.getStringExtra("detail"));
        waitUntil(() -> shown(login) instanceof com.seldalia.pronet.fragments.LoginFragment);

        login.findViewById(R.id.forgotPassTV).performClick();
        waitUntil(() -> shown(login) instanceof com.seldalia.pronet.fragments.ForgetPasswordFragment
                && shown(login).getView() != null);
        type(login, R.id.epostaTV, EMAIL);
        login.findViewById(R.id.enterBtn).performClick();
        popup = nextStarted(login, com.seldalia.pronet.dialogs.WarningDialogActivity.class);
        assertEquals("Geçici şifreniz e-posta adresinize gönderilmiştir.", popup.getStringExtra("detail"));
        // One mail was sent, and its body contains the password the server now holds for the
        // account, which is the temporary one.
        assertEquals(1, server.service().sentMails().size());
        assertTrue(server.service().sentMails().get(0).get("Body").getAsString()
                .contains(server.service().password(EMAIL)));

        // A fourth try is stopped by the counter before it reaches the server.
        waitUntil(() -> shown(login) instanceof com.seldalia.pronet.fragments.LoginFragment);
        login.findViewById(R.id.forgotPassTV).performClick();
        waitUntil(() -> shown(login) instanceof com.seldalia.pronet.fragments.ForgetPasswordFragment
                && shown(login).getView() != null);
        type(login, R.id.epostaTV, EMAIL);
        login.findViewById(R.id.enterBtn).performClick();
        assertEquals("Çok fazla hatalı giriş yapıldı. Lütfen 60 saniye bekleyiniz", lastToast());
        // Only two reset requests reached the server: the unknown address and the known one. The
        // third submission with an address was stopped on the device.
        assertEquals(2, calls().stream().filter("resetPasswordByEmail"::equals).count());
    }

    @Test
    public void theTemporaryPasswordLeadsToChangePasswordAndTheNewOneSignsIn() {
        LoginActivity login = startApp();
        login.findViewById(R.id.forgotPassTV).performClick();
        waitUntil(() -> shown(login) instanceof com.seldalia.pronet.fragments.ForgetPasswordFragment
                && shown(login).getView() != null);
        type(login, R.id.epostaTV, EMAIL);
        login.findViewById(R.id.enterBtn).performClick();
        waitUntil(() -> shown(login) instanceof com.seldalia.pronet.fragments.LoginFragment && shown(login).getView() != null);
        // After the reset, the server's stored password is the temporary one it mailed.
        String temporary = server.service().password(EMAIL);

        // Logging in with the temporary password opens ChangePasswordFragment instead of home.
        emailLogin(login, EMAIL, temporary);
        waitUntil(() -> shown(login) instanceof com.seldalia.pronet.fragments.ChangePasswordFragment
                && shown(login).getView() != null);
        // Coming from a temporary password, the old-password field is hidden.
        assertEquals(View.GONE, login.findViewById(R.id.oldPassET).getVisibility());
        type(login, R.id.newPassET, "Yeni12345");
        type(login, R.id.newPassAgainET, "Yeni54321");
        login.findViewById(R.id.enterBtn).performClick();
        // Different entries are refused first. Matching entries without an uppercase letter are
        // then refused by the strength rule, and Yeni12345 passes both checks.
        assertEquals("Lütfen yeni şifreyi doğru giriniz.", lastToast());
        type(login, R.id.newPassET, "yeni12345");
        type(login, R.id.newPassAgainET, "yeni12345");
        login.findViewById(R.id.enterBtn).performClick();
        assertEquals("Şifrenizde en az 8 karakter, en az 1 büyük harf, en az 1 küçük harf, en az 1 sayı olmalıdır.", lastToast());
        type(login, R.id.newPassET, "Yeni12345");
        type(login, R.id.newPassAgainET, "Yeni12345");
        login.findViewById(R.id.enterBtn).performClick();
        MainActivity main = follow(login, MainActivity.class);
        // The server now holds the new password and has cleared the IsPassworChangeRequired flag
        // on the customer info.
        assertEquals("Yeni12345", server.service().password(EMAIL));
        assertFalse(server.service().customer(EMAIL).getAsJsonObject("CustomerInfo").get("IsPassworChangeRequired").getAsBoolean());

        // The next start signs in by itself with the new password.
        LoginActivity again = org.robolectric.Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNotNull(follow(again, MainActivity.class));
    }

    @Test
    public void changePasswordFromCommonActivityIsUsedByTheNextStart() {
        MainActivity main = signIn();
        // The "FRAGMENTNAME" extra chooses which fragment CommonActivity shows.
        Intent intent = new Intent(main, com.seldalia.pronet.activities.CommonActivity.class)
                .putExtra("FRAGMENTNAME", "ChangePasswordFragment");
        com.seldalia.pronet.activities.CommonActivity common =
                org.robolectric.Robolectric.buildActivity(com.seldalia.pronet.activities.CommonActivity.class, intent).setup().get();
        // An empty new password is refused on the device before the second field is even checked.
        type2(common, R.id.newPassET, "");
        common.findViewById(R.id.enterBtn).performClick();
        assertEquals("Lütfen yeni şifreyi giriniz.", lastToast());
        type2(common, R.id.newPassET, "Degisti2026");
        type2(common, R.id.newPassAgainET, "Degisti2026");
        common.findViewById(R.id.enterBtn).performClick();
        // A successful change opens home; the server's password must be the new one.
        follow(common, MainActivity.class);
        assertEquals("Degisti2026", server.service().password(EMAIL));

        long logins = calls().stream().filter("login"::equals).count();
        LoginActivity again = org.robolectric.Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNotNull(follow(again, MainActivity.class));
        // The next start sends exactly one "login" request and reaches home, so it used the
        // changed password.
        assertEquals(logins + 1, calls().stream().filter("login"::equals).count());
    }

    /**
     * Works like type but accepts any Activity, not only LoginActivity.
     */
    private static void type2(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void requestsThatFailWithoutAMessageLeaveTheLoginScreenUsable() {
        // The start's token request and both logins' token requests, then the password reset.
        for (int i = 0; i < 3; i++) {
            // CUT_OFF failures make the request fail with no message from the server. Each one
            // queued here is used up by the next matching request.
            server.failNext("auth", PronetServer.Fault.CUT_OFF);
        }
        server.failNext("resetPasswordByEmail", PronetServer.Fault.CUT_OFF);
        // The start's token request fails, so the connection toast appears with no login screen
        // change.
        LoginActivity login = startApp();
        waitUntil(() -> "İnternet bağlantınızı kontrol ediniz.".equals(lastToastOrNull()));

        org.robolectric.shadows.ShadowToast.reset();
        emailLogin(login, EMAIL, PASSWORD);
        waitUntil(() -> "İnternet bağlantınızı kontrol ediniz.".equals(lastToastOrNull()));
        // After the failure, the spinner must be hidden again so the screen stays usable.
        assertFalse(spinnerShown(login));

        org.robolectric.shadows.ShadowToast.reset();
        // emailLogin left the e-mail tab open, so the phone tab is chosen again before entering
        // the number.
        login.findViewById(R.id.btnPhoneNumberLogin).performClick();
        ((MaskedEditText) login.findViewById(R.id.phoneNumberTV)).setText(PHONE);
        login.findViewById(R.id.btnLoginWithPhoneNumber).performClick();
        waitUntil(() -> "İnternet bağlantınızı kontrol ediniz.".equals(lastToastOrNull()));
        assertFalse(spinnerShown(login));

        org.robolectric.shadows.ShadowToast.reset();
        login.findViewById(R.id.forgotPassTV).performClick();
        waitUntil(() -> shown(login) instanceof com.seldalia.pronet.fragments.ForgetPasswordFragment
                && shown(login).getView() != null);
        type(login, R.id.epostaTV, EMAIL);
        login.findViewById(R.id.enterBtn).performClick();
        waitUntil(() -> "İnternet bağlantınızı kontrol ediniz.".equals(lastToastOrNull()));
        assertFalse(spinnerShown(login));
    }

    @Test
    public void registrationCreatesAMemberWhoSignsInWithTheSmsPassword() {
        LoginActivity login = startApp();
        login.findViewById(R.id.registerBtn).performClick();
        com.seldalia.pronet.activities.RegisterActivity register = follow(login, com.seldalia.pronet.activities.RegisterActivity.class);
        // A single word is refused as a name on the device.
        type2(register, R.id.usernameET, "Ece");
        register.findViewById(R.id.registerBtn).performClick();
        assertEquals("Lütfen isim ve soyisim alanını kontrol ediniz", lastToast());

        type2(register, R.id.usernameET, "Ece Demir");
        type2(register, R.id.emailET, "ece.demir@example.com");
        type2(register, R.id.gsmET, "5337654321");
        register.findViewById(R.id.registerBtn).performClick();
        // A successful registration request opens a dialog containing codeET. The test waits for
        // it because it follows the server reply.
        waitUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.codeET) != null);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The code the server sent by SMS to the new member's number.
        String sms = server.lastSmsCode("5337654321");
        ((EditText) dialog.findViewById(R.id.codeET)).setText("x" + sms);
        dialog.findViewById(R.id.secondBtn).performClick();
        assertEquals("Şifre hatalı", lastToast());
        ((EditText) dialog.findViewById(R.id.codeET)).setText(sms);
        dialog.findViewById(R.id.secondBtn).performClick();

        // The right code ends registration and opens LoginActivity, which then signs the new
        // member in by itself.
        LoginActivity next = follow(register, LoginActivity.class);
        JsonObject member = server.service().customer("ece.demir@example.com");
        assertNotNull(member);
        // The new member's server record holds two subscriptions.
        assertEquals(2, member.getAsJsonArray("Subscription").size());
        // The new member signs in with the SMS password and is asked for a new one.
        waitUntil(() -> shown(next) instanceof com.seldalia.pronet.fragments.ChangePasswordFragment);
        assertEquals("Ece Demir", LoginUser.getInstance().data.getCustomerInfo().getCustomerName());
    }

    @Test
    public void logoutReturnsToTheLoginScreenWithTheSessionCleared() {
        LoginActivity first = startApp();
        emailLogin(first, EMAIL, PASSWORD);
        org.robolectric.android.controller.ActivityController<MainActivity> home =
                org.robolectric.Robolectric.buildActivity(MainActivity.class, nextStarted(first, MainActivity.class)).setup();
        MainActivity main = home.get();
        PronetAppData data = new PronetAppData();
        // A successful e-mail login stores both credentials in app data.
        assertEquals(EMAIL, data.getUserName(main));
        assertEquals(PASSWORD, data.getPassword(main));

        // Choosing the action_tech menu item finishes home, starts LoginActivity and empties the
        // stored user name, password and token.
        shadowOf(main).clickMenuItem(R.id.action_tech);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals("", data.getUserName(main));
        assertEquals("", data.getPassword(main));
        assertEquals("", data.getToken(main));
        home.pause().stop().destroy();
        LoginActivity login = org.robolectric.Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // The login screen built from that intent must show its form (enterRL visible) instead of
        // signing in again.
        waitUntil(() -> loginFragment(login) != null && loginFragment(login).getView() != null);
        assertEquals(View.VISIBLE, login.findViewById(R.id.enterRL).getVisibility());
        // A fresh token is fetched. Because "auth" appears in the call list from the first start
        // on, lastIndexOf never returns -1 here.
        waitUntil(() -> data.getToken(main).length() > 0);
        // No "login" request may follow the latest "auth", so the cleared session is not restored.
        assertFalse(calls().stream().skip(calls().lastIndexOf("auth")).anyMatch("login"::equals));
    }

    @Test
    public void theHiddenBaseUrlFieldMovesLaterCallsToAnotherServer() throws Exception {
        standin.PronetServer other = standin.PronetServer.start(0);
        try {
            LoginActivity login = startApp();
            View hidden = login.findViewById(R.id.testRL);
            // Fifty thousand clicks leave the hidden panel closed; the one after them opens it.
            for (int i = 0; i < 50000; i++) {
                hidden.performClick();
            }
            assertTrue(login.findViewById(R.id.goneLL).getVisibility() != View.VISIBLE);
            hidden.performClick();
            assertEquals(View.VISIBLE, login.findViewById(R.id.goneLL).getVisibility());
            // The leading space is stripped: the stored service URL equals the other server's base
            // URL exactly.
            type(login, R.id.urlET, " " + other.baseUrl());
            login.findViewById(R.id.degistirBtn).performClick();

            assertEquals(other.baseUrl(), new PronetAppData().getService(login));
            // The first request after the switch goes to the other server. The test waits for it
            // before logging in, so the login cannot race it.
            waitUntil(() -> other.service().calls().size() == 1);
            emailLogin(login, EMAIL, PASSWORD);
            follow(login, MainActivity.class);
            assertTrue(other.service().calls().stream().anyMatch(c -> c.get("Method").getAsString().equals("login")));
            // The default server never receives a "login" request in this test.
            assertFalse(calls().contains("login"));
        } finally {
            // Stopping in finally releases the other server even when an assertion fails.
            other.stop();
        }
    }
}
