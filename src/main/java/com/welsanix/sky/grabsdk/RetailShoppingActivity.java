package com.welsanix.sky.grabsdk;

import app.analytics.AnalyticsTracker;
import app.store.StringUtils;
import app.store.StoreSdk;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.welsanix.sky.grabsdk.commonclasses.CursusSmoothScroller;
import com.welsanix.sky.grabsdk.component.CursusCirclePageIndicator;
import com.google.gson.Gson;

import app.store.AirportUtils;
import app.store.AppResources;
import app.store.CartStorage;
import app.store.DutyFreeDialog;
import app.store.GrabPrefs;
import app.store.OrderApi;
import app.store.Product;
import app.store.Promotion;
import app.store.PromotionDetailDialog;
import app.store.PromotionService;
import app.store.Result;
import app.store.SlideshowAdapter;
import app.store.Callback;
import app.store.ViewUtils;
import app.cursus.data.format.CurrencyFormatter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Purpose: Display information about a particular item
 */

public class RetailShoppingActivity extends CursusActivityCartIconBase {
    public JSONObject productJson;                 // JSON for the product
    public JSONObject storeJson;                   // JSON for the store

    public Product product;                        // item being purchased

    public ImageSlideshow slideshow;               // slide show component

    public ItemDetails itemDetails;                // item details
    public BottomBar bottomBar;                    // bottom bar section
    public OptionsSection optionsSection;          // options section

    public double basePrice = 0;                   // base price for selected option

    public int quantity = 1;                       // quantity selected

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The base class may already have finished the activity during super.onCreate. In that
        // case no layout or data is loaded.
        if (isFinishing()) return;      // don't do anything if we're currently being shut down

        setContentView(AppResources.Layout.activity_retail_shopping);       // main view for creating the screen

        try {
            getResolvedBundle(savedInstanceState);

            SharedPreferences prefs = getApplication().getSharedPreferences(GrabPrefs.preferencesFileName, Context.MODE_PRIVATE);      // get our preferences data
            productJson = new JSONObject(prefs.getString(GrabPrefs.currentItemKey, ""));                                    // get the product in JSON format
            product = new Product();                                                                                                // create the product object
            product.parseJson(productJson, null);                                                                               // convert from JSON to Product object
        }
        catch (JSONException ex) {
            ex.printStackTrace();                   // we can't read the product
        }

        // basePrice is set before the sections are built, because BottomBar's first updateDisplay
        // reads it.
        basePrice = product.itemCost;           // base price is the item cost

        setupToolbar();                         // display the toolbar and bottom navigation row

        slideshow = new ImageSlideshow();                                       // slideshow across the top of the screen
        // ItemDetails must be created before BottomBar. The BottomBar constructor calls
        // updateDisplay, which calls itemDetails.updatePrice.
        itemDetails = new ItemDetails();                                        // item details that are displayed below the slideshow (title, description, price, etc...)
        bottomBar = new BottomBar();                                            // bottom bar with count and add to cart button
        optionsSection = new OptionsSection();                                  // spinners showing product options

        try {
            AnalyticsTracker analyticsTracker = new AnalyticsTracker();
            // Analytics failures are swallowed so they can't stop the screen from showing.
            analyticsTracker.trackEvent(this, "7", "" + "inventoryItemID:" + product.getInventoryItemId());          // track that they view an item
        } catch (Exception ex) {
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Sized on every resume, so the height follows the current screen width.
        slideshow.layoutSlideshow();        // make sure that the slide show is a proper size
    }

    /**
     * Display the toolbar for top navigation... and configure it.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(AppResources.Id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        View bottomNavView = findViewById(AppResources.Id.common_bottom_navigation);    // get the bottom navigation bar
        showBottomNavigation(bottomNavView);

        try {
            SharedPreferences prefs = getApplication().getSharedPreferences(GrabPrefs.preferencesFileName, Context.MODE_PRIVATE);      // get our preferences data
            // If the stored store can't be parsed or has no storeName, the toolbar just has no
            // title.
            storeJson = new JSONObject(prefs.getString(GrabPrefs.currentStoreKey, ""));                                    // get the store in JSON format

            getSupportActionBar().setTitle(createTitleSpan(storeJson.getString("storeName")));                // set the title for the toolbar
        }
        catch (JSONException ex) {
            // we'll just not show the store name
        }

        toolbar.setNavigationIcon(getBackIcon());                                                   // return to main menu
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();               // back to the parent activity
            }
        });
    }

    /**
     * Display the current amounts in the bottom bar
     */
    private void refreshBottomBar() {
        bottomBar.updateDisplay();          // update the bottom bar display
    }

