/*
 * Lets the user pick one of four app languages, each row carrying a check mark. The choice is kept
 * in default shared preferences under "language_selection" as 1 to 4, with 0 meaning nothing saved
 * yet. initView reads that value and resetIvs shows the matching mark, falling back to the system
 * locale when nothing is stored. Tapping a row asks for confirmation, then stores the choice
 * through LocalManageUtil, clears the FList device list and calls ActivityCollector.finishAll.
 */
package com.velleno.rasa.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welteren.gcd10000.global.FList;
import com.velleno.rasa.R;
import com.velleno.rasa.utils.ActivityCollector;
import com.velleno.rasa.utils.LocalManageUtil;

import java.util.Locale;

public class LanguageSelectionFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout layout1, layout2,layout3,layout4;
    private ImageView iv1, iv2,iv3,iv4;
    /**
     * Holds the 1-based stored value read in initView; 0 sends resetIvs to the locale branch.
     */
    private int curIndex = 0;
    private SharedPreferences session;
    /**
     * Check marks in row order; index i matches stored value i + 1.
     */
    private ImageView[] ivs;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_language_selection, container, false);
        layout1 = view.findViewById(R.id.dev_set_ptz_speed_1);
        layout2 = view.findViewById(R.id.dev_set_ptz_speed_2);
        layout3 = view.findViewById(R.id.dev_set_ptz_speed_3);
        layout4 = view.findViewById(R.id.dev_set_ptz_speed_4);

        iv1 = (ImageView) view.findViewById(R.id.dev_set_ptz_speed_1_iv);
        iv2 = (ImageView) view.findViewById(R.id.dev_set_ptz_speed_2_iv);
        iv3 = (ImageView) view.findViewById(R.id.dev_set_ptz_speed_3_iv);
        iv4 = (ImageView) view.findViewById(R.id.dev_set_ptz_speed_4_iv);
        // Built before resetIvs runs, because resetIvs indexes this array and uses session.
        ivs =new ImageView[]{iv1,iv2,iv3,iv4};
        session = PreferenceManager.getDefaultSharedPreferences(mActivity);
        // A stored value must stay within 0 to 4, since resetIvs uses value minus one as an index
        // into the four marks.
        curIndex = session.getInt("language_selection", 0);
        resetIvs(curIndex);
        return view;
    }

    @Override
    protected void initData() {
        registerListener();
    }

    private void registerListener() {
        layout1.setOnClickListener(this);
        layout2.setOnClickListener(this);
        layout3.setOnClickListener(this);
        layout4.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Rows map to 0-based indexes 0 to 3, and selectLanguage adds one before storing, so the
        // second row is saved as 2.
        switch (v.getId()) {
            case R.id.dev_set_ptz_speed_1:
                selectLanguage(0);
                break;
            case R.id.dev_set_ptz_speed_2:
                selectLanguage(1);
                break;
            case R.id.dev_set_ptz_speed_3:
                selectLanguage(2);
                break;
            case R.id.dev_set_ptz_speed_4:
                selectLanguage(3);
                break;
        }
    }

    /**
     * Nothing is saved unless the user confirms; cancel only closes the dialog.
     */
    private void selectLanguage(final int select){
        new AlertDialog.Builder(getActivity()).setTitle(R.string.app_name)
                .setIcon(android.R.drawable.ic_lock_power_off)
                .setMessage(getResources().getString(R.string.tip_system))
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Marks the row and writes select + 1 under the local key before
                                // LocalManageUtil.saveSelectLanguage receives the same number.
                                resetIvs(select + 1);
                                dialog.dismiss();
                                LocalManageUtil.saveSelectLanguage(getActivity(), select + 1);
                                // The device list is cleared and finishAll is called only after
                                // the choice has been stored.
                                FList.getInstance().clear();
                                ActivityCollector.finishAll();

                            }
                        }).setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        }).show();
    }

    /**
     * Hides all four marks, then shows one and saves the value with commit, which writes
     * synchronously. A positive value is taken as the choice: 3 shows ivs[2] and stores 3 again.
     */
    private void resetIvs(int curIndex) {
        for (int i=0;i<ivs.length;i++){
            ivs[i].setVisibility(View.GONE);
        }
        if(curIndex>0){
            ivs[curIndex-1].setVisibility(View.VISIBLE);
            session.edit().putInt("language_selection",curIndex).commit();
        } else{
            // No saved choice yet: derive it from the system locale
            Locale locale;
            // LocaleList exists only from API 24, and its first entry is the top preferred locale;
            // older releases use Locale.getDefault.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = LocaleList.getDefault().get(0);
            }else{
                locale = Locale.getDefault();
            }
            // Builds tags such as "zh-CN". When the country is empty the tag becomes "en-", which
            // falls through to the final else.
            String language = locale.getLanguage()+"-"+locale.getCountry();
            // zh-CN stores 1, zh-TW stores 2, fi-FI stores 4 and every other locale stores 3; in
            // each case the mark shown is the stored value minus one.
            if("zh-CN".equals(language)){
                ivs[0].setVisibility(View.VISIBLE);
                session.edit().putInt("language_selection",1).commit();
            }else if("fi-FI".equals(language)){
                ivs[3].setVisibility(View.VISIBLE);
                session.edit().putInt("language_selection",4).commit();
            }else if("zh-TW".equals(language)){
                ivs[1].setVisibility(View.VISIBLE);
                session.edit().putInt("language_selection",2).commit();
            }else{
                ivs[2].setVisibility(View.VISIBLE);
                session.edit().putInt("language_selection",3).commit();
            }
        }

    }

}
