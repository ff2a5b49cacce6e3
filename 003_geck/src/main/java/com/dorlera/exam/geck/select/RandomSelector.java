/*
 * Runs item selection on a background thread under a time limit, retrying until every statistical
 * constraint passes. The item source, content-area constraints and random can each be set only
 * once, while statistical constraints accumulate and the comparator can be replaced. select hands
 * the current configuration to a SelectionTask, waits up to the timeout, copies the result into a
 * list and optionally sorts it. On success, failure or timeout alike, it then stops the executor
 * and logs per-constraint trial counts. The task calls itemSource.select, then resets the source
 * and repeats while any statistical constraint fails, checking for interruption between tries.
 */
package com.dorlera.exam.geck.select;

import com.dorlera.exam.geck.MaximumFormOverlap;
import com.dorlera.exam.geck.constraint.StatisticalConstraint;
import com.dorlera.exam.geck.constraint.TrialCountable;
import com.dorlera.exam.geck.item.ContentAreaConstraints;
import com.dorlera.exam.geck.item.Item;
import com.dorlera.exam.geck.item.ItemSource;
import com.dorlera.exam.geck.message.MessageQueue;
import com.dorlera.exam.geck.message.Priority;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

final class RandomSelector implements Selector {

    private ItemSource itemSource;
    private ContentAreaConstraints contentAreaConstraints;
    /**
     * Every StatisticalConstraint is read as TrialCountable when trial counts are logged.
     */
    private List<StatisticalConstraint> statisticalConstraints = new ArrayList<StatisticalConstraint>();
    private Random random;
    private MessageQueue messageQueue;
    /**
     * Optional result ordering; when null, select returns items in the iteration order of the set
     * produced by the source.
     */
    private Comparator<Item> comparator;

    RandomSelector(MessageQueue messageQueue) {
        if (messageQueue == null) { throw new NullPointerException("Null: messageQueue"); }
        this.messageQueue = messageQueue;
    }

    @Override
    public void setItemComparator(Comparator<Item> comparator) {
        this.comparator = comparator;
    }

    @Override
    public void addItemSource(ItemSource itemSource) {
        if (itemSource == null) { throw new NullPointerException("Null: itemSource"); }
        // Only one source is held; a second call fails instead of replacing it.
        if (this.itemSource != null) { throw new IllegalStateException("itemSource already set."); }
        this.itemSource = itemSource;
    }

    @Override
    public void setContentAreaConstraints(ContentAreaConstraints contentAreaConstraints) {
        if (contentAreaConstraints == null) { throw new NullPointerException("Null: contentAreaConstraints"); }
        if (this.contentAreaConstraints != null) { throw new IllegalStateException("contentAreaConstraints already set."); }
        this.contentAreaConstraints = contentAreaConstraints;
    }

    @Override
    public void setRandom(Random random) {
        if (random == null) { throw new NullPointerException("Null: random"); }
        // Set-once; randomIsSet lets callers check first, because a second call throws.
        if (this.random != null) { throw new IllegalStateException("random already set."); }
        this.random = random;
    }

    @Override
    public void addStatisticalConstraint(StatisticalConstraint constraints) {
        if (constraints == null) { throw new NullPointerException("Null: constraints"); }
        statisticalConstraints.add(constraints);
    }

    @Override
    public List<Item> select(long timeoutSeconds, MaximumFormOverlap maximumFormOverlap, int maxNumberOfEnemyItemsPermitted, boolean writeDebugFiles) throws TimeoutException, InterruptedException, ExecutionException {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        SelectionTask task = new SelectionTask(messageQueue, itemSource, contentAreaConstraints, statisticalConstraints,
                maximumFormOverlap, maxNumberOfEnemyItemsPermitted, writeDebugFiles);
        Future<Set<Item>> future = executor.submit(task);
        List<Item> selection = new ArrayList<Item>();
        try {
            // Throws TimeoutException if the task runs past timeoutSeconds; a task failure
            // surfaces as ExecutionException.
            Set<Item> items = future.get(timeoutSeconds, TimeUnit.SECONDS);
            selection.addAll(items);
            if (comparator != null) {
                Collections.sort(selection, comparator);
            }
        } finally {
            // shutdownNow interrupts the worker, which makes a still-running retry loop in
            // SelectionTask throw at its next interruption check. Logging runs here so trial
            // counts are reported even after a timeout.
            executor.shutdownNow();
            logConstraintTrials();
        }
        return selection;
    }

    @Override
    public boolean containsItemSource(ItemSource itemSource) {
        // Compares with the argument as receiver, so a null argument throws NullPointerException.
        return itemSource.equals(this.itemSource);
    }

    @Override
    public boolean randomIsSet() {
        return random != null;
    }

