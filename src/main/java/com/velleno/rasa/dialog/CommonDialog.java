/*
 * Confirm/cancel dialog with an optional title and body text. Each setter stores its value and,
 * once onCreate has looked up the views, also writes it to the view, so the dialog can be set up
 * before or after it is shown. onCreate reapplies whatever was stored. Button taps only notify the
 * listener, so closing the dialog is left to the listener.
 */
package com.velleno.rasa.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.velleno.rasa.R;

public class CommonDialog extends Dialog {
    private TextView btnCancel,btnConfirm,tvContent,tvTitle;
    private OnCommonDialogListener listener;
    /**
     * Stored until the views exist. When onCreate runs, a null or empty value leaves the layout's
     * own text in place.
     */
    private String cancel,confirm,content,title;
    /**
     * Both flags default to true, so the title and body show unless setShowTitle or setShowContent
     * hides them.
     */
    private boolean isShowTitle = true;
    private boolean isShowContent = true;

    public CommonDialog(@NonNull Context context) {
        super(context, R.style.DialogTheme);
    }
    public void setListener(OnCommonDialogListener listener){
        this.listener = listener;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_custom);
        btnCancel = findViewById(R.id.btn_cancel);
        btnConfirm = findViewById(R.id.btn_confirm);
        tvContent = findViewById(R.id.tv_content);
        tvTitle = findViewById(R.id.tv_title);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the tap does nothing and the dialog stays open.
                if (null != listener)
                    listener.onCancel(CommonDialog.this);
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener)
                    listener.onConfirm(CommonDialog.this);
            }
        });

        if(!TextUtils.isEmpty(title))
            tvTitle.setText(title);
        if(!TextUtils.isEmpty(content))
            tvContent.setText(content);
        if(!TextUtils.isEmpty(cancel))
            btnCancel.setText(cancel);
        if(!TextUtils.isEmpty(confirm))
            btnConfirm.setText(confirm);
        // Visibility chosen before creation is applied here. Later changes go straight to the view
        // through the setters.
        if (isShowTitle){
            tvTitle.setVisibility(View.VISIBLE);
        }else {
            tvTitle.setVisibility(View.GONE);
        }
        if (isShowContent){
            tvContent.setVisibility(View.VISIBLE);
        }else {
            tvContent.setVisibility(View.GONE);
        }
    }

    public void setShowTitle(boolean showTitle) {
        isShowTitle = showTitle;
        if(tvTitle!=null) {
            if (isShowTitle) {
                tvTitle.setVisibility(View.VISIBLE);
            } else {
                tvTitle.setVisibility(View.GONE);
            }
        }
    }

    public void setShowContent(boolean showContent) {
        isShowContent = showContent;
        if(tvContent!=null) {
            if (isShowContent) {
                tvContent.setVisibility(View.VISIBLE);
            } else {
                tvContent.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Takes a String, so it is an overload separate from Dialog.setTitle(CharSequence); a call
     * with a non-String CharSequence reaches the platform title instead of tvTitle. Unlike
     * onCreate, an empty string here does clear the text once the view exists.
     */
    public void setTitle(String title){
        this.title = title;
        if(tvTitle != null){
            tvTitle.setText(title);
        }
    }
    public void setContent(String content){
        this.content = content;
        if(tvContent != null){
            tvContent.setText(content);
        }
    }
    public void setCancel(String cancel){
        this.cancel = cancel;
        if(btnCancel != null){
            btnCancel.setText(cancel);
        }
    }
    public void setConfirm(String confirm){
        this.confirm = confirm;
        if(btnConfirm != null){
            btnConfirm.setText(confirm);
        }
    }

    /**
     * Both callbacks receive the dialog itself, so the handler can dismiss it.
     */
    public interface OnCommonDialogListener{
        void onCancel(CommonDialog dialog);
        void onConfirm(CommonDialog dialog);
    }
}
