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

// This file shows one part of the acrobiblekjv class: the code that saves and restores
// application state, loads history, bookmarks and settings, and handles font, verse
// and reference navigation, plus dictionary lookup. Members declared in other parts
// that this code uses:
//   XListString readLines(String filename)
//   int saveConfig()
//   int saveBookmarks()
//   void addHistory(XMixed theBook, XMixed chapter, XMixed verse)
//   XListListMixed aidsByKind(String kind)
public final class acrobiblekjv extends XApp {
    public XExt _ext;
    String acropath;
    Namespaces.annotations annotations;
    String bibleReturn;
    String bible_version;
    XListMixed bookmarks;
    String currentNotebook;
    XMixed devotionEntry;
    XMixed devotionTitle;
    String devotional;
    XListListMixed dictionaries;
    int fontLeading;
    XListString fontList;
    XMixed fontNo;
    XMixed haveOT;
    int haveViewData;
    XListListMixed history;
    String homePage;
    XMixed ibiblespace;
    int inlineNotes;
    String keywords;
    XMixed lastHighlightColor;
    XMixed lastSyncDate;
    XMixed lastVer;
    XListString lowercase_books;
    XListMixed memorySettings;
    String navPage;
    int navStyle;
    XMixed networkInfo;
    int noteMarkers;
    XMixed ok;
    String pagestate;
    int paragraphMode;
    XMixed readingPlan;
    XMixed readingPlanMode;
    XListMixed readingPrefs;
    XListString readingsList;
    int redLetter;
    int reverseText;
    XMixed rights;
    String rightsReturnPage;
    XListString searchPath;
    String settingsName;
    int sharingTags;
    int tablet;
    int tabletHomeEnable;
    int tagMarkers;
    XMixed tagspaceObjectId;
    String temppath;
    XMixed theBook;
    XMixed theChapter;
    XMixed theScroll;
    XMixed theVerse;
    XListString used;
    int versebarAlways;
    int versebarDelay;
    int versebarEnabled;
    int viewActive;
    int viewOpen;
    Namespaces.wiki wiki;

