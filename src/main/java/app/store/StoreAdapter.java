/*
 * Shows a JSONArray of store entries in a RecyclerView as store rows, a header row and a trailing
 * spacer row. The header appears only when some store has no menu items, and it sits before the
 * first such store. updateNoItemsIndex finds the header position whenever the stores change, and
 * getItemCount, getItemViewType and adjustPosition use it to map adapter positions to store
 * indexes. onCreateViewHolder inflates a layout per view type and StoreViewHolder looks up its
 * views. onBindViewHolder then fills them from the JSON and loads thumbnail and category images
 * asynchronously through the SDK's Volley ImageLoader. Taps report store indexes to the item and
 * row listeners set through the setters.
 */
package app.store;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Outline;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welsanix.sky.grabsdk.StyledTextView;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.cursus.data.StoreUtil;
import android.support.v4.content.ContextCompat;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

public class StoreAdapter extends RecyclerView.Adapter<StoreAdapter.StoreViewHolder> {

     public static final String TAG = "StoreAdapter";
     public static final String STORE_DETAILS_KEY = "storedetails";
     public static int storeViewType = 1;
     public static int headerViewType = 2;
     public static int spacerViewType = 3;
     public static int noItemsViewType = 0;
     public static String contactEmail = "contact@store.example";

     public LayoutInflater inflater;
     public JSONArray stores;
     /**
      * A color resource id, resolved with getColor during binding only when the SDK style gives no
      * background color.
      */
     public int backgroundColor;
     /**
      * When true, the gate text calls rowClickListener and shows the navigation icon; otherwise it
      * shows the nearest gate icon and has no click handler.
      */
     public boolean clickable = false;
     /**
      * Adapter position of the header row, or -1 when no store has zero menu items or the scan hit
      * a malformed entry first.
      */
     public int noItemsIndex = -1;
     public Context context;
     public OnItemSelectedListener itemSelectedListener;
     public OnRowClickListener rowClickListener;

     public void setItemSelectedListener(OnItemSelectedListener listener) {
          this.itemSelectedListener = listener;
     }


     public StoreAdapter(Context context, JSONArray stores, int backgroundColor, boolean clickable) {
          this.setStores(stores);
          inflater = LayoutInflater.from(context);
          this.context = context;
          this.backgroundColor = backgroundColor;
          this.clickable = clickable;

          updateNoItemsIndex();
     }


     /**
      * Make the nearest gate icon and text clickable or not.
      */
     public void setClickable(boolean clickable) {
          // Takes effect only on rows bound afterwards, since the gate listener and icon are set
          // in onBindViewHolder.
          this.clickable = clickable;
     }





     @Override
     public StoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

          View view;

