/*
 * Robolectric tests of the game screen, reached as a player reaches it: the setup opens the level
 * select, clicks tile 0 and builds the game from the intent that screen started for a result. play
 * fills the shared game and image fields, and the tests then tap coordinates, call the click
 * handlers with a null view, and read labels back as text. The level data shared with
 * GameRulesTest sets the expected numbers.
 */
package com.quadevik.finddifferenceroom2;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import unnamed.Difference;
import unnamed.GamePreferences;
import unnamed.SoundManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityGameTest {

    private ActivityGame game;
    private WidgetDifferenceView imageA;
    private WidgetDifferenceView imageB;

    @Before
    public void openLevelOneFromTheLevelSelect() {
        // Robolectric's media player rejects a data source with no registered info; answering
        // every source with a 1000 ms clip lets the screens' music load.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ActivityStart start = Robolectric.buildActivity(ActivityStart.class).setup().get();
        GridView grid = start.findViewById(R.id.levelGrid);
        // Running posted tasks first lays the grid out, so getChildAt(0) returns a tile view.
        idle(0);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // Using the intent the level select built keeps the real position, totalLevels and levelAt
        // extras.
        play(shadowOf(start).getNextStartedActivityForResult().intent);
    }

    private void play(Intent intent) {
        ActivityController<ActivityGame> controller = Robolectric.buildActivity(ActivityGame.class, intent).setup();
        idle(0);
        // After focus, the 1100 ms idle lets the clock tick once, which is why the pause test
        // expects 02:59 while a game that was never idled shows 03:00.
        controller.windowFocusChanged(true);
        game = controller.get();
        imageA = game.findViewById(R.id.imageA);
        imageB = game.findViewById(R.id.imageB);
        idle(1100);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The tests count on a lone ACTION_DOWN registering a tap; no ACTION_UP is sent.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    private String text(int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    @Test
    public void findingEveryDifferenceWinsSavesTheScoreAndUnlocksTheNextLevel() {
        // Even turns tap imageA and odd turns tap imageB, so finds in both pictures count; each
        // difference is scaled by imageA's scale to turn its data coordinates into view pixels.
        int i = 0;
        for (Difference d : new GamePreferences(game).loadDifferences(1)) {
            d.scale(imageA.getScale());
            tap(i++ % 2 == 0 ? imageA : imageB, d.getScaledX(), d.getScaledY());
        }
        idle(2000);
        assertEquals(View.VISIBLE, game.findViewById(R.id.winMask).getVisibility());

        GamePreferences prefs = new GamePreferences(game);
        // Three clean finds give 300 and the bonus fifth star, and the win unlocks level 2 at
        // once.
        assertEquals(300, prefs.getScore(1));
        assertEquals(5, prefs.getRating(1));
        assertFalse(prefs.isLocked(2));

        // The result carries the same updated, unlocked and playNext keys that
        // ActivityStart.onActivityResult reads.
        game.actionNext(null);
        Intent result = shadowOf(game).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(game).getResultCode());
        assertTrue(result.getBooleanExtra("updated", false) && result.getBooleanExtra("unlocked", false));
        assertTrue(result.getBooleanExtra("playNext", false));
        assertTrue(game.isFinishing());
    }

    @Test
    public void threeMissesLoseAndRetryWaitsForTheInterstitial() {
        // The test treats (100, 75) as hitting no difference, so each tap is a miss and the third
        // one loses; level 2 stays locked afterwards.
        for (int i = 0; i < 3; i++) tap(imageA, 100, 75);
        idle(2000);
        assertEquals(View.VISIBLE, game.findViewById(R.id.loseMask).getVisibility());
        assertTrue(new GamePreferences(game).isLocked(2));

        // Back on the lose screen does not close the game.
        game.onBackPressed();
        assertFalse(game.isFinishing());

        // Retry finishes only after one more looper pass, once the interstitial's turn has run.
        game.actionRetry(null);
        assertFalse(game.isFinishing());
        idle(0);
        assertTrue(game.isFinishing());
        assertTrue(shadowOf(game).getResultIntent().getBooleanExtra("retry", false));
    }

    @Test
    public void tapsAreTestedAgainstEachShapeAndAFoundDifferenceCountsAsAMissAgain() {
        // Level 1 at scale 0.5: a circle at (50, 40) with radius 15, a 40x30 rectangle at (180, 100).
        tap(imageA, 199, 114);
        // (199, 114) falls inside the rectangle, so the first find counts.
        assertEquals("1/3", text(R.id.labelStatus));
        // (61, 51) lies about 15.6 from (50, 40), just past radius 15, so it misses; (60, 50) lies
        // about 14.1 away and hits.
        tap(imageB, 61, 51);
        assertEquals("1/3", text(R.id.labelStatus));
        tap(imageB, 60, 50);
        assertEquals("2/3", text(R.id.labelStatus));
        // Tapping the circle again, now in the other picture, is a miss, not a second find.
        tap(imageA, 60, 50);
        assertEquals("2/3", text(R.id.labelStatus));
        // Two finds at 100 each minus two misses at 37 each: 200 - 74 = 126.
        assertEquals(game.getString(R.string.level_text_score) + " " + (200 - 2 * 37), text(R.id.labelScore));
    }

    @Test
    public void aHintMarksADifferenceFound() {
        // A hint marks one difference found at once: the hint count drops from 3 to 2 and the find
        // scores 100 - 50 = 50.
        game.useHint(null);
        assertEquals("1/3", text(R.id.labelStatus));
        assertEquals("2", text(R.id.btnHint));
        assertEquals(game.getString(R.string.level_text_score) + " 50", text(R.id.labelScore));
    }

    @Test
    public void pauseStopsTheClockAndResumeGoesOnFromTheTimeLeft() {
        assertEquals("02:59", text(R.id.labelClock));
        game.togglePause(null);
        assertEquals(View.VISIBLE, game.findViewById(R.id.pauseMask).getVisibility());
        // Five seconds while paused leave the clock untouched, and one second after resuming takes
        // it from 02:59 to 02:58.
        idle(5000);
        assertEquals("02:59", text(R.id.labelClock));
        game.togglePause(null);
        idle(1000);
        assertEquals("02:58", text(R.id.labelClock));
    }

    @Test
    public void pausingBeforeTheDelayedStartKeepsTheClockStopped() {
        // Built with no idling, so the pause lands before the clock has ever started.
        ActivityController<ActivityGame> controller = Robolectric.buildActivity(ActivityGame.class,
                new Intent().putExtra("position", 0).putExtra("totalLevels", 3).putExtra("levelAt", 1)).setup();
        controller.windowFocusChanged(true);
        game = controller.get();
        game.togglePause(null);
        idle(5000);
        assertEquals("03:00", text(R.id.labelClock));
    }

    @Test
    public void theSoundToggleMutesAndIsRemembered() {
        // Muting changes the shared SoundManager and is written to the preferences for the next
        // launch.
        game.toggleSound(null);
        assertTrue(SoundManager.getInstance().isMuted());
        assertTrue(new GamePreferences(game).isMute());
    }

    @Test
    public void pictureInfoShowsADashForAnEmptyField() {
        // Position 1 is level 2, whose info has an empty third field, shown as a dash at the end
        // of the message.
        play(new Intent().putExtra("position", 1).putExtra("totalLevels", 3).putExtra("levelAt", 1));
        game.picInfo(null);
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(message, message.contains("Green room") && message.endsWith(": -"));
    }
}
