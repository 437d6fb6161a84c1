package com.telsabex.xacute;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.ViewParent;
import android.widget.TextView;

/**
 * Static UI operations on the active page. Fields are named by tag() names and looked up through
 * XApp.self.getActive(); the caller field (setCaller) is the target of the draw_*, show(flag),
 * set_svg, set_objbg and rtf_reverse calls. XCanvas sets the android Canvas while it paints.
 */
public final class Xgui {
	public static int penX, penY;          // last pen position (content coordinates)
	public static int richFontLeading;     // extra leading step of rich text (font_leading)

	private static View caller;
	private static int context;            // gridLoop iteration of the current row
	private static int fontNo = 1;         // current rich text font
	private static int fg = 0xff000000, bg = 0xffffffff;
	static Canvas drawCanvas;              // set by XCanvas while it paints

	// The rich text fonts: names, faces and sizes (dp) indexed by the font number.
	private static final String[] FONT_NAMES = { "Sans Small", "Sans Medium", "Sans Large", "Serif Medium", "Serif Large" };
	private static final Typeface[] FONT_FACES = { Typeface.SANS_SERIF, Typeface.SANS_SERIF, Typeface.SANS_SERIF, Typeface.SERIF, Typeface.SERIF };
	private static final int[] FONT_SIZES = { 14, 17, 20, 17, 20 };

	static DisplayMetrics metrics() {
		return Resources.getSystem().getDisplayMetrics();
	}

	static int dp(float v) {
		return Math.round(v * metrics().density);
	}

	/** Typeface of rich font n (out of range numbers give font 0). */
	static Typeface fontFace(int n) {
		return FONT_FACES[n >= 0 && n < FONT_FACES.length ? n : 0];
	}

	/** Size in pixels of rich font n. */
	static float fontSize(int n) {
		return FONT_SIZES[n >= 0 && n < FONT_SIZES.length ? n : 0] * metrics().scaledDensity;
	}

