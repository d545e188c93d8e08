/*
 * Checks that a recipe download that fails while offline shows a failure dialog. It also checks
 * that calling loadRecipes again after that dialog is dismissed shows a fresh dialog, while the
 * loading view stays visible and plans is never set.
 */
package com.ixnonor.crafts.keto;

import static com.ixnonor.crafts.MainLooper.waitFor;
import static com.ixnonor.crafts.Network.retryUnreachable;
import static com.ixnonor.crafts.Network.setOnline;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class KetoFragmentTest {
    @Test
    public void aFailedFirstDownloadOffersRetryEachTime() throws Exception {
        setOnline(false);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        KetoFragment f = new KetoFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        AlertDialog offline = retryUnreachable(f.apiClient.getClient());
        // Comparing with the dialog that retryUnreachable returned makes the wait end only when a
        // newer dialog, the failure one, has appeared.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != offline);
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(failed.isShowing());
        failed.dismiss();
        f.loadRecipes("https://recipes.example/api/keto.php", activity);
        // failed is kept so the wait needs a dialog made by this second attempt, not the one just
        // dismissed.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != failed);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(View.VISIBLE, f.loading.getVisibility());
        assertNull(f.plans);
    }
}
