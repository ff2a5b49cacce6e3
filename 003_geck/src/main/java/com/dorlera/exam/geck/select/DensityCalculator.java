/*
 * Estimates the density of a set of form constraints, the share of drawn forms that meet them, by
 * sampling until a time budget runs out, and returns it with a 95% confidence half-width; it can
 * also test whether the constraints are satisfiable. calculateDensity draws uniform random forms
 * on the calling thread, while calculateStatisticalDensity runs a worker on a single-thread
 * executor that draws lp_solve selections asked to meet the content area constraints. Each public
 * run attaches a ConstraintMessageHandler to the queue, detaches it afterwards and logs its
 * report.
 */
package com.dorlera.exam.geck.select;

import com.dorlera.exam.geck.MaximumFormOverlap;
import com.dorlera.exam.geck.constraint.ConstraintMessageHandler;
import com.dorlera.exam.geck.constraint.StatisticalConstraint;
import com.dorlera.exam.geck.item.ContentAreaConstraints;
import com.dorlera.exam.geck.item.InfeasibleConstraintsException;
import com.dorlera.exam.geck.item.Item;
import com.dorlera.exam.geck.item.ItemSource;
import com.dorlera.exam.geck.item.LPSolveItemSource;
import com.dorlera.exam.geck.message.AnonymousMessage;
import com.dorlera.exam.geck.message.DensityMessage;
import com.dorlera.exam.geck.message.DensityProgressMessage;
import com.dorlera.exam.geck.message.MessageQueue;
import com.dorlera.exam.geck.message.Priority;
import com.dorlera.exam.geck.message.SatisfiabilityMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class DensityCalculator {

   private final static Logger LOG = Logger.getLogger(DensityCalculator.class);
   /**
    * Used only by getRandomItems, so a seeded instance repeats the sequence of forms
    * calculateDensity draws.
    */
   private Random r;
   private final MessageQueue queue;
   /**
    * Raised and lowered by StatisticalDensityRunnable.run around its sampling loop and read by
    * threadsExecuting.
    */
   private int activeThreadCount;

   /**
    * queue is the one the constraints write to; the report of each run counts its messages.
    */
   public DensityCalculator(Random r, MessageQueue queue) {
      if (r == null) throw new IllegalArgumentException("Null: r");
      if (queue == null) throw new IllegalArgumentException("Null: queue");
      this.r = r;
      this.queue = queue;
   }

   public double[] calculateStatisticalDensity(
      final int seconds, final List<StatisticalConstraint> statisticalConstraints,
      final ContentAreaConstraints contentAreaConstraints, long selectionNumber, Set<Item> itemPool) {

      // Attached before sampling and detached after it, so the report covers only messages posted
      // during this run.
      ConstraintMessageHandler handler = new ConstraintMessageHandler();
      queue.addMessageHandler(handler);
      long startTime = new Date().getTime();
      long itemPoolSize = itemPool.size();
      // selectionNumber takes the place of form size in the budget formula; see reckonTimeout for
      // a worked example.
      long timeout = reckonTimeout(itemPoolSize, selectionNumber, seconds);

      if (timeout != seconds)
         LOG.info(String.format("Timeout has been changed to %d seconds based on pool size and selection number", timeout));

      StatisticalDensityRunnable sdr = new StatisticalDensityRunnable(startTime, timeout, statisticalConstraints,
         contentAreaConstraints, itemPool);

      ExecutorService executor = Executors.newSingleThreadExecutor();
      // The worker stops only when interrupted, so the wait normally ends by timeout; a timeout,
      // interruption or worker failure all reach the catch, and cancel(true) interrupts the
      // worker.
      Future<?> future = executor.submit(sdr);
      try {
         future.get(timeout, TimeUnit.SECONDS);
      } catch (Exception ignored) {
         future.cancel(true);
      }

      // shutdownNow also interrupts the worker and lets the executor's non-daemon thread end once
      // run returns.
      executor.shutdownNow();

      // With zero tries the density stays 0 and the interval is NaN, since
      // calculateConfidenceInterval divides by tries.
      int successes = sdr.getSuccesses();
      int tries = sdr.getTries();
      double currentDensity = sdr.getDensity();

      double confidenceInterval = calculateConfidenceInterval(successes, tries, currentDensity);

      queue.removeMessageHandler(handler);
      LOG.info(new AnonymousMessage(Priority.INFO, handler.report()).getText());

      return new double[]{currentDensity, confidenceInterval};
   }

   /**
    * Samples until its thread is interrupted, keeping running counts the caller reads after the
    * wait; timeout and startTime feed only the progress messages, not the loop's end.
    */
   private class StatisticalDensityRunnable implements Runnable {
      private final long timeout;
      private final long startTime;
      private int successes;
      private int tries;
      private double density;
      private List<StatisticalConstraint> statisticalConstraints;
      private ContentAreaConstraints contentAreaConstraints;
      private Set<Item> itemPool;

      StatisticalDensityRunnable(long startTime, long timeout, List<StatisticalConstraint> statisticalConstraints,
                                 ContentAreaConstraints contentAreaConstraints, Set<Item> itemPool) {
         this.timeout = timeout;
         this.startTime = startTime;
         this.statisticalConstraints = statisticalConstraints;
         this.contentAreaConstraints = contentAreaConstraints;
         this.itemPool = itemPool;
      }

      @Override
      public void run() {
         long lastSecondsLeft = 0;
         activeThreadCount++;
         while (!Thread.currentThread().isInterrupted()) {
            boolean satisfied = randomSelectionSatisfyingContentAreaConstraintsSatisfies(statisticalConstraints,
               contentAreaConstraints, itemPool);
            tries++;
            if (satisfied)
               successes++;
            // Recomputed on each try so a read at any moment gets the ratio after the latest
            // completed try.
            density = (double) successes / tries;
            long secondsLeft = timeout - (new Date().getTime() - startTime) / 1000;
            // A try finishing after interruption is still counted, but no progress message follows
            // it.
            if (Thread.currentThread().isInterrupted())
               break;
            // Logs at most once per change of whole seconds; since lastSecondsLeft starts at 0,
            // the first try logs unless no time remains.
            if (secondsLeft != lastSecondsLeft) {
               sentProgressMessage(timeout, secondsLeft);
            }
            lastSecondsLeft = secondsLeft;
         }
         activeThreadCount--;
      }

      public int getSuccesses() {
         return successes;
      }

      public int getTries() {
         return tries;
      }

      public double getDensity() {
         return density;
      }
   }

   public double[] calculateDensity(final int seconds, final MaximumFormOverlap maximumFormOverlap,
                                    final List<StatisticalConstraint> statisticalConstraints,
                                    final ContentAreaConstraints contentAreaConstraints, Set<Item> itemPool) {
      return calculateDensity(seconds, false, maximumFormOverlap, statisticalConstraints, contentAreaConstraints,
         itemPool);
   }

   /**
    * Draws uniform random forms, sized by the content area constraints' total item count, on the
    * calling thread until the budget ends or the thread is interrupted, and returns {density,
    * confidence half-width}.
    */
   public double[] calculateDensity(final int seconds, boolean timeOutIsAbsolute, final MaximumFormOverlap
      maximumFormOverlap, final List<StatisticalConstraint> statisticalConstraints,
                                    final ContentAreaConstraints contentAreaConstraints, Set<Item> itemPool) {
      ConstraintMessageHandler handler = new ConstraintMessageHandler();
      queue.addMessageHandler(handler);
      long startTime = new Date().getTime();
      int tries = 0;
      int successes = 0;
      double currentDensity = 0;
      // Copied to a list so getRandomItems can index it; coming from a set, it holds no
      // duplicates.
      List<Item> itemPoolList = new ArrayList<Item>();
      itemPoolList.addAll(itemPool);
      int formSize = contentAreaConstraints.getTotalItemCount();
      long timeout;
      // Seconds are used as given here; otherwise reckonTimeout scales them by pool over form
      // size, with a 60 second floor.
      if (timeOutIsAbsolute) {
         timeout = seconds;
      } else {
         timeout = reckonTimeout(itemPool.size(), formSize, seconds);
      }

      long lastSecondsLeft = 0;
      // Elapsed time is compared in whole seconds, so sampling lasts until a full timeout seconds
      // have passed.
      while (((new Date().getTime() - startTime) / 1000 < timeout) && !Thread.currentThread().isInterrupted()) {
         long secondsLeft = timeout - (new Date().getTime() - startTime) / 1000;
         if (secondsLeft != lastSecondsLeft)
            sentProgressMessage(timeout, secondsLeft);
         lastSecondsLeft = secondsLeft;

         Set<Item> randomItems = getRandomItems(itemPoolList, formSize);

         // Checks stop at the first failure, in this order: content areas, statistical
         // constraints, enemy items, form overlap.
         boolean satisfied = contentAreaConstraints.satisfied(randomItems) &&
            allStatisticalConstraintsSatisfied(randomItems, statisticalConstraints) && noEnemyItemsSelected
            (randomItems) && !maximumFormOverlap.isViolated(randomItems);
         tries++;
         if (satisfied) {
            successes++;
         }
         currentDensity = (double) successes / tries;
      }

      double confidenceInterval = calculateConfidenceInterval(successes, tries, currentDensity);

      queue.removeMessageHandler(handler);
      LOG.info(new AnonymousMessage(Priority.INFO, handler.report()).getText());

      LOG.info(new DensityMessage(currentDensity, confidenceInterval).getText());

      return new double[]{currentDensity, confidenceInterval};
   }

   /**
    * Variance of the 0/1 outcomes about their mean, which equals p(1 - p), scaled to 1.96 standard
    * errors. Example: 30 successes in 100 tries gives p = 0.3, variance (30·0.49 + 70·0.09)/100 =
    * 0.21, standard deviation 0.458, standard error 0.0458, interval about 0.090.
    */
   private static double calculateConfidenceInterval(int successes, int tries, double density) {
      double variance = ((successes * StrictMath.pow(1 - density, 2)) + ((tries - successes) * StrictMath.pow
      (density - 0, 2))) / tries;
      double standardDeviation = StrictMath.sqrt(variance);
      return 1.96 * (standardDeviation / StrictMath.sqrt(tries));
   }

   /**
    * False at the first selected item listing an enemy that is also selected; a null enemy list is
    * skipped.
    */
   private static boolean noEnemyItemsSelected(Set<Item> items) {
      for (Item item : items) {
         List<Item> enemies = item.getEnemies();
         if (enemies != null) {
            for (Item enemy : enemies) {
               if (items.contains(enemy)) {
                  return false;
               }
            }
         }
      }
      return true;
   }

   /**
    * Under a minute the time is shown in seconds, otherwise as m:ss, so 125 reads 2:05. Percent
    * complete is the elapsed share: timeout 60 with 45 left gives 25.
    */
   private static void sentProgressMessage(long timeout, long secondsLeft) {
      String msg;
      if (secondsLeft < 60) {
         msg = secondsLeft + " seconds left in density calculation.";
      } else {
         long secs = secondsLeft % 60;
         String secsStr;
         if (secs < 10) {
            secsStr = "0" + secs;
         } else {
            secsStr = String.valueOf(secs);
         }
         msg = secondsLeft / 60 + ":" + secsStr + " minutes left in density calculation.";
      }
      LOG.info(msg);
      int percentComplete = (int) Math.round(100 * ((double) (timeout - secondsLeft) / (double) timeout));
      LOG.info(new DensityProgressMessage(percentComplete).getText());
   }

   /**
    * Integer division, then a 60 second floor. Example: pool 500, selection 50, 10 seconds gives
    * 100; pool 40, selection 50 gives 0, raised to 60. A selectionNumber of 0 throws
    * ArithmeticException.
    */
   public static long reckonTimeout(long poolSize, long selectionNumber, long timeout) {
      long minCalculationTimeout = 60;
      return Math.max(poolSize / selectionNumber * timeout, minCalculationTimeout);
   }

   /**
    * Makes one selection from a fresh LPSolveItemSource over the pool, asked to meet the content
    * area constraints, then tests only statistical constraints and enemy items; an infeasible
    * model or empty selection is a failed try.
    */
   private static boolean randomSelectionSatisfyingContentAreaConstraintsSatisfies(
      List<StatisticalConstraint> statisticalConstraints, ContentAreaConstraints contentAreaConstraints, Set<Item> itemPool) {

      Set<Item> items = Collections.emptySet();
      List<ItemSource> itemSources = new ArrayList<ItemSource>(1);
      LPSolveItemSource lpSolveItemSource = new LPSolveItemSource(itemPool);
      itemSources.add(lpSolveItemSource);

      for (ItemSource itemSource : itemSources) {
         try {
            items = itemSource.select(contentAreaConstraints, new MaximumFormOverlap(), 0, statisticalConstraints,
               false);
         } catch (InfeasibleConstraintsException e) {
            LOG.fatal("Could not make a selection that satisfied the content area constraints.");
            return false;
         }
         itemSource.reset();
         if (!items.isEmpty())
            break;
      }

      // The fatal log is skipped once the thread is interrupted, as after cancel in
      // calculateStatisticalDensity.
      if (items.isEmpty()) {
         if (!Thread.currentThread().isInterrupted()) {
            LOG.fatal("Could not make a selection that satisfied the content area constraints.");
         }
         return false;
      }

      return allStatisticalConstraintsSatisfied(items, statisticalConstraints) && noEnemyItemsSelected(items);
   }

   /**
    * A NumberFormatException is logged and counts as unsatisfied; the loop stops at the first
    * unsatisfied constraint, and an empty list yields true.
    */
   private static boolean allStatisticalConstraintsSatisfied(Set<Item> items,
                                                             List<StatisticalConstraint> statisticalConstraints) {
      boolean allStatisticalConstraintsSatisfied = true;
      for (StatisticalConstraint statisticalConstraint : statisticalConstraints) {
         boolean unsatisfied = true;
         try {
            unsatisfied = !statisticalConstraint.satisfied(new ArrayList<Item>(items));
         } catch (NumberFormatException e) {
            LOG.fatal(String.format("A number formatting exception occurred: %s.  Perhaps you didn't set " +
               "the value of a number for an item.", e.getLocalizedMessage()));
         }
         if (unsatisfied) {
            allStatisticalConstraintsSatisfied = false;
            break;
         }
      }
      return allStatisticalConstraintsSatisfied;
   }

   /**
    * Same content area and statistical checks without enemy or overlap tests, and a
    * NumberFormatException propagates to the caller.
    */
   static boolean constraintsSatisfied(ContentAreaConstraints contentAreaConstraints,
                                       List<StatisticalConstraint> statisticalConstraints,
                                       Set<Item> items, List<Item> itemsList) {
      if (!contentAreaConstraints.satisfied(items)) {
         return false;
      }
      for (StatisticalConstraint statisticalConstraint : statisticalConstraints) {
         if (!statisticalConstraint.satisfied(itemsList)) {
            return false;
         }
      }
      return true;
   }

   // Selection sampling: each item is taken with probability (items still needed) / (items still left),
   // which yields exactly formSize items.
   Set<Item> getRandomItems(List<Item> itemPoolList, int formSize) {
      int poolSize = itemPoolList.size();
      Set<Item> randomItems = new HashSet<Item>(formSize);
      for (int i = 0; i < itemPoolList.size(); i++) {
         // Example with pool 4 and formSize 2: item 0 has chance 2/4; if taken, item 1 has 1/3,
         // and once two are taken later chances are 0. When items left equal items needed the
         // chance is 1, so the count reaches formSize.
         double prob = ((double) formSize - randomItems.size()) / ((double) poolSize - i);
         if (r.nextDouble() <= prob) {
            // select.
            randomItems.add(itemPoolList.get(i));
         }
      }
      // If formSize exceeds the pool, chances start above 1, every item is taken, and this assert
      // fails when assertions are enabled.
      assert randomItems.size() == formSize;
      return randomItems;
   }

   /**
    * Draws up to 2^(formSize+1) forms, at most 1024, from LPSolveItemSource, which meets the content
    * area and overlap constraints. The constraints are satisfiable when a form also meets every
    * statistical constraint and holds no enemy items; lp_solve finding no form means they are not.
    * queue is the one the constraints write to.
    */
   public static boolean constraintsAreSatisfiable(MaximumFormOverlap maximumFormOverlap,
                                                   List<StatisticalConstraint> statisticalConstraints,
                                                   ContentAreaConstraints contentAreaConstraints, Set<Item> itemPool,
                                                   MessageQueue queue) {
      ConstraintMessageHandler handler = new ConstraintMessageHandler();
      queue.addMessageHandler(handler);
      int formSize = contentAreaConstraints.getTotalItemCount();
      boolean satisfied = false;
      ItemSource itemSource = new LPSolveItemSource(itemPool);
      // Example: formSize 3 allows 16 draws. The same item source serves every draw, and satisfied
      // keeps the outcome of the last draw made.
      for (long formIndex = 0; formIndex < (2L << Math.min(formSize, 9)); formIndex++) {
         Set<Item> randomItems;
         try {
            randomItems = getItems(itemSource, maximumFormOverlap, statisticalConstraints, contentAreaConstraints);
         } catch (InfeasibleConstraintsException e) {
            break;
         }
         satisfied = contentAreaConstraints.satisfied(randomItems) &&
            allStatisticalConstraintsSatisfied(randomItems, statisticalConstraints) && noEnemyItemsSelected
            (randomItems) && !maximumFormOverlap.isViolated(randomItems);
         if (satisfied) {
            break;
         }
      }

      queue.removeMessageHandler(handler);
      LOG.info(new AnonymousMessage(Priority.INFO, handler.report()).getText());
      LOG.info(new SatisfiabilityMessage(satisfied).getText());
      return satisfied;
   }

   private static Set<Item> getItems(ItemSource itemSource, MaximumFormOverlap maximumFormOverlap,
                                     List<StatisticalConstraint> statisticalConstraints,
                                     ContentAreaConstraints contentAreaConstraints) throws InfeasibleConstraintsException {
      return itemSource.select(contentAreaConstraints, maximumFormOverlap, 0, statisticalConstraints, false);
   }

   /**
    * True while a statistical density worker is inside its run loop, between the count's increment
    * and decrement.
    */
   public boolean threadsExecuting() {
      return activeThreadCount > 0;
   }
}
