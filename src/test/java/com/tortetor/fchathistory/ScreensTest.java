/*
 * Robolectric tests of the two browser screens. Page shadows WebView so every load, javascript:
 * ones included, is recorded; finished loads a URL and fires onPageFinished by hand; fromPage
 * calls the bridge from a worker thread; runInPage evaluates the last injected script in Rhino
 * against a fake document. The tests cover Splash routing, script injection, the FAB menu and its
 * jumps, search, the drawers and menu, back handling, sign-out and EndlessScrollListener's paging.
 * reset puts static state back after each test.
 */
package com.tortetor.fchathistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.navigation.NavigationView;
import com.google.android.utils.iap.PremiumManager;
import com.tortetor.fchathistory.activity.ChromiumActivity;
import com.tortetor.fchathistory.activity.MainActivity;
import com.tortetor.fchathistory.activity.NavigationDrawerActivity1st;
import com.tortetor.fchathistory.activity.Splash;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import unnamed.AppPreferences;
import unnamed.DatePickerDialog;
import unnamed.DialogHost;
import unnamed.EndlessScrollListener;
import unnamed.SearchMode;

/**
 * Registers Page for every WebView created in these tests, so loads() can cast its shadow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScreensTest.Page.class)
public class ScreensTest {
    /**
     * A conversation URL; finishing it shows the FAB and lets the menu's jumps build on tid=42.
     */
    static final String CONV = "https://m.facebook.com/messages/read/?tid=42";

    /** Keeps every URL loaded; as in a real WebView, a javascript: URL runs in the page and leaves getUrl(). */
    @Implements(WebView.class)
    public static class Page extends ShadowWebView {
        final List<String> loads = new ArrayList<>();
        /**
         * Null until a non-script URL loads, so getUrl returns null before then.
         */
        String page;

        @Override
        @Implementation
        protected void loadUrl(String url) {
            loads.add(url);
            if (!url.startsWith("javascript:")) {
                page = url;
            }
            // Passing on keeps Robolectric's last-loaded URL, which last() reads, script URLs
            // included.
            super.loadUrl(url);
        }

        @Override
        @Implementation
        protected String getUrl() {
            return page;
        }
    }

    static List<String> loads(MainActivity a) {
        return ((Page) Shadow.extract(a.webView)).loads;
    }

    @After
    public void reset() {
        // Both are static and would otherwise carry into later tests; setDefault(null) makes the
        // next lookup read the system zone again.
        PremiumManager.premium = false;
        TimeZone.setDefault(null);
    }

    static NavigationDrawerActivity1st mobile() {
        // With this preference Splash routes to NavigationDrawerActivity1st, and Launcher.launch
        // fails if it does not.
        AppPreferences.getInstance().putBoolean("IS_MOBILE_WEB_RENDER", true);
        return Launcher.launch(NavigationDrawerActivity1st.class);
    }

    static void idle() {
        // Runs tasks posted to the main looper, delayed ones included, that fall due within one
        // second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Lets the drawers' slide animations run to their end. */
    static void settle(MainActivity a) {
        // Three seconds of looper time, with a scroll step after each so the slide finishes.
        for (int i = 0; i < 3; i++) {
            idle();
            a.drawerLayout.computeScroll();
        }
    }

    static String last(MainActivity a) {
        return shadowOf(a.webView).getLastLoadedUrl();
    }

    static void finished(MainActivity a, String url) {
        // Loading first makes Page.getUrl report url while the client's onPageFinished runs;
        // Robolectric never loads pages, so the callback is fired by hand.
        a.webView.loadUrl(url);
        shadowOf(a.webView).getWebViewClient().onPageFinished(a.webView, url);
    }

    static Point centre(View v) {
        // Layout bounds relative to the parent; used to show each small FAB has moved off the main
        // one.
        return new Point(v.getLeft() + v.getWidth() / 2, v.getTop() + v.getHeight() / 2);
    }

    static void click(MainActivity a, int id) {
        a.findViewById(id).performClick();
        // Idling after the click lets posted work and the menu's animations advance.
        idle();
    }

    @Test
    public void splashRoutesByRenderMode() {
        Splash splash = Robolectric.buildActivity(Splash.class, Launcher.launcherIntent()).setup().get();
        // With the preference unset Splash routes to ChromiumActivity and finishes itself;
        // mobile() then checks the other route.
        assertEquals(ChromiumActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        mobile();
    }

    @Test
    public void chromiumInjectsScriptAndShowsFabOnConversation() throws InterruptedException {
        ChromiumActivity a = Launcher.launch(ChromiumActivity.class);
        String home = a.getString(R.string.message_home);
        assertEquals(home, last(a));
        // The first load is the message home, under the screen's iosUserAgent.
        assertEquals(a.iosUserAgent, a.webView.getSettings().getUserAgentString());
        finished(a, home);
        assertTrue(last(a).startsWith("javascript:"));
        // Finishing the home page injects fbDtsgScript as the last load.
        assertEquals(ChromiumActivity.fbDtsgScript, last(a));
        // The FAB stays hidden until a conversation URL finishes, and the page can hide or show it
        // again through the bridge.
        assertEquals(View.GONE, a.fab.getVisibility());
        finished(a, CONV);
        assertEquals(View.VISIBLE, a.fab.getVisibility());
        fromPage(() -> a.jsBridge.hideFab(0));
        assertEquals(View.GONE, a.fab.getVisibility());
        fromPage(() -> a.jsBridge.showFab(0));
        assertEquals(View.VISIBLE, a.fab.getVisibility());
    }

    /** As the page does: a bridge call comes on a thread of the WebView's, not the main one. */
    static void fromPage(Runnable call) throws InterruptedException {
        // Idling first keeps earlier posted work apart from what the call posts.
        idle();
        Throwable[] thrown = {null};
        Thread page = new Thread(call);
        // A failure on the worker thread would not fail the test, so it is kept and asserted after
        // join.
        page.setUncaughtExceptionHandler((thread, e) -> thrown[0] = e);
        page.start();
        page.join();
        assertNull(thrown[0]);
        // Idling after lets any UI work the call posted take effect.
        idle();
    }

    @Test
    public void mobileInjectsOverlayAndCleansUpSearch() {
        NavigationDrawerActivity1st a = mobile();
        String home = a.getString(R.string.message_home);
        assertEquals(home, last(a));
        assertEquals(a.iosUserAgent, a.webView.getSettings().getUserAgentString());
        finished(a, home);
        // On the home page the user-id script is loaded and then the overlay script, in that
        // order.
        assertTrue(loads(a).get(loads(a).size() - 2).contains("Android.loadBookmark("));
        assertTrue(last(a).contains("elemDiv.id = \"add_more_element_fbh\""));
        // search: the dialog waits for the user id
        finished(a, CONV);
        // the fifth small FAB switches the render mode here: the search case is reached through the listener
        a.clickListener.onClick(a.findViewById(R.id.fab_search));
        // Without a user id the search dialog is held back and the user-id script is loaded
        // instead.
        assertTrue(a.searchDialogPending);
        assertTrue(last(a).contains("Android.loadBookmark("));
        a.jsBridge.loadBookmark("100001234567", false);
        idle();
        finished(a, CONV);
        // Once the id is known, the next finished page no longer injects the user-id script before
        // the last load.
        assertFalse(loads(a).get(loads(a).size() - 2).contains("Android.loadBookmark("));
        MaterialDialog input = (MaterialDialog) ShadowDialog.getLatestDialog();
        input.getInputEditText().setText("hello");
        input.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        MaterialDialog wait = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        // Confirming hello shows a wait dialog and loads a URL ending in ?qa=hello.
        assertTrue(last(a).endsWith("?qa=hello"));
        String result = "https://www.facebook.com/messages/search/?mquery=hello";
        finished(a, result);
        List<?> cleaned = runInPage(a, result);
        // On the results page the injected script removes all three _2ak elements and closes the
        // wait dialog.
        assertTrue(cleaned.isEmpty());
        assertFalse(wait.isShowing());
    }

    @Test
    public void fabMenuOpensAndCloses() {
        ChromiumActivity a = Launcher.launch(ChromiumActivity.class);
        // The five small FABs, hidden until the menu opens.
        int[] small = {R.id.fab_by_date, R.id.first_message_fab, R.id.fab_by_number, R.id.bookmark_fab, R.id.fab_search};
        finished(a, CONV);
        for (int id : small) assertFalse(a.findViewById(id).isShown());
        click(a, R.id.fhfab);
        assertTrue(a.fabMenuOpen);
        // Clickable while the menu is open, not after it closes.
        assertTrue(a.findViewById(R.id.fab_by_date).isClickable());
        click(a, R.id.fhfab);
        assertFalse(a.fabMenuOpen);
        assertFalse(a.findViewById(R.id.fab_by_date).isClickable());
        click(a, R.id.fhfab);
        for (int id : small) {
            View f = a.findViewById(id);
            assertTrue(f.isShown());
            // Open, each small FAB sits away from the main FAB's centre.
            assertNotEquals(centre(a.fab), centre(f));
        }
        // Back closes the menu rather than the activity; opening the start drawer also closes it.
        a.onBackPressed();
        assertFalse(a.fabMenuOpen);
        assertFalse(a.isFinishing());
        click(a, R.id.fhfab);
        a.drawerLayout.openDrawer(Gravity.START, false);
        idle();
        assertFalse(a.fabMenuOpen);
    }

    @Test
    public void firstMessageLoadsFromTheStart() {
        ChromiumActivity a = Launcher.launch(ChromiumActivity.class);
        finished(a, CONV);
        click(a, R.id.fhfab);
        click(a, R.id.first_message_fab);
        assertEquals(SearchMode.BY_FIRST_TIMESTAMP, a.searchMode);
        // The first-message jump loads the conversation with first_message_timestamp=0 and a large
        // start, and closes the menu.
        assertTrue(loads(a).contains("https://m.facebook.com/messages/read?tid=42&first_message_timestamp=0&start=900000000000"));
        assertFalse(a.fabMenuOpen);
    }

    @Test
    public void dateAndNumberJumps() {
        // the host clock at 15:xx local time
        ZoneOffset zone = ZoneOffset.ofHours(15 - LocalTime.now(ZoneOffset.UTC).getHour());
        TimeZone.setDefault(TimeZone.getTimeZone(zone));
        ChromiumActivity a = Launcher.launch(ChromiumActivity.class);
        finished(a, CONV);
        click(a, R.id.fhfab);
        click(a, R.id.fab_by_date);
        DatePickerDialog picker = a.datePicker;
        // DatePicker months count from zero, so 2 is the third month, the 3 in LocalDateTime.of
        // below.
        picker.datePicker.updateDate(2023, 2, 14);
        picker.timePicker.setCurrentHour(15);
        picker.timePicker.setCurrentMinute(45);
        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Epoch seconds of the picked local time in the test zone; the date jump sends it as
        // last_message_timestamp with start=150.
        String ts = String.valueOf(LocalDateTime.of(2023, 3, 14, 15, 45).toEpochSecond(zone));
        assertEquals(ts, a.lastMessageTimestamp);
        assertTrue(loads(a).contains("https://m.facebook.com/messages/read?tid=42&last_message_timestamp=" + ts + "&start=150"));
        assertEquals("14", a.fabDrawable.day);
        // monthAbbrev takes the same zero-based month index.
        assertEquals(a.monthAbbrev(2), a.fabDrawable.month);
        assertEquals(SearchMode.BY_DATE, a.fabDrawable.mode);

        for (boolean fromStart : new boolean[]{false, true}) {
            click(a, R.id.fhfab);
            click(a, R.id.fab_by_number);
            // Found by the tag NumberPickerDialog.open shows it under.
            DialogHost host = (DialogHost) a.getSupportFragmentManager().findFragmentByTag("number_picker");
            host.numberInput.setText("42");
            host.countFromStartBox.setChecked(fromStart);
            ((AlertDialog) host.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            // Count-from-start negates the number: 42 gives start=42 unchecked and start=-42
            // checked; the FAB shows 42 and BY_NUMBER_END either way.
            assertEquals("https://m.facebook.com/messages/read?tid=42&start=" + (fromStart ? "-42" : "42"), a.webView.getUrl());
            assertEquals("42", a.fabDrawable.text);
            assertEquals(SearchMode.BY_NUMBER_END, a.fabDrawable.mode);
        }
    }

    @Test
    public void chromiumSearchShowsWaitAndLoadsQuery() {
        ChromiumActivity a = Launcher.launch(ChromiumActivity.class);
        a.jsBridge.loadBookmark("100001234567", false);
        finished(a, CONV);
        a.onSearchQueryChanged("hi");
        // The query hi loads no search; hello does, with a wait dialog.
        assertFalse(last(a).contains("?qa="));
        a.onSearchQueryChanged("hello");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(last(a).endsWith("?qa=hello"));
        String search = last(a);
        // Made visible so its hiding at the end can be seen.
        a.messageContentView.setVisibility(View.VISIBLE);
        finished(a, CONV);
        runInPage(a, CONV);
        // Run on the conversation page, the script leaves the wait dialog up; on the search URL it
        // closes it and hides the message content.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        finished(a, search);
        runInPage(a, search);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, a.messageContentView.getVisibility());
    }

    /**
     * Runs the last script loaded as the page at url would, with the app's bridge as Android.
     * Returns the page's live list of class _2ak, three elements that leave it when removed.
     */
    static List<?> runInPage(MainActivity a, String url) {
        // Context.enter binds a Rhino context to this thread; exit in finally releases it even if
        // a script throws.
        Context js = Context.enter();
        try {
            // Level -1 runs scripts in Rhino's interpreter rather than compiling them to classes.
            js.setOptimizationLevel(-1);
            Scriptable page = js.initStandardObjects();
            // The script's Android calls reach the activity's jsBridge.
            ScriptableObject.putProperty(page, "Android", Context.javaToJS(a.jsBridge, page));
            // The fake document: document.URL is url, lookups find nothing except class _2ak, and
            // setting an element's outerHTML removes it from live.
            js.evaluateString(page, "var live = [];"
                    + " [1, 2, 3].forEach(function () { var e = {}; live.push(e);"
                    + " Object.defineProperty(e, 'outerHTML', {set: function () { live.splice(live.indexOf(e), 1); }}); });"
                    + " var document = {URL: '" + url + "', getElementsByName: function () { return []; },"
                    + " querySelectorAll: function () { return []; }, getElementById: function () { return null; },"
                    + " getElementsByClassName: function (name) { return name == '_2ak' ? live : []; },"
                    + " createElement: function () { return {style: {}}; }, body: {appendChild: function () {}}};", "page", 1, null);
            // Drops the javascript: prefix to leave the script body.
            js.evaluateString(page, last(a).substring("javascript:".length()), "script", 1, null);
            return (List<?>) page.get("live", page);
        } finally {
            Context.exit();
        }
    }

    @Test
    public void switchRenderModeAfterConfirm() {
        NavigationDrawerActivity1st a = mobile();
        finished(a, CONV);
        click(a, R.id.fhfab);
        click(a, R.id.fab_search);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(AppPreferences.getInstance().getBoolean("IS_MOBILE_WEB_RENDER"));
        assertEquals(ChromiumActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void navigationDrawerItems() {
        // The flag is read at launch: premium hides no_ads, non-premium shows it.
        PremiumManager.premium = true;
        NavigationView nav = Launcher.launch(ChromiumActivity.class).findViewById(R.id.nav_view);
        assertFalse(nav.getMenu().findItem(R.id.no_ads).isVisible());
        PremiumManager.premium = false;
        ChromiumActivity a = Launcher.launch(ChromiumActivity.class);
        nav = a.findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().findItem(R.id.no_ads).isVisible());

        // The bookmarked item opens the end drawer.
        nav.getMenu().performIdentifierAction(R.id.item_boomarked, 0);
        settle(a);
        assertTrue(a.drawerLayout.isDrawerOpen(Gravity.END));
        nav.getMenu().performIdentifierAction(R.id.no_ads, 0);
        idle();
        // Here the purchase does not complete: a not_complete toast, and the flag stays false.
        assertEquals(a.getString(R.string.not_complete), ShadowToast.getTextOfLatestToast());
        assertFalse(PremiumManager.isPremium());
        nav.getMenu().performIdentifierAction(R.id.nav_like, 0);
        // Like opens the store page for the app's package; share goes through a chooser, whose
        // wrapped intent carries the link.
        assertEquals("market://details?id=com.tortetor.fchathistory", shadowOf(a).getNextStartedActivity().getDataString());
        nav.getMenu().performIdentifierAction(R.id.nav_share, 0);
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.tortetor.fchathistory"));
        nav.getMenu().performIdentifierAction(R.id.nav_info, 0);
        MaterialDialog info = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(info.getContentView().getText().toString().contains("1.0"));
        nav.getMenu().performIdentifierAction(R.id.item_change_language, 0);
        // Changing language switches the first configured locale to Locale.US.
        assertEquals(Locale.US, a.getResources().getConfiguration().getLocales().get(0));
        click(a, R.id.nav_exit);
        assertTrue(a.isFinishing());
    }

    @Test
    public void toolbarAndBack() {
        NavigationDrawerActivity1st a = mobile();
        ShadowWebView web = shadowOf(a.webView);
        click(a, R.id.btn_refresh);
        // Refresh reloads once; message home loads message_home; tapping the toolbar scrolls the
        // WebView to the top.
        assertEquals(1, web.getReloadInvocations());
        finished(a, CONV);
        click(a, R.id.btn_message_home);
        assertEquals(a.getString(R.string.message_home), last(a));
        a.webView.scrollTo(0, 500);
        click(a, R.id.toolbarLayout);
        assertEquals(0, a.webView.getScrollY());

        a.webView.loadUrl(CONV);
        // Back order: menu first, then the start drawer, then WebView history, and only with no
        // history does it finish.
        web.setCanGoBack(true);
        click(a, R.id.fhfab);
        a.onBackPressed();
        assertFalse(a.fabMenuOpen);
        a.drawerLayout.openDrawer(Gravity.START, false);
        a.onBackPressed();
        settle(a);
        assertFalse(a.drawerLayout.isDrawerOpen(Gravity.START));
        a.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(a.isFinishing());
        web.setCanGoBack(false);
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void signedInUserAndLogout() {
        ChromiumActivity a = Launcher.launch(ChromiumActivity.class);
        a.jsBridge.loadBookmark("100001234567", false);
        idle();
        // A valid id is stored and the avatar view is tagged with the avatar URL for it.
        assertEquals("100001234567", a.bookmarkRepository.getUserId());
        assertEquals(a.getString(R.string.avatar_normal_url, "100001234567"), a.avatarView.getTag());
        a.jsBridge.loadBookmark("undefined", false);
        idle();
        // The id undefined is refused with a user_invalid toast.
        assertEquals(a.getString(R.string.user_invalid), ShadowToast.getTextOfLatestToast());
        a.jsBridge.loadBookmark("100001234567", false);
        shadowOf(a.webView).getWebViewClient().onPageStarted(a.webView, "https://m.facebook.com/logout.php", null);
        // A logout page starting clears the id, tags the avatar for 0 and empties the list.
        assertNull(a.bookmarkRepository.getUserId());
        assertEquals(a.getString(R.string.avatar_normal_url, "0"), a.avatarView.getTag());
        assertEquals(0, a.resultAdapter.getItemCount());
    }

    @Test
    public void endlessScrollAsksOncePerPageAndStartsOver() {
        // Read by the layout manager below, so each step sets the item count and last visible
        // position without a real list.
        final int[] state = {20, 10}; // item count, last visible position
        final List<Integer> pages = new ArrayList<>();
        LinearLayoutManager lm = new LinearLayoutManager(null) {
            @Override
            public int getItemCount() {
                return state[0];
            }

            @Override
            public int findLastVisibleItemPosition() {
                return state[1];
            }
        };
        EndlessScrollListener listener = new EndlessScrollListener(lm) {
            @Override
            public void onLoadMore(int page) {
                pages.add(page);
            }
        };
        // Trace: 20 items first asks page 1 at position 16; 19 then asks nothing more; 40 items
        // asks page 2 at 36; dropping to 0 starts over, so 20 at 16 asks page 1 again.
        int[][] steps = {{20, 10}, {20, 15}, {20, 16}, {20, 19}, {40, 19}, {40, 36}, {0, 0}, {20, 16}};
        for (int[] step : steps) {
            state[0] = step[0];
            state[1] = step[1];
            listener.onScrolled(null, 0, 1);
        }
        assertEquals(List.of(1, 2, 1), pages);
        // reset starts over with the count unchanged, so position 19 of 20 asks page 1 again.
        listener.reset();
        state[1] = 19;
        listener.onScrolled(null, 0, 1);
        assertEquals(List.of(1, 2, 1, 1), pages);
    }
}
