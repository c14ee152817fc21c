/*
 * Stores link entries in table tb_link2 of the shared TubeDbHelper database and reads them back as
 * TbLink objects. resetLinks replaces the whole table inside one transaction, while the load
 * methods share one eleven-column select and map each row through readLink, so the column order in
 * the select, insertLink and readLink must stay aligned. When ConfigStore.readRMode returns 2, the
 * list loaders keep only rows whose cmode is 1. Errors are logged and swallowed, so callers get a
 * partial or empty result rather than an exception.
 */
package com.cydatra.classic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.settings.AppUtils;
import app.settings.ConfigStore;
import com.cydatra.classic.xwlib.LogUtil;

import java.util.ArrayList;
import java.util.Locale;

public class LinkTable {
    private static final String tag = "LinkTable";

    /**
     * Called from TubeDbHelper.onCreate and from upgrade; creates the table plus two indexes, one
     * for the global score ordering and one for per-group ordering by score.
     */
    public static void createTable(SQLiteDatabase db){
        String sql = "create table tb_link2(aid int primary key, grp int, lid int, icon text, title text, " +
                "ptype int, stype int, link text, time text, score int, cmode int);";
        db.execSQL(sql);

        sql = "create index idx_link1 on tb_link2(score desc)";
        db.execSQL(sql);

        sql = "create index idx_link2 on tb_link2(grp, score desc)";
        db.execSQL(sql);
    }

    /**
     * Replaces every row with the given links. The delete and the inserts share one transaction,
     * so if the delete throws, endTransaction rolls back and the previous rows survive; a single
     * failed insert does not roll back, since SQLiteDatabase.insert reports errors by returning -1
     * and insertLink also catches exceptions.
     */
    public static void resetLinks(Context context, TbLinkArray links){
        SQLiteDatabase db=TubeDbHelper.getInstance(context).getWritableDatabase();

        String sql = String.format(Locale.getDefault(), "delete from %s", "tb_link2");

        try{
            db.beginTransaction();
            db.execSQL(sql);

            for(int i=0; i<links.size(); ++i){
                insertLink(context, db, links.get(i));
            }

            //提交事务
            db.setTransactionSuccessful();
        }
        catch (Exception e){
            LogUtil.logErrorWithContext(context, tag, "resetRadio exception1 : "+e.getMessage());
        }
        finally {
            db.endTransaction();
        }
    }

