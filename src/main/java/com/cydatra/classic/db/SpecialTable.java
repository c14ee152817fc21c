/*
 * Stores special entries in table tb_spc2 of the shared TubeDbHelper database. resetSpecials
 * replaces all rows in one transaction through insertSpecial, and loadAllSpecials reads them back
 * through readSpecial, ordered by sp_type and then by ascending home_rk. Column positions in the
 * select must match the indexes in readSpecial. Errors are logged or ignored, never thrown to the
 * caller.
 */
package com.cydatra.classic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.settings.ConfigStore;
import com.cydatra.classic.xwlib.LogUtil;

import java.util.Locale;

public class SpecialTable {
    private static final String tag = "SpecialTable";

    /**
     * Indexes aid on its own and the sp_type, home_rk pair that matches the ordering used when
     * loading.
     */
    public static void createTable(SQLiteDatabase db){
        String sql = "create table tb_spc2(id int primary key, aid int, link int, sp_type int, home_rk int);";
        db.execSQL(sql);

        sql = "create index idx_spc1 on tb_spc2(aid)";
        db.execSQL(sql);

        sql = "create index idx_spc2 on tb_spc2(sp_type, home_rk asc)";
        db.execSQL(sql);
    }

    /**
     * If the delete throws, the transaction rolls back and the old rows stay; an insert that fails
     * on a duplicate id is skipped and the remaining rows still commit.
     */
    public static void resetSpecials(Context context, SpecialList items){
        SQLiteDatabase db = TubeDbHelper.getInstance(context).getWritableDatabase();

        String sql = String.format(Locale.getDefault(), "delete from %s", "tb_spc2");

        try{
            db.beginTransaction();
            db.execSQL(sql);

            for(int i=0; i<items.size(); ++i){
                insertSpecial(context, db, items.get(i));
            }

            //提交事务
            db.setTransactionSuccessful();
        }
        catch (Exception e){
            LogUtil.logErrorWithContext(context, tag, "reset exception1 : "+e.getMessage());
        }
        finally {
            db.endTransaction();
        }
    }

    /**
     * Version numbers are ignored; the table is always dropped and rebuilt empty.
     */
    public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion){
        String sql = "drop table if exists tb_spc2";
        db.execSQL(sql);

        createTable(db);
    }

    private static void insertSpecial(Context context, SQLiteDatabase db, SpecialItem item){
        ContentValues values = new ContentValues();
        try{
            values.put("id", item.id);
            values.put("aid", item.aid);
            values.put("link", item.link);
            values.put("sp_type", item.spType);
            values.put("home_rk", item.homeRank);
            db.insert("tb_spc2", null, values);
        }
        catch (Exception ex){
            LogUtil.logError(tag, "DB error : "+ex.getMessage());
        }
    }

    /**
     * Reads by position 0 to 4; a failure is ignored, leaving the remaining fields at the
     * SpecialItem defaults, such as homeRank 99999999.
     */
    private static void readSpecial(SpecialItem item, Cursor c){
        try{
            item.id = c.getInt(0);
            item.aid = c.getInt(1);
            item.link = c.getInt(2);
            item.spType = c.getInt(3);
            item.homeRank = c.getInt(4);
        }
        catch (Exception e){
        }
    }

    /**
     * No filtering is applied; every row is appended in sp_type order, then by ascending home_rk.
     */
    public static void loadAllSpecials(Context context, SpecialList items){
        String sql = String.format("select %s from %s order by sp_type, home_rk",
                "id, aid, link, sp_type, home_rk", "tb_spc2");

        try{
            SQLiteDatabase db = TubeDbHelper.getInstance(context).getReadableDatabase();
            Cursor c=db.rawQuery(sql, null);

            ConfigStore.readRMode(context);

            while(c.moveToNext()){
                SpecialItem item = new SpecialItem();
                readSpecial(item, c);

                items.add(item);
            }
            c.close();
        }
        catch (Exception e){
            LogUtil.logErrorWithContext(context, tag, "getAll exception1 : "+e.getMessage());
        }
    }
}
