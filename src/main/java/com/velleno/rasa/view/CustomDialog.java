package com.velleno.rasa.view;

import android.app.Dialog;
import android.content.Context;

/**
 * A Dialog of the given theme showing the given layout; its views can be looked up with
 * findViewById as soon as it is constructed.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int theme, int layout) {
        super(context, theme);
        setContentView(layout);
    }
}
