package unnamed;

public final class FabDefaults {
    // Distance of the small buttons from the anchor, in anchor-plus-button half widths.
    public static final float radius = 2f;
}
