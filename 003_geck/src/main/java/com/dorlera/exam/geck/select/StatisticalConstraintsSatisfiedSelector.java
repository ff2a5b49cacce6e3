package com.dorlera.exam.geck.select;

import com.dorlera.exam.geck.MaximumFormOverlap;
import com.dorlera.exam.geck.constraint.StatisticalConstraint;
import com.dorlera.exam.geck.constraint.VarianceConstraint;
import com.dorlera.exam.geck.constraint.function.AverageFunction;
import com.dorlera.exam.geck.constraint.function.FunctionName;
import com.dorlera.exam.geck.item.ContentAreaConstraints;
import com.dorlera.exam.geck.item.Item;
import com.dorlera.exam.geck.item.ItemSource;
import com.dorlera.exam.geck.message.MessageQueue;
import com.dorlera.exam.geck.message.Priority;

import java.math.BigDecimal;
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

/**
 * This class runs a selection thread to select items to satisfy all the constraints imposed on it by the
 * {@code addStatisticalConstraint} and {@code setContentAreaConstraints} methods.
 */
final class StatisticalConstraintsSatisfiedSelector implements Selector{

    private final List<StatisticalConstraint> statisticalConstraints = new ArrayList<>();
    private final List<ItemSource> itemSources = new ArrayList<>();
    private ContentAreaConstraints contentAreaConstraints;
    private Random random;
    private Comparator<Item> comparator;
    private final MessageQueue messageQueue;

    /**
     * Constructor.
     * @param messageQueue The queue used to write messages to; may not be null.
     * @throws NullPointerException if {@code messageQueue} is null.
     */
    StatisticalConstraintsSatisfiedSelector(MessageQueue messageQueue){
        // The queue is required up front because every selection task reports its progress through
        // it.
        if(messageQueue == null){
            throw new NullPointerException("Null: messageQueue");
        }

        this.messageQueue = messageQueue;
    }

    @Override
    public void setItemComparator(Comparator<Item> comparator) {
        this.comparator = comparator;
    }

    @Override
    public void setContentAreaConstraints(ContentAreaConstraints contentAreaConstraints){

        if (contentAreaConstraints == null){
            throw new NullPointerException("Null: contentAreaConstraints");
        }
        // Each of these may be set only once, so a second call fails rather than replacing the
        // value.
        if (this.contentAreaConstraints != null){
            throw new IllegalStateException("contentAreaConstraints already set.");
        }
        this.contentAreaConstraints = contentAreaConstraints;
    }

    @Override
    public void setRandom(Random random){
        if (random == null){
            throw new NullPointerException("Null: random");
        }
        if (this.random != null){
            throw new IllegalStateException("random already set.");
        }
        this.random = random;
    }

    @Override
    public void addStatisticalConstraint(StatisticalConstraint constraints){
        if(constraints == null){
            throw new NullPointerException("Null: constraints");
        }
        this.statisticalConstraints.add(constraints);
    }

    @Override
    public void addItemSource(ItemSource itemSource){
        if (itemSource == null){
            throw new NullPointerException("Null: itemSource");
        }
        // Duplicates are rejected so that the cycle in the selection task visits each source once
        // per round.
        if (itemSources.contains(itemSource)){
            throw new IllegalStateException("itemSource already added.");
        }
        itemSources.add(itemSource);
    }

    @Override
    public List<Item> select(long timeout, MaximumFormOverlap maximumFormOverlap, int maxNumberOfEnemyItemsPermitted,
            boolean writeSelectionTargetsToFile) throws TimeoutException, InterruptedException,
            ExecutionException {
        // A fresh single-thread executor per call lets future.get enforce the timeout while the
        // selection runs on its own thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // The task gets these lists themselves, not copies. At least one item source must have
        // been added, or the task fails on its first get(0).
        SelectionTask task = SelectionTask.makeSelectionTask(messageQueue, itemSources, contentAreaConstraints,
                statisticalConstraints, maximumFormOverlap, maxNumberOfEnemyItemsPermitted, writeSelectionTargetsToFile);
        Future<Set<Item>> future = executor.submit(task);
        List<Item> selection = new ArrayList<>();
        // Blocks for at most timeout seconds. A TimeoutException means no selection was found in
        // time. An ExecutionException wraps any exception thrown by the task.
        Set<Item> items;
        try {
            items = future.get(timeout, TimeUnit.SECONDS);
        } finally {
            executor.shutdownNow();
        }
        // The task may return an immutable set, such as Collections.emptySet(), so the items are
        // copied into a mutable list before sorting.
        selection.addAll(items);

        if(comparator != null){
            Collections.sort(selection, comparator);
        }

        return selection;
    }

