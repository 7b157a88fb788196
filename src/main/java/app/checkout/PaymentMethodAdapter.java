/*
 * Binds a list of PaymentMethod items into a RecyclerView, each as either an editable saved-card
 * row or a footer row, and reports save, delete and footer taps through OnSubmitListener.
 * getItemViewType maps each item's type to a view type, onCreateViewHolder inflates the matching
 * layout, and the PaymentViewHolder constructor looks up the widgets for that type.
 * onBindViewHolder fills card rows from the item's JSON and fields, detects the card brand from
 * the masked number and attaches input watchers for expiry, zip and security code. On a tap,
 * onClick reads the row's fields back, validates them and passes the values with an error message
 * to the listener set by setListener.
 */
package app.checkout;

import app.store.StringUtils;
import app.store.StoreSdk;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welsanix.sky.grabsdk.StyledTextView;

import app.store.AppResources;
import app.store.CardExpiryValidator;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * The view type numbers 1 for a card and 2 for a footer must agree across getItemViewType,
 * onCreateViewHolder and the PaymentViewHolder constructor, since each of the three switches on
 * them separately.
 */
public class PaymentMethodAdapter extends RecyclerView.Adapter<PaymentMethodAdapter.PaymentViewHolder> {

    /**
     * Separator that the expiry watcher inserts between month and year; slashes the user types are
     * removed by the same watcher.
     */
    private static final char SLASH = '/';
    /**
     * Starts empty and is replaced by the constructor with the caller's list itself, not a copy,
     * so getItemCount and binding read whatever that list holds at the time.
     */
    public List<PaymentMethod> items = Collections.emptyList();
    public LayoutInflater inflater;
    /**
     * Receives every save, delete and footer tap; while it is null, onClick does nothing.
     */
    public OnSubmitListener listener;

    /**
     * pmms must not be null, because getItemCount calls size() on it directly. The inflater is
     * taken from ctx once and reused for every row.
     */
    public PaymentMethodAdapter(Context ctx, List<PaymentMethod> pmms) {
        items = pmms;
        inflater = LayoutInflater.from(ctx);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // CARD gives view type 1 and FOOTER gives 2; a null type makes the enum switch throw
        // NullPointerException. For example, items [CARD, CARD, FOOTER] yield 1, 1, 2.
        switch (items.get(position).getType()) {
            case CARD:
                return 1;
            case FOOTER:
                return 2;
        }
        // No current PaymentItemType value reaches this line. Type 0 would get the footer layout
        // with no widgets bound.
        return 0;
    }

    public void setListener(OnSubmitListener lstr) {
        listener = lstr;
    }

