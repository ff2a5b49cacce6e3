/*
 * Collects the scope identifiers named by registered specs. This includes each spec's own scope
 * and, when set, the scope its variable-to-find refers to.
 */
package com.dorlera.exam.driver.control.evaluators;

import java.util.HashSet;
import java.util.Set;

public class EvaluationContextScopesImpl extends EvaluationContextImpl implements
		EvaluationContextScopes {

	@Override
	public Set<String> getScopeIdents() {
		Set<String> idents = new HashSet<String>();
		for (EvaluatorSpec spec : getEvaluatorSpecs()) {
			idents.add(spec.getScopeIdent());
			if (spec.getVarToFind().getScopeIdent() != null) {
				idents.add(spec.getVarToFind().getScopeIdent());
			}
		}
		return idents;
	}

}
