/*
 * Drives the signup form through its views and checks three outcomes. A valid form is posted and
 * the screen closes. A failed request shows a toast and leaves the form usable. Invalid fields
 * show errors and send nothing. Sent requests are checked in the log file the test server writes,
 * one line per request.
 */
package com.ixnonor.crafts.activity;

import static android.os.Looper.getMainLooper;
import static com.ixnonor.crafts.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.EditText;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import com.ixnonor.crafts.Network;

import learn.all.anime.drawing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignupActivityTest {

    /** What the stand-in server recorded (it runs from the project dir; STUB_POSTS_LOG overrides). */
    private static String posts() throws Exception {
        String env = System.getenv("STUB_POSTS_LOG");
        Path log = env != null ? Paths.get(env) : Paths.get(System.getProperty("user.dir"), "target", "stub-server", "posts.log");
        // A missing log reads as empty, so a search for a request simply finds nothing.
        return Files.exists(log) ? new String(Files.readAllBytes(log), StandardCharsets.UTF_8) : "";
    }

    private static SignupActivity submit(String category, String email, int rounds) throws Exception {
        // setup takes the activity through create, start and resume, so its views exist.
        SignupActivity activity = Robolectric.buildActivity(SignupActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.user_name)).setText(category);
        ((EditText) activity.findViewById(R.id.input_email)).setText(email);
        ((CheckBox) activity.findViewById(R.id.checkbox_verify)).setChecked(true);
        activity.findViewById(R.id.btn_signup).performClick();
        // Idles the looper and sleeps up to rounds times, stopping early once the activity
        // finishes. With 0 rounds it only clicks.
        for (int i = 0; i < rounds && !activity.isFinishing(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        return activity;
    }

    @Test
    public void validFormIsPostedWithHeaderAndScreenCloses() throws Exception {
        // The timestamp makes the category unique, so a line from an earlier run in the same log
        // can't match. The loop keeps the last matching line.
        String category = "Mecha robots " + System.nanoTime();
        SignupActivity activity = submit(category, "ana@example.org", 200);

        assertTrue(activity.isFinishing());
        String line = null;
        for (String l : posts().split("\n")) if (l.contains("\"categoryRequest\":\"" + category + "\"")) line = l;
        assertNotNull("server recorded the request", line);
        // The line shows the method, the path and the bolton header carrying the package name.
        assertTrue(line.contains(" POST api.example/otherapps/videoFeeds/makeup_json.php bolton=learn.all.anime.drawing "));
        assertTrue(line.contains("\"action\":\"signup\""));
        assertTrue(line.contains("\"email\":\"ana@example.org\""));
        assertTrue(line.contains("\"newsletter\":\"1\""));
        assertTrue(line.contains("\"appname\":\"learn.all.anime.drawing\""));
    }

    @Test
    public void aFailedRequestSaysSoAndKeepsTheFormOpen() throws Exception {
        // Ion's client is shared, so the failing proxy is removed in finally even when an
        // assertion fails.
        Network.failIonRequests();
        try {
            SignupActivity activity = submit("Mecha robots", "ana@example.org", 0);
            waitFor(() -> ShadowToast.getLatestToast() != null);
            assertFalse(activity.isFinishing());
            assertEquals("Login failed", ShadowToast.getTextOfLatestToast());
            // After the failure the button is enabled again, so the form can be sent once more.
            assertTrue(activity.findViewById(R.id.btn_signup).isEnabled());
        } finally {
            Network.restoreIonRequests();
        }
    }

    @Test
    public void emptyNameAndMalformedEmailShowErrorsAndSendNothing() throws Exception {
        // A unique email lets the log check below show that this run sent nothing.
        String email = "no-at-sign-" + System.nanoTime();
        // Both fields are wrong in one submit, so both errors must show together.
        SignupActivity activity = submit("", email, 40);

        assertFalse(activity.isFinishing());
        assertEquals("enter a valid email address", ((EditText) activity.findViewById(R.id.input_email)).getError().toString());
        assertEquals("Cannot be empty", ((EditText) activity.findViewById(R.id.user_name)).getError().toString());
        assertTrue(activity.findViewById(R.id.btn_signup).isEnabled());
        assertFalse(posts().contains(email));
    }
}
