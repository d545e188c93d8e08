/*
 * Shows a swipeable feed of articles fetched as JSON, one pager page per article, with read-aloud
 * playback, a one-time end-of-article hint and screenshot sharing. onCreateView builds the pager
 * and starts ArticleFetchTask. That task's background request fills a private list, which
 * onPostExecute appends to articles before notifying ArticlePagerAdapter. Each page the adapter
 * builds binds its own buttons, but they all drive the one fragment-wide TextToSpeech through
 * currentSegmentIndex and currentPlayingPage, and an utterance-done callback steps through the
 * paragraphs of the page being read. Short dynamic links are requested for the shown page and the
 * next one and cached on each ArticleItem; until one arrives, sharing uses a long link instead.
 */
package com.ixnonor.crafts.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.CustomViewPager;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.others.ArticleItem;

import it.sephiroth.android.library.bottomnavigation.BottomNavigation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;

import api.ApiClient;
import cz.msebera.android.httpclient.Header;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import learn.all.anime.drawing.R;

import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import org.json.JSONArray;

import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * rootView is kept for the life of the fragment instance, so the pager, the adapter and the loaded
 * articles outlive view re-creation. The fields below are shared by every page the adapter builds.
 */
public class ArticleSlidingFragment extends Fragment {

    // UI
    public CustomViewPager viewPager;
    /**
     * Hidden at creation, on any move off page 0, and when the post-load timer ends with
     * hasScrolled false; nothing in this class sets it visible.
     */
    View tutorialOverlay;
    /**
     * Comes from the hosting SecondMainActivity when possible, otherwise it is built here. Its
     * instance methods are used only to add query parameters to the feed URL; the logging calls
     * are static.
     */
    ApiClient apiClient;
    /**
     * Reads the articles field directly on every call, so each page reflects the list contents at
     * the moment the pager asks for it.
     */
    ArticlePagerAdapter pagerAdapter;
    View rootView;

    /**
     * Shared by the fetch task, the adapter, the page listener and createShortLink, and changed
     * only on the main thread. It grows only in onPostExecute, so it stays empty until a fetch
     * completes, and list indexes equal pager positions.
     */
    private ArrayList<ArticleItem> articles;
    /**
     * Visible from creation until onPostExecute, whether the request succeeded or not; when no
     * network is found the task never runs and it stays visible.
     */
    private View progressView;

    /**
     * One flag for the whole fragment, so the end-of-article snackbar appears at most once per
     * fragment instance, not once per page.
     */
    boolean hintShown = false;
    /**
     * Starts from the "scrolled" preference and becomes true once page 2 or later is selected; it
     * persists across launches and picks between hiding the overlay and the occasional toast after
     * loading.
     */
    boolean hasScrolled = false;

    /**
     * Filled from the "id" argument; null or empty requests the general feed, any other value
     * requests that single article.
     */
    String articleId = "";

    // TTS
    public TextToSpeech textToSpeech = null;
    /**
     * Index of the next paragraph to speak. Each handler passes paragraph currentSegmentIndex to
     * speakText and then increments it, so while paragraph 2 plays the value is 3. Any page scroll
     * resets it to 0, and so does the end of the last paragraph.
     */
    int currentSegmentIndex = 0;
    /**
     * Pager position whose paragraphs and views the done-callback uses; set when a page is
     * selected and when Listen is tapped.
     */
    int currentPlayingPage = 0;

