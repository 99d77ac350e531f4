/*
 * Holds one bookmarked message's fields, formats its epoch-millisecond timestamp for display and
 * opens its conversation in another app through a VIEW intent. Only the title and the highlighted
 * flag can change after construction.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.text.DateFormat;
import java.util.Date;

/** A bookmarked message: its conversation, its timestamp (epoch ms) and a user-editable title. */
public class Bookmark {
    private final long id;
    private String title;
    private final String username;
    private final String description;
    private final String content;
    private final String timestamp;
    private final String threadId;
    private final String[] tags;
    private final boolean isNew;
    /**
     * False until setHighlighted is called.
     */
    private boolean highlighted;

    public Bookmark(long id, String threadId, String timestamp, String title, String username,
                    String description, String content, String[] tags, boolean isNew) {
        this.id = id;
        this.threadId = threadId;
        this.timestamp = timestamp;
        this.title = title;
        this.username = username;
        this.description = description;
        this.content = content;
        this.tags = tags;
        this.isNew = isNew;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public String getContent() {
        return content;
    }

    public String getUsername() {
        return username;
    }

    public String[] getTags() {
        return tags;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getThreadId() {
        return threadId;
    }

    public boolean isNew() {
        return isNew;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public String getTimeText() {
        // The timestamp is parsed as a long on each call, so a non-numeric value throws
        // NumberFormatException. The result is a short date in the default locale and time zone.
        return DateFormat.getDateInstance(DateFormat.SHORT).format(new Date(Long.parseLong(timestamp)));
    }

    public String getDateTime() {
        // Medium date plus short time, in the default locale and time zone.
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(Long.parseLong(timestamp)));
    }

    /** The conversation at this message, as MainActivity.openBookmark loads it, opened outside the app. */
    public void open(Activity activity) {
        // Uri.Builder encodes threadId and timestamp as query values, so characters such as & or
        // spaces in them do not break the URL. start is always sent as 150.
        String url = new Uri.Builder().scheme("https").authority("m.facebook.com").appendPath("messages").appendPath("read")
                .appendQueryParameter("tid", threadId)
                .appendQueryParameter("first_message_timestamp", timestamp)
                .appendQueryParameter("start", "150")
                .build().toString();
        // ACTION_VIEW lets any app that handles this https URL, such as a browser, open it.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
