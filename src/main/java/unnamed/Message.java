/*
 * Holds one chat message: id, author, text, time as a string and as a Calendar, display flags and
 * attachments. Instances are filled through MessageBuilder, which writes straight into a single
 * Message and returns that same object from build, so setters called after build still change it.
 * Several setters are aliases for one field: setSnippet for setContent, setSelf for setOutgoing,
 * setDate for setCalendar and setPreciseTimestamp for setTimestamp.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Message {
    private String id;
    private Author author;
    private String authorNickname;
    private String body;
    /**
     * Set from the author by setAuthor and overwritten by setOutgoing, so whichever of the two
     * runs last wins.
     */
    private boolean self;
    private Calendar calendar;
    private String timestamp;
    // An answer holds the messages of one conversation, so they all share this id.
    private final String threadId = "";
    private boolean grouped;
    /**
     * Avatars are shown unless setShowAvatar(false) is called.
     */
    private boolean showAvatar = true;
    /**
     * getAttachments returns this list itself, so changes made through it affect the message.
     */
    private final List<Attachment> attachments = new ArrayList<>();

    public interface ItemClickListener {
        void onAttachmentClick(Message message, View v, Attachment attachment);
    }

    public static class MessageBuilder {
        private final Message message = new Message();

        public MessageBuilder setId(String id) {
            message.id = id;
            return this;
        }

        /** One's own author makes the message one's own (outgoing). */
        public MessageBuilder setAuthor(Author author) {
            message.author = author;
            // Calls author.isSelf(), so author must not be null here.
            message.self = author.isSelf();
            return this;
        }

        public MessageBuilder setAuthorNickname(String nickname) {
            message.authorNickname = nickname;
            return this;
        }

        /** The text of the message; setSnippet names the same text. */
        public MessageBuilder setContent(String content) {
            message.body = content;
            return this;
        }

        public MessageBuilder setSnippet(String snippet) {
            return setContent(snippet);
        }

        /** Sent by oneself; setSelf says the same. */
        public MessageBuilder setOutgoing(boolean outgoing) {
            message.self = outgoing;
            return this;
        }

        public MessageBuilder setSelf(boolean self) {
            return setOutgoing(self);
        }

        public Message build() {
            return message;
        }
    }

    /** The message id, or where the answer gives none, its author and time. */
    public String getFingerprint() {
        // With an empty id, an author id of "42" and a timestamp of "1000", the fingerprint is
        // "42@1000"; with no author it is null.
        if (!TextUtils.isEmpty(id)) return id;
        return author == null ? null : author.getId() + "@" + timestamp;
    }

    public String getThreadId() {
        return threadId;
    }

    public Author getAuthor() {
        return author;
    }

    public String getAuthorNickname() {
        // Falls back to the author's name when no nickname was set.
        return authorNickname != null ? authorNickname : author.getName();
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public boolean isSelf() {
        return self;
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }

    public void setDate(Calendar calendar) {
        setCalendar(calendar);
    }

    /** The time as the answer gives it, in milliseconds. */
    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setPreciseTimestamp(String timestamp) {
        setTimestamp(timestamp);
    }

    public boolean isGrouped() {
        return grouped;
    }

    public void setGrouped(boolean grouped) {
        this.grouped = grouped;
    }

    public boolean isShowAvatar() {
        return showAvatar;
    }

    public void setShowAvatar(boolean showAvatar) {
        this.showAvatar = showAvatar;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public void addAttachment(Attachment attachment) {
        attachments.add(attachment);
    }
}
