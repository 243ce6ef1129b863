/*
 * Drives the app under Robolectric as a signed-in customer, against the PronetServer held by the
 * base class, and checks both the screens and the customer data that server stores. Each test
 * enters a screen from the first row of the home list or from a push message. It waits for a list
 * adapter to reach an exact row count and works the popup forms and dialogs. It then reads the
 * saved partition JSON back through partition and byId. Faults set with server.failNext hit one
 * named server call, and the tests check that the app reports them and does not lose data.
 */
package com.seldalia.pronet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.kyleduo.switchbutton.SwitchButton;
import com.seldalia.pronet.activities.CommonActivity;
import com.seldalia.pronet.activities.MainActivity;
import com.seldalia.pronet.fragments.CallListFragment;
import com.seldalia.pronet.fragments.UserListFragment;

import com.seldalia.pronet.dialogs.OCReportDetailDialogActivity;
import com.seldalia.pronet.fragments.OpenCloseHoursReportFragment;
import com.seldalia.pronet.fragments.OpenCloseReportFragment;
import com.seldalia.pronet.fragments.SignalReportFragment;
import com.seldalia.pronet.dialogs.SignalDetailDialogActivity;
import com.seldalia.pronet.network.model.LoginUser;
import com.seldalia.pronet.network.model.SystemOCAll;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.seldalia.pronet.common.MyFirebaseMessagingService;
import com.seldalia.pronet.dialogs.ThreeBtnDialogActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.PronetServer;

/** The alarm system's users, call list, hours and reports, used as a signed-in customer would. */
public class AlarmReportsJobsTest extends AppTestBase {

    /**
     * Waits until the home RecyclerView exists and has bound adapter position 0, because the
     * header buttons the tests press live in that row's view. It then returns that row's itemView.
     */
    private View homeHeader(MainActivity main) {
        waitUntil(() -> main.homeListFragment.getRv() != null
                && main.homeListFragment.getRv().findViewHolderForAdapterPosition(0) != null);
        return main.homeListFragment.getRv().findViewHolderForAdapterPosition(0).itemView;
    }

    /** Signs in and presses a button on the home list's first row, opening its screen. */
    private CommonActivity openFromHome(int buttonId) {
        MainActivity main = signIn();
        homeHeader(main).findViewById(buttonId).performClick();
        // Resolves the CommonActivity that the click started from main, using the base class's
        // follow.
        return follow(main, CommonActivity.class);
    }

