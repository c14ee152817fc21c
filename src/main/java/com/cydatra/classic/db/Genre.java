/*
 * Plain holder for one genre row. Fields start at 0 or "", and copyFrom overwrites all five from
 * src.
 */
package com.cydatra.classic.db;

/**
 * One group (genre) row of tb_group2.
 */
public class Genre {
    public int id = 0;
    public String name = "";
    public String sortKey = "";
    public int mediaType = 0;
    public int showMode = 0;

    public void copyFrom(Genre src) {
        id = src.id;
        name = src.name;
        sortKey = src.sortKey;
        mediaType = src.mediaType;
        showMode = src.showMode;
    }
}
