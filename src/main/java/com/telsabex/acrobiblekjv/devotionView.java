/*
 * Shows one devotion as rich text under a title row, with a preview layer that opens over it when
 * a link in the text is tapped. On first entry, load renders the devotion entry once into formated
 * and resets the preview; reload later pushes formated and the preview label and text back into
 * the fields tagged richctl, prelbl and pretext. Link taps and the clr key arrive through xsignal,
 * which opens or closes the preview, while the Hide, Copy and Bible buttons act on the same
 * preview object. A font change sets fontChange so that the config is saved on stop or leave.
 */
package com.telsabex.acrobiblekjv;

import android.view.View;

import com.telsabex.xacute.BaseManager;
import com.telsabex.xacute.ColumnManager;
import com.telsabex.xacute.LayerManager;
import com.telsabex.xacute.MessageField;
import com.telsabex.xacute.PageManager;
import com.telsabex.xacute.RowManager;
import com.telsabex.xacute.RtfField;
import com.telsabex.xacute.SpaceField;
import com.telsabex.xacute.X;
import com.telsabex.xacute.XApp;
import com.telsabex.xacute.XButtonField;
import com.telsabex.xacute.XContinuation;
import com.telsabex.xacute.XLayer;
import com.telsabex.xacute.XListString;
import com.telsabex.xacute.XMixed;
import com.telsabex.xacute.XPage;
import com.telsabex.xacute.Xgui;

import java.util.Vector;

public final class devotionView extends XPage {


	public devotionView() {
		xpagename="devotion-view";
	}
	acrobiblekjv _g;
	XExt extension;
	/**
	 * Rendered devotion text, built only when load runs with init true and reused by every later
	 * load and by reload of field 4.
	 */
	String formated;
	/**
	 * Nonzero once a text-option signal has changed the font; it is reset only on init and checked
	 * by the stop signal and by leave to decide whether to save the config.
	 */
	int fontChange;


	public BaseManager load(XApp g,boolean init) {
		_g=(acrobiblekjv)g;
		extension = _g._ext;

		BaseManager appLayout;
		View f;
		Vector appStack = new Vector();
		BaseManager appTmp;
		xBackground(0xff000000);

		_layers = new LayerManager(this,0);
		appLayout = new PageManager(this,0);
		_layers.add( appLayout );
		/* init page */
		if(init) {
			// Status 1 is set here and set back to 0 in xenter, so the rendering below happens
			// between the two calls.
			Xgui.status(_g,1);


			formated=_g.wiki.rtf(extension.get_wiki(_g.devotionEntry,XMixed.New(1)),0,0,98);
			_g.preview.init();
			fontChange=0;
			_g.pagestate=xpagename;
			// The same chain is passed to releaseInput in leave, so the two must be kept in step.
			bindInput(X.chain("aa", X.chain("clr",new XListString(2))));
		}
		/* draw container */
		appStack.insertElementAt(appLayout, 0);

		/* title row */
		appTmp  = new RowManager(this,65544,0,0,798915);
		appTmp.makeBackground(-1, 0, 0);
		((BaseManager)appStack.firstElement()).add(this,appTmp,65648,1);
		f = new MessageField(_g.devotionTitle.asString(),1,this,1,0,0);
		appTmp.add(this,f,33,2);
		((MessageField)	f).xForeground(0xff000000);

		/* devotion text */
		appTmp  = new ColumnManager(this,196616,0,0,798915);
		appTmp.makeBackground(-1, 0, 0);
		((BaseManager)appStack.firstElement()).add(this,appTmp,196848,3);
		f = new RtfField(formated,0,this,458752,0,0,0);
		appTmp.add(this,f,458977,4);
		tag(4,"richctl");

		/* preview layer */
		XLayer layout  = new XLayer((BaseManager)appStack.firstElement(),0xfffff4d9,10,12,this,65544,0,0,0);
		_layers.addLayer(layout,65880,5);
		f = new MessageField(_g.preview.lbl,0,this,1,0,0);
		layout.add(this,f,33,6);
		tag(6,"prelbl");

		f = new RtfField(_g.preview.text.asString(),0,this,458752,0,0,0);
		layout.add(this,f,458992,7);
		((RtfField)f).xBackground(0xfffff4d9);

		tag(7,"pretext");
		// Pushing the layer makes it the stack top, so the button row below is added inside the
		// preview layer rather than the page.
		appStack.insertElementAt(layout, 0);

		/* preview buttons */
		appTmp  = new RowManager(this,8,0,0,0);
		((BaseManager)appStack.firstElement()).add(this,appTmp,34,8);

		f = new XButtonField("Hide",this,8);
		appTmp.add(this,  f,48,9);

		appTmp.add(this,new SpaceField(this,8,1,0),48,10);
		f = new XButtonField("Copy",this,8);
		appTmp.add(this,  f,48,11);

		appTmp.add(this,new SpaceField(this,8,1,0),48,12);
		f = new XButtonField("Bible",this,8);
		appTmp.add(this,  f,48,13);

		// Pops the layer, leaving the PageManager on top; that manager is what load returns.
		appStack.removeElementAt(0);
		appLayout = (BaseManager)appStack.firstElement();
		appStack.removeElementAt(0);
		tag(5,"preview");

		return appLayout;
	 }
	public void trace(String param) {
		if (!loaded) return;
	}


