/*
 * Builds and switches a paged grid of video tiles in code, with four, nine or sixteen tiles per
 * page. Each view it creates is found again later through a numeric id made of a family base plus
 * a page or channel index. The create methods build one vertical page container per page, two to
 * four horizontal rows inside it, and one relative tile per channel holding a Monitor, a progress
 * bar, a title, a record icon and a refresh overlay; they return the Monitors in channel order.
 * The view, hide and select methods keep no view references; they rebuild ids and look them up
 * through the Activity, so the grid must already be attached to it. The four-tile methods, the
 * ByNine methods and the ByHex methods each work only on grids built by their matching create
 * method.
 */
package com.welteren.gcd10000.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welteren.core.utils.PublicFunction;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.velleno.rasa.MyApplication;
import com.velleno.rasa.R;
import com.velleno.rasa.model.MonitorInfo;

import java.util.ArrayList;
import java.util.List;

public class MonitorView {

    /**
     * Base edge for the refresh icon: the big, small and min icon params use the full, half and
     * quarter of it, so 96 px would give 96, 48 and 24 px squares.
     */
    private static final int m_size = (int) MyApplication.app.getResources().getDimension(R.dimen.default_48_dip);
    /**
     * addImageRefresh picks m_textSize, m_smallTextSize or m_minTextSize for four-tile, nine-tile
     * or any other layout, and the view methods reapply them when a tile changes size.
     */
    private static final float m_textSize = MyApplication.app.getResources().getDimension(R.dimen.default_5_sp);

    private static final float m_smallTextSize = MyApplication.app.getResources().getDimension(R.dimen.default_3_sp);

    private static final float m_minTextSize = MyApplication.app.getResources().getDimension(R.dimen.default_2_sp);

    /**
     * Background of the selected tile; m_whiteDrawable is the background of every other tile, so a
     * selection change is just a background swap.
     */
    private static final Drawable m_frameDrawable = ContextCompat.getDrawable(MyApplication.app, R.drawable.video_frame_bg);

    private static final Drawable m_whiteDrawable = ContextCompat.getDrawable(MyApplication.app, R.drawable.video_frame_white_bg);

    private static final Drawable m_textDrawable = ContextCompat.getDrawable(MyApplication.app, R.drawable.video_frame_information_bg);

    private static final Drawable m_recordDrawable = ContextCompat.getDrawable(MyApplication.app, R.drawable.liveview_recording_sel_record);
    private static final Drawable m_refreshDrawable = ContextCompat.getDrawable(MyApplication.app, R.drawable.refresh_liveview);

