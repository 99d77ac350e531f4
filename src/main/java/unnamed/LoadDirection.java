package unnamed;

/** Where a page of messages goes: before the shown ones, after them, or in their place. */
public enum LoadDirection {
    UP,
    DOWN,
    CENTER
}
