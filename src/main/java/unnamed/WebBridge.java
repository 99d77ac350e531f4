package unnamed;

import java.util.List;

/** What MessageManager needs of the activity whose WebView sends the message requests. */
public interface WebBridge {
    String getMessageQuery();

    void onMessagesLoaded(List<Message> messages, Parser parser);

    void loadScript(String script);
}
