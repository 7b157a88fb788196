/*
 * Builds each spinner row from a saved card as one line of text, used both for the closed spinner
 * and for its drop-down list.
 */
package app.store;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Spinner of the customer's saved cards: type, last four digits and the card's description.
 * The row layout's root is a TextView.
 */
public class CardSpinnerAdapter extends ArrayAdapter<CreditCardInfo> {
    private final int layout;
    private final Resources resources;

    public CardSpinnerAdapter(Context context, int layout, List<CreditCardInfo> cards, Resources resources) {
        super(context, layout, cards);
        this.layout = layout;
        this.resources = resources;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is cast straight to TextView, so the layout passed in must have a
        // TextView as its root.
        TextView row = (TextView) (convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false));
        CreditCardInfo card = getItem(position);
        // Shows the card type, four stars followed by the last four digits, then the expiration
        // date; trim drops the trailing space when that date is empty.
        row.setText(String.format("%s ****%s %s", card.cardType, card.getLastFourDigits(), card.expirationDate).trim());
        row.setTextColor(resources.getColor(AppResources.Color2.grab_text_dark_gray));
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }
}
