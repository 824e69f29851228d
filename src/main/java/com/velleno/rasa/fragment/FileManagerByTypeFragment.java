/*
 * Hosts a two-page ViewPager of image and video file lists, with a tab bar of two clickable
 * layouts above it. Tab clicks move the pager, and page selection restyles the tabs and sends
 * app-wide broadcasts that reset edit mode and announce the active type. The boolean given to the
 * constructor is saved in the arguments, read back in initView and passed to both child page
 * fragments. initView binds the views in onCreateView, and initData then uses them in
 * onActivityCreated, so that order must hold.
 */
package com.velleno.rasa.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.velleno.rasa.MyApplication;
import com.velleno.rasa.R;
import com.velleno.rasa.adapter.MainFragmentAdapter;
import com.velleno.rasa.utils.DoubleClickAble;

import java.util.ArrayList;
import java.util.List;

public class FileManagerByTypeFragment extends Fragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

    protected Activity mActivity;

    private ViewPager viewPager;
    private LinearLayout ll_video, ll_image;
    private ImageView iv_image, iv_video;
    private View v_image_line, v_video_line;

    private FileImageFragment imageFragment;
    private FileVideoFragment videoFragment;
    /**
     * Broadcast actions with no extras: this one goes out on every tab switch and from any outside
     * call to setEditFalse, and the two below name which type became active.
     */
    public static final String SET_TYPE_CHANGED = "FileManagerByTypeFragment_SET_TYPE_CHANGE_SUCCESS";  //父标签变换
    public static final String SET_TYPE_CHANGED_TO_IMAGE = "FileManagerByTypeFragment_SET_TYPE_CHANGED_TO_IMAGE";  //父标签变换

    public static final String SET_TYPE_CHANGED_TO_VIDEO = "FileManagerByTypeFragment_SET_TYPE_CHANGED_TO_VIDEO";  //父标签变换
    /**
     * Reread from the arguments in initView, so an instance the system recreates through the empty
     * constructor still gets the flag.
     */
    private boolean tag = false;

    public FileManagerByTypeFragment() {

    }

    /**
     * Stores the flag in the arguments as well as the field, because a recreated fragment keeps
     * only its saved arguments.
     */
    @SuppressLint("ValidFragment")
    public FileManagerByTypeFragment(boolean b) {
        this.tag = b;
        Bundle args = new Bundle();
        args.putBoolean("tag", b);
        setArguments(args);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        return initView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();

    }

    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A missing bundle gives false, the same as the no-argument constructor.
        tag = getArguments() != null && getArguments().getBoolean("tag");
        View rootView = inflater.inflate(R.layout.fragment_file_manager_by_type, container, false);
        viewPager = rootView.findViewById(R.id.viewPager);

        ll_image = rootView.findViewById(R.id.ll_image);
        ll_video = rootView.findViewById(R.id.ll_video);

        iv_image = rootView.findViewById(R.id.iv_imageManager);
        iv_video = rootView.findViewById(R.id.iv_videoManager);

        v_image_line = rootView.findViewById(R.id.v_image_line);
        v_video_line = rootView.findViewById(R.id.v_video_line);
        return rootView;
    }

    /**
     * Relies on views bound in initView; calling it earlier would hit null fields.
     */
    protected void initData() {
        ll_image.setOnClickListener(this);
        ll_video.setOnClickListener(this);

        initViewPager();

        // 切换到竖屏
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onClick(View v) {
        // Returns early whenever DoubleClickAble.isFastDoubleClick reports true, leaving the pager
        // where it is.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        // Page 0 is images and page 1 videos, following the add order in initViewPager; moving to
        // another page fires onPageSelected, which restyles the tabs.
        switch (v.getId()) {
            case R.id.ll_image:
                viewPager.setCurrentItem(0);
                break;
            case R.id.ll_video:
                viewPager.setCurrentItem(1);
                break;
        }
    }

    private void initViewPager() {
        // The add order fixes the page indices used by onClick, showBtn and onHiddenChanged.
        List<Fragment> list = new ArrayList<>(2);
        if (tag) {
            imageFragment = new FileImageFragment(true);
            videoFragment = new FileVideoFragment(true);
        } else {
            imageFragment = new FileImageFragment();
            videoFragment = new FileVideoFragment();
        }
        list.add(imageFragment);
        list.add(videoFragment);
        // The child fragment manager keeps both pages tied to this fragment's lifecycle.
        FragmentManager fragmentManager = getChildFragmentManager();
        MainFragmentAdapter adapter = new MainFragmentAdapter(fragmentManager, list);
        viewPager.setAdapter(adapter);
        // The listener is added after the adapter, and no selection event is fired for the
        // starting page 0.
        viewPager.addOnPageChangeListener(this);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        showBtn(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }


    /**
     * Restyles both tabs first, then sends the edit-reset broadcast before the type broadcast, so
     * receivers see the reset before the new type.
     */
    private void showImage() {
        imageChangeRed();
        videoChangeGray();
        setEditFalse();
        setImageSize();
    }

    private void showVideo() {
        imageChangeGray();
        videoChangeRed();
        setEditFalse();
        setVideoSize();
    }

    /**
     * Selected look: second drawable plus primary-colour underline; the Gray variants restore the
     * plain drawable and a white underline.
     */
    void imageChangeRed() {
        iv_image.setBackgroundResource(R.drawable.file_picture2);
        v_image_line.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
    }

    void imageChangeGray() {
        iv_image.setBackgroundResource(R.drawable.file_picture);
        v_image_line.setBackgroundColor(Color.WHITE);
    }

    void videoChangeRed() {
        iv_video.setBackgroundResource(R.drawable.file_playback2);
        v_video_line.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
    }

    void videoChangeGray() {
        iv_video.setBackgroundResource(R.drawable.file_playback);
        v_video_line.setBackgroundColor(Color.WHITE);
    }

    /**
     * Positions other than 0 and 1 change nothing.
     */
    private void showBtn(int position) {
        switch (position) {
            case 0:
                showImage();
                break;
            case 1:
                showVideo();
                break;
        }
    }


    /**
     * 切换编辑模式
     */
    public static void setEditFalse() {
        // Sent through the application object held in MyApplication.app, so it can be called
        // statically from anywhere without a view or activity.
        Intent intent = new Intent();
        intent.setAction(SET_TYPE_CHANGED);
        MyApplication.app.sendBroadcast(intent);
    }

    private static void setImageSize() {
        Intent intent = new Intent();
        intent.setAction(SET_TYPE_CHANGED_TO_IMAGE);
        MyApplication.app.sendBroadcast(intent);
    }

    private static void setVideoSize() {
        Intent intent = new Intent();
        intent.setAction(SET_TYPE_CHANGED_TO_VIDEO);
        MyApplication.app.sendBroadcast(intent);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // On becoming visible it returns to the image page; if already on page 0, setCurrentItem
        // fires no selection event, so the image broadcast is sent directly.
        if (!hidden) {
            if (viewPager.getCurrentItem() != 0) {
                viewPager.setCurrentItem(0);
            } else {
                setImageSize();
            }
        }
        super.onHiddenChanged(hidden);
    }
}
