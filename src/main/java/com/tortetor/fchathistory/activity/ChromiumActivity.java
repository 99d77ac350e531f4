/*
 * Hosts a WebView that opens the message home page and, on each history update, page start or page
 * finish whose URL contains facebook.com, loads a script read from the app's assets. Search
 * queries, floating-button taps and message-list callbacks are passed to members inherited from
 * MainActivity and to messageManager. initActivity assigns clickListener before
 * super.initActivity, then attaches the web client and only then reads the asset scripts. Any
 * exception during that setup logs, shows a toast and closes the activity.
 */
package com.tortetor.fchathistory.activity;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.utils.MyUtils;
import com.google.android.utils.ads.FullAdListener;
import com.tortetor.fchathistory.R;

import java.io.IOException;
import java.util.List;

import unnamed.Logger;
import unnamed.Message;
import unnamed.BaseMessageListFragment;
import unnamed.Parser;
import unnamed.ScriptTask;
import unnamed.SearchMode;
import unnamed.ToastUtil;
import unnamed.WebBridge;

public class ChromiumActivity extends MainActivity implements WebBridge, BaseMessageListFragment.MessageActionListener {
    /**
     * Static, so one value is shared by every instance; it stays null until loadScripts has read
     * the asset.
     */
    public static String fbDtsgScript;
    /**
     * Static entry point that the web client calls on each URL change; it only forwards to the
     * instance check.
     */
    public static void handleUrlChange(ChromiumActivity chromiumActivity, String url) {
        chromiumActivity.loadFacebookScriptIfMatch(url);
    }

