/*
 * Builds and drives the daily Bible reading page. On first load it picks a plan file, writing a
 * default one if none is found, and reads the file's title, comment and reading count. From the
 * three-element app.readingPrefs list (start time, progress count, frequency) it derives the next
 * readings and the progress and goal percentages. load lays out rows, columns, canvases, buttons
 * and links. click sends each tagged control to read, skip, previous, reset, plan selection or
 * devotion opening. Methods that change readingPrefs save it with saveConfig and reopen the page
 * with go_to("plans"), and leave writes back a changed frequency.
 */
package com.telsabex.acrobiblekjv;

import android.view.View;

import com.telsabex.xacute.BaseManager;
import com.telsabex.xacute.ColumnManager;
import com.telsabex.xacute.MessageField;
import com.telsabex.xacute.PageManager;
import com.telsabex.xacute.RowManager;
import com.telsabex.xacute.RtfView;
import com.telsabex.xacute.SpaceField;
import com.telsabex.xacute.X;
import com.telsabex.xacute.XApp;
import com.telsabex.xacute.XButtonField;
import com.telsabex.xacute.XCanvas;
import com.telsabex.xacute.XContinuation;
import com.telsabex.xacute.XLabelField;
import com.telsabex.xacute.XListInt;
import com.telsabex.xacute.XListListMixed;
import com.telsabex.xacute.XListMixed;
import com.telsabex.xacute.XListString;
import com.telsabex.xacute.XMenu;
import com.telsabex.xacute.XMixed;
import com.telsabex.xacute.XPage;
import com.telsabex.xacute.XTclException;
import com.telsabex.xacute.Xdialog;
import com.telsabex.xacute.Xgui;
import com.telsabex.xacute.Xstring;

import java.util.Vector;

/**
 * XPage subclass whose fields are filled once in load's firstTime branch and then read by the
 * paint methods, click handlers and leave.
 */
final public class plans extends XPage {

	public           plans() {
		// The page name "plans" is the one used with go_to and bibleReturn elsewhere in this
		// class.
		xpagename = "plans";
	 }

