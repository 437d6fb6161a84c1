/*
 * Holds child views in absolute positions, together with a list of extended style values that must
 * stay index-aligned with the children, so children are expected to be added only through add()
 * and removed through deleteAll(). saveUiState and restoreUiScrolls walk the children recursively
 * and write or read Bundle keys of the form "i" + UI index + suffix, storing scroll positions as
 * fractions of the virtual height. paddingAlign and align place a child inside a cell. Touches
 * that land in the margin bands are shifted inward and handed straight to the child found there.
 */
package com.telsabex.xacute;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;

import java.util.Vector;

public class BaseManager extends AbsoluteLayout {
	protected int userWidth, userHeight;
	
    protected int packedWidth, packedHeight;    // final virtual size
    
    protected int offx, offy;                   // drawable or touch event absolute offsets
    protected int hmargin, vmargin;             //  padding to next object
    
	protected boolean repack;                   // virtual size needs recalc on layout() request
	protected int mystyle;                      // styles for this grid alone (child grid styles are applied to that child)
	protected int nFills;                       // number of children with fill (padding == -1)
	
	protected Vector<Integer> exStyles = new Vector<Integer>(); // extended styles, one per child view
	
	public int argbBackground;                  // -1 means 'not set'
	private int guiBgArgb;                      // background override supplied by gui() method
	
	protected int loopCount = -1;  // number of loops for gridLoop, -1 when not a loop
	protected int nHeaders = 0;    // number of headings at the start of a gridLoop
	
	/**
	 * The margins value packs four 6-bit fields: bits 18-23 left offset, 12-17 top offset, 6-11
	 * extra horizontal, 0-5 extra vertical. hmargin and vmargin include the offsets, so margins =
	 * (2<<18)|(3<<12)|(4<<6)|5 gives offx 2, offy 3, hmargin 6, vmargin 8.
	 */
	BaseManager(XPage page, int style, int margins) {
		super(page.xactivity);
		
		offx = offy;
		offx = (margins >> 18) & 0x3f;
		offy = (margins >> 12) & 0x3f;
	
		hmargin = offx + ((margins >> 6) & 0x3f);
		vmargin = offy + (margins & 0x3f);
		
		if ((style & 0x10) != 0) {          // enabled
			setFocusable(true);
			setClickable(true);
			if ((style & 0x20) != 0)        // navigatable
				setFocusableInTouchMode(true);
		}
		
		argbBackground = -1;
		guiBgArgb  = -1;
	}
	
	public int getVirtualHeight() {
		return packedHeight;
	}
	
	/**
	 * Child i is paired with exStyles element i, so every child must have been added through
	 * add(). A nested manager saves its own children before its scroll fraction is written.
	 * Indices collected in toggleVisibilty belong to views whose visibility no longer matches
	 * their initial hidden bit.
	 */
	public void saveUiState(Bundle bundle, Vector<Integer> toggleVisibilty) {
		int    n = getChildCount(), h;
        View   v;
        String s; int i, j, id;
        Integer ex;

		for (i=0; i<n; i++) {
			v = getChildAt(i);
			
			ex = exStyles.elementAt(i);   // extended style of this child
			
			if (v instanceof BaseManager) {
				((BaseManager)v).saveUiState(bundle, toggleVisibilty);
				if (v.isVerticalScrollBarEnabled()) {
					j = ((BaseManager)v).getVirtualHeight();                              
					s = "i" + String.valueOf(XPage.xUiIndex(v)) + "ScrollPercent";
				    // This is float division, so a zero virtual height gives NaN or infinity
				    // instead of throwing.
				    bundle.putFloat(s, ((float)v.getScrollY()) / j); 
				}
			}
			else if (v instanceof RtfField) {
				h = ((RtfField)v).getVirtualHeight();                              
			    id = XPage.xUiIndex(v);
				s = "i" + String.valueOf(id) + "ScrollPercent";
				bundle.putFloat(s, ((float)v.getScrollY()) / h);
				
				if (((RtfField)v).getWhiteOnBlack()) {
					s = "i" + String.valueOf(id) + "WhiteOnBlack";
					bundle.putBoolean(s, true);
				}
			}
			else if (v instanceof InputField) {
				s = "i" + String.valueOf(XPage.xUiIndex(v)) + "Text";
				
				bundle.putString(s, ((InputField)v).getText().toString());
			}
			
			// record views whose visibility differs from their initial hidden style
			if ((v.getVisibility() == View.GONE) != ((ex.intValue() & 0x100) != 0)) { 
				if ((j = XPage.xUiIndex(v)) > 0)
					toggleVisibilty.add(new Integer(j));
			}
		}
	
		// Only a background set through guiSetBackground is saved. Backgrounds from makeBackground
		// are left out.
		if (guiBgArgb != -1) {
			s = "i" + String.valueOf(XPage.xUiIndex(this)) + "GuiBgArgb";
			bundle.putInt(s, guiBgArgb);
		}
	}
	
