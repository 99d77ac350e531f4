/*
 * Turns a JSON thread dump into Message objects, using only the first CRLF-separated block.
 * parseThread walks the message nodes, calls parseMessage for each and marks consecutive messages
 * from the same thread as grouped. parseMessage resolves the sender through findOrCreateUser,
 * whose participants list persists across calls so that each sender id maps to one Author. It then
 * fills in the snippet, timestamp and any attachment or sticker URIs.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Message.MessageBuilder;

public class MessageThreadParser extends BaseThreadParser {
    public String selfId;
    /**
     * Cache of the authors this parser has seen; it grows with each new sender id, and nothing in
     * this class removes entries.
     */
    public List<Author> participants = new ArrayList<>();
    public MessageThreadParser(String selfId, String selfName, boolean isGroup) {
        super(selfName, isGroup);
        this.selfId = selfId;
    }

    private Author findOrCreateUser(JSONObject message) {
        Author author = null;
        try {
            // A missing message_sender or id throws a JSONException, which is swallowed below, so
            // the method returns null; an empty id also yields null.
            String userId = message.getJSONObject("message_sender").getString("id");
            if (TextUtils.isEmpty(userId))
                return author;
            for (Author user : participants) {
                if (userId.equals(user.getId()))
                    return user;
            }
            // An empty own id marks nobody as self.
            boolean isSelf = !TextUtils.isEmpty(selfId) && userId.equals(selfId);
            // Self status is fixed when the author is first created, so a later change to selfId
            // does not affect cached authors.
            author = new Author(userId, isSelf);
            this.participants.add(author);
        } catch (JSONException ignored) {}
        return author;
    }

    @Override
    public List<Message> parseThread(String text) throws JSONException {
        if(!TextUtils.isEmpty(text)) {
            // Only threads[0] is parsed, and any blocks after the first CRLF are ignored.
            String[] threads = text.split("\r\n");
            if (threads.length > 0) {
                JSONObject latestThread = new JSONObject(threads[0]);
                List<Message> messages = new ArrayList<>();

                // Any missing key along this path throws a JSONException out of the method.
                JSONArray messageArr = latestThread
                        .getJSONObject("o0")
                        .getJSONObject("data")
                        .getJSONObject("message_thread")
                        .getJSONObject("messages")
                        .getJSONArray("nodes");
                Message previousMessage = null;
                for (int i = 0; i < messageArr.length(); i++) {
                    // Parse and store the message
                    final JSONObject mm = messageArr.getJSONObject(i);
                    // parseMessage throws when the sender can't be identified, so one bad node
                    // aborts the whole parse instead of being skipped.
                    Message message = parseMessage(mm);
                    if (message != null) {
                        messages.add(message);
                        // Group consecutive messages of the same thread
                        if (previousMessage != null
                                && previousMessage.getThreadId().equals(message.getThreadId())) {
                            message.setGrouped(true);
                            // Same author in a row: hide the previous message's avatar
                            if (message.getAuthor().getId().equals(previousMessage.getAuthor().getId())) {
                                // For example, take A and B from user u, then C from user v, all
                                // in thread t: B and C are grouped, A loses its avatar and B keeps
                                // its avatar.
                                previousMessage.setShowAvatar(false);
                            }
                        }
                        previousMessage = message;
                    }
                }
                return messages;
            }
        }
        // Empty or null text yields null, not an empty list.
        return null;
    }

    public String getSelfName() {
        return selfId;
    }

    @Override
    public Message parseMessage(JSONObject message) throws JSONException {
        Author author = findOrCreateUser(message);
        if (author == null) {
            throw new JSONException("can not identify message user");
        }
        MessageBuilder builder = new MessageBuilder();
        builder.setAuthor(author);
        builder.setSnippet(message.getString("snippet"));
        builder.setAuthorNickname(author.getName());

        final Message msg = builder.build();
        // Store the timestamp
        Calendar calendar = Calendar.getInstance();
        // The same field is read twice: as text for the precise stamp, and as milliseconds since
        // the epoch for the calendar date.
        String timeStamp = message.getString("timestamp_precise");
        calendar.setTime(new Date(message.getLong("timestamp_precise")));
        msg.setDate(calendar);
        msg.setPreciseTimestamp(timeStamp);
        // Process attachment uris (photos...)
        if (message.has("blob_attachments")) {
            JSONArray blobAttachments = message.getJSONArray("blob_attachments");
            if (blobAttachments != null) {
                for (int j = 0; j < blobAttachments.length(); ++j) {
                    JSONObject mp = blobAttachments.getJSONObject(j);
                    if (mp != null) {
                        // large_preview wins when present; otherwise preview must exist, or
                        // getJSONObject throws.
                        JSONObject preview = mp.has("large_preview") ? mp
                                .getJSONObject("large_preview") : mp
                                .getJSONObject("preview");
                        if (preview != null) {
                            msg.addAttachment(new Attachment(preview
                                    .getString("uri")));
                        }
                    }
                }
            }
        }
        // Stickers
        if (message.has("sticker") && !message.isNull("sticker")) {
            // A JSON null sticker is skipped, and a sticker with a url clears the text body and is
            // shown as an attachment.
            JSONObject stickerJsonObject = message.getJSONObject("sticker");
            if (stickerJsonObject != null) {
                if (stickerJsonObject.has("url")) {
                    msg.setBody("");
                    msg.addAttachment(new Attachment(stickerJsonObject.getString("url")));
                }
            }
        }
        return msg;
    }
}
