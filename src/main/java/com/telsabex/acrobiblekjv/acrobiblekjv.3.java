package com.telsabex.acrobiblekjv;

import com.telsabex.xacute.X;
import com.telsabex.xacute.XApp;
import com.telsabex.xacute.XArrayListMixed;
import com.telsabex.xacute.XListInt;
import com.telsabex.xacute.XListMixed;
import com.telsabex.xacute.XListString;
import com.telsabex.xacute.XMixed;
import com.telsabex.xacute.Xstring;

public final class acrobiblekjv extends XApp {

	XListString readingsList ;
	
	XArrayListMixed wordTree ;
	/**
	 * A key's position in keymap1 or keymap2 is its code: 0-9 are digits, 10 is "*" and 11 is "#".
	 */
	XListMixed keymap1 ;
	XListMixed keymap2 ;
	XListInt firstChapterNo ;
	String programVersion ;

	// Maps typed prefixes to the book names they can complete to.
	private void init7(){
		// In every entry, the number given to the innermost XListMixed equals the count of names
		// chained before it. Keep the two in step when adding or removing a name.
		wordTree.set("ga",X.chain(XMixed.New("Galatians"),new XListMixed(1)));
		wordTree.set("es",X.chain(XMixed.New("Esther"),new XListMixed(1)));
		wordTree.set("phi",X.chain(XMixed.New("Philemon"),X.chain(XMixed.New("Philippians"),new XListMixed(2))));
		wordTree.set("lu",X.chain(XMixed.New("Luke"),new XListMixed(1)));
		wordTree.set("phile",X.chain(XMixed.New("Philemon"),new XListMixed(1)));
		wordTree.set("ne",X.chain(XMixed.New("Nehemiah"),new XListMixed(1)));
		wordTree.set("1 c",X.chain(XMixed.New("1 Chronicles"),X.chain(XMixed.New("1 Corinthians"),new XListMixed(2))));
		wordTree.set("ge",X.chain(XMixed.New("Genesis"),new XListMixed(1)));
		wordTree.set("ex",X.chain(XMixed.New("Exodus"),new XListMixed(1)));
		wordTree.set("phili",X.chain(XMixed.New("Philippians"),new XListMixed(1)));
		wordTree.set("ez",X.chain(XMixed.New("Ezekiel"),X.chain(XMixed.New("Ezra"),new XListMixed(2))));
		wordTree.set("jude",X.chain(XMixed.New("Jude"),new XListMixed(1)));
		wordTree.set("ha",X.chain(XMixed.New("Haggai"),X.chain(XMixed.New("Habakkuk"),new XListMixed(2))));
		wordTree.set("judg",X.chain(XMixed.New("Judges"),new XListMixed(1)));
		wordTree.set("zec",X.chain(XMixed.New("Zechariah"),new XListMixed(1)));
		wordTree.set("jud",X.chain(XMixed.New("Judges"),X.chain(XMixed.New("Jude"),new XListMixed(2))));
		wordTree.set("1 j",X.chain(XMixed.New("1 John"),new XListMixed(1)));
		wordTree.set("1 ch",X.chain(XMixed.New("1 Chronicles"),new XListMixed(1)));
		wordTree.set("1 k",X.chain(XMixed.New("1 Kings"),new XListMixed(1)));
		wordTree.set("ac",X.chain(XMixed.New("Acts"),new XListMixed(1)));
		wordTree.set("he",X.chain(XMixed.New("Hebrews"),new XListMixed(1)));
		wordTree.set("1 p",X.chain(XMixed.New("1 Peter"),new XListMixed(1)));
		wordTree.set("mal",X.chain(XMixed.New("Malachi"),new XListMixed(1)));
		wordTree.set("1 co",X.chain(XMixed.New("1 Corinthians"),new XListMixed(1)));
		wordTree.set("job",X.chain(XMixed.New("Job"),new XListMixed(1)));
		wordTree.set("nu",X.chain(XMixed.New("Numbers"),new XListMixed(1)));
		wordTree.set("1 s",X.chain(XMixed.New("1 Samuel"),new XListMixed(1)));
		wordTree.set("1 t",X.chain(XMixed.New("1 Timothy"),X.chain(XMixed.New("1 Thessalonians"),new XListMixed(2))));
		wordTree.set("2 c",X.chain(XMixed.New("2 Chronicles"),X.chain(XMixed.New("2 Corinthians"),new XListMixed(2))));
		wordTree.set("joe",X.chain(XMixed.New("Joel"),new XListMixed(1)));
		wordTree.set("am",X.chain(XMixed.New("Amos"),new XListMixed(1)));
		wordTree.set("zep",X.chain(XMixed.New("Zephaniah"),new XListMixed(1)));
		wordTree.set("ho",X.chain(XMixed.New("Hosea"),new XListMixed(1)));
		wordTree.set("mar",X.chain(XMixed.New("Mark"),new XListMixed(1)));
		wordTree.set("ph",X.chain(XMixed.New("Philemon"),X.chain(XMixed.New("Philippians"),new XListMixed(2))));
		wordTree.set("joh",X.chain(XMixed.New("John"),new XListMixed(1)));
		wordTree.set("mat",X.chain(XMixed.New("Matthew"),new XListMixed(1)));
		wordTree.set("ja",X.chain(XMixed.New("James"),new XListMixed(1)));
		wordTree.set("2 j",X.chain(XMixed.New("2 John"),new XListMixed(1)));
		wordTree.set("2 k",X.chain(XMixed.New("2 Kings"),new XListMixed(1)));
		wordTree.set("jon",X.chain(XMixed.New("Jonah"),new XListMixed(1)));
		wordTree.set("je",X.chain(XMixed.New("Jeremiah"),new XListMixed(1)));
		wordTree.set("a",X.chain(XMixed.New("Amos"),X.chain(XMixed.New("Acts"),new XListMixed(2))));
		wordTree.set("2 p",X.chain(XMixed.New("2 Peter"),new XListMixed(1)));
		wordTree.set("pr",X.chain(XMixed.New("Proverbs"),new XListMixed(1)));
		wordTree.set("c",X.chain(XMixed.New("Colossians"),new XListMixed(1)));
		wordTree.set("ps",X.chain(XMixed.New("Psalms"),new XListMixed(1)));
		wordTree.set("eze",X.chain(XMixed.New("Ezekiel"),new XListMixed(1)));
		wordTree.set("jos",X.chain(XMixed.New("Joshua"),new XListMixed(1)));
		wordTree.set("d",X.chain(XMixed.New("Daniel"),X.chain(XMixed.New("Deuteronomy"),new XListMixed(2))));
		wordTree.set("2 ch",X.chain(XMixed.New("2 Chronicles"),new XListMixed(1)));
		wordTree.set("1 th",X.chain(XMixed.New("1 Thessalonians"),new XListMixed(1)));
		wordTree.set("2 s",X.chain(XMixed.New("2 Samuel"),new XListMixed(1)));
		wordTree.set("e",X.chain(XMixed.New("Ezekiel"),X.chain(XMixed.New("Ecclesiastes"),X.chain(XMixed.New("Esther"),X.chain(XMixed.New("Ezra"),X.chain(XMixed.New("Exodus"),X.chain(XMixed.New("Ephesians"),new XListMixed(6))))))));
		wordTree.set("da",X.chain(XMixed.New("Daniel"),new XListMixed(1)));
		wordTree.set("1 ti",X.chain(XMixed.New("1 Timothy"),new XListMixed(1)));
		wordTree.set("2 t",X.chain(XMixed.New("2 Timothy"),X.chain(XMixed.New("2 Thessalonians"),new XListMixed(2))));
		wordTree.set("g",X.chain(XMixed.New("Genesis"),X.chain(XMixed.New("Galatians"),new XListMixed(2))));
		wordTree.set("re",X.chain(XMixed.New("Revelation"),new XListMixed(1)));
		wordTree.set("h",X.chain(XMixed.New("Haggai"),X.chain(XMixed.New("Habakkuk"),X.chain(XMixed.New("Hosea"),X.chain(XMixed.New("Hebrews"),new XListMixed(4))))));
		wordTree.set("i",X.chain(XMixed.New("Isaiah"),new XListMixed(1)));
		wordTree.set("jo",X.chain(XMixed.New("Jonah"),X.chain(XMixed.New("Joel"),X.chain(XMixed.New("Job"),X.chain(XMixed.New("Joshua"),X.chain(XMixed.New("John"),new XListMixed(5)))))));
		wordTree.set("de",X.chain(XMixed.New("Deuteronomy"),new XListMixed(1)));
		wordTree.set("j",X.chain(XMixed.New("Jonah"),X.chain(XMixed.New("Joel"),X.chain(XMixed.New("Jeremiah"),X.chain(XMixed.New("Job"),X.chain(XMixed.New("Judges"),X.chain(XMixed.New("Joshua"),X.chain(XMixed.New("Jude"),X.chain(XMixed.New("James"),X.chain(XMixed.New("John"),new XListMixed(9)))))))))));
		wordTree.set("2 co",X.chain(XMixed.New("2 Corinthians"),new XListMixed(1)));
		wordTree.set("l",X.chain(XMixed.New("Lamentations"),X.chain(XMixed.New("Leviticus"),X.chain(XMixed.New("Luke"),new XListMixed(3)))));
		wordTree.set("m",X.chain(XMixed.New("Malachi"),X.chain(XMixed.New("Micah"),X.chain(XMixed.New("Mark"),X.chain(XMixed.New("Matthew"),new XListMixed(4))))));
		wordTree.set("la",X.chain(XMixed.New("Lamentations"),new XListMixed(1)));
		wordTree.set("n",X.chain(XMixed.New("Nahum"),X.chain(XMixed.New("Nehemiah"),X.chain(XMixed.New("Numbers"),new XListMixed(3)))));
		wordTree.set("ze",X.chain(XMixed.New("Zechariah"),X.chain(XMixed.New("Zephaniah"),new XListMixed(2))));
		wordTree.set("o",X.chain(XMixed.New("Obadiah"),new XListMixed(1)));
		wordTree.set("ju",X.chain(XMixed.New("Judges"),X.chain(XMixed.New("Jude"),new XListMixed(2))));
		wordTree.set("p",X.chain(XMixed.New("Proverbs"),X.chain(XMixed.New("Psalms"),X.chain(XMixed.New("Philemon"),X.chain(XMixed.New("Philippians"),new XListMixed(4))))));
		wordTree.set("ec",X.chain(XMixed.New("Ecclesiastes"),new XListMixed(1)));
		wordTree.set("ezr",X.chain(XMixed.New("Ezra"),new XListMixed(1)));
		wordTree.set(X.rep(1),X.chain(XMixed.New("1 Chronicles"),X.chain(XMixed.New("1 Kings"),X.chain(XMixed.New("1 Samuel"),X.chain(XMixed.New("1 John"),X.chain(XMixed.New("1 Peter"),X.chain(XMixed.New("1 Timothy"),X.chain(XMixed.New("1 Thessalonians"),X.chain(XMixed.New("1 Corinthians"),X.chain(XMixed.New("1 Chronicles"),X.chain(XMixed.New("1 Kings"),X.chain(XMixed.New("1 Samuel"),X.chain(XMixed.New("1 John"),X.chain(XMixed.New("1 Peter"),X.chain(XMixed.New("1 Timothy"),X.chain(XMixed.New("1 Thessalonians"),X.chain(XMixed.New("1 Corinthians"),new XListMixed(16))))))))))))))))));
		wordTree.set("ro",X.chain(XMixed.New("Romans"),new XListMixed(1)));
		wordTree.set("le",X.chain(XMixed.New("Leviticus"),new XListMixed(1)));
		wordTree.set(X.rep(2),X.chain(XMixed.New("2 Chronicles"),X.chain(XMixed.New("2 Kings"),X.chain(XMixed.New("2 Samuel"),X.chain(XMixed.New("2 John"),X.chain(XMixed.New("2 Peter"),X.chain(XMixed.New("2 Timothy"),X.chain(XMixed.New("2 Thessalonians"),X.chain(XMixed.New("2 Corinthians"),X.chain(XMixed.New("2 Chronicles"),X.chain(XMixed.New("2 Kings"),X.chain(XMixed.New("2 Samuel"),X.chain(XMixed.New("2 John"),X.chain(XMixed.New("2 Peter"),X.chain(XMixed.New("2 Timothy"),X.chain(XMixed.New("2 Thessalonians"),X.chain(XMixed.New("2 Corinthians"),new XListMixed(16))))))))))))))))));
		wordTree.set("r",X.chain(XMixed.New("Ruth"),X.chain(XMixed.New("Revelation"),X.chain(XMixed.New("Romans"),new XListMixed(3)))));
		wordTree.set("hab",X.chain(XMixed.New("Habakkuk"),new XListMixed(1)));
		wordTree.set(X.rep(3),X.chain(XMixed.New("3 John"),new XListMixed(1)));
		wordTree.set("s",X.chain(XMixed.New("Song of Songs"),new XListMixed(1)));
		wordTree.set("t",X.chain(XMixed.New("Titus"),new XListMixed(1)));
		wordTree.set("phil",X.chain(XMixed.New("Philemon"),X.chain(XMixed.New("Philippians"),new XListMixed(2))));
		wordTree.set("ma",X.chain(XMixed.New("Malachi"),X.chain(XMixed.New("Mark"),X.chain(XMixed.New("Matthew"),new XListMixed(3)))));
		wordTree.set("ru",X.chain(XMixed.New("Ruth"),new XListMixed(1)));
		wordTree.set("hag",X.chain(XMixed.New("Haggai"),new XListMixed(1)));
		wordTree.set("z",X.chain(XMixed.New("Zechariah"),X.chain(XMixed.New("Zephaniah"),new XListMixed(2))));
		wordTree.set("ep",X.chain(XMixed.New("Ephesians"),new XListMixed(1)));
		wordTree.set("2 th",X.chain(XMixed.New("2 Thessalonians"),new XListMixed(1)));
		wordTree.set("mi",X.chain(XMixed.New("Micah"),new XListMixed(1)));
		wordTree.set("2 ti",X.chain(XMixed.New("2 Timothy"),new XListMixed(1)));
		wordTree.set("na",X.chain(XMixed.New("Nahum"),new XListMixed(1)));
		return;
	}
	
