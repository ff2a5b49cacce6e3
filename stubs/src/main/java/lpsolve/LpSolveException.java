/*
 * Stands in for lpsolve.LpSolveException of the lp_solve 5.5 Java binding, which no Maven registry
 * serves. LpSolve throws it when a call into liblpsolve55 fails.
 */
package lpsolve;

/**
 * A failed call into lp_solve.
 */
public class LpSolveException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * @param message Names the lp_solve function that failed.
     */
    public LpSolveException(String message) {
        super(message);
    }
}
