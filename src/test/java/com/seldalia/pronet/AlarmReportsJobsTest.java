package com.seldalia.pronet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.kyleduo.switchbutton.SwitchButton;
import com.seldalia.pronet.activities.CommonActivity;
import com.seldalia.pronet.activities.MainActivity;
import com.seldalia.pronet.fragments.CallListFragment;
import com.seldalia.pronet.fragments.UserListFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The alarm system's users, call list, hours and reports, used as a signed-in customer would. */
public class AlarmReportsJobsTest extends AppTestBase {

    private View homeHeader(MainActivity main) {
        waitUntil(() -> main.homeListFragment.getRv() != null
                && main.homeListFragment.getRv().findViewHolderForAdapterPosition(0) != null);
        return main.homeListFragment.getRv().findViewHolderForAdapterPosition(0).itemView;
    }

    /** Signs in and presses a button on the home list's first row, opening its screen. */
    private CommonActivity openFromHome(int buttonId) {
        MainActivity main = signIn();
        homeHeader(main).findViewById(buttonId).performClick();
        return follow(main, CommonActivity.class);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Fragment screen(CommonActivity common) {
        return common.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    private static View row(ListView lv, int i) {
        return lv.getAdapter().getView(i, null, lv);
    }

    /** The content of the popup window shown last. */
    private View popup() {
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    private void waitForToast(String text) {
        waitUntil(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    private JsonObject partition(String id) {
        return server.service().customer(EMAIL).getAsJsonObject("_Partitions").getAsJsonObject(id);
    }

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
        CommonActivity common = openFromHome(R.id.userBtn);
        assertTrue(screen(common) instanceof UserListFragment);
        ListView lv = common.findViewById(R.id.userListLV);
        waitUntil(() -> lv.getAdapter().getCount() == 3);
        assertEquals("Deniz Yılmaz", text(row(lv, 0), R.id.titleTV));
        assertEquals("2", text(row(lv, 1), R.id.noTV));
        assertEquals("0533 765 4321", text(row(lv, 1), R.id.detailTV));

        row(lv, 1).findViewById(R.id.leftBtn).performClick();
        View form = popup();
        assertEquals("Kişi Güncelleme", text(form, R.id.titleTV));
        EditText phone = form.findViewById(R.id.phoneET);
        assertEquals("05337654321", phone.getText().toString());
        phone.setText("533 765 4321");
        form.findViewById(R.id.addBtn).performClick();
        assertEquals("Telefon alanını (05XX XXX XXXX) formatında doldurunuz.", lastToast());

        ((EditText) form.findViewById(R.id.nameET)).setText("Ayşe Kaya");
        phone.setText("0533 765 9999");
        form.findViewById(R.id.zoneNoBtn).performClick();
        ListView zones = popup().findViewById(R.id.subsListLV);
        assertEquals("4", zones.getAdapter().getItem(0));
        row(zones, 1).findViewById(R.id.rightBtn).performClick();
        assertEquals("5", text(form, R.id.zoneNoTV));
        ((SwitchButton) form.findViewById(R.id.addCallListSB)).setChecked(false);
        form.findViewById(R.id.addBtn).performClick();
        waitForToast("Kullanıcı bilgileri kaydedildi.");
        waitUntil(() -> text(row(lv, 2), R.id.titleTV).equals("Ayşe Kaya"));
        assertEquals("5", text(row(lv, 2), R.id.noTV));
        JsonObject ayse = byId(partition("700111").getAsJsonArray("AlarmUsers"), 810002);
        assertEquals("0533 765 9999", ayse.get("Telefon1").getAsString());
        assertEquals(0, ayse.get("CallListUser").getAsInt());
        assertEquals(null, byId(partition("700111").getAsJsonArray("CallList"), 810002));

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
        CommonActivity common = openFromHome(R.id.callListBtn);
        assertTrue(screen(common) instanceof CallListFragment);
        ListView lv = common.findViewById(R.id.callListLV);
        waitUntil(() -> lv.getAdapter().getCount() == 3);
        assertEquals("Mehmet Kaya (Komşu)", text(row(lv, 2), R.id.titleTV));
        assertEquals(View.GONE, row(lv, 0).findViewById(R.id.rightBtn).getVisibility());

        row(lv, 2).performClick();
        View form = popup();
        assertEquals("05359876543", ((EditText) form.findViewById(R.id.phoneET)).getText().toString());
        assertEquals("3", ((EditText) form.findViewById(R.id.phone2ET)).getText().toString());
        ((EditText) form.findViewById(R.id.nameET)).setText("");
        form.findViewById(R.id.addBtn).performClick();
        assertEquals("İsim alanını lütfen doldurunuz.", lastToast());
        ((EditText) form.findViewById(R.id.nameET)).setText("Mehmet Kaya");
        ((EditText) form.findViewById(R.id.phone2ET)).setText("2");
        form.findViewById(R.id.addBtn).performClick();
        waitForToast("Arama listesi güncellendi.");
        waitUntil(() -> text(row(lv, 1), R.id.titleTV).equals("Mehmet Kaya"));
        JsonObject mehmet = byId(partition("700111").getAsJsonArray("CallList"), 820001);
        assertEquals("Mehmet Kaya", mehmet.get("Name").getAsString());
        assertEquals(2, mehmet.get("RowOrder").getAsInt());

        row(lv, 2).findViewById(R.id.rightBtn).performClick();
        popup().findViewById(R.id.contBtn).performClick();
        waitUntil(() -> lv.getAdapter().getCount() == 2);
        assertEquals("Mehmet Kaya", text(row(lv, 1), R.id.titleTV));
        assertEquals(2, partition("700111").getAsJsonArray("CallList").size());
        assertEquals(0, byId(partition("700111").getAsJsonArray("AlarmUsers"), 810002).get("CallListUser").getAsInt());
    }
}
