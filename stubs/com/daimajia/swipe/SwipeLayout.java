package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A small stand-in for the SwipeLayout of com.daimajia.swipe, which no registry serves, written
 * from this app's calls only. The last child is the surface; a swipe from the right slides it left
 * and uncovers the bottom view given to addDrag, which stays put beneath it (LayDown).
 */
public class SwipeLayout extends FrameLayout {
    public enum ShowMode { LayDown }

    public enum DragEdge { Right }

    private final int touchSlop;
    private View bottomView;
    private float downX;
    private float startTranslation;
    private boolean dragging;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** LayDown is the only mode here. */
    public void setShowMode(ShowMode mode) {
    }

    /** Sets the view the swipe uncovers and closes the row (it is called on each bind). */
    public void addDrag(DragEdge edge, View bottom) {
        bottomView = bottom;
        surface().setTranslationX(0);
    }

    private View surface() {
        return getChildAt(getChildCount() - 1);
    }

    private void start(MotionEvent event) {
        downX = event.getX();
        startTranslation = surface().getTranslationX();
        dragging = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (bottomView == null) return false;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            start(event);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > touchSlop) {
            dragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bottomView == null) return super.onTouchEvent(event);
        float open = -bottomView.getWidth();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                start(event);
                break;
            case MotionEvent.ACTION_MOVE:
                surface().setTranslationX(Math.max(open, Math.min(0, startTranslation + event.getX() - downX)));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                surface().animate().translationX(surface().getTranslationX() < open / 2 ? open : 0).setDuration(150);
                dragging = false;
                break;
        }
        return true;
    }
}
