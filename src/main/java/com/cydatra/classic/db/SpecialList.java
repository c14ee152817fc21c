/*
 * Named list of SpecialItem rows that SpecialTable loads and resets.
 */
package com.cydatra.classic.db;

import java.util.ArrayList;

public class SpecialList extends ArrayList<SpecialItem>{}
