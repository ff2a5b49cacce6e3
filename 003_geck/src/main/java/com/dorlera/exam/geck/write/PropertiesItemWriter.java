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
		// Each form is headed by a "# Candidate c, Run r" line (counted from 1); the comment lines
		// keep the forms apart, so the file is not an item pool that can be read back.
		final PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(os)));
		final ItemPropertiesFormatter formatter = new ItemPropertiesFormatter();
		for (int j = 0; j < formsForCandidateList.size(); j++) {
			final List<List<Item>> formsForCandidate = formsForCandidateList.get(j);
			for (int i = 0; i < formsForCandidate.size(); i++) {
				out.println("# Candidate " + (j + 1) + ", Run " + (i + 1));
				out.print(formatter.format(formsForCandidate.get(i)));
			}
		}
		out.flush();
	}
}
