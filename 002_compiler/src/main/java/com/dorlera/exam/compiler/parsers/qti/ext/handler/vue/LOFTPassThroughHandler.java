/*
 * Writes each handled LOFT element back out as XML text in a shared accumulator, so the enclosing
 * LOFT block can be stored and checked as one document. Open writes the start tag with escaped
 * attributes, and close writes the escaped element text and the end tag. Nested elements are
 * handled between these two calls, so their output lands inside the parent's tags. The first
 * constructor covers a fixed set of LOFT constraint elements, and the second lets subclasses name
 * their own elements.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.handler.vue;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.qti.ext.handler.BaseQTIHandler;
import com.dorlera.exam.compiler.parsers.qti.ext.handler.LOFTPassThroughAccumulator;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.treevalidation.AccessibleHandler;
import com.dorlera.util.Validator;

import org.apache.commons.lang.StringEscapeUtils;

@AccessibleHandler
public class LOFTPassThroughHandler extends BaseQTIHandler {

    /**
     * Must not be null; both constructors reject null before storing it.
     */
    private final
    LOFTPassThroughAccumulator loftPassThroughAccumulator;

    LOFTPassThroughHandler(final LOFTPassThroughAccumulator loftPassThroughAccumulator) {
        super(
                VUEElement.AVERAGE.toString(),
                VUEElement.CONTENT_AREA_CONSTRAINT.toString(),
                VUEElement.CONTENT_AREA_CONSTRAINT_REF.toString(),
                VUEElement.CONTENT_AREA_NAME.toString(),
                VUEElement.COUNT.toString(),
                VUEElement.EXACT_COUNT.toString(),
                VUEElement.LOFT_CONSTRAINTS.toString(),
                VUEElement.MIN.toString(),
                VUEElement.MAX.toString(),
                VUEElement.NUMBER_OF_PREVIOUSLY_SEEN_ITEMS_PERMITTED.toString(),
                VUEElement.NUMBER_OF_ENEMY_ITEM_PAIRS_PERMITTED.toString(),
                VUEElement.ORDER_BY_CONTENT_AREA.toString(),
                VUEElement.PERCENTAGE.toString(),
                VUEElement.RAW_SCORE.toString(),
                VUEElement.STANDARD_DEVIATION.toString(),
                VUEElement.SUM.toString(),
                VUEElement.TEST_RELIABILITY.toString(),
                VUEElement.TEST_INFORMATION.toString(),
                VUEElement.THETA.toString(),
                VUEElement.VARIANCE.toString());

        Validator.notNull("loftPassThroughAccumulator", loftPassThroughAccumulator);
        this.loftPassThroughAccumulator = loftPassThroughAccumulator;
    }

    /**
     * For subclasses that do extra work on particular elements while keeping the same XML output.
     */
    LOFTPassThroughHandler(final LOFTPassThroughAccumulator loftPassThroughAccumulator, String... handledNodes) {
        super(handledNodes);

        Validator.notNull("loftPassThroughAccumulator", loftPassThroughAccumulator);
        this.loftPassThroughAccumulator = loftPassThroughAccumulator;
    }

    @Override
    public void close(final Element element, final QTIParserContext context, final Logger logger) {
        // Element text is written escaped at close, after whatever nested elements have already
        // appended, and is followed by the closing tag.
        loftPassThroughAccumulator.append(StringEscapeUtils.escapeXml(element.getPCData()));
        loftPassThroughAccumulator.append("</" + element.getQualifiedName() + ">");
    }

    @Override
    public void open(final Element element, final QTIParserContext context, final Logger logger) {
        // The qualified name keeps any namespace prefix. For example, a min element with of="a&b"
        // and text 3 becomes <min of="a&amp;b"> here, and 3</min> at close.
        loftPassThroughAccumulator.append("<" + element.getQualifiedName() );

        // Attributes are written in the key order of the element's attribute map, each value
        // escaped again and placed between double quotes.
        for (String key : element.getAttributes().keySet()) {
            String value = StringEscapeUtils.escapeXml(element.getAttributeValue(key));
            loftPassThroughAccumulator.append(" " + key + "=\"" + value + "\"");
        }

        // The start tag is always written open-ended, never self-closing, because close always
        // adds an end tag.
        loftPassThroughAccumulator.append(">");

    }

    @Override
    protected void updateDocumentation(final QTIDocumentation documentation) {
        // Registers a documentation default for eight attribute names, each given the string
        // "null" and a null third argument.
        documentation.setDefault("of", "null", null);
        documentation.setDefault("id", "null", null);
        documentation.setDefault("ref", "null", null);
        documentation.setDefault("with_value", "null", null);
        documentation.setDefault("a", "null", null);
        documentation.setDefault("b", "null", null);
        documentation.setDefault("c", "null", null);
        documentation.setDefault("theta", "null", null);
    }
}
