/*
 * Holds bookmark strings in insertion order with no duplicates. add() rejects a value already
 * present by equals, and every other method delegates to the wrapped ArrayList.
 */
package kr.ixtevio.lib.zoneplayer.data;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 북마크 데이터를 담는 클래스
 *
 */
public class BookMarkData implements BaseInterface
{
    private ArrayList<String> bookmarkList;

    public BookMarkData() {
        bookmarkList = new ArrayList<String>(MAX_LIST_BOOKMARK);
    }

    /**
     * Returns the live list, not a copy, so anything added through it skips the duplicate check in
     * add().
     */
    public ArrayList<String> getArrayList(){
        return bookmarkList;
    }

    /**
     * contains() scans the whole list, so each add takes time linear in the current size; a null
     * bookmark is stored once, like any other value.
     */
    public boolean add(String bookmark) {
        if(bookmarkList.contains(bookmark)) {
            return false;
        }
        else {
            bookmarkList.add(bookmark);
            return true;
        }
    }

    public boolean remove(String bookmark){
        return bookmarkList.remove(bookmark);
    }

    public String get(int index) {
        // Throws IndexOutOfBoundsException for an index below 0 or at least size().
        return bookmarkList.get(index);
    }
    public Iterator<String> iterator() {
        return bookmarkList.iterator();
    }
    public String[] toArray() {
        return bookmarkList.toArray(new String[0]);
    }
    public int size() {
        return bookmarkList.size();
    }

    public int indexOf(String bookmark) {
        return bookmarkList.indexOf(bookmark);
    }
}
