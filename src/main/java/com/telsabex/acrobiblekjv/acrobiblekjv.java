package com.telsabex.acrobiblekjv;

import com.telsabex.xacute.X;
import com.telsabex.xacute.XApp;
import com.telsabex.xacute.XArrayInt;
import com.telsabex.xacute.XArrayListMixed;
import com.telsabex.xacute.XArrayMixed;
import com.telsabex.xacute.XArrayString;
import com.telsabex.xacute.XContinuation;
import com.telsabex.xacute.XListInt;
import com.telsabex.xacute.XListListMixed;
import com.telsabex.xacute.XListMixed;
import com.telsabex.xacute.XListString;
import com.telsabex.xacute.XMixed;
import com.telsabex.xacute.Xdialog;
import com.telsabex.xacute.Xgui;
import com.telsabex.xacute.Xos;
import com.telsabex.xacute.Xpdb;
import com.telsabex.xacute.Xstore;
import com.telsabex.xacute.Xstring;

public final class acrobiblekjv extends XApp {

	/*
	 * Saved state for resuming mainDispatch (continuation)
	 */
	private static final class XProcContext_mainDispatch
		extends XContinuation.Context
	{
		XListListMixed refunds;
	}

	int OT_search_todo;
	public XExt _ext;
	Namespaces _ns;
	String acropath;
	XListMixed activeAid;
	XArrayMixed aidCache;
	XListMixed annotationEditRec;
	XMixed annotationRecNo;
	XListMixed annotationSearchPageList;

	/** Annotations on the current Bible translation */
	Namespaces.annotations annotations;

	int articleLevel;
	XListInt articleParents;
	int articleSec;
	String backgroundImg;
	XListString batchDownloaded;
	String batchPath;
	int batchProgress;
	XListMixed bibleContext;
	String bibleReturn;
	String bibleTitleColor;
	String bible_version;
	XListListMixed bookgrid;
	XListInt booklength;
	XListString booklist;
	XListMixed bookmarks;
	XListMixed bookref;
	XMixed bundleFiles;
	int bundleVersion;
	String cardacropath;
	XListString cats;
	int chapterNoteNo;
	XListListMixed chapterNotes;
	int closeNb;
	Namespaces.cloud cloud;
	XMixed colorForRange;
	XListString colorNames;
	XArrayInt colorTable;
	XListListMixed commentaries;
	int commentaryExpand;
	int commentaryFormat;
	int commentaryNoteNo;
	XListListMixed commentaryNotes;
	XMixed commentaryTitle;
	int coverart;
	XMixed currentBody;
	XMixed currentBookmark;
	int currentNote;
	String currentNotebook;
	XMixed devotionEntry;
	XMixed devotionTitle;
	String devotional;
	XListListMixed dictionaries;
	Namespaces.dig dig;
	XListString displayName;
	String downloadsDbFilename;
	String editReturnPage;
	int expandNotes;
	XListInt firstChapterNo;
	int firstView;
	int fontLeading;
	XListString fontList;
	XMixed fontNo;
	int gridRow;
	int gridY;
	String groupColor;
	XMixed haveOT;
	int haveStore;
	int haveViewData;
	XListListMixed history;
	String homePage;
	XListMixed htmlStack;
	int httpRetrying;
	XMixed ibiblespace;
	int inFootnote;
	XMixed inappItem;
	int indexElement;
	int inlineNotes;
	int isTrackball;
	Namespaces.json json;
	int keepList;
	XListMixed keymap1;
	XListMixed keymap2;
	String keywords;
	int lastAnnotation;
	XMixed lastHighlightColor;
	XMixed lastSyncDate;
	XMixed lastVer;
	String lbrace;
	int liteVersion;
	XListString lowercase_books;
	String market;
	XListMixed memorySettings;
	String msgboxMessage;
	String multiPartBoundary;
	String navPage;
	int navStyle;

	/** Notebook database */
	XMixed nbFile;