	public void reload(View item, int id) {
		if (!loaded) return;
		MessageField msg;
		// Ids match the tag calls in load: 4 is richctl, 6 is prelbl and 7 is pretext; any other
		// id is left alone.
		switch(id) {
		 case 4:
			 ((RtfField)item).setText(formated);
			 return;
		 case 6:
			 msg=((MessageField)item);
			 msg.setText(_g.preview.lbl);
			 return;
		 case 7:
			 ((RtfField)item).setText(_g.preview.text.asString());
			 return;
		}
	}

	protected boolean click(View item,int id,XContinuation c) throws XContinuation {
		boolean handled=false;
		XContinuation.Context $_CTX;
		$_CTX=((c==null) ? null: c.popContext());
		int state=($_CTX!=null) ? $_CTX.state:0;

		switch(id) {

		 // Ids 9, 11 and 13 are the Hide, Copy and Bible buttons; the spacers 10 and 12 fall
		 // through as unhandled.
		 case 9:
			 _g.preview.close();
			 Xgui.show(_g,XMixed.New("preview"),0);
			 handled=true;
			 break;
		 case 11:
			 _g.preview.copy();
			 handled=true;
			 break;
		 case 13:
			 _g.preview.jump();
			 handled=true;
			 break;
		}

		return handled;
	}
	protected boolean longpress(View item,int id,XContinuation c) throws XContinuation {
		return false;
	}
	protected boolean doubleclick(View item,int id,XContinuation c) throws XContinuation {
		return false;
	}
	public void click() {

	}

	public void leave (View item, int id) {
	}


	protected void xsignal(String name,String value,XContinuation c) throws XContinuation {
		XContinuation.Context $_CTX;
		$_CTX=((c==null) ? null: c.popContext());
		int state=($_CTX!=null) ? $_CTX.state:0;
		_g.osSignalName=name;
		_g.osSignalValue=value;

		if(_g.osSignalName.compareTo("rtfurl") == 0) {
				// A tapped link opens the preview with the signal value, and Xgui.show is called
				// with 1 only when open returns nonzero.
				if(_g.preview.open(_g.osSignalValue)  != 0 ) {
					Xgui.show(_g,XMixed.New("preview"),1);
				}
		}
		else if(_g.osSignalValue.compareTo("clr") == 0) {

				// The clr key first closes the preview; when close returns zero, the page returns
				// to the previous one instead.
				if(_g.preview.close() != 0) {
					Xgui.show(_g,XMixed.New("preview"),0);
				}
				else {
					_g.page_return();
				}


		}
		else if (_g.osSignalName.compareTo("text-option") == 0) {
			// Stores the new font and leading, marks fontChange and reloads the field tagged
			// richctl, which is id 4 and so gets formated again.
			_g.fontNo    = XMixed.New ( Xgui.font_get ( _g ) );
			_g.fontLeading = Xgui.font_leading ( _g );
			fontChange=1;
			Xgui.reload ( _g, "richctl" );
		}
		else if(_g.osSignalName.compareTo("stop") == 0) {
			// On stop, saves the config only after a font change, then records the vertical scroll
			// of the rich text in theScroll.
			if(fontChange != 0) {
				_g.saveConfig();
			}
			_g.theScroll=XMixed.New(Xgui.get_yscroll(_g,"richctl"));
		}


	}

	protected void xidle(XContinuation c) throws XContinuation {
		XContinuation.Context $_CTX;
		$_CTX=((c==null) ? null: c.popContext());
		int state=($_CTX!=null) ? $_CTX.state:0;

	}
	public void leave() {
		// Saves the config if the font changed, cleans up the preview, and releases the same chain
		// that load bound.
		if(fontChange!=0) {
			_g.saveConfig();
		}
		_g.preview.cleanup();
		releaseInput(X.chain("aa", X.chain("clr",new XListString(2))));
	}
	protected void xenter(XContinuation c) throws XContinuation {
		XContinuation.Context $_CTX;
		$_CTX=((c==null) ? null: c.popContext());
		int state=($_CTX!=null) ? $_CTX.state:0;
		// Clears the status that was set to 1 in the init branch of load.
		Xgui.status(_g,0);
	}
}
