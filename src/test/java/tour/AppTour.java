/*
 * Runs as one Robolectric test with native graphics on a 360x640 dp xhdpi screen, so drawing
 * produces real pixels. Control passes from the splash, to a MainActivity built from the intent
 * the splash started, to each bottom navigation item in menu order. For every screen, show() polls
 * describe() until its text stops changing, then renders the window to a PNG and prints that text.
 * The shot counter is shared across calls and numbers the files in the order they are taken.
 */
package tour;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.navigation.NavDestination;
import androidx.navigation.fragment.FragmentNavigator;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import learn.all.anime.drawing.R;

/**
 * The README's start command: starts SplashScreen as a phone would, follows it to MainActivity and
 * opens each bottom tab in turn. Each screen is drawn to target/tour/N-name.png, and what it shows
 * (for lists, the rows' texts) is printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppTour {
    /**
     * Relative, so it resolves against the working directory the test runs in.
     */
    private static final File OUT = new File("target/tour");
    /**
     * Incremented once per saved screen, giving the N prefix: 0 for the splash, then 1, 2 and so
     * on per tab.
     */
    private int shot;

    @Test
    public void tour() throws Exception {
        OUT.mkdirs();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent next = null;
        // Up to 100 rounds of idle (at least 10 s of sleeps) until the splash starts its next
        // activity; if it never does, next stays null when MainActivity is built.
        for (int i = 0; i < 100 && next == null; i++) {
            idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        // The splash is drawn only after it has handed off to the next activity.
        show("Splash", splash, splash.getWindow().getDecorView());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        BottomNavigationView tabs = main.findViewById(R.id.nav_view_keto);
        Menu menu = tabs.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem tab = menu.getItem(i);
            // The menu item id is looked up as a node id of the navigation graph; a fragment
            // destination yields its class name, and anything else yields its String.valueOf text.
            NavDestination destination = main.navController.getGraph().findNode(tab.getItemId());
            String screen = destination instanceof FragmentNavigator.Destination
                    ? ((FragmentNavigator.Destination) destination).getClassName() : String.valueOf(destination);
            tabs.setSelectedItemId(tab.getItemId());
            // Only the text after the last dot is kept, so a.b.HomeFragment gives HomeFragment and
            // a name such as "Home (HomeFragment)".
            show(tab.getTitle() + " (" + screen.substring(screen.lastIndexOf('.') + 1) + ")", main,
                    main.findViewById(R.id.nav_host_fragment_main));
        }
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // Idling runs what is due on the main looper; the sleep gives other threads time to post
        // results before the next idle.
        Thread.sleep(100);
    }

    /** Waits until the screen stops changing (its answers and images have come), then draws and prints it. */
    private void show(String name, Activity activity, View content) throws Exception {
        String seen = "";
        // The loop stops after 15 rounds in a row with identical text or after 150 rounds,
        // whichever comes first, and any change resets still to 0. seen starts empty, so a screen
        // with no text already counts as still on the first round.
        for (int i = 0, still = 0; i < 150 && still < 15; i++) {
            idle();
            String now = String.join("\n", describe(content, new ArrayList<>()));
            still = now.equals(seen) ? still + 1 : 0;
            seen = now;
        }
        View decor = activity.getWindow().getDecorView();
        // The bitmap is sized to the decor view as laid out, and the decor is drawn rather than
        // content, so the whole window is in the image.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Each run of non-letters becomes one underscore, so shot 1 named "Home (HomeFragment)" is
        // saved as 1-Home_HomeFragment_.png.
        File file = new File(OUT, (shot++) + "-" + name.replaceAll("[^A-Za-z]+", "_") + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, and Android ignores the quality value for it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + name + " (" + file + ")\n" + seen);
    }

    /** The texts shown under view; a list gives one line per row (the row's texts). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List<String> describe(View view, List<String> lines) {
        // Views that are not visible, together with all their children, add nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return lines;
        }
        // RecyclerView and WebView are ViewGroups too, so they are tested before the ViewGroup
        // branch and their children are never walked.
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            RecyclerView.Adapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
                // Rows are created and bound anew from the adapter for every position instead of
                // being read from laid-out children, so rows that are off screen are listed too;
                // each holder is new and is not attached to the list.
                RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
                adapter.bindViewHolder(row, i);
                List<String> texts = describe(row.itemView, new ArrayList<>());
                lines.add("  row " + (i + 1) + ": " + String.join(" | ", texts));
            }
        } else if (view instanceof WebView) {
            lines.add("web page: " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof EditText) {
            // Only the hint is reported, not any typed text.
            lines.add("field: " + ((EditText) view).getHint());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            lines.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), lines);
            }
        }
        return lines;
    }
}
