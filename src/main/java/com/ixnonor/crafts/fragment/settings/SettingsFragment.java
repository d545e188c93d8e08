/*
 * Builds the settings screen: it inflates one layout, reads purchase, notification, theme and
 * language flags from the package-named SharedPreferences, and sets up labels, visibility and
 * click handlers for each card. All state lives in that preferences file, which both the setup
 * code and the click listeners read and write. Cards mostly launch other activities (onboarding,
 * language, favorites, privacy and terms, sign-up), some also logging a Firebase Analytics event,
 * while the theme and notification cards change preferences in place. Premium status is decided by
 * any of three purchase flags and changes both the labels and what the theme card does.
 */
package com.ixnonor.crafts.fragment.settings;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.activity.SignupActivity;
import com.ixnonor.crafts.fragment.favorite.FavoriteActivity;
import com.ixnonor.crafts.fragment.lanugage.LanguageActivity;
import com.ixnonor.crafts.keto.KetoExplore;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.ixnonor.crafts.onboarding_activity.PrivacyAndTerms;

import learn.all.anime.drawing.R;

/**
 * Fragment whose whole setup happens in onCreateView, with one anonymous listener per card
 * capturing the fields below.
 */
public class SettingsFragment extends Fragment {

    /**
     * Creates a new Typeface from the bundled asset on each call, so every label styled in
     * onCreateView triggers its own asset load.
     */
    public Typeface loadTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
    }
    /**
     * Preferences file named after the package, opened in onCreateView. The listeners read it
     * again when clicked, so they see changes made after the view was built.
     */
    SharedPreferences prefs;
    /**
     * Status labels shown beside the notification and theme cards. They are assigned inside the
     * typeface try block and later rewritten by the click listeners.
     */
    TextView autoMayArrow,darkThemeArrow;
    /**
     * Computed once when the view is created. The theme listener does not use it and reads the
     * purchase flags again instead.
     */
    boolean isPremium=false;
    /**
     * Starts as true so that a missing "notification" key counts as enabled, matching the default
     * used in onCreateView.
     */
    boolean notificationsEnabled = true;
    ImageView removeAdsArrow;
    View rootView;
    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_settings2,
                container, false);

        // Mode 0 is Context.MODE_PRIVATE. The file name is the package name, the same file the
        // analytics code later opens through getActivity().
        prefs = requireContext().getSharedPreferences(getActivity().getPackageName(),  0);
        // Any one flag is enough: for example purchased=false, monthlySubscribed=true and
        // sixMonthSubscribed=false still gives isPremium=true.
        isPremium = prefs.getBoolean("purchased",false) || prefs.getBoolean("monthlySubscribed",false) || prefs.getBoolean("sixMonthSubscribed",false);
        // Defaults to true, so on a fresh install the label reads as on until the permission check
        // below may override it.
        notificationsEnabled= prefs.getBoolean("notification", true);

        final androidx.cardview.widget.CardView tellFriend = rootView
                .findViewById(R.id.tellFriendRelative);
        final androidx.cardview.widget.CardView privacyPolicy = rootView
                .findViewById(R.id.privacyPolicy);
        final androidx.cardview.widget.CardView termsOfUse = rootView
                .findViewById(R.id.TermsOfUse);
        final androidx.cardview.widget.CardView rateApp = rootView.findViewById(R.id.RateApp);
        final androidx.cardview.widget.CardView moreApps = rootView
                .findViewById(R.id.moreappsRelative);
        final androidx.cardview.widget.CardView getPremium=rootView.findViewById(R.id.RemoveAds);

        final androidx.cardview.widget.CardView notification=rootView.findViewById(R.id.autoMay);
        final androidx.cardview.widget.CardView changePrefsCard=rootView.findViewById(R.id.changePrefs);
        final androidx.cardview.widget.CardView favs=rootView.findViewById(R.id.favs);

        final androidx.cardview.widget.CardView language=rootView.findViewById(R.id.changelanguage);

        final androidx.cardview.widget.CardView newCategory=rootView.findViewById(R.id.newCategory);
        final androidx.cardview.widget.CardView darkTheme=rootView.findViewById(R.id.darkTheme);
        final androidx.cardview.widget.CardView ketoRecipe=rootView.findViewById(R.id.ketoRecipe);

        // The keto card is always hidden here, although its click listener and ripple are still
        // set further down.
        ketoRecipe.setVisibility(View.GONE);
      final androidx.cardview.widget.CardView needHelp=rootView.findViewById(R.id.NeedHelpRelative);

      removeAdsArrow=rootView.findViewById(R.id.RemoveAdsarrow);


        ScrollView scrollView=rootView.findViewById(R.id.scrollView);


        try {
            // Only this exact package name hides the more-apps card. Any failure while reading the
            // package is printed and the card stays visible.
            if (getActivity().getPackageName().equals("draw.animals.stepbystep.tutorial")) {
                moreApps.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            needHelp.setVisibility(View.GONE);
            needHelp.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A substring match, so any package name containing "kids" anywhere hides the
        // request-category card.
        if (getActivity().getPackageName().contains("kids")) {
            newCategory.setVisibility(View.GONE);
        } else {
            newCategory.setVisibility(View.VISIBLE);
        }

        try {
            // Looks up the app's own package to read versionName. NameNotFoundException is the
            // only exception caught here.
            PackageInfo pInfo = getContext().getPackageManager()
                    .getPackageInfo(getContext().getPackageName(), 0);
            String version = "Version " + pInfo.versionName;
            TextView versionText=rootView.findViewById(R.id.version);
            versionText.setText(version);
            versionText.setTypeface(loadTypeface(getContext()));
            Log.d("versionnum","no: "+version);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("versionnum","error: "+e.getMessage());
            e.printStackTrace();
        }

        // One try covers every lookup up to changePrefsText. If an earlier view is missing, the
        // later typefaces and both status labels are skipped, and darkThemeArrow or autoMayArrow
        // may stay unassigned for the code that uses them later.
        try {
            TextView privacyPolicyText = rootView.findViewById(R.id.privacyPolicyText1);
            privacyPolicyText.setTypeface(loadTypeface(getContext()));

            TextView changeLanguageText = rootView.findViewById(R.id.changelanguageText);
            changeLanguageText.setTypeface(loadTypeface(getContext()));

            TextView termsOfUseText = rootView.findViewById(R.id.TermsOfUseText1);
            termsOfUseText.setTypeface(loadTypeface(getContext()));
            TextView tellFriendText = rootView.findViewById(R.id.text1);
            tellFriendText.setTypeface(loadTypeface(getContext()));
            TextView newCategoryText = rootView.findViewById(R.id.newCategoryText);
            newCategoryText.setTypeface(loadTypeface(getContext()));

            TextView ketoRecipeText=rootView.findViewById(R.id.ketoText);
            ketoRecipeText.setTypeface(loadTypeface(getContext()));

           // Assigned here and used later by the theme label code and by the theme click listener.
           darkThemeArrow=rootView.findViewById(R.id.darkThemearrow);
            darkThemeArrow.setTypeface(loadTypeface(getContext()));


            TextView themeText = rootView.findViewById(R.id.text4);
            themeText.setTypeface(loadTypeface(getContext()));
            TextView removeAds=rootView.findViewById(R.id.RemoveAdsText);
            removeAds.setTypeface(loadTypeface(getContext()));
            // Premium users see the premium-user string in place of the remove-ads text. Other
            // users keep the text from the layout.
            if (isPremium){
                removeAds.setText(getString(R.string.premium_user));
            }

           autoMayArrow=rootView.findViewById(R.id.autoMayarrow);
            autoMayArrow.setTypeface(loadTypeface(getContext()));

            // Sets the initial label from the stored flag. The permission check just below can
            // replace it.
            if (notificationsEnabled){
                autoMayArrow.setText(getString(R.string.notify_on));
            }else {
                autoMayArrow.setText(getString(R.string.notify_off));
            }

            try {
                // Without the notification permission, the label is forced to off and the stored
                // flag is cleared. The next tap on the notification card then takes its off-to-on
                // path.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    autoMayArrow.setText(getContext().getResources().getString(R.string.off));
                    prefs.edit().putBoolean("notification",false).apply();
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }

            TextView notificationText = rootView.findViewById(R.id.autoMayText);
            notificationText.setTypeface(loadTypeface(getContext()));

            TextView favsText = rootView.findViewById(R.id.favsText);
            favsText.setTypeface(loadTypeface(getContext()));

            TextView changePrefsText = rootView.findViewById(R.id.changePrefsText);
            changePrefsText.setTypeface(loadTypeface(getContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Disabling the card stops taps from reaching its click listener, so premium users cannot
        // open onboarding from it.
        if (isPremium){
            removeAdsArrow.setVisibility(View.GONE);
            getPremium.setEnabled(false);
        }

        try {
            // themeOfApp uses the AppCompatDelegate night-mode values: -1 follow system ("Auto"),
            // 1 no ("Light") and 2 yes ("Dark"). Any other stored value leaves the label as the
            // layout defines it.
            if (prefs.getInt("themeOfApp",-1)==-1){
                darkThemeArrow.setText("Auto");
            }else if (prefs.getInt("themeOfApp",-1)==2) {
                darkThemeArrow.setText("Dark");
            }else if (prefs.getInt("themeOfApp",-1)==1) {
                darkThemeArrow.setText("Light");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try{
            // Theme changes are reserved for premium users. The three purchase flags are read
            // again at click time, so a purchase completed while this view exists is honoured.
            darkTheme.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        if (prefs.getBoolean("purchased",false)||prefs.getBoolean("monthlySubscribed",false)||prefs.getBoolean("sixMonthSubscribed",false)){
                            // Cycles Auto -> Dark -> Light -> Auto. For example, a stored -1
                            // becomes 2 and MODE_NIGHT_YES is applied; a tap after that stores 1
                            // and applies MODE_NIGHT_NO. Each step writes the preference before
                            // applying the mode, so the stored value and the applied mode stay in
                            // step.
                            if (prefs.getInt("themeOfApp",-1)==-1){
                                prefs.edit().putInt("themeOfApp",2).apply();
                                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                                darkThemeArrow.setText("Dark");
                            }else if (prefs.getInt("themeOfApp",-1)==2) {
                                prefs.edit().putInt("themeOfApp",1).apply();
                                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                                darkThemeArrow.setText("Light");
                            }else if (prefs.getInt("themeOfApp",-1)==1) {
                                prefs.edit().putInt("themeOfApp",-1).apply();
                                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                                darkThemeArrow.setText("Auto");
                            }
                        }else {
                            try{
                                // Non-premium users get a prompt dialog here in place of a theme
                                // change.
                                if (!prefs.getBoolean("sixMonthSubscribed",false)){
                                    // The dialog is built from getActivity() and has only a positive button,
                                    // which leads to onboarding. Dismissing it does nothing else.
                                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                                    alertDialog.setTitle(getString(R.string.discovered_premium));
                                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.get_it_now),
                                            (dialog, which) -> openOnboarding(dialog, which)
                                    );
                                    alertDialog.show();
                                }
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                // Dismisses the dialog and then opens onboarding with the same "fromCardView"
                // extra that the premium card uses, so both entry points reach the same onboarding
                // flow.
                private void openOnboarding(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    try{
                        Intent intent = new Intent(getContext(), OnBoardingMainActivity.class);
                        intent.putExtra("fromCardView", "fromCardView");
                        getContext().startActivity(intent);
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            Log.d("settingstheme","error: "+e.getMessage());
            e.printStackTrace();
        }
        // Opens the keto screen and then logs an analytics event. The two steps sit in separate
        // try blocks, so a failed launch still logs and a failed log does not undo the launch.
        ketoRecipe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try{
                    Intent intent=new Intent(getContext(), KetoExplore.class);
                    getContext().startActivity(intent);
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                try{
                    Bundle params=new Bundle();
                    // The event's language parameter comes from "languageset" in the same
                    // package-named preferences file, defaulting to "en".
                    params.putString("language",getActivity().getSharedPreferences(getActivity().getPackageName(),0).getString("languageset","en"));
                    FirebaseAnalytics.getInstance(getActivity()).logEvent("ketoRecipePage",params);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        // Clears premiumFromSettings before launching onboarding. The analytics block is nested
        // inside the launch try, so it only runs if startActivity returned normally.
        getPremium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefs.edit().putBoolean("premiumFromSettings",false).apply();
                try {
                    Intent intent = new Intent(getContext(), OnBoardingMainActivity.class);
                    intent.putExtra("fromCardView", "fromCardView");
                    getContext().startActivity(intent);
                    Log.d("clickedcard", "ads");
                    try{
                        Bundle params=new Bundle();
                        params.putString("language",getActivity().getSharedPreferences(getActivity().getPackageName(),0).getString("languageset","en"));
                        FirebaseAnalytics.getInstance(getActivity()).logEvent("settingsPremiumButton",params);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Opens SignupActivity and logs a request-category event. This card is only visible when
        // the package name does not contain "kids".
        newCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    Intent intent=new Intent(getActivity(),SignupActivity.class);
                    startActivity(intent);
                    try{
                        Bundle params=new Bundle();
                        params.putString("language",getActivity().getSharedPreferences(getActivity().getPackageName(),0).getString("languageset","en"));
                        FirebaseAnalytics.getInstance(getActivity()).logEvent("settingsRequestCategory",params);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Toggles the stored notification flag. It reads the preference at click time, not the
        // notificationsEnabled field, so repeated taps keep alternating.
        notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Off to on: the label and flag switch on. On API 33 and above, with the
                // permission not granted, NotifyPermissionAsked is reset to false; nothing in this
                // fragment requests the permission itself.
                if (!prefs.getBoolean("notification", true)) {
                    autoMayArrow.setText(getString(R.string.notify_on));
                    prefs.edit().putBoolean("notification",true).apply();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                            try{
                                prefs.edit().putBoolean("NotifyPermissionAsked", false).apply();
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }
                    }

                    Log.d("notificatonis","f "+prefs.getBoolean("notification", true));
                } else {
                     // On to off: only the label and the stored flag change. Permission state is
                     // not touched.
                     if (prefs.getBoolean("notification", true)) {
                        autoMayArrow.setText(getString(R.string.notify_off));

                        prefs.edit().putBoolean("notification",false).apply();
                        Log.d("notificatonis","t "+prefs.getBoolean("notification", true));

                    }
                }

                Log.d("clickedcard","notification");
            }
        });


        // Opens onboarding with a "changePrefs" extra where the premium paths pass "fromCardView",
        // letting the onboarding screen tell the two entry points apart.
        changePrefsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent=new Intent(getContext(), OnBoardingMainActivity.class);
                    intent.putExtra("changePrefs","changePrefs");
                    getContext().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        try{
            language.setVisibility(View.VISIBLE);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        Log.d("premiumidVals", "5 multiplelanguages: "+prefs.getBoolean("multiplelanguages",false));

        // The language card is shown only when multiplelanguages is true. A missing key defaults
        // to false and hides the card, overriding the visibility set just above.
        if (prefs.getBoolean("multiplelanguages",false)){
            language.setVisibility(View.VISIBLE);
        }else {
            language.setVisibility(View.GONE);
        }

        // Opens LanguageActivity and logs a language-chooser event, with the analytics step nested
        // inside the launch try.
        language.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    Intent intent=new Intent(getContext(),LanguageActivity.class);
                    startActivity(intent);
                    try{
                        Bundle params=new Bundle();
                        params.putString("language",getActivity().getSharedPreferences(getActivity().getPackageName(),0).getString("languageset","en"));
                        FirebaseAnalytics.getInstance(getActivity()).logEvent("settingslanguageChoser",params);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        });


        // Privacy and terms both open PrivacyAndTerms and differ only in the extra key they pass,
        // "privacy" or "termsofuse".
        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {

                    Intent intent=new Intent(getContext(), PrivacyAndTerms.class);
                    intent.putExtra("privacy","privacy");
                    startActivity(intent);

                    Log.d("clickedcard", "pirvacy policy");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        termsOfUse.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Intent intent=new Intent(getContext(),PrivacyAndTerms.class);
                    intent.putExtra("termsofuse","termsofuse");
                    startActivity(intent);
                    Log.d("clickedcard", "terms of use");

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // Opens favorites through the host activity. A failure to start it is only printed.
        favs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    Intent intent=new Intent(getActivity(),FavoriteActivity.class);
                    getActivity().startActivity(intent);
                }
                catch (Exception e){
                    try {
                        e.printStackTrace();
                    }
                    catch (Exception e1){
                        e1.printStackTrace();
                    }
                }
            }
        });

        // Shares a plain-text Play Store link built from this app's package name, with a fixed
        // subject. The text is wrapped in a chooser so the user picks the target app.
        tellFriend.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Log.d("clickedcard", "tell friends");
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent
                            .putExtra(
                                    Intent.EXTRA_TEXT,
                                    "https://play.google.com/store/apps/details?id="
                                            + getActivity().getPackageName());
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT,
                            "Enjoy this awesome app");
                    Intent shareIntent = Intent.createChooser(sendIntent,
                            "Enjoy this awesome app");
                    startActivity(shareIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Shows a toast, then tries the market: scheme first. If no app handles that scheme,
        // ActivityNotFoundException falls back to the https store page for the same package.
        rateApp.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                try {
                    Log.d("clickedcard", "rate app");
                    Toast.makeText(
                            getContext(),
                            "Please add review in Google Play.",
                            Toast.LENGTH_SHORT).show();
                    Uri uri = Uri
                            .parse("market://details?id="
                                    + getActivity().getPackageName());
                    Intent goToMarket = new Intent(
                            Intent.ACTION_VIEW, uri);
                    // Open the store in a separate task that is not kept in history
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                            | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                            | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id="
                                        + getActivity()
                                        .getPackageName())));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Opens a fixed developer page in the store in any app that handles ACTION_VIEW for the
        // URL. A failure is printed and the click is still logged.
        moreApps.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Intent go = new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio"));
                    startActivity(go);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d("clickedcard", "more apps");
            }
        });

        // Each card gets its own drawable from a separate getDrawable call rather than sharing one
        // ripple instance. A failure part-way through leaves the remaining cards without the
        // ripple.
        try{
            privacyPolicy.setForeground(ResourcesCompat.getDrawable(getResources(),R.drawable.ripple,null));
            termsOfUse.setForeground(ResourcesCompat.getDrawable(getResources(),R.drawable.ripple,null));
            tellFriend.setForeground(ResourcesCompat.getDrawable(getResources(),R.drawable.ripple,null));
            newCategory.setForeground(ResourcesCompat.getDrawable(getResources(),R.drawable.ripple,null));
            moreApps.setForeground(ResourcesCompat.getDrawable(getResources(),R.drawable.ripple,null));
            rateApp.setForeground(ResourcesCompat.getDrawable(getResources(),R.drawable.ripple,null));
            getPremium.setForeground(ResourcesCompat.getDrawable(getResources(),R.drawable.ripple,null));
            favs.setForeground(ResourcesCompat.getDrawable(getResources(),R.drawable.ripple,null));
            darkTheme.setForeground(ResourcesCompat.getDrawable(getResources(),R.drawable.ripple,null));
            ketoRecipe.setForeground(ResourcesCompat.getDrawable(getResources(),R.drawable.ripple,null));
            try {
                // This last call has its own catch for a missing drawable resource, so that case
                // is printed here and not by the outer handler.
                notification.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            }catch (Resources.NotFoundException e){
                e.printStackTrace();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }


        // Returns the view inflated with attachToRoot false, which the fragment manager then
        // places in the container.
        return rootView;
    }
}