	private void init8(){
		return;
	}
	
	// Builds a rounded-rectangle path; coordinates are scaled by 256 and corners are cubic curves.
	XListMixed roundRect(int left,int top,int right,int bottom){
		int X1=left<<8;
		int Y1=top<<8;
		int X2=right<<8;
		int Y2=bottom<<8;
		return X.chain(XMixed.New("z"),X.chain(XMixed.New(Y2-1536),X.chain(XMixed.New(X1),X.chain(XMixed.New(Y2-848),X.chain(XMixed.New(X1),X.chain(XMixed.New(Y2),X.chain(XMixed.New(X1+848),X.chain(XMixed.New("C"),X.chain(XMixed.New(Y2),X.chain(XMixed.New(X1+1536),X.chain(XMixed.New("L"),X.chain(XMixed.New(Y2),X.chain(XMixed.New(X2-1536),X.chain(XMixed.New(Y2),X.chain(XMixed.New(X2-848),X.chain(XMixed.New(Y2-848),X.chain(XMixed.New(X2),X.chain(XMixed.New("C"),X.chain(XMixed.New(Y2-1536),X.chain(XMixed.New(X2),X.chain(XMixed.New("L"),X.chain(XMixed.New(Y1+1536),X.chain(XMixed.New(X2),X.chain(XMixed.New(Y1+848),X.chain(XMixed.New(X2),X.chain(XMixed.New(Y1),X.chain(XMixed.New(X2-848),X.chain(XMixed.New("C"),X.chain(XMixed.New(Y1),X.chain(XMixed.New(X2-1536),X.chain(XMixed.New("L"),X.chain(XMixed.New(Y1),X.chain(XMixed.New(X1+1536),X.chain(XMixed.New(Y1),X.chain(XMixed.New(X1+848),X.chain(XMixed.New(Y1+848),X.chain(XMixed.New(X1),X.chain(XMixed.New("C"),X.chain(XMixed.New(Y1+1536),X.chain(XMixed.New(X1),X.chain(XMixed.New("M"),new XListMixed(41))))))))))))))))))))))))))))))))))))))))));
	}
	
