package com.dorlera.exam.compiler.parsers.qti.ext.handler;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import vue.exam.core.content.ContentNode;

/**
 * Keeps the page components made by the page component handlers, by the name of the strategy that
 * places them and by their index in the page's components.
 */
public final class PageComponentAccumulator {
    private final Map<String, Map<Integer, ContentNode>> components = new LinkedHashMap<String, Map<Integer, ContentNode>>();

    public void addComponent(int index, ContentNode component, String strategyName) {
        Map<Integer, ContentNode> placed = components.get(strategyName);
        if (placed == null) {
            placed = new TreeMap<Integer, ContentNode>();
            components.put(strategyName, placed);
        }
        placed.put(index, component);
    }
}
