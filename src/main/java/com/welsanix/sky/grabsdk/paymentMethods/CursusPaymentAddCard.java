/*
 * Collects card details, checks them, and turns them into a payment nonce before saving the card
 * to the signed-in customer. onCreate wires the form and starts a customer lookup whose client
 * token builds paymentClient. Pressing save runs addCard, which validates the fields and tokenizes
 * the card. onNonceReceived then posts the nonce with display details such as the last four
 * digits, and closes the screen on success. Tokenization failures arrive in onError.
 */
package com.welsanix.sky.grabsdk.paymentMethods;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welsanix.sky.grabsdk.CursusActivityBase;

import app.payment.api.CardTokenizer;
import app.payment.api.PaymentClient;
import app.payment.api.listeners.ErrorListener;
import app.payment.api.listeners.PaymentListener;
import app.payment.api.models.CardBuilder;
import app.payment.api.models.PaymentMethodNonce;
import app.security.UserSession;
import app.store.AppResources;
import app.store.Callback;
import app.store.CardExpiryValidator;
import app.store.CardInputFormatter;
import app.store.CursusAccountRequests;
import app.store.Result;
import app.store.client.sdk.PaymentRequests;

import org.json.JSONObject;

/**
 * Adds a card to the signed-in customer's saved cards (extra "newCard"): the card is tokenized
 * with the client token from the customer record, then saved by its nonce.
 */
public class CursusPaymentAddCard extends CursusActivityBase implements PaymentListener, ErrorListener {
    public EditText cardNumberBox;
    public EditText expDateBox;
    public EditText zipBox;
    public EditText codeBox;
    public EditText nameBox;
    public EditText nickNameBox;
    /**
     * Updated on every edit of the number field. Validation uses it for the number and CVV checks,
     * and it is sent as the card brand.
     */
    public CardExpiryValidator.CardType cardType = CardExpiryValidator.CardType.NONE;
    /**
     * Null until the customer lookup returns, and stays null if building the client fails. addCard
     * relies on this to refuse saving.
     */
    public PaymentClient paymentClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the base class already finished the activity during its onCreate, nothing else is
        // built.
        if (isFinishing()) {
            return;
        }
        setContentView(AppResources.Layout.activity_payment_add_card);
        toolbar = findViewById(AppResources.Id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(createTitleSpan("Add Card"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        cardNumberBox = findViewById(AppResources.Id.cardNumberBox);
        expDateBox = findViewById(AppResources.Id.expDateBox);
        zipBox = findViewById(AppResources.Id.zipBox);
        codeBox = findViewById(AppResources.Id.codeBox);
        nameBox = findViewById(AppResources.Id.nameBox);
        nickNameBox = findViewById(AppResources.Id.nickNameBox);
        // The formatter rewrites the number as it is typed and returns the detected card type,
        // kept for later checks.
        cardNumberBox.addTextChangedListener(new Watcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                cardType = CardInputFormatter.formatCardNumber(editable);
            }
        });
        expDateBox.addTextChangedListener(new Watcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                CardInputFormatter.formatExpiryDate(editable);
            }
        });
        Button saveButton = findViewById(AppResources.Id.continueButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCard();
            }
        });

        // Runs in the background while the user fills in the form. Until it answers, saving shows
        // the try-again alert.
        new CursusAccountRequests().getCustomer(this, UserSession.getEmail(this), false, new Callback<Result<JSONObject>>() {
            @Override
            public void accept(Result<JSONObject> result) {
                try {
                    // Any failure here, such as missing data or a bad token, is caught and leaves
                    // paymentClient null rather than crashing.
                    paymentClient = PaymentClient.create(CursusPaymentAddCard.this, result.data.optString("clientToken"));
                } catch (Exception e) {
                    paymentClient = null;
                }
            }
        });
    }

    private void addCard() {
        // Field checks come first, so an incomplete form gets the required-fields alert even when
        // no client exists yet. The postal code is always checked against the "us" rules.
        if (!CardExpiryValidator.isCardNumberValid(cardNumberBox, cardType) || !CardExpiryValidator.isExpiryValid(expDateBox)
                || !CardExpiryValidator.isCvvValid(codeBox, cardType) || !CardExpiryValidator.isZipValid(zipBox.getText().toString(), "us")
                || !CardExpiryValidator.isNameValid(nameBox)) {
            showAlert("Please provide all required fields");
        } else if (paymentClient == null) {
            showAlert("Cards cannot be added right now. Please try again later.");
        } else {
            // Only the tokenizer receives the raw card data. Saving happens in onNonceReceived,
            // which sends the nonce in place of the number.
            CardTokenizer.tokenize(paymentClient, new CardBuilder()
                    .cardNumber(cardNumberBox.getText().toString())
                    .expirationDate(expDateBox.getText().toString())
                    .cardholderName(nameBox.getText().toString())
                    .postalCode(zipBox.getText().toString())
                    .cvv(codeBox.getText().toString()));
        }
    }

    @Override
    public void onNonceReceived(PaymentMethodNonce nonce) {
        // Strips the spaces the formatter inserted before taking the last four digits. For
        // example, "4111 1111 1111 1111" becomes "1111".
        String number = cardNumberBox.getText().toString().replace(" ", "");
        // A MASTER_CARD type is sent as "MC". Every other type is sent under its enum constant
        // name.
        new PaymentRequests().addPaymentMethod(this, UserSession.getEmail(this), nonce.getNonce(), nameBox.getText().toString(),
                zipBox.getText().toString(), expDateBox.getText().toString(), nickNameBox.getText().toString(),
                number.substring(number.length() - 4), cardType == CardExpiryValidator.CardType.MASTER_CARD ? "MC" : cardType.name(), true,
                new Callback<Result<JSONObject>>() {
                    @Override
                    public void accept(Result<JSONObject> result) {
                        // Three outcomes: a request exception shows its message; an "exception"
                        // field longer than one character shows that text; otherwise the card is
                        // saved and the screen closes.
                        if (result.exception != null) {
                            showAlert(result.exception.getMessage());
                        } else if (result.data.optString("exception").length() > 1) {
                            showAlert(result.data.optString("exception"));
                        } else {
                            finish();
                        }
                    }
                });
    }

    @Override
    public void onError(Exception exception) {
        // Shows the tokenizer's error message and leaves the form as it is, so the user can
        // correct it and retry.
        showAlert(exception.getMessage());
    }

    /**
     * Empty before and on-change callbacks, so the watchers above only need to override
     * afterTextChanged.
     */
    private abstract static class Watcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
