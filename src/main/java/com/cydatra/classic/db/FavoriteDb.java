/*
 * Keeps a favorite flag per link id in its own SQLite database tb_fav2, storing 1 for favorite and
 * 2 for not. isFavorite, setFavorite, loadFavorites and listFavoriteIds each build a fresh
 * FavoriteDbHelper, open the database, do their work and close both the database and the helper
 * before returning. setFavorite writes through hasRow followed by updateFavorite or
 * insertFavorite, and the read paths treat only a stored 1 as favorite. SQL errors are caught and
 * dropped, so a failure shows up as false or as no change.
 */
package com.cydatra.classic.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Locale;

public class FavoriteDb {
    public static class FavoriteDbHelper extends SQLiteOpenHelper {
        public FavoriteDbHelper(Context context) {
            // Database file and table are both named tb_fav2; raising version 1 triggers
            // onUpgrade.
            super(context, "tb_fav2", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            String sqlCmd = "create table tb_fav2(id integer primary key, link_id int, fav_type int, link text, " +
                    "ord int, favorite integer,favorite_send integer default 0, play_send_time integer default 0);";
            db.execSQL(sqlCmd);
            db.execSQL("create index fav_idx1 on tb_fav2(favorite, ord)");
            db.execSQL("create index fav_idx2 on tb_fav2(link_id)");
            db.execSQL("create index fav_idx3 on tb_fav2(link)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change drops the table, so every stored favorite is lost.
            db.execSQL("drop table if exists tb_fav2");
            onCreate(db);
        }
    }

    private static boolean hasRow(Context context, SQLiteDatabase db, int linkId) {
        // linkId is formatted with Locale.US, so its digits are ASCII in the SQL text.
        String sqlCmd = String.format(Locale.US, "select favorite from %s where link_id=%d",
                "tb_fav2", linkId);
        // True when at least one row matches; no match or a failing query gives false, which makes
        // setFavorite insert.
        boolean result = true;
        try {
            Cursor cursor = db.rawQuery(sqlCmd, null);
            if (cursor.moveToFirst()) {
                int ver = cursor.getInt(0);
            } else {
                result = false;
            }
            cursor.close();
        } catch (Exception ex) {
            result = false;
        }
        return result;
    }

    public static boolean queryFavorite(Context context, SQLiteDatabase db, int linkId) {
        // 2 is the stored not-favorite value, so a missing row or a failed query ends as false;
        // only a stored 1 yields true.
        int favorite = 2;
        boolean isFavorite = false;
        String sqlCmd = String.format(Locale.US, "select favorite from %s where link_id=%d",
                "tb_fav2", linkId);
        try {
            Cursor cursor = db.rawQuery(sqlCmd, null);
            // Only the first matching row is read if a link_id has several.
            if (cursor.moveToFirst()) {
                favorite = cursor.getInt(0);
            }
            cursor.close();
            if (favorite == 1) {
                isFavorite = true;
            }
        } catch (Exception ex) {
        }
        return isFavorite;
    }

    public static boolean isFavorite(Context context, int linkId) {
        SQLiteOpenHelper helper = new FavoriteDbHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        boolean ret = queryFavorite(context, db, linkId);
        try {
            db.close();
            helper.close();
        } catch (Exception x) {
        }
        return ret;
    }

    private static void updateFavorite(Context context, SQLiteDatabase db, int linkId, boolean fav) {
        // true is stored as 1 and false as 2, on every row with this link_id.
        String sqlCmd = String.format(Locale.US, "update %s set favorite=%d where link_id=%d",
                "tb_fav2", (fav ? 1 : 2), linkId);
        try {
            db.execSQL(sqlCmd);
        } catch (Exception ex) {
        }
    }

    private static void insertFavorite(Context context, SQLiteDatabase db, int linkId, boolean fav) {
        // New rows get fav_type 1, an empty link text, ord 100 and zero send fields; the id column
        // is left for SQLite to assign.
        String sqlCmd = String.format(Locale.US, "insert into %s(link_id, fav_type, link, ord, favorite, favorite_send, play_send_time) values(%d, %d, '%s', %d, %d, %d, %d)",
                "tb_fav2", linkId, 1, "", 100, (!fav ? 2 : 1), 0, 0);
        try {
            db.execSQL(sqlCmd);
        } catch (Exception ex) {
        }
    }

    public static void setFavorite(Context context, int linkId, boolean fav) {
        SQLiteOpenHelper helper = new FavoriteDbHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();

        // Existing rows are updated in place; an id with no row gets one inserted.
        if (hasRow(context, db, linkId)) {
            updateFavorite(context, db, linkId, fav);
        } else {
            insertFavorite(context, db, linkId, fav);
        }
        try {
            db.close();
            helper.close();
        } catch (Exception x) {
        }
    }

    public static void loadFavorites(Context context, TbLinkArray tbLinks) {
        SQLiteOpenHelper helper = new FavoriteDbHelper(context);
        // One connection serves the whole loop instead of one per link.
        SQLiteDatabase db = helper.getReadableDatabase();

        for (int i = 0; i < tbLinks.size(); i++) {
            TbLink row = tbLinks.get(i);
            boolean fav = queryFavorite(context, db, row.id);
            // Every row is overwritten, so links with no stored row become non-favorite.
            row.favorite = fav;
        }
        try {
            db.close();
            helper.close();
        } catch (Exception x) {
        }
    }

    /**
     * Appends the link_id column of every row whose favorite is 1. Returns false if the query throws,
     * leaving any ids already read in the list.
     */
    public static boolean listFavoriteIds(Context context, ArrayList<Integer> idList) {
        SQLiteOpenHelper helper = new FavoriteDbHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        // Rows stored with 2 are left out.
        String sqlCmd = String.format(Locale.US, "select link_id from %s where favorite=%d", "tb_fav2", 1);
        boolean result = true;
        try {
            Cursor cursor = db.rawQuery(sqlCmd, null);
            while (cursor.moveToNext()) {
                int linkId = cursor.getInt(0);
                idList.add(linkId);
            }
            cursor.close();
        } catch (Exception ex) {
            result = false;
        }
        try {
            db.close();
            helper.close();
        } catch (Exception x) {
        }

        return result;
    }

}
