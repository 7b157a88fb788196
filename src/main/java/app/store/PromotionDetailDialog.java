/*
 * Shows a promotion's title and detail text in a centered dialog with no title bar, which closes
 * on a tap outside it or on the close label. showDialog builds the fragment from the activity and
 * the promotion and shows it through the activity's fragment manager. onCreateView fills the views
 * from the promotion, and onResume sizes the window to a fraction of the screen each time the
 * dialog resumes.
 */
package app.store;

import android.app.DialogFragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.welsanix.sky.grabsdk.StyledTextView;

public class PromotionDetailDialog extends DialogFragment {
    public FragmentActivity activity;
    public Resources resources;
    public Product promotion;

    public PromotionDetailDialog(FragmentActivity activity, Product promotion) {
        this.activity = activity;
        this.promotion = promotion;
        this.resources = activity.getResources();
    }

    public static void showDialog(Product promotion, FragmentActivity activity) {
        new PromotionDetailDialog(activity, promotion).show(activity.getFragmentManager(), "");
    }

    @android.support.annotation.Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window feature has to be requested before any content is attached, so this step
        // comes before the layout is inflated.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);

        View view = inflater.inflate(AppResources.Layout.retail_promotion_detail_dialog, container, false);

        // A title that StringUtils judges null or empty is shown as empty text, so setText is
        // never given a null title.
        if (StringUtils.isNullOrEmpty(promotion.promotionTitle)) {
            ((StyledTextView) view.findViewById(AppResources.Id.retail_promotion_detail_dialog_title)).setText("");
        } else {
            ((StyledTextView) view.findViewById(AppResources.Id.retail_promotion_detail_dialog_title)).setText(promotion.promotionTitle);
        }

        if (StringUtils.isNullOrEmpty(promotion.promotionDetail)) {
            ((StyledTextView) view.findViewById(AppResources.Id.retail_promotion_detail_dialog_detail)).setText("");
        } else {
            ((StyledTextView) view.findViewById(AppResources.Id.retail_promotion_detail_dialog_detail)).setText(promotion.promotionDetail);
        }

        // A color value of zero from the tenant styles counts as unset, and the close label then
        // keeps the color from its layout.
        if (StoreSdk.getGrabStyles().getGrabContinueButtonBackgroundColor() != 0) {
            ((StyledTextView) view.findViewById(AppResources.Id.retail_promotion_detail_close_textview)).setTextColor(StoreSdk.getGrabStyles().getGrabContinueButtonBackgroundColor());
        }

        view.findViewById(AppResources.Id.retail_promotion_detail_close_textview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        int y = window.getWindowManager().getDefaultDisplay().getHeight();
        int x = window.getWindowManager().getDefaultDisplay().getWidth();
        // The integer division comes before the multiplication, so a 1080 by 1920 display gives
        // 108*8 = 864 wide and 192*6 = 1152 high, about 80% by 60%; a width of 1085 also gives
        // 864.
        window.setLayout(x / 10 * 8, y / 10 * 6);
        window.setGravity(Gravity.CENTER);
    }
}
