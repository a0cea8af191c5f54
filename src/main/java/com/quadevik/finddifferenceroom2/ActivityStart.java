package com.quadevik.finddifferenceroom2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.List;

import unnamed.GamePreferences;
import unnamed.LevelGridAdapter;
import unnamed.LevelInfo;
import unnamed.SoundManager;

/**
 * Level select: a grid of the levels. An unlocked tile starts ActivityGame for a result, and the
 * result updates the tiles and plays the next level or retries.
 */
public class ActivityStart extends Activity {

	private GamePreferences prefs;
	private SoundManager soundManager;
	private List<LevelInfo> levels;
	private LevelGridAdapter adapter;
	private boolean leaving;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_levels);

		// The check writes the level total and the sound flags on the first run, so it comes
		// before loading the levels and the sound settings.
		prefs = new GamePreferences(this);
		prefs.applyFileVersionCheck();

		soundManager = SoundManager.getInstance();
		soundManager.init(this);

		levels = prefs.loadLevels();
		adapter = new LevelGridAdapter(this, levels);

		GridView grid = (GridView) findViewById(R.id.levelGrid);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!levels.get(position).isLocked() && !levels.get(position).isAdLocked()) {
					startLevel(position);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		soundManager.resumeMusic();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Music keeps playing into the game; otherwise it stops with this screen.
		if (!leaving)
			soundManager.stopMusic();
		leaving = false;
	}

	private void startLevel(int position) {
		leaving = true;

		Intent intent = new Intent(this, ActivityGame.class);
		intent.putExtra("position", position);
		intent.putExtra("totalLevels", levels.size());
		intent.putExtra("levelAt", prefs.getLevelsAt());
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode != RESULT_OK || data == null)
			return;

		int position = data.getIntExtra("position", 0);

		if (data.getBooleanExtra("updated", false)) {
			levels.get(position).setScore(data.getIntExtra("score", 0));
			levels.get(position).setRating(data.getIntExtra("rating", 0));
		}

		if (data.getBooleanExtra("unlocked", false)) {
			levels.get(position + 1).setLocked(false);
		}

		adapter.notifyDataSetChanged();

		if (data.getBooleanExtra("playNext", false)) {
			startLevel(position + 1);
		} else if (data.getBooleanExtra("retry", false)) {
			startLevel(position);
		}
	}
}