	 /**
	  * The file layout written here is title line, comment line, reading count, then one line per
	  * day, which is the order in which load reads the first three lines back with gets.
	  */
	 String writeMcheynePlan(String filename) {
		/*
		Writes the M'Cheyne One Year reading plan to the given file. Open errors are recorded with setError; always returns an empty string.
		*/
		XMixed f = XMixed.New(0);
		// f starts as an empty value so it is defined even when open throws.
		try {
			f = X.open(filename, "w");
			// The error slot is cleared on success because the getError test below decides whether
			// to write, and a stale error would skip the whole plan.
			app.setError(null);
		} catch (XTclException xTclException) {
			app.setError(xTclException.getMessage());
		}
		if (app.getError() == null) {
			X.puts(f, "M'Cheyne One Year");
			X.puts(f, "The whole Bible with Psalms and the New Testament twice.");
			// This count becomes numReadings in load, where it bounds progress and divides the
			// percentages, so it must equal the number of day lines that follow.
			X.puts(f, "365");
			// Each line is one day: comma-separated references as book abbreviation and chapter,
			// optionally narrowed to verses such as Lk 1:1-38.
			X.puts(f, "Ge 1,Mt 1,Ezr 1,Ac 1");
			X.puts(f, "Ge 2,Mt 2,Ezr 2,Ac 2");
			X.puts(f, "Ge 3,Mt 3,Ezr 3,Ac 3");
			X.puts(f, "Ge 4,Mt 4,Ezr 4,Ac 4");
			X.puts(f, "Ge 5,Mt 5,Ezr 5,Ac 5");
			X.puts(f, "Ge 6,Mt 6,Ezr 6,Ac 6");
			X.puts(f, "Ge 7,Mt 7,Ezr 7,Ac 7");
			X.puts(f, "Ge 8,Mt 8,Ezr 8,Ac 8");
			X.puts(f, "Ge 9,Ge 10,Mt 9,Ezr 9,Ac 9");
			X.puts(f, "Ge 11,Mt 10,Ezr 10,Ac 10");
			X.puts(f, "Ge 12,Mt 11,Ne 1,Ac 11");
			X.puts(f, "Ge 13,Mt 12,Ne 2,Ac 12");
			X.puts(f, "Ge 14,Mt 13,Ne 3,Ac 13");
			X.puts(f, "Ge 15,Mt 14,Ne 4,Ac 14");
			X.puts(f, "Ge 16,Mt 15,Ne 5,Ac 15");
			X.puts(f, "Ge 17,Mt 16,Ne 6,Ac 16");
			X.puts(f, "Ge 18,Mt 17,Ne 7,Ac 17");
			X.puts(f, "Ge 19,Mt 18,Ne 8,Ac 18");
			X.puts(f, "Ge 20,Mt 19,Ne 9,Ac 19");
			X.puts(f, "Ge 21,Mt 20,Ne 10,Ac 20");
			X.puts(f, "Ge 22,Mt 21,Ne 11,Ac 21");
			X.puts(f, "Ge 23,Mt 22,Ne 12,Ac 22");
			X.puts(f, "Ge 24,Mt 23,Ne 13,Ac 23");
			X.puts(f, "Ge 25,Mt 24,Est 1,Ac 24");
			X.puts(f, "Ge 26,Mt 25,Est 2,Ac 25");
			X.puts(f, "Ge 27,Mt 26,Est 3,Ac 26");
			X.puts(f, "Ge 28,Mt 27,Est 4,Ac 27");
			X.puts(f, "Ge 29,Mt 28,Est 5,Ac 28");
			X.puts(f, "Ge 30,Mk 1,Est 6,Ro 1");
			X.puts(f, "Ge 31,Mk 2,Est 7,Ro 2");
			X.puts(f, "Ge 32,Mk 3,Est 8,Ro 3");
			X.puts(f, "Ge 33,Mk 4,Est 9,Est 10,Ro 4");
			X.puts(f, "Ge 34,Mk 5,Job 1,Ro 5");
			X.puts(f, "Ge 35,Ge 36,Mk 6,Job 2,Ro 6");
			X.puts(f, "Ge 37,Mk 7,Job 3,Ro 7");
			X.puts(f, "Ge 38,Mk 8,Job 4,Ro 8");
			X.puts(f, "Ge 39,Mk 9,Job 5,Ro 9");
			X.puts(f, "Ge 40,Mk 10,Job 6,Ro 10");
			X.puts(f, "Ge 41,Mk 11,Job 7,Ro 11");
			X.puts(f, "Ge 42,Mk 12,Job 8,Ro 12");
			X.puts(f, "Ge 43,Mk 13,Job 9,Ro 13");
			X.puts(f, "Ge 44,Mk 14,Job 10,Ro 14");
			X.puts(f, "Ge 45,Mk 15,Job 11,Ro 15");
			X.puts(f, "Ge 46,Mk 16,Job 12,Ro 16");
			X.puts(f, "Ge 47,Lk 1:1-38,Job 13,1Co 1");
			X.puts(f, "Ge 48,Lk 1:39-80,Job 14,1Co 2");
			X.puts(f, "Ge 49,Lk 2,Job 15,1Co 3");
			X.puts(f, "Ge 50,Lk 3,Job 16,Job 17,1Co 4");
			X.puts(f, "Ex 1,Lk 4,Job 18,1Co 5");
			X.puts(f, "Ex 2,Lk 5,Job 19,1Co 6");
			X.puts(f, "Ex 3,Lk 6,Job 20,1Co 7");
			X.puts(f, "Ex 4,Lk 7,Job 21,1Co 8");
			X.puts(f, "Ex 5,Lk 8,Job 22,1Co 9");
			X.puts(f, "Ex 6,Lk 9,Job 23,1Co 10");
			X.puts(f, "Ex 7,Lk 10,Job 24,1Co 11");
			X.puts(f, "Ex 8,Lk 11,Job 25,Job 26,1Co 12");
			X.puts(f, "Ex 9,Lk 12,Job 27,1Co 13");
			X.puts(f, "Ex 10,Lk 13,Job 28,1Co 14");
			X.puts(f, "Ex 11,Ex 12:1-21,Lk 14,Job 29,1Co 15");
			X.puts(f, "Ex 12:22-51,Lk 15,Job 30,1Co 16");
			X.puts(f, "Ex 13,Lk 16,Job 31,2Co 1");
			X.puts(f, "Ex 14,Lk 17,Job 32,2Co 2");
			X.puts(f, "Ex 15,Lk 18,Job 33,2Co 3");
			X.puts(f, "Ex 16,Lk 19,Job 34,2Co 4");
			X.puts(f, "Ex 17,Lk 20,Job 35,2Co 5");
			X.puts(f, "Ex 18,Lk 21,Job 36,2Co 6");
			X.puts(f, "Ex 19,Lk 22,Job 37,2Co 7");
			X.puts(f, "Ex 20,Lk 23,Job 38,2Co 8");
			X.puts(f, "Ex 21,Lk 24,Job 39,2Co 9");
			X.puts(f, "Ex 22,Jn 1,Job 40,2Co 10");
			X.puts(f, "Ex 23,Jn 2,Job 41,2Co 11");
			X.puts(f, "Ex 24,Jn 3,Job 42,2Co 12");
			X.puts(f, "Ex 25,Jn 4,Pr 1,2Co 13");
			X.puts(f, "Ex 26,Jn 5,Pr 2,Gal 1");
			X.puts(f, "Ex 27,Jn 6,Pr 3,Gal 2");
			X.puts(f, "Ex 28,Jn 7,Pr 4,Gal 3");
			X.puts(f, "Ex 29,Jn 8,Pr 5,Gal 4");
			X.puts(f, "Ex 30,Jn 9,Pr 6,Gal 5");
			X.puts(f, "Ex 31,Jn 10,Pr 7,Gal 6");
			X.puts(f, "Ex 32,Jn 11,Pr 8,Eph 1");
			X.puts(f, "Ex 33,Jn 12,Pr 9,Eph 2");
			X.puts(f, "Ex 34,Jn 13,Pr 10,Eph 3");
			X.puts(f, "Ex 35,Jn 14,Pr 11,Eph 4");
			X.puts(f, "Ex 36,Jn 15,Pr 12,Eph 5");
			X.puts(f, "Ex 37,Jn 16,Pr 13,Eph 6");
			X.puts(f, "Ex 38,Jn 17,Pr 14,Php 1");
			X.puts(f, "Ex 39,Jn 18,Pr 15,Php 2");
			X.puts(f, "Ex 40,Jn 19,Pr 16,Php 3");
			X.puts(f, "Lev 1,Jn 20,Pr 17,Php 4");
			X.puts(f, "Lev 2,Lev 3,Jn 21,Pr 18,Col 1");
			X.puts(f, "Lev 4,Ps 1,Ps 2,Pr 19,Col 2");
			X.puts(f, "Lev 5,Ps 3,Ps 4,Pr 20,Col 3");
			X.puts(f, "Lev 6,Ps 5,Ps 6,Pr 21,Col 4");
			X.puts(f, "Lev 7,Ps 7,Ps 8,Pr 22,1Th 1");
			X.puts(f, "Lev 8,Ps 9,Pr 23,1Th 2");
			X.puts(f, "Lev 9,Ps 10,Pr 24,1Th 3");
			X.puts(f, "Lev 10,Ps 11,Ps 12,Pr 25,1Th 4");
			X.puts(f, "Lev 11,Lev 12,Ps 13,Ps 14,Pr 26,1Th 5");
			X.puts(f, "Lev 13,Ps 15,Ps 16,Pr 27,2Th 1");
			X.puts(f, "Lev 14,Ps 17,Pr 28,2Th 2");
			X.puts(f, "Lev 15,Ps 18,Pr 29,2Th 3");
			X.puts(f, "Lev 16,Ps 19,Pr 30,1Ti 1");
			X.puts(f, "Lev 17,Ps 20,Ps 21,Pr 31,1Ti 2");
			X.puts(f, "Lev 18,Ps 22,Ecc 1,1Ti 3");
			X.puts(f, "Lev 19,Ps 23,Ps 24,Ecc 2,1Ti 4");
			X.puts(f, "Lev 20,Ps 25,Ecc 3,1Ti 5");
			X.puts(f, "Lev 21,Ps 26,Ps 27,Ecc 4,1Ti 6");
			X.puts(f, "Lev 22,Ps 28,Ps 29,Ecc 5,2Ti 1");
			X.puts(f, "Lev 23,Ps 30,Ecc 6,2Ti 2");
			X.puts(f, "Lev 24,Ps 31,Ecc 7,2Ti 3");
			X.puts(f, "Lev 25,Ps 32,Ecc 8,2Ti 4");
			X.puts(f, "Lev 26,Ps 33,Ecc 9,Tit 1");
			X.puts(f, "Lev 27,Ps 34,Ecc 10,Tit 2");
			X.puts(f, "Nu 1,Ps 35,Ecc 11,Tit 3");
			X.puts(f, "Nu 2,Ps 36,Ecc 12,Phm 1");
			X.puts(f, "Nu 3,Ps 37,SS 1,Heb 1");
			X.puts(f, "Nu 4,Ps 38,SS 2,Heb 2");
			X.puts(f, "Nu 5,Ps 39,SS 3,Heb 3");
			X.puts(f, "Nu 6,Ps 40,Ps 41,SS 4,Heb 4");
			X.puts(f, "Nu 7,Ps 42,Ps 43,SS 5,Heb 5");
			X.puts(f, "Nu 8,Ps 44,SS 6,Heb 6");
			X.puts(f, "Nu 9,Ps 45,SS 7,Heb 7");
			X.puts(f, "Nu 10,Ps 46,Ps 47,SS 8,Heb 8");
			X.puts(f, "Nu 11,Ps 48,Isa 1,Heb 9");
			X.puts(f, "Nu 12,Nu 13,Ps 49,Isa 2,Heb 10");
			X.puts(f, "Nu 14,Ps 50,Isa 3,Isa 4,Heb 11");
			X.puts(f, "Nu 15,Ps 51,Isa 5,Heb 12");
			X.puts(f, "Nu 16,Ps 52,Ps 53,Ps 54,Isa 6,Heb 13");
			X.puts(f, "Nu 17,Nu 18,Ps 55,Isa 7,Jas 1");
			X.puts(f, "Nu 19,Ps 56,Ps 57,Isa 8,Isa 9:1-7,Jas 2");
			X.puts(f, "Nu 20,Ps 58,Ps 59,Isa 9:8-21,Isa 10:1-4,Jas 3");
			X.puts(f, "Nu 21,Ps 60,Ps 61,Isa 10:5-34,Jas 4");
			X.puts(f, "Nu 22,Ps 62,Ps 63,Isa 11,Isa 12,Jas 5");
			X.puts(f, "Nu 23,Ps 64,Ps 65,Isa 13,1Pe 1");
			X.puts(f, "Nu 24,Ps 66,Ps 67,Isa 14,1Pe 2");
			X.puts(f, "Nu 25,Ps 68,Isa 15,1Pe 3");
			X.puts(f, "Nu 26,Ps 69,Isa 16,1Pe 4");
			X.puts(f, "Nu 27,Ps 70,Ps 71,Isa 17,Isa 18,1Pe 5");
			X.puts(f, "Nu 28,Ps 72,Isa 19,Isa 20,2Pe 1");
			X.puts(f, "Nu 29,Ps 73,Isa 21,2Pe 2");
			X.puts(f, "Nu 30,Ps 74,Isa 22,2Pe 3");
			X.puts(f, "Nu 31,Ps 75,Ps 76,Isa 23,1Jn 1");
			X.puts(f, "Nu 32,Ps 77,Isa 24,1Jn 2");
			X.puts(f, "Nu 33,Ps 78:1-37,Isa 25,1Jn 3");
			X.puts(f, "Nu 34,Ps 78:38-72,Isa 26,1Jn 4");
			X.puts(f, "Nu 35,Ps 79,Isa 27,1Jn 5");
			X.puts(f, "Nu 36,Ps 80,Isa 28,2Jn 1");
			X.puts(f, "Dt 1,Ps 81,Ps 82,Isa 29,3Jn 1");
			X.puts(f, "Dt 2,Ps 83,Ps 84,Isa 30,Jude 1");
			X.puts(f, "Dt 3,Ps 85,Isa 31,Rev 1");
			X.puts(f, "Dt 4,Ps 86,Ps 87,Isa 32,Rev 2");
			X.puts(f, "Dt 5,Ps 88,Isa 33,Rev 3");
			X.puts(f, "Dt 6,Ps 89,Isa 34,Rev 4");
			X.puts(f, "Dt 7,Ps 90,Isa 35,Rev 5");
			X.puts(f, "Dt 8,Ps 91,Isa 36,Rev 6");
			X.puts(f, "Dt 9,Ps 92,Ps 93,Isa 37,Rev 7");
			X.puts(f, "Dt 10,Ps 94,Isa 38,Rev 8");
			X.puts(f, "Dt 11,Ps 95,Ps 96,Isa 39,Rev 9");
			X.puts(f, "Dt 12,Ps 97,Ps 98,Isa 40,Rev 10");
			X.puts(f, "Dt 13,Dt 14,Ps 99,Ps 100,Ps 101,Isa 41,Rev 11");
			X.puts(f, "Dt 15,Ps 102,Isa 42,Rev 12");
			X.puts(f, "Dt 16,Ps 103,Isa 43,Rev 13");
			X.puts(f, "Dt 17,Ps 104,Isa 44,Rev 14");
			X.puts(f, "Dt 18,Ps 105,Isa 45,Rev 15");
			X.puts(f, "Dt 19,Ps 106,Isa 46,Rev 16");
			X.puts(f, "Dt 20,Ps 107,Isa 47,Rev 17");
			X.puts(f, "Dt 21,Ps 108,Ps 109,Isa 48,Rev 18");
			X.puts(f, "Dt 22,Ps 110,Ps 111,Isa 49,Rev 19");
			X.puts(f, "Dt 23,Ps 112,Ps 113,Isa 50,Rev 20");
			X.puts(f, "Dt 24,Ps 114,Ps 115,Isa 51,Rev 21");
			X.puts(f, "Dt 25,Ps 116,Isa 52,Rev 22");
			X.puts(f, "Dt 26,Ps 117,Ps 118,Isa 53,Mt 1");
			X.puts(f, "Dt 27,Dt 28:1-19,Ps 119:1-24,Isa 54,Mt 2");
			X.puts(f, "Dt 28:20-68,Ps 119:25-48,Isa 55,Mt 3");
			X.puts(f, "Dt 29,Ps 119:49-72,Isa 56,Mt 4");
			X.puts(f, "Dt 30,Ps 119:73-96,Isa 57,Mt 5");
			X.puts(f, "Dt 31,Ps 119:97-120,Isa 58,Mt 6");
			X.puts(f, "Dt 32,Ps 119:121-144,Isa 59,Mt 7");
			X.puts(f, "Dt 33,Dt 34,Ps 119:145-176,Isa 60,Mt 8");
			X.puts(f, "Jos 1,Ps 120,Ps 121,Ps 122,Isa 61,Mt 9");
			X.puts(f, "Jos 2,Ps 123,Ps 124,Ps 125,Isa 62,Mt 10");
			X.puts(f, "Jos 3,Ps 126,Ps 127,Ps 128,Isa 63,Mt 11");
			X.puts(f, "Jos 4,Ps 129,Ps 130,Ps 131,Isa 64,Mt 12");
			X.puts(f, "Jos 5,Jos 6:1-5,Ps 132,Ps 133,Ps 134,Isa 65,Mt 13");
			X.puts(f, "Jos 6:6-27,Ps 135,Ps 136,Isa 66,Mt 14");
			X.puts(f, "Jos 7,Ps 137,Ps 138,Jer 1,Mt 15");
			X.puts(f, "Jos 8,Ps 139,Jer 2,Mt 16");
			X.puts(f, "Jos 9,Ps 140,Ps 141,Jer 3,Mt 17");
			X.puts(f, "Jos 10,Ps 142,Ps 143,Jer 4,Mt 18");
			X.puts(f, "Jos 11,Ps 144,Jer 5,Mt 19");
			X.puts(f, "Jos 12,Jos 13,Ps 145,Jer 6,Mt 20");
			X.puts(f, "Jos 14,Jos 15,Ps 146,Ps 147,Jer 7,Mt 21");
			X.puts(f, "Jos 16,Jos 17,Ps 148,Jer 8,Mt 22");
			X.puts(f, "Jos 18,Jos 19,Ps 149,Ps 150,Jer 9,Mt 23");
			X.puts(f, "Jos 20,Jos 21,Ac 1,Jer 10,Mt 24");
			X.puts(f, "Jos 22,Ac 2,Jer 11,Mt 25");
			X.puts(f, "Jos 23,Ac 3,Jer 12,Mt 26");
			X.puts(f, "Jos 24,Ac 4,Jer 13,Mt 27");
			X.puts(f, "Jdg 1,Ac 5,Jer 14,Mt 28");
			X.puts(f, "Jdg 2,Ac 6,Jer 15,Mk 1");
			X.puts(f, "Jdg 3,Ac 7,Jer 16,Mk 2");
			X.puts(f, "Jdg 4,Ac 8,Jer 17,Mk 3");
			X.puts(f, "Jdg 5,Ac 9,Jer 18,Mk 4");
			X.puts(f, "Jdg 6,Ac 10,Jer 19,Mk 5");
			X.puts(f, "Jdg 7,Ac 11,Jer 20,Mk 6");
			X.puts(f, "Jdg 8,Ac 12,Jer 21,Mk 7");
			X.puts(f, "Jdg 9,Ac 13,Jer 22,Mk 8");
			X.puts(f, "Jdg 10,Jdg 11:1-11,Ac 14,Jer 23,Mk 9");
			X.puts(f, "Jdg 11:12-40,Ac 15,Jer 24,Mk 10");
			X.puts(f, "Jdg 12,Ac 16,Jer 25,Mk 11");
			X.puts(f, "Jdg 13,Ac 17,Jer 26,Mk 12");
			X.puts(f, "Jdg 14,Ac 18,Jer 27,Mk 13");
			X.puts(f, "Jdg 15,Ac 19,Jer 28,Mk 14");
			X.puts(f, "Jdg 16,Ac 20,Jer 29,Mk 15");
			X.puts(f, "Jdg 17,Ac 21,Jer 30,Jer 31,Mk 16");
			X.puts(f, "Jdg 18,Ac 22,Jer 32,Ps 1,Ps 2");
			X.puts(f, "Jdg 19,Ac 23,Jer 33,Ps 3,Ps 4");
			X.puts(f, "Jdg 20,Ac 24,Jer 34,Ps 5,Ps 6");
			X.puts(f, "Jdg 21,Ac 25,Jer 35,Ps 7,Ps 8");
			X.puts(f, "Ru 1,Ac 26,Jer 36,Jer 45,Ps 9");
			X.puts(f, "Ru 2,Ac 27,Jer 37,Ps 10");
			X.puts(f, "Ru 3,Ru 4,Ac 28,Jer 38,Ps 11,Ps 12");
			X.puts(f, "1Sa 1,Ro 1,Jer 39,Ps 13,Ps 14");
			X.puts(f, "1Sa 2,Ro 2,Jer 40,Ps 15,Ps 16");
			X.puts(f, "1Sa 3,Ro 3,Jer 41,Ps 17");
			X.puts(f, "1Sa 4,Ro 4,Jer 42,Ps 18");
			X.puts(f, "1Sa 5,1Sa 6,Ro 5,Jer 43,Ps 19");
			X.puts(f, "1Sa 7,1Sa 8,Ro 6,Jer 44,Ps 20,Ps 21");
			X.puts(f, "1Sa 9,Ro 7,Jer 46,Ps 22");
			X.puts(f, "1Sa 10,Ro 8,Jer 47,Ps 23,Ps 24");
			X.puts(f, "1Sa 11,Ro 9,Jer 48,Ps 25");
			X.puts(f, "1Sa 12,Ro 10,Jer 49,Ps 26,Ps 27");
			X.puts(f, "1Sa 13,Ro 11,Jer 50,Ps 28,Ps 29");
			X.puts(f, "1Sa 14,Ro 12,Jer 51,Ps 30");
			X.puts(f, "1Sa 15,Ro 13,Jer 52,Ps 31");
			X.puts(f, "1Sa 16,Ro 14,La 1,Ps 32");
			X.puts(f, "1Sa 17,Ro 15,La 2,Ps 33");
			X.puts(f, "1Sa 18,Ro 16,La 3,Ps 34");
			X.puts(f, "1Sa 19,1Co 1,La 4,Ps 35");
			X.puts(f, "1Sa 20,1Co 2,La 5,Ps 36");
			X.puts(f, "1Sa 21,1Sa 22,1Co 3,Eze 1,Ps 37");
			X.puts(f, "1Sa 23,1Co 4,Eze 2,Ps 38");
			X.puts(f, "1Sa 24,1Co 5,Eze 3,Ps 39");
			X.puts(f, "1Sa 25,1Co 6,Eze 4,Ps 40,Ps 41");
			X.puts(f, "1Sa 26,1Co 7,Eze 5,Ps 42,Ps 43");
			X.puts(f, "1Sa 27,1Co 8,Eze 6,Ps 44");
			X.puts(f, "1Sa 28,1Co 9,Eze 7,Ps 45");
			X.puts(f, "1Sa 29,1Sa 30,1Co 10,Eze 8,Ps 46,Ps 47");
			X.puts(f, "1Sa 31,1Co 11,Eze 9,Ps 48");
			X.puts(f, "2Sa 1,1Co 12,Eze 10,Ps 49");
			X.puts(f, "2Sa 2,1Co 13,Eze 11,Ps 50");
			X.puts(f, "2Sa 3,1Co 14,Eze 12,Ps 51");
			X.puts(f, "2Sa 4,2Sa 5,1Co 15,Eze 13,Ps 52,Ps 53,Ps 54");
			X.puts(f, "2Sa 6,1Co 16,Eze 14,Ps 55");
			X.puts(f, "2Sa 7,2Co 1,Eze 15,Ps 56,Ps 57");
			X.puts(f, "2Sa 8,2Sa 9,2Co 2,Eze 16,Ps 58,Ps 59");
			X.puts(f, "2Sa 10,2Co 3,Eze 17,Ps 60,Ps 61");
			X.puts(f, "2Sa 11,2Co 4,Eze 18,Ps 62,Ps 63");
			X.puts(f, "2Sa 12,2Co 5,Eze 19,Ps 64,Ps 65");
			X.puts(f, "2Sa 13,2Co 6,Eze 20,Ps 66,Ps 67");
			X.puts(f, "2Sa 14,2Co 7,Eze 21,Ps 68");
			X.puts(f, "2Sa 15,2Co 8,Eze 22,Ps 69");
			X.puts(f, "2Sa 16,2Co 9,Eze 23,Ps 70,Ps 71");
			X.puts(f, "2Sa 17,2Co 10,Eze 24,Ps 72");
			X.puts(f, "2Sa 18,2Co 11,Eze 25,Ps 73");
			X.puts(f, "2Sa 19,2Co 12,Eze 26,Ps 74");
			X.puts(f, "2Sa 20,2Co 13,Eze 27,Ps 75,Ps 76");
			X.puts(f, "2Sa 21,Gal 1,Eze 28,Ps 77");
			X.puts(f, "2Sa 22,Gal 2,Eze 29,Ps 78:1-37");
			X.puts(f, "2Sa 23,Gal 3,Eze 30,Ps 78:38-72");
			X.puts(f, "2Sa 24,Gal 4,Eze 31,Ps 79");
			X.puts(f, "1Ki 1,Gal 5,Eze 32,Ps 80");
			X.puts(f, "1Ki 2,Gal 6,Eze 33,Ps 81,Ps 82");
			X.puts(f, "1Ki 3,Eph 1,Eze 34,Ps 83,Ps 84");
			X.puts(f, "1Ki 4,1Ki 5,Eph 2,Eze 35,Ps 85");
			X.puts(f, "1Ki 6,Eph 3,Eze 36,Ps 86");
			X.puts(f, "1Ki 7,Eph 4,Eze 37,Ps 87,Ps 88");
			X.puts(f, "1Ki 8,Eph 5,Eze 38,Ps 89");
			X.puts(f, "1Ki 9,Eph 6,Eze 39,Ps 90");
			X.puts(f, "1Ki 10,Php 1,Eze 40,Ps 91");
			X.puts(f, "1Ki 11,Php 2,Eze 41,Ps 92,Ps 93");
			X.puts(f, "1Ki 12,Php 3,Eze 42,Ps 94");
			X.puts(f, "1Ki 13,Php 4,Eze 43,Ps 95,Ps 96");
			X.puts(f, "1Ki 14,Col 1,Eze 44,Ps 97,Ps 98");
			X.puts(f, "1Ki 15,Col 2,Eze 45,Ps 99,Ps 100,Ps 101");
			X.puts(f, "1Ki 16,Col 3,Eze 46,Ps 102");
			X.puts(f, "1Ki 17,Col 4,Eze 47,Ps 103");
			X.puts(f, "1Ki 18,1Th 1,Eze 48,Ps 104");
			X.puts(f, "1Ki 19,1Th 2,Da 1,Ps 105");
			X.puts(f, "1Ki 20,1Th 3,Da 2,Ps 106");
			X.puts(f, "1Ki 21,1Th 4,Da 3,Ps 107");
			X.puts(f, "1Ki 22,1Th 5,Da 4,Ps 108,Ps 109");
			X.puts(f, "2Ki 1,2Th 1,Da 5,Ps 110,Ps 111");
			X.puts(f, "2Ki 2,2Th 2,Da 6,Ps 112,Ps 113");
			X.puts(f, "2Ki 3,2Th 3,Da 7,Ps 114,Ps 115");
			X.puts(f, "2Ki 4,1Ti 1,Da 8,Ps 116");
			X.puts(f, "2Ki 5,1Ti 2,Da 9,Ps 117,Ps 118");
			X.puts(f, "2Ki 6,1Ti 3,Da 10,Ps 119:1-24");
			X.puts(f, "2Ki 7,1Ti 4,Da 11,Ps 119:25-48");
			X.puts(f, "2Ki 8,1Ti 5,Da 12,Ps 119:49-72");
			X.puts(f, "2Ki 9,1Ti 6,Hos 1,Ps 119:73-96");
			X.puts(f, "2Ki 10,2Ti 1,Hos 2,Ps 119:97-120");
			X.puts(f, "2Ki 11,2Ki 12,2Ti 2,Hos 3,Hos 4,Ps 119:121-144");
			X.puts(f, "2Ki 13,2Ti 3,Hos 5,Hos 6,Ps 119:145-176");
			X.puts(f, "2Ki 14,2Ti 4,Hos 7,Ps 120,Ps 121,Ps 122");
			X.puts(f, "2Ki 15,Tit 1,Hos 8,Ps 123,Ps 124,Ps 125");
			X.puts(f, "2Ki 16,Tit 2,Hos 9,Ps 126,Ps 127,Ps 128");
			X.puts(f, "2Ki 17,Tit 3,Hos 10,Ps 129,Ps 130,Ps 131");
			X.puts(f, "2Ki 18,Phm 1,Hos 11,Ps 132,Ps 133,Ps 134");
			X.puts(f, "2Ki 19,Heb 1,Hos 12,Ps 135,Ps 136");
			X.puts(f, "2Ki 20,Heb 2,Hos 13,Ps 137,Ps 138");
			X.puts(f, "2Ki 21,Heb 3,Hos 14,Ps 139");
			X.puts(f, "2Ki 22,Heb 4,Joel 1,Ps 140,Ps 141");
			X.puts(f, "2Ki 23,Heb 5,Joel 2,Ps 142");
			X.puts(f, "2Ki 24,Heb 6,Joel 3,Ps 143");
			X.puts(f, "2Ki 25,Heb 7,Am 1,Ps 144");
			X.puts(f, "1Ch 1,1Ch 2,Heb 8,Am 2,Ps 145");
			X.puts(f, "1Ch 3,1Ch 4,Heb 9,Am 3,Ps 146,Ps 147");
			X.puts(f, "1Ch 5,1Ch 6,Heb 10,Am 4,Ps 148,Ps 149,Ps 150");
			X.puts(f, "1Ch 7,1Ch 8,Heb 11,Am 5,Lk 1:1-38");
			X.puts(f, "1Ch 9,1Ch 10,Heb 12,Am 6,Lk 1:39-80");
			X.puts(f, "1Ch 11,1Ch 12,Heb 13,Am 7,Lk 2");
			X.puts(f, "1Ch 13,1Ch 14,Jas 1,Am 8,Lk 3");
			X.puts(f, "1Ch 15,Jas 2,Am 9,Lk 4");
			X.puts(f, "1Ch 16,Jas 3,Ob 1,Lk 5");
			X.puts(f, "1Ch 17,Jas 4,Jnh 1,Lk 6");
			X.puts(f, "1Ch 18,Jas 5,Jnh 2,Lk 7");
			X.puts(f, "1Ch 19,1Ch 20,1Pe 1,Jnh 3,Lk 8");
			X.puts(f, "1Ch 21,1Pe 2,Jnh 4,Lk 9");
			X.puts(f, "1Ch 22,1Pe 3,Mic 1,Lk 10");
			X.puts(f, "1Ch 23,1Pe 4,Mic 2,Lk 11");
			X.puts(f, "1Ch 24,1Ch 25,1Pe 5,Mic 3,Lk 12");
			X.puts(f, "1Ch 26,1Ch 27,2Pe 1,Mic 4,Lk 13");
			X.puts(f, "1Ch 28,2Pe 2,Mic 5,Lk 14");
			X.puts(f, "1Ch 29,2Pe 3,Mic 6,Lk 15");
			X.puts(f, "2Ch 1,1Jn 1,Mic 7,Lk 16");
			X.puts(f, "2Ch 2,1Jn 2,Na 1,Lk 17");
			X.puts(f, "2Ch 3,2Ch 4,1Jn 3,Na 2,Lk 18");
			X.puts(f, "2Ch 5,2Ch 6:1-11,1Jn 4,Na 3,Lk 19");
			X.puts(f, "2Ch 6:12-42,1Jn 5,Hab 1,Lk 20");
			X.puts(f, "2Ch 7,2Jn 1,Hab 2,Lk 21");
			X.puts(f, "2Ch 8,3Jn 1,Hab 3,Lk 22");
			X.puts(f, "2Ch 9,Jude 1,Zep 1,Lk 23");
			X.puts(f, "2Ch 10,Rev 1,Zep 2,Lk 24");
			X.puts(f, "2Ch 11,2Ch 12,Rev 2,Zep 3,Jn 1");
			X.puts(f, "2Ch 13,Rev 3,Hag 1,Jn 2");
			X.puts(f, "2Ch 14,2Ch 15,Rev 4,Hag 2,Jn 3");
			X.puts(f, "2Ch 16,Rev 5,Zec 1,Jn 4");
			X.puts(f, "2Ch 17,Rev 6,Zec 2,Jn 5");
			X.puts(f, "2Ch 18,Rev 7,Zec 3,Jn 6");
			X.puts(f, "2Ch 19,2Ch 20,Rev 8,Zec 4,Jn 7");
			X.puts(f, "2Ch 21,Rev 9,Zec 5,Jn 8");
			X.puts(f, "2Ch 22,2Ch 23,Rev 10,Zec 6,Jn 9");
			X.puts(f, "2Ch 24,Rev 11,Zec 7,Jn 10");
			X.puts(f, "2Ch 25,Rev 12,Zec 8,Jn 11");
			X.puts(f, "2Ch 26,Rev 13,Zec 9,Jn 12");
			X.puts(f, "2Ch 27,2Ch 28,Rev 14,Zec 10,Jn 13");
			X.puts(f, "2Ch 29,Rev 15,Zec 11,Jn 14");
			X.puts(f, "2Ch 30,Rev 16,Zec 12,Zec 13:1,Jn 15");
			X.puts(f, "2Ch 31,Rev 17,Zec 13:2-9,Jn 16");
			X.puts(f, "2Ch 32,Rev 18,Zec 14,Jn 17");
			X.puts(f, "2Ch 33,Rev 19,Mal 1,Jn 18");
			X.puts(f, "2Ch 34,Rev 20,Mal 2,Jn 19");
			X.puts(f, "2Ch 35,Rev 21,Mal 3,Jn 20");
			X.puts(f, "2Ch 36,Rev 22,Mal 4,Jn 21");
			// Closing happens only on the success branch, the only path on which f was opened.
			X.close(f);
		}
		// Callers ignore the result; a failed write shows only through app.getError and, in load,
		// through the glob still finding no plan.
		return "";
	 }

