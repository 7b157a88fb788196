/*
 * Applies a typeface from FontCache to a TextView, looked up either from view attributes or from a
 * font family name. In both overloads, a null typeface leaves the view's current typeface
 * unchanged.
 */
package app.store;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextFontHelper {

    public static void applyFont(TextView textView, Context context, AttributeSet attrs){
        Typeface customTypeface = FontCache.getCustomTypeface(attrs, context);

        if (customTypeface != null){
            textView.setTypeface(customTypeface);
        }
    }

    public static void applyFont(TextView textView, String fontFamily){
        Typeface typeface = FontCache.getTypefaceByStyle(fontFamily);

        if (typeface != null){
            textView.setTypeface(typeface);
        }

    }
}
