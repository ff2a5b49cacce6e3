package com.dorlera.exam.geck.util;

import java.math.BigDecimal;
import java.util.Random;

/**
 * Represents a closed numeric range of values.  Each range has a max and a min.  This class is immutable.
 */
public class Range {

    private final BigDecimal max;
    public BigDecimal getMax() {
        return max;
    }

    private final BigDecimal min;
    public BigDecimal getMin() {
        return min;
    }

    private final BigDecimal span;

    /**
     * Constructor.
     * @param min The minimum value of the number.  The min can not be greater than the max; may not be null.
     * @param max The maximum value of the number; may not be null.
     * @throws IllegalArgumentException if the minimum is greater than the maximum.
     * @throws NullPointerException if either arg is null.
     */
    public Range(final BigDecimal min, final BigDecimal max){

        if (min == null){
            throw new NullPointerException("Null: min");
        }
        if (max == null){
            throw new NullPointerException("Null: max");
        }
        if (min.compareTo(max) > 0){
            throw new IllegalArgumentException(String.format("min [%s] can not be greater than max [%s]", min, max));
        }

        this.min = min;
        this.max = max;

        // The span is computed once, because the fields are final and randomWithinRange uses it on
        // every call.
        this.span = this.max.subtract(this.min);
    }

    /**
     * Constructor.
     * @param min The minimum value of the number.  The min can not be greater than the max.  May not be
     *            null or empty.
     * @param max The maximum value of the number.  May not be null or empty.
     * @throws NullPointerException if either arg is null.
     * @throws IllegalArgumentException if the minimum is greater than the maximum or one of the args is the empty String.
     */
    public Range(final String min, final String max){

        if (min == null){
            throw new NullPointerException("Null: min");
        }
        if(min.isEmpty()){
            throw new IllegalArgumentException("Empty: min");
        }
        if (max == null){
            throw new NullPointerException("Null: max");
        }
        if(max.isEmpty()){
            throw new IllegalArgumentException("Empty: max");
        }

        // A malformed number string throws NumberFormatException from BigDecimal.
        this.min = new BigDecimal(min);
        this.max = new BigDecimal(max);
        if (this.min.compareTo(this.max) > 0){
            // The message shows the strings as passed in, not the parsed values.
            throw new IllegalArgumentException(String.format("min [%s] can not be greater than max [%s]",
                    min, max));
        }
        this.span = this.max.subtract(this.min);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Range range = (Range) o;
        // Uses compareTo, so scale is ignored: a range from 1.0 to 2 equals a range from 1.00 to
        // 2.00.
        return max.compareTo(range.max) == 0 && min.compareTo(range.min) == 0;

    }



    @Override
    public int hashCode() {
        int result = min.stripTrailingZeros().hashCode();
        result = 31 * result + max.stripTrailingZeros().hashCode();
        return result;
    }

    /**
     * Tests whether a value is in the range, i.e., {@code min} <= value <= {@code max}.
     *
     * @param value The value to test; may not be null.
     * @return True if, and only if, the value is in the range, false otherwise.
     */
    public boolean isInRange(BigDecimal value) {
        if (value == null) {
            throw new NullPointerException("Null: value");
        }
        return min.compareTo(value) <= 0 && max.compareTo(value) >= 0;
    }

    /**
     * Get a uniformly distributed random value in the range.
     *
     * @param random A Random object; may not be null.
     * @return A value in this range generated using the supplied Random.
     */
    public BigDecimal randomWithinRange(Random random){
        if (random == null){
            throw new NullPointerException("Null: random");
        }
        // nextDouble lies in [0, 1), so the result lies in [min, max) and never equals max unless
        // min equals max. For example, min 2, max 4 and r 0.25 give 2.5. The BigDecimal holds the
        // double's exact binary value, so the scale can be long.
        BigDecimal r = new BigDecimal(random.nextDouble());
        return min.add(span.multiply(r));
    }

    /**
     * Like {@code randomWithinRange} except that the value is drawn from an approximately normal distribution
     * centered on the middle of the range, with a standard deviation of one sixth of the range's span.
     *
     * @param random the Random object to use; may not be null.
     * @return A value drawn from the normal distribution.  It is not bounded, so a value outside of the range
     * is possible, though unlikely.
     */
    public BigDecimal randomWithinRangeNormalDistribution(Random random){
        // Halving always has a finite decimal result, so divide without a MathContext cannot throw
        // here. For example, min 1 and max 4 give 2.5.
        BigDecimal mean = min.add(max).divide(new BigDecimal(2));
        BigDecimal stdDev = new BigDecimal((min.subtract(max).doubleValue() / 6));
        return new BigDecimal(MathUtils.nextCentral(random, mean.doubleValue(), stdDev.doubleValue()));
    }

    public enum Relation {OVER_MAX, AT_MAX, IN_RANGE, AT_MIN, UNDER_MIN}

    public Relation relatesTo(BigDecimal value){
        // Max is tested before min, so when min equals max a matching value is reported as AT_MAX,
        // never AT_MIN. A null value throws NullPointerException.
        if (value.compareTo(getMax()) > 0){
            return Relation.OVER_MAX;
        }else if (value.compareTo(getMax()) == 0) {
            return Relation.AT_MAX;
        }else if (value.compareTo(getMin()) == 0){
            return  Relation.AT_MIN;
        }else if(value.compareTo(getMin()) < 0){
            return Relation.UNDER_MIN;
        }else{
            return Relation.IN_RANGE;
        }
    }


    @Override
    public String toString() {
        return "[" + min + ", " + max + "]";
    }
}