    /**
     * Represents the images at the top with indicators and forward and back buttons
     */
    public class ImageSlideshow {
        public CursusCirclePageIndicator pageIndicator;        // indiciates the currently selected page
        public SlideshowAdapter pagerAdapter;
        public int currentPosition;                            // current position in the images
        public boolean scrolling = false;
        public RelativeLayout slideshowContainer;

        public RecyclerView recyclerView;                      // container for all the images

        public ImageSlideshow() {
            findViewById(AppResources.Id.activity_retail_top_previous_imageview).setOnClickListener(new View.OnClickListener() {      // previous image button
                @Override
                public void onClick(View view) {
                    // Wraps from the first image to the last. For example, with 4 images, going
                    // back from 0 gives 3.
                    --currentPosition;
                    if (currentPosition < 0) {
                        currentPosition = product.images.size() - 1;                    // loop back to the last pic
                    }
                    scrolling = true;

                    scrollToCurrentPage();
                }
            });

            findViewById(AppResources.Id.activity_retail_top_next_imageview).setOnClickListener(new View.OnClickListener() {          // next image button
                @Override
                public void onClick(View view) {
                    ++currentPosition;
                    // The == test only wraps correctly while currentPosition stays between 0 and
                    // size - 1, which both buttons and updatePage keep.
                    if (currentPosition == product.images.size()) {
                        currentPosition = 0;                // loop back to first pic
                    }
                    scrolling = true;

                    scrollToCurrentPage();
                }
            });

            pageIndicator = findViewById(AppResources.Id.activity_retail_top_pager);            // setup the list of images
            pageIndicator.setPageCount(product.images.size());
            pageIndicator.setCurrentPageIndex(0);                                               // Start with the first page

            // A color of 0 means no custom selection color is set, so the indicator keeps its
            // default.
            if (StoreSdk.getGrabStyles().getMenuOptionSelectionColor() != 0) {
                pageIndicator.setSelectedColor(StoreSdk.getGrabStyles().getMenuOptionSelectionColor());          // set background for selected item
            }

            pagerAdapter = new SlideshowAdapter(RetailShoppingActivity.this, product);           // the provider of pages for pager

            slideshowContainer = findViewById(AppResources.Id.activity_retail_top_image_slideshow);         // include the image slide show in the main scroller below the toolbar

            recyclerView = findViewById(AppResources.Id.activity_retail_top_recyclerview);              // container for the slide show
            recyclerView.setAdapter(pagerAdapter);

            CursusSmoothScroller linearLayoutManager = new CursusSmoothScroller(RetailShoppingActivity.this, LinearLayoutManager.HORIZONTAL, false);   // make it horizontal
            recyclerView.setLayoutManager(linearLayoutManager);

            recyclerView.setHasFixedSize(true);

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                public boolean scrollingLeft = false;                  // whether the last scroll was moving left
                public boolean pendingSnap = false;                    // whether we should be snapping to a new location when we stop scrolling (since we don't know if a page will snap yet, we'll wait for it to stop first)

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    if (newState == RecyclerView.SCROLL_STATE_SETTLING) {                           // we're scrolling, do whatever happens when finger is off screen
                        // Ignores settling caused by our own scrollToCurrentPage, so the fling
                        // logic can't change the page a button or snap already chose.
                        if (scrolling) return;          // forget it, we're not allowing them to scroll left or right at this time

                        pendingSnap = true;             // snap to an item as soon as you stop

                        updatePage();

                        return;
                    }

                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {                           // scrolling has just stopped, see if we need to snap to a particular page

                        // scrolling is true only while a scroll started by scrollToCurrentPage is
                        // running. The idle event that ends it clears the flag. The fling path
                        // sets pendingSnap first, so it falls through below and clears pendingSnap
                        // too.
                        if (scrolling) {
                            scrolling = false;
                            if (!pendingSnap) return;           // nothing happened if it was just a page button

                            // note: we didn't check for going off the edges since a button won't scroll off the edges (since we'll be looping back)
                        }

                        // A snap already chose its page while settling, so it is only cleared
                        // here. A drag that stops without a fling picks its page now.
                        if (pendingSnap) {

                            pendingSnap = false;                // snapping is done
                        }
                        else {
                            updatePage();

                        }

                        return;
                    }

                    super.onScrollStateChanged(recyclerView, newState);           // any other cases, just use the default logic

                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // A negative dx means the list is moving toward the first image. The snap in
                    // updatePage uses this to pick its direction.
                    scrollingLeft = dx < 0;
                }

