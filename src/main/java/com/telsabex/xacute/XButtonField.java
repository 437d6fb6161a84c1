package com.telsabex.xacute;

import android.widget.Button;

/** A push button; its click reaches the page through BaseManager.add. */
public class XButtonField extends Button {
	public XButtonField(String label, XPage page, int style) {
		super(page.xactivity);
		setText(label);
		setAllCaps(false);
		setTextColor(0xff000000);
	}
}
