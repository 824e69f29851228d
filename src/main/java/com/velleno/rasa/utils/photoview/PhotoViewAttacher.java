/*
 * Keeps the picture's on-screen transform as two matrices: a base matrix that fits the drawable
 * into the padded view, and a supplementary matrix that holds the user's zoom and drag. The base
 * matrix is rebuilt when the view's bounds change or the picture changes. Touch events go to the
 * scale detector and then to the gesture detector, whose callbacks post scales or translations
 * onto the supplementary matrix. Each change ends in checkAndDisplayMatrix, which pulls the
 * picture back against the view's edges and sets base followed by supplementary as the ImageView's
 * matrix.
 */
package com.velleno.rasa.utils.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * Makes an ImageView zoomable: the picture is fitted into the view, pinching zooms it (1x to
 * 3x), a double tap switches between 1x and 2x, dragging moves a zoomed picture. A tap on the
 * picture is reported to the OnPhotoTapListener with its place in the picture (0..1 across and
 * down), a long press to the OnLongClickListener. A new picture set on the view is fitted
 * again before it is drawn; update() does so at once.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

    /**
     * Bounds of the zoom held in mSuppMatrix, relative to the fitted size, so 1x is the picture
     * just fitted.
     */
    private static final float MIN_SCALE = 1f;
    private static final float MID_SCALE = 2f;
    private static final float MAX_SCALE = 3f;

    private final ImageView mImageView;
    /**
     * Fit of the drawable into the view's padded area; updateBaseMatrix resets and rebuilds it.
     */
    private final Matrix mBaseMatrix = new Matrix();
    /**
     * User zoom and drag, applied after the base matrix; getScale reads its x scale.
     */
    private final Matrix mSuppMatrix = new Matrix();
    /**
     * Scratch matrix reused by getDrawMatrix, overwritten on each call.
     */
    private final Matrix mDrawMatrix = new Matrix();
    /**
     * Reused by getDisplayRect, so callers all get this same object and a returned rect changes on
     * the next call.
     */
    private final RectF mDisplayRect = new RectF();
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;

    /**
     * The drawable the base matrix was last built for; the pre-draw listener compares it with the
     * view's drawable by reference.
     */
    private Drawable mFittedDrawable;
    private OnPhotoTapListener mPhotoTapListener;
    private View.OnLongClickListener mLongClickListener;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        // ImageView applies the matrix given to setImageMatrix only with the MATRIX scale type.
        mImageView.setScaleType(ImageView.ScaleType.MATRIX);
        mImageView.setOnTouchListener(this);
        mImageView.addOnLayoutChangeListener(this);
        mImageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Runs before each frame, so a drawable swapped into the view has its zoom reset
                // and is fitted before it is ever shown.
                if (mImageView.getDrawable() != mFittedDrawable) {
                    update();
                }
                return true;
            }
        });

        mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // GestureDetector reports taps, scrolls and long presses for a gesture only if its
                // down event returns true.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                RectF rect = getDisplayRect();
                if (mPhotoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
                    // E.g. a picture shown from left 100 with width 400, tapped at x 300, reports
                    // x = 200/400 = 0.5.
                    mPhotoTapListener.onPhotoTap(mImageView, (e.getX() - rect.left) / rect.width(),
                            (e.getY() - rect.top) / rect.height());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Below 2x the target is 2x, otherwise 1x; e.g. at 1.5x the factor is 2/1.5 ≈
                // 1.33, and at 3x it is 1/3.
                float target = getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE;
                float factor = target / getScale();
                // Scaling about the tap point keeps that spot under the finger, before the edge
                // correction moves it.
                mSuppMatrix.postScale(factor, factor, e.getX(), e.getY());
                checkAndDisplayMatrix();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (mLongClickListener != null) {
                    mLongClickListener.onLongClick(mImageView);
                }
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // During a pinch the scale detector owns the movement, so scrolls are left alone.
                if (mScaleDetector.isInProgress()) return false;
                // distanceX and distanceY are the previous position minus the new one, hence the
                // minus signs to follow the finger.
                mSuppMatrix.postTranslate(-distanceX, -distanceY);
                checkAndDisplayMatrix();
                return true;
            }
        });

        mScaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float scale = getScale();
                // A step is skipped only when it would push further past a bound: at 3x only
                // shrinking passes, at 1x only growing.
                if ((scale < MAX_SCALE || factor < 1f) && (scale > MIN_SCALE || factor > 1f)) {
                    // Clamps the factor so the new scale stays within 1x..3x; e.g. at 2.8x a
                    // factor of 1.2 becomes 3/2.8 ≈ 1.07.
                    factor = Math.max(MIN_SCALE / scale, Math.min(factor, MAX_SCALE / scale));
                    mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    checkAndDisplayMatrix();
                }
                return true;
            }
        });

        update();
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mPhotoTapListener = listener;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        mLongClickListener = listener;
    }

    /** Fits the current picture into the view again at 1x. */
    public void update() {
        // Reset first, so the refitted picture shows at 1x with no drag left from before.
        mSuppMatrix.reset();
        updateBaseMatrix();
        checkAndDisplayMatrix();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // With no picture the touch is not consumed and goes on to the view's other handling.
        if (mImageView.getDrawable() == null) {
            return false;
        }
        if (v.getParent() != null && getScale() > MIN_SCALE) {
            // A zoomed picture keeps the drag, so a pager around it doesn't turn the page.
            v.getParent().requestDisallowInterceptTouchEvent(true);
        }
        // The scale detector runs first, so onScroll can see whether a pinch is in progress.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // Always consumed, so the detectors receive the rest of the gesture.
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a change of bounds refits; the zoom in mSuppMatrix is kept and the edge correction
        // is applied again.
        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
            updateBaseMatrix();
            checkAndDisplayMatrix();
        }
    }

    /**
     * Every postScale here uses equal x and y factors and translations leave the scale alone, so
     * the x scale is the zoom.
     */
    private float getScale() {
        float[] values = new float[9];
        mSuppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void updateBaseMatrix() {
        mBaseMatrix.reset();
        Drawable drawable = mImageView.getDrawable();
        // Recorded before the size checks, so a picture that can't be fitted yet is not refitted
        // by the pre-draw listener on every frame; a later layout change fits it.
        mFittedDrawable = drawable;
        int viewWidth = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
        int viewHeight = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
        // A zero-sized view or a drawable without intrinsic size leaves the base matrix as
        // identity.
        if (drawable == null || viewWidth <= 0 || viewHeight <= 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        RectF dst = new RectF(0, 0, viewWidth, viewHeight);
        // CENTER keeps the aspect ratio: a 2000x1000 picture in a 500x500 area scales by 0.25 to
        // 500x250 and is moved 125 down.
        mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
    }

    private Matrix getDrawMatrix() {
        mDrawMatrix.set(mBaseMatrix);
        // postConcat applies the supplementary matrix after the base one, so zoom and drag work in
        // view coordinates.
        mDrawMatrix.postConcat(mSuppMatrix);
        return mDrawMatrix;
    }

    private RectF getDisplayRect() {
        Drawable drawable = mImageView.getDrawable();
        if (drawable == null) return null;
        mDisplayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // Maps the drawable's own bounds to where it is drawn in the view.
        getDrawMatrix().mapRect(mDisplayRect);
        return mDisplayRect;
    }

    /** Keeps the picture filling the view where it is larger, centred where it is smaller. */
    private void checkAndDisplayMatrix() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            int viewWidth = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
            int viewHeight = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
            float dx = 0;
            float dy = 0;
            // E.g. a picture 300 high with top 50 in a 500-high area gets dy = 200/2 − 50 = 50,
            // putting its top at 100; a taller one only has a gap at the top or bottom closed.
            if (rect.height() <= viewHeight) {
                dy = (viewHeight - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < viewHeight) {
                dy = viewHeight - rect.bottom;
            }
            if (rect.width() <= viewWidth) {
                dx = (viewWidth - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < viewWidth) {
                dx = viewWidth - rect.right;
            }
            // The correction goes into mSuppMatrix, so later gestures start from the corrected
            // place.
            mSuppMatrix.postTranslate(dx, dy);
        }
        // Set even with no drawable, so the view always holds the current product of the two
        // matrices.
        mImageView.setImageMatrix(getDrawMatrix());
    }

    /**
     * Told of a tap on the picture, with the tap's place in it from 0 to 1 across and down.
     */
    public interface OnPhotoTapListener {
        /**
         * x and y are fractions of the displayed picture's width and height, measured from its
         * top-left corner.
         */
        void onPhotoTap(View view, float x, float y);
    }
}