                /**
                 * Update the current page, assuming we've settled onto a particular page
                 */
                private void updatePage() {
                    final int scrollX = recyclerView.computeHorizontalScrollOffset();
                    final int totalWidth = recyclerView.getWidth();                           // full width of the screen

                    // Divides the scroll offset by the view width, so each image is assumed to
                    // fill the full width of the RecyclerView. For example, with a width of 1080
                    // and scrollX of 1700, 1.57 rounds to page 2.
                    int page = (int) Math.round(((double) scrollX)/ totalWidth);             // get the possible page that they are on

                    if (pendingSnap) {
                        // During a fling, rounding can land back on the page we started from. In
                        // that case we move one page in the direction of the last scroll. For
                        // example, with currentPosition 1, scrollX 1300 and width 1080, the page
                        // rounds to 1, and a rightward scroll makes it 2.
                        if (currentPosition == page) {      // snap to the next page over
                            page = scrollingLeft ? page - 1: page + 1;
                        }
                    }

                    // now scroll to the appropriate page

                    if (page < 0) page = 0;             // off the left side, jump to the first page
                    else if (page >= product.images.size()) page = product.images.size() - 1;       // off the end, jump to the last page

                    currentPosition = page;
                    // Marks the next settle and idle events as our own, so the scroll listener
                    // ignores them.
                    scrolling = true;                   // prevent any further scrolling

                    scrollToCurrentPage();
                }
            });
        }

        /**
         * Scroll to the page specified by currentPosition
         */
        private void scrollToCurrentPage() {
            pageIndicator.setCurrentPageIndex(currentPosition);                               // update the page indicator

            recyclerView.scrollToPosition(currentPosition);                               // display this page
        }

        /**
         * Size the slide show to the screen width, or hide it when there are no images
         */
        private void layoutSlideshow() {
            // With no images the whole slideshow is hidden and never sized.
            if (product.images.size() == 0) {   // we don't have any images to show...
                slideshowContainer.setVisibility(View.GONE);                    // just hide the screen
                return;
            }

            int SCREEN_WIDTH = getWindow().getWindowManager().getDefaultDisplay().getWidth();


            // Height is 0.5333 (8/15) of the screen width. For example, 1080 wide gives 576 high.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(SCREEN_WIDTH, (int) (SCREEN_WIDTH * 0.5333333333333333));
            slideshowContainer.setLayoutParams(params);
        }
    }

    /**
     * Display title information and details about the item, included below the slide show
     */
    public class ItemDetails {
        public StyledTextView nameView;                    // title
        public StyledTextView descriptionView;             // subtitle
        public StyledTextView priceView;
        public StyledTextView inStockView;
        public StyledTextView taxFreeView;
        public StyledTextView promotionDetailsView;        // display the special promotion
        public StyledTextView promotionTitleView;          // title of the promotion

        public StyledTextView limitationsView;

        public ImageView brandLogoView;


        public ItemDetails() {

            // rows related to the item

            nameView = findViewById(AppResources.Id.activity_retail_shopping_middle_name);
            descriptionView = findViewById(AppResources.Id.activity_retail_shopping_middle_description);
            brandLogoView = findViewById(AppResources.Id.activity_retail_shopping_middle_brandlogo_imageview);
            priceView = findViewById(AppResources.Id.activity_retail_shopping_middle_price);
            inStockView = findViewById(AppResources.Id.activity_retail_shopping_middle_in_stock);
            taxFreeView = findViewById(AppResources.Id.activity_retail_shopping_middle_tax_free);
            promotionTitleView = findViewById(AppResources.Id.activity_retail_shopping_middle_promotion_title);
            limitationsView = findViewById(AppResources.Id.activity_retail_shopping_middle_item_limitations);
            promotionDetailsView = findViewById(AppResources.Id.activity_retail_shopping_middle_promotion_details);

            nameView.setText(product.getName());
            descriptionView.setText(product.getDescription());
            loadBrandLogo();
            // A non-empty subCost takes priority over the item price text. BottomBar's first
            // updateDisplay then replaces this text with basePrice.
            priceView.setText(StringUtils.isNullOrEmpty(product.subCost) ? product.getPrice(): CurrencyFormatter.formatCurrency(product.subCost, AirportUtils.getCurrencySymbol()));
            inStockView.setVisibility(product.inStock ? View.VISIBLE: View.GONE);
            limitationsView.setVisibility(product.limited ? View.VISIBLE: View.GONE);
            // The details view needs a title longer than one character. The title view below shows
            // for any non-empty title.
            promotionDetailsView.setVisibility(!StringUtils.isNullOrEmpty(product.promotionTitle) && product.promotionTitle.length() > 1 ? View.VISIBLE: View.GONE);

            // The highlight color is applied only when one is configured. Otherwise the layout
            // colors stay.
            if (StoreSdk.getGrabStyles().getGrabHighlightedTextColor() != 0) {
                inStockView.setTextColor(StoreSdk.getGrabStyles().getGrabHighlightedTextColor());
                limitationsView.setTextColor(StoreSdk.getGrabStyles().getGrabHighlightedTextColor());
                promotionDetailsView.setTextColor(StoreSdk.getGrabStyles().getGrabHighlightedTextColor());        // use the highlight color for the text

                limitationsView.setBackground(ViewUtils.createStateListDrawable(Color.WHITE, StoreSdk.getGrabStyles().getGrabHighlightedTextColor(), Color.TRANSPARENT, Color.TRANSPARENT, Color.TRANSPARENT, Color.TRANSPARENT, 3, 1));
                promotionDetailsView.setBackground(ViewUtils.createStateListDrawable(Color.WHITE, StoreSdk.getGrabStyles().getGrabHighlightedTextColor(), Color.TRANSPARENT, Color.TRANSPARENT, Color.TRANSPARENT, Color.TRANSPARENT, 3, 1));
            }

            if (StringUtils.isNullOrEmpty(product.promotionTitle)) {
                promotionTitleView.setVisibility(View.GONE);
            } else {
                promotionTitleView.setVisibility(View.VISIBLE);
                promotionTitleView.setText(product.promotionTitle);
            }

            if (!product.taxFree) {
                taxFreeView.setVisibility(View.GONE);
            }

            limitationsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // display a popup with the limitations
                    DutyFreeDialog.showCountriesDialog(RetailShoppingActivity.this);
                }
            });

            promotionDetailsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // bring up the window that displays more information about the promotion
                    PromotionDetailDialog.showDialog(product, RetailShoppingActivity.this);
                }
            });
        }

        /**
         * Load the brand logo to see if we need to display it
         */
        private void loadBrandLogo() {
            if (StringUtils.isNullOrEmpty(product.brandLogo)) {
                findViewById(AppResources.Id.activity_retail_shopping_middle_brandlogo_container).setVisibility(View.GONE);
                return;
            }

            // we have a brand logo, lets load it up

            final String loadUrl = product.brandLogo.replace(" ", "%20");
            // If the logo view has been collected when the image arrives, the response is ignored.
            WeakReference<ImageView> bannerLogoView = new WeakReference<>(brandLogoView);

            StoreSdk.getInstance().getImageLoader().get(loadUrl, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isImmediate) {
                    // Nothing is drawn when the view is gone or the response has no bitmap yet.
                    if (bannerLogoView.get() == null) return;

                    if (imageContainer.getBitmap() != null) {
                        BitmapDrawable brandLogoDrawable = new BitmapDrawable(getResources(), imageContainer.getBitmap());
                        bannerLogoView.get().setImageDrawable(brandLogoDrawable);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError imageError) {
                    // no need to do anything if we couldn't display the image

                }
            });
        }

        /**
         * Change the price of the item to reflect the new options selected
         */
        public void updatePrice() {
            // Shows the unit price for the chosen size, not the total for the quantity.
            priceView.setText(CurrencyFormatter.formatCurrency(basePrice, AirportUtils.getCurrencySymbol()));
        }
    }

    /**
     * Display and handle working with the bottom bar section
     */
    public class BottomBar {
        public StyledTextView countView;              // text with the number of items
        public StyledTextView totalView;              // total amount

        public BottomBar() {
            // The count controls and the add-to-cart button are both hidden when the item can't be
            // purchased.
            findViewById(AppResources.Id.activity_retail_shopping_bottom_count_container).setVisibility(product.purchasable ? View.VISIBLE: View.GONE);
            findViewById(AppResources.Id.activity_retail_shopping_bottom_count_minus).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The count never drops below 1.
                    if (quantity > 1) {
                        --quantity;

                        try {
                            AnalyticsTracker analyticsTracker = new AnalyticsTracker();
                            analyticsTracker.trackEvent(RetailShoppingActivity.this, "35", "" + "minus, new value:" + quantity);          // track that they change an item quantity
                        }
                        catch (Exception ex) {
                        }

                        updateDisplay();        // update based on new quantity
                    }
                }
            });

            findViewById(AppResources.Id.activity_retail_shopping_bottom_count_plus).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A product quantity of 0 means no upper limit. Otherwise the count stops at
                    // product.quantity. For example, with a limit of 3, plus does nothing once the
                    // count reaches 3.
                    if (product.quantity == 0 || quantity < product.quantity) {      // if 0, any quantity is allowed
                        ++quantity;
                        try {
                            AnalyticsTracker analyticsTracker = new AnalyticsTracker();
                            analyticsTracker.trackEvent(RetailShoppingActivity.this, "35", "" + "plus, new value:" + quantity);          // track that they change an item quantity
                        }
                        catch (Exception ex) {
                        }

                        updateDisplay();
                    }
                }
            });

            countView = findViewById(AppResources.Id.activity_retail_shopping_bottom_count);
            totalView = findViewById(AppResources.Id.activity_retail_shopping_bottom_total);



            final View addToCart = findViewById(AppResources.Id.activity_retail_shopping_bottom_add_to_cart);
            addToCart.setVisibility(product.purchasable ? View.VISIBLE: View.GONE);
            addToCart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // hasValidSelection shows its own alert, so nothing else is shown here on
                    // failure.
                    if (optionsSection.hasValidSelection()) addToCart();    // make sure that there's nothing wrong with the selection
                }
            });

            // A configured color of 0 means no custom style. The button then keeps its layout
            // background.
            if (StoreSdk.getGrabStyles().getGrabContinueButtonBackgroundColor() != 0) {
                int unpressedColor = StoreSdk.getGrabStyles().getGrabContinueButtonBackgroundColor();               // normal color for the button
                // The pressed state uses a darker shade of the configured button color.
                int pressedColor = ViewUtils.darkenColor(unpressedColor);

                addToCart.setBackground(ViewUtils.createStateListDrawable(unpressedColor, unpressedColor, pressedColor, pressedColor, getResources().getColor(AppResources.Color.grab_text_light_gray), getResources().getColor(AppResources.Color.grab_text_light_gray),  ViewUtils.dpToPxRounded(RetailShoppingActivity.this, 5.0f), 0));
            }

            updateDisplay();        // initialize the data in the bottom bar
        }

        /**
         * Update the display (current count and current total cost)
         */
        public void updateDisplay() {
            countView.setText("" + quantity);
            // Total is quantity times the unit price. For example, 3 at 4.50 gives 13.50.
            totalView.setText(CurrencyFormatter.formatCurrency((quantity) * basePrice, AirportUtils.getCurrencySymbol()));
            itemDetails.updatePrice();
        }
    }

    /**
     * Fill in any required options for the item.
     */
    public class OptionsSection {
        public ResizingNonScrollableListView optionsListView;

        public OptionsSection() {
            boolean hasOptions = false;

            optionsListView = findViewById(AppResources.Id.activity_retail_shopping_options_listview);

            // The options area shows when there are several sizes or at least one choice group.
            // Otherwise it is hidden and no adapter is set.
            hasOptions |= product.hasMultipleSubs();
            hasOptions |= product.choiceGroups.size() > 0;

            if (!hasOptions) {
                findViewById(AppResources.Id.activity_retail_shopping_options_container).setVisibility(View.GONE);
                return;
            }

            // we have some items to add, lets put them it there

            ArrayList<Product.ProductChoiceGroup> choiceGroups = new ArrayList<>();          // all the groups of choices that we'll display
            // The size group goes in front of the other groups. onItemSelected relies on this to
            // find the group that sets the price.
            if (product.hasMultipleSubs()) {                               // if product hasMultipleSubs, populate with the choices from selectedGroup and give it a name indicating this is the size
                // This sets the name on the product's own group, which the spinner shows as its
                // placeholder row.
                product.selectedGroup.groupName = getString(AppResources.StringIds.retail_select_size);      // label the group as the size selection
                choiceGroups.add(product.selectedGroup);
            }

            choiceGroups.addAll(product.choiceGroups);         // add in all the other choice groups

            final Product.ProductChoiceGroup[] choiceGroupArray = choiceGroups.toArray(new Product.ProductChoiceGroup[choiceGroups.size()]);       // convert to array

            OptionSpinnerAdapter optionSpinnerAdapter = new OptionSpinnerAdapter(getApplicationContext(), AppResources.Layout.retail_store_item_options_spinner, choiceGroupArray);
            optionsListView.setAdapter(optionSpinnerAdapter);
        }

        public boolean hasValidSelection() {
            boolean hasValidSelection = true;           // assume that we have valid selections

            {                                           // need to make sure that a size is selected if there are multiple sizes
                // The size is required only when there is more than one choice. A single size does
                // not need to be selected.
                if (product.selectedGroup != null && product.selectedGroup.choices.size() > 1) {          // if there's more than one choice, we need to choose which one we want

                    hasValidSelection = false;          // assume its not valid until we find a choice

                    for (Product.ProductChoice choice: product.selectedGroup.choices) {
                        hasValidSelection |= choice.selected;           // turn it on if found

                        if (hasValidSelection) break;
                    }

                    if (!hasValidSelection) {                           // no choices, put up an alert
                        showAlert(getString(AppResources.StringIds.retail_select_size_alert));
                        // Returns early, so a missing size shows only the size alert, even if
                        // required choices are also missing.
                        return false;                                   // return
                    }
                }
            }

            // check the required groups, and make sure at least one choice in each of them is selected

            for (Product.ProductChoiceGroup choiceGroup: product.choiceGroups) {
                if (choiceGroup.required) {

                    boolean groupCompleted = false;             // at least one in this group is included

                    for (Product.ProductChoice choice: choiceGroup.choices) {
                        groupCompleted |= choice.selected;

                        if (groupCompleted) break;
                    }

                    // A required group with no choices can never be completed, so it always fails
                    // validation.
                    hasValidSelection &= groupCompleted;
                }
            }

            if (!hasValidSelection) {
                showAlert(getString(AppResources.StringIds.retail_select_choice_alert));
            }

            return hasValidSelection;
        }

        /**
         * Adapter for the available choices and providing views to represent each choice
         */
        public class OptionSpinnerAdapter extends ArrayAdapter<Product.ProductChoiceGroup> {     // data source for the dropdown containing all the options
            public Product.ProductChoiceGroup[] optionGroups;
            public OptionItemAdapter optionAdapter;

            public OptionSpinnerAdapter(@NonNull Context context, int resource, @NonNull Product.ProductChoiceGroup[] optionGroups) {
                super(context, resource, optionGroups);

                this.optionGroups = optionGroups;
            }

            @Override
            public boolean hasStableIds() {
                return false;
            }

            @NonNull
            @Override
            public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                // A new view and a new item adapter are made on every call, and convertView is
                // never reused. optionAdapter holds only the adapter for the most recently bound
                // group.
                View view = getLayoutInflater().inflate(AppResources.Layout.retail_store_item_options_spinner, parent, false);


                optionAdapter = new OptionItemAdapter(optionGroups[position]);

                Spinner spinnerView = view.findViewById(AppResources.Id.retail_store_item_options_spinner);
                spinnerView.setAdapter(optionAdapter);
                spinnerView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {            // if it's on the size selection then change the price displayed
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int selectedIndex, long id) {
                        // turn off all of the options for that group

                        for (Product.ProductChoice choice: optionGroups[position].choices) choice.selected = false;        // turn off whole group's selection

                        // Row 0 is the group-name placeholder added by getCount. Picking it leaves
                        // every choice in the group unselected. Other rows map to choices[index -
                        // 1]. For example, with rows [name, S, M, L], index 2 is M.
                        if (selectedIndex == 0) {
                            // the first selection just means its not selected

                        } else {

                            Product.ProductChoice choice = optionGroups[position].choices.get(selectedIndex - 1);        // current selected choice

                            choice.selected = true;         // mark the new selection

                            // The size group is always inserted first. Both checks are needed
                            // because, without multiple sizes, position 0 holds an ordinary choice
                            // group that must not change the price.
                            if (position == 0 && optionGroups[position] == product.selectedGroup) {
                                // if the first group, make sure that we change the price
                                basePrice = choice.getPrice();
                                product.subId = choice.subId;
                                product.subName = choice.subName;

                                refreshBottomBar();
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        // nothing to do here

                    }
                });

                return view;
            }
        }

        /**
         * Adapter for the drop down views that represent each choice
         */
        public class OptionItemAdapter extends ArrayAdapter<Product.ProductChoice> {     // data source for each of the ways we display the options selections within each drop down
            public Product.ProductChoiceGroup optionGroup;

            public OptionItemAdapter(@NonNull Product.ProductChoiceGroup optionGroup) {
                super(getApplicationContext(), AppResources.Layout.retail_store_item_options_spinner_item, optionGroup.choices);

                this.optionGroup = optionGroup;
            }

            @Override
            public int getCount() {
                // One extra row for the group-name placeholder at position 0. Every choice is
                // shifted down by one.
                return super.getCount() + 1;
            }

            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                Product.ProductChoice choice = position == 0 ? null: optionGroup.choices.get(position - 1);             // null is for the first entry which just displays the group name

                View view = getLayoutInflater().inflate(AppResources.Layout.retail_store_item_options_spinner_item, null, false);

                bindOptionView(choice, view, true);

                return view;
            }

            @Override
            public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                Product.ProductChoice choice = position == 0 ? null: optionGroup.choices.get(position - 1);     // choice for this row

                int viewId;
                // The layout depends on the row: a title layout for the placeholder, and a plain
                // or image layout for a choice depending on whether it has an image URL.
                if (choice == null) viewId = AppResources.Layout.retail_store_item_options_spinner_dropitem_title;
                else if (StringUtils.isNullOrEmpty(choice.image)) viewId = AppResources.Layout.retail_store_item_options_spinner_dropitem;
                else viewId = AppResources.Layout.retail_store_item_options_spinner_dropitem_with_image;

                View view = getLayoutInflater().inflate(viewId, null, false);

                bindOptionView(choice, view, false);

                return view;
            }

            /**
             * Bind the option data to the given view
             */
            private void bindOptionView(Product.ProductChoice choice, View view, boolean singleLine) {
                StyledTextView nameView = view.findViewById(AppResources.Id.retail_store_item_options_spinner_item_name);    // display the name of the label
                ImageView choiceImageView = view.findViewById(AppResources.Id.retail_store_item_options_spinner_item_image);

                // The view lookups are null-checked because the three drop-down layouts don't all
                // need to contain a name or image view.
                if (nameView != null) {
                    nameView.setText(choice == null ? optionGroup.groupName: choice.description);         // display the label or option name
                    // Only the closed spinner shows the placeholder in light gray and a chosen
                    // value in dark gray. Drop-down rows keep their layout colors.
                    if (singleLine) {
                        nameView.setTextColor(getResources().getColor(choice == null ? AppResources.Color.grab_text_light_gray: AppResources.Color.grab_text_dark_gray));
                    }
                }

                if (choice != null) {
                    if (choiceImageView != null && !StringUtils.isNullOrEmpty(choice.image)) {
                        // load up the image as well

                        loadOptionImage(choiceImageView, choice.image);
                    }
                }
            }

            private void loadOptionImage(ImageView imageView, String url) {
                final WeakReference<ImageView> imageWeakReference = new WeakReference<>(imageView);      // use this in our callback in case we've gone away when it's done

                StoreSdk.getInstance().getImageLoader().get(url, new ImageLoader.ImageListener() {

                    @Override
                    public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isImmediate) {
                        if (imageWeakReference.get() == null) return;       // just do nothing if we didn't find our display view anymore

                        // A response without a bitmap is skipped. An error leaves the image view
                        // as it was.
                        if (imageContainer.getBitmap() != null) {

                            Resources res = getResources();        // resources for the application such as color and drawables that depend on the application
                            BitmapDrawable destPic;
                            destPic = new BitmapDrawable(res, imageContainer.getBitmap());

                            imageWeakReference.get().setImageDrawable(destPic);
                        }

                    }

                    @Override
                    public void onErrorResponse(VolleyError imageError) {

                    }
                });
            }
        }

    }

    /**
     * Add the selected item to cart or move to the cart screen
     */
    private void addToCart() {
        CartStorage cartStorage = new CartStorage();
        GrabCart cart;

        cart = CartStorage.loadCart();

        // A new cart is built from the stored store JSON. getString throws on a missing key, so
        // every setter after that key is skipped, and the cart keeps whatever fields were already
        // set.
        if (cart == null) {
            // store has not been added yet... grab the store information before getting into details

            SharedPreferences prefs = getApplication().getSharedPreferences(GrabPrefs.preferencesFileName, Context.MODE_PRIVATE);

            GrabCart mCart = new GrabCart();
            String uniqueIdentifier = prefs.getString(GrabPrefs.currentAirportIdentKey, "");            //get their unique identifer for the airport
            mCart.setAirportIdentifier(uniqueIdentifier);

            String storeDataJSON = prefs.getString(GrabPrefs.currentStoreKey, "");              // information about the store

            try {
                JSONObject storeJson = new JSONObject(storeDataJSON);

                String storeWaypointId = storeJson.getString("storeWaypointID");
                mCart.setStoreWaypointID(storeWaypointId);

                String storeName = storeJson.getString("storeName");
                mCart.setStoreName(storeName);

                String nearGate = storeJson.getString("nearGate");
                mCart.setStoreNearGate(nearGate);

                String storePrepTime = storeJson.getString("storePrepTime");
                mCart.setStorePrepTime(storePrepTime);

                String storeId = storeJson.getString("storeID");
                mCart.setStoreID(storeId);

                String storeWaypointDescription = storeJson.getString("storeWaypointDescription");
                mCart.setStoreWaypointDescription(storeWaypointDescription);

                mCart.checkForDeliveryInformation(storeJson);

                String userEmail = StoreSdk.getOrderProvider().getUserEmail(this);
                mCart.setUserEmail(userEmail);

            } catch (JSONException e) {
            }
            mCart.setOrderItems(new ArrayList<GrabOrderItem>());

            cart = mCart;

        }
        {
            // An existing cart gets the current selection appended as a new order item. Identical
            // selections are not merged.
            GrabOrderItem orderItem = hasCartItems();           // the item being added
            List<GrabOrderItem> itemList = cart.getOrderItems();    // current items

            itemList.add(orderItem);

            cart.setOrderItems(itemList);
        }

        // Final copy so the promotion callback can reach the cart.
        final GrabCart finalCart = cart;

        if (StoreSdk.getOrderProvider().isLoggedIn(this)) {
            PromotionService promotionService = new PromotionService();

            promotionService.fetchCustomerPromotions(this, StoreSdk.getOrderProvider().getUserEmail(this), cart.getStoreWaypointID(), true, new Callback<Result<JSONObject>>() {

                public void accept(Result<JSONObject> result) {

                    // A failed or empty promotion fetch still goes on to addUpsellToCart. Only the
                    // first promotion in the list is applied, and the cart is saved right away.
                    if (result.exception == null) {

                        try {
                            JSONArray promotionsArray = result.data.getJSONArray("promotions");

                            if (promotionsArray != null && promotionsArray.length() > 0) {

                                JSONObject promotionJSON = promotionsArray.getJSONObject(0);            // use the first promotion

                                Promotion newPromo = Promotion.fromJson(promotionJSON);

                                finalCart.setPromotion(newPromo);

                                CartStorage.saveCart(finalCart);
                            }
                        }
                        catch (Exception ex) {

                        }
                    }

                    // Runs whether or not a promotion was found, so the cart always continues to
                    // the tax and fee step.
                    addUpsellToCart(finalCart);
                }
            });
        }
        else {
            addUpsellToCart(finalCart);        // add the new cart without promotions and begin adding an upsell item
        }
    }

    /**
     * Builds the order item for the current selection
     */
    public GrabOrderItem hasCartItems() {

        GrabOrderItem orderItem = new GrabOrderItem();

        // Only choices marked selected through the spinners go into the order item.
        GrabInventoryChoice [] selectedChoiceArray = product.getSelectedChoices();           // convert the list to an array

        orderItem.setInventoryChoices(selectedChoiceArray);                 // fill the order item array with the selected options

        // set order item options

        GrabInventoryOption [] orderOptionArray = {};

        orderItem.setInventoryOptions(orderOptionArray);        // store all the options displayed

        orderItem.setInstructions("");

        orderItem.setInventorySubID(product.subId);
        orderItem.setInventorySubName(product.subName);
        orderItem.setInventoryUpsellItem(false);
        orderItem.setInventoryOrder(product.inventoryOrder);
        orderItem.setInventoryItemID(product.getInventoryItemId());
        orderItem.setInventoryItemName(product.getName());
        orderItem.setTaxRate(product.taxRate);                            // tax rate for the item
        // Unit price of the chosen size. The quantity is stored separately.
        orderItem.setBasePrice(basePrice);                          // price for the selected option
        orderItem.setQuantity(quantity);

        return orderItem;
    }

    /**
     * Configure the upsell for the new item
     */
    public void addUpsellToCart(GrabCart cart) {
        // If the cart or the activity has been collected when the tax and fee reply arrives, the
        // reply is dropped. The cart is not saved and the cart screen is not opened.
        final WeakReference<GrabCart> cartRef = new WeakReference<>(cart);                        // allows us to use the cart in our callback
        final WeakReference<RetailShoppingActivity> activityRef = new WeakReference<>(this);
        final OrderApi api = new OrderApi();

        api.getCartTaxFee(this, cart, new Callback<Result<JSONObject>>() {
            @Override
            public void accept(Result<JSONObject> taxResult) {
                // On failure the user stays on this screen and sees an alert. The cart is not
                // saved from this callback.
                if (taxResult.exception != null) {   // call didn't work, alert
                    showAlert(getResources().getString(AppResources.StringIds.upsell_failed_to_add));
                }
                else {      // ok, we're good

                    if (cartRef.get() == null || activityRef.get() == null) return;

                    // optString gives an empty string when the reply has no upsaleInventoryItemID.
                    cartRef.get().setUpsaleInventoryItemID(taxResult.data.optString("upsaleInventoryItemID"));
                    CartStorage.saveCart(cartRef.get());

                    // Builds a fresh order item from the current selection just for logging. The
                    // cart is not changed.
                    hasCartItems().logItemAddToAnswers(false, cartRef.get().getStoreName());    // keep track of what's added to the cart

                    openCart();         // open the cart
                }
            }
        });
    }

    /**
     * Open the cart view
     */
    private void openCart() {
        Gson gson = new Gson();
        // The result of loadStoreInventory is serialized with Gson and passed to the cart
        // as a string extra.
        String dataToPass = gson.toJson(loadStoreInventory());

        Intent intent = new Intent(getApplicationContext(), CursusCart.class);
        intent.putExtra("bundle_extra_store_inventory", dataToPass);
        startActivity(intent);
        // Finishing here means going back from the cart does not return to this item screen.
        finish();
    }
}
