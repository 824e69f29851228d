/*
 * Labeled switch with an optional prompt line: name and prompt come from the switch_view
 * styleable, the base class inflates component_switch_view, and initView finds the switch and
 * prompt views and applies the prompt; callers then drive the switch through its checked setter
 * and listener.
 */
package com.velleno.rasa.view.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.velleno.rasa.R;
import com.velleno.rasa.utils.UIUtils;

public class SwitchView extends BaseComponent {

    private Switch swSwitch;
    private TextView tvPrompt;
    private String mPrompt;
    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initAttrs(Context context, AttributeSet attrs) {
        super.initAttrs(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.switch_view);
        mName = typedArray.getString(0);
        mPrompt = typedArray.getString(1);
        typedArray.recycle();
    }

    @Override
    protected void initView(View view) {
        swSwitch = view.findViewById(R.id.param_switch);
        tvPrompt = view.findViewById(R.id.param_prompt);

        setPrompt(mPrompt);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        swSwitch.setOnCheckedChangeListener(listener);
    }

    public void setPrompt(String prompt) {
        // Visibility follows whether the prompt is non-empty; text is only written for a non-empty
        // prompt, so an earlier prompt's text stays in the view.
        UIUtils.setVisibility(tvPrompt, !TextUtils.isEmpty(prompt));
        if (!TextUtils.isEmpty(prompt))
            tvPrompt.setText(prompt);
    }

    /**
     * A real state change here also reaches a registered change listener, so set the listener
     * afterwards if restoring state should not fire it.
     */
    public void setChecked(boolean enable) {
        swSwitch.setChecked(enable);
    }

    @Override
    protected int getLayout() {
        return R.layout.component_switch_view;
    }
}
