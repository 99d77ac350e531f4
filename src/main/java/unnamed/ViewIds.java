/*
 * Gathers named int constants in a final class; it holds no state or behaviour.
 */
package unnamed;

/**
 * Suppresses every compiler warning for the class, covering all constants below.
 */
@SuppressWarnings("all")
public final class ViewIds {
    /**
     * As static final primitives with constant values, these are inlined into the code that reads
     * them at compile time, so a changed value here takes effect only where that code is
     * recompiled.
     */
    public static final int fast_scroller_bar = 0x7f0900db;
    public static final int fast_scroller_bubble = 0x7f0900dc;
    public static final int fast_scroller_handle = 0x7f0900dd;

    /**
     * No two values shown are equal, so each value maps back to exactly one name.
     */
    public static final int top = 0x7f09023f;
    public static final int line1 = 0x7f090126;
    public static final int line3 = 0x7f090127;
    public static final int async = 0x7f09005e;
    public static final int blocking = 0x7f090062;
    public static final int icon = 0x7f090106;
    public static final int icon_group = 0x7f090108;
    public static final int info = 0x7f09010e;
    public static final int italic = 0x7f090115;

    public static final int none = 0x7f09019c;
    public static final int normal = 0x7f09019d;

    /**
     * Values need not follow listing order: action_text is numerically above action_image and
     * action_divider.
     */
    public static final int action_text = 0x7f09003b;
    public static final int action_image = 0x7f090035;
    public static final int action_divider = 0x7f090034;

    public static final int actions = 0x7f09003c;

    public static final int time = 0x7f09022d;

    public static final int title = 0x7f090239;
    public static final int text2 = 0x7f09021d;
    public static final int text = 0x7f09021c;
    public static final int adjacent = 0x7f090050;
    public static final int action_container = 0x7f090032;
    public static final int tag_unhandled_key_event_manager = 0x7f090218;
    public static final int tag_unhandled_key_listeners = 0x7f090219;
    public static final int tag_transition_group = 0x7f090217;
    public static final int center = 0x7f090083;
    public static final int chronometer = 0x7f09008c;
    public static final int end = 0x7f0900c8;
    public static final int start = 0x7f090207;
    public static final int bottom = 0x7f090064;
    public static final int left = 0x7f090124;
    public static final int right = 0x7f0901c8;
    public static final int right_icon = 0x7f0901c9;
    public static final int right_side = 0x7f0901ca;
    public static final int forever = 0x7f0900ea;

    public static final int item_touch_helper_previous_elevation = 0x7f090119;

    public static final int notification_main_column = 0x7f09019f;
    public static final int notification_main_column_container = 0x7f0901a0;
    public static final int notification_background = 0x7f09019e;
}
