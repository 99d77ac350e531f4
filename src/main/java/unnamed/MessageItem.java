package unnamed;

/** A request for the messages of a conversation before (or, DOWN, after) a timestamp. */
public class MessageItem extends Item {
    private final String threadId;
    private final String timestamp;

    public MessageItem(String id, LoadDirection direction, String threadId, String timestamp) {
        super(id, direction);
        this.threadId = threadId;
        this.timestamp = timestamp;
    }

    public String getThreadId() {
        return threadId;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
