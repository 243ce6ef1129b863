package com.seldalia.pronet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.seldalia.pronet.activities.CommonActivity;
import com.seldalia.pronet.activities.LoginActivity;
import com.seldalia.pronet.activities.MainActivity;
import com.seldalia.pronet.fragments.CreditCardFragment;
import com.seldalia.pronet.fragments.InvoiceFragment;
import com.seldalia.pronet.network.model.LoginUser;

import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Account, payment, reference, service case, FAQ, settings and profile jobs, run through the screens. */
public class AccountJobsTest extends AppTestBase {

    // ------------------------------------------------------------------ helpers

    private <T extends Fragment> T fragment(androidx.fragment.app.FragmentActivity a, Class<T> type) {
        waitUntil(() -> a.getSupportFragmentManager().getFragments().stream().anyMatch(f -> type.isInstance(f) && f.getView() != null));
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    private static void selectTab(MainActivity main, int index) {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(index).select();
    }

    private MenuItem menuItem(MainActivity main, int id) {
        MenuItem[] item = new MenuItem[1];
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        waitUntil(() -> (item[0] = toolbar.getMenu().findItem(id)) != null);
        return item[0];
    }

    /** The row view of the list whose text contains the given words, laid out by the looper. */
    private View row(RecyclerView rv, String text) {
        View[] found = new View[1];
        waitUntil(() -> (found[0] = find(rv, v -> v instanceof TextView
                && ((TextView) v).getText().toString().contains(text))) != null);
        View v = found[0];
        while (v.getParent() != rv) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static View find(View root, Predicate<View> p) {
        if (p.test(root)) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), p);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    private View popup() {
        PopupWindow pw = shadowOf(app).getLatestPopupWindow();
        return pw == null ? null : pw.getContentView();
    }

    private List<JsonObject> mails() {
        return server.service().sentMails();
    }

    private static void click(ListView lv, int position) {
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
    }

    // ------------------------------------------------------------------ 1. account summary

    @Test
    public void accountSummaryListsTheYearAndMailsTheStatementAndAnInvoice() {
        MainActivity main = signIn();
        selectTab(main, 1);
        InvoiceFragment invoice = fragment(main, InvoiceFragment.class);
        RecyclerView rv = invoice.getRv();

        View invoiceRow = row(rv, "Aylık Hizmet Faturası");
        View paymentRow = row(rv, "Kredi Kartı Ödemesi");
        assertTrue(rv.getAdapter().getItemCount() > 4);

        // A payment is no invoice: its popup only closes.
        paymentRow.findViewById(R.id.sendMail).performClick();
        View pay = popup();
        assertEquals(View.GONE, pay.findViewById(R.id.contBtn).getVisibility());
        assertEquals("Kapat", ((Button) pay.findViewById(R.id.closeBtn)).getText().toString());
        pay.findViewById(R.id.closeBtn).performClick();

        invoiceRow.findViewById(R.id.sendMail).performClick();
        popup().findViewById(R.id.contBtn).performClick();
        waitUntil(() -> mails().size() == 1);
        assertEquals("Pronet faturanız", mails().get(0).get("Subject").getAsString());
        assertTrue(lastToast().startsWith("Faturanız " + EMAIL));

        main.onOptionsItemSelected(menuItem(main, R.id.mailBtn));
        popup().findViewById(R.id.contBtn).performClick();
        waitUntil(() -> mails().size() == 2);
        assertTrue(mails().get(1).get("Subject").getAsString().startsWith("Pronet hesap ekstreniz"));
        assertTrue(lastToast().startsWith("Hesap ekstreniz " + EMAIL));
    }

    // ------------------------------------------------------------------ 2. credit cards

    @Test
    public void creditCardsListAndChangeTheDefaultCard() {
        MainActivity main = signIn();
        selectTab(main, 1);
        waitUntil(() -> LoginUser.getInstance().checkCreditCard);
        main.invalidateOptionsMenu();
        MenuItem cards = menuItem(main, R.id.creditCardBtn);
        waitUntil(cards::isVisible);
        main.onOptionsItemSelected(cards);
        CommonActivity common = follow(main, CommonActivity.class);
        ListView lv = common.findViewById(R.id.creditCardLV);
        waitUntil(() -> lv.getAdapter().getCount() == 2);

        click(lv, 0);
        assertEquals("Kartınız zaten aktif durumdadır.", lastToast());

        click(lv, 1);
        waitUntil(() -> server.service().customer(EMAIL).getAsJsonObject("_DefaultCards").get("50011").getAsLong() == 9002);
        waitUntil(() -> lastToast().startsWith("Kredi kartınız"));
    }

    @Test
    public void theCreditCardsLinkOpensTheCards() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("pronet://creditCards"));
        assertEquals(LoginActivity.class.getName(),
                app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, link).setup().get();
        waitUntil(() -> loginFragment(login) != null && loginFragment(login).getView() != null
                && login.findViewById(R.id.splashLogin).getVisibility() == View.GONE);
        login.findViewById(R.id.btnEmailLogin).performClick();
        ((EditText) login.findViewById(R.id.usernameTV)).setText(EMAIL);
        ((EditText) login.findViewById(R.id.passwordTV)).setText(PASSWORD);
        login.findViewById(R.id.loginBtn).performClick();
        MainActivity main = follow(login, MainActivity.class);

        CommonActivity common = follow(main, CommonActivity.class);
        assertTrue(fragment(common, CreditCardFragment.class) != null);
    }
}
