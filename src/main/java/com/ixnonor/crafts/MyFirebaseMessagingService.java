/*
 * Receives push messages, decides from the message's data map whether to post a system
 * notification, and builds that notification, optionally with a downloaded picture.
 * onMessageReceived stores the raw data string in the package-named SharedPreferences and calls
 * showNotification only when the data has a link key, the notification preference is on and the
 * posting permission is granted. showNotification reads title, body, link, id and flags from the
 * payload, picks a channel and prepares a tap intent into the splash activity. It then either
 * posts a plain notification at once or hands the image URL to Glide and posts from the load
 * callbacks. The two bitmap helpers mask a loaded image to a circle or a rounded rectangle and
 * recycle their input, which is why callers hand them copies.
 */
package com.ixnonor.crafts;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ixnonor.crafts.activity.SplashScreen;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import learn.all.anime.drawing.R;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Holds the bitmap Glide delivers; it is assigned in onResourceReady and read there to choose
     * between the picture and plain notification builds.
     */
    Bitmap notificationImage = null;

    // Token upload is not implemented
    private void sendRegistrationToServer(String token) {
        return;
    }

    /**
     * Crops the centre square of the bitmap, sized by its shorter side, and masks it to a circle
     * on a transparent ARGB_8888 canvas. For a 200x100 input the source square spans x 50..150, y
     * 0..100 and the radius is 50. The input is recycled, so callers pass a copy; any exception
     * makes the method return null.
     */
    private Bitmap toCircleBitmap(Bitmap bitmap){
        Bitmap bmp=null;
        try
        {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int left;
            int top;
            Rect srcRect;
            Rect dstRect;
            float circleRadius;

            // Wide images are trimmed equally from left and right, tall or square ones from top
            // and bottom; the integer division drops an odd leftover pixel, so a 201x100 input
            // starts its crop at x 50.
            if (width > height)
            {
                bmp = Bitmap.createBitmap(height , height , Bitmap.Config.ARGB_8888);
                left = (width-height)/2;
                top = 0;
                srcRect =  new Rect(left, top, left+height, height);
                dstRect = new Rect(0, 0, height, height);
                // height/2 is integer division before the widening to float, so an odd side of 101
                // gives a radius of 50, not 50.5.
                circleRadius = height/2;
            }
            else
            {
                bmp = Bitmap.createBitmap(width , width , Bitmap.Config.ARGB_8888);
                left = 0;
                top = (height-width)/2;
                srcRect =  new Rect(left, top, left+width, top+width);
                dstRect = new Rect(0, 0, width, width);
                circleRadius = width/2;
            }
            Canvas canvas = new Canvas(bmp);
            Paint paint = new Paint();

            paint.setAntiAlias(true);
            // Clears the new canvas to fully transparent so every pixel outside the circle stays
            // see-through.
            canvas.drawARGB(0, 0, 0, 0);
            int color = 0xff424242;
            // The colour only has to be opaque: the later draw keeps the bitmap's own colours
            // wherever this circle put alpha.
            paint.setColor(color);
            canvas.drawCircle(circleRadius, circleRadius, circleRadius, paint);

            // With SRC_IN set, the next draw keeps source pixels only where the destination circle
            // already has alpha, which is what cuts the corners away.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            canvas.drawBitmap(bitmap, srcRect, dstRect, paint);

            // Frees the input's pixels once they are drawn; the caller must not use that bitmap
            // afterwards.
            bitmap.recycle();
        }
        catch (Exception e)
        {
            // Any failure, such as a null or already recycled input, ends in a null result instead
            // of an exception.
            bmp = null;
        }
        return bmp;
    }

    /**
     * Every lookup in the data map sits in its own try, so a missing or malformed key only leaves
     * its default of empty string, 0 or false. The notification is posted either immediately
     * without a picture or from Glide's callbacks when an image URL is present, and a failure in
     * the image stage still falls back to a plain notification.
     */
    private void showNotification(RemoteMessage message) {
        try {
            Map<String, String> data = message.getData();

            String title = "", body = "", image = "", link = "";
            int notifyId = 0;
            NotificationCompat.Builder notificationBuilder;
            NotificationManager notificationManager;
            boolean displayTitle = false;

            Log.e("datanotify", data + " ");

            // When the message carries a notification payload only its title is taken and body
            // stays empty; otherwise both title and body come from the data map.
            if (message.getNotification() != null) {
                // Access the displayed notification payload
                title = message.getNotification().getTitle();
            } else {
                try {
                    // data.get returns null for a missing key, so toString throws and the caught
                    // exception leaves the empty default in place.
                    title = data.get("title").toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    body = data.get("body").toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                link = (data.get("link").toString());
                // Decoded with the single-argument overload, which uses the platform default
                // charset; a missing link leaves the empty string, which the later contains check
                // handles without error.
                link = URLDecoder.decode(link);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // A missing or non-numeric id leaves 0, which the check below replaces.
                notifyId = Integer.parseInt(data.get("id").toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A generated id keeps messages without an id from replacing each other's
            // notification, unless two arrive within the same second and get the same value.
            if(notifyId <= 0) {
                // If id is missing or not positive, generate a unique ID
                notifyId = generateNotificationId();
            }

            try {
                if (data.get("displaytitle") != null) {
                    // Only the exact string 1 turns the title on in the large layout; any other
                    // value or a missing key leaves it off.
                    displayTitle = data.get("displaytitle").toString().equals("1");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Links containing the substring article go to the BeautyTips channel, everything else
            // to Others; on Android 8 and later a notification posted to a channel that has not
            // been created is not shown.
            String channelId = "Others";

            try {
                if (link.contains("article")) {
                    channelId = "BeautyTips";

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A tap opens the splash activity with link and notifyID as extras; NEW_TASK lets the
            // activity start from a context that is not an activity.
            Intent intent = new Intent(this, SplashScreen.class);
            intent.putExtra("link", link);
            intent.putExtra("notifyID", notifyId);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            // The request code is the current time masked to 28 bits, always a non-negative int,
            // so each message gets its own PendingIntent instead of updating an earlier one with
            // an equal intent. A mutability flag is mandatory when targeting Android 12 and later.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) (System.currentTimeMillis() & 0xfffffff), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Uri defaultSoundUri = null;

            // A one-element array lets the anonymous Glide target assign the builder, because
            // inner classes can only capture effectively final locals.
            final NotificationCompat.Builder[] notificationBuilder1 = {null};
            defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            RemoteViews notificationbig = null;
            RemoteViews[] notificationsmall = new RemoteViews[1];
            notificationbig = new RemoteViews(getPackageName(), R.layout.notification_large);
            // Display title only if displaytitle is true
            if (displayTitle) {
                notificationbig.setTextViewText(R.id.notification_message, title);
                notificationbig.setViewVisibility(R.id.notification_message, View.VISIBLE);
            }
            notificationsmall[0] = new RemoteViews(getPackageName(), R.layout.notification_small_new);
            notificationsmall[0].setTextViewText(R.id.content_title, title);
            // An empty body leaves whatever text the small layout defines for content_text.
            if (!body.equals("")) {
                notificationsmall[0].setTextViewText(R.id.content_text, body);
            }


            try {
                if (data.get("image") != null) {
                    image = data.get("image").toString();

                    // Everything from the first question mark onward is dropped before loading, so
                    // for a.jpg?w=300 only a.jpg is requested. The mark is escaped because split
                    // takes a regex. A value that starts with the mark becomes empty and takes the
                    // plain branch below.
                    if (image.contains("?")) {
                        String[] imageUrl = image.split("\\?");

                        if (imageUrl.length > 0) {
                            if (imageUrl[0] != null) {
                                image = imageUrl[0];
                            }
                        }
                    }
                    Log.e("datanotify", image + " ");

                    if (image != null && !image.equals("")) {
                        // Final copies of the locals so the anonymous target below can read them.
                        String finalTitle = title;
                        String finalBody = body;
                        RemoteViews finalNotificationbig = notificationbig;
                        RemoteViews[] finalNotificationsmall = notificationsmall;
                        String finalChannelId = channelId;
                        Uri finalDefaultSoundUri = defaultSoundUri;
                        PendingIntent finalPendingIntent = pendingIntent;

                        int finalNotifyId = notifyId;
                        // Glide loads the bitmap and calls back onResourceReady or onLoadFailed;
                        // the notification for this branch is posted only from those callbacks.
                        Glide.with(getApplicationContext())
                                .asBitmap()
                                .load(image)
                                .into(new CustomTarget<Bitmap>() {

                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        try {
                                            Log.e("datanotify", "onResourceReady ");
                                            // Kept in the field so the rest of the callback reads
                                            // the same bitmap.
                                            notificationImage = resource;

                                            try {
                                                Log.e("datanotify", "after loading ");
                                                if (notificationImage != null) {
                                                    finalNotificationbig.setImageViewBitmap(R.id.notification_img, notificationImage);
                                                } else {
                                                    finalNotificationbig.setViewVisibility(R.id.notification_img, View.GONE);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            try {
                                                Bitmap noti = notificationImage.copy(notificationImage.getConfig(), true);
                                                if (notificationImage != null) {
                                                    // Rebuilds the small layout with the final title and
                                                    // body, making content_text visible only when a body
                                                    // exists.
                                                    finalNotificationsmall[0] =   new RemoteViews(getPackageName(), R.layout.notification_small_new);
                                                    finalNotificationsmall[0].setTextViewText(R.id.content_title, finalTitle);
                                                    if (!finalBody.equals("")) {
                                                        finalNotificationsmall[0].setTextViewText(R.id.content_text, finalBody);
                                                        finalNotificationsmall[0].setViewVisibility(R.id.content_text, View.VISIBLE);
                                                    }
                                                } else {
                                                    Log.d("datanotify", "getCircleBitmap is null");
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            // With no image the notification gets the launcher
                                            // icon as large icon and no expanded style.
                                            if (notificationImage == null) {
                                                Log.d("datanotify", "3");
                                                Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher1);
                                                notificationBuilder1[0] = new NotificationCompat.Builder(MyFirebaseMessagingService.this, finalChannelId)
                                                        .setSmallIcon(R.drawable.notifications_icon)
                                                        .setContentTitle(finalTitle)
                                                        .setContentText(finalBody)
                                                        .setLargeIcon(bm)
                                                        .setAutoCancel(true)
                                                        .setSound(finalDefaultSoundUri)
                                                        .setContentIntent(finalPendingIntent);

                                                NotificationManager notificationManager1 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                                notificationManager1.notify(finalNotifyId, notificationBuilder1[0].build());
                                            } else {
                                                // The picture path shows a rounded copy of the image
                                                // in BigPictureStyle; a copy is passed because
                                                // toRoundedBitmap recycles its argument and
                                                // notificationImage is still needed by the fallback.
                                                try {
                                                    Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher1);
                                                    notificationBuilder1[0] = new NotificationCompat.Builder(MyFirebaseMessagingService.this, finalChannelId)
                                                            .setSmallIcon(R.drawable.notifications_icon)
                                                            .setContentTitle(finalTitle)
                                                            .setContentText(finalBody)
                                                            .setLargeIcon(bm)
                                                            .setStyle(new NotificationCompat.BigPictureStyle()
                                                                    .bigPicture(toRoundedBitmap(notificationImage.copy(notificationImage.getConfig(), true), 56)))
                                                            .setAutoCancel(true)
                                                            .setSound(finalDefaultSoundUri)
                                                            .setContentIntent(finalPendingIntent);

                                                    NotificationManager notificationManager1 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                                    notificationManager1.notify(finalNotifyId, notificationBuilder1[0].build());
                                                } catch (Exception e) {
                                                    Log.d("datanotify", "2: " + e.getMessage());
                                                    notificationBuilder1[0] = new NotificationCompat.Builder(MyFirebaseMessagingService.this, finalChannelId)
                                                            .setSmallIcon(R.drawable.notifications_icon)
                                                            .setContentTitle(finalTitle)
                                                            .setContentText(finalBody)
                                                            .setLargeIcon(toCircleBitmap(notificationImage.copy(notificationImage.getConfig(), true)))
                                                            .setStyle(new NotificationCompat.BigPictureStyle()
                                                                    .bigPicture(toRoundedBitmap(notificationImage.copy(notificationImage.getConfig(), true), 56)))
                                                            .setAutoCancel(true)
                                                            .setSound(finalDefaultSoundUri)
                                                            .setContentIntent(finalPendingIntent);

                                                    NotificationManager notificationManager1 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                                    notificationManager1.notify(finalNotifyId, notificationBuilder1[0].build());
                                                }

                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onLoadCleared(Drawable placeholder) {

                                    }

                                    // A failed download still posts the text notification with the
                                    // launcher icon, so the message is not lost.
                                    @Override
                                    public void onLoadFailed(Drawable errorDrawable) {
                                        try{
                                            Log.d("datanotify", "on load failed normal notifiation");
                                            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher1);
                                            notificationBuilder1[0] = new NotificationCompat.Builder(MyFirebaseMessagingService.this, finalChannelId)
                                                    .setSmallIcon(R.drawable.notifications_icon)
                                                    .setContentTitle(finalTitle)
                                                    .setContentText(finalBody)
                                                    .setLargeIcon(bm)
                                                    .setAutoCancel(true)
                                                    .setSound(finalDefaultSoundUri)
                                                    .setContentIntent(finalPendingIntent);


                                            NotificationManager notificationManager1 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                            notificationManager1.notify(finalNotifyId, notificationBuilder1[0].build());
                                        }catch (Exception ex){
                                            ex.printStackTrace();
                                        }
                                    }

                                });
                    } else {
                        // An image value that is empty after trimming the query posts the plain
                        // notification straight away.
                        Log.d("datanotify", "4");
                        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher1);
                        notificationBuilder= new NotificationCompat.Builder(MyFirebaseMessagingService.this, channelId)
                                .setSmallIcon(R.drawable.notifications_icon)
                                .setContentTitle(title)
                                .setContentText(body)
                                .setLargeIcon(bm)
                                .setAutoCancel(true)
                                .setSound(defaultSoundUri)
                                .setContentIntent(pendingIntent);
                        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.notify(notifyId, notificationBuilder.build());
                    }
                } else {
                    // Messages without an image key take the same plain path.
                    Log.d("datanotify", "5");
                    Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher1);
                    notificationBuilder= new NotificationCompat.Builder(MyFirebaseMessagingService.this, channelId)
                            .setSmallIcon(R.drawable.notifications_icon)
                            .setContentTitle(title)
                            .setContentText(body)
                            .setLargeIcon(bm)
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setContentIntent(pendingIntent);
                    notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.notify(notifyId, notificationBuilder.build());
                }
            } catch (Exception e) {
                // Any exception in the image stage, including one raised while starting the Glide
                // load, falls back to a plain notification; the nested try keeps a failure here
                // from skipping the analytics event below.
                try{
                    Log.d("datanotify", "6");
                    Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher1);
                    notificationBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this, channelId)
                            .setSmallIcon(R.drawable.notifications_icon)
                            .setContentTitle(title)
                            .setContentText(body)
                            .setLargeIcon(bm)
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setContentIntent(pendingIntent);
                    notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.notify(notifyId, notificationBuilder.build());
                }catch (Exception ez){
                    ez.printStackTrace();
                }
                e.printStackTrace();
            }


            try {
                Bundle bundle = new Bundle();

                // The event carries the languageset preference, defaulting to en, and is logged
                // once per call whichever branch ran.
                bundle.putString("language", getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en"));

               FirebaseAnalytics.getInstance(this).logEvent("notificationShown", bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when message is received.
     *
     * @param message Remote message that has been received.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        try {
            Map<String, String> data = message.getData();

            // Defaults to true so a missing or unreadable preference still allows notifications.
            boolean notificationON = true;
            try {
                notificationON = getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("notification", true);
            }catch (Exception e){
                e.printStackTrace();
            }

            try {
                // The data map's toString is saved under notifyreceive for every message, shown or
                // not, replacing the previous value.
                getSharedPreferences(getPackageName(), MODE_PRIVATE).edit()
                        .putString("notifyreceive",message.getData().toString())
                        .apply();
            }catch (Exception e){
                e.printStackTrace();
            }
            // A notification is shown only when the data carries "link", the "notification"
            // preference is on (default true), and POST_NOTIFICATIONS is granted.
            if (data.containsKey("link") && notificationON && ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED && getSharedPreferences(getPackageName(),MODE_PRIVATE).getBoolean("notification", true)) {
                showNotification(message);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when the FCM registration token is updated.
     */
    @Override
    public void onNewToken(String token) {
        try {
            // Logs only that a refresh happened; the token itself is not written to the log.
            Log.d("MyFirebaseMsgService", "Refreshed token");

            sendRegistrationToServer(token);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats the current time as day, hour, minute and second and parses it as an int: the 5th at
     * 14:03:09 gives 05140309, read as 5140309. Results range from 1000000 to 31235959, so they
     * are positive and fit in an int. Calls within the same second return the same id. Locale.US
     * keeps ASCII digits so parseInt succeeds.
     */
    public int generateNotificationId() {
        try {
            // Create a unique identifier based on the current date and time
            Date now = new Date();
            return Integer.parseInt(new SimpleDateFormat("ddHHmmss", Locale.US).format(now));
        } catch (Exception e) {
            e.printStackTrace();
            return 0; // Return 0 in case of an exception
        }
    }

    /**
     * Copies the bitmap onto a transparent canvas of the same size, keeping only a rounded
     * rectangle inset 72 pixels from top and bottom and 12 from the right, with cornerDips used
     * directly as a pixel radius. For a 600x400 input the kept area is x 0..588, y 72..328. Inputs
     * 144 pixels tall or less leave no area between the insets. The input is recycled, and any
     * exception returns null.
     */
    public Bitmap toRoundedBitmap(Bitmap bitmap, int cornerDips) {
        try {
            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(output);
            final Paint paint = new Paint();

            Rect rect = new Rect(0, 72, bitmap.getWidth() - 12, bitmap.getHeight() - 72);
            final RectF rectF = new RectF(rect);

            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            int color = 0xff424242;
            paint.setColor(color);

            // Draws the opaque rounded mask first; SRC_IN on the next draw keeps image pixels only
            // inside it.
            canvas.drawRoundRect(rectF, (float) cornerDips, (float) cornerDips, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // The same rect is both source and destination, so kept pixels stay at their original
            // positions and the strips outside remain transparent.
            canvas.drawBitmap(bitmap, rect, rect, paint);

            bitmap.recycle();

            return output;
        } catch (Exception e) {
            return null;
        }
    }
}