    void saveAppState() {
        XMixed fd = XMixed.New(0);
        try {
            fd = X.open(new StringBuilder(String.valueOf(this.temppath)).append("state.txt").toString(), "w");
            // The error is cleared on success so the check below reflects this open only.
            setError(null);
        } catch (XTclException eobj) {
            setError(eobj.getMessage());
        }
        if (getError() == null) {
            // The state line holds page, book, chapter, verse, scroll and reading plan mode in
            // that order; initEntryState and restoreState read it back by these indices, so a
            // change here must be made there too.
            X.puts(fd, X.chain(this.readingPlanMode.asString(), X.chain(this.theScroll.asString(), X.chain(this.theVerse.asString(), X.chain(this.theChapter.asString(), X.chain(this.theBook.asString(), X.chain(this.pagestate, new XListString(6))))))).asString());
            X.puts(fd, this.keywords);
            // Third line: devotional, entry, title; the readers accept it only when it has exactly
            // three elements.
            X.puts(fd, X.chain(this.devotionTitle.asString(), X.chain(this.devotionEntry.asString(), X.chain(this.devotional, new XListString(3)))).asString());
            X.close(fd);
        }
        try {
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

    void clearAppState() {
        X.file_delete(new StringBuilder(String.valueOf(this.temppath)).append("state.txt").toString());
    }

    int initEntryState() {
        XMixed state;
        XMixed devdat;
        int enter = 0;
        XMixed fd = XMixed.New(0);
        // Entry state is restored this way only on the kindle platform; elsewhere the result is
        // always 0.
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
                // The state file is deleted once read, so a saved state is entered at most once.
                X.file_delete(new StringBuilder(String.valueOf(this.temppath)).append("state.txt").toString());
                String page = state.asListMixed().element(0).asString();
                this.theBook = state.asListMixed().element(1);
                this.theChapter = state.asListMixed().element(2);
                this.theVerse = state.asListMixed().element(3);
                this.theScroll = state.asListMixed().element(4);
                // A state line with five fields leaves readingPlanMode unchanged.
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
                } else if (page.compareTo("view") == 0) {
                    if (!this.ok.asBool()) {
                        // A saved "view" page needs the Bible database; if it cannot be opened for
                        // lastVer the app starts on the home page instead.
                        this.ok = this._ext.init_bible_database(this.lastVer, XMixed.New(this.searchPath));
                        if (this.ok.asBool()) {
                            this.haveOT = this._ext.have_ot();
                        } else {
                            page = this.homePage;
                        }
                    }
                    this.bibleReturn = this.homePage;
                }
                this.keywords = kw;
                trace("::keywords");
                if (page.compareTo(this.homePage) != 0) {
                    // The home page is pushed under the restored page so that leaving it lands on
                    // home.
                    page_push(X.makeJavaId(this.homePage));
                    Xgui.set_entry(this, page);
                    enter = 1;
                }
            }
        }
        return enter;
    }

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
                // Returns 1 only when a page other than home was opened; a missing file or a
                // home-page state gives 0.
                page_navigate(X.makeJavaId(page));
            } else {
                result = 0;
            }
        } else {
            result = 0;
        }
        return result;
    }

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
            // An empty history line leaves the current history unchanged.
            if (Xstring.length(h) > 0) {
                this.history = XListListMixed.New(h);
            }
        }
    }

    void loadBookmarks() {
        XMixed mark;
        new XListString();
        XListString texts = readLines(new StringBuilder(String.valueOf(this.acropath)).append("bookmarks.txt").toString());
        this.bookmarks = new XListMixed(0);
        for (int i = 0; i < texts.size(); i++) {
            mark = XMixed.New(texts.element(i));
            // Lines with fewer than two list elements are dropped.
            if (mark.asListString().size() >= 2) {
                this.bookmarks.addElement(mark);
            }
        }
    }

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
            // Element 3 of these options is skipped here and in the text settings path.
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
            // config.db is deleted only when both saves report success, so a failed save leaves it
            // to be converted again next start.
            if (saveConfig() != 0 && saveBookmarks() != 0) {
                X.file_delete("config.db");
            }
        } else {
            if (!DB.equals(0)) {
                Xpdb.close(DB);
                X.file_delete("config.db");
            }
            int save_config = 0;
            XListString config = readLines(new StringBuilder(String.valueOf(this.acropath)).append(this.settingsName).append(".txt").toString());
            // When the named settings file is empty or missing, the default settings.txt is read
            // and then saved back through saveConfig.
            if (config.size() == 0) {
                config = readLines(new StringBuilder(String.valueOf(this.acropath)).append("settings.txt").toString());
                if (config.size() > 0) {
                    save_config = 1;
                }
            }
            // Each later line is read only if present, so shorter settings files load and leave
            // the remaining fields at their current values.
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
                // Five values set the reading options; the verse bar pair is read only when seven
                // are present.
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
            loadBookmarks();
        }
        return "";
    }

    void set_font() {
        int fonts = Xgui.font_count(this);
        this.fontList = new XListString(0);
        for (int i = 0; i < fonts; i++) {
            this.fontList.addElement(Xgui.font_info(this, i));
        }
        page_navigate("setFont");
    }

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
        // The verse bar is always on only when it is enabled and its delay is negative; enabled
        // with delay -1 gives 1, delay 0 gives 0.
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

    int check_show_rights(String return_page) {
        int called = 0;
        // Rights are shown once per version: the version is recorded and saved first, so later
        // calls return 0. An empty version never shows them.
        if (Xstring.length(this.bible_version) > 0 && this.used.search(this.bible_version) < 0) {
            this.used.addElement(this.bible_version);
            saveConfig();
            show_rights(return_page);
            called = 1;
        }
        return called;
    }

    XMixed checkVerse(XMixed verse, XMixed nverses) {
        // Empty or non-digit input gives verse 1; digits are clamped to 1..nverses, so "0" gives 1
        // and "200" with 150 verses gives 150.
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
        // Clearing haveViewData and the scroll position makes the view load the new passage from
        // its top.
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
        // An active view is reused and an open one is returned to, rather than pushing another
        // view page.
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
        // Book starts at bit 18 and chapter at bit 10; extractRef masks chapter and verse to eight
        // bits, so both round-trip only up to 255. Example: book 1, chapter 2, verse 3 gives 3 +
        // 2048 + 262144 = 264195.
        return XMixed.New(verse.asInt() | (chapter.asInt() << 10) | (bookno.asInt() << 18));
    }

    XListInt extractRef(int ref) {
        new XListInt();
        new XListInt(0);
        // Undoes makeRef; the list is returned in book, chapter, verse order.
        int bookno = ref >> 18;
        int chapno = (ref >> 10) & 255;
        int verno = ref & 255;
        return X.chain(verno, X.chain(chapno, X.chain(bookno, new XListInt(3))));
    }

    XListMixed parseRef(XMixed theRef) {
        XListMixed result;
        new XListString();
        new XListString();
        XMixed.New("");
        // The book name is matched case-insensitively; its index in lowercase_books is the book
        // number. An unknown book yields an empty list.
        String book = theRef.asListMixed().element(0).asString().toLowerCase();
        int index = this.lowercase_books.search(book);
        if (index < 0) {
            result = new XListMixed(0);
        } else {
            String chapter;
            XMixed vers1;
            XMixed vers2;
            // "3:16-18" gives verses 16 to 18, "3:16" gives verse 16 alone, and "3" alone gives
            // verse 1 through the chapter's length.
            if (theRef.asListMixed().element(1).asString().indexOf(":") >= 0) {
                XListString st = X.split(theRef.asListMixed().element(1).asString(), ":");
                chapter = st.element(0);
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
            // Result order is book, chapter, first verse, last verse; callers test for size 4.
            result = X.chain(vers2, X.chain(vers1, X.chain(XMixed.New(chapter), X.chain(XMixed.New(index), new XListMixed(4)))));
        }
        return result;
    }

    int parseAndJumpRef(String theRef) {
        int result = 1;
        new XListMixed();
        XListMixed ref = parseRef(XMixed.New(theRef));
        // History is recorded before jumping; an unknown book returns 0 without moving.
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

    String expandNoteRef(XMixed theRef) {
        new XListMixed();
        XListMixed parts = parseRef(theRef);
        if (parts.size() == 4) {
            XMixed bookno = parts.element(0);
            XMixed chapno = parts.element(1);
            XMixed verno_1 = parts.element(2);
            XMixed verno_2 = parts.element(3);
            // The reference is bolded as an RTF group and followed by the verse text; an unparsed
            // reference is bolded alone.
            return "{\\b " + theRef.asString() + "} (" + this._ext.get_verses(bookno, chapno, verno_1, verno_2).asString() + ")";
        }
        return "{\\b " + theRef.asString() + "}";
    }

    void gotoDictionaries() throws XContinuation {
        this.dictionaries = aidsByKind("dictionary");
        trace("::dictionaries");
        // With exactly one dictionary it is opened directly, skipping the selection page.
        if (this.dictionaries.size() == 1) {
            gotoDictionary(this.dictionaries.element(0));
        } else if (this.dictionaries.size() > 0) {
            page_navigate("selectDictionary");
        } else {
            Xdialog.std(this, "Note", "There are no dictionaries installed.", "o", "o");
        }
    }

    void gotoDictionary(XListMixed aid) throws XContinuation {
        // The last four characters of the stored path are dropped before it is passed to
        // init_dict.
        String path = Xstring.range(aid.element(2).asString(), 0, XMixed.New("end-4"));
        if (this._ext.init_dict(XMixed.New(path), XMixed.New(0)).asBool()) {
            page_navigate("dictionary");
        } else {
            Xdialog.std(this, "Error", "Failed to open dictionary files.", "o", "o");
        }
    }

    XMixed definitionRef(String theRef) {
        XMixed definition;
        int gbmp;
        new XListString();
        // The first two characters are dropped and the rest splits on "=" into dictionary name and
        // lookup key.
        XListString ref = X.split(Xstring.range(theRef, 2, XMixed.New("end")), "=");
        String ifile = new StringBuilder(String.valueOf(ref.element(0))).append("i.pdb").toString();
        for (int i = 0; i < this.searchPath.size(); i++) {
            // The first search path directory holding the name's index file is used; if none does,
            // an empty definition is returned.
            if (X.file_exists(new StringBuilder(String.valueOf(this.searchPath.element(i))).append("/").append(ifile).toString())) {
                if (ref.element(0).compareTo("grd") == 0) {
                    gbmp = 1;
                } else {
                    gbmp = 0;
                }
                this._ext.init_dict(XMixed.New(new StringBuilder(String.valueOf(this.searchPath.element(i))).append("/").append(ref.element(0)).toString()), XMixed.New(gbmp));
                definition = this._ext.get_definition(XMixed.New(ref.element(1)), XMixed.New(1));
                // The "grd" dictionary is opened with flag 1 and its definition returned as is;
                // all others are converted through wiki.rtf.
                if (gbmp == 0) {
                    definition = XMixed.New(this.wiki.rtf(definition, 0, 0, 98));
                }
                // The dictionary is closed after every lookup, whichever branch ran.
                this._ext.cleanup_dict();
                return definition;
            }
        }
        return XMixed.New("");
    }
}