    private void logConstraintTrials() {
        // Statistical constraints are logged first, then each content-area constraint; each gets
        // one INFO message with its satisfied and unsatisfied counts.
        for (TrialCountable tc : statisticalConstraints) {
            this.messageQueue.addMessage(Priority.INFO, String.format("Constraint [%s] was tried [%d] time successfully, and [%d] time unsuccessfully.",
                    tc.toString(), Integer.valueOf(tc.getSatisfiedCount()), Integer.valueOf(tc.getUnsatisfiedCount())));
        }
        for (TrialCountable tc : contentAreaConstraints.getConstraints()) {
            this.messageQueue.addMessage(Priority.INFO, String.format("Constraint [%s] was tried [%d] time successfully, and [%d] time unsuccessfully.",
                    tc.toString(), Integer.valueOf(tc.getSatisfiedCount()), Integer.valueOf(tc.getUnsatisfiedCount())));
        }
    }

    private static class SelectionTask implements Callable<Set<Item>> {

        private final MessageQueue messageQueue;
        private final ItemSource itemSource;
        private final ContentAreaConstraints contentAreaConstraints;
        /**
         * Holds the selector's own list rather than a copy, so constraints added to the selector
         * later are also seen by this task.
         */
        private List<StatisticalConstraint> statisticalConstraints;
        private final MaximumFormOverlap maximumFormOverlap;
        private final int maxNumberOfEnemyItemsPermitted;
        private final boolean writeDebugFiles;

        private SelectionTask(MessageQueue messageQueue, ItemSource itemSource, ContentAreaConstraints contentAreaConstraints, List<StatisticalConstraint> statisticalConstraints,
                MaximumFormOverlap maximumFormOverlap, int maxNumberOfEnemyItemsPermitted, boolean writeDebugFiles) {
            if (messageQueue == null) { throw new NullPointerException("Null: messageQueue"); }
            if (itemSource == null) { throw new NullPointerException("Null: itemSource"); }
            if (contentAreaConstraints == null) { throw new NullPointerException("Null: contentAreaConstraints"); }
            if (statisticalConstraints == null) { throw new NullPointerException("Null: statisticalConstraints"); }
            this.messageQueue = messageQueue;
            this.itemSource = itemSource;
            this.contentAreaConstraints = contentAreaConstraints;
            this.statisticalConstraints = statisticalConstraints;
            this.maximumFormOverlap = maximumFormOverlap;
            this.maxNumberOfEnemyItemsPermitted = maxNumberOfEnemyItemsPermitted;
            this.writeDebugFiles = writeDebugFiles;
        }

        @Override
        public Set<Item> call() throws Exception {
            messageQueue.addMessage(Priority.INFO, String.format("Beginning item selection to satisfy constraints..."));
            Set<Item> items = itemSource.select(contentAreaConstraints, maximumFormOverlap, maxNumberOfEnemyItemsPermitted, statisticalConstraints, writeDebugFiles);
            // trials counts every call to itemSource.select, including the first.
            int trials = 1;
            while (!allStatisticalConstraintsSatisfied(items)) {
                // Interruption is checked only between trials, so a select call already running
                // finishes before shutdownNow can stop the loop.
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedException();
                }
                // Reset the itemSource so it can be reused.
                itemSource.reset();
                // Try again.
                items = itemSource.select(contentAreaConstraints, maximumFormOverlap, maxNumberOfEnemyItemsPermitted, statisticalConstraints, writeDebugFiles);
                trials++;
                // Progress is reported every thousandth trial: at trials 1000, 2000, and so on.
                if (trials % 1000 == 0) {
                    messageQueue.addMessage(Priority.DEBUG, String.format("On selection trial [%d].", Integer.valueOf(trials)));
                }
            }
            // An empty result skips the success message; a source that failed may still pass the
            // statistical constraints.
            if (!items.isEmpty()) {
                messageQueue.addMessage(Priority.INFO, String.format("All constraints satisfied in %d attempts.", Integer.valueOf(trials)));
            }
            return items;
        }

        /**
         * Stops at the first failing constraint. With no statistical constraints it returns true,
         * so the first selection is accepted.
         */
        private boolean allStatisticalConstraintsSatisfied(Set<Item> items) {
            boolean allStatisticalConstraintsSatisfied = true;
            for (StatisticalConstraint statisticalConstraint : statisticalConstraints) {
                boolean unsatisfied = true;
                try {
                    // Each constraint gets a fresh list copy of the selection. A
                    // NumberFormatException leaves unsatisfied true, so the bad data counts as a
                    // failure and the task tries again.
                    unsatisfied = !statisticalConstraint.satisfied(new ArrayList<Item>(items));
                } catch (NumberFormatException e) {
                    messageQueue.addMessage(Priority.ERROR,
                            String.format("A number formatting exception occurred: %s.  Perhaps you didn't set the value of a number for an item.", e.getLocalizedMessage()));
                }
                if (unsatisfied) {
                    allStatisticalConstraintsSatisfied = false;
                    break;
                }
            }
            return allStatisticalConstraintsSatisfied;
        }
    }
}
