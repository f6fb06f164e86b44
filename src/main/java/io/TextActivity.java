/*
 * Builds a full-screen text editor in code: an edit field that fills the height above a full-width
 * Done button, prefilled from the "defaultText" extra and titled from the "title" extra. When the
 * field gains focus, a short delayed task forces the keyboard to show. Pressing Done returns the
 * text as the "text" extra with RESULT_OK and closes the activity.
 */
package io;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TextActivity extends Activity implements View.OnFocusChangeListener,
		android.view.View.OnClickListener {

	private static final int EDIT_ID = 0x7FF0DEAD;
	private static final int DONE_ID = 0x7FF0BEEF;
	private Handler handler;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Adjust-resize shrinks the window when the keyboard opens, so the weighted field shrinks
		// and the Done button stays visible.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		LayoutParams fp = new LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);

		LinearLayout layout = new LinearLayout(this);
		layout.setLayoutParams(fp);
		layout.setOrientation(LinearLayout.VERTICAL);

		EditText editText = new EditText(this);
		editText.setOnFocusChangeListener(this);
		editText.setId(EDIT_ID);
		editText.setGravity(Gravity.LEFT | Gravity.TOP);

		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(fp);
		// Weight 1 gives the field all height the wrap-content button leaves.
		ll.weight = 1.0f;
		editText.setLayoutParams(ll);

		String defaultText = getIntent().getStringExtra("defaultText");
		if (defaultText != null) {
			editText.setText(defaultText);
		}

		layout.addView(editText);

		Button doneButton = new Button(this);
		doneButton.setText("Done");
		doneButton.setId(DONE_ID);
		doneButton.setOnClickListener(this);
		doneButton.setGravity(Gravity.CENTER);

		fp = new LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		doneButton.setLayoutParams(fp);

		layout.addView(doneButton);

		String title = getIntent().getStringExtra("title");
		if (title != null) {
			setTitle(title);
		}

		setContentView(layout);

	}

	public synchronized void onFocusChange(View v, boolean hasFocus) {

		if (hasFocus) {
			final View edit = v;
			// Show the keyboard shortly after the edit field first gains focus
			Runnable run = new Runnable() {
				public void run() {
					// Clears only the state bits of the current mode, keeping the adjust-resize
					// bits, then sets always-visible.
					getWindow().setSoftInputMode((getWindow().getAttributes().softInputMode
							& ~WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE)
							| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					handler = null;
					// Removing the listener after the first run stops later focus changes from
					// scheduling again.
					edit.setOnFocusChangeListener(null);
				}
			};
			handler = new Handler();
			handler.postDelayed(run, 125);
		}
	}

	public synchronized void onClick(View v) {

		switch (v.getId()) {
		case DONE_ID:

			Intent intent = new Intent();
			// The field is found by EDIT_ID, as no member keeps it.
			TextView text = this.findViewById(EDIT_ID);
			intent.putExtra("text", text.getText().toString());
			this.setResult(Activity.RESULT_OK, intent);
			this.finish();

			break;
		}
	}

	public static native void onTextInputCompleteNative(String text, int resultCode);

}
