package com.dorlera.exam.compiler.parsers.qti;

import com.dorlera.exam.compiler.ForwardReference;
import com.dorlera.exam.compiler.parsers.qti.strategy.QTIParserSearchStrategy;
import com.dorlera.exam.compiler.parsers.xml.Element;

import java.io.File;
import java.util.Map;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;

/**
 * What a handler sees of the parser: a stack of content nodes (the node made by an element stays
 * current until the element has closed), the open elements, typed attribute setting, references
 * and the writing of finished nodes.
 */
public interface QTIParserContext {

    void addReference(ContentNode parent, NodeType type, String name);

    void addReference(ContentNode owner, AttributeKey key, NodeType type, String name);

    void addReference(ForwardReference reference, ContentNode owner);

    void addToAttributeArray(AttributeKey key, Object value);

    void addToAttributeArray(ContentNode node, AttributeKey key, Object value);

    String createUniqueNodeName();

    File findFile(String uri);

    ContentNode getCurrentContentNode();

    /**
     * Returns the node below the current one, or null.
     */
    ContentNode getPreviousContentNode();

    /**
     * Returns the nearest node of the type, the current node included, or null.
     */
    ContentNode getPreviousContentNode(NodeType type);

    /**
     * Returns the element enclosing the current one, or null.
     */
    Element getPreviousElement();

    File getSpreadsheetFile(String uri);

    ContentNode makeContentNode(NodeType type);

    ContentNode makeContentNode(NodeType type, String name);

    Object performSearch(QTIParserSearchStrategy strategy);

    void registerIdentity(String ident);

    void setAttribute(AttributeKey key, Object value);

    void setAttribute(ContentNode node, AttributeKey key, Object value);

    void setAttribute(String attributeName, String value);

    void setAttribute(ContentNode node, String attributeName, String value);

    void setAttributes(Map<String, String> attributes);

    void setAttributes(ContentNode node, Map<String, String> attributes);

    void writeCurrentContentNode();
}
