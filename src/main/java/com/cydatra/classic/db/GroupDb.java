/*
 * Stores Genre records in the tb_group2 table of the database reached through
 * TubeDbHelper.getInstance, one row per gid. createTable and upgradeTable build the table on a
 * given database handle, replaceAll swaps the whole contents for an IdNameList inside one
 * transaction, and loadAll appends the rows with smode 1, sorted by skey, to an IdNameList.
 * insertGroup and readGroup map the five Genre fields to columns, and readGroup relies on the
 * column order chosen in loadAll. Database errors in replaceAll, insertGroup and loadAll are
 * logged through LogUtil rather than thrown.
 */
package com.cydatra.classic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.settings.ConfigStore;
import com.cydatra.classic.xwlib.LogUtil;

import java.util.Locale;

public class GroupDb {
    private static final String TAG = "GroupDb";

    public static void createTable(SQLiteDatabase db) {
        // gid is the primary key, so two groups with the same id cannot both be stored.
        String sqlCmd = "create table tb_group2(gid int primary key, name text, skey text, mtype int, smode int);";
        db.execSQL(sqlCmd);
        db.execSQL("create index idx_group1 on tb_group2(skey)");
        db.execSQL("create index idx_group2 on tb_group2(smode, skey)");
    }

    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A schema change drops all groups; they come back only when replaceAll runs again.
        db.execSQL("drop table if exists tb_group2");
        createTable(db);
    }

    private static void insertGroup(Context context, SQLiteDatabase db, Genre groupData) {
        ContentValues contentValues = new ContentValues();

        try {
            contentValues.put("gid", groupData.id);
            contentValues.put("name", groupData.name);
            contentValues.put("skey", groupData.sortKey);
            contentValues.put("mtype", groupData.mediaType);
            contentValues.put("smode", groupData.showMode);
            // SQLiteDatabase.insert reports a failed row, such as a duplicate gid, by returning -1
            // rather than throwing, so the row is skipped and replaceAll carries on.
            db.insert("tb_group2", null, contentValues);
        } catch (Exception ex) {
            LogUtil.logError(TAG, "DB error : " + ex.getMessage());
        }
    }

    private static void readGroup(Genre groupData, Cursor cursor) {
        try {
            // Columns are read by position and must follow the select list in loadAll: gid, name,
            // skey, mtype, smode. A failing read leaves the remaining fields at their defaults,
            // and loadAll still adds the Genre.
            groupData.id = cursor.getInt(0);
            groupData.name = cursor.getString(1);
            groupData.sortKey = cursor.getString(2);
            groupData.mediaType = cursor.getInt(3);
            groupData.showMode = cursor.getInt(4);
        } catch (Exception ex) {
        }
    }

    public static void replaceAll(Context context, IdNameList artistData) {
        TubeDbHelper helper = TubeDbHelper.getInstance(context);
        SQLiteDatabase db = helper.getWritableDatabase();

        String sqlCmd;

        try {
            // テーブルをクリア
            sqlCmd = String.format(Locale.getDefault(), "delete from %s", "tb_group2");
            // The delete and all inserts share one transaction, so if anything throws before
            // setTransactionSuccessful the old rows stay.
            db.beginTransaction();
            db.execSQL(sqlCmd);

            // タグレコードをセット
            for (int i = 0; i < artistData.size(); i++) {
                Genre groupData = artistData.get(i);
                insertGroup(context, db, groupData);
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            LogUtil.logErrorWithContext(context, TAG, "reset exception1 : " + ex.getMessage());
        } finally {
            // endTransaction commits only when setTransactionSuccessful was reached, otherwise it
            // rolls back.
            db.endTransaction();
        }
    }

    public static void loadAll(Context context, IdNameList artistData) {
        // Only rows with smode 1 are returned, ordered by skey; the select list order matches the
        // positions readGroup reads.
        String sqlCmd = String.format("select %s from %s where smode=1 order by smode, skey", "gid, name, skey, mtype, smode", "tb_group2");
        try {
            TubeDbHelper helper = TubeDbHelper.getInstance(context);
            SQLiteDatabase db = helper.getReadableDatabase();

            Cursor cursor = db.rawQuery(sqlCmd, null);
            ConfigStore.readRMode(context);

            // Rows are appended, so artistData keeps whatever it already held.
            while (cursor.moveToNext()) {
                Genre groupData = new Genre();
                readGroup(groupData, cursor);
                artistData.add(groupData);
            }
            cursor.close();
        } catch (Exception ex) {
            LogUtil.logErrorWithContext(context, TAG, "getAll exception1 : " + ex.getMessage());
        }
    }
}
