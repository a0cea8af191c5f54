/*
 * Singleton that plays one looping theme and short sound effects, with mute, music and sound flags
 * mirrored into GamePreferences. init must run first: it stores the application context used by
 * every later call and loads the flags. At most one theme MediaPlayer is held, and a null player
 * means no theme is loaded.
 */
package unnamed;

import android.content.Context;
import android.media.MediaPlayer;

import com.quadevik.finddifferenceroom2.R;

public class SoundManager {

	private static SoundManager instance;
	
	// global sound settings
	private Context context;
	private boolean muted;
	private boolean soundOn;
	private boolean musicOn;
	
	// current theme
	private MediaPlayer player;
	
	private SoundManager() {
		
	}
	
	public static SoundManager getInstance() {
		if(instance == null) {
			instance = new SoundManager();
		}
		// Created on first call; init still has to be called before any other method.
		return instance;
	}
	
	public void init(Context context) {
		this.context = context.getApplicationContext();
		GamePreferences prefs = new GamePreferences(this.context);
		muted = prefs.isMute();
		soundOn = prefs.isSound();
		musicOn = prefs.isMusic();
		resumeMusic();
	}
	
	public void resumeMusic() {
		// The null check keeps a second looping theme from starting when music is resumed or turned
		// on while it is already playing.
		if(!muted && musicOn && player == null) {
			startMusic();
		}
	}
	
	public void stopMusic() {
		if(player != null) {
			releaseMusic();
		}
	}
	
	public void setMuted(boolean muted) {
		GamePreferences prefs = new GamePreferences(context);
		prefs.setMute(muted);
		this.muted = muted;
		// Muting only drops the theme's volume to zero; the player keeps running. Unmuting
		// restores the volume, or starts the theme if none was playing.
		if(this.muted) {
			if(musicOn) {
				duckMusic();
			}
		} else {
			if(musicOn) {
				if(player != null) {
					restoreMusicVolume();
				} else {
					startMusic();
				}
			}
		}
	}
	
	public void setMusicOn(boolean musicOn) {
		GamePreferences prefs = new GamePreferences(context);
		prefs.setMusic(musicOn);
		this.musicOn = musicOn;
		// Turning music on while muted starts nothing, because resumeMusic checks the mute flag.
		if(this.musicOn) {
			resumeMusic();
		} else if(player != null) {
			releaseMusic();
		}
	}
	
	public void setSoundOn(boolean soundOn) {
		GamePreferences prefs = new GamePreferences(context);
		prefs.setSound(soundOn);
		// Only affects effects started later; an effect already playing is not stopped.
		this.soundOn = soundOn;
	}
	
	public boolean isMuted() {
		return muted;
	}
	
	public boolean isMusicOn() {
		return musicOn;
	}
	
	public boolean isSoundOn() {
		return soundOn;
	}
	
	public void playClick() {
		playSound(R.raw.sound_click);
	}
	
	public void playHint() {
		playSound(R.raw.sound_hint);
	}
	
	public void playMiss() {
		playSound(R.raw.sound_miss);
	}
	
	public void playFind() {
		playSound(R.raw.sound_find);
	}
	
	public void playWin() {
		playSound(R.raw.sound_win);
	}
	
	public void playLose() {
		playSound(R.raw.sound_lose);
	}
	
	private void startMusic() {
		player = MediaPlayer.create(context, R.raw.main_theme);
		player.setLooping(true);
		player.setVolume(1.0f, 1.0f);
		player.start();
	}
	
	private void releaseMusic() {
		// Releasing and nulling the player lets a later resumeMusic create a new one.
		player.stop();
		player.release();
		player = null;
	}
	
	private void duckMusic() {
		player.setVolume(0.0f, 0.0f);
	}
	
	private void restoreMusicVolume() {
		player.setVolume(1.0f, 1.0f);
	}
	
	private void playSound(int id) {
		if(!muted && soundOn) {
			// A new player is made for each effect, so effects can overlap. Each is released when
			// it finishes, so players do not pile up.
			final MediaPlayer effect = MediaPlayer.create(context, id);
			effect.start();
			effect.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					effect.release();
				}
			});
		}
	}
	
}