	 void doprev() {
		/*
		Responsible for handling previous days reading.  Simply decrements the progress attribute of the readingPrefs list variable in app.
		*/
		app.readingsList = new XListString(0);
		// readingPrefs holds start time at index 0, progress count at index 1 and frequency at
		// index 2.
		XMixed progress = app.readingPrefs.element(1);
		// At progress 0 nothing is saved or reloaded, so the count never goes below zero.
		if (progress.asInt() > 0) {
			app.readingPrefs.lset(1, XMixed.New(progress.asInt() - 1));
			app.saveConfig();
			app.go_to("plans");
		}
	 }

	 void doskip(XContinuation ct) throws XContinuation  {
		/*
		Logic to handle skipping a reading.  After confirmation, updates the app.readingPrefs variable and goes back to the plans page with it refreshed.
		*/
		SkipContext cctx;
		if (ct == null) {
			cctx = null;
		} else {
			// On resumption ct carries the SkipContext pushed in the catch below, so the cast
			// matches what was saved.
			cctx = (SkipContext) ct.popContext();
		}
			// A state below 1 means the confirmation dialog has not yet been shown in this call.
			int state = 0;
			int ran = 0;
			if (cctx != null) {
				state = cctx.state;
			}
			XMixed progress = cctx==null ? null : cctx.progress;
		try {
			int rv;
			if (state < 1) {
				// The dialog may suspend by throwing XContinuation; when resumed, the answer
				// arrives as ct.retcode instead of calling the dialog again.
				rv = Xdialog.std(app, "Confirm", "Do you want to move on to the next reading?", "yn", "y");
			} else {
				rv = ct.retcode;
			}
			// A result of 0 is taken as yes; any other answer leaves readingPrefs untouched.
			if (rv == 0) {
				ran = 1;
				app.readingsList = new XListString(0);
				// Progress is reread from readingPrefs, not taken from the page field or the saved
				// context.
				progress = app.readingPrefs.element(1);
				// Skipping from a fresh plan also stamps the start time: progress 0 becomes 1 and
				// element 0 becomes the current clock seconds.
				if (progress.equals(0)) {
					app.readingPrefs.lset(0, XMixed.New(X.clock_seconds()));
				}
				app.readingPrefs.lset(1, XMixed.New(progress.asInt() + 1));
				app.saveConfig();
				app.go_to("plans");
			}
		} catch (XContinuation ex) {
			plans.SkipContext saved_ = new plans.SkipContext();
			saved_.progress = progress;
			// The context is pushed before rethrowing so the resumed call can recover state and
			// progress.
			ex.pushContext(saved_, ran+1);
			throw ex;
		}
	 }

