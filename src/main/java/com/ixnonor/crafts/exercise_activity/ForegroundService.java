/*
 * Runs as a foreground service whose notification shows the name from the "walkingName" extra
 * under the plan name stored as "categoryName". Tapping the notification reopens ExerciseActivity.
 * onCreate loads the preferences before any start command uses them, and each start with a
 * non-blank name builds the notification and calls startForeground. Below API 26 no notification
 * is posted and startForeground is not called.
 */
package com.ixnonor.crafts.exercise_activity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import learn.all.anime.drawing.R;

public class ForegroundService extends Service {

    SharedPreferences prefs;

    private void showNotification(Context context, String inputTitle) {

        try {

            // Falls back to "Your Plan" when no category name is stored.
            String title = prefs.getString("categoryName", "Your Plan");
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Intent notificationIntent = new Intent(context, ExerciseActivity.class);
            Log.d("walkingservice", "started : " + (inputTitle));
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |

                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
            // extras. FLAG_IMMUTABLE keeps the receiver from changing the intent, and apps
            // targeting API 31 or later must give a mutability flag.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            String NOTIFICATION_CHANNEL_ID = "102";
            // Channels exist only from API 26, and both building the notification and
            // startForeground sit inside this branch, so older versions get neither.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Notification", importance);
                notificationChannel.setDescription("Game Notifications");
                notificationChannel.enableLights(true);
                notificationChannel.setVibrationPattern(new long[]{200});
                notificationChannel.enableVibration(false);
                if (manager != null) {
                    // Creating a channel that already exists with the same ID only updates its
                    // name and description, so calling this on every start keeps the user's
                    // settings.
                    manager.createNotificationChannel(notificationChannel);
                    Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                            .setSmallIcon(R.drawable.workout_notify)
                            .setContentTitle(title)
                            .setContentText(inputTitle)
                            .setSound(soundUri)
                            .setContentIntent(pendingIntent)
                            .build();
                    // Uses id 1 each time, so a later start replaces the notification text instead
                    // of adding a second notification.
                    startForeground(1, notification);
                }
            }
        } catch (Exception e) {
            Log.d("Tokenmessage", "error : " + e.getMessage());
            e.printStackTrace();
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // Set before any onStartCommand, so showNotification finds prefs loaded.
        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String title = intent.getStringExtra("walkingName");
        Log.d("walkingprogress", "started inputTitle : " + (title));

        // A null or whitespace-only name skips the notification.
        if (title != null && !title.trim().equals("")) {
            showNotification(this, title);
        }
        // If the process is killed, the system does not recreate the service until it is started
        // again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
