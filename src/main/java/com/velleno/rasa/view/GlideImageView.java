/*
 * An image view that, once it has a drawable, takes the screen width read at construction as its
 * width. It takes the size from the width measure spec as its height. Without a drawable it
 * measures normally.
 */
package com.velleno.rasa.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.velleno.rasa.utils.ScreenUtils;

public class GlideImageView extends AppCompatImageView {

    private int screenWidth = 0;

    public GlideImageView(Context context) {
        this(context, null);
    }

    public GlideImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        screenWidth = ScreenUtils.getScreenWidth(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getDrawable() != null) {
            // The height comes from the width spec, so an exact width of 500 on a 1080-pixel
            // screen measures 1080 wide and 500 tall.
            int measureHeight = MeasureSpec.getSize(widthMeasureSpec);
            int measureWidth = screenWidth;
            setMeasuredDimension(measureWidth, measureHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

}
