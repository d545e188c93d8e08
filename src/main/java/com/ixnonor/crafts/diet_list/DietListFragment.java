/*
 * Shows a list of plans in a RecyclerView, read from JSON shaped as a "home" object holding a
 * "plans" array. The server response is cached in SharedPreferences under "dietListJson_" plus the
 * current course id, or under "dietListJson" when no course id is stored. onViewCreated sets up
 * preferences, the API client and an interstitial ad, clears the list and calls loadData. loadData
 * chooses between a network fetch and a cached draw by comparing a stored date seed with today's
 * date. Every draw parses entries into the shared dietItems list and passes it to setupRecycler,
 * which builds a fresh adapter; with no network, a dialog offers Retry or Cancel.
 */
package com.ixnonor.crafts.diet_list;

import api.ApiClient;
import cz.msebera.android.httpclient.Header;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.activity.MainActivity;

import diet.DietAdapter;
import diet.DietItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import learn.all.anime.drawing.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.loopj.android.http.AsyncHttpResponseHandler;

public class DietListFragment extends Fragment {

    /**
     * Replaced by every setupRecycler call. An ad that finishes loading after the list was drawn
     * is handed to whichever adapter exists at that moment.
     */
    DietAdapter adapter;
    RecyclerView recyclerView;
    /**
     * Shared by every draw path and passed to the adapter by reference. It is cleared only in
     * onViewCreated, and draw paths append to it without clearing. onFailure treats an empty list
     * as "nothing drawn yet".
     */
    ArrayList<DietItem> dietItems = new ArrayList<>();
    /**
     * Both getCourseNames and getCoursePackageNames put a new list here on each call, so a list
     * returned earlier keeps its own contents.
     */
    ArrayList<String> courseNames = null;
    ProgressBar progressBar;
    ApiClient apiClient;
    /**
     * The app's package-named preferences file, set in onViewCreated. Every other method reads it,
     * so none of them may run before that.
     */
    SharedPreferences prefs;


