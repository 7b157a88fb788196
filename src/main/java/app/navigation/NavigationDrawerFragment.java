/*
 * Builds and drives the side navigation menu for its host activity. onAttach wires a DrawerLayout
 * toggle from ids passed in the fragment arguments, and onCreateView inflates the row list and
 * footer buttons. refreshList rebuilds the rows from the stored user profile on resume and on
 * login changes. Row taps go through onItemClick, which launches screens or logs out. Footer
 * buttons go through onClick, where Settings first fetches and saves the customer record. A local
 * broadcast receiver and an order-provider session listener are registered on attach and removed
 * on detach, and errors go through one shared alert dialog helper.
 */
package app.navigation;

import app.store.StringUtils;
import app.store.StoreSdk;
import android.support.v4.content.LocalBroadcastManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welsanix.sky.cursus.R;
import com.welsanix.sky.cursus.aboutGrab.AboutGrabFragmentHolderActivity;
import com.welsanix.sky.cursus.login.CursusLogin;
import com.welsanix.sky.cursus.login.CursusSettingsActivity;
import com.welsanix.sky.cursus.utility.GrabFavoriteMain;
import com.welsanix.sky.cursus.utility.GrabHelpCenter;
import com.welsanix.sky.cursus.utility.GrabInviteShareActivity;
import com.welsanix.sky.grabsdk.AirportSelectorActivity;
import com.welsanix.sky.grabsdk.CursusHomeActivity;
import com.welsanix.sky.grabsdk.OrdersHistoryActivity;
import com.welsanix.sky.grabsdk.StyledTextView;
import com.welsanix.sky.grabsdk.paymentMethods.CursusPaymentMain;

