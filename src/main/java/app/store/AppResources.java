/*
 * Gathers resource ids from the generated R class into nested static classes. Code that names
 * AppResources.Id.x or AppResources.Color2.y thus resolves to the app's own resources. Many groups
 * repeat an id under another class name; Color, Color2, ColorIds, Colors and color all point into
 * R.color, so any of these names gives the same int. Each field simply holds its R value: a
 * renamed or deleted resource breaks compilation here, and adding a name means adding a field that
 * points at an existing R entry. The class has no other state and cannot be instantiated.
 */
package app.store;

/**
 * The app's resource ids under the nested names the SDK code uses; each points at R.
 */
public final class AppResources {
    /**
     * The private constructor makes AppResources a namespace only; nothing ever creates an
     * instance.
     */
    private AppResources() {}

    /**
     * Array resources. The field is an id only, and the array's contents are read through Android
     * Resources with that id.
     */
    public static final class Array {
        /**
         * Points at the array resource; the field name and the R name must be renamed together.
         */
        public static final int item_category_colors = R.array.item_category_colors;
    }

    /**
     * A small set of color ids. Each one equals the field of the same name in Color2, so either
     * class may be used.
     */
    public static final class Color {
        /**
         * Equal to Color2.cursus_white, since both read R.color.cursus_white.
         */
        public static final int cursus_white = R.color.cursus_white;
        /**
         * This id appears only in Color, not in Color2; code that moves from Color to Color2 must
         * keep it reachable.
         */
        public static final int grab_row_background_color = R.color.grab_row_background_color;
        /**
         * Equal to Color2.grab_text_dark_gray.
         */
        public static final int grab_text_dark_gray = R.color.grab_text_dark_gray;
        /**
         * The same R entry is exposed in Color, Color2, ColorIds and color, so comparisons between
         * any two of them with == hold.
         */
        public static final int grab_text_light_gray = R.color.grab_text_light_gray;
    }

    /**
     * The widest group of color ids. Several names also appear in Color, ColorIds, Colors and
     * color, each pointing at the same R.color entry.
     */
    public static final class Color2 {
        /**
         * This field and the next are two separate gray entries; they are not derived from one
         * another.
         */
        public static final int background_gray_highlight = R.color.background_gray_highlight;
        public static final int background_gray_light = R.color.background_gray_light;
        public static final int background_red = R.color.background_red;
        /**
         * Keeps the resource's name exactly as declared; rename both or neither.
         */
        public static final int baf_background = R.color.baf_background;
        /**
         * The id of a color, not the color value; turning it into an ARGB int needs a Context or
         * Resources lookup.
         */
        public static final int cursus_black = R.color.cursus_black;
        public static final int cursus_gray = R.color.cursus_gray;
        public static final int cursus_red = R.color.cursus_red;
        /**
         * Same R entry as Color.cursus_white.
         */
        public static final int cursus_white = R.color.cursus_white;
        /**
         * One of three tab colors, with retail_tab and services_tab further down; each is a
         * separate R entry.
         */
        public static final int food_tab = R.color.food_tab;
        /**
         * grab_orange and grab_orange_dark are distinct ids, with no link between them beyond
         * their names.
         */
        public static final int grab_orange = R.color.grab_orange;
        public static final int grab_orange_dark = R.color.grab_orange_dark;
        /**
         * The three grab_orderhistory entries are separate colors, each named as declared in R.
         */
        public static final int grab_orderhistory_blue = R.color.grab_orderhistory_blue;
        public static final int grab_orderhistory_darkgreen_ordercomplete = R.color.grab_orderhistory_darkgreen_ordercomplete;
        public static final int grab_orderhistory_mustardyellow = R.color.grab_orderhistory_mustardyellow;
        /**
         * Separate from cursus_red and primaryColor_red; the three ids are unrelated in value.
         */
        public static final int grab_red = R.color.grab_red;
        public static final int grab_text_dark_gray = R.color.grab_text_dark_gray;
        public static final int grab_text_gray = R.color.grab_text_gray;
        /**
         * Also reachable as Color.grab_text_light_gray, ColorIds.grab_text_light_gray and
         * color.grab_text_light_gray.
         */
        public static final int grab_text_light_gray = R.color.grab_text_light_gray;
        public static final int invite_background_dark_gray = R.color.invite_background_dark_gray;
        /**
         * Also present in ColorIds, Colors and color.
         */
        public static final int primaryColor_green = R.color.primaryColor_green;
        /**
         * Also present in color.primaryColor_red.
         */
        public static final int primaryColor_red = R.color.primaryColor_red;
        /**
         * radio_button_gray is also in Colors; radio_button_gray_light is only here.
         */
        public static final int radio_button_gray = R.color.radio_button_gray;
        public static final int radio_button_gray_light = R.color.radio_button_gray_light;
        public static final int radio_button_green = R.color.radio_button_green;
        /**
         * Pairs with food_tab and services_tab above and below.
         */
        public static final int retail_tab = R.color.retail_tab;
        public static final int services_tab = R.color.services_tab;
        /**
         * Keeps the mixed-case name that R declares.
         */
        public static final int storeThumbnailMaskedGreen = R.color.storeThumbnailMaskedGreen;
        public static final int store_item_unavailable_gray = R.color.store_item_unavailable_gray;
        /**
         * The last color id in this group.
         */
        public static final int store_text_regular = R.color.store_text_regular;
    }

    /**
     * Two color ids, both equal to the fields of the same names in Color2.
     */
    public static final class ColorIds {
        /**
         * Same value as Color2.grab_text_light_gray.
         */
        public static final int grab_text_light_gray = R.color.grab_text_light_gray;
        /**
         * Same value as Color2.primaryColor_green.
         */
        public static final int primaryColor_green = R.color.primaryColor_green;
    }

    /**
     * Another pair of color ids, also equal to the fields of the same names in Color2.
     */
    public static final class Colors {
        /**
         * Same id as ColorIds.primaryColor_green and color.primaryColor_green.
         */
        public static final int primaryColor_green = R.color.primaryColor_green;
        /**
         * Same id as Color2.radio_button_gray.
         */
        public static final int radio_button_gray = R.color.radio_button_gray;
    }

    /**
     * Dimension ids. Dimension further down holds the same two names with the same values.
     */
    public static final class Dimen {
        /**
         * An id only; the pixel size comes from a Resources lookup that scales it for the device.
         */
        public static final int order_history_v3_top_margin_medium = R.dimen.order_history_v3_top_margin_medium;
        /**
         * Same as Dimension.order_row_text_margin_side.
         */
        public static final int order_row_text_margin_side = R.dimen.order_row_text_margin_side;
    }

    /**
     * One dimension id that neither Dimen nor Dimension carries.
     */
    public static final class Dimens {
        /**
         * Read from R.dimen like the others, despite the different class name.
         */
        public static final int cart_totals_top_margin = R.dimen.cart_totals_top_margin;
    }

    /**
     * Duplicate of Dimen; both fields read the same R.dimen entries.
     */
    public static final class Dimension {
        /**
         * Equal to Dimen.order_history_v3_top_margin_medium.
         */
        public static final int order_history_v3_top_margin_medium = R.dimen.order_history_v3_top_margin_medium;
        /**
         * Equal to Dimen.order_row_text_margin_side.
         */
        public static final int order_row_text_margin_side = R.dimen.order_row_text_margin_side;
    }

