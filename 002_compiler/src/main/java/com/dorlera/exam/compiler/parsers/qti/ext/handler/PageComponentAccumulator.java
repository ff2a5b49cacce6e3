package com.dorlera.exam.compiler.parsers.qti.ext.handler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import vue.exam.core.content.ContentNode;

/**
 * Keeps the page components made while a document is parsed, by the strategy that placed them,
 * with their index in the page's PAGE_COMPONENTS.
 */
public class PageComponentAccumulator {
    private final Map<String, List<Map.Entry<Integer, ContentNode>>> components = new LinkedHashMap<>();

    public void addComponent(int index, ContentNode component, String strategyName) {
        components.computeIfAbsent(strategyName, name -> new ArrayList<>()).add(Map.entry(index, component));
    }
}
