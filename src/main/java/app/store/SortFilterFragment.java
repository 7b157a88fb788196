/*
 * Shows a checkable list of filter options read from a bundled JSON file: store categories of one
 * type (location 0) or the current airport's terminals behind a leading "Show All" row (location
 * 1). onCreateView builds two parallel lists, categoriesJson for row data and selectionStates for
 * "true"/"false" flags, and hands both to SortFilterAdapter. The adapter changes that same
 * selectionStates list in place, so getSelectedLabels sees every click. Row 0 acts as the
 * catch-all entry: the adapter re-checks it whenever nothing else is checked. Reset clears the
 * choices through the adapter, and Apply passes control to the hosting activity.
 */
package app.store;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welsanix.sky.grabsdk.CursusMobileShoppingSortFragmentHolder;
import com.welsanix.sky.grabsdk.StyledTextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SortFilterFragment extends Fragment {
	public SortFilterAdapter adapter;
	public ListView listView;
	public JSONObject rootJson = new JSONObject();
	public JSONArray categoriesJson = new JSONArray();
	/**
	 * onCreate overwrites this from the CATEGORYVIEWTYPE extra; it is compared, ignoring case,
	 * with each category's categoryType.
	 */
	public String categoryType = "Food";
	/**
	 * 0 lists categories and 1 lists terminals; any other value leaves both lists as they were.
	 */
	public int location = 0;
	public Set<String> selectedFilters;
	public String filterString = "";
	/**
	 * Entry i holds "true" or "false" for row i of categoriesJson.
	 */
	public ArrayList<String> selectionStates = new ArrayList<String>();

	/**
	 * Casts the activity, so the fragment must be hosted by an activity of that holder type or a
	 * ClassCastException follows.
	 */
	private void applyFilter() {
		((CursusMobileShoppingSortFragmentHolder) getActivity())
				.applyCurrentSelection();

	}
	private void resetSelection() {
	    if ( adapter != null) {
	    	adapter.resetSelection();
	    	adapter.notifyDataSetChanged();
	    }
	    
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle;
		// Saved state is read before the launching intent's extras, so a recreated fragment keeps
		// the category type that onSaveInstanceState stored.
		if (savedInstanceState != null)
			bundle = savedInstanceState;
		else
			bundle = getActivity().getIntent().getExtras();
		categoryType = bundle.getString("CATEGORYVIEWTYPE");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle bundle = this.getArguments();

		if (bundle != null) {
			location = bundle.getInt("Location", 0);
			filterString=bundle.getString("FilterString","");
		}

		// FilterString is a comma-separated list that is lowercased into a set; "Coffee,Bakery"
		// gives {coffee, bakery}, and a row described as "BAKERY" then matches because
		// descriptions are lowercased too. An empty string leaves the set null, which triggers the
		// first-row default below.
		if (!StringUtils.isEmpty(filterString)) {
			String[] filters = filterString.split(",");
			selectedFilters = new HashSet<String>(filters.length);
			for ( String filter : filters) {
				if (!selectedFilters.contains(filter)) {
					selectedFilters.add(filter.toLowerCase());
				}
			}
		} else {
			selectedFilters = null;
		}

		View view = inflater.inflate(
				AppResources.Layout.activity_mobile_shopping_sortfilter_view,
				container, false);


		if (location == 0) {
			try {

				String json = AirportUtils.readFileContents(getActivity(),
						"cursus");
				rootJson = new JSONObject(json);
				JSONArray categories = rootJson.getJSONArray("categories");
				categoriesJson = new JSONArray();
				selectionStates = new ArrayList<String>();

				for (int i = 0; i < categories.length(); i++) {
					// Only categories whose categoryType equals categoryType, ignoring case,
					// become rows, so row indexes differ from indexes in the file.
					if (categories.getJSONObject(i).getString("categoryType")
							.compareToIgnoreCase(categoryType) == 0) {
						categoriesJson.put(categories.getJSONObject(i));
						if (selectedFilters != null
								&& selectedFilters.contains(categories
										.getJSONObject(i).get("categoryDescription").toString().toLowerCase())) {
							selectionStates.add("true");
						} else {
							selectionStates.add("false");
						}
					}
				}

			} catch (JSONException e) {
				// After a JSONException the trace is printed and the rows built so far are kept.
				e.printStackTrace();
			}
		} else if (location == 1) {
			try {

				String json = AirportUtils.readFileContents(getActivity(),
						"cursus");
				rootJson = new JSONObject(json);

				JSONObject currentAirport = rootJson
						.getJSONObject("currentAirport");
				JSONArray terminals = currentAirport.getJSONArray("terminals");

				categoriesJson = new JSONArray();
				selectionStates = new ArrayList<String>();
				// A made-up "Show All" row takes index 0, so the adapter's row-0 rules apply to
				// it; its check state follows the filter like any terminal's.
				JSONObject terminal = new JSONObject();
				terminal.put("terminalDescription", "Show All");	
				
				categoriesJson.put(terminal);
				if (selectedFilters != null&& selectedFilters.contains(terminal.get("terminalDescription").toString().toLowerCase())) {
					selectionStates.add("true");
				}  else {
					selectionStates.add("false");
				}

				for (int i = 0; i < terminals.length(); i++) {
					categoriesJson.put(terminals.getJSONObject(i));
					if (selectedFilters != null
							&& selectedFilters.contains(terminals
									.getJSONObject(i)
									.get("terminalDescription").toString().toLowerCase())) {
						selectionStates.add("true");
					}  else {
						selectionStates.add("false");
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		/**
		 * No filter given: check the first entry.
		 */

		if (selectedFilters == null && !selectionStates.isEmpty()) {
			// Skipped when there are no rows. For location 0, the
			// first row is the first matching category.
			selectionStates.set(0, "true");
		}

		adapter = new SortFilterAdapter(getActivity(), categoriesJson,selectionStates,
				location);
		listView = (ListView) view.findViewById(AppResources.Id.lvMobileShoppingSortFilter);
		listView.setAdapter(adapter);
		view.findViewById(AppResources.Id.lltMobileShoppingSortFilterReset).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						resetSelection();
					}
				});

		view.findViewById(AppResources.Id.lltMobileShoppingSortFilterApply).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						applyFilter();
					}
				});

		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outstate) {
		super.onSaveInstanceState(outstate);
		// Only location and the category type are saved; filterString and the selections are not.
		outstate.putInt("Location", location);
		outstate.putString("CATEGORYVIEWTYPE", categoryType);
	}
	/**
	 * Joins the descriptions of checked rows with commas, choosing the key by the location
	 * argument rather than the field. For terminal rows ["Show All","T1","T2"] with states
	 * [false,true,true] the result is "T1,T2"; when no row is checked it is "Show All".
	 */
	public String getSelectedLabels(int location) {
		String ret = "";
		for (int i = 0; i < selectionStates.size(); i++) {
			if (selectionStates.get(i).equals("true")) {
				if (!ret.equals("")) {
					ret = StringUtils.concat(ret, ",");
				}
				try {
					if (location == 0) {
						ret = ret + categoriesJson
								.getJSONObject(i).getString("categoryDescription");
					} else
						ret = ret + categoriesJson.getJSONObject(i)
								.getString("terminalDescription");
				} catch (Exception e) {
				}
			}
		}
		if (ret.equals("")) {
			ret = "Show All";
		}

		return ret;
	}
	/**
	 * Renders one checkbox row per JSON item and keeps the selection rules; selections needs at
	 * least as many entries as items because getView indexes it by position.
	 */
	public static class SortFilterAdapter extends BaseAdapter {
		public LayoutInflater inflater;
		public JSONArray items;
		public int location = 0;
		public ArrayList<String> selections;
		public Context context;
		public SortFilterAdapter(Context context, JSONArray items, ArrayList<String> selections , int location) {
			inflater = LayoutInflater.from(context);
			this.items = items;
			this.selections = selections;
			this.location = location;
			this.context = context;
		}

		@Override
		public int getCount() {
			return items.length();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public static class ViewHolder {
			public StyledTextView label;
			public CheckBox checkBox;
			public LinearLayout row;
		}
		public void resetSelection() {
			resetToShowAll();			
		}
		/**
		 * Checks row 0 and clears every other row; an empty list is returned early so set(0)
		 * cannot go out of range.
		 */
		private void resetToShowAll() {
			if (selections.isEmpty()) return;
			selections.set(0, "true");
			for ( int i=1; i<selections.size();i++) {
				selections.set(i, "false");
			}
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolder holder;

			if (v == null) {
				v = inflater.inflate(
						AppResources.Layout.mobileshopping_sort_filter_categorylist, parent, false);
			}

			
			holder = new ViewHolder();
			holder.label = (StyledTextView) v.findViewById(AppResources.Id.txtMobileShoppingSortFilterCategoryItem);
			holder.checkBox = (CheckBox) v.findViewById(AppResources.Id.checkBoxArea);
			// The checkbox and the whole row both call onRowClicked with the captured position, so
			// either tap toggles the same entry.
			holder.checkBox.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {					
					
					onRowClicked(position);
				}
			});
			// The style drawable is applied only when StoreSdk supplies one; otherwise the
			// layout's default checkbox look stays.
			StateListDrawable stateListDrawable = StoreSdk.getGrabStyles().getCheckBoxCheckStateDrawables(context);
			if (stateListDrawable != null) {
				holder.checkBox.setButtonDrawable(stateListDrawable);
			}
			holder.row = (LinearLayout) v.findViewById(AppResources.Id.rowSelectableArea);
			holder.row.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {					
					
					onRowClicked(position);
				}
			});

			try {

				String cText = "";
				if (location == 0)
				{
					cText = items.getJSONObject(position).getString(
							"categoryDescription");
					holder.label.setText(cText);

				}
				else {
					// For terminal rows, a missing description leaves the label text unchanged.
					try
					{
						cText = items.getJSONObject(position).getString(
							"terminalDescription");
						holder.label.setText(cText);
					} catch (Exception e ) {
					
					}
				}
				// The check state is set from selections on every bind, so a recycled view does
				// not keep another row's check.
				if (selections.get(position).equals("true")) {					
					holder.checkBox.setChecked(true);
				} else {
					holder.checkBox.setChecked(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return v;
		}
		public void onRowClicked(int position) {		
			    toggleSelection(position);
			  
			
		}
		/**
		 * Tapping row 0 resets the list so only row 0 is checked. Any other tap unchecks row 0,
		 * flips the tapped row, then falls back to row 0 if nothing is left; for example
		 * [false,true,false] with row 1 tapped becomes [false,false,false], then
		 * [true,false,false].
		 */
		private void toggleSelection(int position) {			
			if ( position==0) {
				resetToShowAll();
				notifyDataSetChanged();
			} else {
				selections.set(0, "false");
				if (selections.get(position).equals("true")) {
				  selections.set(position, "false");
				  
				} else {
				  selections.set(position, "true");
				  
				}
				selectShowAllIfNone();
				notifyDataSetChanged();		
			}
			
	
		}

		/**
		 * Counts the "true" entries; only a count of zero re-checks row 0.
		 */
		private void selectShowAllIfNone() {
			int selectionCount = 0;
			for ( String val : selections ) {
				if (val.equals("true"))
				  selectionCount++;
			}
			if (selectionCount == 0) {
				selections.set(0, "true");
				notifyDataSetChanged();		
			}
			
		}
	}
}
