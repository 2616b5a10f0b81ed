/*
 * Told when a bookmark row is deleted, with the bookmark string and its row.
 */
package kr.ixtevio.lib.zoneplayer.interfaces;

public interface BookmarkDeleteListener {
	public void onDeleteBookmark(int size, String bookmark, int position);
}
