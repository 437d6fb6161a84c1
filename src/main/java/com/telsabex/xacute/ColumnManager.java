/*
 * Measures and places children along one axis, vertical by default or horizontal when across is
 * set, by mapping width and height onto main and cross axes. onMeasure sizes the fixed children
 * first, then splits the room left among the main-axis fillers, then remeasures cross-axis fillers
 * to the largest cross size. It records packedWidth and packedHeight, which onLayout, the scroll
 * range and the touch handlers read. A scrolling column treats its height as unlimited and moves
 * its content with scrollTo, clamped to packedHeight minus the view height.
 */
package com.telsabex.xacute;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Lays its children top to bottom (RowManager: left to right). Extended style bits of a child:
 * 0x40 fill width, 0x80 fill height (fillers share the room the others leave on the main axis),
 * and the alignment bits of BaseManager.align in the room across. Own style 0x40000 makes a
 * column scroll vertically: its children get unlimited height.
 */
public class ColumnManager extends BaseManager {
    private final boolean across;     // left to right
    private final int spacing;        // gap between children
    private float downY, lastY;

    public ColumnManager(XPage page, int style, int width, int spacing, int margins) {
        this(page, style, margins, spacing, false);
    }

    ColumnManager(XPage page, int style, int margins, int spacing, boolean across) {
        super(page, style, margins);
        mystyle = style;
        this.spacing = spacing;
        this.across = across;
        if (scrolls())
            setVerticalScrollBarEnabled(true);
    }

    private boolean scrolls() {
        return !across && (mystyle & 0x40000) != 0;
    }

    /**
     * A column's main axis is height, so main=true tests 0x80 when not across and 0x40 when
     * across.
     */
    private boolean fills(int ex, boolean main) {
        return (ex & ((main != across) ? 0x80 : 0x40)) != 0;
    }

    private static int spec(int mode, int size) {
        return MeasureSpec.makeMeasureSpec(Math.max(0, size), mode);
    }