    /**
     * Ignores the version numbers: any upgrade drops the table with all its rows and recreates it
     * empty, so the data must be reset afterwards.
     */
    public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion){
        String sql = "drop table if exists tb_link2";
        db.execSQL(sql);

        createTable(db);
    }

    /**
     * Maps a TbLink onto the tb_link2 columns; aid is the primary key, so a duplicate id in the
     * input makes that insert fail and the row is skipped.
     */
    private static void insertLink(Context context, SQLiteDatabase db, TbLink item){
        ContentValues values = new ContentValues();
        try{
            values.put("aid", item.id);
            values.put("grp", item.groupId);
            values.put("lid", item.lid);
            values.put("icon", item.icon);
            values.put("title", item.title);
            values.put("ptype", item.ptype);
            values.put("stype", item.stype);
            values.put("link", item.link);
            values.put("time", item.time);
            values.put("score", item.score);
            values.put("cmode", item.cmode);
            db.insert("tb_link2", null, values);
        }
        catch (Exception ex){
            LogUtil.logError(tag, "DB error : "+ex.getMessage());
        }
    }

    /**
     * Reads by position, so indexes 0 to 10 must follow the select lists below. icon and link pass
     * through AppUtils.restoreText and lowerTitle comes from title; a null title throws here, the
     * exception is only logged, and callers still add the half-filled item.
     */
    private static void readLink(TbLink item, Cursor c){
        try{
            item.id = c.getInt(0);
            item.groupId = c.getInt(1);
            item.lid = c.getInt(2);
            item.icon = c.getString(3);
            item.title = c.getString(4);
            item.ptype = c.getInt(5);
            item.stype = c.getInt(6);
            item.link = c.getString(7);
            item.time = c.getString(8);
            item.score = c.getInt(9);
            item.cmode = c.getInt(10);

            item.icon = AppUtils.restoreText(item.icon);
            item.link = AppUtils.restoreText(item.link);
            item.lowerTitle = item.title.toLowerCase();
        }
        catch (Exception e){
            Log.e(tag, "exception : "+e.getMessage());
        }
    }

    public static void loadAllLinks(Context context, TbLinkArray items){
        String sql = String.format("select %s from %s order by score desc",
                "aid, grp, lid, icon, title, ptype, stype, link, time, score, cmode", "tb_link2");
        try{
            SQLiteDatabase db = TubeDbHelper.getInstance(context).getReadableDatabase();
            Cursor c=db.rawQuery(sql, null);

            // Read once per call; mode 2 turns on filtering that drops every row whose cmode is
            // not 1.
            int rMode = ConfigStore.readRMode(context);
            boolean checkMode = false;
            if(2 == rMode){
                checkMode = true;
            }

            while(c.moveToNext()){
                TbLink item = new TbLink();
                readLink(item, c);

                if(checkMode && checkMode){
                    if(item.cmode!=1){
                        continue;
                    }
                }

                items.add(item);
            }
            c.close();
        }
        catch (Exception e){
            Log.e(tag, "exception : "+e.getMessage());
        }
    }

    /**
     * Same as loadAllLinks but limited to one group; Locale.US keeps the %d digits ASCII so the
     * SQL stays valid under any default locale.
     */
    public static void loadLinksByGroup(Context context, TbLinkArray items, int grp){
        String sql = String.format(Locale.US, "select %s from %s where grp=%d order by score desc",
                "aid, grp, lid, icon, title, ptype, stype, link, time, score, cmode", "tb_link2", grp);

        try{
            SQLiteDatabase db = TubeDbHelper.getInstance(context).getReadableDatabase();
            Cursor c=db.rawQuery(sql, null);

            int rMode = ConfigStore.readRMode(context);
            boolean checkMode = false;
            if(2 == rMode){
                checkMode = true;
            }

            while(c.moveToNext()){
                TbLink link = new TbLink();
                readLink(link, c);

                if(checkMode && checkMode){
                    if(link.cmode!=1){
                        continue;
                    }
                }
                items.add(link);
            }
            c.close();
        }
        catch (Exception e){
            Log.e(tag, "exception : "+e.getMessage());
        }
    }

    /**
     * Fetches one link by aid without the cmode filter; returns null when no row exists or the
     * query fails.
     */
    public static TbLink loadLink(Context context, int aid){
        String sql = String.format(Locale.US, "select %s from %s where aid=%d",
                "aid, grp, lid, icon, title, ptype, stype, link, time, score, cmode", "tb_link2", aid);

        try{
            SQLiteDatabase db = TubeDbHelper.getInstance(context).getReadableDatabase();
            Cursor c=db.rawQuery(sql, null);

            if(c.moveToNext()){
                TbLink item = new TbLink();
                readLink(item, c);

                c.close();
                return item;
            }

            c.close();
        }
        catch (Exception e){
            Log.e(tag, "exception : "+e.getMessage());
        }

        return null;
    }

    /**
     * Variant of loadLink that reuses an already open database, so loadLinks opens it once for
     * many lookups.
     */
    private static TbLink queryLink(SQLiteDatabase db, int aid){
        String sql = String.format(Locale.US, "select %s from %s where aid=%d",
                "aid, grp, lid, icon, title, ptype, stype, link, time, score, cmode", "tb_link2", aid);

        try{
            Cursor c=db.rawQuery(sql, null);

            if(c.moveToNext()){
                TbLink item = new TbLink();
                readLink(item, c);

                c.close();
                return item;
            }

            c.close();
        }
        catch (Exception e){
            Log.e(tag, "exception : "+e.getMessage());
        }

        return null;
    }

    /**
     * Appends links in the order of aids, skipping ids with no row and, in mode 2, rows whose
     * cmode is not 1. Returns true even if ids were skipped, and false only when an exception
     * escapes, leaving links partly filled. Example: aids [5, 9] with only 9 stored adds one link
     * and returns true.
     */
    public static boolean loadLinks(Context context, ArrayList<Integer> aids, TbLinkArray links){
        int rMode = ConfigStore.readRMode(context);
        boolean checkMode = false;
        if(2 == rMode){
            checkMode = true;
        }

        try{
            SQLiteDatabase db = TubeDbHelper.getInstance(context).getReadableDatabase();
            for(int i=0; i<aids.size(); ++i){
                int aid = aids.get(i);
                TbLink link = queryLink(db, aid);
                if(link != null){
                    if(checkMode){
                        if(link.cmode!=1){
                            continue;
                        }
                    }

                    links.add(link);
                }
            }

            return true;
        }
        catch (Exception e){
            Log.e(tag, "exception : "+e.getMessage());
        }

        return false;
    }
}
