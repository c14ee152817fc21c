/*
 * Application class that installs MultiDex and holds two in-memory link lists. saveLinks and
 * backupLinks replace a list with copies of the given links; exportLinks and restoreBackupLinks
 * append the held entries to the caller's array and then empty the held list, so each stored set
 * can be taken out only once.
 */
package com.cydatra.classic.system;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.cydatra.classic.db.TbLink;
import com.cydatra.classic.db.TbLinkArray;

public class MyApp extends MultiDexApplication {
    private TbLinkArray   linkList = new TbLinkArray();
    private TbLinkArray   backupList = new TbLinkArray();

    public void restoreBackupLinks(TbLinkArray arr) {
        for (int i = 0; i < backupList.size(); i++) {
            arr.add(backupList.get(i));
        }
        backupList.clear();
    }

    /**
     * Hands over the held objects themselves, not copies, then clears linkList.
     */
    public void exportLinks(TbLinkArray arr) {
        for (int i = 0; i < linkList.size(); i++) {
            arr.add(linkList.get(i));
        }

        linkList.clear();
    }

    public void saveLinks(TbLinkArray arr) {
        linkList.clear();

        for (int i = 0; i < arr.size(); i++) {
            TbLink link = arr.get(i);
            TbLink tmplink = new TbLink();
            tmplink.copyFrom(link);
            linkList.add(tmplink);
        }
    }

    public void backupLinks(TbLinkArray arr) {
        backupList.clear();

        for (int i = 0; i < arr.size(); i++) {
            TbLink link = arr.get(i);
            TbLink tmplink = new TbLink();
            tmplink.copyFrom(link);
            backupList.add(tmplink);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install has to run here, before any class from a secondary dex is loaded.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }
}
