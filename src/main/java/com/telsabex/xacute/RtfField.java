/*
 * Wraps one RtfView in a scrolling flick view and turns touches into link signals, double-clicks,
 * long presses or text selection. onTouchEvent keeps state across events: the down point and
 * scroll offset, the inTouch flag, a pending LongPressCallback (posted only when the HOLD_EVENTS
 * flag is set), and lastEvent, a copy of the previous tap used to detect a double tap. In
 * selection mode, moves extend the selection in content coordinates and scroll by one line near
 * the top or bottom edge. Tag, link and selection queries are delegated to the inner view's Rtf
 * content.
 */
package com.telsabex.xacute;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public final class RtfField extends ScrollFlickView {
    private RtfView rtfView;

    private boolean selecting;

    private final static int LONGPRESS_TIMEOUT  = ViewConfiguration.getLongPressTimeout();
    private final static int DOUBLE_TAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout();

    private float xDown, yDown;
    private float scrollDown;
    private boolean inTouch;
    /**
     * This is a copy obtained with MotionEvent.obtain, so it is recycled whenever it is replaced
     * or dropped.
     */
    private MotionEvent lastEvent;
    private LongPressCallback longPressCheck;
    /**
     * Bit HOLD_EVENTS enables long-press detection on ACTION_DOWN.
     */
    private int flags;
    public  final static int HOLD_EVENTS    = 0x01;
    
    
    public RtfField(String text, int fontsize, XPage page, int exStyle, int spaceAbove, int spaceBelow, int holdEvents) {
    	super(page);
    	this.flags = holdEvents;
    	
        setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setScrollBarStyle(SCROLLBARS_INSIDE_INSET);

    	rtfView = new RtfView(text, fontsize, page, exStyle, spaceAbove, spaceBelow);
        // The inner view fills the width and wraps its height. setFillViewport stretches it to the
        // viewport when the content is shorter.
        rtfView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.FILL_HORIZONTAL));
        this.addView(rtfView);
        this.setForegroundGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL);
        this.setFillViewport(true);
    }

    /**
     * This is the inner view's measured height, which BaseManager divides scroll offsets by to
     * save and restore scroll fractions.
     */
    public int getVirtualHeight() {
        return rtfView.getMeasuredHeight();
    }

    public void xBackground(int colour) {
        rtfView.xBackground(colour);
    }

    public void xForeground(int colour) {
        rtfView.xForeground(colour);
    }
    
    public void setWhiteOnBlack(boolean b) {
        rtfView.setWhiteOnBlack(b);
    }
    
    public boolean getWhiteOnBlack() {
    	return rtfView.getWhiteOnBlack();
    }
    
    public void setText(String stext) {
    	rtfView.setText(stext);
	}

    public void view(String target) {
        // The content reports a negative y when the tag is not found, and the view then stays
        // where it is.
        int tagY = rtfView.findTagY(target);
        if (tagY >= 0) scrollTo(0, tagY);
    }

    /**
     * Returns the tag the content finds from the point (0, current scroll), or an empty string
     * instead of null.
     */
    public String view_position() {
        String firstTag = "";
        firstTag = rtfView.firstTagFrom(0, getScrollY());
        if (firstTag == null)
            firstTag = "";

        return firstTag;
    }

    /**
     * Turning selection off clears any selection and redraws. Turning it on selects nothing until
     * a touch arrives. disableScroll follows selecting in both cases.
     */
    public void selectMode(boolean enable) {
        selecting = enable;

        if (!selecting) {
            rtfView.Content().clearSelect();
            rtfView.invalidate();
        }

        disableScroll = selecting;
    }

    /**
     * Starts a selection at x,y when enabling. Disabling through this overload does not clear an
     * existing selection.
     */
    public void selectMode(boolean enable, int x, int y) {
        selecting = enable;

        if (selecting) {
            rtfView.Content().touchSelect(true, x, y, true);
            rtfView.invalidate();
        }

        disableScroll = selecting;
    }

    public String selectionText() {
        return rtfView.Content().selectionText();
    }

    /**
     * Returns zero, one or two tags. The second is only looked up when the first exists.
     */
    public XListString selectionRange() {
        XListString tags = new XListString(2);
        String tag = rtfView.Content().selectionTag(0);

        if (tag != null) {
            tags.addElement(tag);

            tag = rtfView.Content().selectionTag(1);
            if (tag != null) tags.addElement(tag);
        }

        return tags;
    }

    /**
     * Makes a temporary selection at x,y to read its tags and then clears it, so any selection
     * already present is lost.
     */
    public XListString hitRange(int x, int y) {
        XListString ret;

        rtfView.Content().touchSelect(true, x, y, true);
        ret = selectionRange();
        rtfView.Content().clearSelect();

        return ret;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float diff;
        
    	switch (event.getAction()) {
            case android.view.MotionEvent.ACTION_DOWN:
                // The down point and the scroll offset at that moment are kept so that later
                // callbacks can report the press in content coordinates (scrollDown + yDown).
                xDown = event.getX();
                yDown = event.getY();
                scrollDown = getScrollY();
                inTouch = true;

                if (selecting) {
                    if (rtfView.Content().touchSelect(true, (int) xDown, (int) yDown + getScrollY(), true))
                        rtfView.invalidate();
                } else if ((flags & HOLD_EVENTS) != 0) {    // start long press detection
                    longPressCheck = new LongPressCallback();
                    postDelayed(longPressCheck, LONGPRESS_TIMEOUT);
                }

                break;
                
            // ... UP events up to 25 pixels from DOWN ?    
            case android.view.MotionEvent.ACTION_UP:
                // A tap is an UP within 25 pixels of the DOWN, measured as dx + dy; for example,
                // 10 across and 12 down gives 22, which counts. A link under the point takes
                // priority, then a double tap. Otherwise the tap is stored, and the early return
                // keeps the base class from seeing this UP. After a long press inTouch is already
                // false, so tap handling is skipped.
                if (!selecting && inTouch) {
                    final float dx = Math.abs(event.getX()-xDown);
                    final float dy = Math.abs(event.getY()-yDown);
                    inTouch = false;

                    if (longPressCheck != null) {// give up either way
                        removeCallbacks(longPressCheck);
                        longPressCheck = null;
                    }

                    if (dx+dy < 25) {
                        // click on active url ?
                        String myLink = rtfView.linkTest((int)event.getX(), (int)event.getY()+getScrollY());
                        if (myLink != null) {
                            XApp.self.getActive().xsignal("rtfurl", myLink);
                            return true;
                        }
                        else if (isDoubleTap(event)) {
                            XPage page = XApp.self.getActive();
                            Xgui.penX = (int) xDown;
                            Xgui.penY = (int) (scrollDown + yDown);
                            page.xdoubleclick(this);

                            lastEvent.recycle();
                            lastEvent = null;
                            return true;
                        } else {
                            // keep this tap to test for a following double tap
                            if (lastEvent != null) lastEvent.recycle();
                            lastEvent = MotionEvent.obtain(event);
                            return true;
                        }
                    } else if (lastEvent != null) {
                        lastEvent.recycle();
                        lastEvent = null;
                    }
                }
                // fall through

            case MotionEvent.ACTION_CANCEL:
                inTouch = false;

                if (lastEvent != null) {
                    lastEvent.recycle();
                    lastEvent = null;
                }

                if (longPressCheck != null) {
                    removeCallbacks(longPressCheck);
                    longPressCheck = null;
                }

                break;

            // In selection mode, the bands that trigger auto-scroll are two lines tall. For
            // example, line height 20 and view height 400 scroll up below y 40 and down above y
            // 360. Scrolling up is capped at the current scroll, so with scrollY 12 it moves by
            // -12 and never goes past the top.
            case MotionEvent.ACTION_MOVE:            
                if (selecting) {
                    int lineHeight = (int) Math.ceil(XApp.defaultPaint.getFontSpacing());

                    int yunder = lineHeight * 2;
                    int yover  = getHeight() - (lineHeight * 2);

                    // content coordinates include the vertical scroll
                    if (rtfView.Content().touchSelect(false, (int)event.getX(), (int)event.getY()+getScrollY(), true)) {
                        rtfView.invalidate();
                    }

                    if ((int)event.getY() < yunder) {        // scroll up
                        int dy = lineHeight;
                        if (dy > getScrollY()) dy = getScrollY();
                        scrollBy(0,-dy);
                    } else if ((int)event.getY() > yover) {  // scroll down
                        scrollBy(0, lineHeight);
                    }

                    // Skipping super here keeps the base class from also scrolling while a
                    // selection is being dragged.
                    break;    // no fall through
                } else if (longPressCheck != null) {
                    // Outside selection, moving more than 25 pixels from the down point cancels a
                    // pending long press.
                    diff = Math.abs(event.getX() - xDown) + Math.abs(event.getY() - yDown);
                    if (diff > 25)  {
                        removeCallbacks(longPressCheck);
                        longPressCheck = null;
                    }
                }
        }

        // Reached by DOWN, CANCEL, non-selecting MOVE and UP events that were not taps. The event
        // is always reported as consumed.
        super.onTouchEvent(event);
        return true;
    }

    private boolean isDoubleTap(MotionEvent event){
        // The interval is measured between the two UP events and may equal the system double-tap
        // timeout.
        boolean isDT = lastEvent != null && event.getEventTime()-lastEvent.getEventTime() <= DOUBLE_TAP_TIMEOUT;
        return isDT;
    }

    private class LongPressCallback implements Runnable {
        public void run() {
            // The callback runs only while the same touch is still down and it is still the
            // current callback, so one left over from an earlier press does nothing. Clearing
            // inTouch makes the following UP skip tap handling.
            if (inTouch && longPressCheck == this) {
                XPage page = XApp.self.getActive();
                Xgui.penX = (int) xDown;
                Xgui.penY = (int) (scrollDown + yDown);
                inTouch = false;
                page.xlongpress(RtfField.this);
            }
        }
    }

}
