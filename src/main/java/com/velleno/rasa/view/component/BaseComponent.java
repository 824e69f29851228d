/*
 * Base for labeled row widgets: the attribute constructor lets a subclass read XML attributes,
 * inflates the subclass layout into this RelativeLayout, finds the shared param_name label, calls
 * initView, then shows the name.
 */
package com.velleno.rasa.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velleno.rasa.R;

public abstract class BaseComponent extends RelativeLayout {
    protected Context mContext;

    protected String mName;
    protected TextView tvName;

    public BaseComponent(Context context) {
        super(context);
        init(context);
    }

    public BaseComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs inside the super constructor, before subclass field initializers, so subclass
        // fields filled here or in initView must not get initializers or they would be reset
        // afterwards.
        initAttrs(context, attrs);
        init(context);
        if (tvName != null)
            setName(mName);

    }

    protected void initAttrs(Context context, AttributeSet attrs) {

    }

    protected void init(Context context) {
        mContext = context;
        final View view = LayoutInflater.from(context).inflate(getLayout(), this, true);

        tvName = view.findViewById(R.id.param_name);

        initView(view);
    }


    protected abstract void initView(View view);

    public void setName(String name) {
        tvName.setText(name);
    }

    protected abstract int getLayout();
}
