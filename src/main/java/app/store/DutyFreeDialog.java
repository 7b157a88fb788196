/*
 * Shows per-country duty-free limitation rows in a dialog built from a JSON array.
 * showCountriesDialog fetches the data through InventoryService and, on success, builds the dialog
 * from the response's "countries" array. CountryListAdapter reads that shared array on every bind,
 * and loadFlagImage fills the row images from bundled drawables or downloads. The array is saved
 * as a string in onSaveInstanceState and parsed back in onCreate, which also refetches the
 * activity, because a recreated fragment comes through the no-argument constructor.
 */
package app.store;

import android.app.DialogFragment;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.welsanix.sky.grabsdk.CursusActivityBase;
import com.welsanix.sky.grabsdk.StyledTextView;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DutyFreeDialog extends DialogFragment
{
    public FragmentActivity activity;
    public JSONArray countries;

    public RecyclerView recyclerView;

    public LayoutInflater inflater;

    public Resources resources;

    /**
     * Used by the framework when it recreates the fragment; onCreate then restores activity,
     * resources and countries.
     */
    public DutyFreeDialog()
    {
    }

    /**
     * Stores the values in fields, not in the arguments bundle, so they survive recreation only
     * through onSaveInstanceState and onCreate.
     */
    public DutyFreeDialog(FragmentActivity activity, JSONArray countries)
    {
        this.activity = activity;
        this.countries = countries;

        this.resources = activity.getResources();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // After recreation, the no-argument constructor has left activity and resources null.
        if (activity == null)
        {
            activity = (FragmentActivity) getActivity();
            resources = activity.getResources();
        }
        if (countries == null && savedInstanceState != null && savedInstanceState.getString("countries") != null)
        {
            try
            {
                // If parsing fails, countries stays null and the list shows no rows.
                countries = new JSONArray(savedInstanceState.getString("countries"));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (countries != null)
            outState.putString("countries", countries.toString());
    }

    @android.support.annotation.Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        this.inflater = inflater;

        // requestFeature must run before the dialog's content view is set, which DialogFragment
        // does after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        View view = inflater.inflate(AppResources.Layout.retail_duty_free_limitations_dialog, container, false);

        recyclerView = view.findViewById(AppResources.Id.retail_duty_free_limitations_dialog_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        // The adapter reads the countries field at bind time rather than holding a copy.
        recyclerView.setAdapter(new CountryListAdapter());

        // A color of 0 means no style color, keeping the layout's own text color.
        if (StoreSdk.getGrabStyles().getGrabContinueButtonBackgroundColor() != 0)
            ((StyledTextView) view.findViewById(AppResources.Id.retail_duty_free_limitations_dialog_close_textview)).setTextColor(StoreSdk.getGrabStyles().getGrabContinueButtonBackgroundColor());
        view.findViewById(AppResources.Id.retail_duty_free_limitations_dialog_close_textview).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        Window window = getDialog().getWindow();
        int windowheight = window.getWindowManager().getDefaultDisplay().getHeight();
        // Divides before multiplying, so the remainder is dropped first: a height of 1925 gives
        // 192 * 9 = 1728.
        int height = windowheight / 10 * 9;

        window.setLayout(window.getWindowManager().getDefaultDisplay().getWidth(), height);
        window.setGravity(Gravity.CENTER);
    }

    public static void showCountriesDialog(final CursusActivityBase activity)
    {
        InventoryService service = new InventoryService();
        service.fetchDutyFreeLimitation(activity, new Callback<Result<JSONObject>>() {
            @Override
            public void accept(Result<JSONObject> jsonObjectResult) {
                // The call is asynchronous. The dialog appears only when the fetch returns without
                // an exception; otherwise the generic web-service error alert is shown.
                if(jsonObjectResult.exception == null)
                {
                    // optJSONArray gives null when the key is missing or not an array, which
                    // leaves the dialog with zero rows.
                    JSONArray countries = jsonObjectResult.data.optJSONArray("countries");
                    DutyFreeDialog freeDialog = new DutyFreeDialog(activity, countries);
                    freeDialog.show(activity.getFragmentManager(), "");
                }
                else
                {
                    activity.showAlert(activity.getString(AppResources.StringIds.common_webserivce_error_generic));
                }
            }
        });
    }

    public class CountryListAdapter extends RecyclerView.Adapter<CountryViewHolder>
    {
        @Override
        public void onBindViewHolder(CountryViewHolder holder, int position)
        {
            try
            {
                // getJSONObject throws when the entry is not an object; the catch then leaves the
                // row's views as they were last bound.
                JSONObject country = countries.getJSONObject(position);
                // Missing text keys show as empty strings.
                holder.name.setText(country.optString("countryName", ""));

                holder.message1.setText(country.optString("message1", ""));
                holder.message2.setText(country.optString("message2", ""));

                // optString without a default returns "" for a missing key, so loadFlagImage
                // receives an empty name rather than null.
                loadFlagImage(holder.flag, country.optString("countryImage"));
                loadFlagImage(holder.image1, country.optString("message1Image"));
                loadFlagImage(holder.image2, country.optString("message2Image"));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount()
        {
            return countries == null ? 0 : countries.length();
        }

        @Override
        public CountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return new CountryViewHolder(inflater.inflate(AppResources.Layout.retail_duty_free_limitations_dialog_row, parent, false));
        }
    }

    /**
     * Clears the view first so a recycled row does not keep showing its previous image. "wine.png"
     * and "cigarettes.png", in any letter case, map to bundled drawables. Any other non-empty name
     * is requested from the web URL followed by CursusMenuImages/ and the name, so fr.png is
     * fetched from a path ending in CursusMenuImages/fr.png. An empty name leaves the view
     * cleared.
     */
    private void loadFlagImage(ImageView flagImageView, String flag)
    {

        if(flag == null || flagImageView == null)
            return;

        flagImageView.setImageBitmap(null);

        if( flag.equalsIgnoreCase("wine.png")){
            flagImageView.setImageResource(AppResources.DrawableIds.retail_duty_free_limitations_wine);
        }else if ( flag.equalsIgnoreCase("cigarettes.png")){
            flagImageView.setImageResource(AppResources.DrawableIds.retail_duty_free_limitations_cigarette);
        }else if(!StringUtils.isEmpty(flag))
        {
            final WeakReference<ImageView> imageRef = new WeakReference<ImageView>(flagImageView);
            // The tag records which image this view is waiting for; only the download path sets
            // it.
            flagImageView.setTag(flag);

            String url = String.format("%sCursusMenuImages/%s", WebServiceRequest.getWebUrl(), flag);
            StoreSdk.getInstance().getImageLoader().get(url, new com.android.volley.toolbox.ImageLoader.ImageListener() {
                @Override
                public void onResponse(com.android.volley.toolbox.ImageLoader.ImageContainer imageResult, boolean immediate) {
                    // Volley may call this first with a null bitmap before the image has loaded,
                    // hence the null check. The tag check drops a response whose view has since
                    // been tagged with a different name.
                    if(imageRef.get() != null && flagImageView.getTag() != null && ((String)flagImageView.getTag()).equalsIgnoreCase(flag))
                    {
                        if (imageResult.getBitmap() != null)
                        {
                            Drawable drawable = new BitmapDrawable(resources, imageResult.getBitmap());
                            imageRef.get().setImageDrawable(drawable);
                        }
                    }
                }

                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {

                }
            });
}
    }

    public class CountryViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView flag;
        public StyledTextView name;

        public ImageView image1;
        public StyledTextView message1;

        public ImageView image2;
        public StyledTextView message2;

        /**
         * Looks up the six views of one row layout once per holder, so binding only sets their
         * contents.
         */
        public CountryViewHolder(View itemView)
        {
            super(itemView);

            flag = itemView.findViewById(AppResources.Id.retail_duty_free_limitations_dialog_row_countryflag);
            name = itemView.findViewById(AppResources.Id.retail_duty_free_limitations_dialog_row_countryname);

            image1 = itemView.findViewById(AppResources.Id.retail_duty_free_limitations_dialog_row_image1);
            message1 = itemView.findViewById(AppResources.Id.retail_duty_free_limitations_dialog_row_message1);

            image2 = itemView.findViewById(AppResources.Id.retail_duty_free_limitations_dialog_row_image2);
            message2 = itemView.findViewById(AppResources.Id.retail_duty_free_limitations_dialog_row_message2);
        }
    }
}
