/*
 * Supplies a context for item pool and test item compilation in which almost every setter ignores
 * its argument and returns the same instance, so chained calls still work. Only the constraints
 * stream is kept. The lazily created query reads that stream to build a validator. Its other
 * answers are fixed: an empty statistical constraint list, and content area constraints built with
 * 0.
 */
package com.dorlera.exam.geck;

import com.dorlera.exam.geck.constraint.StatisticalConstraint;
import com.dorlera.exam.geck.item.ContentAreaConstraints;
import com.dorlera.exam.geck.item.ContentAreaConstraintsImpl;
import com.dorlera.exam.geck.item.EligibilityFilter;
import com.dorlera.exam.geck.item.Item;
import com.dorlera.exam.geck.validation.ConstraintValidator;
import com.dorlera.exam.geck.validation.QTIValidator;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * This implementation of an application context for GECK is used for item pool
 * and test item compilation.
 * 
 *
 */
public class CompilerContext extends ContextImpl {
	/**
	 * Stored by setConstraints and read only when the query builds a validator; it stays null
	 * until setConstraints is called.
	 */
	private InputStream constraints;
	private CompilerContextQuery compilerContextQuery;

	@Override
	public Context addItem(Item item) {
		return this;
	}

	@Override
	public ContextQuery getContextQuery() {
		// Created on the first request and reused afterwards, so every call returns the same query
		// object.
		if (compilerContextQuery == null) {
			compilerContextQuery = new CompilerContextQuery();
		}

		return compilerContextQuery;
	}

	private class CompilerContextQuery implements ContextQuery {
		@Override
		public List<StatisticalConstraint> getStatisticalConstraints() {
			return new ArrayList<>();
		}

		@Override
		public ConstraintValidator getValidator() {
			// A new validator is built on each call from whatever stream is stored at that moment,
			// so setConstraints has to come first.
			return new QTIValidator(constraints);
		}

		@Override
		public ContentAreaConstraints getContentAreaConstraints() {
			return new ContentAreaConstraintsImpl(0);
		}
	}

	@Override
	public Context addItems(Set<Item> items) {
		return this;
	}

	@Override
	public Context setMaximumFormOverlap(
			MaximumFormOverlap maximumFormOverlap) {
		return this;
	}

	@Override
	public Context makeFixed() {
		return this;
	}

	@Override
	public Context setConstraints(InputStream constraints) {
		this.constraints = constraints;
		return this;
	}

	@Override
	public Context setEligibilityFilter(EligibilityFilter filter) {
		return this;
	}

	@Override
	public Context setSelectionNumber(int selectionNumber) {
		return this;
	}

	@Override
	public Context setRandom(Random r) {
		return this;
	}

	@Override
	public Context setInitialPreviouslySeenItems(
			Set<Item> initialPreviouslySeenItems) {
		return this;
	}
}
