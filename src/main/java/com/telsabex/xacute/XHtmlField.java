/*
 * Shows HTML text in a scrolling view and turns each link into a tap that calls the page's
 * dispatchSignal with the link's href. The constructor builds the inner TextView with its font,
 * black text, padding and link movement, then goes through setText, which also replaces the text
 * later.
 */
package com.telsabex.xacute;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

/** Scrolling HTML text; a tapped link sends the page signal "html-url" with its href. */
public class XHtmlField extends ScrollView {
	private final TextView html;
	private final XPage htmlPage;

	public XHtmlField(String text, int fontNo, XPage page, int style, int spaceAbove, int spaceBelow) {
		super(page.xactivity);
		htmlPage = page;
		html = new TextView(page.xactivity);
		Xgui.widgetFont(html, fontNo);
		html.setTextColor(0xff000000);
		html.setPadding(0, spaceAbove, 0, spaceBelow);
		// LinkMovementMethod lets the ClickableSpans set in setText receive taps.
		html.setMovementMethod(LinkMovementMethod.getInstance());
		addView(html);
		setText(text);
	}

	/** A style sheet is dropped: Html.fromHtml would show it as text. */
	public void setText(String text) {
		// (?is) ignores case and lets . cross newlines; the lazy .*? stops at the first closing
		// tag, so two style blocks are removed one by one.
		text = text.replaceAll("(?is)<style.*?</style>", "");
		SpannableStringBuilder sb = new SpannableStringBuilder(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
		// Each URLSpan is swapped for a ClickableSpan at the same start, end and flags, so a tap
		// signals the page instead of opening the link.
		for (URLSpan u : sb.getSpans(0, sb.length(), URLSpan.class)) {
			final String url = u.getURL();
			sb.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View v) {
					htmlPage.dispatchSignal("html-url", url);
				}
			}, sb.getSpanStart(u), sb.getSpanEnd(u), sb.getSpanFlags(u));
			sb.removeSpan(u);
		}
		html.setText(sb);
		// New text always starts scrolled to the top.
		scrollTo(0, 0);
	}
}
