/*
 * Drives a Bible study app on the xacute runtime. realizeApp creates the native extension and the
 * namespace objects, gives every list field an empty list, then runs init0 to init9 in order;
 * init9 sets defaults, finds the storage folders, unpacks bundled files, loads settings and
 * history and picks the entry page. The remaining methods serve the pages through shared fields
 * such as theBook, theChapter, theVerse, nbFile and annotations: they open verses and references,
 * read commentaries and dictionaries, manage notebooks and downloads, and save settings, state,
 * history and bookmarks as text files under acropath or temppath. Notebook and annotation sync
 * writes a multipart request from each database and its .syd record map, and finishSync replays
 * the server's reply into the database. Methods that show blocking dialogs take an XContinuation:
 * when a dialog suspends them they push their progress number and their locals, and the next call
 * pops that context and skips the steps already done.
 */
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
import com.telsabex.xacute.XPage;
import com.telsabex.xacute.XTclException;
import com.telsabex.xacute.Xdialog;
import com.telsabex.xacute.Xgui;
import com.telsabex.xacute.Xos;
import com.telsabex.xacute.Xpdb;
import com.telsabex.xacute.Xstore;
import com.telsabex.xacute.Xstring;
import com.telsabex.xacute.Xurl;

/**
 * Throughout, X.chain(a, rest) appends a after the elements of rest, so a nested chain lists its
 * innermost value first. For example, extractRef chains verse, chapter, book and yields book at
 * index 0, which is the element formatNoteTitle reads as the book.
 */
public final class acrobiblekjv extends XApp {

	/*
	 * Saved state for resuming mainDispatch (continuation)
	 */
	private static final class XProcContext_mainDispatch
		extends XContinuation.Context
	{
		/**
		 * Refunds found before the suspension, kept so that a resumed call can still report their
		 * count without asking the store again.
		 */
		XListListMixed refunds;
	}

	// Fields and tables -------------------------------------------------------

	// True if the Old Testament is still to be searched
	int OT_search_todo;
	// Native extension for Bible data and search
	public XExt _ext;
	Namespaces _ns;
	// Path for downloaded aids
	String acropath;
	XListMixed activeAid;
	// Retains aid file info for speed
	XArrayMixed aidCache;
	/**
	 * Annotation record being edited; its element 4 is the tag list that splitColorAndTags divides
	 * into colorForRange and tagsForRange.
	 */
	XListMixed annotationEditRec;
	XMixed annotationRecNo;
	XListMixed annotationSearchPageList;

	/** Annotations on the current Bible translation */
	// Chapter annotations database contents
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
	/**
	 * Rows of book labels for the book grid, New Testament rows first. init9 uses longer labels on
	 * android and the compact ones elsewhere.
	 */
	XListListMixed bookgrid;
	//  length of a book (in chapters)
	XListInt booklength;
	// Names of the books, indexed by book number
	XListString booklist;
	/**
	 * Each entry is one line of bookmarks.txt read as a list with at least two elements.
	 */
	XListMixed bookmarks;
	XListMixed bookref;
	/**
	 * Bundle list passed to Xos.unpackage. init1 sets it empty, so init9 unpacks nothing unless
	 * the value changes.
	 */
	XMixed bundleFiles;
	int bundleVersion;
	// Path for aids on the memory card
	String cardacropath;
	/**
	 * Topic category names. init9 fills topic with each category's subtopics and fills subtopic
	 * with '{title} {book chapter verse...}' entries.
	 */
	XListString cats;
	int chapterNoteNo;
	// Notes for current chapter
	XListListMixed chapterNotes;
	int closeNb;
	Namespaces.cloud cloud;
	/**
	 * Highlight color split off the tag list by splitColorAndTags; it is 'none' when no color tag
	 * is present.
	 */
	XMixed colorForRange;
	/**
	 * Seventeen color names: entries 1 to 7 are bright, 9 to 15 are dark, and slots 0, 8 and 16
	 * are empty.
	 */
	XListString colorNames;
	// Colour table for highlighting
	XArrayInt colorTable;
	XListListMixed commentaries;
	int commentaryExpand;
	/**
	 * 0 when commentaryNotes holds [title, record] pairs read from a commentary database, 1 when
	 * it holds notes from the extension's commentary call. formatCommentary reads each entry
	 * according to this value.
	 */
	int commentaryFormat;
	int commentaryNoteNo;
	XListListMixed commentaryNotes;
	XMixed commentaryTitle;
	int coverart;
	XMixed currentBody;
	XMixed currentBookmark;
	int currentNote;
	/**
	 * Full path of the open notebook database; its .syd map shares the same root name.
	 */
	String currentNotebook;
	XMixed devotionEntry;
	XMixed devotionTitle;
	String devotional;
	/**
	 * Aid records [kind, title, path] of kind 'dictionary', as returned by aidsByKind.
	 */
	XListListMixed dictionaries;
	Namespaces.dig dig;
	/**
	 * Display names indexed by book number, New Testament first: 0 is Matthew and 27 is Genesis.
	 * On the 'brew' kind only the 27 New Testament names exist.
	 */
	XListString displayName;
	// DB filename for downloaded bibles and aids
	String downloadsDbFilename;
	String editReturnPage;
	int expandNotes;
	//  index of chapter 1
	XListInt firstChapterNo;
	int firstView;
	// Line spacing
	int fontLeading;
	/**
	 * Font descriptions from Xgui.font_info; the list index is the font number.
	 */
	XListString fontList;
	// Chosen font number
	XMixed fontNo;
	int gridRow;
	int gridY;
	String groupColor;
	/**
	 * Whether the loaded Bible has an Old Testament, as reported by the extension after a database
	 * opens.
	 */
	XMixed haveOT;
	int haveStore;
	// If current references valid for "view"
	int haveViewData;
	// List of recent history
	XListListMixed history;
	/**
	 * Either 'main' or 'tablet-main', chosen by applySettings. The restore code treats this page
	 * as the one that needs no restoring.
	 */
	String homePage;
	XListMixed htmlStack;
	// Don't give the user the option to enable WiFi for a second time
	int httpRetrying;
	XMixed ibiblespace;
	int inFootnote;
	XMixed inappItem;
	int indexElement;
	// Display notes inline flag (1 = yes, 0 = no)
	int inlineNotes;
	int isTrackball;
	Namespaces.json json;
	int keepList;
	/**
	 * Key letters looked up by remapKey: positions 0 to 9 give that digit, position 10 gives '*'
	 * and position 11 gives '#'. keymap2 holds the upper-case forms.
	 */
	XListMixed keymap1;
	XListMixed keymap2;
	// Words being searched for
	String keywords;
	int lastAnnotation;
	// Recently highlighted color
	XMixed lastHighlightColor;
	/**
	 * Local time of the last completed sync, or empty when none has completed.
	 */
	XMixed lastSyncDate;
	/**
	 * Last Bible version opened. It is saved in settings and reopened by initEntryState when a
	 * view is restored.
	 */
	XMixed lastVer;
	String lbrace;
	int liteVersion;
	//  prebuilt list
	XListString lowercase_books;
	// Market code passed to the help page
	String market;
	XListMixed memorySettings;
	String msgboxMessage;
	/**
	 * Boundary string that separates the parts of the sync upload.
	 */
	String multiPartBoundary;
	/**
	 * 'touch-book' when navStyle is 0 and 'readselect' otherwise, set by applySettings.
	 */
	String navPage;
	int navStyle;

	/** Notebook database */
	XMixed nbFile;

	XListMixed nbSearchInfo;
	// -1 to be set up, 1 BIS, 2 MDS, 3 Wi-Fi
	int networkConn;
	// Network interface is Mobile Data Service or Blackberry Internet Service?
	XMixed networkInfo;
	String newTitle;
	int newsearch;
	String newtorkInfo;
	// Display note markers flag (1 = yes, 0 = no)
	int noteMarkers;
	String notebookBack;
	String notebookFilter;
	String notebookView;
	/**
	 * Result of opening the Bible database, 0 until one opens. mainDispatch exits after refunds
	 * while it is still 0.
	 */
	XMixed ok;
	String osSignalName;
	String osSignalValue;
	int overlayVersebar;
	String pageColor;
	/**
	 * Page name written first in state.txt by saveAppState.
	 */
	String pagestate;
	// Display paragraph marks mode
	int paragraphMode;
	/**
	 * Sync job layout: index 1 is the database handle, 2 the file name, 3 the title, 4 the account
	 * and 5 is 1 for a sorted upload. Index 0 is not read.
	 */
	XListMixed pendingSync;
	Namespaces.preview preview;
	// Software sub-folder name
	String programDirName;
	// The long name of the app
	String programTitle;
	String programVersion;
	XListMixed rangeToTag;
	String rbrace;
	XMixed readingPlan;
	XMixed readingPlanMode;
	int readingPlanTotal;
	/**
	 * Reading plan preferences; init9 sets them to [0, 0, 'daily'].
	 */
	XListMixed readingPrefs;
	// References of the current reading plan
	XListString readingsList;
	// Red letter option enabled flag
	int redLetter;
	/**
	 * Nonzero while store refunds still need checking. It is copied from haveStore in init9 and
	 * cleared by mainDispatch once the check has run.
	 */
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
	// Context text for each search result
	XListString searchContext;
	int searchMore;
	String searchPage;
	// Data file search path, main folder first then card folder
	// List of paths to search for Bibles
	XListString searchPath;
	int searchReady;
	String searchResultsPage;
	XListMixed searchTagIndex;
	int search_NT;
	int search_OT;
	// Exact word search flag (0/1)
	int search_exact;
	// Search headings flag (0/1)
	int search_headings;
	// List of search references found
	XListString searchresults;
	// Server-side app address
	String server;
	// Settings file name
	String settingsName;
	Namespaces.share share;
	// 1 = Sharing tagged versions
	int sharingTags;

	/** the skuID of this app */
	String skuId;

	/**
	 * Secure server base used for the sync upload address.
	 */
	String sserver;
	/**
	 * Verse lists keyed by subtopic name; each entry is a '{title} {book chapter first [last]}'
	 * string.
	 */
	XArrayListMixed subtopic;
	/**
	 * SVG path for each letter of the book cloud, built in init6 from a 3 by 5 grid of 48-pixel
	 * squares.
	 */
	XArrayString svgAlpha;
	XArrayListMixed svgAlphaClr;
	/**
	 * Width of each letter path: 3 squares of 48 pixels, which is 144.
	 */
	XArrayInt svgAlphaWidth;
	/**
	 * Server record numbers sent as deletions, kept sorted. finishSync re-creates a placeholder
	 * record at each of them before it applies the reply.
	 */
	XListMixed syncDeletes;
	/**
	 * Local record numbers sent as inserts. finishSync removes these records before it applies the
	 * reply.
	 */
	XListInt syncInserts;
	/**
	 * Empty when idle, 'both' when syncAll started with annotations, and 'notebook' once that
	 * first part has completed.
	 */
	String syncMode;
	/**
	 * 1 when detectTablet found a large screen; detection only runs on android.
	 */
	int tablet;
	int tabletHomeEnable;
	// Display tag markers flag (1 = yes, 0 = no)
	int tagMarkers;
	/**
	 * Tags of the edited range with the color name removed, set by splitColorAndTags.
	 */
	XListMixed tagsForRange;
	int tagsPerPage;
	// ID of the currently selected tag space
	XMixed tagspaceObjectId;
	int tagtdb;
	/**
	 * Folder for state.txt, history.txt and sync.bin. It either ends in '/' or is empty, meaning
	 * the current folder.
	 */
	String temppath;
	// The current book no
	XMixed theBook;
	String theCategory;
	// The current chapter no
	XMixed theChapter;
	XListListMixed theLinks;
	int theMap;
	String theMsg;
	String theRtf;
	// The level to scroll to in a view request
	XMixed theScroll;
	XMixed theSrc;
	String theTitle;
	XMixed theTopic;
	String theURL;
	// The current verse no
	XMixed theVerse;
	String thetopic;
	Namespaces.toc toc;
	/**
	 * Subtopic names for each category in cats.
	 */
	XArrayListMixed topic;
	int touchscreen;
	// Versions selected
	XListString used;
	XMixed verseEnd;
	int verseStart;
	Namespaces.versebar versebar;
	int versebarAlways;
	int versebarDelay;
	int versebarEnabled;
	// Cached list of Bibles found on search path
	XListMixed version_list;
	/**
	 * Nonzero while the view page is current; jumpToVerse then reuses it with go_to.
	 */
	int viewActive;
	XMixed viewData;
	XMixed viewNo;
	/**
	 * Nonzero while a view page is open below the current page; jumpToVerse then returns to it.
	 */
	int viewOpen;
	Namespaces.wiki wiki;
	int wikiRefCancel;
	String wikiRefReturn;
	/**
	 * Book names keyed by a lowercase typed prefix, filled in init7.
	 */
	XArrayListMixed wordTree;
	Namespaces.xcatalog xcatalog;

	private void init0()
	{
	}
	
	/**
	 * Sets product constants and first defaults that later init steps read. touchscreen and
	 * navStyle are overridden by init2, tablet by init3, and navStyle again by loadConfig.
	 * haveStore becomes refundCheck in init9.
	 */
	private void init1() {
		server = "http://www.studyserver.example";
		sserver = "https://www.studyserver.example";
		// A setting (system property "studyserver", scheme and host) points both servers at another host.
		server = System.getProperty("studyserver", server);
		sserver = System.getProperty("studyserver", sserver);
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
		// An empty bundle list, so init9 skips Xos.unpackage because the list has no elements.
		bundleFiles = XMixed.New("");

		coverart = 1;
		navStyle = 1;
		redLetter = 1;

		commentaryExpand = 0;

		// Any non-empty skuId enables store support. init9 copies haveStore to refundCheck, so a
		// store build checks refunds at the first dispatch.
		if (Xstring.length(skuId) > 0)
			haveStore = 1;
		else
			haveStore = 0;
	}
	
	/**
	 * Runs after init1, so its touchscreen and navStyle values win until loadConfig reads a saved
	 * navStyle.
	 */
	private void init2() {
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
		// Both sides must reach 600 pixels before the physical size is checked. A dpi of 0 skips
		// that axis, which avoids a division by zero.
		if (width >= 600 && height >= 600) {
			dpi = Xgui.xdpi(this);
			// Pixels times 10 divided by dots per inch gives tenths of an inch. For example, 800
			// pixels at 213 dpi gives 37, short of 52, so the height is tried next; 1280 pixels at
			// 213 dpi gives 60 and marks a tablet.
			if (dpi > 0 && width * 10 / dpi >= 52) {
				result = 1;
			} else {
				dpi = Xgui.ydpi(this);
				if (dpi > 0 && height * 10 / dpi >= 52)
					result = 1;
			}
		}
		return result;
	}
	
	/**
	 * Tablet detection only runs on android; on other platforms tablet stays 0 from init1.
	 */
	private void init3() {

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

		// A null continuation means a fresh call at state 0. Otherwise the popped context gives
		// the state to resume from and the refund list found before the suspension.
		cctx = ctx==null ? null : (XProcContext_mainDispatch)ctx.popContext();
		cidx = cctx==null ? 0 : cctx.state;
		refunds = cctx==null ? new XListListMixed() : cctx.refunds;
		ran = 0;

		try {
			// A fresh call enters only when refunds are pending and the store reports ready. Any
			// resumed state enters as well, so the call can finish the step that was interrupted.
			if ((cidx > 0 || refundCheck != 0) && (cidx > 0 || Xstore.ready(this) != 0)) {
				if (cidx <= 0)
					refunds = xcatalog.checkRefunds();
				if (cidx > 0 || refunds.size() > 0) {
					if (cidx <= 0) {
						Xgui.status(this,3);
						xcatalog.processRefunds(refunds);
						Xgui.status(this,0);
					}
					// While ok is 0 the user is told to restart and the app exits. A resume at
					// state 1 comes back from that dialog and exits without showing it again.
					if (cidx <= 1 && (cidx > 0 || ok.equals(0))) {
						if (cidx < 1)
							Xdialog.std(this, "Store Notice", String.valueOf(X.rep(refunds.size())) + " purchases refunded.  Please restart.", "o", "o");
						X.exit();
					} else {
						// ran is set before the dialog, so a suspension here resumes at state 2,
						// which skips the dialog and goes on to navigation.
						ran = 1;
						if (cidx < 2)
							Xdialog.std(this, "Store Notice", String.valueOf(X.rep(refunds.size())) + " purchases refunded.", "o", "o");
					}
				}
				// refundCheck is cleared here, so refunds are handled at most once per run.
				ran = 2;
				refundCheck = 0;
			}

			ran = 2;
			// A suspension during navigation pushes state 3. The resumed call passes through the
			// refund block without showing dialogs and navigates again.
			page_navigate(X.makeJavaId(target));
			return;
		} catch (XContinuation xc) {
			// The state saved is ran + 1, the first step that has not finished.
			XProcContext_mainDispatch saved = new XProcContext_mainDispatch();
			saved.refunds = refunds;
			xc.pushContext(saved, ran + 1);
			throw xc;
		}
	}

	/**
	 * Returns the record number of the record with the given uid, or -1 when no record has it.
	 * prevRecNo is tried first, so a caller that cached the position avoids the linear scan.
	 */
	int findByUid(XMixed db, int uid, int prevRecNo) {
		int i, c;

		c = Xpdb.count(db);
		// A cached position past the end, or one that now holds another record, falls back to
		// scanning from record 0.
		if(prevRecNo >= c || Xpdb.record_uid(db, prevRecNo) != uid) {
			for(i = 0; i < c; i++) {
				if(Xpdb.record_uid(db, i) == uid) {
					prevRecNo = i;
					break;
				}
			}

			if(i == c)
				prevRecNo = -1;
		}

		return prevRecNo;
	}

