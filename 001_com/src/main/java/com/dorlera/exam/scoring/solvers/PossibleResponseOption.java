/*
 * Describes one response slot: its identifier, the options that can fill it, and min/max bounds on
 * how many options may be chosen. Instances are made only through Builder, which defaults to
 * multiple cardinality, a minimum of 0 and a maximum of Integer.MAX_VALUE. equals and hashCode
 * cover all five fields, so builders fed equal values yield equal instances.
 */
package com.dorlera.exam.scoring.solvers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PossibleResponseOption {

    private final String responseIdent;
    private final List<ResponseOption> options;
    private final boolean multipleCardinality;
    private final int minNumber;
    private final int maxNumber;

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means a subclass instance never equals a
        // base instance.
        if (o == null || getClass() != o.getClass()) return false;

        final PossibleResponseOption that = (PossibleResponseOption) o;

        return maxNumber == that.maxNumber
                && minNumber == that.minNumber
                && multipleCardinality == that.multipleCardinality
                && (options != null ? options.equals(that.options) : that.options == null)
                && (responseIdent != null ? responseIdent.equals(that.responseIdent) : that.responseIdent == null);
    }

    @Override
    public int hashCode() {
        int result = (responseIdent != null ? responseIdent.hashCode() : 0);
        result = 31 * result + (options != null ? options.hashCode() : 0);
        result = 31 * result + (multipleCardinality ? 1 : 0);
        result = 31 * result + minNumber;
        result = 31 * result + maxNumber;
        return result;
    }

    public static class Builder {
        private final String responseIdent;
        private final List<ResponseOption> options;
        private boolean multipleCardinality = true;
        private int minNumber = 0;
        /**
         * A minimum of 0 and a maximum of Integer.MAX_VALUE place no restriction on how many
         * options are chosen.
         */
        private int maxNumber = Integer.MAX_VALUE;

        public Builder(final String responseIdent, final List<String> options)
        {
            this.responseIdent = responseIdent;
            // Each plain string is wrapped in a new ResponseOption in a fresh list, so later
            // changes to the caller's list do not reach this builder.
            this.options = new ArrayList<>(options.size());
            for (final String option : options) {
                this.options.add(new ResponseOption(option));
            }
        }

        public Builder(final String responseIdent, final ResponseOption[] options)
        {
            this.responseIdent = responseIdent;
            this.options = new ArrayList<>(options.length);
            // The array's elements go into a fresh list, but the ResponseOption objects themselves
            // are shared with the caller.
            Collections.addAll(this.options, options);
        }



        /**
         * Each setter returns this so calls can be chained before build.
         */
        public Builder multipleCardinality(final boolean val) { multipleCardinality = val; return this;}
        public Builder minNumber(final int val) { minNumber = val; return this;             }
        public Builder maxNumber(final int val) { maxNumber = val; return this; }
        public PossibleResponseOption build()  { return new PossibleResponseOption(this); }
    }

    private PossibleResponseOption(final Builder builder) {
        this.responseIdent = builder.responseIdent;
        // The builder's list is taken as is, so two build calls on one builder yield instances
        // sharing one list.
        this.options = builder.options;
        this.multipleCardinality = builder.multipleCardinality;
        this.minNumber = builder.minNumber;
        this.maxNumber = builder.maxNumber;
    }

    String getResponseIdent() {
        return responseIdent;
    }

    /**
     * Returns the stored list itself, not a copy, so callers that change it alter this instance.
     */
    List<ResponseOption> getResponseOptions() {
        return options;
    }

    boolean isMultipleCardinality() {
        return multipleCardinality;
    }

    int getMaxNumber() {
        return maxNumber;
    }

    int getMinNumber() {
        return minNumber;
    }
}
