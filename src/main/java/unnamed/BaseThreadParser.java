package unnamed;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** Turns the answer to one message request into messages. */
public abstract class BaseThreadParser implements Parser {
    /** The signed-in user's id: the sender of one's own messages. */
    public String selfName;
    public boolean isGroup;
    public Item requestItem;

    public BaseThreadParser(String selfName, boolean isGroup) {
        this.selfName = selfName;
        this.isGroup = isGroup;
    }

    /** Null when the answer holds no messages. */
    public abstract List<Message> parseThread(String text) throws JSONException;

    public abstract Message parseMessage(JSONObject message) throws JSONException;

    /** Newer messages come in the message_thread form that MessageThreadParser reads. */
    public List<Message> parseNewerThread(String text) throws JSONException {
        MessageThreadParser parser = new MessageThreadParser(selfName, selfName, isGroup);
        parser.requestItem = requestItem;
        return parser.parseThread(text);
    }

    @Override
    public Item getRequestItem() {
        return requestItem;
    }
}
