/*
 * Exercises the Rtf text view and the Xsvg painter under Robolectric with native graphics, so
 * layouts are really measured and bitmaps really painted. One test lays out a sample with verse
 * tags, links and right-aligned text, then checks tag positions, link hit tests and a touch
 * selection. The other paints a filled square and reads pixels back.
 */
package com.telsabex.xacute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RtfTest {
	// verse tags as the engine writes them, the two link forms of the app, a skipped destination
	private static final String TEXT = "{\\*\\generator x}{\\b\\cf3 {\\xe 1}} In the beginning God created the heaven and the earth.\n"
		+ "{\\b\\cf3 {\\xe 2}} And the earth was without form.\n"
		+ "{\\field{\\*\\fldinst HYPERLINK Gen 1:1}{\\fldrslt\\cf3 see}} or {\\qr {\\field{\\*\\fldinst HYPERLINK cx?} Expand}}";

	@Test
	public void layoutLinksAndSelection() {
		Rtf r = new Rtf(TEXT);
		// Tag positions, height, width and link areas are all read after this layout at a width of
		// 200.
		r.layout(200);
		int y1 = r.findTagY("1"), y2 = r.findTagY("2");
		// Tag 1 opens the text at y 0, and tag 2 sits lower but still inside the height; the \qr
		// group is the right-aligned part of TEXT.
		assertTrue(y1 == 0 && y2 > y1 && r.height > y2 && r.hasRightAligned);
		assertEquals(-1, r.findTagY("3"));
		assertEquals("2", r.getRightTag(0, y2));

		HashSet<String> links = new HashSet<String>();
		// Sampling every second pixel finds both link targets; String.valueOf turns a miss (null)
		// into "null", so the set holds exactly three strings.
		for (int y = 0; y < r.height; y += 2)
			for (int x = 0; x < r.width; x += 2)
				links.add(String.valueOf(r.linkTest(x, y)));
		assertEquals(new HashSet<String>(java.util.Arrays.asList("null", "Gen 1:1", "cx?")), links);

		// The true call anchors the selection just below tag 1's top and the false call extends it
		// to tag 2's line, so the text runs from tag 1 through tag 2.
		assertTrue(r.touchSelect(true, 1, y1 + 1, true));
		assertTrue(r.touchSelect(false, 1, y2 + 1, true));
		assertTrue(r.selectionText().startsWith("1 In the beginning"));
		assertTrue(r.selectionText().endsWith("earth.\n2"));
		assertEquals("1", r.selectionTag(0));
		assertEquals("2", r.selectionTag(1));
		r.clearSelect();
		assertNull(r.selectionTag(0));
	}

	@Test
	public void xsvgPathIsPainted() {
		Xsvg.group();
		Xsvg.fill("#ff0000");
		// Offsets and sizes are shifted left by 8, giving 10 and 40; the 256-unit square should
		// cover about 10 to 50 on each axis, which the pixel checks at 5, 30 and 55 test.
		Xsvg.add_transformed(XListMixed.New("M 0 0 L 256 0 L 256 256 L 0 256 z"), 10 << 8, 10 << 8, 40 << 8, 40 << 8);
		// The returned scene does not hold the square added before this call, but it does take the
		// square added after it, as the two renders show.
		Object scene = Xsvg.group();
		Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		Xsvg.render(scene, new Canvas(b));
		assertEquals(0, b.getPixel(30, 30));      // a new group is empty
		Xsvg.fill("#ff0000");
		Xsvg.add_transformed(XListMixed.New("M 0 0 L 256 0 L 256 256 L 0 256 z"), 10 << 8, 10 << 8, 40 << 8, 40 << 8);
		Xsvg.render(scene, new Canvas(b));
		assertEquals(Color.RED, b.getPixel(30, 30));
		assertEquals(0, b.getPixel(5, 5));
		assertEquals(0, b.getPixel(55, 55));
	}
}
