package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.tortetor.fchathistory.R;
import com.tortetor.fchathistory.activity.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads a conversation natively: sends message requests through the page (the app cannot reach
 * the server itself), parses their answers and shows them in a MessageListFragment. The page
 * calls in on its own thread (MainActivity.JsBridge).
 */
public class MessageManager {
    private static final String TAG = "MessageManager";

    private final MainActivity activity;
    private final BookmarkRepository repository;
    // Null where the activity shows no native list (NavigationDrawerActivity1st).
    private final WebBridge bridge;
    private final Map<String, MessageItem> requests = new ConcurrentHashMap<>();
    // The page's conversation names (a /messages/t/<name> path) mapped to their thread ids
    private final Map<String, String> threadIds = new ConcurrentHashMap<>();
    private MessageListFragment fragment;
    private String query;
    private String fbDtsg;
    private String threadId;
    private int lastRequestId;

    public MessageManager(MainActivity activity, BookmarkRepository repository) {
        this.activity = activity;
        this.repository = repository;
        this.bridge = activity instanceof WebBridge ? (WebBridge) activity : null;
    }

    public String getQuery() {
        return query;
    }

    public void setFbDtsg(String fbDtsg) {
        this.fbDtsg = fbDtsg;
    }

    public void extractMappingThreadIds(String json) {
        try {
            JSONObject ids = new JSONObject(json);
            Iterator<String> names = ids.keys();
            while (names.hasNext()) {
                String name = names.next();
                threadIds.put(name, ids.getString(name));
            }
        } catch (JSONException e) {
            Logger.error(TAG, e);
        }
    }

    /** The tid parameter, else the (mapped) id of a /messages/t/<id> path; null for neither. */
    public String getThreadId(String url) {
        if (TextUtils.isEmpty(url)) return null;
        Uri uri = Uri.parse(url);
        String tid = uri.getQueryParameter("tid");
        if (!TextUtils.isEmpty(tid)) return tid;
        List<String> path = uri.getPathSegments();
        if (path.size() < 3 || !"messages".equals(path.get(0)) || !"t".equals(path.get(1))) return null;
        String mapped = threadIds.get(path.get(2));
        return mapped != null ? mapped : path.get(2);
    }

    /** Asks for the text to find in the conversation at url; the activity searches it. */
    public void startSearch(String url) {
        if (getThreadId(url) == null) {
            ToastUtil.show(R.string.try_again_with_refresh);
            return;
        }
        new MaterialDialog.Builder(activity)
                .input(activity.getString(R.string.txt_input_text_to_search), query, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        query = input.toString();
                        activity.onSearchQueryChanged(query);
                    }
                })
                .show();
    }

    /** The search result page is ready: it shows in place of the list. */
    public void onSearchRendered() {
        activity.runOnUiThread(() -> {
            if (activity.messageContentView != null) activity.messageContentView.setVisibility(View.GONE);
        });
    }

    /** Hides the list while it shows (answers false); true lets the WebView go back. */
    public boolean canGoBack(View messageContentView) {
        if (messageContentView.getVisibility() != View.VISIBLE) return true;
        messageContentView.setVisibility(View.GONE);
        return false;
    }

    /** Loads the messages of the conversation at url before timestamp, in place of those shown. */
    public void requestMessages(String timestamp, String url) {
        if (bridge == null) return;
        String id = getThreadId(url);
        if (id == null) {
            ToastUtil.show(R.string.try_again_with_refresh);
            return;
        }
        threadId = id;
        send(newRequest(LoadDirection.CENTER, timestamp));
    }

    /** The list's header (UP: older) or footer (DOWN: newer) asks for more. */
    public void onRefresh(BaseMessageListFragment fragment, String action) {
        LoadDirection direction = LoadDirection.valueOf(action);
        List<Message> shown = fragment.messages;
        if (shown == null || shown.isEmpty()) {
            fragment.stopLoading(direction);
            return;
        }
        Message edge = shown.get(direction == LoadDirection.UP ? 0 : shown.size() - 1);
        MessageItem item = newRequest(direction, edge.getTimestamp());
        if (fragment.requestLoad(item)) send(item);
    }

    public Item findRequest(String id) {
        return requests.get(id);
    }

    /** Sends a failed request again. */
    public void retry(Item item, boolean resend) {
        if (resend) send((MessageItem) item);
    }

    public void onMessageResponse(String id, String text) {
        MessageItem item = requests.remove(id);
        if (item == null) return;
        ByDatetimeParser parser = new ByDatetimeParser(item.getThreadId(), repository.getUserId(), false);
        parser.requestItem = item;
        List<Message> messages = null;
        try {
            messages = parser.parseThread(text);
        } catch (JSONException e) {
            Logger.error(TAG, e);
        }
        if (messages == null) stopLoading(item);
        bridge.onMessagesLoaded(messages, parser);
    }

    /** Shows the list in message_content_view, or adds to the one shown. */
    public void showMessages(List<Message> messages, Parser parser) {
        Item item = parser.getRequestItem();
        if (fragment == null) {
            fragment = MessageListFragment.newInstance(messages);
            activity.getFragmentManager().beginTransaction()
                    .replace(R.id.message_content_view, fragment).commitAllowingStateLoss();
        } else {
            fragment.loadMessages(messages, item);
            fragment.stopLoading(item.getDirection());
        }
    }

    /** A link in the list: the page shows in place of the list. */
    public void onLinkAction(BaseMessageListFragment fragment) {
        canGoBack(activity.messageContentView);
    }

    public void onAttachmentAction(String url, String key, boolean loadFirstTime, BaseMessageListFragment fragment) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private MessageItem newRequest(LoadDirection direction, String timestamp) {
        return new MessageItem(String.valueOf(++lastRequestId), direction, threadId, timestamp);
    }

    private void send(MessageItem item) {
        requests.put(item.getId(), item);
        final String script = ScriptTask.build(item, fbDtsg);
        activity.runOnUiThread(() -> bridge.loadScript(script));
    }

    private void stopLoading(final Item item) {
        activity.runOnUiThread(() -> {
            if (fragment != null) fragment.stopLoading(item.getDirection());
        });
    }
}
