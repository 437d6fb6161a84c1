package com.telsabex.studyserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StudyServerTest {
	static final String B = "----------------------------7392676437";

	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	StudyServer server;
	String site;

	@Before
	public void start() throws IOException {
		server = new StudyServer(tmp.getRoot());
		server.start(0, 0);
		site = "http://127.0.0.1:" + server.site.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop();
	}

	String call(String url, String body) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + B);
			try (OutputStream os = c.getOutputStream()) {
				os.write(body.getBytes(StandardCharsets.ISO_8859_1));
			}
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
		}
	}

	/** The sync upload as prepareSync writes it. */
	String sync(String tk, int ts, String ops, int n) throws IOException {
		String tid = String.valueOf(StudyServer.code(ts + "_ann_" + ts)), body = "";
		String[] f = {"cmd", "ssyncan", "usr", "ann", "file", "Comments-an", "ts", "" + ts, "tid", tid, "pl", "android", "tk", tk, "dev", "d"};
		for (int i = 0; i < f.length; i += 2) body += "--" + B + "\r\nContent-Disposition: form-data; name=\"" + f[i] + "\"\r\n\r\n" + f[i + 1] + "\r\n";
		body += "--" + B + "\r\nContent-Disposition: form-data; name=\"syncdata\"; filename=\"sync.bin\"\r\n\r\n" + ops + ".\r\n";
		body += "--" + B + "\r\nContent-Disposition: form-data; name=\"n\"\r\n\r\n" + n + "\r\n--" + B + "--\r";
		return call(site + "/cgi-bin/noteapi", body);
	}

	@Test
	public void syncAnswersWithTheWholeServerListReplacingTheClientsVersion() throws IOException {
		String tk = call(site + "/cgi-bin/noteapi?cmd=veracc&usr=ann&pw=pw&dev=d", null).substring(3);
		// first sync: inserts come back as the server's sorted list, after deleting nothing
		assertEquals("V00000001I00000002bbI00010002a\u00ff.", sync(tk, 0, "S0000000502i\0" + "0002a\u00ffS0000000202i\0" + "0002bb", 2));
		// from version 1: rewrite server record 0, delete record 1, insert key 3; the reply deletes
		// both version-1 records (D0000, D0001 both hit index 0 after the shift) and re-inserts
		assertEquals("V00000002D0000D0001I00000002BBI00010001c.", sync(tk, 1, "W00000002BBD0001S0000000302i\0" + "0001c", 3));
		assertTrue(sync(tk, 2, "W0000", 1).startsWith("E00000005"));
	}

	@Test
	public void accountIsMadeOnFirstUseAndGuardedByItsPassword() throws IOException {
		String tk = call(site + "/cgi-bin/noteapi?cmd=veracc&usr=bob&pw=one&dev=d", null);
		assertEquals(tk, call(site + "/cgi-bin/noteapi?cmd=veracc&usr=bob&pw=one&dev=d", null));
		assertEquals("E0000000D", call(site + "/cgi-bin/noteapi?cmd=veracc&usr=bob&pw=two&dev=d", null).substring(0, 9));
		assertEquals("E00000002", call(site + "/cgi-bin/noteapi?cmd=veracc&usr=b%20b&pw=one&dev=d", null).substring(0, 9));
		assertEquals("E0000000D", sync("stale", 0, "", 0).substring(0, 9));
	}

	@Test
	public void catalogListsTheDataDirAndKeepsPaidFilesBehindAReceipt() throws IOException {
		for (String n : new String[] {"KJVi.pdb", "KJVnt.pdb", "WEBi.pdb", "WEBnt.pdb", "TNnt-d.pdb", "TNnt-e.pdb"})
			Files.write(new File(tmp.getRoot(), n).toPath(), new byte[1025]);
		Files.writeString(new File(tmp.getRoot(), "TN.aid").toPath(), "comm {Tiny Notes}\n");
		String cat = call(site + "/cgi-bin/xcatalog?ver=5.3&pl=android&sk=s", null), files = site + "/files/";
		// the shipped KJV is left out; file entries are {name url kb sum}; no trailing newline
		assertEquals("OK\ntn.sku TN.aid\nbible Bibles comm Commentaries dict Dictionaries devt Devotionals plan {Reading Plans}\n"
				+ "comm paid {{Tiny Notes} 1 tn.sku}\n"
				+ "bible free {WEB 1 {WEBi.pdb " + files + "WEBi.pdb 2 00000} {WEBnt.pdb " + files + "WEBnt.pdb 2 00000}}", cat);
		assertEquals("E", call(site + "/cgi-bin/xcatalog?pi=tn.sku&tk=made-up", null).substring(0, 1));
		HttpURLConnection c = (HttpURLConnection) new URL(files + "TN.aid?tk=made-up").openConnection();
		assertEquals(404, c.getResponseCode());
	}
}
