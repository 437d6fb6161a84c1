/*
 * Checks the Tcl-style value helpers without Android: list building and quoting, string and list
 * indexes written as "end-N", value comparison and conversion, format and clock, and the
 * XAcuteRegExp match helpers. Each test asserts the exact string forms that the app relies on.
 */
package com.telsabex.xacute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.telsabex.acrobiblekjv.XAcuteRegExp;

import java.util.Calendar;

import org.junit.Test;

public class XCoreTest {
	@Test
	public void chainAppendsAndListStringsRoundTrip() {
		// X.chain appends its first argument to the list it is given and returns that list, so the
		// innermost call runs first: 7, then the empty string, then "a b". The empty element and
		// the spaced one print braced.
		XListMixed l = X.chain(XMixed.New("a b"), X.chain(XMixed.New(""), X.chain(XMixed.New(7), new XListMixed(3))));
		assertEquals("7 {} {a b}", l.asString());
		XListMixed odd = X.chain(XMixed.New("x}y"), X.chain(XMixed.New("q\"{"), X.chain(l.element(2), new XListMixed(3))));
		// odd holds "a b", a quote with an open brace and "x}y"; wrapping it as one element,
		// printing and reparsing must give the same list back.
		XListMixed back = XListMixed.New(X.chain(XMixed.New(odd), new XListMixed(1)).asString()).element(0).asListMixed();
		assertEquals(odd.asString(), back.asString());
		assertEquals("x}y", back.element(2).asString());
		assertEquals("a b", XMixed.New("{a b} c").asListString().element(0));
		// Empty fields are kept: "a::b:" splits into a, "", b and "", and join with commas
		// rebuilds them.
		assertEquals(4, X.split("a::b:", ":").size());
		assertEquals("a,,b,", X.join(X.split("a::b:", ":"), ","));
	}

	@Test
	public void endIndexesAndLreplace() {
		// "Notes-nb" has 8 characters, so end is 7 and end-3 is 4; the range is inclusive, which
		// gives characters 0 to 4, "Notes".
		assertEquals("Notes", Xstring.range("Notes-nb", 0, XMixed.New("end-3")));
		assertEquals("s", Xstring.index("abcs", XMixed.New("end")));
		assertEquals("", Xstring.index("abc", XMixed.New(5)));
		// In "abcd", end-1 is 2, so characters 1 to 2 ("bc") become "X".
		assertEquals("aXd", Xstring.replace("abcd", XMixed.New(1), XMixed.New("end-1"), "X"));
		XListMixed l = XListMixed.New("a b c d");
		// A last index below the first inserts without removing, which puts z in front. The next
		// call then removes element 2 ("b"), which leaves "z a c d".
		l.modify(0, -1, X.chain(XMixed.New("z"), new XListMixed(1)));
		l.modify(2, 2, new XListMixed(0));
		assertEquals("z a c d", l.asString());
		// replace returns a new list; the range below still sees l as "z a c d".
		assertEquals("z a q", l.replace(2, XMixed.New("end"), XListMixed.New("q")).asString());
		assertEquals("a c", l.range(1, XMixed.New("end-1")).asString());
		// trim keeps elements 0 through end-1, dropping d.
		l.trim(0, "end-1");
		assertEquals("z a c", l.asString());
	}

	@Test
	public void valuesCompareAndConvert() {
		// Comparing with an int is numeric after trimming whitespace, and a one-element list
		// equals its only element.
		assertTrue(XMixed.New(" 0 ").equals(0));
		assertTrue(XMixed.New(12).equals(XMixed.New("12")));
		assertFalse(XMixed.New("abc").equals(0));
		assertTrue(XMixed.New(X.chain("a", new XListString(1))).equals("a"));
		assertEquals(-5, XMixed.New(" -5\n").asInt());
		assertTrue(XMixed.New("yes").asBool() && !XMixed.New("0").asBool());
		try {
			XMixed.New("3x").asInt();
			fail();
		} catch (XTclException e) {
			assertTrue(e.getMessage().contains("3x"));
		}
	}

	@Test
	public void formatAndClockAsTheAppUsesThem() {
		XListMixed args = X.chain(XMixed.New(16), X.chain(XMixed.New(255), X.chain(XMixed.New("%02X%02X%02X"), new XListMixed(3))));
		args.addElement(XMixed.New(-1));
		// The format string is element 0 and 255, 16 and -1 follow it; -1 prints as 32-bit hex
		// FFFFFFFF.
		assertEquals("FF10FFFFFFFF", X.format(args));
		// Text after a conversion is copied as it is: 42 becomes 0000002A, and "02i" follows it.
		assertEquals("S0000002A02i", X.format(X.chain(XMixed.New(42), X.chain(XMixed.New("S%08X02i"), new XListMixed(2)))));
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(2024, Calendar.MARCH, 5, 17, 30);
		int t = (int) (c.getTimeInMillis() / 1000);
		assertEquals("03/05/2024", X.clock_format(t, "-format", "%x"));
		assertEquals("March 05 2024", X.clock_format(t, "-format", "%B %d %Y"));
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		// clock_scan of a date alone gives local midnight of that day, which is why the hour and
		// the minute were reset.
		assertEquals(c.getTimeInMillis() / 1000, X.clock_scan(X.clock_format(t, "-format", "%x")));
		// The hour and the minute stay 0 from the reset above.
		c.set(2023, Calendar.OCTOBER, 5);
		assertEquals(c.getTimeInMillis() / 1000, X.clock_scan("10/05/2023"));
	}

	@Test
	public void regExpMatchesFillOutValues() {
		XMixed all = XMixed.New(0), one = XMixed.New(0), two = XMixed.New(0);
		// all and one are filled in place: the whole match "[[[12]]" and the group "[12".
		assertEquals(1, XAcuteRegExp.match1("a[[[12]]b", all, one));
		assertEquals("[[[12]]/[12", all.asString() + "/" + one.asString());
		assertEquals(0, XAcuteRegExp.match2("x[[3][]]", all, one, two));
		assertEquals(1, XAcuteRegExp.match2("x[[3][16]] y", all, one, two));
		assertEquals("[[3][16]] 3 16", all + " " + one + " " + two);
		// sub3 writes its result into all; here the result equals the input text.
		XAcuteRegExp.sub3("x[[~~]]y[[~~]]", "[[~~]]", all);
		assertEquals("x[[~~]]y[[~~]]", all.asString());
	}
}
