/*
 * Hosts the message pages in a WebView and rewrites them with injected JavaScript each time a page
 * finishes. A URL containing facebook, messages, search and mquery gets its layout stripped down
 * and gains a button that repeats the cleanup. Any other page gets an invisible overlay block and,
 * while no user id is stored, the bookmark script. The cleanup script calls
 * Android.afterRenderSearching, so a JavaScript object named Android must exist in the page for
 * that call to succeed. Search queries show a modal dialog that gives up after 40 seconds and goes
 * back, and initActivity assigns clickListener before super.initActivity and attaches the web
 * client afterwards.
 */
package com.tortetor.fchathistory.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.utils.MyUtils;
import com.google.android.utils.ads.FullAdListener;
import com.tortetor.fchathistory.R;

import unnamed.FavouriteListener;
import unnamed.SearchMode;
import unnamed.ToastUtil;

public class NavigationDrawerActivity1st extends MainActivity implements FavouriteListener {

    /**
     * Static entry points that let the inner web client run the two injections on this activity.
     */
    public static void runCleanupInjection(NavigationDrawerActivity1st navigationDrawerActivity) {
        navigationDrawerActivity.injectCleanupButton();
    }

    public static void runOverlayInjection(NavigationDrawerActivity1st navigationDrawerActivity) {
        navigationDrawerActivity.injectOverlay();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_navigation_drawer;
    }

    public final void injectOverlay() {
        // The div is created only when no element with id add_more_element_fbh exists, so repeated
        // page finishes do not stack overlays. The div is full width, 80 px tall, fully
        // transparent and at z-index 100, and it is appended to the end of the body.
        String js = "(function () {" +
                "var add_more_element_fbh = document.getElementById(\"add_more_element_fbh\");\n" +
                "if( typeof add_more_element_fbh == \"undefined\" ||add_more_element_fbh ===null ){\n" +
                "    var elemDiv = document.createElement('div');\n" +
                "    elemDiv.id = \"add_more_element_fbh\";\n" +
                "    elemDiv.style.cssText = 'position:absolute;width:100%;height:80px;opacity:0;z-index:100;background:#000;';\n" +
                "    document.body.appendChild(elemDiv);\n" +
                "}" +
                "})()";
        // The "javascript:" prefix makes loadUrl run the function in the current page instead of
        // navigating.
        webView.loadUrl("javascript:" + js);
    }

    // Strips the page layout down to the message thread and adds a button that repeats the cleanup
    public final void injectCleanupButton() {
        // For "id" the helpers act on the single matching element. For "class" they use the live
        // getElementsByClassName list, and removal walks it backwards so deleting items does not
        // skip the next one. For "tag" the name becomes an attribute selector, for example
        // [aria-labelledby="webMessengerHeaderName"]. correctDiv replaces an element's whole
        // inline style. The button is added only when the global add_more_element_fbh is undefined
        // or null; browsers expose elements with an id as named globals, so an existing overlay
        // div or button with that id also blocks it. Clicking the button reruns removeElements.
        String js = "(function () {" +
                "function removeNativeTagAction(name,type){\n" +
                "    var elements;\n" +
                "    if(type==\"class\") elements = document.getElementsByClassName(name);\n" +
                "    else if(type==\"id\") {\n" +
                "        elements = document.getElementById(name);\n" +
                "         if(elements!=null) elements.outerHTML = \"\";\n" +
                "        return;\n" +
                "    }\n" +
                "    else if(type==\"tag\") elements = document.querySelectorAll('['+name+']');\n" +
                "    for(var i = elements.length - 1; i >= 0; i--) {\n" +
                "        var item = elements[i];  \n" +
                "        if(item!=null) item.outerHTML = \"\";\n" +
                "    }\n" +
                "}\n" +
                "function correctDiv(name,type,cssString){\n" +
                "    var elements;\n" +
                "    if(type==\"class\") elements = document.getElementsByClassName(name);\n" +
                "    else if(type==\"id\") {\n" +
                "        elements = document.getElementById(name);\n" +
                "        if(elements!=null) {\n" +
                "             elements.style.cssText = cssString;\n" +
                "        }\n" +
                "        return;\n" +
                "    }\n" +
                "    else if(type==\"tag\") elements = document.querySelectorAll('['+name+']');\n" +
                "    for(var i = 0; i < elements.length; i++) {\n" +
                "        var item = elements[i];  \n" +
                "        if(item!=null) {\n" +
                "             item.style.cssText = cssString;\n" +
                "        }\n" +
                "    }\n" +
                "}\n" +
                "function removeElements(){\n" +
                "    removeNativeTagAction(\"pagelet_bluebar\",\"id\");\n" +
                "    removeNativeTagAction(\"rightCol\",\"id\");\n" +
                "    removeNativeTagAction(\"u_0_1b\",\"id\");\n" +
                "    removeNativeTagAction(\"leftCol\",\"id\");\n" +
                "    removeNativeTagAction(\"pagelet_dock\",\"id\");\n" +
                "    removeNativeTagAction(\"pagelet_sidebar\",\"id\");\n" +
                "    removeNativeTagAction(\"wmMasterView\",\"class\");\n" +
                "    removeNativeTagAction(\"_2ak\",\"class\");\n" +
                "    removeNativeTagAction('aria-labelledby=\"webMessengerHeaderName\"',\"tag\");\n" +
                "    correctDiv(\"globalContainer\",\"id\",\"width:auto\");\n" +
                "    correctDiv(\"contentArea\",\"id\",\"width:100%;clear:both\");\n" +
                "    correctDiv(\"uiScrollableAreaWithTopShadow\",\"class\",\"width:100%;\");\n" +
                "    correctDiv(\"uiScrollableAreaBody\",\"class\",\"width:100%;clear:both\");\n" +
                "    correctDiv('aria-label=\"Message thread contents\"',\"tag\",\"width:100%;clear:both\");\n" +
                "    correctDiv(\"_2tn\",\"class\",\"position:relative;top:0\");\n" +
                "};removeElements();\n" +
                "if( typeof add_more_element_fbh == \"undefined\" ||add_more_element_fbh ===null ){\n" +
                "    var elemDiv = document.createElement('button');\n" +
                "    elemDiv.id = \"add_more_element_fbh\";\n" +
                "    elemDiv.innerHTML = \"<>\";\n" +
                "    elemDiv.style.cssText = 'font-size:2.5em;position: fixed;width: 60px;height: 60px;bottom: 15px;right: 15px;background-color: rgb(43, 124, 135);color: rgb(255, 255, 255);border-radius: 50px;text-align: center;box-shadow: rgb(153, 153, 153) 2px 2px 3px;border: none';\n" +
                "    elemDiv.onclick = removeElements;\n" +
                "    document.body.appendChild(elemDiv);\n" +
                "};\n" +
                "Android.afterRenderSearching();})()";
        webView.loadUrl("javascript:" + js);
    }

