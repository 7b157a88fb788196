/*
 * Maps a tenant name to a fixed set of tenants, each carrying a GrabStyles color palette that is
 * built once when the enum is initialized. fromName matches names case-insensitively and throws
 * for unknown names. Each palette builder creates a fresh GrabStyles and sets colors on it; GRAB
 * uses a default GrabStyles with no colors set here. Callers reach a palette through getStyles or
 * the public field, so a change made to it is seen by every later reader of that tenant.
 */
package app.tenant;

import app.store.StringUtils;
import android.graphics.Color;

import com.welsanix.sky.grabsdk.GrabStyles;

public class TenantLookup {

    /**
     * Scans the constants one by one, so "delta", "Delta" and "DELTA" all return DELTA. A null
     * name matches nothing, because equalsIgnoreCase returns false for null, and so reaches the
     * exception.
     */
    public static Tenant fromName(String name){
        for (Tenant tenant: Tenant.values()) {
            if (tenant.name().equalsIgnoreCase(name)){
                return tenant;
            }
        }

        // An unknown name throws instead of falling back to a default tenant; the message names
        // the build gradle file as the place to correct it.
        throw new IllegalArgumentException(StringUtils.concat("Tenant ", name, " does not exist, please correct it in build gradle file"));
    }

    /**
     * Declaration order sets the order of values(), which is the order fromName tries the names.
     */
    public enum Tenant {

        /**
         * Each constant's styles argument is evaluated once, during enum initialization, so every
         * lookup of a tenant shares that single GrabStyles instance.
         */
        GRAB(new GrabStyles()),
        AMERICAN(createBlueStyles()),
        DELTA(createNavyStyles()),
        VIRGIN(createPurpleStyles());

        /**
         * The field is public and assignable, and getStyles returns this same field, so both ways
         * of access see whatever object it currently holds.
         */
        public GrabStyles styles;

        Tenant(GrabStyles styles) {
            this.styles = styles;
        }

        public GrabStyles getStyles() {
            return styles;
        }

        /**
         * Builds a palette around scarletPlum for the navigation bar, the continue button and the
         * highlighted category button, and royalPurple for text, the info background, selections
         * and borders. Every setter writes into the new instance before it is returned.
         */
        public static GrabStyles createPurpleStyles() {

            int scarletPlum = Color.rgb(235, 20, 58);
            int royalPurple = Color.rgb(79, 20, 91);

            int darkGray = Color.rgb(167, 166, 172);

            GrabStyles styles = new GrabStyles();
            styles.setActivityViewBackgroundColor(Color.WHITE);
            styles.setActivityViewTextColor(royalPurple);

            styles.setNavigationControllerBackgroundColor(scarletPlum);
            styles.setNavigationControllerTextColor(Color.WHITE);
            styles.setMenuFeaturedItemBackgroundColor(Color.LTGRAY);
            styles.setGrabContinueButtonTextColor(Color.WHITE);
            styles.setGrabContinueButtonBackgroundColor(scarletPlum);
            styles.setGrabWebServiceModalActivityViewBackgroundColor(Color.rgb(30, 30, 30));
            styles.setGrabWebServiceModalActivityTextBackgroundColor(Color.WHITE);
            styles.setGrabHighlightedTextColor(royalPurple);

            styles.setStoreMenuInfoBackgroundColor(royalPurple);

            styles.setStoreMenuCategoryButtonBackgroundColor(scarletPlum);
            styles.setStoreMenuCategoryButtonBackgroundColorNonHighlighted(royalPurple);
            styles.setStoreMenuCategoryButtonTextColor(Color.WHITE);
            styles.setStoreMenuCategoryButtonTextColorNonHighlighted(Color.WHITE);

            styles.setMenuOptionSelectionColor(royalPurple);

            styles.setCartButtonBackgroundColor(Color.WHITE);
            styles.setCartButtonDotColor(Color.WHITE);

            styles.setSnackbarOrderPlacedBackgroundColor(Color.WHITE);
            styles.setSnackbarOrderPlacedBorderColor(royalPurple);

            styles.setSnackbarOrderReadyBackgroundColor(darkGray);
            styles.setSnackbarOrderReadyBorderColor(royalPurple);

            styles.setSnackbarOrderCompleteBackgroundColor(Color.GRAY);
            styles.setSnackbarOrderCompleteBorderColor(Color.WHITE);

            styles.setHomeTopFilterButtonBorderColor(royalPurple);
            styles.setHomeTopFilterButtonBackgroundColor(Color.WHITE);
            styles.setBottomNavigationButtonColor(Color.rgb(30, 30, 30));
            styles.setBottomNavigationTextColor(Color.WHITE);
            styles.setFabIconColor(royalPurple);
            styles.setGrabIndicatorDotColor(royalPurple);

            styles.setOrderSummaryTabLeftColor(Color.rgb(8, 122, 181));
            styles.setOrderSummaryTabRightColor(Color.rgb(92, 86, 116));

            // Declared partway down and used only for the hold order button border just below.
            int azureCraiola = Color.rgb(0, 34, 68);

            styles.setHoldOrderButtonBorderColor(azureCraiola);
            styles.setHoldOrderButtonBackgroundColor(Color.WHITE);
            return styles;
        }