	/**
	 * Mirrors saveUiState using the same keys. A scroll fraction is multiplied by the current
	 * virtual height, so a saved 0.5 lands halfway down even if the content height has changed.
	 * Bundle.getFloat yields 0 for a missing key, which scrolls to the top.
	 */
	public void restoreUiScrolls(Bundle bundle) {
		int    n = getChildCount(), h;
		String s; int i;
        View   v;

		for (i=0; i<n; i++) {
			v = getChildAt(i);
			if (v instanceof BaseManager) {
				((BaseManager)v).restoreUiScrolls(bundle);
				if (v.isVerticalScrollBarEnabled()) {
					h = ((BaseManager)v).getVirtualHeight();
					s = "i" + String.valueOf(XPage.xUiIndex(v)) + "ScrollPercent";
					v.scrollTo(0, (int) (bundle.getFloat(s) * h));
				}
			}
			else if (v instanceof RtfField) {
				h = ((RtfField)v).getVirtualHeight();
				s = "i" + String.valueOf(XPage.xUiIndex(v)) + "ScrollPercent";
				v.scrollTo(0, (int) (bundle.getFloat(s) * h));
				
				s = "i" + String.valueOf(XPage.xUiIndex(v)) + "WhiteOnBlack";
				if (bundle.getBoolean(s, false)) {
					((RtfField)v).setWhiteOnBlack(true);
				}
			}
			else if (v instanceof InputField) {
				// Expects the Text key written by saveUiState for every InputField, because the
				// caret is placed at the end of the restored text.
				s = "i" + String.valueOf(XPage.xUiIndex(v)) + "Text";
				String text = bundle.getString(s);
				((InputField)v).setText(text);
				((InputField)v).setSelection(text.length());
			}
		}
		
		// Going through guiSetBackground also sets guiBgArgb again, so a later save writes it once
		// more.
		s = "i" + String.valueOf(XPage.xUiIndex(this)) + "GuiBgArgb";
		if (bundle.containsKey(s)) {
			guiSetBackground(bundle.getInt(s));
		}
	}
	
	/**
	 * A positive radius replaces the constructor's offsets and margins. For example, radius 10
	 * gives offx = offy = 5 and hmargin = vmargin = 10, which keeps touches and children clear of
	 * the rounded corners.
	 */
	public void makeBackground(int argb, int radius, int style) {
	    if (radius > 0) {
			offx = offy = radius >> 1;
			vmargin = hmargin = radius;
		}
		argbBackground = argb;
		setBackgroundDrawable(new BackgroundDrawable(argb, radius, style));
	}

	/**
	 * Reuses the current BackgroundDrawable when there is one. Otherwise it installs a new one
	 * with colour -1 and radius 0 before applying the gradient.
	 */
	public void makeGradient(int argb1, int argb2, int vs, int ve) {
		Drawable d = getBackground();
		if (d == null || (!(d instanceof BackgroundDrawable))) {
			d = new BackgroundDrawable(-1, 0, 0);
			setBackgroundDrawable(d);
		}
		((BackgroundDrawable )d).makeGradient(argb1, argb2, vs, ve);
	}
	
