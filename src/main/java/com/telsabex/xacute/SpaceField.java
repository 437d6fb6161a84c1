package com.telsabex.xacute;

import android.view.View;

/** An empty spacer of w by h units of 6dp. */
public class SpaceField extends View {
	private final int spaceW, spaceH;

	public SpaceField(XPage page, int style, int w, int h) {
		super(page.xactivity);
		spaceW = Xgui.dp(w * 6);
		spaceH = Xgui.dp(h * 6);
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		setMeasuredDimension(resolveSize(spaceW, widthSpec), resolveSize(spaceH, heightSpec));
	}
}
