/*
 * Shows a searchable list of countries and returns the picked country code to the caller. onCreate
 * loads the countries, picks the initially selected one with findSelectedCountry and hands both to
 * the adapter. onCreateOptionsMenu adds a search view whose text changes filter that adapter, so
 * the menu relies on countryAdapter having been built in onCreate first. Choosing a row sets
 * RESULT_OK with the country code under SELECTED_COUNTRY_KEY and closes the screen.
 */
package com.welsanix.sky.grabsdk.countryselector;

import app.store.StoreSdk;
import android.support.v4.view.MenuItemCompat;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsanix.sky.grabsdk.CursusActivityBase;

import sdk.core.common.internal.R;
import app.store.ViewUtils;
import d.e.a.b.country.Country;
import d.e.a.b.country.CountrySelectorAdapter;

import java.util.List;

public class CountrySelectorActivity extends CursusActivityBase
{
    /**
     * Serves as both the input extra (which country to preselect) and the result extra (the code
     * the user picked).
     */
    public static final String SELECTED_COUNTRY_KEY = "COUNTRY_SELECTOR_SELECTED_COUNTRY_KEY";

    public RecyclerView countryRecyclerView = null;
    public CountrySelectorAdapter countryAdapter = null;

    // Prefers the country passed in the intent, then the US entry, then the first country.
    private Country findSelectedCountry(List<Country> countries, Intent intent)
    {
        // A code from the intent that matches no entry is not an error; it falls through to the US
        // lookup. For example, "FR" matches an entry with code "fr", because the comparison
        // ignores case.
        if (intent != null && intent.getStringExtra(SELECTED_COUNTRY_KEY) != null)
        {
            String selectedCountryCode = intent.getStringExtra(SELECTED_COUNTRY_KEY);

            for (Country country : countries)
            {
                if (country.countryCode.equalsIgnoreCase(selectedCountryCode))
                {
                    return country;
                }
            }
        }

        for (Country country : countries)
        {
            if (country.countryCode.equalsIgnoreCase("us"))
            {
                return country;
            }
        }

        // Reached only when neither the requested code nor "us" is present. An empty list makes
        // get(0) throw IndexOutOfBoundsException.
        return countries.get(0);
    }

    /**
     * Walks a view tree recursively and recolours text, hints and icons with the navigation text
     * colour from the style settings. A colour of 0 means no style is configured, and those views
     * keep their defaults.
     */
    private void applyNavigationTint(View view)
    {
        if (view != null)
        {
            // EditText must be tested before TextView because EditText extends TextView. In the
            // other order, the hint colour would never be set.
            if (view instanceof EditText)
            {
                if (StoreSdk.getGrabStyles().getNavigationControllerTextColor() != 0)
                {
                    EditText editText = (EditText)view;
                    editText.setTextColor(StoreSdk.getGrabStyles().getNavigationControllerTextColor());
                    // The hint gets a desaturated version of the text colour so it stays
                    // distinguishable from typed text.
                    editText.setHintTextColor(ViewUtils.reduceSaturation(StoreSdk.getGrabStyles().getNavigationControllerTextColor()));
                }

                return;
            }
            else if (view instanceof TextView)
            {
                if (StoreSdk.getGrabStyles().getNavigationControllerTextColor() != 0)
                {
                    TextView textView = (TextView)view;
                    textView.setTextColor(StoreSdk.getGrabStyles().getNavigationControllerTextColor());
                }

                return;
            }
            else if (view instanceof ImageView)
            {
                if (StoreSdk.getGrabStyles().getNavigationControllerTextColor() != 0)
                {
                    ImageView imageView = (ImageView) view;
                    imageView.setColorFilter(StoreSdk.getGrabStyles().getNavigationControllerTextColor(), PorterDuff.Mode.SRC_ATOP);
                }

                return;
            }
            else if (view instanceof ViewGroup)
            {
                // Only containers recurse, so the leaves nested inside a compound widget such as
                // the SearchView still get tinted.
                ViewGroup viewGroup = (ViewGroup)view;

                for (int childIndex = 0; childIndex < viewGroup.getChildCount(); childIndex++)
                {
                    View child = viewGroup.getChildAt(childIndex);
                    applyNavigationTint(child);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_country);

        // Assigns the toolbar field inherited from the base activity before it is installed as the
        // action bar.
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        showBottomNavigation(findViewById(R.id.common_bottom_navigation));
        toolbar.setNavigationIcon(getBackIcon());
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        countryRecyclerView = (RecyclerView) findViewById(R.id.country_selector_recyclerview);
        countryRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        List<Country> countries = Country.loadCountries();
        Country selectedCountry = findSelectedCountry(countries, getIntent());
        // The adapter receives the preselected country, and its listener delivers the final
        // choice.
        countryAdapter = new CountrySelectorAdapter(getApplicationContext(), countries, selectedCountry);
        countryAdapter.setListener(new CountrySelectorAdapter.OnCountrySelectedListener()
        {
            @Override
            public void onCountrySelected(Country country)
            {
                final Intent intent = new Intent();

                // A null country still produces RESULT_OK, just with no code extra. Callers must
                // handle a missing key.
                if (country != null)
                {
                    intent.putExtra(SELECTED_COUNTRY_KEY, country.countryCode);
                }

                CountrySelectorActivity.this.setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        countryRecyclerView.setAdapter(countryAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_airport_search, menu);
        // Builds the search field in the action bar and wires its query text to the adapter
        // filter.
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem item = menu.findItem(R.id.search_airports);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);

        if (searchView != null)
        {
            searchView.setQueryHint(getResources().getString(R.string.country_selector_search_hint));
            // The view starts expanded, so the text field shows without a tap. clearFocus then
            // keeps the keyboard from popping up on entry.
            searchView.setIconified(false);
            searchView.setIconifiedByDefault(false);
            searchView.clearFocus();
            applyNavigationTint(searchView);
            // Search metadata comes from this activity's own component. Filtering itself is done
            // by the listener below, not by a search intent.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
            {
                @Override
                public boolean onQueryTextChange(String searchText)
                {
                    // Each keystroke re-filters the list, and the empty string applies the filter
                    // with no text.
                    countryAdapter.getFilter().filter(searchText);
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String searchText)
                {
                    // Submitting only hides the keyboard. The list is already filtered, and
                    // returning true stops default submit handling.
                    searchView.clearFocus();
                    return true;
                }
            });
        }

        return true;
    }
}
