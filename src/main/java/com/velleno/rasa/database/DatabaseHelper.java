/*
 * Creates and upgrades the SQLite database rasa.db at schema version 3. It holds a device table of
 * nicknames, uids, view credentials and order numbers, and an alarm table of push records with an
 * optional image. SQLiteOpenHelper calls onCreate for a new database and onUpgrade when the stored
 * version is older. onUpgrade runs the steps for the stored version and then calls onCreate.
 */
package com.velleno.rasa.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_FILE = "rasa.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version as
     * oldVersion, so each new upgrade step needs its own case.
     */
    private static final int DB_VERSION = 3;

    /**
     * 创建设备表SQL语句
     */
    private static final String SQLCMD_CREATE_TABLE_DEVICE =
            "CREATE TABLE device("
                    + "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
                    + "dev_nickname"
                    + "\t\t\t"
                    + "NVARCHAR(30) NULL, "
                    + "dev_uid"
                    + "\t\t\t\t"
                    + "VARCHAR(20) NULL, "
                    + "view_acc"
                    + "\t\t\t\t"
                    + "VARCHAR(30) NULL, "
                    + "view_pwd"
                    + "\t\t\t\t"
                    + "VARCHAR(30) NULL,"
                    + "order_id"
                    + "\t\t"
                    + "INTEGER NULL"
                    + ");";
    /**
     * 创建消息推送表SQL语句
     */
    private static final String SQLCMD_CREATE_TABLE_ALARM =
            "CREATE TABLE alarm("
                    + "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
                    + "did                    VARCHAR(30) NULL, "
                    + "channel                VARCHAR(10) NULL, "
                    + "time                   VARCHAR(30) NULL, "
                    + "show                   VARCHAR(30) NULL, "
                    + "readed                 VARCHAR(10) NULL, "
                    + "event                  VARCHAR(30) NULL, "
                    + "url                    VARCHAR(50) NULL, "
                    + "img                    BLOB NULL"
                    + ");";

    private static final String SQLCMD_DROP_TABLE_DEVICE = "drop table if exists device;";
    /**
     * Adds order_id to a device table that lacks it; SQLite fails this ALTER if the column already
     * exists.
     */
    private static final String SQLCMD_ALERT_TABLE_DEVICE_ORDER = "ALTER TABLE device ADD order_id INTEGER ;";
    public static final String COLUMN_ORDER_ID = "order_id";

    public DatabaseHelper(Context context) {
        super(context, DB_FILE, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The try stops at the first failing statement: if device already exists, its CREATE
        // throws, the catch swallows the exception and the alarm table is not created here.
        try {
            //创建设备信息管理表
            db.execSQL(SQLCMD_CREATE_TABLE_DEVICE);
            //新增消息推送
            db.execSQL(SQLCMD_CREATE_TABLE_ALARM);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each case breaks, so an older database gets only its own case's steps; any other
        // oldVersion goes straight to onCreate.
        switch (oldVersion) {
            case 1:
                //新增消息推送表
                db.execSQL(SQLCMD_CREATE_TABLE_ALARM);
                db.execSQL(SQLCMD_ALERT_TABLE_DEVICE_ORDER);
                break;
            case 2:
                db.execSQL(SQLCMD_ALERT_TABLE_DEVICE_ORDER);
                break;
        }
        // Runs after every upgrade path, but per the try block in onCreate it only adds tables
        // while device does not yet exist.
        onCreate(db);
    }
}
