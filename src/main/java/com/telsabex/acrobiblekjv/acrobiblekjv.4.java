package com.telsabex.acrobiblekjv;

import com.telsabex.xacute.X;
import com.telsabex.xacute.XApp;
import com.telsabex.xacute.XContinuation;
import com.telsabex.xacute.XListMixed;
import com.telsabex.xacute.XListString;
import com.telsabex.xacute.XMixed;
import com.telsabex.xacute.XTclException;
import com.telsabex.xacute.Xdialog;
import com.telsabex.xacute.Xos;
import com.telsabex.xacute.Xpdb;
import com.telsabex.xacute.Xstring;
import com.telsabex.xacute.Xurl;

public final class acrobiblekjv extends XApp
{
	String programDirName;	// Software sub-folder name
	String settingsName;	// Settings file name
	int networkConn;		// -1 to be set up, 1 BIS, 2 MDS, 3 Wi-Fi
	int httpRetrying;		// Don't give the user the option to enable WiFi for a second time
	XMixed networkInfo;		// Network interface is Mobile Data Service or Blackberry Internet Service?
	String newtorkInfo;

	XMixed lastSyncDate;
	XMixed fontNo;
	XMixed ibiblespace;
	XMixed lastVer;
 	XListString used;		// Versions selected
	XListString readingsList;
 	XListMixed readingPrefs;
	XMixed readingPlan;

	Namespaces.annotations annotations;
	String currentNotebook;
	XListMixed memorySettings;

	int versebarDelay;
	int versebarEnabled;
	int navStyle;
	int tabletHomeEnable;
	int fontLeading;
	int reverseText;
	int redLetter;			// Red letter option enabled flag
	int noteMarkers; 		// Display note markers flag (1 = yes, 0 = no)
	int inlineNotes;		// Display notes inline flag (1 = yes, 0 = no)
	int paragraphMode;		// Display paragraph marks mode
	int tagMarkers;			// Display tag markers flag (1 = yes, 0 = no)
	XMixed lastHighlightColor;	// Recently highlighted color

	XListString searchPath;		// Data file search path, main folder first then card folder
	String acropath;
	String cardacropath;
	String temppath;
	XListMixed bookmarks;
	String downloadsDbFilename;

	XMixed tagspaceObjectId;	// ID of the currently selected tag space
	int sharingTags;		// 1 = Sharing tagged versions

	// Saved state of httpRetry while a dialog is pending
	private static final class XProcContext_httpRetry extends XContinuation.Context
	{
		int _class;
	}

	// Saved state of processHttpError while a dialog is pending
	private static final class XProcContext_processHttpError extends XContinuation.Context
	{
		String msg;
	}

	int calcPlanGoal(XMixed startTime, String frequency)
	{
		int goal;
		XMixed nowMonth, nowYear;
		String startMonth, startYear;
		String startDay, nowDay;

		goal = 0;
		// A start time of 0 means no plan has started, and the goal stays 0.
		if (startTime.equals(0) == false)
		{
			if (frequency.compareTo("Daily") == 0)
			{
				// 86400 seconds is one day, so 3 days and 2 hours gives 3.
				goal = (X.clock_seconds() - startTime.asInt()) / 86400;
			}

			else if (frequency.compareTo("Weekly") == 0)
			{
				// 604800 seconds is 7 days.
				goal = (X.clock_seconds() - startTime.asInt()) / 604800;
			}

			else
			{
				startMonth = X.clock_format(startTime.asInt(), "-format", "%m");
				nowMonth = XMixed.New(X.clock_format(X.clock_seconds(), "-format", "%m"));
				startYear = X.clock_format(startTime.asInt(), "-format", "%Y");
				nowYear = XMixed.New(X.clock_format(X.clock_seconds(), "-format", "%Y"));

				startDay = X.clock_format(startTime.asInt(), "-format", "%d");
				nowDay = X.clock_format(X.clock_seconds(), "-format", "%d");

				// Within the start month itself no adjustment is made, and the goal is 0.
				if ((nowYear.equals(startYear) == false) || (nowMonth.equals(startMonth) == false))
				{
					// The current month only counts once its start day is reached
					if (Integer.parseInt(nowDay) < Integer.parseInt(startDay))
					{
						nowMonth = XMixed.New(nowMonth.asInt() - 1);
					}

					// Stepping back from month 1 wraps to month 12 of the previous year.
					if (nowMonth.equals(0))
					{
						nowYear = XMixed.New(nowYear.asInt() - 1);
						nowMonth = XMixed.New(12);
					}
				}

				// Example: start month 11, day 15; now month 2, day 10, one year later. The month
				// drops to 1, so the goal is (1-11) + 1*12 = 2.
				goal = (int) (nowMonth.asFloat() - Float.parseFloat(startMonth)) + ((int) (nowYear.asFloat() - Float.parseFloat(startYear)) * 12);
			}
		}

		return(goal);
	}

