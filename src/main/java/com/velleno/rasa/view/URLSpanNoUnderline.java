package com.velleno.rasa.view;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

public class URLSpanNoUnderline extends ClickableSpan {
    /**
     * These are passed back unchanged as titleType so the listener can tell which link was tapped.
     */
    public static final int TYPE_TERMS_SERVICE = 1;
    public static final int PRIVACY_SERVICE = 2;
    public static final int LOGOFF_SERVICE = 3;

    private String url;
    private String title;
    private int titleType;

    private OnLinkClickListener linkClickListener;

    public URLSpanNoUnderline(String url, String title, int titleType, OnLinkClickListener linkClickListener) {
        this.url    = url;
        this.title = title;
        this.linkClickListener = linkClickListener;
        this.titleType = titleType;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // This is set after super, so the fixed green replaces the paint's link colour and the
        // underline is turned off, while the rest of super's styling stays.
        ds.setColor(Color.parseColor("#18A84E"));
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(@NonNull View widget) {
        // Without a listener, a tap does nothing.
        if (linkClickListener != null) {
            linkClickListener.onLinkClick(titleType, url, title);
        }
    }

    public interface OnLinkClickListener {
        void onLinkClick(int titleType, String url, String title);
    }
}