    public class NavigationWebClient extends WebViewClient {
        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            // Uses the WebView's own current URL rather than the callback argument.
            updateFabVisibility(view.getUrl(), true);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The web view is made visible on every finished page, whichever branch follows.
            webView.setVisibility(View.VISIBLE);
            updateFabVisibility(url, true);
            // All four substrings must appear; a URL lacking any one of them, such as "mquery",
            // takes the overlay branch instead.
            if (url.contains("facebook") && url.contains("messages") && url.contains("search") && url.contains("mquery")) {
                // On the cleaned search page the floating button is hidden and an open menu is
                // closed and marked closed.
                fab.hide();
                if (fabMenuOpen) {
                    hideFabMenu();
                    fabMenuOpen = false;
                }
                runCleanupInjection(NavigationDrawerActivity1st.this);
            } else {
                // The bookmark script loads only while no user id is stored. Its flag is whether
                // the drawer at the end edge is currently open.
                if(bookmarkRepository.getUserId() == null) loadBookmarkScript(drawerLayout.isDrawerOpen(Gravity.END));

                // The avatar helper is refreshed after the overlay is injected on each non-search
                // page.
                runOverlayInjection(NavigationDrawerActivity1st.this);
                avatarHelper.refresh();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // False is passed while a page is still starting, and true once it has finished or its
            // history has updated.
            updateFabVisibility(url, false);
            updateAvatar(url);
        }

    }

    public final void initWebViewClient() {
        webView.setWebViewClient(new NavigationWebClient());
        loadUrlWithUserAgent(getString(R.string.message_home),true);
    }

    @Override
    public void onSearchQueryChanged(String query) {
        // As in the other activity, a missing user id loads the bookmark script, and queries of
        // two characters or fewer are ignored.
        if (bookmarkRepository.getUserId() == null) loadBookmarkScript(true);
        else if (query != null && query.length() > 2) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.content(R.string.please_wait);
            builder.progress(true, 0);
            builder.cancelable(false);
            builder.canceledOnTouchOutside(false);
            // Gives up and goes back if the work has not finished after the timeout
            builder.showListener(shownDialog -> handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (shownDialog instanceof MaterialDialog) {
                        MaterialDialog dlg = (MaterialDialog) shownDialog;
                        if (dlg.isShowing()) {
                            dlg.dismiss();
                            ToastUtil.show(R.string.not_complete);
                            onBackPressed();
                        }
                    }
                    shownDialog.dismiss();
                }
            }, 40000));
            progressDialog = builder.build();
            progressDialog.show();
            // The dialog is shown before the conversation is opened, so it is already visible
            // while the request runs.
            openConversation(webView.getUrl(), query);
        }
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.first_message_fab: {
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
                        MyUtils.a(NavigationDrawerActivity1st.this, new FullAdListener() {
                            @Override
                            public void d(int id) {
                                webView.loadUrl("javascript:(" + buildBookmarkScript("bookmarkOrUnbookmark", false) + ")()");
                            }

                        });
                        break;
                    }
                    case R.id.fab_search: {
                        // The search dialog opens only for a stored id longer than five
                        // characters; an id such as "12345" still takes the else branch. There
                        // searchDialogPending is set and the bookmark script is loaded with false.
                        if (bookmarkRepository.getUserId() != null && bookmarkRepository.getUserId().length() > 5)
                            showSearchDialog();
                        else {
                            searchDialogPending = true;
                            loadBookmarkScript(false);
                        }
                        break;
                    }
                    case R.id.fhfab:
                        toggleFabMenu();
                        // This returns early so the toggled menu is not hidden again. All other
                        // ids fall through to close the menu.
                        return;
                }
                hideFabMenu();
                fabMenuOpen = false;
            }
        };
        super.initActivity(savedInstanceState);
        // The client is attached and the home URL loaded only after the superclass has set up the
        // activity.
        initWebViewClient();
    }
}
