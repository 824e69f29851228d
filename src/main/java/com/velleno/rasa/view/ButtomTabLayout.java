/*
 * Builds a bottom navigation bar of five tabs, each a vertical icon and label, with a count badge
 * on the message tab, and switches fragments when a tab is tapped. Tab data is set up once into
 * TabInfo records keyed by tag, while the views are rebuilt from those records on every measure
 * pass. Selection and badge state therefore live in TabInfo and alarmCount rather than in the
 * views. A click marks the tapped tab selected, restyles all tabs and asks the FragmentControl,
 * which setFragControl must supply first, to show that tag's fragment; all five fragments are
 * created on the first click.
 */
package com.velleno.rasa.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velleno.rasa.R;
import com.velleno.rasa.fragment.AlarmFragment;
import com.velleno.rasa.fragment.FragmentCamera;
import com.velleno.rasa.fragment.FragmentFileManager;
import com.velleno.rasa.fragment.FragmentSystem;
import com.velleno.rasa.fragment.SystemSetFragment;
import com.velleno.rasa.utils.FragmentControl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ButtomTabLayout extends LinearLayout implements View.OnClickListener {
    private final String TAG = getClass().getSimpleName();
    private String[] tabNames;
    /**
     * Unselected and selected icons, indexed in the same order as TabTag.tagArray and the tab
     * names; all three must keep five entries in step.
     */
    private static int[] tabIv = {R.drawable.buttom_cam, R.drawable.buttom_file, R.drawable.buttom_msg, R.drawable.buttom_set, R.drawable.buttom_user};
    private static int[] tabIvs = {R.drawable.buttom_cam_s, R.drawable.buttom_file_s, R.drawable.buttom_msg_s, R.drawable.buttom_set_s, R.drawable.buttom_user_s};
    private Map<String, ImageView> ivMap = new HashMap<>();
    private Map<String, TextView> tvMap = new HashMap<>();
    private Map<String, TabInfo> tabMap = new HashMap<>();
    private int tvSelectedCol;
    private int tvDefaultCol;
    /**
     * Set once the five fragments have been registered, so addFragment creates them only on its
     * first call.
     */
    private Boolean fragAdded = false;
    private int alarmCount = 0;
    private String curTag = TabTag.TAG_CAM;
    private RelativeLayout redPointLayout;
    private TextView tvRed;
    private FragmentControl fragControl;
    private Map<String, TextView> savedRedTv = new HashMap<>();

    public class TabTag {
        public static final String TAG_CAM = "tag_camera";
        public static final String TAG_FILE = "tag_file";
        public static final String TAG_MSG = "tag_msg";
        public static final String TAG_SYSTEM = "tag_system";
        public static final String TAG_USER = "tag_user";

        public String[] tagArray = {TAG_CAM, TAG_FILE, TAG_MSG, TAG_SYSTEM, TAG_USER};
    }

    /**
     * Field initializers run after the superclass constructor and in textual order. getContext is
     * therefore already available here, and tabMap, declared above, already exists when
     * getTabInfoList fills it. Moving tabMap below this line would make that call throw.
     */
    private List<String> tabList = getTabInfoList();
    private SharedPreferences session;

    public ButtomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        tvSelectedCol = ContextCompat.getColor(context, R.color.toolbar_view_landscape_bg);
        tvDefaultCol = Color.BLACK;

        session = PreferenceManager.getDefaultSharedPreferences(context);
        // The badge count is restored from a per-user key made of the stored username followed by
        // totalMsg; username abc reads abctotalMsg.
        alarmCount = session.getInt(session.getString("username", "") + "totalMsg", 0);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Rebuilding here, before the superclass measures, means each layout pass recreates all
        // tab views from TabInfo and alarmCount; this is also how badge changes become visible.
        initLayout();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void initFrags() {
        FragmentCamera mFCamer = new FragmentCamera();
        FragmentFileManager mFFile = new FragmentFileManager();
        AlarmFragment mFMsg = new AlarmFragment();
        SystemSetFragment mFSys = new SystemSetFragment();
        FragmentSystem mFUser = new FragmentSystem();
        fragControl.add(TabTag.TAG_CAM, mFCamer);
        fragControl.add(TabTag.TAG_FILE, mFFile);
        fragControl.add(TabTag.TAG_MSG, mFMsg);
        fragControl.add(TabTag.TAG_SYSTEM, mFSys);
        fragControl.add(TabTag.TAG_USER, mFUser);
    }

    private void initLayout() {
        removeAllViews();
        ViewGroup.LayoutParams wrap_wrap = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams tab_flex = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
        // Each tab's container carries its tag so onClick can tell which tab was hit, and the
        // fresh views replace the previous entries in tvMap and ivMap.
        for (String tag : tabList) {
            TabInfo info = tabMap.get(tag);
            LinearLayout ll = new LinearLayout(getContext());
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setGravity(Gravity.CENTER_HORIZONTAL);
            ll.setTag(info.tabTag);
            ll.setPadding(0, 10, 0, 0);
            TextView tv = new TextView(getContext());
            ImageView iv = new ImageView(getContext());
            tv.setText(info.tabName);
            tv.setTextSize(11);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(tvDefaultCol);
            tv.setTextColor(info.isSelected ? tvSelectedCol : tvDefaultCol);
            iv.setImageResource(info.isSelected ? info.tabIvs : info.tabIvn);
            if (TabTag.TAG_MSG.equals(tag)) {
                redPointLayout = new RelativeLayout(getContext());
                tvRed = new TextView(getContext());
                tvRed.setBackground(getResources().getDrawable(R.drawable.red_point_msg));
                tvRed.setTextColor(getResources().getColor(R.color.white));
                // The badge is hidden at zero or below, shows the number up to 99, and shows 99+
                // above that; for example, 150 shows 99+.
                if (alarmCount <= 0) {
                    tvRed.setVisibility(GONE);
                } else {
                    tvRed.setVisibility(VISIBLE);
                    if (alarmCount > 99)
                        tvRed.setText("99+");
                    else
                        tvRed.setText(alarmCount + "");
                }
                tvRed.setTextSize(10);
                tvRed.setPadding(7, 0, 7, 0);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The badge sits 40 pixels from the left of the icon's RelativeLayout, so it
                // overlaps the icon.
                params.setMargins(40, 0, 0, 0);
                tvRed.setLayoutParams(params);
                redPointLayout.addView(iv);
                redPointLayout.addView(tvRed);
                ll.addView(redPointLayout, wrap_wrap);
            } else {
                ll.addView(iv, wrap_wrap);
            }

            ll.addView(tv, wrap_wrap);

            addView(ll, tab_flex);
            ll.setOnClickListener(this);

            tabMap.put(info.tabTag, info);
            tvMap.put(info.tabTag, tv);
            ivMap.put(info.tabTag, iv);
        }
    }

    private List<String> getTabInfoList() {
        tabNames = new String[]{getContext().getString(R.string.real_preview), getContext().getString(R.string.main_photo), getContext().getString(R.string.main_message), getContext().getString(R.string.system_set), getContext().getString(R.string.mian_my)};
        int length = tabNames.length;
        TabTag tabTag = new TabTag();
        List<String> list = new ArrayList<String>(length);
        for (int i = 0; i < length; i++) {
            TabInfo info = new TabInfo();
            info.tabName = tabNames[i];
            info.tabTag = tabTag.tagArray[i];
            // Only the first tab, the camera tab, starts selected.
            if (i == 0)
                info.isSelected = true;
            else
                info.isSelected = false;
            info.tabIvn = tabIv[i];
            info.tabIvs = tabIvs[i];
            list.add(info.tabTag);
            tabMap.put(info.tabTag, info);
        }
        return list;
    }

    @Override
    public void onClick(View v) {
        // initLayout sets this tag from TabInfo.tabTag and attaches the listener only to those
        // containers, so it is one of the five tab tags.
        String tag = v.getTag().toString();
        curTag = tag;
        updateLayoutByClick(tag);
        addFragment(tag);

        TabTag.TAG_MSG.equals(tag);
    }

    public void updateLayoutByClick(String tag) {
        // Requires initLayout to have run, because the views come from tvMap and ivMap. Every tab
        // is cleared first, so exactly one stays selected.
        resetButtom();
        TextView tv = tvMap.get(tag);
        ImageView iv = ivMap.get(tag);
        TabInfo info = tabMap.get(tag);
        tv.setTextColor(tvSelectedCol);
        iv.setImageResource(info.tabIvs);
        info.isSelected = true;
    }

    public void resetButtom() {
        for (String tag : tabMap.keySet()) {
            TextView tv = tvMap.get(tag);
            ImageView iv = ivMap.get(tag);
            TabInfo info = tabMap.get(tag);
            info.isSelected = false;
            tv.setTextColor(tvDefaultCol);
            iv.setImageResource(info.tabIvn);
        }
    }

    public void addFragment(String tag) {
        // fragControl must already be set through setFragControl; the five fragments are
        // registered under their tab tags only once.
        if (!fragAdded) {
            initFrags();
            fragAdded = true;
        }
        fragControl.show(tag);
    }

    public void setFragControl(FragmentControl fragControl) {
        this.fragControl = fragControl;
    }

    public void showAlarmCount(int count) {
        // -1 increments the count, -2 clears it, anything else sets it
        if (count == -1) {
            alarmCount++;
        } else if (count == -2) {
            alarmCount = 0;
        } else {
            alarmCount = count;
        }

        // Toggling visibility requests a layout, and the resulting measure pass runs initLayout,
        // which rebuilds the badge text and visibility from the new alarmCount. For example, -1
        // with a count of 99 gives 100, and the badge then shows 99+.
        if (tvRed != null) {
            tvRed.setVisibility(GONE);
            tvRed.setVisibility(VISIBLE);
        }
    }

    public int getAlarmCount() {
        return alarmCount;
    }

    /**
     * Per-tab record of label, normal and selected icon resources, selection flag and tag; it
     * outlives view rebuilds.
     */
    class TabInfo {
        public String tabName;
        public int tabIvn;
        public int tabIvs;
        public boolean isSelected;
        public String tabTag;
    }
}