	XListMixed nbSearchInfo;
	int networkConn;
	XMixed networkInfo;
	String newTitle;
	int newsearch;
	String newtorkInfo;
	int noteMarkers;
	String notebookBack;
	String notebookFilter;
	String notebookView;
	XMixed ok;
	String osSignalName;
	String osSignalValue;
	int overlayVersebar;
	String pageColor;
	String pagestate;
	int paragraphMode;
	XListMixed pendingSync;
	Namespaces.preview preview;
	String programDirName;
	String programTitle;
	String programVersion;
	XListMixed rangeToTag;
	String rbrace;
	XMixed readingPlan;
	XMixed readingPlanMode;
	int readingPlanTotal;
	XListMixed readingPrefs;
	XListString readingsList;
	int redLetter;
	int refundCheck;
	int reportPage;
	int reverseText;
	XMixed rights;
	String rightsReturnPage;
	int rowBaseline;
	int rowFont;
	int rowHeight;
	int runningNoteNo;
	int runningNoteUid;
	int searchBook;
	XListString searchContext;
	int searchMore;
	String searchPage;
	XListString searchPath;
	int searchReady;
	String searchResultsPage;
	XListMixed searchTagIndex;
	int search_NT;
	int search_OT;
	int search_exact;
	int search_headings;
	XListString searchresults;
	String server;
	String settingsName;
	Namespaces.share share;
	int sharingTags;

	/** the skuID of this app */
	String skuId;

	String sserver;
	XArrayListMixed subtopic;
	XArrayString svgAlpha;
	XArrayListMixed svgAlphaClr;
	XArrayInt svgAlphaWidth;
	XListMixed syncDeletes;
	XListInt syncInserts;
	String syncMode;
	int tablet;
	int tabletHomeEnable;
	int tagMarkers;
	XListMixed tagsForRange;
	int tagsPerPage;
	XMixed tagspaceObjectId;
	int tagtdb;
	String temppath;
	XMixed theBook;
	String theCategory;
	XMixed theChapter;
	XListListMixed theLinks;
	int theMap;
	String theMsg;
	String theRtf;
	XMixed theScroll;
	XMixed theSrc;
	String theTitle;
	XMixed theTopic;
	String theURL;
	XMixed theVerse;
	String thetopic;
	Namespaces.toc toc;
	XArrayListMixed topic;
	int touchscreen;
	XListString used;
	XMixed verseEnd;
	int verseStart;
	Namespaces.versebar versebar;
	int versebarAlways;
	int versebarAways;
	int versebarDelay;
	int versebarEnabled;
	XListMixed version_list;
	int viewActive;
	XMixed viewData;
	XMixed viewNo;
	int viewOpen;
	Namespaces.wiki wiki;
	int wikiRefCancel;
	String wikiRefReturn;
	XArrayListMixed wordTree;
	Namespaces.xcatalog xcatalog;

	private void init0()
	{
	}
	
	private void init1() {
		server = "http://www.studyserver.example";
		sserver = "https://www.studyserver.example";
		programTitle = "Study Bible";
		programDirName = "AcroBible";
		programVersion = "5.3";
		settingsName = "kjv-settings";
		pageColor = "#000000";
		groupColor = "#ffffff";
		bibleTitleColor = "#702c00";
		skuId = "acrobiblekjv";
		market = "google";

		touchscreen = 0;
		tablet = 0;

		bundleVersion = 0;
		bundleFiles = XMixed.New("");

		coverart = 1;
		navStyle = 1;
		redLetter = 1;

		commentaryExpand = 0;

		// The store is enabled only when a sku id is set.
		if (Xstring.length(skuId) > 0)
			haveStore = 1;
		else
			haveStore = 0;
	}
	
	private void init2() {
		// Replaces the touchscreen and navStyle values set in init1, so whichever of the two runs
		// later wins.
		touchscreen = 1;
		navStyle = 0;	
	}

