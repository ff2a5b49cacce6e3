/*
 * Holds a list of content-area constraints for a form with a fixed item count and checks candidate
 * item sets against them. A check stops at the first constraint that fails. When a Random is
 * supplied, each check walks a freshly shuffled copy, so which constraints get tested varies from
 * call to call.
 */
package com.dorlera.exam.geck.item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Default ContentAreaConstraints implementation.
 * <P>
 * Allows testing of constraints in random order when a Random is supplied.
 *
 */
public class ContentAreaConstraintsImpl implements ContentAreaConstraints {


    public ContentAreaConstraintsImpl(final int totalItems) {
        this(totalItems, null);
    }

    public ContentAreaConstraintsImpl(final int totalItems, Random random) {
        if (totalItems < 1) {
            throw new IllegalArgumentException(String.format("totalItems must be greater than zero, found [%d]", totalItems));
        }
        this.totalItems = totalItems;

        r = random;
    }

    @Override
    public ContentAreaConstraints addConstraint(final ContentAreaConstraintImpl constraint) {
        if (constraint == null) {
            throw new NullPointerException("Null: constraint");
        }

        constraints.add(constraint);

        return this;
    }

    @Override
    public List<ContentAreaConstraintImpl> getConstraints() {
        return Collections.unmodifiableList(constraints);
    }

    @Override
    public int getTotalItemCount() {
        return totalItems;
    }

    @Override
    public boolean satisfied(final Set<Item> items) {
        if (items == null) {
            throw new NullPointerException("Null: items");
        } else if (items.size() != totalItems) {
            // A set of the wrong size fails at once, before any constraint runs, so no
            // constraint's counters change.
            return false;
        }

        boolean result = true;

        final List<ContentAreaConstraintImpl> shuffledList;

        if (r == null) {
            // Without a Random, the live list is walked in insertion order.
            shuffledList = constraints;
        } else {
            shuffledList = new LinkedList<>(constraints);
            Collections.shuffle(shuffledList, r);
        }

        for (final ContentAreaConstraint constraint : shuffledList) {
            // Each call bumps that constraint's satisfied or unsatisfied counter. Breaking early
            // leaves later constraints' counters untouched. With no constraints the result stays
            // true.
            result = constraint.satisfied(items);

            if (!result) {
                break;
            }
        }

        return result;
    }

    private final List<ContentAreaConstraintImpl> constraints = new ArrayList<>();
    private final int totalItems;
    private Random r;

}
