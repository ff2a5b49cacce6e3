/*
 * Generic test of an input against a key, returning whether they match.
 */
package com.dorlera.exam.scoring.operators;

public interface Operator<I, K> {

    boolean evaluate(I input, K key);
}
