/*
 * A reusable title bar that inflates its own layout, holding a left button, a centre title and a
 * right button that shows either an image or text. After inflation, clicks on the left and right
 * areas are forwarded to whichever listener the host has registered. The host then configures the
 * bar through its setters. The views are found only in init, so every setter relies on the
 * constructor having already run it.
 */
package com.velleno.rasa.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velleno.rasa.R;
import com.velleno.rasa.utils.UIUtils;

public class CommonTitle extends RelativeLayout {

    public interface OnLeftClickListener {
        void onLeftClicked();
    }

    public interface OnRightClickListener {
        void onRightClicked();
    }

    protected Context mContext;

    protected View btnLeft;
    protected ImageView ivLeft;
    protected TextView tvTitle;
    protected View btnRight;
    protected ImageView ivRight;
    protected TextView tvRight;

    /**
     * Both listeners start null and may be set back to null, and a click that arrives while its
     * listener is null does nothing.
     */
    protected OnLeftClickListener mLeftClickListener;
    protected OnRightClickListener mRightClickListener;

    public CommonTitle(Context context) {
        this(context, null);
    }

    public CommonTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Reached from both constructors, so a bar created in code and one created from XML are built
     * the same way.
     */
    protected void init(Context context) {
        mContext = context;
        // The third argument attaches the inflated layout directly to this RelativeLayout, so the
        // returned view is this bar itself and the lookups below search its children.
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_common_title_bar, this, true);
        btnLeft = view.findViewById(R.id.common_title_left_layout);
        ivLeft = view.findViewById(R.id.common_title_left_image);
        tvTitle = view.findViewById(R.id.common_title_content);
        btnRight = view.findViewById(R.id.common_title_right_layout);
        ivRight = view.findViewById(R.id.common_title_right_image);
        tvRight = view.findViewById(R.id.common_title_right_text);
        // Click handlers are wired only after every view has been found, because they are attached
        // to btnLeft and btnRight.
        initView();
    }

    private void initView() {
        // The handler is attached once and reads the current listener field on every click, so a
        // listener can be swapped later without rewiring the view.
        btnLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLeftClickListener != null) {
                    mLeftClickListener.onLeftClicked();
                }
            }
        });
        btnRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRightClickListener != null) {
                    mRightClickListener.onRightClicked();
                }
            }
        });
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setLeftImage(int res){
        ivLeft.setImageResource(res);
    }

    public void showLeft(boolean isVisible) {
        UIUtils.setVisibility(btnLeft, isVisible);
    }

    public void showRight(boolean isVisible) {
        UIUtils.setVisibility(btnRight, isVisible);
    }

    /**
     * Showing the image hides the text, so the right area never shows both at once; setRightText
     * does the reverse.
     */
    public void setRightImage(int res) {
        ivRight.setVisibility(View.VISIBLE);
        tvRight.setVisibility(View.GONE);
        ivRight.setImageResource(res);
    }

    public void resetRightMargin() {
        // The unqualified LayoutParams here is RelativeLayout.LayoutParams, so the cast succeeds
        // only if the right image sits directly inside a RelativeLayout in the inflated layout.
        RelativeLayout.LayoutParams params = (LayoutParams) ivRight.getLayoutParams();
        params.rightMargin = 0;
        ivRight.setLayoutParams(params);
    }

    public void setRightText(String text) {
        ivRight.setVisibility(View.GONE);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText(text);
    }

    public void setLeftClickListener(OnLeftClickListener leftClickListener) {
        this.mLeftClickListener = leftClickListener;
    }

    public void setRightClickListener(OnRightClickListener rightClickListener) {
        this.mRightClickListener = rightClickListener;
    }
}