        /**
         * Builds a palette around navyBlue for activity text and accentRed for the continue
         * button, selection and the highlighted category button. The navigation bar and bottom
         * navigation share one darker color, and the placed, ready and complete snackbars get
         * different light backgrounds with gray borders.
         */
        public static GrabStyles createNavyStyles() {

            int navyBlue = Color.rgb(10, 35, 100);
            int accentRed = Color.rgb(182, 30, 3);

            GrabStyles styles = new GrabStyles();
            styles.setFabIconColor(Color.rgb(30, 124, 196));
            styles.setActivityViewBackgroundColor(Color.WHITE);
            styles.setActivityViewTextColor(navyBlue);
            styles.setCartButtonBackgroundColor(Color.WHITE);

            styles.setFoodRetailServicesButtonBackgroundColor(Color.rgb(34, 101, 156));
            styles.setFoodRetailServicesButtonTextColor(Color.WHITE);

            styles.setGrabContinueButtonBackgroundColor(accentRed);
            styles.setGrabContinueButtonTextColor(Color.WHITE);

            styles.setGrabHighlightedTextColor(Color.rgb(0, 34, 68));
            styles.setGrabWebServiceModalActivityViewBackgroundColor(Color.rgb(0, 70, 127));
            styles.setGrabWebServiceModalActivityTextBackgroundColor(Color.WHITE);

            styles.setMenuFeaturedItemBackgroundColor(Color.LTGRAY);
            styles.setMenuOptionSelectionColor(accentRed);

            styles.setNavigationControllerBackgroundColor(Color.rgb(10, 20, 38));
            styles.setNavigationControllerTextColor(Color.WHITE);

            styles.setOrderSummaryTabLeftColor(Color.rgb(8, 122, 181));
            styles.setOrderSummaryTabRightColor(Color.rgb(92, 86, 116));

            styles.setStoreMenuCategoryButtonBackgroundColor(accentRed);
            styles.setStoreMenuCategoryButtonBackgroundColorNonHighlighted(Color.GRAY);
            styles.setStoreMenuInfoBackgroundColor(Color.rgb(56, 85, 123));
            styles.setStoreMenuCategoryButtonTextColor(Color.WHITE);
            styles.setStoreMenuCategoryButtonTextColorNonHighlighted(Color.BLACK);

            styles.setHoldOrderButtonBorderColor(Color.rgb(0, 34, 68));
            styles.setHoldOrderButtonBackgroundColor(Color.WHITE);

            styles.setHomeTopFilterButtonBorderColor(Color.rgb(20, 44, 107));
            styles.setHomeTopFilterButtonBackgroundColor(Color.WHITE);

            styles.setSnackbarOrderPlacedBackgroundColor(Color.rgb(211, 211, 211));
            styles.setSnackbarOrderPlacedBorderColor(Color.GRAY);

            styles.setSnackbarOrderReadyBackgroundColor(Color.rgb(176, 224, 230));
            styles.setSnackbarOrderReadyBorderColor(Color.GRAY);

            styles.setSnackbarOrderCompleteBackgroundColor(Color.rgb(238, 232, 170));
            styles.setSnackbarOrderCompleteBorderColor(Color.GRAY);


            styles.setStoreMenuCategoryButtonTextColorNonHighlighted(Color.BLACK);
            styles.setStoreMenuCategoryButtonTextColor(Color.WHITE);
            styles.setBottomNavigationButtonColor(Color.rgb(10, 20, 38));
            styles.setBottomNavigationTextColor(Color.WHITE);

            styles.setGrabIndicatorDotColor(Color.GRAY);
            // Only this palette and the gold one set the store menu info text color; the others
            // leave it at whatever value GrabStyles starts with.
            styles.setStoreMenuInfoTextColor(Color.YELLOW);

            // The filter tab underline and checkout check mark colors are likewise set only here
            // and in the gold palette.
            styles.setFilterTabUnderlineColor(Color.RED);

            styles.setGrabCheckoutCheckMarkColor(Color.GRAY);
            return styles;
        }