	/*
	 * A tablet has at least 600 pixels each way and is at least
	 * 5.2 inches wide or tall.
	 */
	int detectTablet() {
		int result, width, height, dpi;

		result = 0;
		width = Xgui.xres(this);
		height = Xgui.yres(this);
		if (width >= 600 && height >= 600) {
			dpi = Xgui.xdpi(this);
			// width * 10 / dpi is the size in tenths of an inch, using integer division. For
			// example, 1200 px at 213 dpi gives 56, which qualifies, while 800 px at 160 dpi gives
			// 50, which does not. The dpi > 0 test prevents division by zero.
			if (dpi > 0 && width * 10 / dpi >= 52) {
				result = 1;
			} else {
				// The height is tried only when the width test fails, so either dimension can
				// qualify.
				dpi = Xgui.ydpi(this);
				if (dpi > 0 && height * 10 / dpi >= 52)
					result = 1;
			}
		}
		return result;
	}
	
	private void init3() {

		// Only on Android is the screen measured. Elsewhere tablet keeps its earlier value.
		if (Xos.name().compareTo("android") == 0) {
			tablet = detectTablet();
		}
	
	}

	/*
	 * Main dispatch routine: processes any pending store refunds, then
	 * navigates to the 'target' page.  When a blocking call suspends it,
	 * its state is saved in the continuation and it resumes from there.
	 */
	void mainDispatch(String target, XContinuation ctx)
		throws XContinuation
	{
		XProcContext_mainDispatch cctx;
		XListListMixed refunds;
		int cidx;
		int ran;

		// A null ctx means a fresh call. On resume, this frame's saved context is popped, and its
		// state tells the method which steps already finished.
		cctx = ctx==null ? null : (XProcContext_mainDispatch)ctx.popContext();
		cidx = cctx==null ? 0 : cctx.state;
		// Refunds come back from the saved context, so the notice after a resume reports the same
		// count without checking the store again.
		refunds = cctx==null ? new XListListMixed() : cctx.refunds;
		ran = 0;

		try {
			if ((cidx > 0 || refundCheck != 0) && (cidx > 0 || Xstore.ready(this) != 0)) {
				if (cidx <= 0)
					refunds = xcatalog.checkRefunds();
				if (cidx > 0 || refunds.size() > 0) {
					if (cidx <= 0) {
						Xgui.status(this,3);
						xcatalog.processRefunds(refunds);
						Xgui.status(this,0);
					}
					// The "Please restart" notice and exit happen only when ok equals 0. Resuming
					// with state 1 skips the notice, which has already been shown, and goes
					// straight to the exit.
					if (cidx <= 1 && (cidx > 0 || ok.equals(0))) {
						if (cidx < 1)
							Xdialog.std(this, "Store Notice", String.valueOf(X.rep(refunds.size())) + " purchases refunded.  Please restart.", "o", "o");
						X.exit();
					} else {
						ran = 1;
						if (cidx < 2)
							Xdialog.std(this, "Store Notice", String.valueOf(X.rep(refunds.size())) + " purchases refunded.", "o", "o");
					}
				}
				ran = 2;
				refundCheck = 0;
			}

			ran = 2;
			page_navigate(X.makeJavaId(target));
			return;
		} catch (XContinuation xc) {
			XProcContext_mainDispatch saved = new XProcContext_mainDispatch();
			saved.refunds = refunds;
			// The state saved is ran + 1. A resume skips every step up to the one that suspended.
			// For example, suspending inside page_navigate (ran 2) resumes with state 3, which
			// passes the refund block without redoing it.
			xc.pushContext(saved, ran + 1);
			throw xc;
		}
	}

	int findByUid(XMixed db, int uid, int prevRecNo) {
		int i, c;

		c = Xpdb.count(db);
		// Fast path: the previous record number is kept when it still holds this uid. Otherwise
		// every record is scanned.
		if(prevRecNo >= c || Xpdb.record_uid(db, prevRecNo) != uid) {
			for(i = 0; i < c; i++) {
				if(Xpdb.record_uid(db, i) == uid) {
					prevRecNo = i;
					break;
				}
			}

			// i reaches c only when no record matched, including an empty database, and then the
			// result is -1.
			if(i == c)
				prevRecNo = -1;
		}

		return prevRecNo;
	}

