/*
 * An ArrayList of TbLink used as a list model, with helpers that number rows, lift type 98 and 99
 * rows to the top, find rows by id, insert type 98 ad-slot rows at random positions, and sort by
 * priority or by id. findById assumes ascending id order, as sortById leaves it, while indexOfId
 * and getById work in any order. Parcel support writes the row count followed by each TbLink and
 * reads them back in the same order.
 */
package com.cydatra.classic.db;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

public class TbLinkArray extends ArrayList<TbLink> implements Parcelable {

    public TbLinkArray() {
    }

    public void updateOrders() {
        // Numbers rows from 1 in list order, skipping type 98 rows, which get 0; for types [link,
        // 98, link] the numbers are 1, 0, 2.
        int order = 0;
        for (int i = 0; i < this.size(); i++) {
            TbLink tbLink = this.get(i);
            order++;

            if (tbLink.type == 98) {
                tbLink.number = 0;
                order--;
            } else {
                tbLink.number = order;
            }
        }
    }

    public void moveSpecialToTop() {
        ArrayList<TbLink> specialRows = new TbLinkArray();

        // Walking from the end lets remove(i) run without shifting rows not yet visited.
        for (int i = this.size() - 1; i >= 0; i--) {
            TbLink tbLink = this.get(i);

            if (tbLink.type == 99 || tbLink.type == 98) {
                this.remove(i);
                specialRows.add(tbLink);
            }
        }

        if (specialRows.size() > 0) {
            // Rows were collected back to front and each is put at index 0, starting from the end
            // of that list, so specials A at index 2 and B at index 5 end up as B, A at the top.
            for (int i = specialRows.size() - 1; i >= 0; i--) {
                TbLink tbLink = specialRows.get(i);
                this.add(0, tbLink);
            }
        }
    }

    /**
     * リンクIDの位置を調べる
     *
     * @param id リンクID
     * @return 位置
     */
    public int indexOfId(int id) {
        // Linear scan returning the first row with this id, or -1 when none matches.
        for (int i = 0; i < this.size(); i++) {
            TbLink tbLink = this.get(i);
            if (tbLink.id == id) return i;
        }
        return -1;
    }

    /**
     * ID順が前提　IDによるバイナリ検索
     */
    public TbLink findById(int id) {
        // For an empty list high is -1, nRows is 0, and the one-row branch finds index 0 invalid,
        // so null comes back.
        int result = binarySearch(0, this.size() - 1, id);
        if (result < 0)
            return null;
        else
            return this.get(result);

    }

    public TbLink getById(int id) {
        // Linear, so unlike findById it needs no ordering.
        int pos = indexOfId(id);
        if (pos < 0) return null;
        return this.get(pos);
    }

    boolean isValidIndex(int index) {
        return (index >= 0 && index < this.size());
    }

    private int binarySearch(int low, int high, int targetId) {
        // Ranges of three or more rows are split at the middle, two rows are checked directly, one
        // row is compared alone. Example: ids [3, 5, 8, 9] with target 8 give middle index 1 (id
        // 5), then range 2..3, where index 2 matches.
        int middleIdx = (low + high) / 2;
        int nRows = (high - low) + 1;
        if (nRows > 2) {
            if (!isValidIndex(middleIdx)) return -1;
            TbLink middleRow = this.get(middleIdx);
            int curId = middleRow.id;
            if (curId == targetId) {
                return middleIdx;
            } else if (targetId < curId) {
                return binarySearch(low, middleIdx - 1, targetId); // 数値の低い方を探す 
            } else {
                return binarySearch(middleIdx + 1, high, targetId);
            }
        } else if (nRows == 2) {
            if (!isValidIndex(low)) return -1;
            TbLink row = this.get(low);
            int curId = row.id;
            if (curId == targetId) {
                return low;
            }
            if (!isValidIndex(high)) return -1;
            row = this.get(high);
            curId = row.id;
            if (curId == targetId) {
                return high;
            }
            return -1;  // NotFound
        } else {
            if (!isValidIndex(low)) return -1;
            TbLink row = this.get(low);
            int curId = row.id;
            if (curId == targetId) {
                return low;
            }
            return -1;  // NotFound
        }
    }

