package unnamed;

import android.os.Build;
import android.view.ViewGroup;

/**
 * Helper for accessing relative margins of {@link android.view.ViewGroup.MarginLayoutParams}
 * in a backwards compatible fashion.
 */
public final class MarginCompat {

    /**
     * Gets the start margin in pixels.
     *
     * @param lp the {@link android.view.ViewGroup.MarginLayoutParams} to get
     * the start margin from.
     * @return the start margin in pixels.
     */
    public static int getMarginStart(ViewGroup.MarginLayoutParams lp) {
        // Relative start/end margins exist only from API 17. Below that, start maps to left and
        // end maps to right, so margins are not mirrored for right-to-left layouts.
        if (Build.VERSION.SDK_INT >= 17) {
            return lp.getMarginStart();
        }
        return lp.leftMargin;
    }

    /**
     * Gets the end margin in pixels.
     *
     * @param lp the {@link android.view.ViewGroup.MarginLayoutParams} to get
     * the end margin from.
     * @return the end margin in pixels.
     */
    public static int getMarginEnd(ViewGroup.MarginLayoutParams lp) {
        if (Build.VERSION.SDK_INT >= 17) {
            return lp.getMarginEnd();
        }
        return lp.rightMargin;
    }

    /**
     * Sets the relative start margin.
     *
     * @param lp the {@link android.view.ViewGroup.MarginLayoutParams} to set
     * the start margin in.
     * @param start the start margin size
     */
    public static void setMarginStart(ViewGroup.MarginLayoutParams lp, int start) {
        // Below API 17 the value lands in leftMargin, so getMarginStart on the same device reads
        // it back.
        if (Build.VERSION.SDK_INT >= 17) {
            lp.setMarginStart(start);
        } else {
            lp.leftMargin = start;
        }
    }

    /**
     * Sets the relative end margin.
     *
     * @param lp the {@link android.view.ViewGroup.MarginLayoutParams} to set
     * the end margin in.
     * @param end the end margin size
     */
    public static void setMarginEnd(ViewGroup.MarginLayoutParams lp, int end) {
        if (Build.VERSION.SDK_INT >= 17) {
            lp.setMarginEnd(end);
        } else {
            lp.rightMargin = end;
        }
    }
}
