package com.telsabex.xacute;

/**
 * A panel laid over the page's content (LayerManager.addLayer): a column on a background of
 * bgArgb with corners rounded by radius per bgStyle (BackgroundDrawable).
 */
public class XLayer extends ColumnManager {
    public XLayer(BaseManager parent, int bgArgb, int radius, int bgStyle, XPage page, int style, int width, int spacing, int margins) {
        super(page, style, margins, spacing, false);
        makeBackground(bgArgb, radius, bgStyle);
    }
}
