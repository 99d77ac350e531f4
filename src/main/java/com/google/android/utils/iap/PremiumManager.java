package com.google.android.utils.iap;

/** Billing stand-in: nothing is ever bought, so only a test may set premium. */
public final class PremiumManager {
    public static boolean premium = false;

    public static boolean isPremium() {
        return premium;
    }
}
