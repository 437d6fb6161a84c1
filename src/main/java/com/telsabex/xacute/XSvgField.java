package com.telsabex.xacute;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

/**
 * An icon button drawn from a path string "#aarrggbb M x y L .. z" (design units 0..256, as
 * XSvgResources gives) or an Xsvg scene, scaled to fit. Size w by h units of 6dp.
 */
public class XSvgField extends View {
	private final Object icon;
	private Path iconPath;
	private int iconColour = 0xff000000;
	private String word;              // drawn over the shape, after "|" in the path string
	private final int iconW, iconH;

	public XSvgField(Object icon, XPage page, int style, int w, int h) {
		super(page.xactivity);
		this.icon = icon;
		iconW = Xgui.dp(w * 6);
		iconH = Xgui.dp(h * 6);
		if (icon instanceof String) {
			String[] parts = ((String) icon).split("\\|", 2);
			word = parts.length > 1 ? parts[1] : null;
			String[] t = parts[0].trim().split("\\s+");
			int first = 0;
			if (t.length > 0 && t[0].startsWith("#")) {
				iconColour = Xgui.parseColor(t[0]);
				first = 1;
			}
			String[] rest = new String[t.length - first];
			System.arraycopy(t, first, rest, 0, rest.length);
			iconPath = Xsvg.makePath(rest);
		}
		XLabelField.applyStyle(this, style);
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		setMeasuredDimension(resolveSize(iconW, widthSpec), resolveSize(iconH, heightSpec));
	}

	@Override
	protected void onDraw(Canvas c) {
		if (iconPath == null) {
			if (icon != null) Xsvg.render(icon, c);
			return;
		}
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		RectF b = new RectF();
		iconPath.computeBounds(b, true);
		float side = Math.max(b.right, b.bottom);
		float s = Math.min(w, h) / (side > 0 ? side : 1);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(iconColour);
		c.save();
		c.translate(getPaddingLeft() + (w - side * s) / 2, getPaddingTop() + (h - side * s) / 2);
		c.scale(s, s);
		c.drawPath(iconPath, p);
		c.restore();
		if (word != null) {
			int lum = (Color.red(iconColour) * 3 + Color.green(iconColour) * 6 + Color.blue(iconColour)) / 10;
			p.setTextAlign(Paint.Align.CENTER);
			p.setTextSize(Math.min(w / (word.length() * 0.6f), h / 2.5f));
			float x = getPaddingLeft() + w / 2, y = getPaddingTop() + (h - p.ascent() - p.descent()) / 2;
			p.setStyle(Paint.Style.STROKE);              // a halo keeps the word readable off the shape
			p.setStrokeWidth(Xgui.dp(2));
			p.setColor(lum > 150 ? Color.WHITE : Color.BLACK);
			c.drawText(word, x, y, p);
			p.setStyle(Paint.Style.FILL);
			p.setColor(lum > 150 ? Color.BLACK : Color.WHITE);
			c.drawText(word, x, y, p);
		}
	}
}
