/*
 * Issues consecutive integers starting at 1; getCurrentID returns the last one issued, or 0 before
 * any.
 */
package com.dorlera.exam.scoring.solvers;

public class IDProvider {

    private int currentID = 0;

    IDProvider() {

    }

    int getCurrentID() {
        return currentID;
    }

    int getNextID() {
        return ++currentID;
    }
}