	 String read(XMixed progress, String frequency) throws XContinuation  {
		/*
		Logic to go to the read page.  Stores the reading frequency in the preferences, records the starting time of the plan if necessary, and continues with the Bible reading or reports a completed plan or missing readings, as appropriate.
		*/
		this.app.readingPrefs.lset(2, XMixed.New(frequency.toLowerCase()));
		// Each Read while progress is still 0 restamps the start time, so the goal bar counts from
		// the latest such call.
		if (progress.equals(0)) {
			this.app.readingPrefs.lset(0, XMixed.New(X.clock_seconds()));
		}
		this.app.saveConfig();
		// Uses numReadings and readingsList as computed by load; progress at or past the count
		// shows the completion dialog instead of reading.
		if (progress.asInt() >= numReadings.asInt()) {
			Xdialog.std(this.app, "Congratulations", "You have completed your reading plan.", "o", "o");
		} else {
			// An empty list means load found no readings for the current progress.
			if ( (this.app.readingsList.size()==0)) {
				Xdialog.std(this.app, "Note", "There are no readings.", "o", "o");
			} else {
				// Records this page as the place to return to and sets the plan-reading flag
				// before handing off to app.continueReading.
				this.app.bibleReturn = "plans";
				this.app.readingPlanMode = XMixed.New(1);
				this.app.continueReading(1);
			}
		}
		// The return value is ignored by click.
		return "";
	 }

