/*
 * End-to-end Robolectric tests that launch ChromiumActivity, drive its JavaScript bridge by hand
 * and check the message list it shows. Each request is a javascript: url loaded into the web view
 * that carries a numeric id. requestId reads that id from the last loaded url, and respond hands
 * text back through the bridge under it, then idles the main looper so the results are applied.
 * launch must come first, since it supplies the user id, token and conversation url that requests
 * use. The static builders produce answers in the two shapes the parsers read, and
 * MessageRulesTest imports them.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.tortetor.fchathistory.Launcher;
import com.tortetor.fchathistory.R;
import com.tortetor.fchathistory.activity.ChromiumActivity;
import com.tortetor.fchathistory.views.MessageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    /**
     * Conversation url with tid 42, the id the requests are expected to carry.
     */
    static final String CONV = "https://m.facebook.com/messages/read/?tid=42";
    static final String ME = "100001";
    static final String PHOTO = "{\"attach_type\":\"photo\",\"preview_url\":\"http://127.0.0.1/p.jpg\"}";
    static final String STICKER = "{\"attach_type\":\"sticker\",\"url\":\"http://127.0.0.1/s.png\"}";
    ChromiumActivity a;

    /**
     * One action of a datetime answer: the author gets an fbid: prefix and the timestamp is a bare
     * number.
     */
    static String act(String id, String author, long ts, String body, String attachments) {
        return "{\"message_id\":\"" + id + "\",\"author\":\"fbid:" + author + "\",\"timestamp\":" + ts
                + ",\"body\":\"" + body + "\",\"attachments\":[" + attachments + "]}";
    }

    /**
     * Wraps the actions in a payload behind the for (;;); prefix the answers carry.
     */
    static String answer(String... actions) {
        return "for (;;);{\"payload\":{\"actions\":[" + String.join(",", actions) + "]}}";
    }

    /**
     * One node of a thread answer. extra is raw JSON appended after the timestamp and must start
     * with a comma.
     */
    static String node(String sender, String snippet, String ts, String extra) {
        return "{\"message_sender\":{\"id\":\"" + sender + "\"},\"snippet\":\"" + snippet
                + "\",\"timestamp_precise\":\"" + ts + "\"" + extra + "}";
    }

    /**
     * Thread answers are two JSON objects separated by CRLF, the second reporting one successful
     * result.
     */
    static String thread(String... nodes) {
        return "{\"o0\":{\"data\":{\"message_thread\":{\"messages\":{\"nodes\":[" + String.join(",", nodes)
                + "]}}}}}\r\n{\"successful_results\":1}";
    }

    String last() {
        return shadowOf(a.webView).getLastLoadedUrl();
    }

    String requestId() {
        Matcher m = Pattern.compile("var id = \"(\\d+)\"").matcher(last());
        // Gives null when the last url has no request id, for example a plain page url.
        return m.find() ? m.group(1) : null;
    }

    void respond(String text) {
        a.jsBridge.messageRespondCallback(requestId(), text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    void launch() {
        a = Launcher.launch(ChromiumActivity.class);
        a.jsBridge.loadBookmark(ME, false);
        a.jsBridge.getFBDtsg("TOKEN");
        a.webView.loadUrl(CONV);
    }

    MessageListFragment open() {
        launch();
        a.clickListener.onClick(a.findViewById(R.id.first_message_fab));
        // The first page holds the other user's "hi" with photo and sticker, then the user's own
        // "hello".
        respond(answer(act("m2", "200", 2000, "hi", PHOTO + "," + STICKER), act("m3", ME, 3000, "hello", "")));
        return (MessageListFragment) a.getFragmentManager().findFragmentById(R.id.message_content_view);
    }

    static List<String> bodies(MessageListFragment f) {
        List<String> bodies = new ArrayList<>();
        for (Message m : f.messages) bodies.add(m.getBody());
        return bodies;
    }

    /**
     * Builds a fresh row from the adapter. Position 0 is the header, so message rows start at 1.
     */
    static View row(MessageView v, int position) {
        return v.getAdapter().getView(position, null, v);
    }

    static void tap(MessageView v, int position) {
        v.performItemClick(row(v, position), position, position);
    }

    @Test
    public void tokenAndThreadIdsFromThePage() {
        a = Launcher.launch(ChromiumActivity.class);
        // Finishing a page load injects script that calls back getFBDtsg and
        // extractMappingThreadIds.
        shadowOf(a.webView).getWebViewClient().onPageFinished(a.webView, "https://m.facebook.com/messages/");
        assertTrue(last().contains("Android.getFBDtsg(") && last().contains("Android.extractMappingThreadIds("));
        a.jsBridge.getFBDtsg("TOKEN");
        // Maps the name john to a conversation id for url paths that are not numeric.
        a.jsBridge.extractMappingThreadIds("{\"john\":\"cid.c.1:2\"}");
        MessageManager mm = a.messageManager;
        // Thread ids come from the tid parameter or a numeric path segment. A named segment goes
        // through the mapping, and a url with neither gives null.
        assertEquals("55", mm.getThreadId("https://m.facebook.com/messages/read/?tid=55"));
        assertEquals("123", mm.getThreadId("https://www.facebook.com/messages/t/123"));
        assertEquals("cid.c.1:2", mm.getThreadId("https://www.facebook.com/messages/t/john"));
        assertNull(mm.getThreadId("https://m.facebook.com/messages/"));
        mm.requestMessages("5", "https://www.facebook.com/messages/t/john");
        // The request for a named url carries the mapped id and the token.
        assertTrue(last().contains("\"cid.c.1:2\"") && last().contains("\"TOKEN\""));
    }

    @Test
    public void firstMessageSendsTheRequestFromThePage() {
        launch();
        a.clickListener.onClick(a.findViewById(R.id.first_message_fab));
        String js = last();
        assertTrue(js.startsWith("javascript:") && js.contains("/ajax/mercury/thread_info.php"));
        // The first-message request asks for conversation 42 from timestamp 0 and is registered as
        // a CENTER load.
        assertTrue(js.contains("\"42\"") && js.contains("\"0\"") && js.contains("\"TOKEN\""));
        assertEquals(LoadDirection.CENTER, a.messageManager.findRequest(requestId()).getDirection());
    }

    @Test
    public void answerShowsTheMessages() {
        MessageListFragment f = open();
        assertEquals(View.VISIBLE, a.messageContentView.getVisibility());
        assertEquals(Arrays.asList("hi", "hello"), bodies(f));
        assertEquals(2, f.messages.get(0).getAttachments().size());
        View other = row(f.messageView, 1);
        View own = row(f.messageView, 2);
        // Other users' rows align to the start and show the picture, while own rows align to the
        // end and hide it.
        assertEquals(Gravity.START, ((LinearLayout) other).getGravity() & Gravity.START);
        assertEquals(Gravity.END, ((LinearLayout) own).getGravity() & Gravity.END);
        assertEquals(View.VISIBLE, other.findViewById(R.id.message_picture).getVisibility());
        assertEquals(View.GONE, own.findViewById(R.id.message_picture).getVisibility());
    }

    @Test
    public void headerAndFooterPage() {
        MessageListFragment f = open();
        MessageView v = f.messageView;
        // Tapping the header shows the loading text and asks for messages before the earliest
        // timestamp, 2000.
        tap(v, 0);
        assertEquals(a.getString(R.string.loading), ((TextView) row(v, 0)).getText().toString());
        assertTrue(last().contains("\"2000\""));
        // The answer repeats m2, and the list keeps one copy, giving old, hi, hello.
        respond(answer(act("m1", "200", 1000, "old", ""), act("m2", "200", 2000, "hi", PHOTO)));
        assertEquals(Arrays.asList("old", "hi", "hello"), bodies(f));
        // The footer asks for messages after the latest timestamp, 3000, and the thread-shaped
        // answer is appended.
        tap(v, v.getCount() - 1);
        assertTrue(last().contains("\"3000\""));
        respond(thread(node("200", "new", "4000", "")));
        assertEquals(Arrays.asList("old", "hi", "hello", "new"), bodies(f));
        tap(v, 0);
        // End of history leaves the list unchanged and sets the header back to the load-older
        // text.
        respond("for (;;);{\"payload\":{\"end_of_history\":true}}");
        assertEquals(4, f.messages.size());
        assertEquals(a.getString(R.string.load_older), ((TextView) row(v, 0)).getText().toString());
    }

    @Test
    public void failedRequestIsSentAgainAndNullPayloadShowsNothing() {
        launch();
        a.messageManager.requestMessages("5", CONV);
        // A null payload creates no fragment and leaves the list hidden.
        respond("for (;;);{\"payload\":null}");
        assertNull(a.getFragmentManager().findFragmentById(R.id.message_content_view));
        assertEquals(View.GONE, a.messageContentView.getVisibility());

        a.messageManager.requestMessages("5", CONV);
        String id = requestId();
        a.webView.loadUrl(CONV);
        // After the page reloads, an error callback for the request sends it again, so the newly
        // loaded url carries the same id.
        a.jsBridge.onErrorMessageRespondCallback(id, "4", "");
        assertEquals(id, requestId());
    }

    @Test
    public void attachmentOpensAndShares() {
        MessageListFragment f = open();
        View row = row(f.messageView, 1);
        row.findViewById(R.id.message_picture).performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1/p.jpg", view.getDataString());
        assertEquals("image/jpeg", view.getType());
        row.findViewById(R.id.share_icon).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
    }

    @Test
    public void backHidesTheListFirst() {
        open();
        shadowOf(a.webView).setCanGoBack(true);
        // The first back press hides the visible list without going back in the web view; only the
        // second press goes back.
        a.onBackPressed();
        assertEquals(View.GONE, a.messageContentView.getVisibility());
        assertEquals(0, shadowOf(a.webView).getGoBackInvocations());
        a.onBackPressed();
        assertEquals(1, shadowOf(a.webView).getGoBackInvocations());
    }

    @Test
    public void searchAsksForTheText() {
        launch();
        a.messageContentView.setVisibility(View.VISIBLE);
        a.clickListener.onClick(a.findViewById(R.id.fab_search));
        MaterialDialog input = (MaterialDialog) ShadowDialog.getLatestDialog();
        input.getInputEditText().setText("hello");
        // Confirming the dialog stores the query and loads the conversation url with the text in
        // qa.
        input.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("hello", a.messageManager.getQuery());
        assertEquals("https://www.facebook.com/messages/t/42?qa=hello", last());
        // The after-search callback hides the list once the looper runs.
        a.jsBridge.afterRenderSearching();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, a.messageContentView.getVisibility());
    }
}
