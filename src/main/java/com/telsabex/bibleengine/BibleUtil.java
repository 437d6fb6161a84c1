package com.telsabex.bibleengine;

import com.telsabex.xacute.XArrayInt;
import com.telsabex.xacute.XListMixed;
import com.telsabex.xacute.XListString;

import java.util.Vector;

/**
 * Chapter numbering and the annotations shown in a chapter's rich text. AbsAndroidExt.get_ex sets
 * the notes of the chapter being decoded; uncompress_rich reads them through the iterator.
 */
public final class BibleUtil {
    /** Chapter-in-Bible number of chapter 1 of each book (Matthew 0 ... Revelation 238, Genesis 260 ... Malachi 1185). */
    static final int[] bookmap = {
        0, 28, 44, 68, 89, 117, 133, 149, 162, 168, 174, 178, 182, 187, 190, 196, 200, 203, 204,
        217, 222, 227, 230, 235, 236, 237, 238,
        260, 310, 350, 377, 413, 447, 471, 492, 496, 527, 551, 573, 598, 627, 663, 673, 686, 696,
        738, 888, 919, 931, 939, 1005, 1057, 1062, 1110, 1122, 1136, 1139, 1148, 1149, 1153,
        1160, 1163, 1166, 1169, 1171, 1185 };
    static final int CHAPTERS = 1189;
    static final String[] COLORS = { "gold", "green", "blue", "pink", "gray", "yellow" };

    static boolean inline, markers, tags;

    /** Per note of the chapter: start verse, end verse, colour index (0 = none); recs holds its record. */
    private static final Vector<int[]> notes = new Vector<int[]>();
    private static final Vector<XListMixed> recs = new Vector<XListMixed>();
    private static int current = -1;

    /** Sets the annotation records [sc ec ref1 ref2 tags notes ...] of chapter chapno (empty for none). */
    static void setNotes(int chapno, Vector<XListMixed> list, XArrayInt colorTable) {
        notes.clear();
        recs.clear();
        for (XListMixed r : list) {
            int sv = r.element(0).asInt() == chapno ? r.element(2).asInt() & 0x3ff : 1;
            int ev = r.element(1).asInt() == chapno ? r.element(3).asInt() & 0x3ff : 255;
            int color = 0;
            for (String t : r.element(4).asListString())
                if (colorTable != null && colorTable.exists(t) != 0) color = colorTable.get(t);
            notes.addElement(new int[] { sv, ev, color });
            recs.addElement(r);
        }
    }

    static void init_note_iter() {
        current = -1;
    }

    /** Makes current the highlighted note starting first at or after verse; returns its start or -1. */
    static int next_highlight_note(int chapno, int verse) {
        int best = -1;
        for (int i = 0; i < notes.size(); i++) {
            int[] n = notes.elementAt(i);
            if (n[2] != 0 && n[0] >= verse && (best < 0 || n[0] < notes.elementAt(best)[0]))
                best = i;
        }
        current = best;
        return best < 0 ? -1 : notes.elementAt(best)[0];
    }

    static int get_highlight_end(int chapno) {
        return current < 0 ? -1 : notes.elementAt(current)[1];
    }

    static int get_highlight_color() {
        return current < 0 ? 17 : notes.elementAt(current)[2];
    }

    /** Appends the notes that end at verse: note text, a link n&lt;verse&gt; and the tags, as the options say. */
    static void inline_notes(int chapno, int verse, StringBuffer buf) {
        for (int i = 0; i < notes.size(); i++) {
            if (notes.elementAt(i)[1] != verse) continue;
            XListMixed r = recs.elementAt(i);
            String text = r.element(5).asString();
            if (inline && text.length() > 0)
                buf.append(" {\\i ").append(escape(text)).append('}');
            if (markers && text.length() > 0)
                buf.append("{\\field{\\*\\fldinst HYPERLINK n").append(verse).append("}\\cf3 *}");
            if (tags) {
                XListString shown = new XListString();
                for (String t : r.element(4).asListString())
                    if (!isColor(t) && !t.startsWith("\u00a7")) shown.addElement(t);
                if (shown.size() > 0)
                    buf.append(" {\\i\\cf3 [").append(escape(String.join(", ", shown))).append("]}");
            }
        }
    }

    private static boolean isColor(String t) {
        for (String c : COLORS) if (c.equals(t)) return true;
        return t.equals("none");
    }

    private static String escape(String s) {
        return s.replace("\\", "\\\\").replace("{", "\\{").replace("}", "\\}");
    }
}
