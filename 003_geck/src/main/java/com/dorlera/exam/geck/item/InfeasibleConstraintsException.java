/*
 * Checked exception that carries only a message; ItemSource selection declares it.
 */
package com.dorlera.exam.geck.item;

public class InfeasibleConstraintsException extends Exception {
    public InfeasibleConstraintsException(String message) {
        super(message);
    }
}
