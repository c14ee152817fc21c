/*
 * Records a last-play timestamp per id in its own database file, separate from TubeDbHelper, and
 * answers whether an id was played today. Each public call opens a fresh PlayTimeOpenHelper, runs
 * its query through queryPlayTime or hasPlayRecord, and then closes both the database and the
 * helper. SQL errors are swallowed, with a failed read reported as time 0.
 */
package com.cydatra.classic.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Calendar;
import java.util.Locale;

public class PlayTimeStore {

    /**
     * Returns 0 both when the id has no row and when the query fails, so callers cannot tell these
     * apart from a stored 0.
     */
    public static long queryPlayTime(Context context, SQLiteDatabase db, int id){
        String sql = String.format(Locale.US, "select play_time from %s where id=%d",
                "tb_play2", id);

        try {
            Cursor c = db.rawQuery(sql, null);

            long playTime = 0;

            if(c.moveToFirst()){
                playTime = c.getLong(0);
            }

            c.close();

            return playTime;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * True only when the stored time, read by Calendar as epoch milliseconds, falls on today's
     * year, month and day in the default time zone. Example: a time stored yesterday at 23:59
     * gives false even if only minutes have passed.
     */
    public static boolean isRecorded(Context context, int id){
        long playTime = getPlayTime(context, id);
        if(playTime <= 0){
            return false;
        }

        Calendar nowC = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(playTime);

        if(nowC.get(Calendar.YEAR) != calendar.get(Calendar.YEAR)){
            return false;
        }

        if(nowC.get(Calendar.MONTH) != calendar.get(Calendar.MONTH)){
            return false;
        }

        if(nowC.get(Calendar.DAY_OF_MONTH) != calendar.get(Calendar.DAY_OF_MONTH)){
            return false;
        }

        return true;
    }

    public static long getPlayTime(Context context, int id){
        PlayTimeOpenHelper openHelper = new PlayTimeOpenHelper(context);
        SQLiteDatabase db = openHelper.getReadableDatabase();

        long playTime = queryPlayTime(context, db, id);

        try{
            db.close();
            openHelper.close();
        }
        catch (Exception e){
        }

        return playTime;
    }

    /**
     * Only checks that a row exists; the stored value is not read.
     */
    public static boolean hasPlayRecord(Context context, SQLiteDatabase db, int id){
        String sql = String.format(Locale.US, "select play_time from %s where id=%d",
                "tb_play2", id);

        boolean has = false;
        try {
            Cursor c = db.rawQuery(sql, null);

            if(c.moveToFirst()){
                has = true;
            }

            c.close();
        } catch (Exception e) {
            has = false;
        }

        return has;
    }

    private static void insertPlayTime(Context context, SQLiteDatabase db, int id, long playTime){
        String sql = String.format(Locale.US, "insert into %s(id, play_time) values(%d, %d)",
                "tb_play2", id, playTime);

        try{
            db.execSQL(sql);
        }
        catch (Exception e){
        }
    }

    private static void updatePlayTime(Context context, SQLiteDatabase db, int id, long playTime){
        String sql = String.format(Locale.US, "update %s set play_time=%d where id=%d",
                "tb_play2", playTime, id);

        try{
            db.execSQL(sql);
        }
        catch (Exception e){
        }
    }

    /**
     * Upsert done as a lookup followed by either an update or an insert, with no transaction
     * around the two steps; insertPlayTime and updatePlayTime ignore errors, so a failed save
     * leaves the previous value in place.
     */
    public static void savePlayTime(Context context, int id, long playTime){
        PlayTimeOpenHelper openHelper = new PlayTimeOpenHelper(context);
        SQLiteDatabase db = openHelper.getWritableDatabase();

        boolean exist = hasPlayRecord(context, db, id);
        if(exist){
            updatePlayTime(context, db, id, playTime);
        }
        else{
            insertPlayTime(context, db, id, playTime);
        }

        try{
            db.close();
            openHelper.close();
        }
        catch (Exception e){
        }
    }

    /**
     * Opens the database file named tb_play2 at version 1; any upgrade drops the table together
     * with every stored time.
     */
    public static class PlayTimeOpenHelper extends SQLiteOpenHelper {

        public PlayTimeOpenHelper(Context context){
            super(context,"tb_play2", null, 1);
        }

        public void onCreate(SQLiteDatabase db){
            String sql = "create table tb_play2(id int primary key, play_time integer default 0);";
            db.execSQL(sql);

            sql = "create index idx1 on tb_play2(play_time)";
            db.execSQL(sql);
        }

        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
            String sql = "drop table if exists tb_play2";
            db.execSQL(sql);

            onCreate(db);
        }
    }
}
