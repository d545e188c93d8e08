/*
 * Opens the article reader inside SecondMainActivity and checks its pages, read-aloud and sharing
 * under Robolectric. @Before holds the background fetch task in a paused executor and clears
 * FileProvider's static root cache. open then idles the main looper, runs exactly the one queued
 * task, and returns the reader from the nav host. page finds a pager child by its title text. The
 * tests open one article by id, or the whole feed, and drive the reader through speech and share
 * clicks.
 */
package com.ixnonor.crafts.fragment;

import com.ixnonor.crafts.MainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.navigation.fragment.NavHostFragment;

import com.ixnonor.crafts.activity.SecondMainActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import learn.all.anime.drawing.R;

@RunWith(RobolectricTestRunner.class)
public class ArticleSlidingFragmentTest {
    // The fetch task runs when the test says, after the first layout, as the page's first frame
    // comes before the answer on a phone.
    private final PausedExecutorService background = new PausedExecutorService();

    @Before
    public void holdFetchTask() throws Exception {
        // The override must be in place before any activity starts the task, which is why it lives
        // in @Before.
        ShadowPausedAsyncTask.overrideExecutor(background);
        // FileProvider keeps the roots of the first test's storage folder; each test has its own.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    @Test
    public void readerOpensTheArticleAskedForAndListenReadsParagraphsInTurn() {
        // Asking for id 1 gives a single article, so the pager has one page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SecondMainActivity.class).putExtra("id", "1");
        ArticleSlidingFragment reader = open(Robolectric.buildActivity(SecondMainActivity.class, intent).setup().get());
        // The page exists only after the fetch result has been delivered and the pager has built
        // its children.
        waitFor(() -> page(reader, "Five tips for drawing anime eyes") != null);
        assertEquals(1, reader.viewPager.getAdapter().getCount());
        View page = page(reader, "Five tips for drawing anime eyes");
        // Despite its id, this is a LinearLayout with one child per paragraph.
        LinearLayout paragraphs = page.findViewById(R.id.recyclerView);
        assertEquals(3, paragraphs.getChildCount());
        assertEquals("Draw the upper lash line thick and the lower one thin.",
                ((TextView) paragraphs.getChildAt(1).findViewById(R.id.main_title1)).getText().toString());

        page.findViewById(R.id.listen_button).performClick();
        // Listen speaks only the first paragraph at once.
        assertEquals(Arrays.asList("Eyes carry most of the expression in an anime face, so they are worth practising first."),
                shadowOf(reader.textToSpeech).getSpokenTextList());
        idle(); // the utterance is done: the next paragraph follows, and so on to the end
        assertEquals(Arrays.asList("Eyes carry most of the expression in an anime face, so they are worth practising first.",
                "Draw the upper lash line thick and the lower one thin.",
                "Leave two white highlights in the iris to make the eye shine."),
                shadowOf(reader.textToSpeech).getSpokenTextList());
    }

    @Test
    public void shareTextUsesLongLinkUntilShortLinkIsStored() {
        SecondMainActivity activity = Robolectric.buildActivity(SecondMainActivity.class).setup().get();
        // Without an id the whole feed is loaded, giving three pages.
        ArticleSlidingFragment reader = open(activity);
        // The feed comes reversed: article 2 is the second page, whose short link is not asked for yet.
        waitFor(() -> page(reader, "Hair that moves") != null && reader.viewPager.getAdapter().getCount() == 3);
        View page = page(reader, "Hair that moves");
        page.findViewById(R.id.share11).performClick();
        // Before a short link is stored, the share text uses the long link, which carries the
        // article URL, followed by the tags.
        assertEquals("Read full article. Download app. \nhttps://links.example/?link=https://content.example/article/2"
                + "&apn=learn.all.anime.drawing&amv=13 \n[\"#anime\",\"#hair\"]", sharedText(activity));

        // Making page 1 current asks for its short link, and idling lets it arrive and be stored.
        reader.viewPager.setCurrentItem(1);
        idle();
        page.findViewById(R.id.share11).performClick();
        String text = sharedText(activity);
        // The short link is ten letters, digits, underscores or dashes after the host.
        assertTrue(text, text.matches("Read full article\\. Download app\\. \nhttps://links\\.example/[\\w-]{10} \n\\[\"#anime\",\"#hair\"\\]"));
    }

    @Test
    public void readingToTheEndHidesTheControlsOfThePageRead() {
        ArticleSlidingFragment reader = open(Robolectric.buildActivity(SecondMainActivity.class).setup().get());
        waitFor(() -> reader.viewPager.getChildCount() == 2); // page 0 shown, page 1 built after it
        View first = page(reader, "Chibi in ten minutes");
        // The page is looked up by title so the click reaches the page being read, not the next
        // page built beside it.
        first.findViewById(R.id.listen_button).performClick();
        assertEquals(View.VISIBLE, first.findViewById(R.id.ttsControlView).getVisibility());
        // Reading to the end leaves the index at 0, and by then this page's controls must be
        // hidden.
        waitFor(() -> reader.currentSegmentIndex == 0);
        assertEquals(View.GONE, first.findViewById(R.id.ttsControlView).getVisibility());
    }

    /**
     * Takes the next started activity, a chooser, and reads the text of the ACTION_SEND intent it
     * wraps; assertNotNull fails plainly if the share started nothing.
     */
    private static String sharedText(SecondMainActivity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertNotNull(chooser);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    /**
     * Idling lets the activity queue the fetch. Exactly one held task must be waiting, and runAll
     * runs it. The reader is the nav host's primary fragment.
     */
    private ArticleSlidingFragment open(SecondMainActivity activity) {
        idle();
        assertEquals(1, background.runAll());
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment2);
        return (ArticleSlidingFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /**
     * Searches only the children the pager has built, so a page not yet created gives null, which
     * the callers poll on.
     */
    private static View page(ArticleSlidingFragment reader, String title) {
        for (int i = 0; i < reader.viewPager.getChildCount(); i++) {
            View child = reader.viewPager.getChildAt(i);
            TextView titleView = child.findViewById(R.id.main_title);
            if (titleView != null && title.contentEquals(titleView.getText())) return child;
        }
        return null;
    }

    private static void idle() {
        MainLooper.idleFor(Duration.ofMillis(100));
    }

    private static void waitFor(BooleanSupplier condition) {
        // Checks condition while advancing the main looper in 100 ms steps, the same step that
        // idle uses.
        MainLooper.waitFor(condition, Duration.ofMillis(100));
    }
}
