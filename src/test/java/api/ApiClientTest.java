/*
 * Checks, under Robolectric, how ApiClient builds its query strings. It also checks how its
 * storage keeps favourites and saved JSON in preferences that outlive any one client.
 */
package api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.ixnonor.crafts.others.BannerItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    /**
     * Robolectric gives each test a fresh application, so preferences start empty in every test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void queryStringsCarryLanguageFromPrefsAndPackageName() {
        ApiClient client = new ApiClient(context, null, null);
        // With no languageset stored, the language is en. The new-query form starts with ? and the
        // existing-query form with &.
        assertEquals("?lang=en&appname=learn.all.anime.drawing", client.getParamsAsNewQuery(context));
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString("languageset", "fr").commit();
        assertEquals("&lang=fr&appname=learn.all.anime.drawing", client.getParamsForExistingQuery(context));
    }

    @Test
    public void favouritesSurviveANewClientAndCanBeRemoved() {
        BannerItem item = new BannerItem();
        item.setName("Anime Eyes");
        // Written through one client and read through a new one, so the favourite must come from
        // storage and not from the client's memory.
        new ApiClient(context, null, null).storage.addFavorite("ANIME EYES", item);

        FavoriteStore store = new ApiClient(context, null, null).storage;
        assertTrue(store.containsFavorite("ANIME EYES"));
        assertEquals("Anime Eyes", store.getFavorites().get(0).getName());
        store.removeFavorite("ANIME EYES");
        assertFalse(store.containsFavorite("ANIME EYES"));
        assertTrue(store.getFavorites().isEmpty());
    }

    @Test
    public void savedJsonIsLoadedBack() {
        FavoriteStore store = new ApiClient(context, null, null).storage;
        // Nothing saved yet gives null rather than an empty string.
        assertNull(store.loadJson());
        store.saveJson("[{\"category\":\"Eyes\"}]", "main");
        assertEquals("[{\"category\":\"Eyes\"}]", new ApiClient(context, null, null).storage.loadJson());
    }
}