    /**
     * Drawable ids. drawable further down holds two more that are not repeated here.
     */
    public static final class DrawableIds {
        /**
         * Four card-brand drawables, one per field; any choice between them by card type is made
         * by the caller.
         */
        public static final int cc_amex = R.drawable.cc_amex;
        public static final int cc_discover = R.drawable.cc_discover;
        public static final int cc_mastercard = R.drawable.cc_mastercard;
        public static final int cc_visa = R.drawable.cc_visa;
        /**
         * The clock pieces are separate drawables; by name they pair with the
         * activity_place_order_ivClock ImageView ids in Id.
         */
        public static final int clock_20min = R.drawable.clock_20min;
        /**
         * The 5 and 20 in these names are part of the resource names and are not values used here.
         */
        public static final int clock_5min = R.drawable.clock_5min;
        public static final int clock_center = R.drawable.clock_center;
        /**
         * clock_face, clock_hour, clock_minute, clock_numbers and clock_center are each a separate
         * drawable id.
         */
        public static final int clock_face = R.drawable.clock_face;
        public static final int clock_hour = R.drawable.clock_hour;
        public static final int clock_minute = R.drawable.clock_minute;
        public static final int clock_numbers = R.drawable.clock_numbers;
        /**
         * Left and right balloon insets are two drawables, not one mirrored image.
         */
        public static final int delivery_select_balloon_left_inset = R.drawable.delivery_select_balloon_left_inset;
        public static final int delivery_select_balloon_right_inset = R.drawable.delivery_select_balloon_right_inset;
        /**
         * The three fallback drawables are distinct: closed, item unavailable and store
         * unavailable.
         */
        public static final int fallback_closed = R.drawable.fallback_closed;
        public static final int fallback_item_unavailable = R.drawable.fallback_item_unavailable;
        public static final int fallback_store_unavailable = R.drawable.fallback_store_unavailable;
        /**
         * Left and right variants of the gray bordered shape, kept as two ids.
         */
        public static final int gray_bordered_rounded_corners_left_inset = R.drawable.gray_bordered_rounded_corners_left_inset;
        public static final int gray_bordered_rounded_corners_right_inset = R.drawable.gray_bordered_rounded_corners_right_inset;
        /**
         * Separate from drawable.icon_check_scaled_xsmall, which is another resource.
         */
        public static final int icon_check_scaled = R.drawable.icon_check_scaled;
        /**
         * Checked and unchecked checkout icons; a caller switches between the two ids.
         */
        public static final int icon_checkout_check = R.drawable.icon_checkout_check;
        public static final int icon_checkout_uncheck = R.drawable.icon_checkout_uncheck;
        /**
         * Separate from drawable.icon_utility_dark_x_scaled_xsmall.
         */
        public static final int icon_cross_scaled = R.drawable.icon_cross_scaled;
        public static final int icon_grab = R.drawable.icon_grab;
        /**
         * The filled and outlined favorite icons are two resources; showing a state means picking
         * one of these ids.
         */
        public static final int icon_item_fav_fill = R.drawable.icon_item_fav_fill;
        public static final int icon_item_fav_line_gray = R.drawable.icon_item_fav_line_gray;
        /**
         * On and off radio images, again two ids.
         */
        public static final int icon_item_radio_off = R.drawable.icon_item_radio_off;
        public static final int icon_item_radio_on = R.drawable.icon_item_radio_on;
        public static final int icon_item_time_big = R.drawable.icon_item_time_big;
        public static final int icon_toolbar_back = R.drawable.icon_toolbar_back;
        /**
         * Empty and filled cart icons for the toolbar.
         */
        public static final int icon_toolbar_cart_empty = R.drawable.icon_toolbar_cart_empty;
        public static final int icon_toolbar_cart_fill = R.drawable.icon_toolbar_cart_fill;
        /**
         * Five separate star drawables, one per count from 1 to 5. No array links them, so mapping
         * a rating to an id takes explicit code.
         */
        public static final int oh_rate_1_star = R.drawable.oh_rate_1_star;
        public static final int oh_rate_2_star = R.drawable.oh_rate_2_star;
        public static final int oh_rate_3_star = R.drawable.oh_rate_3_star;
        public static final int oh_rate_4_star = R.drawable.oh_rate_4_star;
        public static final int oh_rate_5_star = R.drawable.oh_rate_5_star;
        /**
         * radio_background and radio_food_options are distinct drawables.
         */
        public static final int radio_background = R.drawable.radio_background;
        public static final int radio_food_options = R.drawable.radio_food_options;
        /**
         * The two limitation images, cigarette and wine, are drawables, while the dialog row image
         * views that can show them live in Id.
         */
        public static final int retail_duty_free_limitations_cigarette = R.drawable.retail_duty_free_limitations_cigarette;
        public static final int retail_duty_free_limitations_wine = R.drawable.retail_duty_free_limitations_wine;
        public static final int retail_store_closed_icon = R.drawable.retail_store_closed_icon;
        /**
         * The three retail_store_detail drawables share their names with the retail_store_detail
         * view ids in Id, but they are separate resource types.
         */
        public static final int retail_store_detail_delivery_available = R.drawable.retail_store_detail_delivery_available;
        public static final int retail_store_detail_tax_free = R.drawable.retail_store_detail_tax_free;
        public static final int retail_store_detail_working_hours = R.drawable.retail_store_detail_working_hours;
        public static final int status_nav_icon = R.drawable.status_nav_icon;
        /**
         * Same name as Id.store_nearest_gate, but a drawable, not a view id; the two ints are
         * unrelated.
         */
        public static final int store_nearest_gate = R.drawable.store_nearest_gate;
        /**
         * The last drawable in this group.
         */
        public static final int upsell_bg = R.drawable.upsell_bg;
    }

