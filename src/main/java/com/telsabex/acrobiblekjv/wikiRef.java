/*
 * Runs a page where the user types a scripture reference, offers matching book names while they
 * type, and checks the finished reference before handing it back through fields on the app object.
 * Typing calls changed, then analyze, then showBooklist, which looks the typed book prefix up in
 * the app's word tree and either pastes a single match or refreshes the choice column through
 * trace. OK runs check; a non-empty result is stored in wikiRefReturn and the page returns, while
 * Cancel or the "clr" signal returns an empty result with wikiRefCancel set. check can be
 * suspended by an XContinuation thrown from a dialog and resumed later: its locals live in
 * XProcContext_check while it is suspended.
 */
package com.telsabex.acrobiblekjv;

import android.view.View;
import android.widget.EditText;

import com.telsabex.xacute.BaseManager;
import com.telsabex.xacute.ColumnManager;
import com.telsabex.xacute.InputField;
import com.telsabex.xacute.MessageField;
import com.telsabex.xacute.PageManager;
import com.telsabex.xacute.RowManager;
import com.telsabex.xacute.SpaceField;
import com.telsabex.xacute.X;
import com.telsabex.xacute.XApp;
import com.telsabex.xacute.XButtonField;
import com.telsabex.xacute.XContinuation;
import com.telsabex.xacute.XLabelField;
import com.telsabex.xacute.XListMixed;
import com.telsabex.xacute.XListString;
import com.telsabex.xacute.XMixed;
import com.telsabex.xacute.XPage;
import com.telsabex.xacute.Xdialog;
import com.telsabex.xacute.Xgui;
import com.telsabex.xacute.Xstring;

import java.util.Vector;

public final class wikiRef extends XPage {
   /**
    * App object, set in load; it holds the book tables (displayName, booklist, booklength,
    * wordTree) and the result fields this page writes.
    */
   acrobiblekjv _g;
   /**
    * Supplies the number of verses in a chapter, used by check.
    */
   XExt extension;
   /**
    * Lowercased book prefix of the last lookup; analyze compares new input with it so unchanged
    * text is not looked up again.
    */
   String bookState;
   XMixed item;
   /**
    * Entries shown in column 11; foreach11 rebuilds the rows from this list and context11 indexes
    * into it.
    */
   XListMixed choices;
   /**
    * Text of the input field: leave(view, id) copies the widget text here, and trace("buf") writes
    * it back to the widget.
    */
   String buf;

   public wikiRef() {
      xpagename = "wiki-ref";
   }

   /**
    * Clears the field first and then pastes the chosen name plus a space, so the name replaces the
    * typed prefix and the user can go on with the chapter.
    */
   void choose(XMixed ref) {
      buf = "";
      _g.trace("buf");
      Xgui.set_focus(_g, "editor");
      X.clipboard_paste(ref.asString() + " ");
   }

   /**
    * strict is nonzero when the text grew since the last lookup; if wordTree has no entry for the
    * prefix, choices is left as it was; always returns "".
    */
   String showBooklist(int strict) {
      XListMixed ll;
      ll = new XListMixed();
      if (_g.wordTree.exists(bookState) != 0) {
         ll = _g.wordTree.get(bookState);
         // a single match is inserted directly while the user is typing forward
         if (ll.size() == 1 && strict != 0) {
            choose(ll.element(0));
         }
         else {
            choices = (ll);
            _g.trace("choices");
         }
      }
      return "";
   }

   /**
    * Splits the input into words; an empty input shows every book again, and suggestions stop once
    * the input has more words than the book name needs (the chapter has started).
    */
   String analyze(XMixed newkey) {
      XListString words;
      int bookParts;
      String newState;
      words = new XListString();
      words = newkey.asListString();
      if (words.size() == 0) {
         bookState = "";
         choices = (new XListMixed(_g.displayName));
         _g.trace("choices");
      }
      else {
         bookParts = 1;
         // A digit first word means a two-word book name, so "1 sa" keeps suggesting, while "gen
         // 1" has more words than bookParts and returns early.
         if (Xstring.is_digit(newkey.asListMixed().element(0).asString()) != 0) {
            bookParts = 2;
         }
         if (words.size() > bookParts) {
            return "";
         }
         if (words.size() == 1) {
            newState = newkey.asListMixed().element(0).asString();
         }
         else {
            newState = newkey.asListMixed().element(0).asString() + " " + newkey.asListMixed().element(1).asString();
         }
         if (newState.compareTo(bookState) == 0) {
            return "";
         }
         // 1 when typing forward, 0 when deleting; deleting therefore lists a single match instead
         // of pasting it again.
         int addKey = Xstring.length(newState) > Xstring.length(bookState) ? 1 : 0;
         if (Xstring.length(newState) == 0) {
            XListString displayName = _g.displayName;
         }
         else {
            bookState = newState.toLowerCase();
            showBooklist(addKey);
         }
      }
      return "";
   }

