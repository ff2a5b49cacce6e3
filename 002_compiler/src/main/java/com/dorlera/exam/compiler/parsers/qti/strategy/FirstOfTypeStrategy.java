/*
 * Returns the first node in the list whose type is among the given types, or null when none
 * matches. Since the lists run innermost outwards, this is the nearest enclosing match.
 */
package com.dorlera.exam.compiler.parsers.qti.strategy;

import com.dorlera.exam.compiler.parsers.xml.Element;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;

/**
 * Finds the innermost content node of one of the given types, or null.
 */
public final class FirstOfTypeStrategy implements QTIParserSearchStrategy {
    private final Collection<NodeType> types;

    public FirstOfTypeStrategy(Collection<NodeType> types) {
        // Copied, so later changes to the caller's collection leave the search unchanged.
        this.types = new ArrayList<NodeType>(types);
    }

    @Override
    public Object search(List<Element> elements, List<ContentNode> nodes) {
        for (ContentNode node : nodes) {
            if (types.contains(node.getType())) {
                return node;
            }
        }
        return null;
    }
}