	 /**
	  * Draws inside the frame laid out by the paint methods: a 102 by 12 outline with a 100 by 10
	  * erased interior at x+1,y+1, so percent maps straight to pixel width, e.g. 37 gives a bar 37
	  * pixels wide.
	  */
	 void progBar(int x, int y, int percent) {
		/*
		Draws a progress (or goal) bar
		*/
		Xgui.set_foreground(app, -10066177);
		Xgui.draw_rectangle(app, x+1, y+1, percent, 10);
		// Restores the foreground colour that the paint methods set before drawing the frame.
		Xgui.set_foreground(app, -16777216);
	 }

	 String reset(XContinuation ct) throws XContinuation  {
		/*
		Resets the readingPrefs list variable in the app object, preserving only the reading frequency.  Asks for confirmation if the plan is not completed.
		*/
		XContinuation.Context cctx;
		if (ct == null) {
			cctx = null;
		} else {
			cctx = ct.popContext();
		}
			int state = 0;
			int ran = 0;
			if (cctx != null) {
				state = cctx.state;
			}
		try {
			// If the call is fresh and the plan is complete, the dialog is skipped by
			// short-circuit. Otherwise the dialog is shown on a fresh call, or its answer is taken
			// from ct.retcode on resumption, and 0 confirms the reset. Both tests use the progress
			// and numReadings fields from load.
			if (state <= 0 && progress.asInt() >= numReadings.asInt()
					|| (state < 1
					? Xdialog.std(app, "Confirmation", "You have not completed your reading plan.  Are you sure you want to reset?", "yn", "n")
					: ct.retcode) == 0) {
				ran = 1;
				// chain appends, innermost first, so the list becomes [0, 0, frequency]: start
				// time, progress and frequency, with frequency taken from the title-cased field.
				this.app.readingPrefs = X.chain(XMixed.New(frequency), X.chain(XMixed.New(0), X.chain(XMixed.New(0), new XListMixed(3))));
				this.app.readingsList = new XListString(0);
				this.app.saveConfig();
				this.app.go_to("plans");
			}
		} catch (XContinuation ex) {
			// Nothing besides the state needs restoring, so a plain context is pushed.
			XContinuation.Context saved_ = new XContinuation.Context();
			ex.pushContext(saved_, ran+1);
			throw ex;
		}
		return "";
	 }

