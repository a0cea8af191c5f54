package com.quadevik.finddifferenceroom2;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import unnamed.LevelInfo;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start, as a phone does it: the manifest's Application is up (Robolectric
 * made it), the launcher activity starts, its looper runs until it asks for the next screen, and
 * that screen opens from the app's own intent. Prints which screen is up and what it shows.
 * Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = open(launch);

        Intent next = null;
        for (int i = 0; next == null && i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(screen).getNextStartedActivity();
            Thread.sleep(10);
        }
        if (next == null) {
            throw new IllegalStateException("The splash asked for no next screen");
        }
        screen = open(next);

        GridView grid = (GridView) screen.findViewById(R.id.levelGrid);
        for (int i = 0; grid != null && i < grid.getAdapter().getCount(); i++) {
            LevelInfo level = (LevelInfo) grid.getAdapter().getItem(i);
            String state = level.isAdLocked() ? "ad-locked" : level.isLocked() ? "locked"
                    : "unlocked, " + level.getRating() + " stars, best score " + level.getScore();
            System.out.println("  Level " + (i + 1) + ": " + state);
        }
    }

    private Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("Screen up: " + type.getSimpleName() + " (" + activity.getTitle() + ")");
        return activity;
    }
}
