package vue.exam.core.util;

import com.dorlera.util.StringUtil;

import java.awt.Color;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Provides an implementation that parses strings for colors and returns a Color. The
 * getColor method parses strings of the following formats:
 * 
 * #RRGGBB or 0xRRGGBB, decoded with Color.decode.
 * 
 * RRGGBB or RGB where R, G, B are a range of values from 0-9,a-f (case-insensitive),
 * parsed as a hexadecimal number.
 * 
 * One of the predefined color names (case-insensitive), for example BLACK, LIGHT_BLUE or PURPLE.
 */
public final class ColorParser
{
	/**
	 * Maps color names to the corresponding color.
	 */
	private final static Map<String, Color> COLOR_STRING_TO_COLOR = new HashMap<String, Color>(18);

	/**
	 * Used for matching hex strings in different formats (e.g., #rgb and #rrggbb where r,g,b is a range of values 0-9,a-f) 
	 */
	private final static Pattern HEX_COLOR = Pattern.compile("(?:[#]|(?:0x))?(?:(?:\\d|[a-fA-F]){3}|(?:\\d|[a-fA-F]){6})");

	//static block for creating the map
	static 
	{
		// Keys must be upper case, because every lookup upper-cases its input first.
		COLOR_STRING_TO_COLOR.put("BLACK", Color.BLACK);
		COLOR_STRING_TO_COLOR.put("WHITE", Color.WHITE);        
		COLOR_STRING_TO_COLOR.put("RED", Color.RED);
		COLOR_STRING_TO_COLOR.put("CYAN", Color.CYAN);
		COLOR_STRING_TO_COLOR.put("BLUE", Color.BLUE);
		COLOR_STRING_TO_COLOR.put("MAGENTA", Color.MAGENTA);
		COLOR_STRING_TO_COLOR.put("YELLOW", Color.YELLOW);
		COLOR_STRING_TO_COLOR.put("GREEN", Color.GREEN);
		// Names with no matching Color constant are given explicit RGB components.
		COLOR_STRING_TO_COLOR.put("BROWN", new Color(0xa5, 0x2a, 0x2a));       
		COLOR_STRING_TO_COLOR.put("DARK_GRAY", Color.DARK_GRAY);
		COLOR_STRING_TO_COLOR.put("LIGHT_GRAY", Color.LIGHT_GRAY);
		COLOR_STRING_TO_COLOR.put("LIGHT_BLUE", new Color(0xAD, 0xD8, 0xE6));  
		COLOR_STRING_TO_COLOR.put("LIGHT_GREEN", new Color(0xAD, 0xFF, 0x2F));  
		COLOR_STRING_TO_COLOR.put("LIGHT_CYAN", new Color(0x00, 0xEE, 0xEE));  
		COLOR_STRING_TO_COLOR.put("LIGHT_RED", new Color(0xFF, 0x45, 0x00));  
		COLOR_STRING_TO_COLOR.put("LIGHT_MAGENTA", new Color(0xEE, 0x00, 0xEE));
		COLOR_STRING_TO_COLOR.put("PURPLE", new Color(0x80, 0x00, 0x80));
	}

	private ColorParser() {}

	/**
	 * @param value The value to be converted to a Color value.
	 * @return The correct Color for the @param for the allowed syntax.
	 * @throws IllegalArgumentException If the @param is null, empty or not a valid color value.
	 */
	public static Color getColor(String value)
	{
		if (value == null)
		{
			throw new IllegalArgumentException("Null: value");
		}
		if (value.length() == 0)
		{
			throw new IllegalArgumentException("Zero Length: value");
		}
		
		Color result = null;

		// Any value starting with "#" or "0x" in any case goes to Color.decode, so the pattern
		// branch below only ever sees unprefixed strings.
		if (value.toLowerCase(Locale.US).startsWith("0x") || value.toLowerCase(Locale.US).startsWith("#"))
		{
			try
			{
				result = Color.decode(value);
			}
			catch(NumberFormatException e)
			{
				throw new IllegalArgumentException("Invalid color value: " + value, e);   
			}
		}
		else if (isHexColorString(value))
		{
			// Reads the digits as one hex number, e.g. "ff0000" gives 0xFF0000, which is red. This
			// test runs before the name lookup, so a name made only of 3 or 6 hex digits would be
			// read as a number.
			result = new Color(Integer.parseInt(StringUtil.strip(value, "#"), 16)); //internally this handles the strip to remove "#" if it exists on the string (does not fail)
		}
		else
		{
			//Get the correct color for the @param 
			if (!COLOR_STRING_TO_COLOR.containsKey(value.toUpperCase(Locale.US)))
			{
				throw new IllegalArgumentException("Invalid color value: " + value);                
			}
			// Locale.US keeps the upper-casing the same under any default locale, so lookups stay
			// case-insensitive.
			result = COLOR_STRING_TO_COLOR.get(value.toUpperCase(Locale.US));
		}

		return result;
	}

	private static boolean isHexColorString(String value)
	{		
		return HEX_COLOR.matcher(value).matches();
	}
}
