/*
 * Runs the Tcl-style file commands of X against the Robolectric app's files directory. A bare name
 * resolves inside that directory, and a full path is used as given. One test round-trips text
 * lines; the other covers glob and the file name commands.
 */
package com.telsabex.xacute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = XFileTest.App.class)
public class XFileTest {
	/**
	 * No first page is built; the tests only need XApp.self for the files directory.
	 */
	public static class App extends XApp {
		@Override
		protected XPage xFirstPage() {
			return null;
		}
	}

	@Test
	public void textFileRoundTripOnBareNames() {
		XMixed fd = X.open("state.txt", "w");
		X.puts(fd, "{a b} c");
		// puts ends its line with a newline and puts_nonewline does not, yet gets still reads this
		// last line and keeps the accented letter.
		X.puts_nonewline(fd, "Psalm \u00e9");
		X.close(fd);
		assertTrue(new File(XApp.self.getFilesDir(), "state.txt").isFile());
		fd = X.open("state.txt", "r");
		XListString lines = new XListString();
		while (!X.eof(fd)) lines.addElement(X.gets(fd));
		X.close(fd);
		assertEquals("{{a b} c} {Psalm \u00e9}", lines.asString());
		try {
			// Opening a missing file for reading throws, and the message names the file.
			X.open("missing.txt", "r");
			fail();
		} catch (XTclException e) {
			assertTrue(e.getMessage().contains("missing.txt"));
		}
	}

	@Test
	public void globAndFileCommandsOnNamesAndPaths() {
		String dir = XApp.self.getFilesDir() + "/docs/";
		X.file_mkdir(dir + "sub");
		X.close(X.open(dir + "Notes-nb.db", "w"));
		X.close(X.open(dir + "a.aid", "w"));
		X.close(X.open("Old-nb.db", "w"));
		assertEquals(dir + "Notes-nb.db", X.glob(dir + "*-nb.db").asString());
		// A bare pattern matches in the files directory and returns bare names; a pattern with no
		// match gives an empty list.
		assertEquals("Old-nb.db", X.glob("*-nb.db").asString());
		assertEquals(0, X.glob(dir + "*.inf").size());
		assertEquals(dir + "Notes-nb", X.file_rootname(dir + "Notes-nb.db"));
		// The extension keeps its dot.
		assertEquals(".aid", X.file_extension(dir + "a.aid"));
		assertEquals("Notes-nb.db", X.file_tail(dir + "Notes-nb.db"));
		assertTrue(X.file_isdirectory(dir + "sub") && X.file_isfile("Old-nb.db"));
		X.file_delete("Old-nb.db");
		// Deleting a missing file does not throw.
		X.file_delete("never.txt");
		assertFalse(X.file_exists("Old-nb.db"));
	}
}
