/*
 * Stores bookmarks in one SQLite table, one row per bookmark, each tagged with the owning user id.
 * Every read goes through query, which prepends a user_id filter and returns nothing while no user
 * is set. createBookmark likewise does nothing without a user, so setUserId must come first. A
 * bookmark is found by thread id plus timestamp when it is created, and by row id when it is
 * saved, deleted or paged.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;

/** Bookmarks kept on the device in SQLite, each row owned by the user id set by setUserId. */
public class LocalBookmarkRepository extends SQLiteOpenHelper implements BookmarkRepository {
    /**
     * The number of rows per page that loadAfter returns.
     */
    public static final int PAGE_SIZE = 20;
    private static final String TABLE = "bookmarks";
    /**
     * Order matters: query reads the cursor by position, from 0 for _id through 7 for tags.
     */
    private static final String COLUMNS = "_id, thread_id, timestamp, title, username, description, content, tags";

    private String userId;

    public LocalBookmarkRepository(Context context) {
        // The application context is kept so the helper does not hold on to an activity; version 1
        // is the schema that onCreate builds.
        super(context.getApplicationContext(), "bookmarks.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT NOT NULL,"
                + " thread_id TEXT NOT NULL, timestamp TEXT, title TEXT, username TEXT, description TEXT,"
                + " content TEXT, tags TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public Bookmark createBookmark(Context context, String timestamp, String threadId, String title,
                                   String[] contents, String content, String[] timestamps, String[] tags) {
        if (userId == null || threadId == null) return null;
        // If a bookmark already exists for the same thread and timestamp, it is returned instead
        // of inserting a duplicate.
        Bookmark stored = find(timestamp, threadId);
        if (stored != null) return stored;
        // Contents are stored as one newline-joined description, and tags as one comma-joined
        // string that query splits back on commas.
        String description = TextUtils.join("\n", contents);
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("thread_id", threadId);
        values.put("timestamp", timestamp);
        values.put("title", title);
        values.put("username", title);
        values.put("description", description);
        values.put("content", content);
        values.put("tags", TextUtils.join(",", tags));
        long id = getWritableDatabase().insert(TABLE, null, values);
        return new Bookmark(id, threadId, timestamp, title, title, description, content, tags, true);
    }

    @Override
    public boolean isBookmarked(Context context, String timestamp, String threadId) {
        return userId != null && threadId != null && find(timestamp, threadId) != null;
    }

    @Override
    public void save(Context context, Bookmark bookmark) {
        ContentValues values = new ContentValues();
        values.put("title", bookmark.getTitle());
        // Only the title column is written, and the row is matched by its id.
        getWritableDatabase().update(TABLE, values, "_id = ?", new String[]{String.valueOf(bookmark.getId())});
    }

    @Override
    public void delete(Activity activity, Bookmark bookmark) {
        getWritableDatabase().delete(TABLE, "_id = ?", new String[]{String.valueOf(bookmark.getId())});
    }

    @Override
    public ArrayList<Bookmark> getAll(Activity activity) {
        return query("", new String[0], null);
    }

    @Override
    public ArrayList<Bookmark> search(Activity activity, String keyword) {
        String like = "%" + keyword + "%";
        return query(" AND (title LIKE ? OR description LIKE ? OR content LIKE ?)", new String[]{like, like, like}, null);
    }

    @Override
    public ArrayList<Bookmark> loadAfter(Activity activity, Bookmark last) {
        // Pages by id: if last has id 40, the next page holds up to 20 rows with ids from 41
        // upward; a null last gives the first 20 rows.
        if (last == null) return query("", new String[0], String.valueOf(PAGE_SIZE));
        return query(" AND _id > ?", new String[]{String.valueOf(last.getId())}, String.valueOf(PAGE_SIZE));
    }

    private Bookmark find(String timestamp, String threadId) {
        // Limited to one row, which is the oldest match because rows are ordered by _id.
        ArrayList<Bookmark> found = query(" AND thread_id = ? AND timestamp = ?", new String[]{threadId, timestamp}, "1");
        return found.isEmpty() ? null : found.get(0);
    }

    /** The current user's bookmarks matching the extra condition, oldest first; none without a user id. */
    private ArrayList<Bookmark> query(String condition, String[] args, String limit) {
        ArrayList<Bookmark> result = new ArrayList<>();
        if (userId == null) return result;
        // userId fills the first placeholder, in "user_id = ?", and the caller's args follow in
        // the order their placeholders appear in condition.
        String[] selectionArgs = new String[args.length + 1];
        selectionArgs[0] = userId;
        System.arraycopy(args, 0, selectionArgs, 1, args.length);
        // condition must be empty or start with " AND", because it is appended directly after the
        // user filter.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT " + COLUMNS + " FROM " + TABLE
                + " WHERE user_id = ?" + condition + " ORDER BY _id" + (limit == null ? "" : " LIMIT " + limit), selectionArgs);
        try {
            while (cursor.moveToNext()) {
                // An empty or null tags column becomes an empty array rather than an array holding
                // one empty string.
                String tags = cursor.getString(7);
                result.add(new Bookmark(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                        cursor.getString(4), cursor.getString(5), cursor.getString(6),
                        TextUtils.isEmpty(tags) ? new String[0] : tags.split(","), false));
            }
        } finally {
            // Closed in finally so the cursor is released even if reading a row throws.
            cursor.close();
        }
        return result;
    }
}
