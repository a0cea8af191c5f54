/*
 * Holds one level's grid entry: id, saved score and rating, locked and ad-locked flags, and
 * drawable id. GamePreferences.loadLevels builds it and LevelGridAdapter reads it. Score, rating
 * and locked can change after construction; the ad-lock flag and image id cannot.
 */
package unnamed;

public class LevelInfo {

	private int levelId;
	private int score;
	private int rating;
	
	private boolean locked;
	private boolean adLocked;

	private int imageId;

	public LevelInfo(int levelId, int score, int rating, boolean locked, boolean adLocked, int imageId) {
		
		this.levelId = levelId;
		this.score = score;
		this.rating = rating;
		
		this.locked = locked;
		this.adLocked = adLocked;

		this.imageId = imageId;
	}
	
	public void setScore(int score) {
		this.score = score;
	}
	
	public void setRating(int rating) {
		this.rating = rating;
	}
	
	public void setLocked(boolean locked) {
		this.locked = locked;
	}
	
	public int getScore() {
		return score;
	}
	
	public int getRating() {
		return rating;
	}
	
	public boolean isLocked() {
		return locked;
	}
	
	public boolean isAdLocked() {
		return adLocked;
	}

	public int getImageId() {
		return imageId;
	}
	
}
