/*
 * Drives a RecyclerView that lists countries for selection: a header and the current choice, a
 * header and a fixed set of top countries, then every country grouped under letter headers.
 * rebuildItems lays these out in the items map keyed by adapter position and records which
 * positions are headers in sectionPositions. getItemViewType, onCreateViewHolder, onBindViewHolder
 * and the click handler all read those two structures, so they must be rebuilt together. Filtering
 * narrows only the letter-grouped part and reruns rebuildItems on the main thread before notifying
 * the view. A tap on a country row goes to the listener set through setListener.
 */
package d.e.a.b.country;

import app.store.StringUtils;
import app.store.StoreSdk;
import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;

import com.welsanix.sky.grabsdk.StyledTextView;

import app.store.AppResources;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.TreeMap;

public class CountrySelectorAdapter extends RecyclerView.Adapter<CountrySelectorAdapter.CountryViewHolder> implements Filterable{

    public interface OnCountrySelectedListener {
        void onCountrySelected(Country country);
    }

    /**
     * Inner, non-static holder, so its click handler can read the adapter's items and
     * sectionPositions; one class serves both header and row layouts, and findViewById returns
     * null for any id a layout lacks, which the checkImage test allows for.
     */
    public class CountryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView flagImage;
        public StyledTextView nameText;
        public ImageView checkImage;

