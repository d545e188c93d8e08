/*
 * Shows a splash screen, prepares app-wide settings, then hands off to MainActivity. onCreate
 * applies the premium theme and colours when the saved premiumapp flag is set, clears the stored
 * current-course selection, and switches locale for a saved non-English language. It then starts
 * splashThread, which after one second opens MainActivity with any incoming link and starts a
 * two-second timer that closes the splash. showPermissionDialog and onRequestPermissionsResult
 * share retryCount, permissions and splashThread, and are linked through request code 224.
 */
package com.ixnonor.crafts.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Locale;

import learn.all.anime.drawing.R;

public class SplashScreen extends Activity {
  /**
   * Counts how many times the permission dialog has been scheduled. onRequestPermissionsResult
   * shows the dialog again only once this count reaches 2.
   */
  int retryCount = 0;
  Thread splashThread;
  /**
   * Link taken from the launching intent. An empty value means there is none, and it is passed to
   * MainActivity only when it is non-empty.
   */
  String link = "";
  String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

  /**
   * Reads the primary locale: from the locale list on Android N and later, and from the single
   * locale field before that. Any exception yields null, which makes setAppLocale skip the change.
   */
  private Locale getLocaleFromConfig(Configuration config) {
    java.util.Locale locale;
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        locale = config.getLocales().get(0);
      } else {
        locale = config.locale;
      }
    }catch (Exception ex){
      ex.printStackTrace();
      locale = null;
    }

    return locale;
  }

  /**
   * Returns false only on Android M or later when at least one listed permission is not granted.
   * Older versions, a null context or array, and any exception all count as granted.
   */
  public static boolean hasPermissions(Context context, String... permissions) {
    try {
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
        for (String permission : permissions) {
          if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            return false;
          }
        }
      }
    }catch (Exception ex){
      ex.printStackTrace();
    }
    return true;
  }

  /**
   * Switches resources to the given locale only when the current locale is readable, differs from
   * it, and is English. For example, an English device with a saved "fr" switches to French, while
   * a German device stays German whatever was saved.
   */
  public void setAppLocale(Context appContext, Locale locale) {

    try {
      Resources resources = appContext.getResources();
      Configuration config = resources.getConfiguration();
      Locale appLocale;
      appLocale = getLocaleFromConfig(config);
      if(appLocale == null || appLocale.equals(locale) || !appLocale.getLanguage().equals(new Locale("en").getLanguage())){
        return;
      }
      Locale.setDefault(locale);
      Configuration conf = new Configuration(config);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        conf.setLocale(locale);
      }
      // Updates the passed context's resources in place. onCreate passes the activity before
      // inflating the layout, so the splash text loads in the new language.
      resources.updateConfiguration(conf, resources.getDisplayMetrics());

    }catch (Exception ex){

      ex.printStackTrace();
    }
  }

  public Typeface loadTypeface(Context context) {


    return Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
  }

  /**
   * Waits 800 ms before showing the dialog; the total is below the 1000 ms tick interval, so only
   * onFinish does work. The dialog cannot be cancelled, so OK is the only way out, and its
   * permission request reports back with code 224.
   */
  void showPermissionDialog() {
    try {
      retryCount++;
      new CountDownTimer(800,1000){

        @Override
        public void onTick(long millisUntilFinished) {
        }
        @Override
        public void onFinish() {
          try {
            new AlertDialog.Builder(SplashScreen.this).setCancelable(false)
                .setMessage(R.string.promt_permissions2)
                .setPositiveButton(R.string.ok_text, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    try {
                      ActivityCompat.requestPermissions(SplashScreen.this, permissions, 224);
                    }catch (Exception ex){
                      ex.printStackTrace();

                    }
                  }
                }).create().show();
          }catch (Exception ex){
            ex.printStackTrace();
          }
        }
      }.start();
    }catch (Exception ex){
      ex.printStackTrace();
    }
  }
  @Override protected void onCreate(Bundle savedInstanceState) {
    try {
      // The theme has to be set before super.onCreate and setContentView, or the inflated views
      // will not use it.
      final SharedPreferences shared = getSharedPreferences(getPackageName(), MODE_PRIVATE);
      if(shared.getBoolean("premiumapp",false)){
        setTheme(R.style.Base_Theme_JuneDesignPremium);
      }
    }catch (Exception ex){
      ex.printStackTrace();
    }
    try  {
      // Logs and then removes the cached diet list for the current course. Its key is built from
      // currentCourseId, so it must be removed before currentCourseId itself; in the reverse order
      // the lookup would return "" and the key would become just "dietListJson_".
      Log.d("afawefaw","id: "+"dietListJson_"+getSharedPreferences(getPackageName(),MODE_PRIVATE).getString("currentCourseId",""));
      Log.d("afawefaw","dietListJson_ : "+getSharedPreferences(getPackageName(),MODE_PRIVATE).getString("dietListJson_"+getSharedPreferences(getPackageName(),MODE_PRIVATE).getString("currentCourseId",""),""));
      getSharedPreferences(getPackageName(),MODE_PRIVATE).edit().remove("dietListJson_"+getSharedPreferences(getPackageName(),MODE_PRIVATE).getString("currentCourseId","")).apply();
      getSharedPreferences(getPackageName(),MODE_PRIVATE).edit().remove("currentCourseIdPos").apply();
      getSharedPreferences(getPackageName(),MODE_PRIVATE).edit().remove("currentCourseId").apply();
      getSharedPreferences(getPackageName(),MODE_PRIVATE).edit().remove("currentCourseName").apply();
    }catch (Exception ex){ex.printStackTrace();}

    try {
      SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(),MODE_PRIVATE);
      // A missing setting defaults to "en", which leaves the locale alone. Any other code goes
      // through setAppLocale before super.onCreate.
      String languageToLoad = sharedPreferences.getString("languageset", "en");
      Locale locale = new Locale(languageToLoad);
      if(languageToLoad.equals("en")){

      }else{
        setAppLocale(this, locale);
      }
    }catch (Exception ex){
      ex.printStackTrace();
    }





    super.onCreate(savedInstanceState);
    // The title feature must be requested before setContentView, because the platform refuses
    // feature requests once content has been added.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.splash);

    try {
      SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
      // Premium installs get a fixed background colour, and the label text is replaced with
      // "PREMIUM".
      if(sharedPreferences.getBoolean("premiumapp",false)){
        View main_layout = findViewById(R.id.main_layout);
        main_layout.setBackgroundColor(Color.parseColor("#D6B47D"));
        TextView textView_guite = (TextView)findViewById(R.id.textView3);
        textView_guite.setText("PREMIUM");
      }
    }catch (Exception ex){
      ex.printStackTrace();
    }

    try{
      if(getIntent().hasExtra("link"))
        link  =   getIntent().getStringExtra("link");
    }catch (Exception ex){
      ex.printStackTrace();
    }



    try {
      TextView textView_guite = findViewById(R.id.textView3);
      TextView textView = findViewById(R.id.textView);
      ImageView imgView = findViewById(R.id.imageView4);
      ImageView fullScreen = findViewById(R.id.imageView);
      textView_guite.setTypeface(loadTypeface(getApplicationContext()));
      textView.setTypeface(loadTypeface(getApplicationContext()));
      textView_guite.setVisibility(View.VISIBLE);
      imgView.setImageResource(R.drawable.ic_launcher1);
      fullScreen.setVisibility(View.GONE);
    }catch (Exception ex){
      ex.printStackTrace();
    }


    // Finishes the splash two seconds after it is started; the 1000 ms tick does nothing. It is
    // started only from splashThread, after MainActivity has been launched.
    final CountDownTimer timer = new CountDownTimer(2000,1000){
      public void onTick(long millisUntilFinished) {}
      public void onFinish() {
        try {
          finish();
        }catch (Exception e){
          e.printStackTrace();
        }

      }
    };




    // Runs off the main thread so the one-second wait does not block the UI. The finally block
    // makes the hand-off happen even if the sleep is interrupted.
    splashThread = new Thread() {

      @Override
      public void run() {
        try {
          Thread.sleep(1000);
        }
        catch(InterruptedException ex){
          ex.printStackTrace();
        }

        finally {

          Intent intent= new Intent(SplashScreen.this,MainActivity.class);
          try {
            if (!link.isEmpty())
              intent.putExtra("link", link);
          }catch (Exception ex){ex.printStackTrace();}
          startActivity(intent);
          try {
            timer.start();
          }catch (Exception ex){
            ex.printStackTrace();
          }


        }

      }
    };
    splashThread.start();
    try {
      // Marks the change log as shown each time this screen is created, right after the hand-off
      // thread starts.
      getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("changeLogShown", true).apply();
    }catch (Exception ex){
      ex.printStackTrace();
    }

  }

  @Override protected void onPause() {
    super.onPause();

  }



  /**
   * Only request code 224, the one showPermissionDialog uses, is handled. Both result branches
   * behave the same way: if the permission is still missing and retryCount is at least 2, the
   * dialog is shown again; otherwise control passes to splashThread.start(). Any exception is
   * printed and swallowed.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
    switch (requestCode) {
      case 224: {
        try {
          if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (!hasPermissions(SplashScreen.this, this.permissions)) {
              if (retryCount >= 2) {
                showPermissionDialog();
              }else{
                splashThread.start();
              }
            }else {
              splashThread.start();
            }
          }else {
            if (!hasPermissions(SplashScreen.this, this.permissions)) {
              if (retryCount >= 2) {
                showPermissionDialog();
              }else{
                splashThread.start();
              }
            }else {
              splashThread.start();
            }
          }

        }catch (Exception ex){
          ex.printStackTrace();
        }
        return;
      }
      default: {
      }
    }
  }
}
