/*
 * Backs the navigation drawer list: each NavigationItem's type maps to a numeric view code, and
 * that code picks a header or row layout and decides which child views and click targets the
 * holder wires. Binding fills the signed-in header from the stored user profile and fetches a
 * profile picture through the Facebook Graph API in the background. It fills utility rows with a
 * title and a fixed icon. The header holder's constructor computes userName, so binding relies on
 * holders being created before they are bound, and every wired click goes to the one listener
 * given to setListener.
 */
package app.navigation;

import app.store.StoreSdk;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welsanix.sky.cursus.R;
import com.welsanix.sky.grabsdk.StyledTextView;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import com.android.volley.toolbox.ImageLoader;
import app.security.UserSession;
import app.booking.BookingDetails;
import app.ui.imagepicker.FacebookHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class NavDrawerAdapter extends RecyclerView.Adapter<NavDrawerAdapter.NavViewHolder> {
    /**
     * The constructor's list replaces this empty default by reference, with no copy, so later
     * changes to that list show up in getItemCount and binding.
     */
    public List<NavigationItem> items = Collections.emptyList();
    public LayoutInflater inflater;
    public OnItemClickListener listener;
    public NavViewHolder holder;
    public Context context;
    public int selectedPosition;
    public Bitmap avatar = null;
    /**
     * Written by the signed-in header holder's constructor and read by onBindViewHolder when it
     * binds the header.
     */
    public String userName;
    /**
     * Item types whose rows show the notification dot; when null, no row shows a dot.
     */
    public Set<NavigationItemType> badgeTypes;

    public NavDrawerAdapter(Context context, List<NavigationItem> items) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // Maps each item type to one of the layout/view-holder variants
    @Override
    public int getItemViewType(int position) {
        // Codes: 1 signed-in header, 2 signed-in footer, 3 every signed-in utility row, 4
        // signed-out footer, 5 signed-out header, 6 signed-out row; a type not matched here
        // returns 0.
        switch (items.get(position).type) {
            case SIGNED_IN_HEADER: {
                return 1;
            }
            case SIGNED_IN_FOOTER: {
                return 2;
            }
            case SIGNED_IN_ROW: {
                return 3;
            }
            case SIGNED_IN_CHOOSE_AIRPORT: {
                return 3;
            }
            case SIGNED_IN_ORDER_HISTORY: {
                return 3;
            }
            case SIGNED_IN_FAVORITES: {
                return 3;
            }
            case SIGNED_IN_PAYMENT_METHODS: {
                return 3;
            }
            case SIGNED_OUT_FOOTER: {
                return 4;
            }
            case SIGNED_IN_INVITE_SHARE: {
                return 3;
            }
            case SIGNED_IN_HELP: {
                return 3;
            }
            case SIGNED_OUT_HEADER: {
                return 5;
            }
            case SIGNED_OUT_ROW: {
                return 6;
            }
        }

        return 0;
    }

    @Override
    public NavViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = null;
        // Only codes 1 and 5 get the header layout; every other code, including 0, gets the row
        // layout, and the holder constructor decides which children to look up.
        switch (viewType) {
            case 1: {
                view = inflater.inflate(R.layout.nav_drawer_header, viewGroup, false);
                break;
            }
            case 2: {
                view = inflater.inflate(R.layout.nav_drawer_item_row, viewGroup, false);
                break;
            }
            case 3: {
                view = inflater.inflate(R.layout.nav_drawer_item_row, viewGroup, false);
                break;
            }
            case 4: {
                view = inflater.inflate(R.layout.nav_drawer_item_row, viewGroup, false);
                break;
            }
            case 5: {
                view = inflater.inflate(R.layout.nav_drawer_header, viewGroup, false);
                break;
            }
            case 6: {
                view = inflater.inflate(R.layout.nav_drawer_item_row, viewGroup, false);
                break;
            }
            default:
                view = inflater.inflate(R.layout.nav_drawer_item_row, viewGroup, false);
                break;
        }

        // The code goes into the holder so it knows which views exist; for codes 2, 4, 6 and 0 no
        // child views are looked up, so those holders keep null fields and register no click
        // handling.
        NavViewHolder holder = new NavViewHolder(view, viewType);

        return holder;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final NavViewHolder holder, int position) {
        NavigationItem current = items.get(position);

        switch (current.type) {
            case SIGNED_IN_HEADER: {
                holder.nameText.setText(userName);
                // The profile is read again on every bind of the header, so its current values
                // drive visibility and the avatar.
                BookingDetails userDetails = UserSession.getUserProfile(context);
                // No branch here sets the action text visible again, so once hidden it stays
                // hidden for that holder.
                if (!userDetails.isExpanded())
                    holder.actionText.setVisibility(View.GONE);
                if (userDetails.hasNumber()) {
                    // The SDK is initialized with the context before the Graph request below is
                    // built and sent with the current access token.
                    FacebookSdk.sdkInitialize(context);

                    Bundle params = new Bundle();
                    // Asks only for the large picture; the callback expects the shape
                    // {"picture":{"data":{"url":...}}} and walks down to the url.
                    params.putString("fields", "picture.type(large)");

                    GraphRequest graphRequest = new GraphRequest(
                            AccessToken.getCurrentAccessToken(),
                            "me",
                            params,
                            HttpMethod.GET,
                            new GraphRequest.Callback() {
                                @Override
                                public void onCompleted(GraphResponse response) {
                                    if (response != null) {
                                        try {
                                            JSONObject json = response.getJSONObject();
                                            // Without a picture key the avatar keeps what was set
                                            // below; a picture missing data or url throws, the
                                            // exception is caught, and the avatar is also left
                                            // unchanged.
                                            if (json.has("picture")) {
                                                JSONObject pictureObj = json.getJSONObject("picture");
                                                JSONObject dataObj = pictureObj.getJSONObject("data");
                                                String pictureUrl = dataObj.getString("url");
                                                // Uses the final holder captured at bind time; the
                                                // listener with 0 and 0 sets no placeholder or error
                                                // image, so the avatar changes only when the
                                                // download succeeds.
                                                StoreSdk.getImageLoaderShared().get(pictureUrl, ImageLoader.getImageListener(holder.avatarView, 0, 0));
                                            }
                                        } catch (Exception e) {
                                            String stackTrace = Log.getStackTraceString(e);
                                        }
                                    }
                                }
                            }
                    );
                    // Runs in the background, so the bitmap or default icon set just after this
                    // shows first and a downloaded picture replaces it later.
                    graphRequest.executeAsync();
                }

                // A non-empty getAmount value is decoded into the avatar through FacebookHelper; a
                // null or empty value falls back to the bundled icon.
                if (userDetails.getAmount() != null && !userDetails.getAmount().equalsIgnoreCase(""))
                    holder.avatarView.setImageBitmap(FacebookHelper.decodeBitmap(userDetails.getAmount()));
                else
                    holder.avatarView.setImageResource(R.drawable.icon_grab);

                break;
            }
            case SIGNED_IN_ROW: {
                // Each utility row sets the item's title and a fixed icon for its type; this plain
                // row reuses the choose-airport icon.
                holder.rowName.setText(current.title);
                holder.rowIcon.setImageResource(R.drawable.icon_utility_choose_airport);
                break;
            }
            case SIGNED_IN_CHOOSE_AIRPORT: {
                holder.rowName.setText(current.title);
                holder.rowIcon.setImageResource(R.drawable.icon_utility_choose_airport);
                break;
            }
            case SIGNED_IN_ORDER_HISTORY: {
                holder.rowName.setText(current.title);
                holder.rowIcon.setImageResource(R.drawable.icon_utility_orderhistory);
                break;
            }
            case SIGNED_IN_FAVORITES: {
                holder.rowName.setText(current.title);
                holder.rowIcon.setImageResource(R.drawable.icon_utility_fav);
                break;
            }
            case SIGNED_IN_INVITE_SHARE: {
                holder.rowName.setText(current.title);
                holder.rowIcon.setImageResource(R.drawable.icon_utility_share);
                break;
            }
            case SIGNED_IN_HELP: {
                holder.rowName.setText(current.title);
                holder.rowIcon.setImageResource(R.drawable.icon_utility_help);
                break;
            }
            case SIGNED_IN_PAYMENT_METHODS:{
                holder.rowName.setText(current.title);
                holder.rowIcon.setImageResource(R.drawable.icon_utility_payment);
                break;
            }
        }

        // Only code 3 holders look up the dot, so other holders skip this; the dot is set both
        // ways on every bind so a recycled row does not keep an old badge.
        if (holder.notificationDot != null) {
            if (badgeTypes != null && badgeTypes.contains(current.type)) {
                holder.notificationDot.setVisibility(View.VISIBLE);
            } else {
                holder.notificationDot.setVisibility(View.GONE);
            }
        }
    }

    private void loadAvatar(String url) {
        // Fetches the url through the shared image loader into the avatarView of the adapter's
        // holder field, with no placeholder or error image.
        StoreSdk.getImageLoaderShared().get(url, ImageLoader.getImageListener(holder.avatarView, 0, 0));
    }

    /**
     * Which fields get filled depends on the view code passed in; fields not looked up for that
     * code stay null.
     */
    public class NavViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public StyledTextView rowName, nameText, actionText;
        public ImageView rowIcon;
        public CircleImageView avatarView;
        public View notificationDot;
        public int viewType;

        public NavViewHolder(View itemView, int viewType) {
            super(itemView);

            switch (viewType) {
                case 1: {
                    nameText = (StyledTextView) itemView.findViewById(R.id.user_name);
                    avatarView = (CircleImageView) itemView.findViewById(R.id.user_picture);
                    actionText = (StyledTextView) itemView.findViewById(R.id.nav_drawer_login_button);
                    BookingDetails userDetails = UserSession.getUserProfile(context);
                    // Writes the adapter's userName, which onBindViewHolder later shows; for
                    // example, a code of "A" and a description of "B" give "A B".
                    userName = userDetails.getCode() + " " + userDetails.getDescription();
                    nameText.setVisibility(View.VISIBLE);
                    avatarView.setVisibility(View.VISIBLE);
                    // Both the avatar and the action text forward clicks, so the listener gets the
                    // header position for either one.
                    avatarView.setOnClickListener(this);
                    actionText.setText("LOGOUT");
                    actionText.setOnClickListener(this);
                    break;
                }
                case 3: {
                    rowName = (StyledTextView) itemView.findViewById(R.id.row_name);
                    rowIcon = (ImageView) itemView.findViewById(R.id.row_icon);
                    notificationDot = (View) itemView.findViewById(R.id.row_notification_dot);
                    itemView.setOnClickListener(this);
                    break;
                }
                case 5: {
                    nameText = (StyledTextView) itemView.findViewById(R.id.user_name);
                    avatarView = (CircleImageView) itemView.findViewById(R.id.user_picture);
                    actionText = (StyledTextView) itemView.findViewById(R.id.nav_drawer_login_button);
                    BookingDetails userDetails = UserSession.getUserProfile(context);
                    // The signed-out header hides the name and avatar and leaves only the login
                    // text clickable.
                    nameText.setVisibility(View.GONE);
                    avatarView.setVisibility(View.GONE);
                    actionText.setText("LOGIN WITH EXAMPLEAPP");
                    actionText.setOnClickListener(this);
                    break;
                }
            }
        }

        @Override
        public void onClick(View view) {
            // Without a listener, clicks are ignored; header clicks on the avatar and on the
            // action text report the same position, so the listener tells them apart by the view
            // passed.
            if (listener != null) {
                listener.onItemClick(view, getPosition());
            }
        }
    }

    /**
     * Receives the clicked view and the adapter position of its item.
     */
    public static interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }
}
