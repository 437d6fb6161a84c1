package com.telsabex.xacute;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.util.ArrayList;

/**
 * The rich text of RtfView: parses the RTF subset the app and the Bible engine write, flows it to
 * a width, paints it and answers hit tests and selections.
 * <ul>
 * <li>groups {..}; \b \i (\b0 \i0 end them), \plain, \pard, \par, \line and a newline end a
 * paragraph; \tab and \tabN (indent to N font heights); \qr \qc \ql; \liN (twips); \fsN
 * (half points); \cfN text colour, \cbN background (17 = none) from the app's colour table;
 * the symbols \\ \{ \} \~ \'hh and unicode (u then the code).</li>
 * <li>{\xe N} shows N and marks it as tag N (verse numbers).</li>
 * <li>links: {\field{\*\fldinst HYPERLINK target}label} and
 * {\field{\*\fldinst HYPERLINK target}{\fldrslt label}}; the label text carries the target.</li>
 * <li>other {\* ..} destinations and the font/colour/style tables are skipped.</li>
 * </ul>
 */
public final class Rtf {
	// text colours by \cfN index (0 = the foreground), after the app's colorNames list
	private static final int[] COLOURS = { 0, 0xffd00000, 0xff008000, 0xff0030d0, 0xffc000c0, 0xffa08000,
		0xff008c8c, 0, 0, 0xff800000, 0xff005000, 0xff000080, 0xff800080, 0xff808000, 0xff008080, 0xff808080, 0,
		0, 0xffffd36b, 0xffb4f0b4, 0xffb4d8ff, 0xffffc0d8, 0xffd8d8d8, 0xffffff80 };
	private static final int NO_BG = 17;

	private static final class Run {
		String text;              // null for a paragraph end or a tab
		boolean bold, italic, tab;
		int cf, cb = NO_BG, fs, align, indent, tabTo;
		String link, tag;
		Paint paint;              // set by layout
	}

	private static final class Box {
		Run run;
		String text;              // word plus its trailing spaces
		float x, w;               // w includes the trailing spaces
		int line;
		boolean parStart;
	}

	private static final class Line {
		int top, bottom, baseline;
	}

	private final ArrayList<Run> runs = new ArrayList<Run>();
	private final ArrayList<Box> boxes = new ArrayList<Box>();
	private final ArrayList<Line> lines = new ArrayList<Line>();

	public int width, height;
	public boolean hasRightAligned;

	private int fontNo = Xgui.font_get(null);
	private int leading = Xgui.richFontLeading;
	private boolean whiteOnBlack;
	private int selA = -1, selB = -1;

	public Rtf(String text) {
		parse(text == null ? "" : text);
	}

	public void setFontNo(int font, int lead) {
		fontNo = font;
		leading = lead;
	}

	public void setWhiteOnBlack(boolean b) {
		whiteOnBlack = b;
	}

	// ---- parsing

	private static final class State implements Cloneable {
		boolean bold, italic, skip, xe, inst;
		int cf, cb = NO_BG, fs, align, indent;
		String link;