    public final void loadScripts() {
        try {
            // Every carriage return and line feed is removed so the whole script becomes one line
            // when it is later passed to loadUrl.
            fbDtsgScript = new String(Logger.readBytes(getAssets().open("www/getFBDtsgV5.js"))).
                    replaceAll("[\n\r]", "");
            // The second asset is kept unmodified in a static field of ScriptTask. If either read
            // throws, the trace is printed and the fields that were not reached keep their
            // previous values.
            ScriptTask.scriptTemplate = new String(Logger.readBytes(getAssets().open("www/sendpost.js")));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void initWebView() {
        webView.setWebViewClient(new ChromiumWebClient());
        // Starts loading the home URL from the string resources right after the client is
        // attached, so the client's callbacks see this first page.
        loadUrlWithUserAgent(getString(R.string.message_home),true);
    }

    @Override
    public void onSearchQueryChanged(String query) {
        // Without a stored user id the bookmark script is loaded instead of searching. Queries of
        // two characters or fewer are ignored: "ab" does nothing, while "abc" shows the wait
        // dialog and opens the conversation at the current URL.
        if(bookmarkRepository.getUserId() == null) loadBookmarkScript(true);
        else if (query != null && query.length() > 2) {
            showWaitDialog(R.string.please_wait);
            openConversation(webView.getUrl(), query);

        }
    }
    public class ChromiumWebClient extends WebViewClient {

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            // Runs the URL check on every history update, including in-page navigations that may
            // not trigger onPageFinished, and then reveals the web view.
            handleUrlChange(ChromiumActivity.this, url);
            showWebView();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            updateFabVisibility(url, true);
            handleUrlChange(ChromiumActivity.this, url);

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Uses the address the WebView currently reports rather than the url argument, and
            // does so before the superclass handler.
            handleUrlChange(ChromiumActivity.this, view.getUrl());
            super.onPageStarted(view, url, favicon);
            updateAvatar(url);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_chromium_drawer;
    }

    public final void loadFacebookScriptIfMatch(String url) {
        // Null or empty URLs and any URL without that substring are skipped, so only pages whose
        // address contains facebook.com receive the script.
        if (TextUtils.isEmpty(url) || !url.contains("facebook.com")) return;
        loadPageUrl(fbDtsgScript);
    }

    public final void loadPageUrl(String url) {
        //noinspection ConstantConditions
        webView.loadUrl(url);
    }

    /**
     * Builds a modal, indeterminate progress dialog that neither the back key nor an outside touch
     * can close, and stores it in progressDialog.
     */
    public final void showWaitDialog(int text) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.content(text);
        builder.progress(true, 0);
        builder.cancelable(false);
        builder.canceledOnTouchOutside(false);
        // Dismisses the dialog if the work has not finished after the timeout
        builder.showListener(shownDialog -> handler.postDelayed(() -> {
            try {
                if (shownDialog instanceof MaterialDialog) {
                    MaterialDialog dlg = (MaterialDialog) shownDialog;
                    if (dlg.isShowing()) {
                        dlg.dismiss();
                        ToastUtil.show(R.string.not_complete);
                    }
                }
                // Dismiss is also called outside the type check, so the dialog is closed whatever
                // its type.
                shownDialog.dismiss();
            } catch (Exception e) {
                Logger.log("ChromiumActivity", e);
            }
        }, 100000));
        progressDialog = builder.build();
        progressDialog.show();
    }

    @Override
    public void onApplyThemeResource(Resources.Theme theme, int resid, boolean first) {
        try {
            // Exceptions from applying the theme are logged and swallowed, so the activity keeps
            // starting.
            super.onApplyThemeResource(theme, resid, first);
        } catch (Exception e) {
            Logger.log("ChromiumActivity", e);
        }
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        try {
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.first_message_fab: {
                            // The timestamp is reset to "0" and the mode set before loading, so
                            // the load starts from the earliest message.
                            lastMessageTimestamp = "0";
                            searchMode = SearchMode.BY_FIRST_TIMESTAMP;
                            loadFirstMessages();
                            break;
                        }
                        case R.id.fab_by_date: {
                            searchMode = SearchMode.BY_DATE;
                            datePicker.show(getSupportFragmentManager(), "fragment_date_picker_name");
                            break;
                        }
                        case R.id.fab_by_number:
                            searchMode = SearchMode.BY_NUMBER_END;
                            numberPicker.open();
                            break;
                        case R.id.bookmark_fab: {
                            MyUtils.a(ChromiumActivity.this, new FullAdListener() {
                                @Override
                                public void d(int id) {
                                    // The generated function is wrapped as "javascript:(...)()" so
                                    // it is invoked at once in the current page. It runs only from
                                    // inside the listener's callback, not directly on the tap.
                                    webView.loadUrl("javascript:(" + buildBookmarkScript("bookmarkOrUnbookmark", false) + ")()");
                                }

                            });
                            break;
                        }
                        case R.id.fab_search: {
                            MyUtils.a(ChromiumActivity.this, new FullAdListener() {
                                @Override
                                public void d(int id) {
                                    messageManager.startSearch(webView.getUrl());
                                }
                            });
                            break;
                        }
                        case R.id.fhfab:
                            toggleFabMenu();
                            // This returns early so the menu that was just toggled is not hidden
                            // again. Every other id, including unmatched ones, falls through to
                            // hide the menu and clear fabMenuOpen.
                            return;
                    }
                    hideFabMenu();
                    fabMenuOpen = false;
                }
            };
            super.initActivity(savedInstanceState);
            initWebView();
            loadScripts();
        } catch (Exception ex) {
            Logger.log("ChromiumActivity", ex);
            ToastUtil.show(R.string.could_not_launch);
            finish();
        }
    }

    @Override
    public String getMessageQuery() {
        return messageManager.getQuery();
    }

    @Override
    public void onMessagesLoaded(List<Message> messages, Parser parser) {
        // A null list is ignored. The display and visibility changes are posted with runOnUiThread
        // so they run on the UI thread whatever thread delivers the call.
        if (messages != null) runOnUiThread(() -> {
            messageManager.showMessages(messages, parser);
            messageContentView.setVisibility(View.VISIBLE);
        });
    }

    @Override
    public void loadScript(String script) {
        // The string is handed to loadUrl unchanged, so callers must supply a complete URL or
        // javascript: script.
        webView.loadUrl(script);
    }

    @Override
    public void onLinkAction(String url, BaseMessageListFragment fragment) {
        messageManager.onLinkAction(fragment);
    }

    @Override
    public void onRefresh(BaseMessageListFragment fragment, String actionName) {
        messageManager.onRefresh(fragment, actionName);
    }

    @Override
    public void onAttachmentAction(String url, String key, boolean loadFirstTime, BaseMessageListFragment fragment) {
        messageManager.onAttachmentAction(url, key, loadFirstTime, fragment);
    }

}
