package vue.exam.driver.ui.swing.text;

import com.dorlera.util.Validator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Utility class for swing xml element attributes.
 * 
 * Expected format for set/list: "tagName: value" or "tagName: value, value, value"
 */
public final class AttributeParser
{
	private AttributeParser(){}
	
	/**
	 * @param attribute _Not-null, not empty
	 * @return === Parses an attribute in the form of "<attribute-id>:<value>" or "<attribute-id>:<value-1>, <value-2>, ..., <value-n> and returns the value or values as an array of trimmed Strings
	 */
	public static String[] getValues(String attribute)
	{
		Validator.notEmpty("attribute", attribute);
		// A value that itself contains ':' splits into more than two parts and is rejected. So is
		// "tag:", because split drops the trailing empty part.
		String[] attributes = attribute.split(":");
		if (attributes.length != 2)
		{
			throw new IllegalArgumentException(String.format("Invalid attribute format [%s]", attribute));
		}
		// Only separators with nothing between them give zero parts, e.g. "tag:,,,". "tag: "
		// yields one empty value.
		String[] values = attributes[1].split(",");
		if (values.length == 0)
		{
			throw new IllegalArgumentException(String.format("No values specified [%s]", attribute));
		}
		for (int i = 0; i < values.length; i++)
		{
			values[i] = values[i].trim();
		}
		return values;
	}
	
	/**
	 * @param attributeString _Not-null, not empty
	 * @return === the parsed attributes from the @param as key-value pairs, where: font-size:8pt; color: #f3f3f3
	 * will generate a map with entries:<br/>
	 *   key: font-size value: font-size:8pt<br/>
	 *   key: color value: color: #f3f3f3<br/>
	 */
	public static Map<String, String> parseAttributes(String attributeString)
	{
		Validator.notEmpty("attributeString", attributeString);
		String attributes = attributeString.trim();
		int lastSemicolon = attributes.lastIndexOf((int)';');
		// split drops trailing empty strings, so a final ';' adds no entry. An empty entry in the
		// middle has no ':' and is rejected.
		String[] entries = attributes.substring(0, lastSemicolon == attributes.length() ? lastSemicolon - 1 : attributes.length()).split(";");
		Map<String, String> result = new HashMap<String, String>(entries.length);
		for (String entry: entries)
		{
			if (entry.indexOf(':') == -1)
			{
				throw new IllegalArgumentException(String.format("Invalid format of input: [%s]", attributes));
			}
			// Each value is the whole trimmed entry, key included. A repeated key keeps its last
			// entry.
			result.put(entry.substring(0, entry.indexOf(':')).trim(), entry.trim());
		}
		return result;
	}
	
	/**
	 * @param attribute _Not-null, not empty
	 * @return === Parses an attribute in the form of "<attribute-id>:<value>" or "<attribute-id>:<value-1>, <value-2>, ..., <value-n> and returns the value or values as a List value of Floats
	 */
	public static List<Float> parseFloats(String attribute)
	{
		String[] values = getValues(attribute);
		List<Float> floats = new ArrayList<Float>(values.length);
		for (String stringValue : values) 
		{
			// A non-numeric value such as "x" throws NumberFormatException.
			floats.add(new Float(stringValue.trim()));
		}
		return floats;
	}
	
	/**
	 * @param attribute _Not-null, not empty
	 * @return === Parses an attribute in the form of "<attribute-id>:<value>" or "<attribute-id>:<value-1>, <value-2>, ..., <value-n> and returns the value or values as a List value of Integers
	 */
	public static List<Integer> parseInts(String attribute)
	{
		String[] values = getValues(attribute);
		List<Integer> ints = new ArrayList<Integer>(values.length);
		for (String value : values) 
		{
			// Decimal text such as "1.5" also throws NumberFormatException here.
			ints.add(new Integer(value.trim()));
		}
		return ints;
	}
}
