/*
 * Filters evaluation items by their scored flag, using conditions built from an ordered key-value
 * map. An item is kept when it meets any one condition.
 */
package com.dorlera.exam.driver.control.evaluators;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EvaluationFilterImpl implements EvaluationFilter {
	
	private final List<ItemScoredCondition> conditionals;

	public EvaluationFilterImpl(final LinkedHashMap<String, String> filterMap) {
		super();
		this.conditionals = make(filterMap);
	}

	/**
	 * Only keys equal to SCORED, ignoring case, create a condition. Boolean.parseBoolean gives
	 * true only for "true" in any case, so any other value selects unscored items; other keys are
	 * ignored.
	 */
	private static List<ItemScoredCondition> make(
			final LinkedHashMap<String, String> filterMap) {
		final List<ItemScoredCondition> conditions = new ArrayList<ItemScoredCondition>();
		for (final Map.Entry<String, String> entry : filterMap.entrySet()) {
			if ("SCORED".equalsIgnoreCase(entry.getKey())) {
				final ItemScoredCondition scoredCondition =
						new ItemScoredCondition(Boolean.parseBoolean(entry.getValue()));
				conditions.add(scoredCondition);
			}
		}
		return conditions;
	}

	@Override
	public List<EvaluationItem> filter(List<EvaluationItem> items) {
		// With no conditions nothing passes and the result is empty; kept items stay in input
		// order.
		final List<EvaluationItem> results =
				new ArrayList<EvaluationItem>(items.size());
		for (final EvaluationItem item : items) {
			for (final ItemScoredCondition condition : conditionals) {
				if (condition.meetsCondition(item)) {
					results.add(item);
					break;
				}
			}
		}
		return results;
	}

	private final static class ItemScoredCondition {
		private final boolean isScored;
		ItemScoredCondition(final boolean scored) {
			this.isScored = scored;
		}
		public boolean meetsCondition(final EvaluationItem entry) {
			return entry.isScored() == isScored;
		}
	}
}