    /**
     * View ids, one field per android:id in the layouts. ViewIds and the lower-case id class hold
     * further view ids under their own names.
     */
    public static final class Id {
        /**
         * Keeps the mixed-case name from the layout.
         */
        public static final int EULABlackArea = R.id.EULABlackArea;
        public static final int accountNumber = R.id.accountNumber;
        /**
         * The field repeats the id name exactly as declared; changing the spelling here without
         * the layout breaks compilation.
         */
        public static final int acitivity_guest_checkout_login_with_container = R.id.acitivity_guest_checkout_login_with_container;
        /**
         * The guest billing country arrow and flag ids.
         */
        public static final int activity_guest_billing_country_arrow = R.id.activity_guest_billing_country_arrow;
        public static final int activity_guest_billing_country_flag = R.id.activity_guest_billing_country_flag;
        public static final int activity_guest_checkout_content_container = R.id.activity_guest_checkout_content_container;
        public static final int activity_guest_checkout_login_with_button = R.id.activity_guest_checkout_login_with_button;
        /**
         * The activity_place_order ids name the place-order screen's buttons, labels, clock image
         * views and error layout.
         */
        public static final int activity_place_order_btnGoBackToRestaurants = R.id.activity_place_order_btnGoBackToRestaurants;
        public static final int activity_place_order_btnRetryPlacingOrder = R.id.activity_place_order_btnRetryPlacingOrder;
        public static final int activity_place_order_delivery_location = R.id.activity_place_order_delivery_location;
        /**
         * Four clock image views plus a merged one, all named to match the clock drawables above.
         */
        public static final int activity_place_order_ivClockHour = R.id.activity_place_order_ivClockHour;
        public static final int activity_place_order_ivClockMinute = R.id.activity_place_order_ivClockMinute;
        public static final int activity_place_order_ivClockTimeSpan20 = R.id.activity_place_order_ivClockTimeSpan20;
        public static final int activity_place_order_ivClockTimeSpan5 = R.id.activity_place_order_ivClockTimeSpan5;
        public static final int activity_place_order_ivMergedClock = R.id.activity_place_order_ivMergedClock;
        public static final int activity_place_order_lblCancelOrder = R.id.activity_place_order_lblCancelOrder;
        public static final int activity_place_order_lblHoldOrder = R.id.activity_place_order_lblHoldOrder;
        public static final int activity_place_order_lblWhichShouldIChoose = R.id.activity_place_order_lblWhichShouldIChoose;
        public static final int activity_place_order_llPlaceOrder = R.id.activity_place_order_llPlaceOrder;
        /**
         * Error layout and its label wrapper are separate views with separate ids.
         */
        public static final int activity_place_order_llPlaceOrderErrorLayout = R.id.activity_place_order_llPlaceOrderErrorLayout;
        public static final int activity_place_order_llPlaceOrderLabelWrapper = R.id.activity_place_order_llPlaceOrderLabelWrapper;
        public static final int activity_place_order_rlPlaceOrderLayout = R.id.activity_place_order_rlPlaceOrderLayout;
        public static final int activity_place_order_tvOrderConfirmRetailer = R.id.activity_place_order_tvOrderConfirmRetailer;
        public static final int activity_place_order_tvOrderLengthInfo = R.id.activity_place_order_tvOrderLengthInfo;
        public static final int activity_place_order_tvOrderLengthTime = R.id.activity_place_order_tvOrderLengthTime;
        public static final int activity_place_order_tvOrderMultipleLocations = R.id.activity_place_order_tvOrderMultipleLocations;
        /**
         * The error text view inside the error layout above.
         */
        public static final int activity_place_order_tvPlaceOrderError = R.id.activity_place_order_tvPlaceOrderError;
        /**
         * The ids for the bottom bar of the retail shopping screen: add to cart, count, minus,
         * plus and total.
         */
        public static final int activity_retail_shopping_bottom_add_to_cart = R.id.activity_retail_shopping_bottom_add_to_cart;
        public static final int activity_retail_shopping_bottom_count = R.id.activity_retail_shopping_bottom_count;
        public static final int activity_retail_shopping_bottom_count_container = R.id.activity_retail_shopping_bottom_count_container;
        public static final int activity_retail_shopping_bottom_count_minus = R.id.activity_retail_shopping_bottom_count_minus;
        public static final int activity_retail_shopping_bottom_count_plus = R.id.activity_retail_shopping_bottom_count_plus;
        public static final int activity_retail_shopping_bottom_total = R.id.activity_retail_shopping_bottom_total;
        /**
         * Middle section: brand logo, description, stock, limitations, name, price, promotion and
         * tax-free views.
         */
        public static final int activity_retail_shopping_middle_brandlogo_container = R.id.activity_retail_shopping_middle_brandlogo_container;
        public static final int activity_retail_shopping_middle_brandlogo_imageview = R.id.activity_retail_shopping_middle_brandlogo_imageview;
        public static final int activity_retail_shopping_middle_description = R.id.activity_retail_shopping_middle_description;
        public static final int activity_retail_shopping_middle_in_stock = R.id.activity_retail_shopping_middle_in_stock;
        public static final int activity_retail_shopping_middle_item_limitations = R.id.activity_retail_shopping_middle_item_limitations;
        public static final int activity_retail_shopping_middle_name = R.id.activity_retail_shopping_middle_name;
        public static final int activity_retail_shopping_middle_price = R.id.activity_retail_shopping_middle_price;
        public static final int activity_retail_shopping_middle_promotion_details = R.id.activity_retail_shopping_middle_promotion_details;
        public static final int activity_retail_shopping_middle_promotion_title = R.id.activity_retail_shopping_middle_promotion_title;
        public static final int activity_retail_shopping_middle_tax_free = R.id.activity_retail_shopping_middle_tax_free;
        /**
         * The options container and its list view are two ids.
         */
        public static final int activity_retail_shopping_options_container = R.id.activity_retail_shopping_options_container;
        public static final int activity_retail_shopping_options_listview = R.id.activity_retail_shopping_options_listview;
        /**
         * Top slideshow: the pager, recycler view and previous and next image views.
         */
        public static final int activity_retail_top_image_slideshow = R.id.activity_retail_top_image_slideshow;
        public static final int activity_retail_top_next_imageview = R.id.activity_retail_top_next_imageview;
        public static final int activity_retail_top_pager = R.id.activity_retail_top_pager;
        public static final int activity_retail_top_previous_imageview = R.id.activity_retail_top_previous_imageview;
        public static final int activity_retail_top_recyclerview = R.id.activity_retail_top_recyclerview;
        /**
         * Ids without a screen prefix, such as this one and the next, are shared names that
         * several layouts may declare.
         */
        public static final int addPaymentMethod = R.id.addPaymentMethod;
        public static final int addPromoCode = R.id.addPromoCode;
        public static final int airport_header_text = R.id.airport_header_text;
        public static final int airport_ident = R.id.airport_ident;
        public static final int airport_name = R.id.airport_name;
        public static final int airport_row_menu_enabled_indicator = R.id.airport_row_menu_enabled_indicator;
        public static final int airport_selector_recyclerview = R.id.airport_selector_recyclerview;
        /**
         * Header and text of an alert view.
         */
        public static final int alertHeader = R.id.alertHeader;
        public static final int alertText = R.id.alertText;
        /**
         * Also in ViewIds.app_bar, which points at the same R entry.
         */
        public static final int app_bar = R.id.app_bar;
        public static final int bottomPlaceOrderArea = R.id.bottomPlaceOrderArea;
        /**
         * Confirmation and edit actions for the payment card rows.
         */
        public static final int cancelConfirmation = R.id.cancelConfirmation;
        public static final int cancelEditAction = R.id.cancelEditAction;
        /**
         * The card detail ids: description, expiration, image, name, nickname and number.
         */
        public static final int cardDescription = R.id.cardDescription;
        public static final int cardExpirationDate = R.id.cardExpirationDate;
        public static final int cardImage = R.id.cardImage;
        public static final int cardName = R.id.cardName;
        public static final int cardNickName = R.id.cardNickName;
        public static final int cardNumber = R.id.cardNumber;
        public static final int cardNumberBox = R.id.cardNumberBox;
        public static final int cardNumberText = R.id.cardNumberText;
        public static final int cardOpenTitleArea = R.id.cardOpenTitleArea;
        /**
         * cardTyeClosed and cardTyeOpen are kept as spelled in the layout.
         */
        public static final int cardTyeClosed = R.id.cardTyeClosed;
        public static final int cardTyeOpen = R.id.cardTyeOpen;
        /**
         * The ids of the cart cost row: amount and title.
         */
        public static final int cart_cost_item_amount = R.id.cart_cost_item_amount;
        public static final int cart_cost_item_title = R.id.cart_cost_item_title;
        /**
         * Delivery selection in the cart: paired pickup and delivery buttons, estimates, radios
         * and messages.
         */
        public static final int cart_delivery_location_error = R.id.cart_delivery_location_error;
        public static final int cart_delivery_select_delivery_button = R.id.cart_delivery_select_delivery_button;
        public static final int cart_delivery_select_delivery_estimate = R.id.cart_delivery_select_delivery_estimate;
        public static final int cart_delivery_select_delivery_fee = R.id.cart_delivery_select_delivery_fee;
        public static final int cart_delivery_select_delivery_message = R.id.cart_delivery_select_delivery_message;
        public static final int cart_delivery_select_delivery_radio = R.id.cart_delivery_select_delivery_radio;
        public static final int cart_delivery_select_pickup_button = R.id.cart_delivery_select_pickup_button;
        public static final int cart_delivery_select_pickup_estimate = R.id.cart_delivery_select_pickup_estimate;
        public static final int cart_delivery_select_pickup_location = R.id.cart_delivery_select_pickup_location;
        public static final int cart_delivery_select_pickup_radio = R.id.cart_delivery_select_pickup_radio;
        /**
         * Cart footer views, including the EU VAT disclaimer text.
         */
        public static final int cart_footer_eu_vat_disclaimer = R.id.cart_footer_eu_vat_disclaimer;
        public static final int cart_footer_total_header = R.id.cart_footer_total_header;
        public static final int cart_footer_total_value = R.id.cart_footer_total_value;
        /**
         * Cart header: add-more, airport, near-gate, prepare-time and store-name views.
         */
        public static final int cart_header_add_more = R.id.cart_header_add_more;
        public static final int cart_header_airport = R.id.cart_header_airport;
        public static final int cart_header_near_gate = R.id.cart_header_near_gate;
        public static final int cart_header_prepare_time = R.id.cart_header_prepare_time;
        public static final int cart_header_store_name = R.id.cart_header_store_name;
        /**
         * Cart item card, grid, price, instructions and title.
         */
        public static final int cart_item_card = R.id.cart_item_card;
        public static final int cart_item_grid = R.id.cart_item_grid;
        public static final int cart_item_price = R.id.cart_item_price;
        public static final int cart_item_special_instructions = R.id.cart_item_special_instructions;
        public static final int cart_item_title = R.id.cart_item_title;
        /**
         * The cart list and place-order button ids.
         */
        public static final int cart_list = R.id.cart_list;
        public static final int cart_place_order_btn = R.id.cart_place_order_btn;
        public static final int cart_settings = R.id.cart_settings;
        /**
         * Upsell ids for the add and no-thanks buttons, image, description, name and price.
         */
        public static final int cart_upsell_button_add = R.id.cart_upsell_button_add;
        public static final int cart_upsell_button_nothanks = R.id.cart_upsell_button_nothanks;
        public static final int cart_upsell_image = R.id.cart_upsell_image;
        public static final int cart_upsell_item_description = R.id.cart_upsell_item_description;
        public static final int cart_upsell_item_name = R.id.cart_upsell_item_name;
        public static final int cart_upsell_item_price = R.id.cart_upsell_item_price;
        /**
         * The check box area and the save-info check box are separate views.
         */
        public static final int checkBoxArea = R.id.checkBoxArea;
        public static final int chkSaveInfo = R.id.chkSaveInfo;
        /**
         * Code entry box and its text.
         */
        public static final int codeBox = R.id.codeBox;
        public static final int codeText = R.id.codeText;
        /**
         * Also in ViewIds.common_bottom_navigation.
         */
        public static final int common_bottom_navigation = R.id.common_bottom_navigation;
        /**
         * No-connection prompt: cancel button, background and retry button.
         */
        public static final int common_no_connection_cancel_btn = R.id.common_no_connection_cancel_btn;
        public static final int common_no_connection_main_bg = R.id.common_no_connection_main_bg;
        public static final int common_no_connection_retry_btn = R.id.common_no_connection_retry_btn;
        public static final int continueButton = R.id.continueButton;
        /**
         * Country selector row: accessory view, image and text.
         */
        public static final int country_selector_accessoryView = R.id.country_selector_accessoryView;
        public static final int country_selector_imageView = R.id.country_selector_imageView;
        public static final int country_selector_textView = R.id.country_selector_textView;
        /**
         * Edit and image views for the closed and open states of a credit card.
         */
        public static final int creditCardEditClosed = R.id.creditCardEditClosed;
        public static final int creditCardEditOpen = R.id.creditCardEditOpen;
        public static final int creditCardImageClosed = R.id.creditCardImageClosed;
        public static final int creditCardImageOpen = R.id.creditCardImageOpen;
        /**
         * Current number in the number picker.
         */
        public static final int current_number = R.id.current_number;
        public static final int deleteText = R.id.deleteText;
        /**
         * Delivery flight search: airline spinner, arrival and departure buttons, flight number
         * edit and error, and search button.
         */
        public static final int delivery_search_flight_airline_spinner = R.id.delivery_search_flight_airline_spinner;
        public static final int delivery_search_flight_arrival_button = R.id.delivery_search_flight_arrival_button;
        public static final int delivery_search_flight_departure_button = R.id.delivery_search_flight_departure_button;
        public static final int delivery_search_flight_number_edit = R.id.delivery_search_flight_number_edit;
        public static final int delivery_search_flight_number_error = R.id.delivery_search_flight_number_error;
        public static final int delivery_search_flight_o_and_d_search_button = R.id.delivery_search_flight_o_and_d_search_button;
        /**
         * The airplane image and dotted line of the origin-and-destination search, and its error
         * view.
         */
        public static final int delivery_search_o_and_d_airplane_img = R.id.delivery_search_o_and_d_airplane_img;
        public static final int delivery_search_o_and_d_dotted_line = R.id.delivery_search_o_and_d_dotted_line;
        public static final int delivery_search_o_and_d_error = R.id.delivery_search_o_and_d_error;
        /**
         * Keeps the spelling from the layout.
         */
        public static final int delivery_search_results_separater = R.id.delivery_search_results_separater;
        /**
         * Flight results and the fragment holder of delivery selection.
         */
        public static final int delivery_select_flight_results = R.id.delivery_select_flight_results;
        public static final int delivery_select_fragment_holder = R.id.delivery_select_fragment_holder;
        /**
         * Terminal and gate spinners for the delivery location.
         */
        public static final int delivery_select_location_gate_spinner = R.id.delivery_select_location_gate_spinner;
        public static final int delivery_select_location_terminal_spinner = R.id.delivery_select_location_terminal_spinner;
        public static final int delivery_select_powered_by = R.id.delivery_select_powered_by;
        public static final int delivery_select_set_location = R.id.delivery_select_set_location;
        /**
         * Help button and label of the edit prompt.
         */
        public static final int edit_prompt_help_btn = R.id.edit_prompt_help_btn;
        public static final int edit_prompt_help_label = R.id.edit_prompt_help_label;
        public static final int emailBox = R.id.emailBox;
        /**
         * The web view that shows the EULA.
         */
        public static final int eula_webview = R.id.eula_webview;
        public static final int expDateBox = R.id.expDateBox;
        public static final int expDateText = R.id.expDateText;
        public static final int expirationDate = R.id.expirationDate;
        /**
         * Floating action button views: background, grid and open button.
         */
        public static final int fab_container_background = R.id.fab_container_background;
        public static final int fab_container_grid = R.id.fab_container_grid;
        public static final int fab_open_button = R.id.fab_open_button;
        /**
         * The featured_item ids name each part of a featured item row: favorite icon, line, root,
         * food type, title, price, location and preparation time.
         */
        public static final int featured_item_ivFavorite = R.id.featured_item_ivFavorite;
        public static final int featured_item_lineFeaturedItem = R.id.featured_item_lineFeaturedItem;
        public static final int featured_item_llRoot = R.id.featured_item_llRoot;
        public static final int featured_item_rlFoodTypeContainer = R.id.featured_item_rlFoodTypeContainer;
        public static final int featured_item_tvFeatured = R.id.featured_item_tvFeatured;
        public static final int featured_item_tvFeaturedItemDescription = R.id.featured_item_tvFeaturedItemDescription;
        public static final int featured_item_tvFeaturedItemPrice = R.id.featured_item_tvFeaturedItemPrice;
        public static final int featured_item_tvFeaturedItemTitle = R.id.featured_item_tvFeaturedItemTitle;
        public static final int featured_item_tvFoodType = R.id.featured_item_tvFoodType;
        public static final int featured_item_tvLocation = R.id.featured_item_tvLocation;
        public static final int featured_item_tvMinutesToPrepare = R.id.featured_item_tvMinutesToPrepare;
        /**
         * Boxes for first name, last name and other form fields are separate ids.
         */
        public static final int firstNameBox = R.id.firstNameBox;
        public static final int footerLabel = R.id.footerLabel;
        /**
         * Guest billing: camera icon, go-back and retry buttons, card image, payment disclaimer,
         * error layout, scroll and error text.
         */
        public static final int guest_billing_CameraIcon = R.id.guest_billing_CameraIcon;
        public static final int guest_billing_btnGoBackToRestaurants = R.id.guest_billing_btnGoBackToRestaurants;
        public static final int guest_billing_btnRetryPlacingOrder = R.id.guest_billing_btnRetryPlacingOrder;
        public static final int guest_billing_creditCardImage = R.id.guest_billing_creditCardImage;
        public static final int guest_billing_intl_payment_disclaimer = R.id.guest_billing_intl_payment_disclaimer;
        public static final int guest_billing_llPlaceOrderErrorLayout = R.id.guest_billing_llPlaceOrderErrorLayout;
        public static final int guest_billing_main_scroll = R.id.guest_billing_main_scroll;
        public static final int guest_billing_tvPlaceOrderError = R.id.guest_billing_tvPlaceOrderError;
        public static final int guest_billing_useCameraArea = R.id.guest_billing_useCameraArea;
        /**
         * Guest checkout repeats the go-back, retry and error views under its own prefix, so each
         * id is distinct from the guest_billing ones.
         */
        public static final int guest_checkout_btnGoBackToRestaurants = R.id.guest_checkout_btnGoBackToRestaurants;
        public static final int guest_checkout_btnRetryPlacingOrder = R.id.guest_checkout_btnRetryPlacingOrder;
        public static final int guest_checkout_contact_info_label = R.id.guest_checkout_contact_info_label;
        public static final int guest_checkout_llPlaceOrderErrorLayout = R.id.guest_checkout_llPlaceOrderErrorLayout;
        public static final int guest_checkout_main_scroll = R.id.guest_checkout_main_scroll;
        public static final int guest_checkout_promo_label = R.id.guest_checkout_promo_label;
        public static final int guest_checkout_tvPlaceOrderError = R.id.guest_checkout_tvPlaceOrderError;
        /**
         * Header text shared by name across layouts.
         */
        public static final int headerText = R.id.headerText;
        public static final int imgPoweredBy = R.id.imgPoweredBy;
        public static final int inputEditTextBox = R.id.inputEditTextBox;
        /**
         * Item view ids: calorie, checkout, description, name and sub.
         */
        public static final int item_calorie = R.id.item_calorie;
        public static final int item_checkout = R.id.item_checkout;
        public static final int item_description = R.id.item_description;
        /**
         * Keeps the spelling of the layout id.
         */
        public static final int item_descrption_textView = R.id.item_descrption_textView;
        public static final int item_name = R.id.item_name;
        public static final int item_options_add_to_cart_view = R.id.item_options_add_to_cart_view;
        public static final int item_sub = R.id.item_sub;
        public static final int lastNameBox = R.id.lastNameBox;
        public static final int leftButton = R.id.leftButton;
        /**
         * Apply and reset controls and the list of the sort and filter view.
         */
        public static final int lltMobileShoppingSortFilterApply = R.id.lltMobileShoppingSortFilterApply;
        public static final int lltMobileShoppingSortFilterReset = R.id.lltMobileShoppingSortFilterReset;
        public static final int lltSaveInfoArea = R.id.lltSaveInfoArea;
        public static final int lvMobileShoppingSortFilter = R.id.lvMobileShoppingSortFilter;
        /**
         * Marketing opt-in check box and message, each with a separate guest checkout id.
         */
        public static final int marketing_opt_in_checkbox = R.id.marketing_opt_in_checkbox;
        public static final int marketing_opt_in_checkbox_guest_checkout = R.id.marketing_opt_in_checkbox_guest_checkout;
        public static final int marketing_opt_in_message = R.id.marketing_opt_in_message;
        public static final int marketing_opt_in_message_guest_checkout = R.id.marketing_opt_in_message_guest_checkout;
        /**
         * The minus and plus sign ids of the number picker.
         */
        public static final int minus_sign = R.id.minus_sign;
        public static final int nameBox = R.id.nameBox;
        public static final int nameText = R.id.nameText;
        public static final int newPaymentMethod = R.id.newPaymentMethod;
        public static final int nickNameBox = R.id.nickNameBox;
        public static final int nickNameText = R.id.nickNameText;
        public static final int noPaymentMethods = R.id.noPaymentMethods;
        /**
         * The notification bar container and its dismiss and message text views.
         */
        public static final int notification_bar_container = R.id.notification_bar_container;
        public static final int notification_bar_dismiss_textview = R.id.notification_bar_dismiss_textview;
        public static final int notification_bar_message_textview = R.id.notification_bar_message_textview;
        public static final int okayConfirmation = R.id.okayConfirmation;
        /**
         * Option row ids: calorie, header, name and price.
         */
        public static final int option_calorie = R.id.option_calorie;
        public static final int option_header_text = R.id.option_header_text;
        public static final int option_name = R.id.option_name;
        public static final int option_name_text = R.id.option_name_text;
        public static final int option_price = R.id.option_price;
        /**
         * Order detail rows: name, price, quantity, special notes and the subitem name and price.
         */
        public static final int order_detail_name = R.id.order_detail_name;
        public static final int order_detail_price = R.id.order_detail_price;
        public static final int order_detail_quantity = R.id.order_detail_quantity;
        public static final int order_detail_special_notes = R.id.order_detail_special_notes;
        public static final int order_detail_subitem_name = R.id.order_detail_subitem_name;
        public static final int order_detail_subitem_price = R.id.order_detail_subitem_price;
        /**
         * Order history ids: airport, buy again, cancel, receipt, VAT disclaimer, items, comment,
         * date and summary.
         */
        public static final int order_history_airport = R.id.order_history_airport;
        public static final int order_history_btnNoOrders = R.id.order_history_btnNoOrders;
        public static final int order_history_buy_again = R.id.order_history_buy_again;
        public static final int order_history_buy_again_divider = R.id.order_history_buy_again_divider;
        public static final int order_history_cancel_order = R.id.order_history_cancel_order;
        public static final int order_history_completed_tail_buttons = R.id.order_history_completed_tail_buttons;
        public static final int order_history_email_receipt = R.id.order_history_email_receipt;
        public static final int order_history_euVATDisclaimer = R.id.order_history_euVATDisclaimer;
        public static final int order_history_llOrderItems = R.id.order_history_llOrderItems;
        public static final int order_history_order_comment = R.id.order_history_order_comment;
        public static final int order_history_order_comment_separator = R.id.order_history_order_comment_separator;
        public static final int order_history_order_date = R.id.order_history_order_date;
        public static final int order_history_order_summary_main = R.id.order_history_order_summary_main;
        public static final int order_history_order_summary_main_card = R.id.order_history_order_summary_main_card;
        /**
         * Time, id, hold and rate controls of the order history card.
         */
        public static final int order_history_order_time = R.id.order_history_order_time;
        public static final int order_history_orderid = R.id.order_history_orderid;
        public static final int order_history_place_hold_order = R.id.order_history_place_hold_order;
        public static final int order_history_place_order_background = R.id.order_history_place_order_background;
        public static final int order_history_price_breakdown = R.id.order_history_price_breakdown;
        public static final int order_history_rate_order = R.id.order_history_rate_order;
        public static final int order_history_rate_order_btn = R.id.order_history_rate_order_btn;
        public static final int order_history_rate_order_layout = R.id.order_history_rate_order_layout;
        /**
         * The order history recycler view and the views for rejected orders and for no orders.
         */
        public static final int order_history_recyclerview = R.id.order_history_recyclerview;
        public static final int order_history_rejected_order_divider = R.id.order_history_rejected_order_divider;
        public static final int order_history_rejected_order_message = R.id.order_history_rejected_order_message;
        public static final int order_history_rejected_title = R.id.order_history_rejected_title;
        public static final int order_history_rlNoOrders = R.id.order_history_rlNoOrders;
        /**
         * Order history snackbar: airport, cancel, gate, hold, quotation stages, steps, store
         * name, tail and timeline.
         */
        public static final int order_history_snackbar_airport = R.id.order_history_snackbar_airport;
        public static final int order_history_snackbar_cancel_order = R.id.order_history_snackbar_cancel_order;
        public static final int order_history_snackbar_gate = R.id.order_history_snackbar_gate;
        public static final int order_history_snackbar_place_hold_order = R.id.order_history_snackbar_place_hold_order;
        public static final int order_history_snackbar_place_order_background = R.id.order_history_snackbar_place_order_background;
        public static final int order_history_snackbar_quotation_complete = R.id.order_history_snackbar_quotation_complete;
        public static final int order_history_snackbar_quotation_prep = R.id.order_history_snackbar_quotation_prep;
        public static final int order_history_snackbar_quotation_ready = R.id.order_history_snackbar_quotation_ready;
        /**
         * Three step circles and three step texts, numbered 1 to 3 in the name only; no array
         * groups them.
         */
        public static final int order_history_snackbar_steps_circle_1 = R.id.order_history_snackbar_steps_circle_1;
        public static final int order_history_snackbar_steps_circle_2 = R.id.order_history_snackbar_steps_circle_2;
        public static final int order_history_snackbar_steps_circle_3 = R.id.order_history_snackbar_steps_circle_3;
        public static final int order_history_snackbar_steps_text_1 = R.id.order_history_snackbar_steps_text_1;
        public static final int order_history_snackbar_steps_text_2 = R.id.order_history_snackbar_steps_text_2;
        public static final int order_history_snackbar_steps_text_3 = R.id.order_history_snackbar_steps_text_3;
        public static final int order_history_snackbar_storename = R.id.order_history_snackbar_storename;
        public static final int order_history_snackbar_tail = R.id.order_history_snackbar_tail;
        public static final int order_history_snackbar_timeline = R.id.order_history_snackbar_timeline;
        public static final int order_history_snackbar_timeline_im = R.id.order_history_snackbar_timeline_im;
        /**
         * Store details, name, expense submission, tail and terminal name.
         */
        public static final int order_history_store_details = R.id.order_history_store_details;
        public static final int order_history_store_name = R.id.order_history_store_name;
        public static final int order_history_submit_concur = R.id.order_history_submit_concur;
        public static final int order_history_submit_expensify = R.id.order_history_submit_expensify;
        public static final int order_history_tail = R.id.order_history_tail;
        public static final int order_history_terminal_name = R.id.order_history_terminal_name;
        /**
         * The orderhistory_snackbar views: help, map and its web view, message, pending header,
         * promotion, rating and thank-you.
         */
        public static final int orderhistory_snackbar_help_text = R.id.orderhistory_snackbar_help_text;
        public static final int orderhistory_snackbar_help_view = R.id.orderhistory_snackbar_help_view;
        public static final int orderhistory_snackbar_map_gate = R.id.orderhistory_snackbar_map_gate;
        public static final int orderhistory_snackbar_map_message_view = R.id.orderhistory_snackbar_map_message_view;
        public static final int orderhistory_snackbar_map_store = R.id.orderhistory_snackbar_map_store;
        public static final int orderhistory_snackbar_map_take_me_there = R.id.orderhistory_snackbar_map_take_me_there;
        public static final int orderhistory_snackbar_map_touch_overlay = R.id.orderhistory_snackbar_map_touch_overlay;
        public static final int orderhistory_snackbar_map_view = R.id.orderhistory_snackbar_map_view;
        public static final int orderhistory_snackbar_map_webview = R.id.orderhistory_snackbar_map_webview;
        public static final int orderhistory_snackbar_msg_text = R.id.orderhistory_snackbar_msg_text;
        /**
         * Pending header ids, including the disclaimer for multiple locations.
         */
        public static final int orderhistory_snackbar_pending_header_mult_location_disclaimer = R.id.orderhistory_snackbar_pending_header_mult_location_disclaimer;
        public static final int orderhistory_snackbar_pending_header_pickup_after_place = R.id.orderhistory_snackbar_pending_header_pickup_after_place;
        public static final int orderhistory_snackbar_pending_header_pickup_time = R.id.orderhistory_snackbar_pending_header_pickup_time;
        public static final int orderhistory_snackbar_pending_header_store_gate = R.id.orderhistory_snackbar_pending_header_store_gate;
        public static final int orderhistory_snackbar_promotion_text = R.id.orderhistory_snackbar_promotion_text;
        public static final int orderhistory_snackbar_promotion_view = R.id.orderhistory_snackbar_promotion_view;
        /**
         * Rating comment, divider, stars, prompt and container.
         */
        public static final int orderhistory_snackbar_rating_comment = R.id.orderhistory_snackbar_rating_comment;
        public static final int orderhistory_snackbar_rating_divider = R.id.orderhistory_snackbar_rating_divider;
        public static final int orderhistory_snackbar_rating_stars = R.id.orderhistory_snackbar_rating_stars;
        public static final int orderhistory_snackbar_rating_text_need_rate = R.id.orderhistory_snackbar_rating_text_need_rate;
        public static final int orderhistory_snackbar_rating_view = R.id.orderhistory_snackbar_rating_view;
        public static final int orderhistory_snackbar_thankyou_label = R.id.orderhistory_snackbar_thankyou_label;
        public static final int orderhistory_snackbar_thankyou_sublabel = R.id.orderhistory_snackbar_thankyou_sublabel;
        /**
         * Page layout list view and pager.
         */
        public static final int pageLayoutListView = R.id.pageLayoutListView;
        public static final int pager = R.id.pager;
        /**
         * Partner navigation buttons.
         */
        public static final int partner_nav_leave_grab_btn = R.id.partner_nav_leave_grab_btn;
        public static final int partner_nav_my_orders_btn = R.id.partner_nav_my_orders_btn;
        /**
         * Promo amount, heading and remove-discount views of the payment footer.
         */
        public static final int payment_footer_promo_amount = R.id.payment_footer_promo_amount;
        public static final int payment_footer_promo_heading = R.id.payment_footer_promo_heading;
        public static final int payment_footer_remove_discount = R.id.payment_footer_remove_discount;
        public static final int phoneBox = R.id.phoneBox;
        public static final int picker = R.id.picker;
        /**
         * The place-order amount and the close view of the what-to-choose dialog.
         */
        public static final int placeOrderAmount = R.id.placeOrderAmount;
        public static final int place_order_what_to_choose_close = R.id.place_order_what_to_choose_close;
        public static final int plus_sign = R.id.plus_sign;
        /**
         * Prompt divider and the map, message and send buttons.
         */
        public static final int promo_prompt_divider = R.id.promo_prompt_divider;
        public static final int prompt_button_map = R.id.prompt_button_map;
        public static final int prompt_button_message = R.id.prompt_button_message;
        public static final int prompt_button_send = R.id.prompt_button_send;
        /**
         * Country selector image, view and phone prefix of the register account screen.
         */
        public static final int register_account_country_select_img = R.id.register_account_country_select_img;
        public static final int register_account_country_select_view = R.id.register_account_country_select_view;
        public static final int register_account_phone_prefix = R.id.register_account_phone_prefix;
        /**
         * Duty-free limitations dialog: close view, recycler, and for each row a flag, a country
         * name, two images and two messages.
         */
        public static final int retail_duty_free_limitations_dialog_close_textview = R.id.retail_duty_free_limitations_dialog_close_textview;
        public static final int retail_duty_free_limitations_dialog_recyclerview = R.id.retail_duty_free_limitations_dialog_recyclerview;
        public static final int retail_duty_free_limitations_dialog_row_countryflag = R.id.retail_duty_free_limitations_dialog_row_countryflag;
        public static final int retail_duty_free_limitations_dialog_row_countryname = R.id.retail_duty_free_limitations_dialog_row_countryname;
        public static final int retail_duty_free_limitations_dialog_row_image1 = R.id.retail_duty_free_limitations_dialog_row_image1;
        public static final int retail_duty_free_limitations_dialog_row_image2 = R.id.retail_duty_free_limitations_dialog_row_image2;
        public static final int retail_duty_free_limitations_dialog_row_message1 = R.id.retail_duty_free_limitations_dialog_row_message1;
        public static final int retail_duty_free_limitations_dialog_row_message2 = R.id.retail_duty_free_limitations_dialog_row_message2;
        /**
         * Retail inventory cell: name, no-image view, price, tax-free view and thumbnail.
         */
        public static final int retail_inventory_item_cell_name = R.id.retail_inventory_item_cell_name;
        public static final int retail_inventory_item_cell_no_image = R.id.retail_inventory_item_cell_no_image;
        public static final int retail_inventory_item_cell_price = R.id.retail_inventory_item_cell_price;
        public static final int retail_inventory_item_cell_taxfree = R.id.retail_inventory_item_cell_taxfree;
        public static final int retail_inventory_item_cell_thumbnail = R.id.retail_inventory_item_cell_thumbnail;
        /**
         * The title, detail and close views of the promotion detail dialog.
         */
        public static final int retail_promotion_detail_close_textview = R.id.retail_promotion_detail_close_textview;
        public static final int retail_promotion_detail_dialog_detail = R.id.retail_promotion_detail_dialog_detail;
        public static final int retail_promotion_detail_dialog_title = R.id.retail_promotion_detail_dialog_title;
        /**
         * Store detail: background, category, delivery, limitations, info panel, tax free and
         * working hours.
         */
        public static final int retail_store_detail_background = R.id.retail_store_detail_background;
        public static final int retail_store_detail_category = R.id.retail_store_detail_category;
        public static final int retail_store_detail_delivery_available = R.id.retail_store_detail_delivery_available;
        public static final int retail_store_detail_item_limitations = R.id.retail_store_detail_item_limitations;
        public static final int retail_store_detail_store_info_panel = R.id.retail_store_detail_store_info_panel;
        public static final int retail_store_detail_tax_free = R.id.retail_store_detail_tax_free;
        public static final int retail_store_detail_working_hours_working_days = R.id.retail_store_detail_working_hours_working_days;
        /**
         * Featured item image and featured items list of the retail store.
         */
        public static final int retail_store_feature_item_imageview = R.id.retail_store_feature_item_imageview;
        public static final int retail_store_featured_items_list = R.id.retail_store_featured_items_list;
        /**
         * The options spinner of a retail store item and its image and name views.
         */
        public static final int retail_store_item_options_spinner = R.id.retail_store_item_options_spinner;
        public static final int retail_store_item_options_spinner_item_image = R.id.retail_store_item_options_spinner_item_image;
        public static final int retail_store_item_options_spinner_item_name = R.id.retail_store_item_options_spinner_item_name;
        /**
         * Reward miles account, right button, selectable row area and save text.
         */
        public static final int rewardMilesAccount = R.id.rewardMilesAccount;
        public static final int rightButton = R.id.rightButton;
        public static final int rowSelectableArea = R.id.rowSelectableArea;
        public static final int saveText = R.id.saveText;
        /**
         * Search ids for airports and settings; the menu resources are in MenuIds.
         */
        public static final int search_airports = R.id.search_airports;
        public static final int search_settings = R.id.search_settings;
        /**
         * The two sliding tab ids, one of them for store inventory.
         */
        public static final int sliding_tab = R.id.sliding_tab;
        public static final int sliding_tab_store_inventory = R.id.sliding_tab_store_inventory;
        /**
         * Special notes and their edit text.
         */
        public static final int specialnotes = R.id.specialnotes;
        public static final int specialnotesedittext = R.id.specialnotesedittext;
        public static final int startEditAction = R.id.startEditAction;
        public static final int store_appbar = R.id.store_appbar;
        /**
         * Nine store badge image views, one per dietary badge, each its own id.
         */
        public static final int store_badge_fair_trade_image_view = R.id.store_badge_fair_trade_image_view;
        public static final int store_badge_gluten_free_image_view = R.id.store_badge_gluten_free_image_view;
        public static final int store_badge_halal_image_view = R.id.store_badge_halal_image_view;
        public static final int store_badge_healthy_image_view = R.id.store_badge_healthy_image_view;
        public static final int store_badge_kosher_image_view = R.id.store_badge_kosher_image_view;
        public static final int store_badge_organic_image_view = R.id.store_badge_organic_image_view;
        public static final int store_badge_sugar_free_image_view = R.id.store_badge_sugar_free_image_view;
        public static final int store_badge_vegan_image_view = R.id.store_badge_vegan_image_view;
        public static final int store_badge_vegetarian_image_view = R.id.store_badge_vegetarian_image_view;
        /**
         * Store card, category, name, nearest gate and pre-security views.
         */
        public static final int store_card_background = R.id.store_card_background;
        public static final int store_card_right_container = R.id.store_card_right_container;
        public static final int store_category = R.id.store_category;
        public static final int store_category_icon = R.id.store_category_icon;
        public static final int store_inventory_collapsing_toolbar = R.id.store_inventory_collapsing_toolbar;
        public static final int store_inventory_toolbar_small = R.id.store_inventory_toolbar_small;
        public static final int store_name = R.id.store_name;
        /**
         * Same name as DrawableIds.store_nearest_gate, but a view id with an unrelated value.
         */
        public static final int store_nearest_gate = R.id.store_nearest_gate;
        public static final int store_pre_security = R.id.store_pre_security;
        /**
         * Store row text views and icons for employee menu, open/close state, delivery, local and
         * tax free.
         */
        public static final int store_row_employee_menu_textview = R.id.store_row_employee_menu_textview;
        public static final int store_row_open_close_state_textview = R.id.store_row_open_close_state_textview;
        public static final int store_row_open_close_time_textview = R.id.store_row_open_close_time_textview;
        public static final int store_row_store_delivery_icon = R.id.store_row_store_delivery_icon;
        public static final int store_row_store_local_icon = R.id.store_row_store_local_icon;
        public static final int store_row_store_tax_free_icon = R.id.store_row_store_tax_free_icon;
        /**
         * Store thumbnail and the unavailable bar.
         */
        public static final int store_thumbnail = R.id.store_thumbnail;
        public static final int store_unavailable_bar_container = R.id.store_unavailable_bar_container;
        public static final int tab_name = R.id.tab_name;
        /**
         * The tipping_rating_comment views: airport, date, edit text, post button, rating and
         * store.
         */
        public static final int tipping_rating_comment_airport = R.id.tipping_rating_comment_airport;
        public static final int tipping_rating_comment_date = R.id.tipping_rating_comment_date;
        public static final int tipping_rating_comment_edittext = R.id.tipping_rating_comment_edittext;
        public static final int tipping_rating_comment_post_button = R.id.tipping_rating_comment_post_button;
        public static final int tipping_rating_comment_rating = R.id.tipping_rating_comment_rating;
        public static final int tipping_rating_comment_store = R.id.tipping_rating_comment_store;
        /**
         * Total price, sort and filter category item, powered-by text, promo code and save info.
         */
        public static final int total_price = R.id.total_price;
        public static final int txtMobileShoppingSortFilterCategoryItem = R.id.txtMobileShoppingSortFilterCategoryItem;
        public static final int txtPoweredBy = R.id.txtPoweredBy;
        public static final int txtPromoCode = R.id.txtPromoCode;
        public static final int txtSaveInfo = R.id.txtSaveInfo;
        /**
         * The zip box and zip text close the Id group.
         */
        public static final int zipBox = R.id.zipBox;
        public static final int zipText = R.id.zipText;
    }

