/*
 * Shows an RTF definition of the word in _g.dig.word, with a preview layer on top holding a label,
 * preview text and Hide, Copy and Bible buttons. On a reload, load fetches the definition and
 * binds the "aa"/"clr" input chain, and leave releases it. xsignal handles links: an "rtfurl"
 * value either opens the preview or, when it starts with "t", pushes the current word onto
 * dig.stack and reopens this page for the linked word. A "clr" value either closes the preview or
 * pops that stack, and it returns from the page once the stack is empty.
 */
package com.telsabex.acrobiblekjv;

import android.view.View;

import com.telsabex.xacute.BaseManager;
import com.telsabex.xacute.ColumnManager;
import com.telsabex.xacute.LayerManager;
import com.telsabex.xacute.MessageField;
import com.telsabex.xacute.PageManager;
import com.telsabex.xacute.RowManager;
import com.telsabex.xacute.RtfField;
import com.telsabex.xacute.SpaceField;
import com.telsabex.xacute.X;
import com.telsabex.xacute.XApp;
import com.telsabex.xacute.XButtonField;
import com.telsabex.xacute.XContinuation;
import com.telsabex.xacute.XLayer;
import com.telsabex.xacute.XListString;
import com.telsabex.xacute.XMixed;
import com.telsabex.xacute.XPage;
import com.telsabex.xacute.Xgui;
import com.telsabex.xacute.Xstring;

import java.util.Vector;

public final class viewTopical extends XPage {


    XExt _ext;
    acrobiblekjv _g;
    String body;
    /**
     * Word whose definition is shown; captured on reload and pushed onto dig.stack when a topical
     * link is followed.
     */
    String word;
    /**
     * Set to 1 by a text-option signal so that leave() saves the changed font settings.
     */
    int fontChange;
    /**
     * Index of the top entry of dig.stack while a clr signal pops it.
     */
    int last;

    public viewTopical() {
        xpagename = "view-topical";
    }

    @Override
    public BaseManager load(XApp _app, boolean _reload) {
        _g = (acrobiblekjv) _app;
        _ext = _g._ext;
        Vector _s = new Vector();
        XLayer _cell;
        RtfField _pretext;
        BaseManager _m,_row,_first;

        xBackground(0xff000000);
        _layers = new LayerManager(this,0);
        _first = new PageManager(this,0);
        _layers.add(_first);
        // The definition and input binding are only rebuilt on reload; otherwise the earlier body
        // and word are shown again.
        if (_reload) {
            /* init fields */
            word = _g.dig.word;
            // Status 1 here is reset to 0 in xenter once the page is entered.
            Xgui.status(_g,1);
            body = _g.wiki.rtf(_ext.get_definition(XMixed.New(word),XMixed.New(0)),0,0,98);
            fontChange = 0;
            _g.preview.init();
            // Must match the chain released in leave(), so both sides build it the same way.
            bindInput(X.chain("aa",X.chain("clr",new XListString(2))));
        }
        // _s works as a stack of containers; the first element receives the next added children.
        _s.insertElementAt(_first,0);
        _m = new ColumnManager(this,0x30008,0,0,0xc30c3);
        _m.makeBackground(0xffffffff,0,0);
        ((BaseManager)_s.firstElement()).add(this,_m,0x300f0,1);
        _m.add(this,new RtfField(body,0,this,0x70000,0,0,0),0x700e1,2);
        tag(2,"richctl");
        _m = (BaseManager)_s.firstElement();
        _s.removeElementAt(0);
        _s.insertElementAt(_m,0);
        // Layer drawn over the page; its colour -2855 is reused as the pretext background so they
        // blend.
        _cell = new XLayer(_m,-2855,10,12,this,0x10008,0,0,0);
        _layers.addLayer(_cell,0x10158,3);
        _cell.add(this,new MessageField(_g.preview.lbl,0,this,1,0,0),0x21,4);
        tag(4,"prelbl");
        _pretext = new RtfField(_g.preview.text.asString(),0,this,0x70000,0,0,0);
        _cell.add(this,_pretext,0x700f0,5);
        _pretext.xBackground(-2855);
        tag(5,"pretext");
        _first = _cell;
        _s.insertElementAt(_first,0);
        _m = new RowManager(this,8,0,0,0);
        ((BaseManager)_s.firstElement()).add(this,_m,0x22,6);
        _row = _m;
        _row.add(this,new XButtonField("Hide",this,8),0x30,7);
        _row.add(this,new SpaceField(this,8,1,0),0x30,8);
        _row.add(this,new XButtonField("Copy",this,8),0x30,9);
        _row.add(this,new SpaceField(this,8,1,0),0x30,10);
        _row.add(this,new XButtonField("Bible",this,8),0x30,11);
        // Pops the layer and then the page manager, so the page manager is what is returned as the
        // root.
        _m = (BaseManager)_s.firstElement();
        _s.removeElementAt(0);
        _m = (BaseManager)_s.firstElement();
        _s.removeElementAt(0);
        // Tag 3 names the layer that Xgui.show toggles with "preview" in click and xsignal.
        tag(3,"preview");
        return _m;
    }


