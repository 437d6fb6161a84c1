package com.telsabex.acrobiblekjv;

import com.telsabex.xacute.X;
import com.telsabex.xacute.XApp;
import com.telsabex.xacute.XArrayInt;
import com.telsabex.xacute.XArrayMixed;
import com.telsabex.xacute.XContinuation;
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

public final class acrobiblekjv extends XApp
{
	// Fields and tables -------------------------------------------------------

	XListString	searchresults;		// List of search references found
	XListString	searchContext;		// Context text for each search result
	XListString	searchPath;			// List of paths to search for Bibles

	XListListMixed	chapterNotes;	// Notes for current chapter

	String			cardacropath;		// Path for aids on the memory card

	int		search_exact;		// Exact word search flag (0/1)
	int		search_headings;	// Search headings flag (0/1)
	int		OT_search_todo;		// True if the Old Testament is still to be searched

	String	keywords;			// Words being searched for

	XMixed	fontNo;				// Chosen font number
	int		fontLeading;		// Line spacing

	int		haveViewData;		// If current references valid for "view"

	String	programTitle;		// The long name of the app
	String	market;				// Market code passed to the help page
	String	server;				// Server-side app address
	String	downloadsDbFilename; // DB filename for downloaded bibles and aids
	String	acropath;			// Path for downloaded aids
	XArrayInt	colorTable;		// Colour table for highlighting
	XListString	readingsList;	// References of the current reading plan

	XListString	booklist;		// Names of the books, indexed by book number

	XMixed	theBook;			// The current book no
	XMixed	theChapter;			// The current chapter no
	XMixed	theVerse;			// The current verse no
	XMixed	theScroll;			// The level to scroll to in a view request

	XArrayMixed	aidCache;		// Retains aid file info for speed
	Namespaces.annotations  annotations;		// Chapter annotations database contents

	XListMixed		version_list;	// Cached list of Bibles found on search path

	XListListMixed	history;				// List of recent history

	public XExt	_ext;					// Native extension for Bible data and search

	// Opens the first reference of the current reading, either directly at the
	// verse or by switching to the "view" state.

	String continueReading(int start) throws XContinuation
	{
		String currentReading = readingsList.element(0);
		XListMixed parts = parseRef(XMixed.New(currentReading));
		// parseRef gives an empty list for an invalid reference; otherwise book, chapter and
		// verse.
		if ( parts.size() == 0 )
		{
			Xdialog.std(this, "Error", "The current reading contains an invalid reference: " + currentReading + ".",
					"o", "o");
		}
		else
		{
			XMixed book = parts.element(0);
			XMixed chap = parts.element(1);
			XMixed verse = parts.element(2);
			addHistory(book, chap, verse);
			if ( start != 0 )
			{
				openToVerse(book, chap, verse);
			}
			else
			{
				theBook = book;
				theChapter = chap;
				theVerse = verse;
				// Scroll 0 and haveViewData 0 make "view" reload from the new book, chapter and
				// verse.
				theScroll = XMixed.New(0);
				haveViewData = 0;
				go_to("view");
			}
		}
		return "";
	}

	// Collects up to max search hits; once the first pass runs dry the
	// Old Testament search is started if still pending.

	void do_search(int max)
	{
		XListString results = new XListString(0);
		XListString context = new XListString(0);
		int count = 0;
		int cont = 1;
		while ( cont != 0 )
		{
			XMixed res = _ext.verse_search();
			// When the first pass returns nothing and the Old Testament is still pending, the
			// search restarts once and the flag is cleared.
			if ( OT_search_todo != 0 && res.asListString().size() == 0 )
			{
				_ext.start_verse_search(XMixed.New(keywords), XMixed.New(0), XMixed.New(-1), XMixed.New(search_exact),
						XMixed.New(search_headings));
				res = _ext.verse_search();
				OT_search_todo = 0;
			}
			// A hit has four fields: book index, chapter, verse and a context list whose first
			// item is kept.
			if ( res.asListString().size() == 4 )
			{
				String ref = booklist.element(res.asListMixed().element(0).asInt())
						+ " " + res.asListMixed().element(1).asString() + ":"
						+ res.asListMixed().element(2).asString();
				results.addElement(ref);
				context.addElement(res.asListMixed().element(3).asListMixed().element(0).asString());
				// A hit is stored before the count is checked, so a max of 0 or 1 still yields one
				// hit when any exists.
				cont = X.isTrue(++count < max);
				continue;
			}
			cont = 0;
		}
		// Both lists are replaced together, so their indexes stay paired.
		searchContext = context;
		searchresults = results;
		trace("::searchresults");
	}

	// Moves the address to the front of the history, keeping at most 25 entries.

