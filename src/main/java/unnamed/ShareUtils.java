/*
 * Two menu actions: shareApp offers a plain-text store link, built from the running package name,
 * through a system chooser, and showAppInfo opens a dialog with the installed version name.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.tortetor.fchathistory.R;

public final class ShareUtils {
    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        // The chooser wraps the send intent, so a caller sees it under EXTRA_INTENT.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_app)));
    }

    public static void showAppInfo(Activity activity) {
        String version;
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails the dialog still opens, showing a question mark as the version.
            version = "?";
        }
        new MaterialDialog.Builder(activity)
                .title(R.string.app_name)
                .content(activity.getString(R.string.version, version))
                .positiveText(android.R.string.ok)
                .show();
    }
}
