/*
 * Draws a puzzle image scaled to fit the view and marks taps on it. setupImage must supply the
 * image and its size before the first size change; onSizeChanged then computes the scale and
 * sprite size once, loads the bitmaps and makes onMeasure report the scaled size. Hits and hints
 * are painted permanently into the base bitmap, while a miss is painted on a copy that is shown
 * for 1500 ms before the base returns.
 */
package com.quadevik.finddifferenceroom2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class WidgetDifferenceView extends View {

    /**
     * 0 draws the base bitmap, 1 the overlay holding a temporary miss.
     */
    private int markState;
    private boolean sizeComputed;
    private boolean imageReady;

    private int imageResId;
    private int scaledWidth;
    private int scaledHeight;
    private int imageWidth;
    private int imageHeight;
    private int viewWidth;
    private int viewHeight;
    private int spriteSize;

    private double scale;

    private Handler handler;
    private Bitmap baseBitmap;
    private Bitmap overlayBitmap;
    private Bitmap hitBitmap;
    private Bitmap missBitmap;
    private Bitmap hintBitmap;

    /**
     * Posted after a miss to switch the display back to the base bitmap.
     */
    final Runnable resetRunnable = new ResetMissRunnable();

    public WidgetDifferenceView(Context context) {
        super(context);

        initState();
    }

    public WidgetDifferenceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initState();
    }

    private void initState() {
        markState = 0;
        imageReady = false;
        sizeComputed = false;

        imageResId = 0;

        scale = 1.0;
        scaledWidth = 0;
        scaledHeight = 0;
        viewWidth = 0;
        viewHeight = 0;
        spriteSize = 0;

        handler = new Handler();
    }

    /**
     * Ignored unless resId is positive; width and height are the image's own size and feed the
     * scale computation.
     */
    public void setupImage(int resId, int width, int height) {
        if (resId > 0) {
            imageReady = true;
            imageResId = resId;
            imageWidth = width;
            imageHeight = height;
        }
    }

    public double getScale() {
        return scale;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn until setupImage has supplied an image.
        if (imageReady) {
            switch (markState) {
                case 0:
                    canvas.drawBitmap(baseBitmap, 0, 0, null);
                    break;
                case 1:
                    canvas.drawBitmap(overlayBitmap, 0, 0, null);
                    break;
            }
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        // Runs once, on the first size change after setupImage; later size changes keep the first
        // scale and bitmaps.
        if (imageReady && !sizeComputed) {
            sizeComputed = true;

            double scalex, scaley;
            // For a 1080×1600 view and a 960×600 image, x gives 1.125 and y about 2.67; the
            // smaller, 1.125, wins and the image becomes 1080×675.
            scaley = (double) height / imageHeight;
            scalex = (double) width / imageWidth;
            // fit the image inside the view
            scale = scaley >= scalex ? scalex : scaley;
            scaledWidth = (int) (imageWidth * scale);
            scaledHeight = (int) (imageHeight * scale);

            // Sprites scale with the image: in that portrait example spriteSize is 50×1080/480 =
            // 112 pixels, while a landscape view divides the scaled height by 300 instead.
            if (width < height) {
                // portrait
                spriteSize = (50 * scaledWidth / 480);
            } else {
                // landscape
                spriteSize = (50 * scaledHeight / 300);
            }

            loadBitmaps();

            viewWidth = scaledWidth;
            viewHeight = scaledHeight;

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Once sized, the view shrinks to the scaled image and drops any leftover space.
        if (sizeComputed) {
            setMeasuredDimension(viewWidth, viewHeight);
        }
    }

    /**
     * Coordinates are in scaled-image pixels and the sprite is centred on them; loadBitmaps must
     * have run first. A hit is drawn into baseBitmap and stays, while a miss copies the base into
     * the overlay, adds its sprite there and restarts the 1500 ms timer, so repeated misses extend
     * the display.
     */
    public void showMark(boolean ok, float xpos, float ypos) {
        if (ok) {
            markState = 0;
            Canvas canvas = new Canvas(baseBitmap);
            canvas.drawBitmap(hitBitmap, xpos - (hitBitmap.getWidth() / 2), ypos - (hitBitmap.getHeight() / 2), null);

        } else {
            markState = 1;

            Canvas canvas = new Canvas(overlayBitmap);
            canvas.drawBitmap(baseBitmap, 0, 0, null);
            canvas.drawBitmap(missBitmap, xpos - (missBitmap.getWidth() / 2), ypos - (missBitmap.getHeight() / 2), null);

            handler.removeCallbacks(resetRunnable);
            handler.postDelayed(resetRunnable, 1500);
        }
        invalidate();
    }

    /**
     * Like a hit, the hint sprite is drawn into baseBitmap and stays on the image.
     */
    public void showHint(float xpos, float ypos) {
        markState = 0;
        Canvas canvas = new Canvas(baseBitmap);
        canvas.drawBitmap(hintBitmap, xpos - (hintBitmap.getWidth() / 2), ypos - (hintBitmap.getHeight() / 2), null);
        invalidate();
    }


    private void loadBitmaps() {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), imageResId, null);
        // The copy is a mutable ARGB_8888 bitmap, which Canvas needs in order to draw hits and
        // hints into it.
        baseBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true).copy(Bitmap.Config.ARGB_8888, true);
        overlayBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, baseBitmap.getConfig());

        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sprite_hit, null);
        hitBitmap = Bitmap.createScaledBitmap(bitmap, spriteSize, spriteSize, true);

        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sprite_miss, null);
        missBitmap = Bitmap.createScaledBitmap(bitmap, spriteSize, spriteSize, true);

        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sprite_hint, null);
        hintBitmap = Bitmap.createScaledBitmap(bitmap, spriteSize, spriteSize, true);
    }

    class ResetMissRunnable implements Runnable {

        @Override
        public void run() {
            // Switching back to the base drops the miss sprite, since it was only ever drawn on
            // the overlay.
            WidgetDifferenceView.this.markState = 0;
            invalidate();
        }
    }

}
