/*
 * Tests the two message parsers and the fragment's merging of message lists without a running
 * activity, reusing the JSON builders from MessagesTest. ByDatetimeParser reads answers shaped by
 * answer and act, and MessageThreadParser reads the two-part thread text shaped by thread and
 * node. insertMessages and its prepend and append forms are checked for order and dropped
 * duplicates.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.MessagesTest.PHOTO;
import static unnamed.MessagesTest.STICKER;
import static unnamed.MessagesTest.act;
import static unnamed.MessagesTest.answer;
import static unnamed.MessagesTest.node;
import static unnamed.MessagesTest.thread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageRulesTest {
    /**
     * Collects each message's attachment urls in order.
     */
    static List<String> urls(Message m) {
        List<String> urls = new ArrayList<>();
        for (Attachment a : m.getAttachments()) urls.add(a.getUrl());
        return urls;
    }

    /**
     * Builds bare messages that differ only by id.
     */
    static List<Message> messages(String... ids) {
        List<Message> list = new ArrayList<>();
        for (String id : ids) list.add(new Message.MessageBuilder().setId(id).build());
        return list;
    }

    @Test
    public void byDatetimeParser() throws Exception {
        // Messages whose author matches the second argument, 100001, are marked as self.
        ByDatetimeParser p = new ByDatetimeParser("42", "100001", false);
        assertNull(p.parseThread("for (;;);{\"payload\":null}"));
        assertNull(p.parseThread("for (;;);{\"payload\":{}}"));
        // A null or empty payload gives null, while an end-of-history payload gives an empty list
        // instead.
        assertTrue(p.parseThread("for (;;);{\"payload\":{\"end_of_history\":true}}").isEmpty());
        List<Message> ms = p.parseThread(answer(
                act("m1", "200", 1000, "a", PHOTO + ",{\"attach_type\":\"file\",\"url\":\"f\"},{\"url\":\"x\"}," + STICKER),
                act("m2", "100001", 2000, "b", ""),
                act("m3", "200", 3000, "c", "")));
        // Only the photo's preview url and the sticker url are kept; the file attachment and the
        // untyped one are dropped.
        assertEquals(Arrays.asList("http://127.0.0.1/p.jpg", "http://127.0.0.1/s.png"), urls(ms.get(0)));
        assertFalse(ms.get(0).isSelf());
        assertTrue(ms.get(1).isSelf());
        // Messages by the same author share one author object.
        assertSame(ms.get(0).getAuthor(), ms.get(2).getAuthor());
        assertEquals("c", ms.get(2).getBody());
        // The act timestamp is read as milliseconds.
        assertEquals(1000, ms.get(0).getCalendar().getTimeInMillis());
    }

    @Test
    public void messageThreadParser() throws Exception {
        String text = thread(
                node("200", "a", "1000", ",\"blob_attachments\":[{\"large_preview\":{\"uri\":\"L\"},\"preview\":{\"uri\":\"S\"}}]"),
                node("200", "b", "2000", ",\"sticker\":{\"url\":\"K\"}"),
                node("200", "c", "3000", ",\"sticker\":null"),
                node("100001", "d", "4000", ",\"blob_attachments\":[{\"preview\":{\"uri\":\"P\"}}]"));
        List<Message> ms = new MessageThreadParser("100001", "100001", false).parseThread(text);
        List<String> bodies = new ArrayList<>();
        List<Boolean> avatars = new ArrayList<>();
        for (Message m : ms) {
            bodies.add(m.getBody());
            avatars.add(m.isShowAvatar());
        }
        // A sticker node keeps an empty body, and a node whose sticker is null is read as plain
        // text.
        assertEquals(Arrays.asList("a", "", "c", "d"), bodies);
        // In a run by one sender, only the last message shows the avatar, and the second message
        // is grouped with the first.
        assertEquals(Arrays.asList(false, false, true, true), avatars);
        assertFalse(ms.get(0).isGrouped());
        assertTrue(ms.get(1).isGrouped());
        assertTrue(ms.get(3).isSelf());
        // A blob attachment uses large_preview when present and falls back to preview when that is
        // all it has.
        assertEquals(Arrays.asList("L"), urls(ms.get(0)));
        assertEquals(Arrays.asList("K"), urls(ms.get(1)));
        assertEquals(Arrays.asList("P"), urls(ms.get(3)));

        ByDatetimeParser newer = new ByDatetimeParser("42", "100001", false);
        newer.requestItem = new MessageItem("1", LoadDirection.DOWN, "42", "0");
        // Given a DOWN request, ByDatetimeParser also reads the thread-shaped text and returns all
        // four nodes.
        assertEquals(4, newer.parseThread(text).size());
    }

    @Test
    public void insertMessagesKeepsOrderAndDropsDuplicates() {
        MessageListFragment f = new MessageListFragment();
        // Starting from a, b, prepending x, y, a skips the duplicate a. Appending c, c and an
        // empty id keeps one c and drops the empty id.
        f.insertMessages(messages("a", "b"), 0, true);
        f.prependMessages(messages("x", "y", "a"));
        f.appendMessages(messages("c", "c", ""));
        List<String> ids = new ArrayList<>();
        for (Message m : f.messages) ids.add(m.getFingerprint());
        assertEquals(Arrays.asList("x", "y", "a", "b", "c"), ids);
    }
}