	 /**
	  * Element 1 of a devotion entry is its title, shown as the row text and later stored as
	  * devotionTitle.
	  */
	 XMixed devotionSummary(XListMixed devotion) {
		/*
		Returns a summary for a devotion.
		*/
		return devotion.element(1);
	 }

	 /**
	  * Uses only the month and day of t; the devotion is opened only when init_wiki returns a
	  * non-zero value.
	  */
	 String readDevotion(int t, XListMixed devotion) {
		/*
		Opens the devotion entry for the day of the year of the given time
		*/
			XListInt cumdays;
		cumdays = new XListInt();
		// Tcl-style range 0 to end-4 drops the last four characters, e.g. "name.xyz" becomes
		// "name", and ".pdb" is appended both for devotional and for init_wiki.
		String base = Xstring.range(devotion.element(2).asString(), 0, XMixed.New("end-4"));
		this.app.devotional = base+".pdb";
		XMixed n = extension.init_wiki(XMixed.New(base+".pdb"));
		if (!n.equals(0)) {
			// days before the start of each month
			cumdays = X.chain(334, X.chain(304, X.chain(273, X.chain(243, X.chain(212, X.chain(181, X.chain(151, X.chain(120, X.chain(90, X.chain(59, X.chain(31, X.chain(0, new XListInt(12)))))))))))));
			// The "%m %d" format yields a two-element list such as "03 05", read as month 3, day
			// 5.
			XMixed info = XMixed.New(X.clock_format(t, "-format", "%m %d"));
			int mon = info.asListMixed().element(0).asInt();
			int mday = info.asListMixed().element(1).asInt();
			int day = cumdays.element((mon-1));
			day+=mday;
			// Only an init_wiki result of 368 shifts dates after February by one day.
			if ( (mon>2)) {
				if (n.equals(368)) {
					day++;
				}
			}
			this.app.devotionTitle = devotion.element(1);
			// Worked example for March 5: cumdays[2] is 59, so day is 64, or 65 when n is 368, and
			// the entry index is 65 or 66.
			this.app.devotionEntry = XMixed.New(day+1);
			// Scroll position is reset to 0 before navigating, so the entry opens at its top.
			this.app.theScroll = XMixed.New(0);
			this.app.page_navigate("devotionView");
		}
		return "";
	 }

	 /**
	  * Carries the progress value across a suspension of doskip.
	  */
	 private static final class SkipContext extends XContinuation.Context {
		/*
		Continuation holder for skip method
		*/
		XMixed progress;
	}

	    /**
	     * Set in load by casting the XApp argument; every handler works through it.
	     */
	    acrobiblekjv app;
	    /**
	     * Taken from app._ext; used by readDevotion to open devotional files with init_wiki.
	     */
	    XExt extension;
	    /**
	     * Element 0 of readingPrefs at load; while it equals 0, both bars show only an empty
	     * frame.
	     */
	    XMixed startTime;
	    /**
	     * Snapshot of the progress count at load, used by read, reset and the "Next" label.
	     */
	    XMixed progress;
	    /**
	     * Title-cased frequency; leave writes it back lowercase when it differs from the stored
	     * value.
	     */
	    String frequency;
	    /**
	     * Set to 1 when no plan file is available; xenter then reports the problem and leaves.
	     */
	    int noPlans;
	    /**
	     * Set to 1 when the chosen plan file could not be opened; xenter reports that case.
	     */
	    int noFile;
	    XListString filelist;
	    String planTitle;
	    String comment;
	    XMixed planFile;
	    /**
	     * Third line of the plan file; stays 0 when no plan is loaded.
	     */
	    XMixed numReadings;
	    /**
	     * Comma-joined readings for the next day, or "Completed" once progress reaches
	     * numReadings.
	     */
	    String todo;
	    /**
	     * Clock seconds at load, used for the header date and for choosing the devotion day.
	     */
	    int now;
	    String oldfreq;
	    /**
	     * Progress and goal as integer percentages clamped at 100, drawn as pixel widths by
	     * progBar.
	     */
	    int progPercent;
	    int goalPercent;
	    int skip;
	    /**
	     * Devotional aids listed as rows; devotion is the entry currently selected by foreach8 or
	     * context8.
	     */
	    XListListMixed devotions;
	    int showDevotions;
	    XListMixed devotion;
	    /**
	     * Scratch coordinates written by the paint methods before drawing each bar.
	     */
	    int x;
	    int y;

