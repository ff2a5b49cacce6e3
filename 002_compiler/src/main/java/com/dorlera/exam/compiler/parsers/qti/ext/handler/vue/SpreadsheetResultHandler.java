package com.dorlera.exam.compiler.parsers.qti.ext.handler.vue;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.qti.ext.handler.BaseQTIHandler;
import com.dorlera.exam.compiler.parsers.qti.util.ElementUtil;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.util.Validator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;

/**
 * Handler for the vue:spreadsheetResult element
 * This handler ensures that the id is unique
 */
public final class SpreadsheetResultHandler
    extends BaseQTIHandler {
    /**
     * A cell identifier is one or more uppercase letters followed by digits. For example "B12"
     * matches, while "b12" and "12B" do not.
     */
    private static final Pattern cellIdentPattern = Pattern.compile("[A-Z]+\\d+");

    public SpreadsheetResultHandler() {
        super(VUEElement.SPREADSHEET_RESULT.toString());
    }

    /**
     * All the work is done in open.
     */
    @Override
    public void close(@NotNull final Element element, @NotNull final QTIParserContext context, @NotNull final Logger logger) {
        // intentionally do nothing
    }

    @Override
    public void open(final Element element, final QTIParserContext context, final Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        // The current node is the response whose SPREADSHEET_RESPONSES array collects the result
        // identifiers.
        ContentNode responseNode = context.getCurrentContentNode();
        String ident = ElementUtil.getIdentValue(element, context, logger);
        boolean duplicateFound = false; // indicates if a duplicate identifier has occurred

        // check if matches pattern
        Matcher matcher = cellIdentPattern.matcher(ident);
        // matches() requires the whole string to fit, so "A1x" fails. An invalid identifier is
        // logged and not recorded.
        if (!matcher.matches()) {
            logger.error("Invalid cell identifier - " + ident + ". It should match " + cellIdentPattern.pattern());
            return;
        } // end if

        // check if the result variable has already been added
        if (responseNode.getAttribute(AttributeKey.SPREADSHEET_RESPONSES) != null) {
            String[] resultIdents = (String[])responseNode.getAttribute(AttributeKey.SPREADSHEET_RESPONSES);
            for (String resultIdent : resultIdents) {
                // The comparison ignores case. Every match is logged, and the loop does not stop
                // at the first one.
                if (resultIdent.equalsIgnoreCase(ident)) {
                    logger.error("Duplicate spreadsheet result identifier present - " + resultIdent);
                    duplicateFound = true;
                } // end if
            } // end for
        } // end if

        // if no duplicate found add value to array
        if (!duplicateFound) {
            // Only identifiers not already present are added, so each one appears in the array
            // once.
            context.addToAttributeArray(responseNode, AttributeKey.SPREADSHEET_RESPONSES, ident);
        } // end if
    }

    @Override
    protected void updateDocumentation(final QTIDocumentation documentation) {
    }
}
