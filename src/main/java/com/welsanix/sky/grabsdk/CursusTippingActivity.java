/*
 * Shows the tip and rating screen for a finished order. onCreate rebuilds the order from a JSON
 * extra, then builds three inner controllers: TipHeader fills in store details and a thumbnail,
 * TipBodyController loads the customer's saved cards and lets the user pick a preset or custom
 * tip, and RatingFooter sends star changes to a separate rating screen. All three read the
 * activity's order and write to the shared orderJson. That JSON goes back to the caller as the
 * result when a tip or rating changes. Tip and no-tip requests go through OrderFeedbackApi, and a
 * success swaps the tip body for the thank-you view.
 */
package com.welsanix.sky.grabsdk;

import app.analytics.AnalyticsTracker;
import app.store.CursusAccountRequests;
import app.store.StringUtils;
import app.store.StoreSdk;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Spinner;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import app.store.AirportUtils;
import app.store.Callback;
import app.store.CardSpinnerAdapter;
import app.store.CreditCardInfo;
import app.store.Order;
import app.store.OrderFeedbackApi;
import app.client.ordering.store.R;
import app.store.Result;
import app.store.WebServiceRequest;
import app.cursus.data.format.CurrencyFormatter;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The result carries the updated order JSON under ORDER_JSON_EXTRA with RESULT_OK, or is
 * RESULT_CONTINUE_SHOPPING when the user leaves to keep shopping.
 */
public class CursusTippingActivity extends CursusActivityBase {

  public static final String RATING_EXTRA = "Intent_Rating_Key";
  public static final String COMMENT_EXTRA = "Intent_Comment_Key";
  public static final String ORDER_ID_EXTRA = "Intent_Order_Id_Key";
  public static final String ORDER_JSON_EXTRA = "Intent_Order_Json_String_Key";
  /**
   * Request code for the rating screen started by RatingFooter; onActivityResult handles only this
   * code and ignores any other.
   */
  private static final int RESULT_RATING_CODE = 2;
  /**
   * Result code sent back when the user taps the continue-shopping text; it carries no intent
   * data.
   */
  public static final int RESULT_CONTINUE_SHOPPING = 3;
  public LinearLayout tippingContainer;
  public LinearLayout thankYouContainer;
  /**
   * Parsed from orderJson once in onCreate; later edits go to orderJson only, so the two can
   * differ after a rating or tip.
   */
  public Order order;
  public TipHeader headerView;
  public TipBodyController bodyView;
  public RatingFooter footerView;
  public StyledTextView tipGoesToText;
  public JSONObject orderJson;
  /**
   * Set after a rating result or a successful tip; the home button returns orderJson as a result
   * only when this is true.
   */
  public boolean orderModified = false;
  /**
   * True when the thank-you view is shown from the start; a rating result then finishes the
   * activity at once.
   */
  public boolean tipNotRequired = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    // Stop when the base class has already chosen to finish, so no views or order data are read.
    if (this.isFinishing()) {
      return;
    }
    this.setContentView(R.layout.activity_cursus_tipping);
    this.toolbar = (Toolbar) this.findViewById(R.id.app_bar);
    this.setSupportActionBar(toolbar);
    this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    this.toolbar.setNavigationIcon(this.getBackIcon());
    this.showBottomNavigation(this.findViewById(R.id.common_bottom_navigation));

