package com.velleno.rasa.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * A joystick: a round pad with a knob. Pushing the knob away from the centre (beyond a quarter
 * of the pad's radius) reports a Direction to the OnShakeListener: onStart when the finger goes
 * down, direction(...) while it moves (every move, or only when the direction changes with
 * CALL_BACK_MODE_STATE_CHANGE), onFinish when it lifts. With setMove(true) the knob follows the
 * finger; otherwise it stays in the centre.
 */
public class RockerView extends View {

    public enum CallBackMode {
        CALL_BACK_MODE_MOVE,
        CALL_BACK_MODE_STATE_CHANGE
    }

    /**
     * DIRECTION_4_ROTATE_0: four quarters around the axes (up, down, left, right).
     * DIRECTION_4_ROTATE_45: the same four quarters, each named by the diagonal where it begins
     * going clockwise: a push right reports DIRECTION_UP_RIGHT, down DIRECTION_DOWN_RIGHT,
     * left DIRECTION_DOWN_LEFT and up DIRECTION_UP_LEFT.
     */
    public enum DirectionMode {
        DIRECTION_4_ROTATE_0,
        DIRECTION_4_ROTATE_45
    }

    public enum Direction {
        DIRECTION_LEFT,
        DIRECTION_RIGHT,
        DIRECTION_UP,
        DIRECTION_DOWN,
        DIRECTION_UP_LEFT,
        DIRECTION_UP_RIGHT,
        DIRECTION_DOWN_LEFT,
        DIRECTION_DOWN_RIGHT,
        DIRECTION_CENTER
    }

    public interface OnShakeListener {
        void onStart();

        void direction(Direction direction);

        void onFinish();
    }

    private CallBackMode callBackMode = CallBackMode.CALL_BACK_MODE_MOVE;
    private DirectionMode directionMode = DirectionMode.DIRECTION_4_ROTATE_0;
    private OnShakeListener onShakeListener;
    private Direction lastDirection = Direction.DIRECTION_CENTER;
    private boolean move = false;

    private float knobX;
    private float knobY;
    private final Paint padPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RockerView(Context context) {
        super(context);
        init();
    }

    public RockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RockerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        padPaint.setColor(Color.argb(0x60, 0x80, 0x80, 0x80));
        knobPaint.setColor(Color.argb(0xc0, 0xff, 0xff, 0xff));
    }

    public void setCallBackMode(CallBackMode mode) {
        callBackMode = mode;
    }

    public void setOnShakeListener(DirectionMode directionMode, OnShakeListener listener) {
        this.directionMode = directionMode;
        this.onShakeListener = listener;
    }

    /** Whether the knob follows the finger. */
    public void setMove(boolean move) {
        this.move = move;
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        knobX = w / 2f;
        knobY = h / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float r = radius();
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, padPaint);
        canvas.drawCircle(knobX, knobY, r / 3f, knobPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                lastDirection = Direction.DIRECTION_CENTER;
                if (onShakeListener != null) {
                    onShakeListener.onStart();
                }
                moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                knobX = getWidth() / 2f;
                knobY = getHeight() / 2f;
                lastDirection = Direction.DIRECTION_CENTER;
                invalidate();
                if (onShakeListener != null) {
                    onShakeListener.onFinish();
                }
                break;
        }
        return true;
    }

    private void moveTo(float x, float y) {
        float dx = x - getWidth() / 2f;
        float dy = y - getHeight() / 2f;
        float distance = (float) Math.hypot(dx, dy);
        float r = radius();
        if (move) {
            float scale = distance > r ? r / distance : 1f;
            knobX = getWidth() / 2f + dx * scale;
            knobY = getHeight() / 2f + dy * scale;
            invalidate();
        }
        if (distance < r / 4f) {
            return;
        }
        // 0 degrees points right, 90 down (screen y grows downwards).
        double angle = Math.toDegrees(Math.atan2(dy, dx));
        if (angle < 0) angle += 360;
        Direction direction = getDirection(angle);
        if (callBackMode == CallBackMode.CALL_BACK_MODE_STATE_CHANGE && direction == lastDirection) {
            return;
        }
        lastDirection = direction;
        if (onShakeListener != null) {
            onShakeListener.direction(direction);
        }
    }

    private Direction getDirection(double angle) {
        // Quarter 0 is centred on "right", 1 on "down", 2 on "left", 3 on "up".
        int quarter = (int) (((angle + 45) % 360) / 90);
        if (directionMode == DirectionMode.DIRECTION_4_ROTATE_45) {
            Direction[] named = {Direction.DIRECTION_UP_RIGHT, Direction.DIRECTION_DOWN_RIGHT,
                    Direction.DIRECTION_DOWN_LEFT, Direction.DIRECTION_UP_LEFT};
            return named[quarter];
        }
        Direction[] axes = {Direction.DIRECTION_RIGHT, Direction.DIRECTION_DOWN,
                Direction.DIRECTION_LEFT, Direction.DIRECTION_UP};
        return axes[quarter];
    }
}
