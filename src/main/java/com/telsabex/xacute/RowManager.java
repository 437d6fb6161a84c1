package com.telsabex.xacute;

/**
 * Lays its children left to right; see ColumnManager.
 */
public class RowManager extends ColumnManager {
    public RowManager(XPage page, int style, int width, int spacing, int margins) {
        super(page, style, margins, spacing, true);
    }
}
