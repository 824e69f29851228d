/*
 * Wraps DatabaseHelper with methods that read and write the device and alarm tables. Most methods
 * open a database from the helper, run one query or update, then close the cursor and database;
 * reads return lists of DeviceInfo or PushBean. Each new device gets an order_id of the current
 * maximum plus one, and lists come back highest order first. Alarm rows are push records keyed by
 * a device id: readed "1" counts as unread, the updates set it to 0, and addPushData trims old
 * rows once the table passes 1000.
 */
package com.velleno.rasa.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.model.PushBean;

import java.util.ArrayList;
import java.util.List;

public class DatabaseManager {
    public static final String TABLE_DEVICE = "device";
    public static final String TABLE_ALARM = "alarm";

    private DatabaseHelper mDbHelper;

    public DatabaseManager(Context context) {
        mDbHelper = new DatabaseHelper(context);
    }

    /**
     * Unlike the other methods, this one leaves closing the database to the caller.
     */
    public SQLiteDatabase getReadableDatabase() {
        return mDbHelper.getReadableDatabase();
    }

    public long addDevice(String dev_nickname, String dev_uid, String view_acc, String view_pwd) {
        // Computed before the writable database is opened: an empty table gives 0 + 1 = 1, and
        // with orders 1 to 4 present the new device gets 5.
        int index = getMaxIndex() + 1;
        long flg;
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("dev_nickname", dev_nickname);
        values.put("dev_uid", dev_uid);
        values.put("view_acc", view_acc);
        values.put("view_pwd", view_pwd);
        values.put(DatabaseHelper.COLUMN_ORDER_ID, index);
        // insertOrThrow returns the new _id or throws SQLException if the row cannot be inserted.
        flg = db.insertOrThrow(TABLE_DEVICE, null, values);
        db.close();
        return flg;
    }