	// set only this control (gradient or argb), not any subcontrol
	public void guiSetBackground(int argb) {
		// Assumes any existing background is a BackgroundDrawable, such as one installed by
		// makeBackground or makeGradient.
		Drawable d = getBackground();
		if (d != null)
			((BackgroundDrawable )d).guiSetBackground(argb);
		else
			setBackgroundDrawable(new BackgroundDrawable(argb, 0, 0));
		guiBgArgb = argb;
	}
	
	public void setLoopSize(int n) {
		loopCount = n;
	}
	
	public void setLoopHeaders(int n) {
		nHeaders = n;
	}
	
	public int getLoopSize() {
		return loopCount;
	}
	
	public int getLoopHeaders() {
		return nHeaders;
	}
	
	/**
	 * The tag is stored as an Integer, and reloadAll later compares it with a reload id. The
	 * exStyle is appended right after addView, so index i of exStyles always matches child i.
	 */
	public void add(XPage page, View child, int exStyle, int tag) {
		child.setTag(new Integer(tag));
		if (!(child instanceof AdapterView)) {        // AdapterView clash with setOnClickListener()
			child.setOnClickListener(page);
		}
		
		addView(child);               // default style and position (AbsoluteLayout)
		exStyles.addElement(new Integer(exStyle));
		page.mapField(child, tag);
		
		if ((exStyle & 0x100) != 0) {     // hidden
			child.setVisibility(View.GONE);
		}
	}
    
	/**
	 * indexOfChild gives -1 for a view that is not a direct child, so elementAt throws in that
	 * case.
	 */
	public final int getExStyle(View child) {
		Integer i = exStyles.elementAt(indexOfChild(child));
		return i;
	}

	// for for ImageField or RtfField (also wanting margins)
	// style bits: 0x10 center x, 0x02 right, 0x20 center y, 0x08 bottom
	protected final void paddingAlign(View c, int style, int x, int y, int wantWidth, int wantHeight, int usableWidth, int usableHeight) {
		// x2 starts as the spare width. Centring halves it and gives the remainder to x1; for
		// example, usable 100 and want 61 give spare 39, x2 = 19, x1 = 20. Right alignment moves
		// all spare space to the left padding. The view is then laid out over the whole cell so
		// the padding positions its content.
		int x1=0, x2 = usableWidth - wantWidth, y1=0, y2 = usableHeight - wantHeight;
		
		if ((style & 0x10) != 0) {
			x2 >>= 1;
			x1 = usableWidth - wantWidth - x2;
		}
		else if ((style & 2) != 0) {
			x1 = x2;
			x2 = 0;
		}
		
		if ((style & 0x20) != 0) {
			y2 >>= 1;
			y1 = usableHeight - wantHeight - y2;
		}
		else if ((style & 8) != 0) {
			y1 = y2;
			y2 = 0;
		}
		
		c.setPadding(x1, y1, x2, y2);
		c.layout(x, y, x+usableWidth, y+usableHeight);
	}
	
	// for TextField or Canvas (fixed size)
	protected final void align(View c, int style, int x, int y, int wantWidth, int wantHeight, int usableWidth, int usableHeight) {
		// Only the origin moves, and only when there is spare space, so the view keeps its wanted
		// size. For example, usable 100, want 60 and centring add 20 to x. When the cell is
		// smaller than wanted, the view stays at x,y and extends past the cell.
		if (usableWidth > wantWidth) {
			if ((style & 0x10) != 0)
				x += (usableWidth - wantWidth) >> 1;      // usableWidth > wantWidth
			else if ((style & 2) != 0)
				x += usableWidth - wantWidth;
		}
			
		if (usableHeight > wantHeight) {
			if ((style & 0x20) != 0)
				y += (usableHeight - wantHeight) >> 1;      // usableHeight > wantHeight
			else if ((style & 8) != 0)
				y += usableHeight - wantHeight;
		}

		c.layout(x, y, x+wantWidth, y+wantHeight);
	}
	
	public void deleteAll() {
		// Both lists are cleared together so the index pairing with exStyles holds for later adds.
		removeAllViews();
		exStyles.clear();
	}
	
