/*
 * Builds calorie labels such as "250 calories" or "(250 calories)" from either a string or an int,
 * adding parentheses when useParenthesis is set.
 */
package app.cursus.data.format;

public final class CalorieFormatter {

    /**
     * The text is inserted unchanged, so a null string prints as "null calories".
     */
    public static String formatCalories(final String calories, final boolean useParenthesis) {
        if (useParenthesis) {
            return String.format("(%1$s calories)", calories);
        } else {
            return String.format("%1$s calories", calories);
        }
    }

    public static String formatCalories(final int calories, final boolean useParenthesis) {
        if (useParenthesis) {
            return String.format("(%1$d calories)", calories);
        } else {
            return String.format("%1$d calories", calories);
        }
    }

}