	/**
	 * Lists notebook names from the '*-nb.db' files in acropath and, when it is set, in
	 * cardacropath.
	 */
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
			// file_rootname drops '.db' and 'end-3' drops the '-nb' suffix, so '/d/Notes-nb.db'
			// gives 'Notes'.
			fname = Xstring.range(fname, 0, XMixed.New("end-3"));
			noteBooks.addElement(fname);
		}

		return noteBooks;
	}

	/**
	 * Removes the first five notebook records, which is the header that openNotebook writes,
	 * together with their entries in the .syd map, so the two stay aligned record by record.
	 */
	void deleteNotebookHeader() {
		XMixed sydb;
		int i, n;

		sydb = Xpdb.open(X.file_rootname(currentNotebook) + ".syd", "rw");
		i = 0;
		n = Xpdb.count(nbFile);

		if (n > 5) {
			n = 5;
		}

		while (i < n) {
			// Deleting record 0 each time shifts the rest down, so five deletes remove records 0
			// to 4. A notebook with fewer records loses all of them.
			Xpdb.delete(sydb, 0);
			Xpdb.delete(nbFile, 0);
			i += 1;
		}

		Xpdb.close(sydb);
	}

	/**
	 * Opens currentNotebook into nbFile and writes the five header records when the file is empty.
	 * The return value is always ''.
	 */
	String openNotebook(String label) {
		XListString nbFiles;
		int m;

		// An empty label asks for the default notebook. If the current notebook file is missing,
		// the first notebook found in acropath is used, or a new 'Notes-nb.db' there, and the
		// choice is saved.
		if (label.compareTo("") == 0) {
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
		// nbFile stays 0 when the open fails, which is what visitNotebook and syncNotebook test.
		if (nbFile.equals(0)) {
			go_to("loadError");
		} else {
			m = Xpdb.count(nbFile);
			if (m == 0) {
				// Header record 0 holds [1, '', label, ''] packed as 'uvvv'. syncNotebook reads
				// its element 1 as the account and element 2 as the title.
				Xpdb.insert(nbFile, Integer.MAX_VALUE,
						Xpdb.pack(X.chain(XMixed.New(""),
						X.chain(XMixed.New(label), X.chain(XMixed.New(""), X.chain(XMixed.New(1), new XListMixed(4))))),
						"uvvv"));

				// Header records 1 to 4 hold four zero values, a single 1, then two empty records.
				// searchNotebook starts at record 5 to skip them.
				Xpdb.insert(nbFile, Integer.MAX_VALUE,
						Xpdb.pack(X.chain(XMixed.New(0),
						X.chain(XMixed.New(0), X.chain(XMixed.New(0), X.chain(XMixed.New(0), new XListMixed(4))))),
						"vvvv"));

				Xpdb.insert(nbFile, Integer.MAX_VALUE, Xpdb.pack(X.chain(XMixed.New(1), new XListMixed(1)), "v"));

				Xpdb.insert(nbFile, Integer.MAX_VALUE, "");
				Xpdb.insert(nbFile, Integer.MAX_VALUE, "");

				// A fresh notebook gets a .syd map that lists each record as its own number.
				resetSyncFile(nbFile, XMixed.New(currentNotebook));
			}

		}

		return "";
	}

	/**
	 * A nonzero try_local opens the browse page with page_navigate; otherwise go_to is used.
	 * Nothing opens when the notebook failed to open.
	 */
	void visitNotebook(int try_local) {
		Xgui.status(this,1);
		openNotebook("");
		Xgui.status(this,0);

		// Clears the filter so the browse page starts unfiltered.
		notebookFilter = "";
		if (!nbFile.equals(0)) {
			if (try_local != 0) {
				page_navigate("browseNotebook");
			} else {
				go_to("browseNotebook");
			}
		}
	}


	/**
	 * Returns the record numbers of notes that contain every search term in at least one chosen
	 * field. data is [terms, title flag, tags flag, body flag], and each record is unpacked as
	 * [title, tags, body].
	 */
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

		// Records 0 to 4 are the notebook header and are skipped.
		j = 5;
		while (j<m) {
			i = 0;
			tmpData = Xpdb.unpack(nbFile,j,"vvv");

			while (i<n) {
				result = searchTerms.asListMixed().element(i).asString();
				found = 0;

				if (searchTitle.asBool()) {
					// Fields are lowercased but the terms are not, so terms are expected in lower
					// case. Title and body match on any substring.
					tmpString = tmpData.element(0).asString().toLowerCase();
					if (tmpString.indexOf(result) >= 0) {
						found = 1;
					}
				}
				if (searchTags.asBool()) {
					tmpString = tmpData.element(1).asString().toLowerCase();
					// Tags match only a whole tag in the record's tag list.
					if (XListString.New(tmpString).search(result) >= 0)
						found = 1;
				}
				if (searchBody.asBool()) {
					tmpString = tmpData.element(2).asString().toLowerCase();
					if (tmpString.indexOf(result) >= 0) {
						found = 1;
					}
				}

				// A term found in none of the chosen fields rejects the record at once.
				if (found == 0) {
					break;
				}
				i++;
			}

			// i reaches n only when every term matched. With no terms at all, every note matches.
			if (i == n) {
				nbSearchResults.addElement(j);
			}

			j++;
		}

		return nbSearchResults;
	}

	/**
	 * Deletes the annotation files, the notebook and its .syd map, then clears lastSyncDate in the
	 * saved settings.
	 */
	void deleteSyncd() {
		annotations.deleteFiles();

		if (Xstring.length(currentNotebook) > 0) {
			X.file_delete(currentNotebook);
			X.file_delete(X.file_rootname(currentNotebook) + ".syd");
		}

		lastSyncDate = XMixed.New("");
		saveConfig();
	}

	/**
	 * Opens the .syd map beside thisFile for writing and appends one 'i' record per database
	 * record, each holding its own index: the identity mapping after a completed sync.
	 */
	void resetSyncFile(XMixed nbFile, XMixed thisFile) {
		XMixed sydb;
		int i, n;

		sydb = Xpdb.open(X.file_rootname(thisFile.asString())+".syd", "w");
		n = Xpdb.count(nbFile);

		for(i = 0; i < n; i++) {
			Xpdb.insert(sydb, Integer.MAX_VALUE, Xpdb.pack(X.chain(XMixed.New(i), new XListMixed(1)), "i"));
		}
		Xpdb.close(sydb);
	}

	/**
	 * Splits the edited record's tags into one highlight color and the remaining tags.
	 */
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

		// A record with several color tags keeps the last one found. 'none' in the tags also
		// counts as a color.
		colorForRange = XMixed.New("none");
		tagsForRange = annotationEditRec.element(4).asListMixed();

		i = 0;
		while(i<tagsForRange.size()) {
			if (colorList.search(tagsForRange.element(i).asString()) >= 0) {
				colorForRange = tagsForRange.element(i);
				// Removing element i shifts the next tag into position i, so i only advances when
				// nothing was removed.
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

		// Xpdb.search returns Integer.MAX_VALUE when no record has this chapter, which leaves the
		// result empty.
		count = Xpdb.count(annotations.Db);
		if(count > 0) {
			i = Xpdb.search(annotations.Db, chapNo.asInt(), "i");

			if(i != Integer.MAX_VALUE) {
				// The scan relies on a chapter's records being adjacent and stops at the first
				// record of another chapter.
				for(; i < count; i++) {
					entry = Xpdb.unpack(annotations.Db, i, "iiuuv");
					if(!entry.element(0).equals(chapNo))
						break;
					// set_union adds only tags not yet in dict, so each tag appears once.
					dict = set_union(dict, entry.element(4));
				}
			}
		}

		return dict;
	}
	

	/**
	 * Clears syncMode so the sync info page starts without a pending combined sync.
	 */
	void syncPage() {
		syncMode = "";
		page_navigate("syncInfo");
	}

	/**
	 * Builds the upload for the job in pendingSync and opens the sync page when that succeeds. An
	 * empty account marks the first sync of that database.
	 */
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
		// The root name without extension names both the .syd map and the file field of the
		// request.
		String file = X.file_rootname(dbname.asString());
		// prepareSync returns 0 only when sync.bin can't be opened; in that case the page is not
		// opened.
		if (prepareSync(db, ibiblespace, file, sorted, firstSync) != 0)
		{
			theURL = (new StringBuilder()).append(sserver)
					.append("/cgi-bin/noteapi").toString();
			page_navigate("syncFile");
		}
	}

	void syncAnnotations() {
		new XListMixed();
		// Record 0 is the annotations header when its first field is -1: field 3 is the account
		// and field 4 the title. Otherwise defaults are used and the account stays empty, which
		// syncGeneric treats as a first sync.
		XListMixed p = Xpdb.unpack(annotations.Db, 0, "iiuvv");
		XMixed title;
		XMixed acc;
		if (p.element(0).equals(-1)) {
			title = p.element(4);
			acc = p.element(3);
		} else {
			title = XMixed.New("Annotations");
			acc = XMixed.New("");
		}
		// beginEdit is paired with endEdit in syncCancel or syncComplete.
		annotations.beginEdit();
		// Element 5 is 1, so annotation inserts are uploaded as sorted records.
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
		// Opens the notebook first if it is closed; nothing syncs if it can't be opened.
		if (nbFile.equals(0))
			openNotebook("");
		if (!nbFile.equals(0)) {
			XListMixed p = Xpdb.unpack(nbFile, 0, "uvv");
			XMixed title = p.element(2);
			XMixed acc = p.element(1);
			// Element 5 is 0, so notebook inserts are uploaded by record number.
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

	/**
	 * Syncs annotations first; syncComplete then changes syncMode to 'notebook' for the second
	 * part.
	 */
	void syncAll() {
		syncMode = "both";
		syncAnnotations();
	}

	/**
	 * Tells which database the cancelled job used by comparing handles. The notebook is closed and
	 * nbFile reset to 0, so the next use reopens it.
	 */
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
		// 'both' means annotations have just finished and the notebook is still to sync; any other
		// mode ends here.
		if (syncMode.compareTo("both") == 0)
			syncMode = "notebook";
		else
			syncMode = "";
	}

	/**
	 * Formats a note's verse range; tag fields 2 and 3 are packed start and end references. For
	 * book 5, chapter 8, verse 38 this gives 'Ro 8:38' for a single verse, 'Ro 8:38-39' up to
	 * verse 39, and 'Ro 8:38-9:2' into chapter 9. A nonzero full uses displayName instead of
	 * booklist.
	 */
	String formatNoteTitle(XListMixed tag, int full) {
		new XListInt();
		new XListInt();
		XListInt ab = extractRef(tag.element(2).asInt());
		XListInt bb = extractRef(tag.element(3).asInt());
		// The book comes from the start reference only.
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

	/**
	 * Builds RTF for one commentary entry: the title in bold, a paragraph break, then the note
	 * text converted by wiki.rtf.
	 */
	String formatCommentary(XListMixed aid) {
		String rc;
		if (commentaryFormat == 0) {
			// Format 0 entries are [title, record] pairs from loadCommentary. The record's
			// references make the title and its field 5 is the text.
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
			// Format 1 entries carry their own link title at index 0 and their text at index 1.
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

	/**
	 * Fills commentaryNotes for the current book and chapter, and sets commentaryFormat to match
	 * the source.
	 */
	void collectCommentaryNotes(XListMixed aid) {
		// Aid records of kind 'comm' are read through the extension. Other entries, such as the
		// ['', NAME, path] ones from getCommentaryList, are read as databases.
		if (aid.element(0).equals("comm")) {
			commentaryTitle = aid.element(1);
			// 'end-4' drops a four-character extension, so '/d/notes.aid' becomes '/d/notes'.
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

	/**
	 * Loads the notes, then opens a single note directly, lists several, or reports that there are
	 * none. The dialog can suspend the caller through XContinuation.
	 */
	void gotoCommentary(XListMixed aid)
		throws XContinuation {
		Xgui.status(this, 1);
		collectCommentaryNotes(aid);
		Xgui.status(this, 0);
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

	/**
	 * Returns the installed commentaries: aid records of kind 'comm', followed by a ['', NAME,
	 * path] entry for each commentary database file.
	 */
	XListListMixed getCommentaryList() {
		XListString files;
		new XListString();
		XListListMixed rc = new XListListMixed();
		// The main folder's pattern depends on the platform name; the card folder always uses
		// '*-cm.db'.
		if (Xos.name().compareTo("android") == 0)
			files = X.glob((new StringBuilder()).append(acropath).append("*-cm.pdb").toString());
		else if (Xos.name().compareTo("blackberry") == 0)
			files = X.glob((new StringBuilder()).append(acropath).append("*-cm.pdb").toString());
		else
			files = X.glob((new StringBuilder()).append(acropath).append("*-cm.db").toString());
		if (cardacropath.compareTo("") != 0)
			files.addList(X.
					glob((new StringBuilder()).append(cardacropath).append(
							"*-cm.db").toString()));
		rc = aidsByKind("comm");
		for (int l = files.size(), i = 0; i < l; i++) {
			String fileName = X.file_tail(files.element(i));
			// Drops the extension and the '-cm' suffix, then upper-cases the rest, so 'mhc-cm.pdb'
			// is listed as 'MHC'.
			fileName = Xstring.range(X.file_rootname(fileName), 0,
										XMixed.New("end-3"));
			rc.addElement(X.chain(XMixed.New(files.element(i)),
					X.chain(XMixed.New(fileName.toUpperCase()),
							X.chain(XMixed.New(""), new XListMixed(3)
							))));
		}
		return rc;
	}

	/**
	 * Reads into commentaryNotes, as [title, record] pairs, the records from this chapter's search
	 * position whose chapter field doesn't exceed this chapter's running number. Always returns
	 * ''.
	 */
	String loadCommentary(XMixed filename, XMixed bookno, XMixed chapter) {
		new XListMixed();
		commentaryNotes = new XListListMixed(0);
		trace("::commentaryNotes");
		// Converts the book-relative chapter into the running chapter number that the records are
		// keyed by.
		int sc = chapterInBible(bookno, chapter);
		XMixed DB = Xpdb.open(filename.asString(), "r");
		if (!DB.equals(0)) {
			// Record 0 holds the commentary title in field 4.
			commentaryTitle = Xpdb.unpack(DB, 0, "iiuvv").element(4);
			int max = Xpdb.count(DB);
			// With no record for sc the search gives Integer.MAX_VALUE, so the loop doesn't run.
			int recno = Xpdb.search(DB, sc, "i");
			while (recno < max) {
				XListMixed pa = Xpdb.unpack(DB, recno, "iiuuvvv");
				// Records are in chapter order, so the first later chapter ends the scan.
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

	/**
	 * Writes the multipart request body for one sync to temppath + 'sync.bin' and keeps the
	 * records it sent in syncInserts and syncDeletes for finishSync. Returns 1, or 0 when the file
	 * can't be opened.
	 */
	int prepareSync(XMixed db, XMixed account, String filename, XMixed sorted,
			int firstSync) {
		new XListInt();
		new XListMixed();
		XMixed fd = XMixed.New(0);
		try {
			fd = X.open((new StringBuilder()).append(temppath).append("sync.bin")
					.toString(), "wb");
			setError(null);
		} catch (XTclException e) {
			setError(e.getMessage());
		}
		// getError is the only failure signal for the open, which is why the open resets it on
		// success.
		if (getError() != null)
		{
			return 0;
		}
		XMixed ver = _ext.getsync(db);
		// On a first sync, when no account is stored and the stored sync version is 0, the local
		// header records are deleted before anything is sent: deleteHeader for annotations,
		// deleteNotebookHeader for the notebook.
		if ((firstSync != 0) && (ver.equals(0))) {
			if (db.equals(annotations.Db))
				annotations.deleteHeader();
			else if (db.equals(nbFile))
				deleteNotebookHeader();
		}
		String req;
		// cmd tells the server which kind of database follows.
		if (db.equals(annotations.Db))
			req = "ssyncan";
		else if (db.equals(nbFile))
			req = "ssyncnb";
		else
			req = "oops";
		// tid is computeCode of the version, the account and the version joined by underscores;
		// version 0 and account 'ann' hash the text '0_ann_0'.
		int tid = computeCode((new StringBuilder()).append(ver.asString())
				.append("_").append(account.asString()).append("_")
				.append(ver.asString()).toString());

		// Header lines end in an explicit CR before X.puts finishes the line, while record bytes
		// below use puts_nonewline so nothing is added to them.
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
		// tk is read from secure storage under 'ibiblespace', and dev is the device id.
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

		// The .syd map gives, for each local record number, the server record number that record
		// last matched.
		XMixed syncDB = Xpdb.open((new StringBuilder()).append(filename)
				.append(".syd").toString(), "r");
		XListInt inserted = new XListInt(0);
		XListMixed deleted = new XListMixed(0);

		int total = 0;

		int SYNC_NO_UPDATE_F = 1;
		// Passes flag 1. finishSync instead opens the iterator without the flag and drains it.
		XMixed sync = Xpdb.sync_open(db, SYNC_NO_UPDATE_F);
		int recno = Xpdb.sync_next(sync);
		// sync_next returns Integer.MAX_VALUE after the last changed record.
		while (recno < Integer.MAX_VALUE) {
			XMixed rno = Xpdb.unpack(syncDB, recno, "i").element(0);
			// A negative map entry sends the record to the inserted list, to be uploaded after the
			// deletions.
			if (rno.asInt() < 0)
				inserted.addElement(recno);
			else {
				String rec = Xpdb.load(db, recno);
				// A changed record is sent as 'W', then the server number and the byte length as
				// four hex digits each, then the bytes. Server number 10 with 300 bytes starts
				// 'W000A012C'.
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
		// Map entries past the database's record count are taken as deleted server records.
		// insertSorted keeps them ascending and drops repeats.
		int i = Xpdb.count(db);
		for (int n = Xpdb.count(syncDB); i < n; i++) {
			XMixed rno = Xpdb.unpack(syncDB, i, "i").element(0);
			deleted = insertSorted(deleted, rno);
		}
		i = 0;
		for (int n = deleted.size(); i < n; i++) {
			// Each deletion is sent as 'D' followed by four hex digits of the server number.
			X.puts_nonewline(fd, X.format(X.chain(deleted.element(i),
										X.chain(XMixed
													.New("D%04X"),
													new XListMixed(2))
								)));
			total++;
		}
		// Sorted databases send each insert keyed by the record's leading integer, its sort key.
		// Unsorted ones send the local record number instead.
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
				// The sort-key header and a zero byte are followed by the length as four hex
				// digits, then the bytes.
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
				// An unsorted insert is 'I', then the local record number and the length as four
				// hex digits each, then the bytes.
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
		// '.' ends the record stream.
		X.puts(fd, ".\r");
		X.puts(fd, (new StringBuilder()).append("--").append(multiPartBoundary)
				.append("\r").toString());
		// n is the number of W, D and insert records sent.
		X.puts(fd, "Content-Disposition: form-data; name=\"n\"\r");
		X.puts(fd, "\r");
		X.puts(fd, (new StringBuilder()).append(X.rep(total)).append("\r")
				.toString());
		// The boundary followed by '--' closes the form.
		X.puts(fd, (new StringBuilder()).append("--").append(multiPartBoundary)
				.append("--\r").toString());
		X.close(fd);
		// Kept for finishSync, which removes the local inserts and restores the deleted positions
		// before applying the reply.
		syncInserts = inserted;
		syncDeletes = deleted;
		return 1;
	}

	/**
	 * Applies the server's reply in sbuf to db. First the local inserts are removed and
	 * placeholders are restored at the deleted positions; then the I, D and W commands are
	 * replayed. Finally all changes are marked synced, the new version is stored and the .syd map
	 * is reset.
	 */
	void finishSync(XMixed db, XMixed dbname, String sbuf) {
		// Characters 1 to 8 of the reply are the new version in hex; character 0 is not read.
		int ver = scanhex(Xstring.range(sbuf, 1, XMixed.New(8)));
		for (int i = syncInserts.size() - 1; i >= 0; i--)
			Xpdb.delete(db, syncInserts.element(i));
		syncInserts = null;
		// Placeholder packed as 'iiuuvvv': four zero numbers, then the texts 'a', 'b' and 'c'.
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

		// syncDeletes is sorted ascending, so inserting each number in turn rebuilds the old
		// numbering. With 3 and 7 deleted, 3 goes in first, and 7 then lands at its former place.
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
			// Each command is one letter read at pos. Numbers are four hex digits, and data is
			// taken with an inclusive range, so pos + dlen - 1 is its last character.
			cmd = Xstring.index(sbuf, XMixed.New(pos));
			pos++;
			if (cmd.compareTo("I") == 0) {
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
				// Deletion numbers refer to numbering before this reply. Each earlier insert moved
				// later records up one and each earlier delete moved them down one, so after 2
				// inserts and 1 delete, a D for 7 removes local record 8.
				recno = recno + inserts - deletes;
				Xpdb.delete(db, recno);
				deletes++;
			} else {
				// Any letter other than I, D or W, including the '.' terminator, ends the loop.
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
				// W overwrites a record in place; numbering doesn't change, so it isn't counted.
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
		// The version from the reply header becomes the database's stored sync version, which
		// prepareSync reads back.
		_ext.setsync(db, XMixed.New(ver));
		// After the reply is replayed, local and server numbering agree, so the map is reset to
		// the identity.
		resetSyncFile(db, dbname);
		// '%x %X' gives the locale's date and time.
		lastSyncDate = XMixed.New(X.clock_format(X.clock_seconds(), "-format",
										"%x %X"));
		saveConfig();
	}

	/**
	 * Returns the choices for a split view: commentaries from getCommentaryList, then ['bible',
	 * name] for each installed version other than the current one, with 'KJV+S' always kept.
	 */
	XListListMixed getSplitList() {
		XListListMixed rc = new XListListMixed();
		rc = getCommentaryList();
		// The version list is cached and only read from the search path when it is empty.
		if (version_list.size() == 0)
			version_list = _ext.bible_list(
					XMixed.New(searchPath)).asListMixed();
		for (int i = 0; i < version_list.size(); i++) {
			XMixed trans = version_list.element(i);
			// A version equal to bible_version is skipped unless it is 'KJV+S'.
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

	/*
	 * Tables of the tablet's book cloud (tabletMain in tabbed mode): one tab per group of books,
	 * labelled by a block letter of 3 by 5 squares, the honeycomb cell shapes, an image per book
	 * index and the square-root table that cloud.isqrt reads.
	 */
	private void init6() {
		// Label, its squares row by row ("1" = filled), and the books of the group by the
		// abbreviations that cloud.mapNames() numbers.
		String[] groups = {
			"L", "100100100100111", "Gen Exod Lev Num Deut",
			"H", "101101111101101", "Josh Judg Ruth 1Sam 2Sam 1Kng 2Kng 1Chr 2Chr Ezra Nehm Esth",
			"W", "101101101111101", "Job Pslm Prov Eccl SofS",
			"P", "110101110100100", "Isai Jerh Lam Ezek Danl",
			"M", "101111111101101", "Hosa Joel Amos Obad Jona Mica Nahm Habk Zeph Haga Zech Mali",
			"G", "011100101101011", "Matt Mark Luke John Acts",
			"E", "111100110100111", "Rom 1Cori 2Cori Gala Ephe Philp Colo 1Thes 2Thes 1Tim 2Tim Titus Philm",
			"C", "011100100100011", "Hebr Jam 1Pet 2Pet 1Joh 2Joh 3Joh Jude",
			"R", "110101110101101", "Rev"
		};
		// Each group takes three array entries: the label, its 15-square bitmap and its book list.
		int g = 0;
		while (g < groups.length) {
			String ltr = groups[g];
			StringBuilder path = new StringBuilder();
			int p = 0;
			while (p < 15) {
				if (groups[g + 1].charAt(p) == '1') {
					// Square p of the 3-wide grid: p = 4 is column 1, row 1, giving the square
					// from (48, 56) to (96, 104). Rows start 8 pixels down.
					int x = (p % 3) * 48;
					int y = (p / 3) * 48 + 8;
					path.append("M " + x + " " + y + " L " + (x + 48) + " " + y + " L " + (x + 48) + " "
							+ (y + 48) + " L " + x + " " + (y + 48) + " z ");
				}
				p = p + 1;
			}
			// letters keeps the groups in tab order.
			cloud.letters.addElement(ltr);
			cloud.canon.set(ltr, XListMixed.New(groups[g + 2]));
			// The path and its 144-pixel width are stored under the letter; a five-row letter
			// spans y from 8 to 248.
			svgAlpha.set(ltr, path.toString());
			svgAlphaWidth.set(ltr, 144);
			g = g + 3;
		}
		// Drawable names by book index, in the order of cloud.mapNames(): New Testament first.
		cloud.images.addList(XListString.New("matthew mark luke john acts romans corinthians_1and2"
				+ " corinthians_1and2 galatians ephesians philippians colossians thess_1and2 thess_1and2"
				+ " timothy_1and2 timothy_1and2 titus philemon hebrews james peter peter ijohn ijohn ijohn"
				+ " jude revelation genesis exodus leviticus numbers deuteronomy joshua judges ruth"
				+ " isamuel iisamuel ikings iikings ichronicles iichronicles ezra nehemiah esther job psalms"
				+ " proverbs ecclesiastes songofsolomon1 isaiah jeremiah lamentations ezekiel daniel hosea"
				+ " joel amos obadiah jonah micah nahum habakkuk zephaniah haggai zechariah malachi"));
		// Cells are 256 wide and 211 tall, overlapping by 65 where they interleave; landscape tabs
		// stand on end.
		cloud.comb = XListMixed.New("M 64 0 L 192 0 L 256 105 L 192 211 L 64 211 L 0 105 z");
		// Two entries each for the portrait and the landscape cell shapes.
		cloud.combP.addElement(cloud.comb);
		cloud.combP.addElement(cloud.comb);
		// Landscape cells use the same hexagon turned on end: 211 wide and 256 tall.
		XListMixed upright = XListMixed.New("M 105 0 L 211 64 L 211 192 L 105 256 L 0 192 L 0 64 z");
		cloud.combL.addElement(upright);
		cloud.combL.addElement(upright);
		// Outline of a square 256 by 256 cell.
		cloud.rect = XListMixed.New("M 0 0 L 256 0 L 256 256 L 0 256 z");
		int i = 0;
		while (i < 256) {
			// Square roots scaled by 16 for 0 to 255: entry 64 is 128 and entry 255 is 255, so a
			// root with four fractional bits of any byte value is one lookup.
			cloud.sqq.addElement((int) Math.floor(16 * Math.sqrt(i)));
			i = i + 1;
		}
		// Runs last, after letters, canon and images are filled.
		cloud.mapNames();
	}

	// Maps typed prefixes to the book names they can complete to.
	private void init7(){
		// Keys are lowercase typed prefixes, numbered ones written like '1 c'. Each value lists
		// the full names that prefix is mapped to, in no set order.
		wordTree.set("ga",X.chain(XMixed.New("Galatians"),new XListMixed(1)));
		wordTree.set("es",X.chain(XMixed.New("Esther"),new XListMixed(1)));
		wordTree.set("phi",X.chain(XMixed.New("Philemon"),X.chain(XMixed.New("Philippians"),new XListMixed(2))));
		wordTree.set("lu",X.chain(XMixed.New("Luke"),new XListMixed(1)));
		wordTree.set("phile",X.chain(XMixed.New("Philemon"),new XListMixed(1)));
		wordTree.set("ne",X.chain(XMixed.New("Nehemiah"),new XListMixed(1)));
		wordTree.set("1 c",X.chain(XMixed.New("1 Chronicles"),X.chain(XMixed.New("1 Corinthians"),new XListMixed(2))));
		wordTree.set("ge",X.chain(XMixed.New("Genesis"),new XListMixed(1)));
		wordTree.set("ex",X.chain(XMixed.New("Exodus"),new XListMixed(1)));
		wordTree.set("phili",X.chain(XMixed.New("Philippians"),new XListMixed(1)));
		wordTree.set("ez",X.chain(XMixed.New("Ezekiel"),X.chain(XMixed.New("Ezra"),new XListMixed(2))));
		wordTree.set("jude",X.chain(XMixed.New("Jude"),new XListMixed(1)));
		wordTree.set("ha",X.chain(XMixed.New("Haggai"),X.chain(XMixed.New("Habakkuk"),new XListMixed(2))));
		wordTree.set("judg",X.chain(XMixed.New("Judges"),new XListMixed(1)));
		wordTree.set("zec",X.chain(XMixed.New("Zechariah"),new XListMixed(1)));
		wordTree.set("jud",X.chain(XMixed.New("Judges"),X.chain(XMixed.New("Jude"),new XListMixed(2))));
		wordTree.set("1 j",X.chain(XMixed.New("1 John"),new XListMixed(1)));
		wordTree.set("1 ch",X.chain(XMixed.New("1 Chronicles"),new XListMixed(1)));
		wordTree.set("1 k",X.chain(XMixed.New("1 Kings"),new XListMixed(1)));
		wordTree.set("ac",X.chain(XMixed.New("Acts"),new XListMixed(1)));
		wordTree.set("he",X.chain(XMixed.New("Hebrews"),new XListMixed(1)));
		wordTree.set("1 p",X.chain(XMixed.New("1 Peter"),new XListMixed(1)));
		wordTree.set("mal",X.chain(XMixed.New("Malachi"),new XListMixed(1)));
		wordTree.set("1 co",X.chain(XMixed.New("1 Corinthians"),new XListMixed(1)));
		wordTree.set("job",X.chain(XMixed.New("Job"),new XListMixed(1)));
		wordTree.set("nu",X.chain(XMixed.New("Numbers"),new XListMixed(1)));
		wordTree.set("1 s",X.chain(XMixed.New("1 Samuel"),new XListMixed(1)));
		wordTree.set("1 t",X.chain(XMixed.New("1 Timothy"),X.chain(XMixed.New("1 Thessalonians"),new XListMixed(2))));
		wordTree.set("2 c",X.chain(XMixed.New("2 Chronicles"),X.chain(XMixed.New("2 Corinthians"),new XListMixed(2))));
		wordTree.set("joe",X.chain(XMixed.New("Joel"),new XListMixed(1)));
		wordTree.set("am",X.chain(XMixed.New("Amos"),new XListMixed(1)));
		wordTree.set("zep",X.chain(XMixed.New("Zephaniah"),new XListMixed(1)));
		wordTree.set("ho",X.chain(XMixed.New("Hosea"),new XListMixed(1)));
		wordTree.set("mar",X.chain(XMixed.New("Mark"),new XListMixed(1)));
		wordTree.set("ph",X.chain(XMixed.New("Philemon"),X.chain(XMixed.New("Philippians"),new XListMixed(2))));
		wordTree.set("joh",X.chain(XMixed.New("John"),new XListMixed(1)));
		wordTree.set("mat",X.chain(XMixed.New("Matthew"),new XListMixed(1)));
		wordTree.set("ja",X.chain(XMixed.New("James"),new XListMixed(1)));
		wordTree.set("2 j",X.chain(XMixed.New("2 John"),new XListMixed(1)));
		wordTree.set("2 k",X.chain(XMixed.New("2 Kings"),new XListMixed(1)));
		wordTree.set("jon",X.chain(XMixed.New("Jonah"),new XListMixed(1)));
		wordTree.set("je",X.chain(XMixed.New("Jeremiah"),new XListMixed(1)));
		wordTree.set("a",X.chain(XMixed.New("Amos"),X.chain(XMixed.New("Acts"),new XListMixed(2))));
		wordTree.set("2 p",X.chain(XMixed.New("2 Peter"),new XListMixed(1)));
		wordTree.set("pr",X.chain(XMixed.New("Proverbs"),new XListMixed(1)));
		wordTree.set("c",X.chain(XMixed.New("Colossians"),new XListMixed(1)));
		wordTree.set("ps",X.chain(XMixed.New("Psalms"),new XListMixed(1)));
		wordTree.set("eze",X.chain(XMixed.New("Ezekiel"),new XListMixed(1)));
		wordTree.set("jos",X.chain(XMixed.New("Joshua"),new XListMixed(1)));
		wordTree.set("d",X.chain(XMixed.New("Daniel"),X.chain(XMixed.New("Deuteronomy"),new XListMixed(2))));
		wordTree.set("2 ch",X.chain(XMixed.New("2 Chronicles"),new XListMixed(1)));
		wordTree.set("1 th",X.chain(XMixed.New("1 Thessalonians"),new XListMixed(1)));
		wordTree.set("2 s",X.chain(XMixed.New("2 Samuel"),new XListMixed(1)));
		wordTree.set("e",X.chain(XMixed.New("Ezekiel"),X.chain(XMixed.New("Ecclesiastes"),X.chain(XMixed.New("Esther"),X.chain(XMixed.New("Ezra"),X.chain(XMixed.New("Exodus"),X.chain(XMixed.New("Ephesians"),new XListMixed(6))))))));
		wordTree.set("da",X.chain(XMixed.New("Daniel"),new XListMixed(1)));
		wordTree.set("1 ti",X.chain(XMixed.New("1 Timothy"),new XListMixed(1)));
		wordTree.set("2 t",X.chain(XMixed.New("2 Timothy"),X.chain(XMixed.New("2 Thessalonians"),new XListMixed(2))));
		wordTree.set("g",X.chain(XMixed.New("Genesis"),X.chain(XMixed.New("Galatians"),new XListMixed(2))));
		wordTree.set("re",X.chain(XMixed.New("Revelation"),new XListMixed(1)));
		wordTree.set("h",X.chain(XMixed.New("Haggai"),X.chain(XMixed.New("Habakkuk"),X.chain(XMixed.New("Hosea"),X.chain(XMixed.New("Hebrews"),new XListMixed(4))))));
		wordTree.set("i",X.chain(XMixed.New("Isaiah"),new XListMixed(1)));
		wordTree.set("jo",X.chain(XMixed.New("Jonah"),X.chain(XMixed.New("Joel"),X.chain(XMixed.New("Job"),X.chain(XMixed.New("Joshua"),X.chain(XMixed.New("John"),new XListMixed(5)))))));
		wordTree.set("de",X.chain(XMixed.New("Deuteronomy"),new XListMixed(1)));
		wordTree.set("j",X.chain(XMixed.New("Jonah"),X.chain(XMixed.New("Joel"),X.chain(XMixed.New("Jeremiah"),X.chain(XMixed.New("Job"),X.chain(XMixed.New("Judges"),X.chain(XMixed.New("Joshua"),X.chain(XMixed.New("Jude"),X.chain(XMixed.New("James"),X.chain(XMixed.New("John"),new XListMixed(9)))))))))));
		wordTree.set("2 co",X.chain(XMixed.New("2 Corinthians"),new XListMixed(1)));
		wordTree.set("l",X.chain(XMixed.New("Lamentations"),X.chain(XMixed.New("Leviticus"),X.chain(XMixed.New("Luke"),new XListMixed(3)))));
		wordTree.set("m",X.chain(XMixed.New("Malachi"),X.chain(XMixed.New("Micah"),X.chain(XMixed.New("Mark"),X.chain(XMixed.New("Matthew"),new XListMixed(4))))));
		wordTree.set("la",X.chain(XMixed.New("Lamentations"),new XListMixed(1)));
		wordTree.set("n",X.chain(XMixed.New("Nahum"),X.chain(XMixed.New("Nehemiah"),X.chain(XMixed.New("Numbers"),new XListMixed(3)))));
		wordTree.set("ze",X.chain(XMixed.New("Zechariah"),X.chain(XMixed.New("Zephaniah"),new XListMixed(2))));
		wordTree.set("o",X.chain(XMixed.New("Obadiah"),new XListMixed(1)));
		wordTree.set("ju",X.chain(XMixed.New("Judges"),X.chain(XMixed.New("Jude"),new XListMixed(2))));
		wordTree.set("p",X.chain(XMixed.New("Proverbs"),X.chain(XMixed.New("Psalms"),X.chain(XMixed.New("Philemon"),X.chain(XMixed.New("Philippians"),new XListMixed(4))))));
		wordTree.set("ec",X.chain(XMixed.New("Ecclesiastes"),new XListMixed(1)));
		wordTree.set("ezr",X.chain(XMixed.New("Ezra"),new XListMixed(1)));
		// X.rep gives the bare digit as the key, so typing '1' offers the numbered books.
		wordTree.set(X.rep(1),X.chain(XMixed.New("1 Chronicles"),X.chain(XMixed.New("1 Kings"),X.chain(XMixed.New("1 Samuel"),X.chain(XMixed.New("1 John"),X.chain(XMixed.New("1 Peter"),X.chain(XMixed.New("1 Timothy"),X.chain(XMixed.New("1 Thessalonians"),X.chain(XMixed.New("1 Corinthians"),X.chain(XMixed.New("1 Chronicles"),X.chain(XMixed.New("1 Kings"),X.chain(XMixed.New("1 Samuel"),X.chain(XMixed.New("1 John"),X.chain(XMixed.New("1 Peter"),X.chain(XMixed.New("1 Timothy"),X.chain(XMixed.New("1 Thessalonians"),X.chain(XMixed.New("1 Corinthians"),new XListMixed(16))))))))))))))))));
		wordTree.set("ro",X.chain(XMixed.New("Romans"),new XListMixed(1)));
		wordTree.set("le",X.chain(XMixed.New("Leviticus"),new XListMixed(1)));
		wordTree.set(X.rep(2),X.chain(XMixed.New("2 Chronicles"),X.chain(XMixed.New("2 Kings"),X.chain(XMixed.New("2 Samuel"),X.chain(XMixed.New("2 John"),X.chain(XMixed.New("2 Peter"),X.chain(XMixed.New("2 Timothy"),X.chain(XMixed.New("2 Thessalonians"),X.chain(XMixed.New("2 Corinthians"),X.chain(XMixed.New("2 Chronicles"),X.chain(XMixed.New("2 Kings"),X.chain(XMixed.New("2 Samuel"),X.chain(XMixed.New("2 John"),X.chain(XMixed.New("2 Peter"),X.chain(XMixed.New("2 Timothy"),X.chain(XMixed.New("2 Thessalonians"),X.chain(XMixed.New("2 Corinthians"),new XListMixed(16))))))))))))))))));
		wordTree.set("r",X.chain(XMixed.New("Ruth"),X.chain(XMixed.New("Revelation"),X.chain(XMixed.New("Romans"),new XListMixed(3)))));
		wordTree.set("hab",X.chain(XMixed.New("Habakkuk"),new XListMixed(1)));
		wordTree.set(X.rep(3),X.chain(XMixed.New("3 John"),new XListMixed(1)));
		wordTree.set("s",X.chain(XMixed.New("Song of Songs"),new XListMixed(1)));
		wordTree.set("t",X.chain(XMixed.New("Titus"),new XListMixed(1)));
		wordTree.set("phil",X.chain(XMixed.New("Philemon"),X.chain(XMixed.New("Philippians"),new XListMixed(2))));
		wordTree.set("ma",X.chain(XMixed.New("Malachi"),X.chain(XMixed.New("Mark"),X.chain(XMixed.New("Matthew"),new XListMixed(3)))));
		wordTree.set("ru",X.chain(XMixed.New("Ruth"),new XListMixed(1)));
		wordTree.set("hag",X.chain(XMixed.New("Haggai"),new XListMixed(1)));
		wordTree.set("z",X.chain(XMixed.New("Zechariah"),X.chain(XMixed.New("Zephaniah"),new XListMixed(2))));
		wordTree.set("ep",X.chain(XMixed.New("Ephesians"),new XListMixed(1)));
		wordTree.set("2 th",X.chain(XMixed.New("2 Thessalonians"),new XListMixed(1)));
		wordTree.set("mi",X.chain(XMixed.New("Micah"),new XListMixed(1)));
		wordTree.set("2 ti",X.chain(XMixed.New("2 Timothy"),new XListMixed(1)));
		wordTree.set("na",X.chain(XMixed.New("Nahum"),new XListMixed(1)));
		return;
	}
	
	private void init8(){
		return;
	}
	
	// Builds a rounded-rectangle path; coordinates are scaled by 256 and corners are cubic curves.
	XListMixed roundRect(int left,int top,int right,int bottom){
		// Shifting by 8 multiplies by 256, and the corner offsets are in the same units: 1536 is 6
		// units, the corner radius.
		int X1=left<<8;
		int Y1=top<<8;
		int X2=right<<8;
		int Y2=bottom<<8;
		// Read innermost first, the path moves to the left edge 6 units below the top, then
		// alternates C corners and L edges across the top, down the right side, along the bottom
		// and up the left, and closes with z. Control points at 848, about 0.552 of 1536, give the
		// usual cubic approximation of a quarter circle.
		return X.chain(XMixed.New("z"),X.chain(XMixed.New(Y2-1536),X.chain(XMixed.New(X1),X.chain(XMixed.New(Y2-848),X.chain(XMixed.New(X1),X.chain(XMixed.New(Y2),X.chain(XMixed.New(X1+848),X.chain(XMixed.New("C"),X.chain(XMixed.New(Y2),X.chain(XMixed.New(X1+1536),X.chain(XMixed.New("L"),X.chain(XMixed.New(Y2),X.chain(XMixed.New(X2-1536),X.chain(XMixed.New(Y2),X.chain(XMixed.New(X2-848),X.chain(XMixed.New(Y2-848),X.chain(XMixed.New(X2),X.chain(XMixed.New("C"),X.chain(XMixed.New(Y2-1536),X.chain(XMixed.New(X2),X.chain(XMixed.New("L"),X.chain(XMixed.New(Y1+1536),X.chain(XMixed.New(X2),X.chain(XMixed.New(Y1+848),X.chain(XMixed.New(X2),X.chain(XMixed.New(Y1),X.chain(XMixed.New(X2-848),X.chain(XMixed.New("C"),X.chain(XMixed.New(Y1),X.chain(XMixed.New(X2-1536),X.chain(XMixed.New("L"),X.chain(XMixed.New(Y1),X.chain(XMixed.New(X1+1536),X.chain(XMixed.New(Y1),X.chain(XMixed.New(X1+848),X.chain(XMixed.New(Y1+848),X.chain(XMixed.New(X1),X.chain(XMixed.New("C"),X.chain(XMixed.New(Y1+1536),X.chain(XMixed.New(X1),X.chain(XMixed.New("M"),new XListMixed(41))))))))))))))))))))))))))))))))))))))))));
	}
	
	/**
	 * Turns a book number and 1-based chapter into a running chapter number across the Bible.
	 * Genesis is book 27 with first chapter 260, so Genesis 3 gives 3 + 260 - 1 = 262, and Matthew
	 * 1 gives 0.
	 */
	int chapterInBible(XMixed bookNo,XMixed chapterIn){
		int firstChapter = firstChapterNo.element(bookNo.asInt());
		int chapterInBible = chapterIn.asInt()+firstChapter-1;
		return chapterInBible;
	}
	
	/**
	 * Maps a key letter to the digit or symbol for its position in keymap1 or keymap2: 'e' is at 2
	 * and gives 2, 'a' at 10 gives '*', and 'g' at 11 gives '#'. Lower case is tried before upper
	 * case, and an unmapped key comes back unchanged.
	 */
	XMixed remapKey(String keyVal){
		XMixed newKey;
		int idx;
		idx = keymap1.search(keyVal);
		if(idx==10){newKey=XMixed.New("*");}
		else if(idx==11){newKey=XMixed.New("#");}
		else if(idx>=0){newKey=XMixed.New(idx);}
		else{
			idx = keymap2.search(keyVal);
			if(idx==10){newKey=XMixed.New("*");}
			else if(idx==11){newKey=XMixed.New("#");}
			else if(idx>=0){newKey=XMixed.New(idx);}
			else{newKey=XMixed.New(keyVal);}
		};
		return newKey;
	}
	
	/**
	 * Joins the parts after the first dot as two-digit groups: '5.3' stays '5.3' and '5.3.2'
	 * becomes '5.302'.
	 */
	String versionAsNumber(){
		String res;
		XListString vlist = new XListString();
		vlist = X.split(programVersion,".");
		String major = vlist.element(0);
		XMixed rest = XMixed.New(vlist.element(1));
		int i;
		// Each extra part first multiplies the running value by 100, so parts are expected to be
		// below 100.
		i=2;while(i<vlist.size()){rest = XMixed.New(rest.asInt()*100+Integer.parseInt(vlist.element(i)));i++;}
		res = major+"."+rest.asString();
		return res;
	}
	
	/**
	 * Folds the string's characters into a 16-bit code. Each first byte is shifted left by 2, 3 or
	 * 4 in turn and XORed with the running code, then 88 times the byte is added and the sum is
	 * masked to 16 bits. A lone 'A' (65) gives 260 XOR 0 = 260, plus 5720, which is 5980.
	 */
	int computeCode(String phoneUID){
		int totalCode;
		int post;
		int base;
		totalCode=0;
		int i=0;int max=Xstring.length(phoneUID);
		while(i<max){
			// getBytes uses the platform charset; only the first byte of each character counts.
			base = Xstring.index(phoneUID,XMixed.New(i)).getBytes()[0];
			post = base<<(i%3+2)^totalCode;
			totalCode = (post+base*88)&65535;
			i++;
		};
		return totalCode;
	}
	
	/**
	 * Inserts top into a list kept ascending by integer value. A value already present returns the
	 * list unchanged, so it isn't added twice.
	 */
	XListMixed insertSorted(XListMixed inList,XMixed top){
		int max = inList.size();
		int i = 0;
		while(i<max){
			if(inList.element(i).equals(top)){return inList;}
			if(inList.element(i).asInt()>top.asInt()){break;}
			i++;
		};
		// Replacing the empty range i..i-1 inserts at position i.
		inList = inList.replace(i,XMixed.New(i-1),X.chain(top,new XListMixed(1)));
		return inList;
	}
	
	/**
	 * Works like insertSorted for strings, ordered by Xstring.compare; only an exact match counts
	 * as a duplicate.
	 */
	XListString insertSortedString(XListString inList,String top){
		int max = inList.size();
		int i = 0;
		while(i<max){
			String min = inList.element(i);
			if(min.compareTo(top)==0){return inList;}
			if(Xstring.compare(min,top)>0){break;}
			i++;
		};
		inList = inList.replace(i,XMixed.New(i-1),X.chain(top,new XListString(1)));
		return inList;
	}
	
	/**
	 * Copies element by element into a new list; the element objects themselves are shared.
	 */
	XListMixed copy_list(XListMixed s1){
		int i , max ;
		XMixed token  ;
		XListMixed res  ;
		new XListMixed();
		res = new XListMixed(0);
		i=0; max= s1.size();
		while (i<max){token=s1.element(i);res.addElement(token);i++;}
		return res;
	}
	
	/**
	 * Adds each element of s2 that isn't already in s1 and returns s1 itself, extended in place.
	 */
	XListString set_union(XListString s1,XMixed s2){
		new XListString();
		XListString res = s1;
		{
			int i=0; int max=s2.asListString().size();
			while ( i<max ){
				{
					if ((res.search(s2.asListMixed().element(i).asString())<0)) {res.addElement(s2.asListMixed().element(i).asString());}
				}
				i++;
			}
		}
		return res;
	}
	
	/**
	 * Sets readingsList from line chreq of the open file fd, split on commas. fd is read forward
	 * from its current position, so it must be at the start. A chreq at or beyond bookreq gives an
	 * empty list, and a negative chreq leaves readingsList as it was. chreq 2 skips two lines and
	 * splits the third.
	 */
	String setReadingsList(XMixed fd,XMixed chreq,XMixed bookreq){
		if(chreq.asInt()>=bookreq.asInt()){
			readingsList = new XListString(0);
		}
		else{
			if(chreq.asInt()>=0){
				// Skip the lines before the requested one.
				int i = 0;while(i<chreq.asInt()){
					X.gets(fd);
					i++;
				};
				readingsList = X.split(X.gets(fd),",");
				return "";
			};
		};
		return "";
	}

	// Saved state of httpRetry while a dialog is pending
	private static final class XProcContext_httpRetry extends XContinuation.Context
	{
		/**
		 * Error class worked out at state 0, kept for the resumed call.
		 */
		int _class;
	}

	// Saved state of processHttpError while a dialog is pending
	private static final class XProcContext_processHttpError extends XContinuation.Context
	{
		/**
		 * Message built at state 0, kept so the resumed call doesn't rebuild it.
		 */
		String msg;
	}

	/**
	 * Returns how many plan periods have passed since startTime: whole days or weeks of seconds
	 * for 'Daily' and 'Weekly', otherwise whole months counted by calendar month. A startTime of 0
	 * gives 0.
	 */
	int calcPlanGoal(XMixed startTime, String frequency)
	{
		int goal;
		XMixed nowMonth, nowYear;
		String startMonth, startYear;
		String startDay, nowDay;

		goal = 0;
		if (startTime.equals(0) == false)
		{
			if (frequency.compareTo("Daily") == 0)
			{
				// A day is 86400 seconds and a week 604800.
				goal = (X.clock_seconds() - startTime.asInt()) / 86400;
			}

			else if (frequency.compareTo("Weekly") == 0)
			{
				goal = (X.clock_seconds() - startTime.asInt()) / 604800;
			}

			else
			{
				startMonth = X.clock_format(startTime.asInt(), "-format", "%m");
				nowMonth = XMixed.New(X.clock_format(X.clock_seconds(), "-format", "%m"));
				startYear = X.clock_format(startTime.asInt(), "-format", "%Y");
				nowYear = XMixed.New(X.clock_format(X.clock_seconds(), "-format", "%Y"));

				startDay = X.clock_format(startTime.asInt(), "-format", "%d");
				nowDay = X.clock_format(X.clock_seconds(), "-format", "%d");

				// Starting in month 11 on day 20 and now in month 2 of the next year on day 10,
				// month 2 drops to 1 because day 20 hasn't been reached, giving (1 - 11) + 12 = 2.
				// Within the start month the goal is 0.
				if ((nowYear.equals(startYear) == false) || (nowMonth.equals(startMonth) == false))
				{
					// The current month only counts once its start day is reached
					if (Integer.parseInt(nowDay) < Integer.parseInt(startDay))
					{
						nowMonth = XMixed.New(nowMonth.asInt() - 1);
					}

					// Stepping back from month 1 wraps to month 12 of the previous year.
					if (nowMonth.equals(0))
					{
						nowYear = XMixed.New(nowYear.asInt() - 1);
						nowMonth = XMixed.New(12);
					}
				}

				goal = (int) (nowMonth.asFloat() - Float.parseFloat(startMonth)) + ((int) (nowYear.asFloat() - Float.parseFloat(startYear)) * 12);
			}
		}

		return(goal);
	}

	/**
	 * Shows an error dialog, then goes to returnpage if one is given. A suspension in the dialog
	 * pushes state 1, so the resumed call skips the dialog and only goes to the page.
	 */
	void report(String msg, String returnpage, XContinuation cont) throws XContinuation
	{XContinuation.Context savectx=cont==null ? null : cont.popContext();
		int savestate=savectx==null ? 0 : savectx.state;
		int ran=0;

        try
		{
		  // Only a fresh call shows the dialog; ran becomes 1 right after it.
		  if(savestate<1)
		  Xdialog.std(this, "Error", msg, "o", "o");ran=1;
			if (Xstring.length(returnpage) > 0)
			{
				go_to(X.makeJavaId(returnpage));
			}

		}
		catch(XContinuation savecont)
		{XContinuation.Context newctx=new XContinuation.Context();
			
         savecont.pushContext(newctx, ran+1);
			throw savecont;
		}
	}

	/**
	 * Percent-encodes $ & , / : ; = ? @ + and space. Each pass replaces the first remaining
	 * occurrence of each character, and the loop repeats until a pass changes nothing: 'a b&c'
	 * becomes 'a%20b%26c'. '%' itself is left alone, and no replacement contains a listed
	 * character, so the loop ends.
	 */
	String escapeURL(XMixed url)
	{
		int i, cont;
		String ret;

		ret = url.asString();
		cont = 1;

		while (cont != 0)
		{
			cont = 0;

			i = ret.indexOf("$");
			if (i >= 0)
			{
				// Replacing index i through i swaps that single character for its code.
				ret = Xstring.replace(ret, XMixed.New(i),
					XMixed.New(i), "%24");
				cont = 1;
			}

			i = ret.indexOf("&");
			if (i >= 0)
			{
				ret = Xstring.replace(ret, XMixed.New(i),
					XMixed.New(i), "%26");
				cont = 1;
			}

			i = ret.indexOf(",");
			if (i >= 0)
			{
				ret = Xstring.replace(ret, XMixed.New(i),
					XMixed.New(i), "%2C");
				cont = 1;
			}

			i = ret.indexOf("/");
			if (i >= 0)
			{
				ret = Xstring.replace(ret, XMixed.New(i),
					XMixed.New(i), "%2F");
				cont = 1;
			}

			i = ret.indexOf(":");
			if (i >= 0)
			{
				ret = Xstring.replace(ret, XMixed.New(i),
					XMixed.New(i), "%3A");
				cont = 1;
			}

			i = ret.indexOf(";");
			if (i >= 0)
			{
				ret = Xstring.replace(ret, XMixed.New(i),
					XMixed.New(i), "%3B");
				cont = 1;
			}

			i = ret.indexOf("=");
			if (i >= 0)
			{
				ret = Xstring.replace(ret, XMixed.New(i),
					XMixed.New(i), "%3D");
				cont = 1;
			}

			i = ret.indexOf("?");
			if (i >= 0)
			{
				ret = Xstring.replace(ret, XMixed.New(i),
					XMixed.New(i), "%3F");
				cont = 1;
			}

			i = ret.indexOf("@");
			if (i >= 0)
			{
				ret = Xstring.replace(ret, XMixed.New(i),
					XMixed.New(i), "%40");
				cont = 1;
			}

			//Filter out + as it is interpreted as a space
			i = ret.indexOf("+");
			if (i >= 0)
			{
				ret = Xstring.replace(ret, XMixed.New(i),
					XMixed.New(i), "%2b");
				cont = 1;
			}

			//Filter out spaces too
			i = ret.indexOf(" ");
			if (i >= 0)
			{
				ret = Xstring.replace(ret, XMixed.New(i),
					XMixed.New(i), "%20");
				cont = 1;
			}
		}

		return(ret);
	}

	/**
	 * Parses hexadecimal text. Integer.parseInt throws NumberFormatException for text that isn't
	 * hex, including an empty string.
	 */
	int scanhex(String data)
	{
		int res;

		res=Integer.parseInt(data,16);
		return(res);
	}

	/**
	 * Before an HTTP request on the 'blackberry' platform, picks the connection type once. While
	 * networkConn is still -1 it asks whether the device uses MDS if networkInfo is empty, saves
	 * the answer, and sets network option 2 for MDS or 1 for BIS. Always returns ''.
	 */
	String httpPrepareConn(XContinuation _cont) throws XContinuation
	{XContinuation.Context _ctx=_cont==null ? null : _cont.popContext();
		int _state=_ctx==null ? 0 : _ctx.state;
		int ran=0;

        try
		{
		  // A fresh call clears httpRetrying, allowing one Wi-Fi retry again.
		  if (_state<=0) 
		  httpRetrying=0;

		  if ((_state>0) || (Xos.name().compareTo("blackberry")==0))
		  {
		    if ((_state>0) || (networkConn<0))
		    {
		      // A suspension in the dialog pushes state 1. The resumed call enters every branch
		      // and reads the dialog's retcode, where 0 selects MDS.
		      if ((_state>0) || networkInfo.equals(""))
		      {
		        // Not known what network is used (MDS or BIS coverage), ask user
		        if ((_state<1 ? Xdialog.std(this,"Connection","Does this device connect to a corporate Blackberry server?","yn","n") : _cont.retcode)==0)
		        networkInfo=XMixed.New("MDS");
		        else
  		        networkInfo=XMixed.New("BIS");

   		        ran=1;saveConfig();
		      }
		      if (networkInfo.equals("MDS"))
		      networkConn=2;
		      else
		      networkConn=1;

   		      ran=1;Xurl.option("network",X.rep(networkConn));
		    }
		  }
		}
		catch(XContinuation _xc)
		{XContinuation.Context _newctx=new XContinuation.Context();
			_xc.pushContext(_newctx, ran+1);
			throw (_xc);
		}

		return("");
	}

	/**
	 * After a failed request, decides whether to retry over Wi-Fi. It returns 1 only on
	 * 'blackberry', for a class 2 connection error, when this isn't already a retry, the network
	 * isn't MDS, and the user agrees; otherwise it returns 0.
	 */
	int httpRetry(XMixed errno, XContinuation _cont) throws XContinuation
	{XProcContext_httpRetry _ctx=_cont==null ? null : (XProcContext_httpRetry) _cont.popContext();
		int _state=_ctx==null ? 0 : _ctx.state;int _class=_ctx==null ? 0 : _ctx._class;
		int ran=0;

        try
		{
		  if (_state<=0)
		  {
		    if (errno.asInt()>=0)
		    return(0);
		    // A negative errno holds the error class in bits 4 and up: errno -35 is class 2.
		    _class=XMixed.New(0-errno.asInt()).asInt()>>4;
		  }

		  // At state 0 each of these tests ends with 0: a non-negative errno, which httpErrorMsg
		  // treats as a server status, a class other than 2, a platform other than 'blackberry',
		  // or an MDS network.
		  if ((_state<=0) && (_class!=2))
		  return(0);
		  if ((_state<=0) && (Xos.name().compareTo("blackberry")!=0))
		  return(0);
		  // A failure during the Wi-Fi retry resets networkConn to -1, so httpPrepareConn asks
		  // again next time.
		  if ((_state<=0) && (httpRetrying!=0))
		  {
		    networkConn=-1;
		    return(0);
		  }
		  if ((_state<=0) && networkInfo.equals("MDS"))
		  return(0);

		  // State 1 resumes after the MDS question. Retcode 0 stores MDS and returns 0; anything
		  // else stores BIS and goes on to the Wi-Fi question.
		  if ((_state<=1) && ((_state>0) || networkInfo.equals("")))
		  {
		    // Not known what network is used (MDS or BIS coverage), ask user
		    if ((_state<1 ? Xdialog.std(this,"Connection","Does this device connect to a corporate Blackberry server?","yn","n") : _cont.retcode)==0)
		    {
		      ran=1;networkInfo=XMixed.New("MDS");saveConfig();
		      return(0);
		    }
		    ran=1;networkInfo=XMixed.New("BIS");saveConfig();
		  }

		  ran=1;
		  // State 2 resumes after the Wi-Fi question; a nonzero retcode means the user declined.
		  if ((_state<2 ? Xdialog.std(this,"Connection","Connection failed, do you want to try a Wi-Fi connection?","yn","n") : _cont.retcode)!=0)
		  return(0);

		  // Switches the network option to 3 for Wi-Fi and marks a retry in progress.
		  ran=2;networkConn=3;
		  Xurl.option("network",X.rep(3));
		  httpRetrying=1;
		  return(1);
		}
		catch(XContinuation _xc)
		{XProcContext_httpRetry _newctx=new XProcContext_httpRetry();
			_newctx._class = _class;
			_xc.pushContext(_newctx, ran+1);
			throw (_xc);
		}
	}

	/**
	 * Turns an HTTP result into a message. A negative errno is minus (class * 16 + number), so -35
	 * is class 2, number 3: 'Unable to send request (3).'. 404 gives 'Page not found.' and any
	 * other non-negative value 'Server error' plus the value. Classes above 4 give ''.
	 */
	String httpErrorMsg(XMixed errno)
	{
		String msg;
  int errorClass;
  int no;

		msg="";
		if (errno.asInt()<0)
		{
		  XMixed mixed = XMixed.New(0-errno.asInt());
		  errorClass = mixed.asInt()>>4;
		  no = mixed.asInt()&0x000F;
		  if (errorClass==0)
		  msg="Failed to initialize network library.";
		  else if (errorClass==1)
		  {
		    // Number 6 of class 1 on 'kindle' reports that Wi-Fi is required.
		    if (no == 6 && Xos.name().compareTo("kindle") == 0)
		    {
		      msg = "This feature requires Wi-Fi connectivity.";
		    } else {
		      msg="Unable to initialize connection ("+X.rep(no)+").";
		    }
		  }
		  else if (errorClass==2)
		  {
		    if (no<3)
		    msg="Unable to connect to server ("+X.rep(no)+").";
		    else
		    msg="Unable to send request ("+X.rep(no)+").";
		  }
		  else if (errorClass==3)
		  {
		    if (no<3)
		    msg="Out of storage space.";
		    else
		    msg="Download incomplete ("+X.rep(no)+").";
		  }
		  else if (errorClass==4)
		  msg="Cancelled";
		}
		else if (errno.equals(404))
		{
		  msg="Page not found.";
		}
		else
		msg="Server error "+errno.asString();

		return(msg);
	}

	/**
	 * Shows the message for errno unless it is 'Cancelled', then goes to the page go_to when one
	 * is given. A suspension in the dialog pushes state 1 along with the message, and the resumed
	 * call goes straight to the page.
	 */
	void processHttpError(String errno, String go_to, XContinuation _cont) throws XContinuation
	{XProcContext_processHttpError _ctx=_cont==null ? null : (XProcContext_processHttpError) _cont.popContext();
		int _state=_ctx==null ? 0 : _ctx.state;String msg=_ctx==null ? null : _ctx.msg;
		int ran=0;

        try
		{
          if (_state<=0)
          msg=httpErrorMsg(XMixed.New(errno));

          if ((_state>0) || (msg.compareTo("Cancelled")!=0))
		  {
		    if (_state<1) 
		    Xdialog.std(this,"Error",msg,"o","o");
		  }
		  ran=1;
		  if (Xstring.length(go_to)>0)
		  go_to(X.makeJavaId(go_to));

		}
		catch(XContinuation _xc)
		{XProcContext_processHttpError _newctx=new XProcContext_processHttpError();
			_newctx.msg = msg;
			_xc.pushContext(_newctx, ran+1);
			throw (_xc);
		}

	}

	/**
	 * Returns the file's lines in order, or an empty list when the file can't be opened.
	 */
	XListString readLines(String filename)
	{
		XMixed fd;
		XListString lines, tmp;
		String line;

		tmp = new XListString();
		lines = new XListString(0);
		fd = XMixed.New(0);
		
		try
		{
			fd = X.open(filename, "r");
			setError(null);
		}
		catch(XTclException err)
		{
			setError(err.getMessage());
		}

		if (getError() == null)
		{
			while (!X.eof(fd))
			{
				line = X.gets(fd);
				lines.addElement(line);
			}

			X.close(fd);
		}

		return(lines);
	}

	/**
	 * Sets acropath (ending in '/'), cardacropath ('' when there is no separate card folder),
	 * temppath and the searchPath list for the platform, creating folders as needed. It then
	 * decides where the downloads database lives.
	 */
	void initPaths()
	{
		String docpath, cardpath;

		cardacropath = "";
		// On this platform aids, temporary files and Bibles share one folder on the card.
		if (Xos.name().compareTo("blackberry") == 0)
		{
			temppath = Xos.path("card/documents") + "/" + programDirName;
			if (!X.file_isdirectory(temppath))
			{
				X.file_mkdir(temppath);
			}
			searchPath = X.chain(temppath, new XListString(1));
			temppath += "/";
			acropath = temppath;
		}
		else if (Xos.name().compareTo("kindle") == 0)
		{
			// Uses a relative folder, and temppath is that same folder.
			acropath = programDirName;
			if (!X.file_isdirectory(acropath))
			{
				X.file_mkdir(acropath);
			}
			searchPath = X.chain(acropath, new XListString(1));
			acropath += "/";
			temppath = acropath;
		}
		else
		{
			docpath = Xos.path("documents");
			cardpath = Xos.path("card/documents");
			// Without a documents path the card path is used instead, and then no second folder is
			// added.
			if (Xstring.length(docpath) == 0)
			{
				docpath = cardpath;
			}
			acropath = docpath + "/" + programDirName;
			
			if (!X.file_isdirectory(acropath))
			{
				X.file_mkdir(acropath);
			}
			searchPath = X.chain(acropath, new XListString(1));
			acropath += "/";

			// A distinct card folder becomes the second search path only if it exists after the
			// create attempt.
			if (Xstring.length(cardpath) != 0
			&& cardpath.compareTo(docpath) != 0)
			{
				cardpath += "/" + programDirName;
				
				if (!X.file_isdirectory(cardpath))
				{
					X.file_mkdir(cardpath);
				}
				if (X.file_isdirectory(cardpath))
				{
					searchPath.addElement(cardpath);
					cardacropath = cardpath + "/";
				}
			}
			// An empty temppath puts the state, history and sync files in the current folder.
			temppath = "";
		}

		// An existing 'downloads.db' in the current folder is kept there; otherwise the database
		// lives in acropath.
		XMixed DB = Xpdb.open("downloads.db", "r");
		if (DB.equals(0))
		{
			downloadsDbFilename = acropath + "downloads.db";
		}
		else
		{
			Xpdb.close(DB);
			downloadsDbFilename = "downloads.db";
		}
	}

	/**
	 * Writes the settings file acropath + settingsName + '.txt' as eleven lines that loadConfig
	 * reads by position, so a new value must go at the end of a line or on a new line for older
	 * files to stay readable. Returns 1 on success and 0 when the file can't be opened.
	 */
	int saveConfig()
	{
		XMixed fd;

		fd = XMixed.New(0);
		try
		{
			fd = X.open(acropath + settingsName + ".txt", "w");
			setError(null);
		}
		catch(XTclException err)
		{
			setError(err.getMessage());
		}

		if (getError() == null)
		{
			X.puts(fd, X.rep(1));
			X.puts(fd, X.chain(lastSyncDate.asString(), X.chain(fontNo.asString(), X.chain("", X.chain(ibiblespace.asString(), X.chain(lastVer.asString(), X.chain(used.asString(), new XListString(6))))))).asString());
			X.puts(fd, X.chain(readingsList.asString(), X.chain(readingPrefs.asString(), X.chain(readingPlan.asString(), new XListString(3)))).asString());
			X.puts(fd, annotations.fileName);
			X.puts(fd, currentNotebook);
			X.puts(fd, memorySettings.asString());
			X.puts(fd, X.chain(networkInfo.asString(), new XListString(1)).asString());
			X.puts(fd, X.chain(X.rep(versebarDelay), X.chain(X.rep(versebarEnabled), X.chain(X.rep(noteMarkers), X.chain(X.rep(inlineNotes), X.chain(X.rep(paragraphMode), X.chain(X.rep(redLetter), X.chain(X.rep(navStyle), new XListString(7)))))))).asString());
			X.puts(fd, X.chain(X.rep(tabletHomeEnable), X.chain(X.rep(fontLeading), X.chain(X.rep(reverseText), X.chain(lastHighlightColor.asString(), new XListString(4))))).asString());
			X.puts(fd, X.chain(X.rep(tagMarkers), new XListString(1)).asString());
			X.puts(fd, X.chain(tagspaceObjectId.asString(), X.chain(X.rep(sharingTags), new XListString(2))).asString());
			
			X.close(fd);
			return(1);
		}

		return(0);
	}
	
	/**
	 * Deletes the bookmark file and empties the in-memory list together.
	 */
	void deleteAllBookmarks()
	{
		X.file_delete(acropath + "bookmarks.txt");
		bookmarks = new XListMixed(0);
	}
	
	/**
	 * Writes one bookmark per line to acropath + 'bookmarks.txt'. Returns 1, or 0 when the file
	 * can't be opened.
	 */
	int saveBookmarks()
	{
		XMixed fd;
		int i, n;
		
		fd = XMixed.New(0);
		try
		{
			fd = X.open(acropath + "bookmarks.txt", "w");
			setError(null);
		}
		catch(XTclException err)
		{
			setError(err.getMessage());
		}

		if (getError() == null)
		{
			n = bookmarks.size();
			for (i = 0; i < n; i++)
			{
				X.puts(fd, bookmarks.element(i).asString());
			}
			X.close(fd);
			
			return(1);
		}
		else
		{
			return(0);
		}
	}

	// This file shows one part of the acrobiblekjv class: the code that saves and restores
	// application state, loads history, bookmarks and settings, and handles font, verse
	// and reference navigation, plus dictionary lookup. Members declared in other parts
	// that this code uses:
	//   XListString readLines(String filename)
	//   int saveConfig()
	//   int saveBookmarks()
	//   void addHistory(XMixed theBook, XMixed chapter, XMixed verse)
	//   XListListMixed aidsByKind(String kind)
    void saveAppState() {
        XMixed fd = XMixed.New(0);
        try {
            // state.txt holds three lines: the page with its reference and scroll position, the
            // search keywords, and the devotional. initEntryState and restoreState read them in
            // this order.
            fd = X.open(new StringBuilder(String.valueOf(this.temppath)).append("state.txt").toString(), "w");
            setError(null);
        } catch (XTclException eobj) {
            setError(eobj.getMessage());
        }
        if (getError() == null) {
            // Read back as [pagestate, theBook, theChapter, theVerse, theScroll, readingPlanMode].
            X.puts(fd, X.chain(this.readingPlanMode.asString(), X.chain(this.theScroll.asString(), X.chain(this.theVerse.asString(), X.chain(this.theChapter.asString(), X.chain(this.theBook.asString(), X.chain(this.pagestate, new XListString(6))))))).asString());
            X.puts(fd, this.keywords);
            // Read back as [devotional, devotionEntry, devotionTitle].
            X.puts(fd, X.chain(this.devotionTitle.asString(), X.chain(this.devotionEntry.asString(), X.chain(this.devotional, new XListString(3)))).asString());
            X.close(fd);
        }
        try {
            // History is written even when state.txt failed, as one list on one line.
            fd = X.open(new StringBuilder(String.valueOf(this.temppath)).append("history.txt").toString(), "w");
            setError(null);
        } catch (XTclException eobj2) {
            setError(eobj2.getMessage());
        }
        if (getError() == null) {
            X.puts(fd, this.history.asString());
            X.close(fd);
        }
    }

    /**
     * Removes the saved state so that a later start doesn't restore it.
     */
    void clearAppState() {
        X.file_delete(new StringBuilder(String.valueOf(this.temppath)).append("state.txt").toString());
    }

    /**
     * On 'kindle' only, restores the page saved in state.txt by making it the entry page with
     * homePage pushed beneath it. Returns 1 when it did so, which makes init9 skip setting
     * homePage as the entry page.
     */
    int initEntryState() {
        XMixed state;
        XMixed devdat;
        int enter = 0;
        XMixed fd = XMixed.New(0);
        if (Xos.name().compareTo("kindle") == 0) {
            try {
                fd = X.open(new StringBuilder(String.valueOf(this.temppath)).append("state.txt").toString(), "r");
                setError(null);
            } catch (XTclException eobj) {
                setError(eobj.getMessage());
            }
            if (getError() == null) {
                state = XMixed.New(X.gets(fd));
                String kw = X.gets(fd);
                devdat = XMixed.New(X.gets(fd));
                X.close(fd);
                // The file is deleted once read, so a saved state is restored at most once.
                X.file_delete(new StringBuilder(String.valueOf(this.temppath)).append("state.txt").toString());
                String page = state.asListMixed().element(0).asString();
                this.theBook = state.asListMixed().element(1);
                this.theChapter = state.asListMixed().element(2);
                this.theVerse = state.asListMixed().element(3);
                this.theScroll = state.asListMixed().element(4);
                // readingPlanMode is optional; state lines with five values leave it unchanged.
                if (state.asListString().size() >= 6) {
                    this.readingPlanMode = state.asListMixed().element(5);
                }
                if (page.compareTo("devotion-view") == 0) {
                    // A devotion page needs all three devotional values; otherwise home is opened
                    // instead.
                    if (devdat.asListString().size() == 3) {
                        this.devotional = devdat.asListMixed().element(0).asString();
                        this.devotionEntry = devdat.asListMixed().element(1);
                        this.devotionTitle = devdat.asListMixed().element(2);
                        this._ext.init_wiki(XMixed.New(this.devotional));
                    } else {
                        page = this.homePage;
                    }
                } else if (page.compareTo("view") == 0) {
                    // A view page needs the Bible database, which is opened here from lastVer if
                    // it isn't open yet. If that fails, home is opened instead.
                    if (!this.ok.asBool()) {
                        this.ok = this._ext.init_bible_database(this.lastVer, XMixed.New(this.searchPath));
                        if (this.ok.asBool()) {
                            this.haveOT = this._ext.have_ot();
                        } else {
                            page = this.homePage;
                        }
                    }
                    // Going back from the restored view leads to home.
                    this.bibleReturn = this.homePage;
                }
                this.keywords = kw;
                trace("::keywords");
                // Restoring home needs nothing more, so enter stays 0.
                if (page.compareTo(this.homePage) != 0) {
                    page_push(X.makeJavaId(this.homePage));
                    Xgui.set_entry(this, page);
                    enter = 1;
                }
            }
        }
        return enter;
    }

    /**
     * Like initEntryState but for any platform: it navigates to the saved page at once and doesn't
     * open the Bible database. Returns 1 when it navigated, and 0 when there was no state or the
     * saved page was home.
     */
    int restoreState() {
        XMixed state;
        XMixed devdat;
        int result = 1;
        XMixed fd = XMixed.New(0);
        try {
            fd = X.open(new StringBuilder(String.valueOf(this.temppath)).append("state.txt").toString(), "r");
            setError(null);
        } catch (XTclException eobj) {
            setError(eobj.getMessage());
        }
        if (getError() == null) {
            state = XMixed.New(X.gets(fd));
            String kw = X.gets(fd);
            devdat = XMixed.New(X.gets(fd));
            X.close(fd);
            X.file_delete(new StringBuilder(String.valueOf(this.temppath)).append("state.txt").toString());
            String page = state.asListMixed().element(0).asString();
            this.theBook = state.asListMixed().element(1);
            this.theChapter = state.asListMixed().element(2);
            this.theVerse = state.asListMixed().element(3);
            this.theScroll = state.asListMixed().element(4);
            if (state.asListString().size() >= 6) {
                this.readingPlanMode = state.asListMixed().element(5);
            }
            if (page.compareTo("devotion-view") == 0) {
                if (devdat.asListString().size() == 3) {
                    this.devotional = devdat.asListMixed().element(0).asString();
                    this.devotionEntry = devdat.asListMixed().element(1);
                    this.devotionTitle = devdat.asListMixed().element(2);
                    this._ext.init_wiki(XMixed.New(this.devotional));
                } else {
                    page = this.homePage;
                }
            }
            this.keywords = kw;
            trace("::keywords");
            if (page.compareTo(this.homePage) != 0) {
                page_navigate(X.makeJavaId(page));
            } else {
                result = 0;
            }
        } else {
            result = 0;
        }
        return result;
    }

    /**
     * Reads the one-line history list from temppath. A missing file or an empty first line leaves
     * history unchanged.
     */
    void loadHistory() {
        XMixed fd = XMixed.New(0);
        try {
            fd = X.open(new StringBuilder(String.valueOf(this.temppath)).append("history.txt").toString(), "r");
            setError(null);
        } catch (XTclException eobj) {
            setError(eobj.getMessage());
        }
        if (getError() == null) {
            String h = X.gets(fd);
            X.close(fd);
            if (Xstring.length(h) > 0) {
                this.history = XListListMixed.New(h);
            }
        }
    }

    /**
     * Reloads bookmarks from acropath + 'bookmarks.txt', skipping lines with fewer than two list
     * elements, such as empty lines.
     */
    void loadBookmarks() {
        XMixed mark;
        new XListString();
        XListString texts = readLines(new StringBuilder(String.valueOf(this.acropath)).append("bookmarks.txt").toString());
        this.bookmarks = new XListMixed(0);
        for (int i = 0; i < texts.size(); i++) {
            mark = XMixed.New(texts.element(i));
            if (mark.asListString().size() >= 2) {
                this.bookmarks.addElement(mark);
            }
        }
    }

    /**
     * Loads settings from an old config.db when it has at least 7 records and converts them to the
     * text files; otherwise reads the settings text file by line position. Lines missing from
     * older files keep the defaults init9 set. Always returns ''.
     */
    String loadConfig() {
        boolean convert;
        new XListMixed();
        new XListMixed();
        new XListString();
        XMixed DB = Xpdb.open("config.db", "r");
        // An old-style config database is converted to the text settings files
        if (DB.equals(0) || Xpdb.count(DB) < 7) {
            convert = false;
        } else {
            convert = true;
        }
        if (convert) {
            Xpdb.unpack(DB, 0, "i");
            XListMixed opts = Xpdb.unpack(DB, 1, "vvvviv");
            this.used = opts.element(0).asListString();
            this.lastVer = opts.element(1);
            this.ibiblespace = opts.element(2);
            this.fontNo = opts.element(4);
            this.lastSyncDate = opts.element(5);
            this.bookmarks = XListMixed.New(Xpdb.load(DB, 2));
            this.annotations.fileName = Xpdb.load(DB, 3);
            this.currentNotebook = Xpdb.load(DB, 4);
            this.memorySettings = XListMixed.New(Xpdb.load(DB, 5));
            XListMixed opts2 = Xpdb.unpack(DB, 6, "vvv");
            this.readingPlan = opts2.element(0);
            this.readingPrefs = opts2.element(1).asListMixed();
            this.readingsList = opts2.element(2).asListString();
            Xpdb.close(DB);
            // The old database is deleted only after both text files are written, so a failed
            // write keeps it for the next start.
            if (saveConfig() != 0 && saveBookmarks() != 0) {
                X.file_delete("config.db");
            }
        } else {
            // A config.db with fewer than 7 records can't be converted and is deleted.
            if (!DB.equals(0)) {
                Xpdb.close(DB);
                X.file_delete("config.db");
            }
            int save_config = 0;
            XListString config = readLines(new StringBuilder(String.valueOf(this.acropath)).append(this.settingsName).append(".txt").toString());
            // An older 'settings.txt' is read when the product's own file is missing, and is then
            // saved under the new name.
            if (config.size() == 0) {
                config = readLines(new StringBuilder(String.valueOf(this.acropath)).append("settings.txt").toString());
                if (config.size() > 0) {
                    save_config = 1;
                }
            }
            if (config.size() >= 6) {
                XListMixed.New(config.element(0));
                XListMixed opts3 = XListMixed.New(config.element(1));
                this.used = opts3.element(0).asListString();
                this.lastVer = opts3.element(1);
                this.ibiblespace = opts3.element(2);
                this.fontNo = opts3.element(4);
                this.lastSyncDate = opts3.element(5);
                XListMixed opts4 = XListMixed.New(config.element(2));
                this.readingPlan = opts4.element(0);
                this.readingPrefs = opts4.element(1).asListMixed();
                this.readingsList = opts4.element(2).asListString();
                this.annotations.fileName = config.element(3);
                this.currentNotebook = config.element(4);
                this.memorySettings = XListMixed.New(config.element(5));
            }
            if (config.size() >= 7) {
                this.networkInfo = XListMixed.New(config.element(6)).element(0);
            }
            if (config.size() >= 8) {
                XListMixed opts5 = XListMixed.New(config.element(7));
                if (opts5.size() >= 5) {
                    this.navStyle = opts5.element(0).asInt();
                    this.redLetter = opts5.element(1).asInt();
                    this.paragraphMode = opts5.element(2).asInt();
                    this.inlineNotes = opts5.element(3).asInt();
                    this.noteMarkers = opts5.element(4).asInt();
                }
                if (opts5.size() >= 7) {
                    this.versebarEnabled = opts5.element(5).asInt();
                    this.versebarDelay = opts5.element(6).asInt();
                }
            }
            if (config.size() >= 9) {
                XListMixed opts6 = XListMixed.New(config.element(8));
                this.lastHighlightColor = opts6.element(0);
                this.reverseText = opts6.element(1).asInt();
                this.fontLeading = opts6.element(2).asInt();
                if (opts6.size() >= 4) {
                    this.tabletHomeEnable = opts6.element(3).asInt();
                }
            }
            if (config.size() >= 10) {
                XListMixed opts7 = XListMixed.New(config.element(9));
                this.tagMarkers = opts7.element(0).asInt();
            }
            if (config.size() >= 11) {
                XListMixed opts8 = XListMixed.New(config.element(10));
                if (opts8.size() > 0) {
                    this.sharingTags = opts8.element(0).asInt();
                    this.tagspaceObjectId = opts8.element(1);
                }
            }
            if (save_config != 0) {
                saveConfig();
            }
            // In this branch bookmarks come from their own file; the conversion branch read them
            // from record 2.
            loadBookmarks();
        }
        return "";
    }

    /**
     * Lists every font the GUI offers by index, then opens the font page.
     */
    void set_font() {
        int fonts = Xgui.font_count(this);
        this.fontList = new XListString(0);
        for (int i = 0; i < fonts; i++) {
            this.fontList.addElement(Xgui.font_info(this, i));
        }
        page_navigate("setFont");
    }

    /**
     * Derives page choices from the loaded settings and passes the display flags to the extension;
     * init9 calls it after loadConfig.
     */
    void applySettings() {
        if (this.navStyle == 0) {
            this.navPage = "touch-book";
        } else {
            this.navPage = "readselect";
        }
        if (this.tablet == 0 || this.tabletHomeEnable == 0) {
            this.homePage = "main";
        } else {
            this.homePage = "tablet-main";
        }
        // versebarAlways is 1 only when the verse bar is enabled and versebarDelay is negative.
        if (this.versebarEnabled == 0 || this.versebarDelay >= 0) {
            this.versebarAlways = 0;
        } else {
            this.versebarAlways = 1;
        }
        this._ext.bible_opt(XMixed.New("red-letter"), XMixed.New(this.redLetter));
        this._ext.bible_opt(XMixed.New("paragraph"), XMixed.New(this.paragraphMode));
        this._ext.bible_opt(XMixed.New("inline"), XMixed.New(this.inlineNotes));
        this._ext.bible_opt(XMixed.New("markers"), XMixed.New(this.noteMarkers));
        this._ext.bible_opt(XMixed.New("tags"), XMixed.New(this.tagMarkers));
    }

    void show_rights(String return_page) {
        this.rightsReturnPage = return_page;
        XMixed lines = this._ext.bible_copyright(XMixed.New(this.bible_version));
        if (lines.asListString().size() > 0) {
            this.rights = lines;
            page_navigate("rightsGeneric");
            return;
        }
        page_navigate(X.makeJavaId(new StringBuilder("rights-").append(this.bible_version).toString()));
    }

    /**
     * The first time a version is used, adds it to used, saves settings and shows its rights,
     * returning 1; otherwise returns 0.
     */
    int check_show_rights(String return_page) {
        int called = 0;
        if (Xstring.length(this.bible_version) > 0 && this.used.search(this.bible_version) < 0) {
            this.used.addElement(this.bible_version);
            saveConfig();
            show_rights(return_page);
            called = 1;
        }
        return called;
    }

    /**
     * Returns a verse number clamped to 1..nverses: '' or text that isn't all digits gives 1, and
     * '200' with 150 verses gives 150.
     */
    XMixed checkVerse(XMixed verse, XMixed nverses) {
        if (Xstring.length(verse.asString()) == 0) {
            verse = XMixed.New(1);
        } else if (Xstring.is_digit(verse.asString()) != 0) {
            if (verse.asInt() < 1) {
                verse = XMixed.New(1);
            } else if (verse.asInt() > nverses.asInt()) {
                verse = nverses;
            }
        } else {
            verse = XMixed.New(1);
        }
        return verse;
    }

    /**
     * Sets the reference, resets the scroll and clears haveViewData so the view reloads, then
     * navigates to the view. An empty chapter or verse means 1.
     */
    void openToVerse(XMixed bookno, XMixed chapter, XMixed verse) {
        if (chapter.equals("")) {
            chapter = XMixed.New(1);
        }
        if (verse.equals("")) {
            verse = XMixed.New(1);
        }
        this.theBook = bookno;
        this.theChapter = chapter;
        this.theVerse = verse;
        this.theScroll = XMixed.New(0);
        this.haveViewData = 0;
        page_navigate("view");
    }

    void jumpToVerse(XMixed bookno, XMixed chapter, XMixed verse) {
        if (chapter.equals("")) {
            chapter = XMixed.New(1);
        }
        if (verse.equals("")) {
            verse = XMixed.New(1);
        }
        this.theBook = bookno;
        this.theChapter = chapter;
        this.theVerse = verse;
        this.theScroll = XMixed.New(0);
        this.haveViewData = 0;
        // An active view is reused with go_to, an open view below is returned to, and otherwise a
        // new view is pushed.
        if (this.viewActive != 0) {
            go_to("view");
        } else if (this.viewOpen != 0) {
            page_return("view");
        } else {
            page_navigate("view");
        }
    }

    // Packs a reference into one int: book from bit 18, chapter from bit 10, verse in the low bits
    XMixed makeRef(XMixed bookno, XMixed chapter, XMixed verse) {
        XMixed.New("");
        // The verse sits in the low 10 bits, the chapter from bit 10 and the book from bit 18:
        // book 3, chapter 5, verse 7 is 7 + 5*1024 + 3*262144 = 791559.
        return XMixed.New(verse.asInt() | (chapter.asInt() << 10) | (bookno.asInt() << 18));
    }

    /**
     * Reverses makeRef into [book, chapter, verse], taking 8 bits each for chapter and verse:
     * 791559 gives [3, 5, 7].
     */
    XListInt extractRef(int ref) {
        new XListInt();
        new XListInt(0);
        int bookno = ref >> 18;
        int chapno = (ref >> 10) & 255;
        int verno = ref & 255;
        return X.chain(verno, X.chain(chapno, X.chain(bookno, new XListInt(3))));
    }

    /**
     * Parses a reference list such as 'ro 8:38-39' into [book, chapter, first verse, last verse],
     * here [5, '8', '38', '39']. The book must be one of the lowercase abbreviations; an unknown
     * book gives an empty list.
     */
    XListMixed parseRef(XMixed theRef) {
        XListMixed result;
        new XListString();
        new XListString();
        XMixed.New("");
        String book = theRef.asListMixed().element(0).asString().toLowerCase();
        int index = this.lowercase_books.search(book);
        if (index < 0) {
            result = new XListMixed(0);
        } else {
            String chapter;
            XMixed vers1;
            XMixed vers2;
            // Without ':' the whole chapter is meant: verse 1 up to the chapter's length as
            // reported by the extension.
            if (theRef.asListMixed().element(1).asString().indexOf(":") >= 0) {
                XListString st = X.split(theRef.asListMixed().element(1).asString(), ":");
                chapter = st.element(0);
                // A single verse is both the first and the last verse.
                if (st.element(1).indexOf("-") >= 0) {
                    XListString vs = X.split(st.element(1), "-");
                    vers1 = XMixed.New(vs.element(0));
                    vers2 = XMixed.New(vs.element(1));
                } else {
                    vers1 = XMixed.New(st.element(1));
                    vers2 = vers1;
                }
            } else {
                chapter = theRef.asListMixed().element(1).asString();
                vers1 = XMixed.New(1);
                vers2 = this._ext.get_chapter_length(XMixed.New(index), XMixed.New(chapter));
            }
            result = X.chain(vers2, X.chain(vers1, X.chain(XMixed.New(chapter), X.chain(XMixed.New(index), new XListMixed(4)))));
        }
        return result;
    }

    /**
     * Records the reference in history and jumps to it. Returns 0 when the reference doesn't
     * parse.
     */
    int parseAndJumpRef(String theRef) {
        int result = 1;
        new XListMixed();
        XListMixed ref = parseRef(XMixed.New(theRef));
        if (ref.size() == 4) {
            XMixed bookno = ref.element(0);
            XMixed chapno = ref.element(1);
            XMixed verno = ref.element(2);
            addHistory(bookno, chapno, verno);
            jumpToVerse(bookno, chapno, verno);
        } else {
            result = 0;
        }
        return result;
    }

    /**
     * Returns RTF for a note reference: the reference in bold followed by its verse text in
     * parentheses, or only the bold reference when it doesn't parse.
     */
    String expandNoteRef(XMixed theRef) {
        new XListMixed();
        XListMixed parts = parseRef(theRef);
        if (parts.size() == 4) {
            XMixed bookno = parts.element(0);
            XMixed chapno = parts.element(1);
            XMixed verno_1 = parts.element(2);
            XMixed verno_2 = parts.element(3);
            return "{\\b " + theRef.asString() + "} (" + this._ext.get_verses(bookno, chapno, verno_1, verno_2).asString() + ")";
        }
        return "{\\b " + theRef.asString() + "}";
    }

    /**
     * One dictionary opens directly, several go to a chooser, and none shows a notice.
     */
    void gotoDictionaries() throws XContinuation {
        this.dictionaries = aidsByKind("dictionary");
        trace("::dictionaries");
        if (this.dictionaries.size() == 1) {
            gotoDictionary(this.dictionaries.element(0));
        } else if (this.dictionaries.size() > 0) {
            page_navigate("selectDictionary");
        } else {
            Xdialog.std(this, "Note", "There are no dictionaries installed.", "o", "o");
        }
    }

    void gotoDictionary(XListMixed aid) throws XContinuation {
        // Drops the aid file's four-character extension to get the base path the extension opens.
        String path = Xstring.range(aid.element(2).asString(), 0, XMixed.New("end-4"));
        if (this._ext.init_dict(XMixed.New(path), XMixed.New(0)).asBool()) {
            page_navigate("dictionary");
        } else {
            Xdialog.std(this, "Error", "Failed to open dictionary files.", "o", "o");
        }
    }

    /**
     * Looks up a definition from a link made of two leading characters, a dictionary name, '=' and
     * a key. The first search-path folder holding the name plus 'i.pdb' is used, and the
     * dictionary is opened, read and closed on each call. Returns '' when no folder has it.
     */
    XMixed definitionRef(String theRef) {
        XMixed definition;
        int gbmp;
        new XListString();
        XListString ref = X.split(Xstring.range(theRef, 2, XMixed.New("end")), "=");
        String ifile = new StringBuilder(String.valueOf(ref.element(0))).append("i.pdb").toString();
        for (int i = 0; i < this.searchPath.size(); i++) {
            if (X.file_exists(new StringBuilder(String.valueOf(this.searchPath.element(i))).append("/").append(ifile).toString())) {
                // A 'grd' definition is returned as it comes; other dictionaries are converted by
                // wiki.rtf.
                if (ref.element(0).compareTo("grd") == 0) {
                    gbmp = 1;
                } else {
                    gbmp = 0;
                }
                // The second argument is 1 for 'grd' and 0 otherwise.
                this._ext.init_dict(XMixed.New(new StringBuilder(String.valueOf(this.searchPath.element(i))).append("/").append(ref.element(0)).toString()), XMixed.New(gbmp));
                definition = this._ext.get_definition(XMixed.New(ref.element(1)), XMixed.New(1));
                if (gbmp == 0) {
                    definition = XMixed.New(this.wiki.rtf(definition, 0, 0, 98));
                }
                this._ext.cleanup_dict();
                return definition;
            }
        }
        return XMixed.New("");
    }

	// Opens the first reference of the current reading, either directly at the
	// verse or by switching to the "view" state.

	String continueReading(int start) throws XContinuation
	{
		// Only the first reading of the list is opened.
		String currentReading = readingsList.element(0);
		XListMixed parts = parseRef(XMixed.New(currentReading));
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
			// A nonzero start pushes a new view; otherwise the reference is set and the current
			// page goes to the view.
			if ( start != 0 )
			{
				openToVerse(book, chap, verse);
			}
			else
			{
				theBook = book;
				theChapter = chap;
				theVerse = verse;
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
			// When a pass returns nothing and the Old Testament pass is still pending, that pass
			// is started here, once.
			if ( OT_search_todo != 0 && res.asListString().size() == 0 )
			{
				_ext.start_verse_search(XMixed.New(keywords), XMixed.New(0), XMixed.New(-1), XMixed.New(search_exact),
						XMixed.New(search_headings));
				res = _ext.verse_search();
				OT_search_todo = 0;
			}
			// A hit has four fields: book, chapter, verse, and a context list whose first element
			// is kept. A hit yields a reference such as 'Mt 5:3'.
			if ( res.asListString().size() == 4 )
			{
				String ref = booklist.element(res.asListMixed().element(0).asInt())
						+ " " + res.asListMixed().element(1).asString() + ":"
						+ res.asListMixed().element(2).asString();
				results.addElement(ref);
				context.addElement(res.asListMixed().element(3).asListMixed().element(0).asString());
				// The count is incremented before the test, so at least one hit is kept even when
				// max is 0 or less.
				cont = X.isTrue(++count < max);
				continue;
			}
			cont = 0;
		}
		searchContext = context;
		searchresults = results;
		trace("::searchresults");
	}

	// Moves the address to the front of the history, keeping at most 25 entries.

	void addHistory(XMixed theBook, XMixed chapter, XMixed verse)
	{
		XListMixed address = X.chain(verse, X.chain(chapter, X.chain(theBook, new XListMixed(3))));
		// Entries are compared by their string form.
		int isInList = history.search(address.asString());
		if ( isInList >= 0 )
		{
			history.modify(isInList, isInList, new XListListMixed(0));
		}
		else if ( history.size() >= 25 )
		{
			// A full list is cut to entries 0 to 23, so with the new front entry it holds 25.
			history.trim(0, 23);
		}
		// Replacing the empty range 0..-1 inserts at the front.
		history.modify(0, -1, X.chain(address, new XListListMixed(1)));
	}

	// Reloads each chapter note from the annotations database, appending its record number.

	XListListMixed rebuildChapterNotes()
	{
		XListListMixed ret = new XListListMixed(0);
		for ( int i = 0; i < chapterNotes.size(); i++ )
		{
			// Each note keeps its record number as its last element, so rebuilt notes keep that
			// layout.
			XMixed recno = chapterNotes.element(i).end();
			XListMixed rec = Xpdb.unpack(annotations.Db, recno.asInt(), "iiuuvvv");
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
		// Elements 0 and 1 are the title and version. File records with fewer than three fields
		// add nothing.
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

	/**
	 * Each record is [version, title, file list, size in KB], packed as 'uvvu'.
	 */
	XListListMixed getDownloadList()
	{
		XListListMixed downloaded = new XListListMixed(0);
		XMixed DB = Xpdb.open(downloadsDbFilename, "r");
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
		// i equals n when no record has the title.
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
					// A file that still exists after deletion counts as left.
					if ( X.file_exists(filename) )
					{
						left++;
					}
				}
			}
			Xpdb.delete(DB, recno);
			Xpdb.close(DB);
			// With n files listed, none left gives '', some left gives 'Failed to remove all
			// files', and all left gives a message naming the download.
			return left < n ? left > 0 ? "Failed to remove all files" : ""
					: "Failed to remove " + rec.element(1).asString();
		}
		if ( !DB.equals(0) )
		{
			Xpdb.close(DB);
		}
		return "Error locating download";
	}

	/**
	 * Shows the busy status around the delete and reports any error in a dialog.
	 */
	void userDeleteDownload(XMixed title) throws XContinuation
	{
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
			// Stored as [ver, title, filelist, kb].
			Xpdb.insert(DB, Integer.MAX_VALUE,
					Xpdb.pack(X.chain(XMixed.New(kb),
					X.chain(XMixed.New(filelist),
					X.chain(XMixed.New(title), X.chain(XMixed.New(ver), new XListMixed(4))))), "uvvu"));
			Xpdb.close(DB);
		}
		// The installed list is re-read so a new Bible shows up at once.
		version_list = _ext.bible_list(XMixed.New(searchPath)).asListMixed();
	}

	// Finds the download record whose file list holds the given file; empty if none.

	XListMixed getDownloadByFile(XMixed DB, String filename)
	{
		if ( !DB.equals(0) )
		{
			int n = Xpdb.count(DB);
			for ( int i = 0; i < n; i++ )
			{
				XListMixed rec = Xpdb.unpack(DB, i, "uvvu");
				// The file must appear exactly as in the stored list, full path included.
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
		// Records are cached by file name without the folder.
		if ( aidCache.exists(id) != 0 )
		{
			mixed = aidCache.get(id);
		}
		else
		{
			try
			{
				fd = X.open(full, "r");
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
				// A first line of two or more words gives [first word, second word, path], that is
				// kind then title.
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
					// A one-word line uses the file name as title, replaced by the download's
					// title when the downloads database lists this file.
					if ( !DB.equals(0) )
					{
						XListMixed rec = getDownloadByFile(DB, full);
						if ( rec.size() > 0 )
						{
							data.modify(1, 1, X.chain(rec.element(1), new XListMixed(1)));
						}
					}
				}
				aidCache.set(id, XMixed.New(data));
				mixed = XMixed.New(data);
			}
			else
			{
				// A file that can't be opened gives an empty record and isn't cached, so it is
				// tried again next time.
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
		if ( cardacropath.compareTo("") != 0 )
		{
			files.addList(X.glob(cardacropath + "*.aid"));
			files.addList(X.glob(cardacropath + "*.inf"));
		}
		// The downloads database is opened once for the whole scan and passed to getAidRec for
		// titles.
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

	/**
	 * A negative fontNo falls back to font 0.
	 */
	void applyFontSettings()
	{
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

	/**
	 * Opens the online guide with the app version, market, platform and title as query values, the
	 * version and title escaped. Returns what Xos.open returns.
	 */
	int openHelpPage()
	{
		String url = server + "/cgi-bin/guide?ver=";
		url = url + escapeURL(XMixed.New(versionAsNumber()));
		url = url + "&mkt=" + market + "&pl=" + Xos.name() + "&ed=";
		return Xos.open(url + escapeURL(XMixed.New(programTitle)));
	}

    /**
     * Runs last of the init steps. It fills the book tables, key maps and topic lists, sets
     * display metrics and defaults, then loads paths, bundled files, settings and history and
     * chooses the entry page. It relies on touchscreen, tablet, bundleFiles and haveStore from
     * earlier steps.
     */
    private void init9()
    {
        // The 'brew' kind gets only the New Testament names.
        if (Xos.kind().compareTo("brew") == 0)
        {
            displayName = X.chain("Revelation",
                          X.chain("Jude",
                          X.chain("3 John",
                          X.chain("2 John",
                          X.chain("1 John",
                          X.chain("2 Peter",
                          X.chain("1 Peter",
                          X.chain("James",
                          X.chain("Hebrews",
                          X.chain("Philemon",
                          X.chain("Titus",
                          X.chain("2 Timothy",
                          X.chain("1 Timothy",
                          X.chain("2 Thess.",
                          X.chain("1 Thess.",
                          X.chain("Colossians",
                          X.chain("Philippians",
                          X.chain("Ephesians",
                          X.chain("Galatians",
                          X.chain("2 Corinth.",
                          X.chain("1 Corinth.",
                          X.chain("Romans",
                          X.chain("Acts",
                          X.chain("John",
                          X.chain("Luke",
                          X.chain("Mark",
                          X.chain("Matthew",
                          new XListString(27))))))))))))))))))))))))))));
        }
        else
        {
            displayName = X.chain("Malachi",
                          X.chain("Zechariah",
                          X.chain("Haggai",
                          X.chain("Zephaniah",
                          X.chain("Habakkuk",
                          X.chain("Nahum",
                          X.chain("Micah",
                          X.chain("Jonah",
                          X.chain("Obadiah",
                          X.chain("Amos",
                          X.chain("Joel",
                          X.chain("Hosea",
                          X.chain("Daniel",
                          X.chain("Ezekiel",
                          X.chain("Lamentations",
                          X.chain("Jeremiah",
                          X.chain("Isaiah",
                          X.chain("Song of Songs",
                          X.chain("Ecclesiastes",
                          X.chain("Proverbs",
                          X.chain("Psalms",
                          X.chain("Job",
                          X.chain("Esther",
                          X.chain("Nehemiah",
                          X.chain("Ezra",
                          X.chain("2 Chronicles",
                          X.chain("1 Chronicles",
                          X.chain("2 Kings",
                          X.chain("1 Kings",
                          X.chain("2 Samuel",
                          X.chain("1 Samuel",
                          X.chain("Ruth",
                          X.chain("Judges",
                          X.chain("Joshua",
                          X.chain("Deuteronomy",
                          X.chain("Numbers",
                          X.chain("Leviticus",
                          X.chain("Exodus",
                          X.chain("Genesis",
                          X.chain("Revelation",
                          X.chain("Jude",
                          X.chain("3 John",
                          X.chain("2 John",
                          X.chain("1 John",
                          X.chain("2 Peter",
                          X.chain("1 Peter",
                          X.chain("James",
                          X.chain("Hebrews",
                          X.chain("Philemon",
                          X.chain("Titus",
                          X.chain("2 Timothy",
                          X.chain("1 Timothy",
                          X.chain("2 Thessalonians",
                          X.chain("1 Thessalonians",
                          X.chain("Colossians",
                          X.chain("Philippians",
                          X.chain("Ephesians",
                          X.chain("Galatians",
                          X.chain("2 Corinthians",
                          X.chain("1 Corinthians",
                          X.chain("Romans",
                          X.chain("Acts",
                          X.chain("John",
                          X.chain("Luke",
                          X.chain("Mark",
                          X.chain("Matthew",
                          new XListString(66)))))))))))))))))))))))))))))))))))))))))))))))))))))))))))))))))));
        }

        // All book tables share one numbering: index 0 is Matthew, 26 Revelation, 27 Genesis and
        // 65 Malachi. parseRef looks typed abbreviations up here.
        lowercase_books = X.chain(
                "mal",
                X.chain("zec",
                X.chain("hag",
                X.chain("zep",
                X.chain("hab",
                X.chain("na",
                X.chain("mic",
                X.chain("jnh",
                X.chain("ob",
                X.chain("am",
                X.chain("joel",
                X.chain("hos",
                X.chain("da",
                X.chain("eze",
                X.chain("la",
                X.chain("jer",
                X.chain("isa",
                X.chain("ss",
                X.chain("ecc",
                X.chain("pr",
                X.chain("ps",
                X.chain("job",
                X.chain("est",
                X.chain("ne",
                X.chain("ezr",
                X.chain("2ch",
                X.chain("1ch",
                X.chain("2ki",
                X.chain("1ki",
                X.chain("2sa",
                X.chain("1sa",
                X.chain("ru",
                X.chain("jdg",
                X.chain("jos",
                X.chain("dt",
                X.chain("nu",
                X.chain("lev",
                X.chain("ex",
                X.chain("ge",
                X.chain("rev",
                X.chain("jude",
                X.chain("3jn",
                X.chain("2jn",
                X.chain("1jn",
                X.chain("2pe",
                X.chain("1pe",
                X.chain("jas",
                X.chain("heb",
                X.chain("phm",
                X.chain("tit",
                X.chain("2ti",
                X.chain("1ti",
                X.chain("2th",
                X.chain("1th",
                X.chain("col",
                X.chain("php",
                X.chain("eph",
                X.chain("gal",
                X.chain("2co",
                X.chain("1co",
                X.chain("ro",
                X.chain("ac",
                X.chain("jn",
                X.chain("lk",
                X.chain("mk",
                X.chain("mt",
                new XListString(66)))))))))))))))))))))))))))))))))))))))))))))))))))))))))))))))))));

        // Short names used in search results and note titles.
        booklist    = X.chain("Mal",
                      X.chain("Zec",
                      X.chain("Hag",
                      X.chain("Zep",
                      X.chain("Hab",
                      X.chain("Na",
                      X.chain("Mic",
                      X.chain("Jnh",
                      X.chain("Ob",
                      X.chain("Am",
                      X.chain("Joel",
                      X.chain("Hos",
                      X.chain("Da",
                      X.chain("Eze",
                      X.chain("La",
                      X.chain("Jer",
                      X.chain("Isa",
                      X.chain("SS",
                      X.chain("Ecc",
                      X.chain("Pr",
                      X.chain("Ps",
                      X.chain("Job",
                      X.chain("Est",
                      X.chain("Ne",
                      X.chain("Ezr",
                      X.chain("2Ch",
                      X.chain("1Ch",
                      X.chain("2Ki",
                      X.chain("1Ki",
                      X.chain("2Sa",
                      X.chain("1Sa",
                      X.chain("Ru",
                      X.chain("Jdg",
                      X.chain("Jos",
                      X.chain("Dt",
                      X.chain("Nu",
                      X.chain("Lev",
                      X.chain("Ex",
                      X.chain("Ge",
                      X.chain("Rev",
                      X.chain("Jude",
                      X.chain("3Jn",
                      X.chain("2Jn",
                      X.chain("1Jn",
                      X.chain("2Pe",
                      X.chain("1Pe",
                      X.chain("Jas",
                      X.chain("Heb",
                      X.chain("Phm",
                      X.chain("Tit",
                      X.chain("2Ti",
                      X.chain("1Ti",
                      X.chain("2Th",
                      X.chain("1Th",
                      X.chain("Col",
                      X.chain("Php",
                      X.chain("Eph",
                      X.chain("Gal",
                      X.chain("2Co",
                      X.chain("1Co",
                      X.chain("Ro",
                      X.chain("Ac",
                      X.chain("Jn",
                      X.chain("Lk",
                      X.chain("Mk",
                      X.chain("Mt",
                      new XListString(66)))))))))))))))))))))))))))))))))))))))))))))))))))))))))))))))))));

        // Running chapter number of each book's first chapter: Matthew 0, Mark 28, Revelation 238,
        // Genesis 260. Each value is the previous one plus the previous book's length.
        firstChapterNo =    X.chain(1185,
                      X.chain(1171,
                      X.chain(1169,
                      X.chain(1166,
                      X.chain(1163,
                      X.chain(1160,
                      X.chain(1153,
                      X.chain(1149,
                      X.chain(1148,
                      X.chain(1139,
                      X.chain(1136,
                      X.chain(1122,
                      X.chain(1110,
                      X.chain(1062,
                      X.chain(1057,
                      X.chain(1005,
                      X.chain(939,
                      X.chain(931,
                      X.chain(919,
                      X.chain(888,
                      X.chain(738,
                      X.chain(696,
                      X.chain(686,
                      X.chain(673,
                      X.chain(663,
                      X.chain(627,
                      X.chain(598,
                      X.chain(573,
                      X.chain(551,
                      X.chain(527,
                      X.chain(496,
                      X.chain(492,
                      X.chain(471,
                      X.chain(447,
                      X.chain(413,
                      X.chain(377,
                      X.chain(350,
                      X.chain(310,
                      X.chain(260,
                      X.chain(238,
                      X.chain(237,
                      X.chain(236,
                      X.chain(235,
                      X.chain(230,
                      X.chain(227,
                      X.chain(222,
                      X.chain(217,
                      X.chain(204,
                      X.chain(203,
                      X.chain(200,
                      X.chain(196,
                      X.chain(190,
                      X.chain(187,
                      X.chain(182,
                      X.chain(178,
                      X.chain(174,
                      X.chain(168,
                      X.chain(162,
                      X.chain(149,
                      X.chain(133,
                      X.chain(117,
                      X.chain(89,
                      X.chain(68,
                      X.chain(44,
                      X.chain(28,
                      X.chain(0,
                      new XListInt(66)))))))))))))))))))))))))))))))))))))))))))))))))))))))))))))))))));

        // Chapters per book in the same order: Matthew 28, Revelation 22, Genesis 50.
        booklength = X.chain(4,
                     X.chain(14,
                     X.chain(2,
                     X.chain(3,
                     X.chain(3,
                     X.chain(3,
                     X.chain(7,
                     X.chain(4,
                     X.chain(1,X.chain(9,X.chain(3,X.chain(14,X.chain(12,X.chain(48,
                     X.chain(5,X.chain(52,X.chain(66,X.chain(8,X.chain(12,X.chain(31,
                     X.chain(150,X.chain(42,X.chain(10,X.chain(13,X.chain(10,
                     X.chain(36,X.chain(29,X.chain(25,X.chain(22,X.chain(24,
                     X.chain(31,X.chain(4,X.chain(21,X.chain(24,X.chain(34,
                     X.chain(36,X.chain(27,X.chain(40,X.chain(50,X.chain(22,
                     X.chain(1,X.chain(1,X.chain(1,X.chain(5,X.chain(3,
                     X.chain(5,X.chain(5,X.chain(13,X.chain(1,X.chain(3,
                     X.chain(4,X.chain(6,X.chain(3,X.chain(5,X.chain(4,
                     X.chain(4,X.chain(6,X.chain(6,X.chain(13,
                     X.chain(16,X.chain(16,X.chain(28,X.chain(21,X.chain(24,X.chain(16,X.chain(28,
                     new XListInt(66)))))))))))))))))))))))))))))))))))))))))))))))))))))))))))))))))));

        // A key's position is the value remapKey returns: [0, w, e, r, s, d, f, z, x, c, a, g].
        keymap1 = X.chain(XMixed.New("g"),X.chain(XMixed.New("a"),X.chain(XMixed.New("c"),X.chain(XMixed.New("x"),X.chain(XMixed.New("z"),X.chain(XMixed.New("f"),X.chain(XMixed.New("d"),X.chain(XMixed.New("s"),X.chain(XMixed.New("r"),X.chain(XMixed.New("e"),X.chain(XMixed.New("w"),X.chain(XMixed.New(0),new XListMixed(12)))))))))))));
        keymap2 = X.chain(XMixed.New("G"),X.chain(XMixed.New("A"),X.chain(XMixed.New("C"),X.chain(XMixed.New("X"),X.chain(XMixed.New("Z"),X.chain(XMixed.New("F"),X.chain(XMixed.New("D"),X.chain(XMixed.New("S"),X.chain(XMixed.New("R"),X.chain(XMixed.New("E"),X.chain(XMixed.New("W"),X.chain(XMixed.New(0),new XListMixed(12)))))))))))));

        // Categories in list order: Relationships, Personal Walk, Salvation, Church.
        cats = X.chain("Church",X.chain("Salvation",X.chain("Personal Walk", X.chain("Relationships", new XListString(4)))));

        trace("::cats");

        topic.set(     "Relationships",          X.chain(XMixed.New("Enemies"),
                                                 X.chain(XMixed.New("Disagreement/Dislikes"),
                                                 X.chain(XMixed.New("Marriage"),
                                                 X.chain(XMixed.New("Love"),
                                                 X.chain(XMixed.New("General"),
                                                 new XListMixed(5)))))));

        // Each verse entry is a two-part list: the title, then the book abbreviation, chapter,
        // first verse and an optional last verse.
        subtopic.set("General",                 X.chain(XMixed.New("{Confess and pray one for another} {Jas 5 16}"),
                                                 X.chain(XMixed.New("{Avoid showing favoritism} {Jas 2 1 4}"),
                                                 X.chain(XMixed.New("{Do not forsake assembling together} {Heb 10 25}"),
                                                 X.chain(XMixed.New("{Esteem others better than yourself} {Php 2 3}"),
                                                 X.chain(XMixed.New("{Submit to one another} {Eph 5 21}"),
                                                 X.chain(XMixed.New("{Do not envy one another} {Gal 5 26}"),
                                                 X.chain(XMixed.New("{Do not offend, but seek peace} {Ro 14 19 21}"),
                                                 X.chain(XMixed.New("{If a brother sins against you...} {Mt 18 15 17}"),
                                                 X.chain(XMixed.New("{Warning about judging others} {Mt 7 1 5}"),
                                                 new XListMixed(9)))))))))));

        subtopic.set("Love",                    X.chain(XMixed.New("{Love one another, for God is love} {1Jn 4 7 12}"),
                                                 X.chain(XMixed.New("{Love covers a multitude of sins} {1Pe 4 8}"),
                                                 X.chain(XMixed.New("{Honor all men} {1Pe 2 17}"),
                                                 X.chain(XMixed.New("{Love one another with a pure heart} {1Pe 1 22}"),
                                                 X.chain(XMixed.New("{What good is faith without action} {Jas 2 14 17}"),
                                                 X.chain(XMixed.New("{You must show mercy to receive it} {Jas 2 12 13}"),
                                                 X.chain(XMixed.New("{Walk in love as Christ has loved} {Eph 5 1 2}"),
                                                 X.chain(XMixed.New("{Do everything in love} {1Co 16 14}"),
                                                 X.chain(XMixed.New("{Love is patient, love is kind, ...} {1Co 13 4 7}"),
                                                 X.chain(XMixed.New("{If I have not love, I am nothing} {1Co 13 1 3}"),
                                                 X.chain(XMixed.New("{Seek the good of others} {1Co 10 24}"),
                                                 X.chain(XMixed.New("{Honoring one another} {Ro 12 10}"),
                                                 X.chain(XMixed.New("{Love one another as I have loved you} {Jn 15 9 17}"),
                                                 X.chain(XMixed.New("{Command to love God & neighbor} {Lk 10 25 28}"),
                                                 new XListMixed(14))))))))))))))));

        subtopic.set("Marriage",                X.chain(XMixed.New("{Husbands, be considerate to wives} {1Pe 3 7}"),
                                                 X.chain(XMixed.New("{Wives, be submissive to husbands} {1Pe 3 1 6}"),
                                                 X.chain(XMixed.New("{Husbands, love your wives} {Eph 5 25 33}"),
                                                 X.chain(XMixed.New("{Wives, submit to your husbands} {Eph 5 22 24}"),
                                                 X.chain(XMixed.New("{Do not be yoked with unbelievers} {2Co 6 14 18}"),
                                                 X.chain(XMixed.New("{Instruction to widows} {1Co 7 39 40}"),
                                                 X.chain(XMixed.New("{Instruction to the unmarried} {1Co 7 25 38}"),
                                                 X.chain(XMixed.New("{Marriage with unbelievers} {1Co 7 12 17}"),
                                                 X.chain(XMixed.New("{Do not remarry} {1Co 7 10 11}"),
                                                 X.chain(XMixed.New("{Do not divorce} {1Co 7 10 11}"),
                                                 X.chain(XMixed.New("{Duties of a husband and wife} {1Co 7 1 5}"),
                                                 X.chain(XMixed.New("{God has joined, let no man separate} {Mt 19 3 6}"),
                                                 X.chain(XMixed.New("{Divorce in the case of unfaithfulness} {Mt 5 31 32}"),
                                                 new XListMixed(13)))))))))))))));

        subtopic.set("Disagreement/Dislikes",   X.chain(XMixed.New("{Him who hates is in darkness} {1Jn 2 9 11}"),
                                                 X.chain(XMixed.New("{Be of one mind having compassion} {1Pe 3 8}"),
                                                 X.chain(XMixed.New("{Do not speak evil of one another} {Jas 4 11 12}"),
                                                 X.chain(XMixed.New("{We should not curse men} {Jas 3 9 10}"),
                                                 X.chain(XMixed.New("{Be quick to hear, but slow to anger} {Jas 1 19 20}"),
                                                 X.chain(XMixed.New("{Dealing with divisive people} {Tit 3 10 11}"),
                                                 X.chain(XMixed.New("{Avoid disputing about the law} {Tit 3 9}"),
                                                 X.chain(XMixed.New("{Pray without anger or disputing} {1Ti 2 8}"),
                                                 X.chain(XMixed.New("{Do not sin in your anger} {Eph 4 26}"),
                                                 X.chain(XMixed.New("{Keep the unity of the Spirit} {Eph 4 1 3}"),
                                                 X.chain(XMixed.New("{Settling disputes among believers} {1Co 6 1 8}"),
                                                 X.chain(XMixed.New("{Do not judge on disputable matters} {Ro 14 1 4}"),
                                                 X.chain(XMixed.New("{Live peaceably with all men} {Ro 12 18}"),
                                                 X.chain(XMixed.New("{How many times should we forgive} {Mt 18 21 22}"),
                                                 X.chain(XMixed.New("{A house divided cannot stand} {Mt 12 25 26}"),
                                                 X.chain(XMixed.New("{Forgive, and you will be forgiven} {Mt 6 14 15}"),
                                                 X.chain(XMixed.New("{Warning about anger to be reconciled} {Mt 5 21 24}"),
                                                 X.chain(XMixed.New("{Blessed are the peacemakers} {Mt 5 9}"),
                                                 new XListMixed(18))))))))))))))))))));

        subtopic.set("Enemies",                 X.chain(XMixed.New("{Do not avenge} {Ro 12 19 21}"),
                                                 X.chain(XMixed.New("{Do not repay evil for evil} {Ro 12 17}"),
                                                 X.chain(XMixed.New("{Love your enemies} {Mt 5 43 48}"),
                                                 new XListMixed(3)))));

        topic.set("Personal Walk",              X.chain(XMixed.New("Serving"),
                                                 X.chain(XMixed.New("Witnessing"),
                                                 X.chain(XMixed.New("Temptation"),
                                                 X.chain(XMixed.New("Trials"),
                                                 X.chain(XMixed.New("Worry"),
                                                 X.chain(XMixed.New("Fear"),
                                                 X.chain(XMixed.New("Wealth/Things"),
                                                 X.chain(XMixed.New("Happiness"),
                                                 X.chain(XMixed.New("Vigilance"),
                                                 X.chain(XMixed.New("Prayer"),
                                                 X.chain(XMixed.New("Encouragement"),
                                                 X.chain(XMixed.New("Faith"),
                                                 new XListMixed(12))))))))))))));

        subtopic.set("Faith",                   X.chain(XMixed.New("{Faith without works is dead} {Jas 2 14 17}"),
                                                 X.chain(XMixed.New("{Examples of faith} {Heb 11 1 39}"),
                                                 X.chain(XMixed.New("{Live by faith in the Son of God} {Gal 2 20}"),
                                                 X.chain(XMixed.New("{Example of faith for healing} {Lk 17 19}"),
                                                 X.chain(XMixed.New("{Example of faith for healing} {Mk 10 51 52}"),
                                                 X.chain(XMixed.New("{If you believe, all things are possible} {Mk 9 23}"),
                                                 X.chain(XMixed.New("{Do not be afraid, just believe} {Mk 5 35 36}"),
                                                 X.chain(XMixed.New("{Faith as small as a mustard seed} {Mt 17 14 21}"),
                                                 X.chain(XMixed.New("{Peter's faith to walk on water} {Mt 14 25 30}"),
                                                 X.chain(XMixed.New("{Results of a lack of faith} {Mt 13 58}"),
                                                 X.chain(XMixed.New("{Example of faith for healing} {Mt 9 20 22}"),
                                                 X.chain(XMixed.New("{Example faith of the centurion} {Mt 8 5 13}"),
                                                 new XListMixed(12))))))))))))));

        subtopic.set("Encouragement",           X.chain(XMixed.New("{Inseparable from the love of God} {Ro 8 38 39}"),
                                                 X.chain(XMixed.New("{If we obey, we are his friends} {Jn 15 14 16}"),
                                                 X.chain(XMixed.New("{We are the children of God} {1Jn 3 1 2}"),
                                                 X.chain(XMixed.New("{He cares for you} {1Pe 5 7}"),
                                                 X.chain(XMixed.New("{Humble yourselves, he will lift you up} {Jas 4 10}"),
                                                 X.chain(XMixed.New("{I can do everything through Christ} {Php 4 13}"),
                                                 X.chain(XMixed.New("{It is God who works in us to will and do} {Php 2 13}"),
                                                 X.chain(XMixed.New("{He who began a good work...} {Php 1 6}"),
                                                 X.chain(XMixed.New("{He is able to do abundantly above} {Eph 3 20}"),
                                                 X.chain(XMixed.New("{We are a new creation in Christ} {2Co 5 17}"),
                                                 X.chain(XMixed.New("{We are changed from glory to glory} {2Co 3 18}"),
                                                 X.chain(XMixed.New("{We always triumph in Christ} {2Co 2 14}"),
                                                 X.chain(XMixed.New("{The promises of God are yes & amen} {2Co 1 20}"),
                                                 new XListMixed(13)))))))))))))));

        subtopic.set("Prayer",                  X.chain(XMixed.New("{Prayer of the righteous heard} {1Pe 3 12}"),
                                                 X.chain(XMixed.New("{Warning to husbands about prayer} {1Pe 3 7}"),
                                                 X.chain(XMixed.New("{Prayer of righteous man is powerful} {Jas 5 16}"),
                                                 X.chain(XMixed.New("{Anoint the sick with oil} {Jas 5 14 15}"),
                                                 X.chain(XMixed.New("{Prayer unanswered due to motives} {Jas 4 3}"),
                                                 X.chain(XMixed.New("{Ask in faith, not wavering} {Jas 1 5 8}"),
                                                 X.chain(XMixed.New("{Ask God for wisdom} {Jas 1 5}"),
                                                 X.chain(XMixed.New("{Prayer with reverence heard} {Heb 5 7}"),
                                                 X.chain(XMixed.New("{Come boldly unto the throne...} {Heb 4 15 16}"),
                                                 X.chain(XMixed.New("{Prayer for authorities} {1Ti 2 1 4}"),
                                                 X.chain(XMixed.New("{Be devoted to prayer} {Col 4 2}"),
                                                 X.chain(XMixed.New("{By prayer and with thanksgiving} {Php 4 6}"),
                                                 X.chain(XMixed.New("{Pray with the spirit and with the mind} {1Co 14 14 15}"),
                                                 X.chain(XMixed.New("{Abide in me, and it will be given you} {Jn 15 7}"),
                                                 X.chain(XMixed.New("{Ask in Jesus' name and he will do it} {Jn 14 12 14}"),
                                                 X.chain(XMixed.New("{Parable of persistence} {Lk 18 1 8}"),
                                                 X.chain(XMixed.New("{Example of persistence} {Lk 11 5 10}"),
                                                 X.chain(XMixed.New("{Prayer and forgiveness} {Mk 11 25}"),
                                                 X.chain(XMixed.New("{Prayer for the Father's will} {Mt 26 39}"),
                                                 X.chain(XMixed.New("{If you have faith and do not doubt} {Mt 21 21 22}"),
                                                 X.chain(XMixed.New("{God's house, called a house of prayer} {Mt 21 13}"),
                                                 X.chain(XMixed.New("{If two pray in agreement...} {Mt 18 19}"),
                                                 X.chain(XMixed.New("{Seek and you will find} {Mt 7 7 12}"),
                                                 X.chain(XMixed.New("{Example prayer Our Father} {Mt 6 9 13}"),
                                                 X.chain(XMixed.New("{Do not pray to be seen or heard} {Mt 6 5 8}"),
                                                 new XListMixed(25)))))))))))))))))))))))))));

        subtopic.set("Vigilance",               X.chain(XMixed.New("{Day of the Lord will come as a thief} {2Pe 3 10}"),
                                                 X.chain(XMixed.New("{Be alert; your enemy the devil prowls} {1Pe 5 8 9}"),
                                                 X.chain(XMixed.New("{Do not sleep, but be alert} {1Th 5 4 8}"),
                                                 X.chain(XMixed.New("{Put on the whole armor of God} {Eph 6 11 20}"),
                                                 X.chain(XMixed.New("{Beware of those who cause division} {Ro 16 17 18}"),
                                                 X.chain(XMixed.New("{Watch and pray to avoid temptation} {Mt 26 41}"),
                                                 X.chain(XMixed.New("{Watch for the hour is not known} {Mt 24 42 44}"),
                                                 X.chain(XMixed.New("{Signs of false Christs vs. Son of Man} {Mt 24 23 28}"),
                                                 X.chain(XMixed.New("{False prophets will arise} {Mt 24 11}"),
                                                 X.chain(XMixed.New("{Do not be deceived by false Christs} {Mt 24 4 5}"),
                                                 X.chain(XMixed.New("{Parable of the leaven of the Pharisees} {Mt 16 5 12}"),
                                                 X.chain(XMixed.New("{Be wise as serpents} {Mt 10 16 18}"),
                                                 X.chain(XMixed.New("{False prophets known by their fruit} {Mt 7 15 20}"),
                                                 new XListMixed(13)))))))))))))));

        subtopic.set("Happiness",               X.chain(XMixed.New("{Do not envy; be content} {Heb 13 5}"),
                                                 X.chain(XMixed.New("{Having food and clothing, be content} {1Ti 6 6 10}"),
                                                 X.chain(XMixed.New("{Be joyful always, giving thanks} {1Th 5 16 18}"),
                                                 X.chain(XMixed.New("{Learning to be content in all} {Php 4 11 13}"),
                                                 X.chain(XMixed.New("{Rejoice always} {Php 4 4}"),
                                                 X.chain(XMixed.New("{Do everything without complaining} {Php 2 14 16}"),
                                                 X.chain(XMixed.New("{Warning not to grumble} {1Co 10 10}"),
                                                 X.chain(XMixed.New("{Obtaining full joy} {Jn 15 10 11}"),
                                                 X.chain(XMixed.New("{Jesus came to give life abundantly} {Jn 10 10}"),
                                                 X.chain(XMixed.New("{God will take care of you} {Mt 6 25 34}"),
                                                 new XListMixed(10))))))))))));

        subtopic.set("Wealth/Things",           X.chain(XMixed.New("{Do not love the things in the world} {1Jn 2 15 17}"),
                                                 X.chain(XMixed.New("{The rich man will fade away} {Jas 1 10 11}"),
                                                 X.chain(XMixed.New("{Do not trust in uncertain riches} {1Ti 6 17 19}"),
                                                 X.chain(XMixed.New("{Love of money is the root of all evil} {1Ti 6 10}"),
                                                 X.chain(XMixed.New("{Set your heart on things above} {Col 3 1 4}"),
                                                 X.chain(XMixed.New("{God will meet all your needs} {Php 4 19}"),
                                                 X.chain(XMixed.New("{God is able to make abound} {2Co 9 8}"),
                                                 X.chain(XMixed.New("{God loves a cheerful giver} {2Co 9 7}"),
                                                 X.chain(XMixed.New("{The principle of sowing and reaping} {2Co 9 6}"),
                                                 X.chain(XMixed.New("{Meeting others needs in our plenty} {2Co 8 13 15}"),
                                                 X.chain(XMixed.New("{Good stewardship admonished} {Lk 16 10 12}"),
                                                 X.chain(XMixed.New("{Life is not the abundance of things} {Lk 12 15 21}"),
                                                 X.chain(XMixed.New("{Give and it will be given to you} {Lk 6 38}"),
                                                 X.chain(XMixed.New("{Giving out of poverty} {Mk 12 41 44}"),
                                                 X.chain(XMixed.New("{Story of the rich young ruler} {Mt 19 16 22}"),
                                                 X.chain(XMixed.New("{To gain the world, but lose your soul} {Mt 16 24 27}"),
                                                 X.chain(XMixed.New("{Worldly cares choke the word} {Mt 13 22}"),
                                                 X.chain(XMixed.New("{Cannot serve both God and money} {Mt 6 24}"),
                                                 X.chain(XMixed.New("{Your heart is where your treasure is} {Mt 6 21}"),
                                                 X.chain(XMixed.New("{Do not store up treasures on earth} {Mt 6 19 20}"),
                                                 new XListMixed(20))))))))))))))))))))));

        subtopic.set("Fear",                    X.chain(XMixed.New("{Perfect love casts out fear} {1Jn 4 18}"),
                                                 X.chain(XMixed.New("{What can man do to you} {Heb 13 6}"),
                                                 X.chain(XMixed.New("{God has not given us a spirit of fear} {2Ti 1 7}"),
                                                 X.chain(XMixed.New("{Inseparable from the love of God} {Ro 8 38 39}"),
                                                 X.chain(XMixed.New("{We are not slaves to fear} {Ro 8 15}"),
                                                 X.chain(XMixed.New("{Let not your heart be troubled} {Jn 14 27}"),
                                                 X.chain(XMixed.New("{Cannot be taken from is hand} {Jn 10 27 29}"),
                                                 X.chain(XMixed.New("{Don't be troubled by rumors of wars} {Mt 24 6}"),
                                                 X.chain(XMixed.New("{Peter walks on water} {Mt 14 25 30}"),
                                                 X.chain(XMixed.New("{Do not fear those who kill the body} {Mt 10 28 31}"),
                                                 X.chain(XMixed.New("{Do not worry about what to say} {Mt 10 19 20}"),
                                                 new XListMixed(11)))))))))))));

        subtopic.set("Worry",                   X.chain(XMixed.New("{He cares for you} {1Pe 5 7}"),
                                                 X.chain(XMixed.New("{To the one who trusts in him...} {1Pe 2 6}"),
                                                 X.chain(XMixed.New("{Do not be anxious for anything} {Php 4 6 8}"),
                                                 X.chain(XMixed.New("{Let not your heart be troubled} {Jn 14 27}"),
                                                 X.chain(XMixed.New("{His yoke is easy, his burden is light} {Mt 11 28 30}"),
                                                 X.chain(XMixed.New("{Do not worry about your life} {Mt 6 25 27}"),
                                                 new XListMixed(6))))))));

        subtopic.set("Trials",                  X.chain(XMixed.New("{Blessings to those how endure} {Jas 1 12}"),
                                                 X.chain(XMixed.New("{Trials produce perseverance} {Jas 1 3 4}"),
                                                 X.chain(XMixed.New("{The fruit of discipline} {Heb 12 11}"),
                                                 X.chain(XMixed.New("{Discipline of the Father} {Heb 12 7 11}"),
                                                 X.chain(XMixed.New("{Endure hardship} {2Ti 2 3 4}"),
                                                 X.chain(XMixed.New("{His grace is sufficient for you} {2Co 12 8 10}"),
                                                 X.chain(XMixed.New("{Persecution exchanged for glory} {2Co 4 17 18}"),
                                                 X.chain(XMixed.New("{Persecuted, but not overcome} {2Co 4 8 10}"),
                                                 X.chain(XMixed.New("{God comforts us in tribulation} {2Co 1 3 5}"),
                                                 X.chain(XMixed.New("{Bless your persecutors} {Ro 12 14}"),
                                                 X.chain(XMixed.New("{All things work for good} {Ro 8 28}"),
                                                 X.chain(XMixed.New("{We rejoice in sufferings} {Ro 5 1 5}"),
                                                 X.chain(XMixed.New("{Take heart, he has overcome} {Jn 16 33}"),
                                                 X.chain(XMixed.New("{If the world hates you...} {Jn 15 18 25}"),
                                                 X.chain(XMixed.New("{Not a hair on your head will perish} {Lk 21 17 19}"),
                                                 X.chain(XMixed.New("{Blessed are those that weep} {Lk 6 21}"),
                                                 X.chain(XMixed.New("{Persecution in end times} {Mt 24 9 13}"),
                                                 X.chain(XMixed.New("{Those without root fall away } {Mt 13 20 21}"),
                                                 X.chain(XMixed.New("{Jesus speaks peace in the storm} {Mt 8 23 27}"),
                                                 X.chain(XMixed.New("{Blessed are the persecuted} {Mt 5 10 12}"),
                                                 X.chain(XMixed.New("{They that mourn are comforted} {Mt 5 4}"),
                                                 new XListMixed(21)))))))))))))))))))))));

        subtopic.set("Temptation",              X.chain(XMixed.New("{Jesus understands our weaknesses} {Heb 4 15}"),
                                                 X.chain(XMixed.New("{He can help for he himself suffered} {Heb 2 18}"),
                                                 X.chain(XMixed.New("{He is faithful to sanctify} {1Th 5 23 24}"),
                                                 X.chain(XMixed.New("{Restore the one who fails} {Gal 6 1}"),
                                                 X.chain(XMixed.New("{Walk in the Spirit} {Gal 5 16 17}"),
                                                 X.chain(XMixed.New("{Crucified with Christ, we live by faith} {Gal 2 20}"),
                                                 X.chain(XMixed.New("{Not tempted beyond our limits} {1Co 10 13}"),
                                                 X.chain(XMixed.New("{Make no provision for the flesh} {Ro 13 13 14}"),
                                                 X.chain(XMixed.New("{There is now no condemnation} {Ro 8 1}"),
                                                 X.chain(XMixed.New("{Our old man is crucified with him} {Ro 6 6 8}"),
                                                 new XListMixed(10))))))))))));

        subtopic.set("Witnessing",              X.chain(XMixed.New("{Be prepared to answer unbelievers} {1Pe 3 15}"),
                                                 X.chain(XMixed.New("{Live good lives to God's glory} {1Pe 2 12}"),
                                                 X.chain(XMixed.New("{Try to please masters} {Tit 2 9 10}"),
                                                 X.chain(XMixed.New("{Be ready in season and out} {2Ti 4 2}"),
                                                 X.chain(XMixed.New("{Instruct in meekness} {2Ti 2 24 26}"),
                                                 X.chain(XMixed.New("{Let your speech be full of grace} {Col 4 6}"),
                                                 X.chain(XMixed.New("{We are ambassadors for Christ} {2Co 5 20}"),
                                                 X.chain(XMixed.New("{Tongues are a sign for the unbeliever} {1Co 14 22}"),
                                                 X.chain(XMixed.New("{Pleasing all men that they be saved} {1Co 10 33}"),
                                                 X.chain(XMixed.New("{Becoming all things to win lost} {1Co 9 19 23}"),
                                                 X.chain(XMixed.New("{Not with eloquence or wisdom} {1Co 2 1 5}"),
                                                 X.chain(XMixed.New("{One sows and another reaps} {Jn 4 35 38}"),
                                                 X.chain(XMixed.New("{The great commission} {Mt 28 18 20}"),
                                                 X.chain(XMixed.New("{Do not worry about what to say} {Mt 10 19 20}"),
                                                 X.chain(XMixed.New("{The harvest plentiful} {Mt 9 37 38}"),
                                                 X.chain(XMixed.New("{Called to reach sinners} {Mt 9 10 13}"),
                                                 new XListMixed(16))))))))))))))))));

        subtopic.set("Serving",                 X.chain(XMixed.New("{Love not in word but with actions} {1Jn 3 16 20}"),
                                                 X.chain(XMixed.New("{Every man has received a gift} {1Pe 4 10}"),
                                                 X.chain(XMixed.New("{Pray one for another} {Jas 5 16}"),
                                                 X.chain(XMixed.New("{Provide for your relatives} {1Ti 5 8}"),
                                                 X.chain(XMixed.New("{Do not neglect your gift} {1Ti 4 14}"),
                                                 X.chain(XMixed.New("{Each part brings growth to the body} {Eph 4 16}"),
                                                 X.chain(XMixed.New("{We are created for good works} {Eph 2 10}"),
                                                 X.chain(XMixed.New("{Do not grow weary in doing well} {Gal 6 9 10}"),
                                                 X.chain(XMixed.New("{Give always to work of the Lord} {1Co 15 58}"),
                                                 X.chain(XMixed.New("{All parts of the body are necessary} {1Co 12 12 31}"),
                                                 X.chain(XMixed.New("{Share and be hospitable} {Ro 12 13}"),
                                                 X.chain(XMixed.New("{Different gifts in the body} {Ro 12 4 8}"),
                                                 X.chain(XMixed.New("{Jesus washes feet as an example} {Jn 13 3 17}"),
                                                 X.chain(XMixed.New("{The servant will be first} {Mk 9 35}"),
                                                 X.chain(XMixed.New("{To serve the needy, is to serve God} {Mt 25 34 40}"),
                                                 X.chain(XMixed.New("{Serve others as to the Lord} {Mt 10 40 42}"),
                                                 new XListMixed(16))))))))))))))))));

        topic.set("Salvation",                  X.chain(XMixed.New("Jesus"),
                                                 X.chain(XMixed.New("Hell"),
                                                 X.chain(XMixed.New("More"),
                                                 X.chain(XMixed.New("Basics"),
                                                 new XListMixed(4))))));

        subtopic.set("Basics",                  X.chain(XMixed.New("{If we confess, he's faithful to forgive} {1Jn 1 9}"),
                                                 X.chain(XMixed.New("{One mediator between God and men} {1Ti 2 5 6}"),
                                                 X.chain(XMixed.New("{Salvation is a gift, and not by works} {Eph 2 8 9}"),
                                                 X.chain(XMixed.New("{If you confess Jesus, and beleive...} {Ro 10 9 10}"),
                                                 X.chain(XMixed.New("{The wages of sin is death} {Ro 6 23}"),
                                                 X.chain(XMixed.New("{Christ died, while we were still sinners} {Ro 5 7 8}"),
                                                 X.chain(XMixed.New("{Peace with God through Jesus Christ} {Ro 5 1 2}"),
                                                 X.chain(XMixed.New("{All have sinned, and fallen short} {Ro 3 23}"),
                                                 X.chain(XMixed.New("{He is the way, the truth, and the life} {Jn 14 6}"),
                                                 X.chain(XMixed.New("{Whoever believes in him...} {Jn 3 15 16}"),
                                                 X.chain(XMixed.New("{You must be born again} {Jn 3 3}"),
                                                 X.chain(XMixed.New("{Believe and be baptized} {Mk 16 16 18}"),
                                                 new XListMixed(12))))))))))))));

        subtopic.set("More",                    X.chain(XMixed.New("{God is love} {1Jn 4 7 10}"),
                                                 X.chain(XMixed.New("{Jesus is our atonement} {1Jn 2 2}"),
                                                 X.chain(XMixed.New("{If we walk in the light...} {1Jn 1 5 7}"),
                                                 X.chain(XMixed.New("{God desires all be saved} {2Pe 3 9}"),
                                                 X.chain(XMixed.New("{Apostles were eyewitnesses} {2Pe 1 16 18}"),
                                                 X.chain(XMixed.New("{We are made holy by his sacrifice} {Heb 10 10}"),
                                                 X.chain(XMixed.New("{No forgiveness without bloodshed} {Heb 9 22}"),
                                                 X.chain(XMixed.New("{We were enemies of God} {Col 1 21}"),
                                                 X.chain(XMixed.New("{Jesus has abolished the enmity} {Eph 2 14 16}"),
                                                 X.chain(XMixed.New("{Justified by faith in Jesus Christ} {Gal 2 16}"),
                                                 X.chain(XMixed.New("{Reconciled to God through Jesus} {2Co 5 18}"),
                                                 X.chain(XMixed.New("{Saved from wrath through Jesus} {Ro 5 9 11}"),
                                                 X.chain(XMixed.New("{Righteousness is by faith in Jesus} {Ro 3 21 24}"),
                                                 X.chain(XMixed.New("{Nobody will be justified by the law} {Ro 3 20}"),
                                                 X.chain(XMixed.New("{There is none righteous} {Ro 3 9 18}"),
                                                 X.chain(XMixed.New("{The truth shall set free from sin} {Jn 8 31 35}"),
                                                 X.chain(XMixed.New("{The fourfold witness of Christ} {Jn 5 31 47}"),
                                                 X.chain(XMixed.New("{Whoever believes has eternal life} {Jn 5 24}"),
                                                 X.chain(XMixed.New("{He that believes, has everlasting life} {Jn 3 35 36}"),
                                                 X.chain(XMixed.New("{He that is not for him, is against him} {Mt 12 30}"),
                                                 X.chain(XMixed.New("{Saved by faith} {Lk 7 50}"),
                                                 X.chain(XMixed.New("{Parable about repentance} {Mt 21 28 32}"),
                                                 X.chain(XMixed.New("{Eye of a needle illustration} {Mt 19 23 26}"),
                                                 X.chain(XMixed.New("{Not willing that any be lost} {Mt 18 12 14}"),
                                                 X.chain(XMixed.New("{Unless you become as a child...} {Mt 18 2 4}"),
                                                 X.chain(XMixed.New("{Take up your cross, and follow him} {Mt 16 24 27}"),
                                                 X.chain(XMixed.New("{Jesus' compassion} {Mt 9 36}"),
                                                 X.chain(XMixed.New("{Narrow is the way that leads to life} {Mt 7 13 14}"),
                                                 new XListMixed(28))))))))))))))))))))))))))))));

        subtopic.set("Hell",                    X.chain(XMixed.New("{The unfruitful will be burned} {Heb 6 7 8}"),
                                                 X.chain(XMixed.New("{Punished with everlasting destruction} {2Th 1 8 10}"),
                                                 X.chain(XMixed.New("{Jesus delivers from coming wrath} {1Th 1 10}"),
                                                 X.chain(XMixed.New("{Wrath for those who do evil} {Ro 2 8 9}"),
                                                 X.chain(XMixed.New("{The rich man and Lazarus} {Lk 16 19 31}"),
                                                 X.chain(XMixed.New("{Everlasting punishment of the wicked} {Mt 25 41 46}"),
                                                 X.chain(XMixed.New("{Parable of the wedding feast} {Mt 22 1 14}"),
                                                 X.chain(XMixed.New("{Better maimed than cast in the fire} {Mt 18 8 9}"),
                                                 X.chain(XMixed.New("{Parable of the fishing net} {Mt 13 47 50}"),
                                                 X.chain(XMixed.New("{Parable of the wheat and tares} {Mt 13 24 43}"),
                                                 X.chain(XMixed.New("{Chaff burnt with unquenchable fire} {Mt 3 10}"),
                                                 new XListMixed(11)))))))))))));

        subtopic.set("Jesus",                   X.chain(XMixed.New("{By him, all things were created} {Col 1 16}"),
                                                 X.chain(XMixed.New("{He is the chief cornerstone} {Eph 2 19 22}"),
                                                 X.chain(XMixed.New("{Jesus was sinless, but took our sin} {2Co 5 21}"),
                                                 X.chain(XMixed.New("{He is the way, the truth, and the life} {Jn 14 6}"),
                                                 X.chain(XMixed.New("{Jesus is the resurrection and the life} {Jn 11 25}"),
                                                 X.chain(XMixed.New("{Jesus is the good shepherd} {Jn 10 11}"),
                                                 X.chain(XMixed.New("{He is I AM} {Jn 8 58}"),
                                                 X.chain(XMixed.New("{He is the bread of life} {Jn 6 35}"),
                                                 X.chain(XMixed.New("{He is the Lamb of God} {Jn 1 29}"),
                                                 X.chain(XMixed.New("{Jesus is the Word} {Jn 1 1}"),
                                                 X.chain(XMixed.New("{Jesus is our savior} {Lk 2 11}"),
                                                 X.chain(XMixed.New("{Jesus is the Holly One of God} {Mk 1 23 24}"),
                                                 X.chain(XMixed.New("{Jesus will judge all nations} {Mt 25 31 33}"),
                                                 X.chain(XMixed.New("{Came to give his life as a ransom} {Mt 20 28}"),
                                                 X.chain(XMixed.New("{He is the Christ} {Mt 16 13 20}"),
                                                 X.chain(XMixed.New("{He fulfills the sign of Jonah} {Mt 12 39 40}"),
                                                 X.chain(XMixed.New("{He has the power to forgive sins} {Mt 9 5 7}"),
                                                 X.chain(XMixed.New("{He is the Son of God} {Mt 3 17}"),
                                                 X.chain(XMixed.New("{He is God with us} {Mt 1 23}"),
                                                 X.chain(XMixed.New("{Jesus is born of virgin} {Mt 1 22 23}"),
                                                 X.chain(XMixed.New("{He will save his people from their sin} {Mt 1 21}"),
                                                 X.chain(XMixed.New("{Jesus is the son of David} {Mt 1 1}"),
                                                 new XListMixed(22))))))))))))))))))))))));

        topic.set    ("Church",                 X.chain(XMixed.New("Ministry"),
                                                 new XListMixed(1)));

        subtopic.set("Ministry",                X.chain(XMixed.New("{Instructions to elders} {1Pe 5 1 4}"),
                                                 X.chain(XMixed.New("{Rules for elders} {Tit 1 5 9}"),
                                                 X.chain(XMixed.New("{The uses of scripture in ministry} {2Ti 3 16 17}"),
                                                 X.chain(XMixed.New("{Command to honor elders} {1Ti 5 17 20}"),
                                                 X.chain(XMixed.New("{Rules for deacons} {1Ti 3 8 13}"),
                                                 X.chain(XMixed.New("{Rules for bishops/overseers} {1Ti 3 2 7}"),
                                                 X.chain(XMixed.New("{Callings and purpose of ministry} {Eph 4 11 12}"),
                                                 X.chain(XMixed.New("{Preachers deserve their wages} {1Co 9 3 14}"),
                                                 X.chain(XMixed.New("{You will do greater works} {Jn 14 12}"),
                                                 X.chain(XMixed.New("{Power given to the seventy} {Lk 10 17 20}"),
                                                 X.chain(XMixed.New("{Apostles called to preach} {Mk 3 13 15}"),
                                                 X.chain(XMixed.New("{The faithful in little, made ruler} {Mt 25 22 23}"),
                                                 X.chain(XMixed.New("{The worker is worth his keep} {Mt 10 9 10}"),
                                                 X.chain(XMixed.New("{Instruction to the twelve} {Mt 10 7 8}"),
                                                 new XListMixed(14))))))))))))))));

        // android uses labels with spaces; other platforms use the compact labels that match the
        // book cloud's names.
        if (Xos.name().compareTo("android") == 0)
        {
        bookgrid.addElement(X.chain(XMixed.New("John"),
                            X.chain(XMixed.New("Luke"),
                            X.chain(XMixed.New("Mark"),
                            X.chain(XMixed.New("Matt"),
                            new XListMixed(4))))));
        bookgrid.addElement(X.chain(XMixed.New("2 Cor"),
                            X.chain(XMixed.New("1 Cor"),
                            X.chain(XMixed.New("Roman"),
                            X.chain(XMixed.New("Acts"),
                            new XListMixed(4))))));
        bookgrid.addElement(X.chain(XMixed.New("Colo"),
                            X.chain(XMixed.New("Philp"),
                            X.chain(XMixed.New("Ephe"),
                            X.chain(XMixed.New("Gala"),
                            new XListMixed(4))))));
        bookgrid.addElement(X.chain(XMixed.New("2 Tim"),
                            X.chain(XMixed.New("1 Tim"),
                            X.chain(XMixed.New("2 Thes"),
                            X.chain(XMixed.New("1 Thes"),
                            new XListMixed(4))))));
        bookgrid.addElement(X.chain(XMixed.New("James"),
                            X.chain(XMixed.New("Hebrew"),
                            X.chain(XMixed.New("Philm"),
                            X.chain(XMixed.New("Titus"),
                            new XListMixed(4))))));
        bookgrid.addElement(X.chain(XMixed.New("2 John"),
                            X.chain(XMixed.New("1 John"),
                            X.chain(XMixed.New("2 Peter"),
                            X.chain(XMixed.New("1 Peter"),
                            new XListMixed(4))))));
        bookgrid.addElement(X.chain(XMixed.New("Rev"),
                            X.chain(XMixed.New("Jude"),
                            X.chain(XMixed.New("3 John"),
                            new XListMixed(3)))));
        bookgrid.addElement(X.chain(XMixed.New("Num"),
                            X.chain(XMixed.New("Lev"),
                            X.chain(XMixed.New("Exod"),
                            X.chain(XMixed.New("Gen"),
                            new XListMixed(4))))));
        bookgrid.addElement(X.chain(XMixed.New("Ruth"),
                            X.chain(XMixed.New("Judges"),
                            X.chain(XMixed.New("Joshua"),
                            X.chain(XMixed.New("Deut"),
                            new XListMixed(4))))));
        bookgrid.addElement(X.chain(XMixed.New("2 Kings"),
                            X.chain(XMixed.New("1 Kings"),
                            X.chain(XMixed.New("2 Sam"),
                            X.chain(XMixed.New("1 Sam"),
                            new XListMixed(4))))));
        bookgrid.addElement(X.chain(XMixed.New("Nehm"),
                            X.chain(XMixed.New("Ezra"),
                            X.chain(XMixed.New("2 Chron"),
                            X.chain(XMixed.New("1 Chron"),
                            new XListMixed(4))))));
        bookgrid.addElement(X.chain(XMixed.New("Prov"),
                            X.chain(XMixed.New("Psalms"),
                            X.chain(XMixed.New("Job"),
                            X.chain(XMixed.New("Esther"),
                            new XListMixed(4))))));
        bookgrid.addElement(X.chain(XMixed.New("Jerh"),
                            X.chain(XMixed.New("Isaiah"),
                            X.chain(XMixed.New("Song"),
                            X.chain(XMixed.New("Eccl"),
                            new XListMixed(4))))));
        bookgrid.addElement(X.chain(XMixed.New("Hosea"),
                            X.chain(XMixed.New("Daniel"),
                            X.chain(XMixed.New("Ezek"),
                            X.chain(XMixed.New("Lam"),
                            new XListMixed(4))))));
        bookgrid.addElement(X.chain(XMixed.New("Jonah"),
                            X.chain(XMixed.New("Obad"),
                            X.chain(XMixed.New("Amos"),
                            X.chain(XMixed.New("Joel"),
                            new XListMixed(4))))));
        bookgrid.addElement(X.chain(XMixed.New("Zeph"),
                            X.chain(XMixed.New("Habk"),
                            X.chain(XMixed.New("Nahum"),
                            X.chain(XMixed.New("Micah"),
                            new XListMixed(4))))));
        bookgrid.addElement(X.chain(XMixed.New("Mali"),
                            X.chain(XMixed.New("Zech"),
                            X.chain(XMixed.New("Haggai"),
                            new XListMixed(3)))));
        }
        else
        {
        bookgrid.addElement(X.chain(XMixed.New("John"),
                            X.chain(XMixed.New("Luke"),
                            X.chain(XMixed.New("Mark"),
                            X.chain(XMixed.New("Matt"),
                            new XListMixed(4))))));
        bookgrid.addElement(X.chain(XMixed.New("2Cori"),
                            X.chain(XMixed.New("1Cori"),
                            X.chain(XMixed.New("Rom"),
                            X.chain(XMixed.New("Acts"),
                            new XListMixed(4))))));
        bookgrid.addElement(X.chain(XMixed.New("Colo"),
                            X.chain(XMixed.New("Philp"),
                            X.chain(XMixed.New("Ephe"),
                            X.chain(XMixed.New("Gala"),
                            new XListMixed(4))))));
        bookgrid.addElement(X.chain(XMixed.New("2Tim"),
                            X.chain(XMixed.New("1Tim"),
                            X.chain(XMixed.New("2Thes"),
                            X.chain(XMixed.New("1Thes"),
                            new XListMixed(4))))));
        bookgrid.addElement(X.chain(XMixed.New("Jam"),
                            X.chain(XMixed.New("Hebr"),
                            X.chain(XMixed.New("Philm"),
                            X.chain(XMixed.New("Titus"),
                            new XListMixed(4))))));
        bookgrid.addElement(X.chain(XMixed.New("2Joh"),
                            X.chain(XMixed.New("1Joh"),
                            X.chain(XMixed.New("2Pet"),
                            X.chain(XMixed.New("1Pet"),
                            new XListMixed(4))))));
        bookgrid.addElement(X.chain(XMixed.New("Rev"),
                            X.chain(XMixed.New("Jude"),
                            X.chain(XMixed.New("3Joh"),
                            new XListMixed(3)))));
        bookgrid.addElement(X.chain(XMixed.New("Num"),
                            X.chain(XMixed.New("Lev"),
                            X.chain(XMixed.New("Exod"),
                            X.chain(XMixed.New("Gen"),
                            new XListMixed(4))))));
        bookgrid.addElement(X.chain(XMixed.New("Ruth"),
                            X.chain(XMixed.New("Judg"),
                            X.chain(XMixed.New("Josh"),
                            X.chain(XMixed.New("Deut"),
                            new XListMixed(4))))));
        bookgrid.addElement(X.chain(XMixed.New("2Kng"),
                            X.chain(XMixed.New("1Kng"),
                            X.chain(XMixed.New("2Sam"),
                            X.chain(XMixed.New("1Sam"),
                            new XListMixed(4))))));
        bookgrid.addElement(X.chain(XMixed.New("Nehm"),
                            X.chain(XMixed.New("Ezra"),
                            X.chain(XMixed.New("2Chr"),
                            X.chain(XMixed.New("1Chr"),
                            new XListMixed(4))))));
        bookgrid.addElement(X.chain(XMixed.New("Prov"),
                            X.chain(XMixed.New("Pslm"),
                            X.chain(XMixed.New("Job"),
                            X.chain(XMixed.New("Esth"),
                            new XListMixed(4))))));
        bookgrid.addElement(X.chain(XMixed.New("Jerh"),
                            X.chain(XMixed.New("Isai"),
                            X.chain(XMixed.New("SofS"),
                            X.chain(XMixed.New("Eccl"),
                            new XListMixed(4))))));
        bookgrid.addElement(X.chain(XMixed.New("Hosa"),
                            X.chain(XMixed.New("Danl"),
                            X.chain(XMixed.New("Ezek"),
                            X.chain(XMixed.New("Lam"),
                            new XListMixed(4))))));
        bookgrid.addElement(X.chain(XMixed.New("Jona"),
                            X.chain(XMixed.New("Obad"),
                            X.chain(XMixed.New("Amos"),
                            X.chain(XMixed.New("Joel"),
                            new XListMixed(4))))));
        bookgrid.addElement(X.chain(XMixed.New("Zeph"),
                            X.chain(XMixed.New("Habk"),
                            X.chain(XMixed.New("Nahm"),
                            X.chain(XMixed.New("Mica"),
                            new XListMixed(4))))));
        bookgrid.addElement(X.chain(XMixed.New("Mali"),
                            X.chain(XMixed.New("Zech"),
                            X.chain(XMixed.New("Haga"),
                            new XListMixed(3)))));
        }

        //  initialize values:
        inFootnote = 0;
        // isTrackball is 1 on 'blackberry' and on android devices that report trackball
        // navigation.
        isTrackball = 0;
        if (Xos.name().compareTo("blackberry") == 0)
        {
            isTrackball = 1;
        }
        else if (Xos.name().compareTo("android") == 0
              && Xos.navigation().compareTo("trackball") == 0)
        {
            isTrackball = 1;
        }
        gridRow = 0;

        //  font
        if (touchscreen != 0)
            rowFont = 1;
        else
            rowFont = 0;
        // Row height starts from the height of 'X' in the row font, with a minimum of 15 pixels.
        rowHeight = Xgui.get_textheight(this, "X", rowFont);

        if (rowHeight < 15)
            rowHeight = 15;

        // Touch rows add three quarters of the text height above and below: a text height of 20
        // gives baseline 15 and row height 50.
        if (touchscreen != 0)
        {
            gridY = 10;
            rowBaseline = (rowHeight*3)/4;
            rowHeight += (rowBaseline * 2);
        }
        else
        {
            // Key-driven rows add 2 pixels on 's60' and 6 elsewhere, and the grid starts one row
            // down.
            if (Xos.name().compareTo("s60") == 0)
            {
                rowHeight += 2;
                gridY = rowHeight;
                rowBaseline = 2;
            }
            else
            {
                rowHeight += 6;
                gridY = rowHeight;
                rowBaseline = 3;
            }
        }

        //  initialize settings
        //  font: applied after load
        if (Xos.name().compareTo("kindle") == 0)
        {
            // These font defaults hold until loadConfig reads saved font values.
            fontNo = XMixed.New(1);  fontLeading = 1;
        }
        else if (tablet != 0)
        {
            fontNo = XMixed.New(2);  fontLeading = 1;
        }
        else
        {
            fontNo = XMixed.New(1);  fontLeading = 0;
        }

        tabletHomeEnable = 1;       //  default enable
        reverseText = 0;            //  default disable
        theMap = 0;
        version_list = new XListMixed(0);
        thetopic = "";
        used = XListString.New("");
        lastVer = XMixed.New("");
        history = new XListListMixed(0);
        bookmarks = new XListMixed(0);
        currentBookmark = XMixed.New("");

        // Entries 0, 8 and 16 are empty.
        colorNames = X.chain("",X.chain("Gray",X.chain("Dark Cyan",X.chain("Dark Yellow",X.chain("Dark Magenta",X.chain("Dark Blue",X.chain("Dark Green",X.chain("Dark Red",X.chain("",X.chain("None",X.chain("Cyan",X.chain("Yellow",X.chain("Magenta",X.chain("Blue",X.chain("Green",X.chain("Red",X.chain("",new XListString(17))))))))))))))))));

        rangeToTag = new XListMixed(0);
        currentNotebook = "";
        tagsForRange = new XListMixed(0);
        expandNotes = 0;

        lbrace = "{";
        rbrace = "}";

        if (tablet != 0)
            tagsPerPage = 20;
        else
            tagsPerPage = 10;
        searchResultsPage = "annotation-search-results";
        keepList = 0;
        annotationSearchPageList = new XListMixed(0);
        ibiblespace = XMixed.New("");
        multiPartBoundary = "----------------------------7392676437";
        nbSearchInfo = new XListMixed(0);
        wikiRefReturn = "";
        wikiRefCancel = 0;

        // memorySettings becomes [-1, '', '', 1].
        memorySettings = X.chain(XMixed.New(1),X.chain(XMixed.New(""),X.chain(XMixed.New(""),X.chain(XMixed.New(-1),new XListMixed(4)))));
        readingPlan = XMixed.New("");
        readingsList = new XListString(0);
        readingPlanTotal = 0;
        // readingPrefs becomes [0, 0, 'daily'].
        readingPrefs = X.chain(XMixed.New("daily"),X.chain(XMixed.New(0),X.chain(XMixed.New(0),new XListMixed(3))));
        readingPlanMode = XMixed.New(0);

        nbFile = XMixed.New(0);

        firstView = 1;
        theBook = XMixed.New(0);
        theChapter = XMixed.New(1);
        theVerse = XMixed.New(1);
        theScroll = XMixed.New(0);
        pagestate = "";
        viewOpen = 0;
        viewActive = 0;

        activeAid = new XListMixed(0);
        keywords = "";
        trace("::keywords");
        searchresults = XListString.New("");
        trace("::searchresults");
        searchContext = XListString.New("");
        haveViewData = 0;
        lastSyncDate = XMixed.New("");
        networkInfo = XMixed.New("");
        networkConn = -1;

        paragraphMode = 1;                          //  default ON
        noteMarkers = 1;                            //  default ON
        tagMarkers = 1;                             //  default ON
        inlineNotes = 0;                            //  default OFF
        if (tablet != 0)
        {
            versebarEnabled = 0;                    //  default OFF
            commentaryExpand = 1;                   //  default ON
        }
        else
            versebarEnabled = 1;                    //  default ON
        versebarDelay = 5;
        versebarAlways = 0;
        // -1 means there is no running note yet.
        runningNoteNo = -1;
        runningNoteUid = 0;

        // The cache starts with one entry under the key '0'.
        aidCache.set(X.rep(0), XMixed.New(0));

        overlayVersebar = 0;

        lastHighlightColor = XMixed.New("gold");
        sharingTags = 0;
        tagspaceObjectId = XMixed.New("");

        search_exact = 0;
        search_headings = 0;
        devotional = "";
        devotionTitle = XMixed.New("");
        devotionEntry = XMixed.New(0);
        notebookFilter = "";
        notebookView = "list";
        // Only store builds check refunds at the first mainDispatch.
        refundCheck = haveStore;

        ok = XMixed.New(0);

        //  annotations init
        annotations.init();

        // Paths must be known before bundled files are unpacked and settings are read.
        initPaths();

        //  unpack bundled files to the card path when one is set, else to the app path
        if (bundleFiles.asListString().size() > 0)
        {
            // Bundled files go to the card folder when there is one.
            if (cardacropath.compareTo("") != 0)
                Xos.unpackage(bundleVersion, bundleFiles.asString(), cardacropath);
            else
                Xos.unpackage(bundleVersion, bundleFiles.asString(), acropath);
        }

        // Settings come first, then applySettings, which sets homePage from them; initEntryState
        // needs homePage.
        loadConfig();
        loadHistory();
        applySettings();

        // Without restored state the app opens at homePage.
        if (initEntryState() == 0)
            Xgui.set_entry(this, homePage);

        tagtdb = 0;
        // Annotation files open only after loadConfig has set their file name.
        annotations.openFiles("");

        buildColorTable();
        // Font settings apply after loadConfig has read fontNo and fontLeading.
        applyFontSettings();
    }

        /**
         * Saves state and history and closes the annotation files when the app leaves.
         */
        private void leave0() {
                saveAppState();
                annotations.closeFiles();
        }
        /**
         * Handles OS signals: 'stop' saves state and closes annotations; 'resume' reopens
         * annotations and deletes the saved state, since memory still holds it;
         * 'http-...:tagspace' results go to share with the name split on ':'.
         */
        @Override
        protected void xsignal(String name, String value) {
                osSignalName = name;
                osSignalValue = value;
                if (osSignalName.compareTo("stop") == 0) {
                    saveAppState();
                    annotations.closeFiles();
                    _ext.app_state(XMixed.New(0));
                }
                else if (osSignalName.compareTo("resume") == 0) {
                    _ext.app_state(XMixed.New(1));
                    clearAppState();
                    annotations.openFiles("");
                }
                else
                    if (Xstring.range(osSignalName, 0, XMixed.New(4)).compareTo("http-") == 0 && osSignalName.indexOf(":tagspace") > 0)
                        share.httpHandler(X.split(osSignalName, ":"), osSignalValue);
        }

        /**
         * Creates the extension and every namespace object, gives each list field an empty list,
         * then runs the init steps. init6 and init9 add to lists created here, so this order
         * matters.
         */
        @Override
        protected void realizeApp() {
        super.realizeApp();
        scrollUpImage = getResources().getDrawable(R.drawable.scrollup);
        scrollDnImage = getResources().getDrawable(R.drawable.scrolldown);
        _package = "com.telsabex.acrobiblekjv";
        _ext = new XExt(this);
_ns = new Namespaces();
cloud = _ns._get_cloud(this);
xcatalog = _ns._get_xcatalog(this);
annotations = _ns._get_annotations(this);
preview = _ns._get_preview(this);
dig = _ns._get_dig(this);
share = _ns._get_share(this);
toc = _ns._get_toc(this);
versebar = _ns._get_versebar(this);
wiki = _ns._get_wiki(this);
json = _ns._get_json(this);
        
          // These empty lists must exist before any init step adds to them.
          history = new XListListMixed();
          searchPath = new XListString();
          version_list = new XListMixed();
          activeAid = new XListMixed();
          articleParents = new XListInt();
          batchDownloaded = new XListString();
          displayName = new XListString();
          booklength = new XListInt();
          searchresults = new XListString();
          bookref = new XListMixed();
          chapterNotes = new XListListMixed();
          rangeToTag = new XListMixed();
          tagsForRange = new XListMixed();
          readingsList = new XListString();
          readingPrefs = new XListMixed();
          bibleContext = new XListMixed();
          commentaryNotes = new XListListMixed();
          htmlStack = new XListMixed();
          colorTable = new XArrayInt();
          booklist = new XListString();
          bookmarks = new XListMixed();
          annotationEditRec = new XListMixed();
          dictionaries = new XListListMixed();
          searchContext = new XListString();
          wordTree = new XArrayListMixed();
          nbSearchInfo = new XListMixed();
          pendingSync = new XListMixed();
          topic = new XArrayListMixed();
          subtopic = new XArrayListMixed();
          fontList = new XListString();
          syncInserts = new XListInt();
          syncDeletes = new XListMixed();
          commentaries = new XListListMixed();
          svgAlphaClr = new XArrayListMixed();
          svgAlphaWidth = new XArrayInt();
          svgAlpha = new XArrayString();
          firstChapterNo = new XListInt();
          lowercase_books = new XListString();
          searchTagIndex = new XListMixed();
          keymap1 = new XListMixed();
          keymap2 = new XListMixed();
          used = new XListString();
          memorySettings = new XListMixed();
          theLinks = new XListListMixed();
          aidCache = new XArrayMixed();
          cats = new XListString();
          bookgrid = new XListListMixed();
          colorNames = new XListString();
          annotationSearchPageList = new XListMixed();
        // init0 to init9 run in number order, and later steps override earlier ones, as init2 does
        // for init1.
        init0();
        init1();
        init2();
        init3();
        init4();
        init5();
        init6();
        init7();
        init8();
        init9();
    }

    @Override
    protected XPage xFirstPage() {
        return new main();
    }
    
   @Override
   protected void leave() {
       leave0();
    }
}