    /**
     * Layout ids. LayoutIds and the lower-case layout class hold three more layouts that this
     * group does not repeat.
     */
    public static final class Layout {
        /**
         * Cart and upsell screen layouts.
         */
        public static final int activity_cart = R.layout.activity_cart;
        public static final int activity_cart_upsell = R.layout.activity_cart_upsell;
        public static final int activity_checkout_payment_select = R.layout.activity_checkout_payment_select;
        /**
         * The layout names are kept as declared in res/layout.
         */
        public static final int activity_cursus_tipping_rating = R.layout.activity_cursus_tipping_rating;
        public static final int activity_delivery_select_location = R.layout.activity_delivery_select_location;
        /**
         * The field copies the layout file's name exactly; renaming the file means renaming this
         * field.
         */
        public static final int activity_end_user_liscence_agreement = R.layout.activity_end_user_liscence_agreement;
        public static final int activity_guest_billing = R.layout.activity_guest_billing;
        public static final int activity_guest_checkout = R.layout.activity_guest_checkout;
        /**
         * Sort and filter view and its holder.
         */
        public static final int activity_mobile_shopping_sortfilter_view = R.layout.activity_mobile_shopping_sortfilter_view;
        public static final int activity_mobile_shopping_sorting_holder = R.layout.activity_mobile_shopping_sorting_holder;
        /**
         * The add-card and main payment method layouts.
         */
        public static final int activity_payment_add_card = R.layout.activity_payment_add_card;
        public static final int activity_payment_method_main = R.layout.activity_payment_method_main;
        /**
         * Layout of the place-order screen whose view ids start with activity_place_order in Id.
         */
        public static final int activity_place_order = R.layout.activity_place_order;
        /**
         * Retail shopping, airport selection, store inventory and store shopping layouts.
         */
        public static final int activity_retail_shopping = R.layout.activity_retail_shopping;
        public static final int activity_select_airport = R.layout.activity_select_airport;
        public static final int activity_store_inventory = R.layout.activity_store_inventory;
        public static final int activity_store_shopping_new = R.layout.activity_store_shopping_new;
        /**
         * Airport list rows; the current and other entries each have their own item and header
         * layout.
         */
        public static final int airport_available_current_item = R.layout.airport_available_current_item;
        public static final int airport_available_item = R.layout.airport_available_item;
        public static final int airport_header_current_item = R.layout.airport_header_current_item;
        public static final int airport_header_item = R.layout.airport_header_item;
        /**
         * Cart row layouts: cost, delivery selection, footer, header and item options.
         */
        public static final int cart_cost_item = R.layout.cart_cost_item;
        public static final int cart_delivery_select = R.layout.cart_delivery_select;
        public static final int cart_footer_item = R.layout.cart_footer_item;
        public static final int cart_header_item = R.layout.cart_header_item;
        public static final int cart_item_option = R.layout.cart_item_option;
        public static final int cart_item_with_options = R.layout.cart_item_with_options;
        /**
         * Check availability area, checkout header and special notes.
         */
        public static final int check_availability_area = R.layout.check_availability_area;
        public static final int checkout_header = R.layout.checkout_header;
        public static final int checkout_special_notes = R.layout.checkout_special_notes;
        /**
         * The partner-unavailable and no-connection layouts.
         */
        public static final int common_cursus_partner_grab_unavailable = R.layout.common_cursus_partner_grab_unavailable;
        public static final int common_no_connection_msg = R.layout.common_no_connection_msg;
        /**
         * Country selector row and section layouts.
         */
        public static final int country_selector_row = R.layout.country_selector_row;
        public static final int country_selector_section = R.layout.country_selector_section;
        /**
         * Footer, header and view layouts of credit card checkout.
         */
        public static final int creditcard_checkout_footer = R.layout.creditcard_checkout_footer;
        public static final int creditcard_checkout_header = R.layout.creditcard_checkout_header;
        public static final int creditcard_checkout_view = R.layout.creditcard_checkout_view;
        /**
         * The edit prompt and floating action button fragment.
         */
        public static final int edit_text_prompt = R.layout.edit_text_prompt;
        public static final int fab_fragment = R.layout.fab_fragment;
        /**
         * Delivery flight search and location fragments, and the order history v3 fragment.
         */
        public static final int fragment_delivery_search_flight = R.layout.fragment_delivery_search_flight;
        public static final int fragment_delivery_select_location = R.layout.fragment_delivery_select_location;
        public static final int fragment_order_history_v3 = R.layout.fragment_order_history_v3;
        /**
         * The spinner item and drop-down layouts.
         */
        public static final int grab_spinner_dropdown_item = R.layout.grab_spinner_dropdown_item;
        public static final int grab_spinner_item_with_arrow = R.layout.grab_spinner_item_with_arrow;
        /**
         * Category list layout of the sort and filter view.
         */
        public static final int mobileshopping_sort_filter_categorylist = R.layout.mobileshopping_sort_filter_categorylist;
        /**
         * The number picker layout whose minus, plus and current number views are in Id.
         */
        public static final int numberpicker = R.layout.numberpicker;
        /**
         * Option header and row layouts.
         */
        public static final int option_header = R.layout.option_header;
        public static final int option_row = R.layout.option_row;
        /**
         * Order detail item and order history v3 layouts.
         */
        public static final int order_detail_item = R.layout.order_detail_item;
        public static final int order_history_v3 = R.layout.order_history_v3;
        /**
         * The orderhistory_snackbar layouts, one per kind of snackbar view.
         */
        public static final int orderhistory_snackbar_help_view = R.layout.orderhistory_snackbar_help_view;
        public static final int orderhistory_snackbar_map_view = R.layout.orderhistory_snackbar_map_view;
        public static final int orderhistory_snackbar_msg_view = R.layout.orderhistory_snackbar_msg_view;
        public static final int orderhistory_snackbar_pending_header = R.layout.orderhistory_snackbar_pending_header;
        public static final int orderhistory_snackbar_prep_view = R.layout.orderhistory_snackbar_prep_view;
        public static final int orderhistory_snackbar_promotion_view = R.layout.orderhistory_snackbar_promotion_view;
        public static final int orderhistory_snackbar_rating_view = R.layout.orderhistory_snackbar_rating_view;
        public static final int orderhistory_snackbar_thankyou = R.layout.orderhistory_snackbar_thankyou;
        /**
         * The footer and item layouts of a payment method.
         */
        public static final int payment_method_footer = R.layout.payment_method_footer;
        public static final int payment_method_item = R.layout.payment_method_item;
        /**
         * What-to-choose dialog, alert prompt and prompt with button.
         */
        public static final int place_order_what_to_choose_dialog = R.layout.place_order_what_to_choose_dialog;
        public static final int post_webservice_alert_prompt = R.layout.post_webservice_alert_prompt;
        public static final int prompt_with_button = R.layout.prompt_with_button;
        /**
         * Duty-free limitations dialog and its row.
         */
        public static final int retail_duty_free_limitations_dialog = R.layout.retail_duty_free_limitations_dialog;
        public static final int retail_duty_free_limitations_dialog_row = R.layout.retail_duty_free_limitations_dialog_row;
        /**
         * Retail inventory cell, promotion dialog and slideshow image.
         */
        public static final int retail_inventory_item_cell = R.layout.retail_inventory_item_cell;
        public static final int retail_promotion_detail_dialog = R.layout.retail_promotion_detail_dialog;
        public static final int retail_shopping_slideshow_image = R.layout.retail_shopping_slideshow_image;
        /**
         * Featured item and featured items list of a retail store.
         */
        public static final int retail_store_featured_item = R.layout.retail_store_featured_item;
        public static final int retail_store_featured_items_list = R.layout.retail_store_featured_items_list;
        /**
         * Retail item options spinner layouts: the spinner, its drop items with and without title
         * or image, and the item.
         */
        public static final int retail_store_item_options_spinner = R.layout.retail_store_item_options_spinner;
        public static final int retail_store_item_options_spinner_dropitem = R.layout.retail_store_item_options_spinner_dropitem;
        public static final int retail_store_item_options_spinner_dropitem_title = R.layout.retail_store_item_options_spinner_dropitem_title;
        public static final int retail_store_item_options_spinner_dropitem_with_image = R.layout.retail_store_item_options_spinner_dropitem_with_image;
        public static final int retail_store_item_options_spinner_item = R.layout.retail_store_item_options_spinner_item;
        /**
         * Store category item and the store row, header and empty-state layouts.
         */
        public static final int store_category_item = R.layout.store_category_item;
        public static final int store_row = R.layout.store_row;
        public static final int store_row_header = R.layout.store_row_header;
        public static final int store_row_no_items = R.layout.store_row_no_items;
        /**
         * Styled text view layouts; the medium variant is in the lower-case layout class.
         */
        public static final int styled_textview_bold_large_black = R.layout.styled_textview_bold_large_black;
        public static final int styled_textview_book_large_black = R.layout.styled_textview_book_large_black;
        /**
         * The last layout in this group.
         */
        public static final int tab_item = R.layout.tab_item;
    }

