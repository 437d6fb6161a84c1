/*
 * Collects search options on one form and passes them to the results page through fields of app.
 * load builds the fields with starting values from app. When the words input loses focus, leave
 * copies its text to app.keywords, and trace pushes a changed app.keywords back into the input.
 * The Search button runs doSearch, which reads the fields back by id, so the ids used in load must
 * match those in doSearch and click.
 */
package com.telsabex.acrobiblekjv;

import android.view.View;
import android.widget.EditText;

import com.telsabex.xacute.BaseManager;
import com.telsabex.xacute.CheckboxField;
import com.telsabex.xacute.ColumnManager;
import com.telsabex.xacute.DropboxField;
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
import com.telsabex.xacute.XListString;
import com.telsabex.xacute.XPage;
import com.telsabex.xacute.Xdialog;

import java.util.Vector;

/**
 * Search form opened from the main and tablet home pages: search words (app.keywords), exact
 * phrase and headings options, a testament and a book choice. Search sets the search state and
 * opens searchResults, whose back button returns here.
 */
public final class search extends XPage
{
    acrobiblekjv app;

    /* choice lists; testament index 0 = NT, 1 = OT, 2 = both */
    String[] testaments = {"New Testament", "Old Testament", "Both Testaments"};
    /**
     * Book choices: "All Books", then app.displayName in order, so choice i stands for book i-1;
     * built on the first load.
     */
    String[] books;

    public search()
    {
        xpagename = "search";
    }

    /**
     * A chosen book decides the testament (books 0-26 are the NT); otherwise the testament choice
     * does. An OT search without the OT database only shows the notice, as view does.
     */
    void doSearch() throws XContinuation
    {
        // The text is read from the field itself, so the search uses the current words even if the
        // input never lost focus.
        app.keywords = ((EditText)searchField(6)).getText().toString();
        // Choice 0, "All Books", gives searchBook -1, and the testament choice then decides.
        app.searchBook = ((DropboxField)searchField(17)).getSelectedIndex() - 1;
        int t = ((DropboxField)searchField(15)).getSelectedIndex();
        // Example: choice 28 gives searchBook 27, so t becomes 1 and only the OT is searched,
        // whatever testament was chosen.
        if (app.searchBook >= 0) t = (app.searchBook < 27) ? 0 : 1;
        // t 0 searches only the NT, 1 only the OT, 2 both.
        app.search_NT = (t != 1) ? 1 : 0;
        app.search_OT = (t != 0) ? 1 : 0;
        app.search_exact = ((CheckboxField)searchField(8)).getChecked() ? 1 : 0;
        app.search_headings = ((CheckboxField)searchField(11)).getChecked() ? 1 : 0;
        // All search state, newsearch included, is stored before the OT check, so it stays set
        // even when the notice stops the search.
        app.newsearch = 1;
        if (app.search_OT != 0 && !app.haveOT.asBool())
        {
            // The notice may suspend by throwing XContinuation, which click catches.
            Xdialog.std(app, "Notice", "The Old Testament database is not installed.", "o", "o");
            return;
        }
        // searchReady is reset and searchPage names this page before searchResults opens.
        app.searchReady = 0;
        app.searchPage = "search";
        app.page_navigate("searchResults");
    }