import app.store.Callback;
import app.store.CursusAccountRequests;
import app.store.EditPromptDialog;
import app.store.GrabPrefs;
import app.store.Result;
import app.store.SocialSessionProvider;
import app.store.WebServiceRequest;
import app.booking.BookingDetails;
import app.security.UserSession;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NavigationDrawerFragment extends Fragment implements NavDrawerAdapter.OnItemClickListener, View.OnClickListener,
        SocialSessionProvider.SessionListener {

    /**
     * Private preferences file used by readPreference and writePreference; every value in it is
     * stored as a string.
     */
    public static final String PREFERENCE_FILE = "cursus_preference_file";
    public static final String LEARNED_DRAWER_KEY = "user_learned_drawer";
    /**
     * Argument keys onAttach reads to find the drawer container, the toolbar and the DrawerLayout
     * in the host activity's layout; all three must be present in the arguments.
     */
    public static final String CONTAINER_ID_KEY = "container_id";
    public static final String TOOLBAR_ID_KEY = "toolbar_id";
    public static final String DRAWER_ID_KEY = "drawer_id";

    public StyledTextView aboutButton;
    public StyledTextView loginButton;
    public StyledTextView settingsButton;
    public ActionBarDrawerToggle drawerToggle;
    /**
     * Whether the drawer has been opened at least once; loaded from preferences in onCreate and
     * persisted the first time the drawer opens.
     */
    public boolean learnedDrawer;
    public NavDrawerAdapter adapter;
    public View drawerContainer;
    public DrawerLayout drawerLayout;
    public RecyclerView recyclerView;
    public boolean restored;
    public BroadcastReceiver menuReceiver;
    /**
     * Counts avatar taps while signed out; ten taps open the promo dialog. Closing the drawer or
     * rebuilding the list resets it to zero.
     */
    public int tapCount = 0;
    /**
     * Rows currently shown; the adapter is given this same list, so the position passed to
     * onItemClick indexes it directly, with the header row at position 0.
     */
    public List<NavigationItem> navItems;

    // Menu item titles
    public String menuTitles[];

    public NavigationDrawerFragment() {
    }

    private boolean isLearnedDrawer() {
        return learnedDrawer;
    }

    private ActionBarDrawerToggle getDrawerToggle() {
        return drawerToggle;
    }

    private void closeDrawer() {
        // 3 is Gravity.LEFT
        if (drawerLayout.isDrawerOpen(3)) {
            drawerLayout.closeDrawer(3);
        }
    }

    private NavDrawerAdapter getAdapter() {
        return adapter;
    }

    /**
     * Tap ten brings tapCount to 10, resets it and shows the dialog; an eleventh tap starts a
     * fresh count at 1.
     */
    private void onAvatarTapped() {
        tapCount++;
        if (tapCount >= 10) {
            tapCount = 0;
            showPromoDialog();
        }
    }

    private void registerMenuReceiver() {
        // Drops any earlier receiver first so that a repeated attach never leaves two receivers
        // updating the badges.
        unregisterMenuReceiver();
        menuReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The broadcast carries row titles, and each is mapped through the same title
                // table used to build the menu, so an unknown title becomes SIGNED_IN_ROW.
                String[] titles = intent.getStringArrayExtra("types");
                HashSet<NavigationItemType> set = new HashSet<>();
                for (String title : titles) {
                    set.add(typeForTitle(title));
                }
                // Replaces the badge set wholesale rather than adding to it, then redraws every
                // row.
                getAdapter().badgeTypes = set;
                getAdapter().notifyDataSetChanged();
            }
        };
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(menuReceiver,
                new IntentFilter("menu-show-notification-event"));
    }

    private void setLearnedDrawer(boolean learnedDrawer) {
        this.learnedDrawer = learnedDrawer;
    }

    /**
     * Does nothing when no receiver is registered, and clears the field so a second call is a
     * no-op.
     */
    private void unregisterMenuReceiver() {
        if (menuReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(menuReceiver);
            menuReceiver = null;
        }
    }

    /**
     * Needs the views from onCreateView, since buildMenuItems toggles the footer buttons. A fresh
     * adapter replaces the old one, so badge types set by the receiver on the old adapter are not
     * carried over.
     */
    public void refreshList() {
        tapCount = 0;
        navItems = buildMenuItems();
        adapter = new NavDrawerAdapter(getActivity(), navItems);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    /**
     * Sets up the navigation drawer interactions.
     *
     * @param containerId The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     * @param toolbar The Toolbar of the activity.
     */
    private void setupDrawer(int containerId, DrawerLayout drawerLayout, final Toolbar toolbar) {
        drawerContainer = getActivity().findViewById(containerId);
        this.drawerLayout = drawerLayout;
        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.drawer_open,
                R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Stores the flag as the string "true" through concatenation; onCreate parses it
                // back with Boolean.valueOf.
                if (!isLearnedDrawer()) {
                    setLearnedDrawer(true);
                    writePreference(getActivity(), LEARNED_DRAWER_KEY, "" + isLearnedDrawer());
                }
                // Rebuilds the activity's options menu so it can reflect the drawer's new state.
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getActivity().invalidateOptionsMenu();
                // Closing the drawer abandons any partial avatar tap sequence.
                tapCount = 0;
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // Fades the toolbar as the drawer opens: an offset of 0.3 gives alpha 0.7. Past
                // 0.6 the alpha is left at its last value, so it stays near 0.4 until the drawer
                // slides back.
                if (slideOffset < 0.6) {
                    toolbar.setAlpha(1 - slideOffset);
                }
            }
        };
        this.drawerLayout.setDrawerListener(drawerToggle);
        // syncState is posted so it runs after the DrawerLayout has laid out and restored its open
        // state, keeping the toggle icon in step with the drawer.
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                getDrawerToggle().syncState();
            }
        });
    }

    /**
     * Text input dialog whose Cancel and Apply labels are upper-cased; Cancel only dismisses.
     */
    private void showPromoDialog() {
        final EditPromptDialog dialog = new EditPromptDialog(getContext(), getContext().getString(R.string.promo_code),
                "", getContext().getString(R.string.progress_dialog_cancel).toUpperCase(),
                getContext().getString(R.string.apply).toUpperCase(), getContext().getString(R.string.promo_code));
        dialog.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message;
                // Only this exact phrase, trimmed and ignoring case, has an effect: it switches
                // the web service environment and shows the returned name. Any other input just
                // closes the dialog.
                if (dialog.getInput().trim().equalsIgnoreCase("IWantToSwitchProdStaging")) {
                    message = WebServiceRequest.switchEnvironment();
                    showAlert("Switched to " + message);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        final Activity activity = getActivity();
        Bundle args = getArguments();
        // getArguments must hold all three id keys. The views are looked up in the activity, so
        // the activity's layout with the drawer and toolbar must already be set when the fragment
        // attaches.
        setupDrawer(args.getInt(CONTAINER_ID_KEY),
                (DrawerLayout) activity.findViewById(args.getInt(DRAWER_ID_KEY)),
                (Toolbar) activity.findViewById(args.getInt(TOOLBAR_ID_KEY)));
        // Paired with onDetach, which unregisters the receiver and removes this session listener.
        registerMenuReceiver();
        StoreSdk.getOrderProvider().addListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_with_grab:
                Intent cursusLoginIntent = new Intent(getActivity(), CursusLogin.class);
                Bundle b = new Bundle();
                b.putBoolean("bSkipToPayment", false);
                cursusLoginIntent.putExtras(b);
                this.startActivity(cursusLoginIntent);
                closeDrawer();
                break;
            case R.id.Settings:
                final Context context = getContext();
                // Settings first fetches the customer record for the stored email. The settings
                // screen opens only after the callback succeeds, and the drawer stays open on any
                // failure.
                new CursusAccountRequests().getCustomer(getActivity(), UserSession.getEmail(getContext()), true, new Callback<Result<JSONObject>>() {
                    @Override
                    public void accept(Result<JSONObject> data) {
                        try {

                            if (data.exception == null) {

                                JSONObject customerData = data.data;

                                // The server reports errors in the "exception" field, and a value
                                // longer than one character is shown as the alert text. A missing
                                // field throws and lands in the generic message below.
                                if (customerData.getString("exception").length() > 1) {
                                    showAlert(customerData.getString("exception"));
                                } else {
                                    boolean showNotification = false, enableSMS = false;
                                    String pushKey = GrabPrefs.getString(GrabPrefs.getDefaultPreferences(), GrabPrefs.pushTokenKey);
                                    JSONArray jsonArray = customerData.getJSONArray("messagePreference");

                                    // Any SMS entry turns SMS on. A NOTIFICATION entry counts only
                                    // if its delivery key matches this device's push token. The
                                    // loop stops early once both flags are true.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        String type = jsonArray.getJSONObject(i).getString("messageType");
                                        if (type.equalsIgnoreCase("SMS")) {
                                            enableSMS = true;
                                        } else if (type.equalsIgnoreCase("NOTIFICATION")) {
                                            String key = jsonArray.getJSONObject(i).getString("messageDelivery");
                                            // Strips the platform prefix: "Android:AbC1" becomes
                                            // "abc1", which then matches a stored token "ABC1"
                                            // because the comparison ignores case.
                                            if (key.toLowerCase().contains("android:"))
                                                key = key.toLowerCase().replace("android:", "");
                                            if (key.equalsIgnoreCase(pushKey))
                                                showNotification = true;
                                        }

                                        if (showNotification && enableSMS) {
                                            break;
                                        }
                                    }

                                    // Caches the fetched profile together with the two derived
                                    // flags before the settings screen opens. isAirEmployee uses
                                    // optBoolean, so a missing key saves false, while any other
                                    // missing field throws.
                                    UserSession.saveUser(context,
                                            customerData.getString("firstName"),
                                            customerData.getString("lastName"),
                                            customerData.getString("email"),
                                            customerData.getString("facebookUserID"),
                                            customerData.getString("customerImage"),
                                            customerData.getString("mobilePhone"),
                                            customerData.getString("phoneCountry"),
                                            customerData.getString("friendShareCode"),
                                            showNotification,
                                            enableSMS,
                                            customerData.optBoolean("isAirEmployee"));

                                    Intent cursusSettingsIntent = new Intent(getActivity(), CursusSettingsActivity.class);
                                    NavigationDrawerFragment.this.startActivity(cursusSettingsIntent);
                                    closeDrawer();
                                }
                            } else {
                                showAlert(data.exception.getMessage());
                            }
                        } catch (Exception e) {
                            // Any JSON or null error inside the callback ends here with a generic
                            // message.
                            showAlert("Oops! We couldn't load your Settings. Please try again later.");
                        }
                    }
                });

                break;
            case R.id.about_grab:
                Intent i = new Intent(getActivity(), AboutGrabFragmentHolderActivity.class);
                startActivity(i);
                closeDrawer();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // read in the flag indicating whether or not the user has demonstrated awareness of the drawer
        learnedDrawer = Boolean.valueOf(readPreference(getActivity(), LEARNED_DRAWER_KEY, "false"));
        if (savedInstanceState != null) {
            // Records only that the fragment is being recreated from saved state.
            restored = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_navigaton_drawer, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.nav_draw);
        aboutButton = (StyledTextView) rootView.findViewById(R.id.about_grab);
        aboutButton.setOnClickListener(this);
        settingsButton = (StyledTextView) rootView.findViewById(R.id.Settings);
        settingsButton.setOnClickListener(this);
        loginButton = (StyledTextView) rootView.findViewById(R.id.login_with_grab);
        loginButton.setOnClickListener(this);
        // Builds the rows once the footer buttons exist, since buildMenuItems sets their
        // visibility.
        refreshList();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        unregisterMenuReceiver();
        StoreSdk.getOrderProvider().removeListener(this);
    }

    @Override
    public void onItemClick(View view, int position) {
        try {
            Intent cursusIntent;
            // Dispatch is on the row's type, not on its title or position.
            switch (navItems.get(position).type) {
                case SIGNED_IN_CHOOSE_AIRPORT:
                    cursusIntent = new Intent(getActivity(), AirportSelectorActivity.class);
                    cursusIntent.putExtra(AirportSelectorActivity.cursusOnlyAirportsKey, true);
                    // Started from the activity rather than the fragment, so request codes 1 and 2
                    // come back to the host activity's onActivityResult.
                    getActivity().startActivityForResult(cursusIntent, 1);
                    closeDrawer();
                    break;
                case SIGNED_IN_FAVORITES:
                    cursusIntent = new Intent(getActivity(), GrabFavoriteMain.class);
                    getActivity().startActivityForResult(cursusIntent, 2);
                    closeDrawer();
                    break;
                case SIGNED_IN_HEADER:
                    // In the header, only the avatar view counts taps, and only while signed out;
                    // a tap anywhere else in the header logs out.
                    if (view.getId() == R.id.user_picture) {
                        if (!UserSession.isSignedIn(getContext())) {
                            onAvatarTapped();
                        }
                    } else {
                        StoreSdk.getOrderProvider().logOut(getActivity());
                        // Exact class match, so a subclass of the home activity would not have its
                        // orders reloaded.
                        if (getActivity().getClass() == CursusHomeActivity.class)
                            ((CursusHomeActivity) getActivity()).reloadOrders();
                        // Rebuilds the rows at once so the signed-out menu shows immediately.
                        refreshList();
                        closeDrawer();
                    }
                    break;
                case SIGNED_IN_INVITE_SHARE:
                    cursusIntent = new Intent(getActivity(), GrabInviteShareActivity.class);
                    getActivity().startActivity(cursusIntent);
                    closeDrawer();
                    break;
                case SIGNED_IN_PAYMENT_METHODS:
                    cursusIntent = new Intent(getActivity(), CursusPaymentMain.class);
                    getActivity().startActivity(cursusIntent);
                    closeDrawer();
                    break;
                case SIGNED_IN_ORDER_HISTORY:
                    cursusIntent = new Intent(getActivity(), OrdersHistoryActivity.class);
                    getActivity().startActivity(cursusIntent);
                    closeDrawer();
                    break;
                case SIGNED_IN_HELP:
                    Intent intent = new Intent(getActivity(), GrabHelpCenter.class);
                    getActivity().startActivity(intent);
                    closeDrawer();
                    break;
            }
        } catch (Exception e) {
            e.toString();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding here picks up profile changes made on other screens while this fragment was
        // paused.
        refreshList();
    }

    /**
     * The profile decides the menu. An expanded profile gets the header plus six signed-in rows
     * and shows Settings and About while hiding login. Otherwise only the header and SELECT
     * AIRPORT appear, with login and About shown and Settings hidden. The header row has an empty
     * title.
     */
    public List<NavigationItem> buildMenuItems() {
        BookingDetails user = UserSession.getUserProfile(getActivity());
        getActivity().getResources();
        List<NavigationItem> items = new ArrayList<>();

        if (user.isExpanded()) {
            settingsButton.setVisibility(View.VISIBLE);
            aboutButton.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.GONE);
            menuTitles = new String[]{"SELECT AIRPORT", "ORDERS", "FAVORITES", "PAYMENT METHODS", "INVITE / SHARE", "HELP"};
            items.add(new NavigationItem("", NavigationItemType.SIGNED_IN_HEADER));
            for (int i = 0; i < menuTitles.length; i++) {
                // Each title is mapped through resolveItemType, so renaming an entry here requires
                // renaming the matching case there.
                NavigationItemType navigationItem = resolveItemType(menuTitles[i]);
                items.add(new NavigationItem(menuTitles[i], navigationItem));
            }
        } else {

            //For Setting and about Button
            menuTitles = new String[]{"SELECT AIRPORT"};
            items.add(new NavigationItem("", NavigationItemType.SIGNED_IN_HEADER));
            for (int i = 0; i < menuTitles.length; i++) {
                NavigationItemType navigationItem;
                // The single title maps to SIGNED_IN_CHOOSE_AIRPORT; any other title would fall to
                // SIGNED_OUT_ROW.
                switch (menuTitles[i]) {
                    case "SELECT AIRPORT":
                        navigationItem = NavigationItemType.SIGNED_IN_CHOOSE_AIRPORT;
                        break;
                    default:
                        navigationItem = NavigationItemType.SIGNED_OUT_ROW;
                        break;
                }
                items.add(new NavigationItem(menuTitles[i], navigationItem));
                // Set inside the loop, so with an empty title array these visibilities would not
                // change.
                settingsButton.setVisibility(View.GONE);
                aboutButton.setVisibility(View.VISIBLE);
                loginButton.setVisibility(View.VISIBLE);
            }
        }
        return items;
    }

    /**
     * Read in a value from SharedPreferences.
     */
    public static String readPreference(Context context, String key, String defaultValue) {
        // Mode 0 is private mode; a missing key returns defaultValue.
        return context.getSharedPreferences(PREFERENCE_FILE, 0).getString(key, defaultValue);
    }

    /**
     * Write a new value to SharedPreferences.
     */
    public static void writePreference(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_FILE, 0).edit();
        editor.putString(key, value);
        // apply writes to disk asynchronously, but a read soon after in this process still sees
        // the new in-memory value.
        editor.apply();
    }

    @Override
    public void onLoginStateChanged(boolean signedIn) {
        refreshList();
    }

    /**
     * Plain alert that leaves the drawer open.
     */
    public void showAlert(String msg) {
        showAlert(msg, false);
    }


    public void showAlert(String msg, boolean bShouldCloseDrawerOnOkay) {
        showAlertWithHeader(msg, "", bShouldCloseDrawerOnOkay);
    }

    /**
     * An empty or null header falls back to the brand name. The OKAY button dismisses the dialog
     * and optionally closes the drawer.
     */
    public void showAlertWithHeader(String message, String header, final boolean bShouldCloseDrawerOnOkay) {

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View layout = inflater.inflate(R.layout.post_webservice_alert_prompt, null);

        final StyledTextView okayConfirmation = (StyledTextView) layout.findViewById(R.id.okayConfirmation);
        final TextView messageHeader = (StyledTextView) layout.findViewById(R.id.alertHeader);
        final TextView alertText = (StyledTextView) layout.findViewById(R.id.alertText);

        okayConfirmation.setText("OKAY");

        messageHeader.setText(
                (header != null) && (header.length() > 0)
                        ? header
                        : StoreSdk.getBrandName()
        );

        alertText.setText(message);

        // Only a non-zero highlight colour is applied to the button; otherwise it keeps its layout
        // colour.
        if (StoreSdk.getGrabStyles().getGrabHighlightedTextColor() != 0)
            StringUtils.applyHighlightedTextColor(okayConfirmation);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setView(layout);
        // Cancelable, so back or an outside tap dismisses without running the OKAY handler, and
        // the drawer stays open even when closing was requested.
        builder.setCancelable(true);

        final AlertDialog dialog = builder.create();

        okayConfirmation.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();

                        if (bShouldCloseDrawerOnOkay) {
                            closeDrawer();
                        }
                    }
                }
        );

        dialog.show();
    }

    /**
     * Titles must match exactly, including case and spacing; an unmatched title yields the generic
     * SIGNED_IN_ROW.
     */
    private NavigationItemType resolveItemType(String title) {
        switch (title) {
            case "ORDERS":
                return NavigationItemType.SIGNED_IN_ORDER_HISTORY;
            case "FAVORITES":
                return NavigationItemType.SIGNED_IN_FAVORITES;
            case "PAYMENT METHODS":
                return NavigationItemType.SIGNED_IN_PAYMENT_METHODS;
            case "INVITE / SHARE":
                return NavigationItemType.SIGNED_IN_INVITE_SHARE;
            case "HELP":
                return NavigationItemType.SIGNED_IN_HELP;
            case "SELECT AIRPORT":
                return NavigationItemType.SIGNED_IN_CHOOSE_AIRPORT;
            default:
                return NavigationItemType.SIGNED_IN_ROW;
        }
    }

    private NavigationItemType typeForTitle(String title) {
        // Shares resolveItemType with menu building, so badge titles and row titles map to the
        // same types.
        return resolveItemType(title);
    }
}
