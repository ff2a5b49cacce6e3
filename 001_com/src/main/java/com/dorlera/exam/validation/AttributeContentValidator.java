package com.dorlera.exam.validation;

import java.util.List;

import javax.annotation.Nonnull;

import vue.exam.core.content.ContentNode;

/**
 * Instances of AttributeContentValidator analyze a ContentNodes attribute content for risky behavior or unsupported features.
 */
public interface AttributeContentValidator {

    /**
     * Analyze node attribute data for unsupported feature.
     *
     * @param node  content node to be verified
     * @return list of faults identified. List will be empty if no faults identified.
     */
    @Nonnull
    List<ContentNodeFault> validate(@Nonnull final ContentNode node);
}
