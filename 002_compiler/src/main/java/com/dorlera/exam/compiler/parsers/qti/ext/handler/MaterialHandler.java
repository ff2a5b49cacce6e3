package com.dorlera.exam.compiler.parsers.qti.ext.handler;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.treevalidation.AccessibleHandler;

import vue.exam.core.content.NodeType;

/**
 * QTI material and flow elements: a BLOCK for the text elements inside it. The accumulator starts
 * empty at the start tag; at the end tag the text gathered from the text elements becomes a TEXT
 * component of the nearest page.
 */
@AccessibleHandler
final class MaterialHandler extends BaseQTIHandler {
    private final StyledTextAccumulator accumulator;

    MaterialHandler(final StyledTextAccumulator accumulator, final String... elements) {
        super(NodeType.BLOCK, elements);
        this.accumulator = accumulator;
    }

    @Override
    public void close(final Element element, final QTIParserContext context, final Logger logger) {
        if (accumulator.isPrepared()) {
            accumulator.makeStyledTextNode(context, logger);
        }
    }

    @Override
    public void open(final Element element, final QTIParserContext context, final Logger logger) {
        accumulator.init();
        context.makeContentNode(NodeType.BLOCK, null);
    }

    @Override
    protected void updateDocumentation(final QTIDocumentation documentation) {
    }
}