    this.tippingContainer = (LinearLayout) this.findViewById(R.id.tipping_body_tipping_container);
    this.thankYouContainer = (LinearLayout) this.findViewById(R.id.tipping_body_thankyou_container);
    // Used only when no bundle is found; a bundle without RATING_EXTRA gives 0, since
    // Bundle.getInt returns 0 for a missing key.
    int rating = 5;
    Bundle bundle = this.getResolvedBundle(savedInstanceState);
    if (bundle != null) {

      rating = bundle.getInt(RATING_EXTRA);
      String orderJsonString = bundle.getString(ORDER_JSON_EXTRA);
      orderJsonString.length();
      try {
        this.orderJson = new JSONObject(orderJsonString);
        // The rating is written into the JSON before parsing, so the parsed Order and any JSON
        // returned later carry it; Locale.US keeps the digits ASCII, e.g. 4 becomes "4".
        this.orderJson.put("storeOrderRating", String.format(Locale.US, "%d",
            rating));
        this.order = Order.parseOrder(this.orderJson);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    // The three controllers are built only after order is set, since each reads it in its
    // constructor; the body controller also starts the card request here.
    this.headerView = new TipHeader(this, this.order);
    this.bodyView = new TipBodyController(this, this.order);
    this.footerView = new RatingFooter(this, rating, this.order);

    tipGoesToText = (StyledTextView)this.findViewById(R.id.tipping_body_tip_goes_to);
    // No tip is asked for when unusedCount is zero or below or the order was not prepaid; the body
    // is swapped for the thank-you view and the tip-goes-to text is hidden.
    if (order.unusedCount <= 0 || !order.isPrepaid()) {
      showThankYouView();
      tipNotRequired = true;
      tipGoesToText.setVisibility(View.GONE);
    }


    // Analytics errors are caught and dropped, so tracking cannot stop the screen from opening.
    try {
      AnalyticsTracker analytics = new AnalyticsTracker();
      analytics.trackEvent(CursusTippingActivity.this,"59",order.getAirportIdent());
    } catch (Exception ex) {
    }

  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case RESULT_RATING_CODE:
        if (resultCode != RESULT_OK) {
          return;
        }

        // Both values come back as strings from the rating screen; the rating string is stored as
        // is and also parsed to move the star bar.
        String rating = data.getStringExtra(CursusTippingActivity.RATING_EXTRA);
        String comment = data.getStringExtra(CursusTippingActivity.COMMENT_EXTRA);
        try {
          orderJson.put("storeOrderRating", rating);
          orderJson.put("storeOrderComment", comment);
          orderModified = true;
          // setRating here fires the footer's change listener with fromUser false, which that
          // listener ignores, so the rating screen is not launched again.
          this.footerView.ratingBar.setRating(Float.parseFloat(rating));
        } catch (JSONException e) {
          e.printStackTrace();
        } catch (NumberFormatException e) {
          e.printStackTrace();
        }
        // With no tip to give, the rating is the last step: the updated JSON is returned at once
        // and the screen closes.
        if (tipNotRequired) {
          Intent intent = new Intent();
          intent.putExtra(ORDER_JSON_EXTRA, orderJson.toString());
          this.setResult(RESULT_OK, intent);

          finish();
        }
        break;
    }
  }

