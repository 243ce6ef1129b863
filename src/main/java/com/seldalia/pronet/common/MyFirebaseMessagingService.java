/*
 * Turns incoming Firebase Cloud Messaging data messages into in-app callbacks or system
 * notifications. onMessageReceived reads the title, body and type from the data map, along with a
 * nested additionalData JSON string. From that string it fills a FetchNotification with ids,
 * urlForMove and status buttons. Messages that also carry a notification payload are parsed but
 * not acted on here. If additionalData holds a token and both mobile endpoints,
 * setNotificationAssistbox handles the message; otherwise sendNotification does. Both play the
 * default sound, then hand the message to the first screen whose static isActive flag is set, or,
 * when none is, post a notification whose tap target isContainingLink and getLink choose.
 */
package com.seldalia.pronet.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.seldalia.pronet.R;
import com.seldalia.pronet.activities.BaseActivity;
import com.seldalia.pronet.activities.CommonActivity;
import com.seldalia.pronet.activities.LoginActivity;
import com.seldalia.pronet.activities.MainActivity;
import com.seldalia.pronet.activities.NotificationCenterActivity;
import com.seldalia.pronet.dialogs.ThreeBtnDialogActivity;
import com.seldalia.pronet.network.model.FetchNotification;
import com.seldalia.pronet.network.model.LoginUser;
import com.seldalia.pronet.network.model.StatusSelectionsData;
import com.seldalia.pronet.network.utilityclasses.PronetAppData;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    static final int SERVICE_JOB_ID = 50;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        String messageTitle="";
        String message="";
        String type="";
        String campaignid="";
        String imgurl = "";
        // Shared result object, filled from the payload below and passed to sendNotification
        // whichever branch of the routing runs.
        FetchNotification fetchNotification = new FetchNotification();

        String additionalData="";
        String token = "";
        String mobileServiceEndpoint = "";
        String mobileStorageEndpoint = "";

        Intent intent;


        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            // Each field is looked up under its lowercase key first, then under a capitalized one;
            // the title has a third fallback key. A value absent under every key becomes null,
            // replacing the empty-string default.
            messageTitle = remoteMessage.getData().get("alert");
            if (messageTitle == null) {
                messageTitle = remoteMessage.getData().get("Alert");
            }
            if (messageTitle == null) {
                messageTitle = remoteMessage.getData().get("messageTitle");
            }
            message = remoteMessage.getData().get("message");
            if (message == null) {
                message = remoteMessage.getData().get("Message");
            }
            type = remoteMessage.getData().get("type");
            if (type == null) {
                type = remoteMessage.getData().get("Type");
            }
            String urlForMove = remoteMessage.getData().get("urlForMove");
            if (urlForMove == null) {
                urlForMove = remoteMessage.getData().get("UrlForMove");
            }
            // urlForMove is stored as an empty string when absent, so for a data message
            // getUrlForMove is never null when sendNotification reads it.
            fetchNotification.setUrlForMove(urlForMove == null ? "" : urlForMove);

            // additionalData is a JSON string nested inside the data map; besides being parsed
            // below, it is passed unparsed to sendNotification and on to
            // PronetAppData.savePreferences.
            additionalData = remoteMessage.getData().get("additionalData");

            try {
                // The cart count on the LoginUser singleton is reset to zero for every data
                // message, before any parsing can fail.
                LoginUser.getInstance().mCartItemCount = 0;
            } catch (Exception ignored) {
            }

            try {
                // If additionalData is missing or not valid JSON, this constructor fails and the
                // outer catch skips everything below. fetchNotification then keeps only
                // urlForMove, and the token and endpoints stay empty, which sends the message down
                // the sendNotification path.
                JSONObject jsonObject = new JSONObject(additionalData);
                try {
                    // Each optional key is read in its own try, so a missing or mistyped key skips
                    // only that field and parsing continues.
                    token = jsonObject.getString("token");
                } catch (Exception ignored) {
                }
                try {
                    mobileStorageEndpoint = jsonObject.getString("mobileStorageEndpoint");
                } catch (Exception ignored) {
                }
                try {
                    mobileServiceEndpoint = jsonObject.getString("mobileServiceEndpoint");
                } catch (Exception ignored) {
                }
                try {
                    // campaign and img_url share one try. If campaign is absent, img_url is never
                    // read and imgurl stays empty, which later selects the text-only notification
                    // layout.
                    campaignid = jsonObject.getString("campaign");
                    imgurl = jsonObject.getString("img_url");
                } catch (Exception ignored) {
                }

                Long notificationId = 0L;
                try {
                    notificationId=jsonObject.getLong("notificationId");
                    fetchNotification.setId(notificationId);
                }catch (Exception e){}

                try {
                    // relatedData is an optional nested object; when it is missing, getJSONObject
                    // throws, the catch below absorbs it, and the company, subscription and
                    // partition ids stay unset.
                    JSONObject relatedData=jsonObject.getJSONObject("relatedData");
                    if (relatedData!=null){
                        Long companyId;
                        Long subscriptionId;
                        Long partitionId;
                        try {
                            companyId=relatedData.getLong("companyId");
                            fetchNotification.setCompanyId(companyId);
                        }catch (Exception e){}

                        try {
                            subscriptionId=relatedData.getLong("subscriptionId");
                            fetchNotification.setSubscriptionId(subscriptionId);

                        }catch (Exception e){}
                        try {
                            partitionId=relatedData.getLong("partitionId");
                            fetchNotification.setPartitionId(partitionId);

                        }catch (Exception e){}
                    }
                }catch (Exception ignored){}

                ArrayList<StatusSelectionsData> statusSelectionsDataArrayList = new ArrayList<>();
                try {
                    // Each element of buttons becomes one StatusSelectionsData, with Id, Name,
                    // TypeId and Action copied when present. An element that is not an object
                    // throws out of the loop; entries built before it are kept, because the list
                    // is still attached below.
                    JSONArray buttons = jsonObject.getJSONArray("buttons");
                    if (buttons!=null){
                        StatusSelectionsData statusSelectionsData;
                        JSONObject jsonObjectButton;

                            Long id;
                            String name;
                            Long typeId;
                            String action;

                        for(int i=0;i<buttons.length();i++){
                            statusSelectionsData=new StatusSelectionsData();
                            jsonObjectButton=buttons.getJSONObject(i);
                            try {
                                id=jsonObjectButton.getLong("Id");
                                statusSelectionsData.setId(id);
                            }catch (Exception e){}
                            try {
                                name=jsonObjectButton.getString("Name");
                                statusSelectionsData.setName(name);
                            }catch (Exception e){}
                            try {
                                typeId=jsonObjectButton.getLong("TypeId");
                                statusSelectionsData.setTypeId(typeId);
                            }catch (Exception e){}
                            try {
                                action=jsonObjectButton.getString("Action");
                                statusSelectionsData.setAction(action);
                            }catch (Exception e){}
                            statusSelectionsDataArrayList.add(statusSelectionsData);

                        }
                    }
                }catch (Exception ignored){}

                try {
                    // The message and button list are attached only when additionalData parsed,
                    // even if the list ended up empty.
                    fetchNotification.setMessage(message);
                    fetchNotification.setStatusSelectionsData(statusSelectionsDataArrayList);

                }catch (Exception ignored){}

            } catch (Exception ignored) {
            }

        }


        // Only handled here when the message has no notification payload.
        if(remoteMessage.getNotification()==null){


            intent = new Intent(getApplicationContext(), BaseActivity.class);

            // The assist-box path needs all three values non-empty. For example, a token with only
            // mobileServiceEndpoint set falls through to sendNotification. An absent or empty type
            // is sent as "0", and the badge count passed is always 0.
            if (token != null && !token.equals("") && mobileServiceEndpoint != null && !mobileServiceEndpoint.equals("") && mobileStorageEndpoint != null &&  !mobileStorageEndpoint.equals("") ) {
                    setNotificationAssistbox(message, messageTitle, token, mobileServiceEndpoint, mobileStorageEndpoint);
            }else {
                if (type != null && !type.equals("")) {

                    sendNotification(messageTitle, message, type, imgurl, campaignid, fetchNotification,additionalData,0);
                } else {
                    sendNotification(messageTitle, message, "0", imgurl, campaignid, fetchNotification,additionalData,0);

                }
            }

        }
    }


    public String msg_type;
    private NotificationManager mNotificationManager;
    /**
     * Every notification this service posts uses this id, so each new one replaces the one still
     * showing instead of stacking.
     */
    public static final int NOTIFICATION_ID = 1;
    /**
     * Written by isContainingLink as a side effect; it holds only the result of the most recent
     * check.
     */
    private boolean isContaingLink = false;

    /**
     * Delivers a message that carries assist-box credentials: it plays the sound, saves the
     * credentials, then notifies an active screen or posts a notification.
     */
    private void setNotificationAssistbox(String messageBody, String messageTitle, String token, String mobileServiceEndpoint, String mobileStorageEndpoint) {



        try {
            // The default notification sound plays before dispatch, even when a screen handles the
            // message in-app; any exception, for instance from a null Ringtone, is ignored.
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
            r.play();
        } catch (Exception e) {

        }

        // Saved before dispatch, so the token and endpoints are stored even when no screen is
        // listening and only a notification is shown.
        PronetAppData.savePreferencesAssist(this, token, mobileServiceEndpoint, mobileStorageEndpoint);

        // Screens are checked in a fixed order and only the first with isActive set gets the
        // callback. LoginActivity is included here but not in sendNotification.
        if (MainActivity.isActive) {
            MainActivity.notificationMessageListenerForAssistBox.OnNotificationMessageForAssistBox(this, token, mobileServiceEndpoint, mobileStorageEndpoint);
        } else if (CommonActivity.isActive) {
            CommonActivity.notificationMessageListenerForAssistBox.OnNotificationMessageForAssistBox(this, token, mobileServiceEndpoint, mobileStorageEndpoint);
        } else if (ThreeBtnDialogActivity.isActive) {
            ThreeBtnDialogActivity.notificationMessageListenerForAssistBox.OnNotificationMessageForAssistBox(this, token, mobileServiceEndpoint, mobileStorageEndpoint);
        } else if (NotificationCenterActivity.isActive) {
            NotificationCenterActivity.notificationMessageListenerForAssistBox.OnNotificationMessageForAssistBox(this, token, mobileServiceEndpoint, mobileStorageEndpoint);
        } else if (LoginActivity.isActive) {
            LoginActivity.notificationMessageListenerForAssistBox.OnNotificationMessageForAssistBox(this, token, mobileServiceEndpoint, mobileStorageEndpoint);
        } else {
            // No listening screen is active, so show a system notification

            Intent notificationIntent;
            // A body containing https opens the extracted link in a viewer app; any other body, or
            // none, opens LoginActivity. SINGLE_TOP and CLEAR_TOP are set only on the link intent.
            if (messageBody != null) {
                if (isContainingLink(messageBody)) {
                    notificationIntent = new Intent(Intent.ACTION_VIEW);
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    String link = getLink(messageBody);
                    notificationIntent.setData(Uri.parse(link));
                } else {
                    notificationIntent = new Intent(this, LoginActivity.class);
                }
            } else {
                notificationIntent = new Intent(this, LoginActivity.class);
            }


            // mNotificationManager must be assigned before callChannel, which uses it to register
            // the channel.
            mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    callChannel();
                }
            }
            PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // BigTextStyle lets a long body expand past one line when the notification is pulled
            // down.
            NotificationCompat.Builder bigNotifications = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_appicon)
                    .setContentTitle(messageTitle)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                    .setContentText(messageBody);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    bigNotifications.setChannelId("my_channel_01");

                }
            }
            bigNotifications.setContentIntent(contentIntent);

            // With a null body nothing is posted, though the sound has already played and the
            // credentials are saved.
            if (messageBody!=null){

                Notification bgNotification = bigNotifications.build();
                // FLAG_AUTO_CANCEL removes the notification once it is tapped.
                bgNotification.flags |= Notification.FLAG_AUTO_CANCEL;

                mNotificationManager.notify(NOTIFICATION_ID, bgNotification);

            }


        }
    }

    /**
     * Delivers an ordinary message. badgeCount goes to ShortcutBadger for the app icon, and the
     * only callers pass 0, so the icon badge count is set to 0.
     */
    private void sendNotification(String messageTitle, String messageBody, String type, String imageurl, String campaignid, FetchNotification fetchNotification,String additionalData,int badgeCount) {
        //If app is in foreground it captures the notification
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
            r.play();
        } catch (Exception ignored) {
        }

        if (fetchNotification.getUrlForMove() != null) {
            // urlForMove is copied onto the AppController singleton before dispatch, so it is set
            // whichever screen, if any, handles the message; an empty string overwrites an earlier
            // value.
            AppController.getInstance().urlForMove = fetchNotification.getUrlForMove();
        }

        // This uses the same first-active-screen order as setNotificationAssistbox, but without
        // LoginActivity. When LoginActivity is the only active screen, the message falls to the
        // notification branch.
        if (MainActivity.isActive) {
            MainActivity.notificationMessageListener.OnNotificationMessage(messageTitle, messageBody, type, campaignid, imageurl, fetchNotification,additionalData);
        } else if (CommonActivity.isActive) {
            CommonActivity.notificationMessageListener.OnNotificationMessage(messageTitle, messageBody, type, campaignid, imageurl, fetchNotification,additionalData);
        } else if (ThreeBtnDialogActivity.isActive) {
            ThreeBtnDialogActivity.notificationMessageListener.OnNotificationMessage(messageTitle, messageBody, type, campaignid, imageurl, fetchNotification,additionalData);
        } else if (NotificationCenterActivity.isActive) {
            NotificationCenterActivity.notificationMessageListener.OnNotificationMessage(messageTitle, messageBody, type, campaignid, imageurl, fetchNotification,additionalData);
        } else {
            // No listening screen is active, so store the data and show a system notification

            PronetAppData.savePreferences(this,messageTitle,messageBody,type,campaignid,imageurl,additionalData);

            // The savePreferences call just above runs only in this branch, so the message is
            // stored only when no screen took it live.
            Intent notificationIntent;
            if (messageBody != null) {
                if (isContainingLink(messageBody)) {
                    notificationIntent = new Intent(Intent.ACTION_VIEW);
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    String link = getLink(messageBody);
                    notificationIntent.setData(Uri.parse(link));
                } else {
                    notificationIntent = new Intent(this, LoginActivity.class);
                }
            } else {
                notificationIntent = new Intent(this, LoginActivity.class);
            }



            mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    callChannel();
                }
            }
            PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


            // The icon badge is set before the notification is built; applyNotification below
            // passes the same count again along with the built notification.
            ShortcutBadger.applyCount(getApplicationContext(), badgeCount);
            // imageurl is never null here, because onMessageReceived starts it as an empty string
            // and assigns it only from getString. A non-empty value selects the picture layout.
            if (imageurl.length() > 0) {

                // text and image both
                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();

                try {
                    // The image is fetched from the URL and decoded right here, before posting. If
                    // the download or decoding fails, the exception is swallowed and the
                    // notification is still posted without a picture.
                    bigPictureStyle.bigPicture(BitmapFactory.decodeStream((InputStream) new URL(imageurl).getContent()));
                } catch (Exception ignored) {


                }
                // setStyle is called twice and the builder keeps the later BigPictureStyle, so the
                // expanded view shows the picture rather than the long text.
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_appicon)
                        .setContentTitle(messageTitle)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                        .setContentText(messageBody)
                        .setStyle(bigPictureStyle);

                notificationBuilder.setContentIntent(contentIntent);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        notificationBuilder.setChannelId("my_channel_01");
                    }
                }

                // As in the text-only branch, a null body means nothing is posted, though the
                // badge count was already applied.
                if(messageBody!=null){
                Notification notification = notificationBuilder.build();
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                ShortcutBadger.applyNotification(getApplicationContext(), notification, badgeCount);
                mNotificationManager.notify(NOTIFICATION_ID, notification);}

            } else {
                //only text
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_appicon)
                        .setContentTitle(messageTitle)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                        .setContentText(messageBody);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        notificationBuilder.setChannelId("my_channel_01");
                    }
                }
                notificationBuilder.setContentIntent(contentIntent);

                if(messageBody!=null) {
                    Notification bgNotification = notificationBuilder.build();
                    bgNotification.flags |= Notification.FLAG_AUTO_CANCEL;

                    // applyNotification also attaches the badge count to the notification itself,
                    // for launchers that read the count from there.
                    ShortcutBadger.applyNotification(getApplicationContext(), bgNotification, badgeCount);

                    mNotificationManager.notify(NOTIFICATION_ID, bgNotification);
                }

            }


        }
    }

    /**
     * Registers channel my_channel_01 with high importance. It is called before every post on
     * Android O and later; re-creating an existing channel id does not reset the importance
     * already set for it.
     */
    private void callChannel() {
                NotificationChannel mChannel = new NotificationChannel("my_channel_01",
                        "PRonet Online",
                        NotificationManager.IMPORTANCE_HIGH);

                mNotificationManager.createNotificationChannel(mChannel);
    }
    private boolean isContainingLink(String str) {
        if (str.contains("https")) {
            isContaingLink = true;
        } else {
            isContaingLink = false;
        }
        return isContaingLink;
    }
    private String getLink(String str){
        String link="";
        String[] arrOfStr = str.split("https");
       if(arrOfStr.length>1){
           link="https"+arrOfStr[1].split("\\s")[0];
       }else{
           link="https://"+arrOfStr[0];
       }
        return link;
    }

}
