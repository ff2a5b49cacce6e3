/*
 * Gathers one handler's documentation of an element through repeated add and set calls.
 * Insertion-ordered sets and maps make toString list entries in the order they were added. The
 * sets drop duplicate node types, parents, conditions and children, while comments on the same
 * attribute are joined. equals compares only element name, node types and conditions, and hashCode
 * uses only the element name.
 */
package com.dorlera.exam.compiler.parsers.qti;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import vue.exam.core.content.NodeType;

/**
 * Documentation of one QTI element as a handler accepts it: the node types it makes, the node
 * types it may stand in, its attributes with defaults and comments, its conditions and children.
 * Two documentations are equal when element name, node types and conditions are; parents and
 * children are merged into the one kept.
 */
public class QTIDocumentation {
    private final String elementName;
    private final Set<NodeType> nodeTypes = new LinkedHashSet<>();
    private final Set<NodeType> parentNodeTypes = new LinkedHashSet<>();
    private final Set<String> conditions = new LinkedHashSet<>();
    private final Set<String> children = new LinkedHashSet<>();
    private final Map<String, String> defaults = new LinkedHashMap<>();
    private final Map<String, String> comments = new LinkedHashMap<>();
    private String pcDataDefault;
    private String pcDataComment;

    public QTIDocumentation(String elementName, NodeType nodeType,
            NodeType parentNodeType) {
        this.elementName = elementName;
        if (nodeType != null)
            nodeTypes.add(nodeType);
        if (parentNodeType != null)
            parentNodeTypes.add(parentNodeType);
    }

    public void addChild(String element) {
        children.add(element);
    }

    public void addComment(String attribute, String comment) {
        // A second comment on the same attribute is appended after a space, so "a" then "b" gives
        // "a b". A null comment is ignored.
        if (comment != null)
            comments.merge(attribute, comment, (a, b) -> a + " " + b);
    }

    public void addCondition(String condition) {
        conditions.add(condition);
    }

    public void addNodeType(NodeType type) {
        nodeTypes.add(type);
    }

    public void addParentNodeType(NodeType type) {
        parentNodeTypes.add(type);
    }

    public String getElementName() {
        return elementName;
    }

    public Collection<NodeType> getNodeTypes() {
        return nodeTypes;
    }

    public Collection<NodeType> getParentNodeTypes() {
        return parentNodeTypes;
    }

    public void setDefault(String attribute, String defaultValue, String comment) {
        defaults.put(attribute, defaultValue);
        // The default replaces any earlier default for the attribute, but the comment is joined
        // onto earlier comments instead of replacing them.
        if (comment != null)
            addComment(attribute, comment);
    }

    public void setPCDataDefault(String defaultValue, String comment) {
        pcDataDefault = defaultValue;
        pcDataComment = comment;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof QTIDocumentation))
            return false;
        QTIDocumentation other = (QTIDocumentation) o;
        // Parent node types, children, defaults, comments and PCData are left out, so two
        // documentations differing only in those are equal.
        return elementName.equals(other.elementName) && nodeTypes.equals(other.nodeTypes)
                && conditions.equals(other.conditions);
    }

    @Override
    public int hashCode() {
        // Hashing only the final element name keeps the hash unchanged when node types or
        // conditions are added later. It stays consistent with equals, because equal instances
        // share an element name.
        return elementName.hashCode();
    }

    @Override
    public String toString() {
        return elementName + " types=" + getNodeTypes() + " parents=" + getParentNodeTypes() + " conditions="
                + conditions + " children=" + children + " defaults=" + defaults + " comments=" + comments
                + " pcdata=" + pcDataDefault + (pcDataComment == null ? "" : " (" + pcDataComment + ")");
    }
}