   /**
    * Parses "book chapter[:verse[-verse]]", returning the booklist name with the chapter and
    * verses, or "" after an error dialog; each check is a numbered step so a call resumed at step
    * n returns at once after the dialog that suspended it.
    */
   String check(XMixed ref,final XContinuation _ctx) throws XContinuation {
      int total;
      int bookParts;
      String book;
      int bookno;
      int rest;
      XListString range;
      XListString start;
      String chapno;
      XMixed max;
      XMixed from;
      XMixed to;

      final XProcContext_check _cctx;
      if(_ctx == null) {
         _cctx = null;
      } else {
         _cctx = (XProcContext_check)_ctx.popContext();
      }

      // number of the last step that has completed; a resumed call skips the steps up to it
      int sig;
      // Step to resume from; 0 on a fresh call, so every step then runs.
      int seg;

      sig = 0;

      if(_cctx == null) {
         seg = 0;
         total = 0;
         bookParts = 0;
         book = null;
         bookno = 0;
         rest = 0;
         range = new XListString();
         start = new XListString();
         chapno = null;
         max = null;
         from = null;
         to = null;
      } else {
         seg = _cctx.state;
         total = _cctx.total;
         bookParts = _cctx.bookParts;
         book = _cctx.book;
         bookno = _cctx.bookno;
         rest = _cctx.rest;
         range = _cctx.range;
         start = _cctx.start;
         chapno = _cctx.chapno;
         max = _cctx.max;
         from = _cctx.from;
         to = _cctx.to;
      }

      try {
         if(seg <= 0) {
           // Number of words in the reference.
           total = ref.asListString().size();
         }
         if(seg <= 1 && (seg > 0 || total == 0)) {
            if(seg < 1) {
               Xdialog.std(_g,"Error","No reference entered.","o","o");
            }
            return "";
         }
         sig = 1;
         if(seg <= 1) {
            bookParts = 1;
         }
         if(seg <= 1 && Xstring.is_digit(ref.asListMixed().element(0).asString()) != 0) {
            bookParts = 2;
         }
         if(seg <= 2 && (seg > 1 || total < bookParts)) {
            if(seg < 2) {
               Xdialog.std(_g,"Error","Incomplete bookname.","o","o");
            }
            return "";
         }
         sig = 2;
         if(seg <= 2) {
            if (bookParts == 1) {
               // The name is converted with Xstring.totitle before it is searched for in
               // displayName; a two-word name keeps the digit as typed, e.g. "1 john" uses "1"
               // plus the title-cased "john".
               book = Xstring.totitle(ref.asListMixed().element(0).asString());
            }
            else {
               book = ref.asListMixed().element(0).asString() + " " + Xstring.totitle(ref.asListMixed().element(1).asString());
            }
         }
         if(seg <= 2) {
            // Index into displayName, also used for booklist and booklength; negative when not
            // found.
            bookno = _g.displayName.search(book);
         }
         if(seg <= 3 && (seg > 2 || bookno < 0)) {
            if(seg < 3) {
               Xdialog.std(_g,"Error","Invalid book name.","o","o");
            }
            return "";
         }
         sig = 3;
         if(seg <= 3) {
            // Words after the book name; zero means no chapter was typed.
            rest = total - bookParts;
         }
         if(seg <= 4 && (seg > 3 || rest == 0)) {
            if(seg < 4) {
               Xdialog.std(_g,"Error","Please enter a chapter","o","o");
            }
            return "";
         }
         sig = 4;
         if(seg <= 4) {
            if (rest == 1) {
               ref = (ref.asListMixed().element(bookParts));
            }
            else {
               // Several remaining words are joined with no separator, so "3: 16 - 18" becomes
               // "3:16-18".
               ref = (XMixed.New(X.join(ref.asListString().range(bookParts,XMixed.New("end")),"")));
            }
         }
         if(seg <= 4) {
            // For "3:16-18": range is ["3:16", "18"], start is ["3", "16"] and chapno is "3".
            range = X.split(ref.asString(),"-");
            start = X.split(range.element(0),":");
            chapno = start.element(0);
         }
         if(seg <= 5 && (seg > 4 || Xstring.is_digit(chapno) == 0)) {
            if(seg < 5) {
               Xdialog.std(_g,"Error","Invalid chapter number " + chapno,"o","o");
            }
            return "";
         }
         sig = 5;
         if(seg <= 6 && (seg > 5 || Integer.parseInt(chapno) < 1)) {
            if(seg < 6) {
               Xdialog.std(_g,"Error","Chapter number must be 1 or more","o","o");
            }
            return "";
         }
         sig = 6;
         // booklength holds the chapter count of each book, indexed like displayName.
         if(seg <= 7 && (seg > 6 || Integer.parseInt(chapno) > _g.booklength.element(bookno))) {
            if(seg < 7) {
               Xdialog.std(_g,"Error","There are only " + X.rep(_g.booklength.element(bookno)) + " chapters.","o","o");
            }
            return "";
         }
         sig = 7;
         if(seg <= 7) {
            // Verse count of this chapter; it bounds from and to, and is the end verse when no
            // verse was given.
            max = extension.get_chapter_length(XMixed.New(bookno),XMixed.New(chapno));
         }
         if(seg <= 8) {
            // A colon was given, so verses come from start and range; "3:16" alone sets to equal
            // to from.
            if(seg <= 7 && start.size() != 1) {
               sig = 8;
               from = XMixed.New(start.element(1));
               if (range.size() > 1) {
                  to = XMixed.New(range.element(1));
               }
               else {
                  to = from;
               }
            } else {
               // a chapter without verses covers the whole chapter
               if(seg <= 7) {
                  from = (XMixed.New(1));
                  to = max;
               }
               // "3-5" has no colon, so it lands here and is refused as a chapter range.
               if(seg > 7 || range.size() > 1) {
                  if(seg < 8) {
                     Xdialog.std(_g,"Error","Cannot accept chapter range.","o","o");
                  }
                  return "";
               }
            }
         }
         if(seg <= 9 && (seg > 8 || Xstring.is_digit(from.asString()) == 0)) {
            if(seg < 9) {
               Xdialog.std(_g,"Error","Invalid verse number " + from.asString(),"o","o");
            }
            return "";
         }
         sig = 9;
         if(seg <= 10 && (seg > 9 || from.asInt() < 1)) {
            if(seg < 10) {
               Xdialog.std(_g,"Error","Verse number must be 1 or more","o","o");
            }
            return "";
         }
         sig = 10;
         if(seg <= 11 && (seg > 10 || from.asInt() > max.asInt())) {
            if(seg < 11) {
               Xdialog.std(_g,"Error","There are only " + max.asString() + " verses.","o","o");
            }
            return "";
         }
         sig = 11;
         if(seg <= 12 && (seg > 11 || Xstring.is_digit(to.asString()) == 0)) {
            if(seg < 12) {
               Xdialog.std(_g,"Error","Invalid verse number " + to.asString(),"o","o");
            }
            return "";
         }
         sig = 12;
         if(seg <= 13 && (seg > 12 || to.asInt() < 1)) {
            if(seg < 13) {
               Xdialog.std(_g,"Error","Verse number must be 1 or more","o","o");
            }
            return "";
         }
         sig = 13;
         if(seg <= 14 && (seg > 13 || to.asInt() > max.asInt())) {
            if(seg < 14) {
               Xdialog.std(_g,"Error","There are only " + max.asString() + " verses.","o","o");
            }
            return "";
         }
         sig = 14;
         // Success when the end verse is not before the start; a whole chapter such as "3" yields
         // "3:1-" followed by max.
         if(seg <= 14 && to.asInt() >= from.asInt()) {
            sig = 15;
            // Separate start and end give a "from-to" range; the same XMixed for both gives a
            // single verse.
            if (!to.equals(from)) {
               return _g.booklist.element(bookno) + " " + chapno + ":" + from.asString() + "-" + to.asString();
            }
            return _g.booklist.element(bookno) + " " + chapno + ":" + from.asString();
         }
         if(seg < 15) {
            Xdialog.std(_g,"Error","End verse must be after start verse.","o","o");
         }
         return "";

      } catch(XContinuation ec) {
         XProcContext_check savectx = new XProcContext_check();
         savectx.total = total;
         savectx.bookParts = bookParts;
         savectx.book = book;
         savectx.bookno = bookno;
         savectx.rest = rest;
         savectx.range = range;
         savectx.start = start;
         savectx.chapno = chapno;
         savectx.max = max;
         savectx.from = from;
         savectx.to = to;
         ec.pushContext(savectx, sig + 1);
         throw ec;
      }
   }