	/** Widget fonts keep the Palm numbering: 0 standard, 1 bold, 2 large, 7 large bold. */
	static void widgetFont(TextView t, int n) {
		t.setTypeface(Typeface.SANS_SERIF, (n == 1 || n == 7) ? Typeface.BOLD : Typeface.NORMAL);
		t.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, (n == 2 || n == 7) ? 19 : 15);
	}

	/** Colour from "#rrggbb" or "#aarrggbb"; a 7-digit value is read as its last six digits. */
	static int parseColor(String s) {
		String h = s.startsWith("#") ? s.substring(1) : s;
		if (h.length() == 7) h = h.substring(1);
		long v = Long.parseLong(h, 16);
		return h.length() <= 6 ? (int) (v | 0xff000000L) : (int) v;
	}

	private static Paint fontPaint(int n) {
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setTypeface(fontFace(n));
		p.setTextSize(fontSize(n));
		return p;
	}

	public static void setCaller(View v) {
		caller = v;
	}

	public static void setContext(int i) {
		context = i;
	}

	public static int index(XApp app) {
		return context;
	}

	private static View field(String name) {
		XPage page = XApp.self.getActive();
		if (page == null) return null;
		int id = page.tagId(name);
		return id < 0 ? null : page.searchField(id);
	}

	private static void setShown(View v, boolean on) {
		if (v == null) return;
		v.setVisibility(on ? View.VISIBLE : View.GONE);
		v.requestLayout();
	}

	public static void show(XApp app, XMixed flag) {
		setShown(caller, flag.asBool());
	}

	public static void show(XApp app, XMixed name, int flag) {
		setShown(field(name.asString()), flag != 0);
	}

	public static void reload(XApp app, String name) {
		View v = field(name);
		if (v != null) XApp.self.getActive().reload(v, (Integer) v.getTag());
	}

	public static void set_focus(XApp app, String name) {
		View v = field(name);
		if (v != null) v.requestFocus();
	}

	public static int get_yscroll(XApp app, String name) {
		View v = field(name);
		return v == null ? 0 : v.getScrollY();
	}

	public static void set_yscroll(XApp app, String name, final int y) {
		final View v = field(name);
		if (v != null) whenLaidOut(v, new Runnable() { public void run() { v.scrollTo(0, y); } });
	}

	public static void view(XApp app, String name, final String tag) {
		final View v = field(name);
		if (v instanceof RtfField) whenLaidOut(v, new Runnable() { public void run() { ((RtfField) v).view(tag); } });
	}

	// asked during load, before the text is laid out (a scroll would be clamped to 0): run once it is
	private static void whenLaidOut(final View v, final Runnable r) {
		if (v.isLaidOut()) {
			r.run();
			return;
		}
		v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				r.run();
			}
		});
	}

	public static XListString rtf_hit(XApp app, String name, int x, int y) {
		View v = field(name);
		return v instanceof RtfField ? ((RtfField) v).hitRange(x, y) : new XListString(0);
	}

	public static String rtf_position(XApp app, String name) {
		View v = field(name);
		return v instanceof RtfField ? ((RtfField) v).view_position() : "";
	}

	public static XListString rtf_range(XApp app, String name) {
		View v = field(name);
		return v instanceof RtfField ? ((RtfField) v).selectionRange() : new XListString(0);
	}

	public static String rtf_selected(XApp app, String name) {
		View v = field(name);
		return v instanceof RtfField ? ((RtfField) v).selectionText() : "";
	}

	public static void rtf_selecting(XApp app, String name, int on) {
		View v = field(name);
		if (v instanceof RtfField) ((RtfField) v).selectMode(on != 0);
	}

	public static void rtf_selecting(XApp app, String name, int on, int x, int y) {
		View v = field(name);
		if (v instanceof RtfField) ((RtfField) v).selectMode(on != 0, x, y);
	}

	public static void rtf_reverse(XApp app, XMixed flag) {
		if (caller instanceof RtfField) ((RtfField) caller).setWhiteOnBlack(flag.asBool());
	}

	public static void set_objbg(XApp app, XMixed colour) {
		int argb = parseColor(colour.asString());
		if (caller instanceof BaseManager) ((BaseManager) caller).guiSetBackground(argb);
		else if (caller != null) caller.setBackgroundColor(argb);
	}

	/**
	 * The row of the focused field in its gridLoop (as XPage.findContextIndex counts rows), or -1
	 * when no list row has the focus.
	 */
	public static int selected_index(XApp app) {
		XActivity a = app.activity();
		View v = a == null ? null : a.getCurrentFocus();
		while (v != null) {
			ViewParent p = v.getParent();
			if (!(p instanceof BaseManager)) return -1;
			BaseManager m = (BaseManager) p;
			int loops = m.getLoopSize();
			if (loops > 0) {
				int i = m.indexOfChild(v) - m.getLoopHeaders();
				int k = Math.max(1, (m.getChildCount() - m.getLoopHeaders()) / loops);
				return i < 0 ? -1 : i / k;
			}
			v = m;
		}
		return -1;
	}

	public static void status(XApp app, int state) {
		XActivity a = app.activity();
		if (a != null) a.setProgressBarIndeterminateVisibility(state != 0);
	}

	public static void set_entry(XApp app, String name) {
		app.setEntry(name);
	}

	// ---- rich text fonts

	public static int font_count(XApp app) {
		return FONT_NAMES.length;
	}

	public static String font_info(XApp app, int i) {
		return FONT_NAMES[i];
	}

	public static int font_get(XApp app) {
		return fontNo;
	}

	public static void font_set(XApp app, int n) {
		if (n >= 0 && n < FONT_NAMES.length) fontNo = n;
	}

	public static int font_leading(XApp app) {
		return richFontLeading;
	}

	public static void font_leading(XApp app, int n) {
		richFontLeading = n;
	}

	public static int get_textheight(XApp app, String s) {
		return get_textheight(app, s, fontNo);
	}

	public static int get_textheight(XApp app, String s, int font) {
		Paint.FontMetrics fm = fontPaint(font).getFontMetrics();
		return (int) Math.ceil(fm.descent - fm.ascent);
	}

	public static int get_textwidth(XApp app, String s, int font) {
		return (int) Math.ceil(fontPaint(font).measureText(s));
	}

	// ---- screen and caller geometry

	public static int xres(XApp app) {
		return app.getResources().getDisplayMetrics().widthPixels;
	}

	public static int yres(XApp app) {
		return app.getResources().getDisplayMetrics().heightPixels;
	}

	public static int xdpi(XApp app) {
		return (int) app.getResources().getDisplayMetrics().xdpi;
	}

	public static int ydpi(XApp app) {
		return (int) app.getResources().getDisplayMetrics().ydpi;
	}

	public static int get_clientx(XApp app) {
		return caller == null ? 0 : caller.getPaddingLeft();
	}

	public static int get_clienty(XApp app) {
		return caller == null ? 0 : caller.getPaddingTop();
	}

	public static int get_clientwidth(XApp app) {
		return caller == null ? xres(app) : caller.getWidth() - caller.getPaddingLeft() - caller.getPaddingRight();
	}

	public static int get_clientheight(XApp app) {
		return caller == null ? yres(app) : caller.getHeight() - caller.getPaddingTop() - caller.getPaddingBottom();
	}

	public static int pen_x(XApp app) {
		return penX;
	}

	public static int pen_y(XApp app) {
		return penY;
	}

	// ---- drawing on the caller canvas (only while it paints)

	public static void set_foreground(XApp app, int argb) {
		fg = argb;
	}

	public static void set_background(XApp app, int argb) {
		bg = argb;
	}

	private static void fillRect(int argb, int x, int y, int w, int h) {
		if (drawCanvas == null) return;
		Paint p = new Paint();
		p.setColor(argb);
		drawCanvas.drawRect(x, y, x + w, y + h, p);
	}

	public static void draw_rectangle(XApp app, int x, int y, int w, int h) {
		fillRect(fg, x, y, w, h);
	}

	public static void erase_rectangle(XApp app, int x, int y, int w, int h) {
		fillRect(bg, x, y, w, h);
	}

	/** Text running downwards from (x,y), its baseline on the right of the glyphs. */
	public static void draw_vtext(XApp app, String s, int x, int y) {
		if (drawCanvas == null) return;
		Paint p = fontPaint(0);
		p.setColor(fg);
		drawCanvas.save();
		drawCanvas.rotate(90, x, y);
		drawCanvas.drawText(s, x, y - p.getFontMetrics().descent, p);
		drawCanvas.restore();
	}

	/** Shows an Xsvg scene (the handle from Xsvg.group()) in the caller canvas. */
	public static void set_svg(XApp app, XMixed scene) {
		if (caller instanceof XCanvas) ((XCanvas) caller).showScene(scene.asObject());
	}
}
