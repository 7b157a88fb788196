/*
 * Shows one past order's store, airport and date with a star bar and a comment box, both prefilled
 * from the order JSON in the bundle, and posts the rating through OrderFeedbackApi. On success it
 * returns the comment, the whole-star rating and the order id as a RESULT_OK result and finishes.
 * On failure it shows the error and stays open for another try. Analytics events are sent on open,
 * on the post tap and at submit, and each sits inside a try that drops any tracking exception.
 */
package com.welsanix.sky.grabsdk;

import app.analytics.AnalyticsTracker;
import app.store.StoreSdk;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import app.store.AppResources;
import app.store.Callback;
import app.store.Order;
import app.store.OrderFeedbackApi;
import app.store.Result;
import app.store.ViewUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CursusTippingRatingActivity extends CursusActivityBase {
	public static final int RESULT_REQUEST_CODE = 2;
	public Order order;
	public StyledTextView storeText;
	public StyledTextView airportText;
	public StyledTextView dateText;
	public RatingBar ratingBar;
	public EditText commentEditText;
	public Button postButton;

	public CursusTippingRatingActivity() {
	}

	/**
	 * Static accessor so the anonymous click listener can read the order. The order is null if the
	 * bundle was missing or its JSON failed to parse.
	 */
	public static Order getOrder(CursusTippingRatingActivity activity) {
		return activity.order;
	}

	/**
	 * Called by the post button. It runs the rating submission in submitRating.
	 */
	public static void triggerSubmit(CursusTippingRatingActivity activity) {
		activity.submitRating();
	}

	/**
	 * Reads the bar and the text box as they are at tap time. The rating is cast to int, so a bar
	 * showing 4.5 is sent as "4", and the comment loses its surrounding whitespace.
	 */
	private void submitRating() {
		final String orderProvider = StoreSdk.getOrderProvider().getDisplayName(this);
		final String storeWaypointId = order.getStoreWaypointId();
		final String orderId = order.getOrderId();
		final String rating = (int) ratingBar.getRating() + "";
		final String comment = commentEditText.getText().toString().trim();
		try {
			// A failing tracker is ignored here, so the save request below still goes out.
			new AnalyticsTracker().track(this, "60", "storeWaypointID:" + order.getStoreWaypointId() + " - star:" + rating);
		} catch (Exception e) {
		}
		OrderFeedbackApi api = new OrderFeedbackApi();
		api.saveOrderStarRating(this, orderProvider, orderId, storeWaypointId, rating, comment, new Callback<Result<JSONObject>>() {
					@Override
					public void accept(Result<JSONObject> jsonResult) {
						// A null exception counts as success whatever the data holds. The three
						// extras return the submitted values to whoever started this activity for
						// a result.
						if (jsonResult.exception == null) {
							Intent intent = new Intent();
							intent.putExtra("Intent_Comment_Key", comment);
							intent.putExtra("Intent_Rating_Key", rating);
							intent.putExtra("Intent_Order_Id_Key", orderId);
							setResult(Activity.RESULT_OK, intent);
							finish();
							return;
						}
						// On failure the activity is not finished, so the entered rating and
						// comment stay on screen.
						showAlert(jsonResult.exception.getMessage());
					}
				});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(16);
		// Stops setup when the activity is already finishing after super.onCreate.
		if (isFinishing()) {
			return;
		}

		setContentView(AppResources.Layout.activity_cursus_tipping_rating);

		toolbar = findViewById(AppResources.Id.app_bar);
		storeText = findViewById(AppResources.Id.tipping_rating_comment_store);
		airportText = findViewById(AppResources.Id.tipping_rating_comment_airport);
		dateText = findViewById(AppResources.Id.tipping_rating_comment_date);
		ratingBar = findViewById(AppResources.Id.tipping_rating_comment_rating);
		commentEditText = findViewById(AppResources.Id.tipping_rating_comment_edittext);
		postButton = findViewById(AppResources.Id.tipping_rating_comment_post_button);

		// The box starts empty, and the order's stored comment replaces this once the bundle
		// parses.
		commentEditText.setText("");

		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		showBottomNavigation(findViewById(AppResources.Id.common_bottom_navigation));
		toolbar.setNavigationIcon(getBackIcon());

		Bundle bundle = getResolvedBundle(savedInstanceState);
		if (bundle != null) {
			try {
				// If the JSON fails to parse, the stack trace is printed, order stays null and the
				// views keep their layout defaults.
				this.order = Order.parseOrder(new JSONObject(bundle.getString("Intent_Order_Json_String_Key")));

				getSupportActionBar().setTitle(createTitleSpan(this.order.getStoreName()));
				toolbar.setTitle(AppResources.StringIds.rating_activity_title);
				airportText.setText(this.order.getAirportIdent());
				dateText.setText(this.order.getDateDisplay());

				float rating = this.order.getStoreRatingValue();
				// Stored values at or below 0.1 count as unrated and show 5 stars. For example, 0
				// shows 5, while a stored 3 shows 3.
				ratingBar.setRating(rating > 0.1 ? rating : 5.0f);

				commentEditText.setText(this.order.getStoreComment());

				storeText.setText(this.order.getStoreName());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		commentEditText.requestFocus();

		postButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					new AnalyticsTracker().track(CursusTippingRatingActivity.this, "60", "storeWaypointID:" + getOrder(CursusTippingRatingActivity.this).getStoreWaypointId() + " - write review button");
				} catch (Exception e) {
				}
				triggerSubmit(CursusTippingRatingActivity.this);
			}
		});

		int grabContinueButtonBackgroundColor = StoreSdk.getGrabStyles().getGrabContinueButtonBackgroundColor();
		// Zero means no custom color, so the layout's own button background is kept. Otherwise a
		// state list is built from the style color, a darker shade of it, light gray and a 3dp
		// size converted to pixels.
		if (grabContinueButtonBackgroundColor != 0) {
			int darkenColor = ViewUtils.darkenColor(grabContinueButtonBackgroundColor);
			Drawable createStateListDrawable = ViewUtils.createStateListDrawable(grabContinueButtonBackgroundColor, grabContinueButtonBackgroundColor, darkenColor, darkenColor, getResources().getColor(AppResources.Color2.grab_text_light_gray), getResources().getColor(AppResources.Color2.grab_text_light_gray), ViewUtils.dpToPxRounded(this, 3.0f), 0);
			postButton.setBackground(createStateListDrawable);
		}

		try {
			new AnalyticsTracker().track(CursusTippingRatingActivity.this, "60", "storeWaypointID:" + order.getStoreWaypointId());
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home arrow acts as back, and the item still goes on to the superclass handler.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
}
