package com.dorlera.exam.geck.item;

import com.dorlera.exam.geck.util.Range;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Represents a range of items that must be present in an exam - both minimum and maximum - within the context of
 * one or more content areas.
 */
public final class ContentAreaConstraintImpl implements ContentAreaConstraint {

    /**
     * Creates a new instance of ContentAreaConstraintImpl with the specified Range over the
     * specified content areas.
     * @param id Identity/name/descriptor that uniquely identifies this constraint in the context of its
     *           parent. Must not be null or empty.
     * @param range Number of acceptable items to which this constraint applies. Must not be null.
     * @param usePercentage boolean. True indicates that the constraint is to be expressed as a percentage of the test
     *                      length. False indicates a raw item count.
     * @param declaredAsExact True if the numbers in the range are to be considered as an exact value,
     * false if not.
     * @param contentAreas Content areas over which range applies. Must not be null or empty.
     */
    public ContentAreaConstraintImpl(
            final String id,
            final Range range,
            final boolean usePercentage,
            boolean declaredAsExact,
            final ContentArea... contentAreas) {
        // An empty id, a null range or an empty content-area list throws. A constraint with no
        // content areas would apply to every item, since containsAll of an empty list is always
        // true.
        if (id == null) {
            throw new NullPointerException("Null: id");
        } else if (id.isEmpty()) {
            throw new IllegalArgumentException("Empty: id");
        } else if (range == null) {
            throw new NullPointerException("Null: range");
        }

        this.id = id;
        this.range = range;
        this.usePercentage = usePercentage;
        if (contentAreas == null) {
            throw new NullPointerException("Null: contentAreas");
        } else if (contentAreas.length == 0) {
            throw new IllegalArgumentException("No content areas were supplied.");
        }
        this.contentAreas = Arrays.asList(contentAreas);
        Collections.unmodifiableCollection(this.contentAreas);

        // Derived exactness is true when min and max compare equal. BigDecimal.compareTo ignores
        // scale, so 5 and 5.00 count as exact. This is kept apart from declaredAsExact, which
        // holds whatever the caller asserted.
        this.exact = this.range.getMin().compareTo(this.range.getMax()) == 0;
        this.declaredAsExact = declaredAsExact;
    }

    public ContentAreaConstraintImpl(
      final String id,
      final Range range,
      final boolean usePercentage,
      final ContentArea... contentAreas) {
        // Defaults to not declared exact. isExact() still reports true whenever min equals max.
        this(id, range, usePercentage, false, contentAreas);
    }

    @Override
    public boolean getUsePercentage() {
        return usePercentage;
    }

    @Override
    public String getTypeName() {
        return(NAME);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o)
            return true;

        if (o == null || getClass() != o.getClass())
            return false;

        // Content areas are compared regardless of order; the id is not compared
        final ContentAreaConstraintImpl that = (ContentAreaConstraintImpl)o;

