/*
 * Robolectric tests of the level select on a first run: the grid's contents, its tile sizes, the
 * intent a tile starts, and how results coming back from the game change the tiles. tap clicks a
 * tile and returns the intent it started for a result, or null when the click started nothing.
 * Results are fed in through receiveResult, just as the game would return them.
 */
package com.quadevik.finddifferenceroom2;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import unnamed.LevelInfo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityStartTest {

    private ActivityStart start;
    private GridView grid;

    @Before
    public void open() {
        // Robolectric's media player needs media info for every source, or the level select's
        // music cannot load.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        start = Robolectric.buildActivity(ActivityStart.class).setup().get();
        grid = start.findViewById(R.id.levelGrid);
        // Idling lays the grid out, so its tiles exist as child views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent tap(int position) {
        grid.performItemClick(grid.getChildAt(position), position, position);
        ShadowActivity.IntentForResult started = shadowOf(start).getNextStartedActivityForResult();
        return started == null ? null : started.intent;
    }

    @Test
    public void firstRunShowsLevelOneUnlockedAndTheRestLocked() {
        ListAdapter adapter = grid.getAdapter();
        assertEquals(3, adapter.getCount());
        // View type 0 is an unlocked tile and 1 a locked one; the result test sees tile 1 switch
        // to 0 once it is unlocked.
        assertEquals(0, adapter.getItemViewType(0));
        assertEquals(1, adapter.getItemViewType(1));
        assertEquals(1, adapter.getItemViewType(2));
        // Clicking a locked tile starts nothing, so tap returns null.
        assertNull(tap(1));

        View picture = grid.getChildAt(0).findViewById(R.id.picture);
        View stars = grid.getChildAt(0).findViewById(R.id.stars);
        // Tiles and their pictures are square, and the stars strip is a quarter of the picture's
        // height.
        assertTrue(picture.getWidth() > 0);
        assertEquals(picture.getWidth(), picture.getHeight());
        assertEquals(grid.getChildAt(0).getWidth(), grid.getChildAt(0).getHeight());
        assertEquals(picture.getHeight() / 4, stars.getHeight());

        Intent game = tap(0);
        assertEquals(ActivityGame.class.getName(), game.getComponent().getClassName());
        assertEquals(0, game.getIntExtra("position", -1));
        assertEquals(3, game.getIntExtra("totalLevels", -1));
        // On a first run the starting level is 1.
        assertEquals(1, game.getIntExtra("levelAt", -1));
    }

    @Test
    public void aGameResultUpdatesTheTilesAndPlaysNextOrRetries() {
        Intent game = tap(0);
        // A won result: after receiving it, tile 0 holds score 250 and rating 3, tile 1 is
        // unlocked, and playNext starts position 0 + 1 = 1.
        Intent won = new Intent().putExtra("position", 0).putExtra("updated", true).putExtra("score", 250)
                .putExtra("rating", 3).putExtra("unlocked", true).putExtra("playNext", true);
        shadowOf(start).receiveResult(game, Activity.RESULT_OK, won);

        assertEquals(3, ((LevelInfo) grid.getAdapter().getItem(0)).getRating());
        assertEquals(250, ((LevelInfo) grid.getAdapter().getItem(0)).getScore());
        assertEquals(0, grid.getAdapter().getItemViewType(1));
        assertEquals(1, shadowOf(start).getNextStartedActivityForResult().intent.getIntExtra("position", -1));

        // retry restarts the level the result names, here position 1.
        shadowOf(start).receiveResult(game, Activity.RESULT_OK, new Intent().putExtra("position", 1).putExtra("retry", true));
        assertEquals(1, shadowOf(start).getNextStartedActivityForResult().intent.getIntExtra("position", -1));

        // A cancelled result is ignored, even with retry set.
        shadowOf(start).receiveResult(game, Activity.RESULT_CANCELED, new Intent().putExtra("retry", true));
        assertNull(shadowOf(start).getNextStartedActivityForResult());
    }
}
