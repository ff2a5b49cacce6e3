package com.dorlera.exam.compiler;

import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;

/**
 * What a forward reference sees of the compile while it is resolved.
 */
public interface Backend {

    /**
     * Returns the node of the type and name written by this compile or found in an object bank,
     * or null.
     */
    ContentNode lookup(NodeType type, String name);

    CompileResults getResults();
}
