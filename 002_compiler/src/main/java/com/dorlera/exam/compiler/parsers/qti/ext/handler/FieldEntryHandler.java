package com.dorlera.exam.compiler.parsers.qti.ext.handler;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIElement;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.treevalidation.AccessibleHandler;
import com.dorlera.util.StringUtil;
import com.dorlera.util.Validator;

import java.util.Map;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;

/**
 * This handler is responsible for noting field entry elements in the QTI.  If a
 * field is encountered without properly formed children, this handler will create
 * an appropriate error log event.
 *
 */
@AccessibleHandler
final class FieldEntryHandler extends BaseQTIHandler {
    FieldEntryHandler() {
        super(QTIElement.FIELD_ENTRY.toString());
    }

    @Override
    public void close(final Element element, final QTIParserContext context, final Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        // Trimmed, so whitespace-only text counts as empty.
        final String fieldEntry = element.getPCData().trim();
        final ContentNode contentNode = context.getCurrentContentNode();
        Object list = contentNode.getAttribute(AttributeKey.METADATA_VALUELIST);
		final Map map = (Map)contentNode.getAttribute(AttributeKey.METADATA_VALUEMAP);
        
        // Empty text is an error only when nested elements supplied neither a value list nor any
        // value-map entries.
        if (StringUtil.isEmpty(fieldEntry)) {
            if (list == null && map.isEmpty()) {
                logger.error("Empty " + QTIElement.FIELD_ENTRY.toString());
            }
        } else {
            // The key-only form sets the value on the current node.
            context.setAttribute(AttributeKey.METADATA_VALUE, fieldEntry);
        }
    }

    @Override
    public void open(final Element element, final QTIParserContext context, final Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        // Do nothing else here.
    }

    @Override
    protected void updateDocumentation(final QTIDocumentation documentation) {
        // Field Entry only has child nodes so do nothing here.
    }
}
