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
import com.telsabex.xacute.Xstring;

/**
 * Application entry class; its fields hold app-wide state shared by the pages and the namespace
 * helpers.
 */
public final class acrobiblekjv extends XApp {
        XListListMixed history;
        XListString searchPath;
        public XExt _ext;
        Namespaces _ns;
        XListString readingsList;
        XListInt articleParents;
        XListInt booklength;
        XArrayString svgAlpha;
        String osSignalValue;
        XListMixed memorySettings;
        XListMixed pendingSync;
        XListListMixed chapterNotes;
        XArrayListMixed subtopic;
        XListListMixed commentaries;
        XListMixed htmlStack;
        String osSignalName;
        XListListMixed commentaryNotes;
        XListListMixed theLinks;
        XListListMixed dictionaries;
        XListListMixed bookgrid;
        XListInt firstChapterNo;
        XListMixed nbSearchInfo;
        XListMixed version_list;
        Namespaces.cloud cloud;
        XListInt syncInserts;
        Namespaces.wiki wiki;
        XArrayListMixed topic;
        XListMixed activeAid;
        XListMixed annotationEditRec;
        XListMixed annotationSearchPageList;
        XListMixed rangeToTag;
        XListString batchDownloaded;
        XListString displayName;
        XArrayInt colorTable;
        XListString booklist;
        XListString fontList;
        XListString cats;
        XArrayMixed aidCache;
        XListMixed bookmarks;
        XListMixed keymap2;
        XListMixed keymap1;
        XListString searchresults;
        Namespaces.toc toc;
        XListString colorNames;
        XListMixed tagsForRange;
        XArrayListMixed wordTree;
        XListMixed syncDeletes;
        Namespaces.versebar versebar;
        XListMixed searchTagIndex;
        XListString used;
        XListMixed readingPrefs;
        Namespaces.preview preview;
        Namespaces.xcatalog xcatalog;
        XListString lowercase_books;
        XListMixed bibleContext;
        XListString searchContext;
        Namespaces.dig dig;
        XArrayListMixed svgAlphaClr;
        XListMixed bookref;
        Namespaces.share share;
        Namespaces.annotations annotations;
        Namespaces.json json;
        XArrayInt svgAlphaWidth;
        /**
         * Performs the same save and close steps as a "stop" signal, but leaves app_state
         * unchanged.
         */
        private void leave0() {
                saveAppState();
                annotations.closeFiles();
        }
        @Override
        protected void xsignal(String name, String value) {
                osSignalName = name;
                osSignalValue = value;
                // A null signal name would throw here, so the platform must always pass a name.
                if (osSignalName.compareTo("stop") == 0) {
                    // State is saved before the annotation files are closed, matching leave0.
                    saveAppState();
                    annotations.closeFiles();
                    // 0 marks the app as stopped; the resume branch sets 1.
                    _ext.app_state(XMixed.New(0));
                }
                else if (osSignalName.compareTo("resume") == 0) {
                    // On resume the app is marked running first, then the saved state is cleared
                    // and the annotation files are reopened.
                    _ext.app_state(XMixed.New(1));
                    clearAppState();
                    annotations.openFiles("");
                }
                else
                    if (Xstring.range(osSignalName, 0, XMixed.New(4)).compareTo("http-") == 0 && osSignalName.indexOf(":tagspace") > 0)
                        share.httpHandler(X.split(osSignalName, ":"), osSignalValue);
        }

        @Override
        protected void realizeApp() {
        super.realizeApp();
        scrollUpImage = getResources().getDrawable(R.drawable.scrollup);
        scrollDnImage = getResources().getDrawable(R.drawable.scrolldown);
        _package = "com.telsabex.acrobiblekjv";
        // _ext is created before the namespaces, and each namespace object is fetched with this
        // app as its owner.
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
        
          // Each collection field gets a new empty instance before init0 to init9 run. Any field
          // not set here stays null, as with Java's default for object fields.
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
        // The init steps run in a fixed order from 0 to 9.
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
        /**
         * Each context class holds the local state for one suspendable procedure, so that state
         * survives across continuation steps.
         */
        private static final class XProcContext_httpRetry extends XContinuation.Context {
                int _class;
        }

        private static final class XProcContext_mainDispatch extends XContinuation.Context {
                XListListMixed refunds;
        }

        private static final class XProcContext_processHttpError extends XContinuation.Context {
                String msg;
        }

    @Override
    protected XPage xFirstPage() {
        // Every call builds a new main page rather than reusing one.
        return new main();
    }
    
   @Override
   protected void leave() {
       leave0();
    }
    
}
