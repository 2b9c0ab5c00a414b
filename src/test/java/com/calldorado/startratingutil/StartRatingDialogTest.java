/*
 * Robolectric tests of the session rating prompt. A StartRatingDialog built for a session count
 * shows that milestone's texts. Its positive, neutral and negative answers lead to a star rating
 * dialog, a negative feedback dialog, or just closing. A recording listener appends one string per
 * callback to calls, so each test checks the exact order of callbacks. Started activities are read
 * back from the shadow activity. feedback drives session 8's neutral answer through choosing a
 * reason, typing a comment and submitting.
 */
package com.calldorado.startratingutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartRatingDialogTest {
    /**
     * Paired by index with the texts table in the milestone test, so both must keep the same
     * order.
     */
    private static final int[] SESSIONS = {1, 2, 4, 8, 14, 28, 42, 56, 70};

    private Activity activity;
    /**
     * Starts empty in every test, because JUnit creates a new test instance for each test method.
     */
    private final List<String> calls = new ArrayList<>();
    private final StartRatingDialog.StartRatingListener listener =
            new StartRatingDialog.StartRatingListener() {
        public void onPositiveSelected() { calls.add("positive"); }
        public void onNeutralSelected() { calls.add("neutral"); }
        public void onNegativeSelected() { calls.add("negative"); }
        public void onRatingSubmitted(float rating) { calls.add("rating " + rating); }
        public void onRatingDone() { calls.add("done"); }
        public void onRatingCancelled() { calls.add("rating cancelled"); }
        public void onNegativeFeedbackSubmitted() { calls.add("feedback"); }
        // Records the reported number, which the tests show is the chosen radio index plus 1.
        public void onNegativeFeedbackSent(int feedback) { calls.add("reason " + feedback); }
        public void onNegativeFeedbackCancelled() { calls.add("feedback cancelled"); }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private StartRatingDialog prompt(int sessions) {
        StartRatingDialog dialog = new StartRatingDialog(activity, sessions, listener);
        dialog.show();
        return dialog;
    }

    private String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private StarRatingDialogNegative feedback(int reason, String comment) {
        // Session 8's neutral answer opens the negative feedback dialog, which then becomes the
        // latest dialog.
        prompt(8).findViewById(R.id.dialog_promt_linearlayout_neutral).performClick();
        StarRatingDialogNegative feedback = (StarRatingDialogNegative) ShadowDialog.getLatestDialog();
        RadioGroup reasons = feedback.findViewById(R.id.dialog_negative_radiogroup);
        ((RadioButton) reasons.getChildAt(reason)).setChecked(true);
        ((EditText) feedback.findViewById(R.id.dialog_negative_edittext)).setText(comment);
        // Submitting sends the chosen reason and comment; callers then inspect the started chooser
        // and calls.
        feedback.findViewById(R.id.dialog_negative_button_submit).performClick();
        return feedback;
    }

    @Test
    public void eachMilestoneShowsItsQuestionAndAnswers() {
        int[][] texts = {
                {R.string.session_1_promt, R.string.session_1_positive, R.string.session_1_neutral, R.string.session_1_negative},
                {R.string.session_2_promt, R.string.session_2_positive, R.string.session_2_neutral, R.string.session_2_negative},
                {R.string.session_4_promt, R.string.session_4_positive, R.string.session_4_neutral, R.string.session_4_negative},
                {R.string.session_8_promt, R.string.session_8_positive, R.string.session_8_neutral, R.string.session_8_negative},
                {R.string.session_14_promt, R.string.session_14_positive, R.string.session_14_neutral, R.string.session_14_negative},
                {R.string.session_28_promt, R.string.session_28_positive, R.string.session_28_neutral, R.string.session_28_negative},
                {R.string.session_42_promt, R.string.session_42_positive, R.string.session_42_neutral, R.string.session_42_negative},
                {R.string.session_56_promt, R.string.session_56_positive, R.string.session_56_neutral, R.string.session_56_negative},
                {R.string.session_70_promt, R.string.session_70_positive, R.string.session_70_neutral, R.string.session_70_negative}};
        int[] views = {R.id.dialog_promt_textview_main, R.id.dialog_promt_textview_positive,
                R.id.dialog_promt_textview_neutral, R.id.dialog_promt_textview_negative};
        // Each round shows a new dialog and reads the texts from it, so dialogs left open from
        // earlier rounds do not interfere.
        for (int i = 0; i < SESSIONS.length; i++) {
            StartRatingDialog dialog = prompt(SESSIONS[i]);
            for (int v = 0; v < views.length; v++) {
                assertEquals(activity.getString(texts[i][v]), text(dialog, views[v]));
            }
        }
    }

    @Test
    public void fiveStarsSubmittedReachListenerAndMarket() {
        StartRatingDialog dialog = prompt(14);
        dialog.findViewById(R.id.dialog_promt_linearlayout_positive).performClick();
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating instanceof StarRatingDialogRating);
        // The positive answer closes the prompt once the rating dialog takes over.
        assertFalse(dialog.isShowing());
        assertEquals(activity.getString(R.string.session_14_positive_rating),
                text(rating, R.id.dialog_rating_textview_main));

        ((RatingBar) rating.findViewById(R.id.dialog_rating_ratingbar)).setRating(5);
        // Setting the rating updates the label and shows the image right away, before submit.
        assertEquals(activity.getString(R.string.star_rating_5), text(rating, R.id.dialog_rating_text));
        assertTrue(rating.findViewById(R.id.dialog_rating_image).isShown());
        rating.findViewById(R.id.dialog_rating_button_submit).performClick();

        // Callback order is positive, then the rating as a float, then done, with no cancel
        // callback.
        assertEquals(List.of("positive", "rating 5.0", "done"), calls);
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The store link ends with the app's own package name.
        assertEquals("market://details?id=" + activity.getPackageName(), market.getDataString());
    }

    @Test
    public void reasonAndCommentReachEmailAndListener() {
        StarRatingDialogNegative feedback = feedback(0, "It stops recording");
        assertEquals(activity.getString(R.string.session_8_negative_rating),
                text(feedback, R.id.dialog_negative_textview_main));

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        // The email text is the reason's label, a blank line, then the comment: reason 0 gives the
        // bugs label, two newlines and the typed text.
        assertEquals(activity.getString(R.string.rating_reason_bugs) + "\n\nIt stops recording",
                email.getStringExtra(Intent.EXTRA_TEXT));
        // Radio index 0 is reported as reason 1.
        assertEquals(List.of("neutral", "feedback", "reason 1"), calls);
        assertFalse(feedback.isShowing());
    }

    @Test
    public void eachReasonReportsItsOwnNumber() {
        // Backwards, as generated ids grow with each dialog shown
        for (int reason = 2; reason >= 0; reason--) {
            feedback(reason, "");
        }
        // Indices 2, 1 and 0 give reasons 3, 2 and 1, and each run adds its own neutral and
        // feedback entries first.
        assertEquals(List.of("neutral", "feedback", "reason 3", "neutral", "feedback", "reason 2",
                "neutral", "feedback", "reason 1"), calls);
    }

    @Test
    public void negativeAnswerOnlyClosesThePrompt() {
        StartRatingDialog dialog = prompt(1);
        dialog.findViewById(R.id.dialog_promt_linearlayout_negative).performClick();
        assertFalse(dialog.isShowing());
        // No new dialog follows the negative answer, so the latest dialog is still the prompt.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        assertEquals(List.of("negative"), calls);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void feedbackCancelIsReported() {
        prompt(2).findViewById(R.id.dialog_promt_linearlayout_neutral).performClick();
        Dialog feedback = ShadowDialog.getLatestDialog();
        // Cancel reports only the cancel callback and starts no email.
        feedback.findViewById(R.id.dialog_negative_button_cancel).performClick();
        assertFalse(feedback.isShowing());
        assertEquals(List.of("neutral", "feedback cancelled"), calls);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