    /**
     * Builds a dialog that back presses and outside taps cannot close, so Retry and Cancel are the
     * only ways out. It returns null if building throws.
     */
    private AlertDialog buildNoInternetDialog(final Context context) {
        AlertDialog dialog = null;
        try {

            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(context)
                    .setCancelable(false).setTitle(context.getString(R.string.no_connection))
                    .setMessage(context.getString(R.string.no_internet))

                    .setPositiveButton(context.getString(R.string.retry),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // Retry repeats the loadData decision using this dialog's
                                    // context, so a restored connection leads to a fetch or a
                                    // cached draw exactly as on first open.
                                    try {
                                        if (isNetworkAvailable(context)) {
                                            if (!prefs.getString("currentCourseId",
                                                    "").equals(""))
                                            {
                                                // A course is selected: an empty value under its own
                                                // key means this course's list was never downloaded.
                                                if (prefs
                                                        .getString(
                                                                "dietListJson_"
                                                                        + prefs.getString("currentCourseId",
                                                                        ""), "")
                                                        .equals("")) {
                                                    // diet list not downloaded yet, fetch it
                                                    fetchDietList();
                                                } else {
                                                    // cached list exists, refresh it once per day (seed = current date)
                                                    try {

                                                        // The seed is the local date as day, abbreviated
                                                        // month and year in the default locale. It changes
                                                        // once per day, and also when a locale change alters
                                                        // the month abbreviation; either difference counts
                                                        // as a new day.
                                                        Calendar c = Calendar
                                                                .getInstance();
                                                        Date date = c.getTime();
                                                        SimpleDateFormat sdf = new SimpleDateFormat(
                                                                "dd-MMM-yyyy",
                                                                Locale.getDefault());
                                                        String currentDateFormat = sdf
                                                                .format(date);

                                                        // The seed is written before fetching, so a failed
                                                        // fetch still counts as today's refresh, and another
                                                        // open on the same day draws from cache.
                                                        if (!prefs
                                                                .getString(
                                                                        "courseDataSeed",
                                                                        "").equals(
                                                                        currentDateFormat)) {
                                                            // new day: store the seed and refresh from the server
                                                            prefs.edit()
                                                                    .putString(
                                                                            "courseDataSeed",
                                                                            currentDateFormat)
                                                                    .apply();
                                                            fetchDietList();

                                                        } else {
                                                            // same day: show the cached list
                                                            showCachedDiet();
                                                        }

                                                    } catch (Exception e) {
                                                        // A date or preferences failure here leaves the
                                                        // screen as it was, with the dialog already
                                                        // dismissed.
                                                        e.printStackTrace();
                                                    }


                                                }

                                            } else {
                                                // no course selected
                                                if (prefs.getString("dietListJson",
                                                        "").equals("")) {
                                                    // diet list not downloaded yet, fetch it
                                                    fetchDietList();
                                                } else {
                                                    // cached list exists, refresh it once per day (seed = current date)
                                                    try {

                                                        // Same decision as the course branch above, but
                                                        // keyed on the general cache; the seed key is shared
                                                        // between both branches.
                                                        Calendar c = Calendar
                                                                .getInstance();
                                                        Date date = c.getTime();
                                                        SimpleDateFormat sdf = new SimpleDateFormat(
                                                                "dd-MMM-yyyy",
                                                                Locale.getDefault());
                                                        String currentDateFormat = sdf
                                                                .format(date);

                                                        if (!prefs
                                                                .getString(
                                                                        "courseDataSeed",
                                                                        "").equals(
                                                                        currentDateFormat)) {
                                                            // new day: store the seed and refresh from the server
                                                            prefs.edit()
                                                                    .putString(
                                                                            "courseDataSeed",
                                                                            currentDateFormat)
                                                                    .apply();
                                                            fetchDietList();

                                                        } else {
                                                            // same day: show the cached list
                                                            showCachedDiet();
                                                        }

                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }


                                                }

                                            }
                                        } else {
                                            // Each failed retry shows a newly built dialog; the
                                            // pressed one is dismissed by the button click itself.
                                            buildNoInternetDialog(context).show();
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            })

                    .setNegativeButton(context.getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                    try {
                                        // Cancel leaves this screen for the home destination.
                                        dialog.dismiss();
                                        // The cast assumes the host is MainActivity. A different
                                        // host or a detached fragment throws, the exception is
                                        // caught below, and the user stays on this screen.
                                        try {

                                            ((MainActivity) getActivity()).navController
                                                    .navigate(R.id.newTrackHomeFragment, null);

                                            // Selecting the same destination in the bottom
                                            // navigation keeps the highlighted tab in step with
                                            // the screen just navigated to.
                                            BottomNavigationView bottomNavigationView = getActivity().findViewById(R.id.nav_view_keto);
                                            bottomNavigationView.setSelectedItemId(R.id.newTrackHomeFragment);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
            dialog = builder.create();


        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null when building threw.
        return dialog;
    }

    /**
     * Reads the "courseVisibility" JSON array and returns each entry's "name" in array order. For
     * example, [{"name":"A"},{"name":"B"}] gives [A, B].
     */
    public ArrayList<String> getCourseNames() {
        try {
            String courseInfoString = prefs.getString("courseVisibility", "");
            // Unset, empty or "[]" text returns null. So does any parse failure or any entry
            // without "name", because the catch below drops the whole list.
            if (!courseInfoString.equals("") && !courseInfoString.equals("[]")) {
                JSONArray courseInfoArray = new JSONArray(courseInfoString);
                courseNames = new ArrayList<>();
                for (int i = 0; i < courseInfoArray.length(); i++) {
                    JSONObject courseInfoItem = courseInfoArray.getJSONObject(i);
                    courseNames.add(i, courseInfoItem.getString("name"));
                }

                return courseNames;
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same walk as getCourseNames but over "package_name", so when both succeed the two lists line
     * up index by index. It reassigns courseNames too.
     */
    public ArrayList<String> getCoursePackageNames() {
        try {
            String courseInfoString = prefs.getString("courseVisibility", "");
            if (!courseInfoString.equals("") && !courseInfoString.equals("[]")) {
                JSONArray courseInfoArray = new JSONArray(courseInfoString);
                courseNames = new ArrayList<>();
                for (int i = 0; i < courseInfoArray.length(); i++) {
                    JSONObject courseInfoItem = courseInfoArray.getJSONObject(i);
                    courseNames.add(i, courseInfoItem.getString("package_name"));
                }

                return courseNames;
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Starts the request and returns at once. The cached list, if any, is drawn at the end of this
     * method, before the response handler runs.
     */
    public void fetchDietList()
    {
        try {
            // The query carries the client's existing parameters. A stored course id is appended
            // as appname so the response belongs to that course.
            String url = "https://courses.example/app-console/get-learn-series-api.php?page=home&type=home" + apiClient.getParamsForExistingQuery(getActivity());
            if (!prefs.getString("currentCourseId", "")
                    .equals(""))
                url = url + "&appname=" + prefs.getString("currentCourseId", "");

            // Logs the full request URL, client parameters included.
            Log.d("newbasevalues", "url: " + url);


            try {
                // Uses apiClient's shared HTTP client. If starting the request throws, the catch
                // below still lets the cached draw happen.
                apiClient.getClient().get(url, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        try {
                            // Decoded with the platform default charset.
                            String responseJson = new String(response);

                            // Course branch: only a non-empty response that differs from the text
                            // stored for this course is acted on; anything else returns without a
                            // change.
                            if (!prefs.getString("currentCourseId", "")
                                    .equals("")) {

                                if (!responseJson.equals("") && !responseJson.equals("[]")) {

                                    if (!responseJson.equals(prefs.getString("dietListJson_"
                                            + prefs.getString("currentCourseId", ""), "")))
                                    {
                                        try {
                                            Log.d("afawefaw", "before dietListJson top");
                                            Log.d("afawefaw", "before dietListJson id: " +
                                                    "dietListJson_"
                                                    + prefs.getString("currentCourseId", ""));

                                            // Nothing was cached for this course, so the earlier
                                            // showCachedDiet call drew nothing. The response is
                                            // stored and then drawn here.
                                            if (prefs
                                                    .getString(
                                                            "dietListJson_"
                                                                    + prefs.getString("currentCourseId",
                                                                    ""), "")
                                                    .equals("")) {
                                                Log.d("afawefaw", "before dietListJson_ item top: " + prefs
                                                        .getString(
                                                                "dietListJson_"
                                                                        + prefs.getString("currentCourseId",
                                                                        ""), ""));

                                                prefs.edit().putString("dietListJson_"
                                                        + prefs.getString("currentCourseId",
                                                        ""), responseJson).apply();
                                                Log.d("afawefaw", "before dietListJson_ item bottom: " + prefs
                                                        .getString(
                                                                "dietListJson_"
                                                                        + prefs.getString("currentCourseId",
                                                                        ""), ""));

                                                // Parsed back from preferences rather than from
                                                // responseJson; apply() updates the in-memory copy
                                                // at once, so the text just stored is read here.
                                                JSONObject mainObj = new JSONObject(prefs.getString("dietListJson_"
                                                        + prefs.getString("currentCourseId", ""), ""));
                                                // A missing "home" or "plans" key throws
                                                // JSONException. The catch below then returns
                                                // without drawing, though the response stays stored.
                                                JSONObject dietListObj = mainObj.getJSONObject("home");
                                                JSONArray dietListArray = dietListObj.getJSONArray("plans");
                                                for (int i = 0; i < dietListArray.length(); i++) {
                                                    // a broken entry is skipped
                                                    try {
                                                        ArrayList<String> goals = new ArrayList<>();
                                                        String dietName = "";
                                                        // Each field falls back to an empty string when its
                                                        // key is absent from the entry.
                                                        if (dietListArray.getJSONObject(i).has("name"))
                                                            dietName = dietListArray.getJSONObject(i).getString("name");
                                                        String dietPackageName = "";
                                                        if (dietListArray.getJSONObject(i).has("package_name"))
                                                            dietPackageName = dietListArray.getJSONObject(i).getString("package_name");
                                                        String dietImageUrl = "";
                                                        if (dietListArray.getJSONObject(i).has("coverImage"))
                                                            dietImageUrl = dietListArray.getJSONObject(i).getString("coverImage");
                                                        // calories and dietTimeInfo both take the
                                                        // "description" value.
                                                        String calories = "";
                                                        if (dietListArray.getJSONObject(i).has("description"))
                                                            calories = dietListArray.getJSONObject(i).getString("description");
                                                        String dietTimeInfo = "";
                                                        if (dietListArray.getJSONObject(i).has("description"))
                                                            dietTimeInfo = dietListArray.getJSONObject(i).getString("description");

                                                        String dietSchedule = "";
                                                        if (dietListArray.getJSONObject(i).has("quote"))
                                                            dietSchedule = dietListArray.getJSONObject(i).getString("quote");

                                                        // Goals are copied in array order by index; an entry
                                                        // without "goals" keeps an empty list.
                                                        if (dietListArray.getJSONObject(i).has("goals")) {
                                                            JSONArray goalsArray = dietListArray.getJSONObject(i).getJSONArray("goals");
                                                            for (int j = 0; j < goalsArray.length(); j++) {
                                                                try {
                                                                    goals.add(j, goalsArray.getString(j));
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        }

                                                        // A badge is picked at random for each entry.
                                                        // nextInt(6) gives 0 to 5: cases 1 to 4 pick one
                                                        // label each, while 0 and 5 fall to the default.
                                                        // Trending therefore has a 2-in-6 chance and each
                                                        // other label 1-in-6, and badges are rolled again on
                                                        // every draw.
                                                        Random random = new Random();
                                                        String badgeName = "";
                                                        // If the fragment is detached, getActivity() is
                                                        // null. The exception is caught, and the entry keeps
                                                        // an empty badge instead of being dropped.
                                                        try {
                                                            int x = random.nextInt(6);
                                                            switch (x) {
                                                                case 1:

                                                                    badgeName = getActivity().getResources().getString(R.string.featured);
                                                                    break;
                                                                case 2:
                                                                    badgeName = getActivity().getResources().getString(R.string.our_favorites);
                                                                    break;
                                                                case 3:
                                                                    badgeName = getActivity().getResources().getString(R.string.try_something_new);
                                                                    break;
                                                                case 4:
                                                                    badgeName = getActivity().getResources().getString(R.string.newly_added);
                                                                    break;
                                                                default:
                                                                    badgeName = getActivity().getResources().getString(R.string.trending);

                                                            }
                                                        } catch (Exception e) {
                                                            Log.d("grher", "error: " + e.getMessage());
                                                            e.printStackTrace();
                                                        }

                                                        // The last argument keeps the whole entry as JSON
                                                        // text alongside the extracted fields.
                                                        dietItems.add(new DietItem(dietName, dietPackageName, dietImageUrl, dietTimeInfo, badgeName, calories, dietSchedule, goals, dietListArray.getJSONObject(i).toString()));
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                // The progress bar is hidden only once a draw
                                                // completes.
                                                progressBar.setVisibility(View.GONE);

                                                setupRecycler(dietItems);

                                            } else {

                                                // This course already had a cached list, and
                                                // showCachedDiet has drawn it. The differing
                                                // response only replaces the stored text, and the
                                                // screen shows it on the next draw from cache.
                                                if (!prefs.getString("currentCourseId", "")
                                                        .equals("")) {
                                                    prefs.edit().putString("dietListJson_"
                                                            + prefs.getString("currentCourseId", ""), responseJson).apply();
                                                } else {
                                                    prefs.edit().putString("dietListJson", responseJson).apply();
                                                }

                                            }
                                            return;
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            return;
                                        }
                                    } else {
                                        // responses match, do nothing
                                        return;
                                    }

                                } else {
                                    // empty response, do nothing
                                    return;
                                }
                            } else {

                                // No-course branch: empty or "[]" responses are ignored.
                                if (responseJson.equals("") || responseJson.equals("[]")) {
                                    return;
                                }

                                // A response equal to the general cache changes nothing.
                                if (responseJson.equals(prefs.getString("dietListJson", ""))) {
                                    return;
                                }

                                try {
                                    // A general list was already cached and drawn by
                                    // showCachedDiet. The newer response replaces it in storage
                                    // only, without redrawing.
                                    if (!prefs.getString("dietListJson", "").equals("")) {
                                        if (!prefs.getString("currentCourseId", "")
                                                .equals("")) {
                                            prefs.edit().putString("dietListJson_"
                                                    + prefs.getString("currentCourseId", ""), responseJson).apply();
                                        } else {
                                            prefs.edit().putString("dietListJson", responseJson).apply();
                                        }
                                        return;

                                    } else {
                                        // Reached only when the general cache was empty, so
                                        // nothing has been drawn yet. With no course id, the
                                        // response is stored under the general key and drawn
                                        // below.
                                        if (!prefs.getString("currentCourseId", "")
                                                .equals("") && !prefs.getString("dietListJson_"
                                                + prefs.getString("currentCourseId", ""), "").equals("")) {
                                            prefs.edit().putString("dietListJson_"
                                                    + prefs.getString("currentCourseId", ""), responseJson).apply();
                                        } else {
                                            prefs.edit().putString("dietListJson", responseJson).apply();
                                        }

                                    }
                                    // Read back from the stored copy, as in the course branch.
                                    JSONObject mainObj;
                                    if (!prefs.getString("currentCourseId", "")
                                            .equals("")) {
                                        mainObj = new JSONObject(prefs.getString("dietListJson_"
                                                + prefs.getString("currentCourseId", ""), ""));
                                    } else {
                                        mainObj = new JSONObject(prefs.getString("dietListJson", ""));
                                    }

                                    JSONObject dietListObj = mainObj.getJSONObject("home");
                                    JSONArray dietListArray = dietListObj.getJSONArray("plans");

                                    // Unlike the course branch, entries are not guarded one by
                                    // one. An exception from any entry ends the loop at a catch,
                                    // which skips setupRecycler while the entries already added
                                    // stay in dietItems.
                                    for (int i = 0; i < dietListArray.length(); i++) {


                                        ArrayList<String> goals = new ArrayList<>();
                                        String dietName = "";
                                        if (dietListArray.getJSONObject(i).has("name"))
                                            dietName = dietListArray.getJSONObject(i).getString("name");
                                        String dietPackageName = "";
                                        if (dietListArray.getJSONObject(i).has("package_name"))
                                            dietPackageName = dietListArray.getJSONObject(i).getString("package_name");
                                        String dietImageUrl = "";
                                        if (dietListArray.getJSONObject(i).has("coverImage"))
                                            dietImageUrl = dietListArray.getJSONObject(i).getString("coverImage");
                                        String calories = "";
                                        if (dietListArray.getJSONObject(i).has("description"))
                                            calories = dietListArray.getJSONObject(i).getString("description");
                                        String dietTimeInfo = "";
                                        if (dietListArray.getJSONObject(i).has("description"))
                                            dietTimeInfo = dietListArray.getJSONObject(i).getString("description");

                                        String dietSchedule = "";
                                        if (dietListArray.getJSONObject(i).has("quote"))
                                            dietSchedule = dietListArray.getJSONObject(i).getString("quote");

                                        if (dietListArray.getJSONObject(i).has("goals")) {
                                            JSONArray goalsArray = dietListArray.getJSONObject(i).getJSONArray("goals");
                                            for (int j = 0; j < goalsArray.length(); j++) {
                                                try {
                                                    goals.add(j, goalsArray.getString(j));
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }

                                        // Same random badge choice as in the course branch.
                                        Random random = new Random();
                                        String badgeName = "";
                                        try {
                                            int x = random.nextInt(6);
                                            switch (x) {
                                                case 1:
                                                    // getContext() is used here. If it is null, the
                                                    // exception is caught and the badge stays empty.
                                                    badgeName = getContext().getResources().getString(R.string.featured);
                                                    break;
                                                case 2:
                                                    badgeName = getContext().getResources().getString(R.string.our_favorites);
                                                    break;
                                                case 3:
                                                    badgeName = getContext().getResources().getString(R.string.try_something_new);
                                                    break;
                                                case 4:
                                                    badgeName = getContext().getResources().getString(R.string.newly_added);
                                                    break;
                                                default:
                                                    badgeName = getContext().getResources().getString(R.string.trending);

                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        dietItems.add(new DietItem(dietName, dietPackageName, dietImageUrl, dietTimeInfo, badgeName, calories, dietSchedule, goals, dietListArray.getJSONObject(i).toString()));
                                    }


                                    // Hidden right before the list is handed to a new adapter.
                                    progressBar.setVisibility(View.GONE);

                                    setupRecycler(dietItems);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    return;
                                }

                            }

                        } catch (Exception e) {
                            // Any other exception, such as an unexpected response shape, is logged
                            // and ends the handler without drawing.
                            Log.d("artilceitem", "error in async: " + e.getMessage());
                            e.printStackTrace();
                            return;
                        }
                    }

                    // Whatever showCachedDiet drew stays on screen. With nothing drawn, the
                    // no-connection dialog offers Retry while the progress bar keeps showing.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        if (isAdded() && dietItems.isEmpty()) {
                            buildNoInternetDialog(getActivity()).show();
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }


            // Runs before the response arrives, since get() does not wait. When a cache exists it
            // is drawn now, and the handler later only stores newer text.
            showCachedDiet();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds nothing to the base behaviour; all setup waits for onViewCreated, where the views
     * exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflated without attaching; the framework attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_diet_list, container, false);
    }

    /**
     * Starts from true. If the lookup throws, for example on a null context, the method reports
     * connected and the caller goes on to fetch.
     */
    public boolean isNetworkAvailable(Context context) {
        boolean connected = true;
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            // Otherwise true only when there is an active network that reports itself connected.
            connected = networkInfo != null && networkInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return connected;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must come before anything else here, because loadData, the dialog and every draw read
        // these preferences.
        prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        try {
            Bundle bundle = new Bundle();
            // Logs an analytics event with the stored "languageset" value ("en" if unset) and the
            // package name as app id. A failure here does not stop setup.
            bundle.putString("language", getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
            bundle.putString("app_id", getActivity().getPackageName());
            FirebaseAnalytics.getInstance(getActivity()).logEvent("CourseFragmentOpened", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both views must be found before loadData, since a draw hides the progress bar and fills
        // the list.
        progressBar = view.findViewById(R.id.dietListProgress);
        recyclerView = view.findViewById(R.id.dietListRv);
        try {

            // Reuses the activity's client. A null field, or a host that is not MainActivity
            // (ClassCastException), falls back to a new client built from this activity.
            apiClient = ((MainActivity) getActivity()).apiClient;
            if (apiClient == null) {
                apiClient = new ApiClient(getActivity(), null, null);
            }
        } catch (Exception e) {
            apiClient = new ApiClient(getActivity(), null, null);
        }
        // Starts the ad load before the data. An ad arriving before the first draw is passed to
        // the adapter when it is created; one arriving later goes through onAdLoaded.
        loadInterstitialAd();
        // The fragment, and this list, outlive a view that is created again from the back stack.
        dietItems.clear();
        // loadData runs on an emptied list so this view's first draw does not add to entries from
        // an earlier view.
        loadData(getActivity());
    }

    /**
     * Null until a load succeeds, and set back to null after a failed one. setupRecycler passes
     * whatever it holds at that moment.
     */
    private InterstitialAd interstitialAd;
    /**
     * Set true only by onAdLoaded. While true, loadInterstitialAd requests nothing; after a
     * failure it stays false, so the next call tries again.
     */
    public boolean adLoaded = false;

    public void loadInterstitialAd() {
        try {

            if (!adLoaded) {
                AdRequest adRequest = new AdRequest.Builder().build();
                // The ad unit id comes from string resources.
                String interstitialAdId = getResources().getString(R.string.interstitial_ad_id);
                InterstitialAd.load(getActivity(), interstitialAdId, adRequest,
                        new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                Log.d("learnads", loadAdError.toString());
                                interstitialAd = null;
                                adLoaded = false;
                            }

                            @Override
                            public void onAdLoaded(InterstitialAd ad1) {
                                interstitialAd = ad1;

                                // The adapter already exists when the ad arrives after the list
                                // was drawn; otherwise setupRecycler picks up the field later.
                                if (adapter != null) {
                                    adapter.setInterstitialAd(ad1);
                                }
                                adLoaded = true;

                                Log.i("learnads", "onAdLoaded");
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses between fetchDietList and showCachedDiet. No cache under the current key means
     * fetch. A cache whose stored seed differs from today's date string means store the seed and
     * fetch. A same-day seed means draw from cache with no request. Without network, the
     * Retry/Cancel dialog is shown instead.
     */
    public void loadData(final Context context) {
        // check internet connection
        // --> if connected, load data
        // --> if not, show the no internet dialog

        try {
            // check if internet exists
            if (isNetworkAvailable(context)) {
                // checking if data is already existing
                if (!prefs.getString("currentCourseId", "")
                        .equals(""))
                {
                    // The course key is "dietListJson_" followed by the id; an id "abc" reads
                    // "dietListJson_abc". A first download does not set the seed, so the next open
                    // still fetches once and records the date.
                    if (prefs
                            .getString(
                                    "dietListJson_"
                                            + prefs.getString("currentCourseId",
                                            ""), "")
                            .equals("")) {
                        // diet list not downloaded yet, fetch it
                        fetchDietList();
                    } else {
                        // cached list exists, refresh it once per day (seed = current date)
                        try {

                            // Within one day and one locale, every call formats to the same text.
                            Calendar c = Calendar
                                    .getInstance();
                            Date date = c.getTime();
                            SimpleDateFormat sdf = new SimpleDateFormat(
                                    "dd-MMM-yyyy",
                                    Locale.getDefault());
                            String currentDateFormat = sdf
                                    .format(date);

                            if (!prefs
                                    .getString(
                                            "courseDataSeed",
                                            "").equals(
                                            currentDateFormat)) {
                                // new day: store the seed and refresh from the server
                                prefs.edit()
                                        .putString(
                                                "courseDataSeed",
                                                currentDateFormat)
                                        .apply();
                                // On a new day with a cache, fetchDietList draws the cache at once
                                // and stores any newer response for the next open.
                                fetchDietList();

                            } else {
                                // same day: show the cached list
                                showCachedDiet();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }

                } else {
                    // no course selected
                    if (prefs.getString("dietListJson",
                            "").equals("")) {
                        // diet list not downloaded yet, fetch it
                        fetchDietList();
                    } else {
                        // cached list exists, refresh it once per day (seed = current date)
                        try {

                            Calendar c = Calendar
                                    .getInstance();
                            Date date = c.getTime();
                            SimpleDateFormat sdf = new SimpleDateFormat(
                                    "dd-MMM-yyyy",
                                    Locale.getDefault());
                            String currentDateFormat = sdf
                                    .format(date);

                            // The seed key is shared by every course and the general list. Once
                            // any refresh has run today, any list that is cached, even one from an
                            // earlier day, is drawn from cache until the date text changes.
                            if (!prefs
                                    .getString(
                                            "courseDataSeed",
                                            "").equals(
                                            currentDateFormat)) {
                                // new day: store the seed and refresh from the server
                                prefs.edit()
                                        .putString(
                                                "courseDataSeed",
                                                currentDateFormat)
                                        .apply();
                                // Same new-day refresh as the course branch, for the general key.
                                fetchDietList();

                            } else {
                                // same day: show the cached list
                                showCachedDiet();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }

                }
            } else {
                // Shown on the passed context; the user must pick Retry or Cancel.
                buildNoInternetDialog(context).show();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws from preferences only: it parses the cached JSON for the current key, appends entries
     * to dietItems, hides the progress bar and rebuilds the adapter. It returns without drawing
     * when that key is empty. Any parse failure is caught at the end, skipping setupRecycler and
     * leaving the progress bar visible.
     */
    public void showCachedDiet() {
        // With no course selected, nothing is drawn unless the general "dietListJson" key holds
        // text; a selected course is checked against its own "dietListJson_" key below.
        if (prefs.getString("currentCourseId", "").equals("") && prefs.getString("dietListJson", "").equals("")) {
            Log.d("dietitem", " empty ");
            return;
        } else {
            // Logs the general cache text, whether or not a course is selected.
            Log.d("dietitem", " content exists: " + " " + prefs.getString("dietListJson", ""));
        }
        try {


            // A selected course is drawn only from its own key; the general cache is not used as a
            // fallback.
            if (!prefs.getString("currentCourseId", "")
                    .equals("")) {
                if (prefs
                        .getString(
                                "dietListJson_"
                                        + prefs.getString("currentCourseId",
                                        ""), "")
                        .equals("")) {
                    return;
                }

                // The expected shape is {"home":{"plans":[...]}}.
                JSONObject mainObj = new JSONObject(prefs.getString("dietListJson_"
                        + prefs.getString("currentCourseId", ""), ""));
                JSONObject dietListObj = mainObj.getJSONObject("home");
                JSONArray dietListArray = dietListObj.getJSONArray("plans");
                // Entries are inserted at index i. That appends when dietItems starts empty; if it
                // already holds items, the new ones go in front of them, in order.
                for (int i = 0; i < dietListArray.length(); i++) {
                    ArrayList<String> goals = new ArrayList<>();
                    String dietName = "";
                    if (dietListArray.getJSONObject(i).has("name"))
                        dietName = dietListArray.getJSONObject(i).getString("name");
                    String dietPackageName = "";
                    if (dietListArray.getJSONObject(i).has("package_name"))
                        dietPackageName = dietListArray.getJSONObject(i).getString("package_name");
                    String dietImageUrl = "";
                    if (dietListArray.getJSONObject(i).has("coverImage"))
                        dietImageUrl = dietListArray.getJSONObject(i).getString("coverImage");
                    String calories = "";
                    if (dietListArray.getJSONObject(i).has("description"))
                        calories = dietListArray.getJSONObject(i).getString("description");
                    String dietTimeInfo = "";
                    if (dietListArray.getJSONObject(i).has("description"))
                        dietTimeInfo = dietListArray.getJSONObject(i).getString("description");

                    String dietSchedule = "";
                    if (dietListArray.getJSONObject(i).has("quote"))
                        dietSchedule = dietListArray.getJSONObject(i).getString("quote");

                    if (dietListArray.getJSONObject(i).has("goals")) {
                        JSONArray goalsArray = dietListArray.getJSONObject(i).getJSONArray("goals");
                        for (int j = 0; j < goalsArray.length(); j++) {
                            try {
                                goals.add(j, goalsArray.getString(j));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    Random random = new Random();
                    String badgeName = "";
                    // Only Resources.NotFoundException is caught here. A null getContext() throws
                    // NullPointerException, which reaches the outer catch and stops the whole
                    // draw.
                    try {
                        int x = random.nextInt(6);
                        switch (x) {
                            case 1:
                                badgeName = getContext().getResources().getString(R.string.featured);
                                break;
                            case 2:
                                badgeName = getContext().getResources().getString(R.string.our_favorites);
                                break;
                            case 3:
                                badgeName = getContext().getResources().getString(R.string.try_something_new);
                                break;
                            case 4:
                                badgeName = getContext().getResources().getString(R.string.newly_added);
                                break;
                            default:
                                badgeName = getContext().getResources().getString(R.string.trending);

                        }
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }

                    // The raw entry JSON is kept as the last argument, as in the fetch paths.
                    dietItems.add(i, new DietItem(dietName, dietPackageName, dietImageUrl, dietTimeInfo, badgeName, calories, dietSchedule, goals, dietListArray.getJSONObject(i).toString()));
                }

                // Hidden only after every entry parsed.
                progressBar.setVisibility(View.GONE);
                setupRecycler(dietItems);
            } else {


                // No course: reads the general key, which the first check showed to be non-empty.
                JSONObject mainObj = new JSONObject(prefs.getString("dietListJson", ""));
                JSONObject dietListObj = mainObj.getJSONObject("home");
                JSONArray dietListArray = dietListObj.getJSONArray("plans");
                // Same field extraction, random badge and index insertion as the course branch.
                for (int i = 0; i < dietListArray.length(); i++) {
                    ArrayList<String> goals = new ArrayList<>();
                    String dietName = "";
                    if (dietListArray.getJSONObject(i).has("name"))
                        dietName = dietListArray.getJSONObject(i).getString("name");
                    String dietPackageName = "";
                    if (dietListArray.getJSONObject(i).has("package_name"))
                        dietPackageName = dietListArray.getJSONObject(i).getString("package_name");
                    String dietImageUrl = "";
                    if (dietListArray.getJSONObject(i).has("coverImage"))
                        dietImageUrl = dietListArray.getJSONObject(i).getString("coverImage");
                    String calories = "";
                    if (dietListArray.getJSONObject(i).has("description"))
                        calories = dietListArray.getJSONObject(i).getString("description");
                    String dietTimeInfo = "";
                    if (dietListArray.getJSONObject(i).has("description"))
                        dietTimeInfo = dietListArray.getJSONObject(i).getString("description");

                    String dietSchedule = "";
                    if (dietListArray.getJSONObject(i).has("quote"))
                        dietSchedule = dietListArray.getJSONObject(i).getString("quote");

                    if (dietListArray.getJSONObject(i).has("goals")) {
                        JSONArray goalsArray = dietListArray.getJSONObject(i).getJSONArray("goals");
                        for (int j = 0; j < goalsArray.length(); j++) {
                            try {
                                goals.add(j, goalsArray.getString(j));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    Random random = new Random();
                    String badgeName = "";
                    try {
                        int x = random.nextInt(6);
                        switch (x) {
                            case 1:
                                badgeName = getContext().getResources().getString(R.string.featured);
                                break;
                            case 2:
                                badgeName = getContext().getResources().getString(R.string.our_favorites);
                                break;
                            case 3:
                                badgeName = getContext().getResources().getString(R.string.try_something_new);
                                break;
                            case 4:
                                badgeName = getContext().getResources().getString(R.string.newly_added);
                                break;
                            default:
                                badgeName = getContext().getResources().getString(R.string.trending);

                        }
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }

                    dietItems.add(i, new DietItem(dietName, dietPackageName, dietImageUrl, dietTimeInfo, badgeName, calories, dietSchedule, goals, dietListArray.getJSONObject(i).toString()));
                }


                // The general list is drawn the same way as a course list.
                progressBar.setVisibility(View.GONE);
                setupRecycler(dietItems);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Each call creates a new layout manager and a new adapter over the passed list; callers pass
     * the dietItems field, so the adapter shares it. The ad passed is whatever interstitialAd
     * holds now, possibly null.
     */
    public void setupRecycler(ArrayList<DietItem> dietItems) {
        Log.d("afawefaw", "recycler view ");

            // Keeps up to 20 off-screen item views ready for reuse and turns on the view drawing
            // cache at high quality.
            recyclerView.setItemViewCacheSize(20);
            recyclerView.setDrawingCacheEnabled(true);
            recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);


        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);
        // getCourseNames() is evaluated before getCoursePackageNames(). Both reassign courseNames,
        // but each builds its own list, so the adapter gets two separate lists. Either may be null
        // when "courseVisibility" is unset or cannot be parsed.
        adapter = new DietAdapter(getActivity(), getActivity(), dietItems, interstitialAd, apiClient, getCourseNames(), getCoursePackageNames(), this);
        recyclerView.setAdapter(adapter);
    }
}
