/*
 * Describes one difference area, either a circle (type 0: centre and radius) or a rectangle (any
 * other type: position, width and height), together with found and hinted flags. The original
 * values never change. scale rebuilds the scaled copies from them, so calling it several times
 * does not compound, and before the first call the scaled values equal the originals.
 */
package unnamed;

public class Difference {

	private int type;
	
	private int x;
	private int y;
	private int radius;
	private int width;
	private int height;
	
	private int scaledX;
	private int scaledY;
	private int scaledRadius;
	private int scaledWidth;
	private int scaledHeight;
	
	private boolean found;
	private boolean hinted;
	
	/*
	 * circle type
	 */
	public Difference(int type, int x, int y, int r) {
		
		found = false;
		hinted = false;
		
		this.type = type;
		
		this.x = x;
		this.y = y;
		this.radius = r;
		// A circle has no width or height; these stay 0 so the scaled getters return 0 for a
		// circle.
		this.width = 0;
		this.height = 0;
		
		scaledX = this.x;
		scaledY = this.y;
		scaledRadius = radius;
		scaledWidth = width;
		scaledHeight = height;
	}
	
	/*
	 * rectangle type
	 */
	public Difference(int type, int x, int y, int w, int h) {

		found = false;
		hinted = false;
		
		this.type = type;
		
		this.x = x;
		this.y = y;
		this.radius = 0;
		this.width = w;
		this.height = h;
		
		scaledX = this.x;
		scaledY = this.y;
		scaledRadius = radius;
		scaledWidth = width;
		scaledHeight = height;
	}
	
	public void scale(double scaleFactor) {
		// Truncation rounds toward zero. For example, x 15 at factor 1.5 gives 22.5, which becomes
		// 22.
		scaledX = (int)(x * scaleFactor);
		scaledY = (int)(y * scaleFactor);
		// Only type 0 scales the radius; every other type scales width and height. A radius of 20
		// at factor 1.5 becomes 30.
		if(type == 0) {
			scaledRadius = (int)(radius * scaleFactor);
		} else {
			scaledWidth = (int)(width * scaleFactor);
			scaledHeight = (int)(height * scaleFactor);
		}
	}
	
	public void markFound() {
		found = true;
	}
	
	public void markHinted() {
		hinted = true;
	}
	
	public boolean isFound() {
		return found;
	}
	
	public boolean isHinted() {
		return hinted;
	}
	
	public int getType() {
		return type;
	}
	
	public int getScaledX() {
		return scaledX;
	}
	
	public int getScaledY() {
		return scaledY;
	}
	
	public int getScaledRadius() {
		return scaledRadius;
	}
	
	public int getScaledWidth() {
		return scaledWidth;
	}
	
	public int getScaledHeight() {
		return scaledHeight;
	}
	
}
