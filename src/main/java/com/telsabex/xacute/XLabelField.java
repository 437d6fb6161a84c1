package com.telsabex.xacute;

import android.view.View;
import android.widget.TextView;

/** A label in widget font fontNo (0 standard, 1 bold, 2 large). */
public class XLabelField extends TextView {
	public XLabelField(String text, int fontNo, XPage page, int style) {
		super(page.xactivity);
		setText(text);
		Xgui.widgetFont(this, fontNo);
		setTextColor(0xff000000);
		applyStyle(this, style);
	}

	/** Text colour (always opaque). */
	public void xForeground(int argb) {
		setTextColor(0xff000000 | argb);
	}

	/** Style bits 0x10 enabled (focusable) and 0x20 navigatable (focusable in touch mode). */
	static void applyStyle(View v, int style) {
		if ((style & 0x10) != 0) {
			v.setFocusable(true);
			if ((style & 0x20) != 0) v.setFocusableInTouchMode(true);
		}
	}
}