		State copy() {
			try {
				return (State) clone();
			} catch (CloneNotSupportedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	private State st = new State();
	private final StringBuilder buf = new StringBuilder();

	private void flush() {
		if (buf.length() == 0) return;
		if (st.inst) st.link = (st.link == null ? "" : st.link) + buf;    // HYPERLINK instruction
		if (st.inst || st.skip) {
			buf.setLength(0);
			return;
		}
		Run r = newRun();
		r.text = buf.toString();
		if (st.xe) r.tag = r.text.trim();
		runs.add(r);
		buf.setLength(0);
	}

	private Run newRun() {
		Run r = new Run();
		r.bold = st.bold; r.italic = st.italic; r.cf = st.cf; r.cb = st.cb; r.fs = st.fs;
		r.align = st.align; r.indent = st.indent; r.link = st.link;
		return r;
	}

	private void mark(boolean tab, int tabTo) {
		flush();
		Run r = newRun();
		r.tab = tab;
		r.tabTo = tabTo;
		runs.add(r);
	}

	private void parse(String s) {
		ArrayList<State> stack = new ArrayList<State>();
		int n = s.length(), i = 0;
		while (i < n) {
			char c = s.charAt(i++);
			if (c == '{') {
				flush();
				stack.add(st);
				st = st.copy();
				st.xe = false;
			} else if (c == '}') {
				flush();
				if (stack.isEmpty()) continue;
				State inner = st;
				st = stack.remove(stack.size() - 1);
				if (inner.inst) st.link = hyperlink(inner.link);
			} else if (c == '\\' && i < n) {
				c = s.charAt(i);
				if (Character.isLetter(c)) {
					int k = i;
					while (k < n && Character.isLetter(s.charAt(k))) k++;
					String word = s.substring(i, k);
					int p = k;
					if (p < n && (s.charAt(p) == '-' || Character.isDigit(s.charAt(p)))) p++;
					while (p < n && Character.isDigit(s.charAt(p))) p++;
					boolean hasParam = p > k;
					int param = hasParam ? Integer.parseInt(s.substring(k, p)) : 0;
					if (p < n && s.charAt(p) == ' ') p++;
					i = p;
					if (word.equals("u") && hasParam) {
						text((char) (param & 0xffff));
						if (i < n && s.charAt(i) == '?') i++;
					} else {
						control(word, hasParam, param);
					}
				} else {
					i++;
					if (c == '*') st.skip = true;
					else if (c == '~') text('\u00a0');
					else if (c == '\'' && i + 2 <= n) {
						text((char) Integer.parseInt(s.substring(i, i + 2), 16));
						i += 2;
					} else if (c == '\n') control("par", false, 0);
					else if (c != '-') text(c);
				}
			} else if (c == '\n') {
				control("par", false, 0);
			} else if (c != '\r') {
				text(c);
			}
		}
		flush();
	}

	private void text(char c) {
		if (!st.skip || st.inst) buf.append(c);
	}

	/** Target of a HYPERLINK instruction (quotes dropped), or null. */
	private static String hyperlink(String inst) {
		if (inst == null) return null;
		String t = inst.trim();
		if (!t.startsWith("HYPERLINK")) return null;
		t = t.substring(9).trim();
		if (t.length() > 1 && t.startsWith("\"") && t.endsWith("\"")) t = t.substring(1, t.length() - 1);
		return t;
	}

	private void control(String w, boolean hasParam, int param) {
		if (w.equals("fldinst")) {
			st.inst = true;
			st.link = null;
			return;
		}
		if (st.skip) return;
		flush();
		switch (w) {
		case "b": st.bold = !hasParam || param != 0; break;
		case "i": st.italic = !hasParam || param != 0; break;
		case "plain": st.bold = st.italic = false; st.cf = 0; st.fs = 0; break;
		case "pard": st.align = 0; st.indent = 0; break;
		case "par": case "line": mark(false, 0); break;
		case "tab": mark(true, hasParam ? param : -1); break;
		case "cf": st.cf = param; break;
		case "cb": st.cb = param; break;
		case "fs": st.fs = param; break;
		case "qr": st.align = 2; hasRightAligned = true; break;
		case "qc": st.align = 1; break;
		case "ql": st.align = 0; break;
		case "li": st.indent = param; break;
		case "xe": st.xe = true; break;
		case "fonttbl": case "colortbl": case "stylesheet": case "info": case "pict": st.skip = true; break;
		default: break;
		}
	}

	// ---- layout

	private Paint paint(Run r) {
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		float base = Xgui.fontSize(fontNo);
		p.setTextSize(r.fs > 0 ? base * r.fs / 24f : base);
		int style = (r.bold ? Typeface.BOLD : 0) | (r.italic ? Typeface.ITALIC : 0);
		p.setTypeface(Typeface.create(Xgui.fontFace(fontNo), style));
		return p;
	}

	private float x, lineRight, maxRight;
	private int lineStartBox, y;
	private float lineAscent, lineDescent;
	private boolean lineRightAligned, lineCentred;

	private void endLine(Paint basePaint, int w) {
		Paint.FontMetrics fm = basePaint.getFontMetrics();
		if (boxes.size() == lineStartBox) {           // empty line: base font height
			lineAscent = -fm.ascent;
			lineDescent = fm.descent;
		}
		Line l = new Line();
		l.top = y;
		l.baseline = y + (int) Math.ceil(lineAscent);
		l.bottom = l.baseline + (int) Math.ceil(lineDescent) + leading * (int) Math.ceil(basePaint.getTextSize() / 6);
		float shift = 0;
		if (w > 0 && lineRightAligned) shift = w - lineRight;
		else if (w > 0 && lineCentred) shift = (w - lineRight) / 2;
		for (int k = lineStartBox; k < boxes.size(); k++) boxes.get(k).x += Math.max(0, shift);
		maxRight = Math.max(maxRight, lineRight);
		lines.add(l);
		y = l.bottom;
		lineStartBox = boxes.size();
		lineAscent = lineDescent = lineRight = 0;
		lineRightAligned = lineCentred = false;
	}

	/** Flows the text to width w (no wrapping when w <= 0). */
	public void layout(int w) {
		boxes.clear();
		lines.clear();
		x = 0; y = 0; maxRight = lineRight = 0; lineStartBox = 0;
		lineAscent = lineDescent = 0;
		lineRightAligned = lineCentred = false;
		Paint basePaint = paint(new Run());
		float em = basePaint.getTextSize();
		boolean parStart = true;
		int indent = 0;
		for (Run r : runs) {
			indent = r.indent / 20;
			if (boxes.size() == lineStartBox && x < indent) x = indent;
			if (r.text == null && !r.tab) {               // paragraph end
				endLine(basePaint, w);
				x = 0;
				parStart = true;
				continue;
			}
			if (r.tab) {
				x = r.tabTo >= 0 ? Math.max(x, indent + r.tabTo * em) : (float) (Math.floor(x / (4 * em)) + 1) * 4 * em;
				continue;
			}
			Paint p = r.paint = paint(r);
			Paint.FontMetrics fm = p.getFontMetrics();
			String t = r.text;
			int i = 0;
			while (i < t.length()) {
				int j = i;
				while (j < t.length() && t.charAt(j) != ' ') j++;
				int k = j;
				while (k < t.length() && t.charAt(k) == ' ') k++;
				String word = t.substring(i, j);
				float ww = p.measureText(word);
				if (w > 0 && x + ww > w && boxes.size() > lineStartBox) {
					endLine(basePaint, w);
					x = indent;
					if (word.length() == 0) { i = k; continue; }   // spaces at a wrap vanish
				}
				Box b = new Box();
				b.run = r;
				b.text = t.substring(i, k);
				b.x = x;
				b.w = p.measureText(b.text);
				b.line = lines.size();
				b.parStart = parStart;
				parStart = false;
				boxes.add(b);
				x += b.w;
				lineRight = Math.max(lineRight, b.x + ww);
				lineAscent = Math.max(lineAscent, -fm.ascent);
				lineDescent = Math.max(lineDescent, fm.descent);
				if (r.align == 2) lineRightAligned = true;
				if (r.align == 1) lineCentred = true;
				i = k;
			}
		}
		if (boxes.size() > lineStartBox) endLine(basePaint, w);
		width = w > 0 ? w : (int) Math.ceil(maxRight);
		height = lines.isEmpty() ? 0 : lines.get(lines.size() - 1).bottom;
	}

	/** Height of the whole lines that fit in h. */
	public int clippedHeight(int h) {
		if (h <= 0 || height <= h) return height;
		int fit = 0;
		for (Line l : lines) {
			if (l.bottom > h) break;
			fit = l.bottom;
		}
		return fit > 0 ? fit : h;
	}

	/** Top y that centres the (clipped) text between top and bottom. */
	public int alignClipped(int top, int bottom) {
		int h = clippedHeight(bottom - top);
		return top + Math.max(0, (bottom - top - h) / 2);
	}

	// ---- painting

	private int colour(int index, int fg) {
		if (index <= 0 || index >= COLOURS.length || COLOURS[index] == 0) return fg;
		if (whiteOnBlack && index == 3) return 0xff80b0ff;
		return COLOURS[index];
	}

	/**
	 * Paints the text with its top left at (x,y). With clip set, lines reaching below bottom are
	 * left out. solid fills the area first with bg.
	 */
	public void draw(Canvas c, int x, int y, int w, int bottom, boolean clip, int fg, int bg, boolean solid) {
		if (whiteOnBlack) fg = 0xffffffff;
		if (solid) {
			Paint p = new Paint();
			p.setColor(bg);
			c.drawRect(0, 0, w, Math.max(bottom, y + height), p);
		}
		Rect visible = new Rect();
		if (!c.getClipBounds(visible)) return;
		int lo = Math.min(selA, selB), hi = Math.max(selA, selB);
		Paint back = new Paint();
		for (int k = 0; k < boxes.size(); k++) {
			Box b = boxes.get(k);
			Line l = lines.get(b.line);
			if (y + l.bottom < visible.top || y + l.top > visible.bottom) continue;
			if (clip && y + l.bottom > bottom) break;
			boolean sel = lo >= 0 && k >= lo && k <= hi;
			if (sel || b.run.cb != NO_BG) {
				back.setColor(sel ? 0xff99c9ff : colour(b.run.cb, bg));
				c.drawRect(x + b.x, y + l.top, x + b.x + b.w, y + l.bottom, back);
			}
			Paint p = b.run.paint;
			p.setColor(colour(b.run.cf, fg));
			c.drawText(b.text, x + b.x, y + l.baseline, p);
		}
	}

	// ---- hit tests and selection

	/** Box index nearest to (x,y), or -1 when there is no text. */
	private int nearest(int tx, int ty) {
		if (boxes.isEmpty()) return -1;
		int ln = 0;
		while (ln < lines.size() - 1 && lines.get(ln).bottom <= ty) ln++;
		int best = -1;
		for (int k = 0; k < boxes.size(); k++) {
			Box b = boxes.get(k);
			if (b.line < ln) continue;
			if (b.line > ln) break;
			if (best < 0 || b.x <= tx) best = k;
		}
		if (best >= 0) return best;
		for (int k = boxes.size() - 1; k >= 0; k--)       // an empty line: the text before it
			if (boxes.get(k).line < ln) return k;
		return 0;
	}

	/** Link target of the text at (x,y), or null. */
	public String linkTest(int tx, int ty) {
		int slack = Xgui.dp(4);
		for (Box b : boxes) {
			Line l = lines.get(b.line);
			if (b.run.link != null && ty >= l.top && ty < l.bottom && tx >= b.x - slack && tx <= b.x + b.w + slack)
				return b.run.link;
		}
		return null;
	}

	/** y of the line holding tag name, or -1. */
	public int findTagY(String name) {
		for (Box b : boxes)
			if (name.equals(b.run.tag)) return lines.get(b.line).top;
		return -1;
	}

	/** First tag at or after (x,y): on the line at y from x on, or on a later line. */
	public String getRightTag(int tx, int ty) {
		for (Box b : boxes) {
			Line l = lines.get(b.line);
			if (b.run.tag != null && l.bottom > ty && (l.top >= ty || b.x >= tx)) return b.run.tag;
		}
		return null;
	}

	/**
	 * Starts (start) or extends the selection to the word at (x,y); true if it changed. The last
	 * flag is kept for the callers' form.
	 */
	public boolean touchSelect(boolean start, int tx, int ty, boolean words) {
		int k = nearest(tx, ty);
		if (k < 0) return false;
		boolean changed = selB != k || (start && selA != k);
		if (start) selA = k;
		selB = k;
		return changed;
	}

	public void clearSelect() {
		selA = selB = -1;
	}

	public String selectionText() {
		if (selA < 0) return "";
		StringBuilder sb = new StringBuilder();
		int lo = Math.min(selA, selB), hi = Math.max(selA, selB);
		for (int k = lo; k <= hi; k++) {
			Box b = boxes.get(k);
			if (b.parStart && k > lo) sb.append('\n');
			sb.append(b.text);
		}
		return sb.toString().trim();
	}

	/**
	 * Tag in force at the selection start (0), or (1) the verse after the selection: the first tag
	 * from its end on, past its start; null when the text ends first.
	 */
	public String selectionTag(int end) {
		if (selA < 0) return null;
		if (end != 0) {
			for (int k = Math.max(selA, selB); k < boxes.size(); k++)
				if (k > Math.min(selA, selB) && boxes.get(k).run.tag != null) return boxes.get(k).run.tag;
			return null;
		}
		for (int k = Math.min(selA, selB); k >= 0; k--)
			if (boxes.get(k).run.tag != null) return boxes.get(k).run.tag;
		return null;
	}
}
