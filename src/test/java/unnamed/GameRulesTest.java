/*
 * Tests the game's rules below the screens: Level scoring and stars, Difference scaling,
 * GamePreferences' version check and XML reading, the two single-value caches and SoundManager's
 * theme player. Each test builds its objects on the Robolectric application; the scoring tests use
 * level 1 from data.xml.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    // Level 1 in data.xml has three differences: max 300, hint penalty 150 / 3 = 50, skip 75 / 2 = 37.

    @Test
    public void aPerfectLevelScoresFullMarksAndTheBonusStar() {
        // Three clean finds give 300 and the bonus star; with time left set one below the perfect
        // limit, the bonus is lost and the rating drops to 4.
        Level level = new Level(app, 1);
        for (int i = 0; i < 3; i++) level.markFound(i);
        level.updateStars();
        assertEquals(300, level.getScore());
        assertEquals(5, level.getStars());

        level.setTimeLeft(level.getPerfectTimeLimit() - 1);
        level.updateStars();
        assertEquals(4, level.getStars());
    }

    @Test
    public void hintsAndSkipsCostPointsAndTheBonus() {
        Level level = new Level(app, 1);
        // The hinted difference scores 100 - 50 = 50, so the full level totals 50 + 100 + 100 =
        // 250 with 3 stars; once all three are found, useHint answers -1.
        int hinted = level.useHint();
        assertTrue(level.getDifference(hinted).isHinted());
        level.markFound(hinted);
        assertEquals(50, level.getScore());
        for (int i = 0; i < 3; i++) if (i != hinted) level.markFound(i);
        level.updateStars();
        assertEquals(250, level.getScore());
        assertEquals(3, level.getStars());
        assertEquals(-1, level.useHint());

        Level missed = new Level(app, 1);
        // Only three skips count: the fourth leaves the score at -3 × 37 = -111, and the score may
        // go below zero.
        for (int i = 0; i < 4; i++) missed.useSkip();
        assertEquals(0, missed.getSkipsLeft());
        assertEquals(-3 * 37, missed.getScore());
    }

    @Test
    public void differencesScaleFromTheirOriginalsAndKeepTheirShape() {
        // Scaling always starts from the original values, not the last result: 101 at 0.5 and then
        // at 2 gives 202, where a chained result would give 100; a circle's width stays 0.
        Difference circle = new Difference(0, 101, 60, 21);
        circle.scale(0.5);
        circle.scale(2);
        assertEquals(Arrays.asList(202, 120, 42, 0), Arrays.asList(circle.getScaledX(), circle.getScaledY(),
                circle.getScaledRadius(), circle.getScaledWidth()));
        // 81 × 0.5 = 40.5 comes out as 40, so the fraction is dropped rather than rounded up; a
        // rectangle's radius stays 0.
        Difference rect = new Difference(1, 100, 60, 81, 40);
        rect.scale(0.5);
        assertEquals(Arrays.asList(50, 30, 0, 40, 20), Arrays.asList(rect.getScaledX(), rect.getScaledY(),
                rect.getScaledRadius(), rect.getScaledWidth(), rect.getScaledHeight()));
    }

    @Test
    public void theFirstVersionCheckResetsAndALaterOneKeepsProgress() {
        // The first check resets the file: three levels with only level 1 open, and sound and
        // music on without mute. A second check keeps the saved score and unlock.
        GamePreferences prefs = new GamePreferences(app);
        prefs.applyFileVersionCheck();
        List<LevelInfo> levels = prefs.loadLevels();
        assertEquals(3, levels.size());
        assertFalse(levels.get(0).isLocked());
        assertTrue(levels.get(1).isLocked() && levels.get(2).isLocked());
        assertTrue(prefs.isSound() && prefs.isMusic() && !prefs.isMute());

        prefs.saveScore(1, 200, 3);
        prefs.unlockLevel(2);
        prefs.applyFileVersionCheck();
        assertEquals(200, prefs.getScore(1));
        assertFalse(prefs.isLocked(2));
    }

    @Test
    public void anUpgradeFromVersionFourKeepsProgressAndOpensLevelFiftyOne() {
        // A stored file version of 4 is upgraded without losing level 1's score, and the level
        // count moves from 50 to 51 with level 51 opened; loadLevels still lists three levels.
        app.getSharedPreferences("app_internal_data", Context.MODE_PRIVATE).edit()
                .putInt("pref_file_version", 4).putInt("pref_levels_at", 50).putInt("level_1_score", 120).commit();
        GamePreferences prefs = new GamePreferences(app);
        prefs.applyFileVersionCheck();
        assertEquals(120, prefs.getScore(1));
        assertEquals(51, prefs.getLevelsAt());
        assertFalse(prefs.isLocked(51));
        assertEquals(3, prefs.loadLevels().size());
    }

    @Test
    public void levelDataIsReadFromTheXml() {
        GamePreferences prefs = new GamePreferences(app);
        // Raw XML values, before any scaling: circle radius 30 and rectangle height 60, twice the
        // 15 and 30 seen at scale 0.5 in the game test. An unknown level gives empty lists.
        List<Difference> differences = prefs.loadDifferences(1);
        assertEquals(3, differences.size());
        assertEquals(Arrays.asList(0, 1), Arrays.asList(differences.get(0).getType(), differences.get(1).getType()));
        assertEquals(30, differences.get(0).getScaledRadius());
        assertEquals(60, differences.get(1).getScaledHeight());
        assertTrue(prefs.loadDifferences(9).isEmpty());
        assertEquals(Arrays.asList("Placeholder art", "Green room", ""), prefs.loadLevelInfo(2));
        assertTrue(prefs.loadLevelInfo(9).isEmpty());
    }

    @Test
    public void theCachesKeepOnlyTheLatestValue() {
        // Each save replaces the earlier value, so each cache reads back one entry.
        AdsDatabase ads = new AdsDatabase(app);
        ads.saveAdsData("first");
        ads.saveAdsData("second");
        assertEquals(Arrays.asList("second"), ads.getAdsData());
        DefaultConfigDatabase config = new DefaultConfigDatabase(app);
        config.saveDefaultConfigData("first");
        config.saveDefaultConfigData("second");
        assertEquals(Arrays.asList("second"), config.getDefaultConfigData());
    }

    @Test
    public void musicTurnedOnStartsNoSecondThemeAndNoneWhileMuted() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<MediaPlayer> themes = new ArrayList<>();
        // The create listener counts every media player made, so the number of themes started can
        // be checked.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> themes.add(player));
        new GamePreferences(app).applyFileVersionCheck();
        SoundManager sound = SoundManager.getInstance();
        // SoundManager is a singleton, so a theme left over from another test is stopped first.
        sound.stopMusic();
        sound.init(app);
        sound.setMusicOn(true);
        // init followed by turning music on yields exactly one theme player.
        assertEquals(1, themes.size());

        // While muted, turning music off and back on creates no player.
        sound.setMuted(true);
        sound.setMusicOn(false);
        sound.setMusicOn(true);
        assertEquals(1, themes.size());
    }
}
