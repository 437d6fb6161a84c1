package com.telsabex.xacute;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

/**
 * A field that the page paints itself. Inner subclasses in pages override xpaint, enter, click and
 * touch, and call page methods unqualified, so this class declares no member named like one of
 * XPage's. The size hints w and h are in units of 6dp (0 leaves the size to the manager).
 */
public abstract class XCanvas extends View {
	protected boolean clicky;     // taps call click()
	protected boolean touchy;     // touches call touch(), with the pen position in Xgui

	private final int hintW, hintH;
	private Object canvasScene;   // Xsvg scene shown by Xgui.set_svg

	public XCanvas(XPage page, int style, int w, int h) {
		super(page.xactivity);
		hintW = Xgui.dp(w * 6);
		hintH = Xgui.dp(h * 6);
		if ((style & 0x10) != 0) {              // enabled
			setFocusable(true);
			if ((style & 0x20) != 0)            // navigatable
				setFocusableInTouchMode(true);
		}
	}

	protected void xpaint() {
	}

	protected void enter() {
	}

	protected void click() {
	}

	protected void touch() {
	}

	/** Repaints: xpaint runs again from onDraw. */
	public void reload() {
		invalidate();
	}

	public void unload() {
		canvasScene = null;
	}

	void showScene(Object scene) {
		canvasScene = scene;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		setMeasuredDimension(resolveSize(hintW, widthSpec), resolveSize(hintH, heightSpec));
	}

	// enter() builds the drawing for the size the canvas now has.
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (w > 0 && h > 0) enter();
	}

	@Override
	protected void onDraw(Canvas c) {
		Xgui.drawCanvas = c;
		try {
			if (canvasScene != null) Xsvg.render(canvasScene, c);
			xpaint();
		} finally {
			Xgui.drawCanvas = null;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (!clicky && !touchy) return super.onTouchEvent(e);
		Xgui.penX = (int) e.getX();
		Xgui.penY = (int) e.getY();
		if (e.getAction() == MotionEvent.ACTION_UP) {
			if (touchy) touch();
			else click();
		}
		return true;
	}
}