	void report(String msg, String returnpage, XContinuation cont) throws XContinuation
	{XContinuation.Context savectx=cont==null ? null : cont.popContext();
		int savestate=savectx==null ? 0 : savectx.state;
		int ran=0;

        try
		{
		  // Only a fresh call shows the dialog. ran is set to 1 whatever the condition, so a
		  // resumed call skips straight to navigation.
		  if(savestate<1)
		  Xdialog.std(this, "Error", msg, "o", "o");ran=1;
			if (Xstring.length(returnpage) > 0)
			{
				go_to(X.makeJavaId(returnpage));
			}

		}
		catch(XContinuation savecont)
		{XContinuation.Context newctx=new XContinuation.Context();
			
         savecont.pushContext(newctx, ran+1);
			throw savecont;
		}
	}

	String escapeURL(XMixed url)
	{
		int i, cont;
		String ret;

		ret = url.asString();
		cont = 1;

		// Each pass replaces only the first match of each character, so passes repeat until one
		// finds nothing. The inserted "%" and hex digits are never matched, so the loop ends. For
		// example, "a b&c" becomes "a%20b%26c".
		while (cont != 0)
		{
			cont = 0;

			i = ret.indexOf("$");
			if (i >= 0)
			{
				// The start and end indexes are the same, so exactly one character is replaced.
				ret = Xstring.replace(ret, XMixed.New(i),
					XMixed.New(i), "%24");
				cont = 1;
			}

			i = ret.indexOf("&");
			if (i >= 0)
			{
				ret = Xstring.replace(ret, XMixed.New(i),
					XMixed.New(i), "%26");
				cont = 1;
			}

			i = ret.indexOf(",");
			if (i >= 0)
			{
				ret = Xstring.replace(ret, XMixed.New(i),
					XMixed.New(i), "%2C");
				cont = 1;
			}

			i = ret.indexOf("/");
			if (i >= 0)
			{
				ret = Xstring.replace(ret, XMixed.New(i),
					XMixed.New(i), "%2F");
				cont = 1;
			}

			i = ret.indexOf(":");
			if (i >= 0)
			{
				ret = Xstring.replace(ret, XMixed.New(i),
					XMixed.New(i), "%3A");
				cont = 1;
			}

			i = ret.indexOf(";");
			if (i >= 0)
			{
				ret = Xstring.replace(ret, XMixed.New(i),
					XMixed.New(i), "%3B");
				cont = 1;
			}

			i = ret.indexOf("=");
			if (i >= 0)
			{
				ret = Xstring.replace(ret, XMixed.New(i),
					XMixed.New(i), "%3D");
				cont = 1;
			}

			i = ret.indexOf("?");
			if (i >= 0)
			{
				ret = Xstring.replace(ret, XMixed.New(i),
					XMixed.New(i), "%3F");
				cont = 1;
			}

			i = ret.indexOf("@");
			if (i >= 0)
			{
				ret = Xstring.replace(ret, XMixed.New(i),
					XMixed.New(i), "%40");
				cont = 1;
			}

			//Filter out + as it is interpreted as a space
			i = ret.indexOf("+");
			if (i >= 0)
			{
				ret = Xstring.replace(ret, XMixed.New(i),
					XMixed.New(i), "%2b");
				cont = 1;
			}

			//Filter out spaces too
			i = ret.indexOf(" ");
			if (i >= 0)
			{
				ret = Xstring.replace(ret, XMixed.New(i),
					XMixed.New(i), "%20");
				cont = 1;
			}
		}

		return(ret);
	}

