/*
 * Shows a POI's weekly operating hours either as a compressed row or as an expanded table with one
 * row per day that has hours, and switches between them on taps. bind looks up the views, hides
 * the arrow when every clause carries the same hours string, installs click listeners that flip
 * the shared expanded flag and call bind again, then draws whichever form is current. The clause
 * lists are indexed by Calendar day minus one, with Sunday at 0. Theme events restyle the
 * compressed text and rebuild the table; the table build reads poi from a prior bind, and the
 * styling methods read the theme field.
 */
package com.dorvomex.sdk.internal.maps.view.poi;

import android.graphics.Typeface;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dorvomex.sdk.R;
import com.dorvomex.sdk.internal.maps.events.ThemeHolder;
import com.dorvomex.sdk.maps.model.OperatingHoursClause;
import com.dorvomex.sdk.maps.model.POI;
import com.dorvomex.sdk.maps.model.Theme;
import com.dorvomex.sdk.maps.model.Venue;

import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

// Calendar:
//       Calendar.SUNDAY = 1
//       Calendar.MONDAY = 2
//       Calendar.TUESDAY = 3
//       Calendar.WEDNESDAY = 4
//       Calendar.THURSDAY = 5
//       Calendar.FRIDAY = 6
//       Calendar.SATURDAY = 7
//
// Weekly operating hours, one list of clauses per day:
//   clauses[0] = Sunday
//   clauses[1] = Monday
//   clauses[2] = Tuesday
//   clauses[3] = Wednesday
//   clauses[4] = Thursday
//   clauses[5] = Friday
//   clauses[6] = Saturday
public final class PoiHoursViewHolder extends PoiViewHolder {

    /**
     * Selects the form bind draws; false after construction, and forced back to false while all
     * hours are equal.
     */
    public boolean expanded;
    public View arrowView;
    public TextView titleText;
    public RelativeLayout hoursCompressedLayout;
    public TableLayout hoursExpandedTable;
    public static final int MAX_ROWS = 100;
    public View rootView;

    public TextView hoursText;
    /**
     * Set by bind; populateExpandedTable does nothing while it is null, for example when a theme
     * event arrives before the first bind.
     */
    public POI poi = null;
    public Theme theme;

    public PoiHoursViewHolder(View view) {
        super(view);

        rootView = view;

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        subscribeWhileAttached(view);

        expanded = false;
    }

    /**
     * Static entry that forwards to the instance check; bind and the compressed-row listener both
     * pass this holder.
     */
    @SuppressWarnings("SameParameterValue")
    public static boolean isAllHoursEqual(PoiHoursViewHolder poiHoursViewHolder,final List<List<OperatingHoursClause>> clauses) {
        return poiHoursViewHolder.allClausesMatch(clauses);
    }

    private void showHours(List<List<OperatingHoursClause>> clauses) {
        hoursText = (TextView) findViewById(R.id.hours);
        String hours;

        // Calendar.SATURDAY - 1 is index 6, the Saturday list in the Sunday-first layout above.
        List<OperatingHoursClause> saturdayOperatingHours = clauses.get(Calendar.SATURDAY - 1);

        // Several clauses are joined with newlines, so "9-12" and "14-18" become two lines; with
        // no clauses the whole compressed row is hidden.
        if (saturdayOperatingHours.size() > 0) {
            titleText.setVisibility(View.VISIBLE);
            hours = saturdayOperatingHours.get(0).getHours();
            for (int k = 1; k < saturdayOperatingHours.size(); k++) {
                hours += "\n" + saturdayOperatingHours.get(k).getHours();
            }
            hoursText.setText(hours);
            applyHoursTextStyle();
        } else {
            hoursCompressedLayout.setVisibility(View.GONE);
        }
    }

    private void showExpandedHours(List<List<OperatingHoursClause>> clauses) {
        populateExpandedTable();
    }

