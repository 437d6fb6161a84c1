package com.telsabex.acrobiblekjv;

import com.telsabex.xacute.X;
import com.telsabex.xacute.XApp;
import com.telsabex.xacute.XContinuation;
import com.telsabex.xacute.XListInt;
import com.telsabex.xacute.XListListMixed;
import com.telsabex.xacute.XListMixed;
import com.telsabex.xacute.XListString;
import com.telsabex.xacute.XMixed;
import com.telsabex.xacute.XTclException;
import com.telsabex.xacute.Xdialog;
import com.telsabex.xacute.Xgui;
import com.telsabex.xacute.Xos;
import com.telsabex.xacute.Xpdb;
import com.telsabex.xacute.Xstring;

public final class acrobiblekjv extends XApp {
	public XExt _ext;
	String acropath;
	XMixed ibiblespace;
	String temppath;
	String cardacropath;
	String bible_version;
	XMixed lastSyncDate;
	XMixed nbFile;
	String currentNotebook;
	int liteVersion;
	XMixed theBook;
	XMixed theChapter;
	String theMsg;
	String theURL;
	String syncMode;
	String multiPartBoundary;
	XListInt syncInserts;
	XListMixed syncDeletes;
	XListMixed pendingSync;
	String sserver;
	int commentaryFormat;
	XListListMixed commentaryNotes;
	XMixed commentaryTitle;
	int commentaryNoteNo;
	Namespaces.annotations annotations;
	Namespaces.wiki wiki;
	XListMixed version_list;
	XListString booklist;
	XListString displayName;
	XListString searchPath;

	void syncPage() {
		syncMode = "";
		page_navigate("syncInfo");
	}

	void syncGeneric() {
		XMixed db = pendingSync.element(1);
		XMixed dbname = pendingSync.element(2);
		XMixed title = pendingSync.element(3);
		XMixed acc = pendingSync.element(4);
		XMixed sorted = pendingSync.element(5);
		int firstSync;
		if (acc.equals("")) {
			firstSync = 1;
		} else {
			firstSync = 0;
		}
		theMsg = (new StringBuilder()).append("Synchronizing ")
				.append(title.asString()).append(" ...").toString();
		String file = X.file_rootname(dbname.asString());
		if (prepareSync(db, ibiblespace, file, sorted, firstSync) != 0)
		{
			theURL = (new StringBuilder()).append(sserver)
					.append("/cgi-bin/noteapi").toString();
			page_navigate("syncFile");
		}
	}

	void syncAnnotations() {
		new XListMixed();
		XListMixed p = Xpdb.unpack(annotations.Db, 0, "iiuvv");
		XMixed title;
		XMixed acc;
		// A first field of -1 marks an existing header with title and account; otherwise defaults
		// are used and an empty account marks a first sync.
		if (p.element(0).equals(-1)) {
			title = p.element(4);
			acc = p.element(3);
		} else {
			title = XMixed.New("Annotations");
			acc = XMixed.New("");
		}
		// beginEdit is matched by endEdit in syncCancel or syncComplete.
		annotations.beginEdit();
		// X.chain appends its first argument to the list built by the rest, so this reads back as
		// [1]=db, [2]=file name, [3]=title, [4]=account, [5]=sorted flag (1 here).
		pendingSync = X.chain(XMixed.New(1),
				X.chain(acc,
						X.chain(title,  X.chain(XMixed.New(annotations.fileName),
								X.chain(annotations.Db,  X.chain(
										XMixed
												.New(
														"unused"),
										new XListMixed(6)
									)))
									)));
		syncGeneric();
	}

	String syncNotebook() {
		new XListMixed();
		// If the notebook still cannot be opened, nothing is synced.
		if (nbFile.equals(0))
			openNotebook("");
		if (!nbFile.equals(0)) {
			XListMixed p = Xpdb.unpack(nbFile, 0, "uvv");
			XMixed title = p.element(2);
			XMixed acc = p.element(1);
			pendingSync = X.chain(XMixed.New(0),
					X.chain(acc,
							X.chain(title,  X.chain(XMixed.New(currentNotebook),
									X.chain(
											nbFile,  X.chain(XMixed
													.New("unused"), new XListMixed(6)
									)))
							)));
			syncGeneric();
		}
		return "";
	}

