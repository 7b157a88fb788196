package app.store;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Drop-down where position 0 is a title row with its own layout and every later position is a
 * plain item.
 */
public abstract class TitledSpinnerAdapter extends ArrayAdapter<String> {

    public TitledSpinnerAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // if we have a header, pad it
        if (position == 0) {
            // Only the vertical padding is cleared. Left and right padding are kept, and the
            // parent keeps this padding afterwards.
            parent.setPadding(parent.getPaddingLeft(), 0, parent.getPaddingRight(), 0);
        }

        // don't try to convert a header into an item (or vice versa)
        TextView textView = null;
        if (convertView != null) {
            if (position == 0 && convertView.findViewById(R.id.spinner_dropdown_title) != null) {
                // first position, header
                textView = (TextView) convertView.findViewById(R.id.spinner_dropdown_title);
            }
            else if (position > 0 && convertView.findViewById(R.id.spinner_dropdown_item_text) != null) {
                // all of the rest are items
                textView = (TextView) convertView.findViewById(R.id.spinner_dropdown_item_text);
            }
            else {
                // view doesn't match the position, don't reuse it
                convertView = null;
            }
        }

        // if we don't have a valid convertView, create one ourselves
        if (convertView == null) {
            if (position == 0) {
                // The view is inflated without a parent, so its layout params come from the
                // spinner's list when it is attached.
                convertView = View.inflate(parent.getContext(), R.layout.grab_spinner_dropdown_top_item_with_header, null);
                textView = (TextView) convertView.findViewById(R.id.spinner_dropdown_title);
            }
            else {
                convertView = View.inflate(parent.getContext(), R.layout.grab_spinner_dropdown_item, null);
                textView = (TextView) convertView.findViewById(R.id.spinner_dropdown_item_text);
            }
        }

        // drop down values
        textView.setText(getItem(position));

        // textView is always set by now, either from a matching recycled view or from a freshly
        // inflated one.
        return convertView;
    }
}
