package com.velleno.rasa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velleno.rasa.R;

/**
 * The welcome guide: a few pages of text, "next" through them. Opened from the settings tab
 * with "is_goto_main" = true it just closes at the end (back to the main screen); otherwise the
 * end opens the sign-in screen.
 */
public class WelcomeGuideActivity extends BaseActivity {
    private int[] pages = {R.string.guide_page1, R.string.guide_page2, R.string.guide_page3};
    private int page = 0;
    private boolean isGotoMain;
    private TextView tvText;
    private Button btnNext;

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_welcome_guide);
        isGotoMain = getIntent().getBooleanExtra("is_goto_main", false);
    }

    @Override
    public void setUpView() {
        tvText = findViewById(R.id.guide_text);
        btnNext = findViewById(R.id.guide_next);
        showPage();
    }

    @Override
    public void setUpListeners() {
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (page < pages.length - 1) {
                    page++;
                    showPage();
                    return;
                }
                if (!isGotoMain) {
                    startActivity(new Intent(WelcomeGuideActivity.this, LoginActivity.class));
                }
                finish();
            }
        });
    }

    private void showPage() {
        tvText.setText(pages[page]);
        btnNext.setText(page < pages.length - 1 ? R.string.guide_next : R.string.guide_start);
    }
}