    /**
     * Waits for a list screen to show `count` rows once its system spinner has been laid out: the
     * spinner's first selection loads the list again, as it does on a device right at the start.
     */
    private ListView loadedList(CommonActivity common, int listId, int count) {
        Spinner cats = common.findViewById(R.id.cats);
        waitUntil(() -> cats.getSelectedView() != null);
        ListView lv = common.findViewById(listId);
        // Waits for the exact count rather than a non-empty list, so the call returns only after
        // the reload triggered by the spinner's first selection has filled the adapter.
        waitUntil(() -> lv.getAdapter().getCount() == count);
        return lv;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Fragment screen(CommonActivity common) {
        return common.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    /**
     * Builds a fresh row view from the adapter with no convertView. The result reflects the
     * adapter's current data, and its buttons carry whatever listeners the adapter sets when it
     * builds the view.
     */
    private static View row(ListView lv, int i) {
        return lv.getAdapter().getView(i, null, lv);
    }

    /** The content of the popup window shown last. */
    private View popup() {
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    private void waitForToast(String text) {
        // String.valueOf turns a missing toast into the text "null", so the check keeps polling
        // instead of throwing before any toast appears.
        waitUntil(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    private JsonObject partition(String id) {
        // Reads the server's stored copy of the customer, keyed by partition id under
        // "_Partitions", so the assertions test what was saved and not what the screen shows.
        return server.service().customer(EMAIL).getAsJsonObject("_Partitions").getAsJsonObject(id);
    }

    /**
     * Searches linearly by the numeric "ID" field and returns the first match. It returns null
     * when none matches, which the tests use to assert that an entry was removed.
     */
    private static JsonObject byId(JsonArray list, long id) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getAsJsonObject().get("ID").getAsLong() == id) {
                return list.get(i).getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void alarmUsersAreListedEditedAndDeleted() {
        // Lists the alarm users, rejects a badly formatted phone, edits a user's name, phone, zone
        // and call-list flag, then deletes a user once after a failed attempt.
        CommonActivity common = openFromHome(R.id.userBtn);
        assertTrue(screen(common) instanceof UserListFragment);
        ListView lv = loadedList(common, R.id.userListLV, 3);
        assertEquals("Deniz Yılmaz", text(row(lv, 0), R.id.titleTV));
        assertEquals("2", text(row(lv, 1), R.id.noTV));
        assertEquals("0533 765 4321", text(row(lv, 1), R.id.detailTV));

        row(lv, 1).findViewById(R.id.leftBtn).performClick();
        View form = popup();
        assertEquals("Kişi Güncelleme", text(form, R.id.titleTV));
        EditText phone = form.findViewById(R.id.phoneET);
        assertEquals("05337654321", phone.getText().toString());
        // Leaves out the leading zero so the form's phone format check fails. The toast is read at
        // once because the check runs before any server call.
        phone.setText("533 765 4321");
        form.findViewById(R.id.addBtn).performClick();
        assertEquals("Telefon alanını (05XX XXX XXXX) formatında doldurunuz.", lastToast());

        ((EditText) form.findViewById(R.id.nameET)).setText("Ayşe Kaya");
        phone.setText("0533 765 9999");
        // Opens the zone picker popup. The first zone offered is "4", and the second row's
        // rightBtn picks "5", which the form then shows.
        form.findViewById(R.id.zoneNoBtn).performClick();
        ListView zones = popup().findViewById(R.id.subsListLV);
        assertEquals("4", zones.getAdapter().getItem(0));
        row(zones, 1).findViewById(R.id.rightBtn).performClick();
        assertEquals("5", text(form, R.id.zoneNoTV));
        ((SwitchButton) form.findViewById(R.id.addCallListSB)).setChecked(false);
        form.findViewById(R.id.addBtn).performClick();
        waitForToast("Kullanıcı bilgileri kaydedildi.");
        // The list reloads after the save, and the edited user ends up at position 2 with zone
        // number 5.
        waitUntil(() -> text(row(lv, 2), R.id.titleTV).equals("Ayşe Kaya"));
        assertEquals("5", text(row(lv, 2), R.id.noTV));
        JsonObject ayse = byId(partition("700111").getAsJsonArray("AlarmUsers"), 810002);
        assertEquals("0533 765 9999", ayse.get("Telefon1").getAsString());
        assertEquals(0, ayse.get("CallListUser").getAsInt());
        assertEquals(null, byId(partition("700111").getAsJsonArray("CallList"), 810002));

        // A dropped connection deletes no one and is told as a connection fault.
        server.failNext("deleteAlarmSystemUser", PronetServer.Fault.CUT_OFF);
        row(lv, 1).findViewById(R.id.rightBtn).performClick();
        popup().findViewById(R.id.contBtn).performClick();
        waitForToast("İnternet bağlantınızı kontrol ediniz.");
        assertEquals(3, lv.getAdapter().getCount());

        // The same delete is retried on the same row. This time it succeeds, the list drops to 2
        // rows and user 810003 is gone from the server.
        row(lv, 1).findViewById(R.id.rightBtn).performClick();
        assertEquals("Kullanıcı silecektir. Devam etmek istiyor musunuz?", text(popup(), R.id.detailTV));
        popup().findViewById(R.id.contBtn).performClick();
        waitForToast("Kullanıcı silindi.");
        waitUntil(() -> lv.getAdapter().getCount() == 2);
        assertEquals("Ayşe Kaya", text(row(lv, 1), R.id.titleTV));
        assertEquals(null, byId(partition("700111").getAsJsonArray("AlarmUsers"), 810003));
    }

    @Test
    public void callListIsListedEditedAndShortened() {
        // Lists the call list, checks that the first row has no delete button, validates the name
        // and row-order fields, moves an entry and deletes another.
        CommonActivity common = openFromHome(R.id.callListBtn);
        assertTrue(screen(common) instanceof CallListFragment);
        ListView lv = loadedList(common, R.id.callListLV, 3);
        assertEquals("Mehmet Kaya (Komşu)", text(row(lv, 2), R.id.titleTV));
        assertEquals(View.GONE, row(lv, 0).findViewById(R.id.rightBtn).getVisibility());

        row(lv, 2).performClick();
        View form = popup();
        assertEquals("05359876543", ((EditText) form.findViewById(R.id.phoneET)).getText().toString());
        // The second number field holds the entry's row order, here 3 for the third row.
        assertEquals("3", ((EditText) form.findViewById(R.id.phone2ET)).getText().toString());
        ((EditText) form.findViewById(R.id.nameET)).setText("");
        form.findViewById(R.id.addBtn).performClick();
        assertEquals("İsim alanını lütfen doldurunuz.", lastToast());
        ((EditText) form.findViewById(R.id.nameET)).setText("Mehmet Kaya");
        ((EditText) form.findViewById(R.id.phone2ET)).setText("20000000000");
        form.findViewById(R.id.addBtn).performClick();
        // 20000000000 is beyond the int range and is refused with the order-number message before
        // anything is saved.
        assertEquals("Lütfen geçerli bir sıra numarası giriniz.", lastToast());
        ((EditText) form.findViewById(R.id.phone2ET)).setText("2");
        form.findViewById(R.id.addBtn).performClick();
        waitForToast("Arama listesi güncellendi.");
        // Setting the order to 2 moves the edited entry from row 2 to row 1, and the server stores
        // RowOrder 2 under ID 820001.
        waitUntil(() -> text(row(lv, 1), R.id.titleTV).equals("Mehmet Kaya"));
        JsonObject mehmet = byId(partition("700111").getAsJsonArray("CallList"), 820001);
        assertEquals("Mehmet Kaya", mehmet.get("Name").getAsString());
        assertEquals(2, mehmet.get("RowOrder").getAsInt());

        // Row 2 now holds the entry that used to be second. Deleting it leaves 2 entries on the
        // server and clears alarm user 810002's CallListUser flag.
        row(lv, 2).findViewById(R.id.rightBtn).performClick();
        popup().findViewById(R.id.contBtn).performClick();
        waitUntil(() -> lv.getAdapter().getCount() == 2);
        assertEquals("Mehmet Kaya", text(row(lv, 1), R.id.titleTV));
        assertEquals(2, partition("700111").getAsJsonArray("CallList").size());
        assertEquals(0, byId(partition("700111").getAsJsonArray("AlarmUsers"), 810002).get("CallListUser").getAsInt());
    }

    @Test
    public void workingHoursAreReadAndADayIsCleared() {
        MainActivity main = signIn();
        // Switches the home header to its third system. The wait covers both the session's
        // partition becoming 700121 and the hours row turning visible, since the button is pressed
        // only after both.
        homeHeader(main).findViewById(R.id.thirdSystemRL).performClick();
        waitUntil(() -> LoginUser.getInstance().subscription.getPartitionID() == 700121L
                && homeHeader(main).findViewById(R.id.openCloseHourReportRL).getVisibility() == View.VISIBLE);
        homeHeader(main).findViewById(R.id.openCloseHourReportBtn).performClick();
        CommonActivity common = follow(main, CommonActivity.class);
        assertTrue(screen(common) instanceof OpenCloseHoursReportFragment);
        ListView lv = common.findViewById(R.id.reportLV);
        waitUntil(() -> lv.getAdapter().getCount() == 5);
        assertEquals("Salı", text(row(lv, 1), R.id.mainTV));
        assertEquals("17:30", text(row(lv, 4), R.id.closeDetailTV));
        // Early-open time is shown as a four-digit minute count followed by "dk".
        assertEquals("0030 dk", text(row(lv, 4), R.id.earlyopenDetailTV));

        // Clears the second day. The server is then checked to hold 4 days, none with Day 2.
        row(lv, 1).findViewById(R.id.deleteHoursBtn).performClick();
        waitForToast("Çalışma saatleriniz kaydedildi.");
        waitUntil(() -> lv.getAdapter().getCount() == 4);
        assertEquals("Çarşamba", text(row(lv, 1), R.id.mainTV));
        JsonArray hours = partition("700121").getAsJsonArray("WorkingHours");
        assertEquals(4, hours.size());
        for (int i = 0; i < hours.size(); i++) {
            assertTrue(hours.get(i).getAsJsonObject().get("Day").getAsInt() != 2);
        }

        // The network breaks off the reload after the next save: the save stands, the reload only
        // shows the connection hint.
        server.failNext("getWorkingHours", PronetServer.Fault.CUT_OFF);
        // Resets the toast record so the count of 2 covers exactly this save's toast and the
        // reload's connection hint.
        ShadowToast.reset();
        row(lv, 1).findViewById(R.id.deleteHoursBtn).performClick();
        waitUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("İnternet bağlantınızı kontrol ediniz.", lastToast());
        assertEquals(3, partition("700121").getAsJsonArray("WorkingHours").size());
    }

    /** A push from the alarm centre about the office system, with one answer that opens `action`'s screen. */
    private CommonActivity openFromOfficePush(MainActivity main, String action) {
        // The additionalData JSON names subscription 50012, partition 700121 and one button whose
        // Action chooses the screen to open.
        RemoteMessage.Builder message = new RemoteMessage.Builder("pronet@fcm.googleapis.com")
                .addData("message", "Ofis sisteminiz mesai dışında açıldı.").addData("type", "1")
                .addData("additionalData", "{\"notificationId\":70001,\"relatedData\":{"
                        + "\"subscriptionId\":50012,\"partitionId\":700121},\"buttons\":["
                        + "{\"Id\":2,\"Name\":\"Göster\",\"TypeId\":2,\"Action\":\"" + action + "\"}]}");
        // Hands the message straight to the service's onMessageReceived, which brings up the
        // three-button dialog over main.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(message.build());
        ThreeBtnDialogActivity dialog = follow(main, ThreeBtnDialogActivity.class);
        // Here the dialog's closeBtn carries the single answer, and its click starts the
        // CommonActivity for the action.
        dialog.findViewById(R.id.closeBtn).performClick();
        return follow(dialog, CommonActivity.class);
    }

    @Test
    public void reportsOpenedFromANotificationShowItsSystem() {
        MainActivity main = signIn();
        // Waits for the home list first, so the push arrives after sign-in has finished loading.
        homeHeader(main);
        CommonActivity report = openFromOfficePush(main, "OpeninClosingReports");
        assertTrue(screen(report) instanceof OpenCloseReportFragment);
        ListView lv = report.findViewById(R.id.reportLV);
        waitUntil(() -> lv.getAdapter().getCount() == 1);
        // The spinner shows the system named in the push, not the one the home screen had
        // selected.
        assertEquals("Ofis - Levent", ((Spinner) report.findViewById(R.id.cats)).getSelectedItem());
        assertEquals("Ofis", ((SystemOCAll) lv.getAdapter().getItem(0)).getMemberNo());

        CommonActivity hours = openFromOfficePush(main, "OpeningClosingTimes");
        assertTrue(screen(hours) instanceof OpenCloseHoursReportFragment);
        ListView days = hours.findViewById(R.id.reportLV);
        waitUntil(() -> days.getAdapter().getCount() == 5);
        assertEquals("Pazartesi", text(row(days, 0), R.id.mainTV));
    }

    @Test
    public void reportScreensBroughtBackWithoutASessionAreNotBlocked() {
        // Android brings a report back after it ended the app's process: no one is signed in, and
        // no loading dialog waits for an answer that never comes.
        for (String name : new String[]{"OpenCloseReportFragment", "SignalReportFragment"}) {
            // Starts the screen directly from an Intent naming the fragment, with no sign-in, as
            // when Android restores it.
            CommonActivity common = Robolectric.buildActivity(CommonActivity.class,
                    new Intent(app, CommonActivity.class).putExtra("FRAGMENTNAME", name)).setup().get();
            assertTrue(screen(common).getView() != null);
            // Passes when no dialog was ever shown or when the last one is already closed.
            assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        }
    }

    private static String day(int daysAgo) {
        // Formats as dd.MM.yyyy to match the screens' date labels. 0 is today and 7 is a week ago.
        return LocalDate.now().minusDays(daysAgo).format(DateTimeFormatter.ofPattern("dd.MM.yyyy"));
    }

    /** The report row of a system on a day, or null. */
    private static View ocRow(ListView lv, String member, String dayDate) {
        // Returns the first row matching both the member and the day, or null when none matches.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            SystemOCAll item = (SystemOCAll) lv.getAdapter().getItem(i);
            if (item.getMemberNo().equals(member) && item.getDayDate().equals(dayDate)) {
                return row(lv, i);
            }
        }
        return null;
    }

    /** Picks a date in the date dialog shown last and confirms it. */
    private void pickDate(LocalDate date) {
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so a date in March (month value 3) is passed as 2.
        dialog.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for dismissal so the next getLatestDialog call returns the following dialog and
        // not this one.
        waitUntil(() -> !dialog.isShowing());
    }

    @Test
    public void openCloseReportIsFilteredAndShowsADetail() {
        // Today's report holds 2 rows. The home system's row shows its opening time.
        CommonActivity common = openFromHome(R.id.openCloseReportRL);
        assertTrue(screen(common) instanceof OpenCloseReportFragment);
        ListView lv = common.findViewById(R.id.reportLV);
        waitUntil(() -> lv.getAdapter().getCount() == 2);
        assertEquals(day(0), text(common.getWindow().getDecorView(), R.id.selectDateTV));
        View ev = ocRow(lv, "Ev", day(0));
        assertEquals("08:05", text(ev, R.id.ocReportListItemOpeningTV));

        ((Spinner) common.findViewById(R.id.filterSpinner)).setSelection(2);
        waitUntil(() -> lv.getAdapter().getCount() == 9);
        assertEquals(day(7), text(common.getWindow().getDecorView(), R.id.selectDateTV));
        ((Spinner) common.findViewById(R.id.cats)).setSelection(3);
        waitUntil(() -> lv.getAdapter().getCount() == 3);
        View ofis = ocRow(lv, "Ofis", day(1));
        assertEquals("18:42", text(ofis, R.id.ocReportListItemClosingTV));

        // Tapping the row opens the detail dialog with that day's system, opening time and closer.
        ofis.findViewById(R.id.allLL).performClick();
        OCReportDetailDialogActivity detail = follow(common, OCReportDetailDialogActivity.class);
        assertEquals("Ofis", text(detail.getWindow().getDecorView(), R.id.ocReportDetailPopupSystemNameTV));
        assertEquals("07:52", text(detail.getWindow().getDecorView(), R.id.ocReportDetailPopupOpeningValueTV));
        assertEquals("Can Öztürk", text(detail.getWindow().getDecorView(), R.id.ocReportDetailPopupCloserValueTV));

        // An end date before the start date is refused and empties the list.
        common.findViewById(R.id.selectDateBtn2).performClick();
        pickDate(LocalDate.now().minusDays(10));
        waitForToast("Lütfen geçerli bir tarih aralığı seçiniz.");
        waitUntil(() -> lv.getAdapter().getCount() == 0);
        assertEquals(day(10), text(common.getWindow().getDecorView(), R.id.selectDateTV2));
    }

    @Test
    public void signalReportIsFilteredAndShowsASignalsDetail() {
        MainActivity main = signIn();
        homeHeader(main);
        RecyclerView rv = main.homeListFragment.getRv();
        // Scrolls so that position 1 gets a bound view holder, since only bound rows can be found
        // and clicked.
        rv.scrollToPosition(1);
        waitUntil(() -> rv.findViewHolderForAdapterPosition(1) != null);
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.openSignalTV).performClick();
        CommonActivity common = follow(main, CommonActivity.class);
        assertTrue(screen(common) instanceof SignalReportFragment);
        View root = common.getWindow().getDecorView();
        ListView lv = common.findViewById(R.id.reportLV);
        waitUntil(() -> lv.getAdapter().getCount() == 1);
        assertEquals("Açılış", text(row(lv, 0), R.id.titleTV));

        // More than a month is refused before anything is asked; a quick filter after it is asked.
        common.findViewById(R.id.selectDateBtn).performClick();
        // The date button shows two dialogs in turn, first the start date and then the end date. A
        // 60-day range is refused at once and the list stays at 1 row.
        pickDate(LocalDate.now().minusDays(60));
        pickDate(LocalDate.now());
        assertEquals("En fazla 1 aylık veri sorgulayabilirsiniz.", lastToast());
        assertEquals(1, lv.getAdapter().getCount());
        ((Spinner) common.findViewById(R.id.filterSpinner)).setSelection(2);
        waitUntil(() -> lv.getAdapter().getCount() == 6);
        // The date label is trimmed before comparing because the check allows surrounding spaces.
        assertEquals(day(7), text(root, R.id.selectDateTV).trim());

        common.findViewById(R.id.selectDateBtn).performClick();
        pickDate(LocalDate.now().minusDays(3));
        pickDate(LocalDate.now());
        // A 3-day range sets the start label to 3 days ago and loads 5 rows.
        waitUntil(() -> lv.getAdapter().getCount() == 5);
        assertEquals(day(3), text(root, R.id.selectDateTV).trim());
        assertEquals("Alarm - Salon Hareket Dedektörü", text(row(lv, 2), R.id.titleTV));
        // The shown system is the home list's one (Ev - Daire), not another of its subscription.
        assertEquals(1, ((Spinner) common.findViewById(R.id.cats)).getSelectedItemPosition());
        ((Spinner) common.findViewById(R.id.cats)).setSelection(0);
        waitUntil(() -> lv.getAdapter().getCount() == 8);
        ((Spinner) common.findViewById(R.id.filterSpinner)).setSelection(3);
        waitUntil(() -> lv.getAdapter().getCount() == 13);
        assertEquals(LocalDate.now().minusMonths(1).format(DateTimeFormatter.ofPattern("dd.MM.yyyy")),
                text(root, R.id.selectDateTV));

        View alarm = null;
        // Keeps the last row with that title. If none matched, alarm stays null and the click
        // below throws.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (text(row(lv, i), R.id.titleTV).equals("Alarm - Salon Hareket Dedektörü")) {
                alarm = row(lv, i);
            }
        }
        // The row's button opens the signal detail dialog with the signal's description, zone and
        // the operator's report text.
        alarm.findViewById(R.id.showSignalBtn).performClick();
        SignalDetailDialogActivity detail = follow(common, SignalDetailDialogActivity.class);
        View popup = detail.getWindow().getDecorView();
        assertEquals("Hırsız alarmı", text(popup, R.id.signalDetailDescTV));
        assertEquals("Bölge 2 - Salon Hareket Dedektörü", text(popup, R.id.personDetailTV));
        assertTrue(text(popup, R.id.reportDescTV).startsWith("Operatör müşteriyi aradı"));
    }
}