	void addHistory(XMixed theBook, XMixed chapter, XMixed verse)
	{
		XListMixed address = X.chain(verse, X.chain(chapter, X.chain(theBook, new XListMixed(3))));
		int isInList = history.search(address.asString());
		if ( isInList >= 0 )
		{
			// An address already in the list is removed here and reinserted at the front, so it
			// never appears twice.
			history.modify(isInList, isInList, new XListListMixed(0));
		}
		else if ( history.size() >= 25 )
		{
			// Keeps 24 entries so the insert below makes at most 25.
			history.trim(0, 23);
		}
		history.modify(0, -1, X.chain(address, new XListListMixed(1)));
	}

	// Reloads each chapter note from the annotations database, appending its record number.

	XListListMixed rebuildChapterNotes()
	{
		XListListMixed ret = new XListListMixed(0);
		for ( int i = 0; i < chapterNotes.size(); i++ )
		{
			XMixed recno = chapterNotes.element(i).end();
			XListMixed rec = Xpdb.unpack(annotations.Db, recno.asInt(), "iiuuvvv");
			// The record number goes back on the end, where the next rebuild reads it.
			rec.addElement(recno);
			ret.addElement(rec);
		}
		return ret;
	}

	void buildColorTable()
	{
		colorTable.set("gold", 18);
		colorTable.set("green", 19);
		colorTable.set("blue", 20);
		colorTable.set("pink", 21);
		colorTable.set("gray", 22);
		colorTable.set("yellow", 23);
	}

	// Sums the size field of each file record, which start at index 2.

	int calcDownloadKb(XMixed rec)
	{
		int n = rec.asListString().size();
		int kb = 0;
		// Fields 0 and 1 are not file records; file records with fewer than 3 fields add nothing.
		for ( int i = 2; i < n; i++ )
		{
			XMixed filerec = rec.asListMixed().element(i);
			if ( filerec.asListString().size() >= 3 )
			{
				kb += filerec.asListMixed().element(2).asInt();
			}
		}
		return kb;
	}

	XListListMixed getDownloadList()
	{
		XListListMixed downloaded = new XListListMixed(0);
		XMixed DB = Xpdb.open(downloadsDbFilename, "r");
		// An open that fails returns 0, giving an empty list.
		if ( !DB.equals(0) )
		{
			int n = Xpdb.count(DB);
			for ( int i = 0; i < n; i++ )
			{
				downloaded.addElement(Xpdb.unpack(DB, i, "uvvu"));
			}
			Xpdb.close(DB);
		}
		return downloaded;
	}

	// Removes the files of the named download and its record; returns an error
	// message, or "" on success.

	String deleteDownload(XMixed title)
	{
		XListMixed rec = new XListMixed();
		XMixed DB = Xpdb.open(downloadsDbFilename, "rw");
		int n = Xpdb.count(DB);
		int i;
		for ( i = 0; i < n; i++ )
		{
			rec = Xpdb.unpack(DB, i, "uvvu");
			if ( rec.element(1).equals(title) )
			{
				break;
			}
		}
		// The search loop leaves i == n when no record's title matched.
		if ( i != n )
		{
			int recno = i;
			XMixed files = rec.element(2);
			n = files.asListString().size();
			int left = 0;
			for ( i = 0; i < n; i++ )
			{
				String filename = files.asListMixed().element(i).asString();
				if ( X.file_exists(filename) )
				{
					X.file_delete(filename);
					// Only files that still exist after the delete count as left; missing ones
					// count as removed.
					if ( X.file_exists(filename) )
					{
						left++;
					}
				}
			}
			// The record is deleted even when some files could not be removed.
			Xpdb.delete(DB, recno);
			Xpdb.close(DB);
			// The first branch covers left < n: 0 means every file went or was never there, more
			// means some stayed; left == n means none could be removed.
			return left < n ? left > 0 ? "Failed to remove all files" : ""
					: "Failed to remove " + rec.element(1).asString();
		}
		// Only the not-found path reaches here; the found path has already closed DB.
		if ( !DB.equals(0) )
		{
			Xpdb.close(DB);
		}
		return "Error locating download";
	}

	void userDeleteDownload(XMixed title) throws XContinuation
	{
		// The busy status is shown only while the delete runs; an empty message means success.
		Xgui.status(this, 1);
		String errmsg = deleteDownload(title);
		Xgui.status(this, 0);
		if ( Xstring.length(errmsg) > 0 )
		{
			Xdialog.std(this, "Error", errmsg, "o", "o");
		}
	}

	// Records a finished download and refreshes the list of installed Bibles.

