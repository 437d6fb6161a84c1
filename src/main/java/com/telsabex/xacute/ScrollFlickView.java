package com.telsabex.xacute;

import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView that turns a quick sideways swipe into the page signal "flick" with the value
 * "left" (finger moved left) or "right". disableScroll stops the scrolling, e.g. while the
 * subclass selects text.
 */
public class ScrollFlickView extends ScrollView {
	protected boolean disableScroll;

	private final XPage flickPage;
	private float flickX, flickY;
	private long flickTime;

	public ScrollFlickView(XPage page) {
		super(page.xactivity);
		flickPage = page;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		return !disableScroll && super.onInterceptTouchEvent(e);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			flickX = e.getX();
			flickY = e.getY();
			flickTime = e.getEventTime();
		} else if (e.getAction() == MotionEvent.ACTION_UP && !disableScroll) {
			float dx = e.getX() - flickX, dy = e.getY() - flickY;
			// sideways by a fifth of the width, twice as far as up or down, within 600 ms
			if (Math.abs(dx) > getWidth() / 5 && Math.abs(dx) > 2 * Math.abs(dy) && e.getEventTime() - flickTime < 600) {
				flickPage.dispatchSignal("flick", dx < 0 ? "left" : "right");
				return true;
			}
		}
		if (disableScroll) return true;
		return super.onTouchEvent(e);
	}
}
