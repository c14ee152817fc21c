/*
 * Turns incoming Firebase data messages into a notification. onMessageReceived drops a message
 * when notifications are switched off in FlagStore, when it has no type, or when the app's version
 * code lies outside the optional minver/maxver range. It then builds an intent for the type and
 * passes it to showNotification, which creates the channel on Android 8 and later and posts the
 * notification under one fixed id.
 */
package com.cydatra.classic.system;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import app.settings.AppUtils;
import app.settings.FlagStore;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.cydatra.classic.R;
import com.cydatra.classic.activity.SplashActivity;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    private int getNotificationIcon() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        }
        return R.mipmap.ic_launcher;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (!FlagStore.readUseNotification(this)) {
            return ;
        }
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Only the data payload is read; a missing title stays null and goes to the notification
        // as is.
        Map<String, String> extras = remoteMessage.getData();
        String msgType = extras.get("type");
        String title = extras.get("title");
        String msg = extras.get("message");
        String sMinVer = extras.get("minver");
        String sMaxVer = extras.get("maxver");
        String link = extras.get("link");

        int versionCode = AppUtils.getAppVersionCode(getApplicationContext());
        int iMinVer = 0;
        int iMaxVer = 0;

        if (msgType == null || msgType.isEmpty()) {
            return ;
        }
        if (msg == null) {
            msg = "";
        }

        if (sMinVer == null) {
            sMinVer = "";
        }
        if (sMaxVer == null) {
            sMaxVer = "";
        }
        if (link == null) {
            link = "";
        }

        // A value that is not a number resets both bounds to 0, so minver "abc" with maxver "50"
        // leaves the message unfiltered by version.
        try {
            iMinVer = (!sMinVer.isEmpty()) ? Integer.parseInt(sMinVer) : 0;
            iMaxVer = (!sMaxVer.isEmpty()) ? Integer.parseInt(sMaxVer) : 0;
        } catch (Exception e){
            iMinVer = 0;
            iMaxVer = 0;
        }

        // Skip if the App version is below the minimum version
        if (iMinVer > 0 && versionCode < iMinVer) {
            return ;
        }

        // Skip if the App version is above the maximum version
        if (iMaxVer > 0 && versionCode > iMaxVer) {
            return ;
        }

        Log.d(TAG, "MsgType: " + msgType);
        // Type matching ignores case; a type not listed here posts nothing.
        if (msgType.equalsIgnoreCase("APPOPEN")) {
            showSplashNotification(title, msg);
        } else if (msgType.equalsIgnoreCase("PAGEOPEN")) {

        } else if (msgType.equalsIgnoreCase("OUTLINK")) {
            // OUTLINK needs a link; tapping the notification opens it through ACTION_VIEW in
            // whatever app handles the URI.
            if (link.isEmpty()) {
                return ;
            }

            Uri uriLink = Uri.parse(link);
            Intent newIntent = new Intent(Intent.ACTION_VIEW, uriLink);
            showNotification(title, msg, newIntent);
        }
    }

    private void showSplashNotification(String title, String msg) {
        Intent newIntent = new Intent(this, SplashActivity.class);

        showNotification(title, msg, newIntent);
    }

    private void showNotification(String title, String msg, Intent newIntent) {
        newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 is shared by every notification; FLAG_ONE_SHOT makes the pending intent
        // usable only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, newIntent, PendingIntent.FLAG_ONE_SHOT);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        String notificationChannel_id = "";
        notificationChannel_id = getResources().getString(R.string.notification_channel_id);

        String strChannelName =  getResources().getString(R.string.notification_channel_name);

        NotificationCompat.Builder notificationBuilder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not add a second one, so this can
            // run on every message.
            NotificationChannel notificationChannel = new NotificationChannel(notificationChannel_id, strChannelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);

            notificationBuilder = new NotificationCompat.Builder(this, notificationChannel.getId());
        } else {
            notificationBuilder = new NotificationCompat.Builder(this, notificationChannel_id);
        }
        notificationBuilder.setSmallIcon(getNotificationIcon());
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(msg);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSound(defaultSoundUri);
        notificationBuilder.setContentIntent(pendingIntent);


        // The fixed id 1221 makes each new message replace the previous notification instead of
        // stacking beside it.
        notificationManager.cancel(1221);
        notificationManager.notify(1221, notificationBuilder.build());

    }
}
