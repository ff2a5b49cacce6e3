package vue.exam.driver.ui.components.essay;

import java.util.Enumeration;

import javax.swing.text.AttributeSet;

/**
 * Utilities to manage math ml essays.
 */
public final class Utils
{
	static final String PEARSON_MATH_ML_STYLE_ATTRIBUTE = "pearson-math-ml";
	public static final String PEARSON_MATH_ML_TAG = "PearsonMathML";

	private Utils() {}

	/**
	 * @param attributes The list of attributes to search.
	 * @return === true If the @param attributes has a pearson math ml attribute. 
	 */
	static boolean hasMathMLStyleAttribute(AttributeSet attributes)
	{
		Enumeration names = attributes.getAttributeNames();
		while (names.hasMoreElements())
		{
			Object name = names.nextElement();
			// Only a String-valued name can equal this constant, so keys of other types never
			// match.
			if (name.equals(PEARSON_MATH_ML_STYLE_ATTRIBUTE))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * @param presentationMathML Presentation level Math ML.
	 * @param contentMathML Content level Math ML.
	 * @return === A String encoding of the 'Pearson MathML'.
	 */
	static String createPearsonMathML(String presentationMathML, String contentMathML)
	{
		// Content MathML is written before presentation MathML, the reverse of the parameter
		// order. Both are appended verbatim, so they must already be well-formed markup.
		return new StringBuilder()
				.append('<').append(PEARSON_MATH_ML_TAG).append('>')
				.append(contentMathML)
				.append(presentationMathML)
				.append("</").append(PEARSON_MATH_ML_TAG).append('>')
				.toString();
	}
}