	@Override
	public BaseManager load(final XApp app, final boolean firstTime) {

		
			// firstElement of the stack is the container currently being filled; after body is
			// inserted, later adds go into body, and the end removes body and returns page.
			Vector<BaseManager> stack = new Vector<BaseManager>(); 
			this.app = (acrobiblekjv) app;
			extension = this.app._ext;
			this.xBackground(-16777216);
			BaseManager page = new PageManager(this, 0);
			// Menu tags 1, 2 and 3 match the click cases for previous day, plan selection and
			// reset.
			this.menu1 = new Vector<>(); 
			this.menu1.addElement( new XMenu(this, "Previous Day", 1) );
			this.menu1.addElement( new XMenu(this, "Change Plan", 2) );
			this.menu1.addElement( new XMenu(this, "Reset", 3) );
			// Page state is computed only on the first load; the later layout reuses the fields.
			if (firstTime) {
				this.noPlans = 0; 
				// A stored plan path whose file is gone is dropped, and start time and progress
				// are zeroed while the frequency at index 2 is kept.
				if (!this.app.readingPlan.equals("") && !X.file_exists(this.app.readingPlan.asString())) {
					this.app.readingPlan = XMixed.New("");
					this.app.readingPrefs = X.chain(this.app.readingPrefs.element(2), X.chain(XMixed.New(0), X.chain(XMixed.New(0), new XListMixed(3))));
					this.app.readingsList = new XListString(0);
					this.app.saveConfig();
				}
				if (this.app.readingPlan.equals("")) {
					// With no plan chosen, the first *-plan.txt in acropath, then on the card, is
					// taken. The M'Cheyne plan is written first when none exists, so the glob finds
					// one unless that write failed.
					this.filelist = X.glob(this.app.acropath+"*-plan.txt");
					// Card results are appended after acropath ones, so a plan in acropath is
					// taken first.
					if (this.app.cardacropath.compareTo("") != 0) this.filelist.addList(X.glob(this.app.cardacropath+"*-plan.txt"));
					if ((this.filelist.size() == 0)) {
						this.writeMcheynePlan(this.app.acropath+"mcheyne-plan.txt");
						this.filelist = X.glob(this.app.acropath+"*-plan.txt");
					}
					if ((this.filelist.size() > 0)) {
						this.app.readingPlan = XMixed.New(this.filelist.element(0));
					} else {
						this.noPlans = 1;
					}
				}
				this.now = X.clock_seconds();
				this.startTime = this.app.readingPrefs.element(0);
				this.progress = this.app.readingPrefs.element(1);
				// Title-casing here is undone by read and leave, which store the frequency
				// lowercase.
				this.frequency = Xstring.totitle(this.app.readingPrefs.element(2).asString());
				this.noFile = 0; 
				this.planTitle = ""; 
				this.comment = ""; 
				this.todo = ""; 
				this.numReadings = XMixed.New(0);
				if (!this.app.readingPlan.equals("")) {
					try {
						this.planFile = X.open(this.app.readingPlan.asString(), "r");
						this.app.setError(null);
					} catch (XTclException e) {
						this.app.setError(e.getMessage());
					}
					if (this.app.getError() != null) {
						// noPlans is cleared so xenter reports the failed open rather than missing
						// plans.
						this.noPlans = 0; 
						this.noFile = 1;
					} else {
						// The three header lines are read in the order writeMcheynePlan writes
						// them, leaving the file positioned at the first day line for
						// setReadingsList.
						this.planTitle = X.gets(this.planFile);
						this.comment = X.gets(this.planFile);
						this.numReadings = XMixed.New(X.gets(this.planFile));
						// An already filled list is reused; doprev, doskip, reset and the
						// stale-plan branch clear it so it is rebuilt here.
						if ( (this.app.readingsList.size()==0)) {
							this.app.setReadingsList(this.planFile, this.progress, this.numReadings);
						}
						if (this.progress.asInt() < this.numReadings.asInt()) {
							this.todo = X.join(this.app.readingsList, ", ");
						} else {
							this.todo = "Completed";
						}
						X.close(this.planFile);
					}
				}
				if (this.numReadings.asInt() > 0) {
					// Integer division, e.g. progress 73 of 365 gives 7300 / 365 = 20; the clamp
					// covers progress past the count.
					this.progPercent = this.progress.asInt() * 100 / this.numReadings.asInt();
					if (this.progPercent > 100) {
						this.progPercent = 100; 
					}
					// calcPlanGoal's result is scaled the same way, e.g. a result of 100 with 365
					// readings gives 27.
					this.goalPercent = this.app.calcPlanGoal(this.startTime, this.frequency) * 100 / this.numReadings.asInt();
					if (this.goalPercent > 100) {
						this.goalPercent = 100; 
					}
				} else {
					// With no readings, progress shows as 0 and the goal as full.
					this.progPercent = 0; 
					this.goalPercent = 100;
				}
				this.skip = 0; 
				this.app.pagestate = "plans"; 
				// The trace call rebuilds the devotion rows only when the page is already loaded.
				this.devotions = this.app.aidsByKind("devotional");
				this.trace("devotions");
				// A flag of 1 or 0 later controls whether the devotion header and canvas 9 are
				// shown.
				this.showDevotions = X.isTrue(this.devotions.size() > 0);
				// The "clr" binding lets xsignal leave the page; leave releases it.
				this.bindInput(X.chain("clr", new XListString(1)));
			}
			stack.insertElementAt( page, 0 );
			BaseManager headerRow = new RowManager(this, 65544, 0, 0, 798915);
			headerRow.makeBackground(-1, 0, 0);
			stack.firstElement().add(this, headerRow, 65648, 4);
			MessageField headerTitle = new MessageField("Daily Reading", 2, this, 1, 0, 0);
			headerRow.add(this, headerTitle, 33, 5);
			headerTitle.xForeground(-16777216);
			stack.insertElementAt( stack.remove(0), 0 );
			BaseManager body = new ColumnManager(this, 458752, 0, 0, 798915);
			body.makeBackground(-1, 0, 0);
			stack.firstElement().add(this, body, 458992, 6);
			// Header text is the load date, such as a month name and day, followed by " Devotion".
			body.add(this, new MessageField(X.clock_format(this.now, "-format", "%B %d")+" Devotion", 2, this, 1, 0, 0), 33, 7);
			if (firstTime) {
				// The devotion header, tag 7, is shown only when at least one devotional exists.
				Xgui.setCaller( searchField(7) );
				Xgui.show(this.app, XMixed.New(this.showDevotions));
			}
			stack.insertElementAt( body, 0 );
			BaseManager devotionList = new ColumnManager(this, 65544, 0, 0, 0);
			stack.firstElement().add(this, devotionList, 65648, 8);
			// Rows are added with tag 33, which click sends to context8 and readDevotion.
			this.foreach8(devotionList, firstTime);
			stack.insertElementAt( stack.remove(0), 0 );
			// Canvas 9 paints nothing; it is shown and hidden together with the devotion header.
			stack.firstElement().add(this, newCanvas9(this), 48, 9);
			if (firstTime) {
				Xgui.setCaller( searchField(9) );
				Xgui.show(this.app, XMixed.New(this.showDevotions));
			}
			stack.firstElement().add(this, new MessageField(this.planTitle, 2, this, 1, 0, 0), 33, 10);
			BaseManager nextRow = new RowManager(this, 8, 0, 0, 0);
			stack.firstElement().add(this, nextRow, 33, 11);
			// The label is one-based: progress 0 shows "Next (#1):".
			nextRow.add(this, new MessageField("Next (#"+X.rep(this.progress.asInt() + 1)+"):", 1, this, 0, 0, 0), 20, 12);
			nextRow.add(this, new SpaceField(this, 8, 1, 0), 48, 13);
			// The readings text has tag 14, which click treats the same as the Read button, tag
			// 19.
			nextRow.add(this, new MessageField(this.todo, 1, this, 16, 0, 0), 48, 14);
			stack.insertElementAt( stack.remove(0), 0 );
			stack.firstElement().add(this, new SpaceField(this, 8, 0, 1), 48, 15);
			BaseManager buttonRow = new RowManager(this, 8, 0, 0, 0);
			stack.firstElement().add(this, buttonRow, 33, 16);
			// Buttons with tags 17, 19 and 21 lead to page_return, read and doskip.
			buttonRow.add(this, new XButtonField("Leave", this, 8), 48, 17);
			buttonRow.add(this, new SpaceField(this, 8, 1, 0), 48, 18);
			buttonRow.add(this, new XButtonField("Read", this, 8), 48, 19);
			buttonRow.add(this, new SpaceField(this, 8, 1, 0), 48, 20);
			buttonRow.add(this, new XButtonField("Skip", this, 8), 48, 21);
			stack.insertElementAt( stack.remove(0), 0 );
			stack.firstElement().add(this, new SpaceField(this, 8, 0, 1), 48, 22);
			stack.firstElement().add(this, new MessageField("My Progress ("+this.numReadings.asString()+" total):", 1, this, 0, 0, 0), 33, 23);
			// Canvas 24 draws the progress bar, and reload redraws it by this tag.
			stack.firstElement().add(this, newCanvas24(this), 65648, 24);
			tag(24, "progressSpace");
			BaseManager goalRow = new RowManager(this, 8, 0, 0, 0);
			stack.firstElement().add(this, goalRow, 33, 25);
			goalRow.add(this, new XLabelField("My Goal: ", 1, this, 8), 48, 26);
			stack.insertElementAt( stack.remove(0), 0 );
			// Canvas 27 draws the goal bar with the same frame as canvas 24.
			stack.firstElement().add(this, newCanvas27(this), 65648, 27);
			stack.firstElement().add(this, new SpaceField(this, 8, 0, 1), 48, 28);
			BaseManager linkRow = new RowManager(this, 8, 0, 0, 0);
			stack.firstElement().add(this, linkRow, 48, 29);
			// Link tags 30 and 32 navigate to editPlan and selectPlan.
			RtfView editLink = new RtfView("Edit plan ... ", 1, this, 16, 0, 0);
			linkRow.add(this, editLink, 97, 30);
			editLink.xBackground( -1 );
			editLink.xForeground( -16776961 );
			linkRow.add(this, new SpaceField(this, 8, 4, 0), 48, 31);
			RtfView changeLink = new RtfView("Change plan ... ", 1, this, 16, 0, 0);
			linkRow.add(this, changeLink, 97, 32);
			changeLink.xBackground( -1 );
			changeLink.xForeground( -16776961 );

		stack.remove(0);
		return stack.remove(0);
		}

