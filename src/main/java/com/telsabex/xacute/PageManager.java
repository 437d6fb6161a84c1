package com.telsabex.xacute;

/**
 * The root manager of a page: a column filling the window.
 */
public class PageManager extends ColumnManager {
    public PageManager(XPage page, int style) {
        super(page, style, 0, 0, false);
    }
}
