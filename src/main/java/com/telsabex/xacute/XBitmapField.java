package com.telsabex.xacute;

import android.widget.ImageView;

/** A drawable resource shown at its size. */
public class XBitmapField extends ImageView {
	public XBitmapField(int resId, XPage page, int style) {
		super(page.xactivity);
		setAdjustViewBounds(true);
		reload(resId);
	}

	public void reload(int resId) {
		if (resId != 0) setImageResource(resId);
		else setImageDrawable(null);
	}
}
