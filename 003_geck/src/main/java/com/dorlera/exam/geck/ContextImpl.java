/*
 * Holds the configuration for one item selection and runs that selection through a Spring
 * application context loaded from the classpath. Callers add items, an eligibility filter, a
 * constraints stream, a Random and a selection number. makeFixed then checks these values,
 * registers them as singleton beans, parses the constraints into a Selector, statistical
 * constraints, an enemy-pair limit and an ordering, and registers the results. After that, setters
 * guarded by assertNotFixed throw, while select and the density calculator factories, which assert
 * the fixed state, become usable. Some failures are posted as FATAL or WARNING messages on the
 * MessageQueue bean instead of being thrown.
 */
package com.dorlera.exam.geck;

import com.dorlera.exam.geck.constraint.MaximumFormOverlapFilter;
import com.dorlera.exam.geck.constraint.StatisticalConstraint;
import com.dorlera.exam.geck.item.ContentArea;
import com.dorlera.exam.geck.item.EligibilityFilter;
import com.dorlera.exam.geck.item.Item;
import com.dorlera.exam.geck.item.ItemSource;
import com.dorlera.exam.geck.message.MessageHandler;
import com.dorlera.exam.geck.message.MessageQueue;
import com.dorlera.exam.geck.message.Priority;
import com.dorlera.exam.geck.parse.ConstraintParser;
import com.dorlera.exam.geck.parse.ItemPoolParseResult;
import com.dorlera.exam.geck.parse.ItemPoolReaderFactory;
import com.dorlera.exam.geck.select.DensityCalculator;
import com.dorlera.exam.geck.select.Selector;
import com.dorlera.exam.geck.util.itempool.ItemPoolGenerator;
import com.dorlera.exam.geck.validation.ItemValidator;
import com.dorlera.exam.geck.write.format.Formatter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.springframework.beans.factory.config.SingletonBeanRegistry;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Implements ConsoleContext, whose file-reading and pool-generation methods share the same message
 * queue and MaximumFormOverlap as the selection methods.
 */
public class ContextImpl implements ConsoleContext
{
   private final static String APPLICATION_CONTEXT = "com/dorlera/exam/geck/context.spring.xml";
   private final static String NO_CONSTRAINTS_ERROR = "No constraints have been configured through calling " +
   "[setConstraints(InputStream constraints)] ";
   private final static String NO_FILTER_ERROR = "An EligibilityFilter must be provided through calling the " +
                                                 "[setEligibilityFilter(EligibilityFilter)] method. ";
   private final static String NO_ITEMS_ERROR = "An item pool must be configured through " +
      "[addItems(Set<Item> items)] or [addItem(Item)] before a Selector can be produced. ";
   private final static String NO_RANDOM_ERROR = "No Random has been configured.  ";
   private final static String NO_SELECTION_NUMBER_ERROR = "The total number of items to select must be set by " +
   "calling [setSelectionNumber(int)] before parsing the constraints. ";
   
   private final ApplicationContext appContext;
   /**
    * Set by setConstraints and again by parseConstraints; while it is false,
    * checkConfigurationComplete reports NO_CONSTRAINTS_ERROR.
    */
   private boolean constraintsSet;
   private InputStream constraintsStream;
   private EligibilityFilter filter;
   /**
    * Changes from false to true in makeFixed; assertNotFixed and assertConfigurationFixed split
    * the public methods into those allowed before that point and those allowed after it.
    */
   private final AtomicBoolean fixed = new AtomicBoolean(false);
   /**
    * The item pool, compared by equals and hashCode. This same set instance is later registered as
    * the ItemPool bean.
    */
   private final Set<Item> items = new HashSet<Item>();
   private final MessageQueue queue;
   private Random random;
   // The total number of items that should be seen on the test
   private int selectionNumber;
   private Selector selector;
   // Produced by the constraint parser and registered with the application context.
   private List<StatisticalConstraint> statisticalConstraints;
   /**
    * Can be replaced by setMaximumFormOverlap or by setEligibilityFilter. Previously seen items
    * and the parsed permitted count go to whichever instance is current when they are set.
    */
   private MaximumFormOverlap maximumFormOverlap;
   // The maximum number of item pairs with the enemy property.
   private int maxNumberOfEnemyItemPairs;
   /**
    * Content area names taken from the parser's ordering. Only parseConstraints assigns it, so it
    * stays null until makeFixed has run.
    */
   private List<String> orderingConstraint;
   