    @Override
    public boolean containsItemSource(ItemSource itemSource){
        return itemSources.contains(itemSource);
    }

    @Override
    public boolean randomIsSet(){
        return random != null;
    }

    /**
     * Runs on the executor thread. It keeps drawing selections until one is non-empty and passes
     * every statistical constraint.
     */
    private static class SelectionTask implements Callable<Set<Item>> {

        private final MessageQueue messageQueue;
        private final List<ItemSource> itemSources;
        private final ContentAreaConstraints contentAreaConstraints;
        private final List<StatisticalConstraint> statisticalConstraints;
        private final MaximumFormOverlap maximumFormOverlap;
        private final int maxNumberOfEnemyItemsPermitted;
        private final boolean writeDebugFiles;

        /**
         * Constructor
         *
         * @param messageQueue a MessageQueue object for messages; may not be null
         * @param itemSources the ItemSource objects to cycle through for each population invocation; may not be null
         * @param contentAreaConstraints the ContentAreaConstraints object to use for each population invocation;
         *                               may not be null
         * @param statisticalConstraints a List of StatisticalConstraint objects to apply to the population; may not be null
         * @throws NullPointerException if arg 1, 2, 3 or 4 are null
         */
        private SelectionTask(MessageQueue messageQueue,
                             List<ItemSource> itemSources,
                             ContentAreaConstraints contentAreaConstraints,
                             List<StatisticalConstraint> statisticalConstraints,
                             MaximumFormOverlap maximumFormOverlap,
                             int maxNumberOfEnemyItemsPermitted,
                             boolean writeDebugFiles) {
            if(messageQueue == null){
                throw new NullPointerException("Null: messageQueue");
            }
            if(itemSources == null){
                throw new NullPointerException("Null: itemSource");
            }
            if (contentAreaConstraints == null){
                throw new NullPointerException("Null: contentAreaConstraints");
            }
            if (statisticalConstraints == null){
                throw new NullPointerException("Null: statisticalConstraints");
            }
            this.messageQueue = messageQueue;
            this.itemSources = itemSources;
            this.contentAreaConstraints = contentAreaConstraints;
            this.statisticalConstraints = statisticalConstraints;
            this.maximumFormOverlap = maximumFormOverlap;
            this.maxNumberOfEnemyItemsPermitted = maxNumberOfEnemyItemsPermitted;
            this.writeDebugFiles = writeDebugFiles;
        }

        private static SelectionTask makeSelectionTask(MessageQueue messageQueue,
                                               List<ItemSource> itemSource,
                                               ContentAreaConstraints contentAreaConstraints,
                                               List<StatisticalConstraint> statisticalConstraints,
                                               MaximumFormOverlap maximumFormOverlap,
                                               int maxNumberOfEnemyItemsPermitted,
                                               boolean writeDebugFiles) {
            return new SelectionTask(messageQueue, itemSource, contentAreaConstraints, statisticalConstraints,
                    maximumFormOverlap, maxNumberOfEnemyItemsPermitted, writeDebugFiles);
        }


