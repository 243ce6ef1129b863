/*
 * Runs a signed-in customer's account screens under Robolectric against a fake Pronet service: the
 * account summary and mailed statements, credit cards and the default card, references typed in or
 * picked from a stubbed address book, service cases with their details, and the FAQ. Each test
 * drives real views and menu items, then waits on the fake server's recorded state, toasts or list
 * contents, since replies arrive asynchronously. Many tests end by making the server fail its next
 * call with a cut-off or empty answer and checking the message shown and that the loading spinner
 * is gone. The helpers find fragments, toolbar items, popup contents and list rows once the looper
 * has laid them out.
 */
package com.seldalia.pronet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.ContactsContract;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.seldalia.pronet.activities.CommonActivity;
import com.seldalia.pronet.activities.LoginActivity;
import com.seldalia.pronet.activities.MainActivity;
import com.seldalia.pronet.fragments.CreditCardFragment;
import com.seldalia.pronet.fragments.InvoiceFragment;
import com.seldalia.pronet.fragments.ReferencesFragment;
import com.seldalia.pronet.fragments.ServiceDetailFragment;
import com.seldalia.pronet.fragments.TechnicalServiceDetailFragment;
import com.seldalia.pronet.fragments.TechnicalServicesFragment;
import com.seldalia.pronet.network.model.LoginUser;

import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.PronetServer;

/** Account, payment, reference, service case, FAQ, settings and profile jobs, run through the screens. */
public class AccountJobsTest extends AppTestBase {

    // ------------------------------------------------------------------ helpers

