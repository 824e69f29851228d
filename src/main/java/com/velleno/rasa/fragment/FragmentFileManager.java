/*
 * Hosts the file screen: tapping the title opens a drop-down of three orderings (time, type,
 * device), and picking one swaps in a matching child fragment in the content frame. A child is
 * found by the tag in TAGS at its drop-down index; it is added on first use and then only hidden
 * or shown. Edit mode, the photo count and the back button are synced through application-wide
 * broadcasts. This fragment sends an edit toggle and a title-menu request. A receiver registered
 * in initData updates its state from four incoming actions.
 */
package com.velleno.rasa.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.velleno.rasa.MainActivity;
import com.velleno.rasa.MyApplication;
import com.velleno.rasa.R;
import com.velleno.rasa.utils.DoubleClickAble;
import com.velleno.rasa.view.SpinerPopWindowByFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class FragmentFileManager extends BaseFragment implements View.OnClickListener {

	/**
	 * Tags indexed by drop-down position: 0 time, 1 type, 2 device; switchItem uses them to find a
	 * child that was already added.
	 */
	public static final String[] TAGS = new String[] { "FILETIME", "FILETYPE",
			"DEVICEFRAGMENT" };

	private ImageView mLeftBtn;
	private TextView mTitle;
	private RelativeLayout relativeLayout_title;
	private ImageView mRightBtn;
	/**
	 * True while the right button shows the cancel image; switching ordering or a deletion or
	 * type-change broadcast resets it.
	 */
	private boolean isEditPhoto = false;
	private boolean isRegFilter = false;
	/**
	 * Index of the ordering on screen; 0 at start matches the time fragment placed by initData.
	 */
	public int mLastPosition = 0;
	private Fragment mLastFragment;
	/**
	 * Photo count from the last broadcast; while it is 0 the edit button does nothing.
	 */
	private int mPhotosSize = 0;
	private SpinerPopWindowByFile<String> mSpinerPopWindow_edts;
	private int width;
	/**
	 * True while the device view has asked for the back button to be shown.
	 */
	private boolean isShow = false;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_buttom_file, container,
				false);
		mLeftBtn = (ImageView) view.findViewById(R.id.iv_left_back);
		mRightBtn = (ImageView) view.findViewById(R.id.iv_right_back);
		mTitle = (TextView) view.findViewById(R.id.tv_top_title);
		relativeLayout_title = (RelativeLayout) view
				.findViewById(R.id.relativeLayout_title);
		return view;
	}

	@Override
	protected void initData() {
		mLeftBtn.setBackgroundResource(R.drawable.top_back_left_selector);
		mLeftBtn.setVisibility(View.GONE);
		mRightBtn.setBackgroundResource(R.drawable.images_edit_selector);
		mTitle.setText(getString(R.string.order_by_time));
		setTextImage_edts(R.drawable.unfold);
		setUpListener();
		// The first child is placed with replace under TAGS[0], so later lookups by tag find it.
		mLastFragment = new FileManagerByTimesFragment();
		FragmentManager manager = ((MainActivity) mActivity)
				.getSupportFragmentManager();
		FragmentTransaction tx = manager.beginTransaction();
		tx.replace(R.id.content_frame_layout_file, mLastFragment, TAGS[0]);
		tx.commit();
		// Registered here and unregistered in onDestroy, guarded by isRegFilter so it is
		// unregistered only once.
		regFilter();
		// Popup width read once from a dimension resource and applied each time the popup opens.
		width = (int) getResources().getDimension(R.dimen.default_120_dip);
		initSpiner();
	}

	private void setUpListener() {
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
		mTitle.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (DoubleClickAble.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.iv_left_back:
			// Back hides itself and broadcasts a request for the device fragment's title menu.
			if (isShow) {
				mLeftBtn.setVisibility(View.GONE);
				setTitleMenu();
				isShow = false;
			}
			break;
		case R.id.iv_right_back:
			if (mPhotosSize == 0) {
				return;
			}
			// In the device view (position 2) editing is only allowed while the back button is
			// shown.
			if (!isShow && mLastPosition == 2) {
				return;
			}
			if (isEditPhoto) {
				isEditPhoto = false;
				mRightBtn.setBackgroundResource(R.drawable.images_edit_selector);
			} else {
				isEditPhoto = true;
				mRightBtn.setBackgroundResource(R.drawable.image_cancel);
			}
			// The new edit state is sent as "isEditPhoto" so the listening child can switch its
			// selection mode.
			Intent intentTofile = new Intent();
			intentTofile
					.setAction("FileManagerByTimesFragment_SET_IMAFE_CHECKED_SUCCESS");
			intentTofile.putExtra("isEditPhoto", isEditPhoto);
			MyApplication.app.sendBroadcast(intentTofile);
			break;
		default:
			break;
		}
	}

	public void regFilter() {
		isRegFilter = true;
		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("FileManagerByTimesFragment_SET_IMAFE_DELETED_SUCCESS");
		intentFilter
				.addAction("FileManagerByTimesFragment_GET_IMAFE_TOTAL_SUCCESS");
		intentFilter
				.addAction("FileManagerByDeviceFragment_SET_TITLE_BACK_SUCCESS");
		intentFilter
				.addAction("FileManagerByTypeFragment_SET_TYPE_CHANGE_SUCCESS");
		getActivity().registerReceiver(receiver, intentFilter);
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action
					.equals("FileManagerByTimesFragment_SET_IMAFE_DELETED_SUCCESS")) {
				isEditPhoto = false;
				mRightBtn.setBackgroundResource(R.drawable.images_edit_selector);
				// After a deletion, edit mode ends and the count becomes the remaining total,
				// which may be 0.
				mPhotosSize = intent.getIntExtra("mPhotosSize", 0);
			} else if (action
					.equals("FileManagerByTimesFragment_GET_IMAFE_TOTAL_SUCCESS")) {
				mPhotosSize = intent.getIntExtra("mPhotosSize", 0);
			} else if (action
					.equals("FileManagerByDeviceFragment_SET_TITLE_BACK_SUCCESS")) {
				isShow = intent.getBooleanExtra("isShow", false);
				if (isShow) {
					mLeftBtn.setVisibility(View.VISIBLE);
				} else {
					mLeftBtn.setVisibility(View.GONE);
				}
			}else if (action.equals("FileManagerByTypeFragment_SET_TYPE_CHANGE_SUCCESS")) {
				isEditPhoto = false;
				mRightBtn.setBackgroundResource(R.drawable.images_edit_selector);
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (isRegFilter) {
			isRegFilter = false;
			getActivity().unregisterReceiver(receiver);
		}
	}

	/**
	 * Shows the child at position and hides the previous one. Example: picking position 1 for the
	 * first time finds nothing under TAGS[1], so a new type fragment is added while the time
	 * fragment is hidden; picking it again later only shows it.
	 */
	public void switchItem(int position) {
		mLastPosition = position;
		FragmentManager supportFragmentManager = ((MainActivity) mActivity)
				.getSupportFragmentManager();
		FragmentTransaction transaction = supportFragmentManager
				.beginTransaction();
		Fragment be = supportFragmentManager.findFragmentByTag(TAGS[position]);
		if (be == null) {
			switch (position) {
			case 0:
				be = new FileManagerByTimesFragment();
				break;
			case 1:
				be = new FileManagerByTypeFragment();
				break;
			case 2:
				be = new FileManagerByDeviceFragment();
				break;
			default:
				break;
			}
			if (!be.isAdded())
				transaction.hide(mLastFragment)
						.add(R.id.content_frame_layout_file, be, TAGS[position])
						.commit();
		} else {
			if (be.isAdded()) {
				transaction.hide(mLastFragment).show(be)
						.commitAllowingStateLoss();
			}
		}
		// Kept so the next switch knows which child to hide.
		mLastFragment = be;
		// Switching leaves edit mode, so the new child does not open with the cancel image.
		if (isEditPhoto) {
			isEditPhoto = false;
			mRightBtn.setBackgroundResource(R.drawable.images_edit_selector);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	private List<String> edts_list;
	// 初始化下拉单项框
	private AdapterView.OnItemClickListener itemClickListener_edts = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			mSpinerPopWindow_edts.dismiss();
			// Picking the entry already shown only closes the popup.
			if (position == mLastPosition){
				return;
			}
			mTitle.setText(edts_list.get(position));
			switchItem(position);
		}
	};

    @Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Each time this fragment becomes visible again it goes back to the time ordering and its
		// title.
		if (!hidden) {
			switchItem(0);
			mTitle.setText(edts_list.get(0));
		}
	}

	private void initSpiner() {
		String[] edts_arr = { getString(R.string.order_by_time),
				getString(R.string.order_by_type),
				getString(R.string.order_by_device) };
		edts_list = new ArrayList<String>(3);
		Collections.addAll(edts_list, edts_arr);
		mTitle.setOnClickListener(clickListener);
		mSpinerPopWindow_edts = new SpinerPopWindowByFile<String>(getActivity(), edts_list, itemClickListener_edts);
		mSpinerPopWindow_edts.setOnDismissListener(dismissListener_edts);
	}

	// 初始化下拉单项框

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.tv_top_title) {
				mSpinerPopWindow_edts.setWidth(width);
				mSpinerPopWindow_edts
						.showAsDropDown(mTitle, 0, (relativeLayout_title.getHeight() - mTitle.getHeight()) / 2 + 5);
				// The arrow switches to the fold image while the popup is open; the dismiss
				// listener switches it back.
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
	 * 改变箭头状态
	 * 
	 * @param resId
	 *            drawable的id
	 */
	private void setTextImage_edts(int resId) {
		Drawable drawable = ContextCompat.getDrawable(getActivity(), resId);
		int h = drawable.getMinimumHeight();
		int w = drawable.getMinimumWidth();
		// Draws the arrow at 1.5 times its minimum size in integer math: a 20×16 drawable gets
		// bounds of 30×24.
		drawable.setBounds(0, 0, w + w / 2, h + h / 2);
		mTitle.setCompoundDrawables(null, null, drawable, null);
	}
	/**
	 * Static because it only sends a broadcast through the application object.
	 */
	private static void setTitleMenu(){
		Intent intentTofile = new Intent();
		intentTofile.setAction("FileManagerByDeviceFragment_SET_TITLE_MENU_SUCCESS");
		MyApplication.app.sendBroadcast(intentTofile);
	}
}
