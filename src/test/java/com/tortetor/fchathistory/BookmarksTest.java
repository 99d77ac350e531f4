/*
 * Robolectric tests of bookmarks on ChromiumActivity, driven as the page would drive them: direct
 * bridge calls stand in for the injected scripts' answers, idle steps the drawer by hand, and row
 * binds holders by laying the list out at a fixed size. They cover saving and duplicates, the
 * FAB's bookmarked icon, paging and searching the list, a row's actions, and bookmarks kept per
 * signed-in user.
 */
package com.tortetor.fchathistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.tortetor.fchathistory.activity.ChromiumActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import unnamed.Bookmark;

@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {
    /**
     * The signed-in user id passed to loadBookmark; answer lists it first among the participants.
     */
    static final String ME = "100001234567";
    /**
     * Timestamp of the bookmarked message; bookmarkState uses TS + 1 for a message with no
     * bookmark.
     */
    static final long TS = 1500000000000L;
    static final String URL = "https://m.facebook.com/messages/read/?tid=42";
    /**
     * Where a bookmark opens: the conversation's tid, TS as first_message_timestamp and start=150,
     * as aRow checks for the row, dialog and content taps.
     */
    static final String AT_MESSAGE = "https://m.facebook.com/messages/read?tid=42&first_message_timestamp=" + TS + "&start=150";
    ChromiumActivity a;

    @Before
    public void start() {
        a = Launcher.launch(ChromiumActivity.class);
    }

    /** The page's answer to the bookmark script. */
    void answer(String url) {
        // Two message texts with their timestamps, the second at TS, and three participant ids.
        a.jsBridge.bookmarkOrUnbookmark(TS, "see you at 5", url, new String[]{"hi", "see you at 5"},
                new long[]{TS - 1000, TS}, new long[]{Long.parseLong(ME), 555L, 777L});
        idle();
    }

    /** Robolectric draws nothing, so the drawers' slide is stepped here by computeScroll. */
    void idle() {
        // Ten 100 ms steps, one second in all, so posted work runs and the slide reaches its end.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            a.drawerLayout.computeScroll();
        }
    }

    static List<Long> ids(List<Bookmark> bookmarks) {
        return bookmarks.stream().map(Bookmark::getId).collect(Collectors.toList());
    }

    String lastUrl() {
        return shadowOf(a.webView).getLastLoadedUrl();
    }

    boolean listOpen() {
        return a.drawerLayout.isDrawerOpen(GravityCompat.END);
    }

    View row(int position) {
        RecyclerView list = a.recyclerView;
        // Without a measure and layout at a fixed 600 by 1500 size the list binds no holders, and
        // findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 1500);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    View shown(int text) {
        return find(a.getWindow().getDecorView(), a.getString(text));
    }

    static View find(View view, String text) {
        // Depth-first: the first TextView whose whole text equals the string wins; null if none
        // does.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void bookmarkAMessage() {
        a.findViewById(R.id.bookmark_fab).performClick();
        // The FAB loads the script that calls back into bookmarkOrUnbookmark.
        assertTrue(lastUrl().contains("Android.bookmarkOrUnbookmark("));
        answer(URL);
        // Answered before any user id is known, the bookmark is not kept and a wait message is
        // shown.
        assertNotNull(shown(R.string.wait_updating_verion));
        a.jsBridge.loadBookmark(ME, false);
        // With the user known, an answer from the messages home rather than a conversation still
        // stores nothing.
        answer("https://m.facebook.com/messages/");
        assertTrue(a.bookmarkRepository.getAll(a).isEmpty());

        answer(URL);
        assertTrue(listOpen());
        // The new bookmark opens the list, and its row's background is a TransitionDrawable.
        assertTrue(row(0).findViewById(R.id.contentLayout).getBackground() instanceof TransitionDrawable);
        // Closing first lets the reopening at the end be seen.
        a.drawerLayout.closeDrawer(GravityCompat.END);
        answer(URL);
        // The same message again keeps one bookmark and shows an already-bookmarked message whose
        // Show action highlights the stored item and reopens the list.
        assertEquals(1, a.bookmarkRepository.getAll(a).size());
        assertNotNull(shown(R.string.already_bookmark));
        assertFalse(a.items.get(0).isHighlighted());
        shown(R.string.show).performClick();
        assertTrue(a.items.get(0).isHighlighted());
        idle();
        assertTrue(listOpen());
    }

    @Test
    public void bookmarkState() {
        a.jsBridge.loadBookmark(ME, false);
        answer(URL);
        a.fab.performClick();
        assertTrue(lastUrl().contains("Android.loadBookmarkStatusByJs("));
        // A status answer for TS matches the stored bookmark and sets the bookmarked icon; TS + 1
        // matches none and restores the plain one.
        a.jsBridge.loadBookmarkStatusByJs(TS, "", URL, new String[0], new long[0], new long[0]);
        idle();
        assertEquals(R.drawable.ic_bookmarked, shadowOf(a.fab.getDrawable()).getCreatedFromResId());
        a.jsBridge.loadBookmarkStatusByJs(TS + 1, "", URL, new String[0], new long[0], new long[0]);
        idle();
        assertEquals(R.drawable.ic_bookmark, shadowOf(a.fab.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theList() {
        a.jsBridge.loadBookmark(ME, false);
        for (int i = 1; i <= 25; i++) {
            // Written straight to the repository with notes 1 to 25, so the relaunch below must
            // read them back.
            a.bookmarkRepository.createBookmark(a, String.valueOf(TS + i), "42", "Ann",
                    new String[]{"note " + i}, "note " + i, new String[]{"1"}, new String[]{ME});
        }
        a = Launcher.launch(ChromiumActivity.class);
        a.refreshListButton.performClick();
        // Refresh loads a script that answers with showing set to true, which opens the list.
        assertTrue(lastUrl().contains("var showing = true;Android.loadBookmark(userId,showing)"));
        a.jsBridge.loadBookmark(ME, true);
        idle();
        assertTrue(listOpen());
        // The list starts with the first page of 20, notes 1 to 20.
        assertEquals(20, a.resultAdapter.getItemCount());
        a.drawerLayout.closeDrawer(GravityCompat.END);
        idle();
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.item_boomarked, 0);
        idle();
        assertTrue(listOpen());

        // the filter's own thread leaves the shown list alone: only its publishing on the UI thread changes it
        ReflectionHelpers.callInstanceMethod(a.resultAdapter.getFilter(), "performFiltering", ClassParameter.from(CharSequence.class, "NOTE 2"));
        assertEquals(20, a.items.size());
        a.searchBox.setText("NOTE 2");
        // Matching ignores case: of notes 1 to 20, note 2 and note 20 match, giving 2 rows.
        assertEquals(2, a.resultAdapter.getItemCount());
        row(0);
        // Scrolling to the end while filtered loads no further page.
        a.recyclerView.scrollBy(0, 100000);
        assertEquals(2, a.resultAdapter.getItemCount());
        // Done searches every stored bookmark: notes 2 and 20 to 25, 7 in all.
        a.searchBox.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(7, a.resultAdapter.getItemCount());
        a.searchBox.setText("");
        a.refreshListButton.performClick();
        // Clearing and refreshing returns to the first 20; scrolling to the end then loads the
        // last 5, making 25.
        assertEquals(20, a.resultAdapter.getItemCount());
        row(0);
        a.recyclerView.scrollBy(0, 100000);
        assertEquals(25, a.resultAdapter.getItemCount());

        // bookmarked with the list open: each is listed once, at the end
        for (int i = 1; i <= 3; i++) {
            a.jsBridge.bookmarkOrUnbookmark(TS + 100 + i, "new " + i, URL, new String[]{"new " + i},
                    new long[]{TS}, new long[]{Long.parseLong(ME)});
            idle();
            row(a.resultAdapter.getItemCount() - 1);
            // Each pass lays out the last row and scrolls, so a duplicate would show in the count.
            a.recyclerView.scrollBy(0, 100000);
        }
        // 25 stored plus 3 new gives 28, in the repository's order.
        assertEquals(28, a.resultAdapter.getItemCount());
        assertEquals(ids(a.bookmarkRepository.getAll(a)), ids(a.items));
    }

    @Test
    public void aRow() {
        a.jsBridge.loadBookmark(ME, false);
        answer(URL);
        // The answered bookmark's row shows its second thumbnail.
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.thumbnail_2).getVisibility());
        row(0).findViewById(R.id.open_in_new).performClick();
        // open_in_new starts a VIEW intent for the message's link rather than loading it in the
        // WebView.
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(AT_MESSAGE, view.getDataString());

        row(0).findViewById(R.id.star).performClick();
        // The star's title dialog keeps OK disabled while the title is empty or only blank.
        assertFalse(a.positiveButton.isEnabled());
        a.titleInput.setText(" ");
        assertFalse(a.positiveButton.isEnabled());
        a.titleInput.setText("Trip");
        ((View) a.titleInput.getParent()).findViewById(R.id.open_in_new_dgl).performClick();
        assertEquals(AT_MESSAGE, shadowOf(a).getNextStartedActivity().getDataString());
        // Saving writes the title to the repository and to the bound row.
        a.positiveButton.performClick();
        assertEquals("Trip", a.bookmarkRepository.getAll(a).get(0).getTitle());
        assertEquals("Trip", ((TextView) row(0).findViewById(R.id.title)).getText().toString());

        row(0).findViewById(R.id.contentLayout).performClick();
        idle();
        // Tapping the row's content loads the link in the WebView and closes the list.
        assertEquals(AT_MESSAGE, lastUrl());
        assertFalse(listOpen());
        row(0).findViewById(R.id.trash).performClick();
        idle();
        assertEquals(0, a.resultAdapter.getItemCount());
        // Trash removes the bookmark from the list and the repository and confirms with a message.
        assertTrue(a.bookmarkRepository.getAll(a).isEmpty());
        assertNotNull(shown(R.string.deleted_favourite));
    }

    @Test
    public void bookmarksBelongToTheUser() {
        a.jsBridge.loadBookmark(ME, false);
        answer(URL);
        long mine = a.items.get(0).getId();
        // A logout page starting clears the signed-in user, so another user's list comes up empty.
        shadowOf(a.webView).getWebViewClient().onPageStarted(a.webView, "https://m.facebook.com/logout.php", null);
        a.jsBridge.loadBookmark("100009999999", true);
        idle();
        assertEquals(0, a.resultAdapter.getItemCount());
        answer(URL);
        assertEquals(1, a.resultAdapter.getItemCount());
        // That user's bookmark of the same message gets its own id.
        assertTrue(a.items.get(0).getId() != mine);

        shadowOf(a.webView).getWebViewClient().onPageStarted(a.webView, "https://m.facebook.com/logout.php", null);
        a.jsBridge.loadBookmark(ME, true);
        idle();
        assertEquals(1, a.resultAdapter.getItemCount());
        // Signing back in as ME shows only ME's original bookmark.
        assertEquals(mine, a.items.get(0).getId());
    }
}
