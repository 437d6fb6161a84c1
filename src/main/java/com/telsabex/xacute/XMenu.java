package com.telsabex.xacute;

/**
 * An options-menu entry of a page; choosing it runs the page's click handler with this id.
 */
public class XMenu {
    public final String label;
    public final int id;

    public XMenu(XPage page, String label, int id) {
        this.label = label;
        this.id = id;
    }
}
