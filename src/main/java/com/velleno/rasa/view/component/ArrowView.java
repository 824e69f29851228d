/*
 * Row widget that shows a name and a value text, both read from the arrow_view styleable; the base
 * constructor reads them before inflating component_arrow_view, and initView then binds the value.
 */
package com.velleno.rasa.view.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.velleno.rasa.R;

public class ArrowView extends BaseComponent {

    private TextView tvValue;
    private String mValue;

    public ArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initAttrs(Context context, AttributeSet attrs) {
        super.initAttrs(context, attrs);

        // Indices 0 and 1 are positions in the arrow_view styleable array; because this runs
        // before inflation, mValue is already set when initView passes it to setValue.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.arrow_view);
        mName = typedArray.getString(0);
        mValue = typedArray.getString(1);
        typedArray.recycle();
    }

    @Override
    protected void initView(View view) {
        tvValue = view.findViewById(R.id.arrow_view_value);

        setValue(mValue);

    }

    public void setValue(String value) {
        tvValue.setText(value);
    }

    @Override
    protected int getLayout() {
        return R.layout.component_arrow_view;
    }
}
