/*
 * Shows and hides a second floating action button, fab, beside an anchor button. The constructor
 * finds fab, picks its click listener, and gives both buttons one gravity plus unit offsets.
 * getOffset turns those offsets into pixels, and show() and hide() shift fab's margins by that
 * amount and play a 200 ms slide and fade. The animations are built on the first show or hide, so
 * both buttons should be laid out by then.
 */
package unnamed;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class FabAnimator {
	public final static float circleRadius = FabDefaults.radius;
	public FloatingActionButton anchor;
	public FloatingActionButton fab;
	public Activity activity;
	public boolean customListener;
	public AnimationSet showAnimation;
	public AnimationSet hideAnimation;
	public int distance;
	/**
	 * With marginMode from 1 to arcSteps + 1, the angle below runs from pi down to 0.
	 */
	public int arcSteps = 4;
	/**
	 * Field initialisers run before the constructor body, so the constructor's switch always sees
	 * this value.
	 */
	public FabPosition position = FabPosition.CENTER_VERTICAL_END;
	public double offsetX;
	public double offsetY;

	public FabAnimator(final Activity activity, int fabId,
					   OnClickListener listener, float marginMode,
					   boolean customListener, FloatingActionButton anchor) {
		this.customListener = customListener;
		this.anchor = anchor;
		this.activity = activity;

		bindFab(activity, fabId, listener);
		int fabGravity = 0;
		FrameLayout.LayoutParams fabParams = (FrameLayout.LayoutParams) fab
				.getLayoutParams();
		CoordinatorLayout.LayoutParams anchorParams = (CoordinatorLayout.LayoutParams) anchor
				.getLayoutParams();
		// set icon gravity
		switch (position) {
			case CENTER_VERTICAL_START:
			case CENTER_VERTICAL_END:
				// The angle is (1 - (marginMode - 1) / 4) * pi in float math. marginMode 1 gives
				// pi, so offsetY = -circleRadius and offsetX is about 0; 3 gives pi/2, so offsetX
				// = circleRadius; 5 gives 0, so offsetY = circleRadius; abs keeps offsetX
				// non-negative.
				offsetY = circleRadius * Math.cos((1 - (marginMode - 1) / arcSteps) * Math.PI);
				offsetX = Math.abs(circleRadius * Math.sin((1 - (marginMode - 1) / arcSteps) * Math.PI));
				if (position == FabPosition.CENTER_VERTICAL_START)
					fabGravity = Gravity.START;
				else
					fabGravity = Gravity.END;
				fabGravity |= Gravity.CENTER_VERTICAL;
				break;
			case BOTTOM_END:
				offsetY = marginMode;
				offsetX = 0;
				fabGravity = Gravity.RIGHT | Gravity.BOTTOM;
				break;
		}
		fabParams.gravity = fabGravity;
		anchorParams.gravity = fabGravity;
		fab.setLayoutParams(fabParams);
		anchor.setLayoutParams(anchorParams);
	}

	public final void bindFab(final Activity activity, int fabId,
						 OnClickListener listener) {
		fab = activity.findViewById(fabId);
		if (customListener)
			fab.setOnClickListener(listener);
		else {
			fab.setOnClickListener(new SwitchModeClickListener(this, activity));
			try {
				// Only the default listener path tints fab; a failure here is logged and
				// construction goes on.
				fab.setBackgroundTintList(ColorStateList.valueOf(0xffcccccc));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public final Point getOffset() {
		Point point;
		CoordinatorLayout.LayoutParams anchorParams = (CoordinatorLayout.LayoutParams) anchor
				.getLayoutParams();
		switch (position) {
			case CENTER_VERTICAL_START:
				// Result is in pixels, truncated toward zero after adding the anchor margins: with
				// margins 0, distance 48 and offsetX 0.5, x is 24.
				point = new Point(
						(int) (anchorParams.rightMargin
								+ offsetX * distance),
						(int) (anchorParams.bottomMargin
								+ offsetY * distance));
				break;
			case CENTER_VERTICAL_END:
				point = new Point(
						(int) (offsetX * distance),
						(int) (offsetY * distance));
				break;
			case BOTTOM_END:
				// Scales by the anchor's own size, not distance, so this case does not depend on
				// initAnimations having run.
				point = new Point(
						(int) (anchorParams.rightMargin
								+ offsetX * anchor.getWidth()),
						(int) (anchorParams.bottomMargin
								+ offsetY * anchor.getHeight()));
				break;
			default:
				point = new Point(0, 0);
		}
		return point;
	}

	public void hide() {
		animateFab(hideAnimation, false);
	}

	public final void initAnimations(Activity activity) {
		CoordinatorLayout.LayoutParams anchorParams = (CoordinatorLayout.LayoutParams) anchor
				.getLayoutParams();
		Point translate;
		// Integer halves: a 56 px anchor and a 40 px fab give 28 + 20 = 48.
		distance = (anchor.getWidth() / 2 + fab.getWidth() / 2);

		//initialize show animation
		showAnimation = new AnimationSet(true);
		translate = getOffset();
		// Starts at the offset and ends at 0; with end or bottom gravity, animateFab has just
		// shifted the margins by that offset, so fab slides from its old spot to its new one.
		TranslateAnimation showTrans = new TranslateAnimation(translate.x,
				0, translate.y, 0);
		showTrans.setDuration(200);
		showTrans.setInterpolator(activity,
				android.R.anim.linear_interpolator);
		showAnimation.addAnimation(showTrans);

		AlphaAnimation showAlpha = new AlphaAnimation(0f, 1f);
		showAlpha.setDuration(200);
		showAlpha.setInterpolator(activity,
				android.R.anim.accelerate_interpolator);
		// Fill-after keeps the final alpha, so a hidden fab stays transparent even though its
		// visibility is not changed.
		showAnimation.setFillAfter(true);
		showAnimation.addAnimation(showAlpha);

		// initialize hide animation
		hideAnimation = new AnimationSet(true);
		TranslateAnimation hideTrans = new TranslateAnimation(-1f
				* translate.x, 0, -1f * translate.y, 0);
		hideTrans.setDuration(200);
		hideTrans.setInterpolator(activity,
				android.R.anim.linear_interpolator);
		hideAnimation.addAnimation(hideTrans);

		AlphaAnimation hideAlpha = new AlphaAnimation(1f, 0f);
		hideAlpha.setDuration(200);
		hideAlpha.setInterpolator(activity,
				android.R.anim.accelerate_interpolator);
		hideAnimation.setFillAfter(true);
		hideAnimation.addAnimation(hideAlpha);
	}

	public void setIcon(int icon) {
		anchor.setImageResource(icon);
	}

	public void show() {
		animateFab(showAnimation, true);
	}

	public final void animateFab(AnimationSet animationSet, boolean visible) {
		if (animationSet == null)
			initAnimations(activity);

		FrameLayout.LayoutParams fabParams = (FrameLayout.LayoutParams) fab
				.getLayoutParams();
		Point point = getOffset();

		// move the margins towards the target position when showing, back when hiding
		int rightModifier = (visible ? 1 : -1);
		// Show adds the offset and hide subtracts it, so two shows in a row push fab twice as far.
		fabParams.rightMargin += (point.x
						* rightModifier);
		fabParams.bottomMargin += (point.y
						* rightModifier);
		fab.setLayoutParams(fabParams);
		// The layout starts the button invisible; the first show makes it visible for good.
		if (visible) fab.setVisibility(View.VISIBLE);
		fab.startAnimation(visible ? showAnimation : hideAnimation);
		// A hidden fab remains visible but transparent, so this is what stops it taking clicks.
		fab.setClickable(visible);
	}
}
