/*
 * Drives the alarm-systems screens the way a signed-in customer would, through real clicks on the
 * app's views under Robolectric. Each test signs in through the login screen and reads the first
 * row of the home list. It clicks that row's buttons and uses follow to turn the intent each click
 * starts into a running CommonActivity or MainActivity. It then checks texts and drawable resource
 * ids, and checks the customer record the server stored. server.failNext makes the next named
 * server call drop its connection, so the connection-fault toast path can be checked. All expected
 * names, counts and ids come from the server's seed data for the signed-in customer.
 */
package com.seldalia.pronet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.seldalia.pronet.fragments.EditNickNameFragment;
import com.seldalia.pronet.fragments.FavoriSystemsListFragment;
import com.seldalia.pronet.fragments.SignalStateFragment;
import com.seldalia.pronet.fragments.ZoneListFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.seldalia.pronet.activities.CommonActivity;
import com.seldalia.pronet.activities.LoginActivity;
import com.seldalia.pronet.activities.MainActivity;
import com.seldalia.pronet.fragments.SystemDetailListFragment;
import com.seldalia.pronet.fragments.UserListFragment;
import com.seldalia.pronet.network.model.LoginUser;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.PronetServer;

/** The alarm systems screens, used as a signed-in customer would, against the stand-in server. */
public class AlarmSystemsJobsTest extends AppTestBase {

    /** The home list's first row (systems, shortcuts) once the list has been laid out. */
    private View homeHeader(MainActivity main) {
        // The list is filled only after the server answers, and findViewHolderForAdapterPosition
        // returns null until position 0 is laid out, so this polls the looper until a holder
        // exists instead of reading it once.
        waitUntil(() -> main.homeListFragment.getRv() != null
                && main.homeListFragment.getRv().findViewHolderForAdapterPosition(0) != null);
        // The holder is looked up again here rather than kept from the wait, and callers that wait
        // for a change call homeHeader inside the condition, because a rebind can put the row in a
        // different holder.
        return main.homeListFragment.getRv().findViewHolderForAdapterPosition(0).itemView;
    }

