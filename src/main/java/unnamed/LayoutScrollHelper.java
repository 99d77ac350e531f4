/*
 * Answers visible-position, span and orientation queries for a RecyclerView layout manager through
 * the ScrollPosition interface. Every query first fetches the manager through getLayoutManager,
 * which prefers the attached RecyclerView's current manager over the one stored at construction.
 * Staggered grids report one position per span, so those results are folded into a single value;
 * linear and grid managers answer directly.
 */
package unnamed;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Adapts a RecyclerView.LayoutManager to a {@link ScrollPosition}.
 */
public class LayoutScrollHelper implements ScrollPosition{

    public RecyclerView.LayoutManager layoutManager;
    public RecyclerView recyclerView;

    /**
     * Used alone, this constructor fixes the manager for the helper's lifetime, since recyclerView
     * stays null.
     */
    public LayoutScrollHelper(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }
    /**
     * Stores the view as well, so later queries follow any manager the view is given after
     * construction.
     */
    public LayoutScrollHelper(RecyclerView recyclerView) {
        this(recyclerView.getLayoutManager());
        this.recyclerView = recyclerView;
    }


    @Override
    public int getLastCompletelyVisiblePosition() {
        int lastVisible = -1;
        final RecyclerView.LayoutManager lm = getLayoutManager();
        if (lm instanceof StaggeredGridLayoutManager) {
            final StaggeredGridLayoutManager sm = (StaggeredGridLayoutManager) lm;
            int[] h = sm.findLastCompletelyVisibleItemPositions(null);
            // Each staggered query returns one position per span, and the loop keeps the largest;
            // for example, spans reporting 5 and 7 give 7.
            lastVisible = h[0];
            for (int i = 1; i < getSpanCount(); i++) {
                lastVisible = Math.max(sm.findLastCompletelyVisibleItemPositions(null)[i], lastVisible);
            }
        } else {
            // Grids land here too, since GridLayoutManager extends LinearLayoutManager; any other
            // manager type fails this cast.
            lastVisible = ((LinearLayoutManager) lm).findLastCompletelyVisibleItemPosition();
        }
        return lastVisible;
    }


    @Override
    public int getFirstVisiblePosition() {
        int firstVisible = -1;
        final RecyclerView.LayoutManager lm = getLayoutManager();
        if (lm instanceof StaggeredGridLayoutManager) {
            final StaggeredGridLayoutManager sm = (StaggeredGridLayoutManager) lm;
            int[] h = sm.findFirstVisibleItemPositions(null);
            firstVisible = h[0];
            for (int i = 1; i < getSpanCount(); i++) {
                // First positions take the minimum across spans; for example, spans at 3 and 2
                // give 2.
                firstVisible= Math.min(sm.findFirstVisibleItemPositions(null)[i], firstVisible);
            }
        } else {
            firstVisible = ((LinearLayoutManager)lm).findFirstVisibleItemPosition();
        }
        return firstVisible;
    }

    @Override
    public int getFirstCompletelyVisiblePosition() {
        int firstVisible = -1;
        final RecyclerView.LayoutManager lm = getLayoutManager();
        if (lm instanceof StaggeredGridLayoutManager){
            final StaggeredGridLayoutManager sm = (StaggeredGridLayoutManager)lm;
            int[] h = sm.findFirstCompletelyVisibleItemPositions(null);
            firstVisible = h[0];
            for (int i = 1; i < getSpanCount(); i++) {
                firstVisible= Math.min(sm.findFirstCompletelyVisibleItemPositions(null)[i], firstVisible);
            }
        } else {
            firstVisible = ((LinearLayoutManager)lm).findFirstCompletelyVisibleItemPosition();
        }
        return firstVisible;

    }

    @Override
    public int getLastVisiblePosition() {
        int lastVisible = -1;
        final RecyclerView.LayoutManager lm = getLayoutManager();
        if (lm instanceof StaggeredGridLayoutManager) {
            final StaggeredGridLayoutManager sm = (StaggeredGridLayoutManager) lm;
            int[] h = sm.findLastVisibleItemPositions(null);
            lastVisible = h[0];
            for (int i = 1; i < getSpanCount(); i++) {
                lastVisible = Math.max(sm.findLastVisibleItemPositions(null)[i], lastVisible);
            }
        } else {
            lastVisible = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
        }
        return lastVisible;
    }

    @Override
    public int getSpanCount() {
        // Plain linear managers, and any other type, count as one span.
        int span = 1;
        final RecyclerView.LayoutManager lm = getLayoutManager();
        if (lm instanceof  GridLayoutManager){
            span = ((GridLayoutManager)lm).getSpanCount();
        } else if (lm instanceof StaggeredGridLayoutManager) {
            span = ((StaggeredGridLayoutManager)lm).getSpanCount();
        }
        return span;
    }

    @Override
    public int getOrientation() {
        // Vertical is the fallback for managers that are neither linear nor staggered; grids take
        // the linear branch.
        int orient = RecyclerView.VERTICAL;
        final RecyclerView.LayoutManager lm = getLayoutManager();
        if (lm instanceof LinearLayoutManager){
            orient = ((LinearLayoutManager)lm).getOrientation();
        } else if (lm instanceof StaggeredGridLayoutManager) {
            orient = ((StaggeredGridLayoutManager)lm).getOrientation();
        }
        return orient;
    }
    public final RecyclerView.LayoutManager getLayoutManager() {
        // Reading the view's manager on each call picks up a replacement set on the view, and the
        // stored field only serves when no view was given.
        return recyclerView != null ? recyclerView.getLayoutManager() : layoutManager;
    }

}