	XListString getNotebookFileList() {
		XListString files, noteBooks, fname2;
		int l, i;
		String fname;

		files = X.glob(acropath + "*-nb.db");

		if (cardacropath.compareTo("") != 0) {
			fname2 = X.glob(cardacropath + "*-nb.db");
			files.addList(fname2);
		}

		noteBooks = new XListString(0);
		l = files.size();
		for (i = 0; i < l; i++) {
			fname = X.file_tail(files.element(i));
			fname = X.file_rootname(fname);
			// Drops the "-nb" suffix. For example, "Notes-nb.db" gives root "Notes-nb", and the
			// range 0..end-3 gives "Notes".
			fname = Xstring.range(fname, 0, XMixed.New("end-3"));
			noteBooks.addElement(fname);
		}

		return noteBooks;
	}

	void deleteNotebookHeader() {
		XMixed sydb;
		int i, n;

		sydb = Xpdb.open(X.file_rootname(currentNotebook) + ".syd", "rw");
		i = 0;
		n = Xpdb.count(nbFile);

		// At most the five header records are removed.
		if (n > 5) {
			n = 5;
		}

		// Always deletes record 0, because later records shift down. The .syd file loses the same
		// records so its entries stay aligned with the notebook's.
		while (i < n) {
			Xpdb.delete(sydb, 0);
			Xpdb.delete(nbFile, 0);
			i += 1;
		}

		Xpdb.close(sydb);
	}

	String openNotebook(String label) {
		XListString nbFiles;
		int m;

		if (label.compareTo("") == 0) {
			// With no label and no existing notebook file, the first notebook found is used, or
			// else a default file is created. The choice is saved to the config.
			if (!X.file_isfile(currentNotebook)) {
				nbFiles = X.glob(acropath + "*-nb.db");
				if (nbFiles.size() > 0)
					currentNotebook = nbFiles.element(0);
				else
					currentNotebook = acropath + "Notes-nb.db";
				saveConfig();
			}
			label = "Notebook";
		}

		nbFile = Xpdb.open(currentNotebook, "rw");
		if (nbFile.equals(0)) {
			go_to("loadError");
		} else {
			m = Xpdb.count(nbFile);
			// A new, empty notebook gets five header records. The first holds the label, the next
			// holds four zeros, then one holding 1, then two empty records. User entries start at
			// record 5.
			if (m == 0) {
				Xpdb.insert(nbFile, Integer.MAX_VALUE,
						Xpdb.pack(X.chain(XMixed.New(""),
						X.chain(XMixed.New(label), X.chain(XMixed.New(""), X.chain(XMixed.New(1), new XListMixed(4))))),
						"uvvv"));

				Xpdb.insert(nbFile, Integer.MAX_VALUE,
						Xpdb.pack(X.chain(XMixed.New(0),
						X.chain(XMixed.New(0), X.chain(XMixed.New(0), X.chain(XMixed.New(0), new XListMixed(4))))),
						"vvvv"));

				Xpdb.insert(nbFile, Integer.MAX_VALUE, Xpdb.pack(X.chain(XMixed.New(1), new XListMixed(1)), "v"));

				Xpdb.insert(nbFile, Integer.MAX_VALUE, "");
				Xpdb.insert(nbFile, Integer.MAX_VALUE, "");

				// The .syd file is rebuilt with one entry per notebook record, headers included.
				resetSyncFile(nbFile, XMixed.New(currentNotebook));
			}

		}

		return "";
	}

	void visitNotebook(int try_local) {
		Xgui.status(this,1);
		openNotebook("");
		Xgui.status(this,0);

		notebookFilter = "";
		// When opening fails, openNotebook has already sent the user to the load error page, so
		// nothing more happens here.
		if (!nbFile.equals(0)) {
			if (try_local != 0) {
				page_navigate("browseNotebook");
			} else {
				go_to("browseNotebook");
			}
		}
	}


