/*
 * Finds the name of the first Genre whose id matches, scanning in list order; an empty string
 * means no match.
 */
package com.cydatra.classic.db;

import java.util.ArrayList;

public class IdNameList extends ArrayList<Genre> {
    public String getNameById(int id){
        for(int i=0; i<this.size(); ++i){
            Genre ent = this.get(i);
            if(ent.id == id){
                return ent.name;
            }
        }

        return "";
    }
}
