/*
 * Mutable row holder for tb_spc2, read and written by SpecialTable.
 */
package com.cydatra.classic.db;

public class SpecialItem {
    public int id = 0;
    public int aid = 0;
    public int link = 0;
    public int spType = 1;
    public int homeRank = 99999999;
}
