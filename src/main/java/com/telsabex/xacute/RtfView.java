/*
 * Draws an Rtf document and lays it out again only when the width it was laid out for stops
 * matching. Height comes from the full content when vertical scroll is on, and otherwise from the
 * content clipped to the available height. Colours, the white-on-black mode, text replacement and
 * tag or link lookups are passed to the content. setText swaps in a new Rtf and reapplies the font
 * override and white-on-black state.
 */
package com.telsabex.xacute;

import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

public final class RtfView extends View {
    /**
     * Used only after xBackground has set solid.
     */
    private int      xBG;
    private int      xFG;               //   always set with alpha 0xFF
    private boolean  solid, whiteOnBlack;
    private boolean  scrollflag;       //   also tells us if scroll is provided (can stretch to fill height)
    private int      layoutWidth = -1; //   -1 == unset or reset by setText()

    private Rtf      content;
    private int      fontSizeOverride; // 0 = keep the font stored in content

    public RtfView(String text, int fontsize, XPage page, int exStyle, int spaceAbove, int spaceBelow) {
        super(page.xactivity);

        // A positive font size replaces the font stored in the text, both here and in setText.
        fontSizeOverride = fontsize;  	
        content = new Rtf(text);
    	if (fontSizeOverride > 0)
    		content.setFontNo(fontSizeOverride, Xgui.richFontLeading);
        
        scrollflag = (exStyle & 0x40000) != 0;     // vertical scroll
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        if (scrollflag) 
            setVerticalScrollBarEnabled(true);
        
        solid = false;
        xFG = 0xFF000000;
         
        if ((exStyle & 0x10) != 0) {               // enabled
            setFocusable(true);
            setClickable(true);
            if ((exStyle & 0x20) != 0)             // navigatable
                setFocusableInTouchMode(true);
        }
    }

    public Rtf Content() {
        return content;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Caching layoutWidth means repeated measures at the same width skip content.layout. The
        // measured width is the content's own width, not the offered width.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        if (w != layoutWidth) {
            content.layout(w);
            layoutWidth = w;
        }
        setMeasuredDimension(content.width, scrollflag ? content.height : content.clippedHeight(h));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    	int w = right - left;
    	// re-flow when the content no longer fits the laid out width
    	if (w < content.width || w > layoutWidth || (content.hasRightAligned && w != layoutWidth)) { 
    		content.layout(w);
    		layoutWidth = w;
    	}
    }

    public void xBackground(int argb) {
        xBG = 0xFFFFFFFF & argb;
        solid = true;
    }

    public void xForeground(int argb) {
        // Forces full alpha, so 0x00FF0000 becomes 0xFFFF0000.
        xFG = 0xFF000000 | argb;
    }

    public void setWhiteOnBlack(boolean value) {
        whiteOnBlack = value;
        content.setWhiteOnBlack(whiteOnBlack);
    	
    	// White-on-black uses an opaque black view background. Otherwise the background is
    	// transparent.
    	if (whiteOnBlack)
        	setBackgroundColor(0xff000000);
    	else
        	setBackgroundColor(0x00000000);
    }

    public boolean getWhiteOnBlack() {
    	return whiteOnBlack;
    }
    
    public void setText(String stext) { 
		content = new Rtf(stext);
    	if (fontSizeOverride > 0)
    		content.setFontNo(fontSizeOverride, Xgui.richFontLeading);
    	
        if (whiteOnBlack)
            content.setWhiteOnBlack(true);
    	
		// Resetting to -1 makes the next onMeasure lay out the new content whatever width it gets.
		layoutWidth = -1;
		requestLayout();	
	}

    public int findTagY(String target) {
        return content.findTagY(target);
    }

    public String firstTagFrom(int tx, int ty) {
        return content.getRightTag(tx, ty);
    }

    public String linkTest(int tx, int ty) {
        return content.linkTest(tx, ty);
    }

    @Override public void onDraw(Canvas canvas) {
        int TOP = getPaddingTop();
        int BOT = getHeight();
        // content.alignClipped centers clipped text when not scrolling
        int YY  = scrollflag ? TOP : content.alignClipped(TOP, BOT);

        super.onDraw(canvas);
        
        content.draw(canvas, getPaddingLeft(), YY, getWidth(), BOT, true, xFG, xBG, solid);
    }
}
