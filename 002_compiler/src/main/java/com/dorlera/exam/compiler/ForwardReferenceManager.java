/*
 * Tracks forward references between an owner ident and a referenced ident while the backend runs,
 * so each can be resolved once both ends exist and whatever is left can be reported. Owned
 * references are filed in two maps, by owner ident and by referenced ident, and anonymous ones in
 * a third map by referenced ident only. resolve and resolveAnonymous take a reference out of these
 * maps and move it into a resolved set, so any reference still in a map counts as unresolved.
 * Every add first looks for an equal entry among the owner's unresolved references and all
 * resolved ones, and reports a compile error if one is found.
 */
package com.dorlera.exam.compiler;

import com.dorlera.util.Validator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import vue.exam.core.content.ContentNode;
import vue.exam.core.util.CaseInsensitiveMap;

/**
 * Keeps track of ForwardReferences during backend processing.
 */
public class ForwardReferenceManager {
    private final CompileResults compileResults;
    /**
     * Each list keeps references in insertion order; a key stays only while its list is non-empty,
     * because removeReferenceFromMap drops a key once its list empties, and
     * hasUnresolvedReferences relies on that.
     */
    private final Map<String, List<ForwardReference>> ownerIdentToReferences = new CaseInsensitiveMap();
    private final Map<String, List<ForwardReference>> referencedIdentToReferences = new CaseInsensitiveMap();
    /**
     * Used only for duplicate detection and never emptied, so adding a reference equal to one
     * already resolved is still reported as a duplicate.
     */
    private final Collection<ForwardReference> resolvedReferences = new HashSet<>();
    /**
     * Anonymous references are filed only under their referenced ident, so ownsReferences and the
     * owner lookup in getDuplicateReferences never see them.
     */
    private final Map<String, List<ForwardReference>> referencedIdentToAnonymousReferences = new CaseInsensitiveMap();

    public ForwardReferenceManager(CompileResults compileResults) {
        Validator.notNull("compileResults", compileResults);
        this.compileResults = compileResults;
    }

    /**
     * Add a new forward reference.
     * @param reference forward reference to add
     */
    public void add(ForwardReference reference) {
        Validator.notNull("reference", reference);
        Validator.notEmpty("reference.getOwnerIdent()", reference.getOwnerIdent());
        Validator.notEmpty("reference.getReferencedIdent()", reference.getReferencedIdent());

        // A duplicate is reported as an error but the reference is still filed below, so the lists
        // then hold two equal entries.
        checkForDuplicateReference(reference);

        addReferenceToMap(ownerIdentToReferences, reference.getOwnerIdent(), reference);
        addReferenceToMap(referencedIdentToReferences, reference.getReferencedIdent(), reference);
    }

    /**
     * Adds an anonymous reference -- one that does not have a real owner, but is a reference for an object.
     */
    public void addAnonymous(ForwardReference reference) {
        Validator.notNull("reference", reference);
        Validator.notEmpty("reference.getOwnerIdent()", reference.getOwnerIdent());
        Validator.notEmpty("reference.getReferencedIdent()", reference.getReferencedIdent());

        checkForDuplicateReference(reference);

        // Nothing is filed under the owner ident, so resolve cannot take it out; it leaves this
        // map only through resolveAnonymous.
        addReferenceToMap(referencedIdentToAnonymousReferences, reference.getReferencedIdent(), reference);
    }

    private static void addReferenceToMap(final Map<String, List<ForwardReference>> targetMap, final String key, final ForwardReference reference) {
        Validator.notNull("targetMap", targetMap);
        Validator.notNull("key", key);
        Validator.notNull("reference", reference);

        // Get-or-create: a missing key gets a fresh list, which the put then stores; for an
        // existing key the put re-stores the same list.
        List<ForwardReference> references = targetMap.get(key);

        if (references == null)
            references = new ArrayList<>();

        references.add(reference);
        targetMap.put(key, references);
    }

    private void checkForDuplicateReference(ForwardReference reference) {
        Validator.notNull("reference", reference);

        // Check for duplicate forward references; all owned forward references should be unique.
        final Collection<ForwardReference> duplicateReferences = getDuplicateReferences(reference);
        if (!duplicateReferences.isEmpty()) {
            // The collection is a mutable ArrayList here, since the immutable empty list is
            // returned only when nothing matched; appending the new reference lists every equal
            // copy in the message, so one earlier copy gives two entries.
            duplicateReferences.add(reference);
            compileResults.addError(
                    reference.getOwnerIdent()
                            + " has multiple references to "
                            + reference.getReferencedIdent()
                            + ".  Duplicate references="
                            + duplicateReferences, true);
        }
    }