    /**
     * Every static here is read from MyApplication.app when the class is initialized, so that
     * field must be set before MonitorView is first touched, and each params object is shared by
     * all views of all instances.
     */
    private static final RelativeLayout.LayoutParams m_RelativeParams = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    /**
     * Weight 1 with MATCH_PARENT lets sibling rows, and sibling tiles within a row, split the
     * space evenly; when siblings are GONE the remaining ones take their share.
     */
    private static final LinearLayout.LayoutParams m_LinearParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);

    /**
     * Centering rule is added in the constructor, not here, so these shared params carry no
     * positioning until a MonitorView is constructed.
     */
    private static final RelativeLayout.LayoutParams m_progressParams = new RelativeLayout.LayoutParams(
            (int) MyApplication.app.getResources().getDimension(R.dimen.progress_width_height),
            (int) MyApplication.app.getResources().getDimension(R.dimen.progress_width_height));

    /**
     * Title strip along the tile's bottom-left edge; its rules are also added in the constructor.
     */
    private static final RelativeLayout.LayoutParams m_textParams = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            (int) MyApplication.app.getResources().getDimension(R.dimen.device_tv_height));

    /**
     * Record icon params, anchored bottom-right by the constructor.
     */
    private static final RelativeLayout.LayoutParams m_rerordParams = new RelativeLayout.LayoutParams(
            (int) MyApplication.app.getResources().getDimension(R.dimen.device_iv_width),
            (int) MyApplication.app.getResources().getDimension(R.dimen.device_iv_width));
    /**
     * Shown by default under the refresh icon and by setRefreshTv when outStream is false;
     * m_outStream is shown when it is true.
     */
    private static final String m_refreshText = MyApplication.app.getString(R.string.offline);

    private static final String m_outStream = MyApplication.app.getString(R.string.lack_of_resources);
    /**
     * Three fixed icon sizes for the refresh overlay; which one applies depends on the layout, and
     * the view methods switch between them.
     */
    private static final LinearLayout.LayoutParams m_bigRefreshParams = new LinearLayout.LayoutParams(m_size, m_size);
    private static final LinearLayout.LayoutParams m_smallRefreshParams = new LinearLayout.LayoutParams(m_size / 2, m_size / 2);
    private static final LinearLayout.LayoutParams m_minRefreshParams = new LinearLayout.LayoutParams(m_size / 4, m_size / 4);

    private static final LinearLayout.LayoutParams m_refreshTextParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    /**
     * One dip in pixels, used as the tile padding through which the tile background shows as a
     * border.
     */
    private static final int m_padding = PublicFunction.dip2px(MyApplication.app, 1f);

    /**
     * Height params for the page containers; every page built by this instance holds this same
     * object, so changing its height resizes all pages at once.
     */
    private LinearLayout.LayoutParams m_mainLinearParams;

    /**
     * Ids are base plus index: page index for MAIN and FORMAT ids, channel index for the rest.
     * FORMAT bases are 100 apart and the tile bases at least 1000 apart, so ids stay distinct only
     * while the page index is under 100 and the channel index under 1000.
     */
    public static final int MAIN_ID = 11000;
    public static final int FORMAT_UP_ID = 12000;
    public static final int FORMAT_DOWN_ID = 12100;
    public static final int FORMAT_CENTER_ID = 12200;
    public static final int FORMAT_LAST_ID = 12300;
    public static final int MONITOR_RL_ID = 13000;
    public static final int MONITOR_ID = 14000;
    public static final int PROGRESSBAR_ID = 16000;
    public static final int TEXT_ID = 17000;
    public static final int IMAGE_ID = 18000;
    public static final int REFRESH_ID = 19000;
    public static final int REFRESH_IV_ID = 20000;
    public static final int REFRESH_TV_ID = 21000;

    /**
     * Action of the broadcast sent when a refresh overlay is tapped; receivers read the tile index
     * from the "position" extra.
     */
    public static final String RECONNECT_DEVICE_SUCCESS = "MonitorView_RECORD_DEVICE_SUCCESS";

    /**
     * Every lookup goes through this Activity's findViewById, so the built grid must be in its
     * view hierarchy.
     */
    private Activity activity;

    /**
     * Shorter side of the display in pixels; the page height is three quarters of it.
     */
    private int width;

    public MonitorView(Activity activity) {
        this.activity = activity;
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Takes the smaller dimension so the page height does not change with orientation;
        // 1080x1920 and 1920x1080 both give 1080.
        if (dm.heightPixels > dm.widthPixels) {
            width = dm.widthPixels;
        } else {
            width = dm.heightPixels;
        }
        // These rules go onto shared static params; setting the same rule again on a later
        // construction leaves them unchanged.
        m_progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        m_textParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        m_textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        m_rerordParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        m_rerordParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // With width 1080 this gives a 810 px page height; fullScreenView later swaps it between
        // this value and MATCH_PARENT.
        m_mainLinearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width * 3 / 4);
        m_mainLinearParams.gravity = Gravity.CENTER_VERTICAL;
    }

    /**
     * Builds cout / 4 pages of a two-by-two grid into baseMain. Only the page holding defChannel
     * is visible, and only the tile at defChannel gets the frame background.
     */
    @SuppressLint("NewApi")
    public List<Monitor> createFourMonitor(LinearLayout baseMain, List<MonitorInfo> mlist, int defChannel, int cout) {
        LinearLayout mainLL;// 主显示区
        LinearLayout mainLL_2; // 第二级

        List<Monitor> monitorList = new ArrayList<>(mlist.size());

        RelativeLayout monitorRl; // 相对布局
        Monitor monitor; // 监控窗口
        TextView text; // 文字标题
        ProgressBar progressBar; // 进度条
        // Integer division drops leftover channels: cout 10 gives two pages and eight tiles. mlist
        // must hold at least next * 4 entries, or mlist.get throws.
        int next = cout / 4;
        int vi = 8;

        for (int i = 0; i < next; i++) {

            // vi holds raw View constants, 0 for VISIBLE and 8 for GONE; with defChannel 5, page 1
            // is visible and page 0 hidden.
            if (i == defChannel / 4) {
                vi = 0;
            } else {
                vi = 8;
            }

            mainLL = addMainLL(i, vi);

            mainLL_2 = addFormatLL(i, FORMAT_UP_ID, vi);

            LinearLayout mainLL_3 = addFormatLL(i, FORMAT_DOWN_ID, vi);

            // Tiles of page i are channels i*4 through i*4+3, so page 1 holds channels 4 to 7.
            int defPos = (i + 1) * 4;
            for (int j = i * 4; j < defPos; j++) {

                monitorRl = addRelative(j, vi);

                // Tiles start with the white background in addRelative; this swaps in the frame
                // for the default channel only.
                if (j == defChannel) {
                    monitorRl.setBackground(m_frameDrawable);
                }

                MonitorInfo monitorInfo = mlist.get(j);

                monitor = addMonitor(j, monitorInfo.getDid(), monitorInfo.getChannel(), vi);
                // Child order sets drawing order: the Monitor at index 0 is drawn first, so the
                // progress bar, title, record icon and refresh overlay are drawn over it.
                monitorRl.addView(monitor, 0);

                // Progress bars start GONE on every page; the view methods turn one on only when a
                // tile has a DID and no refresh overlay.
                progressBar = addProgressBar(j, View.GONE);
                monitorRl.addView(progressBar, 1);

                text = addText(j, vi);
                monitorRl.addView(text, 2);
                ImageView imageView = addImage(j);
                monitorRl.addView(imageView, 3);
                // The 4 selects the big refresh icon and the normal caption size.
                LinearLayout linearLayout = addImageRefresh(j, 4);
                monitorRl.addView(linearLayout, 4);

                // Positions 0 and 1 of the page go in the top row and 2 and 3 in the bottom row;
                // channel 6 has position 2, so it lands in page 1's bottom row.
                if (j % 4 < 2) {
                    mainLL_2.addView(monitorRl);
                } else {
                    mainLL_3.addView(monitorRl);
                }
                monitorList.add(monitor);
            }
            // Rows are added after they are filled, top before bottom, so the top row is drawn
            // above.
            mainLL.addView(mainLL_2);
            mainLL.addView(mainLL_3);
            baseMain.addView(mainLL);
        }
        return monitorList;
    }

    @SuppressLint("NewApi")
    public void viewSingle(int channel, int allChannel) {
        // Hides every page first, so after this call only the chosen tile's chain is visible.
        hideAllView(allChannel);

        // Page index; channel 6 gives page 1 and, with 6 % 4 = 2, the bottom row.
        int cout = channel / 4;

        LinearLayout mainLl = (LinearLayout) activity.findViewById(MAIN_ID + cout);
        LinearLayout formatLl;

        if (channel % 4 < 2) {
            formatLl = (LinearLayout) activity.findViewById(FORMAT_UP_ID + cout);
        } else {
            formatLl = (LinearLayout) activity.findViewById(FORMAT_DOWN_ID + cout);
        }

        RelativeLayout monitorRl = (RelativeLayout) activity.findViewById(MONITOR_RL_ID + channel);
        final Monitor monitor = (Monitor) activity.findViewById(MONITOR_ID + channel);
        ProgressBar progressBar = (ProgressBar) activity.findViewById(PROGRESSBAR_ID + channel);
        TextView textView = (TextView) activity.findViewById(TEXT_ID + channel);
        LinearLayout refreshLayout = (LinearLayout) activity.findViewById(REFRESH_ID + channel);
        // Only this tile's ancestors are made visible; its row sibling and the other row stay
        // GONE, so the weighted layout lets this tile fill the page.
        mainLl.setVisibility(View.VISIBLE);
        formatLl.setVisibility(View.VISIBLE);
        monitorRl.setVisibility(View.VISIBLE);
        monitor.setVisibility(View.VISIBLE);
        textView.setVisibility(View.VISIBLE);

        // A Monitor with an empty DID keeps its progress bar GONE, as left by hideAllView.
        // Otherwise the spinner shows only while the refresh overlay is GONE, so it and the
        // overlay never show together.
        if (!TextUtils.isEmpty(monitor.getDID())) {
            if (refreshLayout.getVisibility() == View.GONE) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the whole four-tile page that contains channel, after hiding all pages; selection and
     * sizes are left as they were.
     */
    @SuppressLint("NewApi")
    public void viewMore(int channel, int allChannel, boolean full) {
        hideAllView(allChannel);

        int cout = channel / 4;

        LinearLayout mainLl = (LinearLayout) activity.findViewById(MAIN_ID + cout);
        LinearLayout formatLlUp = (LinearLayout) activity.findViewById(FORMAT_UP_ID + cout);
        LinearLayout formatLlDown = (LinearLayout) activity.findViewById(FORMAT_DOWN_ID + cout);

        mainLl.setVisibility(View.VISIBLE);
        formatLlUp.setVisibility(View.VISIBLE);
        formatLlDown.setVisibility(View.VISIBLE);

        // Channel 6 gives tiles 4 to 7 of page 1.
        int startPos = cout * 4;
        int endPos = (cout + 1) * 4;

        RelativeLayout monitorRl;
        Monitor monitor;
        ProgressBar progressBar;
        TextView textView;
        LinearLayout refreshLayout;

        for (int i = startPos; i < endPos; i++) {
            monitorRl = (RelativeLayout) activity.findViewById(MONITOR_RL_ID + i);
            monitor = (Monitor) activity.findViewById(MONITOR_ID + i);
            progressBar = (ProgressBar) activity.findViewById(PROGRESSBAR_ID + i);
            textView = (TextView) activity.findViewById(TEXT_ID + i);
            refreshLayout = (LinearLayout) activity.findViewById(REFRESH_ID + i);

            monitorRl.setVisibility(View.VISIBLE);
            monitor.setVisibility(View.VISIBLE);
            textView.setVisibility(View.VISIBLE);

            // Same spinner rule as viewSingle, applied to each tile of the page.
            if (!TextUtils.isEmpty(monitor.getDID())) {
                if (refreshLayout.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Adds position to a family base and returns the Activity lookup, which is null when no such
     * view exists.
     */
    public View findView(int mainId, int position) {
        return activity.findViewById(mainId + position);
    }


    /**
     * Switches the shared page height between MATCH_PARENT and three quarters of the shorter
     * screen side; all page containers of this instance share the params, so they pick the change
     * up on their next layout pass.
     */
    public void fullScreenView(int position, boolean full) {

        int temp = width * 3 / 4;

        if (full) {  //满屏
            m_mainLinearParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            m_mainLinearParams.height = temp;
        }
    }

    /**
     * Moves the selection frame to channel within its page of four and gives the other three tiles
     * the white background; tiles not found are skipped.
     */
    @SuppressLint("NewApi")
    public void isSelectedChannel(int channel) {
        int cout = channel / 4;

        int startPos = cout * 4;
        int endPos = (cout + 1) * 4;

        RelativeLayout relativeLayout;

        for (int i = startPos; i < endPos; i++) {
            relativeLayout = (RelativeLayout) findView(MONITOR_RL_ID, i);

            if (relativeLayout != null) {
                if (i == channel) {
                    relativeLayout.setBackground(m_frameDrawable);
                } else {
                    relativeLayout.setBackground(m_whiteDrawable);
                }
            }
        }
    }

    /**
     * Hides pages 0 to allChannel / 4 - 1 and all their tiles, and turns zoom support off on each
     * Monitor. Each lookup result is used directly, so allChannel must not cover more pages than
     * were built.
     */
    public final void hideAllView(int allChannel) {

        View mainView;
        View formatViewUp;
        View formatViewDown;
        View monitorRl;
        View monitor;
        View progressBar;
        View textView;

        // allChannel 10 hides pages 0 and 1 only.
        int next = allChannel / 4;
        int startPos;
        int endPos;

        for (int i = 0; i < next; i++) {

            mainView = activity.findViewById(MAIN_ID + i);
            formatViewUp = activity.findViewById(FORMAT_UP_ID + i);
            formatViewDown = activity.findViewById(FORMAT_DOWN_ID + i);

            startPos = i * 4;
            endPos = (i + 1) * 4;

            for (int j = startPos; j < endPos; j++) {

                monitorRl = activity.findViewById(MONITOR_RL_ID + j);
                monitor = activity.findViewById(MONITOR_ID + j);
                progressBar = activity.findViewById(PROGRESSBAR_ID + j);
                textView = activity.findViewById(TEXT_ID + j);

                // Refresh overlays and record icons are not touched, so their visibility survives
                // hiding; the view methods read the overlay state afterwards to decide on the
                // spinner.
                monitor.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);
                monitorRl.setVisibility(View.GONE);
                ((Monitor) monitor).support_zoom = false;
            }
            formatViewUp.setVisibility(View.GONE);
            formatViewDown.setVisibility(View.GONE);
            mainView.setVisibility(View.GONE);
        }
    }

    /**
     * @param i 当前行
     * @return LinearLayout 监控主窗口位置
     */
    private LinearLayout addMainLL(int i, int vi) {
        // Creates the vertical page container with id MAIN_ID + i and the shared page height
        // params, so fullScreenView can resize it later.
        LinearLayout mainLL = new LinearLayout(activity);
        mainLL.setLayoutParams(m_mainLinearParams);
        mainLL.setOrientation(LinearLayout.VERTICAL);
        mainLL.setId(MAIN_ID + i);
        mainLL.setVisibility(vi);
        return mainLL;
    }

    /**
     * @param i  当前行
     * @param id 行中的列位置
     * @return LinearLayout 监控行列位置
     */
    private LinearLayout addFormatLL(int i, int id, int vi) {
        // Creates a row with id base + page index, for example FORMAT_DOWN_ID + 1 is 12101; no
        // orientation is set, so tiles in it are laid out horizontally.
        LinearLayout formatLL = new LinearLayout(activity);
        formatLL.setLayoutParams(m_LinearParams);
        formatLL.setVisibility(vi);
        formatLL.setId(id + i);
        return formatLL;
    }

    @SuppressLint("NewApi")
    private RelativeLayout addRelative(int i, int vi) {
        // The tile container for channel i, using weighted params so tiles in a row share its
        // width evenly.
        RelativeLayout relative = new RelativeLayout(activity);
        relative.setLayoutParams(m_LinearParams);
        relative.setBackground(m_whiteDrawable);
        // The 1 dip padding keeps the background visible around the full-size Monitor, which is
        // how the frame and white borders show.
        relative.setPadding(m_padding, m_padding, m_padding, m_padding);
        relative.setId(MONITOR_RL_ID + i);
        relative.setVisibility(vi);
        return relative;
    }

    @SuppressLint("ClickableViewAccessibility")
    private Monitor addMonitor(int i, String did, int channel, int vi) {
        // The Monitor fills its tile; setDID and setMchannel store the entry's device id and
        // channel, and the view methods later check getDID to decide on the spinner.
        Monitor monitor = new Monitor(activity, null);
        // A transparent surface format lets the views behind the surface show through wherever
        // nothing has been drawn.
        monitor.getHolder().setFormat(PixelFormat.TRANSPARENT);
        monitor.setLayoutParams(m_RelativeParams);
        monitor.setId(MONITOR_ID + i);
        monitor.setVisibility(vi);
        // Zoom starts off; the hide methods reset it to off as well.
        monitor.support_zoom = false;
        monitor.setDID(did);
        monitor.setMchannel(channel);
        return monitor;
    }

    private ProgressBar addProgressBar(int i, int vi) {
        // Spinner centered in the tile by m_progressParams; the caller passes its starting
        // visibility.
        ProgressBar bar = new ProgressBar(activity);
        bar.setLayoutParams(m_progressParams);
        bar.setId(PROGRESSBAR_ID + i);
        bar.setVisibility(vi);
        return bar;
    }

    /**
     * 修改mainId中的第i个控件的显示和隐藏
     */
    public void setViewVisibility(int mainId, int vi, int i) {
        // Sets visibility on the view at mainId + i; note the argument order is base, visibility,
        // index, unlike findView. A missing view is ignored.
        View v = findView(mainId, i);
        if (v != null) {
            v.setVisibility(vi);
        }

    }

    public void setRefreshTv(int id, int resource, boolean outStream) {
        // id is the family base and resource the index, so REFRESH_TV_ID with channel 3 targets
        // the caption of tile 3.
        View v = findView(id, resource);
        if (v != null) {
            // A view that is not a TextView makes the cast throw; the exception is caught and the
            // view keeps its text.
            try {
                TextView tv = (TextView) v;
                if (outStream) {
                    tv.setText(m_outStream);
                } else {
                    tv.setText(m_refreshText);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * The title strip for channel i, white on the information background, kept to one line and cut
     * with an ellipsis at the end.
     */
    private TextView addText(int i, int vi) {
        TextView text = new TextView(activity, null);
        text.setLayoutParams(m_textParams);
        text.setBackground(m_textDrawable);
        text.setId(TEXT_ID + i);
        text.setTextColor(Color.WHITE);
        text.setSingleLine(true);
        text.setGravity(Gravity.LEFT);
        text.setVisibility(vi);
        // valueOf("END") resolves to TruncateAt.END.
        text.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        return text;
    }

    /**
     * Record icon in the bottom-right corner; it starts GONE and is not touched by the show or
     * hide methods.
     */
    private ImageView addImage(int i) {
        ImageView imageView = new ImageView(activity, null);
        imageView.setLayoutParams(m_rerordParams);
        imageView.setBackground(m_recordDrawable);
        imageView.setId(IMAGE_ID + i);
        imageView.setVisibility(View.GONE);
        return imageView;
    }

    /**
     * Builds the centered refresh overlay (icon over caption) for tile location. cout only picks
     * the sizes: 4 gives the full icon and normal text, 9 gives half size, any other value the
     * quarter icon and min text.
     */
    private LinearLayout addImageRefresh(final int location, int cout) {
        ImageView imageView = new ImageView(activity, null);
        // For example location 5 with cout 9 gets an icon of m_size / 2 square and m_smallTextSize
        // text.
        if (cout == 4) {
            imageView.setLayoutParams(m_bigRefreshParams);
        } else if (cout == 9) {
            imageView.setLayoutParams(m_smallRefreshParams);
        } else {
            imageView.setLayoutParams(m_minRefreshParams);
        }
        imageView.setBackground(m_refreshDrawable);
        TextView textView = new TextView(activity, null);
        textView.setLayoutParams(m_refreshTextParams);
        textView.setText(m_refreshText);
        textView.setTextColor(Color.WHITE);
        if (cout == 4) {
            textView.setTextSize(m_textSize);
        } else if (cout == 9) {
            textView.setTextSize(m_smallTextSize);
        } else {
            textView.setTextSize(m_minTextSize);
        }
        textView.setGravity(Gravity.CENTER);

        LinearLayout refreshLayout = new LinearLayout(activity);
        // Fresh params per overlay because the margins and centering rule are set on them here;
        // the 10 px side margins are raw pixels, not dips.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.leftMargin = 10;
        params.rightMargin = 10;
        refreshLayout.setLayoutParams(params);
        refreshLayout.setOrientation(LinearLayout.VERTICAL);
        refreshLayout.setGravity(Gravity.CENTER);
        // The overlay starts hidden; while it is shown the view methods keep the tile's spinner
        // off.
        refreshLayout.setVisibility(View.GONE);
        // The listener keeps location, so tapping the overlay broadcasts this tile's channel
        // index, not the Monitor's channel.
        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRefreshReconnect(location);
            }
        });

        // For location 5 the icon, caption and overlay get ids 20005, 21005 and 19005.
        imageView.setId(location + REFRESH_IV_ID);
        textView.setId(location + REFRESH_TV_ID);

        refreshLayout.addView(imageView);
        refreshLayout.addView(textView);
        refreshLayout.setId(location + REFRESH_ID);
        return refreshLayout;
    }

    /**
     * Sets the title of tile position; does nothing when the tile is not built.
     */
    public void setTextTitle(int position, String title) {
        TextView textView = (TextView) findView(TEXT_ID, position);
        if (textView == null) return;
        textView.setText(title);
    }

    /**
     * Returns GONE both for a hidden view and for a missing one, so callers cannot tell the two
     * apart.
     */
    public int getViewVisibility(int id, int position) {
        View v = findView(id, position);
        if (v != null) {
            return v.getVisibility();
        }
        return View.GONE;
    }

    /**
     * Nine-tile version of createFourMonitor: cout / 9 pages of three rows of three, with only
     * defChannel's page visible and only its tile framed.
     */
    @SuppressLint("NewApi")
    public List<Monitor> createNineMonitor(LinearLayout main, List<MonitorInfo> mList,
                                           int defChannel, int cout) {
        List<Monitor> mMonitors = new ArrayList<Monitor>(mList.size());

        LinearLayout baseMain; // 第1级
        LinearLayout baseFirst;// 监视器完整位置
        LinearLayout baseValue;// 监视器行位置
        LinearLayout mainUp; // 监视器行位置
        LinearLayout mainCenter; // 第2级
        LinearLayout mainDown; // 第3级
        // cout 20 gives two pages and 18 tiles; mList must hold at least slength * 9 entries.
        int slength = cout / 9;
        int vi = View.GONE;

        RelativeLayout baseRelative; // 相对布局
        Monitor monitor; // 监控窗口
        TextView textView; // 文字标题
        ProgressBar progressBar; // 进度条
        ImageView imageView; // 录像标志

        for (int i = 0; i < slength; i++) {

            if (i == defChannel / 9) {
                vi = View.VISIBLE;
            } else {
                vi = View.GONE;
            }

            baseMain = addMainLL(i, vi);

            baseFirst = addFormatLL(i, FORMAT_UP_ID, vi);
            // baseValue is only a temporary; each row ends up in its own variable before it is
            // reused.
            mainUp = baseFirst;

            baseValue = addFormatLL(i, FORMAT_CENTER_ID, vi);
            mainCenter = baseValue;

            baseValue = addFormatLL(i, FORMAT_DOWN_ID, vi);
            mainDown = baseValue;

            int defPos = (i + 1) * 9;

            for (int j = i * 9; j < defPos; j++) {
                baseRelative = addRelative(j, vi);
                if (j == defChannel) {
                    baseRelative.setBackground(m_frameDrawable);
                }

                MonitorInfo monitorInfo = mList.get(j);
                monitor = addMonitor(j, monitorInfo.getDid(), monitorInfo.getChannel(), vi);
                baseRelative.addView(monitor, 0);
                progressBar = addProgressBar(j, View.GONE);
                baseRelative.addView(progressBar, 1);
                textView = addText(j, vi);
                baseRelative.addView(textView, 2);

                imageView = addImage(j);
                baseRelative.addView(imageView, 3);
                LinearLayout linearLayout = addImageRefresh(j, 9);
                baseRelative.addView(linearLayout, 4);

                // Positions 0 to 2 go in the top row, 3 to 5 in the middle row, 6 to 8 in the
                // bottom row; channel 13 has position 4, so it lands in page 1's middle row.
                int value = j % 9;
                if (value < 3) {
                    mainUp.addView(baseRelative);
                } else if (value < 6) {
                    mainCenter.addView(baseRelative);
                } else {
                    mainDown.addView(baseRelative);
                }
                mMonitors.add(monitor);
            }

            baseMain.addView(mainUp);
            baseMain.addView(mainCenter);
            baseMain.addView(mainDown);

            main.addView(baseMain);
        }
        return mMonitors;
    }

    /**
     * Sixteen-tile version: cout / 16 pages of four rows of four, with only defChannel's page
     * visible and only its tile framed.
     */
    @SuppressLint("NewApi")
    public List<Monitor> createHexMonitor(LinearLayout main, List<MonitorInfo> mList,
                                          int defChannel, int cout) {
        List<Monitor> mMonitors = new ArrayList<Monitor>(mList.size());

        LinearLayout baseMain; // 第1级
        LinearLayout baseFirst;// 监视器完整位置
        LinearLayout baseValue;// 监视器行位置
        LinearLayout mainUp; // 监视器行位置
        LinearLayout mainCenter; // 第2级
        LinearLayout mainCenter_2; // 第3级
        LinearLayout mainDown; // 第4级
        int slength = cout / 16;
        int vi = View.GONE;

        RelativeLayout baseRelative; // 相对布局
        Monitor monitor; // 监控窗口
        TextView textView; // 文字标题
        ProgressBar progressBar; // 进度条
        ImageView imageView; // 录像标志

        for (int i = 0; i < slength; i++) {

            if (i == defChannel / 16) {
                vi = View.VISIBLE;
            } else {
                vi = View.GONE;
            }

            baseMain = addMainLL(i, vi); // 主线性

            baseFirst = addFormatLL(i, FORMAT_UP_ID, vi);
            mainUp = baseFirst;

            baseValue = addFormatLL(i, FORMAT_CENTER_ID, vi);
            mainCenter = baseValue;

            // In this layout FORMAT_DOWN_ID is the third row and FORMAT_LAST_ID the fourth; the
            // ByHex view and hide methods use the same mapping.
            baseValue = addFormatLL(i, FORMAT_DOWN_ID, vi);
            mainCenter_2 = baseValue;

            baseValue = addFormatLL(i, FORMAT_LAST_ID, vi);
            mainDown = baseValue;

            int defPos = (i + 1) * 16;

            for (int j = i * 16; j < defPos; j++) {
                baseRelative = addRelative(j, vi);
                if (j == defChannel) {
                    baseRelative.setBackground(m_frameDrawable);
                }
                MonitorInfo monitorInfo = mList.get(j);
                monitor = addMonitor(j, monitorInfo.getDid(), monitorInfo.getChannel(), vi);
                baseRelative.addView(monitor, 0);

                progressBar = addProgressBar(j, View.GONE);
                baseRelative.addView(progressBar, 1);
                textView = addText(j, vi);
                baseRelative.addView(textView, 2);
                imageView = addImage(j);
                baseRelative.addView(imageView, 3);
                LinearLayout linearLayout = addImageRefresh(j, 16);
                baseRelative.addView(linearLayout, 4);

                // Channel 27 has position 11, so it lands in page 1's third row; positions 12 to
                // 15 go to the last row.
                int value = j % 16;
                if (value < 4) {
                    mainUp.addView(baseRelative);
                } else if (value < 8) {
                    mainCenter.addView(baseRelative);
                } else if (value < 12) {
                    mainCenter_2.addView(baseRelative);
                } else {
                    mainDown.addView(baseRelative);
                }
                mMonitors.add(monitor);
            }

            baseMain.addView(mainUp);
            baseMain.addView(mainCenter);
            baseMain.addView(mainCenter_2);
            baseMain.addView(mainDown);
            main.addView(baseMain);
        }

        return mMonitors;
    }

    /**
     * Shows one tile of a nine-tile grid alone. Its refresh overlay is reset to the big icon and
     * normal text, since the tile now fills the page.
     */
    @SuppressLint("NewApi")
    public void viewSingleByNine(int channel, int allChannel) {
        hideAllViewByNine(allChannel);

        int cout = channel / 9;

        LinearLayout mainLl = (LinearLayout) activity.findViewById(MAIN_ID + cout);
        LinearLayout formatLl;

        // Channel 14 gives page 1 and position 5, so the middle row is shown.
        int position = channel % 9;
        if (position < 3) {
            formatLl = (LinearLayout) activity.findViewById(FORMAT_UP_ID + cout);
        } else if (position < 6) {
            formatLl = (LinearLayout) activity.findViewById(FORMAT_CENTER_ID + cout);
        } else {
            formatLl = (LinearLayout) activity.findViewById(FORMAT_DOWN_ID + cout);
        }

        RelativeLayout monitorRl = (RelativeLayout) activity.findViewById(MONITOR_RL_ID + channel);
        final Monitor monitor = (Monitor) activity.findViewById(MONITOR_ID + channel);
        ProgressBar progressBar = (ProgressBar) activity.findViewById(PROGRESSBAR_ID + channel);
        TextView textView = (TextView) activity.findViewById(TEXT_ID + channel);
        LinearLayout refreshLayout = (LinearLayout) activity.findViewById(REFRESH_ID + channel);
        ImageView refreshIv = (ImageView) activity.findViewById(REFRESH_IV_ID + channel);
        TextView refreshTv = (TextView) activity.findViewById(REFRESH_TV_ID + channel);
        mainLl.setVisibility(View.VISIBLE);
        formatLl.setVisibility(View.VISIBLE);
        monitorRl.setVisibility(View.VISIBLE);
        monitor.setVisibility(View.VISIBLE);
        textView.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(monitor.getDID())) {
            if (refreshLayout.getVisibility() == View.GONE) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
        // Reset here because viewMoreByNine shrinks the selected tile's overlay to half size.
        refreshIv.setLayoutParams(m_bigRefreshParams);
        refreshTv.setTextSize(m_textSize);
    }

    /**
     * Shows one tile of a sixteen-tile grid alone, with the same spinner rule and the same overlay
     * reset to full size.
     */
    @SuppressLint("NewApi")
    public void viewSingleByHex(int channel, int allChannel) {
        hideAllViewByHex(allChannel);

        int cout = channel / 16;

        LinearLayout mainLl = (LinearLayout) activity.findViewById(MAIN_ID + cout);
        LinearLayout formatLl;

        // Channel 27 gives page 1 and position 11, which is the third row, FORMAT_DOWN_ID + 1.
        int position = channel % 16;
        if (position < 4) {
            formatLl = (LinearLayout) activity.findViewById(FORMAT_UP_ID + cout);
        } else if (position < 8) {
            formatLl = (LinearLayout) activity.findViewById(FORMAT_CENTER_ID + cout);
        } else if (position < 12) {
            formatLl = (LinearLayout) activity.findViewById(FORMAT_DOWN_ID + cout);
        } else {
            formatLl = (LinearLayout) activity.findViewById(FORMAT_LAST_ID + cout);
        }

        RelativeLayout monitorRl = (RelativeLayout) activity.findViewById(MONITOR_RL_ID + channel);
        final Monitor monitor = (Monitor) activity.findViewById(MONITOR_ID + channel);
        ProgressBar progressBar = (ProgressBar) activity.findViewById(PROGRESSBAR_ID + channel);
        TextView textView = (TextView) activity.findViewById(TEXT_ID + channel);
        LinearLayout refreshLayout = (LinearLayout) activity.findViewById(REFRESH_ID + channel);
        ImageView refreshIv = (ImageView) activity.findViewById(REFRESH_IV_ID + channel);
        TextView refreshTv = (TextView) activity.findViewById(REFRESH_TV_ID + channel);

        mainLl.setVisibility(View.VISIBLE);
        formatLl.setVisibility(View.VISIBLE);
        monitorRl.setVisibility(View.VISIBLE);
        monitor.setVisibility(View.VISIBLE);
        textView.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(monitor.getDID())) {
            if (refreshLayout.getVisibility() == View.GONE) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
        refreshIv.setLayoutParams(m_bigRefreshParams);
        refreshTv.setTextSize(m_textSize);
    }

    /**
     * Hides pages 0 to allChannel / 9 - 1 of a nine-tile grid and their tiles, and turns zoom off
     * on each Monitor; refresh overlays and record icons keep their state.
     */
    public void hideAllViewByNine(int allChannel) {

        View mainView;
        View formatViewUp;
        View formatViewCenter;
        View formatViewDown;
        View monitorRl;
        View monitor;
        View progressBar;
        View textView;

        int next = allChannel / 9;
        int startPos;
        int endPos;

        for (int i = 0; i < next; i++) {

            mainView = activity.findViewById(MAIN_ID + i);
            formatViewUp = activity.findViewById(FORMAT_UP_ID + i);
            formatViewCenter = activity.findViewById(FORMAT_CENTER_ID + i);
            formatViewDown = activity.findViewById(FORMAT_DOWN_ID + i);

            startPos = i * 9;
            endPos = (i + 1) * 9;

            for (int j = startPos; j < endPos; j++) {

                monitorRl = activity.findViewById(MONITOR_RL_ID + j);
                monitor = activity.findViewById(MONITOR_ID + j);
                progressBar = activity.findViewById(PROGRESSBAR_ID + j);
                textView = activity.findViewById(TEXT_ID + j);

                monitor.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);
                monitorRl.setVisibility(View.GONE);
                ((Monitor) monitor).support_zoom = false;
            }
            formatViewUp.setVisibility(View.GONE);
            formatViewCenter.setVisibility(View.GONE);
            formatViewDown.setVisibility(View.GONE);
            mainView.setVisibility(View.GONE);
        }
    }

    /**
     * Sixteen-tile version of the hide pass, covering all four rows of each page; allChannel must
     * not cover more pages than were built.
     */
    public void hideAllViewByHex(int allChannel) {

        View mainView;
        View formatViewUp;
        View formatViewCenter;
        View formatViewDown;
        View formatViewLast;
        View monitorRl;
        View monitor;
        View progressBar;
        View textView;

        int next = allChannel / 16;
        int startPos;
        int endPos;

        for (int i = 0; i < next; i++) {

            mainView = activity.findViewById(MAIN_ID + i);
            formatViewUp = activity.findViewById(FORMAT_UP_ID + i);
            formatViewCenter = activity.findViewById(FORMAT_CENTER_ID + i);
            formatViewDown = activity.findViewById(FORMAT_DOWN_ID + i);
            formatViewLast = activity.findViewById(FORMAT_LAST_ID + i);

            startPos = i * 16;
            endPos = (i + 1) * 16;

            for (int j = startPos; j < endPos; j++) {

                monitorRl = activity.findViewById(MONITOR_RL_ID + j);
                monitor = activity.findViewById(MONITOR_ID + j);
                progressBar = activity.findViewById(PROGRESSBAR_ID + j);
                textView = activity.findViewById(TEXT_ID + j);

                monitor.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);
                monitorRl.setVisibility(View.GONE);
                ((Monitor) monitor).support_zoom = false;
            }
            formatViewUp.setVisibility(View.GONE);
            formatViewCenter.setVisibility(View.GONE);
            formatViewLast.setVisibility(View.GONE);
            formatViewDown.setVisibility(View.GONE);
            mainView.setVisibility(View.GONE);
        }
    }

    /**
     * Moves the frame to channel within its page of nine and whitens the other eight. Every tile
     * of that page must exist, since each lookup result is used directly.
     */
    @SuppressLint("NewApi")
    public void isSelectedChannelByNine(int channel) {
        int cout = channel / 9;

        int startPos = cout * 9;
        int endPos = (cout + 1) * 9;

        RelativeLayout relativeLayout;

        for (int i = startPos; i < endPos; i++) {
            relativeLayout = (RelativeLayout) findView(MONITOR_RL_ID, i);

            if (i == channel) {
                relativeLayout.setBackground(m_frameDrawable);
            } else {
                relativeLayout.setBackground(m_whiteDrawable);
            }
        }
    }

    /**
     * Sixteen-tile version: frames channel and whitens the other fifteen tiles of its page.
     */
    @SuppressLint("NewApi")
    public void isSelectedChannelByHex(int channel) {
        int cout = channel / 16;

        int startPos = cout * 16;
        int endPos = (cout + 1) * 16;

        RelativeLayout relativeLayout;

        for (int i = startPos; i < endPos; i++) {
            relativeLayout = (RelativeLayout) findView(MONITOR_RL_ID, i);

            if (i == channel) {
                relativeLayout.setBackground(m_frameDrawable);
            } else {
                relativeLayout.setBackground(m_whiteDrawable);
            }
        }
    }

    /**
     * Shows the whole nine-tile page containing channel, with the usual spinner rule per tile.
     */
    @SuppressLint("NewApi")
    public void viewMoreByNine(int channel, int allChannel, boolean full) {
        hideAllViewByNine(allChannel);

        int cout = channel / 9;

        LinearLayout mainLl = (LinearLayout) activity.findViewById(MAIN_ID + cout);
        LinearLayout formatLlUp = (LinearLayout) activity.findViewById(FORMAT_UP_ID + cout);
        LinearLayout formatLlCenter = (LinearLayout) activity.findViewById(FORMAT_CENTER_ID + cout);
        LinearLayout formatLlDown = (LinearLayout) activity.findViewById(FORMAT_DOWN_ID + cout);

        mainLl.setVisibility(View.VISIBLE);
        formatLlUp.setVisibility(View.VISIBLE);
        formatLlCenter.setVisibility(View.VISIBLE);
        formatLlDown.setVisibility(View.VISIBLE);

        int startPos = cout * 9;
        int endPos = (cout + 1) * 9;

        RelativeLayout monitorRl;
        Monitor monitor;
        ProgressBar progressBar;
        TextView textView;
        LinearLayout refreshLayout;
        ImageView imageView;
        TextView textView1;

        for (int i = startPos; i < endPos; i++) {
            monitorRl = (RelativeLayout) activity.findViewById(MONITOR_RL_ID + i);
            monitor = (Monitor) activity.findViewById(MONITOR_ID + i);
            progressBar = (ProgressBar) activity.findViewById(PROGRESSBAR_ID + i);
            textView = (TextView) activity.findViewById(TEXT_ID + i);
            refreshLayout = (LinearLayout) activity.findViewById(REFRESH_ID + i);

            monitorRl.setVisibility(View.VISIBLE);
            monitor.setVisibility(View.VISIBLE);
            textView.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(monitor.getDID())) {
                if (refreshLayout.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }

            // Only the selected channel's overlay is set to the half-size icon and small text;
            // other tiles keep whatever size they had.
            if (channel == i) {
                imageView = (ImageView) activity.findViewById(REFRESH_IV_ID + i);
                textView1 = (TextView) activity.findViewById(REFRESH_TV_ID + i);
                imageView.setLayoutParams(m_smallRefreshParams);
                textView1.setTextSize(m_smallTextSize);
            }
        }
    }

    /**
     * @param channel 通道号
     */
    @SuppressLint("NewApi")
    public void viewMoreByHex(int channel, int allChannel, boolean full) {
        // Shows the whole sixteen-tile page containing channel, showing all four rows, with the
        // spinner rule applied to each tile.
        hideAllViewByHex(allChannel);

        int cout = channel / 16;

        LinearLayout mainLl = (LinearLayout) activity.findViewById(MAIN_ID + cout);
        LinearLayout formatLlUp = (LinearLayout) activity.findViewById(FORMAT_UP_ID + cout);
        LinearLayout formatLlCenter = (LinearLayout) activity.findViewById(FORMAT_CENTER_ID + cout);
        LinearLayout formatLlDown = (LinearLayout) activity.findViewById(FORMAT_DOWN_ID + cout);
        LinearLayout formatLLLast = (LinearLayout) activity.findViewById(FORMAT_LAST_ID + cout);

        mainLl.setVisibility(View.VISIBLE);
        formatLlUp.setVisibility(View.VISIBLE);
        formatLlCenter.setVisibility(View.VISIBLE);
        formatLlDown.setVisibility(View.VISIBLE);
        formatLLLast.setVisibility(View.VISIBLE);
        int startPos = cout * 16;
        int endPos = (cout + 1) * 16;

        RelativeLayout monitorRl;
        Monitor monitor;
        ProgressBar progressBar;
        TextView textView;
        LinearLayout refreshLayout;
        ImageView imageView;
        TextView textView1;

        for (int i = startPos; i < endPos; i++) {
            monitorRl = (RelativeLayout) activity.findViewById(MONITOR_RL_ID + i);
            monitor = (Monitor) activity.findViewById(MONITOR_ID + i);
            progressBar = (ProgressBar) activity.findViewById(PROGRESSBAR_ID + i);
            textView = (TextView) activity.findViewById(TEXT_ID + i);
            refreshLayout = (LinearLayout) activity.findViewById(REFRESH_ID + i);

            monitorRl.setVisibility(View.VISIBLE);
            monitor.setVisibility(View.VISIBLE);
            textView.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(monitor.getDID())) {
                if (refreshLayout.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }

            // Only the selected channel's overlay is set to the quarter-size icon and min text;
            // viewSingleByHex sets it back to full size.
            if (channel == i) {
                imageView = (ImageView) activity.findViewById(REFRESH_IV_ID + i);
                textView1 = (TextView) activity.findViewById(REFRESH_TV_ID + i);
                imageView.setLayoutParams(m_minRefreshParams);
                textView1.setTextSize(m_minTextSize);
            }
        }
    }

    /**
     * Same shared height switch as fullScreenView; channel has no effect on the result.
     */
    public void fullScreenViewByNine(int channel, boolean full) {
        int temp = width * 3 / 4;

        if (full) {  //满屏
            m_mainLinearParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            m_mainLinearParams.height = temp;
        }
    }

    /**
     * Same shared height switch for the sixteen-tile grid; with width 1080, full false gives 810
     * px.
     */
    public void fullScreenViewByHex(int channel, boolean full) {

        int temp = width * 3 / 4;

        if (full) {  //满屏
            m_mainLinearParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            m_mainLinearParams.height = temp;
        }
    }

    /**
     * Sends an application-wide broadcast of RECONNECT_DEVICE_SUCCESS with the tile index under
     * "position"; it needs no instance because it uses only the application context.
     */
    private static final void setRefreshReconnect(int position) {
        Intent intent = new Intent();
        intent.putExtra("position", position);
        intent.setAction(RECONNECT_DEVICE_SUCCESS);
        MyApplication.app.sendBroadcast(intent);
    }
}
