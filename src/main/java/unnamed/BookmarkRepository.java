package unnamed;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

/** The signed-in user's bookmarks. */
public interface BookmarkRepository {
    String getUserId();

    void setUserId(String userId);

    /**
     * The stored bookmark of this user, conversation and timestamp (isNew false), or a newly
     * stored one (isNew true); null without a user id or a conversation id.
     */
    Bookmark createBookmark(Context context, String timestamp, String threadId, String title,
                            String[] contents, String content, String[] timestamps, String[] tags);

    boolean isBookmarked(Context context, String timestamp, String threadId);

    void save(Context context, Bookmark bookmark);

    void delete(Activity activity, Bookmark bookmark);

    ArrayList<Bookmark> getAll(Activity activity);

    ArrayList<Bookmark> search(Activity activity, String keyword);

    /** The page after last; null gives the first page. */
    ArrayList<Bookmark> loadAfter(Activity activity, Bookmark last);
}
