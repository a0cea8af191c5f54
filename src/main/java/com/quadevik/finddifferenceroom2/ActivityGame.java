/*
 * Runs one level of a spot-the-difference game in which two stacked images are compared and taps
 * on either image are hit-tested against the level's differences. Taps on either image go through
 * handleTouch. A find goes to markFound and can end the game as won, while a miss goes to
 * onWrongTap and can end it as lost. A countdown timer keeps its remaining time in the Level
 * object, so pauseGame can cancel it and resumeGame can build a new one that carries on. endGame
 * shows the win or lose mask after short delays and records results in resultIntent, which
 * setResult returns to the caller. The paused and gameOver flags gate all input through isActive.
 */
package com.quadevik.finddifferenceroom2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import unnamed.Difference;
import unnamed.GamePreferences;
import unnamed.Level;
import unnamed.SoundManager;

public class ActivityGame extends Activity {

	/**
	 * Posted through handler when startTimer gets a delay; kept as one field so pauseGame, onPause
	 * and endGame can remove exactly this pending start.
	 */
	final Runnable startTimerTask = new StartTimerRunnable();
	private SoundManager soundManager;
	private ProgressBar progressBar;
	private RelativeLayout gamePortView;
	private RelativeLayout pauseMask;
	private RelativeLayout gameOverMask;
	private WidgetDifferenceView imageViewA;
	private WidgetDifferenceView imageViewB;
	private TextView scoreLabel;
	private TextView statusLabel;
	private TextView clockLabel;
	private Button hintButton;
	/**
	 * Replaced by every startTimer call and null until the window first gains focus, which is why
	 * pauseGame checks it before cancelling.
	 */
	private CountDownTimer timer;
	private Level level;
	private Handler handler;
	private Intent resultIntent;
    private AdView adView;
    InterstitialAd interstitialAd;
	/**
	 * Compared with the level id in endGame to decide whether finishing this level unlocks the
	 * next one.
	 */
	private int levelAt;
	/**
	 * Stays 0 when the extra is missing, and endGame then hides the Next button.
	 */
	private int totalLevels;
	private boolean paused;
	private boolean awaitingStart;
	/**
	 * Set only by endGame and never cleared, so after the game ends every tap and pause path is
	 * ignored.
	 */
	private boolean gameOver;
	private boolean hurry;
	private boolean won;
	/**
	 * Set before the activity leaves on its own (back, next, retry, exit) so onPause keeps the
	 * music playing into the next screen; onResume clears it.
	 */
	private boolean leaving;
	/**
	 * Set by onBackPressed so onPause cancels the clock instead of showing the pause screen.
	 */
	private boolean exiting;
	private boolean vibrate;
    /**
     * Called once from onCreate; actionRetry and actionBackLose show the ad only if it has
     * finished loading by then, and otherwise continue straight away.
     */
    public void loadInterstitialAd(){
        interstitialAd = new InterstitialAd(ActivityGame.this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ads));

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("210BB1C5AA938C04CF0A0E5410D44A80")
                .build();
        interstitialAd.loadAd(adRequest);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_screen);

		// Cleared by pauseGame and added again by resumeGame, so the screen may sleep only while
		// paused.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		soundManager = SoundManager.getInstance();

		Intent intent = getIntent();

		// Carries the list position back to the caller, along with the flags that endGame,
		// actionNext and retryLevel add later.
		resultIntent = new Intent();
		resultIntent.putExtra("position", intent.getIntExtra("position", 0));
		totalLevels = intent.getIntExtra("totalLevels", 0);
		levelAt = intent.getIntExtra("levelAt", 0);

		// The level id is position + 1, so position 0 loads level 1 and the drawables level_1a and
		// level_1b.
		level = new Level(this, intent.getIntExtra("position", 0) + 1);

		won = false;
		paused = false;
		gameOver = false;
		awaitingStart = true;
		hurry = false;
		exiting = false;
		vibrate = new GamePreferences(this).isVibrate();

		gamePortView = (RelativeLayout) findViewById(R.id.gameportView);
		pauseMask = (RelativeLayout) findViewById(R.id.pauseMask);
		gameOverMask = (RelativeLayout) findViewById(R.id.gameoverMask);

		scoreLabel = (TextView) findViewById(R.id.labelScore);
		statusLabel = (TextView) findViewById(R.id.labelStatus);
		clockLabel = (TextView) findViewById(R.id.labelClock);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		hintButton = (Button) findViewById(R.id.btnHint);

		((TextView) findViewById(R.id.labelLevel)).setText(getString(R.string.level_text_name) + " " + level.getLevelId());

		updateScore();
		updateStatus();
		updateHintText();
		// The progress bar's maximum is the limit in milliseconds, so its progress counts elapsed
		// milliseconds.
		clockLabel.setText(formatTime(level.getTimeLimit()));
		progressBar.setMax((int) level.getTimeLimit());

		ToggleButton soundButton = (ToggleButton) findViewById(R.id.btnSound);

		// With both music and sound off, the mute toggle is locked in the checked state.
		if (!soundManager.isMusicOn() && !soundManager.isSoundOn()) {
			soundButton.setChecked(true);
			soundButton.setEnabled(false);
		} else {
			soundButton.setChecked(soundManager.isMuted());
		}

		imageViewA = (WidgetDifferenceView) findViewById(R.id.imageA);
		imageViewB = (WidgetDifferenceView) findViewById(R.id.imageB);

		// Only read the image size, the bitmap itself is not decoded
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		// Only image A is measured, and image B is given the same width and height so both views
		// lay out at one size.
		BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("level_" + level.getLevelId() + "a", "drawable",
				getPackageName()), options);

		imageViewA.setupImage(getResources().getIdentifier("level_" + level.getLevelId() + "a", "drawable", getPackageName()), options.outWidth,
				options.outHeight);
		imageViewB.setupImage(getResources().getIdentifier("level_" + level.getLevelId() + "b", "drawable", getPackageName()), options.outWidth,
				options.outHeight);

		// Both listeners forward to handleTouch with coordinates in the touched view, so a tap on
		// either image is tested against the same scaled positions.
		imageViewA.setOnTouchListener(new ImageATouchListener());
		imageViewB.setOnTouchListener(new ImageBTouchListener());

		handler = new Handler();

        // Get the admob ad banner
        adView = (AdView) this.findViewById(R.id.adView);
        AdRequest request = new AdRequest.Builder()
                .addTestDevice("418955ED90A5C29741F20BEBA82B08CB")
                .build();
        adView.loadAd(request);

        loadInterstitialAd();
    }

	@Override
	protected void onResume() {
		super.onResume();
		soundManager.resumeMusic();
		leaving = false;

        if (adView != null) {
            adView.resume();
        }
    }

	@Override
	protected void onPause() {
		super.onPause();

		// Music stops only when the activity is paused for an outside reason, not on its own
		// navigation.
		if (!leaving)
			soundManager.stopMusic();

		// Nothing runs yet while awaitingStart, so only a started game is paused, with the Pause
		// toggle checked to match the mask.
		if (isActive()) {
			if (exiting) {
				timer.cancel();
				handler.removeCallbacks(startTimerTask);
			} else if (!awaitingStart) {
				pauseGame();
				((ToggleButton) findViewById(R.id.btnPause)).setChecked(true);
			}
		}

        if (adView != null) {
            adView.pause();
        }
    }

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (adView != null) {
			adView.destroy();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Runs on the first focus only, when view sizes are known, and converts the differences
		// from image pixels to view pixels with image A's scale.
		if (hasFocus && awaitingStart) {
			awaitingStart = false;

			level.scaleDifferences(imageViewA.getScale());

			RelativeLayout.LayoutParams gamePortParams = (RelativeLayout.LayoutParams) gamePortView.getLayoutParams();
			gamePortParams.width = imageViewA.getViewWidth() + gamePortView.getPaddingLeft() + gamePortView.getPaddingRight();
			// For example, a 480x320 image view, a 10-pixel progress bar and 8-pixel padding on
			// each side give a 496 by 666 game area.
			gamePortParams.height = imageViewA.getViewHeight() * 2 + progressBar.getMeasuredHeight() + gamePortView.getPaddingTop()
					+ gamePortView.getPaddingBottom();

			gamePortView.setLayoutParams(gamePortParams);
			gamePortView.setVisibility(View.VISIBLE);

			// The first start is delayed one second through the handler. Pausing, leaving and
			// endGame remove that callback so the clock cannot start while stopped.
			startTimer(1000);
		}
	}

	@Override
	public void onBackPressed() {
		soundManager.playClick();
		leaving = true;
		exiting = true;
		// After a loss, back does nothing. After a win it returns RESULT_OK with the collected
		// extras. During play, the default handling finishes the activity.
		if (gameOver) {
			if (won) {
				setResult(RESULT_OK, resultIntent);
				finish();
			}
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Scans the differences in order, skips any already found, and stops at the first hit. Nonzero
	 * types are rectangles centred on the scaled point, where sqrt(pow(x,2)) is just the absolute
	 * offset: with centre (100,50), width 40 and height 20, a tap at (115,58) gives offsets 15 ≤
	 * 20 and 8 ≤ 10, so it matches.
	 */
	public void handleTouch(MotionEvent event) {
		if (!isActive())
			return;

		boolean isMatch = false;
		double diffX = 0;
		double diffY = 0;
		int index = 0;

		for (index = 0; index < level.getDifferenceCount(); index++) {
			Difference d = level.getDifference(index);

			if (!d.isFound()) {
				diffX = d.getScaledX();
				diffY = d.getScaledY();

				if (d.getType() != 0) {

					double deltaX = Math.sqrt(Math.pow(diffX - event.getX(), 2));
					double deltaY = Math.sqrt(Math.pow(diffY - event.getY(), 2));

					if (deltaX <= (d.getScaledWidth() / 2) && deltaY <= (d.getScaledHeight() / 2)) {
						isMatch = true;
						break;
					}
				} else {

					// Type 0 is a circle: with centre (100,50) and radius 30, a tap at (118,74)
					// lies at sqrt(324+576) = 30, which still counts because the test is ≤.
					double distance = Math.sqrt(Math.pow(diffX - event.getX(), 2) + Math.pow(diffY - event.getY(), 2));

					if (distance <= d.getScaledRadius()) {
						isMatch = true;
						break;
					}
				}
			}
		}

		if (isMatch) {
			soundManager.playFind();
			// A hit mark is drawn at the difference's centre, while a miss mark is drawn at the
			// tap point.
			imageViewA.showMark(true, (float) diffX, (float) diffY);
			imageViewB.showMark(true, (float) diffX, (float) diffY);
			markFound(index);
		} else {
			soundManager.playMiss();
			imageViewA.showMark(false, event.getX(), event.getY());
			imageViewB.showMark(false, event.getX(), event.getY());
			onWrongTap();

			// The vibrate preference is read once in onCreate, so changing it mid-level has no
			// effect here.
			if (vibrate) {
				Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				v.vibrate(500);
			}
		}
	}

	public void picInfo(View v) {

		// Each empty field shows as "-". The dialog can't be cancelled and closes only through its
		// button.
		String from = "-", title = "-", url = "-";
		if (!level.getSourceFrom().equalsIgnoreCase("")){
			from = level.getSourceFrom();
		}

		if (!level.getTitle().equalsIgnoreCase("")){
			title = level.getTitle();
		}

		if (!level.getUrl().equalsIgnoreCase("")){
			url = level.getUrl();
		}

		AlertDialog.Builder mbuilder = new AlertDialog.Builder(ActivityGame.this);
		mbuilder.setTitle(getString(R.string.pic_info_title))
				.setMessage(getString(R.string.pic_info_from)+": "+from+"\n\n"
						+getString(R.string.pic_info_name)+": "+title+"\n\n"
						+getString(R.string.pic_info_url)+": "+url
				);
		mbuilder.setPositiveButton(getString(R.string.adalert_button), null);
		mbuilder.setCancelable(false);
		mbuilder.create().show();
	}

	public void useHint(View v) {
		// A negative index means no hint was given. A hinted difference counts as found through
		// markFound, so the last hint can end the game as won.
		int index = level.useHint();

		if (index > -1) {
			soundManager.playHint();
			updateHintText();
			imageViewA.showHint(level.getDifference(index).getScaledX(), level.getDifference(index).getScaledY());
			imageViewB.showHint(level.getDifference(index).getScaledX(), level.getDifference(index).getScaledY());
			markFound(index);
			if (level.getHintsLeft() <= 0) {
				hintButton.setEnabled(false);
			}
		}
	}
	public void toggleSound(View v) {
		soundManager.setMuted(!soundManager.isMuted());
		soundManager.playClick();
	}

	public void togglePause(View v) {
		soundManager.playClick();

		if (paused) {
			resumeGame();
		} else {
			pauseGame();
		}
	}

	private void pauseGame() {
		paused = true;
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		gamePortView.setVisibility(View.GONE);
		pauseMask.setVisibility(View.VISIBLE);

		// The hint button is touched only while hints remain; once they run out, useHint has
		// already disabled it for good, and resumeGame follows the same rule.
		if (level.getHintsLeft() > 0) {
			hintButton.setEnabled(false);
		}

		if (timer != null)
			timer.cancel();
		// Removing the pending start matters when pausing during the one-second opening delay, or
		// the clock would start behind the pause mask.
		handler.removeCallbacks(startTimerTask);
	}

	private void resumeGame() {
		paused = false;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		gamePortView.setVisibility(View.VISIBLE);
		pauseMask.setVisibility(View.GONE);

		if (level.getHintsLeft() > 0)
			hintButton.setEnabled(true);

		// Restarts at once from the remaining time kept in level.
		startTimer(0);
	}

	public void actionNext(View v) {
		leaving = true;
		soundManager.playClick();

		// Tells the caller to open the following level.
		resultIntent.putExtra("playNext", true);
		setResult(RESULT_OK, resultIntent);
		finish();
	}

	public void actionRetry(View v) {

		// retryLevel runs once the ad closes, or straight away if no ad has loaded.
		if (interstitialAd.isLoaded()) {
			interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
				@Override
				public void onAdClosed() {
					super.onAdClosed();

					retryLevel();
				}
			});

			interstitialAd.show();
		}else{
			retryLevel();
		}
	}

	public void retryLevel(){
		leaving = true;
		soundManager.playClick();
		resultIntent.putExtra("retry", true);
		setResult(RESULT_OK, resultIntent);
		finish();
	}

	public void actionBackWin(View v) {
		leaving = true;
		soundManager.playClick();

		setResult(RESULT_OK, resultIntent);
		finish();
	}

	public void actionBackLose(View v) {

		// Leaves through exitGame, which sets no result, after the ad closes or straight away if
		// none has loaded.
		if (interstitialAd.isLoaded()) {
			interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
				@Override
				public void onAdClosed() {
					super.onAdClosed();

					exitGame();
				}
			});

			interstitialAd.show();
		}else{
			exitGame();
		}
	}
	public void exitGame(){
		leaving = true;
		soundManager.playClick();
		finish();
	}
	private void updateScore() {
		// A negative score from the level is shown as 0.
		int score = level.getScore() < 0 ? 0 : level.getScore();
		scoreLabel.setText(getString(R.string.level_text_score) + " " + score);
	}

	private void updateStatus() {
		// Shows found over total, for example 3/7.
		statusLabel.setText(Integer.toString(level.getFoundCount()) + "/" + Integer.toString(level.getDifferenceCount()));
	}

	private void updateHintText() {
		hintButton.setText(Integer.toString(level.getHintsLeft()));
	}

	/**
	 * handleTouch and onPause act only while this is true.
	 */
	private boolean isActive() {
		return !gameOver && !paused;
	}

	private void startTimer(long startDelay) {
		// The countdown length is whatever getTimeLeft holds. onTick writes millisUntilFinished
		// back into it, so after a pause a new timer continues from the time remaining, not from
		// the full limit.
		timer = new CountDownTimer(level.getTimeLeft(), 100) {
			@Override
			public void onTick(long millisUntilFinished) {
				level.setTimeLeft(millisUntilFinished);

				clockLabel.setText(formatTime(millisUntilFinished));
				// Progress is the elapsed time: with a 60000 ms limit and 45000 ms left it shows
				// 15000.
				progressBar.setProgress((int) (level.getTimeLimit() - level.getTimeLeft()));

				// The hurry flag lets the red clock and sprite switch happen once, the first time
				// the time left falls to the perfect-time limit or below.
				if (!hurry && level.getTimeLeft() <= level.getPerfectTimeLimit()) {
					hurry = true;
					clockLabel.setTextColor(getResources().getColor(R.color.hurry));
					ImageView clock = (ImageView) findViewById(R.id.spriteClock);
					clock.setImageResource(R.drawable.sprite_clock_hurry);
				}
				Log.e("startTimer", ""+millisUntilFinished);
			}

			@Override
			public void onFinish() {
				Log.e("onFinish", "call");
				clockLabel.setText("00:00");
				// Fills the bar completely, and running out of time counts as a loss.
				progressBar.setProgress((int) level.getTimeLimit());
				endGame(false);
			}
		};

		if (startDelay > 0) {
			handler.postDelayed(startTimerTask, startDelay);
		} else {
			timer.start();
		}
	}

	private String formatTime(long millis) {
		// For example, 125400 ms gives minutes 2 and seconds 5, shown as 02:05. Minutes wrap at
		// 60, so 3600000 ms shows 00:00.
		int milliseconds = (int) millis;
		int minutes = milliseconds / 60000 % 60;
		int seconds = milliseconds / 1000 % 60;

        String mm = minutes < 10 ? "0" + String.valueOf(minutes) : String.valueOf(minutes);
        return seconds < 10 ? mm + ":0" + String.valueOf(seconds) : mm + ":" + String.valueOf(seconds);
	}

	private void markFound(int index) {
		level.markFound(index);
		updateStatus();
		updateScore();

		// Reaching the full count wins, whether the last difference was tapped or given as a hint.
		if (level.getFoundCount() == level.getDifferenceCount())
			endGame(true);
	}

	private void onWrongTap() {
		// Each miss uses a skip, and the lives sprite is looked up by the count left, so 2 selects
		// sprite_lives_2. Reaching 0 ends the game as lost.
		level.useSkip();
		updateScore();
		int lives = level.getSkipsLeft();
		ImageView livesImage = ((ImageView) findViewById(R.id.spriteLives));
		livesImage.setImageResource(getResources().getIdentifier("sprite_lives_" + lives, "drawable", getPackageName()));

		if (lives == 0) {
			endGame(false);
		}
	}

	private void endGame(boolean isSuccess) {
		// Setting gameOver first makes isActive false, so no further tap or pause is handled.
		gameOver = true;
		won = isSuccess;

		timer.cancel();
		handler.removeCallbacks(startTimerTask);

		hintButton.setEnabled(false);
		final ToggleButton btnPause = (ToggleButton) findViewById(R.id.btnPause);
		btnPause.setEnabled(false);

		final RelativeLayout finalMask;

		if (isSuccess) {
			level.updateStars();

			finalMask = (RelativeLayout) findViewById(R.id.winMask);

			// Next is hidden when the level count is unknown (0) or this is the last level.
			if (totalLevels == 0 || level.getLevelId() == totalLevels) {
				Button btnLevelNext = (Button) findViewById(R.id.btnLevelNext);
				btnLevelNext.setVisibility(View.GONE);
			}

			GamePreferences prefs = new GamePreferences(this);
			int previousBest = prefs.getScore(level.getLevelId());
			int previousHighRating = prefs.getRating(level.getLevelId());

			// Score and stars are saved together when either beats the stored values, and the
			// extras let the caller refresh its list.
			if (level.getScore() > previousBest || level.getStars() > previousHighRating) {
				prefs.saveScore(level.getLevelId(), level.getScore(), level.getStars());
				resultIntent.putExtra("updated", true);
				resultIntent.putExtra("score", level.getScore());
				resultIntent.putExtra("rating", level.getStars());
			}

			// Only the furthest reached level unlocks its successor, only if that level exists and
			// is still locked, and only then is the unlocked flag sent.
			if (level.getLevelId() == levelAt && level.getLevelId() < totalLevels) {
				if (prefs.isLocked(levelAt + 1)) {
					prefs.unlockLevel(levelAt + 1);
					resultIntent.putExtra("unlocked", true);
				}
			}
		} else {
			finalMask = (RelativeLayout) findViewById(R.id.loseMask);
		}

		// The win or lose sound plays after 150 ms and the masks appear 1500 ms later. won is read
		// when the runnable runs, and endGame has already set it.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (won)
					ActivityGame.this.soundManager.playWin();
				else
					ActivityGame.this.soundManager.playLose();

				Handler finalHandler = new Handler();
				finalHandler.postDelayed(new Runnable() {
					@Override
					public void run() {

						updateScore();
						gamePortView.setVisibility(View.GONE);
						gameOverMask.setVisibility(View.VISIBLE);
						finalMask.setVisibility(View.VISIBLE);

					}
				}, 1500);
			}
		}, 150);
	}

	class ImageATouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Only the initial press is handled. Returning true claims the gesture, so one tap is
			// tested once.
			if (event.getAction() != MotionEvent.ACTION_DOWN)
				return false;

			handleTouch(event);

			return true;
		}
	}

	class ImageBTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if (event.getAction() != MotionEvent.ACTION_DOWN)
				return false;

			handleTouch(event);

			return true;
		}
	}

	/**
	 * Run by handler after the delay, it starts whichever timer the latest startTimer call built.
	 */
	class StartTimerRunnable implements Runnable {
		@Override
		public void run() {
			timer.start();
		}
	}
}
