/*
 * Tests the engagement features of a signed-in app: campaign banners and their detail, push
 * messages, the notification center with its badge, product ads with their purchase requests, the
 * video call offer and the chat-bot banner. Most tests sign in, act on the home header or a pushed
 * message, follow the started activity, and then check the server's recorded views, answers,
 * purchases and notification records. push feeds a RemoteMessage straight into the app's Firebase
 * messaging service. This lets a test choose which screens are active when a message arrives, by
 * setting their isActive flags or moving an ActivityController through its life.
 */
package com.seldalia.pronet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.seldalia.pronet.activities.CommonActivity;
import com.seldalia.pronet.activities.MainActivity;
import com.seldalia.pronet.activities.NotificationCenterActivity;
import com.seldalia.pronet.adapter.AdPagerAdapter;
import com.seldalia.pronet.dialogs.AdWithoutVideoActivity;
import com.seldalia.pronet.dialogs.ThreeBtnDialogActivity;
import com.seldalia.pronet.dialogs.YouTubePlayerActivity;
import com.seldalia.pronet.fragments.CampaignDetailFragment;
import com.seldalia.pronet.fragments.NotificationFragment;
import com.seldalia.pronet.network.model.LoginUser;

import java.util.List;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import com.google.firebase.messaging.RemoteMessage;
import com.seldalia.pronet.common.MyFirebaseMessagingService;
import com.seldalia.pronet.dialogs.PopUpCampaignActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import org.junit.Test;

public class EngagementJobsTest extends AppTestBase {

    /**
     * Unlike the alarm-systems helper, this does not wait: it returns null before position 0 is
     * laid out, so callers test for null inside waitUntil.
     */
    private static View homeHeader(MainActivity main) {
        RecyclerView rv = main.findViewById(R.id.recyclerview);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(0);
        return holder == null ? null : holder.itemView;
    }

    @Test
    public void campaignBannersOpenTheDetailAndRecordTheViewAndTheAnswer() {
        MainActivity main = signIn();
        waitUntil(() -> homeHeader(main) != null
                && homeHeader(main).findViewById(R.id.banner_container).getVisibility() == View.VISIBLE);
        // The server sends three campaigns, which the banner pager shows as pages.
        assertEquals(3, LoginUser.getInstance().campaigns.size());
        ViewPager pager = homeHeader(main).findViewById(R.id.banner_container);
        assertTrue(pager.getAdapter() instanceof AdPagerAdapter);

        // The second banner page opens the second campaign's detail.
        pager.setCurrentItem(1);
        // This is the tag FragmentPagerAdapter gives its page fragments: "android:switcher:", the
        // pager's view id, a colon and the position. Position 1 is the second page.
        String tag = "android:switcher:" + R.id.banner_container + ":1";
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null
                && main.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        View shown = main.getSupportFragmentManager().findFragmentByTag(tag).getView();
        shown.findViewById(R.id.bannerBtn).performClick();
        CommonActivity common = follow(main, CommonActivity.class);
        CampaignDetailFragment detail = (CampaignDetailFragment)
                common.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        // The second page carries campaign 9102.
        assertEquals(9102L, (long) detail.getCampaign().getCampaignId());
        assertTrue(((TextView) common.findViewById(R.id.infoTV)).getText().toString()
                .contains("bir aylık hizmet bedeli"));
        // Opening the detail makes the app record exactly one view with the server.
        waitUntil(() -> server.service().campaignViews().size() == 1);
        assertEquals(9102, server.service().campaignViews().get(0).get("CampaignId").getAsLong());

        // contBtn sends the positive answer, which the server records and the app acknowledges
        // with a toast.
        common.findViewById(R.id.contBtn).performClick();
        waitUntil(() -> server.service().campaignResults().size() == 1);
        waitUntil(() -> lastToast().startsWith("İlginiz için teşekkür ederiz."));
        JsonObject result = server.service().campaignResults().get(0);
        assertEquals(9102, result.get("CampaignId").getAsLong());
        // IsPossitive is the field name as the server stores it.
        assertTrue(result.get("IsPossitive").getAsBoolean());
    }