    /**
     * Reads the clauses from poi rather than a parameter, so it can also be run from a theme
     * change.
     */
    private void populateExpandedTable() {
        if (poi != null) {
            List<List<OperatingHoursClause>> clauses = poi.getWeeklyOperatingHours().getClauses();
            int i;
            int j;
            int current_day;
            TableLayout table = (TableLayout) findViewById(R.id.poi_view_hours_expanded_table);

            // clear out any old view
            table.removeAllViews();

            // The number of day lists is also the modulus used below to rotate the day order.
            int calendar_max_day_number = clauses.size();

            // The scan stops at the first day with at least one clause; if no day has any, the
            // expanded table is hidden.
            boolean no_rows_to_show = true;
            i = 0;

            // look for a day with at least one clause
            while (i < calendar_max_day_number && no_rows_to_show) {
                if (clauses.get(i).size() == 0) {
                    no_rows_to_show = true;
                } else {
                    no_rows_to_show = false;
                }
                i++;
            }

            if (!no_rows_to_show) { // at least one day has hours

                titleText.setVisibility(View.VISIBLE);


                // outer loop
                current_day = 0;
                // j runs from 1 to n and current_day is j % n, so with seven days the rows go
                // Monday (1) through Saturday (6) and Sunday (0) comes last; empty days are
                // skipped.
                for (j = 1; j <= calendar_max_day_number; j++) {
                    current_day = j % calendar_max_day_number;
                    if (clauses.get(current_day).size() == 0) {
                        continue;
                    }

                    // Each row is inflated without a parent and attached only at the end by
                    // addView.
                    TableRow tr = (TableRow) View.inflate(getContext(), R.layout.ll_poi_view_hours_expanded, null);
                    TextView weekdaytv = (TextView) tr.findViewById(R.id.day);
                    TextView hourstv = (TextView) tr.findViewById(R.id.hours);

                    // The day label comes from the first clause; further clauses only add hours
                    // lines.
                    String day_tv = clauses.get(current_day).get(0).getDay();
                    String hours_tv = clauses.get(current_day).get(0).getHours();

                    // Append further hours values for the current day
                    for (int n = 1; n < clauses.get(current_day).size(); n++) {
                        hours_tv = hours_tv + "\n" + clauses.get(current_day).get(n).getHours();
                    }

                    // for all but the first row, replace the compound drawable by padding
                    if (table.getChildCount() != 0) {
                        // remove compound drawables
                        int slack = weekdaytv.getCompoundPaddingLeft();
                        // Rows after the first drop the left compound drawable and add its former
                        // compound padding to the left padding; slack has to be read before the
                        // drawables are cleared, because clearing them shrinks the compound
                        // padding.
                        weekdaytv.setCompoundDrawables(null, null, null, null);
                        // add left padding to previous padding
                        int newPaddingLeft = slack + weekdaytv.getTotalPaddingLeft();
                        weekdaytv.setPadding(newPaddingLeft, weekdaytv.getCompoundPaddingTop(), weekdaytv.getCompoundPaddingRight(), weekdaytv.getCompoundPaddingBottom());
                    }

                    // Add the hours for the current weekday to the current row
                    hourstv.setText(hours_tv);

                    // Add the current weekday to the current row
                    weekdaytv.setText(day_tv);

                    // Theme styling runs before the current-day check, so the bold typeface set
                    // afterwards replaces the themed one.
                    applyHourStyle(hourstv);
                    applyHourStyle(weekdaytv);

                    // DAY_OF_WEEK minus one maps today onto the same Sunday-first index, for
                    // example Tuesday 3 becomes 2, and that row is drawn bold.
                    if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1 == current_day) {
                        weekdaytv.setTypeface(Typeface.DEFAULT_BOLD);
                        hourstv.setTypeface(Typeface.DEFAULT_BOLD);
                    }

                    table.addView(tr);
                }
            } else {
                hoursExpandedTable.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Each call looks the views up again and replaces both click listeners; the listeners call
     * bind again, so every tap redraws from the current expanded flag.
     */
    @Override
    public void bind(final Venue venue, final POI poi) {
        this.poi = poi;
        final List<List<OperatingHoursClause>> clauses = poi.getWeeklyOperatingHours().getClauses();
        hoursCompressedLayout = (RelativeLayout) findViewById(R.id.poi_content_hours_compressed);
        hoursExpandedTable = (TableLayout) findViewById(R.id.poi_view_hours_expanded_table);
        View expandedTableDivider = findViewById(R.id.poi_view_expanded_hours_divider);
        arrowView = findViewById(R.id.poi_down_arrow_hours_row);
        // When all hours match there is nothing more to show, so the arrow is hidden but keeps its
        // space (INVISIBLE) and the compressed form is forced.
        if (isAllHoursEqual(this, clauses)) {
            arrowView.setVisibility(View.INVISIBLE);
            expanded = false;
        } else {
            arrowView.setVisibility(View.VISIBLE);
        }

        titleText = (TextView) findViewById(R.id.poi_content_hours_title);
        hoursCompressedLayout.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the compressed row is ignored only when all hours are equal and the
                // view is compressed; in every other case it toggles.
                if(isAllHoursEqual(PoiHoursViewHolder.this, clauses) && !expanded) {
                    // we will do nothing on-click
                } else {
                    expanded = !expanded;
                }
                bind(venue,poi);
            }
        });
        // Taps on the table always toggle, which is how the expanded form collapses again.
        hoursExpandedTable.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expanded = !expanded;
                bind(venue,poi);
            }
        });

        // Only one of the compressed row and the table with its divider is visible at a time.
        if (!expanded) {  // devise compressed operating hours

            hoursCompressedLayout.setVisibility(View.VISIBLE);
            hoursExpandedTable.setVisibility(View.GONE);
            expandedTableDivider.setVisibility(View.GONE);

            showHours(clauses);
        } else {  // devise expanded operating hours

            hoursCompressedLayout.setVisibility(View.GONE);
            hoursExpandedTable.setVisibility(View.VISIBLE);
            expandedTableDivider.setVisibility(View.VISIBLE);

            showExpandedHours(clauses);
        }
    }

    /**
     * Skipped until showHours has looked up hoursText, since a theme event can arrive before any
     * compressed render.
     */
    private void applyHoursTextStyle() {
        if(hoursText != null) {
            this.hoursText.setTextSize(theme.getPropertyAsFloat("view.poi.time.hours.font.size"));
            this.hoursText.setTypeface(theme.getPropertyAsTypeface("view.poi.time.hours.font.name"));
            this.hoursText.setTextColor(theme.getPropertyAsColor("view.poi.time.hours.color.text").intValue());
            this.hoursText.setBackgroundColor(theme.getPropertyAsColor("view.poi.time.hours.color.background"));
        }
    }

    /**
     * Returns true when every clause of every day has the same hours string as the first clause
     * found; empty days are passed over and a week with no clauses returns true. firstClause is
     * set before the inner loop runs on any non-empty day, so a reference exists for each
     * comparison. Example: Monday to Friday "9-17" with Saturday "10-14" stops at Saturday and
     * returns false.
     */
    private boolean allClausesMatch(final List<List<OperatingHoursClause>> clauses) {
        OperatingHoursClause firstClause = null;
        boolean allMatch = true;
        for(int i = 0; i < clauses.size() && allMatch; i++) {
            if(clauses.get(i).size() > 0 && firstClause == null) {
                firstClause = clauses.get(i).get(0);
            }
            for(int j = 0; j < clauses.get(i).size() && allMatch; j++) {
                // getHours() returns a String
                allMatch = firstClause.getHours().equals(clauses.get(i).get(j).getHours());
            }
        }
        return allMatch;
    }

    @Subscribe
    public void onThemeEvent(ThemeHolder themeHolder) {
        this.theme = themeHolder.getTheme();
        applyTheme();
    }

    /**
     * Restyles the compressed text and rebuilds the table, so existing rows pick up the new hour
     * style.
     */
    private void applyTheme() {
        applyHoursTextStyle();

        populateExpandedTable();
    }

    /**
     * Used for both the day cell and the hours cell of each expanded row.
     */
    private void applyHourStyle(TextView hourtv) {
        hourtv.setTextSize(theme.getPropertyAsFloat("view.poi.time.hour.font.size"));
        hourtv.setTypeface(theme.getPropertyAsTypeface("view.poi.time.hour.font.name"));
        hourtv.setTextColor(theme.getPropertyAsColor("view.poi.time.hour.color.text").intValue());
        hourtv.setBackgroundColor(theme.getPropertyAsColor("view.poi.time.hour.color.background"));
    }
}
