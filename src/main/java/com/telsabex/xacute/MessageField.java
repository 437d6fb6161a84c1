package com.telsabex.xacute;

import android.widget.TextView;

/** Read-only text that wraps, in widget font fontNo (0 standard, 1 bold, 2 large). */
public class MessageField extends TextView {
	public MessageField(String text, int fontNo, XPage page, int style, int spaceAbove, int spaceBelow) {
		super(page.xactivity);
		setText(text);
		Xgui.widgetFont(this, fontNo);
		setTextColor(0xff000000);
		setPadding(0, spaceAbove, 0, spaceBelow);
		XLabelField.applyStyle(this, style);
	}

	/** Text colour (always opaque). */
	public void xForeground(int argb) {
		setTextColor(0xff000000 | argb);
	}
}
