/*
 * Shows and saves the motion-detection settings of one device channel: the on/off switch, the
 * weekly time grid and a 16 by 12 grid of detection cells. sendCmd asks for the Motion settings,
 * and handleMotion then asks for the region list and fills the form. The region reply is parsed
 * into mRegions and turned into cells in dateSet, which the area dialog edits. Saving writes the
 * time grid back into move, sends the Motion settings, and sends the regions only once that first
 * reply succeeds. move, mRegions and dateSet are shared across these steps, so the region steps
 * need a region list to have been loaded first.
 */
package com.velleno.rasa.fragment.regional;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.velleno.rasa.R;
import com.velleno.rasa.cmd.CmdPictures;
import com.velleno.rasa.model.xmlconfig.DEV_CAP;
import com.velleno.rasa.model.xmlconfig.MOVE_REGIONSV2;
import com.velleno.rasa.model.xmlconfig.PutXMLString;
import com.velleno.rasa.model.xmlconfig.RESPONSESTATUS;
import com.velleno.rasa.utils.DeviceUtils;
import com.velleno.rasa.utils.LogUtils;
import com.velleno.rasa.utils.XmlUtils;
import com.velleno.rasa.view.CustomDialog;
import com.velleno.rasa.view.CustomNewRectView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RegionalProtectionMotionFragment extends RegionalProtectionMultichannelFragment {
    /**
     * Selected detection cells as (column, row) pairs, with columns 0 to 15 and rows 0 to 11; it
     * is filled from mRegions and replaced when the area dialog is confirmed.
     */
    protected Set<CustomNewRectView.XYLocation> dateSet = new HashSet<>();
    /**
     * Last region list parsed from the device; it stays null until a region reply parses, and save
     * then reports failure instead of sending regions.
     */
    protected MOVE_REGIONSV2 mRegions;
    /**
     * Grid view inside the area dialog that is open now; it is set again each time the dialog is
     * built.
     */
    protected CustomNewRectView rectView;

    /**
     * The parent handles the reply first; only replies tagged "MotionRegionListV2", the tag used
     * in handleMotion, are read here, and a reply that does not parse leaves the old mRegions and
     * dateSet as they were.
     */
    @Override
    protected void handleReceiver(String response, String xml) {
        super.handleReceiver(response, xml);
        if (TextUtils.equals(response, "MotionRegionListV2")) {
            mRegions = XmlUtils.parseMoveRegionsV2(xml);
            if(mRegions == null) {
                return;
            }
            handleMotionRegionListV2();
        }
    }

    /**
     * The device capability and channel travel in the argument bundle under the keys "cap" and
     * "curChannel".
     */
    public static RegionalProtectionMotionFragment newInstance(DEV_CAP cap, int channel) {
        LogUtils.e("rzk","RegionalProtectionMotionFragment newInstance()");
        RegionalProtectionMotionFragment fragment = new RegionalProtectionMotionFragment();
        Bundle args = new Bundle();
        args.putSerializable("cap", cap);
        args.putInt("curChannel", channel);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The reply comes back tagged "Motion".
     */
    @Override
    protected void sendCmd() {
        LogUtils.e("rzk","RegionalProtectionMotionFragment sendCmd() mCurChannel: " + mCurChannel);
        CmdPictures.getMotion(mDeviceInfo.getDid(), mCurChannel, "Motion");
    }

    /**
     * initProtectionTimeData must run before the XML is built, so edits in the time grid reach
     * move; the dialog shown here is closed in handleResponseStatus.
     */
    @Override
    protected void save() {
        showDialog();
        initProtectionTimeData();
        CmdPictures.putMotion(mDeviceInfo.getDid(), mCurChannel, PutXMLString.getAlarmMoveXml(move), "ResponseStatus");
    }

    @Override
    protected void handleResponseStatus(RESPONSESTATUS responsestatus) {
        // A URL that contains "Motion" but not "/Motion/RegionsV2" is the reply to the first step;
        // replies whose URL has neither are ignored.
        if(responsestatus.requestURL.contains("Motion") && !responsestatus.requestURL.contains("/Motion/RegionsV2")) {
            // Saving takes two steps. The regions are sent only after the Motion settings are
            // accepted with status "0". The progress dialog stays up until the second reply, or
            // until the first one fails or no regions have been loaded.
            if("0".equals(responsestatus.statusCode) && mRegions != null) {
                // Rebuilds the row strings in mRegions from dateSet so the dialog's selection is
                // what gets sent.
                set2String();
                CmdPictures.putMotionRegionsV2(mDeviceInfo.getDid(), mCurChannel,
                        PutXMLString.getMove_RegionsXml(mRegions), "ResponseStatus");
            }else {
                dismissDialog();
                showToast(R.string.save_failed);
            }
        }else if(responsestatus.requestURL.contains("/Motion/RegionsV2")){
            dismissDialog();
            if("0".equals(responsestatus.statusCode)) {
                showToast(R.string.save_ok);
            }else {
                showToast(R.string.save_failed);
            }
        }
    }

    /**
     * Puts the same timeData into all seven day blocks of move; it returns null both when move is
     * null and after copying.
     */
    public String map2String() {
        if (move == null) {
            return null;
        }
        move.timeBlock_0 = timeData;
        move.timeBlock_1 = timeData;
        move.timeBlock_2 = timeData;
        move.timeBlock_3 = timeData;
        move.timeBlock_4 = timeData;
        move.timeBlock_5 = timeData;
        move.timeBlock_6 = timeData;
        return null;
    }

    /**
     * The region list is requested only once the Motion settings are in move; initConfig itself
     * does nothing while cap or move is null.
     */
    @Override
    protected void handleMotion() {
        if (move != null) {
            CmdPictures.getMotionRegionsV2(mDeviceInfo.getDid(), mCurChannel, "MotionRegionListV2");
        }
        initConfig();
    }

    @Override
    protected void initConfig() {
        // The loading dialog is closed only once both the capability and the settings are present.
        if (cap != null && move != null) {
            showDefault(false);
            initDetection();
            initTrigger();
            initProtectionTime();
            dismissBaseDialog();
        }
    }

    /**
     * 初始化处理时间
     */
    @Override
    protected void initProtectionTime() {
        // Spinner position 0 means all day, and any other position shows the weekly grid; the
        // listener keeps move.allday in step with the choice.
        LogUtils.e("rzk","move.allday: " + move.allday);
        spProtectionTime.setSelection(move.allday ? 0 : 1);
        spProtectionTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                move.allday = arg2 == 0;
                showProtectionTimeWeek(!move.allday);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // The grid is rebuilt from scratch, so cells from an earlier load do not remain; keys 0 to
        // 6 hold the blocks of move in order, and getString2Map fills recordmap from each one.
        adapter.recordmap.clear();
        getMap.put(0, move.timeBlock_0);
        getMap.put(1, move.timeBlock_1);
        getMap.put(2, move.timeBlock_2);
        getMap.put(3, move.timeBlock_3);
        getMap.put(4, move.timeBlock_4);
        getMap.put(5, move.timeBlock_5);
        getMap.put(6, move.timeBlock_6);
        Iterator<Map.Entry<Integer, String>> it = getMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, String> entry = it.next();
            int key = entry.getKey();
            String timeblock = entry.getValue();
            getString2Map(key, timeblock);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void initProtectionTimeData() {
        // Grid cells are keyed by position, with eight columns per row; column 0 holds no day, and
        // columns 1 to 7 fill timeBlock_0 to timeBlock_6.
        List<RecordInfo> list0 = new ArrayList<>();
        List<RecordInfo> list1 = new ArrayList<>();
        List<RecordInfo> list2 = new ArrayList<>();
        List<RecordInfo> list3 = new ArrayList<>();
        List<RecordInfo> list4 = new ArrayList<>();
        List<RecordInfo> list5 = new ArrayList<>();
        List<RecordInfo> list6 = new ArrayList<>();

        Iterator<Map.Entry<Integer, String>> it = adapter.recordmap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, String> entry = it.next();
            int key = entry.getKey();
            // For example, key 9 gives 9 % 8 = 1, so that cell goes to list0 and ends up in
            // timeBlock_0, while key 16 gives column 0 and is skipped.
            int column = key % 8; // 列
            if (column == 1) {
                RecordInfo info0 = new RecordInfo();
                info0.position = key;
                info0.type = entry.getValue();
                list0.add(info0);
            } else if (column == 2) {
                RecordInfo info1 = new RecordInfo();
                info1.position = key;
                info1.type = entry.getValue();
                list1.add(info1);
            } else if (column == 3) {
                RecordInfo info2 = new RecordInfo();
                info2.position = key;
                info2.type = entry.getValue();
                list2.add(info2);
            } else if (column == 4) {
                RecordInfo info3 = new RecordInfo();
                info3.position = key;
                info3.type = entry.getValue();
                list3.add(info3);
            } else if (column == 5) {
                RecordInfo info4 = new RecordInfo();
                info4.position = key;
                info4.type = entry.getValue();
                list4.add(info4);
            } else if (column == 6) {
                RecordInfo info5 = new RecordInfo();
                info5.position = key;
                info5.type = entry.getValue();
                list5.add(info5);
            } else if (column == 7) {
                RecordInfo info6 = new RecordInfo();
                info6.position = key;
                info6.type = entry.getValue();
                list6.add(info6);
            }
        }

        // Each day's cells are put in RecordInfo's natural order before list2String turns them
        // into that day's block string.
        Collections.sort(list0);
        Collections.sort(list1);
        Collections.sort(list2);
        Collections.sort(list3);
        Collections.sort(list4);
        Collections.sort(list5);
        Collections.sort(list6);
        move.timeBlock_0 = list2String(list0);
        move.timeBlock_1 = list2String(list1);
        move.timeBlock_2 = list2String(list2);
        move.timeBlock_3 = list2String(list3);
        move.timeBlock_4 = list2String(list4);
        move.timeBlock_5 = list2String(list5);
        move.timeBlock_6 = list2String(list6);
    }

    /**
     * 动态侦测开关
     */
    @Override
    protected void showDetectionSwitch() {
        // This form hides human detection; the switch writes straight into move.enable, so a
        // change is only kept when save sends move.
        llHumanDetection.setVisibility(View.GONE);//人型检测
        swMotionDetection.setChecked(move.enable);
        swMotionDetection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                move.enable = isChecked;
            }
        });
    }

    /**
     * 初始化触发方式
     */
    @Override
    protected void initTrigger() {
        // The trigger section is hidden for motion detection.
        llTrigger.setVisibility(View.GONE);
    }

    /**动态侦测*/
    protected void handleMotionRegionListV2(){
        // Turns the region strings just parsed into cells in dateSet.
        string2Set();
    }

    @Override
    protected void clickRegional() {
        showAreaDialog();
    }

    /**
     * Live video of the channel plays behind the grid while the dialog is open, and it is closed
     * both on confirm and on cancel by back press or outside touch.
     */
    private  void showAreaDialog() {
        final CustomDialog dialog = new CustomDialog(mActivity, R.style.CommonDialogStyle, R.layout.dialog_move_area);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();

        rectView = dialog.findViewById(R.id.dialog_move_view);
        // The grid starts from the current selection in dateSet.
        rectView.setDateSet(dateSet);
        final Monitor monitor = dialog.findViewById(R.id.dialog_move_monitor);
        monitor.setDID(mDeviceInfo.getDid());
        DeviceUtils.startPlay(monitor, mCurChannel);
        TextView tvClear = dialog.findViewById(R.id.dialog_move_clear);
        TextView tvAll = dialog.findViewById(R.id.dialog_move_all);
        TextView tvSure = dialog.findViewById(R.id.dialog_move_sure);
        tvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rectView.clearSet();
            }
        });
        tvAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rectView.putAllSet();
            }
        });
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirm button is the only handler here that copies the grid's selection
                // back into dateSet; clear and select-all change only the view.
                dateSet.clear();
                dateSet.addAll(rectView.getDateSet());
                DeviceUtils.closeSingleVideo(monitor, mDeviceInfo.getChannelSize(), mDeviceInfo.isOpenMask());
                dialog.dismiss();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                DeviceUtils.closeSingleVideo(monitor, mDeviceInfo.getChannelSize(), mDeviceInfo.isOpenMask());
            }
        });
    }

    private void string2Set() {
        // dateSet is cleared here, so cells from an earlier load do not stay selected alongside
        // the new ones.
        dateSet.clear();
        // Row i comes from RegionX_i, and each character j that equals "1" marks cell (j, i); for
        // example, RegionX_2 = "0110000000000000" adds (1, 2) and (2, 2). A character that is not
        // a digit makes parseInt throw.
        for (int i = 0; i < 12; i++) {
            String date = "";
            if(i == 0) date = mRegions.RegionX_0;
            else if(i == 1) date = mRegions.RegionX_1;
            else if(i == 2) date = mRegions.RegionX_2;
            else if(i == 3) date = mRegions.RegionX_3;
            else if(i == 4) date = mRegions.RegionX_4;
            else if(i == 5) date = mRegions.RegionX_5;
            else if(i == 6) date = mRegions.RegionX_6;
            else if(i == 7) date = mRegions.RegionX_7;
            else if(i == 8) date = mRegions.RegionX_8;
            else if(i == 9) date = mRegions.RegionX_9;
            else if(i == 10) date = mRegions.RegionX_10;
            else if(i == 11) date = mRegions.RegionX_11;

            for (int j = 0; j < date.length(); j++) {
                if (1 == Integer.parseInt(date.charAt(j) + "")) {
                    dateSet.add(new CustomNewRectView.XYLocation(j, i));
                }
            }
        }
    }

    /**
     * Each row string is reset to sixteen zeros, so cells removed in the dialog are cleared before
     * the selected ones are set.
     */
    private void set2String() {
        mRegions.RegionX_0 = "0000000000000000";
        mRegions.RegionX_1 = "0000000000000000";
        mRegions.RegionX_2 = "0000000000000000";
        mRegions.RegionX_3 = "0000000000000000";
        mRegions.RegionX_4 = "0000000000000000";
        mRegions.RegionX_5 = "0000000000000000";
        mRegions.RegionX_6 = "0000000000000000";
        mRegions.RegionX_7 = "0000000000000000";
        mRegions.RegionX_8 = "0000000000000000";
        mRegions.RegionX_9 = "0000000000000000";
        mRegions.RegionX_10 = "0000000000000000";
        mRegions.RegionX_11 = "0000000000000000";

        // With no cells selected, all twelve rows are sent as zeros.
        if (dateSet.size() == 0) return;

        // Each cell sets one character in the row named by indexY; a row outside 0 to 11 is
        // skipped.
        for (CustomNewRectView.XYLocation location : dateSet) {
            if(location.indexY == 0) {
                mRegions.RegionX_0 = handleStringByIndex(mRegions.RegionX_0, location.indexX);
            }else if(location.indexY == 1) {
                mRegions.RegionX_1 = handleStringByIndex(mRegions.RegionX_1, location.indexX);
            }else if(location.indexY == 2) {
                mRegions.RegionX_2 = handleStringByIndex(mRegions.RegionX_2, location.indexX);
            }else if(location.indexY == 3) {
                mRegions.RegionX_3 = handleStringByIndex(mRegions.RegionX_3, location.indexX);
            }else if(location.indexY == 4) {
                mRegions.RegionX_4 = handleStringByIndex(mRegions.RegionX_4, location.indexX);
            }else if(location.indexY == 5) {
                mRegions.RegionX_5 = handleStringByIndex(mRegions.RegionX_5, location.indexX);
            }else if(location.indexY == 6) {
                mRegions.RegionX_6 = handleStringByIndex(mRegions.RegionX_6, location.indexX);
            }else if(location.indexY == 7) {
                mRegions.RegionX_7 = handleStringByIndex(mRegions.RegionX_7, location.indexX);
            }else if(location.indexY == 8) {
                mRegions.RegionX_8 = handleStringByIndex(mRegions.RegionX_8, location.indexX);
            }else if(location.indexY == 9) {
                mRegions.RegionX_9 = handleStringByIndex(mRegions.RegionX_9, location.indexX);
            }else if(location.indexY == 10) {
                mRegions.RegionX_10 = handleStringByIndex(mRegions.RegionX_10, location.indexX);
            }else if(location.indexY == 11) {
                mRegions.RegionX_11 = handleStringByIndex(mRegions.RegionX_11, location.indexX);
            }
        }
    }

    /**
     * Returns value with the character at index set to "1"; value must be 16 characters long and
     * index between 0 and 15. For example, index 3 on sixteen zeros gives "0001000000000000".
     */
    private String handleStringByIndex(String value,int index) {
        if(index == 0) {
            return "1" + value.substring(1, 16) ;
        }else if(index == 15) {
            return value.substring(0, 15) + "1";
        }else {
            return value.substring(0,index) + "1" + value.substring(index + 1, 16);
        }
    }
}