    /**
     * One layout reachable only through this class.
     */
    public static final class LayoutIds {
        /**
         * Keeps the spelling of the layout file.
         */
        public static final int activitiy_restaurant_closed = R.layout.activitiy_restaurant_closed;
    }

    /**
     * Menu resource ids, read from R.menu.
     */
    public static final class MenuIds {
        /**
         * The airport search and cart menus.
         */
        public static final int menu_airport_search = R.menu.menu_airport_search;
        public static final int menu_cursus_cart = R.menu.menu_cursus_cart;
    }

    /**
     * String resource ids. The lower-case string class holds four more, one of them equal to
     * order_estimated_delivery_time here.
     */
    public static final class StringIds {
        /**
         * A format string; its placeholders are filled by whoever formats it.
         */
        public static final int PlaceOrderDeliveryLocationFormat = R.string.PlaceOrderDeliveryLocationFormat;
        public static final int added_to_favorites = R.string.added_to_favorites;
        public static final int airport_search_current_location = R.string.airport_search_current_location;
        /**
         * The three airport search labels.
         */
        public static final int airport_search_directory = R.string.airport_search_directory;
        public static final int airport_search_ordering_available = R.string.airport_search_ordering_available;
        public static final int cancel_order = R.string.cancel_order;
        /**
         * Each field is only the id; the text, in the device's language, comes from a Resources
         * lookup.
         */
        public static final int cart_has_items = R.string.cart_has_items;
        public static final int checkout_order = R.string.checkout_order;
        public static final int common_no_connection_retry = R.string.common_no_connection_retry;
        /**
         * Keeps the spelling of the string resource.
         */
        public static final int common_webserivce_error_generic = R.string.common_webserivce_error_generic;
        /**
         * Labels for current and top countries in the country selector.
         */
        public static final int country_selector_current_selection = R.string.country_selector_current_selection;
        public static final int country_selector_top_countries = R.string.country_selector_top_countries;
        /**
         * Notification bar format; the two strings below are its plural and singular order counts.
         */
        public static final int cursus_notification_bar_main_format = R.string.cursus_notification_bar_main_format;
        /**
         * Plural and singular are two plain strings, not one plurals resource, so the caller picks
         * one by count.
         */
        public static final int cursus_notification_bar_order_count_plural = R.string.cursus_notification_bar_order_count_plural;
        public static final int cursus_notification_bar_order_count_singular = R.string.cursus_notification_bar_order_count_singular;
        /**
         * The flight search labels.
         */
        public static final int delivery_flight_search_arrival = R.string.delivery_flight_search_arrival;
        public static final int delivery_select_airline = R.string.delivery_select_airline;
        /**
         * Failure messages for cancelling and confirming an order.
         */
        public static final int failed_to_cancel_order = R.string.failed_to_cancel_order;
        public static final int failed_to_confirm_order = R.string.failed_to_confirm_order;
        public static final int flight_not_found_error = R.string.flight_not_found_error;
        /**
         * The EULA text of guest checkout.
         */
        public static final int guest_checkout_EULA = R.string.guest_checkout_EULA;
        public static final int guest_credit_card_info_reenter = R.string.guest_credit_card_info_reenter;
        /**
         * The notification channel id is a string resource like the others.
         */
        public static final int notification_channel_id = R.string.notification_channel_id;
        public static final int order_cannot_be_processed = R.string.order_cannot_be_processed;
        /**
         * Confirmation texts for emailed orders, including the expense version.
         */
        public static final int order_confirmation_emailed = R.string.order_confirmation_emailed;
        public static final int order_confirmation_expensify_emailed = R.string.order_confirmation_expensify_emailed;
        /**
         * Same R entry as string.order_estimated_delivery_time.
         */
        public static final int order_estimated_delivery_time = R.string.order_estimated_delivery_time;
        public static final int order_estimated_time = R.string.order_estimated_time;
        /**
         * The order history labels.
         */
        public static final int order_history_buy_again = R.string.order_history_buy_again;
        public static final int order_history_contact_grab = R.string.order_history_contact_grab;
        public static final int order_history_shop_store = R.string.order_history_shop_store;
        /**
         * Order history snackbar strings; the _format entries are format strings.
         */
        public static final int orderhistory_snackbar_order_ready_by_format = R.string.orderhistory_snackbar_order_ready_by_format;
        public static final int orderhistory_snackbar_order_will_be = R.string.orderhistory_snackbar_order_will_be;
        public static final int orderhistory_snackbar_pending_header_pickup_after_select = R.string.orderhistory_snackbar_pending_header_pickup_after_select;
        public static final int orderhistory_snackbar_pending_header_store_at_gate_format = R.string.orderhistory_snackbar_pending_header_store_at_gate_format;
        /**
         * The variant of the store-at-gate format with a disclaimer.
         */
        public static final int orderhistory_snackbar_pending_header_store_at_gate_format_w_disclaimer = R.string.orderhistory_snackbar_pending_header_store_at_gate_format_w_disclaimer;
        public static final int orderhistory_snackbar_pickup_order_at = R.string.orderhistory_snackbar_pickup_order_at;
        public static final int orderhistory_snackbar_should_receive_a_notification = R.string.orderhistory_snackbar_should_receive_a_notification;
        /**
         * Prompt and rating title strings.
         */
        public static final int place_order = R.string.place_order;
        public static final int prompt_want_to_see = R.string.prompt_want_to_see;
        public static final int rating_activity_title = R.string.rating_activity_title;
        /**
         * Removed from favorites, the counterpart of added_to_favorites.
         */
        public static final int removed_from_favorites = R.string.removed_from_favorites;
        /**
         * The strings for a closed restaurant and an unavailable item.
         */
        public static final int restaurant_is_closed = R.string.restaurant_is_closed;
        public static final int restaurant_is_closed_unavailable = R.string.restaurant_is_closed_unavailable;
        public static final int restaurant_item_unavailable_for_ordering = R.string.restaurant_item_unavailable_for_ordering;
        /**
         * Retail state strings; the _format entries take values when formatted.
         */
        public static final int retail_closed = R.string.retail_closed;
        public static final int retail_closes_at_format = R.string.retail_closes_at_format;
        public static final int retail_closing_soon = R.string.retail_closing_soon;
        public static final int retail_info = R.string.retail_info;
        public static final int retail_opening_soon = R.string.retail_opening_soon;
        public static final int retail_opens_at_format = R.string.retail_opens_at_format;
        public static final int retail_prep_time_format = R.string.retail_prep_time_format;
        /**
         * Select choice and size alerts.
         */
        public static final int retail_select_choice_alert = R.string.retail_select_choice_alert;
        public static final int retail_select_size = R.string.retail_select_size;
        public static final int retail_select_size_alert = R.string.retail_select_size_alert;
        public static final int retail_today_open_hours = R.string.retail_today_open_hours;
        /**
         * Gate and terminal selection prompts.
         */
        public static final int select_gate = R.string.select_gate;
        public static final int select_terminal = R.string.select_terminal;
        /**
         * Ready-for-delivery and ready-for-pickup balloon texts.
         */
        public static final int snackbar_balloon_ready_delivery = R.string.snackbar_balloon_ready_delivery;
        public static final int snackbar_balloon_ready_pickup = R.string.snackbar_balloon_ready_pickup;
        /**
         * The last strings: thank-you, try another item, unavailable and upsell failure.
         */
        public static final int thank_you_for_your_response = R.string.thank_you_for_your_response;
        public static final int try_another_item = R.string.try_another_item;
        public static final int unavailable = R.string.unavailable;
        public static final int upsell_failed_to_add = R.string.upsell_failed_to_add;
    }

