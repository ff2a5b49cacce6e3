/*
 * Writes items as XML by rendering them through the ITEM_SELECTION template. write renders the
 * whole list in one pass; writeForms wraps one rendering per form in a hand-written XML
 * declaration and geck root. Template errors go to the message queue instead of being thrown, so a
 * failed rendering writes nothing for that part.
 */
package com.dorlera.exam.geck.write;

import com.dorlera.exam.geck.item.Item;
import com.dorlera.exam.geck.message.MessageQueue;
import com.dorlera.exam.geck.write.format.TemplateFormatter;
import com.dorlera.exam.geck.write.format.TemplateID;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.List;

public class XMLSelectionWriter implements ItemWriter {

	private final TemplateFormatter<Item> formatter;

	/**
	 * The queue is required because the formatter reports template errors to it; a null queue
	 * fails here at construction.
	 */
	public XMLSelectionWriter(final MessageQueue queue) {
		if (queue == null) {
			throw new IllegalArgumentException("Null: queue");
		}
		this.formatter = new TemplateFormatter<Item>(TemplateID.ITEM_SELECTION, queue);
	}

	@Override
	public void write(final OutputStream os, final List<Item> items) throws IOException {
		// The whole document is built in memory before anything is written to the stream.
		final StringBuilder renderedTemplate = formatter.format(items);
		final BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(os));
		bw.write(renderedTemplate.toString());
		bw.flush();
	}

	@Override
	public void writeForms(OutputStream os, List<List<List<Item>>> formsForCandidateList) {
		// One item_pool element per form inside a geck root, so the file can be read back as an
		// XML item pool. A comment names the candidate and run of each form, counted from 1.
		final PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(os)));
		out.println("<?xml version=\"1.0\"?>");
		out.println("<geck>");
		for (int j = 0; j < formsForCandidateList.size(); j++) {
			final List<List<Item>> formsForCandidate = formsForCandidateList.get(j);
			for (int i = 0; i < formsForCandidate.size(); i++) {
				out.println("<!-- Candidate " + (j + 1) + ", Run " + (i + 1) + " -->");
				out.print(formatter.format(formsForCandidate.get(i)));
			}
		}
		out.println("</geck>");
		out.flush();
	}
}
