/*
 * Shows page position either as up to four dot images, with the current page bright, or as white
 * "current/total" text once there are five or more pages. init builds the hidden text view and
 * four hidden dots once. setPageInfo switches between the two modes and uses lastMode (-1 none, 0
 * dots, 1 text) to hide the other mode's views only when the mode changes.
 */
package com.velleno.rasa.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velleno.rasa.MyApplication;
import com.velleno.rasa.R;

import java.util.ArrayList;
import java.util.List;

public class PageIndicatorsView extends LinearLayout {
    public static final String STRING_FORMAT = "%d/%d";

    private TextView m_textView;
    private List<ImageView> imageViews;

    /**
     * These remember the arguments of the last setPageInfo call. They start as page 0 of 1, so a
     * first call with (0, 1) returns early and leaves every child hidden.
     */
    private int remAll = 1;
    private int remCurrent = 0;
    private int lastMode = -1;

    public PageIndicatorsView(Context context) {
        super(context);
        init();
    }

    public PageIndicatorsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PageIndicatorsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Rounds to the nearest pixel: 2dp at density 2.75 gives 5.5 + 0.5, which truncates to 6.
     */
    private static final int dip2px(float dpValue) {
        final float scale = MyApplication.app.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public void setPageInfo(int current, int all) {
        if (remCurrent == current && remAll == all) {
            return;
        }

        remCurrent = current;
        remAll = all;

        // Dot mode covers at most four pages, matching the four image views made in init. Example:
        // all 3 and current 1 show dots 0 and 2 dark, dot 1 bright, and hide the fourth.
        if (all < 5) {//Skate模式
            if (lastMode == 0) {//上回也是Skate模式
                int i = 0;
                for (ImageView imageView : imageViews) {
                    if (i < all) {
                        if (i != current) {
                            imageView.setImageResource(R.drawable.liveview_skate_dark);
                        } else {
                            imageView.setImageResource(R.drawable.liveview_skate_bright);
                        }
                        imageView.setVisibility(VISIBLE);
                    } else {
                        imageView.setVisibility(GONE);
                    }
                    i++;
                }
            } else {
                int i = 0;
                for (ImageView imageView : imageViews) {
                    if (i < all) {
                        if (i != current) {
                            imageView.setImageResource(R.drawable.liveview_skate_dark);
                        } else {
                            imageView.setImageResource(R.drawable.liveview_skate_bright);
                        }
                        imageView.setVisibility(VISIBLE);
                    } else {
                        imageView.setVisibility(GONE);
                    }
                    i++;
                }
                // The text only needs hiding when switching in from another mode.
                m_textView.setVisibility(GONE);
            }

            lastMode = 0;
        } else {//Text模式
            if (lastMode == 1) {//上回也是Text模式
                // Pages are shown 1-based: current 4 of 7 reads "5/7".
                m_textView.setText(String.format(STRING_FORMAT, current + 1, all));
                m_textView.setVisibility(VISIBLE);
            } else {
                m_textView.setText(String.format(STRING_FORMAT, current + 1, all));
                m_textView.setVisibility(VISIBLE);
                // Switching in from dot mode hides all four dots.
                for (ImageView imageView : imageViews) {
                    imageView.setVisibility(GONE);
                }
            }

            lastMode = 1;
        }
    }


    private void init() {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        m_textView = new TextView(getContext());
        m_textView.setLayoutParams(layoutParams);
        m_textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        m_textView.setTextColor(Color.WHITE);
        this.addView(m_textView);
        m_textView.setVisibility(GONE);

        imageViews = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setLayoutParams(layoutParams);
            // Each dot gets 2dp of horizontal padding on both sides and shares the text view's
            // wrap-content layout params.
            imageView.setPadding(dip2px(2), 0, dip2px(2), 0);
            imageView.setImageResource(R.drawable.liveview_skate_dark);
            imageViews.add(imageView);
            this.addView(imageView);
            imageView.setVisibility(GONE);
        }
    }
}