	void syncAll() {
		syncMode = "both";
		syncAnnotations();
	}

	void syncCancel() {
		XMixed db = pendingSync.element(1);
		if (db.equals(annotations.Db))
		{
			annotations.endEdit();
		}
		else if (db.equals(nbFile)) {
			Xpdb.close(nbFile);
			nbFile = XMixed.New(0);
		}
		syncMode = "";
	}

	void syncComplete() {
		XMixed db = pendingSync.element(1);
		if (db.equals(annotations.Db))
		{
			annotations.endEdit();
		}
		else if (db.equals(nbFile)) {
			Xpdb.close(nbFile);
			nbFile = XMixed.New(0);
		}
		// After annotations in a "both" run, the mode moves on to the notebook; any other run ends
		// here.
		if (syncMode.compareTo("both") == 0)
			syncMode = "notebook";
		else
			syncMode = "";
	}

	/**
	 * tag[2] and tag[3] are the start and end references. Titles come out as "Gen 1:1-2:3", "Gen
	 * 1:1-5" or "Gen 1:1".
	 */
	String formatNoteTitle(XListMixed tag, int full) {
		new XListInt();
		new XListInt();
		XListInt ab = extractRef(tag.element(2).asInt());
		XListInt bb = extractRef(tag.element(3).asInt());
		int b = ab.element(0);
		String tb;
		if (full != 0)
			tb = displayName.element(b);
		else
			tb = booklist.element(b);
		int ca = ab.element(1);
		int va = ab.element(2);
		int cb = bb.element(1);
		int vb = bb.element(2);
		String sa;
		String sb;
		String sc;
		if (ca != cb)
		{
			sa = (new StringBuilder()).append(tb).append(" ").append(
					X.rep(ca)).toString();
			sb = (new StringBuilder()).append(":").append(X.rep(va))
					.toString();
			sc = (new StringBuilder()).append("-").append(X.rep(cb)).append(
					":").append(X.rep(vb)).toString();
		} else if (va != vb)
		{
			sa = (new StringBuilder()).append(tb).append(" ").append(
					X.rep(ca)).toString();
			sb = (new StringBuilder()).append(":").append(X.rep(va))
					.toString();
			sc = (new StringBuilder()).append("-").append(X.rep(vb))
					.toString();
		} else
		{
			sa = (new StringBuilder()).append(tb).append(" ").append(
					X.rep(ca)).toString();
			sb = (new StringBuilder()).append(":").append(X.rep(va))
					.toString();
			sc = "";
		}
		String title = (new StringBuilder()).append(sa).append(sb)
				.append(sc).toString();
		return title;
	}

	String formatCommentary(XListMixed aid) {
		String rc;
		// Format 0 items are [title, record] from loadCommentary, and record[5] holds the text.
		if (commentaryFormat == 0) {
			XListMixed s2 = aid.element(1).asListMixed();
			String title = formatNoteTitle(s2, 0);
			rc = (new StringBuilder()).append("{\\b ").append(title).append(
					"}\\par ").append( wiki.rtf(
										s2.element(5),
										0,
										0,
										98)
									).toString();
		}else {
			String title = wiki.linksRtf(aid.element(0), 0);
			rc = (new StringBuilder()).append("{\\b ").append(title)
					.append("}\\par ").append(
												wiki.rtf(
													aid.element(1),
													0,
													0,
													98)
											).toString();
		}
		return rc;
	}

	void collectCommentaryNotes(XListMixed aid) {
		if (aid.element(0).equals("comm")) {
			commentaryTitle = aid.element(1);
			// "end-4" keeps everything but the last four characters: "mhc-cm.pdb" gives "mhc-cm".
			String base = Xstring
									.range(aid.element(2).asString(), 0, XMixed.New("end-4"));
			commentaryNotes = _ext.commentary(
												XMixed.New(base),
												theBook,
												theChapter).asListListMixed();
			trace("::commentaryNotes");
			commentaryFormat = 1;
		}else {
			XMixed filename = aid.element(2);
			loadCommentary(filename, theBook, theChapter);
			commentaryFormat = 0;
		}
	}

