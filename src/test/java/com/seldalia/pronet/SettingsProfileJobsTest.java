/*
 * Robolectric tests drive the settings tab and the profile screen as a user would: sign in, tap
 * tabs, switches, spinners and Back, then check both what the screen shows (toasts, switch states,
 * dialogs) and the customer record kept by the test server. Screen work polls with waitUntil,
 * because fragments, lists and server replies arrive asynchronously. The helpers build on each
 * other: fragment waits for a laid-out fragment, settingSwitch scrolls its list to find a named
 * row, config and set read a setting's ConfigSet flag from the server's customer JSON, and
 * openProfile goes through the toolbar menu to the profile fragment.
 */
package com.seldalia.pronet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.seldalia.pronet.activities.CommonActivity;
import com.seldalia.pronet.activities.LoginActivity;
import com.seldalia.pronet.activities.MainActivity;
import com.seldalia.pronet.fragments.ProfileFragment;
import com.seldalia.pronet.fragments.SettingsFragment;
import com.seldalia.pronet.network.model.LoginUser;
import com.seldalia.pronet.network.utilityclasses.PronetAppData;

import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.PronetServer;

/** Settings tab (push and mail settings) and profile jobs, run through the screens. */
public class SettingsProfileJobsTest extends AppTestBase {

    // ------------------------------------------------------------------ helpers