    /**
     * Casts to TextView, so an id of another view type throws ClassCastException and a missing id
     * throws NullPointerException, which fails the test at that point.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * CommonActivity shows one screen as the fragment in R.id.frameLayout; this returns null if
     * none has been added yet.
     */
    private static Fragment screen(CommonActivity common) {
        return common.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    /**
     * Returns the controller rather than the activity so a test can drive pause, stop and restart
     * itself. Unlike follow, it does not update lastController.
     */
    private ActivityController<MainActivity> signInAs(String email, String password) {
        return Robolectric.buildActivity(MainActivity.class, nextStarted(typeSignIn(email, password), MainActivity.class)).setup();
    }

    /**
     * Performs the same clicks as AppTestBase.signIn but with the given credentials. It returns
     * the login activity without following, so the caller takes the started intent from it.
     */
    private LoginActivity typeSignIn(String email, String password) {
        LoginActivity login = startApp();
        // The e-mail tab is clicked before the fields are typed into, in the same order signIn
        // uses.
        login.findViewById(R.id.btnEmailLogin).performClick();
        ((EditText) login.findViewById(R.id.usernameTV)).setText(email);
        ((EditText) login.findViewById(R.id.passwordTV)).setText(password);
        login.findViewById(R.id.loginBtn).performClick();
        return login;
    }

    /** Row `i` of a system's detail, drawn by the list's own adapter. */
    @SuppressWarnings("unchecked")
    private static View detailRow(RecyclerView rv, int i) {
        // getAdapter returns a wildcard-typed adapter; the raw assignment is why the unchecked
        // warning is suppressed.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = rv.getAdapter();
        // Builds a fresh holder for position i, using that position's view type so the matching
        // layout is inflated. A row that is off screen can then be read without scrolling the
        // list.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(i));
        // The holder is bound but never attached to rv, so it only mirrors what the adapter would
        // draw at that position.
        adapter.bindViewHolder(holder, i);
        return holder.itemView;
    }

    @Test
    public void homeListShowsTheSystemsAndOpensTheirScreens() {
        MainActivity main = signIn();
        View header = homeHeader(main);
        // The nickname arrives after the header row first appears, so the wait re-reads the header
        // each poll.
        waitUntil(() -> text(homeHeader(main), R.id.nicknameTV).equals("Rumuz : Daire"));
        // The system name is compared after trim, so any surrounding spaces in the view text do
        // not matter.
        assertEquals("Ev - Kadıköy", text(header, R.id.systemNameTV).trim());
        // For this customer the security-key banner stays hidden; the murat account test below
        // shows the opposite case.
        assertEquals(View.GONE, main.findViewById(R.id.cbotRL).getVisibility());

        // A Pronet Plus system's detail lists every one of its 8 last signals, then the Plus row.
        // Its state's answer lost to a dropped connection is told as a connection fault.
        server.failNext("getPartitionInfo", PronetServer.Fault.CUT_OFF);
        // The failNext set just before makes the detail screen's state request drop its
        // connection. The rest of the detail still has to load.
        homeHeader(main).findViewById(R.id.detailBtn).performClick();
        // The detail fragment's root view is the RecyclerView itself, hence the direct cast of
        // getView.
        RecyclerView daire = (RecyclerView) screen(follow(main, CommonActivity.class)).getView();
        waitUntil(() -> "İnternet bağlantınızı kontrol ediniz.".equals(lastToast()));
        // There are 11 items: header at 0, one row at 1, the eight signals at 2 to 9, and the Plus
        // row at 10, as the asserts below read them.
        waitUntil(() -> daire.getAdapter().getItemCount() == 11);
        assertEquals("Açılış", text(detailRow(daire, 2), R.id.titleTV));
        assertEquals("Yangın - Mutfak Duman Dedektörü", text(detailRow(daire, 9), R.id.titleTV));
        // The Plus row is recognised only by containing openPronetPlusBtn; a signal row would
        // return null here.
        assertTrue(detailRow(daire, 10).findViewById(R.id.openPronetPlusBtn) != null);

        // The next expected toast has the same text as the last one, so without this reset the
        // wait below would pass at once on the old toast.
        ShadowToast.reset();
        server.failNext("getPartitionInfo", PronetServer.Fault.CUT_OFF);
        // Switching to the second system slot triggers another state request, which the new
        // failNext cuts off.
        homeHeader(main).findViewById(R.id.secondSystemRL).performClick();
        waitUntil(() -> "İnternet bağlantınızı kontrol ediniz.".equals(lastToast()));
        // The switch still completes despite the failed state answer: the header now shows the
        // garage's nickname.
        waitUntil(() -> text(homeHeader(main), R.id.nicknameTV).equals("Rumuz : Garaj"));
        // The switch also moves LoginUser's current subscription to the garage's partition.
        assertEquals(Long.valueOf(700112), LoginUser.getInstance().subscription.getPartitionID());

        // Each click's intent is taken by follow from main in order, so the user-list intent is
        // consumed before the detail button is clicked.
        homeHeader(main).findViewById(R.id.userBtn).performClick();
        CommonActivity users = follow(main, CommonActivity.class);
        assertTrue(screen(users) instanceof UserListFragment);
        homeHeader(main).findViewById(R.id.detailBtn).performClick();
        CommonActivity detail = follow(main, CommonActivity.class);
        assertTrue(screen(detail) instanceof SystemDetailListFragment);
    }

    @Test
    public void homeListShowsTheSystemsStateAnewWhenTheUserComesBack() {
        ActivityController<MainActivity> home = signInAs(EMAIL, PASSWORD);
        MainActivity main = home.get();
        // The home system starts with the unlocked padlock in the seed data.
        waitUntil(() -> drawableId(homeHeader(main), R.id.systemStatusIV) == R.drawable.ic_unlocked_padlock);
        // The user leaves the app; meanwhile the home system is closed at its keypad.
        home.pause().stop();
        // Changes only the server's record, so the padlock can turn locked only if the home screen
        // fetches the state again when it comes back.
        server.service().setPanelActive(EMAIL, "700111", false);
        // Replays the return path restart, start, resume. If that path reused the old state, the
        // wait below would time out after 15 seconds.
        home.restart().start().resume();
        waitUntil(() -> drawableId(homeHeader(main), R.id.systemStatusIV) == R.drawable.ic_locked_padlock);
    }

    @Test
    public void securityKeyBannerAndThePlusRowOfASystemWithoutSignals() {
        // Signs in as a second seed customer whose security-key check shows the banner.
        MainActivity main = signInAs("murat.celik@example.com", "Guvenli5678").get();
        // Called only to wait until the home list has its header laid out.
        homeHeader(main);
        waitUntil(() -> main.findViewById(R.id.cbotRL).getVisibility() == View.VISIBLE);
        // Robolectric's package manager has no WhatsApp package unless a test installs one, so the
        // click ends in the missing-app toast.
        main.findViewById(R.id.cbotRL).performClick();
        assertEquals("Telefonunuzda WhatsApp yüklü değil", lastToast());

        // The depot is a Pronet Plus system with no signals: the Plus row follows the header, on
        // the home list (scrolled down to it) and in the system's detail.
        RecyclerView home = main.homeListFragment.getRv();
        // The scroll is repeated inside the condition because position 1 exists only after the
        // answer arrives. A single scroll made earlier would leave that row unlaid-out.
        waitUntil(() -> {
            home.scrollToPosition(1);
            // Two items mean the header plus the Plus row, with no signal rows between them.
            return home.getAdapter().getItemCount() == 2 && home.findViewHolderForAdapterPosition(1) != null
                    && home.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.openPronetPlusBtn) != null;
        });
        homeHeader(main).findViewById(R.id.detailBtn).performClick();
        RecyclerView detail = (RecyclerView) screen(follow(main, CommonActivity.class)).getView();
        // The detail of the same system also has exactly the header and the Plus row, which
        // detailRow(detail, 1) then confirms.
        waitUntil(() -> detail.getAdapter().getItemCount() == 2);
        assertTrue(detailRow(detail, 1).findViewById(R.id.openPronetPlusBtn) != null);
    }