	int scanhex(String data)
	{
		int res;

		// Parses base 16, so "ff" gives 255. Empty or non-hex text throws NumberFormatException.
		res=Integer.parseInt(data,16);
		return(res);
	}

	String httpPrepareConn(XContinuation _cont) throws XContinuation
	{XContinuation.Context _ctx=_cont==null ? null : _cont.popContext();
		int _state=_ctx==null ? 0 : _ctx.state;
		int ran=0;

        try
		{
		  if (_state<=0) 
		  httpRetrying=0;

		  // A resumed call (_state>0) must re-enter every branch so the saved dialog answer
		  // reaches the MDS/BIS choice.
		  if ((_state>0) || (Xos.name().compareTo("blackberry")==0))
		  {
		    if ((_state>0) || (networkConn<0))
		    {
		      if ((_state>0) || networkInfo.equals(""))
		      {
		        // Not known what network is used (MDS or BIS coverage), ask user
		        if ((_state<1 ? Xdialog.std(this,"Connection","Does this device connect to a corporate Blackberry server?","yn","n") : _cont.retcode)==0)
		        networkInfo=XMixed.New("MDS");
		        else
  		        networkInfo=XMixed.New("BIS");

   		        // The answer is saved so the question is asked only while networkInfo is empty.
   		        ran=1;saveConfig();
		      }
		      if (networkInfo.equals("MDS"))
		      networkConn=2;
		      else
		      networkConn=1;

   		      ran=1;Xurl.option("network",X.rep(networkConn));
		    }
		  }
		}
		catch(XContinuation _xc)
		{XContinuation.Context _newctx=new XContinuation.Context();
			_xc.pushContext(_newctx, ran+1);
			throw (_xc);
		}

		return("");
	}

	int httpRetry(XMixed errno, XContinuation _cont) throws XContinuation
	{XProcContext_httpRetry _ctx=_cont==null ? null : (XProcContext_httpRetry) _cont.popContext();
		int _state=_ctx==null ? 0 : _ctx.state;int _class=_ctx==null ? 0 : _ctx._class;
		int ran=0;

        try
		{
		  if (_state<=0)
		  {
		    if (errno.asInt()>=0)
		    return(0);
		    // Negative errno packs the error class in the high bits and the detail number in the
		    // low four bits. For example, -34 is 0x22, class 2, number 2.
		    _class=XMixed.New(0-errno.asInt()).asInt()>>4;
		  }

		  if ((_state<=0) && (_class!=2))
		  return(0);
		  if ((_state<=0) && (Xos.name().compareTo("blackberry")!=0))
		  return(0);
		  if ((_state<=0) && (httpRetrying!=0))
		  {
		    // After a failed Wi-Fi retry, networkConn is reset to -1 so httpPrepareConn sets up
		    // the network again.
		    networkConn=-1;
		    return(0);
		  }
		  if ((_state<=0) && networkInfo.equals("MDS"))
		  return(0);

		  // State 1 resumes with the answer to the network question. A return of 0 records MDS and
		  // gives up, because MDS users are never offered Wi-Fi.
		  if ((_state<=1) && ((_state>0) || networkInfo.equals("")))
		  {
		    // Not known what network is used (MDS or BIS coverage), ask user
		    if ((_state<1 ? Xdialog.std(this,"Connection","Does this device connect to a corporate Blackberry server?","yn","n") : _cont.retcode)==0)
		    {
		      ran=1;networkInfo=XMixed.New("MDS");saveConfig();
		      return(0);
		    }
		    ran=1;networkInfo=XMixed.New("BIS");saveConfig();
		  }

		  ran=1;
		  // State 2 resumes here with the Wi-Fi answer. Any nonzero reply declines, and the caller
		  // gets 0.
		  if ((_state<2 ? Xdialog.std(this,"Connection","Connection failed, do you want to try a Wi-Fi connection?","yn","n") : _cont.retcode)!=0)
		  return(0);

		  ran=2;networkConn=3;
		  Xurl.option("network",X.rep(3));
		  httpRetrying=1;
		  // Returning 1 tells the caller to repeat the request over Wi-Fi. httpRetrying makes the
		  // next failure reset networkConn instead of asking again.
		  return(1);
		}
		catch(XContinuation _xc)
		{XProcContext_httpRetry _newctx=new XProcContext_httpRetry();
			// _class is kept across the dialog because errno is not decoded again on resume.
			_newctx._class = _class;
			_xc.pushContext(_newctx, ran+1);
			throw (_xc);
		}
	}

