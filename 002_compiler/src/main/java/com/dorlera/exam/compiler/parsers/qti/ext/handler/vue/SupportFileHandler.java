/*
 * Registers support files with a SupportFileFactory when a support-file element opens; no content
 * node is made. open passes the element's ident and uri to the factory, and close only checks its
 * arguments. Documentation lists the text "null" as the default for both attributes.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.handler.vue;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.SupportFileFactory;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.qti.ext.handler.BaseQTIHandler;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.treevalidation.AccessibleHandler;
import com.dorlera.util.Validator;

import vue.exam.core.content.NodeType;

@AccessibleHandler
final class SupportFileHandler
    extends BaseQTIHandler {

    /**
     * Factory given at construction; every support-file element handled by this instance is passed
     * to it.
     */
    private final SupportFileFactory supportFileFactory;

    SupportFileHandler(final SupportFileFactory supportFileFactory) {
        super(NodeType.SUPPORT_FILE, VUEElement.SUPPORT_FILE.toString());
        // The factory is checked once, here at construction, rather than on each open.
        Validator.notNull("supportFileHandler", supportFileFactory);
        this.supportFileFactory = supportFileFactory;
    }

    @Override
    public void close(final Element element, final QTIParserContext context, final Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);
    }

    @Override
    public void open(final Element element, final QTIParserContext context, final Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        final String uri = element.getAttributeValue("uri");
        final String ident = element.getAttributeValue("ident");

        // The factory takes ident first, then uri, the reverse of the order in which they are read
        // above.
        supportFileFactory.makeSupportFile(ident, uri);
    }

    @Override
    protected void updateDocumentation(final QTIDocumentation documentation) {
        documentation.setDefault("uri", "null", null);
        documentation.setDefault("ident", "null", null);
    }
}
