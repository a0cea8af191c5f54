/*
 * Robolectric tests of the splash screen offline and online, plus its two JSON parsers called
 * directly. offlineSplash clears the active network before building the screen; idleFor advances
 * the main looper's clock and returns whatever activity the splash has started by then. The online
 * tests loop up to 600 times, adding a real 10 ms sleep to each 100 ms of looper time, because
 * idling moves only the looper's clock and work on other threads needs real time to finish.
 */
package com.quadevik.finddifferenceroom2;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import unnamed.AdsDatabase;
import unnamed.AppGlobals;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private SplashScreenActivity offlineSplash() {
        // A null active network is how the splash sees no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        return Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
    }

    private static Intent idleFor(SplashScreenActivity splash, long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void offlineItWaitsThreeSecondsThenOpensTheLevelSelect() {
        SplashScreenActivity splash = offlineSplash();
        // Nothing opens at 2900 ms, and by 3100 ms the level select has opened and the splash is
        // finishing.
        assertNull(idleFor(splash, 2900));
        assertEquals(ActivityStart.class.getName(), idleFor(splash, 200).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void backDuringTheWaitCancelsIt() {
        SplashScreenActivity splash = offlineSplash();
        // After back, no screen opens within five seconds, well past the three-second wait.
        splash.onBackPressed();
        assertNull(idleFor(splash, 5000));
    }

    @Test
    public void onlineWithTheServerUnreachableItUsesABundledListAndSchedulesTheReminder() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent next = null;
        for (int i = 0; next == null && i < 600; i++) {
            next = idleFor(splash, 100);
            Thread.sleep(10);
        }

        assertEquals(ActivityStart.class.getName(), next.getComponent().getClassName());
        // With the server out of reach, two bundled entries fill the lists and are also written to
        // the ads cache.
        assertEquals(2, AppGlobals.packageNames.size());
        assertEquals(2, AppGlobals.bannerUrls.size());
        assertTrue(new AdsDatabase(app).getAdsData().get(0).contains(AppGlobals.packageNames.get(1)));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The reminder is scheduled and the boot receiver enabled, so the alarm can come back
        // after a reboot.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, BootReceiver.class)));
    }

    @Test
    public void backDuringTheOnlineFetchKeepsTheLevelSelectClosed() throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        splash.onBackPressed();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The scheduled alarm shows the fetch has finished; until then, and for one more step
        // after, no screen may open.
        for (int i = 0; shadowOf(alarms).getScheduledAlarms().isEmpty() && i < 600; i++) {
            assertNull(idleFor(splash, 100));
            Thread.sleep(10);
        }
        assertNull(idleFor(splash, 100));
    }

    @Test
    public void adsConfigIsEnabledOnlyByTheTextTrueAndFallsBackToTheDefault() {
        SplashScreenActivity splash = offlineSplash();
        // Only the string "true" enables the service: "TRUE" and a JSON false both disable it.
        assertTrue(splash.parseAdsConfig("{\"is_service_enabled\":\"true\",\"total_in_day\":2,\"time_rollout\":[9,13]}").isEnabled());
        assertFalse(splash.parseAdsConfig("{\"is_service_enabled\":\"TRUE\",\"total_in_day\":2,\"time_rollout\":[9,13]}").isEnabled());
        assertFalse(splash.parseAdsConfig("{\"is_service_enabled\":false,\"total_in_day\":1,\"time_rollout\":[]}").isEnabled());
        // A non-numeric total_in_day fails the parse, and both that failure and a null input give
        // the default config, which is enabled.
        assertTrue(splash.parseAdsConfig("{\"is_service_enabled\":false,\"total_in_day\":\"x\"}").isEnabled());
        assertTrue(splash.parseAdsConfig(null).isEnabled());
    }

    @Test
    public void adDataSkipsTheFirstKeyAndAnEntryMissingAFieldAndFallsBackWhenMalformed() {
        SplashScreenActivity splash = offlineSplash();
        String a = "{\"pkg_name\":\"a\",\"app_name\":\"A\",\"icon_url\":\"i\",\"app_desc\":\"d\",\"banner_url\":\"b\"}";
        String b = "{\"pkg_name\":\"b\",\"app_name\":\"B\",\"icon_url\":\"i\",\"app_desc\":\"d\"}";
        // Only the second top-level key is read, and entry b lacks banner_url, so it is dropped
        // whole; the lists hold exactly one app, so an earlier parse's data is cleared first.
        splash.parseAdData("{\"status\":{\"x\":[" + a + "]},\"apps\":{\"g\":[" + a + "," + b + "]}}");
        assertEquals(java.util.Arrays.asList("a"), AppGlobals.packageNames);
        assertEquals(1, AppGlobals.appDescriptions.size());
        assertEquals(1, AppGlobals.bannerUrls.size());

        // Malformed JSON falls back to the bundled two-entry list.
        splash.parseAdData("{not json");
        assertEquals(2, AppGlobals.bannerUrls.size());
        assertTrue(AppGlobals.packageNames.get(0).startsWith("com.example."));
    }
}
