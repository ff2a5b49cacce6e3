/*
 * Operator whose evaluate ignores both arguments and always returns false, so no input ever
 * matches.
 */
package com.dorlera.exam.scoring.operators;

import java.util.List;

final class AlwaysFalseOperator implements Operator<List<String>, String> {

    @Override
    public boolean evaluate(final List<String> input, final String key) {
        return false;
    }
}
