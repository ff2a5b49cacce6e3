package com.dorlera.exam.geck.write;

import com.dorlera.exam.geck.item.Item;
import com.dorlera.exam.geck.write.format.ItemPropertiesFormatter;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.List;

/**
 * Writes each item as a properties-style block built by ItemPropertiesFormatter.
 */
public class PropertiesItemWriter implements ItemWriter {

	@Override
	public void write(final OutputStream os, final List<Item> items) throws IOException {
		// Flushed but not closed, leaving the stream open for the caller; default charset.
		final PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(os)));
		final ItemPropertiesFormatter formatter = new ItemPropertiesFormatter();
		for (final Item selectedItem : items) {
			out.print(formatter.format(selectedItem));
		}
		out.flush();
	}

	@Override
	public void writeForms(OutputStream os, List<List<List<Item>>> formsForCandidateList) {
		System.out.println("Implement writeForms.");
	}
}
