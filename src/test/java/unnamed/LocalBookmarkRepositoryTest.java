/*
 * Robolectric tests for the bookmark repository built on the application context, covering
 * per-user uniqueness of bookmarks keyed by timestamp and conversation, paging, search, save and
 * delete. setUserId switches which user's bookmarks later calls create and see, and both tests
 * depend on that switch.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LocalBookmarkRepositoryTest {
    final LocalBookmarkRepository repo = new LocalBookmarkRepository(RuntimeEnvironment.getApplication());

    /**
     * Creates a bookmark whose timestamp is the number as a string. The content is also the last
     * context line, and the tags are fixed; the search test relies on the context line.
     */
    Bookmark add(int timestamp, String threadId, String content) {
        return repo.createBookmark(null, String.valueOf(timestamp), threadId, "Ann",
                new String[]{"before", content}, content, new String[]{"1", "2"}, new String[]{"7", "8"});
    }

    @Test
    public void storesOneBookmarkPerUserConversationAndTimestamp() {
        // With no user id, and later with no conversation id, createBookmark returns null and
        // nothing is found.
        assertNull(add(1, "42", "x"));
        assertFalse(repo.isBookmarked(null, "1", "42"));
        repo.setUserId("u1");
        assertNull(add(1, null, "x"));
        assertFalse(repo.isBookmarked(null, "1", null));

        Bookmark first = add(1, "42", "x");
        assertTrue(first.isNew());
        // The same user, conversation and timestamp return the existing record unchanged: same id,
        // old content, old tags, and isNew false.
        Bookmark again = add(1, "42", "y");
        assertFalse(again.isNew());
        assertEquals(first.getId(), again.getId());
        assertEquals("x", again.getContent());
        assertArrayEquals(new String[]{"7", "8"}, again.getTags());
        assertTrue(add(1, "43", "x").isNew());
        assertTrue(add(2, "42", "x").isNew());
        assertTrue(repo.isBookmarked(null, "1", "42"));
        assertFalse(repo.isBookmarked(null, "3", "42"));

        // Switching user hides u1's bookmarks, lets u2 create the same key anew, and limits getAll
        // to u2's single bookmark.
        repo.setUserId("u2");
        assertFalse(repo.isBookmarked(null, "1", "42"));
        assertTrue(add(1, "42", "x").isNew());
        assertEquals(1, repo.getAll(null).size());
    }

    @Test
    public void pagesOldestFirstAndSearchesTheUsersOwn() {
        repo.setUserId("u2");
        add(0, "42", "note 4 of u2");
        repo.setUserId("u1");
        for (int i = 0; i < 45; i++) add(i, "42", "note " + i);

        // Pages hold 20 bookmarks in ascending timestamp, and passing a page's last item gives the
        // next page. So 45 items make pages of 20, 20 and 5, then an empty one.
        ArrayList<Bookmark> page = repo.loadAfter(null, null);
        assertEquals(20, page.size());
        assertEquals("note 0", page.get(0).getContent());
        page = repo.loadAfter(null, page.get(19));
        assertEquals("note 20", page.get(0).getContent());
        page = repo.loadAfter(null, page.get(19));
        assertEquals(5, page.size());
        assertEquals("note 44", page.get(4).getContent());
        assertTrue(repo.loadAfter(null, page.get(4)).isEmpty());

        // Search ignores case and matches substrings, including context lines, in the current
        // user's bookmarks only. "note 4" plus "note 40" to "note 44" make 6, and u2's note is not
        // counted.
        assertEquals(6, repo.search(null, "NOTE 4").size());
        assertEquals(45, repo.search(null, "before").size());
        Bookmark renamed = page.get(0);
        renamed.setTitle("Trip");
        // save writes the new title back, which makes the bookmark searchable by it until it is
        // deleted.
        repo.save(null, renamed);
        assertEquals(renamed.getId(), repo.search(null, "trip").get(0).getId());
        repo.delete(null, renamed);
        assertTrue(repo.search(null, "trip").isEmpty());
        assertEquals(44, repo.getAll(null).size());
    }
}