    /**
     * Full setup runs only on the first call; later calls return the cached rootView, so the fetch
     * and the listeners are not set up twice. Most steps sit in their own try so one failure
     * leaves the rest running, but the viewPager lookup, setAdapter and addOnPageChangeListener
     * are not wrapped.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Lets onOptionsItemSelected receive menu events for this fragment.
            setHasOptionsMenu(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.onboarding_viewpager, container, false);

            try {
                // The cast throws when the host is a different activity; that case and a null
                // client both fall back to a new ApiClient built with null for its last two
                // arguments.
                apiClient = ((SecondMainActivity) getActivity()).apiClient;
                if (apiClient == null)
                    apiClient = new ApiClient(getActivity(), null, null);
            } catch (Exception e) {
                apiClient = new ApiClient(getActivity(), null, null);
            }

            try {

                progressView = rootView.findViewById(R.id.progressView);
                progressView.setVisibility(View.VISIBLE);
                // An empty listener makes the overlay clickable, so taps during loading stop at it
                // instead of reaching the pager underneath.
                progressView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Creates the engine before any page exists; instantiateItem sets the progress
                // listener only when textToSpeech is non-null, so this must run before the adapter
                // builds pages.
                initTextToSpeech();

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                Bundle bundle = new Bundle();
                // The language preference defaults to "en" when unset; the same key also picks the
                // feed appname and the speech locale.
                bundle.putString("language", getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));

                FirebaseAnalytics.getInstance(getActivity()).logEvent("articlePageLoaded", bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // getArguments() is null when no bundle was supplied; the catch then leaves
                // articleId as the empty string, which selects the general feed.
                articleId = getArguments().getString("id");
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {

                // Must exist before setAdapter below, because the pager calls getCount, which
                // reads this list.
                articles = new ArrayList<ArticleItem>();

            } catch (Exception e) {
                e.printStackTrace();
            }


            try {
                pagerAdapter = new ArticlePagerAdapter(getContext());


            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                ApiClient.logEvent("Articles page", "Loaded", ApiClient.eventTracker, true);

            } catch (Exception e) {
                e.printStackTrace();
            }


            try {
                hasScrolled = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getBoolean("scrolled", false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Kept in a field because the done-callback posts its work through it and the scroll
            // listener unregisters through its view tree observer.
            viewPager = rootView.findViewById(R.id.viewpager);
            try {
                tutorialOverlay = rootView.findViewById(R.id.tutorialOverlay);
                tutorialOverlay.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            viewPager.setAdapter(pagerAdapter);

            viewPager.addOnPageChangeListener(new androidx.viewpager.widget.ViewPager.OnPageChangeListener() {
                // Fires repeatedly while a page moves, even during a small drag that settles back
                // on the same page, so any swipe motion stops speech and makes the next read start
                // from paragraph 0.
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    try {
                        currentSegmentIndex = 0;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (textToSpeech != null && textToSpeech.isSpeaking()) {
                            textToSpeech.stop();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }

                // Not called for the page shown first, which is why onPostExecute requests page
                // 0's short link itself.
                @Override
                public void onPageSelected(final int position) {
                    try {
                        currentPlayingPage = position;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        try {
                            // Requests links only where none is cached, for the selected page and
                            // the one after it, so the next page usually has its short link before
                            // the user shares it. On the last page get(position + 1) throws and
                            // the inner catch ends this step.
                            if (articles.get(position).getShortLink() == null || articles.get(position).getShortLink().isEmpty()) {
                                createShortLink(position, getActivity());
                            }
                            if (articles.get(position + 1).getShortLink() == null || articles.get(position + 1).getShortLink().isEmpty()) {
                                createShortLink(position + 1, getActivity());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Reaching position 2 or later marks swiping as learned and saves it, so
                        // later loads show the occasional toast instead of hiding the overlay.
                        if (position > 1) {
                            hasScrolled = true;
                            getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("scrolled", true).apply();

                            try {
                                Bundle bundle = new Bundle();
                                bundle.putString("language", getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));

                                FirebaseAnalytics.getInstance(getActivity()).logEvent("articlePageSwipedforNext", bundle);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        if (position > 0) {
                            try {
                                tutorialOverlay.setVisibility(View.GONE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            // Without a network the task is never started, so the progress view stays up and the
            // pager stays empty.
            if (ApiClient.isNetworkAvailable(getContext(), true)) {
                new ArticleFetchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
        return rootView;


    }

    /**
     * Fetches and parses on a pool thread and publishes on the main thread; parsing writes only to
     * fetched, so articles is never changed off the main thread.
     */
    public class ArticleFetchTask extends AsyncTask<Void, Void, Void> {
        /**
         * Private to one task run; onPostExecute copies it into articles.
         */
        private final ArrayList<ArticleItem> fetched = new ArrayList<ArticleItem>();

