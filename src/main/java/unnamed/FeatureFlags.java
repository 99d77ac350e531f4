package unnamed;

public final class FeatureFlags {
    // Hides the "No ads" item when set.
    public static boolean adsDisabled = false;
}