	String httpErrorMsg(XMixed errno)
	{
		String msg;
  int errorClass;
  float no;

		msg="";
		if (errno.asInt()<0)
		{
		  XMixed mixed = XMixed.New(0-errno.asInt());
		  errorClass = mixed.asInt()>>4;
		  no = mixed.asInt()&0x000F;
		  if (errorClass==0)
		  msg="Failed to initialize network library.";
		  else if (errorClass==1)
		  {
		    if (no == 6 && Xos.name().compareTo("kindle") == 0)
		    {
		      msg = "This feature requires Wi-Fi connectivity.";
		    } else {
		      msg="Unable to initialize connection ("+X.rep(no)+").";
		    }
		  }
		  else if (errorClass==2)
		  {
		    if (no<3)
		    msg="Unable to connect to server ("+X.rep(no)+").";
		    else
		    msg="Unable to send request ("+X.rep(no)+").";
		  }
		  else if (errorClass==3)
		  {
		    if (no<3)
		    msg="Out of storage space.";
		    else
		    msg="Download incomplete ("+X.rep(no)+").";
		  }
		  else if (errorClass==4)
		  msg="Cancelled";
		}
		else if (errno.equals(404))
		{
		  msg="Page not found.";
		}
		else
		msg="Server error "+errno.asString();

		return(msg);
	}

	void processHttpError(String errno, String go_to, XContinuation _cont) throws XContinuation
	{XProcContext_processHttpError _ctx=_cont==null ? null : (XProcContext_processHttpError) _cont.popContext();
		// msg is restored from the saved context, so the error is not decoded a second time after
		// the dialog.
		int _state=_ctx==null ? 0 : _ctx.state;String msg=_ctx==null ? null : _ctx.msg;
		int ran=0;

        try
		{
          if (_state<=0)
          msg=httpErrorMsg(XMixed.New(errno));

          // "Cancelled" is matched as text from httpErrorMsg. It suppresses the dialog, so the two
          // strings must stay identical.
          if ((_state>0) || (msg.compareTo("Cancelled")!=0))
		  {
		    if (_state<1) 
		    Xdialog.std(this,"Error",msg,"o","o");
		  }
		  ran=1;
		  if (Xstring.length(go_to)>0)
		  go_to(X.makeJavaId(go_to));

		}
		catch(XContinuation _xc)
		{XProcContext_processHttpError _newctx=new XProcContext_processHttpError();
			_newctx.msg = msg;
			_xc.pushContext(_newctx, ran+1);
			throw (_xc);
		}

	}

	XListString readLines(String filename)
	{
		XMixed fd;
		XListString lines, tmp;
		String line;

		tmp = new XListString();
		lines = new XListString(0);
		fd = XMixed.New(0);
		
		try
		{
			// If opening fails, the message is kept via setError and an empty list is returned.
			fd = X.open(filename, "r");
			setError(null);
		}
		catch(XTclException err)
		{
			setError(err.getMessage());
		}

		if (getError() == null)
		{
			while (!X.eof(fd))
			{
				line = X.gets(fd);
				lines.addElement(line);
			}

			X.close(fd);
		}

		return(lines);
	}