    /**
     * A single style id.
     */
    public static final class Style {
        /**
         * A progress dialog theme; the id is passed to whatever builds the dialog.
         */
        public static final int GrabTheme_CustomProgressDialogNoDim = R.style.GrabTheme_CustomProgressDialogNoDim;
    }

    /**
     * Styleable entries for the custom font attribute.
     */
    public static final class Styleable {
        /**
         * The array is assigned, not copied, so this field and R.styleable.CustomFont refer to one
         * array; writing into one changes the other.
         */
        public static final int[] CustomFont = R.styleable.CustomFont;
        /**
         * The index of the grabFont attribute within CustomFont, used to read that attribute from
         * the TypedArray obtained with the CustomFont array.
         */
        public static final int CustomFont_grabFont = R.styleable.CustomFont_grabFont;
    }

    /**
     * More view ids under another class name; two of them repeat fields in Id.
     */
    public static final class ViewIds {
        /**
         * Button, image and text of the restaurant-closed layout held in LayoutIds.
         */
        public static final int activity_restaurant_closed_btnRestaurantClosed = R.id.activity_restaurant_closed_btnRestaurantClosed;
        public static final int activity_restaurant_closed_ivRestaurantClosed = R.id.activity_restaurant_closed_ivRestaurantClosed;
        public static final int activity_restaurant_closed_tvRestaurantInfo = R.id.activity_restaurant_closed_tvRestaurantInfo;
        /**
         * Equal to Id.app_bar.
         */
        public static final int app_bar = R.id.app_bar;
        /**
         * Equal to Id.common_bottom_navigation.
         */
        public static final int common_bottom_navigation = R.id.common_bottom_navigation;
    }

