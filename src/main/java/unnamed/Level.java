/*
 * Tracks one play of a level. It loads the level's differences and text info through
 * GamePreferences, counts finds, applies hint and skip penalties, and turns the score into stars.
 * Each difference is worth 100 points, and the penalties are derived from the maximum score.
 * setTimeLeft must be kept current before updateStars, because the bonus star depends on the
 * remaining time.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Level {

	private int levelId;
	
	/*
	 * 3 minutes
	 * 
	 * 1 sec = 1000 ms
	 * 60 sec = 1 min
	 * 3 min =
	 * 3 * 60 * 1000 ms =
	 * 180 * 1000 ms
	 * 
	 * 180 000 ms
	 * 
	 */
	private long timeLimit = 3 * 60 * 1000;
	/**
	 * Starts at the full three-minute limit until setTimeLeft reports otherwise.
	 */
	private long timeLeft = timeLimit;
	
	private int skipsLeft = 3;
	private int hintsLeft = 3;
	
	private List<Difference> differences;
	private int totalDifferences;
	private int foundCount;
	private int score;
	private int maxScore;
	private int stars;
	
	private boolean hintActive;
	
	private int hintPenalty;
	private int skipPenalty;

	private String sourceFrom;
	private String title;
	private String url;
	
	public Level(Context context, int levelId) {

		this.levelId = levelId;
		
		GamePreferences prefs = new GamePreferences(context);
		differences = prefs.loadDifferences(levelId);
		totalDifferences = differences.size();
		
		this.foundCount = 0;
		this.maxScore = totalDifferences * 100;
		this.score = 0;
		this.stars = 0;
		
		this.hintActive = false;
		
		// With 5 differences, maxScore is 500, hintPenalty is 250/3 = 83, and skipPenalty is 125/2
		// = 62.
		this.hintPenalty = (int)(maxScore * 0.5);
		this.hintPenalty /= 3;
		
		this.skipPenalty = (int)(maxScore * 0.25);
		this.skipPenalty /= 2;

		ArrayList<String> info = prefs.loadLevelInfo(levelId);
		this.sourceFrom = info.get(0);
		this.title = info.get(1);
		this.url = info.get(2);
	}

	public void setTimeLeft(long time) {
		timeLeft = time;
	}
	
	public void scaleDifferences(double scaleFactor) {
		for(Difference diff : differences) {
			diff.scale(scaleFactor);
		}
	}
	
	public void markFound(int diffPos) {

		differences.get(diffPos).markFound();
		foundCount++;
		
		// The reduced award goes to the next find after a hint, whichever difference is found, and
		// clears the active hint.
		if(hintActive) {
			hintActive = false;
			score += 100 - hintPenalty;
		}
		else score += 100;			
	}
	
	public int useHint() {

		int nextDiffPos = -1;

		if(hintsLeft > 0) {

			int leftCount = 0;
			for(Difference diff : differences) {
				if(!diff.isFound() && !diff.isHinted()) leftCount++;
			}
			
			if(leftCount > 0) {
				Random rand = new Random();
				do {
					// Picks random indices until one is neither found nor hinted. This ends
					// because leftCount above confirmed at least one exists. -1 is returned when
					// no hints remain or nothing is left to hint.
					nextDiffPos = rand.nextInt(totalDifferences);
				}
				while(differences.get(nextDiffPos).isFound() || differences.get(nextDiffPos).isHinted());
				
				hintsLeft--;
				differences.get(nextDiffPos).markHinted();
				
				hintActive = true;
			}
		}
		
		return nextDiffPos;
	}
	
	public void useSkip() {
		if(skipsLeft > 0) {
			skipsLeft--;
			// A skip lowers the score by skipPenalty and can take it below zero.
			score -= skipPenalty;
		}
	}
	
	public Difference getDifference(int diffIndex) {
		return differences.get(diffIndex);
	}
	
	public void updateStars() {
		// Score 417 of 500 gives 4*417/500 = 3.336, which rounds to 3. A fifth star is added only
		// with all hints and skips unused and at least 30 s left. With no differences the ratio is
		// NaN, which rounds to 0.
		stars = (int) Math.round(((double)(4 * score) / (double)maxScore));
		if(stars > 4) stars = 4;
		if(skipsLeft == 3 && hintsLeft == 3 && timeLeft >= getPerfectTimeLimit()) stars++;
	}
	
	public int getLevelId() {
		return levelId;
	}
	
	public long getTimeLimit() {
		return timeLimit;
	}
	
	public long getTimeLeft() {
		return timeLeft;
	}
	
	public int getPerfectTimeLimit() {
		return 30 * 1000; // 30 seconds
	}
	
	public int getSkipsLeft() {
		return skipsLeft;
	}
	
	public int getHintsLeft() {
		return hintsLeft;
	}
	
	public int getDifferenceCount() {
		return totalDifferences;
	}
	
	public int getFoundCount() {
		return foundCount;
	}
	
	public int getScore() {
		return score;
	}
	
	public int getStars() {
		return stars;
	}

	public String getSourceFrom() {
		return sourceFrom;
	}

	public String getTitle() {
		return title;
	}
	
	public String getUrl() {
		return url;
	}
	
}
