/*
 * Shows the system settings tab, opens the pages reached from it, and performs logout. initView
 * inflates the layout and looks up the views. initData uses those views, so it must run after
 * initView. initData wires every row to onClick, then reads the default SharedPreferences to fill
 * in the user name, avatar and new-version badge. The loginMode value stored by initData also
 * decides in onClick whether the user rows react at all. Logout updates the stored login flags,
 * tears down the session helpers, closes all activities and returns to LoginActivity.
 */
package com.velleno.rasa.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.gcd10000.global.FList;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.DeviceConfigActivity;
import com.velleno.rasa.activity.LoginActivity;
import com.velleno.rasa.activity.MyCollectionActivity;
import com.velleno.rasa.activity.WelcomeGuideActivity;
import com.velleno.rasa.helper.UserLogout;
import com.velleno.rasa.utils.ActivityCollector;
import com.velleno.rasa.utils.MarketUtil;
import com.velleno.rasa.utils.MediaManager;

import java.io.File;

public class FragmentSystem extends BaseFragment implements View.OnClickListener {

	/**
	 * Package passed to MarketUtil.toMarket so the store opens on this app's own listing.
	 */
	private static final String APP_PACKAGE = "com.velleno.rasa";
	private Button btnLogout;
	private RelativeLayout layoutSystem;
	private RelativeLayout layoutLocalset;
	private RelativeLayout layoutAbout;
	private RelativeLayout layout_gotoAppStore;
	private RelativeLayout layout_my_collection;
	private RelativeLayout layout_welcome_page;
	private TextView tvUser;
	/**
	 * Copy of the "cloud_local" preference read in initData; onClick lets the user rows open a
	 * page only when it equals "cloud".
	 */
	private String loginMode;
	/**
	 * Default preferences of the host activity, read in initData and edited again on logout.
	 */
	private SharedPreferences session;
	private ImageView ivIcon;
	/**
	 * Badge made visible only when the "isNewVersion" preference is true; initData never hides it,
	 * so it otherwise keeps its layout state.
	 */
	private TextView mtvNew;


	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
							Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_buttom_system, null);
		layout_gotoAppStore = (RelativeLayout) v.findViewById(R.id.layout_gotoAppStore);
		layout_my_collection = (RelativeLayout) v.findViewById(R.id.layout_my_collection);
		layout_welcome_page = (RelativeLayout) v.findViewById(R.id.layout_welcome_page);
		tvUser = (TextView) v.findViewById(R.id.system_user);
		layoutAbout = (RelativeLayout) v.findViewById(R.id.system_about);
		layoutLocalset = (RelativeLayout) v.findViewById(R.id.system_local_set);
		layoutSystem = (RelativeLayout) v.findViewById(R.id.layout_system_user);
		ivIcon = (ImageView) v.findViewById(R.id.dev_sys_user_icon);
		mtvNew = (TextView) v.findViewById(R.id.tv_new);
		// Each lookup depends on an id in frag_buttom_system; a missing id leaves the field null
		// and initData then fails when attaching listeners.
		btnLogout = (Button) v.findViewById(R.id.local_logout);
		
		return v;

	}

	/**
	 * Registers this fragment as the click listener for all clickable views, then adapts the user
	 * area to the stored login mode.
	 */
	@Override
	protected void initData() {
		layout_gotoAppStore.setOnClickListener(this);
		layout_my_collection.setOnClickListener(this);
		layout_welcome_page.setOnClickListener(this);

		layoutAbout.setOnClickListener(this);
		layoutSystem.setOnClickListener(this);
		layoutLocalset.setOnClickListener(this);
		btnLogout.setOnClickListener(this);
		ivIcon.setOnClickListener(this);
		tvUser.setOnClickListener(this);
		session = PreferenceManager.getDefaultSharedPreferences(mActivity);
		boolean isNewVersion = session.getBoolean("isNewVersion",false);
		if (isNewVersion){
			mtvNew.setVisibility(View.VISIBLE);
		}
		loginMode = session.getString("cloud_local", "");
		// "localLogin" and any unrecognised or empty mode are handled the same way: the user row
		// is hidden, the name is blanked and the logout button is shown; only "cloud" shows a
		// name.
		if ("localLogin".equals(loginMode)) {
			layoutSystem.setVisibility(View.GONE);
			tvUser.setText("");
			btnLogout.setVisibility(View.VISIBLE);
		} else if ("cloud".equals(loginMode)) {
			boolean isThirdLogin = session.getBoolean("thirdLogin",false);
			// Accounts logged in through a third party show "thirdName" instead of "username" and
			// may also show a cached avatar.
			if (!isThirdLogin){
				String user = session.getString("username", "");
				tvUser.setText(user);
			}else {
				String user = session.getString("thirdName", "");
				tvUser.setText(user);

				// The avatar is read from a fixed file under MediaManager's root path; when that
				// file does not exist, the icon keeps its layout image.
				String localPath = MediaManager.getRootPath(mActivity)+"/rasa/img/user_icon.jpg";
				File file = new File(localPath);
				if (file != null && file.exists()){
					Uri uri = Uri.fromFile(file);
					ivIcon.setImageURI(uri);
				}
			}

		} else {
			layoutSystem.setVisibility(View.GONE);
			tvUser.setText("");
			btnLogout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Dispatches on the clicked view's id; the three DeviceConfigActivity entries differ only in
	 * the "tag" extra (tag_user, tag_about, tag_local).
	 */
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.layout_gotoAppStore:
			MarketUtil.toMarket(getActivity(), APP_PACKAGE, null);
			break;
		case R.id.dev_sys_user_icon:
		case R.id.layout_system_user:
		case R.id.system_user:
			// Outside cloud mode, taps on the icon, the user row or the name do nothing.
			if (!"cloud".equals(loginMode)) {
				return;
			}
			intent = new Intent(mActivity, DeviceConfigActivity.class);
			intent.putExtra("tag", "tag_user");
			startActivity(intent);
			break;
		case R.id.layout_my_collection:
			startActivity(new Intent(mActivity, MyCollectionActivity.class));
			break;

		case R.id.layout_welcome_page:
			intent = new Intent(mActivity, WelcomeGuideActivity.class);
			intent.putExtra("is_goto_main", true);
			startActivity(intent);
			break;

		case R.id.system_about:
			intent = new Intent(mActivity, DeviceConfigActivity.class);
			intent.putExtra("tag", "tag_about");
			startActivity(intent);
			break;
		case R.id.system_local_set:
			intent = new Intent(mActivity, DeviceConfigActivity.class);
			intent.putExtra("tag", "tag_local");
			startActivity(intent);
			break;
		case R.id.local_logout:
			// Stored credentials are cleared only for third-party logins; both kinds of login lose
			// autoLogin and thirdLogin. commit() writes synchronously, so the flags are saved
			// before push unsubscription, FList clearing and logout run.
			SharedPreferences.Editor editor = session.edit();
			editor.putBoolean("autoLogin", false);
			boolean isThirdLogin = session.getBoolean("thirdLogin",false);
			if (isThirdLogin){
				editor.putString("password", "");
				editor.putString("username","");
			}
			editor.putBoolean("thirdLogin",false);
			editor.commit();
			new UserLogout(mActivity).unSubPush();
			FList.getInstance().clear();
			new UserLogout(mActivity).obsLogout();
			// Every tracked activity is closed first, so LoginActivity becomes the only screen
			// left.
			ActivityCollector.finishAll();
			startActivity(new Intent(getActivity(), LoginActivity.class));
			break;
		}

	}

}
