/*
 * Stand-in for the vendor's OpenGL texture view com.welteren.egl.ECGLSurfaceView (not the vendor's
 * file): a plain View that draws the last bitmap given to setNewBitmap, scaled to its size.
 */
package com.welteren.egl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class ECGLSurfaceView extends View {
    private volatile Bitmap bitmap;
    private boolean paused;
    private final Rect dst = new Rect();

    public ECGLSurfaceView(Context context) {
        super(context);
    }

    public ECGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** May be called from any thread. */
    public void setNewBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        postInvalidate();
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap current = bitmap;
        if (!paused && current != null && !current.isRecycled()) {
            dst.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(current, null, dst, null);
        }
    }
}