	/**
	 * firstChapterNo holds, per book, the whole-Bible index of that book's chapter 1, and
	 * chapterIn is 1-based. A book starting at 51 with chapter 3 gives 51 + 3 - 1 = 53.
	 */
	int chapterInBible(XMixed bookNo,XMixed chapterIn){
		int firstChapter = firstChapterNo.element(bookNo.asInt());
		int chapterInBible = chapterIn.asInt()+firstChapter-1;
		return chapterInBible;
	}
	
	/**
	 * keymap1 is searched first, so it wins when both maps hold the key. A key found in neither is
	 * returned unchanged.
	 */
	XMixed remapKey(String keyVal){
		XMixed newKey;
		int idx;
		idx = keymap1.search(keyVal);
		if(idx==10){newKey=XMixed.New("*");}
		else if(idx==11){newKey=XMixed.New("#");}
		else if(idx>=0){newKey=XMixed.New(idx);}
		else{
			idx = keymap2.search(keyVal);
			if(idx==10){newKey=XMixed.New("*");}
			else if(idx==11){newKey=XMixed.New("#");}
			else if(idx>=0){newKey=XMixed.New(idx);}
			else{newKey=XMixed.New(keyVal);}
		};
		return newKey;
	}
	
	/**
	 * Packs every part after the second into two decimal digits: "1.2.3" gives 1 and 2*100+3, so
	 * "1.203", and "1.2" stays "1.2". programVersion needs at least two dot-separated parts, and
	 * parts from the third on must parse as ints.
	 */
	String versionAsNumber(){
		String res;
		XListString vlist = new XListString();
		vlist = X.split(programVersion,".");
		String major = vlist.element(0);
		XMixed rest = XMixed.New(vlist.element(1));
		int i;
		i=2;while(i<vlist.size()){rest = XMixed.New(rest.asInt()*100+Integer.parseInt(vlist.element(i)));i++;}
		res = major+"."+rest.asString();
		return res;
	}
	
