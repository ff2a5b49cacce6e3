/*
 * Keeps strings as CaseInsensitiveLabel wrappers in a HashSet, so membership follows that label
 * type's equals and hashCode rather than String's. Each single-element call wraps its argument
 * through toString before delegating, and the bulk methods first convert the whole collection with
 * toLabelSet. iterator and toArray work on a fresh HashSet built from the labels' toString values,
 * so they see a snapshot of the set.
 */
package com.dorlera.exam.geck.util;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A Set of strings that compares its elements case-insensitively.  It is not possible to add two case-variant
 * versions of the same string to this set; they are treated as one element.
 */
public class CaseInsensitiveSet implements Set<String> {

    private final Set<CaseInsensitiveLabel> delegate = new HashSet<>();

    public CaseInsensitiveSet() {
    }

    /**
     * Constructor
     * @param strings The strings to add to this set; may not be null.
     */
    public CaseInsensitiveSet(Collection<String> strings) {
        delegate.addAll(toLabelSet(strings));
    }

    @Override
    public int size() {
        return delegate.size();
    }

    @Override
    public boolean isEmpty() {
        return delegate.isEmpty();
    }

    @Override
    public boolean contains(Object o) {
        // The argument goes through o.toString(), so a null throws NullPointerException and a
        // non-String object is matched by its string form; remove works the same way.
        return delegate.contains(new CaseInsensitiveLabel(o.toString()));
    }

    @Override
    public Iterator<String> iterator() {
        // The iterator runs over a copy, so its remove leaves this set unchanged.
        return toStringSet().iterator();
    }

    @Override
    public Object[] toArray() {
        return toStringSet().toArray();
    }

    @Override
    public <T> T[] toArray(T[] a) {
        return toStringSet().toArray(a);
    }

    @Override
    public boolean add(String s) {
        return delegate.add(new CaseInsensitiveLabel(s));
    }

    @Override
    public boolean remove(Object o) {
        return delegate.remove(new CaseInsensitiveLabel(o.toString()));
    }

    @Override
    public boolean containsAll(Collection<?> c) {
        return delegate.containsAll(toLabelSet(c));
    }

    @Override
    public boolean addAll(Collection<? extends String> c) {
        return delegate.addAll(toLabelSet(c));
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        return delegate.retainAll(toLabelSet(c));
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        return delegate.removeAll(toLabelSet(c));
    }

    @Override
    public void clear() {
        delegate.clear();
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Only another CaseInsensitiveSet can compare equal; the two label sets are then compared
        // directly.
        if (!(o instanceof CaseInsensitiveSet)) {
            return false;
        }
        return delegate.equals(((CaseInsensitiveSet) o).delegate);
    }

    @Override
    public int hashCode() {
        return delegate.hashCode();
    }

    private Set<String> toStringSet(){
        // The copy has HashSet order, not insertion order.
        Set<String> s = new HashSet<>(delegate.size());
        for(CaseInsensitiveLabel label : delegate){
            s.add(label.toString());
        }
        return s;
    }

    private static Set<CaseInsensitiveLabel> toLabelSet(Collection<?> s){
        // Inputs that the label type treats as equal collapse into one entry, so the result can be
        // smaller than s; a null element throws NullPointerException.
        Set<CaseInsensitiveLabel> labels = new HashSet<>(s.size());
        for(Object string : s){
            labels.add(new CaseInsensitiveLabel(string.toString()));
        }
        return labels;
    }
}