        /**
         * Builds the URL in two stages, the base with either feed parameters or an article id and
         * then an optional language-specific appname, before making a blocking request.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // getActivity() is used throughout; once the fragment has detached it returns
                // null, and the outer catch ends the task with fetched empty.
                String url = null;
                if (articleId == null || articleId.isEmpty()) {

                    try {
                        // These two packages request content under the appname com.ixnonor.crafts.
                        // If anything here throws, the URL is built without an appname.
                        if (getActivity().getPackageName().equals("com.ixnonor.kidscrafts")
                                || getActivity().getPackageName().equals("rstream.diy.papercrafts")) {
                            url = "https://content.example/otherapps/videoFeeds/article_json.php" + apiClient.getParamsAsNewQuery(getActivity()) + "&appname=com.ixnonor.crafts";
                        } else {
                            url = "https://content.example/otherapps/videoFeeds/article_json.php" + apiClient.getParamsAsNewQuery(getActivity());
                        }

                    } catch (Exception e) {
                        url = "https://content.example/otherapps/videoFeeds/article_json.php" + apiClient.getParamsAsNewQuery(getActivity());

                        e.printStackTrace();
                    }


                } else {
                    try {
                        if (getActivity().getPackageName().equals("com.ixnonor.kidscrafts")
                                || getActivity().getPackageName().equals("rstream.diy.papercrafts")) {
                            // The id is URL-encoded so characters such as spaces or ampersands
                            // cannot break the query; "?id=" opens the query, so the remaining
                            // parameters come from getParamsForExistingQuery.
                            url = "https://content.example/otherapps/videoFeeds/article_json.php?id=" + URLEncoder.encode(articleId) + apiClient.getParamsForExistingQuery(getActivity()) + "&appname=com.ixnonor.crafts";
                        } else {
                            url = "https://content.example/otherapps/videoFeeds/article_json.php?id=" + URLEncoder.encode(articleId) + apiClient.getParamsForExistingQuery(getActivity());
                        }
                    } catch (Exception e) {
                        url = "https://content.example/otherapps/videoFeeds/article_json.php?id=" + URLEncoder.encode(articleId) + apiClient.getParamsForExistingQuery(getActivity());
                        e.printStackTrace();
                    }
                }
                // Only the two packages checked here get a language-specific appname. For the
                // first, a language of "ru" appends the _ru appname; any language not listed for a
                // package leaves the URL unchanged.
                if (getActivity().getPackageName().equals("com.ixnonor.ketorecipes")) {
                    if (getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("ar")) {
                        url = url + "&appname=com.ixnonor.ketorecipes_ar";
                    } else if (getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("ru")) {
                        url = url + "&appname=com.ixnonor.ketorecipes_ru";
                    } else if (getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("fr")) {
                        url = url + "&appname=com.ixnonor.ketorecipes_fr";
                    } else if (getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("es")) {
                        url = url + "&appname=com.ixnonor.ketorecipes_es";
                    } else if (getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("pl")) {
                        url = url + "&appname=com.ixnonor.ketorecipes_pl";
                    }
                } else if (getContext().getPackageName().equals("learn.all.anime.drawing")) {
                    if (getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("ar")) {
                        url = url + "&appname=learn.all.anime.drawing_ar";
                    } else if (getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("fr")) {
                        url = url + "&appname=learn.all.anime.drawing_fr";
                    } else if (getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("th")) {
                        url = url + "&appname=learn.all.anime.drawing_th";
                    }
                }

                final String finalUrl = url;
                // fetched is filled inside this callback, which SyncHttpClient runs before doInBackground returns;
                // onPostExecute moves it into articles on the main thread.
                new com.loopj.android.http.SyncHttpClient().get(getActivity(), finalUrl, new AsyncHttpResponseHandler(true) {

                    // Called on the same pool thread before doInBackground returns; the body must
                    // be a top-level JSON array of article objects.
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        try {
                            // Decodes with the default charset, which is UTF-8 on Android.
                            String finalResponse = new String(response);
                            JSONArray result = new JSONArray(finalResponse);

                            // a failure on an article's main fields stops parsing of the remaining ones
                            for (int pos = 0; pos < result.length(); pos++) {
                                // Title, Author, id, a first img entry and hastags are all
                                // required; if any is missing, the throw skips this item and every
                                // later one.
                                ArticleItem item = new ArticleItem();
                                item.setTitle(result.getJSONObject(pos).getString("Title"));
                                item.setAuthor(result.getJSONObject(pos).getString("Author"));
                                item.setId(result.getJSONObject(pos).getString("id"));
                                item.setImage(result.getJSONObject(pos).getJSONArray("img").getString(0));
                                // Stores the JSON array's text form, brackets and quotes included,
                                // and that text is shared as it is.
                                item.setTags(result.getJSONObject(pos).getJSONArray("hastags").toString());

                                // safe extraction of full paragraphs
                                ArrayList<String> paragraphs = null;
                                // A missing "decsription" leaves paragraphs null while the item is
                                // still added; its page then shows only the title.
                                try {
                                    JSONArray decsription = result.getJSONObject(pos).getJSONArray("decsription");
                                    paragraphs = new ArrayList<>();
                                    for (int i = 0; i < decsription.length(); i++) {
                                        paragraphs.add(decsription.getString(i));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // the first image is the main one, the rest belong to the paragraphs
                                ArrayList<String> images = null;
                                try {
                                    JSONArray imgs = result.getJSONObject(pos).getJSONArray("img");
                                    images = new ArrayList<>();
                                    // Starts at 1, so images index i pairs with paragraph i, and
                                    // img[1] illustrates paragraph 0. Example: with four img
                                    // entries, paragraphs 0 to 2 get pictures and later paragraphs
                                    // get none.
                                    for (int i = 1; i < imgs.length(); i++) {
                                        images.add(imgs.getString(i));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                item.setParagraphs(paragraphs);
                                item.setImages(images);

                                fetched.add(item);

                            }


                            // Makes the last object in the response page 0. If parsing threw, this
                            // line is skipped and the items parsed so far keep their response
                            // order.
                            Collections.reverse(fetched);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // On a failed request fetched stays empty; onPostExecute still hides the
                    // progress view and the pager shows no pages.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;


        }

        /**
         * Runs on the main thread after the blocking request has returned, so fetched is complete
         * by now.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                progressView.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Appends rather than replaces. Because getItemPosition returns POSITION_NONE,
                // this notify rebuilds every live page.
                articles.addAll(fetched);
                pagerAdapter.notifyDataSetChanged();
                // One callback after 1.5 s; onTick is empty, so the 1000 ms interval has no
                // effect.
                new CountDownTimer(1500, 1000) {
                    @Override
                    public void onTick(long l) {

                    }

                    @Override
                    public void onFinish() {
                        try {
                            Random random = new Random();
                            if (!hasScrolled) {
                                tutorialOverlay.setVisibility(View.GONE);
                            } else {
                                // nextInt(5) returns 0 to 4, so the toast appears on about one
                                // load in five.
                                if (random.nextInt(5) == 1) {
                                    Toast.makeText(getActivity(), "Swipe to read more articles", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();


                try {
                    // With an empty list get(0) throws inside createShortLink and this catch
                    // absorbs it.
                    createShortLink(0, getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Builds one full article view per position from articles. Its handlers capture that position,
     * while the reading state lives in the fragment fields.
     */
    private class ArticlePagerAdapter extends PagerAdapter {

        private Context context;

        public ArticlePagerAdapter(Context context) {
            this.context = context;
        }