    public void updateDeviceInfoByDBID(long dbid, String dev_uid, String dev_nickname, String view_acc, String view_pwd) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("dev_uid", dev_uid);
        values.put("dev_nickname", dev_nickname);
        values.put("view_acc", view_acc);
        values.put("view_pwd", view_pwd);
        // dbid goes into the where clause as a quoted literal; the INTEGER affinity of _id makes
        // '5' match row 5.
        db.update(TABLE_DEVICE, values, "_id = '" + dbid + "'", null);
        db.close();
    }

    public void removeDeviceByUID(String uid) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // Every row sharing the uid is deleted; String.valueOf turns a null uid into the text
        // "null", so only rows holding that literal text would match.
        db.delete(TABLE_DEVICE, "dev_uid = ?", new String[]{String.valueOf(uid)});
        db.close();
    }

    public List<DeviceInfo> getDeviceList() {
        List<DeviceInfo> lis = new ArrayList<>();
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        String[] columns = {"_id", "dev_nickname", "dev_uid",
                "view_acc", "view_pwd", DatabaseHelper.COLUMN_ORDER_ID};
        // Highest order_id first, which is the most recently added device unless updateOrderId has
        // reordered rows; LIMIT 9999 is carried inside the orderBy argument.
        Cursor cursor = db.query(TABLE_DEVICE, columns, null, null, null, null, DatabaseHelper.COLUMN_ORDER_ID + " desc" + " LIMIT 9999");
        while (cursor.moveToNext()) {
            long dbid = cursor.getLong(cursor.getColumnIndex("_id"));
            String nickname = cursor.getString(cursor.getColumnIndex("dev_nickname"));
            String uid = cursor.getString(cursor.getColumnIndex("dev_uid"));
            String view_acc = cursor.getString(cursor.getColumnIndex("view_acc"));
            String view_pwd = cursor.getString(cursor.getColumnIndex("view_pwd"));
            int order = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.COLUMN_ORDER_ID));
            DeviceInfo info = new DeviceInfo(dbid, uid, view_acc, view_pwd, nickname);
            info.orderId = order;
            lis.add(info);
        }
        cursor.close();
        db.close();
        return lis;
    }

    public void updateOrderId(long updateId, int newId) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Stored as text but converted by the column's INTEGER affinity; the row is chosen by _id,
        // not by its current order.
        values.put(DatabaseHelper.COLUMN_ORDER_ID, String.valueOf(newId));
        db.update(TABLE_DEVICE, values, "_id=?", new String[]{String.valueOf(updateId)});
    }

    /**
     * Reads the largest order_id by sorting descending and taking the first row; an empty table
     * returns 0.
     */
    private int getMaxIndex() {
        SQLiteDatabase mSqLiteDatabase = mDbHelper.getReadableDatabase();
        String[] columns = {DatabaseHelper.COLUMN_ORDER_ID};
        Cursor cursor = mSqLiteDatabase.query(TABLE_DEVICE, columns, null, null, null, null, DatabaseHelper.COLUMN_ORDER_ID + " desc LIMIT 9999");
        int index = 0;
        if (cursor.moveToFirst()) {
            index = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.COLUMN_ORDER_ID));
        }
        cursor.close();
        return index;
    }

    /**
     * Inserts one push record after trimming the table when getPushDataSize reports more than 1000
     * rows, and returns the new row id.
     */
    public long addPushData(String did, String channel, String time, String readed, String event, String url, String show) {
        long flag;
        int count = getPushDataSize();//最多存放1000个，当多于1000的时候清除
        // getPushDataSize returns 0 for up to 1000 rows, so this branch runs only from 1001 rows
        // on.
        if (count > 1000) {
            SQLiteDatabase database = mDbHelper.getWritableDatabase();
            // Gives one row per did with its record count, largest count first.
            Cursor cursor = database.rawQuery("select a.did, count(a.did) from alarm a group by did order by count(a.did) desc", null);
            while (cursor.moveToNext()) {
                String qdid = String.valueOf(cursor.getString(0));
                int lengthid = cursor.getInt(1);
                // Only a did holding more than 500 records is trimmed: at 1001 rows with counts
                // 700 and 301, only the first is.
                if (lengthid > 500) {
                    // removePushData closes the database, so fetch it again for every query
                    Cursor tc = mDbHelper.getWritableDatabase().query("alarm", new String[]{"_id"}, "did=?", new String[]{qdid}, null, null, null);
                    // From the before-first position, move(200) lands on index 199, the 200th row;
                    // the did has over 500 rows here, so that row exists.
                    tc.move(200);
                    int id = tc.getInt(0);
                    tc.close();
                    // Deletes that did's rows with _id from 0 up to id, so an id of 250 removes
                    // every row of that did numbered 250 or below.
                    removePushData(qdid, "0", "" + id);
                }
            }
            cursor.close();
        }
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("did", did);
        values.put("channel", channel);
        values.put("time", time);
        values.put("readed", readed);
        values.put("event", event);
        values.put("url", url);
        values.put("show", show);
        flag = db.insertOrThrow(TABLE_ALARM, null, values);
        db.close();
        return flag;
    }

    public void removePushData(String did, String startId, String endId) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.delete(TABLE_ALARM, "_id>=? and _id<=? and did=?", new String[]{startId, endId, did});
        db.close();
    }

    public void removePushData(String did) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.delete(TABLE_ALARM, "did=?", new String[]{did});
        db.close();
    }

    /**
     * Marks one record read: value is bound as its _id and readed becomes 0, which
     * getUnreadPushByDid no longer counts.
     */
    public void updatePushDataReaded(String primaryKey, String value) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        String sql = "update alarm set " + "readed" + " = 0 where " + "_id" + " = ?";
        db.execSQL(sql, new Object[]{value});
        db.close();
    }

    public void updatePushDataImg(long dbid, byte[] img) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("img", img);
        // dbid is a long, so concatenating it puts a plain number into the clause.
        db.update(TABLE_ALARM, values, "_id = " + dbid, null);
        db.close();
    }

    /**
     * Returns the did's records with _id above dbid: passing the last seen _id fetches only newer
     * ones, and 0 fetches all of them; img is not loaded.
     */
    public List<PushBean> getPushDataByDid(String did, long dbid) {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cursor = db.query(TABLE_ALARM,
                new String[]{"_id", "did", "channel", "time", "show", "readed", "event", "url"},
                "did=? and _id>?",
                new String[]{did, String.valueOf(dbid)}, null, null, null);
        List<PushBean> list = new ArrayList<>();
        PushBean pd;
        while (cursor.moveToNext()) {
            pd = new PushBean();
            // The column indices follow the projection order above, from 0 for _id to 7 for url.
            pd.DBID = String.valueOf(cursor.getLong(0));
            pd.did = cursor.getString(1);
            pd.channel = cursor.getString(2);
            pd.time = cursor.getString(3);
            pd.show = cursor.getString(4);
            pd.readed = cursor.getString(5);
            pd.event = cursor.getString(6);
            pd.url = cursor.getString(7);
            list.add(pd);
        }
        cursor.close();
        db.close();
        return list;
    }

    /**
     * Returns every record of every device, without images and without an ORDER BY.
     */
    public List<PushBean> getAllPushData() {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cursor = db.query(TABLE_ALARM, new String[]{"_id", "did",
                                "channel", "time", "show", "readed", "event", "url"}, null, null,
                        null, null, null);
        List<PushBean> list = new ArrayList<>();
        PushBean pd;
        while (cursor.moveToNext()) {
            pd = new PushBean();
            pd.DBID = String.valueOf(cursor.getLong(0));
            pd.did = cursor.getString(1);
            pd.channel = cursor.getString(2);
            pd.time = cursor.getString(3);
            pd.show = cursor.getString(4);
            pd.readed = cursor.getString(5);
            pd.event = cursor.getString(6);
            pd.url = cursor.getString(7);
            list.add(pd);
        }
        cursor.close();
        db.close();
        return list;
    }

    public int getUnreadPushByDid(String did) {//获取某个消息推送设备的未读数量
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        int count;
        // readed "1" marks an unread record, and the count is the cursor's row count.
        Cursor cursor = db.query("alarm", new String[]{"_id"}, "did=? and readed=?", new String[]{did, "1"}, null, null, null);
        count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }

    /**
     * Returns the alarm row count only above 1000 and 0 otherwise: 800 rows give 0, and 1001 rows
     * give 1001.
     */
    public int getPushDataSize() {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        int count;
        Cursor cursor = db.query("alarm", new String[]{"_id"}, null, null, null, null, null);
        count = cursor.getCount();
        if (count > 1000) {
            cursor.close();
            db.close();
            return count;
        }
        cursor.close();
        db.close();
        return 0;
    }

    public byte[] getPushImgByDBID(String dbid) {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        byte[] img = null;
        // _id is the primary key, so at most one row matches; img stays null when no row matches,
        // and otherwise holds the blob of the last row read.
        Cursor cursor = db.query(TABLE_ALARM, new String[]{"_id", "did", "img"}, "_id=?", new String[]{String.valueOf(dbid)}, null, null, null);
        cursor.getCount();
        ArrayList<byte[]> imgs = new ArrayList<>();
        while (cursor.moveToNext()) {
            img = cursor.getBlob(2);
        }
        cursor.close();
        db.close();
        return img;
    }

    /**
     * Marks every record of one device read: value is bound as the did and readed is set to 0.
     */
    public void updateAllPushDataReaded(String primaryKey, String value) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("readed", 0);
        db.update(TABLE_ALARM, values, "did=?", new String[]{value});
        db.close();
    }
}