	void registerDownload(XMixed rec, XListString filelist)
	{
		XMixed DB = Xpdb.open(downloadsDbFilename, "rw");
		if ( !DB.equals(0) )
		{
			String title = rec.asListMixed().element(0).asString();
			String ver = rec.asListMixed().element(1).asString();
			int kb = calcDownloadKb(rec);
			Xpdb.insert(DB, Integer.MAX_VALUE,
					Xpdb.pack(X.chain(XMixed.New(kb),
					X.chain(XMixed.New(filelist),
					X.chain(XMixed.New(title), X.chain(XMixed.New(ver), new XListMixed(4))))), "uvvu"));
			Xpdb.close(DB);
		}
		// The Bible list is refreshed even when the database could not be opened.
		version_list = _ext.bible_list(XMixed.New(searchPath)).asListMixed();
	}

	// Finds the download record whose file list holds the given file; empty if none.

	XListMixed getDownloadByFile(XMixed DB, String filename)
	{
		// DB is an open handle owned by the caller, which closes it; 0 means no database and gives
		// an empty result.
		if ( !DB.equals(0) )
		{
			int n = Xpdb.count(DB);
			for ( int i = 0; i < n; i++ )
			{
				XListMixed rec = Xpdb.unpack(DB, i, "uvvu");
				if ( rec.element(2).asListString().search(filename) >= 0 )
				{
					return rec;
				}
			}
		}
		return new XListMixed(0);
	}

	// Reads the first line of an aid file into {kind title path}, taking the
	// title from the downloads database when the file has none; results are cached.

	XMixed getAidRec(XMixed DB, String full)
	{
		XMixed fd = XMixed.New(0);
		String id = X.file_tail(full);
		XMixed mixed;
		// Entries are keyed by file name only, so same-named files on acropath and cardacropath
		// share one entry.
		if ( aidCache.exists(id) != 0 )
		{
			mixed = aidCache.get(id);
		}
		else
		{
			try
			{
				fd = X.open(full, "r");
				// Clears any earlier error so the check below reflects only this open.
				setError(null);
			}
			catch ( XTclException e )
			{
				setError(e.getMessage());
			}
			if ( getError() == null )
			{
				XMixed line = XMixed.New(X.gets(fd).trim());
				X.close(fd);
				XListMixed data;
				// A first line with two or more words gives kind then title; a single word is the
				// kind, and the title falls back to the file name.
				if ( line.asListString().size() > 1 )
				{
					data = X.chain(XMixed.New(full),
							X.chain(line.asListMixed().element(1),
							X.chain(line.asListMixed().element(0), new XListMixed(3))));
				}
				else
				{
					data = X.chain(XMixed.New(full),
							X.chain(XMixed.New(id), X.chain(line.asListMixed().element(0), new XListMixed(3))));
					if ( !DB.equals(0) )
					{
						XListMixed rec = getDownloadByFile(DB, full);
						if ( rec.size() > 0 )
						{
							// Replaces the file-name title with the title from the download record
							// holding this file.
							data.modify(1, 1, X.chain(rec.element(1), new XListMixed(1)));
						}
					}
				}
				aidCache.set(id, XMixed.New(data));
				mixed = XMixed.New(data);
			}
			else
			{
				// A failed open returns an empty list and is not cached, so a later call tries the
				// file again.
				mixed = XMixed.New(new XListString(0));
			}
		}
		return mixed;
	}

	// Lists the aid records of the given kind found on the aid paths.

	XListListMixed aidsByKind(String kind)
	{
		XListString files = X.glob(acropath + "*.aid");
		files.addList(X.glob(acropath + "*.inf"));
		// An empty cardacropath means there is no card path to scan.
		if ( cardacropath.compareTo("") != 0 )
		{
			files.addList(X.glob(cardacropath + "*.aid"));
			files.addList(X.glob(cardacropath + "*.inf"));
		}
		XMixed DB = Xpdb.open(downloadsDbFilename, "r");
		XListListMixed ret = new XListListMixed(0);
		int l = files.size();
		for ( int i = 0; i < l; i++ )
		{
			String full = files.element(i);
			XListMixed rec = getAidRec(DB, full).asListMixed();
			if ( rec.element(0).equals(kind) )
			{
				ret.addElement(rec);
			}
		}
		if ( !DB.equals(0) )
		{
			Xpdb.close(DB);
		}
		return ret;
	}

	void applyFontSettings()
	{
		// A negative font number falls back to font 0.
		if ( fontNo.asInt() >= 0 )
		{
			Xgui.font_set(this, fontNo.asInt());
		}
		else
		{
			Xgui.font_set(this, 0);
		}
		Xgui.font_leading(this, fontLeading);
	}

	int openHelpPage()
	{
		String url = server + "/cgi-bin/guide?ver=";
		// Version and title are escaped; market and the OS name are added as they are.
		url = url + escapeURL(XMixed.New(versionAsNumber()));
		url = url + "&mkt=" + market + "&pl=" + Xos.name() + "&ed=";
		return Xos.open(url + escapeURL(XMixed.New(programTitle)));
	}
}
