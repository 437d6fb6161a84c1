package com.telsabex.xacute;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Dialogs that suspend the calling handler: each shows itself and throws a new XContinuation.
 * The runtime, catching it, sets its resume; the answer sets retcode (button index) or retobj
 * (text) and runs resume, which calls the handler again with the continuation.
 */
public final class Xdialog {
    /**
     * buttons: one letter per button, "o" OK, "y" Yes, "n" No, "c" Cancel; the answer is the
     * button's index. dflt names the button a cancelled dialog answers with.
     */
    public static int std(XApp app, String title, String msg, String buttons, String dflt) {
        final XContinuation xc = new XContinuation();
        AlertDialog.Builder b = new AlertDialog.Builder(app.activity()).setTitle(title).setMessage(msg);
        for (int i = 0; i < buttons.length() && i < 3; i++) {
            final int code = i;
            char c = buttons.charAt(i);
            String label = c == 'y' ? "Yes" : c == 'n' ? "No" : c == 'c' ? "Cancel" : "OK";
            DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface d, int which) {
                    answer(xc, code, null);
                }
            };
            if (i == 0)
                b.setPositiveButton(label, l);
            else if (i == 1)
                b.setNegativeButton(label, l);
            else
                b.setNeutralButton(label, l);
        }
        final int dfl = Math.max(0, buttons.indexOf(dflt));
        b.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface d) {
                answer(xc, dfl, null);
            }
        });
        b.show();
        throw xc;
    }

    /** ("input", prompt): asks for a line of text; Cancel answers "". */
    public static XMixed sys(XApp app, String kind, String prompt) {
        final XContinuation xc = new XContinuation();
        final EditText input = new EditText(app.activity());
        input.setSingleLine(true);
        new AlertDialog.Builder(app.activity()).setTitle(prompt).setView(input)
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface d, int which) {
                    answer(xc, 0, input.getText().toString());
                }
            })
            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface d, int which) {
                    answer(xc, 1, "");
                }
            })
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface d) {
                    answer(xc, 1, "");
                }
            }).show();
        throw xc;
    }

    private static void answer(XContinuation xc, int code, String text) {
        xc.retcode = code;
        if (text != null)
            xc.retobj = XMixed.New(text);
        if (xc.resume != null)
            xc.resume.run();
    }
}
