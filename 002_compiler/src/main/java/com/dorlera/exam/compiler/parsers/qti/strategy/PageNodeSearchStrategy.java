package com.dorlera.exam.compiler.parsers.qti.strategy;

import com.dorlera.exam.compiler.parsers.xml.Element;

import java.util.List;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;

/**
 * Finds the nearest page: the innermost PAGE node, or the PAGE held by the innermost node that has
 * one (an objective or rubric keeps its page in an attribute). Null when there is none.
 */
public final class PageNodeSearchStrategy implements QTIParserSearchStrategy {

    @Override
    public Object search(List<Element> elements, List<ContentNode> nodes) {
        for (ContentNode node : nodes) {
            if (NodeType.PAGE.equals(node.getType()))
                return node;
            Object page = node.getLocalAttribute(AttributeKey.PAGE);
            if (page instanceof ContentNode)
                return page;
        }
        return null;
    }
}
