/*
 * Robolectric tests that drive the onboarding guide, the language picker and a few small screens
 * through real clicks, then check the stored preferences, the locale and the next started
 * activity. Every activity is built with setup(), which runs create, start and resume, so views
 * exist before they are clicked. The private next helper reads the shadow's queue of started
 * intents. Each call removes one intent, so a test that saves several times drains the queue
 * between saves to keep later reads aligned.
 */
package com.meltatec.crm.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.meltatec.crm.R;
import com.meltatec.crm.activity.GoogleMapActivity;
import com.meltatec.crm.activity.GuideActivity;
import com.meltatec.crm.activity.HomeActivity;
import com.meltatec.crm.activity.LoginActivity;
import com.meltatec.crm.activity.MoreLanguage;
import com.meltatec.crm.activity.NoLayoutActivity;
import com.meltatec.crm.service.AdvanceLoadX5Service;
import com.tencent.smtt.sdk.QbSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import app.util.PrefKeys;
import app.util.PrefsUtils;

/** The guide, the language screen, and the small screens and the X5 preloading service. */
@RunWith(RobolectricTestRunner.class)
public class GuideLanguageScreensTest {

    @Test
    public void guideSkipStoresFlagAndOpensLogin() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // The guide pager holds four pages, so index 3 used in the next test is the last page.
        assertEquals(4, ((ViewPager) guide.findViewById(R.id.viewPager)).getAdapter().getCount());
        guide.findViewById(R.id.stb_skip).performClick();
        // The default of true makes this pass only if the skip click actually wrote false, not
        // merely when the key is absent.
        assertFalse(PrefsUtils.getBoolean(PrefKeys.startIsFirstKey, true));
        assertEquals(LoginActivity.class.getName(), next(guide).getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void guideStartOnLastPageOpensHomeWhenLoggedIn() {
        // The login flag is stored before the guide is built, so it is already set when the last
        // page's button is clicked.
        PrefsUtils.put(PrefKeys.isLoginKey, true);
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        guide.getPages().get(3).findViewById(R.id.stb_now).performClick();
        assertFalse(PrefsUtils.getBoolean(PrefKeys.startIsFirstKey, true));
        assertEquals(HomeActivity.class.getName(), next(guide).getComponent().getClassName());
    }

    @Test
    public void languageSaveAppliesStoresAndReturnsHome() {
        MoreLanguage screen = Robolectric.buildActivity(MoreLanguage.class).setup().get();
        screen.findViewById(R.id.english).performClick();
        screen.findViewById(R.id.save_lang).performClick();
        assertEquals("english", PrefsUtils.getString("morelang"));
        assertEquals(Locale.ENGLISH, screen.getResources().getConfiguration().getLocales().get(0));
        Intent home = next(screen);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Only the CLEAR_TASK bit is masked out, because the intent may carry other flags as well.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        screen.findViewById(R.id.chinese).performClick();
        screen.findViewById(R.id.save_lang).performClick();
        assertEquals("chinese", PrefsUtils.getString("morelang"));
        // The second save is checked through the JVM default locale rather than the resources
        // configuration used for English.
        assertEquals(Locale.SIMPLIFIED_CHINESE, Locale.getDefault());
        // Drains the intent from the second save, so the read after the third save sees that
        // save's own intent.
        next(screen);
        // the language already in use is only stored again, then the login screen opens
        screen.findViewById(R.id.chinese).performClick();
        screen.findViewById(R.id.save_lang).performClick();
        assertEquals(LoginActivity.class.getName(), next(screen).getComponent().getClassName());
        assertEquals("chinese", PrefsUtils.getString("morelang"));
    }

    @Test
    public void smallScreensAndX5Preload() {
        GoogleMapActivity google = Robolectric.buildActivity(GoogleMapActivity.class).setup().get();
        assertTrue(google.findViewById(android.R.id.content).isShown());
        // The activity finishes itself during setup.
        assertTrue(Robolectric.buildActivity(NoLayoutActivity.class).setup().get().isFinishing());
        Robolectric.buildService(AdvanceLoadX5Service.class).create();
        // Creating the service is enough to set QbSdk's static init flag; the service is never
        // bound or started.
        assertTrue(QbSdk.getIsInitX5Environment());
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