	/**
	 * Rebuilds one row per devotion. When the page is loaded, it clears old rows first and calls
	 * newContent afterwards, so repeated calls from trace do not duplicate rows. setContext(index)
	 * before each row lets context8 map a clicked view back to its index. After the loop, devotion
	 * holds the last entry.
	 */
	private void foreach8( final BaseManager mgr, final boolean firstTime) {

	new Vector<String> ();
	XListListMixed l = this.devotions;
	int count = l.size();
	if (this.loaded) { mgr.deleteAll(); }
	mgr.setLoopSize( count );
	for (int index = 0; index < count; index++) {
		Xgui.setContext(index);
	this.devotion = l.element(index);
	mgr.add(this, new MessageField(this.devotionSummary(this.devotion).asString(), 1, this, 16, 0, 0), 33, 33);
	}
	if (this.loaded) {
		  this.newContent(mgr); 
	}
	}

	/**
	 * Maps a clicked row back to its index in devotions and selects that entry, so click tag 33
	 * opens the devotion that was tapped.
	 */
	private void context8( final View view ) {
	int index = findContextIndex( 8, view );
	XListListMixed l = this.devotions;
	Xgui.setContext( index );
	this.devotion = l.element(index);
	}
	protected void _Canvas9_xpaint(View caller) {
	}
	private XCanvas newCanvas9( final XPage page) {
		return new Canvas9( page );
	}

	private final class Canvas9 extends XCanvas { 

		public Canvas9( final XPage page) { 
		super( page, 8, 1, 1 );
		}

		@Override
		protected void xpaint( ) { 
			Xgui.setCaller(this);
		_Canvas9_xpaint( this );
		}

	}
	/**
	 * Draws a 102 by 12 frame 5 pixels inside the client origin, clears its 100 by 10 interior,
	 * and adds the progress bar only when the plan has a start time.
	 */
	protected void _Canvas24_xpaint(View caller) {
	Xgui.set_foreground( this.app, -16777216 );
	Xgui.set_background( this.app, -1 );
	x = Xgui.get_clientx(this.app) + 5;
	y = Xgui.get_clienty(this.app) + 5;
	Xgui.draw_rectangle(this.app, x, y, 102, 12);
	Xgui.erase_rectangle(this.app, x+1, y+1, 100, 10);
	if (!this.startTime.equals(0)) {
		this.progBar(x, y, this.progPercent);
	}
	}
	private XCanvas newCanvas24( final XPage page) {
		return new Canvas24( page );
	}

	private final class Canvas24 extends XCanvas { 

		public Canvas24( final XPage page) { 
		super( page, 65544, 0, 3 );
		}

		@Override
		protected void xpaint( ) { 
			Xgui.setCaller(this);
		_Canvas24_xpaint( this );
		}

	}
	/**
	 * Same frame as the progress canvas, filled to goalPercent instead.
	 */
	protected void _Canvas27_xpaint(View caller) {
	Xgui.set_foreground( this.app, -16777216 );
	Xgui.set_background( this.app, -1 );
	x = Xgui.get_clientx(this.app) + 5;
	y = Xgui.get_clienty(this.app) + 5;
	Xgui.draw_rectangle(this.app, x, y, 102, 12);
	Xgui.erase_rectangle(this.app, x+1, y+1, 100, 10);
	if (!this.startTime.equals(0)) {
		this.progBar(x, y, this.goalPercent);
	}
	}
	private XCanvas newCanvas27( final XPage page) {
		return new Canvas27( page );
	}

	private final class Canvas27 extends XCanvas { 

		public Canvas27( final XPage page) { 
		super( page, 65544, 0, 3 );
		}

		@Override
		protected void xpaint( ) { 
			Xgui.setCaller(this);
		_Canvas27_xpaint( this );
		}

	}

	/**
	 * Only the "devotions" name is handled; it rebuilds the list manager with tag 8 once the page
	 * is loaded.
	 */
	@Override 
	public void trace(final String variableName) {
		if ( loaded && variableName == "devotions") {
			this.foreach8( (BaseManager) searchField(8) , true );
		}
	}

	/**
	 * Only canvas 24 is redrawn on reload; other tags are ignored.
	 */
	@Override 
	public void reload(View caller, final int tag) {
		if ( loaded ){
		switch( tag ) { 
			case 24 :
				((XCanvas)caller).reload();
			break;
		}
		}
	}

	/**
	 * Returns true for each tag it handles and false otherwise. Only reset and doskip receive ct,
	 * so they can resume after their dialogs.
	 */
	@Override
	protected boolean click(final View caller, final int tag, XContinuation ct) throws XContinuation  {
		XContinuation.Context cctx;
		if (ct == null) cctx = null ;
		else cctx = ct.popContext();
			int state = 0;
			if (cctx != null) { state = cctx.state; }
		switch( tag ) { 
			case 1 : 
				this.doprev();
				return true;
			case 3 : 
				this.reset(ct);
				return true;
			case 19 : 
				// read is called without a continuation, and any XContinuation it throws stops
				// here.
				try {
					this.read(this.progress, this.frequency);
				} catch (XContinuation continuation) {
				}
				return true;
			case 2 : 
				this.app.page_navigate("selectPlan");
				return true;
			case 30 : 
				this.app.page_navigate("editPlan");
				return true;
			case 14 : 
				try {
					this.read(this.progress, this.frequency);
				} catch (XContinuation continuation) {
				}
				return true;
			case 17 : 
				this.app.page_return();
				return true;
			// context8 must run first so that devotion matches the tapped row before readDevotion
			// uses it.
			case 33 : 
				this.context8( caller );
				this.readDevotion(this.now, this.devotion);
				return true;
			case 32 : 
				this.app.page_navigate("selectPlan");
				return true;
			case 21 : 
				this.doskip(ct);
				return true;
		}
		return false;
	}

	@Override
	protected boolean doubleclick(final View caller, final int tag, XContinuation ct) throws XContinuation {				
		return false;
	}

	@Override
	protected boolean longpress(final View caller, final int tag, XContinuation ct) throws XContinuation {				
		return false;
	}

	@Override
	public void leave( View caller, final int tag) {
	}

	/**
	 * Stores the signal in the app; a value of "clr", bound in load, leaves the page.
	 */
	@Override
	protected void xsignal(final String signalname, final String signalvalue, XContinuation ct) throws XContinuation {
		XContinuation.Context cctx;
		if (ct == null) cctx = null ;
		else cctx = ct.popContext();
			int state = 0;
			if (cctx != null) { state = cctx.state; }
		this.app.osSignalName = signalname;
		this.app.osSignalValue = signalvalue;
		if (this.app.osSignalValue.compareTo("clr") == 0) {
			this.app.page_return();
		}
		return;
	}

	@Override
	protected void xidle(XContinuation ct) throws XContinuation {
		XContinuation.Context cctx;
		if (ct == null) cctx = null ;
		else cctx = ct.popContext();
			int state = 0;
			if (cctx != null) { state = cctx.state; }
	}

	/**
	 * On a fresh entry, noPlans shows an error and returns from the page. Otherwise noFile shows
	 * the open error and returns. A state of 1 takes the no-plans branch and a state of 2 the
	 * open-failure branch, returning without showing the dialog again.
	 */
	@Override
	protected void xenter(XContinuation ct) throws XContinuation {
		XContinuation.Context cctx;
		if (ct == null) cctx = null ;
		else cctx = ct.popContext();
			int state = 0;
			if (cctx != null) { state = cctx.state; }
		if ( (state<=1) && (state>0 || this.noPlans != 0)) {
			if (state < 1) {
				Xdialog.std(this.app, "Error", "No reading plans installed.", "o", "o");
			}
			this.app.page_return();
		} else {
			_ran = 1;
			if ( state>1 || this.noFile != 0) {
				if (state < 2) {
					Xdialog.std(this.app, "Error", "Unable to open reading plan.", "o", "o");
				}
				this.app.page_return();
			}
		}
		return;
	}

	/**
	 * The stored frequency is title-cased before comparing, so a difference only in letter case
	 * does not trigger a save; the "clr" binding from load is then released.
	 */
	@Override
	public void leave() {
		this.oldfreq = Xstring.totitle(this.app.readingPrefs.element(2).asString());
		if (this.oldfreq.compareTo(this.frequency) != 0) {
			this.app.readingPrefs.lset(2, XMixed.New(this.frequency.toLowerCase()));
			this.app.saveConfig();
		}
		this.releaseInput(X.chain("clr", new XListString(1)));
		return;
	}

	/**
	 * Parameterless click override with no behaviour; tagged clicks are handled by the overload
	 * above.
	 */
	@Override
		public void click() {
		}

}
