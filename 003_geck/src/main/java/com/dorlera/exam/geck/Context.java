package com.dorlera.exam.geck;

import com.dorlera.exam.geck.item.EligibilityFilter;
import com.dorlera.exam.geck.item.Item;
import com.dorlera.exam.geck.message.MessageHandler;
import com.dorlera.exam.geck.select.DensityCalculator;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

/**
 * Configuration is done through the chained setters, each returning this. Then makeFixed() freezes
 * it, and only after that can select(long) be called.
 */
public interface Context
{
   /**
    * Handlers receive the messages the context reports, such as fatal selection failures and
    * warnings about unknown items.
    */
   Context addMessageHandler(MessageHandler handler);
   
   /**
    * <p>
    * Add a single Item representing an assessment item 
    * </p>
    * @param item Add an Item representing an assessment item to the item
    *  pool.  May not be null.
    * @return this
    */
   Context addItem(Item item);

   /**
    * <p>
    * Add a Set of Items representing assessment items.
    * </p>
    * @param items Add a Set of assessment items to the item
    *  pool.  May not be null.
    * @return this
    */
   Context addItems(Set<Item> items);
      
	/**
	 * <p>
	 * Dump the items that have been added to the item pool
	 * to a file.
	 * </p>
	 * @param fileName The name of the file to write
	 * the items to.
	 * @return this
	 * @throws IOException If the writing of the
	 * items fails.
	 */   
   Context dumpItems(String fileName) throws IOException;
      
   /**
    *  Returns true if the provided Content Area 
    *  is part of the ordering constraint.
    * @param contentAreaName Is the Content Area in the ordering constraint?
    * @return true If the Content Area is in the Ordering Constraint.
    */
   boolean isInOrderingConstraint(String contentAreaName);

   /**
    * <p>
    * Set a MaximumFormOverlap object.
    * </p>
    * @param maximumFormOverlap This object is used to rule out previously
    * seen items in a pool.
    * @see MaximumFormOverlap
    * @return this
    */
   Context setMaximumFormOverlap(MaximumFormOverlap maximumFormOverlap);
   
   /**
    * <p>
    * This method must be called to finalize the configuration 
    * of the Context before calling select(long).  
    * If the context was not configured correctly prior to a call to 
    * makeFixed(), an IllegalStateException will be thrown.
    * </p>
    * @return this
    */
   Context makeFixed();
      
   /**
    * This methods sets the configuration file to be parsed once
    * configuration of Context has been completed.
    * @param constraints The input stream of the configuration
    * file.
    * @return this
    */
   Context setConstraints(InputStream constraints);

   /**
    * <p>To select items, an EligibilityFilter must be 
    * provided.  The role of the EligibilityFilter is to
    * include or exclude possible items for selection.
    * The outcome will be based on the provided 
    * EligibilityFilter.   
    * </p>
    * @param filter Any implementation of EligibilityFilter
    * @return this
    */
   Context setEligibilityFilter(EligibilityFilter filter);
    
   /**
    * <p>
    * makeFixed() must have been called before this method, otherwise
    * an IllegalStateException is thrown.
    * </p>
	 * @param selectionTimeoutSeconds The number of seconds after which the selection
	 * process will time out.
	 * @return Selection List<Item> of valid items.
	 * @throws TimeoutException Max allotted time for selection reached.
	 * @throws InterruptedException Running thread was interrupted.
	 * @throws ExecutionException Thread exception occurred.
	 */
   List<Item> select(long selectionTimeoutSeconds) throws TimeoutException, InterruptedException, ExecutionException;

   /**
    * <p>
    * This method must be called in order to set the total number
    * of items that are to be selected for the Selection.  An
    * IllegalArgumentException will be thrown if selectionNumber 
    * is zero or less.  An IllegalStateException will be thrown
    * if this method is called a second time.
    * </p>
    * @param selectionNumber The number of items to be selected
    * @return this
    */
   Context setSelectionNumber(int selectionNumber);
   
   /**
    * <p>Sets the Random used for the selection.
    * </p>
    * @param random The source of randomness for the selection.
    * @return this
    */
   Context setRandom(Random random);
   
   /**
    * Undoes addMessageHandler(MessageHandler); the handler gets no further messages.
    */
   Context removeMessageHandler(MessageHandler messageHandler);
   
   /**
    * The returned calculator depends on the fixed configuration, so this should be called only
    * after makeFixed().
    */
   DensityCalculator makeDensityCalculator();
   
   /**
    * These items are handed to the MaximumFormOverlap held at the time of the call. A later
    * setMaximumFormOverlap() or setEligibilityFilter() that swaps that object does not carry them
    * over.
    */
   Context setInitialPreviouslySeenItems(Set<Item> items);
   
   /**
    * This value is passed to the selector on every select(long) call.
    */
   boolean writeDebugFiles();
   
   /**
    * Gives read access to the constraint structures produced for this context.
    */
   ContextQuery getContextQuery();
}
