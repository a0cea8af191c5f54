/*
 * Stores progress and settings in the private SharedPreferences file "app_internal_data" and reads
 * level definitions from the XML resource R.xml.data. Per-level values use keys such as
 * "level_<n>_score", "level_<n>_rating", "level_<n>_locked" and "level_<n>_adlocked"; global
 * values use "pref_*" keys. applyFileVersionCheck compares the stored file version with the
 * package version code. It either wipes and rebuilds everything or resets levels from 51 onward,
 * then records the new version. loadLevels depends on the pref_levels_total written by that step.
 * The XML is parsed again from the start on every lookup.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;

import com.quadevik.finddifferenceroom2.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class GamePreferences {

    private Context context;
    private SharedPreferences prefs;

    public GamePreferences(Context context) {
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences("app_internal_data", Context.MODE_PRIVATE);
    }

    /*
	 * Current file version
	 * (unlock levels without resetting the progress)
	 */
    public void applyFileVersionCheck() {

        int existingFileVersion = getFileVersion();
        int appVersionCode = getAppVersionCode();

        // When the versions match, nothing is written. Stored 0 (key missing) triggers a full
        // reset. Stored 3 against version 7 resets levels 51 and later and records 7. Stored 5
        // against 7 only records 7.
        if (existingFileVersion != appVersionCode) {
            boolean reset = false;

            if (existingFileVersion == 0) {
                reset = true;
            }
            else if (existingFileVersion <= 4) {
                unlockFrom(51);
            }

            applyFileVersion(reset, appVersionCode);
        }
    }

    public void resetLevels() {
        SharedPreferences.Editor editor = prefs.edit();
        // The count comes from the XML, not from pref_levels_total, and pref_levels_total is left
        // unchanged here.
        int total = readTotalLevels();
        editor = initLevelEntries(editor, total);
        editor.commit();
    }

    public List<LevelInfo> loadLevels() {

        // If the version check never wrote pref_levels_total, the total is 0 and the list is
        // empty.
        int total = getTotalLevels();
        List<LevelInfo> levels = new ArrayList<LevelInfo>();

        // List index i is level i+1. A missing locked key counts as locked here. The image is
        // looked up by the name "level_<n>c", and getIdentifier gives 0 when no such drawable
        // exists.
        for (int i = 0; i < total; i++)
            levels.add(new LevelInfo(
                            i + 1,
                            prefs.getInt("level_" + (i + 1) + "_score", 0),
                            prefs.getInt("level_" + (i + 1) + "_rating", 0),
                            prefs.getBoolean("level_" + (i + 1) + "_locked", true),
                            prefs.getBoolean("level_" + (i + 1) + "_adlocked", false),
                            context.getResources().getIdentifier("level_" + (i + 1) + "c", "drawable", context.getPackageName())
                    )
            );

        return levels;
    }

    public List<Difference> loadDifferences(int levelId) {

        List<Difference> differences = new ArrayList<Difference>();

        try {

            XmlResourceParser xml = context.getResources().getXml(R.xml.data);
            int eventType = xml.getEventType();

            while (eventType != XmlResourceParser.END_DOCUMENT) {

                if (eventType == XmlResourceParser.START_TAG && xml.getName().equalsIgnoreCase("level")) {

                    // The id is matched as text, so the attribute must be written exactly as
                    // Integer.toString produces it; for example, "05" does not match level 5.
                    if (Integer.toString(levelId).equals(xml.getAttributeValue(null, "id"))) {

                        // The differences element must be the very next event after the level
                        // start tag. Otherwise no diff is read and the empty list is returned.
                        eventType = xml.next();

                        if (eventType == XmlResourceParser.START_TAG && xml.getName().equalsIgnoreCase("differences")) {

                            eventType = xml.next();

                            // The loop runs while the current element is named diff, so it
                            // consumes both start and end tags of consecutive diff elements and
                            // stops at the first other name, such as the closing differences tag.
                            // Attributes are read only on start tags.
                            while (xml.getName().equalsIgnoreCase("diff")) {

                                if (eventType == XmlResourceParser.START_TAG) {

                                    int type = Integer.valueOf(xml.getAttributeValue(null, "type"));
                                    int x = Integer.valueOf(xml.getAttributeValue(null, "x"));
                                    int y = Integer.valueOf(xml.getAttributeValue(null, "y"));

                                    switch (type) {
                                        case 0:
                                            // Circles are stored as a diameter and halved with
                                            // integer division, so d 45 gives radius 22.
                                            int diam = Integer.valueOf(xml.getAttributeValue(null, "d"));
                                            differences.add(new Difference(type, x, y, diam / 2));
                                            break;
                                        case 1:
                                            int width = Integer.valueOf(xml.getAttributeValue(null, "w"));
                                            int height = Integer.valueOf(xml.getAttributeValue(null, "h"));
                                            differences.add(new Difference(type, x, y, width, height));
                                            break;
                                        // Unknown types are skipped without adding an entry.
                                        default:
                                            break;
                                    }
                                }

                                eventType = xml.next();
                            }
                        }

                        // The parser is closed and the result returned as soon as the requested
                        // level has been handled; later levels are not scanned.
                        xml.close();
                        return differences;
                    }
                }

                eventType = xml.next();
            }

            xml.close();

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // After a parse or I/O error, whatever had been collected so far is returned.
        return differences;
    }

    public ArrayList<String> loadLevelInfo(int levelId) {

        ArrayList<String> info = new ArrayList<String>();

        try {
            XmlResourceParser xml = context.getResources().getXml(R.xml.data);
            int eventType = xml.getEventType();

            while (eventType != XmlResourceParser.END_DOCUMENT) {

                if (eventType == XmlResourceParser.START_TAG && xml.getName().equalsIgnoreCase("level")) {

                    if (Integer.toString(levelId).equals(xml.getAttributeValue(null, "id"))) {
                        // The three values are stored in the order from, name, url, and Level
                        // reads them back by index 0, 1 and 2. If no level matches, the list stays
                        // empty.
                        info.add(xml.getAttributeValue(null, "from"));
                        info.add(xml.getAttributeValue(null, "name"));
                        info.add(xml.getAttributeValue(null, "url"));
                        break;
                    }
                }

                eventType = xml.next();
            }

            xml.close();

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return info;
    }

    public void saveScore(int levelId, int score, int rating) {
        SharedPreferences.Editor editor = prefs.edit();
        // The score and rating are overwritten whatever was stored before; there is no best-score
        // comparison here.
        editor.putInt("level_" + levelId + "_score", score);
        editor.putInt("level_" + levelId + "_rating", rating);
        editor.commit();
    }

    public void unlockLevel(int levelId) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("level_" + levelId + "_locked", false);
        // Unlocking also moves pref_levels_at to this level, even if a higher level was reached
        // earlier.
        editor.putInt("pref_levels_at", levelId);
        editor.commit();
    }

    public void setMute(boolean mute) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("pref_mute", mute);
        editor.commit();
    }

    public void setSound(boolean soundOn) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("pref_sound", soundOn);
        editor.commit();
    }

    public void setMusic(boolean musicOn) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("pref_music", musicOn);
        editor.commit();
    }

    public void setVibrate(boolean vibrateOn) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("pref_vibrate", vibrateOn);
        editor.commit();
    }

    public void markFeedbackSeen() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("pref_feedback", true);
        editor.commit();
    }

    public boolean isMute() {
        return prefs.getBoolean("pref_mute", false);
    }

    public boolean isSound() {
        return prefs.getBoolean("pref_sound", false);
    }

    public boolean isMusic() {
        return prefs.getBoolean("pref_music", false);
    }

    public boolean isVibrate() {
        return prefs.getBoolean("pref_vibrate", false);
    }

    public int getScore(int levelId) {
        return prefs.getInt("level_" + levelId + "_score", 0);
    }

    public int getRating(int levelId) {
        return prefs.getInt("level_" + levelId + "_rating", 0);
    }

    public boolean isLocked(int levelId) {
        // The default here is false, while loadLevels treats a missing locked key as true.
        return prefs.getBoolean("level_" + levelId + "_locked", false);
    }

    public int getLevelsAt() {
        return prefs.getInt("pref_levels_at", 0);
    }

    public boolean isFeedbackSeen() {
        return prefs.getBoolean("pref_feedback", false);
    }

    private void applyFileVersion(boolean overwrite, int version) {

        int total = readTotalLevels();
        SharedPreferences.Editor editor = prefs.edit();

        if (overwrite) {
            // clear() is applied at commit before the puts in the same editor, so only the
            // defaults written below remain: mute off, sound, music and vibrate on, feedback
            // unseen, and fresh level entries.
            editor.clear();
            editor.putBoolean("pref_mute", false);
            editor.putBoolean("pref_sound", true);
            editor.putBoolean("pref_music", true);

            editor.putBoolean("pref_vibrate", true);
            editor.putInt("pref_levels_total", total);

            editor.putBoolean("pref_feedback", false);

            editor = initLevelEntries(editor, total);
        }

        // The version is recorded on both paths, so the check does not repeat until the version
        // code changes.
        editor.putInt("pref_file_version", version);
        editor.commit();
    }

    private SharedPreferences.Editor initLevelEntries(SharedPreferences.Editor editor, int total) {

        // Level 1 is the only unlocked level and every score and rating is zeroed. The editor is
        // returned uncommitted; the caller commits it.
        editor.putInt("pref_levels_at", 1);

        for (int i = 1; i <= total; i++) {
            if (i == 1)
                editor.putBoolean("level_" + i + "_locked", false);
            else
                editor.putBoolean("level_" + i + "_locked", true);

            editor.putBoolean("level_" + i + "_adlocked", false);
            editor.putInt("level_" + i + "_score", 0);
            editor.putInt("level_" + i + "_rating", 0);
        }

        return editor;
    }

    private void unlockFrom(int from) {

        SharedPreferences.Editor editor = prefs.edit();
        int total = readTotalLevels();

        editor.putInt("pref_levels_total", total);

        // Every level from `from` up to the XML total is locked again and its score and rating
        // cleared. Levels before `from` keep their progress.
        for (int i = from; i <= total; i++) {
            editor.putBoolean("level_" + i + "_locked", true);
            editor.putBoolean("level_" + i + "_adlocked", false);
            editor.putInt("level_" + i + "_score", 0);
            editor.putInt("level_" + i + "_rating", 0);
        }

        // getLevelsAt reads the committed value, not this uncommitted editor. With from 51, a
        // player at level 50 gets level 51 unlocked and pref_levels_at set to 51; a player at
        // level 30 sees level 51 stay locked.
        if (getLevelsAt() == (from - 1)) {
            editor.putInt("pref_levels_at", from);
            editor.putBoolean("level_" + from + "_locked", false);
        }

        editor.commit();
    }

    private int getFileVersion() {
        return prefs.getInt("pref_file_version", 0);
    }

    private int getAppVersionCode() {
        // If the package lookup fails, 0 is returned. With a fresh store whose file version is
        // also 0, the check then finds a match and initialises nothing.
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    private int readTotalLevels() {

        int total = 0;

        try {
            XmlResourceParser xml = context.getResources().getXml(R.xml.data);
            int eventType = xml.getEventType();

            while (eventType != XmlResourceParser.END_DOCUMENT) {

                if (eventType == XmlResourceParser.START_TAG && xml.getName().equalsIgnoreCase("totalLevels")) {
                    // Only the first totalLevels element is used. The total stays 0 if that
                    // element is absent or the parse fails.
                    total = Integer.parseInt(xml.nextText());
                    break;
                }

                eventType = xml.next();
            }

            xml.close();

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return total;
    }

    private int getTotalLevels() {
        return prefs.getInt("pref_levels_total", 0);
    }
}