   /**
    * Builds the layout with a stack of managers in v: each nested manager is pushed before its
    * children are added and popped afterwards; tags used by the handlers are 2 (editor), 4 (OK), 6
    * (Cancel), 11 (choice column) and 12 (choice row).
    */
   public BaseManager load(XApp app,boolean firstEntry) {
      _g = (acrobiblekjv) app;
      extension = _g._ext;
      BaseManager m;
      Vector v;
      View f;

      v = new Vector();
      xBackground(0xFF000000);
      m = new PageManager(this,0);
      // State is reset only on first entry, so returning to the page keeps the typed text and
      // current choices.
      if (firstEntry) {
         buf = "";
         trace("buf");
         bookState = ("");
         choices = (new XListMixed(_g.displayName));
         trace("choices");
         // The "clr" input is delivered to xsignal and released again by leave().
         bindInput(X.chain("clr",new XListString(1)));
      }
      v.insertElementAt(m,0);
      m = new ColumnManager(this,196616,0,0,798915);
      m.makeBackground(-1,0,0);
      ((BaseManager)(v.firstElement())).add(this,m,196848,1);
      f = new InputField(buf,this,65544,1,0,1);
      m.add(this,f,65648,2);
      ((InputField)f).enableChangeEvent();
      firstFocus = f;
      tag(2,"editor");
      v.insertElementAt(m,0);
      m = new RowManager(this,0x00010008,0,0,0);
      ((BaseManager)(v.firstElement())).add(this,m,65648,3);
      m.add(this,new XButtonField("OK",this,8),48,4);
      m.add(this,new SpaceField(this,8,1,0),48,5);
      m.add(this,new XButtonField("Cancel",this,8),48,6);
      v.insertElementAt(m,0);
      m = new ColumnManager(this,8,0,0,0);
      ((BaseManager)(v.firstElement())).add(this,m,98,7);
      m.add(this,new XLabelField("book chapter,",0,this,8),33,8);
      m.add(this,new XLabelField("book chapter:verse, or",0,this,8),33,9);
      m.add(this,new XLabelField("book chapter:verse-verse",0,this,8),33,10);
      m = (BaseManager)(v.firstElement());
      v.removeElementAt(0);
      m = (BaseManager)(v.firstElement());
      v.removeElementAt(0);
      v.insertElementAt(m,0);
      m = new ColumnManager(this,0x00070000,0,0,0);
      ((BaseManager)(v.firstElement())).add(this,m,0x000700F0,11);
      foreach11(m, firstEntry);
      m = (BaseManager)(v.firstElement());
      v.removeElementAt(0);
      m = (BaseManager)(v.firstElement());
      v.removeElementAt(0);
      return(m);
   }