    @Override
    public void trace(String _space) {
        if (!loaded) {
        }
    }


    @Override
    public void reload(View _f, int _id) {
        if (loaded) {
            // Ids are the tag numbers assigned in load, so each field is refreshed from its source
            // value.
            switch (_id) {
                /* richctl*/
                case 2:
                    ((RtfField)_f).setText(body);
                    break;
                /* prelbl*/
                case 4:
                    ((MessageField)_f).setText(_g.preview.lbl);
                    break;
                /* pretext*/
                case 5:
                    ((RtfField)_f).setText(_g.preview.text.asString());
                    break;
            }
        }
    }


    @Override
    protected boolean click(View _f, int _id, XContinuation _ct)
  throws XContinuation {
        int _ctstate = 0;
        XContinuation.Context _cctx = (_ct==null)?null:_ct.popContext();
        if (_cctx!=null)
            _ctstate = _cctx.state;
        switch (_id) {
            /* Hide*/
            case 7:
                // Hide closes the preview state and then hides the layer with flag 0.
                _g.preview.close();
                Xgui.show(_g,XMixed.New("preview"),0);
                return true;
            /* Copy*/
            case 9:
                _g.preview.copy();
                return true;
            /* Bible*/
            case 11:
                _g.preview.jump();
                return true;
        }
        return false;
    }


    @Override
    protected boolean doubleclick(View _f, int _id, XContinuation _ct)
  throws XContinuation {
        return false;
    }


    @Override
    protected boolean longpress(View _f, int _id, XContinuation _ct)
  throws XContinuation {
        return false;
    }


    @Override
    public void leave(View _f, int _id) {
    }


    @Override
    protected void xsignal(String _n, String _v, XContinuation _ct)
  throws XContinuation {
        int _ctstate = 0;
        XContinuation.Context _cctx = (_ct==null)?null:_ct.popContext();
        if (_cctx!=null)
            _ctstate = _cctx.state;

        _g.osSignalName = _n;
        _g.osSignalValue = _v;
        // Compares the signal value, not the name, with "clr".
        if (_g.osSignalValue.compareTo("clr")==0) {
            // A nonzero result from close means a preview was open, so clr only hides it and the
            // word stack is left alone.
            if (_g.preview.close()!=0) {
                Xgui.show(_g,XMixed.New("preview"),0);
            }
            else {
                if (_g.dig.stack.size()>0) {
                    // With a stack of size 3, last is 2: the word becomes element 2 and the stack
                    // becomes range(0,1), and the page is reopened.
                    last = _g.dig.stack.size()-1;
                    _g.dig.word = _g.dig.stack.element(last);
                    _g.dig.stack = _g.dig.stack.range(0,XMixed.New(last - 1));
                    _g.go_to("viewTopical");
                }
                else {
                    // With nothing left to go back to, the dictionary is cleaned up before leaving
                    // the page.
                    _ext.cleanup_dict();
                    /* Back*/
                    _g.page_return();
                }
            }
        }
        else if (_g.osSignalName.compareTo("rtfurl")==0) {
            // A nonzero result from open means the link was shown as a preview, so the layer is
            // displayed with flag 1.
            if (_g.preview.open(_g.osSignalValue)!=0) {
                Xgui.show(_g,XMixed.New("preview"),1);
            }
            else if (Xstring.index(_g.osSignalValue,XMixed.New(0)).compareTo("t")==0) {
                _g.dig.stack.addElement(word);
                _g.dig.word = Xstring.range(_g.osSignalValue,2,XMixed.New("end"));
                _g.go_to("viewTopical");
            }
        }
        else if (_g.osSignalName.compareTo("text-option")==0) {
            // Reads the current font and leading into the app and reloads the richctl field so the
            // body is redrawn.
            _g.fontNo = XMixed.New(Xgui.font_get(_g));
            _g.fontLeading = Xgui.font_leading(_g);
            fontChange = 1;
            Xgui.reload(_g,"richctl");
        }
    }


    @Override
    protected void xidle(XContinuation _ct)
  throws XContinuation {
        int _ctstate = 0;
        XContinuation.Context _cctx = (_ct==null)?null:_ct.popContext();
        if (_cctx!=null)
            _ctstate = _cctx.state;

    }


    @Override
    protected void xenter(XContinuation _ct)
  throws XContinuation {
        int _ctstate = 0;
        XContinuation.Context _cctx = (_ct==null)?null:_ct.popContext();
        if (_cctx!=null)
            _ctstate = _cctx.state;

        Xgui.status(_g,0);
    }


    @Override
    public void leave() {
        // Config is only saved when a text-option signal arrived during this visit.
        if (fontChange!=0) {
            _g.saveConfig();
        }
        _g.preview.cleanup();
        // Releases the same input chain that load bound on reload.
        releaseInput(X.chain("aa",X.chain("clr",new XListString(2))));
    }

    @Override
    public void click() {
    }
}
