/*
 * Lets the user edit and save one device channel's person-detection and motion-detection settings,
 * including a drawn detection area and a weekly schedule. sendCmd asks for the people, motion and
 * polygon configurations. Once motion settings exist, handleMotion also requests the V2 motion
 * grid, which handleReceiver parses into mRegions. Rectangles drawn over live video in the area
 * dialog become both people regions, scaled to a 703 by 575 space, and a 16 by 12 cell motion
 * grid. save copies the people schedule into the motion settings, then sends the polygon, motion,
 * motion-grid and people requests. Only the people reply closes the progress dialog and shows the
 * result.
 */
package com.velleno.rasa.fragment.regional;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.velleno.rasa.R;
import com.velleno.rasa.cmd.CmdAlarm;
import com.velleno.rasa.cmd.CmdPictures;
import com.velleno.rasa.model.xmlconfig.DEV_CAP;
import com.velleno.rasa.model.xmlconfig.MOVE_REGIONSV2;
import com.velleno.rasa.model.xmlconfig.PEOPLE;
import com.velleno.rasa.model.xmlconfig.PutXMLString;
import com.velleno.rasa.model.xmlconfig.RESPONSESTATUS;
import com.velleno.rasa.utils.DeviceUtils;
import com.velleno.rasa.utils.LogUtils;
import com.velleno.rasa.utils.XmlUtils;
import com.velleno.rasa.view.CustomDialog;
import com.velleno.rasa.view.CustomRectView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RegionalProtectionPeopleFragment extends RegionalProtectionMultichannelFragment {
    /**
     * Motion grid parsed from the MotionRegionListV2 reply. It is null until that reply arrives,
     * and while it is null, confirming the area dialog leaves the grid untouched.
     */
    protected MOVE_REGIONSV2 mRegions;
    protected CustomRectView peopleRect;
    /**
     * Rectangles in peopleRect's own pixel coordinates. They are refilled when stored regions are
     * drawn and when the dialog is confirmed, and they feed both the people regions and the motion
     * grid.
     */
    protected List<CustomRectView.MyRect> listData = new ArrayList<>();

    /**
     * Twelve rows of sixteen '0' or '1' characters, rebuilt on every grid conversion and read by
     * setMotionRegion.
     */
    private List<String> regionValueList;
    /**
     * Packs the capabilities and channel into the arguments under the keys "cap" and "curChannel".
     */
    public static RegionalProtectionPeopleFragment newInstance(DEV_CAP cap, int curchannel) {
        RegionalProtectionPeopleFragment fragment = new RegionalProtectionPeopleFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("cap",cap);
        bundle.putInt("curChannel",curchannel);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void sendCmd() {
        // The last argument tags each request. The motion-grid reply is recognised by its tag in
        // handleReceiver.
        CmdPictures.getPeopleDetect(mDeviceInfo.getDid(),mCurChannel,"PeopleDetect");
        CmdPictures.getMotion(mDeviceInfo.getDid(), mCurChannel, "Motion");
        CmdAlarm.getPolygonConfig(mDeviceInfo.getDid(),mCurChannel,"PolygonConfig");
    }

    @Override
    protected void handleMotion() {
        // The grid is requested only when motion settings are present. initConfig is called either
        // way but does nothing until all of its inputs are set.
        if(move != null){
            CmdPictures.getMotionRegionsV2(mDeviceInfo.getDid(), mCurChannel, "MotionRegionListV2");
        }
        initConfig();
    }
    @Override
    protected void handleReceiver(String response, String text) {
        super.handleReceiver(response, text);
        // The base class handles every reply first; only the grid reply is parsed here.
        if(TextUtils.equals(response, "MotionRegionListV2")){
            mRegions = XmlUtils.parseMoveRegionsV2(text);
        }
    }

    @Override
    protected void initConfig() {
        // mRegions is not part of this check, so the screen can be shown before the grid reply
        // arrives. Area edits made in that window update only the people regions.
        if(cap!= null && people != null && move != null && mPolygonConfig!= null){
            showDefault(false);
            initDetection();
            initTrigger();
            initProtectionTime();
            dismissBaseDialog();
        }
    }

    @Override
    protected void showDetectionSwitch() {
        llHumanDetection.setVisibility(View.VISIBLE);
        llMotionDetection.setVisibility(View.VISIBLE);

        // Both switches write straight into the loaded config objects; nothing reaches the device
        // until save.
        swHumanDetection.setChecked(people.Enable);
        swHumanDetection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                people.Enable = b;
            }
        });

        swMotionDetection.setChecked(move.enable);
        swMotionDetection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                move.enable = b;
            }
        });
    }
    @Override
    protected void clickRegional() {
        showPeopleDialog();
    }

    private void showPeopleDialog() {
        CustomDialog dialog = new CustomDialog(mActivity, R.style.CommonDialogStyle, R.layout.dialog_people_area);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        // Rectangles are drawn in this view, which the dialog layout places with the live-video
        // monitor.
        peopleRect = (CustomRectView) dialog.findViewById(R.id.dialog_people_view);

        Monitor monitor = (Monitor) dialog.findViewById(R.id.dialog_move_monitor);
        monitor.setDID(mDeviceInfo.getDid());
        // Starts live video for the current channel so areas are drawn over the real picture; both
        // the confirm and cancel paths close it again.
        DeviceUtils.startPlay(monitor, mCurChannel);

        TextView clear = (TextView) dialog.findViewById(R.id.dialog_move_clear);
        TextView all = (TextView) dialog.findViewById(R.id.dialog_move_all);
        TextView sure = (TextView) dialog.findViewById(R.id.dialog_move_sure);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears only the view. listData and the configs keep their values until the
                // confirm button is pressed.
                peopleRect.clearList();
            }
        });
        all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One rectangle covering the whole view. For a 1080 by 720 view, setMotionRegion
                // turns it into columns 0 to 15 of rows 0 to 11, so all 192 grid cells are set.
                CustomRectView.MyRect rect = new CustomRectView.MyRect();
                rect.x0 = 0;
                rect.y0 = 0;
                rect.x1 = peopleRect.getWidth();
                rect.y1 = peopleRect.getHeight();
                List<CustomRectView.MyRect> list = new ArrayList<>();
                list.add(rect);
                peopleRect.setList(list);
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the view's rectangles, then converts them using the view's current size,
                // which must be nonzero for the grid step to run.
                listData.clear();
                listData.addAll(peopleRect.getList());
                getDataByList(peopleRect.getWidth(), peopleRect.getHeight());
                DeviceUtils.closeSingleVideo(monitor, mDeviceInfo.getChannelSize(), mDeviceInfo.isOpenMask());
                dialog.dismiss();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                DeviceUtils.closeSingleVideo(monitor, mDeviceInfo.getChannelSize(), mDeviceInfo.isOpenMask());
            }
        });
        // getListByData scales by peopleRect's current width and height. Posting it 500 ms after
        // show lets the dialog lay the view out first; before layout both sizes are 0 and every
        // rectangle would collapse to the origin.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getListByData(people, peopleRect);
            }
        }, 500);
    }

    /**
     * People regions are always cleared and the motion grid is always rebuilt, so with no
     * rectangles every motion cell is cleared.
     */
    private void getDataByList(int width, int height) {
        // Existing regions are dropped and renumbered, so IDs always run 1, 2, 3 in list order.
        people.regionList.clear();
        if (listData != null && listData.size() > 0) {
            for (int i = 0; i < listData.size(); i++) {
                CustomRectView.MyRect rect = listData.get(i);
                PEOPLE.Region region = new PEOPLE.Region();
                region.ID = "" + (i + 1);
                // Scales view pixels to the 703 by 575 space and truncates. With a view width of
                // 1080 and x0 = 540, the result is 540 / 1080 * 703 = 351.5, stored as "351".
                region.TopLeftX = String.valueOf((int) ((float) rect.x0 / peopleRect.getWidth() * 703));
                region.TopLeftY = String.valueOf((int) ((float) rect.y0 / peopleRect.getHeight() * 575));
                region.BottomRightX = String.valueOf((int) ((float) rect.x1 / peopleRect.getWidth() * 703));
                region.BottomRightY = String.valueOf((int) ((float) rect.y1 / peopleRect.getHeight() * 575));
                people.regionList.add(region);
            }
        }
        convertRegionsToMotionData(width, height);
    }
    /**
     * Builds 12 rows of 16 '0' characters, one string per grid row with the character index as
     * column. Every rectangle is ORed in before the rows are copied to mRegions. Nothing is done
     * until the MotionRegionListV2 reply has been parsed into mRegions.
     */
    private void convertRegionsToMotionData(int width, int height){
        if (mRegions == null) {
            return;
        }
        // A new list on each call, so a grid built by an earlier confirm is never merged in.
        regionValueList = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            regionValueList.add("0000000000000000");
        }
        for (int i = 0; i < listData.size(); i++) {
            CustomRectView.MyRect rect = listData.get(i);
            setMotionRegion(rect ,width, height);
        }
        // Row i of the list becomes field RegionX_i; rows 0 to 11 are all written.
        for (int i = 0; i < regionValueList.size(); i++) {
            switch (i) {
                case 0:
                    mRegions.RegionX_0 = regionValueList.get(i);
                    break;
                case 1:
                    mRegions.RegionX_1 = regionValueList.get(i);
                    break;
                case 2:
                    mRegions.RegionX_2 = regionValueList.get(i);
                    break;
                case 3:
                    mRegions.RegionX_3 = regionValueList.get(i);
                    break;
                case 4:
                    mRegions.RegionX_4 = regionValueList.get(i);
                    break;
                case 5:
                    mRegions.RegionX_5 = regionValueList.get(i);
                    break;
                case 6:
                    mRegions.RegionX_6 = regionValueList.get(i);
                    break;
                case 7:
                    mRegions.RegionX_7 = regionValueList.get(i);
                    break;
                case 8:
                    mRegions.RegionX_8 = regionValueList.get(i);
                    break;
                case 9:
                    mRegions.RegionX_9 = regionValueList.get(i);
                    break;
                case 10:
                    mRegions.RegionX_10 = regionValueList.get(i);
                    break;
                case 11:
                    mRegions.RegionX_11 = regionValueList.get(i);
                    break;
            }
        }
        LogUtils.e("rzk", "mRegions.RegionX_0 : " + mRegions.RegionX_0);
        LogUtils.e("rzk", "mRegions.RegionX_1 : " + mRegions.RegionX_1);
        LogUtils.e("rzk", "mRegions.RegionX_2 : " + mRegions.RegionX_2);
        LogUtils.e("rzk", "mRegions.RegionX_3 : " + mRegions.RegionX_3);
        LogUtils.e("rzk", "mRegions.RegionX_4 : " + mRegions.RegionX_4);
        LogUtils.e("rzk", "mRegions.RegionX_5 : " + mRegions.RegionX_5);
        LogUtils.e("rzk", "mRegions.RegionX_6 : " + mRegions.RegionX_6);
        LogUtils.e("rzk", "mRegions.RegionX_7 : " + mRegions.RegionX_7);
        LogUtils.e("rzk", "mRegions.RegionX_8 : " + mRegions.RegionX_8);
        LogUtils.e("rzk", "mRegions.RegionX_9 : " + mRegions.RegionX_9);
        LogUtils.e("rzk", "mRegions.RegionX_10: " + mRegions.RegionX_10);
        LogUtils.e("rzk", "mRegions.RegionX_11: " + mRegions.RegionX_11);
    }

    private void getListByData(PEOPLE people, CustomRectView peopleRect) {
        // A null or empty region list leaves listData and the view as they were.
        if (people.regionList != null && people.regionList.size() > 0) {
            listData.clear();
            for (int i = 0; i < people.regionList.size(); i++) {
                PEOPLE.Region region = people.regionList.get(i);
                CustomRectView.MyRect rect = new CustomRectView.MyRect();
                // Reverse of the scaling in getDataByList, truncated again. "351" with a view
                // width of 1080 gives 351 / 703 * 1080 = 539.2, stored as 539, so a round trip can
                // lose a pixel. Non-numeric strings make parseInt throw NumberFormatException.
                rect.x0 = (int) (Integer.parseInt(region.TopLeftX) / 703f * peopleRect.getWidth());
                rect.y0 = (int) (Integer.parseInt(region.TopLeftY) / 575f * peopleRect.getHeight());
                rect.x1 = (int) (Integer.parseInt(region.BottomRightX) / 703f * peopleRect.getWidth());
                rect.y1 = (int) (Integer.parseInt(region.BottomRightY) / 575f * peopleRect.getHeight());
                listData.add(rect);
            }
            peopleRect.setList(listData);
        }
    }

    @Override
    protected void initProtectionTime() {
        LogUtils.e("rzk", "people.Schedule_AllDay: " + people.Schedule_AllDay);
        // Spinner position 0 means all day and 1 means a weekly schedule. Any value other than
        // exactly "true" selects position 1.
        spProtectionTime.setSelection(TextUtils.equals(people.Schedule_AllDay, "true") ? 0 : 1);
        spProtectionTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Stores "true" or "false" as text; setMotionData later parses it back into a
                // boolean.
                people.Schedule_AllDay = String.valueOf(i == 0);
                showProtectionTimeWeek(i != 0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // The adapter's cell map is cleared and refilled by getString2Map from the seven day
        // blocks, keyed 0 to 6, before the grid is redrawn.
        adapter.recordmap.clear();
        getMap.put(0, people.Schedule_TimeBlock_0);
        getMap.put(1, people.Schedule_TimeBlock_1);
        getMap.put(2, people.Schedule_TimeBlock_2);
        getMap.put(3, people.Schedule_TimeBlock_3);
        getMap.put(4, people.Schedule_TimeBlock_4);
        getMap.put(5, people.Schedule_TimeBlock_5);
        getMap.put(6, people.Schedule_TimeBlock_6);
        Iterator iterator = getMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            getString2Map((int) entry.getKey(), (String) entry.getValue());
        }
        adapter.notifyDataSetChanged();
    }
    @Override
    public void initProtectionTimeData() {
        List<RecordInfo> weekList1 = new ArrayList<>();
        List<RecordInfo> weekList2 = new ArrayList<>();
        List<RecordInfo> weekList3 = new ArrayList<>();
        List<RecordInfo> weekList4 = new ArrayList<>();
        List<RecordInfo> weekList5 = new ArrayList<>();
        List<RecordInfo> weekList6 = new ArrayList<>();
        List<RecordInfo> weekList7 = new ArrayList<>();

        // Positions are grouped by weekday: column = position % 8 (column 0 holds no day)
        Iterator iterator = adapter.recordmap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            int position = (int) entry.getKey();
            int s = position % 8;
            if (s == 1) {
                RecordInfo recordInfo = new RecordInfo();
                recordInfo.position = position;
                recordInfo.type = (String) entry.getValue();
                weekList1.add(recordInfo);
            } else if (s == 2) {
                RecordInfo recordInfo = new RecordInfo();
                recordInfo.position = position;
                recordInfo.type = (String) entry.getValue();
                weekList2.add(recordInfo);
            } else if (s == 3) {
                RecordInfo recordInfo = new RecordInfo();
                recordInfo.position = position;
                recordInfo.type = (String) entry.getValue();
                weekList3.add(recordInfo);
            } else if (s == 4) {
                RecordInfo recordInfo = new RecordInfo();
                recordInfo.position = position;
                recordInfo.type = (String) entry.getValue();
                weekList4.add(recordInfo);
            } else if (s == 5) {
                RecordInfo recordInfo = new RecordInfo();
                recordInfo.position = position;
                recordInfo.type = (String) entry.getValue();
                weekList5.add(recordInfo);
            } else if (s == 6) {
                RecordInfo recordInfo = new RecordInfo();
                recordInfo.position = position;
                recordInfo.type = (String) entry.getValue();
                weekList6.add(recordInfo);
            } else if (s == 7) {
                RecordInfo recordInfo = new RecordInfo();
                recordInfo.position = position;
                recordInfo.type = (String) entry.getValue();
                weekList7.add(recordInfo);
            }
        }

        // Each day is sorted by RecordInfo's own ordering before list2String joins it into a block
        // string.
        Collections.sort(weekList1);
        Collections.sort(weekList2);
        Collections.sort(weekList3);
        Collections.sort(weekList4);
        Collections.sort(weekList5);
        Collections.sort(weekList6);
        Collections.sort(weekList7);

        // Column n fills block n - 1. For example, position 9 gives 9 % 8 = 1, so weekList1 and
        // then Schedule_TimeBlock_0, while position 16 gives 0 and is dropped.
        people.Schedule_TimeBlock_0 = list2String(weekList1);
        people.Schedule_TimeBlock_1 = list2String(weekList2);
        people.Schedule_TimeBlock_2 = list2String(weekList3);
        people.Schedule_TimeBlock_3 = list2String(weekList4);
        people.Schedule_TimeBlock_4 = list2String(weekList5);
        people.Schedule_TimeBlock_5 = list2String(weekList6);
        people.Schedule_TimeBlock_6 = list2String(weekList7);

    }

    @Override
    protected void save() {
        // Order matters. The schedule grid must be written into people before setMotionData copies
        // it to move, and the flags must be copied before the polygon config is sent.
        showDialog();
        initProtectionTimeData();
        setPolygonConfigData();
        savePolygonConfig();
        setMotionData();
        saveMotion();
        savePeople();
    }

    @Override
    protected void handleResponseStatus(RESPONSESTATUS mResponseStatus) {
        // Only the reply to the people request closes the dialog, since it is sent last. Other
        // status replies are ignored here, and a statusCode of "0" means success.
        if(mResponseStatus.requestURL.contains("PeopleDetect")){
            dismissDialog();
            if("0".equals(mResponseStatus.statusCode)){
                showToast(R.string.save_ok);
            }else{
                showToast(R.string.save_failed);
            }
        }
    }

    private void setPolygonConfigData(){
        if (mPolygonConfig != null && move != null && people != null) {
            // The polygon config carries the two switch states, so it reflects the latest edits
            // only because this runs before savePolygonConfig.
            mPolygonConfig.PolygonUseful.UseForMotionDetect = move.enable;
            mPolygonConfig.PolygonUseful.UseForPeopleDetect = people.Enable;
        }
    }

    @Override
    protected void saveMotion() {
        super.saveMotion();
        LogUtils.e("rzk", "PutXMLString.getMove_RegionsXml(mRegions): " + PutXMLString.getMove_RegionsXml(mRegions));
        // Sends the 16 by 12 grid from mRegions after the base class has saved the rest of the
        // motion settings.
        CmdPictures.putMotionRegionsV2(mDeviceInfo.getDid(), mCurChannel, PutXMLString.getMove_RegionsXml(mRegions), "ResponseStatus");
    }

    @Override
    protected void setMotionData() {
        if (people != null && move != null) {
            // Boolean.valueOf is true only for "true" in any letter case; null or any other text
            // gives false. The people schedule blocks are copied as they are, so motion uses the
            // same weekly schedule.
            move.allday = Boolean.valueOf(people.Schedule_AllDay);
            move.timeBlock_0 = people.Schedule_TimeBlock_0;
            move.timeBlock_1 = people.Schedule_TimeBlock_1;
            move.timeBlock_2 = people.Schedule_TimeBlock_2;
            move.timeBlock_3 = people.Schedule_TimeBlock_3;
            move.timeBlock_4 = people.Schedule_TimeBlock_4;
            move.timeBlock_5 = people.Schedule_TimeBlock_5;
            move.timeBlock_6 = people.Schedule_TimeBlock_6;
        }
    }

    // Maps a rectangle onto the 16 x 12 motion grid, marking covered cells with '1'
    private void setMotionRegion(CustomRectView.MyRect rect, int width, int height) {
        // A null rectangle or a zero width or height leaves the grid unchanged.
        if (rect != null && width != 0 && height != 0) {
            // Cell sizes are truncated. A 1080 by 720 view gives cells of 67 by 60 pixels.
            int widthUnit = width / 16;
            int heightUnit = height / 12;
            // Start column and row use floor division. With x0 = 100 and y0 = 130, these give
            // column 1 and row 2.
            int startMotionX = getStartValidValue(rect.x0, widthUnit);
            int startMotionY = getStartValidValue(rect.y0, heightUnit);
            // End column is exclusive: the ceiling of x1 divided by the cell width, clamped to 16.
            // With x1 = 400, (400 + 66) / 67 = 6, so columns 1 to 5 are set. A full-width x1 of
            // 1080 gives 17, which is clamped to 16.
            int endMotionX = Math.min((rect.x1 + widthUnit - 1) / widthUnit, 16);
            // End row is inclusive: the ceiling minus one. With y1 = 300, (300 + 59) / 60 - 1 = 4,
            // so rows 2 to 4 are set. It is not clamped here, but the loop never passes row 11.
            int endMotionY = (rect.y1 + heightUnit - 1) / heightUnit - 1;
            for (int i = 0; i < 12; i++) {
                if (i >= startMotionY && i <= endMotionY) {
                    String oldValue = regionValueList.get(i);
                    String newValue = getXValue(oldValue, startMotionX, endMotionX);
                    regionValueList.set(i, newValue);
                }
            }
        }
    }

    private int getStartValidValue(int value, int unit) {
        int result = value / unit;
        return result;
    }

    private int getEndValidValue(int value, int unit) {
        int result;
        if (value % unit == 0) {
            result = (value / unit) - 1;
            if (result < 0) {
                result = 0;
            }
        } else {
            result = (value / unit) + 1;
        }
        return result;
    }

    private static String getXValue(String value, int startIndex, int endIndex) {
        // Replaces characters startIndex to endIndex - 1 with '1' and keeps the rest, which is how
        // rectangles accumulate. The indexes must satisfy 0 <= startIndex <= endIndex <=
        // value.length(), or substring throws. For example, ("0000000000000000", 1, 6) gives
        // "0111110000000000".
        int length = endIndex - startIndex;
        StringBuilder temp = new StringBuilder();
        for (int i = 0; i < (length); i++) {
            temp.append(1);
        }
        String v = temp.toString();
        System.out.println("value: " + v);
        String newValue = value.substring(0, startIndex) + v + value.substring(endIndex);
        System.out.println("newValue: " + newValue);
        return newValue;
    }
}