	XListInt searchNotebook(XListMixed data) {
		XListInt nbSearchResults;
		XListMixed tmpData;
		XMixed searchTerms;
		XMixed searchTitle;
		XMixed searchTags;
		XMixed searchBody;
		String tmpString;
		String result;
		int m, i, j, n, found;

		searchTerms = data.element(0);
		searchTitle = data.element(1);
		searchTags = data.element(2);
		searchBody = data.element(3);

		nbSearchResults = new XListInt(0);
		m = Xpdb.count(nbFile);
		n = searchTerms.asListString().size();

		// Records 0 to 4 are headers and are never searched.
		j = 5;
		while (j<m) {
			i = 0;
			tmpData = Xpdb.unpack(nbFile,j,"vvv");

			// Every term must match (AND), but any of the selected fields can supply the match
			// (OR). Fields are lowercased and terms are not, so terms need to be lowercase to
			// match. Tags must equal a term exactly, while title and body match substrings.
			while (i<n) {
				result = searchTerms.asListMixed().element(i).asString();
				found = 0;

				if (searchTitle.asBool()) {
					tmpString = tmpData.element(0).asString().toLowerCase();
					if (tmpString.indexOf(result) >= 0) {
						found = 1;
					}
				}
				if (searchTags.asBool()) {
					tmpString = tmpData.element(1).asString().toLowerCase();
					if (XListString.New(tmpString).search(result) >= 0)
						found = 1;
				}
				if (searchBody.asBool()) {
					tmpString = tmpData.element(2).asString().toLowerCase();
					if (tmpString.indexOf(result) >= 0) {
						found = 1;
					}
				}

				if (found == 0) {
					break;
				}
				i++;
			}

			// With an empty term list, i equals n at once, so every entry matches.
			if (i == n) {
				nbSearchResults.addElement(j);
			}

			j++;
		}

		return nbSearchResults;
	}

	void deleteSyncd() {
		annotations.deleteFiles();

		if (Xstring.length(currentNotebook) > 0) {
			X.file_delete(currentNotebook);
			X.file_delete(X.file_rootname(currentNotebook) + ".syd");
		}

		lastSyncDate = XMixed.New("");
		saveConfig();
	}

	void resetSyncFile(XMixed nbFile, XMixed thisFile) {
		XMixed sydb;
		int i, n;

		sydb = Xpdb.open(X.file_rootname(thisFile.asString())+".syd", "w");
		n = Xpdb.count(nbFile);

		for(i = 0; i < n; i++) {
			// Entry i stores i, mapping each notebook record to its own index.
			Xpdb.insert(sydb, Integer.MAX_VALUE, Xpdb.pack(X.chain(XMixed.New(i), new XListMixed(1)), "i"));
		}
		Xpdb.close(sydb);
	}

	void splitColorAndTags() {
		XListString colorList;
		int i;

		// link range with color/tag from annotationEditRec
		colorList = X.chain(
						"yellow",
				X.chain( "gray",
				X.chain( "pink",
				X.chain( "blue",
				X.chain( "green",
				X.chain( "gold",
				X.chain( "none",
						new XListString(7)
					))))))
				);

		colorForRange = XMixed.New("none");
		tagsForRange = annotationEditRec.element(4).asListMixed();

		i = 0;
		while(i<tagsForRange.size()) {
			if (colorList.search(tagsForRange.element(i).asString()) >= 0) {
				colorForRange = tagsForRange.element(i);
				// This removes element i, so i is not advanced. If several colors are present, the
				// last one wins, and "none" counts as a color.
				tagsForRange.modify(i,i,new XListMixed(0));
			} else {
				i += 1;
			}
		}
	}

	/*
	 * Collects the tags of all annotations stored for the given chapter.
	 */
	XListString tagsForChapter(XMixed chapNo)
	{
		XListString dict;
		XListMixed entry;
		int i, count;

		dict = new XListString(0);

		count = Xpdb.count(annotations.Db);
		if(count > 0) {
			// Integer.MAX_VALUE means there are no records for this chapter.
			i = Xpdb.search(annotations.Db, chapNo.asInt(), "i");

			if(i != Integer.MAX_VALUE) {
				// The loop stops at the first record of another chapter, so it relies on a
				// chapter's records being contiguous from the found index.
				for(; i < count; i++) {
					entry = Xpdb.unpack(annotations.Db, i, "iiuuv");
					if(!entry.element(0).equals(chapNo))
						break;
					dict = set_union(dict, entry.element(4));
				}
			}
		}

		return dict;
	}
	
}
