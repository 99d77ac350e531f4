/*
 * Builds the launcher intent aimed at Splash and sets Splash up; launch then takes the next
 * activity Splash started, fails the test unless that intent names the expected class, and sets up
 * that class with the same intent, extras included.
 */
package com.tortetor.fchathistory;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.tortetor.fchathistory.activity.Splash;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as the launcher does and follows Splash to the screen it opens. */
public final class Launcher {
    public static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), Splash.class);
    }

    public static <T extends Activity> T launch(Class<T> expected) {
        Splash splash = Robolectric.buildActivity(Splash.class, launcherIntent()).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // If Splash started nothing, next is null and getComponent throws.
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }
}
