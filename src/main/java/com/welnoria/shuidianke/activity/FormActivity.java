/*
 * Base for screens that gather a fixed list of fields and make one call. The constructor keeps the
 * field ids, and ViewInit resolves them into fields in that order. A button1 click reads each
 * field's value into a String array and passes it to the subclass's submit.
 */
package com.welnoria.shuidianke.activity;

import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welnoria.shuidianke.R;

/**
 * 类描述：表单页的共同部分: the header, the fields and one button1 that hands the fields' values to
 * submit, where the screen makes its dataprocess call with itself as the context (the call
 * finishes the screen on success).
 */
public abstract class FormActivity extends HeaderScreen {
	Button btnSubmit;
	View[] fields;
	/**
	 * Each index here matches the index of its value in submit(String...).
	 */
	private final int[] fieldIds;

	/** fieldIds: the fields (EditTexts, or RadioGroups whose buttons carry their value as tag), in submit's order. */
	protected FormActivity(int layout, String title, int... fieldIds) {
		super(layout, title);
		this.fieldIds = fieldIds;
	}

	/** Makes the screen's call with the fields' values, in the order of the constructor's ids. */
	protected abstract void submit(String... values);

	@Override
	protected void ViewInit() {
		btnSubmit = (Button) findViewById(R.id.button1);
		// One slot per id. An id missing from the layout leaves a null slot.
		fields = new View[fieldIds.length];
		for (int i = 0; i < fieldIds.length; i++) {
			fields[i] = findViewById(fieldIds[i]);
		}
		btnSubmit.setOnClickListener(listener);
	}

	@Override
	protected void submit() {
		String[] values = new String[fields.length];
		for (int i = 0; i < fields.length; i++) {
			values[i] = value(fields[i]);
		}
		submit(values);
	}

	private static String value(View field) {
		if (field instanceof RadioGroup) {
			View checked = field.findViewById(((RadioGroup) field).getCheckedRadioButtonId());
			// An unchecked group gives the empty string; otherwise the value is the checked
			// button's tag, which must be a String.
			return checked == null ? "" : (String) checked.getTag();
		}
		return ((TextView) field).getText().toString();
	}
}
