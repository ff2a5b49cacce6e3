package com.dorlera.exam.validation;

import vue.exam.core.content.ContentNode;
import vue.exam.core.content.ExamStoreException;

/**
 * Finds the node that a REFERENCE node points to.
 */
public interface ContentNodeReferenceResolver {

    /**
     * @param reference a node of type REFERENCE
     * @return the node referred to
     * @throws ExamStoreException if the node cannot be read
     */
    ContentNode resolve(ContentNode reference) throws ExamStoreException;
}