	void gotoCommentary(XListMixed aid)
		throws XContinuation {
		Xgui.status(this, 1);
		collectCommentaryNotes(aid);
		Xgui.status(this, 0);
		// A single note opens directly, skipping the list.
		if (commentaryNotes.size() == 1) {
			commentaryNoteNo = 0;
			page_navigate("commentaryView");
		}else if (commentaryNotes.size() > 0)
			{
				page_navigate("commentaryNotes");
			}else
			{
				Xdialog.std(this, "Notice",
						"There are no commentary notes on this chapter.", "o", "o");
			}
	}

	XListListMixed getCommentaryList() {
		XListString files;
		new XListString();
		XListListMixed rc = new XListListMixed();
		if (Xos.name().compareTo("android") == 0)
			files = X.glob((new StringBuilder()).append(acropath).append("*-cm.pdb").toString());
		else if (Xos.name().compareTo("blackberry") == 0)
			files = X.glob((new StringBuilder()).append(acropath).append("*-cm.pdb").toString());
		else
			files = X.glob((new StringBuilder()).append(acropath).append("*-cm.db").toString());
		// The card path is always searched for *-cm.db, on every platform.
		if (cardacropath.compareTo("") != 0)
			files.addList(X.
					glob((new StringBuilder()).append(cardacropath).append(
							"*-cm.db").toString()));
		rc = aidsByKind("comm");
		for (int l = files.size(), i = 0; i < l; i++) {
			String fileName = X.file_tail(files.element(i));
			// Drops the extension, then the trailing "-cm": "mhc-cm.pdb" gives "MHC".
			fileName = Xstring.range(X.file_rootname(fileName), 0,
										XMixed.New("end-3"));
			// Entries come out as [""/kind, name, path]; collectCommentaryNotes reads element 0 as
			// the kind and element 2 as the file.
			rc.addElement(X.chain(XMixed.New(files.element(i)),
					X.chain(XMixed.New(fileName.toUpperCase()),
							X.chain(XMixed.New(""), new XListMixed(3)
							))));
		}
		return rc;
	}

	String loadCommentary(XMixed filename, XMixed bookno, XMixed chapter) {
		new XListMixed();
		commentaryNotes = new XListListMixed(0);
		trace("::commentaryNotes");
		int sc = chapterInBible(bookno, chapter);
		XMixed DB = Xpdb.open(filename.asString(), "r");
		if (!DB.equals(0)) {
			commentaryTitle = Xpdb.unpack(DB, 0, "iiuvv").element(4);
			int max = Xpdb.count(DB);
			int recno = Xpdb.search(DB, sc, "i");
			// Reading stops at the first record whose first field is past this chapter.
			while (recno < max) {
				XListMixed pa = Xpdb.unpack(DB, recno, "iiuuvvv");
				if (pa.element(0).asInt() > sc)
					break;
				XMixed title = XMixed.New(formatNoteTitle(pa, 0));
				commentaryNotes.addElement(X.chain(XMixed.New(pa),
							X.chain(title, new XListMixed(2))));
				trace("::commentaryNotes");
				recno++;
			}
			Xpdb.close(DB);
		}
		return "";
	}

