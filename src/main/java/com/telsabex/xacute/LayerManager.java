package com.telsabex.xacute;

import android.view.View;

/**
 * Stacks layers: the page's content fills it, and each layer (XLayer) lies over it, placed by the
 * alignment bits of its extended style (0x40 / 0x80 fill width / height, 0x100 starts hidden).
 * Later layers lie over earlier ones.
 */
public class LayerManager extends BaseManager {
    private final XPage page;

    public LayerManager(XPage page, int style) {
        super(page, style, 0);
        this.page = page;
    }

    public void add(BaseManager content) {
        addView(content);
        exStyles.addElement(0xc0);
    }

    public void addLayer(XLayer layer, int exStyle, int tag) {
        add(page, layer, exStyle, tag);
    }

    @Override
    protected void onMeasure(int wSpec, int hSpec) {
        int w = MeasureSpec.getSize(wSpec), h = MeasureSpec.getSize(hSpec);
        for (int i = 0; i < getChildCount(); i++) {
            int ex = exStyles.elementAt(i);
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(w, (ex & 0x40) != 0 ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(h, (ex & 0x80) != 0 ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST));
        }
        packedWidth = w;
        packedHeight = h;
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            if (c.getVisibility() == GONE) continue;    // a hidden layer is not laid out
            align(c, exStyles.elementAt(i), 0, 0, c.getMeasuredWidth(), c.getMeasuredHeight(), r - l, b - t);
        }
    }
}