    /**
     * Lower-case color group. Each field matches one in Color2; this is a separate class from
     * Color, despite the similar name.
     */
    public static final class color {
        /**
         * Same id as Color.grab_text_light_gray and Color2.grab_text_light_gray.
         */
        public static final int grab_text_light_gray = R.color.grab_text_light_gray;
        public static final int primaryColor_green = R.color.primaryColor_green;
        /**
         * Same id as Color2.primaryColor_red.
         */
        public static final int primaryColor_red = R.color.primaryColor_red;
    }

    /**
     * Two extra-small drawables that DrawableIds does not carry.
     */
    public static final class drawable {
        /**
         * Check and X icons of the extra-small size.
         */
        public static final int icon_check_scaled_xsmall = R.drawable.icon_check_scaled_xsmall;
        public static final int icon_utility_dark_x_scaled_xsmall = R.drawable.icon_utility_dark_x_scaled_xsmall;
    }

    /**
     * View ids of the order confirmation dialog; none of them is repeated in Id.
     */
    public static final class id {
        /**
         * Back and place-order buttons of the confirmation dialog.
         */
        public static final int btnConfirmationBack = R.id.btnConfirmationBack;
        public static final int btnConfirmationPlaceOrder = R.id.btnConfirmationPlaceOrder;
        /**
         * The boxes for ordering too soon and for when to order.
         */
        public static final int dialog_order_confirmation_too_soon_box = R.id.dialog_order_confirmation_too_soon_box;
        public static final int dialog_order_confirmation_when_should_order_box = R.id.dialog_order_confirmation_when_should_order_box;
        /**
         * A layout guideline for the totals, which is also a view id.
         */
        public static final int guidelineTotals = R.id.guidelineTotals;
        /**
         * The cost breakdown view of the dialog.
         */
        public static final int order_confirmation_cost_breakdown_view = R.id.order_confirmation_cost_breakdown_view;
        /**
         * Confirmation text views: estimated header, multiple locations, store, title and when or
         * when not to order.
         */
        public static final int txtConfirmationEstimatedHeader = R.id.txtConfirmationEstimatedHeader;
        public static final int txtConfirmationMultLocations = R.id.txtConfirmationMultLocations;
        public static final int txtConfirmationStore = R.id.txtConfirmationStore;
        public static final int txtConfirmationTitle = R.id.txtConfirmationTitle;
        public static final int txtConfirmationWhenNotToOrder = R.id.txtConfirmationWhenNotToOrder;
        public static final int txtConfirmationWhenToOrder = R.id.txtConfirmationWhenToOrder;
        /**
         * The estimated ready, nearest gate, total header and VAT message text views.
         */
        public static final int txtEstimatedReady = R.id.txtEstimatedReady;
        public static final int txtNearestGate = R.id.txtNearestGate;
        public static final int txtTotalHeader = R.id.txtTotalHeader;
        public static final int txtVATMessage = R.id.txtVATMessage;
    }

