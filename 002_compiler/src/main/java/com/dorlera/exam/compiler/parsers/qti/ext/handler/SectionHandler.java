/*
 * Turns a section element into a SECTION content node and links it to its parent. On open the node
 * is named by the element's ident and receives every other attribute. On close it adds an empty
 * SELECTION node if none was set. It then writes the node and adds a SECTION reference by name
 * from the previous content node.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.handler;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIElement;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.qti.util.ElementUtil;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.treevalidation.AccessibleHandler;
import com.dorlera.util.Validator;

import java.util.Map;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;

@AccessibleHandler
final class SectionHandler extends BaseQTIHandler {

    SectionHandler() {
        super(NodeType.SECTION, QTIElement.SECTION.toString());
    }

    @Override
    public void close(final Element element, final QTIParserContext context, final Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        // Captured before writeCurrentContentNode so its name is still at hand for the parent
        // reference below.
        ContentNode section = context.getCurrentContentNode();

        // setting the default selection node
        if (section.getAttribute(AttributeKey.SELECTION) == null) {
            // Default selection when no selection_ordering child stored one.
            // SelectionOrderingHandler.close sets SELECTION on its parent, so a section with that
            // child skips this.
            context.setAttribute(AttributeKey.SELECTION, new ContentNode(NodeType.SELECTION, null));
        }

        // writing the section node
        context.writeCurrentContentNode();

        // adding the reference from the parent node to the current section
        ContentNode parent = context.getPreviousContentNode();

        // A section with no previous content node is written without any reference to it.
        if (parent != null) {
            // The reference is made by section name, the ident given at open.
            context.addReference(parent, NodeType.SECTION, section.getName());
        }
    }

    @Override
    public void open(final Element element, final QTIParserContext context, final Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        String ident = ElementUtil.getIdentValue(element, context, logger);

        // The ident becomes the node's name, which close later uses for the parent's reference.
        ContentNode section = context.makeContentNode(NodeType.SECTION, ident);

        // all the element's attributes
        Map<String, String> attributes = element.getAttributes();

        // remove the ident attribute
        attributes.remove("ident");

        // copy all the remaining attributes...
        context.setAttributes(section, attributes);
    }

    @Override
    protected void updateDocumentation(final QTIDocumentation documentation) {
        // Documents ident with the string "null" as its default.
        documentation.setDefault("ident", "null", null);
    }

}
