/*
 * Extends the evaluation context with a query for all known scope identifiers.
 */
package com.dorlera.exam.driver.control.evaluators;

import java.util.Set;

public interface EvaluationContextScopes extends EvaluationContext {

	Set<String> getScopeIdents();

}