        /**
         * Runs for each page the pager builds, including neighbours built ahead of display and
         * every page again after notifyDataSetChanged, so these analytics events count builds, not
         * user views.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            try {
                ApiClient.logEvent("Article loaded", articles.get(position).getId(), ApiClient.eventTracker, true);

            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                ApiClient.logEvent("Article loaded name", articles.get(position).getTitle(), ApiClient.eventTracker, true);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Fires whenever a page other than the first is built, whether or not the user swiped
            // to it.
            if (position > 0) {
                try {
                    ApiClient.logEvent("Article swiped", articles.get(position).getId(), ApiClient.eventTracker, true);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Stays null if inflation fails; the method still returns it as the page object.
            ViewGroup viewGroup = null;
            try {
                viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.article_layout_new, container, false);

                container.addView(viewGroup);
                // The position tag lets the done-callback find the playing page with
                // findViewWithTag(currentPlayingPage) after the pager has rebuilt its views.
                viewGroup.setTag(position);

                TextView author = viewGroup.findViewById(R.id.authorText);

                TextView date = viewGroup.findViewById(R.id.dateText);
                TextView titleText = viewGroup.findViewById(R.id.main_title);
                ImageView main_image = viewGroup.findViewById(R.id.main_image);
                final LinearLayout listen_button = viewGroup.findViewById(R.id.listen_button);
                final LinearLayout listen_button_on = viewGroup.findViewById(R.id.listen_button_on);
                final CardView ttsControlView = viewGroup.findViewById(R.id.ttsControlView);
                final ImageView skipPrevious = viewGroup.findViewById(R.id.skipPrevious);
                final ImageView playAndPause = viewGroup.findViewById(R.id.playAndPause);
                final ImageView stopTtsBtn = viewGroup.findViewById(R.id.stopTtsBtn);
                final ImageView skipNext = viewGroup.findViewById(R.id.skipNext);

                try {
                    if (textToSpeech != null) {
                        // TextToSpeech holds a single progress listener, so every page built here
                        // replaces the one set by the page before it. The paragraphs it reads, and
                        // the buttons and card it updates, belong to currentPlayingPage.
                        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                            @Override
                            public void onStart(String utteranceId) {

                            }

                            // Chains speech one paragraph at a time: each finished utterance
                            // starts the next, until the index passes the end.
                            @Override
                            public void onDone(String utteranceId) {
                                // The engine calls this on its own thread. The index and the views
                                // belong to the main thread, so the work is posted there.
                                viewPager.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if (textToSpeech != null) {
                                                // Example: in a three-paragraph article started at
                                                // index 1, this branch speaks paragraphs 1 and 2,
                                                // then with index 3 takes the else branch and resets
                                                // the controls.
                                                if (currentSegmentIndex < articles.get(currentPlayingPage).getParagraphs().size()) {
                                                    speakText(articles.get(currentPlayingPage).getParagraphs().get(currentSegmentIndex++));
                                                } else {
                                                    // The page being read, found by the tag instantiateItem gives it.
                                                    View playingPage = viewPager.findViewWithTag(currentPlayingPage);

                                                    // If the pager has already destroyed that page,
                                                    // playingPage is null; each try below then fails on
                                                    // its own and only the index reset runs.
                                                    try {
                                                        if (textToSpeech != null && textToSpeech.isSpeaking()) {
                                                            textToSpeech.stop();
                                                        }

                                                        playingPage.findViewById(R.id.listen_button).setVisibility(View.VISIBLE);
                                                        playingPage.findViewById(R.id.listen_button_on).setVisibility(View.INVISIBLE);

                                                        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left);


                                                        playingPage.findViewById(R.id.listen_button).startAnimation(animation);

                                                        Log.d("articleTtsPos", "1 bottom: ");
                                                    } catch (Exception e) {
                                                        Log.d("articleTtsPos", "error one: " + e.getMessage());
                                                        e.printStackTrace();
                                                    }

                                                    try {
                                                        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.push_down_out);


                                                        playingPage.findViewById(R.id.ttsControlView).startAnimation(animation);
                                                        playingPage.findViewById(R.id.ttsControlView).setVisibility(View.GONE);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }


                                                    // Reset even when the views could not be updated, so
                                                    // the next Listen starts again from paragraph 0.
                                                    currentSegmentIndex = 0;
                                                }
                                            }
                                        } catch (Exception e) {
                                            Log.d("articleTtsPos", "main error: " + e.getMessage());
                                            e.printStackTrace();
                                        }

                                        Log.d("articleTtsPos", "tts ended");
                                    }
                                });
                            }

                            @Override
                            public void onError(String utteranceId) {

                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    Glide.with(context).load(articles.get(position).getImage()).placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.tile_default_diet, null)).into(main_image);


                    // The skip buttons read the paragraphs of this page's position, not
                    // currentPlayingPage, and each speakText call replaces whatever is playing.
                    skipPrevious.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {


                                // The index points one past the paragraph being read, so stepping
                                // back two lands on the previous one. Example: while paragraph 3
                                // plays the index is 4; this speaks paragraph 2 and leaves 3. At
                                // index 1 paragraph 0 restarts; at 0 nothing happens.
                                if (currentSegmentIndex > 1) {
                                    currentSegmentIndex = currentSegmentIndex - 2;
                                    if (textToSpeech != null && currentSegmentIndex < articles.get(position).getParagraphs().size()) {
                                        speakText(articles.get(position).getParagraphs().get(currentSegmentIndex++));
                                        Glide.with(context).load(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_pause_24, null)).placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_pause_24, null)).into(playAndPause);
                                    }
                                } else if (currentSegmentIndex == 1) {
                                    currentSegmentIndex = 0;
                                    if (textToSpeech != null && articles.get(position).getParagraphs().size() > 0) {
                                        speakText(articles.get(position).getParagraphs().get(currentSegmentIndex++));
                                        Glide.with(context).load(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_pause_24, null)).placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_pause_24, null)).into(playAndPause);
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // Stops speech and restores the Listen button but keeps currentSegmentIndex,
                    // so a later Listen carries on with the next unspoken paragraph.
                    stopTtsBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                if (textToSpeech != null && textToSpeech.isSpeaking()) {
                                    textToSpeech.stop();
                                }

                                listen_button.setVisibility(View.VISIBLE);
                                listen_button_on.setVisibility(View.INVISIBLE);

                                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left);


                                listen_button.startAnimation(animation);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                ttsControlView.setVisibility(View.GONE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // The index already names the paragraph after the one playing, so speaking it
                    // skips ahead by one; past the last paragraph nothing happens.
                    skipNext.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {

                                if (textToSpeech != null && currentSegmentIndex < articles.get(position).getParagraphs().size()) {
                                    speakText(articles.get(position).getParagraphs().get(currentSegmentIndex++));

                                    Glide.with(context).load(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_pause_24, null)).placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_pause_24, null)).into(playAndPause);

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // Returning here leaves the page added but without the play, listen, text,
                    // scroll and share setup below.
                    return viewGroup;
                }

                try {
                    playAndPause.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // If currently speaking → Stop & switch icon to PLAY
                            try {
                                if (textToSpeech != null) {
                                    // Pausing is a stop, which keeps no position inside the
                                    // paragraph, so a resume replays the interrupted paragraph
                                    // from its start.
                                    if (textToSpeech.isSpeaking()) {
                                        textToSpeech.stop();
                                        Glide.with(context).load(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_play_arrow_black, null)).placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_play_arrow_black, null)).into(playAndPause);

                                    } else {
                                        Glide.with(context).load(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_pause_24, null)).placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_pause_24, null)).into(playAndPause);
                                        // Example: stopped during paragraph 2 the index is 3;
                                        // resuming steps back to 2, speaks paragraph 2 again and
                                        // leaves the index at 3. At index 0 nothing has been
                                        // spoken yet, so paragraph 0 starts.
                                        if (currentSegmentIndex > 0) {
                                            currentSegmentIndex--;
                                            if (textToSpeech != null && currentSegmentIndex < articles.get(position).getParagraphs().size()) {
                                                speakText(articles.get(position).getParagraphs().get(currentSegmentIndex++));
                                            }
                                        } else if (currentSegmentIndex == 0) {
                                            if (textToSpeech != null && currentSegmentIndex < articles.get(position).getParagraphs().size()) {
                                                speakText(articles.get(position).getParagraphs().get(currentSegmentIndex++));
                                            }
                                        }
                                    }

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    listen_button.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // Speaks from the current index, which is 0 after any page scroll.
                                // The swap to the active button waits 470 ms after the slide-out
                                // animation starts.
                                if (textToSpeech != null && currentSegmentIndex < articles.get(position).getParagraphs().size()) {
                                    speakText(articles.get(position).getParagraphs().get(currentSegmentIndex++));

                                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_right);


                                    listen_button.startAnimation(animation);
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            listen_button.setVisibility(View.INVISIBLE);
                                            listen_button_on.setVisibility(View.VISIBLE);
                                        }
                                    }, 470);

                                }

                                try {
                                    // Set after speakText, but onDone posts its work to the main
                                    // thread, so it cannot read currentPlayingPage before this
                                    // handler has set it.
                                    currentPlayingPage = position;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // The control card appears even when no paragraph was left to speak.
                            try {
                                ttsControlView.setVisibility(View.VISIBLE);
                                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.push_up_in);


                                ttsControlView.startAnimation(animation);
                            } catch (Resources.NotFoundException e) {
                                e.printStackTrace();
                            }


                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // Works as a stop, resetting the buttons the same way stopTtsBtn does, but the
                    // card slides down and is hidden after 470 ms instead of at once; the index is
                    // kept.
                    listen_button_on.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                if (textToSpeech != null && textToSpeech.isSpeaking()) {
                                    textToSpeech.stop();
                                }

                                listen_button.setVisibility(View.VISIBLE);
                                listen_button_on.setVisibility(View.INVISIBLE);

                                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left);


                                listen_button.startAnimation(animation);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.push_down_out);


                                ttsControlView.startAnimation(animation);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ttsControlView.setVisibility(View.GONE);
                                    }
                                }, 470);
                            } catch (Resources.NotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    author.setText(articles.get(position).getAuthor());
                    titleText.setText(articles.get(position).getTitle());
                    // Adds 0.1 px of extra line spacing with a multiplier of 1.
                    titleText.setLineSpacing(0.1f, 1f);

                    Typeface custom_font = Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");
                    author.setTypeface(custom_font);

                    custom_font = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
                    date.setTypeface(custom_font);
                    // Hidden right after its text and font are set, so the author never shows.
                    author.setVisibility(View.GONE);

                    final LinearLayout viewInserts = viewGroup.findViewById(R.id.recyclerView);

                    // Inflates one para_article_layout per paragraph. A null paragraph list throws
                    // here, which leaves only the title and skips the scroll and share setup
                    // below.
                    for (int i = 0; i < articles.get(position).getParagraphs().size(); i++) {
                        final LinearLayout paraLayout = (LinearLayout) View.inflate(getContext(), R.layout.para_article_layout, null);

                        try {
                            Typeface customfont = Typeface.createFromAsset(context.getAssets(), "reading-room.ttf");
                            TextView titleTextPara = paraLayout.findViewById(R.id.main_title1);
                            titleTextPara.setTypeface(customfont);
                            if (i != 0) {
                                titleTextPara.setText(articles.get(position).getParagraphs().get(i));
                            } else {
                                // first paragraph gets a capitalised, enlarged first letter
                                String text = new StringBuilder().
                                        append(articles.get(position).getParagraphs().get(i).substring(0, 1).toUpperCase())
                                        .append(articles.get(position).getParagraphs().get(i).substring(1)).toString();


                                // Example: "hello" becomes "Hello" with the H drawn 2.5 times
                                // larger. An empty first paragraph makes substring throw, and that
                                // paragraph's text stays unset.
                                SpannableString ss = new SpannableString(text);
                                ss.setSpan(new RelativeSizeSpan(2.5f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                titleTextPara.setText(ss, TextView.BufferType.SPANNABLE);
                            }
                            Log.d("articledata", articles.get(position).getParagraphs().get(i));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // Images past the paragraph count are never shown, and paragraphs past
                            // the image count get no image load.
                            if (articles.get(position).getImages().size() > i) {
                                Glide.with(context).load(articles.get(position).getImages().get(i)).placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.tile_default_diet, null)).into((ImageView) paraLayout.findViewById(R.id.main_image1));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        viewInserts.addView(paraLayout);
                    }

                    ScrollView scrollView = viewGroup.findViewById(R.id.mainscroll);
                    final BottomNavigation bottomNavigation = viewGroup.findViewById(R.id.BottomNavigation);


                    scrollView.getViewTreeObserver()
                            .addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

                                @Override
                                public void onScrollChanged() {
                                    try {
                                        ScrollView view = scrollView;
                                        if (view != null) {
                                            // The listener sits on the window's observer, so a page
                                            // the pager has removed takes it off there.
                                            if (!view.isAttachedToWindow()) {
                                                viewPager.getViewTreeObserver().removeOnScrollChangedListener(this);
                                                return;
                                            }
                                            // hint once when the end of the article is reached
                                            if ((view.getChildAt(0).getBottom() <= (view.getHeight() + view.getScrollY())) && !hintShown) {
                                                Snackbar.make(bottomNavigation, "Swipe to read more articles", Snackbar.LENGTH_SHORT).show();
                                                hintShown = true;
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }


                                }
                            });


                    // The bottom navigation works as a share menu. Each tap, first or repeated,
                    // rebuilds the screenshot and share text so they match the article as it is
                    // now.
                    bottomNavigation.setOnMenuItemClickListener(new BottomNavigation.OnMenuItemSelectionListener() {
                        @Override
                        public void onMenuItemSelect(final int menuItemId, final int itemPosition, final boolean byUser) {
                            try {
                                ApiClient.logEvent("Article share clicked", articles.get(position).getId(), ApiClient.eventTracker, true);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // the shared screenshot is capped at 1650 px in height
                                int captureHeight = scrollView.getChildAt(0).getHeight();
                                // Example: 4200 px of content gives a 1650 px tall image, while
                                // 900 px gives 900. A width or height of 0 makes createBitmap
                                // throw, and the outer catch ends the share.
                                if (captureHeight > 1650)
                                    captureHeight = 1650;
                                Bitmap bitmap = captureView(scrollView, captureHeight, scrollView.getChildAt(0).getWidth());
                                // Always writes to one fixed file name, so each share overwrites
                                // the previous image; a null file makes getUriForFile throw into
                                // the outer catch.
                                File file = saveShareImage(bitmap);
                                // The authority must match a FileProvider declared for this
                                // package, or getUriForFile throws.
                                Uri uri = FileProvider.getUriForFile(context
                                        , context.getPackageName() + ".my.package.name.provider"
                                        , file);

                                String hashtag = null;
                                try {
                                    hashtag = articles.get(position).getTags();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                String appUrl = null;
                                try {
                                    appUrl = articles.get(position).getShortLink();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    if (appUrl == null || appUrl.isEmpty()) {
                                        // Used until createShortLink stores a short link; it
                                        // carries the same article path and minimum version 13
                                        // that createShortLink builds in.
                                        appUrl = "https://links.example/?link=https://content.example/article/" + articles.get(position).getId() + "&apn=" + context.getPackageName() + "&amv=13";
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // share11 opens the chooser for any app, while the other two ids
                                // set a fixed target package; a failure in those branches is
                                // reported as the app not being installed.
                                if (menuItemId == R.id.share11) {
                                    try {
                                        String finalAppUrl = appUrl;
                                        Intent i1 = new Intent();
                                        i1.setAction(Intent.ACTION_SEND);
                                        i1.putExtra(Intent.EXTRA_STREAM, uri);
                                        i1.putExtra(Intent.EXTRA_TEXT, "Read full article. Download app. \n" + finalAppUrl + " \n" + hashtag);
                                        i1.setType("image/jpeg");
                                        startActivity(Intent.createChooser(i1, "Share to"));
                                    } catch (Exception e) {
                                        Toast.makeText(context, "Sorry, failed to grab article", Toast.LENGTH_SHORT).show();
                                        e.printStackTrace();
                                    }
                                } else if (menuItemId == R.id.whatsapp) {
                                    try {
                                        String finalAppUrl = appUrl;
                                        Intent i1 = new Intent();
                                        i1.setAction(Intent.ACTION_SEND);
                                        i1.setPackage("com.whatsapp");
                                        i1.putExtra(Intent.EXTRA_STREAM, uri);
                                        i1.putExtra(Intent.EXTRA_TEXT, "Read full article. Download app. \n" + finalAppUrl + " \n" + hashtag);
                                        i1.setType("image/jpeg");
                                        startActivity(Intent.createChooser(i1, "Share to"));
                                    } catch (Exception e) {
                                        Toast.makeText(context, "App not Installed", Toast.LENGTH_SHORT).show();
                                        e.printStackTrace();
                                    }
                                } else if (menuItemId == R.id.twitter) {
                                    try {
                                        String finalAppUrl1 = appUrl;
                                        Intent i1 = new Intent();
                                        i1.setAction(Intent.ACTION_SEND);
                                        i1.setPackage("com.twitter.android");
                                        i1.putExtra(Intent.EXTRA_STREAM, uri);
                                        i1.putExtra(Intent.EXTRA_TEXT, "Read full article. Download app. \n" + finalAppUrl1 + " \n" + hashtag);
                                        i1.setType("image/jpeg");
                                        startActivity(Intent.createChooser(i1, "Share to"));
                                    } catch (Exception e) {
                                        Toast.makeText(context, "App not Installed", Toast.LENGTH_SHORT).show();
                                        e.printStackTrace();
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onMenuItemReselect(final int menuItemId, final int itemPosition, final boolean byUser) {
                            try {
                                ApiClient.logEvent("Article share clicked", articles.get(position).getId(), ApiClient.eventTracker, true);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // This builds the same capture, file and texts as
                                // onMenuItemSelect, and also branches on menuItemId.
                                int captureHeight = scrollView.getChildAt(0).getHeight();
                                if (captureHeight > 1650)
                                    captureHeight = 1650;
                                final Bitmap bitmap = captureView(scrollView, captureHeight, scrollView.getChildAt(0).getWidth());
                                File file = saveShareImage(bitmap);
                                Uri uri = FileProvider.getUriForFile(context
                                        , context.getPackageName() + ".my.package.name.provider"
                                        , file);

                                String hashtag = null;
                                try {
                                    hashtag = articles.get(position).getTags();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                String appUrl = null;
                                try {
                                    appUrl = articles.get(position).getShortLink();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    if (appUrl == null || appUrl.isEmpty()) {

                                        appUrl = "https://links.example/?link=https://content.example/article/" + articles.get(position).getId() + "&apn=" + context.getPackageName() + "&amv=13";


                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // On reselect the plain share also copies the same text to the
                                // clipboard.
                                if (menuItemId == R.id.share11) {
                                    try {
                                        String finalAppUrl = appUrl;
                                        Intent i2 = new Intent();
                                        i2.setAction(Intent.ACTION_SEND);
                                        i2.putExtra(Intent.EXTRA_STREAM, uri);
                                        i2.putExtra(Intent.EXTRA_TEXT, "Read full article. Download app. \n" + finalAppUrl + " \n" + hashtag);
                                        i2.setType("image/jpeg");
                                        startActivity(Intent.createChooser(i2, "Share to"));
                                        try {


                                            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                            ClipData clip = ClipData.newPlainText("readmore", "Read full article. Download app. \n" + finalAppUrl + " \n" + hashtag);
                                            clipboard.setPrimaryClip(clip);


                                            Toast.makeText(getActivity(), "Paste anywhere to get Article link", Toast.LENGTH_LONG).show();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } catch (Exception e) {
                                        Toast.makeText(context, "Sorry, failed to grab article", Toast.LENGTH_SHORT).show();
                                        e.printStackTrace();
                                    }
                                } else if (menuItemId == R.id.whatsapp) {
                                    // This branch sets no target package, so it offers the same
                                    // chooser as the plain share.
                                    try {

                                        String finalAppUrl = appUrl;
                                        Intent i2 = new Intent();
                                        i2.setAction(Intent.ACTION_SEND);
                                        i2.putExtra(Intent.EXTRA_STREAM, uri);
                                        i2.putExtra(Intent.EXTRA_TEXT, "Read full article. Download app. \n" + finalAppUrl + " \n" + hashtag);
                                        i2.setType("image/jpeg");
                                        startActivity(Intent.createChooser(i2, "Share to"));

                                    } catch (Exception e) {
                                        Toast.makeText(context, "App not Installed", Toast.LENGTH_SHORT).show();
                                        e.printStackTrace();
                                    }
                                } else if (menuItemId == R.id.twitter) {
                                    try {

                                        String finalAppUrl = appUrl;
                                        Intent i2 = new Intent();
                                        i2.setAction(Intent.ACTION_SEND);
                                        i2.setPackage("com.twitter.android");
                                        i2.putExtra(Intent.EXTRA_STREAM, uri);
                                        i2.putExtra(Intent.EXTRA_TEXT, "Read full article. Download app. \n" + finalAppUrl + " \n" + hashtag);
                                        i2.setType("image/jpeg");
                                        startActivity(Intent.createChooser(i2, "Share to"));

                                    } catch (Exception e) {
                                        Toast.makeText(context, "App not Installed", Toast.LENGTH_SHORT).show();
                                        e.printStackTrace();
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });


                } catch (Exception e) {
                    e.printStackTrace();
                }


            } catch (Exception e) {
                e.printStackTrace();
            }


            return viewGroup;

        }


        /**
         * Removes the view that instantiateItem returned as the page object, which is why
         * isViewFromObject compares by identity.
         */
        @Override
        public void destroyItem(ViewGroup view, int position, Object object) {
            view.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * POSITION_NONE makes every notifyDataSetChanged destroy and rebuild all live pages, which
         * runs instantiateItem again with its analytics and listener setup.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * Zero until onPostExecute appends, so the pager starts with no pages.
         */
        @Override
        public int getCount() {
            return articles.size();
        }

    }

