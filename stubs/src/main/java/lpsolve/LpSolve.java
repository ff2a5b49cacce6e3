/*
 * Stands in for lpsolve.LpSolve of the lp_solve 5.5 Java binding, which no Maven registry serves.
 * Each member hands its call through JNA to the C library liblpsolve55 of Debian's lp-solve package
 * (apt-get install lp-solve), loaded from /usr/lib/lp_solve unless the system property
 * lpsolve.dll.folder names another folder. Only the members that the callers use are here.
 */
package lpsolve;

import java.io.File;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

/**
 * One lp_solve model. Columns are numbered from 1; dense rows leave index 0 unused.
 */
public class LpSolve {

    /** Constraint type: row &lt;= right-hand side. */
    public static final int LE = 1;
    /** Constraint type: row &gt;= right-hand side. */
    public static final int GE = 2;
    /** Constraint type: row = right-hand side. */
    public static final int EQ = 3;
    /** Verbosity: only important messages. */
    public static final int IMPORTANT = 3;
    /** Result of solve: the model has no solution. */
    public static final int INFEASIBLE = 2;
    /** Result of solve: the time limit passed before a solution was found. */
    public static final int TIMEOUT = 7;

    /** The functions of liblpsolve55 that the members below call. MYBOOL results are bytes. */
    private interface Lib extends Library {
        Pointer make_lp(int rows, int columns);
        void set_verbose(Pointer lp, int verbose);
        byte set_binary(Pointer lp, int column, byte mustBeBin);
        byte set_col_name(Pointer lp, int column, String name);
        byte set_obj_fn(Pointer lp, double[] row);
        byte add_constraint(Pointer lp, double[] row, int type, double rh);
        byte str_add_constraint(Pointer lp, String row, int type, double rh);
        void set_maxim(Pointer lp);
        byte write_lp(Pointer lp, String filename);
        void set_timeout(Pointer lp, NativeLong seconds);
        int solve(Pointer lp);
        int get_Ncolumns(Pointer lp);
        byte get_ptr_variables(Pointer lp, PointerByReference variables);
        void delete_lp(Pointer lp);
    }

    private static final Lib LIB = Native.load(new File(System.getProperty("lpsolve.dll.folder", "/usr/lib/lp_solve"),
            System.mapLibraryName("lpsolve55")).getPath(), Lib.class);

    /** The model; null once deleted. */
    private Pointer lp;

    private LpSolve(Pointer lp) {
        this.lp = lp;
    }

    /**
     * Makes a new model to minimise, with the given rows and continuous columns bounded by [0, infinity).
     */
    public static LpSolve makeLp(int rows, int columns) throws LpSolveException {
        Pointer lp = LIB.make_lp(rows, columns);
        if (lp == null) {
            throw new LpSolveException("make_lp failed");
        }
        return new LpSolve(lp);
    }

    public void setVerbose(int verbose) {
        LIB.set_verbose(lp, verbose);
    }

    public void setBinary(int column, boolean mustBeBin) throws LpSolveException {
        check(LIB.set_binary(lp, column, (byte) (mustBeBin ? 1 : 0)), "set_binary");
    }

    public void setColName(int column, String name) throws LpSolveException {
        check(LIB.set_col_name(lp, column, name), "set_col_name");
    }

    /**
     * @param row The objective coefficients of columns 1..n at indexes 1..n; index 0 is ignored.
     */
    public void setObjFn(double[] row) throws LpSolveException {
        check(LIB.set_obj_fn(lp, row), "set_obj_fn");
    }

    /**
     * @param row The coefficients of columns 1..n at indexes 1..n; index 0 is ignored.
     */
    public void addConstraint(double[] row, int type, double rh) throws LpSolveException {
        check(LIB.add_constraint(lp, row, type, rh), "add_constraint");
    }

    /**
     * @param row The coefficients of columns 1..n, separated by spaces.
     */
    public void strAddConstraint(String row, int type, double rh) throws LpSolveException {
        check(LIB.str_add_constraint(lp, row, type, rh), "str_add_constraint");
    }

    public void setMaxim() {
        LIB.set_maxim(lp);
    }

    public void writeLp(String filename) throws LpSolveException {
        check(LIB.write_lp(lp, filename), "write_lp");
    }

    public void setTimeout(long seconds) {
        LIB.set_timeout(lp, new NativeLong(seconds));
    }

    /**
     * @return The result code of lp_solve, for example INFEASIBLE or TIMEOUT.
     */
    public int solve() throws LpSolveException {
        return LIB.solve(lp);
    }

    /**
     * @return The values of the columns: element i holds column i + 1.
     */
    public double[] getPtrVariables() throws LpSolveException {
        PointerByReference variables = new PointerByReference();
        check(LIB.get_ptr_variables(lp, variables), "get_ptr_variables");
        return variables.getValue().getDoubleArray(0, LIB.get_Ncolumns(lp));
    }

    /**
     * Frees the model. Later calls do nothing.
     */
    public void deleteLp() {
        if (lp != null) {
            LIB.delete_lp(lp);
            lp = null;
        }
    }

    private static void check(byte result, String function) throws LpSolveException {
        if (result == 0) {
            throw new LpSolveException(function + " failed");
        }
    }
}
