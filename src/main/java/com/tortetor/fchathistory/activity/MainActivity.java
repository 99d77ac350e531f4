/*
 * Hosts a WebView on a messaging site together with a right-hand drawer that lists saved bookmarks
 * and a floating-action menu for jumping to a point in a conversation. setupViews wires the views,
 * the date and number pickers, the drawer toggle, the list adapter and a JsBridge registered under
 * the name "Android". Scripts injected with loadUrl report back through JsBridge methods, which
 * move view work onto the UI thread. The fields searchMode, startOffset and lastMessageTimestamp
 * are shared state: picker callbacks, openBookmark and the bridge write them, and buildMessageUrl
 * reads them to compose the read URL. The bookmark flow first injects a script that finds the user
 * id, which JsBridge.loadBookmark stores in the repository. A second script then reads the visible
 * messages and reports them to bookmarkOrUnbookmark or loadBookmarkStatusByJs.
 */
package com.tortetor.fchathistory.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.utils.MyUtils;
import com.google.android.utils.base.LMainActivity;
import com.google.android.utils.iap.PremiumManager;
import com.google.android.utils.language.LocaleManager;
import com.tortetor.fchathistory.R;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import unnamed.AvatarHelper;
import unnamed.Bookmark;
import unnamed.BookmarkRepository;
import unnamed.DatePickerBase;
import unnamed.DatePickerDialog;
import unnamed.DateSelection;
import unnamed.DialogHost;
import unnamed.EndlessScrollListener;
import unnamed.FabAnimator;
import unnamed.FabIconDrawable;
import unnamed.FavouriteAdapter;
import unnamed.FavouriteListener;
import unnamed.FeatureFlags;
import unnamed.ListAction;
import unnamed.Logger;
import unnamed.LocalBookmarkRepository;
import unnamed.MessageManager;
import unnamed.NumberPickerDialog;
import unnamed.SearchMode;
import unnamed.ShareUtils;
import unnamed.Item;
import unnamed.KeyboardUtils;
import unnamed.ToastUtil;
import unnamed.UrlUtils;

/**
 * Abstract base activity. The instanceof checks on ChromiumActivity and
 * NavigationDrawerActivity1st change how the fab and the search menu item behave for those
 * subclasses. Most methods need the views, adapter and repository that setupViews assigns, so they
 * must not run before it.
 */
public abstract class MainActivity extends LMainActivity implements FavouriteListener, View.OnClickListener, NavigationView.OnNavigationItemSelectedListener, DialogHost.DialogHostListener {
    public View refreshButton;
    public TextView navExitView;
    public View messageHomeButton;
    public WebView webView;
    public JsBridge jsBridge;
    public RecyclerView recyclerView;
    public EndlessScrollListener scrollListener;
    public View positiveButton;
    public EditText titleInput;
    public Handler handler;
    /**
     * The same list instance is handed to FavouriteAdapter in setupViews, so the adapter and this
     * field share their contents.
     */
    public List<Bookmark> items = new ArrayList<>();
    public SearchMode searchMode;
    public TextView titleView;
    /**
     * Value of the "start" query parameter. It is replaced by onNumberSelected and getNewUrl, and
     * buildMessageUrl overwrites or negates it depending on searchMode.
     */
    public BigInteger startOffset = new BigInteger("7");
    /**
     * Initial value shown in the number picker.
     */
    public final BigDecimal defaultOffset = new BigDecimal("7");
    public FavouriteAdapter resultAdapter;
    public LinearLayoutManager layoutManager;
    public Toolbar toolbar;
    public ImageView avatarView;
    public AvatarHelper avatarHelper;
    public BookmarkRepository bookmarkRepository;
    public MessageManager messageManager;
    /**
     * Sent as the user agent by loadUrlWithUserAgent when mobile is true. desktopUserAgent is used
     * otherwise.
     */
    public String iosUserAgent = "Mozilla/5.0 (iPhone; CPU iPhone OS 8_3 like Mac OS X) AppleWebKit/600.1.4 (KHTML, like Gecko) FxiOS/1.0 Mobile/12F69 Safari/600.1.4";
    public String desktopUserAgent = "Mozilla/5.0 (Windows NT 6.2) AppleWebKit/535.11 (KHTML, like Gecko) Chrome/17.0.963.12 Safari/535.11";
    /**
     * Start offset that buildMessageUrl uses in BY_TIMESTAMP and BY_DATE modes.
     */
    public BigInteger pageSize = new BigInteger("150");
    /**
     * When true, loadBookmark opens the search dialog once a user id longer than 5 characters
     * arrives. showSearchDialog clears it only after the dialog is shown.
     */
    public boolean searchDialogPending = false;
    /**
     * Seconds-based timestamp string, set from the date picker or from a bookmark. buildMessageUrl
     * sends it as first_message_timestamp or last_message_timestamp.
     */
    public String lastMessageTimestamp;
    /**
     * bookmarkOrUnbookmark stores the first visible message's timestamp here as a string.
     */
    public String currentThreadId = null;
    /**
     * Tracks whether the FAB menu is shown. Every path in this class that calls hideFabMenu also
     * sets it back to false.
     */
    public boolean fabMenuOpen = false;
    public FabAnimator searchFab;
    public FabAnimator firstMessageFab;
    public FabAnimator byNumberFab;
    public FabAnimator dateFab;
    public FabAnimator bookmarkFab;
    public EditText searchBox;
    public FabIconDrawable fabDrawable;
    public FloatingActionButton fab;
    public View.OnClickListener clickListener;
    public DrawerLayout drawerLayout;
    public NumberPickerDialog numberPicker;
    public DatePickerDialog datePicker;
    public View refreshListButton;
    public View fabGroup;
    public MaterialDialog progressDialog;
    public View messageContentView;
    /**
     * Turns the picked date plus the picker's hour and minute into epoch seconds, rebuilds the
     * current thread URL, labels the fab with the date and asks messageManager for messages at
     * that time. searchMode is not changed here, so reloadCurrentThread builds the URL with
     * whatever mode is current.
     */
    public final DatePickerBase.OnDateSetListener dateSetListener = new DatePickerBase.OnDateSetListener() {
        @Override
        public void onDateSet(DatePickerBase dialog, int year, int month, int day) {
            DatePickerDialog picker = MainActivity.this.datePicker;
            // Falls back to 9:30 when no picker exists.
            int hour = picker != null ? picker.getHour() : 9;
            MainActivity.this.lastMessageTimestamp = String.valueOf(MainActivity.this.toTimestamp(year, month, day, hour, picker != null ? picker.getMinute() : 30));
            MainActivity.this.reloadCurrentThread();
            // month goes straight into Calendar.MONTH, which counts from 0. For example, day 5 and
            // month 0 give the labels "5" and the default-locale abbreviation of January.
            MainActivity.this.fabDrawable.setDayAndMonth(String.valueOf(day), MainActivity.this.monthAbbrev(month));
            MainActivity.this.fabDrawable.setMode(SearchMode.BY_DATE);
            MainActivity.this.fab.setImageDrawable(MainActivity.this.fabDrawable);
            MainActivity.this.fab.invalidate();
            MainActivity.this.messageManager.requestMessages(MainActivity.this.lastMessageTimestamp, MainActivity.this.webView.getUrl());
        }
    };

