/*
 * Tests start-up routing. The splash screen waits three seconds and then opens the guide, login or
 * WebView screen, depending on the stored version code and login code. From the guide's last page
 * the user goes to login or to the WebView. It also checks that a login code kept in the older
 * "17huzhu" preferences file moves into the current store, and that a destroyed splash screen
 * starts nothing.
 */
package com.tallenia.seventeenlove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.tallenia.seventeenlove.activity.GuidePageActivity;
import com.tallenia.seventeenlove.activity.LoginActivity;
import com.tallenia.seventeenlove.activity.SplashActivity;
import com.tallenia.seventeenlove.activity.WebViewActivity;
import com.tallenia.seventeenlove.utils.SharedPreferencesUtil;
import com.tallenia.seventeenlove.widget.CustomBannerView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartAndGuideTest extends AppTestBase {

    private static Intent routeFromSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Nothing may start at 2900 ms. At 3000 ms the next screen starts and the splash screen
        // finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(null, shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    private static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void firstStartShowsGuideThenEntersLogin() {
        Intent next = routeFromSplash();
        assertEquals(GuidePageActivity.class.getName(), target(next));

        GuidePageActivity guide = Robolectric.buildActivity(GuidePageActivity.class, next).setup().get();
        // Opening the guide stores the app's version code, 2, as the one already shown.
        assertEquals(2, SharedPreferencesUtil.getInstance().getInt("is_fast_app_version_code", 0));
        CustomBannerView banner = guide.findViewById(R.id.lay_guide);
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        View go = guide.findViewById(R.id.lay_go);
        // The guide banner does not loop, so it has exactly 5 pages.
        assertEquals(5, pager.getAdapter().getCount());
        // The go button stays hidden on pages 0 to 3 and appears only on page 4.
        for (int page = 1; page < 5; page++) {
            assertEquals(View.GONE, go.getVisibility());
            pager.setCurrentItem(page);
        }
        assertEquals(View.VISIBLE, go.getVisibility());
        // Going back from the last page hides the button again.
        pager.setCurrentItem(3);
        assertEquals(View.GONE, go.getVisibility());
        pager.setCurrentItem(4);
        go.performClick();
        // With no login code, go opens login and finishes the guide.
        assertEquals(LoginActivity.class.getName(), target(shadowOf(guide).getNextStartedActivity()));
        assertTrue(guide.isFinishing());
    }

    @Test
    public void splashRoutesByStoredVersionAndLoginCode() {
        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance();
        // When the stored version equals the app's (2), login is opened. With a login code the
        // WebView opens instead. When the stored version is older (1), the guide shows again even
        // for a logged-in user.
        prefs.putInt("is_fast_app_version_code", 2);
        assertEquals(LoginActivity.class.getName(), target(routeFromSplash()));
        prefs.putString("key_login_code", "c1");
        assertEquals(WebViewActivity.class.getName(), target(routeFromSplash()));
        prefs.putInt("is_fast_app_version_code", 1);
        assertEquals(GuidePageActivity.class.getName(), target(routeFromSplash()));
        // A splash screen destroyed before its delay starts nothing, even after the full 3000 ms.
        SplashActivity closed = Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertNull(shadowOf(closed).getNextStartedActivity());
    }

    @Test
    public void guideEntersMainScreenWhenLoggedIn() {
        SharedPreferencesUtil.getInstance().putString("key_login_code", "c1");
        GuidePageActivity guide = Robolectric.buildActivity(GuidePageActivity.class).setup().get();
        guide.findViewById(R.id.lay_go).performClick();
        assertEquals(WebViewActivity.class.getName(), target(shadowOf(guide).getNextStartedActivity()));
    }

    @Test
    public void loginCodeInOldStoreMovesToCurrentStore() {
        // After routing, the old store's value is copied to the current store, and the old key is
        // left as "" rather than removed.
        SharedPreferences old = RuntimeEnvironment.getApplication().getSharedPreferences("17huzhu", Context.MODE_PRIVATE);
        old.edit().putString("key_login_code", "old-code").commit();
        SharedPreferencesUtil.getInstance().putInt("is_fast_app_version_code", 2);
        assertEquals(WebViewActivity.class.getName(), target(routeFromSplash()));
        assertEquals("old-code", SharedPreferencesUtil.getInstance().getString("key_login_code", null));
        assertEquals("", old.getString("key_login_code", null));
    }
}