	/**
	 * Hashes the first byte of each character into a 16-bit code, so the result is always in
	 * 0..65535 and an empty string gives 0.
	 */
	int computeCode(String phoneUID){
		int totalCode;
		int post;
		int base;
		totalCode=0;
		int i=0;int max=Xstring.length(phoneUID);
		while(i<max){
			base = Xstring.index(phoneUID,XMixed.New(i)).getBytes()[0];
			// Shift binds tighter than ^, so this is (base << n) ^ totalCode, with n cycling 2, 3,
			// 4 by position. For "A" (65) at i=0 that is 260 ^ 0 = 260.
			post = base<<(i%3+2)^totalCode;
			// Continuing "A": 260 + 65*88 = 5980. The mask also keeps the code in range when a
			// byte is negative.
			totalCode = (post+base*88)&65535;
			i++;
		};
		return totalCode;
	}
	
	/**
	 * Keeps the list ascending without duplicates. If an equal element exists, the list is
	 * returned untouched. Otherwise top goes before the first larger element, or at the end; an
	 * empty list gets it at 0.
	 */
	XListMixed insertSorted(XListMixed inList,XMixed top){
		int max = inList.size();
		int i = 0;
		while(i<max){
			if(inList.element(i).equals(top)){return inList;}
			if(inList.element(i).asInt()>top.asInt()){break;}
			i++;
		};
		// Replacing the empty range i..i-1 inserts at position i.
		inList = inList.replace(i,XMixed.New(i-1),X.chain(top,new XListMixed(1)));
		return inList;
	}
	