    private <T extends Fragment> T fragment(androidx.fragment.app.FragmentActivity a, Class<T> type) {
        // Waits until a fragment of the type is attached and has a view, then returns the first
        // such fragment; null is reached only if it left between the wait and the loop.
        waitUntil(() -> a.getSupportFragmentManager().getFragments().stream().anyMatch(f -> type.isInstance(f) && f.getView() != null));
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /**
     * Index 1 shows the invoices and index 2 the references, as the tests use them.
     */
    private static void selectTab(MainActivity main, int index) {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(index).select();
    }

    private MenuItem menuItem(MainActivity main, int id) {
        // A one-element array lets the lambda hand the found item out, since captured locals must
        // be effectively final.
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
        // Climbs from the matching text view to the RecyclerView's direct child, the whole row
        // that also holds its buttons.
        while (v.getParent() != rv) {
            v = (View) v.getParent();
        }
        return v;
    }

    /**
     * Depth-first search in child order that tests a view before its children and returns the
     * first match, or null.
     */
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

    /**
     * The content view of the most recent popup window, or null if none has been shown.
     */
    private View popup() {
        PopupWindow pw = shadowOf(app).getLatestPopupWindow();
        return pw == null ? null : pw.getContentView();
    }

    /**
     * Mails the fake service recorded as sent, in sending order.
     */
    private List<JsonObject> mails() {
        return server.service().sentMails();
    }

    private static void click(ListView lv, int position) {
        // Builds a fresh row view for the position and passes the position again as the item id.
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
        // More than four rows means the year's list holds more than the two rows looked up above.
        assertTrue(rv.getAdapter().getItemCount() > 4);

        // A payment is no invoice: its popup only closes.
        paymentRow.findViewById(R.id.sendMail).performClick();
        // A payment row's mail button opens a popup that hides the continue button and offers only
        // closing.
        View pay = popup();
        assertEquals(View.GONE, pay.findViewById(R.id.contBtn).getVisibility());
        assertEquals("Kapat", ((Button) pay.findViewById(R.id.closeBtn)).getText().toString());
        pay.findViewById(R.id.closeBtn).performClick();

        invoiceRow.findViewById(R.id.sendMail).performClick();
        // Continuing from an invoice row's popup sends exactly one mail, with the invoice subject.
        popup().findViewById(R.id.contBtn).performClick();
        waitUntil(() -> mails().size() == 1);
        assertEquals("Pronet faturanız", mails().get(0).get("Subject").getAsString());
        waitUntil(() -> lastToast().startsWith("Faturanız " + EMAIL));

        // The toolbar's mail item mails the account statement, which becomes the second recorded
        // mail.
        main.onOptionsItemSelected(menuItem(main, R.id.mailBtn));
        popup().findViewById(R.id.contBtn).performClick();
        waitUntil(() -> mails().size() == 2);
        assertTrue(mails().get(1).get("Subject").getAsString().startsWith("Pronet hesap ekstreniz"));
        waitUntil(() -> lastToast().startsWith("Hesap ekstreniz " + EMAIL));

        // Another year's summary is cut off on the way: the screen says to check the connection.
        server.failNext("getAccountSummary", PronetServer.Fault.CUT_OFF);
        ((android.widget.Spinner) rv.findViewById(R.id.dateSpinner)).setSelection(1);
        // failNext makes only the next getAccountSummary call fail by cutting the connection;
        // picking year index 1 just above triggers that call.
        waitUntil(() -> lastToast().equals("İnternet bağlantınızı kontrol ediniz.") && !spinnerShown(main));
    }

    // ------------------------------------------------------------------ 2. credit cards

    @Test
    public void creditCardsListAndChangeTheDefaultCard() {
        MainActivity main = signIn();
        selectTab(main, 1);
        // The card item appears once the sign-in data marks the customer as having cards;
        // invalidating the menu then rebuilds it with the flag set.
        waitUntil(() -> LoginUser.getInstance().checkCreditCard);
        main.invalidateOptionsMenu();
        MenuItem cards = menuItem(main, R.id.creditCardBtn);
        waitUntil(cards::isVisible);
        main.onOptionsItemSelected(cards);
        CommonActivity common = follow(main, CommonActivity.class);
        ListView lv = common.findViewById(R.id.creditCardLV);
        // Two cards are on file for the selected system.
        waitUntil(() -> lv.getAdapter().getCount() == 2);

        click(lv, 0);
        // Clicking the card that is already the default only shows a toast.
        assertEquals("Kartınız zaten aktif durumdadır.", lastToast());

        // Empty answers: to the change, then to the cards of another system.
        server.failNext("setCustomersSystemDefaultCreditCard", PronetServer.Fault.EMPTY_BODY);
        // An empty answer to the change leaves the list at two cards and hides the spinner.
        click(lv, 1);
        waitUntil(() -> !spinnerShown(common));
        assertEquals(2, lv.getAdapter().getCount());

        click(lv, 1);
        // A change that goes through makes card 9002 the server's default for system 50011.
        waitUntil(() -> server.service().customer(EMAIL).getAsJsonObject("_DefaultCards").get("50011").getAsLong() == 9002);
        waitUntil(() -> lastToast().startsWith("Kredi kartınız") && !spinnerShown(common));
        // The card list request for another system gets an empty body, which empties the list.
        server.failNext("getCustomerCreditCardData", PronetServer.Fault.EMPTY_BODY);
        // Picked as a layout picks it: one selection call, so the one faulty answer is the last.
        ((android.widget.Spinner) common.findViewById(R.id.cats)).setSelection(2, false);
        waitUntil(() -> lv.getAdapter().getCount() == 0 && !spinnerShown(common));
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

        // Without further input, MainActivity goes on to CommonActivity showing the credit card
        // fragment.
        CommonActivity common = follow(main, CommonActivity.class);
        assertTrue(fragment(common, CreditCardFragment.class) != null);
    }

    // ------------------------------------------------------------------ 3. references

    /** The address book: one contact with one phone row, as the contacts provider answers. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Phone rows are asked for by contact id in the first selection argument; only contact
            // 11 has a number.
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER});
                if (args != null && args[0].equals("11")) {
                    c.addRow(new Object[] {"+90 542 765 43 21"});
                }
                return c;
            }
            // A contact query ends in an id: 11 returns only the contact with a phone, 12 only the
            // one without, and any other id both rows.
            MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
            if (!uri.getLastPathSegment().equals("12")) {
                c.addRow(new Object[] {"11", "Ece Demir", "1"});
            }
            if (!uri.getLastPathSegment().equals("11")) {
                c.addRow(new Object[] {"12", "Kaan Arslan", "0"});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Opens the city list, clicks the right-hand button of each row titled with the city, and
     * checks that the form then shows it.
     */
    private void pickCity(View form, String city) {
        form.findViewById(R.id.cityBtn).performClick();
        ListView cities = popup().findViewById(R.id.subsListLV);
        for (int i = 0; i < cities.getAdapter().getCount(); i++) {
            View row = cities.getAdapter().getView(i, null, cities);
            if (((TextView) row.findViewById(R.id.titleTV)).getText().toString().equals(city)) {
                row.findViewById(R.id.rightBtn).performClick();
            }
        }
        assertEquals(city, ((TextView) form.findViewById(R.id.cityTV)).getText().toString());
    }

    @Test
    public void referencesListAndAddTypedAndFromTheAddressBook() {
        // Registers the stub under the contacts authority and grants the read permission, so the
        // picked contact below can be resolved.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        MainActivity main = signIn();
        selectTab(main, 2);
        RecyclerView rv = fragment(main, ReferencesFragment.class).getRv();
        // Two references exist before anything is added.
        row(rv, "Selin Aksoy");
        row(rv, "Ünvan : Burak Şahin");

        main.onOptionsItemSelected(menuItem(main, R.id.plusBtn));
        View form = popup();
        // Validation checks the name before the city: an empty form asks for a name, and a named
        // one with a phone asks for a city.
        form.findViewById(R.id.addBtn).performClick();
        assertEquals("İsim soyisim giriniz.", lastToast());
        ((EditText) form.findViewById(R.id.nameET)).setText("Ayşe Kara");
        ((EditText) form.findViewById(R.id.phoneET)).setText("0532 111 22 33");
        form.findViewById(R.id.addBtn).performClick();
        assertEquals("Şehir seçiniz.", lastToast());
        pickCity(form, "İzmir");
        form.findViewById(R.id.addBtn).performClick();
        // The server now holds three references: the two existing ones and this one.
        waitUntil(() -> server.service().customer(EMAIL).getAsJsonArray("_References").size() == 3);
        row(rv, "Ünvan : Ayşe Kara");
        assertEquals("Tavsiyeniz için teşekkür ederiz.", lastToast());

        main.onOptionsItemSelected(menuItem(main, R.id.plusBtn));
        View form2 = popup();
        form2.findViewById(R.id.systemsBtn).performClick();
        // The address book button starts the system picker for a result.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answering the pick with contact 11's URI makes the form query the stub for that
        // contact's name and phone.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "11")));
        assertEquals("Ece Demir", ((EditText) form2.findViewById(R.id.nameET)).getText().toString());
        // The stub's '+90 542 765 43 21' is filled in as '5427654321', without the country code
        // and spaces.
        assertEquals("5427654321", ((EditText) form2.findViewById(R.id.phoneET)).getText().toString());
        pickCity(form2, "Ankara");
        form2.findViewById(R.id.addBtn).performClick();
        row(rv, "Ünvan : Ece Demir");
        JsonObject added = server.service().customer(EMAIL).getAsJsonArray("_References").get(3).getAsJsonObject();
        // The stored reference splits those ten digits into code '542' and the seven-digit number,
        // and carries the picked city's id 6.
        assertEquals("542", added.get("PhoneCode").getAsString());
        assertEquals("7654321", added.get("PhoneNumber").getAsString());
        assertEquals(6, added.get("_CityId").getAsLong());

        // The list's reload after an addition is cut off on the way: the screen says to check the connection.
        server.failNext("getCustomerReferenceList", PronetServer.Fault.CUT_OFF);
        // The addition itself goes through; only the list reload that follows it is cut off.
        main.onOptionsItemSelected(menuItem(main, R.id.plusBtn));
        View form3 = popup();
        ((EditText) form3.findViewById(R.id.nameET)).setText("Can Öz");
        ((EditText) form3.findViewById(R.id.phoneET)).setText("0533 444 55 66");
        pickCity(form3, "İzmir");
        form3.findViewById(R.id.addBtn).performClick();
        waitUntil(() -> lastToast().equals("İnternet bağlantınızı kontrol ediniz.") && !spinnerShown(main));

        // Once the contacts permission was refused, the address book button asks for it again
        // instead of opening the picker without it.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
        // With the permission denied and a rationale due, the address book button requests the
        // permission again instead of starting the picker.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true);
        main.onOptionsItemSelected(menuItem(main, R.id.plusBtn));
        popup().findViewById(R.id.systemsBtn).performClick();
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(main).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void aCustomerWithoutAccountsLeavesTheReferencesTab() throws Exception {
        // Empties the customer's account list before sign-in.
        server.service().change(EMAIL, c -> c.getAsJsonArray("AccountInfo").asList().clear());
        MainActivity main = signIn();
        selectTab(main, 2);
        // A set onResumeDate shows the references fragment has resumed.
        waitUntil(() -> main.referencesFragment.onResumeDate != null);
        Thread.sleep(3000);
        selectTab(main, 0);
        // The reference list is still requested, with company id '0' in the logged call.
        waitUntil(() -> server.service().logs().stream()
                .anyMatch(l -> l.get("Operation").getAsString().equals("getCustomerReferenceList")
                        && l.get("CompanyId").getAsString().equals("0")));
    }

    // ------------------------------------------------------------------ 4. and 5. service cases

    private CommonActivity openCommon(MainActivity main, String name) {
        // Opens CommonActivity directly on the named fragment for partition 700111 and system
        // 50011, the extras the case screens read.
        Intent intent = new Intent(main, CommonActivity.class).putExtra("FRAGMENTNAME", name)
                .putExtra("PARTITIONID", "700111").putExtra("SUBID", "50011");
        return Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
    }

    /** The texts of a list's rows as its adapter draws them. */
    private static String texts(ListView lv) {
        // The predicate never matches, so find visits every view of each row; each text is
        // followed by '|', which makes whole-value checks such as '|value|' possible.
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            find(lv.getAdapter().getView(i, null, lv), v -> {
                if (v instanceof TextView) {
                    out.append(((TextView) v).getText()).append('|');
                }
                return false;
            });
        }
        return out.toString();
    }

    @Test
    public void technicalServiceCasesOfAPeriodAndACaseDetail() {
        MainActivity main = signIn();
        CommonActivity common = openCommon(main, "TechnicalServiceFragment");
        ListView cases = common.findViewById(R.id.customerCasesLV);
        // The last week has no technical service of the home system.
        waitUntil(() -> cases.getAdapter().getCount() == 0 && !fragment(common, TechnicalServicesFragment.class).isHidden());
        ((android.widget.Spinner) common.findViewById(R.id.monthSp)).setSelection(3);
        // The default period has no technical cases while the fragment is still shown; spinner
        // position 3 selects a longer period holding two.
        waitUntil(() -> cases.getAdapter().getCount() == 2);
        assertTrue(texts(cases).contains("Randevu verildi"));
        assertTrue(texts(cases).contains("Tamamlandı"));

        // Clicking a case brings up its detail fragment.
        click(cases, 0);
        TechnicalServiceDetailFragment detail = fragment(common, TechnicalServiceDetailFragment.class);
        String shown = texts(detail.getView().findViewById(R.id.techLV));
        assertTrue(shown, shown.contains("Deniz Yılmaz"));
        assertTrue(shown, shown.contains("Teknik Ekip : Kadıköy Teknik Ekibi"));
    }

    @Test
    public void customerServiceCasesOfASystemAndACaseDetail() {
        MainActivity main = signIn();
        CommonActivity common = openCommon(main, "CustomerServicesFragment");
        ListView cases = common.findViewById(R.id.customerCasesLV);
        waitUntil(() -> cases.getAdapter().getCount() == 2);
        assertTrue(texts(cases).contains("İnceleniyor"));

        // Nothing was opened today.
        ((android.widget.Spinner) common.findViewById(R.id.monthSp)).setSelection(0);
        // Position 0 asks for today's cases, of which there are none.
        waitUntil(() -> cases.getAdapter().getCount() == 0);
        ((android.widget.Spinner) common.findViewById(R.id.monthSp)).setSelection(3);
        waitUntil(() -> cases.getAdapter().getCount() == 2);

        click(cases, 0);
        ServiceDetailFragment detail = fragment(common, ServiceDetailFragment.class);
        String shown = texts(detail.getView().findViewById(R.id.techLV));
        // The first row opens the server's second stored case, whose RecordDate appears verbatim
        // as one whole text between separators.
        String opened = server.service().customer(EMAIL).getAsJsonArray("_CustomerCases").get(1)
                .getAsJsonObject().get("RecordDate").getAsString();
        assertTrue(shown, shown.contains("|" + opened + "|") && shown.contains("|Deniz Yılmaz|"));
        assertTrue(shown, shown.contains("İnceleniyor"));

        // An empty answer for another period empties the list, with the answer's (empty) message.
        int toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
        // The toast count taken before the fault shows the answer's message was displayed even
        // though its text is empty.
        server.failNext("getCustomerCases", PronetServer.Fault.EMPTY_BODY);
        ((android.widget.Spinner) common.findViewById(R.id.monthSp)).setSelection(0);
        waitUntil(() -> org.robolectric.shadows.ShadowToast.shownToastCount() > toasts
                && cases.getAdapter().getCount() == 0 && !spinnerShown(common));
    }

    @Test
    public void serviceCaseScreensOfACustomerWithoutSystemsAskForNothing() {
        // Gives the customer an empty subscription list, so there is no system to request cases
        // for.
        server.service().change(EMAIL, c -> c.add("Subscription", new JsonArray()));
        MainActivity main = signIn();
        for (String name : List.of("CustomerServicesFragment", "TechnicalServiceFragment")) {
            CommonActivity common = openCommon(main, name);
            android.widget.Spinner period = common.findViewById(R.id.monthSp);
            // Once the spinner is laid out, a further second of looper time lets any delayed
            // request start before checking that none did.
            waitUntil(() -> period.isLaidOut());
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            assertFalse(spinnerShown(common));
            assertEquals(0, ((ListView) common.findViewById(R.id.customerCasesLV)).getAdapter().getCount());
        }
    }

    // ------------------------------------------------------------------ 6. FAQ

    @Test
    public void faqListsSearchesAndOpensOneAnswerAtATime() {
        MainActivity main = signIn();
        main.onOptionsItemSelected(menuItem(main, R.id.sssBtn));
        CommonActivity common = follow(main, CommonActivity.class);
        ExpandableListView faq = common.findViewById(R.id.lvExp);
        // Five question groups load from the fake service.
        waitUntil(() -> faq.getExpandableListAdapter() != null && faq.getExpandableListAdapter().getGroupCount() == 5);

        // Expanding a second group collapses the first, so one answer at most is open.
        faq.expandGroup(0, false);
        faq.expandGroup(1, false);
        assertFalse(faq.isGroupExpanded(0));
        assertTrue(faq.isGroupExpanded(1));

        ((EditText) common.findViewById(R.id.searchET)).setText("kamera");
        // Typing filters the groups by text: one word matches none, another matches one group
        // whose answer holds the expected text.
        assertEquals(0, faq.getExpandableListAdapter().getGroupCount());
        ((EditText) common.findViewById(R.id.searchET)).setText("şifremi");
        assertEquals(1, faq.getExpandableListAdapter().getGroupCount());
        assertTrue(faq.getExpandableListAdapter().getChild(0, 0).toString().contains("Geçici şifreniz"));

        // Opened again, its list is cut off on the way: the screen says to check the connection.
        server.failNext("getFaq", PronetServer.Fault.CUT_OFF);
        // Opening the FAQ again makes a new getFaq request, which is cut off.
        main.onOptionsItemSelected(menuItem(main, R.id.sssBtn));
        CommonActivity again = follow(main, CommonActivity.class);
        waitUntil(() -> lastToast().equals("İnternet bağlantınızı kontrol ediniz.") && !spinnerShown(again));
    }
}