   public ContextImpl()
   {
      // Each new ContextImpl loads its own application context, so singletons registered later in
      // makeFixed belong to this instance alone.
      appContext = new ClassPathXmlApplicationContext(APPLICATION_CONTEXT);
      queue = (MessageQueue)appContext.getBean(BeanType.MessageQueue.getBeanName());
      // Default; replaced by setMaximumFormOverlap() or by a MaximumFormOverlapFilter
      // passed to setEligibilityFilter().
      maximumFormOverlap = new MaximumFormOverlap();
   }
   
   @Override
   public Context addItem(Item item)
   {
   	// Wrapping the item in a one-element set sends it through the duplicate check in addItems.
   	if(item == null) {throw new IllegalArgumentException("Null: item");}
   	assertNotFixed();
   	Set<Item> itemSet = new HashSet<Item>(1);
   	itemSet.add(item);
   	addItems(itemSet);
      return this;
   }
   
   @Override
   public Context addItems(Set<Item> items)
   {
   	if(items == null) {throw new IllegalArgumentException("Null: items");}
   	assertNotFixed();
		// Every item is checked before any is added, so one duplicate rejects the whole set. For
		// example, with a pool of {A}, adding {A, B} throws an exception naming A and leaves B out
		// as well.
		List<String> overlapping = new ArrayList<String>();
		// Collect the items that are already in the pool.
		for(Item item : items)
		{
			if(this.items.contains(item))
			{
				overlapping.add(item.getIdentity());
			}
		}
		if(!overlapping.isEmpty()) {throw new IllegalArgumentException(
				String.format("Attempted to add items which have " +
						          "previously been added: %s", overlapping));}
   	this.items.addAll(items);
   	return this;
   }
   
