package com.telsabex.acrobiblekjv;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int acts=0x7f020000;
        public static final int amos=0x7f020001;
        public static final int androidicon=0x7f020002;
        public static final int colossians=0x7f020003;
        public static final int corinthians_1and2=0x7f020004;
        public static final int daniel=0x7f020005;
        public static final int deuteronomy=0x7f020006;
        public static final int dropdown=0x7f020007;
        public static final int ecclesiastes=0x7f020008;
        public static final int ephesians=0x7f020009;
        public static final int esther=0x7f02000a;
        public static final int exodus=0x7f02000b;
        public static final int ezekiel=0x7f02000c;
        public static final int ezra=0x7f02000d;
        public static final int galatians=0x7f02000e;
        public static final int genesis=0x7f02000f;
        public static final int habakkuk=0x7f020010;
        public static final int haggai=0x7f020011;
        public static final int hebrews=0x7f020012;
        public static final int hosea=0x7f020013;
        public static final int ic_launcher=0x7f020014;
        public static final int ichronicles=0x7f020015;
        public static final int iichronicles=0x7f020016;
        public static final int iikings=0x7f020017;
        public static final int iisamuel=0x7f020018;
        public static final int ijohn=0x7f020019;
        public static final int ikings=0x7f02001a;
        public static final int isaiah=0x7f02001b;
        public static final int isamuel=0x7f02001c;
        public static final int james=0x7f02001d;
        public static final int jeremiah=0x7f02001e;
        public static final int job=0x7f02001f;
        public static final int joel=0x7f020020;
        public static final int john=0x7f020021;
        public static final int jonah=0x7f020022;
        public static final int jordan=0x7f020023;
        public static final int jordanls=0x7f020024;
        public static final int joshua=0x7f020025;
        public static final int jude=0x7f020026;
        public static final int judges=0x7f020027;
        public static final int lamentations=0x7f020028;
        public static final int leviticus=0x7f020029;
        public static final int link=0x7f02002a;
        public static final int luke=0x7f02002b;
        public static final int malachi=0x7f02002c;
        public static final int mark=0x7f02002d;
        public static final int matthew=0x7f02002e;
        public static final int micah=0x7f02002f;
        public static final int nahum=0x7f020030;
        public static final int nehemiah=0x7f020031;
        public static final int next=0x7f020032;
        public static final int ntbooks=0x7f020033;
        public static final int numbers=0x7f020034;
        public static final int obadiah=0x7f020035;
        public static final int otbooks=0x7f020036;
        public static final int pal1=0x7f020037;
        public static final int pal10=0x7f020038;
        public static final int pal11=0x7f020039;
        public static final int pal12=0x7f02003a;
        public static final int pal13=0x7f02003b;
        public static final int pal14=0x7f02003c;
        public static final int pal15=0x7f02003d;
        public static final int pal2=0x7f02003e;
        public static final int pal3=0x7f02003f;
        public static final int pal4=0x7f020040;
        public static final int pal5=0x7f020041;
        public static final int pal6=0x7f020042;
        public static final int pal7=0x7f020043;
        public static final int pal9=0x7f020044;
        public static final int peter=0x7f020045;
        public static final int philemon=0x7f020046;
        public static final int philippians=0x7f020047;
        public static final int prev=0x7f020048;
        public static final int proverbs=0x7f020049;
        public static final int psalms=0x7f02004a;
        public static final int revelation=0x7f02004b;
        public static final int romans=0x7f02004c;
        public static final int ruth=0x7f02004d;
        public static final int scrolldown=0x7f02004e;
        public static final int scrollup=0x7f02004f;
        public static final int songofsolomon1=0x7f020050;
        public static final int spacer=0x7f020051;
        public static final int tablet_bg=0x7f020052;
        public static final int tablet_bg_ls=0x7f020053;
        public static final int thess_1and2=0x7f020054;
        public static final int timothy_1and2=0x7f020055;
        public static final int titus=0x7f020056;
        public static final int zechariah=0x7f020057;
        public static final int zephaniah=0x7f020058;
    }
    public static final class id {
        public static final int RelativeLayout01=0x7f050000;
        public static final int WebView01=0x7f050001;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int webview_layout=0x7f030001;
    }
    public static final class string {
        public static final int app_desc=0x7f040002;
        public static final int app_name=0x7f040001;
        public static final int hello=0x7f040000;
    }
}