	// release heavy resources held by nested managers and canvases
	public void unloadAll() {
		int    n = getChildCount();
		View   v;
		
	    for (int i=0; i<n; i++) {
		    v = getChildAt(i);
		    
		    if (v instanceof BaseManager) {
		    	((BaseManager)v).unloadAll();
		    }
		    else if (v instanceof XCanvas) {
		    	((XCanvas)v).unload();
		    }
	    }
	}
	
	/**
	 * For a loop (loopCount >= 0), children are split into groups of k = n / loopCount, and each
	 * child's loop context is i / k. For example, 12 children with loopCount 3 give k = 4, so
	 * children 4-7 get context 1. loopCount 0, or fewer children than loops, puts every child in
	 * context 0. Nested managers are entered with the context of their own position. Other
	 * children reload only when their tag equals id.
	 */
	public void reloadAll(int id) {
		View   v;
		
		int n = getChildCount();
		boolean foreach = (loopCount >= 0);
		int k = 1;                // children per loop
		
		if (foreach) {
			k = (loopCount > 0) ? (n / loopCount) : n;
			if (k == 0) k = 1;
		}
		
	    for (int i=0; i<n; i++) {
		    v = getChildAt(i);
		    if (foreach) Xgui.setContext(i / k);
		    
		    if (v instanceof BaseManager) {
		    	((BaseManager)v).reloadAll(id);
		    }
		    else {
			    Integer ref = (Integer)v.getTag();
			    if (ref == null || ref.intValue() != id)
				    continue;          // * not a reload field
			    
			    XActivity xact = (XActivity)getContext();
			    xact.page.reload(v, id);
		    }
	    }
	}
	
	/**
	 * Searches depth first in child order and returns the first focusable view that is not a
	 * manager. It returns null when none is found.
	 */
	public View findFirstNavigatable() {		  // must test entire nested layout hierarchy
		View ans = null, v;		
		for (int i=0; i<getChildCount(); i++) {
			v = getChildAt(i);
			if (v instanceof BaseManager) {
				if ((ans = ((BaseManager)v).findFirstNavigatable()) != null)
					break;
			}
			else if (v.isFocusable()) {
		 		ans = v;
		 		break;
		 	}
		}
		
		return ans;
	}
	
	/**
	 * Hit rects are in this view's coordinates. The first child in index order that contains the
	 * point wins. XApp.tmpRect is a shared scratch rectangle.
	 */
	View findChildAt(int tx, int ty) {
		View v, ans = null;
		
		for (int i=0; i<getChildCount(); i++) {
			v = getChildAt(i);
			v.getHitRect(XApp.tmpRect);
			if (XApp.tmpRect.contains(tx, ty)) {
				ans = v;
				break;
			}
		}
		
		return ans;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch left of offx is moved right by offx, and one above offy is moved down by offy. A
		// touch past the right or bottom limit is pulled back exactly onto that limit. For
		// example, width 200, hmargin 10 and offx 4 give a limit of 193, so x = 197 gets dx = -4.
		// If no child is found at the shifted point, or no shift was needed, the normal handling
		// runs.
		int dx = 0;
		int dy = 0;
		
		int x = (int) event.getX();
		int y = (int) event.getY();
		
		if (x < offx)
			dx = offx;
		else if (x > (getWidth()-1 - (hmargin - offx)))
			dx = (getWidth()-1 - (hmargin - offx)) - x;
	
		if (y < offy)
			dy = offy;
		else if (y > (getHeight()-1 - (vmargin - offy)))
			dy = (getHeight()-1 - (vmargin - offy)) - y;
	
		if (dx != 0 || dy != 0) {
		    View hit = findChildAt(x + dx, y + dy);
			if (hit != null) {
				event.offsetLocation((float) dx, (float) dy);
				return hit.onTouchEvent(event);
			}
		}
		
		return super.onTouchEvent(event);
	}

	protected void onChildFocusChange(View v, boolean b) {
    }
	
	/**
	 * Returns false, so no key is taken as consumed by scrolling here.
	 */
	public boolean onKeyScroll(int keyCode) {
		return false;
	}
}