    @Test
    public void bannersAndTheCampaignDetailKeepTheirCampaignWhenMadeAnew() {
        MainActivity first = signIn();
        waitUntil(() -> homeHeader(first) != null
                && homeHeader(first).findViewById(R.id.banner_container).getVisibility() == View.VISIBLE);
        // The system makes the home screen anew (a configuration change); the second page keeps its campaign.
        MainActivity main = (MainActivity) remade(lastController).get();
        String tag = "android:switcher:" + R.id.banner_container + ":1";
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null
                && main.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        main.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.bannerBtn).performClick();
        // The detail is followed only so that lastController points at it for the second remade.
        follow(main, CommonActivity.class);
        CommonActivity common = (CommonActivity) remade(lastController).get();
        // Every fragment in the remade detail is cast to CampaignDetailFragment, so any other
        // fragment there would fail the test with ClassCastException.
        for (androidx.fragment.app.Fragment f : common.getSupportFragmentManager().getFragments()) {
            assertEquals(9102L, (long) ((CampaignDetailFragment) f).getCampaign().getCampaignId());
        }
    }

    @Test
    public void aNotificationAboutOneSystemOpensTechnicalServicesWithEverySystem() {
        MainActivity main = signIn();
        // A type 1 push with two buttons; the second has the TechnicalService action, and the
        // related data names another system than the one shown on the home screen.
        push(java.util.Map.of("message", "Ofis sisteminiz için teknik servis randevunuz oluşturuldu.", "type", "1",
                "additionalData", "{\"notificationId\":70002,\"relatedData\":{\"companyId\":3102,"
                        + "\"subscriptionId\":50012,\"partitionId\":700121},\"buttons\":["
                        + "{\"Id\":1,\"Name\":\"Tamam\",\"TypeId\":1,\"Action\":\"\"},"
                        + "{\"Id\":2,\"Name\":\"Randevuyu göster\",\"TypeId\":2,\"Action\":\"TechnicalService\"}]}"));
        ThreeBtnDialogActivity dialog = follow(main, ThreeBtnDialogActivity.class);
        // otherBtn is the dialog's action button; it opens the technical-services screen.
        dialog.findViewById(R.id.otherBtn).performClick();
        CommonActivity common = follow(dialog, CommonActivity.class);
        android.widget.Spinner systems = common.findViewById(R.id.cats);
        // The spinner lists all four systems and preselects the one the push refers to.
        assertEquals(4, systems.getAdapter().getCount());
        assertEquals("Ofis - Levent", systems.getSelectedItem());
    }

    @Test
    public void notificationCenterListsActsDeletesAndClearsWithTheBadge() {
        MainActivity main = signIn();
        // Two of the three seed notifications are unread.
        waitUntil(() -> LoginUser.getInstance().mCartItemCount == 2);
        TextView badge = main.findViewById(R.id.cart_badge);
        waitUntil(() -> ((TextView) main.findViewById(R.id.cart_badge)).getVisibility() == View.VISIBLE);
        assertEquals("2", ((TextView) main.findViewById(R.id.cart_badge)).getText().toString());

        ((View) main.findViewById(R.id.cart_badge).getParent()).performClick();
        NotificationCenterActivity center = follow(main, NotificationCenterActivity.class);
        ListView list = center.findViewById(R.id.listViewNoti);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);

        // An action on the first (newest) one.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ThreeBtnDialogActivity dialog = follow(center, ThreeBtnDialogActivity.class);
        assertEquals("Ev sisteminizde hırsız alarmı alındı. Evde misiniz?",
                ((TextView) dialog.findViewById(R.id.detailTV)).getText().toString());
        dialog.findViewById(R.id.otherBtn).performClick();
        // lastToastOrNull may be null, so the literal is the receiver of equals.
        waitUntil(() -> "Yanıtınız kaydedildi.".equals(lastToastOrNull()));
        JsonObject first = notification(70001);
        assertTrue(first.get("IsReaded").getAsBoolean());
        // After the answer the server marks the notification read and sets its Status to 2.
        assertEquals(2, first.get("Status").getAsLong());

        // Swipe-delete of the third one, then clear all.
        NotificationFragment fragment = (NotificationFragment)
                center.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        // setNotification(2) stands for the swipe-delete of the third row.
        fragment.setNotification(2);
        // The wait holds until the server marks 70003 deleted and the list drops to two.
        waitUntil(() -> notification(70003).has("_Deleted") && list.getAdapter().getCount() == 2);
        // deleteBtn clears all; the list empties and the remaining notification is marked deleted
        // on the server.
        center.findViewById(R.id.deleteBtn).performClick();
        waitUntil(() -> list.getAdapter().getCount() == 0);
        assertEquals("Tüm bildirimleriniz silindi.", lastToast());
        assertTrue(notification(70002).has("_Deleted"));
        assertEquals(0, LoginUser.getInstance().mCartItemCount);

        // Opened again and left at once: the list that arrives after it closed is taken quietly.
        ((View) main.findViewById(R.id.cart_badge).getParent()).performClick();
        // The center is built and destroyed before its list answer arrives.
        Robolectric.buildActivity(NotificationCenterActivity.class, nextStarted(main, NotificationCenterActivity.class))
                .setup().pause().stop().destroy();
        // -1 cannot come from a count, so the wait below passes only when the late answer sets the
        // count again without error.
        LoginUser.getInstance().mCartItemCount = -1;
        waitUntil(() -> LoginUser.getInstance().mCartItemCount == 0);
    }

    @Test
    public void notificationCenterBroughtBackWithoutASessionIsNotBlocked() {
        // Android brings the notification center back after it ended the app's process: no one is
        // signed in, and no loading dialog waits for an answer that never comes.
        NotificationCenterActivity center = Robolectric.buildActivity(NotificationCenterActivity.class).setup().get();
        // A center brought back without a session shows no dialog when built.
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() == null);
        center.findViewById(R.id.deleteBtn).performClick();
        // Pressing delete without a session also shows none.
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() == null);
    }

    @Test
    public void productAdsEndInADevicePurchase() {
        // The server sends two products without a description; the plus camera has a video.
        server.service().change(EMAIL, c -> {
            JsonObject products = c.getAsJsonObject("ProductDescription");
            products.getAsJsonObject("Kameram").remove("Desc");
            products.getAsJsonObject("PlusVideo").remove("Desc");
            products.getAsJsonObject("PlusVideo").addProperty("VideoUrl", "plusvideo01");
        });
        MainActivity main = signIn();
        waitUntil(() -> homeHeader(main) != null && homeHeader(main).findViewById(R.id.kameramIV) != null);
        // The Kameram ad has no video: the image popup.
        homeHeader(main).findViewById(R.id.kameramIV).performClick();
        // The Kameram product has no VideoUrl, so its ad opens AdWithoutVideoActivity.
        AdWithoutVideoActivity ad = follow(main, AdWithoutVideoActivity.class);
        assertEquals("KAMERAM", ((TextView) ad.findViewById(R.id.titleTV)).getText().toString());
        ad.findViewById(R.id.contBtn).performClick();
        // A successful request closes the popup and shows the request toast.
        waitUntil(() -> ad.isFinishing());
        assertEquals("Talebiniz alınmıştır. Müşteri temsilcimiz en kısa sürede sizinle iletişime geçecektir.", lastToast());

        // The same product again: the server refuses a second open request and the popup stays.
        homeHeader(main).findViewById(R.id.kameramIV).performClick();
        AdWithoutVideoActivity again = follow(main, AdWithoutVideoActivity.class);
        again.findViewById(R.id.contBtn).performClick();
        // The second request for the same product is refused, and the popup stays open.
        waitUntil(() -> "Bu ürün için talebiniz zaten alınmıştır.".equals(lastToastOrNull()));
        assertTrue(!again.isFinishing());

        // A product with a video: the player, then the purchase. Leaving the player while the
        // purchase runs takes its spinner away with it.
        homeHeader(main).findViewById(R.id.plusIV).performClick();
        ActivityController<YouTubePlayerActivity> player =
                Robolectric.buildActivity(YouTubePlayerActivity.class, nextStarted(main, YouTubePlayerActivity.class)).setup();
        player.get().findViewById(R.id.contBtn).performClick();
        // The purchase spinner is shown at once on click, before any answer.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        player.pause();
        // Pausing the player dismisses its spinner.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Two purchases are recorded: the first Kameram request and the PlusVideo one. The refused
        // second request adds none.
        waitUntil(() -> server.service().purchases().size() == 2);
        List<JsonObject> purchases = server.service().purchases();
        assertEquals("KAMERAM", purchases.get(0).get("Device").getAsString());
        // Both purchases carry the shown system's subscription id, 50011.
        assertEquals(50011, purchases.get(0).get("SubscriptionId").getAsLong());
        assertEquals("PLUSVIDEO", purchases.get(1).get("Device").getAsString());
        assertEquals(50011, purchases.get(1).get("SubscriptionId").getAsLong());
    }

    private static void push(java.util.Map<String, String> data) {
        // setupService builds the service through its lifecycle; the message is then passed
        // straight to onMessageReceived, with no delivery through Firebase.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        RemoteMessage.Builder message = new RemoteMessage.Builder("pronet@fcm.googleapis.com");
        // Each map entry becomes one data key of the message.
        data.forEach(message::addData);
        service.onMessageReceived(message.build());
    }

    @Test
    public void pushMessagesNotifyOrOpenThePopupTheirTypeAsksFor() {
        // Screens of earlier tests in this process are gone: none listens.
        MainActivity.isActive = false;
        CommonActivity.isActive = false;
        ThreeBtnDialogActivity.isActive = false;
        NotificationCenterActivity.isActive = false;
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A message with a link opens the link when its notification is tapped.
        push(java.util.Map.of("alert", "Pronet", "message", "Yeni sürümü indirin: https://pronet.example/indir ve kurun.", "type", "5"));
        // The tap action is read from the notification's PendingIntent through Robolectric's
        // shadow.
        Intent tap = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        // The link is cut out of the message text, ending where the space follows it.
        assertEquals("https://pronet.example/indir", tap.getDataString());

        push(java.util.Map.of("alert", "Pronet", "message", "Aylık hizmet faturanız oluşturuldu.", "type", "5"));
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        // After the second type 5 push only one notification remains, and it holds the newer text.
        assertEquals(1, shown.size());
        assertEquals("Aylık hizmet faturanız oluşturuldu.",
                shadowOf(shown.get(0)).getContentText().toString());

        // Signing in shows the stored message of type 5, whose OK opens its tab, and clears it.
        MainActivity main = signIn();
        android.app.Dialog stored = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.findViewById(R.id.popupDescTV) != null).findFirst().get();
        assertEquals("Aylık hizmet faturanız oluşturuldu.",
                ((TextView) stored.findViewById(R.id.popupDescTV)).getText().toString());
        stored.findViewById(R.id.sessionTimeOutDialogOkTV).performClick();
        // The dialog's OK moves the main pager to page 2.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        // After OK the stored message is cleared.
        assertEquals("", com.seldalia.pronet.network.utilityclasses.PronetAppData.getMessageNot(main));

        // With the app open, a notification with answers opens the popup; an answer with an
        // action goes to its screen and is recorded.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        main = home.get();
        push(java.util.Map.of("message", "Ev sisteminizde hırsız alarmı alındı. Evde misiniz?", "type", "1",
                "additionalData", "{\"notificationId\":70001,\"relatedData\":{\"companyId\":3101,"
                        + "\"subscriptionId\":50011,\"partitionId\":700111},\"buttons\":["
                        + "{\"Id\":1,\"Name\":\"Evet, yanlış alarm\",\"TypeId\":1,\"Action\":\"\"},"
                        + "{\"Id\":2,\"Name\":\"Hareketleri göster\",\"TypeId\":2,\"Action\":\"SignalReport\"}]}"));
        ThreeBtnDialogActivity dialog = follow(main, ThreeBtnDialogActivity.class);
        Button other = dialog.findViewById(R.id.otherBtn);
        assertEquals("Hareketleri göster", other.getText().toString());
        other.performClick();
        // The action button starts CommonActivity with SignalReportFragment as its FRAGMENTNAME.
        Intent next = shadowOf(dialog).getNextStartedActivity();
        assertEquals("SignalReportFragment", next.getStringExtra("FRAGMENTNAME"));
        // The answer with an action is also recorded: the notification's Status becomes 2.
        waitUntil(() -> notification(70001).get("Status").getAsLong() == 2);

        // A plain message while the popup is in front opens its own popup; no spinner stays behind.
        home.pause();
        push(java.util.Map.of("message", "Bakım ekibimiz yarın geliyor.", "type", "0"));
        // The type 0 message is started from the popup as another ThreeBtnDialogActivity.
        assertEquals(ThreeBtnDialogActivity.class.getName(),
                shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
        // No spinner is left showing after that start.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        home.resume();

        // A campaign push (type 19) opens the campaign popup, which records the view and the answer.
        push(java.util.Map.of("message", "Kameram'a geçin", "type", "19",
                "additionalData", "{\"campaign\":\"9101\",\"img_url\":\"\"}"));
        ActivityController<PopUpCampaignActivity> campaign =
                Robolectric.buildActivity(PopUpCampaignActivity.class, nextStarted(main, PopUpCampaignActivity.class)).setup();
        PopUpCampaignActivity popup = campaign.get();
        assertTrue(((TextView) popup.findViewById(R.id.infoTV)).getText().toString().contains("ilk ay ücretsiz"));
        waitUntil(() -> server.service().campaignViews().size() == 1);
        assertEquals(9101, server.service().campaignViews().get(0).get("CampaignId").getAsLong());
        // closeBtn sends the negative answer, checked by IsPossitive being false below.
        popup.findViewById(R.id.closeBtn).performClick();
        // Pausing the campaign popup dismisses its spinner while the answer is still sent.
        campaign.pause();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        waitUntil(() -> server.service().campaignResults().size() == 1);
        assertTrue(!server.service().campaignResults().get(0).get("IsPossitive").getAsBoolean());
    }

    @Test
    public void aVideoCallPushAfterTheNotificationCenterIsOfferedOnTheHomeScreen() {
        signIn();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        // The notification center is opened and left with Back.
        waitUntil(() -> main.findViewById(R.id.cart_badge) != null);
        ((View) main.findViewById(R.id.cart_badge).getParent()).performClick();
        // Home is paused before the center is built, matching the order in which a device switches
        // screens.
        home.pause();
        ActivityController<NotificationCenterActivity> center = Robolectric.buildActivity(
                NotificationCenterActivity.class, nextStarted(main, NotificationCenterActivity.class)).setup();
        ListView list = center.get().findViewById(R.id.listViewNoti);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        center.get().onBackPressed();
        // The center pauses, home resumes and only then does the center stop and get destroyed, as
        // when Back returns to the home screen.
        center.pause();
        home.resume();
        center.stop().destroy();

        // A push with a token and endpoints and no type stands for a video call and ends in an
        // AlertDialog offer.
        push(java.util.Map.of("alert", "Görüntülü görüşme", "message", "Temsilciniz sizi arıyor", "additionalData",
                "{\"token\":\"t1\",\"mobileServiceEndpoint\":\"e1\",\"mobileStorageEndpoint\":\"s1\"}"));
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The offer is shown on the home screen, not on the notification center that was left.
        android.app.AlertDialog offer = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        Context owner = offer.getContext();
        // The dialog's context may be wrapped more than once, so it is unwrapped until an Activity
        // is found.
        while (!(owner instanceof android.app.Activity)) {
            owner = ((android.content.ContextWrapper) owner).getBaseContext();
        }
        // The offer must be owned by the home screen, not by the notification center that was
        // left.
        assertTrue(owner == main);
        offer.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button starts the call activity with the push's token as its accessToken
        // extra.
        assertEquals("t1", nextStarted(main, com.peltaro.assistbox.AssistBoxActivity.class).getStringExtra("accessToken"));
    }

    @Test
    public void chatBotBannerOpensWhatsAppOrSaysItIsMissing() {
        MainActivity main = signIn();
        waitUntil(() -> main.findViewById(R.id.cbotRL) != null);
        View cbot = main.findViewById(R.id.cbotRL);
        // The security-key check answers false for this customer: the banner stays hidden.
        assertEquals(View.GONE, cbot.getVisibility());

        cbot.performClick();
        assertEquals("Telefonunuzda WhatsApp yüklü değil", lastToast());

        android.content.pm.PackageInfo whatsApp = new android.content.pm.PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // Registering the package in Robolectric's package manager makes the app's install check
        // succeed.
        shadowOf(main.getPackageManager()).installPackage(whatsApp);
        cbot.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The chat link carries a fixed phone number and a URL-encoded greeting.
        assertEquals("https://api.whatsapp.com/send?phone=5550100&text=Merhabalar%2C+yard%C4%B1mc%C4%B1+olabilir+misiniz%3F",
                open.getDataString());
    }

    private JsonObject notification(long id) {
        // Searches the server's stored notifications for the given Id; it returns null when none
        // matches, and callers would then fail on a NullPointerException.
        for (com.google.gson.JsonElement e : server.service().customer(EMAIL).getAsJsonArray("_Notifications")) {
            if (e.getAsJsonObject().get("Id").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Unlike lastToast in the base class, this returns null when no toast was shown.
     */
    private static String lastToastOrNull() {
        CharSequence text = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        return text == null ? null : text.toString();
    }
}
