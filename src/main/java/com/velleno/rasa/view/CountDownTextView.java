/*
 * A text view that counts down whole seconds by driving a linear ValueAnimator from the given
 * number to zero. Each update writes the remaining value followed by "s", and when zero is reached
 * the text captured at construction comes back. isCountDowning compares the current text with that
 * captured text.
 */
package com.velleno.rasa.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatTextView;

public class CountDownTextView extends AppCompatTextView {

    private static final int DEFAULT_TIME = 180;

    /**
     * Captured once from the XML text, so a later setText with other text makes isCountDowning
     * report true.
     */
    private String mInitText;

    public CountDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInitText = getText().toString();
    }

    public void startCountDown() {
        startCountDown(DEFAULT_TIME);
    }

    public void startCountDown(int time) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(time, 0);
        // The duration is one second per count, so startCountDown(60) runs for 60000 ms and shows
        // about "30s" halfway through.
        valueAnimator.setDuration(time * 1000);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int count = (int) animation.getAnimatedValue();
                setText(count + "s");
                // The final update shows "0s" for an instant and then puts back the original
                // label.
                if (count < 1) {
                    setText(mInitText);
                }
            }
        });
        valueAnimator.start();
    }

    public boolean isCountDowning() {
        return !TextUtils.equals(getText(), mInitText);
    }

}
