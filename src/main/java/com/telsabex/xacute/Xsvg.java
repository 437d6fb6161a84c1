/*
 * Collects drawing commands into a list of shapes and paints them later on an Android Canvas.
 * group() swaps in a fresh list and resets the pen state. fill, stroke, ground, gradient and
 * fontstyle set static state that each add_* call copies into the shape it appends. render() walks
 * a list in insertion order and dispatches each shape to the path, text or image painter. Because
 * the state is static, a scene must be built completely between its group() call and the next one.
 */
package com.telsabex.xacute;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;

import java.util.ArrayList;

/**
 * A small scene builder. group() starts a scene that the later calls add to; Xgui.set_svg shows
 * it. Coordinates of add_path and of the add_transformed origin are 8.8 fixed-point pixels; an
 * add_transformed path is in design units where 256 units are scale/256 pixels. fill persists;
 * ground (a solid underlay), stroke and gradient apply to the next shape only.
 */
public final class Xsvg {
	private static final class Gradient {
		int[] colours;
		float[] stops;
		float x1, y1, x2, y2;
	}

	private static final class Shape {
		Path path;                  // in design units, drawn through matrix
		Matrix matrix = new Matrix();
		int fill, ground, stroke;   // 0 = none for ground and stroke
		Gradient gradient;
		String text, image;
		float x, y, w, h, size;
		boolean bold;
	}

	/**
	 * The scene being built. group() allocates a new list rather than clearing this one, so a
	 * handle returned earlier keeps its shapes.
	 */
	private static ArrayList<Shape> scene = new ArrayList<Shape>();
	/**
	 * Pen state copied into each new shape; a ground or stroke of 0 means none.
	 */
	private static int fillColour = 0xff000000, groundColour, strokeColour;
	private static Gradient nextGradient;
	private static boolean boldText;

	public static Object group() {
		scene = new ArrayList<Shape>();
		fillColour = 0xff000000;
		groundColour = strokeColour = 0;
		nextGradient = null;
		boldText = false;
		return scene;
	}

	public static void fill(String colour) {
		fillColour = Xgui.parseColor(colour);
		// Setting a fill drops any pending gradient, so the solid colour is what the next shape
		// paints.
		nextGradient = null;
	}

	public static void stroke(String colour) {
		strokeColour = Xgui.parseColor(colour);
	}

	public static void ground(String colour) {
		groundColour = Xgui.parseColor(colour);
	}

	/** Stops are offset/colour pairs, offsets 0..256; the line is in the coordinates of the shape. */
	public static Object add_linear(XListMixed stops, int x1, int y1, int x2, int y2) {
		Gradient g = new Gradient();
		// Stops come as offset/colour pairs, and an odd trailing element is ignored. An offset of
		// 128 becomes position 0.5 along the line.
		int n = stops.size() / 2;
		g.colours = new int[n];
		g.stops = new float[n];
		for (int i = 0; i < n; i++) {
			g.stops[i] = stops.element(2 * i).asInt() / 256f;
			g.colours[i] = Xgui.parseColor(stops.element(2 * i + 1).asString());
		}
		g.x1 = x1; g.y1 = y1; g.x2 = x2; g.y2 = y2;
		return g;
	}

	public static void gradient(XMixed handle) {
		nextGradient = (Gradient) handle.asObject();
	}

	public static void fontstyle(String style) {
		boldText = style.contains("bold");
	}

	private static Shape shape() {
		Shape s = new Shape();
		s.fill = fillColour;
		s.ground = groundColour;
		s.stroke = strokeColour;
		s.gradient = nextGradient;
		s.bold = boldText;
		// Ground, stroke and gradient are reset once a shape consumes them; fill and bold carry
		// over to later shapes.
		groundColour = strokeColour = 0;
		nextGradient = null;
		scene.add(s);
		return s;
	}

	/** Path from tokens M/L/C/Q/Z with absolute coordinates. */
	static Path makePath(String[] t) {
		Path p = new Path();
		char op = 'M';
		int i = 0;
		while (i < t.length) {
			String s = t[i];
			// A one-letter alphabetic token switches the command, and later numbers repeat it, so
			// "L 0 0 10 10" draws two lines.
			if (s.length() == 1 && Character.isLetter(s.charAt(0))) {
				op = Character.toUpperCase(s.charAt(0));
				i++;
				if (op == 'Z') p.close();
				continue;
			}
			float[] v = new float[6];
			int n = op == 'C' ? 6 : op == 'Q' ? 4 : 2;
			// Missing trailing numbers stay 0. A token that is neither a letter nor a number
			// throws NumberFormatException.
			for (int k = 0; k < n && i < t.length; k++) v[k] = Float.parseFloat(t[i++]);
			// After a moveto, further coordinate pairs continue as lines.
			if (op == 'M') { p.moveTo(v[0], v[1]); op = 'L'; }
			else if (op == 'L') p.lineTo(v[0], v[1]);
			else if (op == 'C') p.cubicTo(v[0], v[1], v[2], v[3], v[4], v[5]);
			else if (op == 'Q') p.quadTo(v[0], v[1], v[2], v[3]);
		}
		return p;
	}