   /**
    * Fills the column from choices; once the page is loaded, old rows are deleted first and
    * newContent shows the new ones.
    */
   private void foreach11(BaseManager m, boolean firstEntry) {
      XListMixed l;
      int i;
      int n;
      Vector v = new Vector();

      l = (choices);
      n = l.size();
      if (loaded) {
         m.deleteAll();
      }
      m.setLoopSize(n);
      for (i = 0;
         i < n;
         i++
      ) {
         // Each row records its index so context11 can map a clicked row back to its list entry.
         Xgui.setContext(i);
         item = l.element(i);
         m.add(this,new MessageField((item.asString()),0,this,16,0,0),33,12);
      }
      if (loaded) {
         newContent(m);
      }
   }

   /**
    * Sets item to the choices entry of the clicked row, which click then passes to choose.
    */
   private void context11(View f) {
      int i;
      XListMixed l;
      i = findContextIndex(11,f);
      l = (choices);
      Xgui.setContext(i);
      item = l.element(i);
   }

   /**
    * Copies a field value into its widget; before the page is loaded the widgets do not exist, so
    * nothing is done.
    */
   public void trace(String name) {
      if (!loaded) {
         return;
      }
      if (name == "buf") {
         ((EditText)searchField(2)).setText(buf);
      }
      if (name == "choices") {
         foreach11((BaseManager)searchField(11),true);
      }
   }