  /**
   * Hides the tip controls and shows the thank-you container; called on load when no tip is needed
   * and after a tip or no-tip request succeeds.
   */
  private void showThankYouView() {
    this.tippingContainer.setVisibility(View.GONE);
    this.thankYouContainer.setVisibility(View.VISIBLE);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    // A result is set only when the rating or the tip changed. Otherwise the caller gets the
    // default cancelled result.
    if (id == android.R.id.home) {
      if (orderModified) {
        Intent intent = new Intent();
        intent.putExtra(ORDER_JSON_EXTRA, orderJson.toString());
        this.setResult(RESULT_OK, intent);
      }
      // The result must be set before this call, since it is read when the activity finishes.
      this.onBackPressed();
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * Static entry used by the no-tip button listener; it only forwards to saveNoTip.
   */
  public static void requestNoTip(CursusTippingActivity activity) {
    activity.saveNoTip();
  }

  /**
   * Tells the server the user declined to tip this order; on success the thank-you view appears,
   * and on failure the exception message is shown and the tip controls stay. orderModified is not
   * set, so declining alone returns no result.
   */
  private void saveNoTip() {
    final CursusTippingActivity activity = this;
    OrderFeedbackApi feedbackApi = new OrderFeedbackApi();
    feedbackApi.saveOrderNoTipping(
        activity,
        this.order.getOrderId(),
        StoreSdk.getOrderProvider().getDisplayName(activity),
        new Callback<Result<JSONObject>>() {
          @Override
          public void accept(Result<JSONObject> result) {
            Exception currentException = result.exception;
            if (currentException == null) {
              CursusTippingActivity.showThankYou(activity);
            } else {
              activity.showAlert(currentException.getMessage());
            }
          }
        }
    );
  }

  /**
   * Forwards to showThankYouView; used from the request callbacks.
   */
  public static void showThankYou(CursusTippingActivity activity) {
    activity.showThankYouView();
  }

  /**
   * Static entry from the confirm dialog; cardToken is the selected card's securityCode, which
   * holds the btCardToken value read in loadCards.
   */
  public static void submitTip(CursusTippingActivity activity, float percent, float amount, String cardToken) {

    activity.postTip(percent, amount, cardToken);
  }

  /**
   * Sends the percent, amount and card token for the order. On success the amount is saved as
   * orderTip in orderJson and orderModified is set, so the home button returns the tipped order;
   * on failure only an alert is shown and the tip controls stay visible.
   */
  private void postTip(float percent, float amount, String cardToken) {
    final CursusTippingActivity activity = this;
    final float tipAmount = amount;
    OrderFeedbackApi feedbackApi = new OrderFeedbackApi();
    feedbackApi.saveOrderTipping(
        activity,
        percent,
        amount,
        cardToken,
        this.order.getOrderId(),
        StoreSdk.getOrderProvider().getDisplayName(activity),
        new Callback<Result<JSONObject>>() {
          @Override
          public void accept(Result<JSONObject> result) {
            Exception currentException = result.exception;
            if (currentException == null) {
              try {
                CursusTippingActivity.getOrderJson(CursusTippingActivity.this).put("orderTip",tipAmount);
                orderModified = true;
              } catch (JSONException e) {
                e.printStackTrace();
              }
              CursusTippingActivity.showThankYou(activity);
            } else {
              activity.showAlert(currentException.getMessage());
            }
          }
        }
    );
  }

  /**
   * Static accessors used by inner classes and listeners; they hand out the activity's own
   * objects, so edits made through them reach the returned result.
   */
  public static JSONObject getOrderJson(CursusTippingActivity activity) {
    return activity.orderJson;
  }

  public static Order getOrder(CursusTippingActivity activity) {
    return activity.order;
  }

  /**
   * Fills the header views from the order once, at construction.
   */
  public class TipHeader {

    public CircleImageView thumbnail;
    public StyledTextView storeNameText;
    public StyledTextView airportText;
    public StyledTextView gateText;

    public TipHeader(Activity ctx, Order o) {
      this.thumbnail = (CircleImageView) CursusTippingActivity.this.findViewById(R.id.tipping_header_thumbnail);
      this.storeNameText = (StyledTextView) CursusTippingActivity.this.findViewById(R.id.tipping_header_storename);
      this.airportText = (StyledTextView) CursusTippingActivity.this.findViewById(R.id.tipping_header_airport);
      this.gateText = (StyledTextView) CursusTippingActivity.this.findViewById(R.id.tipping_header_gate);

      this.storeNameText.setText(o.getStoreName());
      this.airportText.setText(o.getAirportIdent());
      this.gateText.setText(o.getGateLabel());
      this.loadThumbnail(o);
    }

    /**
     * Requests the store thumbnail through the shared Volley ImageLoader; the URL is the web URL
     * followed by MenuImages/ and orderRef. With no orderRef nothing is requested and the layout's
     * image stays.
     */
    private void loadThumbnail(Order o) {
      Object key = o.orderRef;
      if (key == null) {
        return;
      }
      ImageLoader loader = StoreSdk.getInstance().getImageLoader();
      final TipHeader headerView = this;
      String imageUrl = String.format("%sMenuImages/%s", WebServiceRequest.getWebUrl(), key);
      loader.get(imageUrl, new ImageLoader.ImageListener() {
        @Override
        public void onResponse(ImageLoader.ImageContainer result, boolean isImmediate) {
          // Volley's ImageLoader can call onResponse first with an empty container before the
          // image arrives, so a null bitmap is skipped and the later call sets it.
          if (result.getBitmap() != null) {
            headerView.thumbnail.setImageBitmap(result.getBitmap());
          }
        }

        @Override
        public void onErrorResponse(VolleyError imageError) {
          // Load errors are only logged; the thumbnail keeps its default image.
          if (imageError != null) {
            imageError.printStackTrace();
          }
        }
      });
    }
  }

  /**
   * Owns the four tip choices, the card spinner and the tip and no-tip buttons. One option is
   * drawn as selected at a time, starting with 15 percent, and the buttons' enabled state is set
   * when the card list arrives.
   */
  public class TipBodyController {

    /**
     * Used for dialogs and the card request; the inner class also reaches the activity directly
     * through CursusTippingActivity.this.
     */
    public WeakReference<CursusTippingActivity> activityRef;
    public TipOption tenPercentOption;
    public TipOption fifteenPercentOption;
    public TipOption twentyPercentOption;
    public TipOption customOption;
    public StyledTextView continueShoppingText;
    public Spinner cardSpinner;
    public Button noTipButton;
    public Button tipButton;

    /**
     * The option whose amount and percent the tip button sends; option clicks move it, and the
     * custom amount dialog moves it back on cancel or on a too-small amount.
     */
    public TipOption selectedOption;

    public ArrayList<CreditCardInfo> cards = new ArrayList<>();
    public CreditCardInfo selectedCard;
    public CardSpinnerAdapter cardAdapter;

    public TipBodyController(CursusTippingActivity activity, Order o) {
      this.activityRef = new WeakReference<>(activity);
      // Preset amounts come from the order total, e.g. a total of 20.00 gives 2.00, 3.00 and 4.00;
      // the custom option starts at 0, so its amount text is hidden.
      this.tenPercentOption = this.createOption(R.id.tipping_body_10_percent_container, o, 0.1f);
      this.fifteenPercentOption = this.createOption(R.id.tipping_body_15_percent_container, o, 0.15f);
      this.twentyPercentOption = this.createOption(R.id.tipping_body_20_percent_container, o, 0.2f);
      this.customOption = this.createOption(R.id.tipping_body_custom_container, o, 0f);
      // only the custom option asks for an amount when picked
      this.customOption.selected = true;
      this.continueShoppingText = (StyledTextView) CursusTippingActivity.this.findViewById(R.id.tipping_body_continue_shopping);
      this.cardSpinner = (Spinner) CursusTippingActivity.this.findViewById(R.id.tipping_body_spinner);
      this.noTipButton = (Button) CursusTippingActivity.this.findViewById(R.id.tipping_body_notip_button);
      this.tipButton = (Button) CursusTippingActivity.this.findViewById(R.id.tipping_body_tip_button);

      this.bindClickListeners();

      // setSelected changes only colors and background, never the selected flag, so preselecting
      // 15 percent opens no dialog.
      this.selectedOption = this.fifteenPercentOption;
      this.selectedOption.setSelected(true);

      // Started last so the options, spinner and buttons exist before the callback updates them.
      this.loadCards();
    }

    private void bindClickListeners() {

      final TipBodyController ctrl = this;
      this.noTipButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          CursusTippingActivity.requestNoTip(CursusTippingActivity.this);
        }
      });

      this.tipButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Amount and percent are read when the button is tapped, so a custom amount entered just
          // before is the one sent.
          final float amount = ctrl.selectedOption.amount;
          final float percent = ctrl.selectedOption.percent;

          new AlertDialog.Builder(ctrl.activityRef.get())
              .setTitle(R.string.app_name)
              .setMessage(String.format("Confirming a tip of %1$.02f for %2$s?", amount, CursusTippingActivity.getOrder(CursusTippingActivity.this).getStoreName()))
              .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                  // selectedCard is set by the spinner's selection listener; it is the card shown
                  // in the spinner when the user confirms.
                  submitTip(ctrl.getOuterActivity(), percent, amount, ctrl.selectedCard.securityCode);
                }
              })
              .setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
                }
              })
              .show();
        }
      });

      this.continueShoppingText.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          try {
            AnalyticsTracker analytics = new AnalyticsTracker();
            analytics.trackEvent(CursusTippingActivity.this,"62","storeWaypointID:"+CursusTippingActivity.getOrder(CursusTippingActivity.this).getStoreWaypointId() );
          } catch (Exception ex) {
          }

          // Ends the screen with the continue-shopping code, replacing any result set before, so
          // updated order JSON is not returned.
          CursusTippingActivity.this.setResult(RESULT_CONTINUE_SHOPPING, null);

          CursusTippingActivity.this.finish();
        }
      });
    }

    /**
     * Applies the loaded card list. With no cards, option clicks are removed and the spinner is
     * disabled, and both buttons are enabled only when a card exists. Each call sets a new adapter
     * built on the same cards list.
     */
    private void updateCardState() {
      if (cards.size() == 0) {
        this.tenPercentOption.view.setOnClickListener(null);
        this.fifteenPercentOption.view.setOnClickListener(null);
        this.twentyPercentOption.view.setOnClickListener(null);
        this.customOption.view.setOnClickListener(null);
        this.cardSpinner.setEnabled(false);
      }

      this.tipButton.setEnabled(cards.size() > 0);
      this.noTipButton.setEnabled(cards.size() > 0);
      this.cardAdapter = new CardSpinnerAdapter(activityRef.get(), R.layout.cursus_tipping_spinner, this.cards, CursusTippingActivity.this.getResources());
      this.cardSpinner.setAdapter(this.cardAdapter);
      this.cardSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int index, long l) {
          // Spinner positions match list indexes because the adapter is built on this same cards
          // list.
          selectedCard = cards.get(index);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
          selectedCard = null;
        }
      });
    }

    /**
     * Fetches the customer record and turns each entry of its braintrees array into a
     * CreditCardInfo: btCardToken goes into securityCode, and the card description, or the holder
     * name when the description is blank, into expirationDate.
     */
    private void loadCards() {
      final TipBodyController ctrl = this;

      new CursusAccountRequests().getCustomer(
          this.activityRef.get(),
          StoreSdk.getOrderProvider().getDisplayName(this.activityRef.get()),
          true,
          new Callback<Result<JSONObject>>() {
            @Override
            public void accept(Result<JSONObject> result) {
              try {
                // Cleared first, so a failed request leaves the list empty and tipping stays off;
                // a parse error partway keeps the cards read before it.
                ctrl.cards.clear();
                if (result.exception == null) {
                  JSONArray response = result.data.getJSONArray("braintrees");
                  int length = response.length();
                  for (int i = 0; i < length; i++) {
                    JSONObject jsonObject = response.getJSONObject(i);
                    CreditCardInfo card = new CreditCardInfo();
                    card.securityCode = jsonObject.getString("btCardToken");

                    String expirationDate = jsonObject.getString("cardDescription");
                    if (StringUtils.isEmpty(expirationDate.trim())) expirationDate = jsonObject.getString("cardHolderName");
                    card.expirationDate = expirationDate;
                    card.cardType = jsonObject.getString("cardType");
                    card.cardNumber = jsonObject.getString("cardMaskedNumber");
                    ctrl.cards.add(card);
                  }
                } else {
                  CursusTippingActivity.this.showAlert(result.exception.getMessage());
                }
              } catch (Exception ex) {
                ex.printStackTrace();
              } finally {
                // Runs on success, failure and parse errors alike, so the buttons and spinner
                // match the list as it ended up.
                refreshCardSelection(ctrl);
              }
            }
          });
    }


    /**
     * Static forward for callers holding a controller; rebuilds the spinner and button state.
     */
    public static void refreshCardSelection(TipBodyController ctrl) {
      ctrl.updateCardState();
    }

    public static ArrayList getCards(TipBodyController ctrl) {
      return ctrl.cards;
    }

    public static WeakReference getActivityRef(TipBodyController ctrl) {
      return ctrl.activityRef;
    }

    /**
     * Binds one option layout to a TipOption. A click recolors the old choice and selects the new
     * one; for the custom option only, it also opens an amount dialog that can undo the switch.
     */
    private TipOption createOption(int viewId, Order o, float percent) {
      final LinearLayout option = (LinearLayout) CursusTippingActivity.this.findViewById(viewId);
      final TipBodyController bodyController = this;
      final TipOption tipOption = new TipOption(option, o, percent);
      option.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Kept so the dialog can return to the choice made before this click.
          final TipOption previousOption = bodyController.selectedOption;
          if (bodyController.selectedOption != null) {
            bodyController.selectedOption.setSelected(false);
          }

          bodyController.selectedOption = tipOption;
          bodyController.selectedOption.setSelected(true);
          // The selected flag is true only for the custom option, so preset clicks end here.
          if (bodyController.selectedOption.selected) {

            AlertDialog.Builder alert = new AlertDialog.Builder(activityRef.get());
            alert.setTitle(CursusTippingActivity.this.getResources().getString(R.string.tipping_body_tip));
            alert.setMessage(CursusTippingActivity.this.getResources().getString(R.string.tipping_body_enter_the_tip_amount));
            final EditText amountEdit = new EditText(activityRef.get());
            // The number class plus the decimal flag lets the keyboard enter values such as 7.5;
            // the two are separate bits, so adding them equals or-ing them.
            amountEdit.setInputType(InputType.TYPE_CLASS_NUMBER + InputType.TYPE_NUMBER_FLAG_DECIMAL);
            alert.setView(amountEdit);
            final InputMethodManager imm = (InputMethodManager) CursusTippingActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);

            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                String enteredAmount = amountEdit.getText().toString();
                // A blank entry becomes "0", and an unreadable one (".") counts as 0; both are
                // below one cent and restore the previous choice.
                if (StringUtils.isEmpty(enteredAmount)) enteredAmount = "0";
                float amount;
                try {
                  amount = Float.parseFloat(enteredAmount);
                } catch (NumberFormatException e) {
                  amount = 0;
                }
                // amounts under one cent fall back to the previous choice
                if (amount < 0.01) {
                  bodyController.selectedOption.setSelected(false);
                  bodyController.selectedOption = previousOption;
                  bodyController.selectedOption.setSelected(true);
                }
                else {
                  // A valid entry such as 7.5 replaces the custom amount and shows it formatted,
                  // and the custom option stays selected.
                  bodyController.selectedOption.amount = amount;
                  bodyController.selectedOption.updateAmountText();
                }
                amountEdit.clearFocus();
                // Hides the keyboard that was forced open when the dialog appeared.
                imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
              }
            });
            alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {
                // Cancel restores the previous option the same way a too-small amount does.
                bodyController.selectedOption.setSelected(false);
                bodyController.selectedOption = previousOption;
                bodyController.selectedOption.setSelected(true);
                amountEdit.clearFocus();
                imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
                dialog.cancel();
              }
            });
            alert.show();
            amountEdit.requestFocus();
            // Forces the keyboard open so the field can be typed into at once.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
          }
        }
      });

      return tipOption;
    }

    private CursusTippingActivity getOuterActivity() {
      return CursusTippingActivity.this;
    }

    /**
     * One tip choice: its layout, its percent of the order total and the amount that is sent.
     */
    public class TipOption {
      public View view;
      public StyledTextView percentText;
      public StyledTextView amountText;
      public float percent;
      public float amount;
      public boolean selected = false;

      public TipOption(View v, Order o, float percent) {
        this.percent = percent;
        // The amount is the total times the percent in float; the custom option's 0 percent gives
        // 0 until the user enters a value.
        this.amount = (float) o.getTotal() * percent;
        this.view = v;
        this.percentText = (StyledTextView) v.findViewById(R.id.tipping_body_percent);
        this.amountText = (StyledTextView) v.findViewById(R.id.tipping_body_amount);
        this.updateAmountText();
      }

      /**
       * Only restyles the view; the selected field keeps the value set at creation.
       */
      public void setSelected(boolean userSaidYes) {
        if (userSaidYes) {
          this.view.setBackground(getResources().getDrawable(R.drawable.rounded_corner_cursus_green));
          this.percentText.setTextColor(getResources().getColor(R.color.cursus_white_text));
          if (this.amountText != null) {
            this.amountText.setTextColor(getResources().getColor(R.color.cursus_white_text));
          }
        } else {
          this.view.setBackground(getResources().getDrawable(R.drawable.rounded_corner_light_gray));
          this.percentText.setTextColor(getResources().getColor(R.color.grab_text_gray));
          if (this.amountText != null) {
            this.amountText.setTextColor(getResources().getColor(R.color.grab_text_gray));
          }
        }
      }

      public void updateAmountText() {
        // A zero amount hides the amount text, so the custom option shows only its percent text
        // until a value is entered.
        if (this.amount == 0) {
          this.amountText.setVisibility(View.GONE);
        } else {
          this.amountText.setText(CurrencyFormatter.formatCurrency(this.amount, AirportUtils.getCurrencySymbol()));
          this.amountText.setVisibility(View.VISIBLE);
        }
      }
    }
  }


  /**
   * Shows the order's star rating and opens the rating screen when the user changes the stars or
   * taps write review.
   */
  public class RatingFooter {

    public RatingBar ratingBar;
    public StyledTextView writeReviewText;
    public CursusTippingActivity activity;

    public RatingFooter(CursusTippingActivity activity, int rating, Order o) {
      this.activity = activity;
      this.ratingBar = (RatingBar) CursusTippingActivity.this.findViewById(R.id.tipping_footer_rating);
      this.writeReviewText = (StyledTextView) CursusTippingActivity.this.findViewById(R.id.tipping_footer_write_review);
      this.ratingBar.setRating((float) rating);
      this.ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
        @Override
        public void onRatingChanged(RatingBar ratingBar, float v, boolean userApprovesAction) {
          // Ignores changes the user did not make, such as the setRating calls in this constructor
          // and in onActivityResult.
          if (!userApprovesAction) {
            return;
          }
          try {
            AnalyticsTracker analytics = new AnalyticsTracker();
            analytics.trackEvent(CursusTippingActivity.this,"60","storeWaypointID:"+CursusTippingActivity.getOrder(CursusTippingActivity.this).getStoreWaypointId()+ " - star:"+v );
          } catch (Exception ex) {
          }

          try {
            // The star value is cut to a whole number before it is stored, e.g. 3.5 becomes "3",
            // and the rating screen gets that JSON.
            CursusTippingActivity.getOrderJson(CursusTippingActivity.this).put("storeOrderRating", String.format(Locale.US, "%d", (int) v));
            RatingFooter.openRating(RatingFooter.this);
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      });
      this.writeReviewText.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {

          try {
            AnalyticsTracker analytics = new AnalyticsTracker();
            analytics.trackEvent(CursusTippingActivity.this,"61","storeWaypointID:"+CursusTippingActivity.getOrder(CursusTippingActivity.this).getStoreWaypointId() );
          } catch (Exception ex) {
          }

          RatingFooter.openRating(RatingFooter.this);
        }
      });
    }

    public static void openRating(RatingFooter footerView) {
      footerView.launchRatingActivity();
    }

    /**
     * Sends the current orderJson to the rating screen; its RATING_EXTRA and COMMENT_EXTRA come
     * back in onActivityResult under RESULT_RATING_CODE.
     */
    private void launchRatingActivity() {

      Intent ratingIntent = new Intent(this.activity.getApplicationContext(), CursusTippingRatingActivity.class);
      ratingIntent.putExtra(ORDER_JSON_EXTRA, CursusTippingActivity.getOrderJson(CursusTippingActivity.this).toString());
      this.activity.startActivityForResult(ratingIntent, RESULT_RATING_CODE);
    }

  }
}
