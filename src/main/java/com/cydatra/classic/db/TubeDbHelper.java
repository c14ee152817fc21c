/*
 * Lazily created single SQLiteOpenHelper for the database file tubedb2 at version 1, shared by
 * GroupDb, SpecialTable and LinkTable. onCreate builds their tables and rethrows failures, so
 * SQLiteOpenHelper does not mark the database as created; onUpgrade rebuilds all three tables and
 * only logs errors.
 */
package com.cydatra.classic.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cydatra.classic.xwlib.LogUtil;

public class TubeDbHelper extends SQLiteOpenHelper {
    private static TubeDbHelper instance=null;
    static String tag = TubeDbHelper.class.getSimpleName();

    public TubeDbHelper(Context context){
        super(context,"tubedb2", null, 1);
    }

    /**
     * Keeps the first instance; later calls return it whatever context they pass.
     */
    public static TubeDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new TubeDbHelper(context);
        }
        return instance;
    }

    public void onCreate(SQLiteDatabase db){
        try {
            GroupDb.createTable(db);
            SpecialTable.createTable(db);
            LinkTable.createTable(db);
        }
        catch (Exception e){
            LogUtil.logError(tag, "onCreate exception : "+e.getMessage());
            throw e;
        }
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
        try {
            GroupDb.upgradeTable(db, oldVersion, newVersion);
            SpecialTable.upgrade(db, oldVersion, newVersion);
            LinkTable.upgrade(db, oldVersion, newVersion);
        } catch (Exception e) {
            LogUtil.logError(tag, "onUpgrad exception : " + e.getMessage());
        }
    }
}
