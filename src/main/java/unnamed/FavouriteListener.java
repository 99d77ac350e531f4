/*
 * Two callbacks that take a Bookmark: one to edit it, one to open it.
 */
package unnamed;

public interface FavouriteListener {
    void onBookmarkEdit(Bookmark bookmark);

    void onBookmarkOpen(Bookmark bookmark);
}