        /**
         * Builds a palette that uses goldBrown for most accents, with navColor for the navigation
         * bar and the highlighted category button. It is the only builder that sets the snackbar
         * top text and icon colors and the canceled-snackbar colors.
         */
        public static GrabStyles createGoldStyles() {

            int goldBrown = Color.rgb(98, 86, 42);
            int navColor = Color.rgb(74, 66, 33);
            int lightBG = Color.rgb(199,199,199);
            GrabStyles styles = new GrabStyles();
            styles.setFabIconColor(goldBrown);
            styles.setActivityViewBackgroundColor(goldBrown);
            styles.setActivityViewTextColor(Color.WHITE);
            styles.setCartButtonBackgroundColor(goldBrown);
            styles.setGrabContinueButtonBackgroundColor(goldBrown);

            styles.setGrabContinueButtonTextColor(Color.WHITE);

            styles.setGrabHighlightedTextColor(goldBrown);

            styles.setGrabWebServiceModalActivityViewBackgroundColor(goldBrown);
            styles.setGrabWebServiceModalActivityTextBackgroundColor(Color.WHITE);

            styles.setMenuFeaturedItemBackgroundColor(Color.LTGRAY);
            styles.setMenuOptionSelectionColor(goldBrown);

            styles.setNavigationControllerBackgroundColor(navColor);
            styles.setNavigationControllerTextColor(Color.WHITE);


            styles.setStoreMenuCategoryButtonBackgroundColor(navColor);
            styles.setStoreMenuCategoryButtonBackgroundColorNonHighlighted(goldBrown);
            styles.setStoreMenuInfoBackgroundColor(goldBrown);
            styles.setStoreMenuCategoryButtonTextColor(Color.WHITE);
            styles.setStoreMenuCategoryButtonTextColorNonHighlighted(Color.WHITE);

            styles.setHomeTopFilterButtonBorderColor(goldBrown);
            styles.setHomeTopFilterButtonBackgroundColor(Color.WHITE);

            // All four snackbar states share a goldBrown background, a white border and white
            // text, so this palette does not tell the states apart by color.
            styles.setSnackbarOrderPlacedBackgroundColor(goldBrown);
            styles.setSnackbarOrderPlacedBorderColor(Color.WHITE);
            styles.setSnackbarOrderPlacedTopTextAndIconColor(Color.WHITE);

            styles.setSnackbarOrderReadyBackgroundColor(goldBrown);
            styles.setSnackbarOrderReadyBorderColor(Color.WHITE);
            styles.setSnackbarOrderReadyTopTextAndIconColor(Color.WHITE);

            styles.setSnackbarOrderCompleteBackgroundColor(goldBrown);
            styles.setSnackbarOrderCompleteBorderColor(Color.WHITE);
            styles.setSnackbarOrderCompleteTopTextAndIconColor(Color.WHITE);

            styles.setSnackbarOrderCanceledBackgroundColor(goldBrown);
            styles.setSnackbarOrderCanceledBorderColor(Color.WHITE);
            styles.setSnackbarOrderCanceledTopTextAndIconColor(Color.WHITE);

            styles.setBottomNavigationButtonColor(goldBrown);
            styles.setBottomNavigationTextColor(Color.WHITE);

            styles.setGrabIndicatorDotColor(goldBrown);

            styles.setStoreMenuInfoTextColor(Color.WHITE);

            styles.setFilterTabUnderlineColor(goldBrown);

            styles.setGrabCheckoutCheckMarkColor(goldBrown);

            return styles;
        }