    /**
     * Static delegate used by JsBridge to read the tid parameter of a URL.
     */
    public static String getThreadIdOf(MainActivity mainActivity, String url) {
        return mainActivity.parseThreadId(url);
    }

    /**
     * Gives fabGroup a foreground colour and makes it clickable so it catches touches behind the
     * menu, then fades it in and shows the five menu items.
     */
    public void showFabMenu() {
        this.fabGroup.setBackgroundResource(R.color.foreground);
        this.fabGroup.setClickable(true);
        fadeView(getApplication(), this.fabGroup, android.R.anim.fade_in, null);
        this.dateFab.show();
        this.byNumberFab.show();
        this.bookmarkFab.show();
        this.firstMessageFab.show();
        this.searchFab.show();
    }

    /**
     * Rebuilds the thread URL for the current mode, then requests messages at lastMessageTimestamp
     * for the WebView's URL.
     */
    public void loadFirstMessages() {
        reloadCurrentThread();
        messageManager.requestMessages(lastMessageTimestamp, webView.getUrl());
    }

    /**
     * Needs a loaded URL longer than 5 characters; otherwise it only shows a toast. When the URL
     * has no tid, buildMessageUrl returns null and nothing is loaded.
     */
    public void reloadCurrentThread() {
        String url = webView.getUrl();
        if (url == null || url.length() <= 5) {
            ToastUtil.show(R.string.try_again_with_refresh);
        } else {
            buildMessageUrl(Uri.parse(url).getQueryParameter("tid"), false);
        }
    }