    // Requests a short dynamic link for the article and stores it on success.
    void createShortLink(final int position, Activity activity) {

        // First builds a long link holding the article URL and minimum app version 13; the second
        // builder below uses it as its link and asks for the short form.
        Uri longLink = FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse("https://content.example/article/" + articles.get(position).getId()))
                .setDomainUriPrefix("links.example")
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder().setMinimumVersion(13).build())
                .buildDynamicLink().getUri();


        // Tied to the activity, so the callback runs on the main thread and is dropped if the
        // activity stops before the request completes.
        FirebaseDynamicLinks.getInstance().createDynamicLink().setLink(longLink).setDomainUriPrefix("links.example")
                .buildShortDynamicLink().addOnCompleteListener(activity, new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(Task<ShortDynamicLink> task) {
                        try {
                            if (task.isSuccessful()) {
                                Uri shortLink = task.getResult().getShortLink();
                                // Stored as text on the item at that index; shares read it, and
                                // onPageSelected skips pages that already have one. An index out
                                // of range throws here, and the catch drops the result.
                                articles.get(position).setShortLink(shortLink + "");

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Creates the engine now; onInit arrives later and, on success, sets the locale from the
     * language preference. The outcome is only logged, and nothing here disables playback.
     */
    public void initTextToSpeech() {
        try {
            textToSpeech = new TextToSpeech(getActivity(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    String ttsMsg = "";
                    try {
                        if (status == TextToSpeech.SUCCESS) {

                            // Stays 0 if reading the preference throws; 0 is LANG_AVAILABLE, so
                            // that case logs success.
                            int result = 0;
                            try {
                                SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
                                String language = prefs.getString("languageset", "en");
                                // English follows the device locale; any other code becomes a
                                // language-only locale, so "fr" gives new Locale("fr").
                                if (language.equals("en")) {

                                    result = textToSpeech.setLanguage(Locale.getDefault());
                                } else {

                                    result = textToSpeech.setLanguage(new Locale(prefs.getString("languageset", "en").toLowerCase()));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                if (result == TextToSpeech.LANG_MISSING_DATA
                                        || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                                    ttsMsg = "This Language is not supported";
                                } else {
                                    ttsMsg = "Initilization Success!";
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        } else {
                            ttsMsg = "Initilization Failed!";
                        }
                        try {
                            try {
                                Log.e("TTS", ttsMsg);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }


    /**
     * QUEUE_FLUSH drops whatever is playing or queued, so each call replaces the current
     * paragraph. Null or empty text starts no utterance, so onDone is not called and the paragraph
     * chain stops at that point.
     */
    private void speakText(String text) {
        try {

            Log.e("tts callback text", text);
            if (textToSpeech != null && text != null && !text.isEmpty())
                textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, "article_speak");
            else {
                Log.e("tts", "tts is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private File saveShareImage(Bitmap bitmap) {
        // Null only when the target folder cannot be created; otherwise the file is written and
        // returned.
        File pictureFile = createShareImageFile();
        if (pictureFile == null) {
            Log.d("Articles",
                    "Error creating media file, check storage permissions: ");
            return null;
        }
        try {

            FileOutputStream fos = new FileOutputStream(pictureFile);
            // JPEG at quality 90, as the .jpg name and the image/jpeg share type say. On a write
            // error the file is still returned, possibly empty or partial.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            Log.d("Articles", "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d("Articles", "Error accessing file: " + e.getMessage());
        }
        return pictureFile;
    }

    private File createShareImageFile() {
        // Create an image file name
        String imageFileName = "Article_" + "share_image" + ".jpg";

        // The folder is the app's own directory on external storage; when it is missing and mkdirs
        // fails, null is returned.
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory()
                + "/Android/data/"
                + getActivity().getPackageName()
                + "/Files");

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        return new File(mediaStorageDir.getPath() + File.separator + imageFileName);
    }

    private Bitmap captureView(View view, int height, int width) {
        // The caller sets the size, so content below the capped height is cut off. The background,
        // or white when there is none, is painted first so transparent areas do not turn black in
        // the JPEG.
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return bitmap;
    }


    /**
     * The twitter id is consumed here with no action; every other item goes to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == R.id.twitter) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume() {

        super.onResume();

    }

    @Override
    public void onDestroy() {
        try {
            if (textToSpeech != null) {

                // Stop any speech in progress, then release the engine
                textToSpeech.stop();
                textToSpeech.shutdown();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Speech stops when the fragment leaves the foreground, but currentSegmentIndex and the page
     * controls keep their state, so the controls still look as if they are playing.
     */
    @Override
    public void onPause() {
        try {
            if (textToSpeech != null) {

                // Stop any speech in progress
                textToSpeech.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onPause();
    }


}