        final boolean contentAreasMatch =
            this.contentAreas.containsAll(that.getContentAreas()) &&
            that.getContentAreas().containsAll(this.contentAreas);
        return (contentAreasMatch && this.range.equals(that.range));
    }

    /**
     * Determines the items within the specified List of items to which this ContentAreaConstraint applies.
     *
     * @param items What to inspect. Must not be null.
     * @return List of Items that are applicable to this constraint. Will not be null.
     */
    @Override
    public List<Item> findAll(final List<Item> items) {
        // Keeps order and duplicates, unlike getApplicableCount.
        List<Item> result = new ArrayList<>();
        for (Item item : items) {
            if (isApplicable(item)) {
                result.add(item);
            }
        }
        return result;
    }

    private Set<Item> findApplicable(final Set<Item> items) {
        Set<Item> found = new HashSet<>();
        for (Item item : items) {
            if (isApplicable(item)) {
                found.add(item);
            }
        }
        return found;
    }

    @Override
    public int getApplicableCount(final List<Item> current) {
        if (current == null) {
            throw new NullPointerException("Null: current");
        }

        // Copying into a set counts each distinct item once. A list holding one applicable item
        // twice gives 1, while findAll would return it twice.
        Set<Item> items = new HashSet<>();
        items.addAll(current);

        return findApplicable(items).size();
    }

    @Override
    public List<ContentArea> getContentAreas() {
        return contentAreas;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public Range getRange() {
        return range;
    }

    @Override
    public boolean declaredAsExact() {
        return declaredAsExact;
    }

    @Override
    public int getSatisfiedCount() {
        return satisfiedCount;
    }

    @Override
    public int getUnsatisfiedCount() {
        return unsatisfiedCount;
    }

    @Override
    public int hashCode() {
        int result = 17;
        result = result*31 + new HashSet<>(contentAreas).hashCode();
        result = result*31 + range.hashCode();

        return result;
    }

    @Override
    public boolean isApplicable(final Item item) {
        if (item == null) {
            throw new NullPointerException("Null: item");
        }

        // An item qualifies only if it belongs to every content area here, not just one. Extra
        // memberships on the item do not matter. Matching uses ContentArea's case-insensitive
        // equality.
        return item.getContentAreaMemberships().containsAll(contentAreas);
    }

    /**
     * Each call bumps exactly one of satisfiedCount or unsatisfiedCount. Calling this just to test
     * a pool therefore also changes the trial counts.
     */
    @Override
    public boolean satisfied(final Set<Item> items) {
        Set<Item> found = findApplicable(items);
        final boolean satisfied = range.isInRange(new BigDecimal(found.size()));

        if (satisfied) {
            this.satisfiedCount++;
        } else {
            this.unsatisfiedCount++;
        }

        return(satisfied);
    }

    /**
     * True only when the applicable count exceeds max. A count equal to max is not over-stocked.
     */
    public boolean isOverStocked(final Set<Item> items) {
        Set<Item> found = findApplicable(items);
        return new BigDecimal(found.size()).compareTo(range.getMax()) > 0;
    }
    
    /**
     * True only when the applicable count is below min. A count equal to min is not under-stocked.
     */
    public boolean isUnderStocked(final Set<Item> items) {
        Set<Item> found = findApplicable(items);
        return new BigDecimal(found.size()).compareTo(range.getMin()) < 0;
    }
    
    @Override
    public String toString() {
        // Min and max are shown via intValue, so a bound of 2.5 prints as 2.
        return String.format("%s { id: %s, min: %d, max: %d, content areas: %s}",
            getClass().getSimpleName(),
            getId(),
            getRange().getMin().intValue(),
            getRange().getMax().intValue(),
            contentAreas);
    }

    /**
     * Comparable when one set of content areas contains the other, e.g. {A, B} and {A}. {A, B} and
     * {A, C} are not comparable. Equal sets are comparable both ways.
     */
    @Override
    public boolean isComparable(final ContentAreaConstraint otherContentAreaConstraint) {
        final List<ContentArea> otherContentAreas = otherContentAreaConstraint.getContentAreas();
        return(otherContentAreas.containsAll(contentAreas) || contentAreas.containsAll(otherContentAreas));
    }

    @Override
    public boolean isMoreRestrictive(final ContentAreaConstraint otherContentAreaConstraint) {
        // For a comparable pair, having more areas means this side's areas contain the other's.
        // Every item this applies to then also satisfies the other, so this can never count more
        // items. {A, B} against {A} is more restrictive; equal sets are not.
        return isComparable(otherContentAreaConstraint) && (contentAreas.size() > otherContentAreaConstraint.getContentAreas().size());
    }

    @Override
    public boolean isInConflict(ContentAreaConstraint otherContentAreaConstraint) {
        // NOTE that we can only compare content areas if one is a strict subset of the other
        final int thisMin = getRange().getMin().intValue();
        final int thisMax = getRange().getMax().intValue();
        final int otherMin = otherContentAreaConstraint.getRange().getMin().intValue();
        final int otherMax = otherContentAreaConstraint.getRange().getMax().intValue();

        // This side counts a subset of the other's items, so the pair clashes only when the
        // other's max is below this min. For example, this {A, B} with min 4 against other {A}
        // with max 3 can never both hold.
        if( isMoreRestrictive(otherContentAreaConstraint) ) {
            return otherMax < thisMin;
        } else if( otherContentAreaConstraint.isMoreRestrictive(this) ) {
            return thisMax < otherMin;
        } else {
            // Neither is more restrictive, so when the content areas match they are in conflict if the upper
            // bound of either one is lower than the lower bound of the other
            return isComparable(otherContentAreaConstraint) && (thisMax < otherMin || otherMax < thisMin);
        }
    }


    /**
     * Counts pool items that both constraints apply to, i.e. items belonging to every content area
     * of both constraints.
     */
    public int getOverlapCount(ContentAreaConstraintImpl otherConstraint, Set<Item> itemPool) {
        Set<Item> applicable = findApplicable(itemPool);
        Set<Item> applicable2 = otherConstraint.findApplicable(itemPool);

        Set<Item> intersection = new HashSet<>(applicable);

        intersection.retainAll(applicable2);

        return intersection.size();
    }

    public boolean isExact() {
        return exact;
    }

    private final static String NAME="Content Area";

    private final List<ContentArea> contentAreas;
    private final String id;
    private final Range range;
    private final boolean usePercentage;
    private final boolean declaredAsExact;
    private int satisfiedCount;
    private int unsatisfiedCount;
    private boolean exact;

}
