package com.dorlera.exam.compiler.parsers.qti.ext.handler;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.treevalidation.AccessibleHandler;
import com.dorlera.util.Validator;

import vue.exam.core.content.NodeType;

/**
 * QTI material and flow elements: each is a BLOCK whose text elements the styled text accumulator
 * gathers into one TEXT page component, made when the block closes (or when a block opens inside
 * it, for the text before).
 */
@AccessibleHandler
final class MaterialHandler extends BaseQTIHandler {

    private final StyledTextAccumulator accumulator;

    MaterialHandler(StyledTextAccumulator accumulator, String... elements) {
        super(NodeType.BLOCK, elements);
        Validator.notNull("accumulator", accumulator);
        this.accumulator = accumulator;
    }

    @Override
    public void open(final Element element, final QTIParserContext context, final Logger logger) {
        if (accumulator.isPrepared()) {
            accumulator.makeStyledTextNode(context, logger);
        }
        accumulator.init();
        context.makeContentNode(NodeType.BLOCK);
    }

    @Override
    public void close(final Element element, final QTIParserContext context, final Logger logger) {
        if (accumulator.isPrepared()) {
            accumulator.makeStyledTextNode(context, logger);
        }
    }

    @Override
    protected void updateDocumentation(final QTIDocumentation documentation) {
        documentation.addNodeType(NodeType.TEXT);
    }
}
