/*
 * Applies a response control element to one named response of the current item. It sets the scored
 * flag and, when given, the affects-completeness flag on the response whose name matches the
 * element's respIdent. open takes each recognised attribute out of the element's attribute map and
 * fails on anything left over. Every attribute this element accepts must therefore be removed
 * before the final emptiness check.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.handler.vue;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.qti.ext.handler.BaseQTIHandler;
import com.dorlera.exam.compiler.parsers.qti.util.ElementUtil;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.treevalidation.AccessibleHandler;
import com.dorlera.util.Validator;

import java.util.Map;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;

@AccessibleHandler
final class ResponseControlHandler extends BaseQTIHandler {
    ResponseControlHandler() {
        super(VUEElement.RESPONSE_CONTROL.toString());
    }

    @Override
    public void close(Element element, QTIParserContext context, Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);
    }

    @Override
    public void open(Element element, QTIParserContext context, Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        Map<String, String> attributes = element.getAttributes();
        // After renameKey the response name is read under the response-name key. Removing it, like
        // the removals below, keeps it out of the leftover check at the end of open.
        ElementUtil.renameKey("respIdent", AttributeKey.RESPONSE_NAME, attributes);
        final String responseName = attributes.remove(AttributeKey.RESPONSE_NAME.toString());
        Validator.notNull("responseName", responseName);

        // Boolean.valueOf yields false for a missing attribute or for any text other than a
        // case-insensitive "true", so scored always has a value. Affects-completeness stays null
        // when absent, and the response's existing attribute is then left untouched.
        final boolean scored = Boolean.valueOf(attributes.remove(AttributeKey.SCORED.toString()));
        final String tempAffectsCompleteness = attributes.remove(AttributeKey.AFFECTS_COMPLETENESS.toString());
        final Boolean affectsCompleteness = tempAffectsCompleteness == null ? null : Boolean.valueOf(tempAffectsCompleteness);

        setOptionalOnResponse(context, responseName, scored, affectsCompleteness);

        if (!attributes.isEmpty()) {
            throw new RuntimeException("Unexpected attributes: " + attributes.toString());
        }
    }

    private static void setOptionalOnResponse(
            final QTIParserContext context,
            final String responseName,
            final boolean scored,
            final Boolean affectsCompleteness) {

        // The responses come from the current node's local ITEMS attribute. Only the first one
        // whose name equals responseName is updated. A name that matches none throws; for example,
        // respIdent "R3" on an item holding only R1 and R2 fails.
        ContentNode item = context.getCurrentContentNode();
        ContentNode[] responses =
                (ContentNode[]) item.getLocalAttribute(AttributeKey.ITEMS);

        boolean found = false;
        for (ContentNode response : responses) {
            if (!responseName.equals(response.getName())) {
                continue;
            }
            context.setAttribute(response, AttributeKey.SCORED, scored);
            if (affectsCompleteness != null) {
                context.setAttribute(response, AttributeKey.AFFECTS_COMPLETENESS, affectsCompleteness);
            }
            found = true;
            break;
        }
        if (!found) {
            throw new RuntimeException("Unknown respIdent '" + responseName + "'.");
        }
    }

    @Override
    protected void updateDocumentation(final QTIDocumentation documentation) {
        //no-op
    }
}