    /** Row `i` of a list, drawn by the list's own adapter. */
    private static View row(ListView lv, int i) {
        // Passing null as convertView makes the adapter inflate a new row on each call, so tests
        // call row again after a change instead of reusing an earlier view.
        return lv.getAdapter().getView(i, null, lv);
    }

    private static int drawableId(View root, int id) {
        // Uses the Robolectric shadow to read which drawable resource the ImageView's drawable was
        // created from, so it can be compared with R.drawable ids.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private JsonArray favorites() {
        // Reads the customer's favourites as the server stored them, which checks what was sent
        // rather than what the screen shows.
        return server.service().customer(EMAIL).getAsJsonArray("_Favorites");
    }

    @Test
    public void favouritesAreAddedAndRemovedAndASystemsDetailOpens() {
        MainActivity main = signIn();
        homeHeader(main).findViewById(R.id.moreSystemRL).performClick();
        CommonActivity common = follow(main, CommonActivity.class);
        assertTrue(screen(common) instanceof FavoriSystemsListFragment);
        ListView lv = common.findViewById(R.id.systemsLV);
        // Four systems appear in the favourites screen; index 3 is the one not yet chosen.
        assertEquals(4, lv.getAdapter().getCount());
        assertEquals("Yazlık - Bodrum", text(row(lv, 3), R.id.titleTV));

        // While the seed favourites are still in place, adding a further system is refused with
        // the limit toast and nothing is sent.
        row(lv, 3).findViewById(R.id.leftBtn).performClick();
        assertEquals("En fazla 3 tane sistem seçebilirsiniz", lastToast());

        // A dropped connection keeps the favourite and is told as a connection fault.
        server.failNext("removeFavorite", PronetServer.Fault.CUT_OFF);
        // Removing the favourite at row 2 fails on a dropped connection, so the server still holds
        // both favourites.
        row(lv, 2).findViewById(R.id.leftBtn).performClick();
        waitUntil(() -> "İnternet bağlantınızı kontrol ediniz.".equals(lastToast()));
        assertEquals(2, favorites().size());

        // Retrying the same removal succeeds and leaves one favourite.
        row(lv, 2).findViewById(R.id.leftBtn).performClick();
        waitUntil(() -> "Sistem favorilerinizden çıkarıldı.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, favorites().size());
        // With one removed, adding row 3 is now accepted.
        row(lv, 3).findViewById(R.id.leftBtn).performClick();
        waitUntil(() -> "Sistem favorilerinize eklendi.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The new favourite is found at index 1 of the server's array, after the one that was
        // kept, so additions are appended.
        assertEquals(50013, favorites().get(1).getAsLong());
        // A freshly built row shows the selected drawable, so the adapter's data reflects the
        // addition.
        assertEquals(R.drawable.select_active, drawableId(row(lv, 3), R.id.rightIV));

        // rightBtn opens the system's detail from the favourites screen, so the next intent is
        // taken from common, not main.
        row(lv, 3).findViewById(R.id.rightBtn).performClick();
        CommonActivity detail = follow(common, CommonActivity.class);
        assertTrue(screen(detail) instanceof SystemDetailListFragment);
        RecyclerView rv = (RecyclerView) screen(detail).getView();
        waitUntil(() -> rv.findViewHolderForAdapterPosition(0) != null);
        assertEquals("Yazlık - Bodrum", text(rv.findViewHolderForAdapterPosition(0).itemView, R.id.systemNameTV));
        // Its one last signal shows.
        waitUntil(() -> rv.getAdapter().getItemCount() == 3);
        assertEquals("Periyodik test sinyali", text(detailRow(rv, 2), R.id.titleTV));

        // The next start keeps the favourites: Yazlık is now a home slot, Ofis is not.
        MainActivity next = follow(org.robolectric.Robolectric.buildActivity(LoginActivity.class).setup().get(), MainActivity.class);
        // The third home slot now holds the system added above.
        homeHeader(next).findViewById(R.id.thirdSystemRL).performClick();
        waitUntil(() -> text(homeHeader(next), R.id.systemNameTV).trim().equals("Yazlık - Bodrum"));
    }

    @Test
    public void removingTheShownFavouriteMovesTheHomeListToTheNextOne() {
        ActivityController<MainActivity> home = signInAs(EMAIL, PASSWORD);
        MainActivity main = home.get();
        waitUntil(() -> text(homeHeader(main), R.id.nicknameTV).equals("Rumuz : Daire"));
        homeHeader(main).findViewById(R.id.moreSystemRL).performClick();
        ListView lv = follow(main, CommonActivity.class).findViewById(R.id.systemsLV);
        // Row 0 is the favourite the home list was showing.
        row(lv, 0).findViewById(R.id.leftBtn).performClick();
        waitUntil(() -> "Sistem favorilerinizden çıkarıldı.".equals(lastToast()));

        // Back on the home screen, the first slot holds the garage, the favourite left first.
        home.pause().stop().restart().start().resume();
        // The first slot now shows the favourite that was left first.
        waitUntil(() -> text(homeHeader(main), R.id.nicknameTV).equals("Rumuz : Garaj"));
    }

    @Test
    public void systemsSearchOnAScreenBroughtBackWithoutASessionFindsNothing() {
        // Android brings the systems screen back after it ended the app's process: no one is signed in.
        CommonActivity common = Robolectric.buildActivity(CommonActivity.class, new Intent(app, CommonActivity.class)
                .putExtra("FRAGMENTNAME", "FavoriSystemsListFragment")).setup().get();
        ((EditText) common.findViewById(R.id.searchET)).setText("Ev");
        // With no signed-in user there is no systems list to filter. Building the screen and
        // typing a search gives an empty list rather than throwing.
        assertEquals(0, ((ListView) common.findViewById(R.id.systemsLV)).getAdapter().getCount());
    }

    @Test
    public void nicknameAndIconAreSavedAndShownOnTheHomeList() {
        MainActivity main = signIn();
        homeHeader(main).findViewById(R.id.rumuzUpdateRL).performClick();
        CommonActivity common = follow(main, CommonActivity.class);
        assertTrue(screen(common) instanceof EditNickNameFragment);
        EditText nickname = common.findViewById(R.id.nicknameET);
        // The edit screen is prefilled with the system's current nickname.
        assertEquals("Daire", nickname.getText().toString());
        GridView grid = common.findViewById(R.id.iconGrid);
        assertEquals(5, grid.getAdapter().getCount());

        nickname.setText("Ana Daire");
        // Clicks grid position 4 with id 4 and no item view. The saved record below shows that
        // position maps to IconId 4.
        grid.performItemClick(null, 4, 4);
        // Back is what saves; the wait that follows lets the request and the finish complete.
        common.onBackPressed();
        waitUntil(common::isFinishing);
        // The first entry of the customer's Subscription array is the system being edited.
        JsonObject saved = server.service().customer(EMAIL).getAsJsonArray("Subscription").get(0).getAsJsonObject();
        assertEquals("Ana Daire", saved.get("SubscriptionDefinition").getAsString());
        assertEquals(4, saved.get("IconId").getAsInt());
        assertEquals("Sistem bilgileriniz kaydedildi.", lastToast());
        waitUntil(() -> text(homeHeader(main), R.id.nicknameTV).equals("Rumuz : Ana Daire"));
        // Icon 4 is drawn in blue on the nickname row and in white in the first system slot.
        assertEquals(R.drawable.system_avm_blue, drawableId(homeHeader(main), R.id.rumuzIV));
        assertEquals(R.drawable.system_avm_white, drawableId(homeHeader(main), R.id.firstIV));

        // Leaving unchanged sends nothing and just closes.
        homeHeader(main).findViewById(R.id.rumuzUpdateRL).performClick();
        CommonActivity again = follow(main, CommonActivity.class);
        // Opening the editor again without changes leaves isNeedSave false.
        assertTrue(!((EditNickNameFragment) screen(again)).isNeedSave());
        again.onBackPressed();
        // The activity finishes synchronously with no looper wait, so no request runs before it
        // closes.
        assertTrue(again.isFinishing());
    }

    @Test
    public void signalStateShowsEveryPartitionWithItsState() {
        MainActivity main = signIn();
        // The garage is made the shown system before the state screen opens.
        homeHeader(main).findViewById(R.id.secondSystemRL).performClick();
        waitUntil(() -> text(homeHeader(main), R.id.nicknameTV).equals("Rumuz : Garaj"));
        homeHeader(main).findViewById(R.id.signalStateRL).performClick();
        CommonActivity common = follow(main, CommonActivity.class);
        assertTrue(screen(common) instanceof SignalStateFragment);
        ListView lv = common.findViewById(R.id.userListLV);
        // The list has four partitions, filled after the server answers.
        waitUntil(() -> lv.getAdapter().getCount() == 4);
        assertEquals("Ev - Daire", text(row(lv, 0), R.id.titleTV));
        assertEquals("Ev - Garaj", text(row(lv, 1), R.id.titleTV));
        // The first system is shown unlocked and the garage locked, each from its own state.
        assertEquals(R.drawable.ic_unlocked_padlock, drawableId(row(lv, 0), R.id.signalNoIV));
        assertEquals(R.drawable.ic_locked_padlock, drawableId(row(lv, 1), R.id.signalNoIV));
        // The shown system (the garage) keeps its own state.
        assertTrue(!LoginUser.getInstance().data.getSubscription().get(1).isSystemActiveLocal());
    }

    @Test
    public void zonesOfAPartitionAreListed() {
        MainActivity main = signIn();
        // Waits for the header before failNext, so the fault hits the zone screen's request and
        // not the home list's.
        homeHeader(main);
        // The network breaks off one of the screen's two first answers: that one only shows the
        // connection hint, the other lists the zones.
        server.failNext("getAlarmSystemZones", PronetServer.Fault.CUT_OFF);
        // The reset makes shownToastCount below count only this screen's toasts.
        ShadowToast.reset();
        homeHeader(main).findViewById(R.id.religionRL).performClick();
        CommonActivity common = follow(main, CommonActivity.class);
        assertTrue(screen(common) instanceof ZoneListFragment);
        ListView lv = common.findViewById(R.id.userListLV);
        // The list loads four zones while exactly one toast is shown, so only one of the two first
        // answers failed.
        waitUntil(() -> lv.getAdapter().getCount() == 4 && ShadowToast.shownToastCount() == 1);
        assertEquals("İnternet bağlantınızı kontrol ediniz.", lastToast());
        assertEquals("Giriş Kapısı", text(row(lv, 0), R.id.titleTV));
        // The zone number is compared after trim.
        assertEquals("4", text(row(lv, 3), R.id.zoneNoTV).trim());

        ((Spinner) common.findViewById(R.id.cats)).setSelection(2);
        // The count stays four, so the wait also checks the first title to be sure the new list
        // arrived.
        waitUntil(() -> lv.getAdapter().getCount() == 4 && text(row(lv, 0), R.id.titleTV).equals("Ana Giriş"));
        assertEquals("Sunucu Odası Isı", text(row(lv, 3), R.id.titleTV));
    }
}
