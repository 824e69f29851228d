/*
 * Shows the privacy consent text with two clickable phrases, one for the user agreement and one
 * for the privacy policy, each linked to a page chosen by the app's current language. The link
 * listener from the constructor is handed to both spans, so taps on them reach the caller. The
 * agree and disagree labels are set here but get no click handlers in this class.
 */
package com.velleno.rasa.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.velleno.rasa.R;
import com.velleno.rasa.utils.LanguageTypeUtils;
import com.velleno.rasa.view.URLSpanNoUnderline;

/**
 * description: 隐私政策弹框
 */
public class PrivacyDialog extends Dialog {

    /**
     * Passed to both link spans and used nowhere else.
     */
    private URLSpanNoUnderline.OnLinkClickListener listener;

    public PrivacyDialog(Context context, int theme, URLSpanNoUnderline.OnLinkClickListener listener) {
        super(context, theme);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_privacy);

        TextView tv_content = findViewById(R.id.dialog_privacy);
        TextView tv_title = findViewById(R.id.dialog_sub_title);
        TextView tv_cancel = findViewById(R.id.dialog_cancel);
        TextView tv_ok = findViewById(R.id.dialog_ok);

        tv_content.setMovementMethod(ScrollingMovementMethod.getInstance());

        String title = getContext().getResources().getString(R.string.privacy_agreement_dialog_title);
        String content = getContext().getResources().getString(R.string.privacy_agreement_dialog_content);
        String serviceText = getContext().getResources().getString(R.string.user_agreement);
        String privacyText = getContext().getResources().getString(R.string.privacy);
        // The content resource is a format string. The two link phrases are substituted into it
        // and then located again below to place the spans.
        content = String.format(content, serviceText, privacyText);
        tv_cancel.setText(getContext().getResources().getString(R.string.not_agree));
        tv_ok.setText(getContext().getResources().getString(R.string.agree));
        String language = LanguageTypeUtils.getLanguage(getContext());
        String serviceUrl = "http://docs.example/" + language + "/p6slite_" + language + "_userAgreement.html";
        String privacyUrl = "http://docs.example/" + language + "/rasa_privacy_" + language + ".html";
        tv_title.setText(title);
        // indexOf finds the first occurrence of each phrase. Both phrases must appear in the
        // formatted text, since a start of -1 makes setSpan throw. Example: a phrase at index 12
        // with length 5 spans 12 to 17.
        int startService = content.indexOf(serviceText);
        int endService = startService + serviceText.length();
        int startPrivacy = content.indexOf(privacyText);
        int endPrivacy = startPrivacy + privacyText.length();
        SpannableString spannableString = new SpannableString(content);
        spannableString.setSpan(new URLSpanNoUnderline(serviceUrl,
                getContext().getResources().getString(R.string.terms_service_two), URLSpanNoUnderline.TYPE_TERMS_SERVICE, listener), startService, endService, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new URLSpanNoUnderline(privacyUrl,
                getContext().getResources().getString(R.string.privacy_agreement_one), URLSpanNoUnderline.PRIVACY_SERVICE, listener), startPrivacy, endPrivacy, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_content.setText(spannableString);
        // Replaces the scrolling method set earlier. LinkMovementMethod extends it, so the text
        // still scrolls and the spans also receive taps.
        tv_content.setMovementMethod(LinkMovementMethod.getInstance());//不可少
    }
}
