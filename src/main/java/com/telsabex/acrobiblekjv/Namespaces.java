/*
 * Groups the app's helper objects as nested classes, each holding the app and its native
 * extension. They cover a notes store over Xpdb record files with a tag database and a sync file,
 * SVG builders and hit tests for a hexagon letter picker, a book table of contents and a
 * verse-number strip, a wiki-markup converter to RTF or HTML, a verse preview, topical-index
 * lookup, a small JSON array reader, calls to the sharing server, and a download catalog with
 * refund handling. Most state lives in fields that later calls read, so order matters: aggregate
 * before setGroup, collectGroup before loadVerseList or groupRec, setup before drawing and hit
 * tests, makeBar before hitVerse. Lists are built with X.chain, which appends its first argument
 * to the list, so the innermost value in the source ends up first.
 */
package com.telsabex.acrobiblekjv;

import com.telsabex.xacute.X;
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
import com.telsabex.xacute.XTclException;
import com.telsabex.xacute.Xdialog;
import com.telsabex.xacute.Xgui;
import com.telsabex.xacute.Xos;
import com.telsabex.xacute.Xpdb;
import com.telsabex.xacute.Xstore;
import com.telsabex.xacute.Xstring;
import com.telsabex.xacute.Xsvg;
import com.telsabex.xacute.Xurl;

