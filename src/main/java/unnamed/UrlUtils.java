/*
 * True only for http or https URLs, as URLUtil.isNetworkUrl decides.
 */
package unnamed;

import android.webkit.URLUtil;

public final class UrlUtils {
    public static boolean isUrl(String text) {
        return URLUtil.isNetworkUrl(text);
    }
}
