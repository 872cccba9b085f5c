package com.belvedor.WMQSForDeliver;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A dialog with a title and one or two text inputs; OK hands both texts to the listener.
 */
public class InputDialogActivity extends AlertDialog {

	public interface OnClickOKListener {
		void getInput(String str1, String str2);
	}

	/**
	 * text1 and text2 are the inputs' first text, maxLength caps both, inputType (an
	 * android.text.InputType value) is the first input's, and showSecond shows the second input.
	 */
	public InputDialogActivity(Context context, String title, String text1, String text2, int maxLength,
			int inputType, boolean showSecond, final OnClickOKListener listener) {
		super(context);
		setTitle(title);
		final EditText first = new EditText(context);
		final EditText second = new EditText(context);
		InputFilter[] filters = new InputFilter[] { new InputFilter.LengthFilter(maxLength) };
		first.setFilters(filters);
		second.setFilters(filters);
		first.setInputType(inputType);
		first.setText(text1);
		second.setText(text2);
		second.setVisibility(showSecond ? View.VISIBLE : View.GONE);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(first);
		layout.addView(second);
		setView(layout);
		setButton(BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				listener.getInput(first.getText().toString(), second.getText().toString());
			}
		});
		setButton(BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
	}
}