    /**
     * Clickability is dropped at once so the group stops catching touches during the fade. The
     * background is cleared only when the fade ends, because fadeView keeps the faded end state
     * with fillAfter.
     */
    public void hideFabMenu() {
        this.fabGroup.setClickable(false);
        fadeView(getApplication(), this.fabGroup, android.R.anim.fade_out, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                MainActivity.this.fabGroup.setBackgroundResource(android.R.color.transparent);
            }
        });
        this.dateFab.hide();
        this.byNumberFab.hide();
        this.bookmarkFab.hide();
        this.firstMessageFab.hide();
        this.searchFab.hide();
    }

    /**
     * True only when the WebView's current URL equals the message_home string exactly. It is false
     * when the WebView or its URL is null.
     */
    public boolean isMessageHome() {
        return webView != null && webView.getUrl() != null && (webView.getUrl().equals(getString(R.string.message_home)) || webView.getUrl().equals(getString(R.string.message_home)));
    }

    /**
     * Injects the bookmark script in search-only mode with loadBookmarkStatusByJs as the callback,
     * so the bookmark menu icon reflects whether the first visible message is saved. If no user id
     * is known yet, it first injects the user-id script with showing set to false.
     */
    public void loadBookmarkStatus() {
        if (this.bookmarkRepository == null || this.bookmarkRepository.getUserId() == null) {
            loadBookmarkScript(false);
        }
        StringBuilder sb = new StringBuilder();
        sb.append("javascript:(");
        // The caller wraps the returned function source in "javascript:(" and ")()" so the WebView
        // runs it immediately.
        sb.append(buildBookmarkScript("loadBookmarkStatusByJs", true));
        sb.append(")()");
        this.webView.loadUrl(sb.toString());
    }

    /**
     * With no user id, it fetches one with showing set to true, which later reloads the list
     * through loadBookmark. Three or more characters run a text search, and an empty box reloads
     * the list and resets paging. One or two characters change nothing except hiding the keyboard.
     */
    public void refreshList() {
        if (this.bookmarkRepository.getUserId() == null) {
            loadBookmarkScript(true);
        } else if (this.searchBox.getText().length() > 2) {
            handleAction(ListAction.SEARCH_TEXT, null);
        } else if (this.searchBox.getText().length() == 0) {
            handleAction(ListAction.RELOAD, null);
            this.scrollListener.reset();
        }
        KeyboardUtils.hideKeyboard(this);
    }

    /**
     * Resets the fab to the ">" label in BY_NUMBER_END style. TitleChromeClient calls it on each
     * new page title, which replaces any date or number label.
     */
    public void updateFabIcon() {
        this.fabDrawable.setText(">");
        this.fabDrawable.setMode(SearchMode.BY_NUMBER_END);
        this.fab.setImageDrawable(this.fabDrawable);
        this.fab.invalidate();
    }

    /**
     * On API 11 and above it animates both scroll axes to 0 together over 300 ms. Older versions
     * jump straight to the top.
     */
    public void scrollToTop() {
        if (Build.VERSION.SDK_INT >= 11) {
            ObjectAnimator ofInt = ObjectAnimator.ofInt(webView, "scrollX", new int[]{0});
            ObjectAnimator ofInt2 = ObjectAnimator.ofInt(webView, "scrollY", new int[]{0});
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(300);
            animatorSet.playTogether(ofInt, ofInt2);
            animatorSet.start();
            return;
        }
        webView.scrollTo(0, 0);
    }

    /**
     * Called after every received title to make the WebView visible.
     */
    public void showWebView() {
        if (webView.getUrl().contains("www.facebook.com/messages/t")) {
            webView.setVisibility(View.VISIBLE);
        } else {
            webView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs only when the stored user id is longer than 5 characters. The dialog accepts 3 to 20
     * characters and hands the text to onSearchQueryChanged. If building or showing the dialog
     * throws, a login-or-refresh toast is shown and searchDialogPending stays set.
     */
    public void showSearchDialog() {
        if (bookmarkRepository.getUserId() != null && bookmarkRepository.getUserId().length() > 5) {
            try {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                builder.inputRange(3, 20, R.color.redPrimaryDark);
                builder.positiveColorRes(R.color.colorAccent);
                builder.widgetColorRes(R.color.colorAccent);
                builder.cancelable(true);
                builder.input(getString(R.string.txt_input_text_to_search), null, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog materialDialog, CharSequence charSequence) {
                        onSearchQueryChanged(charSequence.toString());
                    }
                });
                builder.show();
                this.searchDialogPending = false;
            } catch (Exception unused) {
                ToastUtil.show(R.string.login_or_refresh);
            }
        }
    }

    /**
     * Bookmark status is requested before the menu opens, so the bookmark item's icon is updated
     * while the menu is visible.
     */
    public void toggleFabMenu() {
        if (this.fabMenuOpen) {
            hideFabMenu();
            this.fabMenuOpen = false;
            return;
        }
        loadBookmarkStatus();
        showFabMenu();
        this.fabMenuOpen = true;
    }

    public String buildMessageUrl(String threadId, boolean buildOnly) {
        String url;
        if (threadId == null) {
            url = null;
        } else {
            // A value that is already a URL is returned unchanged and is not loaded, even when
            // buildOnly is false.
            if (UrlUtils.isUrl(threadId)) {
                url = threadId;
            } else {
                Uri.Builder appendPath = new Uri.Builder().scheme("https").authority("m.facebook.com").appendPath("messages").appendPath("read");
                appendPath.appendQueryParameter("tid", threadId);
                switch (this.searchMode) {
                    case BY_FIRST_TIMESTAMP:
                        // Uses a large fixed start value together with first_message_timestamp.
                        this.startOffset = new BigInteger("900000000000");
                        appendPath.appendQueryParameter("first_message_timestamp", this.lastMessageTimestamp);
                        break;
                    case BY_TIMESTAMP:
                        this.startOffset = this.pageSize;
                        appendPath.appendQueryParameter("first_message_timestamp", this.lastMessageTimestamp);
                        break;
                    case BY_NUMBER_BEGIN:
                        // Negates the stored field itself. If the number picker gave 20, start
                        // becomes -20, and a second call in the same mode flips it back to 20.
                        this.startOffset = this.startOffset.multiply(new BigInteger(String.valueOf(-1)));
                        break;
                    case BY_DATE:
                        this.startOffset = this.pageSize;
                        appendPath.appendQueryParameter("last_message_timestamp", this.lastMessageTimestamp);
                        break;
                    default:
                        break;
                }
                // start is always appended last, after any mode-specific parameter.
                appendPath.appendQueryParameter("start", this.startOffset.toString());
                url = appendPath.build().toString();
                if (!buildOnly) {
                    webView.loadUrl(url);
                }
            }
        }
        return url;
    }

    /**
     * Fills the custom view with the bookmark's header, username, date and content, and shows a
     * title field. Save writes the new title, saves through the repository and refreshes the list.
     * positiveButton and titleInput are overwritten with the views of the latest dialog.
     */
    public void showBookmarkDialog(final Bookmark bookmark) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.customView(R.layout.dialog_customview, true);
        builder.positiveText(R.string.save);
        builder.negativeText(android.R.string.cancel);
        builder.positiveColorRes(R.color.colorAccent);
        builder.negativeColorRes(R.color.colorAccent);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                bookmark.setTitle(titleInput.getText().toString());
                bookmarkRepository.save(MainActivity.this, bookmark);
                resultAdapter.notifyDataSetChanged();
            }
        });
        MaterialDialog dialog = builder.build();
        ((TextView) dialog.getCustomView().findViewById(R.id.favourite_header)).setText(bookmark.getTitle());
        ((TextView) dialog.getCustomView().findViewById(R.id.with_username)).setText(bookmark.getUsername());
        ((TextView) dialog.getCustomView().findViewById(R.id.message_datetime)).setText(bookmark.getDateTime());
        TextView textView = dialog.getCustomView().findViewById(R.id.messages_content);
        textView.setText(bookmark.getContent());
        // LinkMovementMethod makes links in the message content tappable.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // The open button hands the bookmark to its own open method with this activity.
        dialog.getCustomView().findViewById(R.id.open_in_new_dgl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bookmark.open(MainActivity.this);
            }
        });
        this.positiveButton = dialog.getActionButton(DialogAction.POSITIVE);
        titleInput = dialog.getCustomView().findViewById(R.id.title_input);
        titleInput.setText(bookmark.getTitle());
        // Save is enabled only while the trimmed title is non-empty.
        this.titleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (charSequence.toString().trim().length() > 0) {
                    MainActivity.this.positiveButton.setEnabled(true);
                } else {
                    MainActivity.this.positiveButton.setEnabled(false);
                }
            }
        });
        dialog.show();
        // Disabled after show because the setText above ran before the watcher was attached, so an
        // unchanged title cannot be saved until the user edits it.
        this.positiveButton.setEnabled(false);
    }

    /**
     * Returns JavaScript function source that scans elements with data-sigil "message-text" and
     * keeps those visible in the viewport, found by hit-testing their corners with
     * elementFromPoint. For each visible message it collects span text and the timestamp and
     * author from its data-store JSON. Example with visible messages A, B and C: timeStamp is A's
     * and content is B's text. With searchOnly the loop stops at B, so the arrays hold 2 entries
     * instead of 3. A null or empty callbackName falls back to bookmarkOrUnbookmark, whose
     * parameters match the JsBridge methods.
     */
    public String buildBookmarkScript(String callbackName, boolean searchOnly) {
        return "function () { function isElementVisible(el) {\n    var rect     = el.getBoundingClientRect(),\n        vWidth   = window.innerWidth || doc.documentElement.clientWidth,\n        vHeight  = window.innerHeight || doc.documentElement.clientHeight,\n        efp      = function (x, y) { return document.elementFromPoint(x, y) };     \n    if (rect.right < 0 || rect.bottom < 0 || rect.left > vWidth || rect.top > vHeight)return false;\n    return (\n          el.contains(efp(rect.left,  rect.top))\n      ||  el.contains(efp(rect.right, rect.top))\n      ||  el.contains(efp(rect.right, rect.bottom))\n      ||  el.contains(efp(rect.left,  rect.bottom))\n    );\n}function bookmarkfn() {\n   var elements = document.querySelectorAll( '[data-sigil=\"message-text\"]' );\n   var found = false;\n    var timeStamp = 0;\n    var timeStamps = [];\n    var thumbnails = [];\n    var content = '';\n    var contents = [];\n    var tmpContent = '';\n    var searchOnly = " + searchOnly + ";\n    for(var i = 0; i != elements.length; i++) {\n       if(isElementVisible(elements[i])){\n            var childDiv = elements[i]; \n            var ds = childDiv.getAttribute('data-store'); \n            var myobj = JSON.parse(ds);\n            var spans = childDiv.getElementsByTagName('span');\n            tmpContent = spans[0].innerText;\n            contents.push(tmpContent);\n            timeStamps.push(myobj.timestamp);\n            thumbnails.push(myobj.author);\n            if(found&&content=='') {\n                content = tmpContent;\n                if(searchOnly) break;\n            }\n            if(!found) {\n                timeStamp = myobj.timestamp;\n                found = true;\n            }\n       }\n    };\n    Android." + ((callbackName == null || callbackName.length() <= 0) ? "bookmarkOrUnbookmark" : callbackName) + "(timeStamp,content,document.URL,contents,timeStamps,thumbnails);\n    text = content+'\\n id '+timeStamp+'\\nURL '+document.URL+contents;\n    console.log (text );\n}bookmarkfn();}";
    }

    // Closes the right drawer when a touch lands outside of it.
    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // The global visible rect and the raw event coordinates are both in screen space, so they
        // can be compared directly. The event is still dispatched afterwards, so the touch also
        // reaches the views beneath.
        Rect rect = new Rect();
        findViewById(R.id.nav_right_view).getGlobalVisibleRect(rect);
        if (!rect.contains((int) motionEvent.getRawX(), (int) motionEvent.getRawY()) && this.drawerLayout.isDrawerOpen(Gravity.END)) {
            this.drawerLayout.closeDrawer(Gravity.END);
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    /**
     * Builds a local-time instant from the given fields and returns epoch seconds narrowed to int.
     */
    public int toTimestamp(int year, int month, int day, int hour, int minute) {
        Calendar instance = Calendar.getInstance();
        instance.set(Calendar.YEAR, year);
        instance.set(Calendar.MONTH, month);
        instance.set(Calendar.DAY_OF_MONTH, day);
        instance.set(Calendar.HOUR_OF_DAY, hour);
        instance.set(Calendar.MINUTE, minute);
        // Seconds and milliseconds are zeroed so the current time's leftovers do not shift the
        // result.
        instance.set(Calendar.SECOND, 0);
        instance.set(Calendar.MILLISECOND, 0);
        return (int) (instance.getTimeInMillis() / 1000);
    }

    /**
     * Day is set to 1 before the month because Calendar is lenient. Otherwise, on the 31st,
     * setting a 30-day month would roll over into the next month and return the wrong
     * abbreviation.
     */
    public String monthAbbrev(int month) {
        Calendar instance = Calendar.getInstance();
        instance.set(Calendar.DAY_OF_MONTH, 1);
        instance.set(Calendar.MONTH, month);
        // The "MMM" pattern formats in the default locale.
        return new SimpleDateFormat("MMM").format(instance.getTime());
    }

    /**
     * Handles the refresh and toolbar ids the same way onClick does; other views are ignored.
     */
    public void onActionClick(View view) {
        switch (view.getId()) {
            case R.id.btn_refresh:
                webView.reload();
                return;
            case R.id.toolbarLayout:
                scrollToTop();
                return;
            default:
                return;
        }
    }

    /**
     * Checks in order: close the FAB menu, then the left drawer, then the right drawer. After
     * that, if the WebView cannot go back or is on the message home, the default back action runs.
     * Otherwise it goes back only when no content view exists or messageManager allows it, and if
     * neither holds the press is consumed with no effect.
     */
    @Override
    public void onBackPressed() {
        if (this.fabMenuOpen) {
            hideFabMenu();
            this.fabMenuOpen = false;
        } else if (this.drawerLayout.isDrawerOpen(Gravity.START)) {
            this.drawerLayout.closeDrawer(Gravity.START);
        } else if (this.drawerLayout.isDrawerOpen(Gravity.END)) {
            this.drawerLayout.closeDrawer(Gravity.END);
        } else if (!webView.canGoBack() || isMessageHome()) {
            super.onBackPressed();
        } else if (this.messageContentView == null || this.messageManager.canGoBack(this.messageContentView)) {
            webView.goBack();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_list_refresh:
                refreshList();
                return;
            case R.id.btn_message_home:
                // Returning to message home reveals the WebView and hides the message content
                // view.
                webView.setVisibility(View.VISIBLE);
                if (this.messageContentView != null) {
                    this.messageContentView.setVisibility(View.GONE);
                }
                // With nothing loaded, the home button hides itself. When not already home, it
                // loads message_home with the mobile user agent.
                if (webView.getUrl() == null) {
                    view.setVisibility(View.GONE);
                    return;
                } else if (!isMessageHome()) {
                    loadUrlWithUserAgent(getString(R.string.message_home), true);
                    return;
                } else {
                    return;
                }
            case R.id.btn_refresh:
                webView.reload();
                return;
            case R.id.nav_exit:
                finish();
                return;
            case R.id.toolbarLayout:
                scrollToTop();
                return;
            default:
                return;
        }
    }

    /**
     * Static delegate used by JsBridge to turn id arrays into strings.
     */
    public static String[] convertIds(MainActivity mainActivity, long[] ids) {
        return mainActivity.toStringArray(ids);
    }

    /**
     * After any item, including unknown ones, the left drawer closes and the selection is reported
     * as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.item_boomarked:
                this.drawerLayout.openDrawer(Gravity.END);
                break;
            case R.id.item_change_language:
                LocaleManager.changeLanguage(this, "US");
                break;
            case R.id.no_ads:
                getBillingManager().purchase(false);
                break;
            case R.id.nav_like:
                MyUtils.rateApp(this, R.drawable.app_icon);
                break;
            case R.id.nav_share:
                ShareUtils.shareApp(this);
                break;
            case R.id.nav_info:
                ShareUtils.showAppInfo(this);
                break;
            default:
                break;
        }
        this.drawerLayout.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * Sets the timestamp and BY_TIMESTAMP before building, because buildMessageUrl reads both. The
     * resulting URL carries first_message_timestamp and start=150.
     */
    public void openBookmark(Bookmark bookmark) {
        this.lastMessageTimestamp = bookmark.getTimestamp();
        this.searchMode = SearchMode.BY_TIMESTAMP;
        buildMessageUrl(bookmark.getThreadId(), false);
        this.drawerLayout.closeDrawer(Gravity.END);
    }

    /**
     * The picker's count-from-start flag chooses the mode, and the chosen number becomes
     * startOffset before the thread is rebuilt. In BY_NUMBER_BEGIN mode buildMessageUrl negates
     * it. The fab shows the number in BY_NUMBER_END style either way.
     */
    @Override
    public void onNumberSelected(int reference, BigInteger number, double decimal, boolean isNegative, BigDecimal fullNumber) {
        this.searchMode = this.numberPicker.isCountFromStart() ? SearchMode.BY_NUMBER_BEGIN : SearchMode.BY_NUMBER_END;
        this.startOffset = number;
        reloadCurrentThread();
        this.fabDrawable.setText(String.valueOf(number));
        this.fabDrawable.setMode(SearchMode.BY_NUMBER_END);
        this.fab.setImageDrawable(this.fabDrawable);
        this.fab.invalidate();
    }

    /**
     * Returns true only when the URL qualifies and enableShow is set. When the URL does not
     * qualify, the fab and any open menu are hidden and it returns false. In ChromiumActivity, a
     * URL with no thread id from messageManager keeps the fab hidden but still returns true.
     */
    public boolean updateFabVisibility(String url, boolean enableShow) {
        if (this.messageHomeButton != null) {
            this.messageHomeButton.setVisibility(isMessageHome() ? View.GONE : View.VISIBLE);
        }
        // Qualifies when the URL contains "facebook" and "messages" and also either "tid" or the
        // facebook.com/messages/t path.
        boolean showFab = url != null && url.contains("facebook") && url.contains("messages") && (url.contains("tid") || url.contains("facebook.com/messages/t"));
        if (!showFab) {
            this.fab.setVisibility(View.GONE);
            if (this.fabMenuOpen) {
                hideFabMenu();
                this.fabMenuOpen = false;
            }
        } else if (enableShow) {
            if ((this instanceof ChromiumActivity) && this.messageManager != null && this.messageManager.getThreadId(url) == null) {
                this.fab.setVisibility(View.GONE);
                return true;
            }
            this.fab.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    public void updateAvatar(String url) {
        // The double negation reduces to: url is null, or url contains both "facebook" and
        // "logout".
        boolean loggedOut = url == null || !(!url.contains("facebook") || !url.contains("logout"));
        // On logout it clears the user id, loads the avatar for id "0" and empties the list.
        // resultAdapter must exist whenever the repository does.
        if (this.bookmarkRepository != null && loggedOut) {
            this.bookmarkRepository.setUserId(null);
            MyUtils.loadImage(getString(R.string.avatar_normal_url, "0"), this.avatarView, R.drawable.app_icon);
            this.resultAdapter.setItems(null);
        }
    }

    @Override
    public void onBookmarkEdit(Bookmark bookmark) {
        showBookmarkDialog(bookmark);
    }

    @Override
    public void onBookmarkOpen(Bookmark bookmark) {
        openBookmark(bookmark);
    }

    /**
     * Every action ends by opening the right drawer.
     */
    public void handleAction(ListAction listAction, Bookmark bookmark) {
        switch (listAction) {
            case RELOAD:
                this.resultAdapter.loadMore(true);
                // Clearing the box fires the search watcher, which filters with an empty string
                // and resets the scroll listener.
                this.searchBox.setText("");
                break;
            case RELOAD_OR_ONLY_VIEW_LIST:
                // Loads only when the list is empty and no filter text is present, so an existing
                // or filtered list is shown as it is.
                if (this.resultAdapter.getItemCount() == 0 && this.searchBox.getText().length() == 0) {
                    this.resultAdapter.loadMore(false);
                }
                break;
            case SEARCH_TEXT:
                this.resultAdapter.search(this.searchBox.getText().toString());
                break;
            case LOAD_WITH_PAGING:
                this.resultAdapter.loadMore(false);
                break;
            case FOCUS_ON:
                if (this.resultAdapter.getItemCount() == 0) {
                    this.resultAdapter.loadMore(false);
                }
                // addItem returns the bookmark's position, which is scrolled into view 20 pixels
                // below the top.
                this.layoutManager.scrollToPositionWithOffset(this.resultAdapter.addItem(bookmark), 20);
                break;
            default:
                break;
        }
        this.drawerLayout.openDrawer(Gravity.END);
    }

    /**
     * Formats messageManager's thread id for the URL into the message_conversation string, appends
     * "?qa=" and the query as given, and loads the result.
     */
    public void openConversation(String url, String query) {
        String string = getString(R.string.message_conversation, this.messageManager.getThreadId(url));
        StringBuilder sb = new StringBuilder();
        sb.append(string);
        sb.append("?qa=");
        sb.append(query);
        this.webView.loadUrl(sb.toString());
    }

    /**
     * The injected script scans inline scripts for "USER_ID", takes up to 100 characters from
     * there, keeps the part before the first comma and after the first colon, and strips quotes
     * and non-alphanumerics. Example: USER_ID":"12345", yields 12345. It then calls
     * Android.loadBookmark(userId, showing). If no script matches, userId stays 0.
     */
    public void loadBookmarkScript(boolean showing) {
        StringBuilder sb = new StringBuilder();
        sb.append("javascript:(function () {var elements = document.getElementsByTagName('script');\n    var userId = 0;\n    for(var i = 0; i < elements.length; i++) {\n        var item = elements[i];  \n        if(item!=null&&item.innerHTML!=null&&item.innerHTML!=\"\"){\n            var scriptcontent = item.innerHTML;\n            var start = scriptcontent.indexOf(\"USER_ID\");\n            if(start !== -1) {\n                scriptcontent = scriptcontent.substring(start,start+100);\n                var spits = scriptcontent.split(\",\");\n                if(spits.length>0){\n                    spits = spits[0].split(\":\");\n                    if(spits.length>1){\n                        userId = \"\"+spits[1].split(\"\\\"\").join(\"\");\n                        userId = userId.replace(/[^A-Za-z0-9]/g, '');\n                        break;\n                    }\n                }\n            }\n        } \n    }var showing = ");
        sb.append(showing);
        sb.append(";Android.loadBookmark(userId,showing);})()");
        // Skipped when no WebView exists yet.
        if (this.webView != null) {
            this.webView.loadUrl(sb.toString());
        }
    }

    /**
     * Order matters: views are looked up first, and the repository is created before the adapter
     * and messageManager that receive it. The no-ads menu item is hidden when ads are disabled or
     * the user is premium.
     */
    @Override
    public void setupViews(Bundle bundle) {
        super.setupViews(bundle);
        if (FeatureFlags.adsDisabled || PremiumManager.isPremium()) {
            ((NavigationView) findViewById(R.id.nav_view)).getMenu().findItem(R.id.no_ads).setVisible(false);
        }
        this.navExitView = findViewById(R.id.nav_exit);
        this.fab = findViewById(R.id.fhfab);
        this.messageContentView = findViewById(R.id.message_content_view);
        this.toolbar = findViewById(R.id.toolbar);
        this.drawerLayout = findViewById(R.id.drawer_layout);
        this.fabGroup = findViewById(R.id.fab_group);
        this.recyclerView = findViewById(R.id.recycler_view);
        this.refreshButton = findViewById(R.id.btn_refresh);
        this.titleView = findViewById(R.id.title);
        this.messageHomeButton = findViewById(R.id.btn_message_home);
        this.webView = findViewById(R.id.mywebview);
        this.refreshListButton = findViewById(R.id.btn_list_refresh);
        this.searchBox = findViewById(R.id.search_box);
        this.navExitView.setOnClickListener(this);
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);
        this.avatarHelper = new AvatarHelper(this);
        this.avatarHelper.setup();
        this.avatarView = this.avatarHelper.getAvatarView();
        Logger.density = getResources().getDisplayMetrics().density;
        // Starts in BY_DATE so buildMessageUrl always has a mode to switch on.
        this.searchMode = SearchMode.BY_DATE;
        this.datePicker = new DatePickerDialog();
        this.datePicker.setOnDateSetListener(this.dateSetListener);
        this.datePicker.setFirstDayOfWeek(Calendar.SUNDAY);
        this.datePicker.setThemeResId(R.style.MyCustomBetterPickersRadialTimePickerDialog);
        Calendar instance = Calendar.getInstance(TimeZone.getDefault());
        // No lower bound; the upper bound is today in the default time zone, so future dates
        // cannot be picked.
        this.datePicker.setDateRange(null, new DateSelection.Day(instance.get(Calendar.YEAR), instance.get(Calendar.MONTH), instance.get(Calendar.DAY_OF_MONTH)));
        this.numberPicker = new NumberPickerDialog();
        this.numberPicker.setFragmentManager(getSupportFragmentManager());
        this.numberPicker.setStyleResId(R.style.MyCustomBetterPickerTheme);
        this.numberPicker.setDefaultValue(this.defaultOffset);
        // Sliding any drawer closes the FAB menu. The right drawer is unlocked while open and
        // locked closed after closing, so it cannot be swiped open and only opens through
        // openDrawer.
        final ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, this.drawerLayout, this.toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerSlide(View view, float f) {
                super.onDrawerSlide(view, f);
                if (MainActivity.this.fabMenuOpen) {
                    MainActivity.this.hideFabMenu();
                    MainActivity.this.fabMenuOpen = false;
                }
            }

            @Override
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
                switch (view.getId()) {
                    case R.id.nav_right_view:
                        MainActivity.this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, MainActivity.this.findViewById(R.id.nav_right_view));
                        return;
                    default:
                        return;
                }
            }

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                switch (view.getId()) {
                    case R.id.nav_right_view:
                        MainActivity.this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, MainActivity.this.findViewById(R.id.nav_right_view));
                        // Closing the right drawer with an empty list fetches the user id with
                        // showing set to true, which reloads the list.
                        if (MainActivity.this.resultAdapter != null && MainActivity.this.resultAdapter.getItemCount() <= 0) {
                            MainActivity.this.loadBookmarkScript(true);
                            return;
                        }
                        return;
                    case R.id.nav_view:
                        // Closing the left drawer with a missing id or one of 5 characters or
                        // fewer fetches the id silently.
                        if (MainActivity.this.bookmarkRepository == null || MainActivity.this.bookmarkRepository.getUserId() == null || (MainActivity.this.bookmarkRepository.getUserId() != null && MainActivity.this.bookmarkRepository.getUserId().length() <= 5)) {
                            MainActivity.this.loadBookmarkScript(false);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }
        };
        // Drawer setup errors are printed and setup continues.
        try {
            this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, findViewById(R.id.nav_right_view));
            this.drawerLayout.addDrawerListener(drawerToggle);
            this.drawerLayout.closeDrawer(Gravity.END);
            this.drawerLayout.closeDrawer(Gravity.START);
            drawerToggle.syncState();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.fabGroup.setBackgroundResource(android.R.color.transparent);
        this.fabGroup.setClickable(false);
        this.fab.setOnClickListener(this.clickListener);
        // The initial label text is replaced with ">" by updateFabIcon straight afterwards.
        this.fabDrawable = new FabIconDrawable(this, "23", "8");
        updateFabIcon();
        // The menu items get factors 1 to 5, matching the order showFabMenu shows them. The search
        // item's flag is false only in NavigationDrawerActivity1st.
        this.dateFab = new FabAnimator(this, R.id.fab_by_date, this.clickListener, 1.0f, true, this.fab);
        this.firstMessageFab = new FabAnimator(this, R.id.first_message_fab, this.clickListener, 2.0f, true, this.fab);
        this.byNumberFab = new FabAnimator(this, R.id.fab_by_number, this.clickListener, 3.0f, true, this.fab);
        this.bookmarkFab = new FabAnimator(this, R.id.bookmark_fab, this.clickListener, 4.0f, true, this.fab);
        this.searchFab = new FabAnimator(this, R.id.fab_search, this.clickListener, 5.0f, !(this instanceof NavigationDrawerActivity1st), this.fab);
        // The fab stays hidden until updateFabVisibility or the bridge's showFab shows it.
        this.fab.setVisibility(View.GONE);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        // Paging loads the next page only while the search box is empty, so a filtered list does
        // not grow.
        this.scrollListener = new EndlessScrollListener(this.layoutManager) {
            @Override
            public void onLoadMore(int page) {
                if (MainActivity.this.searchBox.getText().length() <= 0) {
                    MainActivity.this.handleAction(ListAction.LOAD_WITH_PAGING, null);
                }
            }
        };
        this.handler = new Handler();
        this.refreshButton.setOnClickListener(this);
        this.titleView.setText(R.string.app_name);
        this.messageHomeButton.setOnClickListener(this);
        this.messageHomeButton.setVisibility(View.GONE);
        // JavaScript is enabled and the bridge is registered as "Android", the object name every
        // injected script calls. The two must stay in sync.
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.jsBridge = new JsBridge(this);
        this.webView.addJavascriptInterface(this.jsBridge, "Android");
        this.webView.setWebChromeClient(new TitleChromeClient());
        this.bookmarkRepository = new LocalBookmarkRepository(this);
        this.recyclerView.addOnScrollListener(this.scrollListener);
        this.resultAdapter = new FavouriteAdapter(this, this.items, this.bookmarkRepository, this);
        this.recyclerView.setAdapter(this.resultAdapter);
        this.messageManager = new MessageManager(this, this.bookmarkRepository);
        this.searchBox.setImeOptions(EditorInfo.IME_ACTION_DONE);
        this.searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Every keystroke filters the adapter. An emptied box also resets the paging
                // listener so scrolling can load from the start again.
                MainActivity.this.resultAdapter.getFilter().filter(charSequence.toString());
                if (charSequence != null && charSequence.length() <= 0) {
                    MainActivity.this.scrollListener.reset();
                }
            }
        });
        this.searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The Done key runs refreshList. Returning false leaves the event unconsumed.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    MainActivity.this.refreshList();
                }
                return false;
            }
        });
        this.refreshListButton.setOnClickListener(this);
        if (this.messageContentView != null) {
            this.messageContentView.setVisibility(View.GONE);
        }
    }

    /**
     * Receives the text entered in the search dialog; it does nothing in this class.
     */
    public void onSearchQueryChanged(String query) {
    }

    /**
     * Returns null for a null or empty URL, and also when the URL has no tid parameter.
     */
    public final String parseThreadId(String url) {
        if (url == null || url.length() <= 0) {
            return null;
        }
        return Uri.parse(url).getQueryParameter("tid");
    }

    /**
     * Null or empty URLs are ignored. The user agent set here stays in effect for later loads.
     */
    public void loadUrlWithUserAgent(String url, boolean mobile) {
        if (!TextUtils.isEmpty(url)) {
            WebSettings settings = this.webView.getSettings();
            settings.setUserAgentString(mobile ? this.iosUserAgent : this.desktopUserAgent);
            this.webView.loadUrl(url);
        }
    }

    /**
     * Converts element by element; for example {3, 10} becomes {"3", "10"}.
     */
    public final String[] toStringArray(long[] ids) {
        String[] strings = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            strings[i] = String.valueOf(ids[i]);
        }
        return strings;
    }

    /**
     * fillAfter keeps the view in the animation's end state. The listener is attached only when
     * one is given.
     */
    public static void fadeView(Context context, View view, int animationId, Animation.AnimationListener animationListener) {
        Animation loadAnimation = AnimationUtils.loadAnimation(context, animationId);
        if (animationListener != null) {
            loadAnimation.setAnimationListener(animationListener);
        }
        loadAnimation.setFillAfter(true);
        view.startAnimation(loadAnimation);
    }

    /**
     * Snackbar action that focuses a bookmark in the right-drawer list.
     */
    public class FocusClickListener implements View.OnClickListener {
        public Bookmark bookmark;

        public FocusClickListener(Bookmark bookmark) {
            this.bookmark = bookmark;
        }

        @Override
        public void onClick(View view) {
            MainActivity.this.handleAction(ListAction.FOCUS_ON, this.bookmark);
        }
    }

    public class JsBridge {
        public JsBridge(Context context) {
        }

        @JavascriptInterface
        public void bookmarkOrUnbookmark(long timestamp, String content, String url, String[] contents, long[] timestamps, long[] authors) {
            MainActivity.this.currentThreadId = String.valueOf(timestamp);
            final Bookmark bookmark = MainActivity.this.bookmarkRepository.createBookmark(MainActivity.this, MainActivity.this.currentThreadId, MainActivity.getThreadIdOf(MainActivity.this, url), MainActivity.this.titleView.getText().toString(), contents, content, MainActivity.convertIds(MainActivity.this, timestamps), authors.length > 1 ? MainActivity.convertIds(MainActivity.this, authors) : new String[]{MainActivity.this.messageManager.getThreadId(url)});
            if (bookmark == null) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Snackbar.make(MainActivity.this.titleView, R.string.wait_updating_verion, Snackbar.LENGTH_SHORT).show();
                    }
                });
            } else {
                final boolean isNew = bookmark.isNew();
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The message id is used only on the existing-bookmark path.
                        int i = isNew ? R.string.bookmark_done : R.string.already_bookmark;
                        if (isNew) {
                            MainActivity.this.handleAction(ListAction.FOCUS_ON, bookmark);
                            return;
                        }
                        Snackbar snackbar = Snackbar.make(MainActivity.this.titleView, i, Snackbar.LENGTH_LONG);
                        snackbar.setAction(MainActivity.this.getString(R.string.show), new FocusClickListener(bookmark));
                        snackbar.show();
                    }
                });
            }
        }

        /**
         * Makes the WebView, not the fab, visible.
         */
        @JavascriptInterface
        public void setVisibleFab() {
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MainActivity.this.webView.setVisibility(View.VISIBLE);
                }
            });
        }

        /**
         * Forwarded on the bridge thread without switching threads.
         */
        @JavascriptInterface
        public void messageRespondCallback(String id, String text) {
            MainActivity.this.messageManager.onMessageResponse(id, text);
        }

        /**
         * Rewrites a read URL to keep only tid and start, and stores start in startOffset.
         * Example: ?tid=42&start=300&last_message_timestamp=T gives
         * .../messages/read?tid=42&start=300 and startOffset 300. If either parameter is missing
         * or empty, the URL is returned unchanged. A non-numeric start throws
         * NumberFormatException.
         */
        @JavascriptInterface
        public String getNewUrl(String url) {
            Uri uri = Uri.parse(url);
            String threadId = uri.getQueryParameter("tid");
            String start = uri.getQueryParameter("start");
            if (!(threadId == null || threadId.isEmpty() || start == null || start.isEmpty())) {
                MainActivity.this.startOffset = new BigInteger(start);
                Uri.Builder appendPath = new Uri.Builder().scheme("https").authority("m.facebook.com").appendPath("messages").appendPath("read");
                appendPath.appendQueryParameter("tid", threadId).appendQueryParameter("start", MainActivity.this.startOffset.toString());
                url = appendPath.build().toString();
            }
            return url;
        }

        /**
         * Retries the failed request found by id; unknown ids are ignored.
         */
        @JavascriptInterface
        public void onErrorMessageRespondCallback(String id, String readyState, String responseText) {
            Item item = MainActivity.this.messageManager.findRequest(id);
            if (item != null) {
                MainActivity.this.messageManager.retry(item, true);
            }
        }

        /**
         * Looks up whether the first visible message is bookmarked on the bridge thread, then sets
         * the bookmark item's icon on the UI thread.
         */
        @JavascriptInterface
        public void loadBookmarkStatusByJs(long timestamp, String content, String url, String[] contents, long[] timestamps, long[] authors) {
            final boolean bookmarked = MainActivity.this.bookmarkRepository.isBookmarked(MainActivity.this, String.valueOf(timestamp), MainActivity.getThreadIdOf(MainActivity.this, url));
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MainActivity.this.bookmarkFab.setIcon(bookmarked ? R.drawable.ic_bookmarked : R.drawable.ic_bookmark);
                }
            });
        }

        @JavascriptInterface
        public void extractMappingThreadIds(String json) {
            MainActivity.this.messageManager.extractMappingThreadIds(json);
        }

        /**
         * Uses the fab's hide animation, whereas showFab sets it visible directly.
         */
        @JavascriptInterface
        public void hideFab(float f) {
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MainActivity.this.fab.hide();
                }
            });
        }

        @JavascriptInterface
        public void getFBDtsg(String fbDtsg) {
            MainActivity.this.messageManager.setFbDtsg(fbDtsg);
        }

        /**
         * Reloads the message home page on the UI thread.
         */
        @JavascriptInterface
        public void refreshMessageList() {
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MainActivity.this.webView.loadUrl(MainActivity.this.getString(R.string.message_home));
                }
            });
        }

        /**
         * Stores the id even when it is null, "undefined" or empty, and then shows a user-invalid
         * toast. A valid id with showing set triggers RELOAD_OR_ONLY_VIEW_LIST. The avatar is
         * loaded with the id in every case, a pending search dialog opens once the id exceeds 5
         * characters, and the id is returned to the script.
         */
        @JavascriptInterface
        public String loadBookmark(final String userId, boolean showing) {
            MainActivity.this.bookmarkRepository.setUserId(userId);
            if (userId == null || userId.equals("undefined") || userId.length() <= 0) {
                ToastUtil.showText(MainActivity.this.getString(R.string.user_invalid));
            } else if (showing) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.this.handleAction(ListAction.RELOAD_OR_ONLY_VIEW_LIST, null);
                    }
                });
            }
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MyUtils.loadImage(MainActivity.this.getString(R.string.avatar_normal_url, userId), MainActivity.this.avatarView, R.drawable.app_icon);
                    if (userId != null && !userId.equals("undefined") && userId.length() > 5 && MainActivity.this.searchDialogPending) {
                        MainActivity.this.showSearchDialog();
                    }
                }
            });
            return userId;
        }

        @JavascriptInterface
        public void showFab(float f) {
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MainActivity.this.fab.setVisibility(View.VISIBLE);
                }
            });
        }

        /**
         * Dismisses any progress dialog, notifies messageManager and resets searchMode to BY_DATE
         * so later URL builds use date mode.
         */
        @JavascriptInterface
        public void afterRenderSearching() {
            if (MainActivity.this.progressDialog != null) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.this.progressDialog.dismiss();
                    }
                });
            }
            if (MainActivity.this.messageManager != null) {
                MainActivity.this.messageManager.onSearchRendered();
            }
            MainActivity.this.searchMode = SearchMode.BY_DATE;
        }
    }

    /**
     * When a page title differs from the one shown, it recomputes fab visibility and resets the
     * fab label. Every title, changed or not, is then shown and the WebView made visible.
     */
    public class TitleChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView webView, String title) {
            super.onReceivedTitle(webView, title);
            if (!title.equals(MainActivity.this.titleView.getText().toString())) {
                MainActivity.this.updateFabVisibility(webView.getUrl(), true);
                MainActivity.this.updateFabIcon();
            }
            MainActivity.this.titleView.setText(title);
            MainActivity.this.showWebView();
        }
    }
}
