package com.telsabex.xacute;

import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * An edit field: (text, page, style, android input type, width in ems (0 = as laid out), lines).
 * Losing the focus calls page.leave(view,id); after enableChangeEvent every edit calls
 * page.leave(view,id), then page.changed(view,id).
 */
public class InputField extends EditText {
	private final XPage inputPage;

	public InputField(String text, XPage page, int style, int inputType, int ems, int lines) {
		super(page.xactivity);
		inputPage = page;
		if (lines > 1) setLines(lines);
		else setSingleLine(true);
		setInputType(inputType);
		if (ems > 0) setEms(ems);
		setTextColor(0xff000000);
		setText(text);
	}

	private int id() {
		Integer id = (Integer) getTag();
		return id == null ? -1 : id;
	}

	public void enableChangeEvent() {
		addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				inputPage.leave(InputField.this, id());    // the page's handler reads the text its leave copied
				inputPage.changed(InputField.this, id());
			}
		});
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previous) {
		super.onFocusChanged(focused, direction, previous);
		if (!focused) inputPage.leave(this, id());
	}
}