	private static String[] tokens(XListMixed l) {
		String[] t = new String[l.size()];
		for (int i = 0; i < t.length; i++) t[i] = l.element(i).asString();
		return t;
	}

	public static void add_path(XListMixed path) {
		Shape s = shape();
		s.path = makePath(tokens(path));
		// In 8.8 fixed point, a coordinate of 2560 lands at 10 pixels.
		s.matrix.setScale(1 / 256f, 1 / 256f);
	}

	public static void add_transformed(XListMixed path, int x, int y, int sx, int sy) {
		Shape s = shape();
		s.path = makePath(tokens(path));
		// With sx = 512, 256 design units become 256*512/65536 = 2 pixels. The translate comes
		// after the scale, so x = 2560 puts the design origin at 10 pixels regardless of sx.
		s.matrix.setScale(sx / 65536f, sy / 65536f);
		s.matrix.postTranslate(x / 256f, y / 256f);
	}

	/** Text with its top at y; a box height h > 0 centres it vertically. */
	public static void add_text(String text, int x, int y, int w, int h, int size) {
		Shape s = shape();
		s.text = text;
		s.x = x; s.y = y; s.w = w; s.h = h; s.size = size;
	}

	/** Named drawable at x,y sized w by h; h = -1 keeps the aspect ratio. */
	public static void add_image(String name, int x, int y, int w, int h) {
		Shape s = shape();
		s.image = name;
		s.x = x; s.y = y; s.w = w; s.h = h;
	}

	private static Paint textPaint(int size, boolean bold) {
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setTextSize(size);
		p.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		return p;
	}

	public static int get_textwidth(String s, int size) {
		return get_textwidth(s, size, "");
	}

	public static int get_textwidth(String s, int size, String style) {
		return (int) Math.ceil(textPaint(size, style.contains("bold")).measureText(s));
	}

	public static int get_textheight(String s, int size) {
		Paint.FontMetrics fm = textPaint(size, false).getFontMetrics();
		return (int) Math.ceil(fm.descent - fm.ascent);
	}

	/** Draws a scene from group() on c. */
	@SuppressWarnings("unchecked")
	static void render(Object handle, Canvas c) {
		// Shapes paint in list order, so later ones cover earlier ones. A shape with neither path
		// nor text is treated as an image.
		for (Shape s : (ArrayList<Shape>) handle) {
			if (s.path != null) drawPath(s, c);
			else if (s.text != null) drawText(s, c);
			else drawImage(s, c);
		}
	}

	private static void drawPath(Shape s, Canvas c) {
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		Path path = new Path();
		// The stored path stays in design units; a pixel copy is made for each paint.
		s.path.transform(s.matrix, path);
		// Ground goes down first so the fill, possibly translucent, sits over it.
		if (s.ground != 0) {
			p.setColor(s.ground);
			c.drawPath(path, p);
		}
		p.setColor(s.fill);
		if (s.gradient != null) {
			Gradient g = s.gradient;
			Shader sh = new LinearGradient(g.x1, g.y1, g.x2, g.y2, g.colours, g.stops, Shader.TileMode.CLAMP);
			// The gradient line is in design units, so it takes the shape's matrix and stays
			// aligned with the transformed path.
			sh.setLocalMatrix(s.matrix);
			// The paint's alpha still multiplies a shader, so an opaque colour keeps a translucent
			// fill from fading the gradient.
			p.setColor(0xff000000);
			p.setShader(sh);
		}
		c.drawPath(path, p);
		// Cleared so the stroke uses its own solid colour.
		p.setShader(null);
		if (s.stroke != 0) {
			p.setColor(s.stroke);
			p.setStyle(Paint.Style.STROKE);
			// The path is already in pixels, so the stroke is one dp wide whatever the shape's
			// scale.
			p.setStrokeWidth(Xgui.dp(1));
			c.drawPath(path, p);
		}
	}

	private static void drawText(Shape s, Canvas c) {
		Paint p = textPaint((int) s.size, s.bold);
		p.setColor(s.fill);
		Paint.FontMetrics fm = p.getFontMetrics();
		float top = s.y;
		// With h = 20 and a 14-pixel font height, the text top moves down (20-14)/2 = 3 pixels.
		if (s.h > 0) top += (s.h - (fm.descent - fm.ascent)) / 2;
		// drawText takes a baseline. Ascent is negative, so top - ascent puts the glyph tops at
		// top.
		c.drawText(s.text, s.x, top - fm.ascent, p);
	}

	private static void drawImage(Shape s, Canvas c) {
		// An unknown name (id 0) or an undecodable resource draws nothing.
		int id = XApp.self.bitmapResource(s.image);
		Bitmap b = id == 0 ? null : BitmapFactory.decodeResource(XApp.self.getResources(), id);
		if (b == null) return;
		float w = s.w, h = s.h;
		// A negative h follows the bitmap's aspect ratio: w = 100 on a 200x50 bitmap gives h = 25.
		if (h < 0) h = w * b.getHeight() / b.getWidth();
		c.drawBitmap(b, new Rect(0, 0, b.getWidth(), b.getHeight()), new RectF(s.x, s.y, s.x + w, s.y + h), null);
	}
}
