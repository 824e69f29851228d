/*
 * Image view that, while it has a drawable, measures itself as a square whose side is the width
 * from the parent's measure spec; without a drawable it measures normally.
 */
package com.velleno.rasa.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.velleno.rasa.R;
import com.velleno.rasa.utils.ScreenUtils;

public class SameSizeImageView extends AppCompatImageView {
    private int screenHeight = 0;

    public SameSizeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        screenHeight = ScreenUtils.getRealHeight(context) - ScreenUtils.dip2px(context, getResources().getDimension(R.dimen.default_48_dip));
    }

    public SameSizeImageView(Context context) {
        this(context, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //有图片时按宽度显示为正方形
        if (getDrawable() != null) {
            // Only the width spec's size is used, with its mode ignored, so the height always
            // follows the width.
            int height = View.MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(height, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
