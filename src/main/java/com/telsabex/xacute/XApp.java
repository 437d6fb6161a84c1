package com.telsabex.xacute;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.Locale;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * The application: the active page and the return stack of page ids, signals from other threads,
 * the connection status box and small services for pages. One per process (self).
 */
public abstract class XApp extends Application {
    public static XApp self;
    public static Paint defaultPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public static Rect tmpRect = new Rect();

    public String _package;
    public Drawable scrollUpImage, scrollDnImage;

    private XActivity act;
    private XPage active;
    private final Vector<String> returnStack = new Vector<String>();   // page ids, newest last
    private String entry, error;
    private boolean realized, stopped;
    private Handler handler;
    private AlertDialog status;
    private String statusMsg = "";
    private volatile boolean statusCanceled;

    public XApp() {
        self = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        self = this;
        defaultPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    protected void realizeApp() {
    }

    protected abstract XPage xFirstPage();

    protected void xsignal(String name, String value) {
    }

    protected void leave() {
    }

    // from XActivity.onCreate: realize once (again after exit), then show the entry, first or current page
    void rtAttach(XActivity a) {
        act = a;
        if (!realized) {
            realized = true;
            realizeApp();
        }
        if (active != null)
            rtOpen(rtCreate(rtId(active)), true);
        else if (entry != null)
            rtOpen(rtCreate(entry), true);
        else
            rtOpen(xFirstPage(), true);
    }

    void rtDetach(XActivity a) {
        if (act == a)
            act = null;
    }

    public XActivity activity() {
        return act;
    }

    public XPage getActive() {
        return active;
    }

    public void setEntry(String pageName) {
        entry = X.makeJavaId(pageName);
    }

    private static String rtId(XPage p) {
        return p.getClass().getSimpleName();
    }

    private XPage rtCreate(String name) {
        try {
            Constructor<?> c = Class.forName(_package + "." + X.makeJavaId(name)).getDeclaredConstructor();
            c.setAccessible(true);       // some page classes are package-private
            return (XPage) c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("no page " + name, e);
        }
    }

    private void rtOpen(XPage p, boolean init) {
        active = p;
        p.xactivity = act;
        act.page = p;
        p.rtShow(this, init);
    }

    private void rtLeave() {
        if (active != null) {
            active.updateFieldData();
            active.leave();
        }
    }

    public void page_navigate(String name) {
        if (active != null)
            returnStack.add(rtId(active));
        rtLeave();
        rtOpen(rtCreate(name), true);
    }

    public void go_to(String name) {
        rtLeave();
        rtOpen(rtCreate(name), true);
    }

    /** Back to the page under this one; a page comes back as a new instance, loaded with init. */
    public void page_return() {
        if (returnStack.isEmpty()) {
            exit();
            return;
        }
        rtLeave();
        rtOpen(rtCreate(returnStack.remove(returnStack.size() - 1)), true);
    }

    /** Back to the named page, dropping what lies above it; opened fresh if it is not on the stack. */
    public void page_return(String name) {
        String id = X.makeJavaId(name);
        int i = returnStack.lastIndexOf(id);
        if (i >= 0)
            returnStack.setSize(i);
        rtLeave();
        rtOpen(rtCreate(id), true);
    }

    public void page_pop() {
        if (!returnStack.isEmpty())
            returnStack.remove(returnStack.size() - 1);
    }

    public void page_push(String name) {
        returnStack.add(X.makeJavaId(name));
    }

    public void page_signal(String name, String value) {
        if (active != null)
            active.dispatchSignal(name, value);
    }

    public void trace(String name) {
        if (active != null)
            active.trace(name);
    }

    public void setError(String msg) {
        error = msg;
    }

    public String getError() {
        return error;
    }

    /** Saves (leave) and finishes the activity; the process stays, and a new launch realizes the app again. */
    public void exit() {
        rtLeave();
        leave();
        active = null;
        returnStack.clear();
        realized = false;
        if (act != null)
            act.finish();
    }

    // the activity stops, and resumes after a stop: the page, then the app, get "stop" / "resume"
    void rtLifecycle(String name) {
        if (name.equals("resume") != stopped)
            return;
        stopped = !stopped;
        if (active != null)
            active.dispatchSignal(name, "");
        xsignal(name, "");
    }

    public Handler getPostHandler() {
        if (handler == null)
            handler = new Handler(Looper.getMainLooper());
        return handler;
    }

    private void rtUi(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper())
            r.run();
        else
            getPostHandler().post(r);
    }

    // runs r on the UI thread and returns when it has run
    private void rtSync(final Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
            return;
        }
        final CountDownLatch done = new CountDownLatch(1);
        getPostHandler().post(new Runnable() {
            public void run() {
                try {
                    r.run();
                } finally {
                    done.countDown();
                }
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void raise_signal(final String name, final String value) {
        getPostHandler().post(new Runnable() { public void run() { page_signal(name, value); } });
    }

    public void raise_app_signal(final String name, final String value) {
        getPostHandler().post(new Runnable() { public void run() { xsignal(name, value); } });
    }

    /** Synchronous: the page has handled the signal (and read the data) when this returns. */
    public void bg_signal(final String name, final String value) {
        rtSync(new Runnable() { public void run() { page_signal(name, value); } });
    }

    public void bg_app_signal(final String name, final String value) {
        rtSync(new Runnable() { public void run() { xsignal(name, value); } });
    }

    public void openStatus(final String title) {
        statusCanceled = false;
        statusMsg = "";
        rtUi(new Runnable() {
            public void run() {
                if (act == null)
                    return;
                status = new AlertDialog.Builder(act).setTitle(title).setMessage(" ").setCancelable(false)
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface d, int which) {
                            statusCanceled = true;
                        }
                    }).show();
            }
        });
    }

    public void setStatusMsg(String msg) {
        statusMsg = msg;
        rtStatusText(msg);
    }

    public void setStatusProgress(int percent) {
        rtStatusText(statusMsg + " " + percent + "%");
    }

    private void rtStatusText(final String s) {
        rtUi(new Runnable() {
            public void run() {
                if (status != null)
                    status.setMessage(s);
            }
        });
    }

    public void closeStatus() {
        rtUi(new Runnable() {
            public void run() {
                if (status != null)
                    status.dismiss();
                status = null;
            }
        });
    }

    public boolean getStatusCanceled() {
        return statusCanceled;
    }

    /** An APK asset, else the file at that path (relative to the files dir); null if neither opens. */
    public InputStream openAsset(String name, int mode) {
        try {
            return getAssets().open(name);
        } catch (IOException e) {
            File f = new File(name);
            if (!f.isAbsolute())
                f = new File(getFilesDir(), name);
            try {
                return new BufferedInputStream(new FileInputStream(f));   // PalmFile needs mark/reset
            } catch (IOException e2) {
                return null;
            }
        }
    }

    /** R.drawable id of a file name such as "Jordan.jpg", 0 if none. */
    public int bitmapResource(String file) {
        String stem = file.toLowerCase(Locale.ROOT);
        int dot = stem.lastIndexOf('.');
        if (dot > 0)
            stem = stem.substring(0, dot);
        return getResources().getIdentifier(stem, "drawable", getPackageName());
    }
}
