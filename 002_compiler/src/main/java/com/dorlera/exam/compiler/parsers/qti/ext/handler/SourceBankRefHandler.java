/*
 * Records a reference from the enclosing content node to an object bank named by the element's
 * text. close trims that text, logs an error if it is empty, and otherwise registers a reference
 * of type OBJECT_BANK on the previous content node. The handler creates no content node of its
 * own, and open only checks its arguments.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.handler;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIElement;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.treevalidation.AccessibleHandler;
import com.dorlera.util.StringUtil;
import com.dorlera.util.Validator;

import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;

@AccessibleHandler
final class SourceBankRefHandler extends BaseQTIHandler {

    SourceBankRefHandler() {
        super(QTIElement.SOURCE_BANK_REFERENCE.toString());
    }

    /** {@inheritDoc} */
    @Override
    public void close(final Element element, 
                      final QTIParserContext context, 
                      final Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        // Trimming makes whitespace-only text count as empty. For example, "  bank1  " becomes
        // "bank1".
        final String ident = element.getPCData().trim();

        if (StringUtil.isEmpty(ident)) {
            logger.error("sourcebank_ref element must contain the name of an objectbank");
        } else {
            final ContentNode parent = context.getPreviousContentNode();
            // Only the bank's identifier is recorded, and the reference is attached to the node
            // the context reports as previous.
            context.addReference(parent, NodeType.OBJECT_BANK, ident);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void open(final Element element, 
                     final QTIParserContext context, 
                     final Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);
    }

    /**
     * This handler adds nothing to the documentation.
     */
    @Override
    protected void updateDocumentation(final QTIDocumentation documentation) {
    	
    }
}
