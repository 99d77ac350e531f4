package unnamed;

import org.json.JSONObject;

/** Builds the javascript: URL that sends one message request from the page. */
public class ScriptTask {
    /** www/sendpost.js, read by ChromiumActivity.loadScripts. */
    public static String scriptTemplate;

    public static String build(MessageItem item, String fbDtsg) {
        return scriptTemplate.replace("{{id}}", JSONObject.quote(item.getId()))
                .replace("{{threadId}}", JSONObject.quote(item.getThreadId()))
                .replace("{{timestamp}}", JSONObject.quote(item.getTimestamp()))
                .replace("{{fbDtsg}}", JSONObject.quote(fbDtsg))
                .replaceAll("[\n\r]", "");
    }
}
