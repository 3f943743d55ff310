package com.tallenia.seventeenlove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.tallenia.seventeenlove.activity.GuidePageActivity;
import com.tallenia.seventeenlove.activity.LoginActivity;
import com.tallenia.seventeenlove.activity.SplashActivity;
import com.tallenia.seventeenlove.utils.SharedPreferencesUtil;
import com.tallenia.seventeenlove.widget.CustomBannerView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartAndGuideTest extends AppTestBase {

    @Test
    public void firstStartShowsGuideThenEntersLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(GuidePageActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        GuidePageActivity guide = Robolectric.buildActivity(GuidePageActivity.class, next).setup().get();
        assertEquals(2, SharedPreferencesUtil.getInstance().getInt("is_fast_app_version_code", 0));
        CustomBannerView banner = guide.findViewById(R.id.lay_guide);
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        View go = guide.findViewById(R.id.lay_go);
        assertEquals(5, pager.getAdapter().getCount());
        for (int page = 1; page < 5; page++) {
            assertEquals(View.GONE, go.getVisibility());
            pager.setCurrentItem(page);
        }
        assertEquals(View.VISIBLE, go.getVisibility());
        go.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }
}
