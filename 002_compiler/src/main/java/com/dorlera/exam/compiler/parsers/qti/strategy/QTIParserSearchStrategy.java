package com.dorlera.exam.compiler.parsers.qti.strategy;

import com.dorlera.exam.compiler.parsers.xml.Element;

import java.util.List;

import vue.exam.core.content.ContentNode;

/**
 * A search over the parser's open elements and content nodes, run by
 * QTIParserContext.performSearch. Both lists are ordered from the innermost entry outwards.
 */
public interface QTIParserSearchStrategy {

    Object search(List<Element> elements, List<ContentNode> nodes);
}