    @Override
    public BaseManager load(XApp xapp, boolean init)
    {
        app = (acrobiblekjv)xapp;
        Vector stack = new Vector();
        View field;

        xBackground(0xFF000000);
        BaseManager page = new PageManager(this, 0);
        if (init)
        {
            // The book list is built once, on the first load.
            books = new String[app.displayName.size() + 1];
            books[0] = "All Books";
            for (int i = 1; i < books.length; i++) books[i] = app.displayName.element(i - 1);
            bindInput(X.chain("clr", new XListString(1)));
        }
        stack.insertElementAt(page, 0);

        BaseManager header = new RowManager(this, 65544, 0, 0, 798915);
        header.makeBackground(0xFFFFFFFF, 0, 0);
        ((BaseManager)stack.firstElement()).add(this, header, 65648, 2);
        field = new MessageField("Search", 2, this, 1, 0, 0);
        header.add(this, field, 33, 3);
        ((MessageField)field).xForeground(0xFF000000);

        BaseManager body = new ColumnManager(this, 196616, 0, 0, 798915);
        body.makeBackground(0xFFFFFFFF, 0, 15);
        ((BaseManager)stack.firstElement()).add(this, body, 196848, 4);
        body.add(this, new XLabelField("Enter 1-4 search words:", 2, this, 9), 33, 5);
        // Field ids read back later: 6 words, 8 exact, 11 headings, 15 testament, 17 book, 19
        // Search.
        field = new InputField(app.keywords, this, 65544, 1, 0, 1);
        body.add(this, field, 65904, 6);
        tag(6, "words");
        firstFocus = field;

        BaseManager row = new RowManager(this, 8, 0, 0, 0);
        body.add(this, row, 33, 7);
        // Checkbox states start from app; click only toggles them, and doSearch copies them back
        // to app.
        row.add(this, new CheckboxField("", app.search_exact != 0, this, 8), 48, 8);
        row.add(this, new XLabelField("  Exact Phrase", 0, this, 8), 48, 9);
        row = new RowManager(this, 8, 0, 0, 0);
        body.add(this, row, 33, 10);
        row.add(this, new CheckboxField("", app.search_headings != 0, this, 8), 48, 11);
        row.add(this, new XLabelField("  Headings", 0, this, 8), 48, 12);

        body.add(this, new SpaceField(this, 8, 0, 1), 48, 13);
        body.add(this, new XLabelField("Testament", 2, this, 9), 33, 14);
        // The default testament is both when the OT is installed, otherwise the NT; the last
        // choice is not restored from app.
        body.add(this, new DropboxField(testaments, this, testaments[app.haveOT.asBool() ? 2 : 0]), 48, 15);
        body.add(this, new XLabelField("Book", 2, this, 9), 33, 16);
        // The book choice always starts at All Books.
        body.add(this, new DropboxField(books, this, books[0]), 48, 17);
        body.add(this, new SpaceField(this, 8, 0, 1), 48, 18);
        body.add(this, new XButtonField("Search", this, 8), 48, 19);

        page = (BaseManager)stack.firstElement();
        stack.removeElementAt(0);
        return page;
    }

    @Override
    public void trace(String name)
    {
        if (!loaded) return;
        // The name is compared by reference, so only the literal "::keywords" refreshes the input.
        if (name == "::keywords") ((EditText)searchField(6)).setText(app.keywords); /*InputField*/
    }

    @Override
    public void reload(View f, int id)
    {
        if (!loaded) return;
    }

    @Override
    protected boolean click(View f, int id, XContinuation ct) throws XContinuation
    {
        if (ct != null) ct.popContext();
        switch (id)
        {
        case 8:
        case 11:
            // Checkboxes are toggled here, as in view's search layer.
            ((CheckboxField)f).setChecked(!((CheckboxField)f).getChecked());
            return true;
        case 19:
            try
            {
                doSearch();
            }
            catch (XContinuation xc)
            {
                /*the notice needs no answer; the click still counts as handled*/
            }
            return true;
        }
        return false;
    }

    @Override
    protected boolean doubleclick(View f, int id, XContinuation ct) throws XContinuation
    {
        return false;
    }

    @Override
    protected boolean longpress(View f, int id, XContinuation ct) throws XContinuation
    {
        return false;
    }

    @Override
    public void leave(View f, int id)
    {
        // Storing the text when field 6 loses focus means a reload, which rebuilds the input from
        // app.keywords, keeps what was typed.
        if (id == 6) app.keywords = ((EditText)f).getText().toString(); /*InputField*/
    }

    @Override
    protected void xsignal(String name, String value, XContinuation ct) throws XContinuation
    {
        if (ct != null) ct.popContext();
        app.osSignalName = name;
        app.osSignalValue = value;
        // Other signals only record their name and value on app.
        if (app.osSignalValue.compareTo("clr") == 0) app.page_return();
    }

    @Override
    protected void xidle(XContinuation ct) throws XContinuation
    {
        if (ct != null) ct.popContext();
    }

    @Override
    protected void xenter(XContinuation ct) throws XContinuation
    {
        if (ct != null) ct.popContext();
    }

    @Override
    public void leave()
    {
        // Releases the "clr" binding made on the first load.
        releaseInput(X.chain("clr", new XListString(1)));
    }

    @Override
    public void click()
    {
    }
}