public final
class Namespaces
{
//delegates
public cloud       _get_cloud(acrobiblekjv app)       { return new cloud(app); }
/**
 * Each of these getters returns a new instance bound to the given app, so fields set on an
 * instance from one call are not seen through the next call.
 */
public xcatalog    _get_xcatalog(acrobiblekjv app)    { return new xcatalog(app); }
public annotations _get_annotations(acrobiblekjv app) { return new annotations(app); }
public preview     _get_preview(acrobiblekjv app)     { return new preview(app); }
public dig         _get_dig(acrobiblekjv app)         { return new dig(app); }
public share       _get_share(acrobiblekjv app)       { return new share(app); }
public toc         _get_toc(acrobiblekjv app)         { return new toc(app); }
public versebar    _get_versebar(acrobiblekjv app)    { return new versebar(app); }
public wiki        _get_wiki(acrobiblekjv app)        { return new wiki(app); }
public json        _get_json(acrobiblekjv app)        { return new json(app); }

/**
 * Notes store built from three files. The notes file has one record per note, keyed by start
 * chapter. A companion .tdb file holds the tag list in record 0 and one index record per tag from
 * record 5 on. A .syd file has records at the same indexes as the notes. Db is normally open
 * read-only, and beginEdit/endEdit reopen it for writing around changes.
 */
public static final
class annotations
{
acrobiblekjv app;
private XExt ext;

/**
 * Handle of the open notes file. XMixed 0 means no file is open; closeFiles leaves that value, and
 * the equals(0) checks throughout test for it.
 */
XMixed Db;
String bookmarkTag;
String fileName;
String group;
int    groupLevel;
String groupType;
XMixed tagDb;
/**
 * aggType, aggGroup and aggLabel are parallel lists filled by aggregate. Entry k of each describes
 * the same browse row, and setGroup takes that k.
 */
XListString aggLabel;
/**
 * Rows are two-element lists. Element 0 is a note record number, or -1/-2 for a child-group row,
 * and element 1 is the display label.
 */
XListListMixed groupList;
XListMixed tags;
XListString aggGroup;
XListString aggType;
/**
 * The tags a tag group requires. downLevel appends to this list and upLevel drops its last entry.
 */
XListMixed groupTerms;
XListMixed searchList;

/**
 * Clears the file name and marks the handle closed, so a later openFiles("") goes back to looking
 * for a notes file in acropath.
 */
void
init()
{
fileName = "";
Db = XMixed.New(0);
searchList = new XListMixed(0);
bookmarkTag = "§bookmarks";
}

/**
 * Creates a notes file holding five header records. The first two fields of each header are -1,
 * which is how deleteHeader recognizes them. If the open fails and returns handle 0, nothing is
 * written. The sync state is reset through app.resetSyncFile before closing, and the result is
 * always the empty string.
 */
String
initFile(String filename, String title)
{
XMixed DB = Xpdb.open(filename, "w");
if (!DB.equals(0))
  {
  // Because X.chain appends, the packed fields read -1, -1, 1, an empty string, then the title.
  Xpdb.insert(DB, Integer.MAX_VALUE, Xpdb.pack(X.chain(XMixed.New(title), X.chain(XMixed.New(""), X.chain(XMixed.New(1), X.chain(XMixed.New(-1), X.chain(XMixed.New(-1), new XListMixed(5)))))), "iiuvv"));
  Xpdb.insert(DB, Integer.MAX_VALUE, Xpdb.pack(X.chain(XMixed.New(0), X.chain(XMixed.New(-1), X.chain(XMixed.New(-1), new XListMixed(3)))), "iiv"));
  Xpdb.insert(DB, Integer.MAX_VALUE, Xpdb.pack(X.chain(XMixed.New(-1), X.chain(XMixed.New(-1), new XListMixed(2))), "ii"));
  Xpdb.insert(DB, Integer.MAX_VALUE, Xpdb.pack(X.chain(XMixed.New(-1), X.chain(XMixed.New(-1), new XListMixed(2))), "ii"));
  Xpdb.insert(DB, Integer.MAX_VALUE, Xpdb.pack(X.chain(XMixed.New(-1), X.chain(XMixed.New(-1), new XListMixed(2))), "ii"));
  app.resetSyncFile(DB, XMixed.New(filename));
  Xpdb.close(DB);
  }
return "";
}

/**
 * Removes up to five leading records whose first field is -1, from both the notes file and the
 * .syd file, so the two stay aligned by index. Index 0 is checked on every pass because each
 * delete shifts the next record down. A pass whose record 0 does not match deletes nothing but
 * still uses up one of the n passes.
 */
void
deleteHeader()
{
XMixed DB = Xpdb.open(X.file_rootname(fileName) + ".syd", "rw");
int i = 0;
int n = Xpdb.count(Db);
// Five is the number of header records initFile writes.
if (n > 5) { n = 5; }

while (i < n)
  {
  if (Xpdb.unpack(Db, 0, "ii").element(0).equals(-1))
    {
    Xpdb.delete(DB, 0);
    Xpdb.delete(Db, 0);
    }

  i = i + 1;
  }

Xpdb.close(DB);
}

/**
 * Opens the notes file read-only. If it cannot be opened or holds no records, it is created with
 * header records and reopened. An empty title means default naming: when fileName does not exist,
 * the first *-an.db in acropath is used, else Comments-an.db, and the title becomes the program
 * title plus " Annotations". Always returns "".
 */
String
openFiles(String title)
{
if (title.compareTo("") == 0)
  {
  if (!X.file_isfile(fileName))
    {
    XListString fn = X.glob(app.acropath + "*-an.db");
    if (fn.size() > 0) { fileName = fn.element(0); }
    else               { fileName = app.acropath + "Comments-an.db"; }
    }
  title = app.programTitle + " Annotations";
  }

Db = Xpdb.open(fileName, "r");
if (Db.equals(0))
  {
  initFile(fileName, title);
  Db = Xpdb.open(fileName, "r");
  }
else if (Xpdb.count(Db) == 0)
  {
  Xpdb.close(Db);
  initFile(fileName, title);
  Db = Xpdb.open(fileName, "r");
  }

if (!Db.equals(0))
  {
  // The tag database uses the notes file's root name with a .tdb extension. A new one gets the
  // empty tag list in record 0 and four empty records, so per-tag records start at index 5, as
  // newTag, deleteTag and initSearch expect.
  tagDb = Xpdb.open(X.file_rootname(fileName) + ".tdb", "rw");
  if (!tagDb.equals(0))
    {
    if (Xpdb.count(tagDb) > 0)
      {
      // Record 0 holds the whole tag list packed as a single value.
      tags = Xpdb.unpack(tagDb, 0, "v").element(0).asListMixed();
      }
    else
      {
      tags = new XListMixed(0);
      Xpdb.insert(tagDb, Integer.MAX_VALUE, Xpdb.pack(X.chain(XMixed.New(tags), new XListMixed(1)), "v"));
      Xpdb.insert(tagDb, Integer.MAX_VALUE, "");
      Xpdb.insert(tagDb, Integer.MAX_VALUE, "");
      Xpdb.insert(tagDb, Integer.MAX_VALUE, "");
      Xpdb.insert(tagDb, Integer.MAX_VALUE, "");
      }
    }
  }

return "";
}

/**
 * Finds where note records begin by searching for key 0. When the search reports
 * Integer.MAX_VALUE, the position from Xpdb.next() is used instead. Scans run from here up to the
 * record count, past the -1 header records.
 */
int
firstRecNo()
{
int i = Xpdb.search(Db, 0, "i");
if (i == Integer.MAX_VALUE) { i = Xpdb.next(); }
return i;
}

/**
 * Builds the browse rows in one pass over all notes. It counts special (§), hierarchical (·) and
 * plain tags, and notes with text per book. Four loops then append rows in the order special,
 * hierarchical, plain, book, with each kind sorted by insertSortedString.
 */
void
aggregate()
{
XArrayInt  hierarchical = new XArrayInt();
XArrayInt  special = new XArrayInt();
XArrayInt  tags = new XArrayInt();
XArrayInt  books = new XArrayInt();
int n = Xpdb.count(Db);
int i = firstRecNo();
XListString userTags = new XListString(0);
XListString userHierarchical = new XListString(0);
XListString specialTags = new XListString(0);
XListString bookTags = new XListString(0);
String tag;
String cp;

while (i < n)
  {
  // Field 2 is the encoded start reference, field 4 the tag list and field 5 the note text.
  XListMixed recRef = Xpdb.unpack(Db, i, "iiuuvv");
  XListString tagList = XListString.New(recRef.element(4).asString());
  int k = 0;
  int total = tagList.size();

  while (k < total)
    {
    tag = tagList.element(k);
    if (isHierarchical(XMixed.New(tag)) != 0)
      {
      // Only the top segment counts. For "·a·b", dot is 2, so the tag becomes "a" with j 0. For
      // "·a", the tag is "a" with j 1. The count is therefore the number of notes tagged exactly
      // at that top level.
      int dot = tag.indexOf("·", 1);
      int j;
      if (dot > 0)
        {
        tag = Xstring.range(tag, 1, XMixed.New(dot - 1));
        j = 0;
        }
      else
        {
        tag = Xstring.range(tag, 1, XMixed.New("end"));
        j = 1;
        }
      // A first sighting stores the count, possibly 0, and inserts the name into its sorted list
      // once; later sightings only add to the count.
      if (hierarchical.exists(tag) != 0) { hierarchical.set(tag, hierarchical.get(tag).intValue() + j); }
      else { hierarchical.set(tag, j); userHierarchical = app.insertSortedString(userHierarchical, tag); }
      }
    else if (isSpecial(XMixed.New(tag)) != 0)
      {
      tag = Xstring.range(tag, 1, XMixed.New("end"));
      if (special.exists(tag) != 0) { special.set(tag, special.get(tag).intValue() + 1); }
      else                          { special.set(tag, 1); specialTags = app.insertSortedString(specialTags, tag); }
      }
    else
      {
      if (tags.exists(tag) != 0) { tags.set(tag, tags.get(tag).intValue() + 1); }
      else                       { tags.set(tag, 1); userTags = app.insertSortedString(userTags, tag); }
      }
    k = k + 1;
    }

  // A note counts toward its book only when its text is non-empty.
  if (Xstring.length(recRef.element(5).asString()) > 0)
    {
    // Shifting the encoded reference right by 18 gives the book number used to index booklist.
    tag = app.booklist.element(recRef.element(2).asInt() >> 18);
    if (books.exists(tag) != 0) { books.set(tag, books.get(tag).intValue() + 1); }
    else                        { books.set(tag, 1); bookTags = app.insertSortedString(bookTags, tag); }
    }

  i = i + 1;
  }

aggType = new XListString(0);
aggGroup = new XListString(0);
aggLabel = new XListString(0);
i = 0;
int h;
while (i < specialTags.size())
  {
  aggType.addElement("S");
  cp = specialTags.element(i);
  h = special.get(cp);
  // The stored group keeps its § prefix, so collectByTag later matches the full tag, for example
  // "§bookmarks".
  cp = "§" + cp;
  aggGroup.addElement(cp);
  if (h > 0) { aggLabel.addElement(cp + " (" + X.rep(h) + ")"); }
  else       { aggLabel.addElement(cp); }
  i = i + 1;
  }

i = 0;
while (i < userHierarchical.size())
  {
  aggType.addElement("H");
  cp = userHierarchical.element(i);
  h = hierarchical.get(cp);
  cp = "·" + cp;
  aggGroup.addElement(cp);
  // h is 0 when every note under this name uses a deeper path; the label then shows no count.
  if (h > 0) { aggLabel.addElement(cp + " (" + X.rep(h) + ")"); }
  else       { aggLabel.addElement(cp); }
  i = i + 1;
  }

i = 0;
while (i < userTags.size())
  {
  aggType.addElement("T");
  cp = userTags.element(i);
  aggGroup.addElement(cp);
  h = tags.get(cp);
  // Plain tags always carry a count, since every sighting adds 1.
  aggLabel.addElement(cp + " (" + X.rep(h) + ")");
  i = i + 1;
  }

i = 0;
while (i < bookTags.size())
  {
  aggType.addElement("B");
  cp = bookTags.element(i);
  aggGroup.addElement(cp);
  h = books.get(cp);
  // Book rows are keyed by the booklist name; collectByBook maps it back to a book number.
  aggLabel.addElement(cp + " notes (" + X.rep(h) + ")");
  i = i + 1;
  }
}

/**
 * setGroup reads these lists, so aggregate must run again before the next setGroup.
 */
void
clearAggregate()
{
aggGroup = null;
aggType = null;
aggLabel = null;
}

void
browse()
{
clearAggregate();
app.page_navigate("browseAnnotations");
}

/**
 * recno is a row index into the aggregate lists, not a database record number. The group starts at
 * level 0, with its own name as the only required term.
 */
void
setGroup(int recno)
{
clearGroup();
group = aggGroup.element(recno);
groupTerms = X.chain(XMixed.New(group), new XListMixed(1));
groupType = aggType.element(recno);
groupLevel = 0;
}

void
clearGroup()
{
groupList = null;
}

/**
 * Builds a title such as "name 3:16-18", "name 3:16-4:2" across chapters, or "name 3:16" for a
 * single verse. full chooses the display name over the booklist abbreviation. A note whose tag
 * field equals the bookmark tag and has text is titled by that text, plus the abbreviation and
 * start verse, whatever full is.
 */
String
formatTitle(XListMixed x, int full)
{
// extractRef yields book, chapter and verse for an encoded reference; record fields 2 and 3 are
// the start and end.
XListInt refb = app.extractRef(x.element(2).asInt());
XListInt refe = app.extractRef(x.element(3).asInt());
int bookno = refb.element(0);
String bookname;
if (full != 0)
  { bookname = app.displayName.element(bookno); }
else
  { bookname = app.booklist.element(bookno); }

int bc = refb.element(1);
int bv = refb.element(2);
int ec = refe.element(1);
int ev = refe.element(2);

if (x.element(4).equals(bookmarkTag))
  {
  XMixed note = x.element(5);
  if (Xstring.length(note.asString()) > 0)
    {
    bookname = app.booklist.element(bookno);
    return note.asString() + " (" + bookname + " " + X.rep(bc) + ":" + X.rep(bv) + ")";
    }
  }

if (bc != ec)      { return bookname + " " + X.rep(bc) + ":" + X.rep(bv) + "-" + X.rep(ec) + ":" + X.rep(ev); }
else if (bv != ev) { return bookname + " " + X.rep(bc) + ":" + X.rep(bv) + "-" + X.rep(ev); }
else               { return bookname + " " + X.rep(bc) + ":" + X.rep(bv); }
}

/**
 * Gives the same range text as formatTitle without the book name, followed by a space and the note
 * text, for example "3:16-18 " plus the note.
 */
String
summerize(XListMixed x)
{
XListInt refb = app.extractRef(x.element(2).asInt());
XListInt refe = app.extractRef(x.element(3).asInt());
int bc = refb.element(1);
int bv = refb.element(2);
int ec = refe.element(1);
int ev = refe.element(2);

String line;
if      (bc != ec) { line = X.rep(bc) + ":" + X.rep(bv) + "-" + X.rep(ec) + ":" + X.rep(ev) + " "; }
else if (bv != ev) { line = X.rep(bc) + ":" + X.rep(bv) + "-" + X.rep(ev) + " "; }
else               { line = X.rep(bc) + ":" + X.rep(bv) + " "; }
return line + x.element(5).asString();
}

/**
 * Returns two elements: the reference line (with the tags in parentheses when there are any), then
 * the note text.
 */
XListMixed
format(XListMixed x)
{
XListInt refb = app.extractRef(x.element(2).asInt());
XListInt refe = app.extractRef(x.element(3).asInt());
int bookno = refb.element(0);
String bookname = app.booklist.element(bookno);
int bc = refb.element(1);
int bv = refb.element(2);
int ec = refe.element(1);
int ev = refe.element(2);
String line;
if      (bc != ec) { line = bookname + " " + X.rep(bc) + ":" + X.rep(bv) + "-" + X.rep(ec) + ":" + X.rep(ev); }
else if (bv != ev) { line = bookname + " " + X.rep(bc) + ":" + X.rep(bv) + "-" + X.rep(ev); }
else               { line = bookname + " " + X.rep(bc) + ":" + X.rep(bv); }

XMixed tags = x.element(4);
if (Xstring.length(tags.asString()) != 0)
  { line = line + " (" + tags.asString() + ")"; }
return X.chain(x.element(5), X.chain(XMixed.New(line), new XListMixed(2)));
}

/**
 * Builds RTF for a note. It starts with a bold colored book-and-chapter heading, then the rich
 * text of each chapter in the range, with later chapters prefixed by a bold chapter number. The
 * tags follow in italics, then the note converted from wiki markup. An end verse of 0 in a later
 * chapter is read as the end of the previous chapter: 3:16 to 4:0 covers 3:16 to the last verse of
 * chapter 3.
 */
String
formatDetailed(XListMixed x)
{
XListInt refb = app.extractRef(x.element(2).asInt());
XListInt refe = app.extractRef(x.element(3).asInt());
int bookno = refb.element(0);
String bookname = app.booklist.element(bookno);
int bc = refb.element(1);
int bv = refb.element(2);
int ec = refe.element(1);
XMixed ev = XMixed.New(refe.element(2));
if (ev.equals(0) && ec > bc)
  {
  ec = ec - 1;
  ev = ext.get_chapter_length(XMixed.New(bookno), XMixed.New(ec));
  }
int sv = bv;

String ret = "{\\b\\cf3 " + bookname + " " + X.rep(bc) + "}\n";
int cn = bc;
while (cn <= ec)
  {
  XMixed vc;
  // Only the last chapter stops at ev; earlier chapters run to their full length, and sv drops to
  // 1 after the first.
  if (cn == ec) { vc = ev; }
  else          { vc = ext.get_chapter_length(XMixed.New(bookno), XMixed.New(cn)); }

  if (cn > bc) { ret = ret + "\n{\\b\\cf3 " + X.rep(cn) + "}:"; }

  XMixed text = ext.get_rich(XMixed.New(bookno), XMixed.New(cn), XMixed.New(sv), vc);
  // A leading space in the rich text is dropped so the verses follow the heading or chapter label
  // directly.
  if (Xstring.index(text.asString(), XMixed.New(0)).compareTo(" ") == 0)
    { ret = ret + Xstring.range(text.asString(), 1, XMixed.New("end")); }
  else
    { ret = ret + text.asString(); }
  ret = ret + "\\cf0 ";
  cn = cn + 1;
  sv = 1;
  }

// The note is converted without link expansion or blanks, at scale 98.
String notes = app.wiki.rtf(x.element(5), 0, 0, 98);
return ret + " {\\i " + X.join(x.element(4).asListString(), ", ") + "}\n" + notes;
}

/**
 * Lists the contents of a hierarchical group such as "·a". Only the first tag of each note is
 * examined. A note whose tag equals the term becomes a record row. A longer path under the term
 * becomes a child row for its next segment, counted by notes tagged exactly one level down. Child
 * rows come first, marked -1 with a count or -2 without, then record rows. The result is also
 * stored in groupList.
 */
XListListMixed
collectHierarchical(String term)
{
XArrayInt matchCount = new XArrayInt();
groupList = new XListListMixed(0);
int n = Xpdb.count(Db);
int i = firstRecNo();
XListListMixed ll = new XListListMixed(0);
XListString relatedTags = new XListString(0);
int len = Xstring.length(term);
while (i < n)
  {
  XListMixed x = Xpdb.unpack(Db, i, "iiuuvv");
  String tag = x.element(4).asListMixed().element(0).asString();
  if (tag.indexOf(term) == 0)
    {
    if (Xstring.length(tag) > len)
      {
      // For term "·a" (length 2) and tag "·a·b·c", the search starts at index 3, finds "·" at 4
      // and extracts "b" with c 0. Tag "·a·b" has no further "·", so it yields "b" with c 1.
      int j = tag.indexOf("·", len + 1);
      int c;
      if (j > 0)
        {
        tag = Xstring.range(tag, len + 1, XMixed.New(j - 1));
        c = 0;
        }
      else
        {
        tag = Xstring.range(tag, len + 1, XMixed.New("end"));
        c = 1;
        }

      if (matchCount.exists(tag) != 0)
        { matchCount.set(tag, matchCount.get(tag).intValue() + c); }
      else
        { matchCount.set(tag, c); relatedTags = app.insertSortedString(relatedTags, tag); }
      }
    else
      {
      // Record rows carry the note's record number in element 0 and its full title in element 1.
      ll.addElement(X.chain(XMixed.New(formatTitle(x, 1)), X.chain(XMixed.New(i), new XListMixed(2))));
      }
    }

  i = i + 1;
  }

XListListMixed sl = new XListListMixed(0);
i = 0;
while (i < relatedTags.size())
  {
  String tag = relatedTags.element(i);
  int c = matchCount.get(tag);

  if (c > 0)
    { sl.addElement(X.chain(XMixed.New("·" + tag + " (" + X.rep(c) + ")"), X.chain(XMixed.New(-1), new XListMixed(2)))); }
  else
    { sl.addElement(X.chain(XMixed.New("·" + tag), X.chain(XMixed.New(-2), new XListMixed(2)))); }

  i = i + 1;
  }

groupList = sl.concat(ll);
return groupList;
}

/**
 * Returns 1 when every term is in stags, so an empty terms list matches every note. Returns 0 at
 * the first missing term.
 */
int
subset(XListMixed terms, XListString stags)
{
int n = terms.size();
int i = 0;
while (i < n)
  {
  if (stags.search(terms.element(i).asString()) < 0)
    { return 0; }
  i = i + 1;
  }

return 1;
}

/**
 * Collects notes that carry all the group's terms. Every other tag on those notes becomes a child
 * row, prefixed with "+" and counted; downLevel strips the "+" when narrowing. Child rows, marked
 * -1, come before note rows. The result is also kept in groupList.
 */
XListListMixed
collectByTag(XListMixed terms)
{
XArrayInt matchCount = new XArrayInt();
groupList = new XListListMixed(0);
int n = Xpdb.count(Db);
int i = firstRecNo();
XListListMixed ll = new XListListMixed(0);
XListString relatedTags = new XListString(0);
while (i < n)
  {
  XListMixed x = Xpdb.unpack(Db, i, "iiuuvv");
  XListString stags = x.element(4).asListString();
  if (subset(terms, stags) != 0)
    {
    ll.addElement(X.chain(XMixed.New(formatTitle(x, 1)), X.chain(XMixed.New(i), new XListMixed(2))));
    int j = 0;
    while (j < stags.size())
      {
      String fullPath = stags.element(j);

      if (matchCount.exists(fullPath) != 0)
        { matchCount.set(fullPath, matchCount.get(fullPath).intValue() + 1); }
      else
        { matchCount.set(fullPath, 1); relatedTags = app.insertSortedString(relatedTags, fullPath); }

      j = j + 1;
      }
    }

  i = i + 1;
  }

XListListMixed sl = new XListListMixed(0);
i = 0;
while (i < relatedTags.size())
  {
  String fullPath = relatedTags.element(i);
  // A tag already among the terms would select the same notes again, so it is not offered.
  if (terms.search(fullPath) < 0)
    {
    int c = matchCount.get(fullPath);
    fullPath = "+" + fullPath;
    sl.addElement(X.chain(XMixed.New(fullPath + " (" + X.rep(c) + ")"), X.chain(XMixed.New(-1), new XListMixed(2))));
    }

  i = i + 1;
  }

groupList = sl.concat(ll);
return groupList;
}

/**
 * Lists the notes with text for one book. It looks up the first record keyed at the book's chapter
 * 1 and walks forward while the start reference still names that book, which relies on records
 * being ordered by chapter. A name not in booklist gives an empty list.
 */
XListListMixed
collectByBook(String group)
{
groupList = new XListListMixed(0);
int bookno = app.booklist.search(group);
if (bookno >= 0)
  {
  int c = app.chapterInBible(XMixed.New(bookno), XMixed.New(1));
  int db = Xpdb.search(Db, c, "i");
  if (db == Integer.MAX_VALUE) { db = Xpdb.next(); }
  int n = Xpdb.count(Db);
  while (db < n)
    {
    XListMixed x = Xpdb.unpack(Db, db, "iiuuvv");
    // Stops at the first record from another book.
    if ((x.element(2).asInt() >> 18) != bookno) { break; }
    if (Xstring.length(x.element(5).asString()) > 0)
      { groupList.addElement(X.chain(XMixed.New(summerize(x)), X.chain(XMixed.New(db), new XListMixed(2)))); }
    db = db + 1;
    }
  }

return groupList;
}

/**
 * Tag groups join their terms with "&", for example "love&faith". Book groups show the display
 * name plus " Notes". The bookmark tag shows as "Bookmarks", and other groups show the raw group
 * string.
 */
String
getGroupLabel()
{
if (groupType.compareTo("T") == 0) { return X.join(new XListString(groupTerms), "&"); }
else if (groupType.compareTo("B") == 0) { return app.displayName.element(app.booklist.search(group)) + " Notes"; }
else if (groupType.compareTo("S") == 0 && group.compareTo(bookmarkTag) == 0) { return "Bookmarks"; }
else return group;
}

/**
 * Dispatches on the groupType set by setGroup. Special and plain tags both match by tag list,
 * hierarchical groups by path, and anything else is treated as a book.
 */
XListListMixed
collectGroup()
{
String gt = groupType;
if (gt.compareTo("T") == 0) { return collectByTag(groupTerms); }
else if (gt.compareTo("S") == 0) { return collectByTag(groupTerms); }
else if (gt.compareTo("H") == 0) { return collectHierarchical(group); }
else { return collectByBook(group); }
}

/**
 * For each groupList row, reads the record named in element 0 and keeps its start and end
 * references (fields 2 and 3). The result is parallel to groupList.
 */
XListListMixed
loadVerseList()
{
XListListMixed verseList = new XListListMixed(0);
int n = groupList.size();

int i = 0;
while (i < n)
  {
  XMixed recno = groupList.element(i).element(0);
  XListMixed x = Xpdb.unpack(Db, recno.asInt(), "iiuu");
  verseList.addElement(x.range(2, XMixed.New(3)));
  i = i + 1;
  }

return verseList;
}

/**
 * Narrows the current group. Tag groups add the tag minus its first character (the "+" from
 * collectByTag); hierarchical groups append the tag text to the path. Other group types return
 * without changes. groupList is cleared so the next collectGroup rebuilds it.
 */
String
downLevel(XMixed tag)
{
if (groupType.compareTo("T") == 0)
  {
  groupTerms.addElement(XMixed.New(Xstring.range(tag.asString(), 1, XMixed.New("end"))));
  }
else if (groupType.compareTo("H") == 0)
  {
  group = group + tag.asString();
  }
else
  {
  return "";
  }

groupLevel = groupLevel + 1;
groupList = null;
return "";
}

/**
 * Undoes downLevel. Tag groups drop their last term. A hierarchical path loses its last segment:
 * "·a·b" has its last "·" at 2 and becomes "·a". A single-segment path stays as it is, while
 * groupLevel still drops.
 */
String
upLevel()
{
if (groupType.compareTo("T") == 0)
  {
  groupTerms = groupTerms.range(0, XMixed.New("end-1"));
  }
else if (groupType.compareTo("H") == 0)
  {
  int i = group.lastIndexOf("·");
  if (i > 0)
    {
    i = i - 1;
    group = Xstring.range(group, 0, XMixed.New(i));
    }
  }
else
  {
  return "";
  }

groupLevel = groupLevel - 1;
groupList = null;
return "";
}

/**
 * recno is a groupList row; the record number stored in its element 0 is read, with all seven
 * fields.
 */
XListMixed
groupRec(int recno)
{
XMixed recno2 = groupList.element(recno).element(0);
return Xpdb.unpack(Db, recno2.asInt(), "iiuuvvv");
}

/**
 * Reopens the notes file for writing, which insert, delete and write need; endEdit returns it to
 * read-only. Does nothing when no file is open.
 */
void
beginEdit()
{
if (!Db.equals(0))
  {
  Xpdb.close(Db);
  Db = Xpdb.open(fileName, "rw");
  }
}

void
endEdit()
{
if (!Db.equals(0))
  {
  Xpdb.close(Db);
  Db = Xpdb.open(fileName, "r");
  }
}

/**
 * Registers an unknown tag. It is added at the front of tags, with an empty index record at .tdb
 * position 5, keeping tag index k at record k + 5. Names equal to one of six color words, ignoring
 * case, are not added. Returns 1 only when a tag was added, so callers know to call saveTags.
 */
int
newTag(XMixed tag)
{
int i = tags.search(tag.asString());
if (i < 0)
  {
  // Built by appending, so the list reads gold, green, blue, pink, gray, yellow; only membership
  // is used.
  XListString colors = X.chain("yellow", X.chain("gray", X.chain("pink", X.chain("blue", X.chain("green", X.chain("gold", new XListString(6)))))));
  i = colors.search(tag.asString().toLowerCase());
  }

if (i < 0)
  {
  // Replacing the empty span 0..-1 inserts before index 0, matching the record inserted at 5
  // below.
  tags = tags.replace(0, XMixed.New(-1), X.chain(tag, new XListMixed(1)));
  Xpdb.insert(tagDb, 5, new XListString(0).asString());
  return 1;
  }
return 0;
}

/**
 * Removes the tag and its index record at i + 5. An unknown tag changes nothing.
 */
void
deleteTag(String tag)
{
int i = tags.search(tag);
if (i >= 0)
  {
  tags = tags.replace(i, XMixed.New(i), new XListMixed(0));
  Xpdb.delete(tagDb, i + 5);
  }
}

/**
 * Rewrites record 0 with the packed tag list and empties record 1.
 */
void
saveTags()
{
Xpdb.write(tagDb, 0, Xpdb.pack(X.chain(XMixed.New(tags), new XListMixed(1)), "v"));
Xpdb.write(tagDb, 1, "");
}

/**
 * Adds a note record at the position found for its start chapter (field 0), or at 0 in an empty
 * file. A -1 entry is then inserted at the same index of the .syd file to keep both aligned, and
 * the extension remaps annotations. Db must be writable (beginEdit). Returns the index where the
 * record landed.
 */
int
insert(XListMixed rec)
{
int i;
XMixed at = rec.element(0);
if (Xpdb.count(Db) > 0)
  {
  i = Xpdb.search(Db, at.asInt(), "i");
  if (i == Integer.MAX_VALUE) { i = Xpdb.next(); }
  }
else
  {
  i = 0;
  }

i = Xpdb.insert(Db, i, Xpdb.pack(rec, "iiuuvvv"));

XMixed DB = Xpdb.open(X.file_rootname(fileName) + ".syd", "rw");
Xpdb.insert(DB, i, Xpdb.pack(X.chain(XMixed.New(-1), new XListMixed(1)), "i"));
Xpdb.close(DB);

ext.remap_annotations();
return i;
}

/**
 * Removes a note and its .syd entry at the same index. A sync value of 0 or more is appended to
 * the end of the .syd file rather than dropped; the -1 that insert writes is not kept. Call
 * between beginEdit and endEdit.
 */
void
delete(XMixed recno)
{
XMixed DB = Xpdb.open(X.file_rootname(fileName) + ".syd", "rw");

XMixed syncrec = Xpdb.unpack(DB, recno.asInt(), "i").element(0);

Xpdb.delete(DB, recno.asInt());
if (syncrec.asInt() >= 0)
  { Xpdb.insert(DB, Integer.MAX_VALUE, Xpdb.pack(X.chain(syncrec, new XListMixed(1)), "i")); }

Xpdb.close(DB);

Xpdb.unpack(Db, recno.asInt(), "iiuuv");
Xpdb.delete(Db, recno.asInt());
ext.remap_annotations();
}

/**
 * Asks for confirmation and deletes on answer 0, returning 1 when it deleted. The dialog may
 * suspend by throwing XContinuation. The catch then pushes a context with state ran + 1 and
 * rethrows. On resume the popped state is at least 1, so the dialog is skipped and ct.retcode
 * serves as the answer.
 */
int
userDelete(XMixed recno, XContinuation ct) throws XContinuation
{
int deleted = 0;
XContinuation.Context context;
if (ct == null) { context = null; }
else            { context = ct.popContext(); }
int ran = 0;
int state;
if (context == null) { state = 0; }
else                 { state = context.state; }

try
  {
  // state 0 asks the user; on resume the dialog answer comes from the continuation
  int ans = state < 1 ? Xdialog.std(app, "Warning", "Do you really want to delete this note?", "yn", "n") : ct.retcode;
  if (ans == 0)
    {
    ran = 1;
    beginEdit();
    delete(recno);
    endEdit();
    deleted = 1;
    }
  return deleted;
  }
catch (XContinuation xc)
  {
  XContinuation.Context newContext = new XContinuation.Context();
  xc.pushContext(newContext, ran + 1);
  throw xc;
  }
}

XListMixed
get(XMixed recno)  { return Xpdb.unpack(Db, recno.asInt(), "iiuuvvv"); }

void
write(XMixed recno, XListMixed rec) { Xpdb.write(Db, recno.asInt(), Xpdb.pack(rec, "iiuuvvv")); }

/**
 * Creates a note from a range list of start chapter, start verse, end chapter and end verse. New
 * tags are registered, and the tag list is saved once if any were new. Chapters become whole-Bible
 * chapter numbers and verses become encoded references. Because of append order, the record reads
 * start chapter, end chapter, start ref, end ref, tags, note text, Bible version. Db must be
 * writable.
 */
int
add(XMixed notes, XListMixed tl, XListMixed range, XMixed xbook)
{
int b = 0;
int i = 0;
while (i < tl.size())
  { if (newTag(tl.element(i)) != 0) { b = 1; } i = i + 1; }

if (b != 0) { saveTags(); }

XMixed startChapter = range.element(0);
XMixed endChapter = range.element(2);
int sc = app.chapterInBible(xbook, startChapter);
int ec = app.chapterInBible(xbook, endChapter);
XMixed startVerse = range.element(1);
XMixed endVerse = range.element(3);

XMixed verse1 = app.makeRef(xbook, startChapter, startVerse);
XMixed verse2 = app.makeRef(xbook, endChapter, endVerse);

XListMixed x = X.chain(XMixed.New(app.bible_version), X.chain(notes, X.chain(XMixed.New(tl), X.chain(verse2, X.chain(verse1, X.chain(XMixed.New(ec), X.chain(XMixed.New(sc), new XListMixed(7))))))));
return insert(x);
}

/**
 * Replaces oldtag with newtag in the tags of every note listed in rl (rows with a record number in
 * element 0). The tag list then drops oldtag; newTag adds newtag at the front unless it already
 * exists, and saveTags persists the list.
 */
void
userRenameTag(XListListMixed rl, String oldtag, String newtag)
{
XListMixed chapters = new XListMixed(0);

beginEdit();
int n = rl.size();
int i = 0;
while (i < n)
  {
  XMixed recno = rl.element(i).element(0);
  XListMixed rec = Xpdb.unpack(Db, recno.asInt(), "iiuuvvv");

  chapters = app.insertSorted(chapters, rec.element(0));
  XListMixed tags = rec.element(4).asListMixed();

  int e = 0;
  int e2 = tags.size();

  while (e < e2)
    {
    if (tags.element(e).equals(oldtag)) { tags.modify(e, e, X.chain(XMixed.New(newtag), new XListMixed(1))); }
    e = e + 1;
    }

  // Field 4 is replaced as a whole with the edited list before the record is written back.
  write(recno, rec.replace(4, XMixed.New(4), X.chain(XMixed.New(tags), new XListMixed(1))));
  i = i + 1;
  }

endEdit();

deleteTag(oldtag);
newTag(XMixed.New(newtag));
saveTags();
}

void
closeFiles()
{
if (!Db.equals(0))
  {
  Xpdb.close(Db);
  Db = XMixed.New(0);
  }
if (!tagDb.equals(0))
  {
  Xpdb.close(tagDb);
  tagDb = XMixed.New(0);
  }
}

/**
 * Returns 1 when the first character is §.
 */
int
isSpecial(XMixed str)
{
if (Xstring.index(str.asString(), XMixed.New(0)).compareTo("§") == 0) { return 1; }
else { return 0; }
}

/**
 * Joins path parts into one tag: [a, b] gives the single element "·a·b".
 */
XListString
makeHierarchical(XListString tags)
{
return X.chain("·" + X.join(tags, "·"), new XListString(1));
}

int
isHierarchical(XMixed str)
{
if (Xstring.index(str.asString(), XMixed.New(0)).compareTo("·") == 0) { return 1; }
else                                                                   { return 0; }
}

/**
 * Inverse of makeHierarchical: splitting "·a·b" yields an empty first part, which range 1..end
 * drops, leaving [a, b].
 */
XListString
breakHierarchical(XMixed str)
{
return X.split(str.asString(), "·").range(1, XMixed.New("end"));
}

/**
 * Splits a path on "/", where a double-quoted component may itself contain "/". For example,
 * a/"b/c"/d gives a, b/c and d. After a closing quote, everything up to the next "/" is skipped.
 * Components are trimmed.
 */
XListString
parsePath(String str)
{
XListString ret = new XListString(0);
int j = 0;
int i = 0;
while (i < Xstring.length(str))
  {
  if (Xstring.index(str, XMixed.New(i)).compareTo("\"") == 0)
    {
    i = i + 1;
    j = i;
    while (i < Xstring.length(str) && Xstring.index(str, XMixed.New(i)).compareTo("\"") != 0) { i = i + 1; }
    if (i < Xstring.length(str))
      {
      String token = Xstring.range(str, j, XMixed.New(i - 1));
      ret.addElement(token.trim());
      while (i < Xstring.length(str))
        {
        if (Xstring.index(str, XMixed.New(i)).compareTo("/") == 0)
          {
          i = i + 1;
          break;
          }
        i = i + 1;
        }
      j = i;
      }
    }
  else if (Xstring.index(str, XMixed.New(i)).compareTo("/") == 0)
    {
    if (i > 0)
      {
      String token = Xstring.range(str, j, XMixed.New(i - 1));
      ret.addElement(token.trim());
      }
    i = i + 1;
    j = i;
    }
  else { i = i + 1; }
  }
// Whatever follows the last separator becomes the final component.
if (j < Xstring.length(str))
  {
  String token = Xstring.range(str, j, XMixed.New("end"));
  ret.addElement(token.trim());
  }
return ret;
}

/**
 * Quotes only components that contain "/", so parsePath reads them back: [a, b/c] gives a/"b/c".
 */
String
unparsePath(XListString components)
{
XListString ret = new XListString(0);
for (int i = 0; i < components.size(); i++)
  {
  String c = components.element(i);
  if (c.indexOf("/") < 0) { ret.addElement(c); }
  else                    { ret.addElement("\"" + c + "\""); }
  }
return X.join(ret, "/");
}

/**
 * Returns up to count plain tags from the front of the list. Special tags use up the count without
 * being returned, so fewer may come back. Hierarchical tags are skipped without counting.
 */
XListMixed
getTags(int count)
{
XListMixed l = new XListMixed(0);
int n = tags.size();

int i = 0;
int j = 0;
while ((i < n) && (j < count))
  {
  XMixed tag = tags.element(i);
  if (isHierarchical(tag) == 0)
    {
    if (isSpecial(tag) == 0) { l.addElement(tag); }
    j = j + 1;
    }
  i = i + 1;
  }

return l;
}

/**
 * Returns up to count hierarchical tags, in list order.
 */
XListMixed
getHierarchical(int count)
{
XListMixed l = new XListMixed(0);
int n = tags.size();

int i = 0;
int j = 0;
while ((i < n) && (j < count))
  {
  XMixed tag = tags.element(i);
  if (isHierarchical(tag) != 0)
    { l.addElement(tag); j = j + 1; }
  i = i + 1;
  }
return l;
}

/**
 * Deletes the notes, tag and sync files. openFiles("") then picks a notes file the same way as at
 * startup, creating it with header records when needed.
 */
void
deleteFiles()
{
closeFiles();
X.file_delete(fileName);
X.file_delete(X.file_rootname(fileName) + ".tdb");
X.file_delete(X.file_rootname(fileName) + ".syd");

openFiles("");
}

/**
 * Loads the index for the first search tag from record (tag position + 5) of app.tagtdb. For each
 * further tag, it keeps only entries also found in that tag's index, leaving the intersection.
 * lastAnnotation is set to the search result for the first entry and indexElement to 0. Returns 1
 * when any entry remains.
 */
int
initSearch()
{
XMixed mainTag = searchList.element(0);

app.searchTagIndex = XListMixed.New(Xpdb.load(XMixed.New(app.tagtdb), tags.search(mainTag.asString()) + 5));

// keep only the entries that every other search tag also has
if (searchList.size() > 1)
  {
  int l = searchList.size();
  int i = 1;

  while (i < l)
    {
    XMixed add2 = searchList.element(i);
    XMixed cTagIndex = XMixed.New(Xpdb.load(XMixed.New(app.tagtdb), tags.search(add2.asString()) + 5));
    XListString x1 = new XListString(0);
    int n = cTagIndex.asListString().size();

    int j = 0;
    while (j < n)
      {
      String cp = cTagIndex.asListMixed().element(j).asString();
      if (app.searchTagIndex.search(cp) >= 0) { x1.addElement(cp); }
      j = j + 1;
      }

    app.searchTagIndex = new XListMixed(x1);
    i = i + 1;
    }
  }

app.lastAnnotation = Xpdb.search(Db, app.searchTagIndex.element(0).asInt(), "i");
app.indexElement = 0;
if (app.searchTagIndex.size() == 0) { return 0; }
else                                { return 1; }
}

public
annotations(acrobiblekjv app)
{
this.app = app;
ext = app._ext;
aggLabel = new XListString();
groupList = new XListListMixed();
tags = new XListMixed();
aggGroup = new XListString();
aggType = new XListString();
groupTerms = new XListMixed();
searchList = new XListMixed();
}
}

/**
 * Draws the book picker as a honeycomb of letter cells, then shows the books for a chosen letter
 * as a text list (makeSub) or a thumbnail grid (makeGrid), and maps touch points back to letters
 * and books. add_transformed and add_path take coordinates in 1/256 pixel units; text, images and
 * hit tests use pixels. setup must run before makeSvg, and makeSub or makeGrid before hitSub or
 * hitGrid, because they fill the sub* fields.
 */
public static final
class cloud
{
acrobiblekjv app;
private XExt ext;

/**
 * Lookup table read by isqrt.
 */
XListInt    sqq;
XListString images;
XListString letters;
XListMixed  comb;
XListListMixed  combL;
XListListMixed  combP;
XListMixed  rect;
/**
 * Cell scale from calcDim. Cells are drawn at size grid << 8, and layout steps are grid times 191,
 * 211 or 105.
 */
int         grid;
int         orgX;
int         orgY;
int         maxY;
int         rowCount;
int         landscape;
/**
 * Last letter drawing from makeSvg and the size it was made for; it is reused while width and
 * height match.
 */
XMixed      cachedGroup;
int         cachedWidth;
int         cachedHeight;
XArrayListMixed   freq;
XArrayListMixed   canon;
/**
 * Maps a book abbreviation to its book number; filled by mapNames.
 */
XArrayInt   bookNo;
String      currentTab;

XListMixed  subBooks;  // list books in current tab group
int         subCols;   // number of columns in current grid
int         subRows;   // number of rows in current grid
int         subX;      // left of grid
int         subX2;
int         subY;      // top of grid
int         subW;      // cell width
int         subH;      // cell height

/**
 * Because X.chain appends, the list runs Matt, Mark, and so on to Rev, then Gen to Mali. bookNo
 * thus maps Matt to 0, Rev to 26, Gen to 27 and Mali to 65.
 */
void
mapNames()
{
XListString abrev = X.chain("Mali",
        X.chain("Zech",
        X.chain("Haga",
        X.chain("Zeph",
        X.chain("Habk",
        X.chain("Nahm",
        X.chain("Mica",
        X.chain("Jona",
        X.chain("Obad",
        X.chain("Amos",
        X.chain("Joel",
        X.chain("Hosa",
        X.chain("Danl",
        X.chain("Ezek",
        X.chain("Lam",
        X.chain("Jerh",
        X.chain("Isai",
        X.chain("SofS",
        X.chain("Eccl",
        X.chain("Prov",
        X.chain("Pslm",
        X.chain("Job",
        X.chain("Esth",
        X.chain("Nehm",
        X.chain("Ezra",
        X.chain("2Chr",
        X.chain("1Chr",
        X.chain("2Kng",
        X.chain("1Kng",
        X.chain("2Sam",
        X.chain("1Sam",
        X.chain("Ruth",
        X.chain("Judg",
        X.chain("Josh",
        X.chain("Deut",
        X.chain("Num",
        X.chain("Lev",
        X.chain("Exod",
        X.chain("Gen",
        X.chain("Rev",
        X.chain("Jude",
        X.chain("3Joh",
        X.chain("2Joh",
        X.chain("1Joh",
        X.chain("2Pet",
        X.chain("1Pet",
        X.chain("Jam",
        X.chain("Hebr",
        X.chain("Philm",
        X.chain("Titus",
        X.chain("2Tim",
        X.chain("1Tim",
        X.chain("2Thes",
        X.chain("1Thes",
        X.chain("Colo",
        X.chain("Philp",
        X.chain("Ephe",
        X.chain("Gala",
        X.chain("2Cori",
        X.chain("1Cori",
        X.chain("Rom",
        X.chain("Acts",
        X.chain("John", X.chain("Luke", X.chain("Mark", X.chain("Matt", new XListString(66)))))))))))))))))))))))))))))))))))))))))))))))))))))))))))))))))));

int n = abrev.size();
int i = 0;
while (i < n)
  {
  String book = abrev.element(i);
  bookNo.set(book, i);
  i = i + 1;
  }
}

/**
 * Returns the scale at which rowCount columns fit across ww and 20/rowCount rows fit down hh,
 * taking the smaller of the two. Example: rowCount 4 on 800 by 600 gives sx = 204288/829 = 246 and
 * sy = 153088/1160 = 131, so 131.
 */
int
calcDim(int rowCount, int ww, int hh)
{
int sx = ((ww * 256) - 512) / ((191 * rowCount) + 65);
int rows = 20 / rowCount;
int sy = ((hh * 256) - 512) / (105 + (211 * rows));
if (sx > sy) { sx = sy; }
return sx;
}

/**
 * Chooses the layout. Tabbed uses two columns; otherwise six in landscape and four in portrait. It
 * then computes the cell scale and an origin, in 1/256 pixels, that centers the grid. In tabbed
 * landscape the grid runs along the other axis, so width and height are swapped for calcDim. maxY
 * keeps the canvas height for makeSub.
 */
void
setup(int cw, int ch, int tabbed)
{
if (cw > ch) { landscape = 1; }
else         { landscape = 0; }
if (tabbed != 0) { rowCount = 2; }
else if (Xgui.xres(app) > Xgui.yres(app)) { rowCount = 6; } else { rowCount = 4; }

// Ceiling division: 5 for rowCount 4, 3 for rowCount 6.
int rows = (rowCount + 18 - 1) / rowCount;
if ((tabbed != 0) && (landscape != 0))
  {
  grid = calcDim(rowCount, ch, cw);
  if (grid > 110) { grid = 110; }
  orgX = (cw * 256) - (grid * (105 + (211 * rows)));
  orgX = (orgX / 2) + 256;
  orgY = 0;
  }
else
  {
  grid = calcDim(rowCount, cw, ch);
  if (tabbed != 0)
    {
    if (grid > 110) { grid = 110; } // on a tablet we don't want the grid to consume all the available space.
    orgX = 256;
    }
  else
    {
    orgX = (cw * 256) - (grid * (65 + (191 * rowCount)));
    orgX = (orgX / 2) + 256;
    }
  orgY = (ch * 256) - (grid * (105 + (211 * rows)));
  orgY = (orgY / 2) + 256;
  // Clearing the low 8 bits puts the top edge on a whole pixel.
  orgY = orgY - (orgY & 255);
  }

maxY = ch;
}

/**
 * Draws every letter cell and returns the group; a cached drawing is returned when the size
 * matches. Tabbed layouts alternate two color lists by position. The untabbed layout shifts the
 * color pair every row and raises odd columns by half a cell. Each letter's color list is stored
 * in app.svgAlphaClr, which makeSub reads later.
 */
XMixed
makeSvg(int ww, int hh, int tabbed)
{
XMixed ret;

// The cache ignores tabbed; makeGrid forces a redraw by zeroing cachedWidth.
if ((cachedGroup != null) && (cachedWidth == ww) && (cachedHeight == hh))
  { return cachedGroup; }

currentTab = "";

int n = letters.size();
// Letters are drawn at one third of the cell scale; st is that size in drawing units.
int th = grid / 3;
int st = th << 8;
ret = new XMixed(Xsvg.group());
int i = 0;
XListListMixed aclist = new XListListMixed(0);
String clr;

if (tabbed != 0)
  {
  // Each list reads, after appending, as alternating numbers and colors starting with 0, and it is
  // passed to add_linear as the gradient.
  aclist.addElement(X.chain(XMixed.New("#ff281c00"), X.chain(XMixed.New(256), X.chain(XMixed.New("#ff281c00"), X.chain(XMixed.New(245), X.chain(XMixed.New("#ffcc8c00"), X.chain(XMixed.New(0), new XListMixed(6))))))));
  aclist.addElement(X.chain(XMixed.New("#ff281000"), X.chain(XMixed.New(256), X.chain(XMixed.New("#ff281000"), X.chain(XMixed.New(245), X.chain(XMixed.New("#ff803300"), X.chain(XMixed.New(0), new XListMixed(6))))))));
  clr = "#ffffff";
  }
else
  {
  aclist.addElement(X.chain(XMixed.New("#00f2a500"), X.chain(XMixed.New(256), X.chain(XMixed.New("#00f2a500"), X.chain(XMixed.New(245), X.chain(XMixed.New("#c0f2a500"), X.chain(XMixed.New(0), new XListMixed(6))))))));
  aclist.addElement(X.chain(XMixed.New("#000092ff"), X.chain(XMixed.New(256), X.chain(XMixed.New("#000092ff"), X.chain(XMixed.New(245), X.chain(XMixed.New("#c00092ff"), X.chain(XMixed.New(0), new XListMixed(6))))))));
  aclist.addElement(X.chain(XMixed.New("#00ff3300"), X.chain(XMixed.New(256), X.chain(XMixed.New("#00ff3300"), X.chain(XMixed.New(245), X.chain(XMixed.New("#c0ff3300"), X.chain(XMixed.New(0), new XListMixed(6))))))));
  clr = "#000000";
  }

int s = grid << 8;
int cellmid = grid * 105;
XListMixed aClr;
if ((tabbed != 0) && (landscape != 0))
  {
  int yoff = (s - st) >> 1;
  int dx = grid * 211;
  int dy = grid * 191;
  int x = orgX + cellmid;

  while (i < n)
    {
    int j = 0;
    int y = orgY;
    while ((j < rowCount) && (i < n))
      {
      int x1;
      // Odd positions in a column use x and even ones shift back by half a cell, staggering the
      // hexagons.
      if ((j & 1) != 0) { x1 = x; } else { x1 = x - cellmid; }
      int row = j & 1;
      aClr = aclist.element(row);
      String ltr = letters.element(i);
      app.svgAlphaClr.set(ltr, aClr);

      Xsvg.ground(app.groupColor);
      Xsvg.gradient(new XMixed(Xsvg.add_linear(aClr, 0, 0, 256, 212)));
      Xsvg.add_transformed(combL.element(row), x1, y, s, s);

      // Centers the letter: half the gap between the cell span and the letter's scaled width is
      // added to the cell's x.
      int xoff = (dx - app.svgAlphaWidth.get(ltr).intValue() * th) >> 1;
      int x2 = x1 + xoff;
      int y2 = y + yoff;
      Xsvg.fill(clr);
      Xsvg.add_transformed(XListMixed.New(app.svgAlpha.get(ltr)), x2, y2, st, st);
      y = y + dy;
      i = i + 1;
      j = j + 1;
      }

    x = x + dx;
    }
  }
else if (tabbed != 0)
  {
  int yoff = ((grid * 211) - st) >> 1;
  int dx = grid * 191;
  int dy = grid * 211;
  int y = orgY + cellmid;

  while (i < n)
    {
    int j = 0;
    int x = orgX;
    while ((j < rowCount) && (i < n))
      {
      int row = j & 1;
      int y1;
      if (row != 0) { y1 = y; } else { y1 = y - cellmid; }
      aClr = aclist.element(row);
      String ltr = letters.element(i);
      app.svgAlphaClr.set(ltr, aClr);

      Xsvg.ground(app.groupColor);
      Xsvg.gradient(new XMixed(Xsvg.add_linear(aClr, 0, 0, 256, 212)));
      Xsvg.add_transformed(combP.element(row), x, y1, s, s);

      int xoff = (s - app.svgAlphaWidth.get(ltr).intValue() * th) >> 1;
      int x2 = x + xoff;
      int y2 = y1 + yoff;
      Xsvg.fill(clr);
      x2 = x2 + 32;
      Xsvg.add_transformed(XListMixed.New(app.svgAlpha.get(ltr)), x2, y2, st, st);
      x = x + dx;
      i = i + 1;
      j = j + 1;
      }

    y = y + dy;
    }
  }
else
  {
  int yoff = ((grid * 211) - st) >> 1;
  int dx = grid * 191;
  int dy = grid * 211;
  int y = orgY + cellmid;
  XListMixed c2 = aclist.element(0);
  int k = 0;
  while (i < n)
    {
    XListMixed c1 = c2;
    // k steps through aclist, so consecutive rows get shifted color pairs: c1 for even columns and
    // c2 for odd ones.
    k = k + 1; if (k == aclist.size()) { k = 0; }
    c2 = aclist.element(k);
    int j = 0;
    int x = orgX;

    while ((j < rowCount) && (i < n))
      {
      int y1;
      if (tabbed != 0)
        {
        if ((j & 1) != 0) { y1 = y; } else { y1 = y - cellmid; }
        aClr = aclist.element(j & 1);
        }
      else if ((j & 1) != 0)
        {
        y1 = y - cellmid;
        aClr = c2;
        }
      else
        {
        y1 = y;
        aClr = c1;
        }
      String ltr = letters.element(i);
      app.svgAlphaClr.set(ltr, aClr);

      Xsvg.ground(app.groupColor);
      Xsvg.gradient(new XMixed(Xsvg.add_linear(aClr, 0, 0, 256, 212)));
      Xsvg.add_transformed(comb, x, y1, s, s);

      int xoff = (s - app.svgAlphaWidth.get(ltr).intValue() * th) >> 1;
      int x2 = x + xoff;
      int y2 = y1 + yoff;
      Xsvg.fill(clr);
      Xsvg.add_transformed(XListMixed.New(app.svgAlpha.get(ltr)), x2, y2, st, st);
      x = x + dx;
      i = i + 1;
      j = j + 1;
      }

    y = y + dy;
    }
  }

cachedGroup = ret;
cachedWidth = ww;
cachedHeight = hh;
return ret;
}

/**
 * Redraws the chosen letter's cell and, beside it, the display names of that letter's books from
 * canon, inside a rounded box. data is clickCell's [letter, x, y], in pixels relative to the grid
 * origin. The box sits right of the cell when the cell is in the left half of the canvas;
 * otherwise it sits left, in one column or, when the names do not fit vertically, two. The
 * geometry is kept in sub* fields for hitSub.
 */
XMixed
makeSub(XListMixed data, int cw, int ch, String titleClr)
{
XMixed ret = new XMixed(Xsvg.group());
XMixed ltr = data.element(0);
int x = (data.element(1).asInt() << 8) + orgX;
int y = (data.element(2).asInt() << 8) + orgY;

int s = grid << 8;
int th = grid / 3;
int st = th << 8;
int yoff = ((grid * 211) - st) >> 1;
XListMixed aClr = app.svgAlphaClr.get(ltr.asString());
// Element 1 of the color list is a color string; dropping the two hex digits after "#" gives a
// six-digit stroke color.
String solidClr = "#" + Xstring.range(aClr.element(1).asString(), 3, XMixed.New("end"));

Xsvg.ground(app.groupColor);
Xsvg.stroke(solidClr);
Xsvg.gradient(new XMixed(Xsvg.add_linear(aClr, 0, 0, 256, 212)));
Xsvg.add_transformed(comb, x, y, s, s);
int xoff = (s - app.svgAlphaWidth.get(ltr.asString()).intValue() * th) >> 1;
int x2 = x + xoff;
int y2 = y + yoff;
Xsvg.fill("#000000");
Xsvg.add_transformed(XListMixed.New(app.svgAlpha.get(ltr.asString())), x2, y2, st, st);

String clr;
// On wp7 an icon is drawn at the bottom left and names are black; elsewhere the caller's title
// color is used.
if (Xos.name().compareTo("wp7") == 0)
  { makeIcon(0, (maxY - 48) << 8, 12288); clr = "#000000"; }
else
  { clr = titleClr; }

String fontstyle = "bold";

XListMixed books = canon.get(ltr.asString());
int lh = 18;
int n = books.size();
int i = 0;
int cwMax = 0;
while (i < n)
  {
  XMixed book = books.element(i);
  int cx = Xsvg.get_textwidth(XMixed.New(app.displayName.element(bookNo.get(book.asString()).intValue())).asString(), lh, fontstyle);
  if (cx > cwMax) { cwMax = cx; }
  i = i + 1;
  }

// check if the text box fits on the right side, ideally
x = data.element(1).asInt() + (orgX >> 8);
y = data.element(2).asInt() + (orgY >> 8);
y = y + ((grid * 211) >> 9);
// Row height is twice the text height plus 4, shrunk so n rows fit within twice the canvas height.
int h = Xsvg.get_textheight("X", lh) * 2 + 4;
if ((n * h) > (ch * 2)) { h = (ch * 2) / n; }
int hh = h >> 1;

int rows;
// All names go in one column when they fit; otherwise half go in the first column and the rest in
// a second.
if ((ch / h) >= n) { rows = n; } else { rows = n >> 1; }
int y1 = y - (rows * hh);
if (y1 < 1) { y1 = 1; }
y2 = y1 + (rows * h);
// Clamped so the box stays within the canvas at top and bottom.
if (y2 > ch) { y1 = ch - (rows * h); }
int x1;
// on the right side
if (x + (grid >> 1) < (cw >> 1))
  { x1 = x + grid + 5; x2 = x1 + cwMax + 10; }
// single column on the left side
else if (n <= rows)
  { x1 = x - 5 - cwMax; x2 = x1 + cwMax + 10; }
// two columns on the left side
else
  { x2 = x - 5 - cwMax; x1 = x2 - 10 - cwMax; }

if (x1 < x) { listBox(x1 - 5, y1, x, y2); }
else if (n <= rows) { listBox(x + grid, y1, x2, y2); }
else { listBox(x + grid, y1, x2 + cwMax, y2); }

subX = x1; subX2 = x2; subY = y1; subW = cwMax; subH = h; subRows = rows;
subBooks = books;
y1 = y1 + ((h - Xsvg.get_textheight("X", lh)) >> 1);
i = 0;

while (i < n)
  {
  XMixed book = books.element(i);
  book = XMixed.New(app.displayName.element(bookNo.get(book.asString()).intValue()));
  Xsvg.fill(clr);
  Xsvg.fontstyle(fontstyle);
  if (i < rows) { Xsvg.add_text(book.asString(), x1, (i * h) + y1, -1, -1, lh); }
  else          { Xsvg.add_text(book.asString(), x2, ((i - rows) * h) + y1, -1, -1, lh); }

  i = i + 1;
  }

return ret;
}

/**
 * Turns a grid row and column into letter index row * rowCount + col and returns [letter, x, y].
 * An index out of range gives an empty list.
 */
XListMixed
clickCell(int x, int y, int row, int col)
{
int i = (row * rowCount) + col;
if (i < 0)                { return new XListMixed(0); }
if (i >= letters.size())  { return new XListMixed(0); }
String ltr = letters.element(i);
return X.chain(XMixed.New(y), X.chain(XMixed.New(x), X.chain(XMixed.New(ltr), new XListMixed(3))));
}

int
dist(int x, int y)
{
if (x <= y) { return y - x; }
else { return x - y; }
}

/**
 * Finds the cell under a pixel point. Division gives a first column and row guess, then two
 * candidates are compared: that cell's center and the nearest center in the adjacent column. Both
 * are needed because staggered hexagons overlap. The one with the smaller Manhattan distance wins,
 * and a neighbor at column or row -1 selects the first candidate. Returns clickCell's result with
 * the cell's corner.
 */
XListMixed
hitCell(int x, int y)
{
int px = x - (orgX >> 8);
int py = y - (orgY >> 8);
int dx = grid;
int colw = dx * 191;
// Columns are grid*191/256 pixels apart; the index is capped at the last column.
int col0 = (px << 8) / colw;
if (col0 >= rowCount) { col0 = rowCount - 1; }
int hdx = dx >> 1;
int x0 = (col0 * colw) >> 8;
x0 = x0 + hdx;
int x1, col1;

if (px < x0)
  {
  x1 = x0 - dx; col1 = col0 - 1;
  }
else
  {
  x1 = x0 + dx; col1 = col0 + 1;
  }

int dy = (grid * 211) >> 8;
int hdy = dy >> 1;
int row0, y0;
// Odd and even columns are offset vertically by half a row, so their rows are computed
// differently.
if ((col0 & 1) != 0)
  {
  row0 = py / dy;
  y0 = (row0 * dy) + hdy;
  }
else
  {
  row0 = (py - hdy) / dy;
  y0 = (row0 * dy) + dy;
  }

if (col1 < 0) { x0 = x0 - hdx; y0 = y0 - hdy; return clickCell(x0, y0, row0, col0); }

int y1, row1;
if ((col0 & 1) != 0)
  {
  if (py < y0) { y1 = y0 - hdy; row1 = row0 - 1; }
  else         { y1 = y0 + hdy; row1 = row0; }
  }
else
  {
  if (py < y0) { y1 = y0 - hdy; row1 = row0; }
  else         { y1 = y0 + hdy; row1 = row0 + 1; }
  }

if (row1 < 0) { x0 = x0 - hdx; y0 = y0 - hdy; return clickCell(x0, y0, row0, col0); }

int s1 = dist(x0, px) + dist(y0, py);
int s2 = dist(x1, px) + dist(y1, py);

if (s1 < s2) { x0 = x0 - hdx; y0 = y0 - hdy; return clickCell(x0, y0, row0, col0); }
else         { x1 = x1 - hdx; y1 = y1 - hdy; return clickCell(x1, y1, row1, col1); }
}

/**
 * Maps a point in makeSub's list to a book number, or -1. In a two-column list, a point right of
 * subX2 - 5 moves to the second column by adding subRows.
 */
int
hitSub(int x0, int y0)
{
int ret = -1;
int row = (y0 - subY) / subH;
if (row >= 0)
  {
  if ((subRows < subBooks.size()) && (x0 > (subX2 - 5))) { row += subRows; }
  if (row < subBooks.size())
    {
    XMixed book = subBooks.element(row);
    ret = bookNo.get(book.asString());
    }
  }
return ret;
}

/**
 * Hit test for the two-wide tabbed strip, whose second line is offset by half a cell. In landscape
 * the index is col * 2 + row, in portrait row * 2 + col. Points beyond the strip or past the last
 * letter give "".
 */
String
hitTab(int x, int y)
{
int px = x - (orgX >> 8);
int py = y - (orgY >> 8);
int cellmid = grid * 105;
int index;
if (landscape != 0)
  {
  int dx = grid * 211;
  int h = ((grid * 224) + (grid * 256)) >> 8;
  int midy = h >> 1;
  int col, row;
  if (py < midy) { col = (px << 8) / dx; row = 0; }
  else if (py < h) { col = ((px << 8) - cellmid) / dx; row = 1; }
  else { return ""; }
  if (col < 0) { return ""; }
  index = col * 2 + row;
  }
else
  {
  int dy = grid * 211;
  int w = ((grid * 224) + (grid * 256)) >> 8;
  int midx = w >> 1;
  int row, col;
  if (px < midx) { row = (py << 8) / dy; col = 0; }
  else if (px < w) { row = ((py << 8) - cellmid) / dy; col = 1; }
  else { return ""; }
  if (row < 0) { return ""; }
  index = row * 2 + col;
  }
if (index >= letters.size()) { return ""; }
return letters.element(index);
}

/**
 * Width of one cell for n columns and m rows, at a 16:9 ratio and at most margin + 400 wide.
 * Example: ww 1000, hh 600, n 3, m 4, margin 10 gives wcell 333 and hcell 187. Four rows would
 * need 748, so hcell becomes 150 and wcell 266.
 */
int
cellSize(int ww, int hh, int n, int m, int margin)
{
int wcell = ww / n;
if (wcell > (margin + 400)) { wcell = margin + 400; }
int hcell = (wcell * 9) / 16;
if (hcell * m > hh) { hcell = hh / m; if (hcell > margin + 225) { hcell = margin + 225; } wcell = (hcell * 16) / 9; }
return wcell;
}

/**
 * Tabbed layout. Redraws the letter strip, then lays out captioned image tiles for the books of
 * group in the remaining space. Columns n and rows m are chosen so that n * m holds every book
 * with the largest cells. The geometry is saved for hitGrid.
 */
XMixed
makeGrid(String group, int cw, int ch)
{
cachedWidth = 0;
XMixed ret = makeSvg(cw, ch, 1);

currentTab = group;
int margin = grid * 32;
int hh, ww;
if (landscape != 0)
  {
  int y = (orgY + (grid * 191) + (grid << 8)) >> 8;
  hh = ch - y; subY = y; ww = cw - (margin >> 8);
  }
else
  {
  int x = (orgX + (grid * 191) + (grid << 8) + margin) >> 8;
  ww = cw - x; subX = x; hh = ch - (margin >> 8);
  }

XListMixed books = canon.get(group);
int count = books.size();
// Starting guess from the free area's shape. For ww 900, hh 500 and 10 books: n =
// isqrt(81000/500/16) = isqrt(10) = 3, and m = isqrt(80000/900/9) = isqrt(9) = 3.
int n = isqrt((ww * 9 * count) / hh / 16); // initial assumption of width and height, in cells
int m = isqrt((hh * 16 * count) / ww / 9);

if (n < 1) { n = 1; }
if (m < 1) { m = 1; }
margin = margin >> 8;
int leftover = count - n * m;
// Each pass adds a column or a row, whichever gives larger cells. Separate cases handle one more
// row or column already covering the leftover books. The loop ends once n * m reaches count.
while (leftover > 0)
  {
  int wcell = cellSize(ww, hh, n + 1, m, margin);
  int hcell = cellSize(ww, hh, n, m + 1, margin);
  if ((leftover <= n) && (hcell >= wcell)) { m += 1; }
  else if ((leftover <= m) && (wcell >= hcell)) { n += 1; }
  else if ((leftover > m) && (leftover > n))
    {
    if (wcell > hcell) { n += 1; }
    else               { m += 1; }
    }
  else if (leftover <= m)
    {
    int m1 = (count + n - 1) / n;
    hcell = cellSize(ww, hh, n, m1, margin);
    if (wcell > hcell) { n += 1; }
    else { m = m1; }
    }
  else
    {
    int n1 = (count + m - 1) / m;
    wcell = cellSize(ww, hh, n1, m, margin);
    if (wcell > hcell) { n = n1; }
    else { m += 1; }
    }
  leftover = count - n * m;
  }

subBooks = books; subCols = n; subRows = m;
subW = cellSize(ww, hh, n, m, margin);
subH = subW * 9 / 16;
if (landscape != 0) { subX = (cw - (subW * n) + margin) >> 1; }
else                { subY = (ch - (subH * m) + margin) >> 1; }

XListMixed clr = X.chain(XMixed.New("#50803300"), X.chain(XMixed.New(256), X.chain(XMixed.New("#b0803300"), X.chain(XMixed.New(192), X.chain(XMixed.New("#f0803300"), X.chain(XMixed.New(0), new XListMixed(6)))))));

int w = subW - margin;
int h = w * 9 / 16;
// Caption size starts at 58/256 of the tile height, with a floor of 36. It shrinks in proportion
// when the longest name plus padding is wider than the tile.
int fontSz = (h * 58) >> 8;
if (fontSz < 36) { fontSz = 36; }
int textW = 0;
int b = 0;

while (b < books.size())
  {
  XMixed x1 = XMixed.New(app.displayName.element(bookNo.get(books.element(b).asString()).intValue()));
  int tw = Xsvg.get_textwidth(x1.asString(), fontSz);
  if (tw > textW) { textW = tw; }
  b = b + 1;
  }

int textH = Xsvg.get_textheight("Xj", fontSz);
int textX = textH / 4;
if (textX + textX + textW > w)
  {
  int frac = w << 8;
  frac /= textX + textX + textW;
  fontSz = (fontSz * frac) >> 8;
  textH = Xsvg.get_textheight("Xj", fontSz);
  textX = textH / 4;
  }

int i = 0;
int y = subY;
b = 0;
while ((i < m) && (b < count))
  {
  int j = 0;
  int x = subX;
  while ((j < n) && (b < count))
    {
    XMixed x1 = books.element(b);
    Xsvg.add_image(images.element(bookNo.get(x1.asString())), x, y, w, -1);
    int y1 = y + h - textH;
    Xsvg.ground(app.groupColor);
    Xsvg.gradient(new XMixed(Xsvg.add_linear(clr, 0, 0, 256, 212)));
    Xsvg.add_transformed(rect, x << 8, y1 << 8, w << 8, textH << 8);
    Xsvg.fill("#ffffff");
    x1 = XMixed.New(app.displayName.element(bookNo.get(x1.asString()).intValue()));
    Xsvg.add_text(x1.asString(), x + textX, y1, w, textH, fontSz);
    b = b + 1;
    j = j + 1;
    x = x + subW;
    }

  i = i + 1;
  y = y + subH;
  }

return ret;
}

/**
 * row * subCols + col indexes subBooks. Points left of or above the grid, or past the last book,
 * give -1.
 */
int
hitGrid(int x, int y)
{
int ret = -1;

int relX = x - subX;
if (relX >= 0)
  {
  int col = relX / subW;
  int relY = y - subY;
  if (relY >= 0)
    {
    int row = relY / subH;
    int index = row * subCols + col;
    if (index < subBooks.size())
      {
      XMixed book = subBooks.element(index);
      ret = bookNo.get(book.asString());
      }
    }
  }
return ret;
}

/**
 * Draws a translucent box with rounded corners, in pixel coordinates. The path is built by
 * appending, so it reads M, then lines and C curves around each corner. Corners start 1536/256 = 6
 * pixels in, with control points 848 units from the corner.
 */
void
listBox(int X1, int Y1, int X2, int Y2)
{
//with rounded corners
int lx = X1 << 8;
int rx = X2 << 8;
int ty = Y1 << 8;
int by = Y2 << 8;
Xsvg.fill("#80ffffff");
Xsvg.add_path(X.chain(XMixed.New("z"),
        X.chain(XMixed.New(by - 1536),
        X.chain(XMixed.New(lx),
        X.chain(XMixed.New(by - 848),
        X.chain(XMixed.New(lx),
        X.chain(XMixed.New(by),
        X.chain(XMixed.New(lx + 848),
        X.chain(XMixed.New("C"),
        X.chain(XMixed.New(by),
        X.chain(XMixed.New(lx + 1536),
        X.chain(XMixed.New("L"),
        X.chain(XMixed.New(by),
        X.chain(XMixed.New(rx - 1536),
        X.chain(XMixed.New(by),
        X.chain(XMixed.New(rx - 848),
        X.chain(XMixed.New(by - 848),
        X.chain(XMixed.New(rx),
        X.chain(XMixed.New("C"),
        X.chain(XMixed.New(by - 1536),
        X.chain(XMixed.New(rx),
        X.chain(XMixed.New("L"),
        X.chain(XMixed.New(ty + 1536),
        X.chain(XMixed.New(rx),
        X.chain(XMixed.New(ty + 848),
        X.chain(XMixed.New(rx),
        X.chain(XMixed.New(ty),
        X.chain(XMixed.New(rx - 848),
        X.chain(XMixed.New("C"),
        X.chain(XMixed.New(ty),
        X.chain(XMixed.New(rx - 1536),
        X.chain(XMixed.New("L"),
        X.chain(XMixed.New(ty),
        X.chain(XMixed.New(lx + 1536),
        X.chain(XMixed.New(ty),
        X.chain(XMixed.New(lx + 848),
        X.chain(XMixed.New(ty + 848),
        X.chain(XMixed.New(lx),
        X.chain(XMixed.New("C"),
        X.chain(XMixed.New(ty + 1536), X.chain(XMixed.New(lx), X.chain(XMixed.New("M"), new XListMixed(41)))))))))))))))))))))))))))))))))))))))))));
}

/**
 * Draws six fixed outline shapes, filled black, at (x, y) scaled by s.
 */
void
makeIcon(int x, int y, int s)
{
Xsvg.fill("#000000");
Xsvg.add_transformed(XListMixed.New("M 30 0 L 29 2 L 5 42 L 3 45 L 5 48 L 29 88 L 30 90 L 34 90 L 82 90 L 85 90 L 87 88 L 111 48 L 112 45 L 111 42 L 87 2 L 85 0 L 82 0 L 34 0 L 30 0 L 30 0 M 37 11 L 78 11 L 99 45 L 78 79 L 37 79 L 16 45 L 37 11 L 37 11 z"), x, y, s, s);
Xsvg.fill("#000000");
Xsvg.add_transformed(XListMixed.New("M 101 41 L 100 43 L 76 83 L 74 86 L 76 89 L 100 129 L 101 131 L 105 131 L 153 131 L 156 131 L 157 129 L 181 89 L 183 86 L 181 83 L 157 43 L 156 41 L 153 41 L 105 41 L 101 41 L 101 41 M 108 52 L 149 52 L 170 86 L 149 120 L 108 120 L 87 86 L 108 52 L 108 52 z"), x, y, s, s);
Xsvg.fill("#000000");
Xsvg.add_transformed(XListMixed.New("M 27 81 L 25 83 L 1 123 L 0 126 L 1 129 L 25 169 L 27 172 L 30 172 L 78 172 L 81 172 L 83 169 L 107 129 L 109 126 L 107 123 L 83 83 L 81 81 L 78 81 L 30 81 L 27 81 L 27 81 M 33 92 L 75 92 L 96 126 L 75 160 L 33 160 L 13 126 L 33 92 L 33 92 z"), x, y, s, s);
Xsvg.fill("#000000");
Xsvg.add_transformed(XListMixed.New("M 98 122 L 96 125 L 72 164 L 70 167 L 72 171 L 96 210 L 98 213 L 101 213 L 149 213 L 152 213 L 154 210 L 178 171 L 180 167 L 178 164 L 154 125 L 152 122 L 149 122 L 101 122 L 98 122 L 98 122 M 104 134 L 146 134 L 166 167 L 146 201 L 104 201 L 84 167 L 104 134 L 104 134 z"), x, y, s, s);
Xsvg.fill("#000000");
Xsvg.add_transformed(XListMixed.New("M 173 3 L 172 6 L 148 45 L 146 49 L 148 52 L 172 91 L 173 94 L 177 94 L 225 94 L 228 94 L 230 91 L 254 52 L 255 49 L 254 45 L 230 6 L 228 3 L 225 3 L 177 3 L 173 3 L 173 3 M 180 15 L 221 15 L 242 49 L 221 82 L 180 82 L 159 49 L 180 15 L 180 15 z"), x, y, s, s);
Xsvg.fill("#000000");
Xsvg.add_transformed(XListMixed.New("M 170 84 L 168 87 L 144 127 L 143 130 L 144 133 L 168 173 L 170 175 L 173 175 L 221 175 L 224 175 L 226 173 L 250 133 L 252 130 L 250 127 L 226 87 L 224 84 L 221 84 L 173 84 L 170 84 L 170 84 M 176 96 L 218 96 L 239 130 L 218 164 L 177 164 L 156 130 L 176 96 L 176 96 z"), x, y, s, s);
}

/**
 * Integer square root. Values below 256 come straight from a shifted sqq entry. Up to 65535, a
 * shifted lookup is raised by one, then lowered again when its square exceeds val. Larger values
 * scale a lookup up and refine it with steps of (v + 1 + val / v) / 2, then lower the result by
 * one if its square exceeds val.
 */
int
isqrt(int val)
{
int ret;
if (val >= 0x10000)
  {
  int valn;
  if (val >= 0x1000000)
    {
    if (val >= 0x10000000)
      {
      if (val >= 0x40000000)
        { valn = sqq.element(val >> 24) << 8; }
      else
        { valn = sqq.element(val >> 22) << 7; }
      }
    else if (val >= 0x4000000)
      { valn = sqq.element(val >> 20) << 6; }
    else
      { valn = sqq.element(val >> 18) << 5; }
    }
  else if (val >= 0x100000)
    {
    if (val >= 0x400000)
      { valn = sqq.element(val >> 16) << 4; }
    else
      { valn = sqq.element(val >> 14) << 3; }
    }
  else
    {
    if (val < 0x40000)
      {
      int valn1 = sqq.element(val >> 10) << 1;
      ret = (valn1 + 1 + val / valn1) / 2;
      if ((ret * ret) > val) { ret = ret - 1; }
      return ret;
      }
    valn = sqq.element(val >> 12) << 2;
    }
  valn = (valn + 1 + val / valn) / 2;
  ret = (valn + 1 + val / valn) / 2;

  if ((ret * ret) > val) { ret = ret - 1; }
  }
else if (val >= 256)
  {
  if (val >= 4096)
    {
    if (val >= 16384)
      { ret = sqq.element(val >> 8) >> 0; }
    else
      { ret = sqq.element(val >> 6) >> 1; }
    }
  else if (val >= 1024)
    { ret = sqq.element(val >> 4) >> 2; }
  else
    { ret = sqq.element(val >> 2) >> 3; }

  ret = ret + 1;
  if ((ret * ret) > val) { ret = ret - 1; }
  }
else
  {
  ret = sqq.element(val) >> 4;
  }
return ret;
}

public
cloud(acrobiblekjv app)
{
this.app = app;
ext = app._ext;
sqq = new XListInt();
images = new XListString();
letters = new XListString();
comb = new XListMixed();
combL = new XListListMixed();
combP = new XListListMixed();
rect = new XListMixed();
freq = new XArrayListMixed();
canon = new XArrayListMixed();
bookNo = new XArrayInt();
subBooks = new XListMixed();
}
}

/**
 * Finds topical index entries that cover a verse across the installed .bix files, and remembers
 * the word picked from a topical link.
 */
public static final
class dig
{
acrobiblekjv app;
private XExt ext;

String      word;
XListString stack;

/**
 * Returns the records of one .bix file that cover a verse. Records carry start and end whole-Bible
 * chapter numbers and encoded start and end references. The scan starts at the search position for
 * the chapter and stops at the first record whose chapter span leaves it out. A file that cannot
 * be opened gives an empty list. verse is parsed as a decimal integer.
 */
XListListMixed
searchBix(String filename, XMixed bookno, XMixed chap, String verse)
{
XListListMixed ret;
XMixed DB = Xpdb.open(filename, "r");
if (DB.equals(0)) { ret = new XListListMixed(0); return ret; }

ret = new XListListMixed(0);
// Whole-Bible chapter number: the book's first chapter number plus chap - 1.
int sc = app.firstChapterNo.element(bookno.asInt()) + chap.asInt() - 1;
int i = Xpdb.search(DB, sc, "i");
int j = Xpdb.count(DB);

while (i < j)
  {
  XListMixed x2 = Xpdb.unpack(DB, i, "iiuuv");
  if (x2.element(0).asInt() > sc || x2.element(1).asInt() < sc) { break; }
  XListInt xref = app.extractRef(x2.element(2).asInt());
  XListInt yref = app.extractRef(x2.element(3).asInt());

  // Within one chapter, the verse must lie between the start and end verses. In the first chapter
  // of a longer span it must be at or after the start verse, and in the last at or before the end
  // verse. A middle chapter matches fully.
  if (xref.element(1) == yref.element(1))
    {
    if (xref.element(2) <= Integer.parseInt(verse) && Integer.parseInt(verse) <= yref.element(2)) { ret.addElement(x2); }
    }
  else if (XMixed.New(xref.element(1)).equals(chap))
    {
    if (xref.element(2) <= Integer.parseInt(verse)) { ret.addElement(x2); }
    }
  else if (XMixed.New(yref.element(1)).equals(chap))
    {
    if (Integer.parseInt(verse) <= yref.element(2)) { ret.addElement(x2); }
    }
  else
    {
    ret.addElement(x2);
    }

  i = i + 1;
  }
Xpdb.close(DB);

return ret;
}

/**
 * Turns "word~a~b" into "word (a) (b)".
 */
String
makeWordLabel(String word)
{
XListString parts = X.split(word, "~");
String main = parts.element(0);
int n = parts.size();
int i = 1;
while (i < n)
  {
  main = main + " (" + parts.element(i) + ")";
  i = i + 1;
  }
return main;
}

/**
 * Builds RTF for one topical source: its title (aid element 1) in bold, then one hyperlink per
 * link whose field 4 starts with "t?". The target becomes "t?", then aid element 2 minus its last
 * four characters, then "|" and the word. For example, "topics.aid" and "faith" give
 * t?topics|faith, the "|" form that openTopical splits.
 */
String
formatTopicalLinks(XListMixed aid, XListListMixed links)
{
XListString lines = X.chain("\\li1440 {\\b " + aid.element(1).asString() + "}", new XListString(1));
int n = links.size();
int i = 0;
while (i < n)
  {
  XMixed x3 = links.element(i).element(4);
  if (Xstring.range(x3.asString(), 0, XMixed.New(1)).compareTo("t?") == 0)
    {
    String main = makeWordLabel(Xstring.range(x3.asString(), 2, XMixed.New("end")));
    String sub = Xstring.range(aid.element(2).asString(), 0, XMixed.New("end-4"));
    x3 = XMixed.New("t?" + sub + "|" + Xstring.range(x3.asString(), 2, XMixed.New("end")));
    lines.addElement("{\\field{\\*\\fldinst HYPERLINK " + x3.asString() + "}\\cf3 " + main + "}");
    }
  i = i + 1;
  }
return X.join(lines, "\n\\par");
}

/**
 * Collects topical matches for one verse from every .bix file in acropath and, when set,
 * cardacropath. Only files whose aid record in the downloads database has type topical are
 * searched. Results are joined with newlines.
 */
String
search(XMixed bookno, XMixed chapter, String verse)
{
XListString filenames = X.glob(app.acropath + "*.bix");
if (app.cardacropath.compareTo("") != 0)
  { filenames.addList(X.glob(app.cardacropath + "*.bix")); }

XMixed DB2 = Xpdb.open(app.downloadsDbFilename, "r");
XListString lines = new XListString(0);

int n = filenames.size();
int i = 0;
while (i < n)
  {
  String fn = filenames.element(i);
  XListMixed xlg = app.getAidRec(DB2, X.file_rootname(fn) + ".aid").asListMixed();
  if (xlg.element(0).equals("topical"))
    {
    XListListMixed x = searchBix(filenames.element(i), bookno, chapter, verse);
    if (x.size() > 0)
      {
      lines.addElement(formatTopicalLinks(xlg, x));
      }
    }

  i = i + 1;
  }

if (!DB2.equals(0))
  {
  Xpdb.close(DB2);
  }

return X.join(lines, "\n");
}

/**
 * loc is "file|word". On success it opens the dictionary named before "|", keeps the word and
 * resets the navigation stack. Returns 0 when "|" is absent or at index 0, or when the dictionary
 * fails to open.
 */
int
openTopical(String loc)
{
int b = 0;
int i = loc.indexOf("|");
if (i > 0)
  {
  String fn = Xstring.range(loc, 0, XMixed.New(i - 1));
  if (ext.init_dict(XMixed.New(fn), XMixed.New(0)).asBool())
    {
    word = Xstring.range(loc, i + 1, XMixed.New("end"));
    stack = new XListString(0);
    b = 1;
    }
  }

return b;
}

public
dig(acrobiblekjv app)
{
this.app = app;
ext = app._ext;
stack = new XListString();
}
}

/**
 * Minimal reader for one-line JSON arrays; share uses it on each line of a server response.
 */
public static final
class json
{
acrobiblekjv app;
private XExt ext;

String
parseElement(String str)
{
String elem = str.trim();
return elem;
}

/**
 * Splits the text between the first "[" and the last "]" at commas. Quoted items lose their quotes
 * but keep backslash escapes as written; unquoted items are trimmed. Example: ["a", 3, "b\"c"]
 * gives a, 3 and b\"c.
 */
XListString
parseArray(String str)
{
XListString ret = new XListString(0);
int j = 0;
int i = str.indexOf("[");
if (i >= 0)
  {
  i = i + 1;
  int q = str.lastIndexOf("]");
  if (q >= 0)
    {
    while (i < q)
      {
      if (Xstring.index(str, XMixed.New(i)).compareTo("\"") == 0)
        {
        i = i + 1;
        j = i;
        int escaped = 0;
        // A backslash sets escaped, so the quote right after it does not end the item.
        while ((i < q) && (escaped != 0 || Xstring.index(str, XMixed.New(i)).compareTo("\"") != 0))
          {
          if (Xstring.index(str, XMixed.New(i)).compareTo("\\") == 0) { escaped = 1; }
          else { escaped = 0; }
          i = i + 1;
          }
        if (i < q)
          {
          ret.addElement(Xstring.range(str, j, XMixed.New(i - 1)));
          // After a quoted item, everything up to the next comma is skipped.
          while (i < q)
            {
            if (Xstring.index(str, XMixed.New(i)).compareTo(",") == 0)
              {
              i = i + 1;
              break;
              }
            i = i + 1;
            }
          j = i;
          }
        }
      else if (Xstring.index(str, XMixed.New(i)).compareTo(",") == 0)
        {
        String token = parseElement(Xstring.range(str, j, XMixed.New(i - 1)));
        ret.addElement(token);
        i = i + 1;
        j = i;
        }
      else
        {
        i = i + 1;
        }
      }
    if (j < q)
      {
      String token = parseElement(Xstring.range(str, j, XMixed.New(q - 1)));
      ret.addElement(token);
      }
    }
  }
return ret;
}

public
json(acrobiblekjv app)
{
this.app = app;
ext = app._ext;
}
}

/**
 * Shows a short verse preview. open fills text and lbl and reloads the two preview widgets; copy
 * and jump act on the stored vref; close and cleanup restore the font leading.
 */
public static final
class preview
{
acrobiblekjv app;
private XExt ext;
XMixed text;
String lbl;
XListMixed vref;

void
init()
{
this.text = XMixed.New("");
this.lbl = "";
}

int
open(String url)
{
XListMixed x;

if (url.indexOf("@") > 0)
  {
  x = new XListMixed(X.split(url, " @"));

  if (x.size() == 3)
    {
    String a2 = x.element(0).asString().toLowerCase();
    XMixed bookno = XMixed.New(app.lowercase_books.search(a2));

    if (bookno.asInt() >= 0)
      {
      XMixed chapter = x.element(1);
      XMixed verse   = x.element(2);
      int nextv = verse.asInt() + 1;

      // After appending, vref reads book, chapter, verse, next verse.
      vref = X.chain(XMixed.New(nextv), X.chain(verse, X.chain(chapter, X.chain(bookno, new XListMixed(4)))));
      Xgui.font_leading(app, 0);
      text = ext.get_rich(bookno, chapter, verse, XMixed.New(nextv));
      lbl = app.booklist.element(bookno.asInt()) + " " + chapter.asString();
      Xgui.reload(app, "prelbl");
      Xgui.reload(app, "pretext");
      return 1;
      }
    }
  }

x = app.parseRef(XMixed.New(url));

if (x.size() == 4)
  {
  XMixed bookno = x.element(0);
  XMixed chapter = x.element(1);
  XMixed verse   = x.element(2);

  vref = x;
  Xgui.font_leading(app, 0);
  text = ext.get_rich(bookno, chapter, verse, verse);
  lbl = url;
  Xgui.reload(app, "prelbl");
  Xgui.reload(app, "pretext");
  return 1;
  }

return 0;
}

/**
 * Leading is restored only when a preview is open (lbl non-empty), and then 1 is returned.
 */
int
close()
{
if (Xstring.length(lbl) > 0)
  {
  Xgui.font_leading(app, app.fontLeading);
  lbl = "";
  return 1;
  }

return 0;
}

/**
 * Copies "<book> <chapter>:" followed by the verses from vref elements 2 to 3, joined by spaces.
 */
void
copy()
{
XListMixed rec = vref;
XMixed bookno = rec.element(0);
XMixed chapter = rec.element(1);
XMixed fv = rec.element(2);
XMixed tv = rec.element(3);

XMixed verses = ext.get_verses(bookno, chapter, fv, tv);

String text = app.booklist.element(bookno.asInt()) + " " + chapter.asString() + ":";
X.clipboard_copy(text + X.join(verses.asListString(), " "));
}

void
jump()
{
XListMixed rec = vref;
XMixed bookno = rec.element(0);
XMixed chapter = rec.element(1);
XMixed verse = rec.element(2);

app.addHistory(bookno, chapter, verse);
app.jumpToVerse(bookno, chapter, verse);
}

void
cleanup()
{
Xgui.font_leading(app, app.fontLeading);
}

public
preview(acrobiblekjv app)
{
this.app = app;
ext = app._ext;
this.vref = new XListMixed();
}
}

/**
 * Talks to the sharing server on port 8090. It posts tags and verse lists as multipart forms and
 * starts background downloads, whose data arrives through httpHandler. hd holds each request
 * handle and download the text received so far, both keyed by top, taglist, folder or search.
 * Parsed results land in topTags, tagVerses, folderItems or searchResults, and a page signal
 * notifies the UI.
 */
public static final
class share
{
acrobiblekjv app;
private XExt ext;

XListListMixed topTags;
int    topTagsPg;
XMixed group;
String style;
XListMixed folderStack;
XListListMixed searchResults;
XListListMixed folderItems;
int    folderPg;
XListString tagVerses;
int    tagVersesPg;
XArrayMixed hd;
XArrayString download;

/**
 * parms is a flat list of name/value pairs. Each part gets a boundary line, a Content-Disposition
 * header, a blank line and the value. Lines end in "\r" and are joined with "\n", giving CRLF
 * endings; a closing boundary ends the body.
 */
String
getPostData(XListString parms)
{
XListString lst = new XListString(0);
int i = 0;
int n = parms.size();
while (i < n)
  {
  String h = parms.element(i); i = i + 1;
  String v = parms.element(i); i = i + 1;
  lst.addElement("--" + app.multiPartBoundary + "\r");
  lst.addElement("Content-Disposition: form-data; name=\"" + h + "\"\r");
  lst.addElement("\r");
  lst.addElement(v + "\r");
  }

lst.addElement("--" + app.multiPartBoundary + "--\r");

return X.join(lst, "\n");
}

XMixed
associate(XMixed acct, String tk)
{
String url = app.sserver + ":8090/users/" + acct.asString();
XListString headers = X.chain("Content-Type: multipart/form-data; boundary=" + app.multiPartBoundary + "\r\n", new XListString(1));
// After appending, the pairs read tk with the token, then dev with the device id.
String postDataString = getPostData(X.chain(Xos.id(), X.chain("dev", X.chain(tk, X.chain("tk", new XListString(4))))));

return Xurl.open(url, "-headers", headers.asString(), "-postdata", postDataString);
}

/**
 * Encodes book, start chapter, start verse and end verse as four two-digit hex bytes: 42, 3, 16,
 * 18 gives 2A031012. Append order puts the format string first for X.format.
 */
String
makeRef(XMixed bookNo, XMixed sc, XMixed sv, XMixed ev)
{
return X.format(X.chain(ev, X.chain(sv, X.chain(sc, X.chain(bookNo, X.chain(XMixed.New("%02X%02X%02X%02X"), new XListMixed(5)))))));
}

/**
 * Decodes encoded start and end references: the book is bits 18 and up, the chapter bits 10 to 17,
 * the verse the low 8 bits. A range crossing chapters is cut at the end of the start chapter,
 * since makeRef carries only one chapter.
 */
String
encodeRange(XListMixed ref)
{
int sref = ref.element(0).asInt();
int eref = ref.element(1).asInt();
int bookno = sref >> 18;
int c = (sref >> 10) & 255;
int v = sref & 255;
int ec = (eref >> 10) & 255;

XMixed vto = XMixed.New(eref & 255);
if (ec != c) { vto = ext.get_chapter_length(XMixed.New(bookno), XMixed.New(c)); }
return makeRef(XMixed.New(bookno), XMixed.New(c), XMixed.New(v), vto);
}

/**
 * Posts one background request per tag to users/<acct>/tags/<tag>/<ref>. A range spanning chapters
 * is reduced to its start verse.
 */
void
postTags(XMixed acct, String tk, XListMixed tl, XListMixed range, XMixed xbook)
{
XMixed startChapter = range.element(0);
XMixed endChapter = range.element(2);
XMixed startVerse = range.element(1);
XMixed endVerse = range.element(3);

if (!startChapter.equals(endChapter)) { endVerse = startVerse; }

String ref = makeRef(xbook, startChapter, startVerse, endVerse);
XListString headers = X.chain("Content-Type: multipart/form-data; boundary=" + app.multiPartBoundary + "\r\n", new XListString(1));
String postDataString = getPostData(X.chain(Xos.id(), X.chain("dev", X.chain(tk, X.chain("tk", new XListString(4))))));

int i = 0;
while (i < tl.size())
  {
  String tag = app.escapeURL(tl.element(i));
  String url = app.sserver + ":8090/users/" + acct.asString() + "/tags/" + tag + "/" + ref;
  Xurl.open(url, "-headers", headers.asString(), "-postdata", postDataString, "-bg", "share-tag");
  i = i + 1;
  }
}

/**
 * Posts a tag's verse list to users/<acct>/lists/<tag> as comma-separated encoded ranges, with the
 * device id and token, and returns the request result.
 */
XMixed
postVerseList(XMixed acct, String tk, String tag, XListListMixed ll)
{
XListString ll2 = new XListString(0);
int n = ll.size();
int i = 0;
while (i < n)
  {
  ll2.addElement(encodeRange(ll.element(i)));
  i = i + 1;
  }

XListString headers = X.chain("Content-Type: multipart/form-data; boundary=" + app.multiPartBoundary + "\r\n", new XListString(1));

XListString postData = X.chain(Xos.id(), X.chain("dev", X.chain(tk, X.chain("tk", new XListString(4)))));
postData.addElement("verses");
postData.addElement(X.join(ll2, ","));

String postDataString = getPostData(postData);

String tag2 = app.escapeURL(XMixed.New(tag));

String url = app.sserver + ":8090/users/" + acct.asString() + "/lists/" + tag2;
return Xurl.open(url, "-headers", headers.asString(), "-postdata", postDataString);
}

/**
 * Inverse of makeRef. The first four hex digits give book and chapter, the next four the start and
 * end verse, returned as book, chapter, start verse, end verse. 2A031012 gives 42, 3, 16, 18.
 * Non-hex text throws NumberFormatException.
 */
XListInt
crackRef(String ref)
{
String data = Xstring.range(ref, 0, XMixed.New(3));
int t = Integer.parseInt(data, 16);

int b = Integer.parseInt(Xstring.range(ref, 4, XMixed.New(7)), 16);

int c  = t >> 8;
t  = t & 255;
int v1 = b >> 8;
b  = b & 255;

return X.chain(b, X.chain(v1, X.chain(t, X.chain(c, new XListInt(4)))));
}

/**
 * RTF for a decoded reference: a bold book-and-chapter heading, then the verses' rich text without
 * its leading space.
 */
String
formatTag(XListInt ref)
{
int bookno = ref.element(0);
String bookname = app.booklist.element(bookno);
int bc = ref.element(1);
int bv = ref.element(2);
int ev = ref.element(3);

String ret = "{\\b\\cf3 " + bookname + " " + X.rep(bc) + "}\n";
XMixed x = ext.get_rich(XMixed.New(bookno), XMixed.New(bc), XMixed.New(bv), XMixed.New(ev));

if (Xstring.index(x.asString(), XMixed.New(0)).compareTo(" ") == 0)
  { ret += Xstring.range(x.asString(), 1, XMixed.New("end")); }
else
  { ret += x.asString(); }

return ret;
}

/**
 * style selects the listing ("tags" or another) that getTop, downloadVerses and searchTag request.
 * Clearing topTags makes the next getTop download again.
 */
void
newBrowser(String style)
{
topTags = null;
topTagsPg = 0;
this.style = style;
}

/**
 * Returns 1 when the requested page is already loaded. Otherwise it drops the old result, starts a
 * background request for pgSize items after skipping page * pgSize, and returns 0. The data
 * arrives through httpHandler under tagspace-top.
 */
int
getTop(int page, int pgSize)
{
if (topTags != null)
  {
  if (page == topTagsPg) { return 1; }
  topTags = null;
  }

topTagsPg = page;
download.set("top", "");

int skip = page * pgSize;
int limit = pgSize;

String url = app.sserver + ":8090/top/" + style + "?limit=" + X.rep(limit) + "&skip=" + X.rep(skip);

hd.set("top", Xurl.open(url, "-bg", "tagspace-top"));
return 0;
}

void
clearVerses()
{
tagVerses = null;
tagVersesPg = 0;
}

/**
 * Same paging as getTop. With the tags style, tag names a public tag. Otherwise it is split on "·"
 * and its first part names the user whose list is requested.
 */
int
downloadVerses(XMixed tag, int page, int pgSize)
{
String url;

if (tagVerses != null)
  {
  if (page == tagVersesPg) { return 1; }
  tagVerses = null;
  }

tagVersesPg = page;
download.set("taglist", "");

int skip = page * pgSize;
int limit = pgSize;
if (style.compareTo("tags") == 0)
  {
  XMixed t = XMixed.New(app.escapeURL(tag));
  url = app.sserver + ":8090/tags/" + t.asString() + "?limit=" + X.rep(limit) + "&skip=" + X.rep(skip);
  }
else
  {
  XListString p = X.split(app.escapeURL(tag), "·");
  String username = p.element(0);
  p.trim(1, "end");
  url = app.sserver + ":8090/users/" + username + "/lists/" + X.join(p, "/") + "?limit=" + X.rep(limit) + "&skip=" + X.rep(skip);
  }
hd.set("taglist", Xurl.open(url, "-bg", "tagspace-list"));
return 0;
}

void
clearFolder()
{
folderItems = null;
folderPg = 0;
}

/**
 * Lists a user's folder: "user·a·b" becomes users/user/lists/a/b, and a bare user name becomes
 * users/user/lists. Paging works as in getTop.
 */
int
downloadFolder(String path, int page, int pgSize)
{
if (folderItems != null)
  {
  if (page == folderPg) { return 1; }
  folderItems = null;
  }

folderPg = page;
download.set("folder", "");

int skip = page * pgSize;
int limit = pgSize;

XListString p = X.split(app.escapeURL(XMixed.New(path)), "·");
String username = p.element(0);
path = X.join(p.range(1, XMixed.New("end")), "/");
if (path.compareTo("") != 0) { path = "/" + path; }
String url = app.sserver + ":8090/users/" + username + "/lists" + path + "?limit=" + X.rep(limit) + "&skip=" + X.rep(skip);

hd.set("folder", Xurl.open(url, "-bg", "tagspace-folder"));
return 0;
}

void
searchTag(String tag)
{
download.set("search", "");
String url = app.sserver + ":8090/search/" + style + "/" + app.escapeURL(XMixed.New(tag));
hd.set("search", Xurl.open(url, "-bg", "tagspace-search"));
}

/**
 * One JSON array per line, each parsed by json.parseArray into a row.
 */
XListListMixed
parseJsonList(String text)
{
XListListMixed ret = new XListListMixed(0);

XListString p2 = X.split(text, "\n");

int n = p2.size();
int i = 0;
while (i < n)
  {
  ret.addElement(new XListMixed(app.json.parseArray(p2.element(i))));
  i = i + 1;
  }

return ret;
}

/**
 * ev holds the event kind (http-data, http-end or http-err) and the request tag. Data chunks are
 * appended to the matching buffer. On end the handle is dropped, the buffer is parsed into the
 * result field and the page is signaled with "". On error the handle is dropped and the page is
 * signaled with app.osSignalValue, leaving the result field as it was.
 */
void
httpHandler(XListString ev, String data)
{
if (ev.element(1).compareTo("tagspace-top") == 0)
  {
  if (ev.element(0).compareTo("http-data") == 0)
    {
    download.set("top", download.get("top") + Xurl.read(hd.get("top")));
    }
  else if (ev.element(0).compareTo("http-end") == 0)
    {
    hd.remove("top");
    topTags = parseJsonList(download.get("top"));
    app.page_signal("tagspace-top", "");
    }
  else if (ev.element(0).compareTo("http-err") == 0)
    {
    hd.remove("top");
    app.page_signal("tagspace-top", app.osSignalValue);
    }
  }
else if (ev.element(1).compareTo("tagspace-list") == 0)
  {
  if (ev.element(0).compareTo("http-data") == 0)
    {
    download.set("taglist", download.get("taglist") + Xurl.read(hd.get("taglist")));
    }
  else if (ev.element(0).compareTo("http-end") == 0)
    {
    hd.remove("taglist");
    // Verse lists are kept as raw lines rather than parsed as JSON.
    tagVerses = X.split(download.get("taglist"), "\n");
    app.page_signal("tagspace-list", "");
    }
  else if (ev.element(0).compareTo("http-err") == 0)
    {
    hd.remove("taglist");
    app.page_signal("tagspace-list", app.osSignalValue);
    }
  }
else if (ev.element(1).compareTo("tagspace-folder") == 0)
  {
  if (ev.element(0).compareTo("http-data") == 0)
    {
    download.set("folder", download.get("folder") + Xurl.read(hd.get("folder")));
    }
  else if (ev.element(0).compareTo("http-end") == 0)
    {
    hd.remove("folder");
    folderItems = parseJsonList(download.get("folder"));
    app.page_signal("tagspace-folder", "");
    }
  else if (ev.element(0).compareTo("http-err") == 0)
    {
    hd.remove("folder");
    app.page_signal("tagspace-folder", app.osSignalValue);
    }
  }
else if (ev.element(1).compareTo("tagspace-search") == 0)
  {
  if (ev.element(0).compareTo("http-data") == 0)
    {
    download.set("search", download.get("search") + Xurl.read(hd.get("search")));
    }
  else if (ev.element(0).compareTo("http-end") == 0)
    {
    hd.remove("search");
    searchResults = parseJsonList(download.get("search"));
    app.page_signal("tagspace-search", "");
    }
  else if (ev.element(0).compareTo("http-err") == 0)
    {
    hd.remove("search");
    app.page_signal("tagspace-search", app.osSignalValue);
    }
  }
}

public
share(acrobiblekjv app)
{
this.app = app;
ext = app._ext;
topTags = new XListListMixed();
folderStack = new XListMixed();
searchResults = new XListListMixed();
folderItems = new XListListMixed();
tagVerses = new XListString();
hd = new XArrayMixed();
download = new XArrayString();
}
}

/**
 * Table of contents for one testament as a grid of display names. setup computes columns and cell
 * sizes, makeSvg draws and caches the page, and hit maps a point back to a book index.
 */
public static final
class toc
{
acrobiblekjv app;
private XExt ext;

int        rowsOT;
int        cols;
int        rowsNT;
int        cachedWidth;
int        cachedTestament;
int        rowH;
int        margin;
int        colW;
XMixed     cachedGroup;

/**
 * Three columns in landscape, two in portrait, with a margin of 1/75 of the width or height.
 * rowsOT and rowsNT are ceilings of 39 and 27 over the column count (20 and 14 for two columns);
 * 39 and 27 are the name counts makeSvg draws for testament 1 and testament 0. Row height comes
 * from rowsOT, so both testaments share it.
 */
void
setup(int cw, int ch)
{
if (Xgui.xres(app) > Xgui.yres(app))
  {
  cols = 3;
  margin = cw / 75;
  }
else
  {
  cols = 2;
  margin = ch / 75;
  }
rowsOT = (cols + 39 - 1) / cols;
rowsNT = (cols + 27 - 1) / cols;

rowH = (ch - (margin * 2)) / rowsOT;
colW = (cw - (margin * 2)) / cols;
}

/**
 * Draws names 0 to 26 for testament 0 and 27 to 65 otherwise, column by column, over a tinted
 * background. The cache is keyed on width and testament only.
 */
XMixed
makeSvg(int ww, int hh, int testament)
{
XMixed ret;

if (cachedGroup == null || cachedWidth != ww || cachedTestament != testament)
  {
  ret = new XMixed(Xsvg.group());

  // shrink the font until a line fits the row height and the longest name fits the column
  int k = 204;
  // The font starts at 204/256 of the row height and drops in steps of 25/256 until a line fits
  // the row and "1 Thessalonians" fits the column.
  int sz = (rowH * k) >> 8;
  while (!(Xsvg.get_textheight("Xj", sz) <= rowH && Xsvg.get_textwidth("1 Thessalonians", sz) < colW))
    {
    k -= 25;
    sz = (rowH * k) >> 8;
    }
  int x1 = margin << 8;
  int y1 = margin << 8;
  int x2 = (ww - margin) << 8;
  int y2 = (hh - margin) << 8;
  XListMixed clr = X.chain(XMixed.New("#c0f3e7a9"), X.chain(XMixed.New(256), X.chain(XMixed.New("#c0f3e7a9"), X.chain(XMixed.New(0), new XListMixed(4)))));
  Xsvg.gradient(new XMixed(Xsvg.add_linear(clr, x1, y1, x2, y2)));
  x1 = 0;
  x2 = ww << 8;
  Xsvg.add_path(X.chain(XMixed.New("z"),
          X.chain(XMixed.New(y2),
          X.chain(XMixed.New(x1),
          X.chain(XMixed.New("L"),
          X.chain(XMixed.New(y2),
          X.chain(XMixed.New(x2),
          X.chain(XMixed.New("L"),
          X.chain(XMixed.New(y1),
          X.chain(XMixed.New(x2),
          X.chain(XMixed.New("L"),
          X.chain(XMixed.New(y1),
          X.chain(XMixed.New(x1), X.chain(XMixed.New("M"), new XListMixed(13)))))))))))))));

  if (testament == 0)
    {
    int x = margin;
    int i = 0;
    while (i < 27)
      {
      int y = margin;
      int j = 0;
      while ((j < rowsNT) && (i < 27))
        {
        Xsvg.fill("#0000000");
        Xsvg.add_text(app.displayName.element(i), x, y, -1, -1, sz);
        y = y + rowH;
        i = i + 1;
        j = j + 1;
        }
      x = x + colW;
      }
    }
  else
    {
    int x = margin;
    int i = 27;
    while (i < 66)
      {
      int y = margin;
      int j = 0;
      while ((j < rowsOT) && (i < 66))
        {
        Xsvg.fill("#0000000");
        Xsvg.add_text(app.displayName.element(i), x, y, -1, -1, sz);
        y = y + rowH;
        i = i + 1;
        j = j + 1;
        }
      x = x + colW;
      }
    }

  cachedGroup = ret;
  cachedWidth = ww;
  cachedTestament = testament;
  }
else
  {
  ret = cachedGroup;
  }
return ret;
}

/**
 * Inverse of makeSvg's layout: row plus rows-per-column times col, plus 27 for testament 1. With
 * two columns and rowsOT 20, row 3 of column 1 in testament 1 gives 50. Points in the margin or
 * past the last name give -1.
 */
int
hit(int x, int y, int testament)
{
int col = (x - margin) / colW;
int row = (y - margin) / rowH;
int ret;
if (col < 0)  { return -1; }
if (row < 0)  { return -1; }

if (testament == 0)
  {
  if (row >= rowsNT)   { return -1; }
  ret = row + rowsNT * col;
  if (ret >= 27) { ret = -1; }
  }
else
  {
  if (row >= rowsOT)   { return -1; }
  ret = row + 27 + rowsOT * col;
  if (ret >= 66) { ret = -1; }
  }

return ret;
}

public
toc(acrobiblekjv app)
{
this.app = app;
ext = app._ext;
}
}

/**
 * Vertical strip of verse numbers. makeBar sets rowH and inc, which hitVerse then uses.
 */
public static final
class versebar
{
acrobiblekjv app;
private XExt ext;

int rowH;
int inc;

/**
 * Labels every verse when all fit in the height, every second verse when half fit, and otherwise
 * the first multiple of 5 that fits. Example: n 176 with room for 30 rows tries 5 (35 labels, too
 * many), then 10 (17 labels). inc is 10, and each label row is ch / 17 high.
 */
XMixed
makeBar(XMixed n, int cw, int ch, int overlay)
{
XMixed ret = new XMixed(Xsvg.group());
String fg;
int sz = 18;
int lh = Xsvg.get_textheight("X", sz);
int lw = Xsvg.get_textwidth("999", sz);
int rows = ch / lh;
if (n.asInt() <= rows) { inc = 1; }
else if ((n.asInt() >> 1) <= rows) { inc = 2; }
else
  {
  inc = 5;
  while ((n.asInt() / inc) > rows) { inc += 5; }
  }
if (overlay != 0) { fg = "#ffffff"; }
else              { fg = "#aaaaaa"; }
rowH = ch / (n.asInt() / inc);
int y = (rowH - lh) >> 1;
int x = (cw - lw) >> 1;
int i = inc;
while (i <= n.asInt())
  {
  Xsvg.fill(fg);
  Xsvg.add_text(X.rep(i), x, y, -1, -1, sz);
  y = y + rowH;
  i = i + inc;
  }
return ret;
}

/**
 * Row r maps to verse (r + 1) * inc, capped at n, so with inc 10 a tap in the first row gives
 * verse 10.
 */
XMixed
hitVerse(XMixed n, int x, int y)
{
int row = y / rowH;
row += 1;
XMixed verse = XMixed.New(row * inc);
if (verse.asInt() > n.asInt()) { verse = n; }
return verse;
}

public
versebar(acrobiblekjv app)
{
this.app = app;
ext = app._ext;
}
}

/**
 * Converts notes written in wiki markup to RTF (rtf) or HTML (html), token by token. Formatting
 * state lives in fields: bold and italic toggles, header stage, link positions, a pending "]" and
 * outline markers. reset clears it at the start of each conversion, so one conversion must finish
 * before another starts. The markup covers + bold, / italic, --- followed by > or + for headers,
 * [[target]] or [[target][label]] links, * or # lines for outlines and | lines for tables.
 */
public static final
class wiki
{
acrobiblekjv app;
private XExt ext;
String lastChar;
/**
 * 0 means no header, 1 follows three dashes at a line start, and 2 means inside a header until the
 * next newline.
 */
int    header;
int    bold;
int    italic;
int    last;
/**
 * Set by a single "]" inside a link; the next token decides whether a label follows.
 */
int    pending;
/**
 * Index just past "[[" while a link target is open, else 0. label holds the start of a link label
 * in the same way.
 */
int    url;
int    label;
XListInt numbers;  //wiki numbering for outline numbers
String outline;    //The current outline string
String prefix;

void
reset()
{
bold    = 0;
italic  = 0;
header  = 0;
url     = 0;
label   = 0;
last    = 0;
pending = 0;
outline = "";
prefix  = "";
this.numbers = new XListInt(0);
lastChar = "\n";
}

int
atNewline()
{
return X.isTrue(lastChar.compareTo("\n") == 0);
}

/**
 * Emits the marker for the current outline prefix, whose length is the nesting depth. numbers
 * keeps one counter per depth, cut or padded with zeros to that depth. A "#" in the last position
 * bumps that depth's counter, so three "#" lines read 1, 2, 3, while "*" gives a bullet.
 */
String
rtfGenOutline()
{
int i = numbers.size();
int n1 = Xstring.length(outline);
if (i > n1) { numbers = numbers.range(0, XMixed.New(n1 - 1)); }
while (i < n1) { numbers.addElement(0); i = i + 1; }

int k2 = n1 - 1;
XMixed v3;
if (Xstring.index(outline, XMixed.New(k2)).compareTo("#") == 0)
  {
  int p1 = numbers.element(k2);
  p1 = p1 + 1;
  numbers.lset(k2, p1);
  v3 = XMixed.New(p1);
  }
else
  {
  v3 = XMixed.New("•");
  }

// Indentation grows with depth: "\tab" followed by 2 * depth - 1.
return "\\tab" + X.rep(n1 * 2 - 1) + " " + v3.asString();
}

/**
 * Converts one token, either a run of count copies of one delimiter or a stretch of plain text
 * starting at pos. Returns its RTF and updates the formatting fields.
 */
String
rtfGen(XMixed st, int pos, int count)
{
String last = lastChar;
int nl = X.isTrue(last.compareTo("\n") == 0);

String ch = Xstring.index(st.asString(), XMixed.New(pos));
lastChar = "";
String m = "";
// A held "]" followed by a single "[" turns the link into target plus label; any other token emits
// the held "]" as text first.
if (pending != 0)
  {
  pending = 0;
  if ((count == 1) && (ch.compareTo("[") == 0) && (url > 0))
    {
    url = 0;
    label = pos + 1;
    return "}{\\fldrslt\\cf3 ";
    }
  m = m + last;
  }

if ((ch.compareTo("\n") == 0) && (header == 2)) { m = m + "}"; header = 0; }
// The first character other than * or # ends the outline prefix collected at the line start, and
// its marker is written before the text.
if (Xstring.length(outline) > 0 && (ch.compareTo("*") != 0) && (ch.compareTo("#") != 0))
  {
  m = m + rtfGenOutline();
  outline = "";
  }
// A line starting without an outline marker resets the counters, so a later numbered list starts
// from 1 again.
if (nl != 0 && (numbers.size() > 0) && ch.compareTo("*") != 0 && ch.compareTo("#") != 0) { numbers = new XListInt(0); }

if (ch.compareTo(">") == 0)
  {
  if (header == 1)
    {
    header = 2;
    m = m + "{\\tab" + X.rep(count << 1);
    return m;
    }
  }
else if ((ch.compareTo("+") == 0) && (url == 0))
  {
  // + is markup only outside a link target. Each pair of + emits one literal +, and an odd one
  // left over toggles bold. The same rule applies to / and italics below.
  if (header != 1)
    {
    while (count >= 2)
      {
      m = m + "+";
      count = count - 2;
      }

    if (count == 1)
      {
      if (bold != 0)
        {
        m = m + "}";
        bold = 0;
        return m;
        }
      else
        {
        m = m + "{\\b ";
        bold = 1;
        }
      }

    return m;
    }
  else
    {
    // After three dashes, a single + gives a large bold header and more give a plain bold one.
    if (count == 1) { m = m + "{\\b\\fs36"; }
    else            { m = m + "{\\b"; }
    header = 2;
    return m;
    }
  }
else if ((ch.compareTo("/") == 0) && (url == 0))
  {
  while (count >= 2)
    {
    m = m + "/";
    count = count - 2;
    }

  if (count == 1)
    {
    if (italic != 0)
      {
      m = m + "}";
      italic = 0;
      }
    else
      {
      m = m + "{\\i ";
      italic = 1;
      }
    }

  return m;
  }
else if (ch.compareTo("-") == 0)
  {
  // Exactly three dashes at a line start open a header; the next > or + decides its form.
  if ((nl != 0) && (count == 3))
    {
    header = 1;
    return m;
    }
  }
else if (ch.compareTo("[") == 0)
  {
  if (count == 2)
    {
    // url records where the target text starts, two characters past the brackets.
    m = m + "{\\field{\\*\\fldinst HYPERLINK ";
    url = pos + 2;
    return m;
    }
  }
else if (ch.compareTo("]") == 0)
  {
  if (count == 2)
    {
    // For a plain [[target]], the target text also serves as the visible label.
    if (url > 0)
      {
      m = m + "}{\\fldrslt\\cf3 ";
      m = m + Xstring.range(st.asString(), url, XMixed.New(pos - 1));
      m = m + "}}";
      url = 0;
      return m;
      }
    else if (label > 0)
      {
      m = m + "}}";
      label = 0;
      return m;
      }
    }
  else if (count == 1 && url > 0)
    {
    pending = 1;
    lastChar = ch;
    return m;
    }
  }
else if (ch.compareTo("*") == 0)
  {
  // Outline markers are collected only at a line start or while a prefix is already being built.
  if ((nl != 0) || (Xstring.length(outline) > 0))
    {
    outline = outline + Xstring.range(st.asString(), pos, XMixed.New(pos + count - 1));
    return m;
    }
  }
else if (ch.compareTo("#") == 0)
  {
  if ((nl != 0) || (Xstring.length(outline) > 0))
    {
    outline = outline + Xstring.range(st.asString(), pos, XMixed.New(pos + count - 1));
    return m;
    }
  }
else if (ch.compareTo("\n") == 0)
  {
  // One newline stays a line break, two make a paragraph, and three or more make a paragraph plus
  // a non-breaking-space line.
  if (count == 1)
    { m = m + "\n"; }
  else if (count == 2)
    { m = m + "\\par "; }
  else
    { m = m + "\\par \u00a0\n"; }
  lastChar = ch;
  return m;
  }

m = m + Xstring.range(st.asString(), pos, XMixed.New(pos + count - 1));
return m;
}

String
rtfFinish()
{
String ret = "";

if (pending != 0) { ret = ret + lastChar; }
if (Xstring.length(outline) > 0)
  {
  ret = ret + rtfGenOutline();
  }
return ret;
}

/**
 * At "[[", finds the first "]" followed by "]" or "[". If the text between parses as a four-part
 * reference, returns it in bold with the verse text in parentheses; otherwise returns "", and the
 * caller falls back to normal link handling.
 */
String
expandBibleLink(XMixed st, XMixed i)
{
if (Xstring.index(st.asString(), i).compareTo("[") != 0) { return ""; }
XMixed second = XMixed.New(i.asInt() + 1);
if (Xstring.index(st.asString(), second).compareTo("[") != 0) { return ""; }
XMixed start = XMixed.New(second.asInt() + 1);
int n = Xstring.length(st.asString());

for (XMixed i2 = start; i2.asInt() < n; i2 = XMixed.New(i2.asInt() + 1))
  {
  if (Xstring.index(st.asString(), i2).compareTo("]") == 0)
    {
    String ch = Xstring.index(st.asString(), XMixed.New(i2.asInt() + 1));
    if ((ch.compareTo("]") == 0) || (ch.compareTo("[") == 0))
      {
      String bibleref = Xstring.range(st.asString(), start.asInt(), XMixed.New(i2.asInt() - 1));

      XListMixed x = app.parseRef(XMixed.New(bibleref));
      if (x.size() != 4) { return ""; }
      XMixed bookno = x.element(0);
      XMixed sc = x.element(1);
      XMixed sv = x.element(2);
      XMixed ev = x.element(3);
      return "{\\b " + bibleref + "} (" + ext.get_verses(bookno, sc, sv, ev).asString() + ")";
      }
    }
  }

return "";
}

/**
 * Returns the index just past the first "]]" found after i + 2, or the text length when there is
 * none.
 */
int
skipLink(XMixed st, XMixed i)
{
int n = Xstring.length(st.asString());
XMixed i2 = XMixed.New(i.asInt() + 2);
while (i2.asInt() < n)
  {
  if (Xstring.index(st.asString(), i2).compareTo("]") == 0)
    {
    i2 = XMixed.New(i2.asInt() + 1);
    if (Xstring.index(st.asString(), i2).compareTo("]") == 0) { return i2.asInt() + 1; }
    }
  i2 = XMixed.New(i2.asInt() + 1);
  }
return n;
}

/**
 * Consumes consecutive lines starting with "|" and returns the position after them. Fields between
 * the outer bars become cells, and empty fields add to the previous cell's colspan. stops holds,
 * per column, the largest cumulative text width seen in any row. These widths are then fitted into
 * scale percent of the screen width.
 */
int
parseTable(XMixed plain, int pos, int scale)
{
XListInt cellX = new XListInt();
int fontNo = Xgui.font_get(app);
int max = Xstring.length(plain.asString());
XListInt stops = new XListInt(0);
XListListMixed rows = new XListListMixed(0);
int i;

while ((pos < max) && (Xstring.index(plain.asString(), XMixed.New(pos)).compareTo("|") == 0))
  {
  int eol = plain.asString().indexOf("\n", pos);
  if (eol < 0) { eol = max; }
  String str = Xstring.range(plain.asString(), pos, XMixed.New(eol - 1));
  // "|a|b|" splits into "", a, b, ""; range 1..end-1 drops the outer empty parts.
  XListString fields = X.split(str, "|").range(1, XMixed.New("end-1"));

  XListMixed row = new XListMixed(0);
  XListInt stopsInRow = new XListInt(0);
  int x = 0;
  int k = fields.size();
  i = 0;

  while (i < k)
    {
    str = fields.element(i); i = i + 1;
    int colspan = 1;
    while ((i < k) && (fields.element(i).compareTo("") == 0))
      {
      stopsInRow.addElement(x);
      i = i + 1;
      colspan = colspan + 1;
      }
    row.addElement(XMixed.New(str), XMixed.New(colspan));
    x = x + Xgui.get_textwidth(app, str, fontNo);
    stopsInRow.addElement(x);
    }

  for (i = 0; i < stopsInRow.size(); i += 1)
    {
    while (stops.size() <= i) { stops.addElement(0); }
    if (stops.element(i) < stopsInRow.element(i)) { stops.modify(i, i, X.chain(stopsInRow.element(i), new XListInt(1))); }
    }

  rows.addElement(row);
  pos = eol;
  if (pos < max) { pos = pos + 1; }
  }

int dim = stops.size();
int avail = Xgui.xres(app) * scale / 100;
avail -= dim * 4;
int rawWidth = 0;
for (i = 0; i < dim; i += 1) { rawWidth += stops.element(i); }

if (rawWidth < avail)
  {
  for (i = 0; i < dim; i += 1) { cellX.addElement(stops.element(i) + 4); }
  return pos;
  }

//try to evenly distribute available space
int availPerCol = avail / dim;
int laststop = 0;
for (i = 0; i < dim; i += 1)
  {
  laststop += availPerCol;
  if (stops.element(i) >= laststop) { break; }
  cellX.addElement(stops.element(i) + 4);
  }

int org = laststop;
int stop2 = rawWidth - org; //the remaining width

for (; i < dim; i += 1)
  {
  int rawColWidth;
  if (i == 0) { rawColWidth = stops.element(i); }
  else        { rawColWidth = stops.element(i) - stops.element(i - 1); }
  if (rawColWidth > 16)
    {
    int k = laststop + 16;
    int j = org + (stops.element(i) - org) * 100 / stop2 * avail;
    if (j < k) { j = k; }
    cellX.addElement(j);
    }
  else if (i > 0)
    {
    cellX.addElement(cellX.end());
    }
  else
    {
    cellX.addElement(0);
    }
  }

return pos;
}

/**
 * Converts wiki markup to RTF. The text is cut into tokens, either a run of one delimiter
 * character or a stretch of non-delimiters, each passed to rtfGen; rtfFinish then flushes pending
 * state. A "|" at a line start passes the whole table block to rtfGen as one text token. With
 * expand set, a [[reference]] becomes the reference plus its verses.
 */
String
rtf(XMixed plain, int expand, int showBlanks, int scale)
{
reset();

String delims = "->+/*#[]\n";
int n = Xstring.length(plain.asString());
XListString src = new XListString(0);
int lastc = 0;

while (lastc < n)
  {
  String ch = Xstring.index(plain.asString(), XMixed.New(lastc));
  int i = lastc + 1;
  if ((ch.compareTo("|") == 0) && (atNewline() != 0))
    {
    i = parseTable(plain, lastc, scale);
    }
  else if (delims.indexOf(ch) < 0)
    { // build a multichar token
    while (i < n)
      {
      ch = Xstring.index(plain.asString(), XMixed.New(i));
      if (delims.indexOf(ch) >= 0) { break; }
      i = i + 1;
      }
    }
  else
    { // or a run of delimiters
    while ((i < n) && (Xstring.index(plain.asString(), XMixed.New(i)).compareTo(ch) == 0)) { i = i + 1; }
    }
  if (expand != 0 && (ch.compareTo("[") == 0))
    {
    String tableText = expandBibleLink(plain, XMixed.New(lastc));
    if (Xstring.length(tableText) > 0)
      {
      src.addElement(tableText);
      i = skipLink(plain, XMixed.New(lastc));
      }
    else
      {
      src.addElement(rtfGen(plain, lastc, i - lastc));
      }
    }
  else
    {
    src.addElement(rtfGen(plain, lastc, i - lastc));
    }
  lastc = i;
  }

String temp = rtfFinish();
if (Xstring.length(temp) > 0) { src.addElement(temp); }
return X.join(src, "");
}

/**
 * Rewrites a reference list such as "1 john 3:16" to use the booklist name. A leading number makes
 * the book name two words; the title-cased name is looked up in displayName and replaced by the
 * booklist entry at that index. A bare book name gets chapter 1. Empty input or an unknown book is
 * returned unchanged.
 */
XMixed
canonicalRef(XMixed ref)
{
int n = ref.asListString().size();
if (n == 0) { return ref; }
int m = 1;

if (Xstring.is_digit(ref.asListMixed().element(0).asString()) != 0)
  {
  m = 2;
  }

if (n < m) { return ref; }

String bk;
if (m == 1)
  {
  bk = Xstring.totitle(ref.asListMixed().element(0).asString());
  }
else
  {
  bk = ref.asListMixed().element(0).asString() + " " + Xstring.totitle(ref.asListMixed().element(1).asString());
  }
int k = app.displayName.search(bk);

if (k < 0) { return ref; }
int rest = n - m;
if (rest == 0)
  {
  ref = XMixed.New(app.booklist.element(k) + " 1");
  }
else
  {
  XListMixed sub = new XListMixed(ref.asListString().range(m, XMixed.New("end")));
  ref = XMixed.New(app.booklist.element(k) + " " + sub.asString());
  }

return ref;
}

/**
 * Splits on delim but keeps the delimiter at the start of each later piece: a[[b[[c gives a, [[b
 * and [[c.
 */
XListString
string_split(XMixed text, String delim)
{
XListString ret = new XListString(0);
int dlen = Xstring.length(delim);

int start = 0;
int pos = text.asString().indexOf(delim);
while (pos >= 0)
  {
  ret.addElement(Xstring.range(text.asString(), start, XMixed.New(pos - 1)));
  start = pos;
  pos = text.asString().indexOf(delim, start + dlen);
  }

ret.addElement(Xstring.range(text.asString(), start, XMixed.New("end")));
return ret;
}

/**
 * Collects the Bible references in [[...]] links. Each piece from string_split is tried against
 * XAcuteRegExp.match1, then match2, which fill bibleref. References that parseRef resolves to at
 * least three values are kept.
 */
XListListMixed
links(XMixed wiki)
{
XMixed count = XMixed.New(0);
XMixed bibleref = XMixed.New("");
XMixed label = XMixed.New("");
XListListMixed links = new XListListMixed(0);
XListString bits = string_split(wiki, "[[");
int n = bits.size();
int i = 0;
while (i < n)
  {
  String tmp = bits.element(i);

  if (XAcuteRegExp.match1(tmp, count, bibleref) != 0)
    {
    XListMixed bref2 = app.parseRef(canonicalRef(bibleref));
    if (bref2.size() >= 3) { links.addElement(bref2); }
    }
  else if (XAcuteRegExp.match2(tmp, count, bibleref, label) != 0)
    {
    XListMixed bref2 = app.parseRef(canonicalRef(bibleref));
    if (bref2.size() >= 3) { links.addElement(bref2); }
    }
  i = i + 1;
  }
return links;
}

/**
 * Rewrites recognized [[...]] links in a line as RTF hyperlinks, or as app.expandNoteRef text when
 * expand is set. The text after the matched part (the length of count) is kept. Pieces matching
 * neither pattern are copied unchanged. Kindle uses a different color control.
 */
String
linksRtf(XMixed line, int expand)
{
XMixed count = XMixed.New("");
XMixed bibleref = XMixed.New("");
XMixed label = XMixed.New("");
String fg;

if (Xos.name().compareTo("kindle") == 0) { fg = "cb15"; }
else { fg = "cf3"; }

XListMixed refa = new XListMixed(0);
XListString str = string_split(line, "[[");
int n = str.size();

int j = 0;
while (j < n)
  {
  XMixed tmp = XMixed.New(str.element(j));
  if (XAcuteRegExp.match1(tmp.asString(), count, bibleref) != 0)
    {
    String text;
    if (expand != 0)
      {
      text = app.expandNoteRef(bibleref);
      }
    else
      {
      label = bibleref;
      bibleref = canonicalRef(bibleref);
      text = "{\\field{\\*\\fldinst HYPERLINK " + bibleref.asString() + "}\\" + fg + " " + label.asString() + "}";
      }
    refa.addElement(XMixed.New(text));
    refa.addElement(XMixed.New(Xstring.range(tmp.asString(), Xstring.length(count.asString()), XMixed.New("end"))));
    }
  else if (XAcuteRegExp.match2(tmp.asString(), count, bibleref, label) != 0)
    {
    String text;
    if (expand != 0)
      {
      text = app.expandNoteRef(bibleref);
      }
    else
      {
      text = "{\\field{\\*\\fldinst HYPERLINK " + bibleref.asString() + "}\\" + fg + " " + label.asString() + "}";
      }
    refa.addElement(XMixed.New(text));
    refa.addElement(XMixed.New(Xstring.range(tmp.asString(), Xstring.length(count.asString()), XMixed.New("end"))));
    }
  else
    {
    refa.addElement(tmp);
    }
  j = j + 1;
  }
return X.join(new XListString(refa), "");
}

/**
 * Emits the tags that move from the list nesting in outline to the nesting in prefix. Levels of
 * outline beyond prefix's length are closed (</ol> for #, </ul> for *), then levels of prefix
 * beyond that length are opened. Going from "*" to "*#" adds a line break and one <ol>.
 */
String
htmlGenOutline(String outline, String prefix)
{
String out = "";

int n = Xstring.length(prefix);
int i = Xstring.length(outline);

while (i > n)
  {
  i = i - 1;
  if (Xstring.index(outline, XMixed.New(i)).compareTo("#") == 0)
    { out += "</li>\n</ol>"; } else { out += "</li>\n</ul>"; }
  if (i > 0) { out += "</li>\n"; }
  }
if (i > 0 && i < n) { out += "\n"; }
while (i < n)
  {
  if (Xstring.index(prefix, XMixed.New(i)).compareTo("#") == 0)
    { out += "<ol>\n"; } else { out += "<ul>\n"; }
  i = i + 1;
  }
return out;
}

/**
 * HTML counterpart of rtfGen with the same token rules. Outlines become nested lists: markers at a
 * line start build prefix, and the first other character either starts a new item at the same
 * depth or changes nesting through htmlGenOutline. Bracket runs longer than two keep the extra
 * brackets as text.
 */
String
htmlGen(XMixed st, XMixed i, int count)
{
int nl;
String last = lastChar;
if (last.compareTo("\n") == 0) { nl = 1; } else { nl = 0; }

String ch = Xstring.index(st.asString(), i);
int pos = i.asInt();

lastChar = "";
String m = "";
if (pending != 0)
  {
  pending = 0;
  if ((count == 1) && (ch.compareTo("[") == 0) && (url > 0))
    {
    url = 0;
    label = pos + 1;
    return "\">";
    }
  m += last;
  }

if ((ch.compareTo("\n") == 0) && (header == 2)) { m += "</div>"; header = 0; }
if (Xstring.length(prefix) > 0)
  {
  if (ch.compareTo("*") != 0 && ch.compareTo("#") != 0)
    {
    // Same nesting as the open list, so the previous item closes and a new one starts.
    if (outline.compareTo(prefix) == 0)
      { m += "</li>\n<li>"; }
    else
      { m += htmlGenOutline(outline, prefix); m += "<li>"; outline = prefix; }
    prefix = "";
    }
  }
else if (nl != 0 && (Xstring.length(outline) > 0) && (ch.compareTo("*") != 0) && (ch.compareTo("#") != 0))
  {
  m += htmlGenOutline(outline, "");
  m += "\n";
  outline = "";
  }

if (ch.compareTo(">") == 0)
  {
  if (header == 1)
    {
    header = 2;
    m += "{\\tab" + X.rep(count << 1);
    return m;
    }
  }
else if ((ch.compareTo("+") == 0) && (url == 0))
  {
  if (header != 1)
    {
    while (count >= 2)
      {
      m = m + "+";
      count = count - 2;
      }

    if (count == 1)
      {
      if (bold != 0)
        {
        m += "</b>";
        bold = 0;
        return m;
        }
      else
        {
        m += "<b>";
        bold = 1;
        }
      }

    return m;
    }
  else
    {
    // Header sizes map to the hd1 to hd4 classes in html's style block.
    m = m + "<div class=\"hd" + X.rep(count) + "\">";
    header = 2;
    return m;
    }
  }
else if ((ch.compareTo("/") == 0) && (url == 0))
  {
  while (count >= 2)
    {
    m = m + "/";
    count = count - 2;
    }

  if (count == 1)
    {
    if (italic != 0)
      {
      m += "</em>";
      italic = 0;
      }
    else
      {
      m += "<em>";
      italic = 1;
      }
    }

  return m;
  }
else if (ch.compareTo("-") == 0)
  {
  if ((nl != 0) && (count == 3))
    {
    header = 1;
    return m;
    }
  }
else if (ch.compareTo("[") == 0)
  {
  if (count >= 2)
    {
    if (count > 2) { m = m + Xstring.repeat("[", count - 2); }
    m += "<a href=\"";
    url = pos + 2;
    return m;
    }
  }
else if (ch.compareTo("]") == 0)
  {
  if (count >= 2)
    {
    if (url > 0)
      {
      m += "\">";
      m = m + Xstring.range(st.asString(), url, XMixed.New(pos - 1));
      m += "</a>";
      url = 0;
      if (count > 2) { m = m + Xstring.repeat("]", count - 2); }
      return m;
      }
    else if (label > 0)
      {
      m += "</a>";
      label = 0;
      if (count > 2) { m = m + Xstring.repeat("]", count - 2); }
      return m;
      }
    }
  else if (count == 1 && url > 0)
    {
    pending = 1;
    lastChar = ch;
    return m;
    }
  }
else if (ch.compareTo("*") == 0)
  {
  if ((nl != 0) || (Xstring.length(prefix) > 0))
    {
    prefix = prefix + Xstring.range(st.asString(), pos, XMixed.New(pos + count - 1));
    return m;
    }
  }
else if (ch.compareTo("#") == 0)
  {
  if ((nl != 0) || (Xstring.length(prefix) > 0))
    {
    prefix = prefix + Xstring.range(st.asString(), pos, XMixed.New(pos + count - 1));
    return m;
    }
  }
else if (ch.compareTo("\n") == 0)
  {
  prefix = "";
  // Two or more newlines end any open outline; a single newline inside an outline emits nothing.
  if (Xstring.length(outline) == 0)
    {
    if (count == 1) { m += "\n"; }
    else if (count >= 2) { m += "<div style=\"margin-top: 12px;\"></div>"; }
    }
  else if (count > 1)
    {
    m += htmlGenOutline(outline, "");
    m += "\n";
    outline = "";
    }

  lastChar = ch;
  return m;
  }

m += Xstring.range(st.asString(), pos, XMixed.New(pos + count - 1));
return m;
}

String
htmlFinish()
{
String ret = "";
if (Xstring.length(outline) > 0)
  {
  ret += htmlGenOutline(outline, "");
  ret += "\n";
  }
return ret;
}

/**
 * Converts one table cell with html's tokenizer but without table detection; reset runs first.
 */
String
htmlCell(XMixed st, int expand)
{
reset();

String delims = "->+/*#[]\n";
int n = Xstring.length(st.asString());
int i = 0;
XListString src = new XListString(0);

while (i < n)
  {
  String ch = Xstring.index(st.asString(), XMixed.New(i));
  int j = i + 1;

  if (delims.indexOf(ch) < 0)
    {
    while (j < n)
      {
      ch = Xstring.index(st.asString(), XMixed.New(j));
      if (delims.indexOf(ch) >= 0) { break; }
      j = j + 1;
      }
    }
  else
    {
    while ((j < n) && (Xstring.index(st.asString(), XMixed.New(j)).compareTo(ch) == 0)) { j = j + 1; }
    }

  if (expand != 0 && (ch.compareTo("[") == 0))
    {
    String tok = expandBibleLink(st, XMixed.New(i));
    if (Xstring.length(tok) > 0)
      {
      src.addElement(tok);
      j = skipLink(st, XMixed.New(i));
      }
    else
      {
      src.addElement(htmlGen(st, XMixed.New(i), j - i));
      }
    }
  else
    {
    src.addElement(htmlGen(st, XMixed.New(i), j - i));
    }

  i = j;
  }

String tok = htmlFinish();
if (Xstring.length(tok) > 0) { src.addElement(tok); }
return X.join(src, "");
}

/**
 * Reads consecutive "|" lines into rows of (cell, colspan) pairs, then builds a table in which a
 * "^" cell is skipped and extends the cell above it through rowspan. Returns [html, position after
 * the table].
 */
XListMixed
htmlTable(XMixed plain, XMixed pos, int expand)
{
int max = Xstring.length(plain.asString());
XListListMixed tablerows = new XListListMixed(0);
int i;
XListMixed cells;
while ((pos.asInt() < max) && (Xstring.index(plain.asString(), pos).compareTo("|") == 0))
  {
  int eol = plain.asString().indexOf("\n", pos.asInt());
  if (eol < 0) { eol = max; }
  String str = Xstring.range(plain.asString(), pos.asInt(), XMixed.New(eol - 1));
  XListString fields = X.split(str, "|").range(1, XMixed.New("end-1"));
  cells = new XListMixed(0);

  i = 0;
  int k = fields.size();

  while (i < k)
    {
    XMixed x1 = XMixed.New(fields.element(i)); i = i + 1;
    int colspan = 1;
    while ((i < k) && (fields.element(i).compareTo("") == 0))
      {
      i = i + 1;
      colspan = colspan + 1;
      }
    cells.addElement(x1, XMixed.New(colspan));
    }

  tablerows.addElement(cells);
  pos = XMixed.New(eol);
  if (pos.asInt() < max) { pos = XMixed.New(pos.asInt() + 1); }
  }

String table = "<table>";
for (i = 0; i < tablerows.size(); i += 1)
  {
  cells = tablerows.element(i);
  String tr = "<tr>";
  int j = 0;
  while (j < cells.size())
    {
    XMixed cell = tablerows.element(i).element(j); j += 1;
    int colspan = tablerows.element(i).element(j).asInt(); j += 1;
    // "^" marks a cell spanned from the row above
    if (!cell.equals("^"))
      {
      tr += "<td";
      int rowspan = 1;
      // Counts the following rows whose entry at the same pair index is "^".
      for (int k = i + 1; k < tablerows.size() && tablerows.element(k).element(j - 2).equals("^"); k++) { rowspan += 1; }
      if (colspan > 1) { tr += " colspan=" + X.rep(colspan); }
      if (rowspan > 1) { tr += " rowspan=" + X.rep(rowspan); }
      tr += ">" + htmlCell(cell, expand) + "</td>";
      }
    }
  tr += "</tr>\n";
  table += tr;
  }
return X.chain(pos, X.chain(XMixed.New(table + "</table>"), new XListMixed(2)));
}

/**
 * Wraps the converted markup in an HTML page with a fixed style block. Tables at a line start go
 * through htmlTable, and everything else goes token by token through htmlGen, as in rtf.
 */
String
html(XMixed plain, int expand, int showBlanks)
{
reset();
String delims = "->+/*#[]\n";
XMixed pos = XMixed.New(0);
int n = Xstring.length(plain.asString());

XListMixed src = X.chain(XMixed.New("<html>\n<style>table\n{\nborder-collapse:collapse;\n}\ntable,th,td\n{\nborder: 1px solid grey;\n}\ntd\n{\npadding: 4px;\nvertical-align: top;\n}\n.hd1\n{\nmargin-top: 8px;\nmargin-bottom: 4px;\nfont-weight: bold;\nfont-size: 125%;\n}\n.hd2\n{\nmargin-top: 8px;\nmargin-bottom: 4px;\nfont-weight: bold;\nfont-size: 120%;\n}\n.hd3\n{\nmargin-top: 8px;\nmargin-bottom: 4px;\nfont-weight: bold;\nfont-style: italic;\nfont-size: 110%;\n}\n.hd4\n{\nmargin-top: 6px;\nmargin-bottom: 2px;\nfont-weight: bold;\n}\n</style>\n<body>"), new XListMixed(1));

while (pos.asInt() < n)
  {
  String ch = Xstring.index(plain.asString(), pos);
  if (ch.compareTo("|") == 0 && (atNewline() != 0))
    {
    XListMixed table = htmlTable(plain, pos, expand);
    src.addElement(table.element(0));
    pos = table.element(1);
    continue;
    }
  // build a multichar token or a run of delimiters
  int next = pos.asInt() + 1;
  if (delims.indexOf(ch) < 0)
    {
    while (next < n)
      {
      ch = Xstring.index(plain.asString(), XMixed.New(next));
      if (delims.indexOf(ch) >= 0) { break; }
      next = next + 1;
      }
    }
  else
    {
    while ((next < n) && (Xstring.index(plain.asString(), XMixed.New(next)).compareTo(ch) == 0)) { next = next + 1; }
    }
  if (expand != 0 && (ch.compareTo("[") == 0))
    {
    String tableText = expandBibleLink(plain, pos);
    if (Xstring.length(tableText) > 0)
      {
      src.addElement(XMixed.New(tableText));
      next = skipLink(plain, pos);
      }
    else
      {
      src.addElement(XMixed.New(htmlGen(plain, pos, next - pos.asInt())));
      }
    }
  else
    {
    src.addElement(XMixed.New(htmlGen(plain, pos, next - pos.asInt())));
    }
  pos = XMixed.New(next);
  }

String temp = htmlFinish();
if (Xstring.length(temp) > 0) { src.addElement(XMixed.New(temp)); }
src.addElement(XMixed.New("</body></html>"));
return X.join(new XListString(src), "");
}

public
wiki(acrobiblekjv app)
{
this.app = app;
ext = app._ext;
this.numbers = new XListInt();
}
}

/**
 * Download catalog. fetch saves the server's listing to a file, parse reads it into per-category
 * lists, and select picks an item. checkRefunds and processRefunds remove files whose purchase
 * receipt is gone.
 */
public static final
class xcatalog
{
acrobiblekjv app;
private XExt ext;

XListListMixed categories;
XListMixed     currentDownloads;
XArrayListMixed downloads;
XMixed         selectedItem;
int            selectedIdx;
String         selectedManifest;
XListMixed     currentCategory;

/**
 * Copies the catalog into temppath/available.txt, sending version, platform, SKU, locale, market
 * and device. When an account is set and a token is stored, the request also carries the account,
 * a code computed from the account plus the current seconds, the seconds within the day, and the
 * token.
 */
XMixed
fetch()
{
String url = app.server + "/cgi-bin/xcatalog?ver=" + app.versionAsNumber() + "&pl=" + Xos.name() + "&sk=" + app.skuId + "&lc=" + Xos.locale() + "&mkt=" + app.market + "&dev=" + Xos.id();
if (!app.ibiblespace.equals(""))
  {
  String tk = Xos.secure_get("ibiblespace");
  if (tk.compareTo("") != 0)
    {
    int s = X.clock_seconds();
    int tid = app.computeCode(app.ibiblespace.asString() + X.rep(s));
    int sq = s % 86400;
    url = url + "&acc=" + app.escapeURL(app.ibiblespace) + "&tid=" + X.rep(tid) + "&sq=" + X.rep(sq) + "&tk=" + app.escapeURL(XMixed.New(tk));
    }
  }

return Xurl.copy(url, app.temppath + "available.txt");
}

XMixed
fetchManifest(String sku, String tk)
{
String url = app.sserver + "/cgi-bin/xcatalog?ver=" + app.versionAsNumber() + "&pl=" + Xos.name() + "&lc=" + Xos.locale() + "&mkt=" + app.market + "&pi=" + sku + "&tk=" + app.escapeURL(XMixed.New(tk)) + "&dev=" + Xos.id();
return Xurl.open(url);
}

void
parse(XMixed fd, XListListMixed installedDownloads)
{
XArrayString installedDownloads2 = new XArrayString();

updateSkuList(X.gets(fd));
XListString catmap = XListString.New(X.gets(fd));

int n = catmap.size();
int i;
// catmap holds pairs of category and label
for (i = 0; i < n; i++)
  {
  String cp = catmap.element(i);
  i++;
  downloads.set(cp, new XListMixed(0));
  }
downloads.set("updates", new XListMixed(0));

n = installedDownloads.size();
XListString l;
for (i = 0; i < n; i++)
  {
  l = new XListString(installedDownloads.element(i));
  // Rows of installedDownloads give the title at element 1 and the installed version at element 0.
  installedDownloads2.set(l.element(1), l.element(0));
  }

while (!X.eof(fd))
  {
  XListString item = XListString.New(X.gets(fd));
  String cat = item.element(0);
  l = XListString.New(item.element(2));

  int status = 0;
  if (l.size() >= 2)
    {
    String title = l.element(0);
    String ver = l.element(1);
    if (installedDownloads2.exists(title) != 0)
      {
      // Versions compare as integers: installed 3 against catalog 4 marks an update.
      if (Integer.parseInt(installedDownloads2.get(title)) < Integer.parseInt(ver)) { status = 1; }
      else { status = -1; }
      }
    }

  // A paid item with a store receipt for its SKU (info element 2) is relabeled "receipt".
  if (item.element(1).compareTo("paid") == 0 && Xstore.receipt(app, l.element(2)).compareTo("") != 0)
    { item.modify(1, 1, X.chain("receipt", new XListString(1))); }

  if (status == 0)
    {
    downloads.get(cat).addElement(XMixed.New(item));
    }
  else if (status > 0)
    {
    downloads.get("updates").addElement(XMixed.New(item));
    }
  }

categories = new XListListMixed(0);
n = catmap.size();
for (i = 0; i < n; i++)
  {
  String cat = catmap.element(i);
  i++;
  if (downloads.get(cat).size() > 0)
    { categories.addElement(X.chain(XMixed.New(downloads.get(cat).size()), X.chain(XMixed.New(catmap.element(i)), X.chain(XMixed.New(cat), new XListMixed(3))))); }
  }

categories.addElement(X.chain(XMixed.New(downloads.get("updates").size()), X.chain(XMixed.New("Updates"), X.chain(XMixed.New("updates"), new XListMixed(3)))));
}

void
openCategory(XListMixed category)
{
XMixed cat = category.element(0);
currentCategory = category;
currentDownloads = downloads.get(cat.asString());
}

int
isUpdate(int recno)
{
if (currentCategory.element(0).equals("updates")) { return 1; } else { return 0; }
}

/**
 * recno indexes the open category's list. Only free or licensed items set selectedManifest (from
 * element 2); other items leave the previous value.
 */
void
select(int recno)
{
selectedIdx = recno;
selectedItem = currentDownloads.element(recno);
String status = selectedItem.asListMixed().element(1).asString();
if (status.compareTo("free") == 0 || status.compareTo("licensed") == 0)
  {
  selectedManifest = selectedItem.asListMixed().element(2).asString();
  }
}

String
skuUsage(String cat)
{
if (cat.compareTo("bible") == 0)
  { return "Bible downloads are accessible by tapping the current translation label in the upper-right corner of the either the main screen or the Bible text screens and selecting the Bible."; }
else if (cat.compareTo("comm") == 0)
  { return "Commentaries are accessible by tapping the split screen icon on the Bible text screen and selecting the commentary. Some commentaries also have articles available from the library screen."; }
else if (cat.compareTo("dict") == 0)
  { return "Dictionaries are accessible by tapping the library icon on the main screen."; }
else if (cat.compareTo("devt") == 0)
  { return "Devotionals are accessible by tapping the calendar icon on the main screen."; }
else if (cat.compareTo("plan") == 0)
  { return "Reading plans are accessible by tapping the calendar icon on the main screen."; }
else
  { return ""; }
}

/**
 * Decides a download's type. The first readable .aid file returns the first word of its first
 * line. Otherwise a -cm.pdb name means comm and -plan.txt means readingplan. When no guess was
 * set, names ending in both ot.pdb and nt.pdb mean bible.
 */
String
guessDownloadType(XListString files)
{
int nt = 0;
int ot = 0;
String guess = "";

int n = files.size();
int j = 0;
while (j < n)
  {
  String filename = files.element(j);
  if (X.file_extension(filename).compareTo(".aid") == 0)
    {
    XMixed fd = XMixed.New(0);
    try
      {
      fd = X.open(filename, "r");
      app.setError(null);
      }
    catch (XTclException e)
      {
      app.setError(e.getMessage());
      }
    if (app.getError() == null)
      {
      XMixed x = XMixed.New(X.gets(fd).trim());
      X.close(fd);
      guess = x.asListMixed().element(0).asString();
      return guess;
      }
    }

  int len = Xstring.length(filename);
  // lastIndexOf equal to len - k checks that the name ends with that suffix.
  if (filename.lastIndexOf("-cm.pdb") == len - 7) { guess = "comm"; }
  else if (filename.lastIndexOf("-plan.txt") == len - 9) { guess = "readingplan"; }
  else if (filename.lastIndexOf("nt.pdb") == len - 6) { nt = 1; }
  else if (filename.lastIndexOf("ot.pdb") == len - 6) { ot = 1; }

  j = j + 1;
  }

if (Xstring.length(guess) == 0 && ot != 0 && nt != 0) { guess = "bible"; }

return guess;
}

String
downloadUsage(XListMixed item)
{
String cat = guessDownloadType(item.element(2).asListString());
if (cat.compareTo("bible") == 0)
  { return "Bible downloads are accessible by tapping the current translation label in the upper-right corner of the either the main screen or the Bible text screens and selecting the Bible."; }
else if ((cat.compareTo("comm") == 0) || (cat.compareTo("notes") == 0))
  { return "Commentaries are accessible by tapping the split screen icon on the Bible text screen and selecting the commentary. Some commentaries also have articles available from the library screen."; }
else if (cat.compareTo("dictionary") == 0)
  { return "Dictionaries are accessible by tapping the library icon on the main screen."; }
else if (cat.compareTo("devotional") == 0)
  { return "Devotionals are accessible by tapping the calendar icon on the main screen."; }
else if (cat.compareTo("readingplan") == 0)
  { return "Reading plans are accessible by tapping the calendar icon on the main screen."; }
else
  { return ""; }
}

void
addManifest(String manifest)
{
selectedManifest = manifest;
}

/**
 * Removes the selected item from the current category and updates that category's count in
 * categories (element 2), so the list shows the new number.
 */
void
delistSelected()
{
currentDownloads = currentDownloads.replace(selectedIdx, XMixed.New(selectedIdx), new XListMixed(0));
XMixed cat = currentCategory.element(0);
downloads.set(cat.asString(), currentDownloads);

int n = categories.size();
int j = 0;
while (j < n)
  {
  XListMixed x = categories.element(j);
  if (x.element(0).equals(cat))
    {
    x.modify(2, 2, X.chain(XMixed.New(downloads.get(cat.asString()).size()), new XListMixed(1)));
    categories = categories.replace(j, XMixed.New(j), X.chain(x, new XListListMixed(1)));
    break;
    }
  j = j + 1;
  }
}

/**
 * Writes the SKU list to iap.txt in acropath and, when acropath is non-empty, a second copy in the
 * working directory; checkRefunds reads whichever opens. A failed open is recorded through
 * app.setError and skips that write.
 */
String
updateSkuList(String skus)
{
XMixed DB = XMixed.New(0);

try
  {
  DB = X.open(app.acropath + "iap.txt", "w");
  app.setError(null);
  }
catch (XTclException e)
  {
  app.setError(e.getMessage());
  }
if (app.getError() == null)
  {
  X.puts(DB, skus);
  X.close(DB);
  if (Xstring.length(app.acropath) > 0)
    {
    try
      {
      DB = X.open("iap.txt", "w");
      app.setError(null);
      }
    catch (XTclException e)
      {
      app.setError(e.getMessage());
      }
    if (app.getError() == null)
      {
      X.puts(DB, skus);
      X.close(DB);
      }
    }
  }

return "";
}

/**
 * Finds installed files whose SKU no longer has a store receipt. iap.txt holds pairs of SKU and
 * file name, matched against the tail names of files in acropath and cardacropath. Returns [sku,
 * path] rows; if no iap.txt can be read, the list is empty.
 */
XListListMixed
checkRefunds()
{
XArrayString installed = new XArrayString();
XListListMixed refunds = new XListListMixed(0);
XMixed DB = XMixed.New(0);

try
  {
  DB = X.open(app.acropath + "iap.txt", "r");
  app.setError(null);
  }
catch (XTclException e)
  {
  app.setError(e.getMessage());
  }

if (app.getError() != null)
  {
  try
    {
    DB = X.open("iap.txt", "r");
    app.setError(null);
    }
  catch (XTclException e)
    {
    app.setError(e.getMessage());
    }
  if (app.getError() != null)
    {
    return refunds;
    }
  }

XListString skus = XListString.New(X.gets(DB));
X.close(DB);

XListString files = X.glob(app.acropath + "*");

if (app.cardacropath.compareTo("") != 0)
  { files.addList(X.glob(app.cardacropath + "*")); }

int n = files.size();
int i;
for (i = 0; i < n; i++)
  {
  String cid = X.file_tail(files.element(i));
  installed.set(cid, files.element(i));
  }

// skus holds pairs of sku and file name
n = skus.size();
for (i = 0; i < n; i++)
  {
  String cid = skus.element(i);
  i++;
  String cp = skus.element(i);
  if ((installed.exists(cp) != 0) && (Xstring.length(Xstore.receipt(app, cid)) == 0))
    { refunds.addElement(X.chain(XMixed.New(installed.get(cp)), X.chain(XMixed.New(cid), new XListMixed(2)))); }
  }

return refunds;
}

/**
 * Deletes the companion files of a download that has no downloads-database record. A name
 * containing i.pdb takes the Bible suffixes; a .aid name takes the suffixes for the type on its
 * first line. Each suffix is appended to the name before that match, so xi.pdb gives xnt.pdb,
 * xot.pdb, xnt-fn.pdb and xot-fn.pdb. Other names return at once.
 */
String
guessRefundFiles(XMixed fn)
{
XListString s = new XListString(0);

int i = fn.asString().indexOf("i.pdb");
if (i > 0)
  { s = X.chain("ot-fn.pdb", X.chain("nt-fn.pdb", X.chain("ot.pdb", X.chain("nt.pdb", new XListString(4))))); }
else
  {
  i = fn.asString().indexOf(".aid");
  if (i <= 0) { return ""; }

  XMixed fd = XMixed.New(0);
  try
    {
    fd = X.open(fn.asString(), "r");
    app.setError(null);
    }
  catch (XTclException e)
    {
    app.setError(e.getMessage());
    }

  if (app.getError() == null)
    {
    XMixed x = XMixed.New(X.gets(fd).trim());
    X.close(fd);
    String c = x.asListMixed().element(0).asString();

    if (c.compareTo("comm") == 0)
      { s = X.chain("ot-e.pdb", X.chain("ot-d.pdb", X.chain("nt-e.pdb", X.chain("nt-d.pdb", X.chain("aux.pdb", new XListString(5)))))); }
    else if (c.compareTo("dictionary") == 0)
      { s = X.chain("e.pdb", X.chain("d.pdb", X.chain("i.pdb", new XListString(3)))); }
    else if (c.compareTo("topical") == 0)
      { s = X.chain(".bix", X.chain("e.pdb", X.chain("d.pdb", X.chain("i.pdb", new XListString(4))))); }
    else if (c.compareTo("devotional") == 0)
      { s = X.chain(".bix", X.chain(".pdb", new XListString(2))); }
    else if (c.compareTo("readingplan") == 0)
      { s = X.chain(".pdb", new XListString(1)); }
    }
  }

String base = Xstring.range(fn.asString(), 0, XMixed.New(i - 1));

int m = s.size();
for (i = 0; i < m; i++)
  {
  X.file_delete(XMixed.New(base + s.element(i)).asString());
  }

return "";
}

/**
 * For each [sku, path] row, removes the download through its database record when one matches the
 * path, or through guessed file names otherwise, then deletes the path itself. Afterwards it
 * rebuilds the Bible list. If the last used version is gone, it clears it, saves the config and
 * sets app.ok to 0.
 */
void
processRefunds(XListListMixed refunds)
{
int n = refunds.size();
int i = 0;

while (i < n)
  {
  XMixed fn = refunds.element(i).element(1);

  XMixed DB = Xpdb.open(app.downloadsDbFilename, "r");
  XListMixed r = app.getDownloadByFile(DB, fn.asString());

  if (!DB.equals(0))
    {
    Xpdb.close(DB);
    }

  if (r.size() > 0)
    {
    app.deleteDownload(r.element(1));
    }
  else { guessRefundFiles(fn); }
  X.file_delete(fn.asString());

  i = i + 1;
  }

app.version_list = ext.bible_list(XMixed.New(app.searchPath)).asListMixed();

if (app.version_list.search(app.lastVer.asString()) < 0)
  {
  app.lastVer = XMixed.New("");
  app.saveConfig();
  app.ok = XMixed.New(0);
  }
}

public
xcatalog(acrobiblekjv app)
{
this.app = app;
ext = app._ext;
categories       = new XListListMixed();
currentDownloads = new XListMixed();
currentCategory  = new XListMixed();
downloads        = new XArrayListMixed();
}
}
}