        public CountryViewHolder(View itemView) {
            super(itemView);
            this.flagImage = (ImageView)itemView.findViewById(AppResources.Id.country_selector_imageView);
            this.nameText = (StyledTextView)itemView.findViewById(AppResources.Id.country_selector_textView);
            this.checkImage = (ImageView)itemView.findViewById(AppResources.Id.country_selector_accessoryView);
            if (this.checkImage != null) {
                // The tint applies only when the style gives a nonzero color, so 0 keeps the
                // image's own colors.
                if (StoreSdk.getGrabStyles().getGrabCheckoutCheckMarkColor() != 0) {
                    checkImage.setColorFilter(StoreSdk.getGrabStyles().getGrabCheckoutCheckMarkColor(), PorterDuff.Mode.SRC_IN);
                }
            }
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Positions in sectionPositions hold header strings, so only other positions are cast
            // to Country and reported.
            int position = getAdapterPosition();
            if (!sectionPositions.contains(position)) {
                Country country = (Country)items.get(position);
                notifyListener(country);
            }
        }

    }

    /**
     * View types returned by resolveViewType; onCreateViewHolder inflates the section layout for
     * TYPE_SECTION and the row layout for any other type.
     */
    public static int TYPE_SECTION = 1;
    public static int TYPE_ROW = 2;

    public List<Country> countries = Collections.emptyList();
    public Country selectedCountry = null;

    public Context context = null;
    public LayoutInflater inflater = null;
    /**
     * Matched case-insensitively against countryCode and shown in this array's order; a code with
     * no match in countries adds nothing.
     */
    public String[] topCountryCodes = { "ca", "gb", "us" };

    /**
     * Adapter positions that hold header strings; every other key in items holds a Country.
     */
    public HashSet<Integer> sectionPositions = new HashSet<>();

    // Holds the complete list of countries to be displayed in the UI. It includes the current selection,
    // Top countries, and all other countries. Vs. countries above, which only holds the complete
    // list of countries to begin with.
    public TreeMap<Integer, Object> items = new TreeMap<>();

    public CountrySelectorAdapter.OnCountrySelectedListener listener;

    public CountrySelectorAdapter(Context context, List<Country> countries, Country currentSelection) {
        this.context = context;
        this.countries = countries;
        this.selectedCountry = currentSelection;
        // An empty search string lists all countries in the letter-grouped section. rebuildItems
        // uses context, not inflater, so inflater need not be set yet.
        this.rebuildItems(countries, "");
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                String searchString = constraint.toString().trim();

                // The shared items map is rebuilt in publishResults, on the main thread. The results
                // carry only the search string.
                FilterResults filterResults = new FilterResults();
                filterResults.values = searchString;
                // The count reports the size before rebuilding; publishResults uses only values.
                filterResults.count = items.size();
                return filterResults;
            }

            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                rebuildItems(countries, (String) results.values);
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return resolveViewType(position);
    }

    @Override
    public CountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (viewType == TYPE_SECTION) {
            view = inflater.inflate(AppResources.Layout.country_selector_section, parent, false);
        } else {
            view = inflater.inflate(AppResources.Layout.country_selector_row, parent, false);
        }
        CountrySelectorAdapter.CountryViewHolder holder = new CountrySelectorAdapter.CountryViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(CountrySelectorAdapter.CountryViewHolder holder, int position) {
        if (resolveViewType(position) == TYPE_SECTION) {
            String name = (String) items.get(position);
            holder.nameText.setText(name);
        }
        else {
            Country country = (Country) items.get(position);

            // Compared by reference: the check shows only when selectedCountry is the very
            // instance in this list, so a Country built by a separate loadCountries call never
            // matches.
            holder.checkImage.setVisibility((country == this.selectedCountry) ? View.VISIBLE : View.GONE);

            if (StringUtils.isEmpty(country.dialCode)) {
                holder.nameText.setText(country.name);
            } else {
                // E.g. name "Canada" with dial code "1" shows "Canada (+1)".
                holder.nameText.setText(country.name + " (+" + country.dialCode + ")");
            }
            holder.flagImage.setImageDrawable(country.getFlagDrawable(this.context));
        }
    }

    public void setListener(CountrySelectorAdapter.OnCountrySelectedListener listener) {
        this.listener = listener;
    }

    private int resolveViewType(int position){
        return sectionPositions.contains(position) ? TYPE_SECTION : TYPE_ROW;
    }

    private void notifyListener(Country selectedCountry) {
        if (this.listener != null) {
            this.listener.onCountrySelected(selectedCountry);
        }
    }

    /**
     * Layout with the default top codes and search "ger" in an English locale: 0 current-selection
     * header, 1 selected country, 2 top header, 3 to 5 Canada, United Kingdom, United States, then
     * headers and rows for matching names only, e.g. A header, Algeria, G header, Germany, N
     * header, Niger, Nigeria. Positions run from 0 without gaps, so getItemCount equals the last
     * position plus one.
     */
    private void rebuildItems(List<Country> all, String searchString) {

        int position = 0;

        this.sectionPositions.clear();
        this.items.clear();

        // Currently-selected country
        this.sectionPositions.add(position);
        this.items.put(position++, this.context.getResources().getString(AppResources.StringIds.country_selector_current_selection));
        // Added even when selectedCountry is null, so position 1 is always the current-selection
        // row.
        this.items.put(position++, this.selectedCountry);

        // Top countries
        this.sectionPositions.add(position);
        this.items.put(position++, this.context.getResources().getString(AppResources.StringIds.country_selector_top_countries));

        for (String topCode : this.topCountryCodes) {
            for (Country country : this.countries) {
                if (country.countryCode.equalsIgnoreCase(topCode)) {
                    this.items.put(position++, country);
                    break;
                }
            }
        }

        // All countries
        ArrayList<String> sortedKeys = new ArrayList<>();
        HashMap<String,ArrayList<Country>> countryMap = new HashMap<>();
        for (Country country : this.countries){
            // The match is a case-insensitive substring of the display name, and it filters only
            // this section.
            if(StringUtils.isEmpty(searchString) || country.name.toLowerCase().contains(searchString.toLowerCase())){
                // The group key is the first character upper-cased; substring(0,1) needs a name of
                // at least one character.
                String firstCharacterAsTag = country.name.substring(0,1).toUpperCase();

                // sortedKeys holds each key once, so contains decides whether the group already
                // exists.
                if(sortedKeys.contains(firstCharacterAsTag)){
                    countryMap.get(firstCharacterAsTag).add(country);
                }else{
                    sortedKeys.add(firstCharacterAsTag);
                    ArrayList<Country> list = new ArrayList<>();
                    list.add(country);
                    countryMap.put(firstCharacterAsTag,list);
                }
            }
        }

        // Keys sort by character code, the same order used for names within each group.
        Collections.sort(sortedKeys);

        for (String tag : sortedKeys){
            // Sort countries within the group
            Collections.sort(countryMap.get(tag), new Comparator<Country>() {
                @Override
                public int compare(Country lhs, Country rhs) {
                    return lhs.name.compareTo(rhs.name);
                }
            });

            this.sectionPositions.add(position);
            this.items.put(position++, tag);

            for (Country country : countryMap.get(tag)){
                this.items.put(position++, country);
            }

        }

    }

}