    @Override
    public PaymentViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;
        switch (viewType) {
            case 1:
                view = inflater.inflate(AppResources.Layout.payment_method_item, viewGroup, false);
                break;
            case 2:
                view = inflater.inflate(AppResources.Layout.payment_method_footer, viewGroup, false);
                break;
            default:
                // Any other type falls back to the footer layout, but the holder binds nothing for
                // it, so getFooterLabel returns null.
                view = inflater.inflate(AppResources.Layout.payment_method_footer, viewGroup, false);
        }
        PaymentViewHolder vh = new PaymentViewHolder(view, viewType);
        return vh;
    }

    @Override
    public void onBindViewHolder(PaymentViewHolder viewHolder, int position) {
        final PaymentMethod pmm = items.get(position);

        CardBrand cardBrand;

        switch (pmm.getType()) {
            case CARD:

                // Clearing first means a JSON failure below shows empty fields instead of the
                // previous card's values.
                viewHolder.getNickNameField().setText("");
                viewHolder.getNameField().setText("");
                viewHolder.getExpDateField().setText("");
                viewHolder.getCardNumberField().setText("");
                viewHolder.getZipField().setText("");
                try {
                    JSONObject selectedCard = pmm.getJsonData();

                    // JSONObject.getString throws on a missing key. Any throw here skips the rest
                    // of this block, so a missing cardHolderName leaves expiry, number and zip
                    // empty.
                    String cardDescription = selectedCard.getString("cardDescription");
                    viewHolder.getNickNameField().setText(cardDescription);

                    String cardHolderName = selectedCard.getString("cardHolderName");
                    // The text "null" in any letter case counts as no name, so the field is left
                    // empty rather than showing that word.
                    if(cardHolderName == null || cardHolderName.equalsIgnoreCase("null")) {
                        cardHolderName = "";
                    }
                    viewHolder.getNameField().setText(cardHolderName);

                    String cardExpiration = selectedCard.getString("cardExpiration");
                    // Takes characters 0-1 as the month and 5-6 as the year. For "04/2027" that
                    // gives "04" and "27", shown as "04/27". A value shorter than 7 characters
                    // throws here, and the catch below leaves expiry, number and zip empty.
                    String expMonth = cardExpiration.substring(0,2);
                    String expYear = cardExpiration.substring(5,7);
                    String expDate = expMonth + "/" + expYear;
                    viewHolder.getExpDateField().setText(expDate);

                    // The number field shows the item's maskedNumber field, not a value from the
                    // JSON.
                    viewHolder.getCardNumberField().setText(pmm.getMaskedNumber());

                    String zipcode = selectedCard.getString("zipcode");
                    viewHolder.getZipField().setText(zipcode);
                }

                catch (Exception e) {

                }


                // Reset on each bind so that a failed parse below ends in NONE, which carries the
                // widest code limit of 6.
                cardBrand = CardBrand.NONE;

                // Detect the card brand from the first two digits of the masked number
                try {

                    // Reads the two leading characters as an int, so "411111" gives 41. If they
                    // are not digits, parseInt throws, the catch leaves NONE and the code field
                    // hint is not set on this path.
                    int prefix = Integer.parseInt(pmm.getJsonData().getString("cardMaskedNumber").substring(0,2));
                    // Ranges are checked in this order: 30-33 and 36 are DISCOVER, 34 and 37-39
                    // are AMEX, 40-49 are VISA, and 50-59 are MASTER_CARD. So 37 gives AMEX with a
                    // "4 digits" hint, and 52 gives MASTER_CARD with "3 digits".
                    if (prefix == 30 || prefix == 31 || prefix == 32 || prefix == 33 || prefix == 36) {
                        cardBrand = CardBrand.DISCOVER;
                        viewHolder.getCodeField().setHint("3 digits");
                    }
                    else if (prefix == 34 || prefix == 37 || prefix == 38 || prefix == 39) {
                        cardBrand = CardBrand.AMEX;
                        viewHolder.getCodeField().setHint("4 digits");
                    }
                    else if (prefix >= 40 && prefix <= 49) {
                        cardBrand = CardBrand.VISA;
                        viewHolder.getCodeField().setHint("3 digits");
                    }
                    else if (prefix >= 50 && prefix <= 59) {
                        cardBrand = CardBrand.MASTER_CARD;
                        viewHolder.getCodeField().setHint("3 digits");
                    }
                    else {
                        // Any other two-digit prefix, such as 35 or 60, keeps NONE and hints the 3
                        // to 6 digit range.
                        cardBrand = CardBrand.NONE;
                        viewHolder.getCodeField().setHint("3 to 6 digits");
                    }


                } catch (Exception ex) {

                }


                // A null key listener blocks keyboard input, so the masked number is shown but
                // cannot be typed over. onClick still reads it back.
                viewHolder.getCardNumberField().setKeyListener(null);

                // Rebuilds the MM/YY shape as the user types. Edits made inside afterTextChanged
                // fire the watcher again, so each branch sees the text as the previous branch left
                // it.
                viewHolder.getExpDateField().addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Drops a trailing non-digit. A trailing slash survives here only at a
                        // length divisible by 3, and the next check removes it there. As a result
                        // a typed slash never stays, and slashes come only from the insert below.
                        if(editable.length()>0 && !Character.isDigit(editable.charAt(editable.length()-1)))
                        {
                            if(editable.charAt(editable.length()-1) == SLASH){
                                if (editable.length() % 3 != 0) {
                                    editable.delete(editable.length() - 1,
                                            editable.length());
                                }
                            }
                            else {

                                editable.delete(editable.length() - 1,
                                        editable.length());
                            }
                        }
                        // Also covers backspace: deleting the "2" of "04/2" leaves "04/", and the
                        // slash is removed to give "04".
                        if(editable.length()>0 && (editable.length()%3 == 0)){
                            if(SLASH == editable.charAt(editable.length()-1)){
                                editable.delete(editable.length() - 1,
                                        editable.length());
                            }
                        }
                        // When the third character of a group is a digit, a slash goes in before
                        // it. Typing "0", "4", "2" turns "042" into "04/2"; the length is then 4,
                        // so the re-fired watcher changes nothing more.
                        if(editable.length()>0 && (editable.length()%3 == 0)
                                && Character.isDigit(editable.charAt(editable.length()-1))){
                            // TextUtils.split on "/" counts the groups already present, and a
                            // slash is inserted only while there are at most 3 of them.
                            String[] chunks = TextUtils.split(editable.toString(), String.valueOf(SLASH));
                            if(chunks.length<=3)
                                editable.insert(editable.length() - 1, String.valueOf(SLASH));
                        }
                    }

                });

                // Keeps the zip digits-only by removing a trailing non-digit after each change.
                // Only the last character is checked, so a non-digit inside pasted text stays.
                viewHolder.getZipField().addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // A deletion here re-fires the watcher, which then checks the new last
                        // character.
                        if(editable.length()>0 && !Character.isDigit(editable.charAt(editable.length()-1)))
                        {
                            editable.delete(editable.length() - 1,
                                    editable.length());
                        }
                    }

                });

                // Copied into a final local so that the anonymous watcher captures the brand found
                // for this bind.
                final CardBrand selectedBrand = cardBrand;
                // A recycled holder drops the previous card's watcher, so only this brand's cap applies.
                viewHolder.getCodeField().removeTextChangedListener(viewHolder.codeWatcher);
                // Stored on the holder so that the next bind can remove exactly this watcher
                // before adding its own.
                viewHolder.codeWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                        // Limit the security code to the length allowed for the card brand
                        int charMaxCount = 4;

                        switch (selectedBrand) {
                            case VISA:
                                charMaxCount = 3;
                                break;
                            case AMEX:
                                charMaxCount = 4;
                                break;
                            case DISCOVER:
                                charMaxCount = 3;
                                break;
                            case MASTER_CARD:
                                charMaxCount = 3;
                                break;
                            case NONE:
                                charMaxCount = 6;
                                break;
                        }

                        // Deletes the one character at index charMaxCount. That deletion re-fires
                        // the watcher, which trims again until the length fits. With VISA, pasting
                        // "12345" becomes "1235" and then "123".
                        for (int c = 0; c < editable.length(); c++) {
                            if (c == charMaxCount) {
                                editable.delete(c, c+1);
                                break;
                            }
                        }

                    }

                };
                viewHolder.getCodeField().addTextChangedListener(viewHolder.codeWatcher);


                int cardResourceId = pmm.getImageResourceId();

                // The closed and open headers both show cardType, and the summary labels come from
                // the item's fields rather than its JSON.
                viewHolder.getCardTypeClosedLabel().setText(pmm.getCardType());
                viewHolder.getCardTypeOpenLabel().setText(pmm.getCardType());
                viewHolder.getAccountNumberLabel().setText(pmm.getMaskedNumber());
                viewHolder.getExpirationDateLabel().setText(pmm.getExpirationDate());
                viewHolder.getCardDescriptionLabel().setText(pmm.getDescription());
                // A resource id of 0 or less counts as no image, so both card images are hidden
                // instead of keeping a stale image from a recycled row.
                if (pmm.getImageResourceId() > 0) {
                    viewHolder.getClosedCardImage().setImageResource(cardResourceId);
                    viewHolder.getClosedCardImage().setVisibility(View.VISIBLE);
                    viewHolder.getOpenCardImage().setImageResource(cardResourceId);
                    viewHolder.getOpenCardImage().setVisibility(View.VISIBLE);
                } else {
                    viewHolder.getClosedCardImage().setVisibility(View.GONE);
                    viewHolder.getOpenCardImage().setVisibility(View.GONE);
                }


                // Tapping the closed summary opens the edit form, and tapping the open title below
                // closes it again. Each bind replaces the listeners set for the holder's previous
                // item.
                viewHolder.getClosedEditLayout().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewHolder.getOpenEditLayout().setVisibility(View.VISIBLE);
                        viewHolder.getClosedEditLayout().setVisibility(View.GONE);
                    }
                });

                viewHolder.getOpenTitleLayout().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewHolder.getOpenEditLayout().setVisibility(View.GONE);
                        viewHolder.getClosedEditLayout().setVisibility(View.VISIBLE);
                    }
                });


                break;
            case FOOTER:
                // Footer rows reuse cardType as their label text.
                viewHolder.getFooterLabel().setText(pmm.getCardType());
                break;
        }
    }

    /**
     * Brand guessed from the masked number's first two digits. It sets the code hint, the code
     * length cap and, in onClick, the minimum code length. NONE means the prefix matched no range
     * or could not be parsed.
     */
    public enum CardBrand {
        VISA,
        AMEX,
        DISCOVER,
        MASTER_CARD,
        NONE
    }


    /**
     * Holds the widgets of one row, looked up once when the row is created, and handles taps on
     * its save, delete and footer labels. Only the fields for the row's own view type are set; all
     * the others stay null.
     */
    public class PaymentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * The security code watcher currently attached to codeField, or null before the first card
         * bind.
         */
        public TextWatcher codeWatcher;

        public StyledTextView cardTypeClosedLabel;

        public StyledTextView getCardDescriptionLabel() {
            return cardDescriptionLabel;
        }

        public void setCardDescriptionLabel(StyledTextView cardDescriptionLabel) {
            this.cardDescriptionLabel = cardDescriptionLabel;
        }

        public StyledTextView getCardTypeClosedLabel() {
            return cardTypeClosedLabel;
        }

        public StyledTextView getCardTypeOpenLabel() {
            return cardTypeOpenLabel;
        }

        public void setCardTypeOpenLabel(StyledTextView cardTypeOpenLabel) {
            this.cardTypeOpenLabel = cardTypeOpenLabel;
        }

        public StyledTextView cardTypeOpenLabel;
        public StyledTextView accountNumberLabel;
        public StyledTextView expirationLabel;
        public StyledTextView cardDescriptionLabel;

        public void setCardTypeClosedLabel(StyledTextView closedLabel) {
            this.cardTypeClosedLabel = closedLabel;
        }

        public StyledTextView getAccountNumberLabel() {
            return accountNumberLabel;
        }

        public StyledTextView getExpirationDateLabel() {
            return expirationLabel;
        }

        public void setExpirationLabel(StyledTextView expirationLabel) {
            this.expirationLabel = expirationLabel;
        }

        public StyledTextView footerLabel;
        public ImageView closedCardImage;
        public ImageView openCardImage;
        public RelativeLayout closedEditLayout;
        public RelativeLayout openEditLayout;

        public RelativeLayout getOpenTitleLayout() {
            return openTitleLayout;
        }

        public void setOpenTitleLayout(RelativeLayout openTitleLayout) {
            this.openTitleLayout = openTitleLayout;
        }

        public RelativeLayout openTitleLayout;
        public ImageView cancelEditButton;
        public ImageView startEditButton;
        public StyledTextView cardNumberLabel2;
        public StyledTextView expDateLabel;
        public StyledTextView zipLabel;
        public StyledTextView codeLabel;
        public StyledTextView nameLabel;
        public StyledTextView nickNameLabel;
        public StyledTextView saveLabel;
        public StyledTextView deleteLabel;

        public EditText cardNumberField;
        public EditText expDateField;
        public EditText zipField;
        public EditText codeField;
        public EditText nameField;
        public EditText nickNameField;

        public StyledTextView getFooterLabel() {
            return footerLabel;
        }

        public EditText getExpDateField() {
            return expDateField;
        }

        public void setExpDateField(EditText expDateField) {
            this.expDateField = expDateField;
        }

        public EditText getNameField() {
            return nameField;
        }

        public EditText getNickNameField() {
            return nickNameField;
        }

        public EditText getZipField() {
            return zipField;
        }

        public EditText getCardNumberField() {
            return cardNumberField;
        }

        public void setCardNumberField(EditText cardNumberField) {
            this.cardNumberField = cardNumberField;
        }

        public EditText getCodeField() {
            return codeField;
        }

        public void setCodeField(EditText codeField) {
            this.codeField = codeField;
        }

        public ImageView getCancelEditButton() {
            return cancelEditButton;
        }

        public void setNickNameField(EditText nickNameField) {
            this.nickNameField = nickNameField;
        }

        public void setNameField(EditText nameField) {
            this.nameField = nameField;
        }

        public void setZipField(EditText zipField) {
            this.zipField = zipField;
        }

        public void setCancelEditButton(ImageView cancelEditButton) {
            this.cancelEditButton = cancelEditButton;
        }

        public void setOpenEditLayout(RelativeLayout openEditLayout) {
            this.openEditLayout = openEditLayout;
        }

        /**
         * viewType must be the value used in onCreateViewHolder: 1 binds every card widget, 2
         * binds only the footer label, and 0 or any other value binds nothing.
         */
        public PaymentViewHolder(View itemView, int viewType) {
            super(itemView);

            switch (viewType) {
                case 0:
                    break;
                case 1:
                    this.cardTypeClosedLabel = (StyledTextView)itemView.findViewById(AppResources.Id.cardTyeClosed);
                    this.cardTypeOpenLabel = (StyledTextView)itemView.findViewById(AppResources.Id.cardTyeOpen);
                    this.accountNumberLabel = (StyledTextView)itemView.findViewById(AppResources.Id.accountNumber);
                    this.expirationLabel = (StyledTextView)itemView.findViewById(AppResources.Id.expirationDate);
                    this.cardDescriptionLabel = (StyledTextView)itemView.findViewById(AppResources.Id.cardDescription);
                    this.closedCardImage = (ImageView)itemView.findViewById(AppResources.Id.creditCardImageClosed);
                    this.openCardImage = (ImageView)itemView.findViewById(AppResources.Id.creditCardImageOpen);
                    this.openEditLayout = (RelativeLayout)itemView.findViewById(AppResources.Id.creditCardEditOpen);
                    this.closedEditLayout = (RelativeLayout)itemView.findViewById(AppResources.Id.creditCardEditClosed);
                    this.openTitleLayout = (RelativeLayout)itemView.findViewById(AppResources.Id.cardOpenTitleArea);
                    this.cancelEditButton = (ImageView)itemView.findViewById(AppResources.Id.cancelEditAction);
                    this.startEditButton = (ImageView)itemView.findViewById(AppResources.Id.startEditAction);
                    this.cardNumberLabel2 = (StyledTextView)itemView.findViewById(AppResources.Id.cardNumberText);
                    this.expDateLabel =(StyledTextView)itemView.findViewById(AppResources.Id.expDateText);
                    this.zipLabel =(StyledTextView)itemView.findViewById(AppResources.Id.zipText);
                    this.codeLabel =(StyledTextView)itemView.findViewById(AppResources.Id.codeText);
                    this.nameLabel =(StyledTextView)itemView.findViewById(AppResources.Id.nameText);
                    this.nickNameLabel =(StyledTextView)itemView.findViewById(AppResources.Id.nickNameText);
                    this.saveLabel =(StyledTextView)itemView.findViewById(AppResources.Id.saveText);
                    this.deleteLabel =(StyledTextView)itemView.findViewById(AppResources.Id.deleteText);

                    this.cardNumberField = (EditText)itemView.findViewById(AppResources.Id.cardNumberBox);
                    this.expDateField = (EditText)itemView.findViewById(AppResources.Id.expDateBox);
                    this.zipField = (EditText)itemView.findViewById(AppResources.Id.zipBox);
                    this.codeField = (EditText)itemView.findViewById(AppResources.Id.codeBox);
                    this.nameField = (EditText)itemView.findViewById(AppResources.Id.nameBox);
                    this.nickNameField = (EditText)itemView.findViewById(AppResources.Id.nickNameBox);
                    // A color of 0 is taken as unset, so the layout's own save text color is kept.
                    if (StoreSdk.getGrabStyles().getGrabContinueButtonBackgroundColor() != 0) {
                        this.saveLabel.setTextColor(StoreSdk.getGrabStyles().getGrabContinueButtonBackgroundColor());
                    }
                    // Save and delete share this holder's onClick, and the listener tells them
                    // apart by the view it receives.
                    this.saveLabel.setOnClickListener(this);
                    this.deleteLabel.setOnClickListener(this);

                break;
                case 2:
                    this.footerLabel =(StyledTextView)itemView.findViewById(AppResources.Id.footerLabel);
                    // Only a non-zero highlighted color leads to StringUtils styling the footer
                    // label.
                    if (StoreSdk.getGrabStyles().getGrabHighlightedTextColor() != 0) {
                        StringUtils.applyHighlightedTextColor(this.footerLabel);
                    }
                    // A footer tap also reaches onClick, which skips the card fields and sends
                    // empty strings.
                    this.footerLabel.setOnClickListener(this);
                    break;
            }
        }

        public RelativeLayout getClosedEditLayout() {
            return closedEditLayout;
        }

        @Override
        public void onClick(View view) {

            if(listener!=null){
                // getPosition gives this holder's current position, which indexes items to find
                // the tapped item.
                int position = getPosition();
                final PaymentMethod pmm = PaymentMethodAdapter.this.items.get(position);
                PaymentItemType itemType = pmm.getType();

                String cardNumber = "";
                String cardExp = "";
                String zipCode = "";
                String cardCode = "";
                String nameOnCard = "";
                String nickname = "";
                String errorMessage = "";
                String cardToken = "";

                if (itemType == PaymentItemType.CARD) {
                    // Spaces are stripped from the card number; the other fields are sent exactly
                    // as typed.
                    cardNumber = cardNumberField.getText().toString().replace(" ", "");
                    cardExp = expDateField.getText().toString();
                    zipCode = zipField.getText().toString();
                    cardCode = codeField.getText().toString();
                    nameOnCard = nameField.getText().toString();
                    nickname = nickNameField.getText().toString();

                    JSONObject selectedCard = pmm.getJsonData();

                    try {
                        // A missing btCardToken key throws and leaves cardToken empty.
                        cardToken = selectedCard.getString("btCardToken");
                    } catch (Exception e) {

                    }

                    // Repeats the brand detection from onBindViewHolder, so both use the same
                    // prefix ranges. A change to one range list needs the same change in the
                    // other.
                    CardBrand cardBrand = CardBrand.NONE;
                    try {

                        int prefix = Integer.parseInt(pmm.getJsonData().getString("cardMaskedNumber").substring(0,2));
                        if (prefix == 30 || prefix == 31 || prefix == 32 || prefix == 33 || prefix == 36) {
                            cardBrand = CardBrand.DISCOVER;
                        }
                        else if (prefix == 34 || prefix == 37 || prefix == 38 || prefix == 39) {
                            cardBrand = CardBrand.AMEX;
                        }
                        else if (prefix >= 40 && prefix <= 49) {
                            cardBrand = CardBrand.VISA;
                        }
                        else if (prefix >= 50 && prefix <= 59) {
                            cardBrand = CardBrand.MASTER_CARD;
                        }
                        else {
                            cardBrand = CardBrand.NONE;
                        }
                    } catch (Exception e) {

                    }

                    // Checks run in order, and an expiry rejected by CardExpiryValidator wins over
                    // every other message. Otherwise the expiry text must be 5 characters, the zip
                    // 5, the code at least 3 (at least 4 for AMEX), and the name longer than 1
                    // character. For example, an AMEX card with expiry "04/27", zip "12345", code
                    // "123" and name "AB" fails on the code.
                    if (!CardExpiryValidator.isExpiryValid(expDateField)) {
                        errorMessage = "Please provide a valid expiration date";
                    }
                    else if (expDateField.getText().toString().length() == 5
                            && zipField.getText().toString().length() == 5
                            && ((codeField.getText().toString().length() >= 3 && cardBrand != CardBrand.AMEX)
                                || (cardBrand == CardBrand.AMEX && codeField.getText().toString().length() >= 4))
                            && nameField.getText().toString().length() > 1)  {

                        // An empty message marks the input as valid; the values are sent to the
                        // listener either way.
                        errorMessage = "";
                    }
                    else {
                        errorMessage = "Please provide all required fields";
                    }
                }
                // Arguments follow the interface's order, with the zip code before the expiry, not
                // the order of the locals above.
                listener.onSubmit(view, position, cardNumber, zipCode, cardExp, nameOnCard, nickname, cardCode, cardToken, errorMessage);
            }
        }

        public StyledTextView getSaveLabel() {
            return saveLabel;
        }

        public void setSaveLabel(StyledTextView saveLabel) {
            this.saveLabel = saveLabel;
        }

        public StyledTextView getDeleteLabel() {
            return deleteLabel;
        }

        public void setDeleteLabel(StyledTextView deleteLabel) {
            this.deleteLabel = deleteLabel;
        }

        public StyledTextView getNickNameLabel() {
            return nickNameLabel;
        }

        public void setNickNameLabel(StyledTextView nickNameLabel) {
            this.nickNameLabel = nickNameLabel;
        }

        public StyledTextView getCodeLabel() {
            return codeLabel;
        }

        public void setCodeLabel(StyledTextView codeLabel) {
            this.codeLabel = codeLabel;
        }

        public StyledTextView getZipLabel() {
            return zipLabel;
        }

        public void setZipLabel(StyledTextView zipLabel) {
            this.zipLabel = zipLabel;
        }

        public StyledTextView getNameLabel() {
            return nameLabel;
        }

        public void setNameLabel(StyledTextView nameLabel) {
            this.nameLabel = nameLabel;
        }

        public StyledTextView getExpDateLabel() {
            return expDateLabel;
        }

        public void setExpDateLabel(StyledTextView expDateLabel) {
            this.expDateLabel = expDateLabel;
        }

        public ImageView getClosedCardImage() {
            return closedCardImage;
        }

        public void setClosedCardImage(ImageView closedCardImage) {
            this.closedCardImage = closedCardImage;
        }

        public ImageView getOpenCardImage() {
            return openCardImage;
        }

        public StyledTextView getCardNumberLabel2() {
            return cardNumberLabel2;
        }

        public void setCardNumberLabel2(StyledTextView cardNumberLabel2) {
            this.cardNumberLabel2 = cardNumberLabel2;
        }

        public void setFooterLabel(StyledTextView footerLabel) {
            this.footerLabel = footerLabel;
        }

        public RelativeLayout getOpenEditLayout() {
            return openEditLayout;
        }

        public void setAccountNumberLabel(StyledTextView accountNumberLabel) {
            this.accountNumberLabel = accountNumberLabel;
        }

        public void setOpenCardImage(ImageView openCardImage) {
            this.openCardImage = openCardImage;
        }

        public void setClosedEditLayout(RelativeLayout closedEditLayout) {
            this.closedEditLayout = closedEditLayout;
        }

        public void setStartEditButton(ImageView startEditButton) {
            this.startEditButton = startEditButton;
        }

        public ImageView getStartEditButton() {
            return startEditButton;
        }
    }

    /**
     * Set through setListener; receives every tap that onClick handles.
     */
    public interface OnSubmitListener {
        /**
         * index is the tapped position. errorMessage is empty when the card input passed
         * validation or when the tap came from a footer row.
         */
        void onSubmit(View v, int index, String cardNumber, String zipCode, String cardExp, String nameOnCard, String nickname, String cardCode, String cardToken, String errorMessage);
    }

}
