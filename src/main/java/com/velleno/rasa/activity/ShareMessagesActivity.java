/*
 * A two-tab screen that switches between a share messages fragment and an assignment messages
 * fragment, and hands the shareList from its intent back to the caller. Tabs switch by hiding the
 * last fragment and adding or showing the next, tracked in mLastFragment and mLastPosition. The
 * title-bar edit toggle flips the public isEdit flag and broadcasts it under the "SHARE_MESSAGES"
 * action. Both the title-bar back button and the back key return shareList with RESULT_OK.
 */
package com.velleno.rasa.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.velleno.rasa.MyApplication;
import com.velleno.rasa.R;
import com.velleno.rasa.fragment.AssignmentMessagesFragment;
import com.velleno.rasa.fragment.ShareMessagesFragment;
import com.velleno.rasa.model.ShareInfo;

import java.util.ArrayList;

public class ShareMessagesActivity extends BaseActivity implements View.OnClickListener {
    private ImageView top_iv_left;
    private TextView top_tv;
    private TextView top_tv_right;
    private ShareMessagesFragment shareMessagesFragment;
    private AssignmentMessagesFragment assignmentMessagesFragment;

    private TextView tv_share;
    private TextView tv_assignment;

    private View share_line;
    private View assignment_line;

    /**
     * The index matches the tab position: 0 for the share tab, 1 for the assignment tab.
     * switchItem looks fragments up by these tags.
     */
    private static final String[] TAGS = {"SHAREMESSAGES", "PLAYBACK"};
    private Fragment mLastFragment;
    /**
     * Starts at 0, matching the share tab shown first by setUpView.
     */
    private int mLastPosition;
    private SharedPreferences session;

    private ImageView iv_assignment;
    public ArrayList<ShareInfo> shareList;
    public boolean isEdit = false;

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_share_messages);
        top_iv_left = findViewById(R.id.top_iv_left);
        top_tv = findViewById(R.id.top_tv);
        top_tv_right = findViewById(R.id.top_tv_right);
        tv_share = findViewById(R.id.tv_share);
        tv_assignment = findViewById(R.id.tv_assignment);
        share_line = findViewById(R.id.share_line);
        assignment_line = findViewById(R.id.assignment_line);
        iv_assignment = findViewById(R.id.iv_assignment);

    }

    /**
     * Delegates to the share fragment, which exists only after setUpView has run.
     */
    public void refresh(){
        shareMessagesFragment.refresh();
    }

    @Override
    public void setUpView() {

        top_tv.setText(getResources().getString(R.string.information_to_be_shared));
        session = PreferenceManager.getDefaultSharedPreferences(this);

        shareList=getIntent().getParcelableArrayListExtra("shareList");

        // The assignment badge is shown if any entry has dtype "2". It is hidden again when the
        // assignment tab is opened.
        for(ShareInfo info:shareList){
            if("2".equals(info.getDtype())){
                iv_assignment.setVisibility(View.VISIBLE);
            }
        }

        shareMessagesFragment = new ShareMessagesFragment();
        assignmentMessagesFragment = new AssignmentMessagesFragment();
        mLastFragment = shareMessagesFragment;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The first fragment is added under TAGS[0], so switchItem(0) later finds it by tag and
        // shows it instead of adding it again.
        ft.replace(R.id.content_frame_layout, mLastFragment, TAGS[0]);
        ft.commit();
    }

    @Override
    public void setUpListeners() {
        top_iv_left.setOnClickListener(this);
        top_tv_right.setOnClickListener(this);
        tv_share.setOnClickListener(this);
        tv_assignment.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_iv_left:
                // Returns the current shareList with RESULT_OK, the same as the back key.
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("shareList",shareList);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.top_tv_right:
                // The label shows the next action: "cancel" while editing, "edit" otherwise. The
                // new state is broadcast through the application object.
                if (isEdit) {
                    isEdit = false;
                    top_tv_right.setText(getResources().getString(R.string.edit));

                } else {
                    isEdit = true;
                    top_tv_right.setText(getResources().getString(R.string.cancel));

                }
                Intent intent2 = new Intent();
                intent2.setAction("SHARE_MESSAGES");
                intent2.putExtra("isEdit", isEdit);
                MyApplication.app.sendBroadcast(intent2);
                break;
            case R.id.tv_share:
                // Tapping the tab that is already selected does nothing.
                if(mLastPosition == 0){
                    return;
                }
                // The edit toggle is only visible on the share tab.
                top_tv_right.setVisibility(View.VISIBLE);
                switchItem(0);
                shareTabChangeRed();
                assignmentTabChangeGray();
                break;
            case R.id.tv_assignment:
                if(mLastPosition == 1){
                    return;
                }
                // Opening the assignment tab hides both the badge and the edit toggle.
                iv_assignment.setVisibility(View.GONE);
                top_tv_right.setVisibility(View.GONE);
                switchItem(1);
                shareTabChangeGray();
                assignmentTabChangeRed();
                break;
        }
    }

    private void shareTabChangeRed() {
        int color=ContextCompat.getColor(this, R.color.toolbar_view_landscape_bg);
        tv_share.setTextColor(color);
        share_line.setBackgroundColor(color);
    }

    private void shareTabChangeGray() {
        tv_share.setTextColor(ContextCompat.getColor(this, R.color.custom));
        share_line.setBackgroundColor(Color.WHITE);
    }

    private void assignmentTabChangeRed() {
        int color=ContextCompat.getColor(this, R.color.toolbar_view_landscape_bg);
        tv_assignment.setTextColor(color);
        assignment_line.setBackgroundColor(color);
    }

    private void assignmentTabChangeGray() {
        tv_assignment.setTextColor(ContextCompat.getColor(this, R.color.custom));
        assignment_line.setBackgroundColor(Color.WHITE);
    }

    /**
     * Selects a tab by position. If no fragment carries its tag yet, the prebuilt instance is
     * added after hiding the last one; otherwise the found one is shown. Example: the first tap on
     * the assignment tab finds no "PLAYBACK" fragment, hides the share fragment and adds the
     * assignment one. Tapping share then finds "SHAREMESSAGES", hides assignment and shows share.
     */
    private void switchItem(int position) {
        mLastPosition = position;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment currentFragment = fm.findFragmentByTag(TAGS[position]);
        if (currentFragment == null) {
            Fragment newFragment = null;
            switch (position) {
                case 0:
                    newFragment = shareMessagesFragment;
                    break;
                case 1:
                    newFragment = assignmentMessagesFragment;
                    break;
            }
            if (!newFragment.isAdded()) {
                ft.hide(mLastFragment).add(R.id.content_frame_layout, newFragment, TAGS[position]).commit();
            }
            currentFragment = newFragment;
        } else if (currentFragment.isAdded()) {
            ft.hide(mLastFragment).show(currentFragment).commit();
        }
        // mLastFragment must be updated here, so the next switch hides the fragment now on screen.
        mLastFragment = currentFragment;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns shareList with RESULT_OK, like the title-bar back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("shareList",shareList);
            setResult(RESULT_OK, intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
