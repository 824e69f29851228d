/*
 * Hosts the collected-files screen, showing one of three fragments that order the files by time,
 * by type or by device, picked from a dropdown opened by tapping the title. Fragments live in the
 * FragmentManager under the TAGS names, with index 0 added first in setUpListeners. switchItem
 * hides the current fragment and shows or adds the chosen one, so each is built once. The right
 * title button toggles edit mode and announces it by broadcast, while a receiver registered in
 * setUpListeners takes photo counts and edit resets back from the fragments.
 */
package com.velleno.rasa.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.velleno.rasa.MyApplication;
import com.velleno.rasa.R;
import com.velleno.rasa.fragment.FileManagerByDeviceFragment;
import com.velleno.rasa.fragment.FileManagerByTimesFragment;
import com.velleno.rasa.fragment.FileManagerByTypeFragment;
import com.velleno.rasa.utils.DoubleClickAble;
import com.velleno.rasa.view.SpinerPopWindowByFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyCollectionActivity extends BaseActivity implements View.OnClickListener {
    // Fragment
    public static final String[] TAGS = {"FILETIME", "FILETYPE", "DEVICEFRAGMENT"};

    private ImageView mLeftBtn;
    private ImageView mRightBtn;
    private TextView mTitle;
    /**
     * isEditPhoto mirrors the edit state last broadcast; mPhotosSize is set only from fragment
     * broadcasts and blocks the edit button while it is 0.
     */
    private boolean isEditPhoto = false;
    private boolean isRegFilter = false;
    /**
     * mLastPosition and mLastFragment name the fragment on display; switchItem hides mLastFragment
     * before showing the next one.
     */
    public int mLastPosition = 0;
    private Fragment mLastFragment;
    private int mPhotosSize = 0;
    private boolean isShow = false;
    private  int width;

    private RelativeLayout relativeLayout_title;

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.frag_buttom_file);
    }

    @Override
    public void setUpView() {
        mLeftBtn = (ImageView) findViewById(R.id.iv_left_back);
        mRightBtn = (ImageView) findViewById(R.id.iv_right_back);
        mTitle = (TextView) findViewById(R.id.tv_top_title);
        relativeLayout_title = (RelativeLayout) findViewById(R.id.relativeLayout_title);
    }

    @Override
    public void setUpListeners() {
        mLeftBtn.setBackgroundResource(R.drawable.top_back_left_selector);
        mRightBtn.setBackgroundResource(R.drawable.images_edit_selector);
        mTitle.setText(getString(R.string.order_by_time));
        setTextImage_edts(R.drawable.unfold);

        setUpListener();
        // The time fragment goes in first under TAGS[0], so switching back to position 0 finds it
        // by tag.
        mLastFragment = new FileManagerByTimesFragment(true);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame_layout_file, mLastFragment, TAGS[mLastPosition]);
        transaction.commit();

        // Registration sets isRegFilter, which onDestroy checks before unregistering.
        regFilter();

        width = (int)getResources().getDimension(R.dimen.default_120_dip);
        // initSpiner runs after setUpListener and replaces the title's click handler with
        // clickListener, so title taps open the dropdown instead of reaching onClick.
        initSpiner();

    }

    private void setUpListener() {
        mLeftBtn.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);
        mTitle.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (DoubleClickAble.isFastDoubleClick()) return;
        switch (v.getId()) {
            case R.id.iv_left_back:
                finish();
                break;
            case R.id.iv_right_back:
                // Edit mode cannot start before a fragment has reported a non-zero photo count.
                if (mPhotosSize == 0)
                    return;
                if (isEditPhoto) {
                    isEditPhoto = false;
                    mRightBtn.setBackgroundResource(R.drawable.images_edit_selector);
                } else {
                    isEditPhoto = true;
                    mRightBtn.setBackgroundResource(R.drawable.image_cancel);
                }

                // This activity's own filter does not include this action, so only other receivers
                // act on the new edit state.
                Intent intent = new Intent();
                intent.setAction("FileManagerByTimesFragment_SET_IMAFE_CHECKED_SUCCESS");
                intent.putExtra("isEditPhoto", isEditPhoto);
                intent.putExtra("collection_is_not_show", true);
                MyApplication.app.sendBroadcast(intent);
                break;
            default:
                break;
        }
    }

    private static void setTitleMenu() {
        Intent intent = new Intent();
        intent.setAction("FileManagerByDeviceFragment_SET_TITLE_MENU_SUCCESS");
        MyApplication.app.sendBroadcast(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for request code 71 go to ProtocolPlayActivity.delVideoSuccess whatever the
        // result code.
        if (71 == requestCode) {
            ProtocolPlayActivity.delVideoSuccess();
        }
    }

    /**
     * 注册广播
     */
    public void regFilter() {
        isRegFilter = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction("FileManagerByTimesFragment_SET_IMAFE_DELETED_SUCCESS");
        filter.addAction("FileManagerByTimesFragment_GET_IMAFE_TOTAL_SUCCESS");
        filter.addAction("FileManagerByDeviceFragment_SET_TITLE_BACK_SUCCESS");
        filter.addAction("FileManagerByTypeFragment_SET_TYPE_CHANGE_SUCCESS");
        registerReceiver(receiver, filter);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String str = intent.getAction();
            // A finished deletion ends edit mode, restores the edit icon and takes the new total,
            // 0 when the extra is absent.
            if (str.equals("FileManagerByTimesFragment_SET_IMAFE_DELETED_SUCCESS")) {
                isEditPhoto = false;
                mRightBtn.setBackgroundResource(R.drawable.images_edit_selector);
                mPhotosSize = intent.getIntExtra("mPhotosSize", 0);
            } else if (str.equals("FileManagerByTimesFragment_GET_IMAFE_TOTAL_SUCCESS")) {
                mPhotosSize = intent.getIntExtra("mPhotosSize", 0);
            } else if (str.equals("FileManagerByDeviceFragment_SET_TITLE_BACK_SUCCESS")) {
            } else if (str.equals("FileManagerByTypeFragment_SET_TYPE_CHANGE_SUCCESS")) {
                // A type change reported by the type fragment also ends edit mode, with no new
                // count.
                isEditPhoto = false;
                mRightBtn.setBackgroundResource(R.drawable.images_edit_selector);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag makes the receiver get unregistered once, and only if it was registered.
        if (isRegFilter) {
            isRegFilter = false;
            unregisterReceiver(receiver);
        }
    }

    /**
     * switch item
     *
     * @param position
     */
    public void switchItem(int position) {
        // Looks the target up by tag first; a missing one is created for position 0, 1 or 2 and
        // added under its tag, an existing one is shown, and in both cases the previous fragment
        // is hidden.
        mLastPosition = position;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment mShowFragment = fm.findFragmentByTag(TAGS[position]);
        if (mShowFragment == null) {
            switch (position) {
                case 0:
                    mShowFragment = new FileManagerByTimesFragment(true);
                    break;
                case 1:
                    mShowFragment = new FileManagerByTypeFragment(true);
                    break;
                case 2:
                    mShowFragment = new FileManagerByDeviceFragment(true);
                    break;
            }

            if (!mShowFragment.isAdded()) {
                transaction.hide(mLastFragment).add(R.id.content_frame_layout_file, mShowFragment, TAGS[position])
                        .commit();
            }
        } else if (mShowFragment.isAdded()) {
            transaction.hide(mLastFragment).show(mShowFragment).commit();
        }
        mLastFragment = mShowFragment;
        // Leaving edit mode on a switch resets only the local flag and icon; no broadcast is sent.
        if (isEditPhoto) {
            isEditPhoto = false;
            mRightBtn.setBackgroundResource(R.drawable.images_edit_selector);
        }
    }

    private SpinerPopWindowByFile<String> mSpinerPopWindow_edts;
    private List<String> edts_list;

    private void initSpiner() {

        // 设置下拉列表的标题栏
        String[] ed = {getString(R.string.order_by_time), getString(R.string.order_by_type), getString(R.string.order_by_device)};
        // The entry order must match TAGS, since the picked position indexes both.
        edts_list = new ArrayList<String>(3);
        Collections.addAll(edts_list, ed);

        mTitle.setOnClickListener(clickListener);
        mSpinerPopWindow_edts = new SpinerPopWindowByFile<String>(this, edts_list, itemClickListener_edts);
        mSpinerPopWindow_edts.setOnDismissListener(dismissListener_edts);

    }

    private AdapterView.OnItemClickListener itemClickListener_edts = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            mSpinerPopWindow_edts.dismiss();

            // Choosing the device entry calls onClick on the device fragment if it exists, before
            // the same-position check, so picking it again while it is shown still reaches that
            // fragment.
            if(position == 2) {
                Fragment mShowFragment = getSupportFragmentManager().findFragmentByTag(TAGS[position]);
                if (mShowFragment != null) {
                    ((FileManagerByDeviceFragment) mShowFragment).onClick();
                }
            }


            // Reselecting the current entry stops here, leaving the title and the fragment
            // unchanged.
            if (position == mLastPosition)
                return;

            mTitle.setText(edts_list.get(position));

            switchItem(position);

        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.tv_top_title) {
                // The width is default_120_dip in pixels; the offset drops the popup by half the
                // gap between header and title heights plus 5 px, e.g. a header of 120 and a title
                // of 60 gives 35.
                mSpinerPopWindow_edts.setWidth(width);
                mSpinerPopWindow_edts.showAsDropDown(mTitle, 0, (relativeLayout_title.getHeight() - mTitle.getHeight()) / 2 + 5);
                // The arrow flips to fold while the popup is open; dismissListener_edts restores
                // unfold on every close, including closes after an item is picked.
                setTextImage_edts(R.drawable.fold);
            }

        }
    };

    private PopupWindow.OnDismissListener dismissListener_edts = new PopupWindow.OnDismissListener() {

        @Override
        public void onDismiss() {

            setTextImage_edts(R.drawable.unfold);

        }
    };

    /**
     * Scales the arrow to 1.5 times its minimum size with integer halves, e.g. 20 by 13 becomes 30
     * by 19, and sets the bounds first because setCompoundDrawables uses the drawable's bounds as
     * they are.
     */
    private void setTextImage_edts(int resouceld) {

        Drawable drawable = ContextCompat.getDrawable(this, resouceld);
        int imgWidth = drawable.getMinimumWidth();
        int imgHeight = drawable.getMinimumHeight();
        drawable.setBounds(0, 0, (imgWidth + imgWidth / 2), (imgHeight + imgHeight / 2));
        mTitle.setCompoundDrawables(null, null, drawable, null);

    }

}
