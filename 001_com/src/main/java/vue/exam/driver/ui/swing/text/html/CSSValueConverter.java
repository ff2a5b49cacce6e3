package vue.exam.driver.ui.swing.text.html;

import com.dorlera.util.Validator;

import java.awt.Color;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * <p>
 * Converts CSS values to Java values.
 * </p>
 */
public final class CSSValueConverter {

    /**
     * The screen DPI of {@value} .
     */
    private static final float SCREEN_DPI = 96f;

    /**
     * The standard DPI for point-based scaling of {@value} .
     */
    private static final float STANDARD_DPI = 72f;

    /**
     * The scaling factor converting screen points to standard points of {@value} .
     */
    private static final float scaleFactor = SCREEN_DPI / STANDARD_DPI;

    /**
     * The token of point units {@value} .
     */
    private static final String UNIT_TOKEN = "pt";

    /**
     * The regex pattern to capture a css pt value such as
     * {@code 123.123pt} where the unit token of "pt"
     * is the captured group.
     */
    private static final Pattern CSS_VALUE = Pattern.compile(
            "# possible leading whitespace... \n" +
            "\\s*?" +
            "# one or more digits... \n" +
            "\\d+" +
            "# non-capturing group of an optional decimal point followed by one or more digits... \n" +
            "(?:\\.\\d+)?" +
            "# possible whitespace before a capture group for the units token (expecting 'pt')..." + "\n" +
            "\\s*?" +
            "(" +
                "[a-zA-Z]+" +
            ")" +
            "# possible trailing whitespace." + "\n" +
            "\\s*?"
            , Pattern.COMMENTS
    );

    /**
     * Private CTOR.
     */
    private CSSValueConverter() { }

    /**
     * Converts the given string to the numeric value as a
     * {@code Float}.
     *
     * @param cssValue
     *            as a string cast to float in {@code pt}, cannot
     *            be {@code null} or empty.
     * @return the converted {@code cssValue}, cannot be {@code null}.
     */
    public static Float toFloat(final String cssValue) {
        Validator.notEmpty("cssValue", cssValue);
        // Parses the number left once the unit is removed and scales it from 72 to 96 DPI. For
        // example, "12pt" gives 12 × 96 / 72 = 16.0.
        return new Float(removeAndValidateUnitToken(cssValue)) * scaleFactor;
    }

    /**
     * Removes the required unit token (expecting {@code pt}).
     *
     * @param cssValue
     *            as the string to purge the unit token, cannot be {@code
     *            null} or empty.
     * @return the value without the {@link #UNIT_TOKEN} portion.
     */
    private static String removeAndValidateUnitToken(final String cssValue) {
        Validator.notEmpty("cssValue", cssValue);

        // A new matcher is created for every call, so concurrent calls do not share matcher
        // state.
        final Matcher matcher = CSSValueConverter.CSS_VALUE.matcher(cssValue);

        // Group 1 holds the letters after the number. Anything other than exactly "pt" is
        // rejected, including "px" and "PT".
        if (matcher.find()) {
            final String units = matcher.group(1);
            if (! CSSValueConverter.UNIT_TOKEN.equals(units)) {
                throw new IllegalArgumentException(
                        String.format("Required [%s] units, found [%s] in value [%s]",
                                CSSValueConverter.UNIT_TOKEN, units, cssValue));
            }
        } else {
            throw new IllegalArgumentException(
                    String.format("Required css value in form of \"[number]%s\", found \"%s\"",
                            CSSValueConverter.UNIT_TOKEN, cssValue));
        }

        // Only the first "pt" is removed, and the rest is trimmed. For example, " 1.5 pt " becomes
        // "1.5".
        return cssValue.replaceFirst(CSSValueConverter.UNIT_TOKEN, StringUtils.EMPTY).trim();
    }

    /**
     * Converts the given {@link java.awt.Color} to an RGB hex value.
     *
     * @param color
     *            to convert to the CSS hex value, cannot be {@code null}.
     * @return the resulting hex string in the form "#rrggbb", i.e. as in
     *         {@code #ff0000}, cannot be {@code null} or empty.
     */
    public static String toRGBHex(final Color color) {
        Validator.notNull("color", color);
        // Each channel (0–255) is padded to two hex digits, so red 5 becomes "05" and Color(255,
        // 0, 0) gives "#ff0000". Alpha is not included.
        return new StringBuilder("#")
            .append(StringUtils.leftPad(Integer.toHexString(color.getRed()), 2, '0'))
            .append(StringUtils.leftPad(Integer.toHexString(color.getGreen()), 2, '0'))
            .append(StringUtils.leftPad(Integer.toHexString(color.getBlue()), 2, '0'))
        .toString();
    }
}
