/*
 * Checks whether any response parses to a float strictly greater than the key's float; for key "5"
 * and responses ["3", "7"] it returns true at "7".
 */
package com.dorlera.exam.scoring.operators;

import java.util.List;

final class GreaterThanOperator implements Operator<List<String>, String> {

    @Override
    public boolean evaluate(final List<String> input, final String key) {
        if (!input.isEmpty()) {
            final float keyValue = Float.valueOf(key);
            for (final String response : input) {
                // A blank response ends the check with false even if a later response would exceed
                // the key. An empty list returns false without parsing the key.
                if (response.trim().isEmpty()) {
                    return false;
                }
                final float respValue = Float.valueOf(response);
                if (respValue > keyValue) {
                    return true;
                }
            }
        }
        return false;
    }

    static String getOperatorText() {
        return ">";
    }
}
