/*
 * Feeds data messages straight to the messaging service and checks the notification it posts. The
 * checks cover the title, the picture, the intent that opens SplashScreen with the decoded link,
 * the preference and permission that stop posting, the channel picked from the link, and the id
 * taken from the message or the time. A message with an image is posted only after the image load
 * ends, so those checks poll with await. A message without one is posted before onMessageReceived
 * returns.
 */
package com.ixnonor.crafts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.google.firebase.messaging.RemoteMessage;
import com.ixnonor.crafts.activity.SplashScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowNotificationManager notifications = shadowOf(manager);
    private MyFirebaseMessagingService service;

    @Before
    public void setUp() {
        // As MainActivity leaves things: its channels made and the permission granted.
        manager.createNotificationChannel(new NotificationChannel("Others", "Others", NotificationManager.IMPORTANCE_DEFAULT));
        manager.createNotificationChannel(new NotificationChannel("BeautyTips", "BeautyTips", NotificationManager.IMPORTANCE_DEFAULT));
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Built through Robolectric so the service's onCreate runs before any message arrives.
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    /**
     * Arguments alternate key and value; an odd count reads past the end of the array.
     */
    private static RemoteMessage message(String... keysAndValues) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("sender@fcm.googleapis.com");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            builder.addData(keysAndValues[i], keysAndValues[i + 1]);
        }
        return builder.build();
    }

    /** The notification posted under id, waiting for Glide's fetch from the stand-in server. */
    private Notification await(int id) throws InterruptedException {
        // Runs up to 200 rounds of idling plus 50 ms of real time. It returns null if nothing was
        // posted, so the caller then fails on the field it reads.
        for (int i = 0; i < 200 && notifications.getNotification(id) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return notifications.getNotification(id);
    }

    @Test
    public void pushedMessagePostsNotificationThatOpensItsLink() throws Exception {
        // The link arrives percent-encoded, and the intent must carry it decoded.
        service.onMessageReceived(message("link", "https%3A%2F%2Fcontent.example%2Farticle%2F12", "title", "New lesson",
                "body", "Draw eyes", "id", "7", "image", "https://content.example/img/workout.png"));
        Notification posted = await(7);
        assertEquals("New lesson", posted.extras.getString(Notification.EXTRA_TITLE));
        // A picture extra means the image loaded and was attached to the notification.
        assertNotNull(posted.extras.get(Notification.EXTRA_PICTURE));
        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(SplashScreen.class.getName(), open.getComponent().getClassName());
        assertEquals("https://content.example/article/12", open.getStringExtra("link"));

        // With notification set to false, message 8 must post nothing.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("notification", false).commit();
        service.onMessageReceived(message("link", "https://videos.example/watch?v=1", "title", "Off", "id", "8"));
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("notification", true).commit();
        // The preference is back on but the permission is withdrawn, so message 9 must post
        // nothing either.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        service.onMessageReceived(message("link", "https://videos.example/watch?v=1", "title", "Denied", "id", "9"));
        // Runs anything still queued, so a late post would be counted.
        shadowOf(Looper.getMainLooper()).idle();
        // Only message 7 was posted.
        assertEquals(1, notifications.size());
    }

    @Test
    public void channelFollowsTheLinkAndIdFallsBackToTheTime() {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // Each case is a link, an id and the expected channel. A video link with id 0 goes to
        // Others, and an article link with no id goes to BeautyTips. Both cases expect a
        // time-based id, so 0 counts as no id.
        String[][] cases = {{"https://videos.example/watch?v=1", "0", "Others"}, {"https://content.example/article/3", null, "BeautyTips"}};
        for (String[] c : cases) {
            // Cleared each round so the active list holds only this case's notification.
            manager.cancelAll();
            service.onMessageReceived(c[1] == null ? message("link", c[0], "title", "T") : message("link", c[0], "title", "T", "id", c[1]));
            StatusBarNotification[] active = notifications.getActiveNotifications();
            assertEquals(1, active.length);
            assertEquals(c[2], active[0].getNotification().getChannelId());
            // ddHHmmss of the time the message came in.
            assertEquals(today, active[0].getId() / 1000000);
        }
    }

    @Test
    public void imageUrlIsCutAtTheQuestionMark() throws Exception {
        // The query is not valid in a URL, so only the cut address loads the picture.
        service.onMessageReceived(message("link", "https://videos.example/watch?v=1", "id", "21",
                "image", "https://content.example/img/plan.png?w=%zz"));
        assertNotNull(await(21).extras.get(Notification.EXTRA_PICTURE));
        // An image that fails still gets the plain notification.
        service.onMessageReceived(message("link", "https://videos.example/watch?v=1", "id", "22",
                "image", "https://content.example/img/missing.png"));
        assertNull(await(22).extras.get(Notification.EXTRA_PICTURE));
    }
}
