/*
 * Tracks which items a candidate has already seen and how many of them a new form may reuse.
 * isViolated compares a proposed item set against the stored seen set. The set is held by
 * reference, so addPreviouslySeenItem changes the caller's set, and reset swaps in a fresh one
 * while keeping the limit.
 */
package com.dorlera.exam.geck;

import com.dorlera.exam.geck.item.Item;

import java.util.HashSet;
import java.util.Set;

public class MaximumFormOverlap {

    private Integer numberOfPreviouslySeenItemsPermitted;
    private Set<Item> initialPreviouslySeenItems;

    public MaximumFormOverlap(Integer numberOfPreviouslySeenItemsPermitted, Set<Item> previouslySeenItems){
        this.numberOfPreviouslySeenItemsPermitted = numberOfPreviouslySeenItemsPermitted;
        this.initialPreviouslySeenItems = previouslySeenItems;
    }

    public MaximumFormOverlap(){
        // Defaults to a limit of 0, so any overlap with later-added seen items counts as a
        // violation.
        this(0,new HashSet<Item>());
    }

    public Integer getNumberOfPreviouslySeenItemsPermitted() {
        return numberOfPreviouslySeenItemsPermitted;
    }

    public Set<Item> getInitialPreviouslySeenItems() {
        return initialPreviouslySeenItems;
    }

    /**
     * A null limit disables the check entirely. Otherwise overlap is counted on a copy, leaving
     * the stored set unchanged. Example: seen {A,B,C}, proposed {B,C,D}, limit 1 gives
     * intersection {B,C} of size 2, which is more than 1, so the result is true.
     */
    public boolean isViolated(Set<Item> randomItems) {
        if (numberOfPreviouslySeenItemsPermitted == null){
            return false;
        }
        Set<Item> intersection = new HashSet<>(initialPreviouslySeenItems);
        intersection.retainAll(randomItems);
        return intersection.size() > numberOfPreviouslySeenItemsPermitted;
    }

    public void addPreviouslySeenItem(Item item){
        initialPreviouslySeenItems.add(item);
    }

    public void setNumberOfPreviouslySeenItemsPermitted(Integer numberOfPreviouslySeenItemsPermitted) {
        this.numberOfPreviouslySeenItemsPermitted = numberOfPreviouslySeenItemsPermitted;
    }

    public void setInitialPreviouslySeenItems(Set<Item> initialPreviouslySeenItems) {
        this.initialPreviouslySeenItems = initialPreviouslySeenItems;
    }

    public void reset(){
        this.initialPreviouslySeenItems = new HashSet<Item>();
    }
}
