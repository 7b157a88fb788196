package app.store;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import java.util.Hashtable;

/**
 * A process-wide cache of typefaces shared by every caller, keyed by FontStyle ordinal.
 */
public class FontCache {

    public enum FontStyle
    {
        MEDIUM,
        BOLD,
        ITALIC
    }


    /**
     * Keys are the ordinals 0, 1 and 2. The getters test containsKey with these literal values, so
     * reordering FontStyle breaks lookups.
     */
    public static Hashtable<Integer, Typeface> typefaces = new Hashtable<Integer, Typeface>();


    /**
     * Each non-empty name is tried first as an asset path, then as a family name. A style whose
     * name is empty keeps any typeface cached earlier.
     */
    public static void loadFontAssets(String medium, String bold, String italic, Context context)
    {

        if(!StringUtils.isNullOrEmpty(medium))
        {
            Typeface mediumFont = null;
            try
            {
                //if font can be found, from assets directory
               mediumFont = Typeface.createFromAsset(context.getAssets(), medium);
            }catch(Exception e)
            {
                //couldn't find from assets, this could be because it was not in assets directory
                //or was invalid, the method is ignored and we attempt font creation based on string
                String message = e.getMessage();
                mediumFont = null;


            }
            if(mediumFont == null)
            {
                // Drops everything from the first dot onward. "serif.ttf" becomes "serif", and a
                // name with no dot is used whole.
                int index = medium.indexOf(".");
                mediumFont = Typeface.create(medium.substring(0, index < 0 ? medium.length() : index), Typeface.NORMAL);

            }
            // Only a non-null typeface replaces the cached entry for this style.
            if(mediumFont != null)
            {
                typefaces.put(FontStyle.MEDIUM.ordinal(), mediumFont);
            }
        }
        if(!StringUtils.isNullOrEmpty(bold))
        {
            Typeface boldFont = null;
            try
            {
                //if font can be found, from assets directory
                boldFont = Typeface.createFromAsset(context.getAssets(), bold);
            }catch(Exception e)
            {
                //couldn't find from assets, this could be because it was not in assets directory
                //or was invalid, the method is ignored and we attempt font creation based on string
                boldFont = null;
                String message = e.getMessage();


            }
            if(boldFont == null)
            {

                // Same extension stripping as for medium, but the typeface is created in bold
                // style.
                int index =bold.indexOf(".");
                boldFont = Typeface.create(bold.substring(0, index < 0 ? bold.length(): index), Typeface.BOLD);
            }

            if(boldFont != null)
            {

                typefaces.put(FontStyle.BOLD.ordinal(), boldFont);
            }
        }
        if(!StringUtils.isNullOrEmpty(italic))
        {
            Typeface italicFont = null;
            try
            {
                //if font can be found, from assets directory
                italicFont = Typeface.createFromAsset(context.getAssets(), italic);
            }catch(Exception e)
            {
                //couldn't find from assets, this could be because it was not in assets directory
                //or was invalid, the method is ignored and we attempt font creation based on string
                String message = e.getMessage();
                italicFont = null;


            }
            if(italicFont == null)
            {
                // Same extension stripping as for medium, but the typeface is created in italic
                // style.
                int index = italic.indexOf(".");
                italicFont = Typeface.create(italic.substring(0, index < 0 ? italic.length(): index), Typeface.ITALIC);
            }
            if(italicFont != null)
            {

                typefaces.put(FontStyle.ITALIC.ordinal(), italicFont);
            }
        }

    }
    /**
     * -1 means skip that style. There is no fallback here: a failed load leaves any earlier cached
     * typeface in place.
     */
    public static void loadFontResources(int medium, int bold, int italic, Context context)
    {

        if(medium != -1)
        {
            Typeface mediumFont = null;
            try
            {
                //if font can be found, from font resources
                mediumFont = android.support.v4.content.res.ResourcesCompat.getFont(context, medium);
            }catch(Exception e)
            {
                //font resource could not be loaded, this style is skipped
                String message = e.getMessage();
                mediumFont = null;


            }
            if(mediumFont != null)
            {
                typefaces.put(FontStyle.MEDIUM.ordinal(), mediumFont);
            }
        }
        if(bold != -1)
        {
            Typeface boldFont = null;
            try
            {
                //if font can be found, from font resources
                boldFont = android.support.v4.content.res.ResourcesCompat.getFont(context, bold);
            }catch(Exception e)
            {
                //font resource could not be loaded, this style is skipped
                boldFont = null;
                String message = e.getMessage();


            }

            if(boldFont != null)
            {

                typefaces.put(FontStyle.BOLD.ordinal(), boldFont);
            }
        }
        if(italic != -1)
        {
            Typeface italicFont = null;
            try
            {
                //if font can be found, from font resources
                italicFont = android.support.v4.content.res.ResourcesCompat.getFont(context, italic);
            }catch(Exception e)
            {
                //font resource could not be loaded, this style is skipped
                String message = e.getMessage();
                italicFont = null;


            }
            if(italicFont != null)
            {

                typefaces.put(FontStyle.ITALIC.ordinal(), italicFont);
            }
        }

    }

    /**
     * Returns null when attrs is null, grabFont is empty, or grabFont is not medium, bold or
     * italic (any case). It also returns null when that style was never loaded, so callers keep
     * their default typeface.
     */
    public static Typeface getCustomTypeface(AttributeSet attrs, Context context)
    {
        String typefaceStyle;
        if(attrs != null)
        {
            TypedArray typedArray  = context.obtainStyledAttributes(attrs, AppResources.Styleable.CustomFont);
            typefaceStyle = typedArray.getString(AppResources.Styleable.CustomFont_grabFont);
            // The TypedArray is recycled before any return, so every exit path releases it.
            typedArray.recycle();
        }
        else
        {
           //no Attributes being passed in, so it's probably in an adapter
            return null;
        }
        //if the grabFont attribute is empty, return null, and fallback
        if(StringUtils.isNullOrEmpty(typefaceStyle))
        {
            return null;
        }

        if(typefaceStyle.equalsIgnoreCase("medium"))
        {
            // 0 is the MEDIUM ordinal; 1 and 2 below are BOLD and ITALIC.
            if(typefaces.containsKey(0))
            {
                return typefaces.get(FontStyle.MEDIUM.ordinal());
            }
        }
        if(typefaceStyle.equalsIgnoreCase("bold"))
        {
            if(typefaces.containsKey(1))
            {
                return typefaces.get(FontStyle.BOLD.ordinal());
            }

        }
        if(typefaceStyle.equalsIgnoreCase("italic"))
        {
            if(typefaces.containsKey(2))
            {
                return typefaces.get(FontStyle.ITALIC.ordinal());
            }
        }


        return null;

    }

    /**
     * Same lookup as getCustomTypeface, without attributes. typeString must not be null.
     */
    public static Typeface getTypefaceByStyle(String typeString)
    {
        if(typeString.equalsIgnoreCase("medium"))
        {
            if(typefaces.containsKey(0))
            {
                return typefaces.get(FontStyle.MEDIUM.ordinal());
            }
        }
        if(typeString.equalsIgnoreCase("bold"))
        {
            if(typefaces.containsKey(1))
            {
                return typefaces.get(FontStyle.BOLD.ordinal());
            }

        }
        if(typeString.equalsIgnoreCase("italic"))
        {
            if(typefaces.containsKey(2))
            {
                return typefaces.get(FontStyle.ITALIC.ordinal());
            }
        }


        return null;

    }

}
