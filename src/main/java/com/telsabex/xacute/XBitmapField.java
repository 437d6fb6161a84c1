package com.telsabex.xacute;

import android.view.MotionEvent;
import android.widget.ImageView;

/** A drawable resource shown at its size. */
public class XBitmapField extends ImageView {
	public XBitmapField(int resId, XPage page, int style) {
		super(page.xactivity);
		setAdjustViewBounds(true);
		reload(resId);
	}

	// a tap tells where it fell (Xgui.pen_x, pen_y), as on a canvas
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		Xgui.penX = (int) e.getX();
		Xgui.penY = (int) e.getY();
		return super.onTouchEvent(e);
	}

	public void reload(int resId) {
		if (resId != 0) setImageResource(resId);
		else setImageDrawable(null);
	}
}