   @Override
   public Context dumpItems(String fileName) throws IOException
   {
   	// Each item is written as a bracketed identity line, then optional comma-separated
   	// contentAreaMemberships and enemyItems lines, then one key=value line per metadata key, then
   	// a blank line. For an item X in areas a and b, this gives [X] followed by
   	// contentAreaMemberships=a,b. Items appear in HashSet iteration order.
   	PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(fileName)));
   	for(Item item : items)
   	{
   		out.println("[" + item.getIdentity() + "]");
   		List<ContentArea> contentAreaMemberships = item.getContentAreaMemberships();
			if(!contentAreaMemberships.isEmpty())
			{
				out.print("contentAreaMemberships=");
				int size = contentAreaMemberships.size();
				for(int i=0; i<size; ++i)
				{
					out.print(contentAreaMemberships.get(i).getContentArea());
					// The last entry ends the line instead of taking a comma; empty lists are
					// skipped above, so no bare label is printed.
					if(i < size - 1)
					{
						out.print(",");
					}
					else
					{
						out.println();
					}
				}
			}
			List<Item> enemies = item.getEnemies();
			if(!enemies.isEmpty())
			{
				out.print("enemyItems=");
				int size = enemies.size();
				for(int i=0; i<size; ++i)
				{
					out.print(enemies.get(i).getIdentity());
					if(i < size - 1)
					{
						out.print(",");
					}
					else
					{
						out.println();
					}
				}
			}
			
			for(String key : item.getMetadataKeys())
			{
				out.println(key + "=" + item.getMetadataValue(key));
			}
			out.println();
   	}   	
   	out.close();
   	return this;
   }
   
   @Override
   public boolean isInOrderingConstraint(String contentAreaName)
   {
      // Depends on orderingConstraint having been set by the parse in makeFixed.
      return orderingConstraint.contains(contentAreaName);
   }
   
   @Override
   public Context setMaximumFormOverlap(MaximumFormOverlap maximumFormOverlap)
   {
   	this.maximumFormOverlap = maximumFormOverlap;
   	return this;
   }
   
   @Override
   public ConsoleContext addMessageHandler(MessageHandler handler)
   {
      queue.addMessageHandler(handler);
      return this;
   }
      
	private void assertConfigurationFixed()
	{
		if(!fixed.get()) {throw new IllegalStateException("The context's configuration has not yet been " + 
		                                                  "finalized by calling makeFixed()");}
	}
	
   private void assertNotFixed()
   {
   	if(fixed.get()){throw new IllegalStateException("The context has already been made " + 
   	                                                "fixed: no further configuration is " + 
   	                                                "permitted.");}
   }
   
   /**
    * Verify configuration
    */
   private void checkConfigurationComplete()
   {
   	// All missing settings are collected so that one IllegalStateException lists every gap at
   	// once. A selectionNumber of zero means it was never set, because setSelectionNumber rejects
   	// values of zero or less.
   	StringBuilder errorMsg = new StringBuilder();
   	if(selectionNumber == 0) {errorMsg.append(NO_SELECTION_NUMBER_ERROR);}
   	if(items.isEmpty()) {errorMsg.append(NO_ITEMS_ERROR);}
   	if(filter == null) {errorMsg.append(NO_FILTER_ERROR);}
   	if(!constraintsSet) {errorMsg.append(NO_CONSTRAINTS_ERROR);}
   	if(random == null) {errorMsg.append(NO_RANDOM_ERROR);}
   	if(errorMsg.length() > 0) {throw new IllegalStateException(errorMsg.toString());}
   }
   
   @Override
   public MessageQueue getMessageQueue()
   {
   	return queue;
   }
   
   @Override
   public DensityCalculator makeDensityCalculator()
   {
   	// Density calculators are handed out only after makeFixed, once the configured values and
   	// parse results are registered as beans.
   	assertConfigurationFixed();
   	return (DensityCalculator)appContext.getBean(BeanType.DensityCalculator.getBeanName());
   }
   
   @Override
   public Context setInitialPreviouslySeenItems(Set<Item> initialPreviouslySeenItems)
   {
   	// This has no assertNotFixed guard. It acts on the current MaximumFormOverlap, so a later
   	// setMaximumFormOverlap, or a setEligibilityFilter call with a MaximumFormOverlapFilter,
   	// leaves these items on the replaced instance.
   	maximumFormOverlap.setInitialPreviouslySeenItems(initialPreviouslySeenItems);
   	return this;
   }
   
   @Override
   public boolean writeDebugFiles()
   {
   	// Always false here; select passes this value on to Selector.select.
   	return false;
   }
   
	@Override
	public ContextQuery getContextQuery()
	{
		// Returns whatever ContextQuery bean the Spring configuration defines.
		return (ContextQuery)appContext.getBean(BeanType.ContextQuery.getBeanName());
	}
   
   @Override
   public Context makeFixed()
   {
   	// The completeness check runs even on a context that is already fixed. The early return then
   	// keeps the bean registrations below from running twice, since Spring's registerSingleton
   	// throws IllegalStateException for a name already bound.
   	checkConfigurationComplete();
   	if(fixed.get()) { return this;}
   	// Register the configured values before parsing; the parse results
   	// are registered afterwards.
   	preInstantiateSingletons();
   	parseConstraints();
   	postInstantiateSingletons();
   	// This is set only after parsing and registration finish, so an exception in either step
   	// leaves the context unfixed.
   	fixed.set(true);
   	return this;
   }
   
   @Override
   public ItemPoolGenerator makeItemPoolGenerator(InputStream xmlPoolDefinition, Formatter<Item> formatter)
   {
   	if(xmlPoolDefinition == null) {throw new IllegalArgumentException("Null: xmlPoolDefinition");}
   	return new ItemPoolGenerator(xmlPoolDefinition,
   			               formatter,
   			               (MessageQueue)appContext.getBean(BeanType.MessageQueue.getBeanName()));
   }
   
   @Override
   public ItemValidator makeItemValidator()
   {
   	return (ItemValidator)appContext.getBean(BeanType.ItemValidator.getBeanName());
   }
   
   /* Each line of the file is an item identity; the matching items of the
    * given pool are added to the MaximumFormOverlap as previously seen items.
    */
   @Override
	public void readPreviouslySeenItems(Set<Item> items, String previouslySeenItemsFileName) throws IOException
	{
		// A missing file is posted as FATAL, but reading still goes ahead, so the FileReader below
		// throws FileNotFoundException to the caller.
		File previouslySeenItemsFile = new File(previouslySeenItemsFileName);
		if(!previouslySeenItemsFile.exists())
		{
			queue.addMessage(Priority.FATAL, "Could not find previously seen item file: " + previouslySeenItemsFileName);
		}
		BufferedReader in = new BufferedReader(new FileReader(previouslySeenItemsFileName));
		String s;
		while((s = in.readLine()) != null)
		{
			// Lines are trimmed and blank ones skipped. Each remaining line is one identity,
			// matched by a linear scan of the given pool, so the cost is the number of lines times
			// the pool size.
			s = s.trim();
			if(s.isEmpty()) { continue;}	
			// We have a nonempty string.  Its value is the itemID.
			boolean foundItem = false;
			// Find the itemID in the given item pool.
			foundItemSearch:
			for(Item item : items)
			{
				// Only the first item with a matching identity is added. Unmatched identities
				// produce a WARNING and are otherwise ignored.
				if(item.getIdentity().equals(s))
				{
					maximumFormOverlap.addPreviouslySeenItem(item);
					foundItem = true;
					break foundItemSearch;
				}
			}
			if(!foundItem) { queue.addMessage(Priority.WARNING, "Could not find previously seen item, " + s + ", in the item pool.");}
		}
		in.close();
	}
   
	@Override
	public MaximumFormOverlap getMaximumFormOverlap()
	{
		return maximumFormOverlap;
	}
	
	@Override
	public DensityCalculator makeStatisticalDensityCalculator()
	{
		assertConfigurationFixed();
      return (DensityCalculator)appContext.getBean(BeanType.StatisticalDensityCalculator.getBeanName());
	}
	
   /*
    * Parses the constraints and keeps the selector, the statistical constraints,
    * the enemy pair limit and the ordering produced by the parser.
    */
   private void parseConstraints()
   {
   	checkConfigurationComplete();
   	// Relies on preInstantiateSingletons having registered the configured values, as makeFixed
   	// does before calling this.
   	ConstraintParser parser = (ConstraintParser)appContext.getBean(BeanType.ConstraintParser.getBeanName());
   	parser.parse(constraintsStream);
   	Integer numberOfPreviouslySeenItemsPermitted = parser.getNumberOfPreviouslySeenItemsPermitted();
   	// A null count leaves whatever limit the MaximumFormOverlap already holds.
   	if(numberOfPreviouslySeenItemsPermitted != null) { maximumFormOverlap.setNumberOfPreviouslySeenItemsPermitted(numberOfPreviouslySeenItemsPermitted);}
   	// Kept for select, which passes it to the Selector on every call.
   	maxNumberOfEnemyItemPairs = parser.getMaxNumberOfEnemyItemPairs();
   	statisticalConstraints = parser.getStatisticalConstraints();
   	constraintsSet = true;
   	// The Selector constructed by the parser.
   	 selector = parser.getSelector();
   	 orderingConstraint = parser.getOrdering();
   }
   
   protected ConstraintParser getConstraintParser()
   {
   	// Registers the configured values before fetching the parser bean, matching the order used in
   	// makeFixed.
   	preInstantiateSingletons();
    	return (ConstraintParser)appContext.getBean(BeanType.ConstraintParser.getBeanName());   	
   }
      
   private void postInstantiateSingletons()
   {
  		ConfigurableApplicationContext confAppContext = (ConfigurableApplicationContext)appContext;
  		SingletonBeanRegistry registry = confAppContext.getBeanFactory();
   	   	
   	// Register the results of parsing and the overlap configuration.
      registry.registerSingleton(BeanType.StatisticalConstraints.getBeanName(), statisticalConstraints);
      registry.registerSingleton(BeanType.MaximumOverlap.getBeanName(), maximumFormOverlap);
      // A new MaximumFormOverlapFilter wraps the current overlap object. It is registered under
      // its own name, alongside the EligibilityFilter registered as Filter rather than in place of
      // it.
      MaximumFormOverlapFilter maximumFormOverlapFilter = new MaximumFormOverlapFilter(maximumFormOverlap);
      registry.registerSingleton(BeanType.MaximumOverlapFilter.getBeanName(), maximumFormOverlapFilter);
   }
   
   protected void preInstantiateSingletons()
   {
  		ConfigurableApplicationContext confAppContext = (ConfigurableApplicationContext)appContext;
  		SingletonBeanRegistry registry = confAppContext.getBeanFactory();
  		
  		registry.registerSingleton(BeanType.Filter.getBeanName(), filter);
   	// The int is autoboxed to an Integer bean.
   	registry.registerSingleton(BeanType.SelectionNumber.getBeanName(), selectionNumber);
   	registry.registerSingleton(BeanType.ItemPool.getBeanName(), items);
   	registry.registerSingleton(BeanType.Random.getBeanName(), random);
   }
   
   @Override
   public ItemPoolParseResult readItems(String itemPoolFilePath)
   {
   	ItemPoolParseResult result = null;
   	try
      {
         ItemPoolReaderFactory reader = (ItemPoolReaderFactory)appContext.getBean(BeanType.ItemPoolReaderFactory.getBeanName());
         // The factory chooses a reader from the path, and that reader then parses a stream opened
         // on the same path. An IOException becomes a FATAL message and the method returns null,
         // so callers must check for null.
         result = reader.getItemPoolReader(itemPoolFilePath).readItemPool(new FileInputStream(itemPoolFilePath));
      }
      catch(IOException ioe)
      {
         queue.addMessage(Priority.FATAL,
                          ioe.getMessage());  
      } 
      return result;
   }
   
   @Override
   public ConsoleContext removeMessageHandler(MessageHandler handler)
   {
      queue.removeMessageHandler(handler);
      return this;
   }
   
   @Override
   public List<Item> select(long selectionTimeoutSeconds) throws TimeoutException, 
                                                                 InterruptedException, 
                                                                 ExecutionException
   {
   	assertConfigurationFixed();
   	
   	/* Grab the itemSources, add them to the Selector (if they are
   	 * not already in the selector).  The ItemSource collection includes
   	 * any sources which have been registered with the Spring configuration.
   	 */
   	List<ItemSource> itemSources = 
   		(List<ItemSource>)appContext.getBean(BeanType.ItemSources.getBeanName());
   	// The containsItemSource check keeps repeated select calls from adding the same source twice.
   	for(ItemSource itemSource : itemSources)
   	{
   		if(!selector.containsItemSource(itemSource))
   		{
   			selector.addItemSource(itemSource);
   		}
   	}
   	
   	// A Random already set on the Selector is kept; otherwise the Random bean registered from
   	// setRandom is used.
   	if(!selector.randomIsSet())
   	{
   		selector.setRandom((Random)appContext.getBean(BeanType.Random.getBeanName()));
   	}
   	
      try
      {
         // Each call passes the current MaximumFormOverlap and the parsed enemy-pair limit.
         List<Item> selection = selector.select(selectionTimeoutSeconds, 
         		                                          maximumFormOverlap,
         		                                       maxNumberOfEnemyItemPairs,
         		                                        writeDebugFiles());
         return selection;		
      }
      catch(TimeoutException ignore)
      { 
         // Timeout and execution failures both become the same FATAL message and a null result.
         // InterruptedException is not caught and propagates to the caller.
         queue.addMessage(Priority.FATAL, "A selection could not be made in " +  
                          selectionTimeoutSeconds + " seconds.");
      }
      catch(ExecutionException ignore){ 
         queue.addMessage(Priority.FATAL, "A selection could not be made in " +  
                          selectionTimeoutSeconds + " seconds.");
      }    	
   	return null;
   }
   
   @Override
   public Context setConstraints(InputStream constraints)
   {
   	if(constraints == null) {throw new IllegalArgumentException("Null: constraints");}
   	assertNotFixed();
   	// The stream is only stored here; makeFixed reads it when it parses the constraints.
   	this.constraintsStream = constraints;
   	constraintsSet = true;
   	return this;
   }
   
   @Override
   public Context setEligibilityFilter(EligibilityFilter filter)
   {
   	if(filter == null) {throw new IllegalArgumentException("Null: filter");}
   	assertNotFixed();
   	this.filter = filter;
   	// Use the filter's MaximumFormOverlap so that setInitialPreviouslySeenItems()
   	// and readPreviouslySeenItems() act on it.
   	if(filter instanceof MaximumFormOverlapFilter)
   	{
   		// The filter's overlap object replaces the current one, including one given earlier to
   		// setMaximumFormOverlap. A later setMaximumFormOverlap call replaces it in turn.
   		this.maximumFormOverlap = ((MaximumFormOverlapFilter)filter).getMaximumFormOverlap();
   	}
   	return this;
   }
   
   @Override
   public Context setRandom(Random random)
   {
   	this.random = random;
   	assertNotFixed();
   	return this;
   }
   
   /**
    * Set the number of items that are to be selected
    *
    * @param selectionNumber The number of items to select.
    * @return this
    */
   @Override
   public Context setSelectionNumber(int selectionNumber)
   {
      // Zero marks the value as unset, so a second call throws. Because makeFixed requires a
      // nonzero value, any call made after makeFixed also fails here.
      if(selectionNumber <= 0) {throw new IllegalArgumentException("selectionNumber number must be greater than zero.");}
      if(this.selectionNumber != 0) {throw new IllegalStateException("selectionNumber has already been set.");}
      this.selectionNumber = selectionNumber;
      return this;
   }
}
