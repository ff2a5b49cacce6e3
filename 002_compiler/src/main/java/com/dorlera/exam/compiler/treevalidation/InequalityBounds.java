/*
 * Models a set of integers as a list of closed segments and combines such sets with AND, OR and
 * NOT. A set is built from one relational operator and a value, through the public constructor or
 * initializeInequalityBounds, and sets are then combined by initializeWithOperator, which folds a
 * list with and or or and may negate the result. Segments in one set can overlap, because or only
 * concatenates lists, but contains still answers by testing each segment. A null result from and,
 * initializeWithOperator or not stands for the empty set, while GT MAX or LT MIN gives an instance
 * with an empty list.
 */
package com.dorlera.exam.compiler.treevalidation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class InequalityBounds {

    /**
     * The int constants below are indexes into this array, so EQ through GTE must keep matching
     * positions; the constructor compares against entries such as
     * RELATIONAL_OPERATOR_STRING_ARRAY[GT] rather than literals.
     */
    public static final String[] RELATIONAL_OPERATOR_STRING_ARRAY = {"EQ", "NEQ", "LT", "LTE", "GT", "GTE",};
    public static final int EQ = 0;
    public static final int NEQ = 1;
    public static final int LT = 2;
    public static final int LTE = 3;
    public static final int GT = 4;
    public static final int GTE = 5;

    /**
     * AND, OR and NOT index this array the same way; within this class NOT is handled only in
     * initializeWithOperator.
     */
    public static final String[] OPERATOR_STRING_ARRAY = {"AND", "OR", "NOT",};
    public static final int AND = 0;
    public static final int OR = 1;
    public static final int NOT = 2;

    private static final String LINE_SEGMENT_PARADOX_ERROR_MESSAGE =
        "Can not have a paradox in the line segment constructor!  By definition, the lowerBounds MUST be smaller than upperBounds";

    private static final String INVALID_LENGTH_ERROR_MESSAGE = "The length argument is invalid";
    private static final String INVALID_LOGICAL_OPERATOR_ERROR_MESSAGE = "The logical_operator argument is invalid";
    private static final String INVALID_RELATIONAL_OPERATOR_ERROR_MESSAGE = "The relationalOperator can not be null";

    /**
     * The private constructor and or(null) store a list without copying it, so two instances can
     * share one list.
     */
    private List<LineSegment> list;


    /**
     * Any failure of Integer.parseInt, such as non-numeric text, null or a value outside int
     * range, becomes InvalidLengthException. The operator is then upper-cased, so "gt" and "GT"
     * both work; a null operator fails on toUpperCase after the parse.
     */
    public static InequalityBounds initializeInequalityBounds(String relational_operator, String length) {
        Integer value;
        try {
            value = Integer.parseInt(length);
        } catch (Exception ignore) {
            throw new InvalidLengthException(length);
        }
        return new InequalityBounds(relational_operator.toUpperCase(), value);
    }

    /**
     * Folds the list left to right. AND intersects, OR concatenates segments, and NOT takes the OR
     * of all entries and then complements it, so NOT of a and b means neither a nor b. Operator
     * names here are matched case-sensitively, unlike the relational operators in
     * initializeInequalityBounds.
     */
    public static InequalityBounds initializeWithOperator(String logical_operator, List<InequalityBounds> boundsList) {
        if (boundsList == null || boundsList.isEmpty()) {
            return null;
        }

        int logical_operator_index;
        boolean shouldUseBooleanNot = false;
        if (OPERATOR_STRING_ARRAY[AND].equals(logical_operator)) {
            logical_operator_index = AND;
        } else {
            if (OPERATOR_STRING_ARRAY[OR].equals(logical_operator)) {
                logical_operator_index = OR;
            } else if (OPERATOR_STRING_ARRAY[NOT].equals(logical_operator)) {
                logical_operator_index = OR;
                shouldUseBooleanNot = true;
            } else {
                throw new InvalidLogicalOperatorException(logical_operator);
            }
        }
        // Removes the first element from the caller's list, so that list is left one shorter and
        // must be mutable; a fixed-size list such as one from Arrays.asList throws
        // UnsupportedOperationException here.
        InequalityBounds bound = boundsList.remove(0);

        for (InequalityBounds bounds : boundsList) {
            if (logical_operator_index == AND) {
                bound = bound.and(bounds);
                // Under AND no later entry can make an empty set non-empty again, so the fold ends
                // early with null, which is also what a null entry produces.
                if (bound == null) {
                    return null;
                }
            } else {
                bound = bound.or(bounds);
            }
        }

        if (shouldUseBooleanNot) {
            bound = bound.not();
        }
        return bound;
    }


    /**
     * The operator must be one of the exact upper-case names. For example, GT 5 gives [6, MAX], LT
     * 5 gives [MIN, 4], and NEQ 5 gives both of those. GT MAX and LT MIN give no segment.
     */
    public InequalityBounds(String relationalOperator, int value) {
        this.list = new LinkedList<LineSegment>();
        if (RELATIONAL_OPERATOR_STRING_ARRAY[EQ].equals(relationalOperator)) {
            // LineSegment's private constructor takes the upper bound before the lower one, as in
            // the GT and LT branches below.
            this.list.add(new LineSegment(value, value));
        } else if (RELATIONAL_OPERATOR_STRING_ARRAY[NEQ].equals(relationalOperator)) {
            // NEQ v is the complement of [v, v]: [v+1, MAX] followed by [MIN, v-1], with either
            // part dropped when v already sits at that end.
            this.list.addAll((new LineSegment(value, value)).not());
        } else if (RELATIONAL_OPERATOR_STRING_ARRAY[GT].equals(relationalOperator)) {
            // value + 1 would overflow to MIN_VALUE, so GT MAX leaves the list empty instead.
            if (value != Integer.MAX_VALUE) {
                this.list.add(new LineSegment(Integer.MAX_VALUE, value + 1));
            }
        } else if (RELATIONAL_OPERATOR_STRING_ARRAY[GTE].equals(relationalOperator)) {
            this.list.add(new LineSegment(Integer.MAX_VALUE, value));
        } else if (RELATIONAL_OPERATOR_STRING_ARRAY[LT].equals(relationalOperator)) {
            // Guarded for the same reason: value - 1 would wrap around to MAX_VALUE.
            if (value != Integer.MIN_VALUE) {
                this.list.add(new LineSegment(value - 1, Integer.MIN_VALUE));
            }
        } else if (RELATIONAL_OPERATOR_STRING_ARRAY[LTE].equals(relationalOperator)) {
            this.list.add(new LineSegment(value, Integer.MIN_VALUE));
        } else {
            throw new InvalidRelationalOperatorException(relationalOperator);
        }
    }

    /**
     * Overlapping segments left by or do not change the answer, because one matching segment is
     * enough.
     */
    public boolean contains(int value) {
        for (LineSegment pair : this.list) {
            if (pair.contains(value)) {
                return true;
            }
        }
        return false;
    }


    private InequalityBounds(List<LineSegment> lineSegmentList) {
        this.list = lineSegmentList;
    }

    /**
     * Returns the live internal list, not a copy, so changes made by the caller alter this set.
     */
    public List<LineSegment> getList() {
        return list;
    }

    /**
     * Union by concatenation: segments are neither merged nor deduplicated, so GT 5 OR GT 7 holds
     * [6, MAX] and [8, MAX]. A null argument yields a new instance that shares this list.
     */
    public InequalityBounds or(InequalityBounds bounds) {
        if (bounds == null) {
            return new InequalityBounds(this.list);
        } else {
            LinkedList<LineSegment> lineSegments = new LinkedList<LineSegment>();
            lineSegments.addAll(this.list);
            lineSegments.addAll(bounds.list);
            return new InequalityBounds(lineSegments);
        }
    }

    /**
     * Intersection by distribution: each segment of the argument is intersected with every segment
     * of this set, and all non-empty pieces are kept. For example, NEQ 5 AND GTE 3 gives [3, 4]
     * and [6, MAX]. Null stands for the empty set, both as argument and as result.
     */
    public InequalityBounds and(InequalityBounds bounds) {
        if (bounds == null) {
            return null;
        } else {
            LinkedList<LineSegment> lineSegments = new LinkedList<LineSegment>();
            // generate list
            for (LineSegment pair : bounds.list) {
                LinkedList<LineSegment> and_Pairs = this.and(pair);
                if (and_Pairs != null) {
                    lineSegments.addAll(and_Pairs);
                }
            }

            if (lineSegments.isEmpty()) {
                return null;
            } else {
                return new InequalityBounds(lineSegments);
            }
        }
    }

    /**
     * Complement by De Morgan: each segment's complement becomes one set, and those sets are
     * intersected, so NOT of NEQ 5 works out as [MIN, 5] AND [5, MAX], which is [5, 5]. Returns
     * null when the intersection is empty, as for LTE 4 OR GTE 5.
     */
    public InequalityBounds not() {
        List<LineSegment> original = this.getList();
        if (original.isEmpty()) {
            // no segment (as from GT MAX or LT MIN) is the empty set, whose complement is every integer
            return new InequalityBounds(RELATIONAL_OPERATOR_STRING_ARRAY[GTE], Integer.MIN_VALUE);
        }
        List<InequalityBounds> not_inequalityBounds = new LinkedList<InequalityBounds>();

        for (LineSegment pair : original) {
            not_inequalityBounds.add(new InequalityBounds(pair.not()));
        }

        return InequalityBounds.initializeWithOperator(InequalityBounds.OPERATOR_STRING_ARRAY[AND], not_inequalityBounds);
    }


    /**
     * Intersects one segment with each segment of this set, keeping their order; returning null
     * instead of an empty list lets the public and skip the piece.
     */
    private LinkedList<LineSegment> and(LineSegment pair) {
        LinkedList<LineSegment> lineSegments = new LinkedList<LineSegment>();


        for (LineSegment lineSegment : this.list) {
            LineSegment pairAnd = lineSegment.and(pair);
            if (pairAnd != null) {
                lineSegments.addLast(pairAnd);
            }
        }

        if (lineSegments.isEmpty()) {
            return null;
        } else {
            return lineSegments;
        }
    }

    /**
     * Immutable closed integer interval [lowerBounds, upperBounds]; lowerBounds is never above
     * upperBounds because the constructor throws otherwise.
     */
    public static class LineSegment {
        private final int upperBounds;
        private final int lowerBounds;

        private LineSegment(int upperBounds, int lowerBounds) {
            if (lowerBounds > upperBounds) {
                throw new LineSegmentParadoxException(upperBounds, lowerBounds);
            }
            this.upperBounds = upperBounds;
            this.lowerBounds = lowerBounds;
        }

        /**
         * Orders its arguments first, so initialize(7, 3) and initialize(3, 7) both give [3, 7]
         * and neither can throw the paradox exception.
         */
        public static LineSegment initialize(int value1, int value2) {
            return new LineSegment(Math.max(value1, value2), Math.min(value1, value2));
        }

        public int getLowerBounds() {
            return lowerBounds;
        }

        public int getUpperBounds() {
            return upperBounds;
        }

        /**
         * Returns the overlap of two segments, or null when they share no point; an equal segment
         * returns this instance itself.
         */
        public LineSegment and(LineSegment lineSegment) {
            if (lineSegment == null) {
                return null;
            } else if (this.equals(lineSegment)) {
                return this;
            }

            // Collects each endpoint of either segment that lies inside the other. When the
            // segments overlap, both ends of the overlap are among these points, so at least two
            // are found. For [1, 5] and [3, 8] the points are 3 and 5, giving [3, 5].
            LinkedList<Integer> edgePointList = new LinkedList<Integer>();
            if (this.contains(lineSegment.upperBounds)) {
                edgePointList.addLast(lineSegment.upperBounds);
            }
            if (this.contains(lineSegment.lowerBounds)) {
                edgePointList.addLast(lineSegment.lowerBounds);
            }
            if (lineSegment.contains(this.upperBounds)) {
                edgePointList.addLast(this.upperBounds);
            }
            if (lineSegment.contains(this.lowerBounds)) {
                edgePointList.addLast(this.lowerBounds);
            }

            if (edgePointList.isEmpty()) {
                return null;
            } else if (edgePointList.size() == 2) {
                return new LineSegment(
                    Math.max(edgePointList.getFirst(), edgePointList.getLast()),
                    Math.min(edgePointList.getFirst(), edgePointList.getLast()));
            } else {
                // With three or four points, as for [1, 5] and [1, 3], which give 3, 1 and 1,
                // sorting puts the extremes at the ends, here giving [1, 3].
                Collections.sort(edgePointList);
                return new LineSegment(
                    Math.max(edgePointList.getFirst(), edgePointList.getLast()),
                    Math.min(edgePointList.getFirst(), edgePointList.getLast()));
            }
        }

        /**
         * Union of two segments as a list: one merged segment when they overlap or touch end to
         * end, otherwise both segments.
         */
        public List<LineSegment> or(LineSegment lineSegment) {
            if (lineSegment == null) {
                return new ArrayList<LineSegment>(Arrays.asList(this));
            }

            LinkedList<LineSegment> lineSegments = new LinkedList<LineSegment>();

            if (this.equals(lineSegment)) {
                lineSegments.add(this);
                return lineSegments;
            }

            // Disjoint case. Adjacent integer ranges still merge: for [1, 3] and [4, 6], upper 3
            // equals the other lower minus 1, giving [1, 6].
            if (this.upperBounds < lineSegment.lowerBounds || lineSegment.upperBounds < this.lowerBounds) {
                if (this.upperBounds == lineSegment.lowerBounds - 1) {
                    lineSegments.add(new LineSegment(lineSegment.upperBounds, this.lowerBounds));
                } else if (lineSegment.upperBounds == this.lowerBounds - 1) {
                    lineSegments.add(new LineSegment(this.upperBounds, lineSegment.lowerBounds));
                } else {
                    lineSegments.add(this);
                    lineSegments.add(lineSegment);
                }
                return lineSegments;
            } else {

                if (this.equals(lineSegment)) {
                    lineSegments.addLast(this);
                    return lineSegments;
                }

                // Keeps only endpoints that are not strictly inside the other segment; an endpoint
                // equal to the matching end of the other still counts. What remains are the outer
                // ends of the union: for [1, 5] and [3, 8] only 8 and 1 remain, giving [1, 8].
                LinkedList<Integer> edgePointList = new LinkedList<Integer>();
                if (this.contains(lineSegment.upperBounds) && this.upperBounds != lineSegment.upperBounds) {
                } else {
                    edgePointList.addLast(lineSegment.upperBounds);
                }

                if (this.contains(lineSegment.lowerBounds) && this.lowerBounds != lineSegment.lowerBounds) {
                } else {
                    edgePointList.addLast(lineSegment.lowerBounds);
                }

                if (lineSegment.contains(this.upperBounds) && this.upperBounds != lineSegment.upperBounds) {
                } else {
                    edgePointList.addLast(this.upperBounds);
                }

                if (lineSegment.contains(this.lowerBounds) && this.lowerBounds != lineSegment.lowerBounds) {
                } else {
                    edgePointList.addLast(this.lowerBounds);
                }

                if (edgePointList.isEmpty()) {
                    return null;
                } else if (edgePointList.size() == 2) {
                    lineSegments.addLast(new LineSegment(
                        Math.max(edgePointList.getFirst(), edgePointList.getLast()),
                        Math.min(edgePointList.getFirst(), edgePointList.getLast())));
                } else {
                    // Shared endpoints add duplicates, as with [1, 5] and [1, 3], which give 1, 5
                    // and 1; sorting brings the lowest and highest to the ends.
                    Collections.sort(edgePointList);
                    lineSegments.addLast(new LineSegment(
                        Math.max(edgePointList.getFirst(), edgePointList.getLast()),
                        Math.min(edgePointList.getFirst(), edgePointList.getLast())));
                }

                return lineSegments;

            }
        }

        /**
         * Complement as up to two segments, [upper+1, MAX] and [MIN, lower-1], each skipped when
         * its bound is already at that int extreme so nothing overflows. [MIN, MAX] has no
         * complement and gives null. For [3, 7] the result is [8, MAX] followed by [MIN, 2].
         */
        public List<LineSegment> not() {
            List<LineSegment> lineSegments = new LinkedList<LineSegment>();
            if (this.upperBounds != Integer.MAX_VALUE) {
                lineSegments.add(new LineSegment(Integer.MAX_VALUE, this.upperBounds + 1));
            }
            if (this.lowerBounds != Integer.MIN_VALUE) {
                lineSegments.add(new LineSegment(this.lowerBounds - 1, Integer.MIN_VALUE));
            }

            if (lineSegments.isEmpty()) {
                return null;
            } else {
                return lineSegments;
            }
        }

        /**
         * Two segments are equal when both bounds match; and and or rely on this to return this
         * instance unchanged.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (!(obj instanceof LineSegment)) {
                return false;
            }
            LineSegment that = (LineSegment) obj;
            return (that.upperBounds == this.upperBounds) && (that.lowerBounds == this.lowerBounds);
        }

        public String toString() {
            return "[ Upper = " + upperBounds + " " +
                ":: Lower = " + lowerBounds + " ]";
        }

        /**
         * Both bounds are inclusive, so [3, 7] contains both 3 and 7.
         */
        public boolean contains(int value) {
            return ((this.upperBounds >= value) && (this.lowerBounds <= value));
        }

    }

    /**
     * getMessage joins the fixed text with the stored bounds; nothing is passed to the superclass
     * constructor, so the detail appears only through this override, as in the exceptions below.
     */
    public static class LineSegmentParadoxException extends RuntimeException {

        public LineSegmentParadoxException(int upperBound, int lowerBound) {
            this.message = "max=" + upperBound + " min=" + lowerBound;
        }

        public String getMessage() {
            return LINE_SEGMENT_PARADOX_ERROR_MESSAGE + ", " + message;
        }

        private final String message;
        private static final long serialVersionUID = -6871429942251503467L;
    }

    /**
     * Raised by initializeInequalityBounds for a length that Integer.parseInt rejects, carrying
     * the raw text.
     */
    public static class InvalidLengthException extends IllegalArgumentException {

        public InvalidLengthException(String length) {
            this.message = "value=" + length;
        }

        public String getMessage() {
            return INVALID_LENGTH_ERROR_MESSAGE + ", " + message;
        }

        private final String message;
        private static final long serialVersionUID = 2139296713884777178L;
    }

    /**
     * Raised for any logical operator other than the exact names AND, OR and NOT.
     */
    public static class InvalidLogicalOperatorException extends IllegalArgumentException {

        public InvalidLogicalOperatorException(String operator) {
            this.message = "LogicalOperator=" + operator;
        }

        public String getMessage() {
            return INVALID_LOGICAL_OPERATOR_ERROR_MESSAGE + ", " + message;
        }

        private final String message;
        private static final long serialVersionUID = -5898406289089206082L;
    }

    /**
     * Raised by the public constructor for any operator name not in
     * RELATIONAL_OPERATOR_STRING_ARRAY, including null, since every equals check against null is
     * false.
     */
    public static class InvalidRelationalOperatorException extends IllegalArgumentException {
        public InvalidRelationalOperatorException(String operator) {
            this.message = "RelationalOperator=" + operator;
        }

        public String getMessage() {
            return INVALID_RELATIONAL_OPERATOR_ERROR_MESSAGE + ", " + message;
        }

        private final String message;
        private static final long serialVersionUID = 3078494897129402219L;

    }

}