    /**
     * Lower-case layout group; it is a separate class from Layout and holds different layouts.
     */
    public static final class layout {
        /**
         * The order confirmation dialog, whose views are in the id class above.
         */
        public static final int dialog_order_confirmation = R.layout.dialog_order_confirmation;
        /**
         * The medium styled text view, next to the large ones in Layout.
         */
        public static final int styled_textview_book_medium_black = R.layout.styled_textview_book_medium_black;
    }

    /**
     * Raw resource ids. Each file is opened as a stream through Resources with its id.
     */
    public static final class raw {
        /**
         * The raw airline list of flight search.
         */
        public static final int flight_search_airlines = R.raw.flight_search_airlines;
        /**
         * The initial airport terminals, delivery airports and airports as raw files.
         */
        public static final int initial_airport_terminals = R.raw.initial_airport_terminals;
        public static final int initial_delivery_airports = R.raw.initial_delivery_airports;
        public static final int initial_grab_airports = R.raw.initial_grab_airports;
    }

    /**
     * Lower-case string group for the order confirmation dialog.
     */
    public static final class string {
        /**
         * Estimated ready label and its format string.
         */
        public static final int dialog_order_confirmation_estimated_ready = R.string.dialog_order_confirmation_estimated_ready;
        public static final int dialog_order_confirmation_estimated_ready_format = R.string.dialog_order_confirmation_estimated_ready_format;
        /**
         * Near-gate format of the confirmation dialog.
         */
        public static final int dialog_order_confirmation_near_gate_format = R.string.dialog_order_confirmation_near_gate_format;
        /**
         * Same R entry as StringIds.order_estimated_delivery_time.
         */
        public static final int order_estimated_delivery_time = R.string.order_estimated_delivery_time;
    }
}