	/**
	 * Returns the list as it is when an equal string exists. Otherwise top goes before the first
	 * element that Xstring.compare ranks higher.
	 */
	XListString insertSortedString(XListString inList,String top){
		int max = inList.size();
		int i = 0;
		while(i<max){
			String min = inList.element(i);
			if(min.compareTo(top)==0){return inList;}
			if(Xstring.compare(min,top)>0){break;}
			i++;
		};
		// The empty range i..i-1 makes this an insert at position i, as in insertSorted.
		inList = inList.replace(i,XMixed.New(i-1),X.chain(top,new XListString(1)));
		return inList;
	}
	
	/**
	 * Adds the elements in order to a fresh list, so adding or removing on the result leaves s1's
	 * length as it is.
	 */
	XListMixed copy_list(XListMixed s1){
		int i , max ;
		XMixed token  ;
		XListMixed res  ;
		new XListMixed();
		res = new XListMixed(0);
		i=0; max= s1.size();
		while (i<max){token=s1.element(i);res.addElement(token);i++;}
		return res;
	}
	
	/**
	 * res is s1 itself, so s1 is changed in place and also returned. Each string of s2 missing
	 * from res is appended in s2's order. res is searched again after every append, so repeats
	 * within s2 are added once.
	 */
	XListString set_union(XListString s1,XMixed s2){
		new XListString();
		XListString res = s1;
		{
			int i=0; int max=s2.asListString().size();
			while ( i<max ){
				{
					if ((res.search(s2.asListMixed().element(i).asString())<0)) {res.addElement(s2.asListMixed().element(i).asString());}
				}
				i++;
			}
		}
		return res;
	}
	
	/**
	 * chreq is the 0-based line to read and bookreq the line count. When chreq >= bookreq, the
	 * list is emptied without reading fd. A negative chreq reads nothing and leaves readingsList
	 * as it was. Always returns "".
	 */
	String setReadingsList(XMixed fd,XMixed chreq,XMixed bookreq){
		if(chreq.asInt()>=bookreq.asInt()){
			readingsList = new XListString(0);
		}
		else{
			if(chreq.asInt()>=0){
				// Skip the lines before the requested one.
				int i = 0;while(i<chreq.asInt()){
					X.gets(fd);
					i++;
				};
				// fd is now positioned at line chreq, which holds one comma-separated reading
				// list.
				readingsList = X.split(X.gets(fd),",");
				return "";
			};
		};
		return "";
	}

}
