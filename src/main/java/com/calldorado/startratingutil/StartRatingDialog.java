/*
 * First step of the rating flow: a title-less prompt with three tappable rows whose texts are
 * picked by session count. A positive tap opens StarRatingDialogRating. A neutral tap opens
 * StarRatingDialogNegative when a listener is present. A negative tap only notifies the listener.
 * Each path then dismisses this prompt, and the same StartRatingListener is handed on to the
 * follow-up dialog, so one listener receives every callback of the flow.
 */
package com.calldorado.startratingutil;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

public class StartRatingDialog extends AppCompatDialog implements View.OnClickListener {
    private static final String TAG = "StartRatingDialog";
    private Context context;
    LinearLayout positiveLayout;
    LinearLayout neutralLayout;
    LinearLayout negativeLayout;
    TextView promptView;
    TextView positiveView;
    TextView neutralView;
    TextView negativeView;
    StartRatingListener listener;
    int sessionCount;

    /**
     * The constructor is protected, so only this package or subclasses create the prompt; the
     * listener may be null, and every use of it is checked.
     */
    protected StartRatingDialog(Context context, int sessionCount, StartRatingListener listener) {
        super(context);
        this.context = context;
        this.sessionCount = sessionCount;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, because window features cannot
        // be requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_promt);
        initViews();
    }

    /**
     * Callbacks for every step across all three dialogs: the prompt choices, rating submit, done
     * and cancel, and negative-feedback submit, reason code (1 to 3) and cancel.
     */
    public interface StartRatingListener {
        void onPositiveSelected();

        void onNeutralSelected();

        void onNegativeSelected();

        void onRatingSubmitted(float rating);

        void onRatingDone();

        void onRatingCancelled();

        void onNegativeFeedbackSubmitted();

        void onNegativeFeedbackSent(int feedback);

        void onNegativeFeedbackCancelled();
    }

    private void initViews() {
        positiveLayout = findViewById(R.id.dialog_promt_linearlayout_positive);
        neutralLayout = findViewById(R.id.dialog_promt_linearlayout_neutral);
        negativeLayout = findViewById(R.id.dialog_promt_linearlayout_negative);
        promptView = findViewById(R.id.dialog_promt_textview_main);
        positiveView = findViewById(R.id.dialog_promt_textview_positive);
        neutralView = findViewById(R.id.dialog_promt_textview_neutral);
        negativeView = findViewById(R.id.dialog_promt_textview_negative);

        // Clicks are attached to the whole row layouts rather than the text views, and onClick
        // tells the rows apart by view id.
        positiveLayout.setOnClickListener(this);
        neutralLayout.setOnClickListener(this);
        negativeLayout.setOnClickListener(this);
        // Milestones 70, 56, 42, 28, 14, 8, 4, 2 and 1 each choose their own prompt and three
        // answer strings. Any other count keeps the layout's default texts; for example, a count
        // of 3 falls through every branch.
        if (sessionCount == 70) {

            promptView.setText(R.string.session_70_promt);
            positiveView.setText(R.string.session_70_positive);
            neutralView.setText(R.string.session_70_neutral);
            negativeView.setText(R.string.session_70_negative);
        } else

        if (sessionCount == 56) {
            promptView.setText(R.string.session_56_promt);
            positiveView.setText(R.string.session_56_positive);
            neutralView.setText(R.string.session_56_neutral);
            negativeView.setText(R.string.session_56_negative);
        } else

        if (sessionCount == 42) {
            promptView.setText(R.string.session_42_promt);
            positiveView.setText(R.string.session_42_positive);
            neutralView.setText(R.string.session_42_neutral);
            negativeView.setText(R.string.session_42_negative);
        } else

        if (sessionCount == 28) {
            promptView.setText(R.string.session_28_promt);
            positiveView.setText(R.string.session_28_positive);
            neutralView.setText(R.string.session_28_neutral);
            negativeView.setText(R.string.session_28_negative);
        } else

        if (sessionCount == 14) {
            promptView.setText(R.string.session_14_promt);
            positiveView.setText(R.string.session_14_positive);
            neutralView.setText(R.string.session_14_neutral);
            negativeView.setText(R.string.session_14_negative);
        } else

        if (sessionCount == 8) {
            promptView.setText(R.string.session_8_promt);
            positiveView.setText(R.string.session_8_positive);
            neutralView.setText(R.string.session_8_neutral);
            negativeView.setText(R.string.session_8_negative);
        } else

        if (sessionCount == 4) {
            promptView.setText(R.string.session_4_promt);
            positiveView.setText(R.string.session_4_positive);
            neutralView.setText(R.string.session_4_neutral);
            negativeView.setText(R.string.session_4_negative);
        } else

        if (sessionCount == 2) {
            promptView.setText(R.string.session_2_promt);
            positiveView.setText(R.string.session_2_positive);
            neutralView.setText(R.string.session_2_neutral);
            negativeView.setText(R.string.session_2_negative);
        } else

        if (sessionCount == 1) {
            promptView.setText(R.string.session_1_promt);
            positiveView.setText(R.string.session_1_positive);
            neutralView.setText(R.string.session_1_neutral);
            negativeView.setText(R.string.session_1_negative);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The follow-up dialog is shown before this one dismisses, and onPositiveSelected fires
        // after the rating dialog is already showing.
        if (id == R.id.dialog_promt_linearlayout_positive) {
            if (listener != null) {
                StarRatingDialogRating ratingDialog = new StarRatingDialogRating(context,
                        sessionCount, listener);

                ratingDialog.show();
                listener.onPositiveSelected();
            } else {
                StarRatingDialogRating ratingDialog = new StarRatingDialogRating(context,
                        sessionCount);

                ratingDialog.show();
            }
            dismiss();
        } else if (id == R.id.dialog_promt_linearlayout_neutral) {
            // With a listener, the neutral row leads to the feedback dialog, and onNeutralSelected
            // follows its show call.
            if (listener != null) {
                StarRatingDialogNegative negative = new StarRatingDialogNegative(context,
                        sessionCount, listener);
                negative.show();

                listener.onNeutralSelected();
            } else {
                StarRatingDialogRating ratingDialog = new StarRatingDialogRating(context,
                        sessionCount);
                ratingDialog.show();
            }
            dismiss();
        } else if (id == R.id.dialog_promt_linearlayout_negative) {
            // The negative row opens nothing further; it only reports the choice and closes the
            // prompt.
            if (listener != null) {
                listener.onNegativeSelected();
            }
            dismiss();
        }
    }

    @Override
    public void show() {
        super.show();
    }

}