	int prepareSync(XMixed db, XMixed account, String filename, XMixed sorted,
			int firstSync) {
		new XListInt();
		new XListMixed();
		XMixed fd = XMixed.New(0);
		try {
			// Returns 0 without writing anything if the temp file cannot be opened; syncGeneric
			// then does not navigate to the upload page.
			fd = X.open((new StringBuilder()).append(temppath).append("sync.bin")
					.toString(), "wb");
			setError(null);
		} catch (XTclException e) {
			setError(e.getMessage());
		}
		if (getError() != null)
		{
			return 0;
		}
		XMixed ver = _ext.getsync(db);
		// On a first sync with version 0, the database header is removed before changes are
		// gathered.
		if ((firstSync != 0) && (ver.equals(0))) {
			if (db.equals(annotations.Db))
				annotations.deleteHeader();
			else if (db.equals(nbFile))
				deleteNotebookHeader();
		}
		String req;
		if (db.equals(annotations.Db))
			req = "ssyncan";
		else if (db.equals(nbFile))
			req = "ssyncnb";
		else
			req = "oops";
		// For version 12 and account "a1", the hashed text is "12_a1_12".
		int tid = computeCode((new StringBuilder()).append(ver.asString())
				.append("_").append(account.asString()).append("_")
				.append(ver.asString()).toString());

		// X.puts adds the newline, so each part line ends in CRLF.
		X.puts(fd, (new StringBuilder()).append("--").append(multiPartBoundary)
				.append("\r").toString());
		X.puts(fd, "Content-Disposition: form-data; name=\"cmd\"\r");
		X.puts(fd, "\r");
		X.puts(fd, (new StringBuilder()).append(req).append("\r").toString());
		X.puts(fd, (new StringBuilder()).append("--").append(multiPartBoundary)
				.append("\r").toString());
		X.puts(fd, "Content-Disposition: form-data; name=\"usr\"\r");
		X.puts(fd, "\r");
		X.puts(fd, (new StringBuilder()).append(account.asString()).append("\r")
				.toString());
		X.puts(fd, (new StringBuilder()).append("--").append(multiPartBoundary)
				.append("\r").toString());
		X.puts(fd, "Content-Disposition: form-data; name=\"file\"\r");
		X.puts(fd, "\r");
		X.puts(fd, (new StringBuilder()).append(X.file_tail(filename)).append("\r")
				.toString());
		X.puts(fd, (new StringBuilder()).append("--").append(multiPartBoundary)
				.append("\r").toString());
		X.puts(fd, "Content-Disposition: form-data; name=\"ts\"\r");
		X.puts(fd, "\r");
		X.puts(fd, (new StringBuilder()).append(ver.asString()).append("\r")
				.toString());
		X.puts(fd, (new StringBuilder()).append("--").append(multiPartBoundary)
				.append("\r").toString());
		X.puts(fd, "Content-Disposition: form-data; name=\"tid\"\r");
		X.puts(fd, "\r");
		X.puts(fd, (new StringBuilder()).append(X.rep(tid)).append("\r")
				.toString());
		X.puts(fd, (new StringBuilder()).append("--").append(multiPartBoundary)
				.append("\r").toString());
		X.puts(fd, "Content-Disposition: form-data; name=\"pl\"\r");
		X.puts(fd, "\r");
		X.puts(fd, (new StringBuilder()).append(Xos.name()).append("\r")
				.toString());
		X.puts(fd, (new StringBuilder()).append("--").append(multiPartBoundary)
				.append("\r").toString());
		X.puts(fd, "Content-Disposition: form-data; name=\"tk\"\r");
		X.puts(fd, "\r");
		X.puts(fd, (new StringBuilder()).append(Xos.secure_get("ibiblespace"))
				.append("\r").toString());
		X.puts(fd, (new StringBuilder()).append("--").append(multiPartBoundary)
				.append("\r").toString());
		X.puts(fd, "Content-Disposition: form-data; name=\"dev\"\r");
		X.puts(fd, "\r");
		X.puts(fd, (new StringBuilder()).append(Xos.id()).append("\r").toString());
		X.puts(fd, (new StringBuilder()).append("--").append(multiPartBoundary)
				.append("\r").toString());
		X.puts(fd,
				"Content-Disposition: form-data; name=\"syncdata\"; filename=\"sync.bin\"\r");
		X.puts(fd, "\r");

		XMixed syncDB = Xpdb.open((new StringBuilder()).append(filename)
				.append(".syd").toString(), "r");
		XListInt inserted = new XListInt(0);
		XListMixed deleted = new XListMixed(0);

		int total = 0;

		int SYNC_NO_UPDATE_F = 1;
		// This pass uses flag 1; finishSync opens the iterator without it to drain the changes.
		XMixed sync = Xpdb.sync_open(db, SYNC_NO_UPDATE_F);
		int recno = Xpdb.sync_next(sync);
		while (recno < Integer.MAX_VALUE) {
			XMixed rno = Xpdb.unpack(syncDB, recno, "i").element(0);
			// A negative entry in the .syd file marks a record added since the last sync; it is
			// held back and sent after the deletes.
			if (rno.asInt() < 0)
				inserted.addElement(recno);
			else {
				String rec = Xpdb.load(db, recno);
				X.puts_nonewline(
										fd,
										X.format(
											X.chain(
												XMixed.New(Xstring.length(rec)),
												X.chain(rno,  X.chain(
																	XMixed
																		.New("W%04X%04X"),
																	new XListMixed(3))
										))));
				X.puts_nonewline(fd, rec);
				total++;
			}
			recno = Xpdb.sync_next(sync);
		}
		// Entries at or beyond db's current record count are reported as deletes.
		int i = Xpdb.count(db);
		for (int n = Xpdb.count(syncDB); i < n; i++) {
			XMixed rno = Xpdb.unpack(syncDB, i, "i").element(0);
			deleted = insertSorted(deleted, rno);
		}
		i = 0;
		for (int n = deleted.size(); i < n; i++) {
			X.puts_nonewline(fd, X.format(X.chain(deleted.element(i),
										X.chain(XMixed
													.New("D%04X"),
													new XListMixed(2))
								)));
			total++;
		}
		// Sorted databases send each insert with the first int of the record as its sort key and a
		// zero byte, not a record number.
		if (sorted.asBool()) {
			i = 0;
			for (int n = inserted.size(); i < n; i++) {
				recno = inserted.element(i);
				String rec = Xpdb.load(db, recno);
				XMixed sort = Xpdb.unpack(rec, "i").element(0);
				X.puts_nonewline(
										fd,
										(new StringBuilder()).append(
											X.format(X.chain(sort, X.chain(
															XMixed
																.New("S%08X02i"),
															new XListMixed(2))
											))).append(
											X.binary("c",
													X.chain(XMixed
																.New(0), new XListMixed(1)))
									).toString());
				X.puts_nonewline(
										fd,
										X.format(
											X.chain(
												XMixed.New(Xstring.length(rec)),
												X.chain(XMixed
																	.New("%04X"), new XListMixed(2)
									))));
				X.puts_nonewline(fd, rec);
				total++;
			}
		}
		else {
			i = 0;
			for (int n = inserted.size(); i < n; i++) {
				recno = inserted.element(i);
				String rec = Xpdb.load(db, recno);
				X.puts_nonewline(
										fd,
										X.format(
											X.chain(
												XMixed.New(Xstring.length(rec)),
												X.chain(XMixed.New(recno),
														X.chain(
																XMixed
																	.New("I%04X%04X"),
																new XListMixed(3)
										)))));
				X.puts_nonewline(fd, rec);
				total++;
			}
		}
		Xpdb.close(syncDB);
		X.puts(fd, ".\r");
		X.puts(fd, (new StringBuilder()).append("--").append(multiPartBoundary)
				.append("\r").toString());
		X.puts(fd, "Content-Disposition: form-data; name=\"n\"\r");
		X.puts(fd, "\r");
		X.puts(fd, (new StringBuilder()).append(X.rep(total)).append("\r")
				.toString());
		X.puts(fd, (new StringBuilder()).append("--").append(multiPartBoundary)
				.append("--\r").toString());
		X.close(fd);
		// Kept for finishSync, which undoes these inserts and deletes before applying the reply.
		syncInserts = inserted;
		syncDeletes = deleted;
		return 1;
	}

