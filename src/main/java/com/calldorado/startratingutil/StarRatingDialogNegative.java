/*
 * Feedback dialog opened from StartRatingDialog's neutral choice. It picks a headline from the
 * session count. On submit it builds a mailto email whose body combines the selected reason and
 * the free-text comment, opens a chooser, then reports through the shared StartRatingListener
 * before dismissing. Cancel only notifies the listener and dismisses. The views exist only after
 * onCreate has inflated the layout, so onClick relies on initViews having run.
 */
package com.calldorado.startratingutil;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

public class StarRatingDialogNegative extends AppCompatDialog implements View.OnClickListener {

	private static final String TAG = "StarRatingDialogNegative";
	private Context context;
	TextView messageView;
	RadioGroup reasonGroup;
	EditText commentInput;
	Button submitButton;
	Button cancelButton;
	StartRatingDialog.StartRatingListener listener;
	int sessionCount;

	public StarRatingDialogNegative(Context context, int sessionCount, StartRatingDialog.StartRatingListener
			listener) {
		super(context);
		this.context = context;
		this.listener = listener;
		this.sessionCount = sessionCount;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_negative);
		initViews();
	}

	private void initViews() {
		submitButton = findViewById(R.id.dialog_negative_button_submit);
		submitButton.setOnClickListener(this);
		reasonGroup = findViewById(R.id.dialog_negative_radiogroup);
		commentInput = findViewById(R.id.dialog_negative_edittext);
		cancelButton = findViewById(R.id.dialog_negative_button_cancel);
		cancelButton.setOnClickListener(this);


		messageView = findViewById(R.id.dialog_negative_textview_main);
		// Only the session milestones 70, 56, 42, 28, 14, 8, 4, 2 and 1 get a tailored message;
		// any other count keeps the layout's default text.
		if (sessionCount == 70) {
			messageView.setText(R.string.session_70_negative_rating);
		} else if (sessionCount == 56) {
			messageView.setText(R.string.session_56_negative_rating);
		} else if (sessionCount == 42) {
			messageView.setText(R.string.session_42_negative_rating);
		} else if (sessionCount == 28) {
			messageView.setText(R.string.session_28_negative_rating);
		} else if (sessionCount == 14) {
			messageView.setText(R.string.session_14_negative_rating);
		} else if (sessionCount == 8) {
			messageView.setText(R.string.session_8_negative_rating);
		} else if (sessionCount == 4) {
			messageView.setText(R.string.session_4_negative_rating);
		} else if (sessionCount == 2) {
			messageView.setText(R.string.session_2_negative_rating);
		} else if (sessionCount == 1) {
			messageView.setText(R.string.session_1_negative_rating);
		}
	}

	@Override
	@SuppressLint("ResourceType")
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.dialog_negative_button_submit) {

			Intent Email =
					new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "feedback@app.example",
							null));
			Email.putExtra(Intent.EXTRA_SUBJECT,
					"Rating : " + getContext().getPackageName());
			// getCheckedRadioButtonId returns -1 when no button is selected, and the body is then
			// the comment alone; otherwise the reason label comes first, then two newlines, then
			// the comment.
			if (reasonGroup.getCheckedRadioButtonId() == -1) {
				Email.putExtra(Intent.EXTRA_TEXT,
						commentInput.getText());
			} else {
				Email.putExtra(Intent.EXTRA_TEXT,
						(((RadioButton) findViewById(reasonGroup.getCheckedRadioButtonId())).getText())
								+ "\n\n" + commentInput.getText());
			}
			getContext().startActivity(Intent.createChooser(Email, "Send email..."));

			if (listener != null) {
				listener.onNegativeFeedbackSubmitted();
				if (!(reasonGroup.getCheckedRadioButtonId() == -1)) {
					// The reason is the checked button's position in the group. The first two
					// children map to codes 1 and 2, and any later child maps to 3; for example,
					// the third child at index 2 reports 3. No code is sent when no reason was
					// chosen.
					int reason = reasonGroup.indexOfChild(findViewById(reasonGroup.getCheckedRadioButtonId()));
					if (reason == 0) {
						listener.onNegativeFeedbackSent(1);
					} else if (reason == 1) {
						listener.onNegativeFeedbackSent(2);
					} else {
						listener.onNegativeFeedbackSent(3);
					}
				}
			}


			dismiss();
		} else if (id == R.id.dialog_negative_button_cancel) {
			if (listener != null) {
				listener.onNegativeFeedbackCancelled();
			}
			dismiss();
		}
	}


}