          if (viewType == storeViewType) {
               view = inflater.inflate(AppResources.Layout.store_row, parent, false);

               // On API 21 and up the row's first child is clipped to a rounded rectangle inset 2
               // px on each side with a 5 dp corner radius; older versions draw the card
               // unclipped.
               if (Build.VERSION.SDK_INT >= 21) {
                    View card = ((ViewGroup) view).getChildAt(0);
                    card.setOutlineProvider(new ViewOutlineProvider() {
                         @Override
                         public void getOutline(View view, Outline outline) {
                                   if (Build.VERSION.SDK_INT >= 21) {
                                        outline.setRoundRect(2, 2, view.getWidth() - 2, view.getHeight() - 2, ViewUtils.dpToPx(context, 5));
                                   }
                         }
                    });
                    card.setClipToOutline(true);
               }

          } else if (viewType == noItemsViewType) {
               view = inflater.inflate(AppResources.Layout.store_row_no_items, parent, false);

               if (Build.VERSION.SDK_INT >= 21) {
                    View card = ((ViewGroup) view).getChildAt(0);
                    card.setOutlineProvider(new ViewOutlineProvider() {
                         @Override
                         public void getOutline(View view, Outline outline) {
                              if (Build.VERSION.SDK_INT >= 21) {
                                   outline.setRoundRect(2, 2, view.getWidth() - 2, view.getHeight() - 2, ViewUtils.dpToPx(context, 5));
                              }
                         }
                    });
                    card.setClipToOutline(true);
               }
          } else if (viewType == spacerViewType) {
               // The spacer is a bare 50 dp tall view below the last store row; its holder looks
               // up no views.
               view = new View(context);
               view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dpToPxRounded(context, 50)));
          } else {
               view = inflater.inflate(AppResources.Layout.store_row_header, parent, false);
          }

          return new StoreViewHolder(view, viewType);
     }


     /**
      * A style color of 0 counts as unset, so the app's green resource is used instead; a fully
      * transparent black highlight therefore cannot be chosen.
      */
     private int resolveHighlightColor() {
          if (StoreSdk.getGrabStyles().getGrabHighlightedTextColor() != 0)
               return StoreSdk.getGrabStyles().getGrabHighlightedTextColor();
          else
               return context.getResources().getColor(AppResources.Color2.storeThumbnailMaskedGreen);
     }


     /**
      * Replaces the data and recomputes the header position; the array must not be null, since
      * updateNoItemsIndex calls its length outside the JSONException handler.
      */
     public void setStores(JSONArray stores) {

          this.stores = stores;
          updateNoItemsIndex();
     }



     // the no items row might be in the list, so adjust accordingly
     private int adjustPosition(int position) {
          // With noItemsIndex 3, positions 0 to 2 map to stores 0 to 2 and positions 4 and 5 map
          // to stores 3 and 4, while position 3 is the header itself.
          int adj;
          if (noItemsIndex == -1)
               return position; // nothing to adjust
          else if (position > noItemsIndex)
               adj = position - 1; // all store rows following the no item row need to have position adjusted
          else
               adj = position; // all store rows before the no item row are not adjusted

          return adj;
     }


     @Override
     public void onBindViewHolder(StoreViewHolder holder, int position) {
          // The header row has no store data and its holder has no views, so binding stops here.
          if (position == noItemsIndex)
               return;

          Resources resources = StoreSdk.getAppContext().getResources();
          // The raw adapter position is kept for the thumbnail tag, while position becomes the
          // store index used for every JSON lookup below.
          int rowPosition = position;
          position = adjustPosition(position);

          try {

               //store level data
               JSONObject categoryWrapper = stores.getJSONObject(position).getJSONObject("object");

               // retail category icon
               JSONArray storeCategories = categoryWrapper.getJSONObject("store").getJSONArray("categories");
               // Only the first category is used; an empty categories array or a missing key
               // throws JSONException, which ends binding for this row in the catch.
               String categoryImageName = storeCategories.getJSONObject(0).getString("categoryImageName");
               String categoryImagePath = CategoryIcons.firstCategoryImage(categoryWrapper);

               Drawable categoryIcon;
               // Store rows get the bundled category icon tinted with the highlight color as a
               // placeholder; no-items rows get it untinted.
               if (holder.viewType == storeViewType) {
                    categoryIcon = loadStoreIcon(categoryImagePath);
               } else {
                    categoryIcon = loadDrawableByName(categoryImagePath);
               }

               if (categoryIcon != null)
                    holder.thumbnailView.setImageDrawable(categoryIcon);
               else
                    holder.thumbnailView.setImageDrawable(null);



               // The default remote thumbnail is the category image under the web service base
               // URL; store rows with a storeImageName switch to the store image below.
               String imageUrl = String.format("%sCursusMenuImages/%s", WebServiceRequest.getWebUrl(), categoryImageName);

               boolean useStoreImage = false;
               // thumbnail image
               if (holder.viewType == storeViewType) {

                    String storeImageName = categoryWrapper.getJSONObject("store").getString("storeImageName");
                    if (!StringUtils.isEmpty(storeImageName)) {
                         holder.thumbnailView.setTag(rowPosition);
                         imageUrl = String.format("%sCursusMenuImages/%s", WebServiceRequest.getWebUrl(), storeImageName);
                         // A nonzero SDK background color wins over the backgroundColor resource
                         // given to the constructor.
                         if (StoreSdk.getGrabStyles().getActivityViewBackgroundColor() != 0)
                              holder.thumbnailView.setBackgroundColor(StoreSdk.getGrabStyles().getActivityViewBackgroundColor());
                         else
                              holder.thumbnailView.setBackgroundColor(resources.getColor(backgroundColor));

                         holder.thumbnailView.setScaleType(ImageView.ScaleType.CENTER);
                         // Marks the remote image as a store photo, so the response handler crops
                         // it instead of tinting it.
                         useStoreImage = true;
                    } else { // when no store image use category icon
                         if (StoreSdk.getGrabStyles().getActivityViewBackgroundColor() != 0)
                              holder.thumbnailView.setBackgroundColor(StoreSdk.getGrabStyles().getActivityViewBackgroundColor());
                         else
                              holder.thumbnailView.setBackgroundColor(resources.getColor(backgroundColor));

                         holder.thumbnailView.setScaleType(ImageView.ScaleType.CENTER);
                    }



                    holder.gateView.setTextColor(resolveHighlightColor());

                    // for closed stores enable/disable the closed bar if the store is closed
                    boolean disableStore = StoreUtil.isStoreClosed(categoryWrapper.getJSONObject("store")) && StoreUtil.isWithinLocalHours(categoryWrapper.getJSONObject("store"));
                    // The bar shows only when StoreUtil reports the store closed and also within
                    // its local hours; otherwise it is removed from layout.
                    holder.unavailableBar.setVisibility(disableStore ? View.VISIBLE : View.GONE);
               } else {
                    // No-items rows get a fixed dark gray thumbnail background.
                    holder.thumbnailView.setBackgroundColor(resources.getColor(AppResources.Color2.invite_background_dark_gray));
                    holder.thumbnailView.setScaleType(ImageView.ScaleType.CENTER);
               }

               final boolean useStoreImage2 = useStoreImage;
               final String url = imageUrl;
               // Tagging with the raw position lets each response check that the holder still
               // shows this row: if the holder is rebound to position 9 before the image for
               // position 4 arrives, the tag is 9 and the late bitmap is dropped.
               holder.thumbnailView.setTag(rowPosition);

               ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean immediate) {
                         if (response.getBitmap() != null && Integer.valueOf(rowPosition).equals(holder.thumbnailView.getTag())) {

                              Drawable drawable = new BitmapDrawable(resources, response.getBitmap());
                              // Store photos are shown cropped on white; category images are
                              // tinted with the highlight color, like the bundled placeholder.
                              if (useStoreImage2 && !url.startsWith("default")) {
                                   holder.thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                   holder.thumbnailView.setBackgroundColor(resources.getColor(AppResources.Color2.cursus_white));
                              }
                              else {
                                   drawable = applyTint(drawable, resolveHighlightColor());
                              }

                              holder.thumbnailView.setImageDrawable(drawable);
                         }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
               };

               ImageLoader imageLoader = StoreSdk.getInstance().getImageLoader();
               // Volley's ImageLoader can call onResponse at once with a null bitmap while the
               // request is pending; the null check in the listener skips that call.
               imageLoader.get(imageUrl, listener);

               holder.categoryView.setText(storeCategories.getJSONObject(0).getString("categoryDescription"));


               // The category label icon is the bundled drawable, tinted light gray for no-items
               // rows and gray otherwise, and it is replaced by the remote category image if that
               // loads.
               Drawable categoryIcon2 = loadDrawableByName(categoryImagePath);

               int color = holder.viewType == noItemsViewType ? AppResources.Color2.grab_text_light_gray : AppResources.Color2.grab_text_gray;
               categoryIcon2 = applyTintResource(categoryIcon2, color);

               if (categoryIcon2 != null)
                    holder.categoryIcon.setImageDrawable(categoryIcon2);
               else
                    holder.categoryIcon.setImageDrawable(null);

               final Drawable iconDrawable = categoryIcon2;

               ImageLoader.ImageListener listener2 = new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean immediate) {
                         // Checks the thumbnail's tag, the same raw position set above, because
                         // the category icon view carries no tag of its own.
                         if (response.getBitmap() != null && Integer.valueOf(rowPosition).equals(holder.thumbnailView.getTag())) {
                              Drawable drawable = new BitmapDrawable(resources, response.getBitmap());

                              if (holder.viewType == storeViewType)
                                   applyTintResource(drawable, AppResources.Color2.grab_text_dark_gray);
                              else
                                   applyTintResource(drawable, AppResources.Color2.grab_text_light_gray);

                              holder.categoryIcon.setImageDrawable(drawable);
                         }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                         // A failed download falls back to the bundled icon kept in iconDrawable.
                         if (iconDrawable != null)
                              holder.categoryIcon.setImageDrawable(iconDrawable);
                         else
                              holder.categoryIcon.setImageDrawable(null);
                    }
               };

               imageLoader.get(String.format("%sCursusMenuImages/%s", WebServiceRequest.getWebUrl(), categoryImageName), listener2);

               // store name
               byte[] nameBytes = categoryWrapper.getJSONObject("store").getString("storeName").getBytes("ISO-8859-1");
               // Re-decodes a name whose UTF-8 bytes were read as Latin-1 characters, so the two
               // characters Ã and © (bytes C3 A9) become é; the named charsets are why
               // UnsupportedEncodingException must be caught.
               String name = new String(nameBytes, "UTF8");

               holder.nameView.setText(name);

               // Each badge view is null when the inflated layout lacks it, and a flag missing
               // from the JSON counts as false, which hides the badge.
               if (holder.localIcon != null) {
                    final boolean islocal = categoryWrapper.getJSONObject("store").optBoolean("bStoreLocal", false);
                    holder.localIcon.setVisibility(islocal ? View.VISIBLE : View.GONE);
               }

               if (holder.deliveryIcon != null) {
                    final boolean isDelivery = categoryWrapper.getJSONObject("store").optBoolean("bStoreDelivery", false);
                    holder.deliveryIcon.setVisibility(isDelivery ? View.VISIBLE : View.GONE);
               }

               if (holder.taxFreeIcon != null) {
                    final boolean isDutyfree = categoryWrapper.getJSONObject("store").optBoolean("bStoreTaxFree", false);
                    holder.taxFreeIcon.setVisibility(isDutyfree ? View.VISIBLE : View.GONE);
               }

               updateOpenStatus(holder, categoryWrapper.getJSONObject("store"));

               //gate view
               String gate = stores.getJSONObject(position).getString("nearGate");
               // Falls back to nearestGate when nearGate is empty; getString throws for a missing
               // key, which ends binding through the catch below.
               if (gate == null || gate.isEmpty())
                    gate = stores.getJSONObject(position).getString("nearestGate");

               int width = holder.rightContainer.getMinimumWidth();
               // Allows the gate text 1.5 times the container's minimum width; the compound
               // assignment truncates, so 101 becomes 151.
               width *= 1.5;
               holder.gateView.setMaxWidth(width);

               // getBoolean throws when postSecurity is missing. After security the gate is shown.
               // Before security the label appears and the text is the store's own nearGate, or
               // the terminal description when that is empty.
               if (holder.preSecurityView != null && categoryWrapper.getBoolean("postSecurity") == true) {
                    holder.preSecurityView.setVisibility(View.GONE);
                    holder.gateView.setText(gate);
               } else if (holder.preSecurityView != null && categoryWrapper.getBoolean("postSecurity") == false) {
                    gate = categoryWrapper.getJSONObject("store").getString("nearGate");
                    String terminal = categoryWrapper.getString("terminalDescription");
                    holder.preSecurityView.setVisibility(View.VISIBLE);
                    String gateText = StringUtils.isEmpty(gate) ? terminal : gate;
                    holder.gateView.setText(gateText);
               } else {
                    holder.gateView.setText(gate);
               }

               // The gate handler reports the store index rather than the adapter position, so it
               // matches what row taps report.
               final int storeIndex = position;

               // rowClickListener must be set before a clickable gate is tapped, since it is
               // called without a null check.
               if (clickable) {

                    holder.gateView.setOnClickListener(new View.OnClickListener() {
                         @Override
                         public void onClick(View v) {
                              rowClickListener.onRowClicked(storeIndex);
                         }
                    });


                    Drawable map = StoreSdk.getAppContext().getResources().getDrawable(AppResources.DrawableIds.status_nav_icon);
                    // color holds a resource id for no-items rows and a resolved color int
                    // otherwise, so the next line picks the matching tint method.
                    color = holder.viewType == noItemsViewType ?  AppResources.Color2.grab_text_light_gray : resolveHighlightColor();
                    map = holder.viewType == noItemsViewType ? applyTintResource(map, color) : applyTint(map, color);
                    holder.gateView.setCompoundDrawablesWithIntrinsicBounds(null, null, map, null);

               } else {
                    // Clearing the listener keeps a reused holder from keeping a handler left over
                    // from a bind made while clickable was true.
                    holder.gateView.setOnClickListener(null);

                    Drawable gateIcon = StoreSdk.getAppContext().getResources().getDrawable(AppResources.DrawableIds.store_nearest_gate);

                    color = holder.viewType == noItemsViewType ? AppResources.Color2.grab_text_light_gray : resolveHighlightColor();
                    gateIcon = holder.viewType == noItemsViewType ? applyTintResource(gateIcon, color) : applyTint(gateIcon, color);
                    holder.gateView.setCompoundDrawablesWithIntrinsicBounds(null, null, gateIcon, null);
               }

          } catch (JSONException e) {
               // A malformed entry leaves the row with whatever this bind had set so far, plus any
               // values left from the holder's previous use.
               e.printStackTrace();
          } catch (UnsupportedEncodingException e) {
               e.printStackTrace();
          }
     }

     private void updateOpenStatus(StoreViewHolder holder, JSONObject store) {

          if (holder.getItemViewType() != storeViewType)
               return;

          String stateText = null;
          String timeText = null;
          int stateTextColor = 0;
          // Both status views start hidden on each bind, so a recycled holder does not keep a
          // previous store's status.
          holder.openCloseStateView.setVisibility(View.GONE);
          holder.openCloseTimeView.setVisibility(View.GONE);

          // A closed store shows "opening soon" in orange or "closed" in red, both with today's
          // local start time. An open store shows "closing soon" in orange with the end time, and
          // any other open store shows no status.
          if (StoreUtil.isStoreClosed(store)) {
               if (store.optBoolean("bStoreIsOpeningSoon")) {
                    stateText = context.getResources().getString(AppResources.StringIds.retail_opening_soon);
                    timeText = String.format(context.getResources().getString(AppResources.StringIds.retail_opens_at_format), store.optString("localStartTimeToday"));
                    stateTextColor = context.getResources().getColor(AppResources.Color2.grab_orange_dark);
               } else { // closed
                    stateText = context.getResources().getString(AppResources.StringIds.retail_closed);
                    timeText = String.format(context.getResources().getString(AppResources.StringIds.retail_opens_at_format), store.optString("localStartTimeToday"));
                    stateTextColor = context.getResources().getColor(AppResources.Color2.primaryColor_red);
               }
          } else {
               if (store.optBoolean("bStoreIsClosingSoon", false)) {
                    stateTextColor = context.getResources().getColor(AppResources.Color2.grab_orange_dark);
                    stateText = context.getResources().getString(AppResources.StringIds.retail_closing_soon);
                    timeText = String.format(context.getResources().getString(AppResources.StringIds.retail_closes_at_format), store.optString("localEndTimeToday"));
               }
          }

          if (store.optBoolean("bEmployeeItems", false)) {
               holder.employeeMenuView.setVisibility(View.VISIBLE);
          }else {
               // INVISIBLE keeps the label's space in the layout, so row height and alignment do
               // not change with the flag.
               holder.employeeMenuView.setVisibility(View.INVISIBLE);
          }

          // The status views become visible only when a branch above filled all three values.
          if ( stateTextColor != 0 && stateText != null && timeText != null) {
               holder.openCloseStateView.setTextColor(stateTextColor);
               holder.openCloseStateView.setText(stateText);
               holder.openCloseTimeView.setText(timeText);
               holder.openCloseStateView.setVisibility(View.VISIBLE);
               holder.openCloseTimeView.setVisibility(View.VISIBLE);
          }

     }


     /**
      * Finds the first store whose storeMenuItemsCount is zero or negative; the header goes at
      * that index and pushes that store and all later ones down by one. For example, counts 4, 2,
      * 0, 7 give index 2.
      */
     private void updateNoItemsIndex() {

          int index = -1;

          // A JSONException stops the scan, and since a match breaks out of the loop first, this
          // can only happen before any match and leaves -1.
          try {
               for (int i = 0; i < stores.length(); ++i) {

                    JSONObject data = stores.getJSONObject(i).getJSONObject("object");
                    JSONObject store = data.getJSONObject("store");
                    int paxStoreMenuItemsCount = store.getInt("storeMenuItemsCount");

                    if (paxStoreMenuItemsCount <= 0) {
                         index = i;
                         break;
                    }
               }
          } catch (JSONException e) {
          }

          noItemsIndex = index;
     }

     @Override
     public int getItemViewType(int position) {

          // The header check comes first, then the spacer at the final position; the header can
          // never be last, since noItemsIndex is below the store count.
          if (position == noItemsIndex)
               return headerViewType;
          else if (position == getItemCount() - 1) return spacerViewType; // put a spacer after the last row

          try {
               JSONObject data = stores.getJSONObject(adjustPosition(position)).getJSONObject("object");
               JSONObject store = data.getJSONObject("store");
               // Rows with menu items use the store layout and the rest use the no-items layout;
               // any read failure also gives the no-items type.
               return store.getInt("storeMenuItemsCount") > 0 ? storeViewType : noItemsViewType;
          } catch (Exception e) {
          }

          return noItemsViewType;
     }

     @Override
     public int getItemCount() {
          // One row per store, one header when noItemsIndex is set, and one trailing spacer, so 5
          // stores with a header give 7 rows at positions 0 to 6.
          int items = stores.length() + (noItemsIndex == -1 ? 0 : 1) + 1;
          return items;
     }


     private Drawable loadStoreIcon(String iconName) {

          Drawable icon = loadDrawableByName(iconName);
          if (icon != null)
               icon = applyTint(icon, resolveHighlightColor());

          return icon;
     }

     /**
      * Takes a color resource id, unlike applyTint, which takes a resolved color int.
      */
     private Drawable applyTintResource(Drawable drawable, int colorResource) {
          int color = context.getResources().getColor(colorResource);
          drawable = applyTint(drawable, color);
          return drawable;
     }

     private Drawable applyTint(Drawable drawable, int color) {
          if (drawable != null) {
               // mutate gives this drawable its own state, so the filter does not tint other
               // drawables loaded from the same resource; SRC_IN paints the color only where the
               // image has alpha, keeping its shape.
               drawable = drawable.mutate();
               drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
          } else
               drawable = null;

          return drawable;
     }



     private Drawable loadDrawableByName(String iconName) {

          if (StringUtils.isEmpty(iconName))
               return null;

          // Android resource names cannot contain hyphens, so a name like store-icon is looked up
          // as storeicon.
          if (iconName.contains("-"))
               iconName = iconName.replace("-", "");

          Context context = StoreSdk.getAppContext();
          // The name is looked up in the SDK's application context; getIdentifier returns 0 when
          // no drawable matches, and then null is returned.
          int iconId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
          if (iconId != 0)
               return ContextCompat.getDrawable(context, iconId);
          else
               return null;
     }


     /**
      * Holds the row's views. Taps go through the listener set in the constructor and the gate
      * listener set during binding, while the holder's own onClick and onRowClicked do nothing.
      */
     public class StoreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, OnRowClickListener {
          public ImageView thumbnailView;
          public StyledTextView nameView;
          public StyledTextView categoryView;
          public StyledTextView gateView;
          public StyledTextView preSecurityView;
          public ImageView categoryIcon;
          public View cardBackground;
          public LinearLayout rightContainer;
          public ImageView localIcon;
          public View deliveryIcon;
          public ImageView taxFreeIcon;
          public StyledTextView openCloseStateView;
          public StyledTextView openCloseTimeView;
          public StyledTextView employeeMenuView;
          public ViewGroup unavailableBar;
          public int viewType;


          public StoreViewHolder(View itemView, int viewType) {
               super(itemView);

               this.viewType = viewType;
               // Header and spacer holders look up no views, so all their view fields stay null
               // and binding must not touch them.
               if (viewType == headerViewType || viewType == spacerViewType)
                    return;

               thumbnailView = (ImageView) itemView.findViewById(AppResources.Id.store_thumbnail);
               nameView = (StyledTextView) itemView.findViewById(AppResources.Id.store_name);

               categoryView = (StyledTextView) itemView.findViewById(AppResources.Id.store_category);
               categoryIcon = (ImageView) itemView.findViewById(AppResources.Id.store_category_icon);
               gateView = (StyledTextView) itemView.findViewById(AppResources.Id.store_nearest_gate);
               preSecurityView = (StyledTextView) itemView.findViewById(AppResources.Id.store_pre_security);

               cardBackground = itemView.findViewById(AppResources.Id.store_card_background);

               rightContainer = (LinearLayout) itemView.findViewById(AppResources.Id.store_card_right_container);
               this.localIcon = (ImageView)itemView.findViewById(AppResources.Id.store_row_store_local_icon);
               this.deliveryIcon = itemView.findViewById(AppResources.Id.store_row_store_delivery_icon);
               this.taxFreeIcon = (ImageView)itemView.findViewById(AppResources.Id.store_row_store_tax_free_icon);
               this.openCloseStateView = (StyledTextView)itemView.findViewById(AppResources.Id.store_row_open_close_state_textview);
               this.openCloseTimeView = (StyledTextView)itemView.findViewById(AppResources.Id.store_row_open_close_time_textview);
               this.employeeMenuView = (StyledTextView)itemView.findViewById(AppResources.Id.store_row_employee_menu_textview);
               this.unavailableBar = (LinearLayout)itemView.findViewById(AppResources.Id.store_unavailable_bar_container);

               // a row tap reports the store index, skipping the no items header
               itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                         // itemSelectedListener must be set before any row is tapped; with a
                         // header at position 3, tapping position 4 reports store 3.
                         itemSelectedListener.onItemSelected(adjustPosition(getPosition()));
                    }
               });
          }

          @Override
          public void onClick(View view) {

          }

          @Override
          public void onRowClicked(int i) {
          }
     }


     public interface OnItemSelectedListener {
          void onItemSelected(int position);
     }

     public void setRowClickListener(OnRowClickListener listener) {
          this.rowClickListener = listener;
     }

     /**
      * Receives the store index for a tap on the gate text of a row bound while clickable was
      * true.
      */
     public interface OnRowClickListener {
          void onRowClicked(int i);
     }

}