    private Collection<ForwardReference> getDuplicateReferences(ForwardReference reference) {
        Validator.notNull("reference", reference);

        Collection<ForwardReference> result;
        // Only the same owner's unresolved references are searched, plus every resolved reference
        // whatever its owner; matching is decided by ForwardReference.equals.
        Collection<ForwardReference> temp = ownerIdentToReferences.get(reference.getOwnerIdent());

        if (temp == null)
            temp = new ArrayList<>(0);

        result = new ArrayList<>(temp.size() + resolvedReferences.size());
        result.addAll(temp);
        result.addAll(resolvedReferences);

        if (result.contains(reference)) {
            // retainAll keeps every element equal to the reference, so an equal unresolved entry
            // plus an equal resolved one give a result of two entries.
            result.retainAll(Arrays.asList(new ForwardReference[] { reference }));
        } else {
            result = Collections.emptyList();
        }

        return result;
    }

    public Collection<ForwardReference> getForwardReferences(String ident) {
        Validator.notNull("ident", ident);

        // The HashSet merges the three lookups, so a reference that is both owned by ident and
        // refers to ident appears once.
        Collection<ForwardReference> result = new HashSet<>();
        List<ForwardReference> ownedReferences = ownerIdentToReferences.get(ident);
        if (ownedReferences != null)
            result.addAll(ownedReferences);

        List<ForwardReference> referencedReferences = referencedIdentToReferences.get(ident);
        if (referencedReferences != null)
            result.addAll(referencedReferences);

        List<ForwardReference> referencedAnonymousReferences = referencedIdentToAnonymousReferences.get(ident);
        if (referencedAnonymousReferences != null)
            result.addAll(referencedAnonymousReferences);

        return result;
    }

    /**
     * Returns all of the references that have not been resolved.
     * @return a collection of unresolved references.
     */
    public Collection<ForwardReference> getUnresolvedReferences() {
        // A new set on each call; resolved references are no longer in the maps, so only pending
        // ones are gathered, each once even though owned references sit in two maps.
        Collection<ForwardReference> result = new HashSet<>();

        for (Collection<ForwardReference> references : ownerIdentToReferences.values()) {
            result.addAll(references);
        }

        for (Collection<ForwardReference> references : referencedIdentToReferences.values()) {
            result.addAll(references);
        }

        for (Collection<ForwardReference> references : referencedIdentToAnonymousReferences.values()) {
            result.addAll(references);
        }

        return result;
    }


    public boolean hasUnresolvedReferences() {
        return !ownerIdentToReferences.isEmpty() ||
               !referencedIdentToReferences.isEmpty() ||
               !referencedIdentToAnonymousReferences.isEmpty();
    }


    /**
     * A null ident returns false instead of being looked up.
     */
    boolean ownsReferences(String ident) {
        return (ident != null) && ownerIdentToReferences.containsKey(ident);
    }

    private static void removeReferenceFromMap(final Map<String, List<ForwardReference>> targetMap, final String key, final ForwardReference reference) {
        Validator.notNull("targetMap", targetMap);
        Validator.notNull("key", key);
        Validator.notNull("reference", reference);

        // The key must still have a list, since the result is used without a null check;
        // List.remove drops only the first equal entry, so one of two duplicates stays filed.
        List<ForwardReference> references = targetMap.get(key);
        references.remove(reference);

        if (references.isEmpty())
            targetMap.remove(key);
    }

    void resolve(ForwardReference reference, ContentNode ownerNode, ContentNode referencedNode, Backend backend) {
        Validator.notNull("reference", reference);
        Validator.notNull("ownerNode", ownerNode);
        Validator.notNull("referencedNode", referencedNode);
        Validator.notNull("backend", backend);

        // Removing before calling reference.resolve takes the reference out of both maps while it
        // runs; the catch block below puts it back.
        removeReferenceFromMap(ownerIdentToReferences, reference.getOwnerIdent(), reference);
        removeReferenceFromMap(referencedIdentToReferences, reference.getReferencedIdent(), reference);
        try {
            reference.resolve(ownerNode, referencedNode, backend);
            // Reached only when resolve returned normally, so a failed reference is never marked
            // resolved.
            resolvedReferences.add(reference);
        } catch (Throwable ex) {
            // If an exception is thrown while resolving the reference, turn it into a compile error and leave the
            // reference in the unresolved collection.
            compileResults.addError(ex);
            // Re-adding appends to the end of each list, so a failed reference moves behind the
            // others filed under the same idents.
            addReferenceToMap(ownerIdentToReferences, reference.getOwnerIdent(), reference);
            addReferenceToMap(referencedIdentToReferences, reference.getReferencedIdent(), reference);
        }
    }

    void resolveAnonymous(ForwardReference reference) {
        // An anonymous reference whose referenced ident has no list is ignored and not marked
        // resolved.
        if (referencedIdentToAnonymousReferences.containsKey(reference.getReferencedIdent())) {
            removeReferenceFromMap(referencedIdentToAnonymousReferences, reference.getReferencedIdent(), reference);
            resolvedReferences.add(reference);
        }
    }
}