    /**
     * count行毎に、その付近のランダムな位置へ広告行を挿入する
     *
     * @param count 挿入間隔
     */
    public void insertAdSlots(int count) {
        // Lists shorter than count are left unchanged.
        if (this.size() < count) return;
        int totalRows = this.size();
        int slotCounts = totalRows / count;
        int seq = 0, insertPos = 0;
        // A slot goes in whenever i reaches seq * count, at a random offset of 0 to 2 past it;
        // with count 20 and 45 rows, slots land at 0–2, 20–22 and 40–42 of the growing list,
        // giving 48 rows.
        for (int i = 0; i < totalRows + slotCounts; i++) {
            if ((totalRows + slotCounts) / count == 0) continue;
            insertPos = seq * count;
            if (insertPos == i) {
                int randomIndex = insertPos + 3;
                randomIndex = new Random().nextInt(randomIndex - insertPos) + insertPos;
                // A slot is only inserted while its index is below totalRows + slotCounts - 1.
                int curSize = totalRows + slotCounts - 1;
                if (curSize > randomIndex) {
                    TbLink linkRow = new TbLink();
                    linkRow.type = 98;
                    this.add(randomIndex, linkRow);
                    seq++;
                }
            }
        }
        // Renumbers so link rows keep consecutive numbers around the new slots.
        updateOrders();
    }

    /**
     * プライオリティとIDのコンコンパレータを登録
     */
    public class PriorityComparator implements Comparator<TbLink> {
        public int compare(TbLink link1, TbLink link2) {
            // Higher priority sorts first; equal priorities fall back to ascending id.
            int order1 = compareInts(link1.priority, link2.priority) * -1;
            int order2 = compareInts(link1.id, link2.id);
            return (order1 == 0) ? order2 : order1;
        }

        public int compareInts(int value1, int value2) {
            if (value1 > value2)
                return 1;
            else if (value1 == value2)
                return 0;
            else
                return -1;
        }
    }

    /**
     * プライオリティでリストをソートする
     */
    public void sortByPriority() {
        Collections.sort(this, new PriorityComparator());
    }

    /**
     * IDとIDのコンコンパレータを登録
     */
    public class IdComparator implements Comparator<TbLink> {
        public int compare(TbLink link1, TbLink link2) {
            return compareInts(link1.id, link2.id);
        }

        public int compareInts(int value1, int value2) {
            if (value1 > value2)
                return 1;
            else if (value1 == value2)
                return 0;
            else
                return -1;
        }
    }

    /**
     * IDでリストをソートする
     */
    public void sortById() {
        // Ascending id order, which findById needs.
        Collections.sort(this, new IdComparator());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The row count goes first so readFromParcel knows how many TbLink records follow; each
        // link writes itself, in an order TbLink(Parcel) must mirror.
        dest.writeInt(this.size());
        for (int i = 0; i < this.size(); i++) {
            TbLink tbLink = this.get(i);
            tbLink.writeToParcel(dest, flags);
        }
    }

    public void readFromParcel(Parcel in) {
        // Rows are appended; called from the Parcel constructor, it fills an empty list.
        int totalRows = in.readInt();
        for (int i = 0; i < totalRows; i++) {
            this.add(new TbLink(in));
        }
    }

    public TbLinkArray(Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator<TbLinkArray> CREATOR
            = new Parcelable.Creator<TbLinkArray>() {
        public TbLinkArray createFromParcel(Parcel in) {
            return new TbLinkArray(in);
        }

        public TbLinkArray[] newArray(int size) {
            return new TbLinkArray[size];
        }
    };
}
