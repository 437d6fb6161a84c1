package com.telsabex.xacute;

import android.widget.CheckBox;

/**
 * A check box. A tap does not flip it: the page's click handler reads getChecked() and sets the
 * new state itself.
 */
public class CheckboxField extends CheckBox {
	public CheckboxField(String label, boolean checked, XPage page, int style) {
		super(page.xactivity);
		setText(label);
		setTextColor(0xff000000);
		setChecked(checked);
	}

	public boolean getChecked() {
		return isChecked();
	}

	@Override
	public void toggle() {
	}
}
