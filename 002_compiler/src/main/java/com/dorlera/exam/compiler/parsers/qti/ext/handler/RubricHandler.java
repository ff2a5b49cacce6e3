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

/**
 * A <code>RubricHandler</code> is responsible for parsing a QTI rubric element.
 */
@AccessibleHandler
final class RubricHandler extends BaseQTIHandler {

    /**
     * Rubric content nodes are created as NodeType.RUBRIC for the rubric element.
     */
    RubricHandler() {
        super(NodeType.RUBRIC, QTIElement.RUBRIC.toString());
    }

    @Override
    public void close(final Element element, final QTIParserContext context, final Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        // Both nodes are read before the write, so the reference below uses this rubric's name.
        ContentNode rubric = context.getCurrentContentNode();
        ContentNode parent = context.getPreviousContentNode();

        // writing the node
        context.writeCurrentContentNode();

        // adding the reference to the rubric node
        if (parent != null) {
            // A rubric with no enclosing node is written without any reference to it.
            context.addReference(parent, AttributeKey.RUBRICS, NodeType.RUBRIC, rubric.getName());
        }
    }

    @Override
    public void open(final Element element, final QTIParserContext context, final Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        // creating the rubric node
        String ident = ElementUtil.getIdentValue(element, context, logger);
        // No node is kept here. The setAttribute calls below that take no node target this current
        // rubric node.
        context.makeContentNode(NodeType.RUBRIC, ident);

        // all the remaining attributes
        Map<String, String> attributes = element.getAttributes();

        // remove the ident attribute
        attributes.remove("ident");

        // remove the view attribute
        attributes.remove("view");

        // extracting the inset attribute value then delete the attribute
        String inset = attributes.remove("inset");

        // storing the remaining attributes
        context.setAttributes(attributes);

        // creating a page node which will hold all the rubric's content
        ContentNode page = new ContentNode(NodeType.PAGE, context.createUniqueNodeName());
        // The page gets a unique generated name, and the rubric's content is held on this page.
        context.setAttribute(AttributeKey.PAGE, page);

        // create a block to hold the content and store it on the page
        ContentNode pageLayout = new ContentNode(NodeType.BLOCK, null);

        if (inset != null) {
            // The inset text is stored as given, under the string form of INSETS. With no inset
            // attribute the block carries no insets. The view attribute is dropped rather than
            // copied.
            context.setAttribute(pageLayout, AttributeKey.INSETS.toString(), inset);
        }

        // The block becomes the page's layout whether or not an inset was given.
        context.setAttribute(page, AttributeKey.PAGE_LAYOUT, pageLayout);
    }

    @Override
    protected void updateDocumentation(final QTIDocumentation documentation) {
    }

}