    private <T extends Fragment> T fragment(FragmentActivity a, Class<T> type) {
        // Waits until an instance of the type has a view, because a fragment can be listed before
        // its view exists; the loop then returns the first instance, and null only if none is
        // listed by then.
        waitUntil(() -> a.getSupportFragmentManager().getFragments().stream().anyMatch(f -> type.isInstance(f) && f.getView() != null));
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /**
     * Depth-first, pre-order search: the root is tested before its children, so the outermost
     * match in child order is returned; null when nothing in the tree matches.
     */
    private static View find(View root, Predicate<View> p) {
        if (p.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), p);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** The switch of the setting row named `name`, scrolling the list as a user would to find it. */
    private CompoundButton settingSwitch(RecyclerView rv, String name) {
        // One-element arrays let the polling lambda write its result and keep its scroll position,
        // since a lambda may only capture effectively final locals.
        View[] found = new View[1];
        int[] next = {0};
        waitUntil(() -> {
            for (int i = 0; i < rv.getChildCount(); i++) {
                View row = rv.getChildAt(i);
                TextView tv = row.findViewById(R.id.detailTV);
                if (tv != null && tv.getText().toString().equals(name)) {
                    found[0] = row.findViewById(R.id.changeNotiSB);
                    return true;
                }
            }
            // When no visible row matches, the next poll scrolls one position further, wrapping
            // with the modulo, so with 8 items it visits 0, 1, …, 7, 0, and rows off screen are
            // bound in turn.
            rv.scrollToPosition(next[0]++ % rv.getAdapter().getItemCount());
            return false;
        });
        return (CompoundButton) found[0];
    }

    /**
     * Partition 0 reads the array at the top of the customer object; any other value reads it
     * under _Partitions, keyed by the number as text, e.g. ("MailConfigurations", 700111, 5101)
     * reads _Partitions["700111"].MailConfigurations and returns its entry with ConfigID 5101, or
     * null.
     */
    private JsonObject config(String array, long partition, long id) {
        JsonObject cust = server.service().customer(EMAIL);
        com.google.gson.JsonArray list = partition == 0 ? cust.getAsJsonArray(array)
                : cust.getAsJsonObject("_Partitions").getAsJsonObject("" + partition).getAsJsonArray(array);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getAsJsonObject().get("ConfigID").getAsLong() == id) {
                return list.get(i).getAsJsonObject();
            }
        }
        return null;
    }

    private boolean set(String array, long partition, long id) {
        // Expects the entry to exist and reads its ConfigSet flag.
        return config(array, partition, id).get("ConfigSet").getAsBoolean();
    }

    private CommonActivity openProfile(MainActivity main) {
        android.view.MenuItem[] item = new android.view.MenuItem[1];
        androidx.appcompat.widget.Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The toolbar menu may not be inflated yet, so the item is polled for before it is passed
        // to onOptionsItemSelected.
        waitUntil(() -> (item[0] = toolbar.getMenu().findItem(R.id.profileBtn)) != null);
        main.onOptionsItemSelected(item[0]);
        // Follows the started activity, then waits for its profile fragment so callers can find
        // its views at once.
        CommonActivity common = follow(main, CommonActivity.class);
        fragment(common, ProfileFragment.class);
        return common;
    }

    // ------------------------------------------------------------------ 7. settings

    @Test
    public void settingsTabSwitchesAPushAndAMailSetting() {
        MainActivity main = signIn();
        RecyclerView rv = (RecyclerView) fragment(main, SettingsFragment.class).getView();
        // The user opens the tab once the home screen has loaded: the push list is there by then
        // (header, 4 push settings, header, 2 mail settings of the home system).
        waitUntil(() -> rv.getAdapter().getItemCount() == 8);
        // The test treats tab index 3 as the settings tab and index 0 as another tab to leave it
        // for.
        TabLayout tabs = main.findViewById(R.id.tabs);
        tabs.getTabAt(3).select();

        // Push: technical faults, off in the seed, switched on.
        CompoundButton technical = settingSwitch(rv, "Teknik arıza bildirimleri");
        assertFalse(technical.isChecked());
        technical.performClick();
        // The switch only sends the change; waiting on the server record first proves it was
        // stored before the toast is checked.
        waitUntil(() -> set("_PushConfigurations", 0, 5003));
        waitUntil(() -> toast().equals("Bildirim ayarınız güncellendi."));
        // Back on the tab later, the list is drawn anew from the settings it holds: still on.
        RecyclerView.Adapter<?> shown = rv.getAdapter();
        tabs.getTabAt(0).select();
        tabs.getTabAt(3).select();
        waitUntil(() -> rv.getAdapter() != shown);
        assertTrue(settingSwitch(rv, "Teknik arıza bildirimleri").isChecked());
        assertTrue(set("_PushConfigurations", 0, 5003));

        // Mail of the home system: alarm signals switched off.
        CompoundButton alarmMail = settingSwitch(rv, "Alarm sinyalleri");
        assertTrue(alarmMail.isChecked());
        alarmMail.performClick();
        // Partition 700111 is the home system; the check two lines down shows that the same kind
        // of setting in 700121 is untouched.
        waitUntil(() -> !set("MailConfigurations", 700111, 5101));
        waitUntil(() -> toast().equals("E-posta ayarınız güncellendi."));
        assertTrue(set("MailConfigurations", 700121, 5121));

        // The office system picked in the mail header: its own list, and its setting switched off.
        Spinner[] systems = new Spinner[1];
        waitUntil(() -> {
            // The mail header sits at adapter position 5 (header, 4 push rows, header), so it is
            // scrolled into view before the spinner is searched for.
            rv.scrollToPosition(5);
            return (systems[0] = (Spinner) find(rv, v -> v instanceof Spinner)) != null;
        });
        // Stays -1 if no entry contains "Ofis"; with several matches the last one wins.
        int office = -1;
        for (int i = 0; i < systems[0].getAdapter().getCount(); i++) {
            if (systems[0].getAdapter().getItem(i).toString().contains("Ofis")) {
                office = i;
            }
        }
        systems[0].setSelection(office);
        CompoundButton afterHours = settingSwitch(rv, "Mesai dışı açılış");
        assertTrue(afterHours.isChecked());
        // Clears toasts, because the same success text from the earlier change would otherwise
        // satisfy the wait at once.
        org.robolectric.shadows.ShadowToast.reset();
        afterHours.performClick();
        waitUntil(() -> !set("MailConfigurations", 700121, 5123));
        waitUntil(() -> toast().equals("E-posta ayarınız güncellendi."));
        // Changing the office system's setting leaves the home system's 5101 off as set before.
        assertFalse(set("MailConfigurations", 700111, 5101));

        // A dropped connection sets the switch back and is told as a connection fault.
        server.failNext("updateApplicationConfigurations", PronetServer.Fault.CUT_OFF);
        CompoundButton campaigns = settingSwitch(rv, "Kampanya ve duyurular");
        campaigns.performClick();
        waitUntil(() -> toast().equals("İnternet bağlantınızı kontrol ediniz."));
        assertFalse(campaigns.isChecked());

        // Offline, a switch sends nothing and says so.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        settingSwitch(rv, "Alarm bildirimleri").performClick();
        // Read at once without waiting, as the offline check toasts before anything is sent; 5001
        // on the server stays on.
        assertEquals("Lütfen internetinizi kontrol ediniz.", lastToast());
        assertTrue(set("_PushConfigurations", 0, 5001));
        // Offline, another system picked in the mail header says so and leaves the screen free.
        waitUntil(() -> {
            rv.scrollToPosition(5);
            // Only a shown spinner is accepted, so a detached or hidden one left in the tree is
            // not picked.
            return (systems[0] = (Spinner) find(rv, v -> v instanceof Spinner && v.isShown())) != null;
        });
        org.robolectric.shadows.ShadowToast.reset();
        systems[0].setSelection(0);
        waitUntil(() -> toast().equals("Lütfen internetinizi kontrol ediniz."));
        // The picker's progress dialog must be closed again, leaving the screen usable.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void settingsTabShowsEveryMailSettingOfACustomerWithoutPushSettings() {
        // A second seeded customer with mail settings but no push settings signs in through the
        // e-mail form.
        LoginActivity login = startApp();
        login.findViewById(R.id.btnEmailLogin).performClick();
        ((EditText) login.findViewById(R.id.usernameTV)).setText("murat.celik@example.com");
        ((EditText) login.findViewById(R.id.passwordTV)).setText("Guvenli5678");
        login.findViewById(R.id.loginBtn).performClick();
        MainActivity main = follow(login, MainActivity.class);
        RecyclerView rv = (RecyclerView) fragment(main, SettingsFragment.class).getView();
        // Both headers and the depot's two mail settings.
        waitUntil(() -> rv.getAdapter().getItemCount() == 4);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(3).select();
        // With only 4 rows this switch is found without wrapping far; its seeded state is off.
        assertFalse(settingSwitch(rv, "Açılış / kapanış bildirimleri").isChecked());
    }

    // ------------------------------------------------------------------ 8. profile

    @Test
    public void profileSavesTheNameAndTheMobilePhoneWithItsCode() {
        MainActivity main = signIn();
        CommonActivity common = openProfile(main);
        EditText name = common.findViewById(R.id.nameET);
        // Checks the seeded name and number are shown before edits.
        assertEquals("Deniz Yılmaz", name.getText().toString());
        assertEquals("5321234567", ((EditText) common.findViewById(R.id.phoneET)).getText().toString());

        // One word is no full name: the server refuses it.
        name.setText("Deniz");
        // Back saves the profile; the one-word name is refused and the stored name remains.
        common.onBackPressed();
        waitUntil(() -> toast().equals("Lütfen adınızı ve soyadınızı giriniz."));
        assertEquals("Deniz Yılmaz", server.service().customer(EMAIL).getAsJsonObject("CustomerInfo").get("CustomerName").getAsString());

        common = openProfile(main);
        ((EditText) common.findViewById(R.id.nameET)).setText("Deniz Yılmaz Kaya");
        common.onBackPressed();
        waitUntil(() -> server.service().customer(EMAIL).getAsJsonObject("CustomerInfo").get("CustomerName").getAsString()
                .equals("Deniz Yılmaz Kaya"));
        // The signed-in user singleton must follow the server, as the next profile open reads it.
        waitUntil(() -> LoginUser.getInstance().data.getCustomerInfo().getCustomerName().equals("Deniz Yılmaz Kaya"));

        common = openProfile(main);
        assertEquals("Deniz Yılmaz Kaya", ((EditText) common.findViewById(R.id.nameET)).getText().toString());
        ((EditText) common.findViewById(R.id.phoneET)).setText("5329876543");
        common.onBackPressed();
        // A phone change is not saved at once: it waits for the code dialog with its input field.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.codeET) != null);
        Dialog code = ShadowDialog.getLatestDialog();
        // The dialog text starts with the new number.
        assertTrue(((TextView) code.findViewById(R.id.detailTV)).getText().toString().startsWith("5329876543 numaralı"));
        String sent = server.service().lastSmsCode("5329876543");
        ((EditText) code.findViewById(R.id.codeET)).setText(sent.equals("000000") ? "111111" : "000000");
        code.findViewById(R.id.secondBtn).performClick();
        assertEquals("Doğrulama kodu hatalı", lastToast());
        // A wrong code keeps the dialog open and the old login number on the server.
        assertEquals("5321234567", server.service().customer(EMAIL).getAsJsonObject("CustomerInfo").get("GSMNoForLogin").getAsString());

        ((EditText) code.findViewById(R.id.codeET)).setText(sent);
        code.findViewById(R.id.secondBtn).performClick();
        waitUntil(() -> server.service().customer(EMAIL).getAsJsonObject("CustomerInfo").get("GSMNoForLogin").getAsString()
                .equals("5329876543"));
        // The right code stores the number and closes the dialog.
        assertFalse(code.isShowing());
        waitUntil(() -> "5329876543".equals(LoginUser.getInstance().data.getCustomerInfo().getGSMNoForLogin()));
    }

    private static String toast() {
        // Returns "" instead of null, so waits can call equals before any toast has shown.
        CharSequence t = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        return t == null ? "" : t.toString();
    }

    @Test
    public void profilePinSwitchCreatesAPinThatIsAskedAtTheNextStartAndRemovesIt() {
        MainActivity main = signIn();
        CommonActivity common = openProfile(main);
        CompoundButton pin = common.findViewById(R.id.pinSB);
        CompoundButton finger = common.findViewById(R.id.usefingerSB);
        assertFalse(pin.isChecked());
        assertFalse(finger.isChecked());
        // This phone reads no fingerprints: its switch is off and says why.
        assertFalse(finger.isEnabled());
        common.findViewById(R.id.fingerNotAvailableRL).performClick();
        assertEquals("Bu özellik için telefonunuzun parmak izi okuması aktif olmalıdır!", lastToast());

        // Back saves the profile, then the PIN pad opens over it; the next Back closes it.
        pin.performClick();
        common.onBackPressed();
        // After the save, the PIN pad opens and the activity stays open until a PIN is set.
        waitUntil(() -> common.findViewById(R.id.pinEnterRL).getVisibility() == View.VISIBLE);
        assertFalse(common.isFinishing());
        // The PIN is typed twice, to create it and then to confirm it.
        typePin(common, "2468");
        typePin(common, "2468");
        waitUntil(() -> "Pin oluşturuldu.".equals(lastToast()));
        // The PIN is stored on the device through PronetAppData.
        assertEquals("2468", new PronetAppData().getPin(app));
        assertEquals(View.GONE, common.findViewById(R.id.pinEnterRL).getVisibility());
        common.onBackPressed();
        // With the pad gone, Back now finishes the activity.
        assertTrue(common.isFinishing());

        // The next start asks for it; turning the switch off removes it.
        LoginActivity again = org.robolectric.Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A fresh start with a stored PIN shows the PIN pad before the main screen.
        waitUntil(() -> again.findViewById(R.id.pinEnterRL).getVisibility() == View.VISIBLE);
        typePin(again, "2468");
        CommonActivity profile = openProfile(follow(again, MainActivity.class));
        pin = profile.findViewById(R.id.pinSB);
        assertTrue(pin.isChecked());
        // Turning the switch off and going Back removes the PIN from the signed-in user and the
        // device store, shown as an empty string.
        pin.performClick();
        profile.onBackPressed();
        waitUntil(() -> LoginUser.getInstance().pin.isEmpty());
        assertEquals("", new PronetAppData().getPin(app));
        waitUntil(profile::isFinishing);
    }
}
