/*
 * Star-rating dialog reached from the positive choice in StartRatingDialog. initViews wires the
 * bar and buttons, tints two layers of the bar, and picks a title from the session count. Each
 * rating change stores the value and swaps the icon, banner, description and star colours. Submit
 * reports the stored rating, dismisses, and opens the app's store listing; cancel only notifies
 * and dismisses. The listener is optional, so every callback is null-checked.
 */
package com.calldorado.startratingutil;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;

public class StarRatingDialogRating extends AppCompatDialog implements View.OnClickListener,
		RatingBar.OnRatingBarChangeListener {
	
	private static final String TAG = "StarRatingDialogRating";
	private Context context;
	RatingBar ratingBar;
	Button submitButton;
	Button cancelButton;
	TextView descriptionView;
	ImageView bannerView;
	ImageView iconView;
	TextView titleView;
	LayerDrawable progressDrawable;
	int sessionCount;
	/**
	 * Holds the last value from onRatingChanged; it stays 0 if the user submits without touching
	 * the bar.
	 */
	float rating;
	StartRatingDialog.StartRatingListener listener;
	
	/**
	 * Constructor without a listener: clicks then only dismiss and, on submit, open the store.
	 */
	public StarRatingDialogRating(Context context, int sessionCount) {
		super(context);
		this.context = context;
		this.sessionCount = sessionCount;
	}
	
	public StarRatingDialogRating(Context context, int sessionCount, StartRatingDialog
			.StartRatingListener listener) {
		super(context);
		this.context = context;
		this.listener = listener;
		this.sessionCount = sessionCount;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dialog_rating);
		initViews();
	}
	
	
	private void initViews() {
		// These lookups need setContentView to have run first; onRatingChanged depends on
		// iconView, bannerView, descriptionView and progressDrawable being assigned here.
		ratingBar = findViewById(R.id.dialog_rating_ratingbar);
		ratingBar.setOnRatingBarChangeListener(this);
		submitButton = findViewById(R.id.dialog_rating_button_submit);
		submitButton.setOnClickListener(this);
		cancelButton = findViewById(R.id.dialog_rating_button_cancel);
		cancelButton.setOnClickListener(this);
		descriptionView = findViewById(R.id.dialog_rating_text);
		bannerView = findViewById(R.id.dialog_rating_image);
		iconView = findViewById(R.id.dialog_rating_imageview_icon);
		titleView = findViewById(R.id.dialog_rating_textview_main);
		
		// The cast requires the bar's progress drawable to be a LayerDrawable. Layers 0 and 1 are
		// tinted here, and onRatingChanged later recolours layers 1 and 2 together for each star
		// count.
		progressDrawable = (LayerDrawable) ratingBar.getProgressDrawable();
		progressDrawable.getDrawable(0).setColorFilter(Color.parseColor("#c4c4c4"),
				PorterDuff.Mode.SRC_ATOP);
		progressDrawable.getDrawable(1).setColorFilter(Color.parseColor("#635c31"),
				PorterDuff.Mode.SRC_ATOP);
		
		// Uses the same milestone list as the other dialogs; a count outside it keeps the layout's
		// default title.
		if (sessionCount == 70) {
			titleView.setText(R.string.session_70_positive_rating);
		} else if (sessionCount == 56) {
			titleView.setText(R.string.session_56_positive_rating);
		} else if (sessionCount == 42) {
			titleView.setText(R.string.session_42_positive_rating);
		} else if (sessionCount == 28) {
			titleView.setText(R.string.session_28_positive_rating);
		} else if (sessionCount == 14) {
			titleView.setText(R.string.session_14_positive_rating);
		} else if (sessionCount == 8) {
			titleView.setText(R.string.session_8_positive_rating);
		} else if (sessionCount == 4) {
			titleView.setText(R.string.session_4_positive_rating);
		} else if (sessionCount == 2) {
			titleView.setText(R.string.session_2_positive_rating);
		} else if (sessionCount == 1) {
			titleView.setText(R.string.session_1_positive_rating);
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.dialog_rating_button_submit) {
			if (listener != null) {
				// The listener receives the rating before onRatingDone, and both calls happen
				// before dismiss and the store launch.
				listener.onRatingSubmitted(rating);
			}
			if (listener != null) {
				listener.onRatingDone();
			}
			dismiss();
			// The store is opened with the context passed to the constructor, which stays usable
			// after the dialog is dismissed.
			openPlayStore(context);
		} else if (id == R.id.dialog_rating_button_cancel) {
			if (listener != null) {
				listener.onRatingCancelled();
			}
			dismiss();
		}
	}
	
	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
		this.rating = rating;
		
		// Zero shows the unrated icon and hides the banner and description, so clearing the bar
		// undoes what an earlier star choice showed.
		if (rating == 0) {
			iconView.setImageDrawable(context.getResources().getDrawable(R.drawable
					.not_rate_banner));
			bannerView.setVisibility(View.GONE);
			descriptionView.setVisibility(View.GONE);
		} else if (rating == 1) {
			// Every star branch runs the same steps: tint progress layers 1 and 2 with that star's
			// colour, set the star icon, show the banner and description, then set the matching
			// text and banner image.
			progressDrawable.getDrawable(2).setColorFilter(context.getResources().getColor(R
					.color.start1), PorterDuff.Mode.SRC_ATOP);
			progressDrawable.getDrawable(1).setColorFilter(context.getResources().getColor(R
					.color.start1), PorterDuff.Mode.SRC_ATOP);
			iconView.setImageDrawable(context.getResources().getDrawable(R.drawable
					.rating_banner_1star));
			bannerView.setVisibility(View.VISIBLE);
			descriptionView.setVisibility(View.VISIBLE);
			
			bannerView.setVisibility(View.VISIBLE);
			descriptionView.setText(R.string.star_rating_1);
			bannerView.setImageDrawable(context.getResources().getDrawable(R.drawable
					.horrible_copy));
			
		} else if (rating == 2) {

			progressDrawable.getDrawable(2).setColorFilter(context.getResources().getColor(R
					.color.start2), PorterDuff.Mode.SRC_ATOP);
			progressDrawable.getDrawable(1).setColorFilter(context.getResources().getColor(R
					.color.start2), PorterDuff.Mode.SRC_ATOP);
			iconView.setImageDrawable(context.getResources().getDrawable(R.drawable
					.rating_banner_2star));
			bannerView.setVisibility(View.VISIBLE);
			descriptionView.setVisibility(View.VISIBLE);
			
			bannerView.setVisibility(View.VISIBLE);
			descriptionView.setText(R.string.star_rating_2);
			bannerView.setImageDrawable(context.getResources().getDrawable(R.drawable
					.not_a_fan_copy));

		} else if (rating == 3) {
			progressDrawable.getDrawable(2).setColorFilter(context.getResources().getColor(R
					.color.start3), PorterDuff.Mode.SRC_ATOP);
			progressDrawable.getDrawable(1).setColorFilter(context.getResources().getColor(R
					.color.start3), PorterDuff.Mode.SRC_ATOP);
			iconView.setImageDrawable(context.getResources().getDrawable(R.drawable
					.rating_banner_3star));
			bannerView.setVisibility(View.VISIBLE);
			descriptionView.setVisibility(View.VISIBLE);
			
			bannerView.setVisibility(View.VISIBLE);
			descriptionView.setText(R.string.star_rating_3);
			bannerView.setImageDrawable(context.getResources().getDrawable(R.drawable
					.it_s_ok_copy));

		} else if (rating == 4) {

			progressDrawable.getDrawable(2).setColorFilter(context.getResources().getColor(R
					.color.start4), PorterDuff.Mode.SRC_ATOP);
			progressDrawable.getDrawable(1).setColorFilter(context.getResources().getColor(R
					.color.start4), PorterDuff.Mode.SRC_ATOP);
			iconView.setImageDrawable(context.getResources().getDrawable(R.drawable
					.rating_banner_4star));
			bannerView.setVisibility(View.VISIBLE);
			descriptionView.setVisibility(View.VISIBLE);
			
			bannerView.setVisibility(View.VISIBLE);
			descriptionView.setText(R.string.star_rating_4);
			bannerView.setImageDrawable(context.getResources().getDrawable(R.drawable
					.it_s_realy_good_copy));

		} else if (rating == 5) {

			progressDrawable.getDrawable(2).setColorFilter(context.getResources().getColor(R
					.color.start5), PorterDuff.Mode.SRC_ATOP);
			progressDrawable.getDrawable(1).setColorFilter(context.getResources().getColor(R
					.color.start5), PorterDuff.Mode.SRC_ATOP);
			iconView.setImageDrawable(context.getResources().getDrawable(R.drawable
					.rating_banner_5star));
			bannerView.setVisibility(View.VISIBLE);
			descriptionView.setVisibility(View.VISIBLE);
			
			bannerView.setVisibility(View.VISIBLE);
			descriptionView.setText(R.string.star_rating_5);
			bannerView.setImageDrawable(context.getResources().getDrawable(R.drawable
					.it_s_fantastic_copy));
		}
	}
	
	private void openPlayStore(Context context) {
		// The market-scheme URI is built from this app's package name, so the listing opened is
		// always the host app's own.
		Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
			context.startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "Couldn't find PlayStore on this device",
					Toast.LENGTH_SHORT).show();
		}
	}
}
