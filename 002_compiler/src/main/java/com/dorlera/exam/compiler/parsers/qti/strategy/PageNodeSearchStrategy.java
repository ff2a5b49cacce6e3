package com.dorlera.exam.compiler.parsers.qti.strategy;

import com.dorlera.exam.compiler.parsers.xml.Element;

import java.util.List;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;

/**
 * Finds the innermost page: a PAGE node, or the PAGE a node holds (a rubric's or an objective's
 * page); null when there is none.
 */
public final class PageNodeSearchStrategy implements QTIParserSearchStrategy {

    @Override
    public Object search(List<Element> elements, List<ContentNode> nodes) {
        for (ContentNode node : nodes) {
            if (NodeType.PAGE.equals(node.getType())) {
                return node;
            }
            if (node.getLocalAttribute(AttributeKey.PAGE) instanceof ContentNode) {
                return node.getLocalAttribute(AttributeKey.PAGE);
            }
        }
        return null;
    }
}
