/*
 * Shows the end-of-workout screen for one pack and records that the pack was finished. onCreate
 * appends the pack name and the "dateClicked" day to a JSON array stored as "finishedData" in
 * shared preferences. It then reads that array back to find the highest day stored for the pack,
 * which sets how many of seven day ticks show and the week number in the title. It also shows the
 * stored time and calorie totals, runs confetti, plays applause at once and a random clip after a
 * delay. The share card saves the screen as an image and offers it through a chooser.
 */
package com.ixnonor.crafts.exercise_activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.ixnonor.crafts.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Locale;
import java.util.Random;

import learn.all.anime.drawing.R;
import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExerciseFinishActivity extends AppCompatActivity {

    /**
     * Preferences file named after the package. Of its keys, only finishedData is written here;
     * dateClicked, totalWorkoutTime and metValueSum are only read.
     */
    SharedPreferences prefs;
    String packName = "";
    KonfettiView konfettiView;
    TextToSpeech textToSpeech;
    /**
     * Root view that shareImage draws into the shared image.
     */
    RelativeLayout finishLayout;
    /**
     * Paired by index with locales, so both arrays must keep the same length and order; for
     * example "pt" at index 4 maps to Locale.US.
     */
    String[] languageCodes = {"fr", "de", "es", "it", "pt", "id", "tr", "th", "ru", "ja"};
    Locale[] locales = {Locale.FRENCH, Locale.GERMAN, Locale.US, Locale.ITALIAN, Locale.US, Locale.US, Locale.US, Locale.US, Locale.UK, Locale.JAPANESE};
    /**
     * The delayed day-end clip; onDestroy sets it to null after release, which the delayed start
     * checks.
     */
    MediaPlayer mediaPlayer = null;
    MediaPlayer applausePlayer = null;
    CardView doneCard, shareCard;

    /**
     * Draws the view into a new ARGB_8888 bitmap of its current size, background first and then
     * the view. A view with zero width or height makes Bitmap.createBitmap throw
     * IllegalArgumentException, which the catch in shareImage absorbs.
     */
    public static Bitmap captureView(View view) {
        Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return bmp;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The status bar colour and light-icon flag need API 23; any failure is only logged so the
        // layout is still set.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.exercise_status));
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_exercise_finish);
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        // Null when the extra is missing; the title then keeps the layout's text and the week
        // suffix below is skipped.
        packName = getIntent().getStringExtra("pack_name");
        TextView textViewPack = findViewById(R.id.textViewPack);
        if (packName != null) {
            textViewPack.setText(packName);
        }

        // Records this finish: at most one existing entry for the pack is dropped, and only when
        // its day is earlier than dateClicked, then a new entry is always appended. With {A,3}
        // stored and dateClicked 4, {A,3} is removed and {A,4} added; with dateClicked 3 the old
        // entry stays and a second {A,3} follows it.
        try {
            // An empty string means nothing is stored yet, so a new array is started.
            String finishDataArr = prefs.getString("finishedData", "");
            JSONObject finishObj = new JSONObject();
            JSONArray jsonArray;
            if (!finishDataArr.equals("")) {
                jsonArray = new JSONArray(finishDataArr);
            } else {
                jsonArray = new JSONArray();
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                // The match uses contains, so a stored name that includes this pack's name, such
                // as "Arms Pro" for "Arms", counts as this pack.
                if (jsonArray.getJSONObject(i).has("finishCatName") && jsonArray.getJSONObject(i).getString("finishCatName").contains(packName)) {
                    int lastDay = jsonArray.getJSONObject(i).getInt("finishDay");
                    if (lastDay < prefs.getInt("dateClicked", 555)) {
                        // Breaking right after the removal keeps the loop from reading the element
                        // that shifted into index i.
                        jsonArray.remove(i);
                    }
                    break;
                }
            }
            finishObj.put("finishCatName", packName);
            // Stored as 0 when dateClicked was never saved.
            finishObj.put("finishDay", prefs.getInt("dateClicked", 0));
            jsonArray.put(jsonArray.length(), finishObj);
            // Written only after the array is fully built, so a parse error in the stored string
            // leaves the old value as it was.
            prefs.edit().putString("finishedData", jsonArray.toString()).apply();
        } catch (Exception e) {
            Log.d("finishedData", "error: " + e.getMessage());
            e.printStackTrace();
        }

        Log.d("dataMetVa", "total met value: " + prefs.getFloat("metValueSum", 0f) + " , total workout time: " + prefs.getLong("totalWorkoutTime", 0));
        TextView caloriesBurnedTxt = findViewById(R.id.caloriesBurned);
        TextView metMinTxt = findViewById(R.id.minTotal);
        TextView totalTime = findViewById(R.id.totalWorkoutTime);
        finishLayout = findViewById(R.id.finishLayout);

        doneCard = findViewById(R.id.doneCardView);
        shareCard = findViewById(R.id.shareCardView);

        LinearLayout totalCalorieLayout = findViewById(R.id.totalCalorieLayout);
        LinearLayout totalTimeLayout = findViewById(R.id.totalTimeLayout);

        //If the language is other than English, hide the calories burned and total time TextView
        if (!Locale.getDefault().getLanguage().equals("en")) {
            totalCalorieLayout.setVisibility(View.GONE);
            totalTimeLayout.setVisibility(View.GONE);
        }
        // CLEAR_TOP with SINGLE_TOP removes the activities above an existing MainActivity, this
        // one included, and passes the intent to that instance instead of creating a new one.
        doneCard.setOnClickListener(view -> {
            Intent intent = new Intent(ExerciseFinishActivity.this, MainActivity.class);
            intent.putExtra("fromNotification", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        });
        shareCard.setOnClickListener(view -> {
            // When the permission is not yet granted, this click only requests it, with code 12,
            // and does not share.
            // From API 33 the permission is always denied to an app targeting 33+, and the
            // external cache needs none, so only older versions ask.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(ExerciseFinishActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 12);
            } else {
                shareImage();
            }
        });
        // Under a minute the total is shown in seconds, otherwise in whole minutes with the
        // remainder dropped. For example, 45 s shows 45 with the Sec label and 125 s shows 2 with
        // the Min label.
        try {
            long min;
            long sec;
            if (prefs.getLong("totalWorkoutTime", 0) < 60) {
                totalTime.setText(prefs.getLong("totalWorkoutTime", 0) + "");
                metMinTxt.setText("Sec " + getResources().getString(R.string.total));
            } else {
                min = prefs.getLong("totalWorkoutTime", 0) / 60;
                sec = prefs.getLong("totalWorkoutTime", 0) % 60;
                totalTime.setText(min + "");
                metMinTxt.setText("Min " + getResources().getString(R.string.total));
            }
            // Math.round on the float sum gives the nearest whole number, so 12.5 shows 13.
            caloriesBurnedTxt.setText(Math.round(prefs.getFloat("metValueSum", 0)) + "");
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        konfettiView = findViewById(R.id.viewKonfetti);

        // The engine starts asynchronously and reports through onInit after onCreate has returned;
        // onDestroy shuts it down.
        textToSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {

                // A language listed in languageCodes picks the locale at the same index, so "ja"
                // gives Locale.JAPANESE. Any other language, English included, gets Locale.UK.
                if (Arrays.asList(languageCodes).contains(Locale.getDefault().getLanguage())) {
                    textToSpeech.setLanguage(locales[Arrays.asList(languageCodes).indexOf(Locale.getDefault().getLanguage())]);
                } else {
                    textToSpeech.setLanguage(Locale.UK);
                }

                Log.d("", "status id : " + status + " success id : " + TextToSpeech.SUCCESS);
                if (status == TextToSpeech.SUCCESS) {
                    textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                        @Override
                        public void onStart(String s) {

                        }

                        @Override
                        public void onDone(String s) {

                        }

                        @Override
                        public void onError(String s) {

                        }
                    });
                }
            }
        });


        try {
            // Starting at 1 means a pack with no stored entry, or only entries at day 0, still
            // ticks the first day.
            int lastDay = 1;
            TextView day1Text, day2Text, day3Text, day4Text, day5Text, day6Text, day7Text;
            ImageView day1Tick, day2Tick, day3Tick, day4Tick, day5Tick, day6Tick, day7Tick;

            day1Text = findViewById(R.id.dayOneText);
            day2Text = findViewById(R.id.dayTwoText);
            day3Text = findViewById(R.id.dayThreeText);
            day4Text = findViewById(R.id.dayFourText);
            day5Text = findViewById(R.id.dayFiveText);
            day6Text = findViewById(R.id.daySixText);
            day7Text = findViewById(R.id.daySevenText);

            day1Tick = findViewById(R.id.dayOneTick);
            day2Tick = findViewById(R.id.dayTwoTick);
            day3Tick = findViewById(R.id.dayThreeTick);
            day4Tick = findViewById(R.id.dayFourTick);
            day5Tick = findViewById(R.id.dayFiveTick);
            day6Tick = findViewById(R.id.daySixTick);
            day7Tick = findViewById(R.id.daySevenTick);

            // Reads back the array saved above, so the entry just added is counted.
            if (!prefs.getString("finishedData", "").equals("")) {
                JSONArray finishDataArr = new JSONArray(prefs.getString("finishedData", ""));
                for (int j = 0; j < finishDataArr.length(); j++) {
                    // Here the name must match exactly, unlike the contains test used when
                    // recording. An entry without finishCatName throws JSONException, which skips
                    // all ticks and the week title.
                    if (finishDataArr.getJSONObject(j).getString("finishCatName").equals(packName)) {
                        // finishDay + 1 > lastDay means finishDay >= lastDay, so lastDay ends as
                        // the highest day stored for the pack and never below 1. Entries {A,3} and
                        // {A,9} give 9.
                        if (finishDataArr.getJSONObject(j).getInt("finishDay") + 1 > lastDay) {
                            lastDay = finishDataArr.getJSONObject(j).getInt("finishDay");
                        }
                    }
                }
                // lastDay is at least 1, so lastDay%7 is 0 to 6 and each value has a case. Case n
                // ticks days 1 to n, and 0 ticks all seven: 9 gives two ticks and 14 gives seven.
                switch (lastDay%7) {
                    case 1:
                        day1Text.setVisibility(View.GONE);
                        day1Tick.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        day1Text.setVisibility(View.GONE);
                        day1Tick.setVisibility(View.VISIBLE);
                        day2Text.setVisibility(View.GONE);
                        day2Tick.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        day1Text.setVisibility(View.GONE);
                        day1Tick.setVisibility(View.VISIBLE);
                        day2Text.setVisibility(View.GONE);
                        day2Tick.setVisibility(View.VISIBLE);
                        day3Text.setVisibility(View.GONE);
                        day3Tick.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        day1Text.setVisibility(View.GONE);
                        day1Tick.setVisibility(View.VISIBLE);
                        day2Text.setVisibility(View.GONE);
                        day2Tick.setVisibility(View.VISIBLE);
                        day3Text.setVisibility(View.GONE);
                        day3Tick.setVisibility(View.VISIBLE);
                        day4Text.setVisibility(View.GONE);
                        day4Tick.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        day1Text.setVisibility(View.GONE);
                        day1Tick.setVisibility(View.VISIBLE);
                        day2Text.setVisibility(View.GONE);
                        day2Tick.setVisibility(View.VISIBLE);
                        day3Text.setVisibility(View.GONE);
                        day3Tick.setVisibility(View.VISIBLE);
                        day4Text.setVisibility(View.GONE);
                        day4Tick.setVisibility(View.VISIBLE);
                        day5Text.setVisibility(View.GONE);
                        day5Tick.setVisibility(View.VISIBLE);
                        break;
                    case 6:
                        day1Text.setVisibility(View.GONE);
                        day1Tick.setVisibility(View.VISIBLE);
                        day2Text.setVisibility(View.GONE);
                        day2Tick.setVisibility(View.VISIBLE);
                        day3Text.setVisibility(View.GONE);
                        day3Tick.setVisibility(View.VISIBLE);
                        day4Text.setVisibility(View.GONE);
                        day4Tick.setVisibility(View.VISIBLE);
                        day5Text.setVisibility(View.GONE);
                        day5Tick.setVisibility(View.VISIBLE);
                        day6Text.setVisibility(View.GONE);
                        day6Tick.setVisibility(View.VISIBLE);
                        break;
                    case 0:
                        day1Text.setVisibility(View.GONE);
                        day1Tick.setVisibility(View.VISIBLE);
                        day2Text.setVisibility(View.GONE);
                        day2Tick.setVisibility(View.VISIBLE);
                        day3Text.setVisibility(View.GONE);
                        day3Tick.setVisibility(View.VISIBLE);
                        day4Text.setVisibility(View.GONE);
                        day4Tick.setVisibility(View.VISIBLE);
                        day5Text.setVisibility(View.GONE);
                        day5Tick.setVisibility(View.VISIBLE);
                        day6Text.setVisibility(View.GONE);
                        day6Tick.setVisibility(View.VISIBLE);
                        day7Text.setVisibility(View.GONE);
                        day7Tick.setVisibility(View.VISIBLE);
                        break;
                }
                if (packName != null) {
                    // Worked values: day 7 gives week 1, day 8 gives week 2, and day 9 gives week
                    // 2.
                    int week = ((lastDay-1)/7)+1;
                    // Replaces the plain pack name set earlier, for example "Arms week 2".
                    textViewPack.setText(packName + " week " + week);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Set up once the view is laid out, so the emitter spans its width.
        konfettiView.post(new Runnable() {
            @Override
            public void run() {
                konfettiView.build()
                        .addColors(getResources().getColor(R.color.pop_up_color_one), getResources().getColor(R.color.pop_up_color_two), getResources().getColor(R.color.pop_up_color_three))
                        .setDirection(200.0, 359.0)
                        .setSpeed(3.0f, 5.0f)
                        .setFadeOutEnabled(true)
                        .setTimeToLive(3000L)
                        .addShapes(Shape.RECT, Shape.CIRCLE)
                        .addSizes(new Size(12, 5f))
                        .setPosition(-50f, konfettiView.getWidth() + 50f, -50f, -50f)
                        .streamFor(300, 3000L);
            }
        });

        // The applause starts at once, in a player of its own that onDestroy releases. The field
        // mediaPlayer holds one of three day-end clips, where nextInt(3) returns 0, 1 or 2 and 0
        // picks day_end1. That clip starts 6300 ms later.
        applausePlayer = MediaPlayer.create(ExerciseFinishActivity.this, R.raw.applause);

        applausePlayer.start();

        int randomNumber = new Random().nextInt(3);
        switch (randomNumber) {
            case 1:
                mediaPlayer = MediaPlayer.create(ExerciseFinishActivity.this, R.raw.day_end2);
                break;
            case 2:
                mediaPlayer = MediaPlayer.create(ExerciseFinishActivity.this, R.raw.day_end3);
                break;
            default:
                mediaPlayer = MediaPlayer.create(ExerciseFinishActivity.this, R.raw.day_end1);
        }
        // A Handler built with no arguments uses the calling thread's looper, here the main
        // thread, so the clip starts on the UI thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reads the field at run time, so it starts whichever player the field holds when
                // the delay expires, and none once onDestroy has released it.
                if (mediaPlayer != null) {
                    mediaPlayer.start();
                }
            }
        }, 6300);
    }

    @Override
    protected void onDestroy() {
        // stop() on a player in the wrong state throws IllegalStateException. It is logged here so
        // that super.onDestroy still runs. The players and the speech engine are released.
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            if (applausePlayer != null) {
                applausePlayer.stop();
                applausePlayer.release();
            }
            if (textToSpeech != null) {
                textToSpeech.shutdown();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Only the day-end clip is stopped here; the applause keeps playing until onDestroy. A
        // stopped MediaPlayer must be prepared again before it can play, and nothing in this class
        // prepares it.
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        super.onStop();
    }

    /**
     * Hides both cards so they are left out of the image. INVISIBLE keeps their space, so the
     * layout does not shift. The image is written to the external cache, a chooser is opened with
     * text and the image, and the cards are shown again. Each step has its own catch, so failures
     * are logged and the cards are still restored.
     */
    public void shareImage() {
        try {
            doneCard.setVisibility(View.INVISIBLE);
            shareCard.setVisibility(View.INVISIBLE);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        try {
            Bitmap bitmap = captureView(finishLayout);
            // Whether mkdirs succeeds is not checked; if the directory is absent, opening the
            // stream throws and the outer catch skips sharing.
            File dir = new File(getExternalCacheDir(), "my_images/");
            dir.mkdirs();
            // The file name is fixed, so each share overwrites the previous image.
            File file = new File(dir, "Image_" + 123 + ".png");
            FileOutputStream fOut = new FileOutputStream(file);
            try {
                if (bitmap != null) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                }
                fOut.flush();
                fOut.close();
                // With ownerOnly set to false, the file is readable by everyone, not only its
                // owner.
                file.setReadable(true, false);
                Log.d("shareimage", "bitmap set");
            } catch (Exception exception) {
                Log.d("shareimage", "bitmap error " + exception.getMessage());
                exception.printStackTrace();
            }

            try {
                String shareBody = getResources().getString(R.string.take_a_look_at) + " " + getResources().getString(R.string.app_name);
                shareBody += " " + getResources().getString(R.string.link_start) + getPackageName();
                // The authority must match a FileProvider declared for the app, and the file must
                // lie in one of its configured paths. Otherwise getUriForFile throws
                // IllegalArgumentException, which reaches the outer catch without sharing.
                Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".my.package.name.provider", file);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                // Lets the app chosen in the chooser read the content URI without holding a
                // storage permission.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                // startActivity returns at once, so the cards are shown again while the chooser is
                // still open.
                startActivity(Intent.createChooser(shareIntent, "Share via"));
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        try {
            doneCard.setVisibility(View.VISIBLE);
            shareCard.setVisibility(View.VISIBLE);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
