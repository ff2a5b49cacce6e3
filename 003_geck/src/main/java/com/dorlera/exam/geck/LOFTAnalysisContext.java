/*
 * Extends the base context with a one-call way to read a constraint file and keep the side
 * settings found in it. parseConstraints runs the context's ConstraintParser once, merges its
 * constraint groups into one list, and caches the content-area keys, the previously-seen-items
 * limit and the enemy-pair limit. The three getters only return meaningful values after
 * parseConstraints has run; before that they return null.
 */
package com.dorlera.exam.geck;

import com.dorlera.exam.geck.constraint.Constraint;
import com.dorlera.exam.geck.constraint.OrderingConstraint;
import com.dorlera.exam.geck.constraint.OrderingConstraintImpl;
import com.dorlera.exam.geck.parse.ConstraintParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A "Context" for the GECK library. Contexts allow users to set parameters which govern the GECK library behavior.
 *
 * @see Context
 */
public final class LOFTAnalysisContext extends ContextImpl {

    private boolean parsingDone;
    private List<String> contentAreaKeys;
    private Integer numberOfPreviouslySeenItemsPermitted;
    private Integer maxNumberOfEnemyItemPairs;

    /**
     * The returned list is ordered: statistical constraints first, then content-area constraints,
     * then at most one ordering constraint. An ordering constraint is appended only when the
     * parsed ordering is non-empty.
     */
    public List<Constraint> parseConstraints(InputStream constraintFileStream) {
        ConstraintParser parser = getConstraintParser();
        parser.parse(constraintFileStream);
        ArrayList<Constraint> constraints = new ArrayList<>(parser.getStatisticalConstraints());
        constraints.addAll(parser.getContentAreaConstraints().getConstraints());
        if (!parser.getOrdering().isEmpty()) {
            OrderingConstraint oc = new OrderingConstraintImpl(parser.getOrdering());
            constraints.add(oc);
        }
        contentAreaKeys = parser.getContentAreaKeys();
        numberOfPreviouslySeenItemsPermitted = parser.getNumberOfPreviouslySeenItemsPermitted();
        maxNumberOfEnemyItemPairs = parser.getMaxNumberOfEnemyItemPairs();
        parsingDone = true;
        return constraints;
    }

    public List<String> getContentAreaKeys() {
        // This check only fires when the JVM runs with assertions enabled. Otherwise an early call
        // simply returns null.
        assert parsingDone;
        return contentAreaKeys;
    }

    public Integer getNumberOfPreviouslySeenItemsPermitted() {
        return numberOfPreviouslySeenItemsPermitted;
    }

    public Integer getMaxNumberOfEnemyItemPairs() {
        return maxNumberOfEnemyItemPairs;
    }
}
