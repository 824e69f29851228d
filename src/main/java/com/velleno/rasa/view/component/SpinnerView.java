/*
 * Labeled drop-down whose choices come from a text array in the spinner_view styleable; the base
 * class inflates component_spinner_view, initView attaches an adapter over those entries, and the
 * listener and selection methods pass straight to the inner Spinner, so they only work once
 * construction has finished.
 */
package com.velleno.rasa.view.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.annotation.Nullable;

import com.velleno.rasa.R;

public class SpinnerView extends BaseComponent {

    private Spinner spSpinner;
    private CharSequence[] mEntries;

    public SpinnerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initAttrs(Context context, AttributeSet attrs) {
        super.initAttrs(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.spinner_view);

        // Here the name sits at index 1 and the entry array at index 0 of the styleable array, the
        // reverse of the other components.
        mName = typedArray.getString(1);
        mEntries = typedArray.getTextArray(0);
        typedArray.recycle();
    }

    @Override
    protected void initView(View view) {
        spSpinner = view.findViewById(R.id.spinner_view_spinner);

        // With no entries attribute the spinner gets no adapter and shows nothing.
        if (mEntries != null) {
            ArrayAdapter<CharSequence> arrayAdapter = new ArrayAdapter<>(mContext, R.layout.simple_spinner_item, mEntries);
            spSpinner.setAdapter(arrayAdapter);
        }
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        spSpinner.setOnItemSelectedListener(listener);
    }

    public void setSelection(int position) {
        spSpinner.setSelection(position);
    }

    @Override
    protected int getLayout() {
        return R.layout.component_spinner_view;
    }
}
