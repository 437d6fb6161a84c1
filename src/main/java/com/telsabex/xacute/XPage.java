package com.telsabex.xacute;

import android.view.View;
import android.view.ViewParent;
import android.widget.EditText;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

/**
 * One page of the app. load() builds its fields into managers, the handlers act on them. The
 * runtime calls every handler through a wrapper that catches an XContinuation (a suspended
 * dialog) and sets its resume to call the same handler again with that continuation.
 */
public abstract class XPage implements View.OnClickListener {
    public XActivity xactivity;
    public String xpagename;
    public boolean loaded;
    public View firstFocus;
    public Vector<XMenu> menu1, menu2;
    public LayerManager _layers;
    public int _ran;

    private final HashMap<Integer, View> fields = new HashMap<Integer, View>();
    private final HashMap<String, Integer> names = new HashMap<String, Integer>();
    private final HashSet<String> inputs = new HashSet<String>();
    private int background;
    private View root;

    public abstract BaseManager load(XApp app, boolean init);
    public abstract void trace(String name);
    public abstract void reload(View f, int id);
    protected abstract boolean click(View f, int id, XContinuation ct) throws XContinuation;
    protected abstract boolean doubleclick(View f, int id, XContinuation ct) throws XContinuation;
    protected abstract boolean longpress(View f, int id, XContinuation ct) throws XContinuation;
    public abstract void leave(View f, int id);
    protected abstract void xsignal(String name, String value, XContinuation ct) throws XContinuation;
    protected abstract void xidle(XContinuation ct) throws XContinuation;
    protected abstract void xenter(XContinuation ct) throws XContinuation;
    public abstract void leave();
    public abstract void click();

    public void changed(View f, int id) {
    }

    public void xresize() {
    }

    // builds the page and shows it in the activity, then enters it
    final void rtShow(XApp app, boolean init) {
        loaded = false;
        _layers = null;
        fields.clear();
        names.clear();
        BaseManager m = load(app, init);
        if (app.getActive() != this)      // load navigated elsewhere
            return;
        root = (_layers != null) ? _layers : m;
        rtBackground();
        xactivity.setContentView(root);
        loaded = true;
        if (firstFocus != null)
            firstFocus.requestFocus();
        rtEnter(null);
    }

    // the handler's own frame, which it pops first on resume: its state is the steps it ran (_ran) + 1
    private void rtSave(XContinuation xc) {
        xc.pushContext(new XContinuation.Context(), _ran + 1);
    }

    private void rtEnter(XContinuation ct) {
        try {
            _ran = 0;
            xenter(ct);
        } catch (final XContinuation xc) {
            rtSave(xc);
            xc.resume = new Runnable() { public void run() { rtEnter(xc); } };
        }
    }

    // one idle tick (Palm's nil event), sent by X.PalmSetSpeed's timer
    void rtIdle(XContinuation ct) {
        try {
            _ran = 0;
            xidle(ct);
        } catch (final XContinuation xc) {
            rtSave(xc);
            xc.resume = new Runnable() { public void run() { rtIdle(xc); } };
        }
    }

    // a tap keeps the focus in an input field, so its text is taken first (as for the menu)
    public void onClick(View v) {
        updateFieldData();
        Integer id = (Integer) v.getTag();
        doXClick(v, id == null ? -1 : id.intValue(), null);
    }

    public boolean doXClick(final View v, final int id, XContinuation ct) {
        try {
            _ran = 0;
            return click(v, id, ct);
        } catch (final XContinuation xc) {
            rtSave(xc);
            xc.resume = new Runnable() { public void run() { doXClick(v, id, xc); } };
            return true;
        }
    }

    private void rtDouble(final View v, final XContinuation ct) {
        try {
            _ran = 0;
            doubleclick(v, xUiIndex(v), ct);
        } catch (final XContinuation xc) {
            rtSave(xc);
            xc.resume = new Runnable() { public void run() { rtDouble(v, xc); } };
        }
    }

    private void rtLong(final View v, final XContinuation ct) {
        try {
            _ran = 0;
            longpress(v, xUiIndex(v), ct);
        } catch (final XContinuation xc) {
            rtSave(xc);
            xc.resume = new Runnable() { public void run() { rtLong(v, xc); } };
        }
    }

    public void xdoubleclick(RtfField f) {
        rtDouble(f, null);
    }

    public void xlongpress(RtfField f) {
        rtLong(f, null);
    }

    public void xsignal(String name, String value) {
        dispatchSignal(name, value);
    }

    public void dispatchSignal(String name, String value) {
        rtSignal(name, value, null);
    }

    private void rtSignal(final String name, final String value, XContinuation ct) {
        try {
            _ran = 0;
            xsignal(name, value, ct);
        } catch (final XContinuation xc) {
            rtSave(xc);
            xc.resume = new Runnable() { public void run() { rtSignal(name, value, xc); } };
        }
    }

    public void bindInput(XListString keys) {
        inputs.addAll(keys);
    }

    public void releaseInput(XListString keys) {
        inputs.removeAll(keys);
    }

    // a bound key arrives as the signal "key" with the key name as value, after the input fields' text is taken
    boolean rtKey(String key) {
        if (!inputs.contains(key))
            return false;
        updateFieldData();
        dispatchSignal("key", key);
        return true;
    }

    public void mapField(View v, int id) {
        fields.put(id, v);
    }

    public View searchField(int id) {
        return fields.get(id);
    }

    public void tag(int id, String name) {
        names.put(name, id);
    }

    public int tagId(String name) {
        Integer id = names.get(name);
        return id == null ? -1 : id.intValue();
    }

    public static int xUiIndex(View v) {
        Object t = v.getTag();
        return (t instanceof Integer) ? ((Integer) t).intValue() : 0;
    }

    /** The iteration of the gridLoop manager loopId that holds v, or -1. */
    public int findContextIndex(int loopId, View v) {
        View m = searchField(loopId);
        if (!(m instanceof BaseManager) || v == null)
            return -1;
        BaseManager loop = (BaseManager) m;
        ViewParent p = v.getParent();
        while (p != loop) {
            if (!(p instanceof View))
                return -1;
            v = (View) p;
            p = v.getParent();
        }
        int i = loop.indexOfChild(v) - loop.getLoopHeaders();
        int n = loop.getLoopSize();
        int k = (n > 0) ? (loop.getChildCount() - loop.getLoopHeaders()) / n : 1;
        return (i < 0) ? -1 : i / Math.max(k, 1);
    }

    public void newContent(BaseManager m) {
        m.requestLayout();
        m.invalidate();
    }

    public void updateFieldData() {
        for (Integer id : new Vector<Integer>(fields.keySet())) {
            View v = fields.get(id);
            if (v instanceof EditText)
                leave(v, id);
        }
    }

    /** A colour (argb), or a drawable resource id (0x7fxxxxxx) such as XApp.bitmapResource gives. */
    public void xBackground(int argbOrRes) {
        background = argbOrRes;
        if (root != null)
            rtBackground();
    }

    private void rtBackground() {
        if ((background >>> 24) == 0x7f)
            root.setBackgroundResource(background);
        else if (root.getBackground() == null || root == _layers)
            root.setBackgroundColor(background);
    }
}
