/*
 * Wraps a spinner over a fixed string array shown in black text. shown holds the index the page
 * last learned of; the listener ignores a position equal to it, so setSelectedIndex, which sets
 * shown before selecting, raises no page events.
 */
package com.telsabex.xacute;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * A drop-down list of choices. A choice made by the user calls page.leave(view,id) and then the
 * page's click for the field; setSelectedIndex does not.
 */
public class DropboxField extends Spinner {
	private final String[] choices;
	private int shown;                // index the page knows about

	public DropboxField(String[] choices, final XPage page, String selected) {
		super(page.xactivity, MODE_DROPDOWN);
		this.choices = choices;
		ArrayAdapter<String> a = new ArrayAdapter<String>(page.xactivity, android.R.layout.simple_spinner_item, choices) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				((TextView) v).setTextColor(0xff000000);
				return v;
			}
		};
		a.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		setAdapter(a);
		setSelectedIndex(selected);
		setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long rowId) {
				if (position == shown) return;
				shown = position;
				// Precondition: the tag holds the Integer id the page gave this field.
				int id = (Integer) getTag();
				page.leave(DropboxField.this, id);
				page.doXClick(DropboxField.this, id, null);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	public String getChoice(int i) {
		// An index outside the array gives an empty string.
		return i >= 0 && i < choices.length ? choices[i] : "";
	}

	public int getSelectedIndex() {
		return getSelectedItemPosition();
	}

	/**
	 * A choice not in the list leaves both the selection and shown unchanged.
	 */
	public void setSelectedIndex(String choice) {
		for (int i = 0; i < choices.length; i++) {
			if (choices[i].equals(choice)) {
				shown = i;
				setSelection(i);
				return;
			}
		}
	}
}
