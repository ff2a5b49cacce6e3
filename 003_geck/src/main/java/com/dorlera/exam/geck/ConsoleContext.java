package com.dorlera.exam.geck;

import com.dorlera.exam.geck.item.Item;
import com.dorlera.exam.geck.message.MessageQueue;
import com.dorlera.exam.geck.parse.ItemPoolParseResult;
import com.dorlera.exam.geck.select.DensityCalculator;
import com.dorlera.exam.geck.util.itempool.ItemPoolGenerator;
import com.dorlera.exam.geck.validation.ItemValidator;
import com.dorlera.exam.geck.write.format.Formatter;

import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

/**
 * The application context for GECK, intended to be accessed via the command
 * line. The interface that this is based on is Context.
 * 
 *
 */
public interface ConsoleContext extends Context {
	/**
	 *
	 * @return A reference to the message queue that is used by the program.
	 */
	MessageQueue getMessageQueue();

	/**
	 * The formatter decides how each generated item is written.
	 */
	ItemPoolGenerator makeItemPoolGenerator(InputStream inputStream,
			Formatter<Item> formatter);

	ItemPoolParseResult readItems(String filename);

	DensityCalculator makeStatisticalDensityCalculator();

	ItemValidator makeItemValidator();

	/**
	 * Takes the already parsed item set alongside the file name. main treats an IOException here
	 * as fatal.
	 */
	void readPreviouslySeenItems(Set<Item> items, String filename)
			throws IOException;

	/**
	 * main records selected items on this object and resets it between candidates.
	 */
	MaximumFormOverlap getMaximumFormOverlap();
}
