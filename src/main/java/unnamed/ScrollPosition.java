package unnamed;

/**
 * Visible positions, span count and orientation of a scrolling list.
 */
public interface ScrollPosition {
    int getFirstVisiblePosition();

    int getFirstCompletelyVisiblePosition();

    int getLastVisiblePosition();

    int getLastCompletelyVisiblePosition();

    int getSpanCount();

    int getOrientation();
}