        /**
         * Builds a palette on primaryBlue for most backgrounds and subMenuBlue for the modal
         * activity view. It sets no snackbar colors and no activity view text color, leaving those
         * at the values GrabStyles starts with.
         */
        public static GrabStyles createBlueStyles() {

            int primaryBlue = Color.rgb(30, 124, 196);
            int subMenuBlue = Color.rgb(0,70, 127);
            int menuPurple = Color.rgb(92,86,116);
            GrabStyles styles = new GrabStyles();
            styles.setFabIconColor(primaryBlue);
            styles.setActivityViewBackgroundColor(primaryBlue);

            styles.setCartButtonBackgroundColor(Color.WHITE);
            // The food, retail and services button is white with primaryBlue text, the reverse of
            // the continue button set just below.
            styles.setFoodRetailServicesButtonBackgroundColor(Color.WHITE);
            styles.setFoodRetailServicesButtonTextColor(primaryBlue);
            styles.setGrabContinueButtonBackgroundColor(primaryBlue);
            styles.setGrabContinueButtonTextColor(Color.WHITE);

            styles.setGrabHighlightedTextColor(menuPurple);

            styles.setGrabHighlightedTextColor(Color.RED);

            styles.setGrabWebServiceModalActivityViewBackgroundColor(subMenuBlue);
            styles.setGrabWebServiceModalActivityTextBackgroundColor(Color.WHITE);

            styles.setMenuFeaturedItemBackgroundColor(Color.LTGRAY);
            styles.setMenuOptionSelectionColor(Color.RED);

            styles.setNavigationControllerBackgroundColor(primaryBlue);
            styles.setNavigationControllerTextColor(Color.WHITE);

            // The purple, navy and blue palettes all use this same pair of order summary tab
            // colors.
            styles.setOrderSummaryTabLeftColor(Color.rgb(8, 122, 181));
            styles.setOrderSummaryTabRightColor(Color.rgb(92, 86, 116));

            styles.setStoreMenuCategoryButtonBackgroundColor(primaryBlue);
            styles.setStoreMenuCategoryButtonBackgroundColorNonHighlighted(Color.GRAY);
            styles.setStoreMenuInfoBackgroundColor(primaryBlue);
            styles.setStoreMenuCategoryButtonTextColor(Color.rgb(0,0,196));
            styles.setStoreMenuCategoryButtonTextColorNonHighlighted(Color.rgb(0,196,0));

            styles.setHoldOrderButtonBorderColor(Color.RED);
            styles.setHoldOrderButtonBackgroundColor(Color.WHITE);

            styles.setHomeTopFilterButtonBorderColor(primaryBlue);
            styles.setHomeTopFilterButtonBackgroundColor(Color.WHITE);

            styles.setBottomNavigationButtonColor(primaryBlue);
            styles.setBottomNavigationTextColor(Color.WHITE);

            return styles;
        }
    }
}