	void finishSync(XMixed db, XMixed dbname, String sbuf) {
		new XListMixed();
		// The reply starts with one character, then eight hex digits of the new sync version; the
		// records to apply begin at index 9.
		int ver = scanhex(Xstring.range(sbuf, 1, XMixed.New(8)));
		// Records added locally were sent as inserts, so they are removed here; walking backwards
		// means each delete leaves the indices still to be deleted in place, as long as the list
		// is ascending.
		for (int i = syncInserts.size() - 1; i >= 0; i--)
			Xpdb.delete(db, syncInserts.element(i));
		syncInserts = null;
		XListMixed dummy = X.chain(XMixed.New("c"),
										X.chain(XMixed.New("b"),
											X.chain(XMixed.New("a"),
												X.chain(XMixed.New(0),
													X.chain(XMixed
																.New(0),
																X.chain(XMixed
																			.New(0),  X.chain(XMixed
																									.New(0)
																			,  new XListMixed(7))))))));

		// A placeholder goes back at each index reported as deleted, so local record numbers match
		// the ones sent in the request. X.chain appends its first argument, so the packed fields
		// run 0,0,0,0,"a","b","c".
		for (int n = syncDeletes.size(), i = 0; i < n; i++) {
			Xpdb.insert(db, syncDeletes.element(i).asInt(), Xpdb
					.pack(
							dummy, "iiuuvvv"));
		}
		syncDeletes = null;
		// Server reply: I = insert, D = delete, W = write; anything else ends the data
		int pos = 9;
		int inserts = 0;
		int deletes = 0;
		String cmd;
		do {
			cmd = Xstring.index(sbuf, XMixed.New(pos));
			pos++;
			if (cmd.compareTo("I") == 0) {
				// Ranges here are inclusive, so pos..pos+3 is exactly four hex digits, and
				// pos..pos+dlen-1 is exactly dlen characters.
				int recno = scanhex(Xstring
				.range(sbuf, pos, XMixed.New(pos + 3)));
				pos += 4;
				int dlen = scanhex(Xstring
				.range(sbuf, pos, XMixed.New(pos + 3)));
				pos += 4;
				String data = Xstring
				.range(sbuf, pos, XMixed.New(pos + dlen - 1));
				pos += dlen;
				Xpdb.insert(db, recno, data);
				inserts++;
			} else if (cmd.compareTo("D") == 0) {
				int recno = scanhex(Xstring
				.range(sbuf, pos, XMixed.New(pos + 3)));
				pos += 4;
				// Moves the server index by the inserts and deletes already applied; after 2
				// inserts and 1 delete, index 5 becomes 6.
				recno = recno + inserts - deletes;
				Xpdb.delete(db, recno);
				deletes++;
			} else {
				if (cmd.compareTo("W") != 0)
					break;
				int recno = scanhex(Xstring
				.range(sbuf, pos, XMixed.New(pos + 3)));
				pos += 4;
				int dlen = scanhex(Xstring
				.range(sbuf, pos, XMixed.New(pos + 3)));
				pos += 4;
				String data = Xstring
				.range(sbuf, pos, XMixed.New(pos + dlen - 1));
				pos += dlen;
				Xpdb.write(db, recno, data);
			}
		} while (true);

		if (cmd.compareTo(".") == 0)
		{
		}
		// Drain the sync iterator so pending changes are marked as synced
		XMixed sync = Xpdb.sync_open(db);
		int next = Xpdb.sync_next(sync);
		while (next < Integer.MAX_VALUE) {
			next = Xpdb.sync_next(sync);
		}
		// The new version is stored only after the whole reply is applied and the change list is
		// drained.
		_ext.setsync(db, XMixed.New(ver));
		resetSyncFile(db, dbname);
		lastSyncDate = XMixed.New(X.clock_format(X.clock_seconds(), "-format",
										"%x %X"));
		saveConfig();
	}

	XListListMixed getSplitList() {
		XListListMixed rc = new XListListMixed();
		rc = getCommentaryList();
		// The version list is loaded once and then reused.
		if (version_list.size() == 0)
			version_list = _ext.bible_list(
					XMixed.New(searchPath)).asListMixed();
		for (int i = 0; i < version_list.size(); i++) {
			XMixed trans = version_list.element(i);
			// The current version is left out, except "KJV+S", which is always listed.
			if ((!trans.equals(bible_version)) || (trans.equals("KJV+S")))
				rc.addElement(X.chain(trans, X.chain(XMixed
											.New("bible"), new XListMixed(2))));
		}

		return rc;
	}

	private void init4() {
		liteVersion = 0; 
	}

	private void init5() {
	}
}
