package unnamed;

/** Where the anchor button sits, and so which way FabAnimator fans the small buttons out. */
public enum FabPosition {
    CENTER_VERTICAL_START, CENTER_VERTICAL_END, BOTTOM_END
}
