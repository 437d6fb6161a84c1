/*
 * Paints a rounded rectangle over the drawable's bounds with one anti-aliased paint, either a
 * plain fill or a two-ramp vertical gradient. guiSetBackground drops any gradient, and
 * makeGradient stores four colours; onBoundsChange rebuilds the shader so the ramps follow the
 * bounds. draw rebuilds the corner path on each call.
 */
package com.telsabex.xacute;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Background of a manager: a fill colour or a vertical gradient in a rectangle whose corners,
 * chosen by style, are rounded with radius. Style bits: 4 top-left, 8 top-right, 2 bottom-right,
 * 1 bottom-left.
 */
public class BackgroundDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int radius, style;
    private int[] gradient;       // top half a->b, bottom half c->d; null for a plain fill

    public BackgroundDrawable(int argb, int radius, int style) {
        this.radius = radius;
        this.style = style;
        paint.setColor(argb);
    }

    public void guiSetBackground(int argb) {
        gradient = null;
        paint.setShader(null);
        paint.setColor(argb);
        invalidateSelf();
    }

    public void makeGradient(int argb1, int argb2, int argb3, int argb4) {
        gradient = new int[] { argb1, argb2, argb3, argb4 };
        // Called directly because the bounds may already be set and then would not change again to
        // rebuild the shader.
        onBoundsChange(getBounds());
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect b) {
        if (gradient != null) {
            // Opaque black keeps the paint's alpha, which still scales a shader, from thinning the
            // gradient.
            paint.setColor(0xff000000);
            // Stops 0, 0.5, 0.5, 1 meet at mid-height with a hard edge: bounds 100 high run a->b
            // over 0-50 and c->d over 50-100.
            paint.setShader(new LinearGradient(0, b.top, 0, b.bottom, gradient, new float[] { 0, 0.5f, 0.5f, 1 }, Shader.TileMode.CLAMP));
        }
    }

    @Override
    public void draw(Canvas canvas) {
        float r = radius, tl = (style & 4) != 0 ? r : 0, tr = (style & 8) != 0 ? r : 0;
        float br = (style & 2) != 0 ? r : 0, bl = (style & 1) != 0 ? r : 0;
        Path p = new Path();
        // Radii go in x,y pairs clockwise from top-left; style 12 rounds only the two top corners.
        p.addRoundRect(new RectF(getBounds()), new float[] { tl, tl, tr, tr, br, br, bl, bl }, Path.Direction.CW);
        canvas.drawPath(p, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