        @Override
        public Set<Item> call() throws Exception {
            messageQueue.addMessage(Priority.INFO, String.format("Beginning item selection to satisfy constraints..."));

            boolean done = false;
            int itemSourceIndex = 0;
            // Start with an empty, immutable set until the first selection is made.
            Set<Item> items = Collections.emptySet();
            // The loop exits only on a non-empty selection that satisfied all constraints, or on
            // interruption.
            while(!done){
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedException();
                }
                // Get new item source, each time, to change up the algorithm.
                ItemSource itemSource = itemSources.get(itemSourceIndex);
                // The source is reset before every draw, so each attempt starts from the source's
                // initial state.
                itemSource.reset();                // if needed by the item source
                items = itemSource.select(contentAreaConstraints, maximumFormOverlap,
                        maxNumberOfEnemyItemsPermitted, statisticalConstraints, writeDebugFiles);
                int trials = 1;
                // This loop has no retry limit of its own. It repeats with the same source until
                // the constraints are met or the thread is interrupted.
                while (!allStatisticalConstraintsSatisfied(items)) {
                    if (Thread.currentThread().isInterrupted()) {
                        throw new InterruptedException();
                    }
                    // Updates the variance constraints' predicted mean before the next draw; the
                    // same constraint objects are passed to select.
                    setPredictedMeanForVarianceConstraints(items);
                    itemSource.reset();
                    items = itemSource.select(contentAreaConstraints, maximumFormOverlap,
                            maxNumberOfEnemyItemsPermitted, statisticalConstraints, writeDebugFiles);
                    trials++;
                    // Report status every 1000 iterations:
                    if ((trials % 1000) == 0) {
                        messageQueue.addMessage(Priority.DEBUG, String.format("On selection trial [%d].", trials));
                    }
                }

                // A selection that passes the constraints but is empty is not accepted, and the
                // next source is tried.
                if (!items.isEmpty()) {
                    messageQueue.addMessage(Priority.INFO, String.format("All constraints satisfied in %d attempts.",
                            trials));
                    messageQueue.addMessage(Priority.INFO, String.format("Used the %s item source.",
                            itemSource.getName()));
                    done = true;            // Done is true if we got a selection that managed to satisfy all the constraints.
                }
                // Cycles through the sources in the order they were added. With 3 sources the
                // index runs 0, 1, 2, 0, and so on.
                itemSourceIndex = (itemSourceIndex + 1) % itemSources.size();
            }

            if(items.isEmpty()){
                messageQueue.addMessage(Priority.FATAL, "Could not make a selection that satisfied the constraints.");
            }

            return items;
        }

        /**
         * Sets the predicted mean of the first unsatisfied variance constraint to the average of the selected items,
         * so the variance is not measured against a moving target.  Satisfied variance constraints met before it
         * have their predicted mean cleared.
         * @param items The items selected.
         */
        private void setPredictedMeanForVarianceConstraints(Set<Item> items){
            // Only the first unsatisfied variance constraint is updated. Variance constraints
            // after it keep whatever predicted mean they already had.
            for (StatisticalConstraint varianceConstraint : statisticalConstraints){
                if(!varianceConstraint.getFunctionName().equals(FunctionName.VARIANCE)){
                    // Only variance constraints are of interest here.
                    continue;
                }

                // A new list is built each time because satisfied and AverageFunction take a list,
                // not a set.
                ArrayList<Item> itemList = new ArrayList<>(items);

                // The first unsatisfied variance constraint gets the sample's average as its predicted mean.
                if(!varianceConstraint.satisfied(itemList)){
                    // Only the first metadata key of the constraint is averaged.
                    AverageFunction averageFunction =
                            new AverageFunction(varianceConstraint.getMetadataKeys().get(0));
                    BigDecimal averageAverage = averageFunction.apply(itemList);
                    ((VarianceConstraint) varianceConstraint).setAverageAverage(averageAverage);
                    break;
                }
                else{
                    // Satisfied: clear the predicted mean so a new one is computed when needed.
                    ((VarianceConstraint)varianceConstraint).clearAverageAverage();
                }
            }
        }

        /**
         * Tests whether the statistical constraints have been met for the items listed.
         * @param items The items to test.
         * @return True if, and only if, all statistical constraints are satisfied.
         */
        private boolean allStatisticalConstraintsSatisfied(Set<Item> items){
            // With no constraints this stays true, so any non-empty first selection is accepted.
            boolean allStatisticalConstraintsSatisfied = true;
            for(StatisticalConstraint statisticalConstraint : statisticalConstraints) {
                // presume not satisfied; i.e., presume fail.
                boolean unsatisfied = true;
                try {
                    // But test, if you can.
                    unsatisfied = !statisticalConstraint.satisfied(new ArrayList<Item>(items));
                } catch (NumberFormatException e) {
                    messageQueue.addMessage(Priority.ERROR,
                            String.format("A number formatting exception occurred: %s.  " +
                                            "Perhaps you didn't set the value of a number for an item.",
                                    e.getLocalizedMessage()));
                }
                if(unsatisfied) {
                    allStatisticalConstraintsSatisfied = false;
                    // Stops at the first failing constraint; the remaining constraints are not
                    // evaluated.
                    break;
                }
            }

            return allStatisticalConstraintsSatisfied;
        }

    }



}
