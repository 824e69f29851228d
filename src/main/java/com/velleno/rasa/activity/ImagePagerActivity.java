/*
 * Shows a list of images as swipeable full pages, one ImageDetailFragment per entry, with a
 * position indicator and share and delete actions. The URL list and starting index arrive as
 * intent extras. The same list object backs the adapter, so removePage edits it in place and then
 * sets a fresh adapter to rebuild the pages. Deleting takes one of two routes: from API 30 a
 * system delete request is raised, and the page leaves only when onActivityResult reports the user
 * agreed, using the URL and index parked in pendingDeleteUrl and pendingDeleteIndex; below that
 * the MediaStore row is deleted on a worker thread and the page removed at once. Screen
 * orientation decides which set of bars and buttons is visible.
 */
package com.velleno.rasa.activity;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.rasa.MyApplication;
import com.velleno.rasa.R;
import com.velleno.rasa.fragment.ImageDetailFragment;
import com.velleno.rasa.utils.DoubleClickAble;
import com.velleno.rasa.view.HackyViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImagePagerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys: EXTRA_IMAGE_INDEX is the page to open first (0 when absent) and
     * EXTRA_IMAGE_URLS the string list of image URIs that fills the pager.
     */
    public static final String EXTRA_IMAGE_INDEX = "image_index";
    public static final String EXTRA_IMAGE_URLS = "image_urls";

    private static final String STATE_POSITION = "STATE_POSITION";

    private HackyViewPager mPager;
    private ImagePagerAdapter mAdapter;

    private int pagerPosition;
    private TextView indicator;

    /**
     * The list read from the intent; the adapter holds this same object, so removals here change
     * what it pages over.
     */
    private ArrayList<String> urls;

    /**
     * title
     */
    private ImageView mLeftBtn;
    private TextView mTitle;

    /**
     * Share and delete buttons exist twice, one pair in the portrait bottom bar and one in the
     * landscape panel; onClick handles both ids of each pair the same way.
     */
    private LinearLayout ll_share_photo,ll_del_photo,land_ll_share_photo,land_ll_del_photo;
    private LinearLayout fl_bottom,land_fl_mode_change;

    private RelativeLayout mHeaderBar;

    /**
     * Set just before the API 30 delete request starts, then read and cleared in onActivityResult,
     * so the page removed matches the image the user confirmed.
     */
    private String pendingDeleteUrl;
    private int pendingDeleteIndex;

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.image_detail_pager);
        if(savedInstanceState != null)
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
    }

    /**
     * Reads the extras, wires the pager and finds the views; setUpListeners dereferences these
     * fields, so this has to run before it.
     */
    @Override
    public void setUpView() {
        pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
        urls = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS);
        mPager = (HackyViewPager) findViewById(R.id.pager);
        mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), urls);
        mPager.setAdapter(mAdapter);
        indicator = (TextView) findViewById(R.id.indicator);
        // The label starts at page 1; a non-zero pagerPosition corrects it through onPageSelected
        // when setCurrentItem below changes the page.
        CharSequence text = getString(R.string.viewpager_indicator, 1, urls.size());
        indicator.setText(text);
        // 更新下标
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                // Pages are zero-based and the label one-based, so selecting index 2 with 5 images
                // passes 3 and 5 to the format.
                CharSequence text = getString(R.string.viewpager_indicator, arg0 + 1, urls.size());
                indicator.setText(text);
            }

        });
        mPager.setCurrentItem(pagerPosition);

        mLeftBtn = (ImageView) findViewById(R.id.iv_left_back);
        mTitle = (TextView) findViewById(R.id.tv_top_title);
        mLeftBtn.setBackgroundResource(R.drawable.top_back_left_selector);
        // The back arrow only finishes the screen, without the result that onBackPressed sets.
        mLeftBtn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagePagerActivity.this.finish();
            }
        });
        mTitle.setText(getString(R.string.images));

        ll_share_photo = (LinearLayout) findViewById(R.id.ll_share_photo);
        ll_del_photo = (LinearLayout) findViewById(R.id.ll_del_photo);

        mHeaderBar = (RelativeLayout) findViewById(R.id.image_title);
        fl_bottom = (LinearLayout) findViewById(R.id.fl_bottom);

        land_ll_share_photo = (LinearLayout) findViewById(R.id.land_ll_share_photo);
        land_ll_del_photo = (LinearLayout) findViewById(R.id.land_ll_del_photo);
        land_fl_mode_change = (LinearLayout) findViewById(R.id.land_fl_mode_change);


    }

    @Override
    public void setUpListeners() {

        ll_share_photo.setOnClickListener(this);
        ll_del_photo.setOnClickListener(this);

        land_ll_share_photo.setOnClickListener(this);
        land_ll_del_photo.setOnClickListener(this);

        // Applies the landscape layout once at start, the same changes onConfigurationChanged
        // makes on a later rotation.
        if(isLandscape()){
            mHeaderBar.setVisibility(View.GONE);
            fl_bottom.setVisibility(View.GONE);
            land_fl_mode_change.setVisibility(View.VISIBLE);
            MyApplication.showOrHideFullScreen(this, true);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) indicator.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            indicator.setLayoutParams(layoutParams);
        }
        // When the "alarm" extra equals "true" the portrait share/delete bar stays hidden;
        // onConfigurationChanged keeps this rule on the way back to portrait.
        if ("true".equals(getIntent().getStringExtra("alarm"))) {
            fl_bottom.setVisibility(View.GONE);
        }
    }

    /**
     * Hands the caller RESULT_OK with returnImageDetail set to true before the usual back handling
     * closes the screen.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("returnImageDetail", true);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the page on display so it can be read back under STATE_POSITION.
        outState.putInt(STATE_POSITION, mPager.getCurrentItem());
    }

    /**
     * Builds an ImageDetailFragment for a URL on demand; as a state adapter it destroys fragments
     * of pages that move out of range and keeps their saved state. getCount treats a null list as
     * empty.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public ArrayList<String> fileList;

        public ImagePagerAdapter(FragmentManager fm, ArrayList<String> fileList) {
            super(fm);
            this.fileList = fileList;
        }

        @Override
        public int getCount() {
            return fileList == null ? 0 : fileList.size();
        }

        @Override
        public Fragment getItem(int position) {
            String url = fileList.get(position);
            return ImageDetailFragment.newInstance(url);
        }

    }

    @Override
    public void onClick(View v) {
        // Taps that DoubleClickAble reports as too quick are dropped, so one press cannot open two
        // choosers or two dialogs.
        if (DoubleClickAble.isFastDoubleClick()) return;
        switch (v.getId()) {
            case R.id.ll_share_photo:
            case R.id.land_ll_share_photo:
                String url = mAdapter.fileList.get(mPager.getCurrentItem());
                File file = new File(url);
                Uri uri = Uri.parse(url);
                Intent share_intent = new Intent();
                share_intent.setAction(Intent.ACTION_SEND);//设置分享行为
                share_intent.putExtra(Intent.EXTRA_STREAM, uri);
                share_intent.setType("image/*");
                share_intent = Intent.createChooser(share_intent, getString(R.string.share));
                startActivity(share_intent);
                break;
            case R.id.land_ll_del_photo:
            case R.id.ll_del_photo:
                // Nothing is deleted until the user confirms, and the page index is read only at
                // that moment.
                new AlertDialog.Builder(ImagePagerActivity.this).setMessage(R.string.confirm_delete)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                int current = mPager.getCurrentItem();
                                String imageUrl = mAdapter.fileList.get(current);
                                if (imageUrl != null) {
                                    // On API 30 and later, MediaStore.createDeleteRequest raises a
                                    // system confirmation with request code 1. The delete
                                    // broadcast and the page removal wait for the user's answer
                                    // in onActivityResult.
                                    if(Build.VERSION.SDK_INT >= 30){
                                        List<Uri> list = new ArrayList<>();
                                        list.add(Uri.parse(imageUrl));
                                        PendingIntent pendingIntent = MediaStore.createDeleteRequest(getContentResolver(), list);
                                        try {
                                            pendingDeleteUrl = imageUrl;
                                            pendingDeleteIndex = current;
                                            startIntentSenderForResult(pendingIntent.getIntentSender(), 1, null, 0, 0, 0, null);
                                        } catch (IntentSender.SendIntentException e) {
                                            e.printStackTrace();
                                        }
                                        dialog.dismiss();
                                        return;
                                    }else{
                                        // The text after the last slash is taken as the MediaStore
                                        // _ID, so a URI ending in /images/media/42 gives "42".
                                        String _id = imageUrl.substring(imageUrl.lastIndexOf("/")+1,imageUrl.length());
                                        deleteImgByUri(ImagePagerActivity.this,_id);
                                    }
                                    // On older versions the entry leaves the list before the
                                    // deletion has finished.
                                    removePage(imageUrl, current);
                                }
                                dialog.dismiss();
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
                break;

        }
    }

    /**
     * 根据_id删除指定的图片
     */
    public static void deleteImgByUri(final Context context, final String _id) {
        // The delete runs on the shared cached pool from DevicesManage, so the caller returns at
        // once; the broadcast follows once the ContentResolver call returns, whatever number of
        // rows it removed.
        DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Matches rows of the external images table whose _ID equals the given string,
                // passed as a bound selection argument.
                context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + "=?", new String[]{_id});
                delVideoSuccess();
            }
        });
    }

    /**
     * 根据图片的路径删除指定的图片
     */
    private static void deleteImageByPath(String imagePath) {
        File file = new File(imagePath);
        file.delete();
    }

    /**
     * 广播删除成功
     */
    private static void delVideoSuccess() {
        // Sends through MyApplication.app, so no activity context is needed and it can be called
        // from the worker thread.
        Intent intent = new Intent();
        intent.setAction("MP4PlayActivity_DEL_VIDEO_SUCCESS");
        MyApplication.app.sendBroadcast(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1, the delete confirmation, is handled here.
        if (requestCode != 1) return;
        String imageUrl = pendingDeleteUrl;
        // Cleared before the result is checked, so a cancelled or refused request leaves nothing
        // pending for a later one.
        pendingDeleteUrl = null;
        if (resultCode != RESULT_OK || imageUrl == null) return;
        delVideoSuccess();
        removePage(imageUrl, pendingDeleteIndex);
    }

    /** Takes the page of imageUrl, shown at index current, out of the pager. */
    private void removePage(String imageUrl, int current) {
        // Removes the first entry equal to imageUrl; the old adapter holds this same list.
        urls.remove(imageUrl);
        // Deleting the only remaining image closes the screen.
        if(urls.size() == 0) {
            finish();
            return;
        }

        // A new adapter makes the pager drop its cached fragments and rebuild from the shortened
        // list.
        mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), urls);
        mPager.setAdapter(mAdapter);
        // If the removed page was the last one, e.g. index 4 of 5, the list now has 4 entries, so
        // the pager moves back to index 3 and the label shows 4 of 4; otherwise the next image
        // slides into the same index, e.g. index 2 of 5 shows 3 of 4.
        if (current == urls.size()) {
            CharSequence text = getString(R.string.viewpager_indicator, current, urls.size());
            indicator.setText(text);
            mPager.setCurrentItem(current - 1);
        } else {
            CharSequence text = getString(R.string.viewpager_indicator, current + 1, urls.size());
            indicator.setText(text);
            mPager.setCurrentItem(current);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Landscape hides the title and bottom bars, shows the landscape button panel, goes full
        // screen and pins the indicator to the bottom.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            mHeaderBar.setVisibility(View.GONE);
            fl_bottom.setVisibility(View.GONE);
            land_fl_mode_change.setVisibility(View.VISIBLE);
            MyApplication.showOrHideFullScreen(this, true);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) indicator.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            indicator.setLayoutParams(layoutParams);
        } else {
            //取消全屏设置
            mHeaderBar.setVisibility(View.VISIBLE);
            fl_bottom.setVisibility("true".equals(getIntent().getStringExtra("alarm")) ? View.GONE : View.VISIBLE);
            land_fl_mode_change.setVisibility(View.GONE);
            MyApplication.showOrHideFullScreen(this, false);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) indicator.getLayoutParams();
            // A rule value of 0 removes ALIGN_PARENT_BOTTOM again, so the indicator returns to its
            // layout position.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            indicator.setLayoutParams(layoutParams);
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Reads the orientation from the current resources configuration.
     */
    private boolean isLandscape() {
        Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向

        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        } else
            return false;
    }

}
