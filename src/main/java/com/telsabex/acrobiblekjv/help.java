/*
 * Shows a help screen with a title, a scrollable rich-text body and a Done button. load builds the
 * body text once, on an initializing load, and keeps it in big so that later loads reuse it. The
 * same initializing load binds the "clr" input, which leave() releases when the page is exited.
 * Tapping Done and receiving the "clr" signal both send the app to the "main" page. Each signal is
 * first copied into the app's osSignalName and osSignalValue.
 */
package com.telsabex.acrobiblekjv;

import android.view.View;

import com.telsabex.xacute.BaseManager;
import com.telsabex.xacute.PageManager;
import com.telsabex.xacute.RtfField;
import com.telsabex.xacute.RtfView;
import com.telsabex.xacute.X;
import com.telsabex.xacute.XApp;
import com.telsabex.xacute.XButtonField;
import com.telsabex.xacute.XContinuation;
import com.telsabex.xacute.XListString;
import com.telsabex.xacute.XPage;

public final class help extends XPage
  {

  public help () {  xpagename = "help"; } 

  /**
   * Application object cast from the XApp given to load; navigation and the signal fields both go
   * through it.
   */
  acrobiblekjv _g;
  XExt _ext;
  /**
   * Help paragraphs in display order, each written in RTF with a bold or italic lead-in.
   */
  XListString all;
  /**
   * All entries of all joined into one RTF string; it is assigned only when load runs with _init
   * true.
   */
  String big;
  
  /**
   * Builds the page layout. all and big are filled only on an initializing load, so a load with
   * _init false shows whatever text an earlier initializing load left in big.
   */
  @Override
  public BaseManager load(XApp _app, boolean _init) {
    _g = (acrobiblekjv)_app; _ext = _g._ext;
    BaseManager _m0;
    // black background
    xBackground(0xff000000);
    _m0 = new PageManager(this, 0);
    if (_init) 
      { 
      all = new XListString(0);     
      // {\b ...} sets each lead-in in bold. An embedded \par, as in the Downloads and Web Sync
      // entries, starts a sub-paragraph inside one element.
      all.addElement("{\\b Reading -} To read a chapter of the Bible, select Read from the main page.  Enter the first few letters of the book name and select the book from the list using the 5-way controller. You will then have the opportunity to enter the chapter.  Alternatively, enter the full book name followed by the chapter number (i.e. Matthew 1), and click on OK.  You can also include a verse (e.g. Matthew 1:20).");     
      all.addElement("{\\b Split Screen -} If you have any additional translations installed (see Downloads section for additional translations), you can view two translations together on a split screen.  From the Bible text screen, press the Menu key and select Split Screen to switch to split screen.  Select one of the translations from the displayed list using the 5-way controller.");     
      all.addElement("{\\b Searching -} Select Search from the main page.  Enter up to four keywords and then select New Testament or Old Testament using the 5-way controller.");     
      all.addElement("{\\b Reading Plans -} The reading plan feature helps you read the entire Bible by offering a plan of chapters to read each day and tracking your progress.  When you select Daily Reading on the main page, you will see an overview screen showing the progress you've made, where you should be, and the reading list for the day.  Click on Read to jump to the first reading of the day.  Read through to the end of the reading list using the Next Page key.");     
      all.addElement("{\\b Tags, Highlights, and Margin Notes -} From the Bible text page, you can select verses to highlight, tag or added notes to.  Press the center key of the 5-way controller, use the left and right keys to navigate to the verse, and press the center key.  You can now use the right key to select multiple verses or just press the center key again to finish.  You will then have the option to tag, highlight or attach a note to the selected verse(s).");     
      all.addElement("{\\b The Notebook -} This feature, available from the main page, allows you to create journal or sermon notes that may reference the Bible, but are not attached to any specific verse of the Bible.\nWhen creating notes in your notebook, there is some special syntax you can use to format your note.  Here is a summary:\nHeading: begin line with ---++\nBold: surround text with plus like +bold text+\nItalic: surround text with slash like /italic text/\nNew paragraph: a blank line\nBullet list: begin each line with *\nNumbered list: begin each line with #");     
      all.addElement("{\\i Notebook links:} Notes created in the notebook can contain links to Bible verses.  When you are viewing a note, you can choose to have links expanded (display Bible text inline), or collapsed (display only the reference) by press the menu key and selecting Expanded or Collapsed.  To leave the note and open the Bible to the location of one of the links, pres the menu key and select Links.\nTo create a link, simply enter the reference between double square brackets like [[Jn 1:2-3]].  References must use the full book name or the standard two letter abbreviation.");     
      all.addElement("{\\b Downloads -} There are some optional features available for download, which include additional translations, a daily devotion, and additional reading plans.  To download any of these options, select Downloads on the main screen and if not prompted to check for downloads, press the Menu key and select Get Downloads.  Select any of the available downloads with the 5-way controller to download.\nThe various types of download are integrated into the program in different ways. The following describes how to use them:\\par Translations\nYou can switch between translations by pressing the Menu key and selecting Translation on the main screen, or the Bible text screen.\\par Devotional\nTo access the devotional, select Daily Reading on the main screen.\\par Reading plans\nOn the Daily Reading screen, press the Menu key and select Change Plan to switch plans.\\par Greek NT\nThe Greek NT can be selected as the current translation like any other. However, to see Greek parsings, press the Menu key on the Bible text screen and select Split Screen.  Then select GNT from the list.  This will display the Greek text along with the parsing codes in gray.");     
      all.addElement("{\\b Web Sync -} The web sync feature allows you to synchronize your notes, highlights, and tags for backup, sharing with other devices, or access from the desktop browser.  You must have an account on www.versesync.example where your data will by sync'd to.  If you do not have an account, register free at www.versesync.example.\\par To setup sychronization: 1) On the device, press the Menu key on the main screen and select Web Sync.  2) Enter your www.versesync.example username and password.  3) On the website, login then select Yes when prompted if you would like to share the notes/tags/highlighting from your device with the web app.  If you were alread logged in, log out and log back in. \\par To synchronize your data: 1) On the device, press the Menu key on the main screen and select Web Sync.  Click on the Sync button to synchronize your data.\\par Synchronization is two-way, so if you create notes, or tags from the VerseSync web site, they will become available on your Kindle after you sync.");
      // Joins the nine entries with RTF paragraph breaks into one body, so entries A and B become
      // "A\par B".
      big=X.join(all,"\\par ");
      // Claims the "clr" input for this page so that it reaches xsignal. leave() releases the same
      // one-element chain, so both calls must name the same key.
      bindInput(X.chain("clr",new XListString(1)));
      } 
    { View _f1 = new RtfView("\\b Program Help",0,this,1,0,0);     
    _m0.add(this,_f1,0x0021,1); }
    { View _f2 = new RtfField(big,0,this,458752,0,0,0);   
    _m0.add(this,_f2,0x700F0,2); }
    { View _f3 = new XButtonField("Done",this,8);     
    _m0.add(this,_f3,0x0021,3); }
    return _m0;
  }
  
  @Override
  public  void trace(String _n) {
  if (!loaded) 
    { 
    return; 
    } 
  }
  
  @Override
  public  void reload(View _f, int _id) {
  if (!loaded) 
    { 
    return; 
    } 
  }
  
  /**
   * Handles taps by the id each field was added with. Only id 3 returns true; every other id
   * returns false, leaving the tap unhandled here.
   */
  @Override
  protected boolean click(View _f, int _id, XContinuation _ct) throws XContinuation {
    boolean _rs_0 = false;
    XContinuation.Context _cctx = null; if (_ct == null) _cctx = null; else _cctx = _ct.popContext();
    int _st = 0;
    if (_cctx != null) 
      { 
      _st = _cctx.state; 
      } 
    switch (_id)
      { 
      case 3:
        _g.go_to("main"); 
        _rs_0 = true;
        break;
      default: break;
      } 
    return _rs_0;
  }
  
  @Override
  protected boolean doubleclick(View _f, int _id, XContinuation _ct) throws XContinuation {
  boolean _rs_1 = false;
  return _rs_1;
  }
  @Override
  protected boolean longpress(View _f, int _id, XContinuation _ct) throws XContinuation {
  boolean _rs_2 = false;
  return _rs_2;
  }
  @Override
  public  void leave(View _f, int _id) {
  }
  
  /**
   * Stores the signal name and value on the app object, so the last signal stays readable there,
   * then checks the value for "clr".
   */
  @Override
  protected void xsignal(String _n, String _v, XContinuation _ct) throws XContinuation {
  XContinuation.Context _cctx = null; if (_ct == null) _cctx = null; else _cctx = _ct.popContext();
  int _st = 0;
  if (_cctx != null) 
    { 
  _st = _cctx.state; 
    } 
    _g.osSignalName = _n;
    _g.osSignalValue = _v;
    // compareTo()==0 needs an exact, case-sensitive match of the raw value "clr".
    if ((_g.osSignalValue.compareTo(("clr"))==0)) 
      { 
      _g.go_to("main"); 
      } 
  }
  
  @Override
  protected void xidle(XContinuation _ct) throws XContinuation {
  XContinuation.Context _cctx = null; if (_ct == null) _cctx = null; else _cctx = _ct.popContext();
  int _st = 0;
  if (_cctx != null) 
    { 
  _st = _cctx.state; 
    } 
  }
  
  @Override
  protected void xenter(XContinuation _ct) throws XContinuation {
  XContinuation.Context _cctx = null; if (_ct == null) _cctx = null; else _cctx = _ct.popContext();
  int _st = 0;
  if (_cctx != null) 
    { 
  _st = _cctx.state; 
    } 
  }
  
  /**
   * Undoes the bindInput from load, so "clr" stops reaching this page once it is left.
   */
  @Override
  public  void leave() {
    releaseInput(X.chain("clr",new XListString(1))); 
  }
  
  @Override
  public  void click() {
  }
  }
