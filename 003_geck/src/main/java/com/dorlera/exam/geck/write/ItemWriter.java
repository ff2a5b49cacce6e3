/*
 * Contract for writing items to a stream, either as one list or as forms per candidate and run.
 */
package com.dorlera.exam.geck.write;

import com.dorlera.exam.geck.item.Item;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public interface ItemWriter {
	
	public void write(OutputStream os, List<Item> items) throws IOException;

	public void writeForms(OutputStream os, List<List<List<Item>>> formsForCandidateList);
}
