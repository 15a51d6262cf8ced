/*
 * Keeps the analytics state in one SQLite file: one row per session start and one per session end,
 * each holding a millisecond time as text, plus a single tbl_info row with the first-launch flag
 * and the uid. The constructor opens a writable connection straight away. Every other method runs
 * on that field, so callers check isOpen() first. Callers read and trim the timestamp tables
 * through rawQuery and delete, then close the instance.
 */
package jp.co.belvevo.android.zucksanalytics.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.UUID;

/**
 * The library's SQLite database: start and end timestamps of each session, the first-launch flag
 * and the uid. Each instance is one connection, which its caller closes.
 */
public class BelvevoAnalyticsDbAccess extends SQLiteOpenHelper {

    /** データベース名 */
    private static final String DB_NAME = "belvevo_analytics.db";

    /** データベース */
    private SQLiteDatabase db = null;

    /**
     * データベースを開く。開けなければ isOpen() が false を返す。
     *
     * @param context Context
     */
    public BelvevoAnalyticsDbAccess(Context context) {
        // Version 1 with no cursor factory; onCreate runs only when the file does not exist yet,
        // and onUpgrade has nothing to do while the version stays 1.
        super(context, DB_NAME, null, 1);
        try {
            // On the first run getWritableDatabase calls onCreate, so the tables exist before any
            // other method is used.
            db = getWritableDatabase();
        } catch (Exception e) {
            db = null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table tbl_uptime_timestamp "
                + "(id integer primary key autoincrement, uptime text)");
        db.execSQL("create table tbl_endtime_timestamp "
                + "(id integer primary key autoincrement, endtime text)");
        db.execSQL("create table tbl_info (init_flag integer, uid text)");
        // Exactly one tbl_info row is seeded, because the flag and uid updates have no where
        // clause and the readers take only the first row.
        db.execSQL("insert into tbl_info (init_flag, uid) values (0, null)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean isOpen() {
        return db != null && db.isOpen();
    }

    @Override
    public void close() {
        super.close();
        // Clearing the field makes isOpen() report false once the connection is closed.
        db = null;
    }

    /** 起動時間(ミリ秒)を登録する */
    public void setUpTime() {
        insertTime("tbl_uptime_timestamp", "uptime");
    }

    /** 停止時間(ミリ秒)を登録する */
    public void setEndDate() {
        insertTime("tbl_endtime_timestamp", "endtime");
    }

    private void insertTime(String table, String column) {
        ContentValues values = new ContentValues();
        // The time goes in as decimal text because both timestamp columns are declared text.
        values.put(column, String.valueOf(System.currentTimeMillis()));
        db.insert(table, null, values);
    }

    public Cursor rawQuery(String sql, String[] args) {
        return db.rawQuery(sql, args);
    }

    public int delete(String table, String where, String[] args) {
        return db.delete(table, where, args);
    }

    /** 初回起動フラグ(セッションを一度送るまで 0) */
    public int getInitFlag() {
        Cursor c = db.rawQuery("select init_flag from tbl_info", null);
        try {
            // If the table has no row, the answer is 0, the same as a session that has not been
            // sent yet.
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    public void setInitFlag(int flag) {
        db.execSQL("update tbl_info set init_flag = ?", new Object[] {flag});
    }

    /** uid を取得する。初回に作成して保存し、以後は同じ値を返す。 */
    public String getUid() {
        Cursor c = db.rawQuery("select uid from tbl_info", null);
        String uid = null;
        try {
            if (c.moveToFirst()) {
                uid = c.getString(0);
            }
        } finally {
            c.close();
        }
        // A null uid column means none was saved yet; the new UUID is written back so later calls
        // and other connections read the same value.
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            db.execSQL("update tbl_info set uid = ?", new Object[] {uid});
        }
        return uid;
    }
}
