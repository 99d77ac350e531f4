/*
 * A smoke run: launches through Splash, which must route to ChromiumActivity, then prints the
 * screen's class, title text, last WebView URL and user-agent string. Nothing else is asserted, so
 * the test passes whenever startup and that routing succeed.
 */
package com.tortetor.fchathistory;

import static org.robolectric.Shadows.shadowOf;

import com.tortetor.fchathistory.activity.ChromiumActivity;
import com.tortetor.fchathistory.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the app under Robolectric as the launcher does: mvn -B -q test -Dtest=AppStart */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        MainActivity screen = Launcher.launch(ChromiumActivity.class);
        System.out.println("Opened: " + screen.getClass().getSimpleName()
                + "\nTitle: " + screen.titleView.getText()
                + "\nWebView URL: " + shadowOf(screen.webView).getLastLoadedUrl()
                + "\nUser agent: " + screen.webView.getSettings().getUserAgentString());
    }
}
