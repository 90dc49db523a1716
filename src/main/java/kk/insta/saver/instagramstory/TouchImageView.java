/*
 * Lets a pinch enlarge the image. Touches go to a ScaleGestureDetector, and on the first pinch its
 * listener copies the fitted image matrix and switches to matrix scaling. From then on it
 * multiplies that matrix around the pinch focus, keeping the total zoom between 1 and MAX_ZOOM.
 */
package kk.insta.saver.instagramstory;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * The ImageView of a whole story image, zoomed by pinching between its fitted size and four times
 * that.
 */
public class TouchImageView extends ImageView {
    private static final float MAX_ZOOM = 4f;
    private final Matrix zoomMatrix = new Matrix();
    private ScaleGestureDetector scaleDetector;
    /**
     * Total zoom relative to the fitted image; starts at 1 and is what the clamp in onScale is
     * measured against.
     */
    private float zoom = 1f;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Returning true claims the down event; without it the view would not receive the moves of
        // the pinch.
        return true;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // The fitted image's matrix becomes the starting point of the zoom.
            if (getScaleType() != ScaleType.MATRIX) {
                zoomMatrix.set(getImageMatrix());
                setScaleType(ScaleType.MATRIX);
            }
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
            // Only the clamped part of the gesture is applied: at zoom 3.5 a factor of 1.5 would
            // give 5.25, which is capped to 4, so the matrix is scaled by 4/3.5 ≈ 1.14; at zoom 1
            // any pinch-in gives factor 1.
            float factor = newZoom / zoom;
            zoom = newZoom;
            zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
            setImageMatrix(zoomMatrix);
            return true;
        }
    }
}
