/*
 * Mutable value for one link row that can be passed between components as a Parcelable. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them: thirteen ints, then
 * seven strings, then the two booleans as ints. Adding or moving a field means changing both
 * methods in the same way. copyFrom lets an existing holder keep its identity while taking another
 * row's values.
 */
package com.cydatra.classic.db;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the link list. type 98 is an ad slot and type 99 a link row that opens url.
 */
public class TbLink implements Parcelable {
    public int id = 0;
    public int groupId = 0;
    public int lid = 0;
    public int mediaType = 0;
    public int ptype = 0;
    public int stype = 0;
    public int cmode = 0;
    public int score = 0;
    public int minVersion = 0;
    public int maxVersion = 0;
    public int priority = 0;
    public int type = 0;
    public int number = 0;
    public String icon = "";
    public String title = "";
    public String link = "";
    public String time = "";
    public String lowerTitle = "";
    public String groupName = "";
    public String url = "";
    /**
     * Screen state kept on the row; it is copied and parcelled along with the data fields.
     */
    public boolean favorite = false;
    public boolean selected = false;

    public TbLink() {
    }

    /**
     * Copies every field, including favorite and selected. The strings are shared references
     * rather than duplicated.
     */
    public void copyFrom(TbLink src) {
        id = src.id;
        groupId = src.groupId;
        lid = src.lid;
        mediaType = src.mediaType;
        ptype = src.ptype;
        stype = src.stype;
        cmode = src.cmode;
        score = src.score;
        minVersion = src.minVersion;
        maxVersion = src.maxVersion;
        priority = src.priority;
        type = src.type;
        number = src.number;
        icon = src.icon;
        title = src.title;
        link = src.link;
        time = src.time;
        lowerTitle = src.lowerTitle;
        groupName = src.groupName;
        url = src.url;
        favorite = src.favorite;
        selected = src.selected;
    }

    public TbLink(Parcel in) {
        id = in.readInt();
        groupId = in.readInt();
        lid = in.readInt();
        mediaType = in.readInt();
        ptype = in.readInt();
        stype = in.readInt();
        cmode = in.readInt();
        score = in.readInt();
        minVersion = in.readInt();
        maxVersion = in.readInt();
        priority = in.readInt();
        type = in.readInt();
        number = in.readInt();
        // A string written as null reads back as null, which replaces the "" default.
        icon = in.readString();
        title = in.readString();
        link = in.readString();
        time = in.readString();
        lowerTitle = in.readString();
        groupName = in.readString();
        url = in.readString();
        // writeToParcel writes 1 or 0, and any value other than 1 reads as false.
        favorite = in.readInt() == 1;
        selected = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(groupId);
        dest.writeInt(lid);
        dest.writeInt(mediaType);
        dest.writeInt(ptype);
        dest.writeInt(stype);
        dest.writeInt(cmode);
        dest.writeInt(score);
        dest.writeInt(minVersion);
        dest.writeInt(maxVersion);
        dest.writeInt(priority);
        dest.writeInt(type);
        dest.writeInt(number);
        dest.writeString(icon);
        dest.writeString(title);
        dest.writeString(link);
        dest.writeString(time);
        dest.writeString(lowerTitle);
        dest.writeString(groupName);
        dest.writeString(url);
        dest.writeInt(favorite ? 1 : 0);
        dest.writeInt(selected ? 1 : 0);
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so no content flags are set.
        return 0;
    }
}
