/*
 * Unit tests for TbLinkArray's list operations, each on rows built by rows from bare ids:
 * inserting ad slots, moving special rows to the top, and finding rows by id after sorting.
 */
package com.cydatra.classic.db;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class TbLinkArrayTest {
    static TbLinkArray rows(int... ids) {
        TbLinkArray array = new TbLinkArray();
        for (int id : ids) {
            TbLink link = new TbLink();
            link.id = id;
            array.add(link);
        }
        return array;
    }

    @Test
    public void adSlotsGoNearEveryCountRowsAndTakeNoOrder() {
        // new int[45] gives 45 rows, all with id 0.
        TbLinkArray array = rows(new int[45]);
        array.insertAdSlots(20);
        // With a count of 20, three slots are added to 45 rows, giving 48. Each slot (type 98) has
        // number 0 and sits within two places of the start of one of the first three blocks of 20.
        // The real rows keep numbers 1 to 45 in order.
        assertEquals(48, array.size());
        int real = 0;
        for (int i = 0; i < array.size(); i++) {
            TbLink link = array.get(i);
            if (link.type == 98) {
                assertEquals(0, link.number);
                assertTrue("slot at " + i, i % 20 <= 2 && i / 20 < 3);
            } else {
                assertEquals(++real, link.number);
            }
        }
        TbLinkArray shorter = rows(new int[19]);
        shorter.insertAdSlots(20);
        // Fewer rows than the count get no slot.
        assertEquals(19, shorter.size());
    }

    @Test
    public void moveSpecialToTopKeepsTheOtherRowsInOrder() {
        TbLinkArray array = rows(1, 2, 3, 4);
        array.get(1).type = 99;
        array.get(3).type = 98;
        array.moveSpecialToTop();
        // The type 98 row (id 4) ends up ahead of the type 99 row (id 2), and the plain rows 1 and
        // 3 follow in their first order.
        assertArrayEquals(new int[] {4, 2, 1, 3}, array.stream().mapToInt(l -> l.id).toArray());
    }

    @Test
    public void findByIdSearchesASortedList() {
        TbLinkArray array = rows(9, 3, 7, 1, 5, 11, 13);
        array.sortById();
        // Each id is looked for after sortById. The cases below cover a missing id inside the
        // range, one above the largest, an empty array and a single row.
        for (int id : new int[] {1, 3, 5, 7, 9, 11, 13}) assertEquals(id, array.findById(id).id);
        assertNull(array.findById(4));
        assertNull(array.findById(14));
        assertNull(rows().findById(1));
        assertEquals(5, rows(5).findById(5).id);
    }
}