	void initPaths()
	{
		String docpath, cardpath;

		cardacropath = "";
		if (Xos.name().compareTo("blackberry") == 0)
		{
			temppath = Xos.path("card/documents") + "/" + programDirName;
			if (!X.file_isdirectory(temppath))
			{
				X.file_mkdir(temppath);
			}
			// Search path entries have no trailing slash; acropath gets one only after this.
			searchPath = X.chain(temppath, new XListString(1));
			temppath += "/";
			acropath = temppath;
		}
		else if (Xos.name().compareTo("kindle") == 0)
		{
			acropath = programDirName;
			if (!X.file_isdirectory(acropath))
			{
				X.file_mkdir(acropath);
			}
			searchPath = X.chain(acropath, new XListString(1));
			acropath += "/";
			temppath = acropath;
		}
		else
		{
			docpath = Xos.path("documents");
			cardpath = Xos.path("card/documents");
			// With no documents folder, the card folder becomes the main folder. The card branch
			// below is then skipped because the paths match.
			if (Xstring.length(docpath) == 0)
			{
				docpath = cardpath;
			}
			acropath = docpath + "/" + programDirName;
			
			if (!X.file_isdirectory(acropath))
			{
				X.file_mkdir(acropath);
			}
			searchPath = X.chain(acropath, new XListString(1));
			acropath += "/";

			if (Xstring.length(cardpath) != 0
			&& cardpath.compareTo(docpath) != 0)
			{
				cardpath += "/" + programDirName;
				
				if (!X.file_isdirectory(cardpath))
				{
					X.file_mkdir(cardpath);
				}
				// The card folder is searched only if it exists after the attempt to create it.
				if (X.file_isdirectory(cardpath))
				{
					searchPath.addElement(cardpath);
					cardacropath = cardpath + "/";
				}
			}
			// Only BlackBerry and Kindle get a temp folder.
			temppath = "";
		}

		XMixed DB = Xpdb.open("downloads.db", "r");
		// If no downloads.db opens by bare name, the file is placed in the program folder.
		// Otherwise the existing bare name is kept.
		if (DB.equals(0))
		{
			downloadsDbFilename = acropath + "downloads.db";
		}
		else
		{
			Xpdb.close(DB);
			downloadsDbFilename = "downloads.db";
		}
	}

	int saveConfig()
	{
		XMixed fd;

		fd = XMixed.New(0);
		try
		{
			fd = X.open(acropath + settingsName + ".txt", "w");
			setError(null);
		}
		catch(XTclException err)
		{
			setError(err.getMessage());
		}

		if (getError() == null)
		{
			// The first line is the format number. After it, each line is a list whose element
			// positions are fixed, so a new value must go at the end of a list.
			X.puts(fd, X.rep(1));
			// The empty third element keeps the positions of the later values.
			X.puts(fd, X.chain(lastSyncDate.asString(), X.chain(fontNo.asString(), X.chain("", X.chain(ibiblespace.asString(), X.chain(lastVer.asString(), X.chain(used.asString(), new XListString(6))))))).asString());
			X.puts(fd, X.chain(readingsList.asString(), X.chain(readingPrefs.asString(), X.chain(readingPlan.asString(), new XListString(3)))).asString());
			X.puts(fd, annotations.fileName);
			X.puts(fd, currentNotebook);
			X.puts(fd, memorySettings.asString());
			X.puts(fd, X.chain(networkInfo.asString(), new XListString(1)).asString());
			X.puts(fd, X.chain(X.rep(versebarDelay), X.chain(X.rep(versebarEnabled), X.chain(X.rep(noteMarkers), X.chain(X.rep(inlineNotes), X.chain(X.rep(paragraphMode), X.chain(X.rep(redLetter), X.chain(X.rep(navStyle), new XListString(7)))))))).asString());
			X.puts(fd, X.chain(X.rep(tabletHomeEnable), X.chain(X.rep(fontLeading), X.chain(X.rep(reverseText), X.chain(lastHighlightColor.asString(), new XListString(4))))).asString());
			X.puts(fd, X.chain(X.rep(tagMarkers), new XListString(1)).asString());
			X.puts(fd, X.chain(tagspaceObjectId.asString(), X.chain(X.rep(sharingTags), new XListString(2))).asString());
			
			X.close(fd);
			// Returns 1 on success. If the file can't be opened, it returns 0 and leaves the
			// message in getError().
			return(1);
		}

		return(0);
	}
	
	void deleteAllBookmarks()
	{
		X.file_delete(acropath + "bookmarks.txt");
		bookmarks = new XListMixed(0);
	}
	
	int saveBookmarks()
	{
		XMixed fd;
		int i, n;
		
		fd = XMixed.New(0);
		try
		{
			// Opening with "w" truncates the file, so an empty list leaves an empty file. Each
			// bookmark takes one line.
			fd = X.open(acropath + "bookmarks.txt", "w");
			setError(null);
		}
		catch(XTclException err)
		{
			setError(err.getMessage());
		}

		if (getError() == null)
		{
			n = bookmarks.size();
			for (i = 0; i < n; i++)
			{
				X.puts(fd, bookmarks.element(i).asString());
			}
			X.close(fd);
			
			return(1);
		}
		else
		{
			return(0);
		}
	}
}