    @Override
    protected void onMeasure(int wSpec, int hSpec) {
        int mSpec = across ? wSpec : hSpec, cSpec = across ? hSpec : wSpec;
        int mPad = across ? hmargin : vmargin, cPad = across ? vmargin : hmargin;
        // With an unbounded or scrolling main axis there is no leftover room to share, so fillers
        // are measured like fixed children.
        boolean mFree = MeasureSpec.getMode(mSpec) == MeasureSpec.UNSPECIFIED || scrolls();
        boolean cFree = MeasureSpec.getMode(cSpec) == MeasureSpec.UNSPECIFIED;
        boolean cExact = MeasureSpec.getMode(cSpec) == MeasureSpec.EXACTLY;
        int mAvail = MeasureSpec.getSize(mSpec) - mPad, cAvail = MeasureSpec.getSize(cSpec) - cPad;
        int used = 0, cross = 0, shown = 0, n = getChildCount();

        // Counted afresh in pass 0 and used as the divisor k in pass 1.
        nFills = 0;
        for (int pass = 0; pass < 2; pass++) {      // fixed children, then the fillers
            // Only meaningful in pass 1: the room the fixed children and the gaps between all
            // shown children have not taken.
            int left = mAvail - used - spacing * Math.max(0, shown - 1), k = nFills;
            for (int i = 0; i < n; i++) {
                View c = getChildAt(i);
                int ex = exStyles.elementAt(i);
                if (c.getVisibility() == View.GONE)
                    continue;
                boolean filler = !mFree && fills(ex, true);
                int ms;
                if (pass == 0) {
                    shown++;
                    if (filler) { nFills++; continue; }
                    // Each fixed child gets at most the room earlier children left, so a late
                    // child can be squeezed to zero.
                    ms = mFree ? spec(MeasureSpec.UNSPECIFIED, 0) : spec(MeasureSpec.AT_MOST, mAvail - used);
                } else {
                    if (!filler)
                        continue;
                    // Dividing by the fillers still to measure gives the rounding surplus to the
                    // later ones: 100 pixels over 3 fillers gives 33, 33, 34.
                    int share = Math.max(0, left) / k--;
                    left -= share;
                    ms = spec(MeasureSpec.EXACTLY, share);
                }
                int cs = cFree ? spec(MeasureSpec.UNSPECIFIED, 0)
                    : spec(fills(ex, false) && cExact ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST, cAvail);
                if (across) c.measure(ms, cs); else c.measure(cs, ms);
                used += across ? c.getMeasuredWidth() : c.getMeasuredHeight();
                cross = Math.max(cross, across ? c.getMeasuredHeight() : c.getMeasuredWidth());
            }
        }
        // When the cross size is not exact, cross fillers are remeasured exactly to the largest
        // cross size, so in a row each filling child becomes as tall as the tallest.
        for (int i = 0; i < n && !cExact; i++) {   // fillers across take the room the others need
            View c = getChildAt(i);
            if (c.getVisibility() != View.GONE && fills(exStyles.elementAt(i), false)) {
                int ms = spec(MeasureSpec.EXACTLY, across ? c.getMeasuredWidth() : c.getMeasuredHeight()), cs = spec(MeasureSpec.EXACTLY, cross);
                if (across) c.measure(ms, cs); else c.measure(cs, ms);
            }
        }
        // Gaps only between shown children: three children with spacing 5 add 10.
        used += spacing * Math.max(0, shown - 1);
        int mSize = resolveSize(used + mPad, mSpec), cSize = resolveSize(cross + cPad, cSpec);
        // The content's natural size, kept apart from the resolved size for layout and scrolling.
        packedWidth = across ? used + mPad : cross + cPad;
        packedHeight = across ? cross + cPad : used + mPad;
        if (across) setMeasuredDimension(mSize, cSize); else setMeasuredDimension(cSize, mSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int inner = across ? (b - t) - vmargin : (r - l) - hmargin;
        int pos = across ? offx : offy, band = across ? offy : offx;
        int cross = (across ? packedHeight - vmargin : packedWidth - hmargin);
        if (getParent() instanceof BaseManager && inner > cross) {
            // stretched across: the children keep a band of their packed size, placed as this
            // manager's own alignment bits in its parent say (a bottom toolbar stays at the bottom)
            int own = ((BaseManager) getParent()).getExStyle(this);
            if ((own & (across ? 8 : 2)) != 0) { band += inner - cross; inner = cross; }
        }
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            if (c.getVisibility() == View.GONE)
                continue;
            int w = c.getMeasuredWidth(), h = c.getMeasuredHeight(), ex = exStyles.elementAt(i);
            if (across) {
                align(c, ex, pos, band, w, h, w, inner);
                pos += w + spacing;
            } else {
                align(c, ex, band, pos, w, h, inner, h);
                pos += h + spacing;
            }
        }
        // If the content has shrunk, pull the scroll position back so no blank space shows past
        // the end.
        if (scrolls() && getScrollY() > Math.max(0, packedHeight - getHeight()))
            scrollTo(0, Math.max(0, packedHeight - getHeight()));
    }

    @Override
    protected int computeVerticalScrollRange() {
        return scrolls() ? packedHeight : super.computeVerticalScrollRange();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (!scrolls())
            return false;
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN)
            downY = lastY = e.getY();
        // The gesture is taken from the children only once a move passes the touch slop, so taps
        // still reach them.
        return e.getActionMasked() == MotionEvent.ACTION_MOVE
            && Math.abs(e.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!scrolls())
            return super.onTouchEvent(e);
        if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
            int max = Math.max(0, packedHeight - getHeight());
            // A finger moving up scrolls the content down; the offset stays within 0 to
            // packedHeight minus the height.
            scrollTo(0, Math.max(0, Math.min(max, getScrollY() + (int) (lastY - e.getY()))));
        }
        // Updated on every event, down included, so each move scrolls by the step since the
        // previous event.
        lastY = e.getY();
        return true;
    }
}