   public void reload(View f,int id) {
      if (!loaded) {
         return;
      }
   }

   /**
    * The continuation is passed on to check, so a dialog inside check can suspend and resume this
    * click.
    */
   protected boolean click(final View view,int id,final XContinuation _ctx) throws XContinuation {
      final XContinuation.Context _cctx;
      if(_ctx == null) {
         _cctx = null;
      } else {
         _cctx = _ctx.popContext();
      }

      boolean ret;

      ret = false;

      switch (id) {
      case 4:
         _g.wikiRefReturn = check(XMixed.New(buf),_ctx);
         _ran = 1;
         // An empty result means check already showed an error, so the page stays open for
         // correction.
         if (_g.wikiRefReturn.compareTo("") != 0) {
            _g.page_return();
         }
         ret = true;
         break;
      case 6:
         // Cancel and the "clr" signal both set an empty result and wikiRefCancel to 1 before
         // returning.
         _g.wikiRefReturn = "";
         _g.wikiRefCancel = 1;
         _g.page_return();
         ret = true;
         break;
      // Clicking a suggested book name inserts it like a single typed match.
      case 12:
         context11(view);
         choose(item);
         ret = true;
         break;
      default:;
      }
      return ret;
   }

   protected boolean doubleclick(final View view,final int fid,final XContinuation _ctx) throws XContinuation {
      return false;
   }

   protected boolean longpress(final View view,final int fid,final XContinuation _ctx) throws XContinuation {
      return false;
   }

   /**
    * Each edit of the input field updates the suggestions from buf.
    */
   public void changed(View view,int id) {
      switch (id) {
      case 2:
         analyze(XMixed.New(buf));
         break;
      default:
      }
   }

   /**
    * Keeps buf in step with the widget; check reads buf when OK is clicked.
    */
   public void leave(View view,int id) {
      switch (id) {
      case 2:
         buf = ((EditText)view).getText().toString();
         break;
      default:
      }
   }

   /**
    * The signal name and value are stored on the app object; the value "clr" cancels the page.
    */
   protected void xsignal(String signame,String sigval,final XContinuation _ctx) throws XContinuation {
      final XContinuation.Context _cctx;
      if(_ctx == null) {
         _cctx = null;
      } else {
         _cctx = _ctx.popContext();
      }

      _g.osSignalName = signame;
      _g.osSignalValue = sigval;
      if (_g.osSignalValue.compareTo("clr") == 0) {
         _g.wikiRefReturn = "";
         _g.wikiRefCancel = 1;
         _g.page_return();
      }
   }

   protected void xidle(final XContinuation _ctx) throws XContinuation {
      final XContinuation.Context _cctx;
      if(_ctx == null) {
         _cctx = null;
      } else {
         _cctx = _ctx.popContext();
      }
   }

   protected void xenter(final XContinuation _ctx) throws XContinuation {
      final XContinuation.Context _cctx;
      if(_ctx == null) {
         _cctx = null;
      } else {
         _cctx = _ctx.popContext();
      }
   }

   /**
    * Releases the "clr" binding made on first load so the signal no longer reaches this page.
    */
   public void leave() {
      releaseInput(X.chain("clr",new XListString(1)));
   }

   public void click() {
   }

   /**
    * Holds the locals of check while it is suspended; fields match the local variables one for
    * one.
    */
   private static final class XProcContext_check extends XContinuation.Context {
      int total;
      int bookParts;
      String book;
      int bookno;
      int rest;
      XListString range;
      XListString start;
      String chapno;
      XMixed max;
      XMixed from;
      XMixed to;
   }
}
