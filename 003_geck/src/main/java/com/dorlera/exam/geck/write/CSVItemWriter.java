/*
 * Writes items as CSV rows holding an item's identity, a 0/1 column per content area and a column
 * per metadata key. The content areas and keys of all items are first gathered into sorted sets,
 * and the header and every row walk those same sets, so the columns line up even when items
 * differ. writeForms adds a header and 1-based Candidate and Run columns; write prints rows
 * without them.
 */
package com.dorlera.exam.geck.write;

import com.dorlera.exam.geck.item.ContentArea;
import com.dorlera.exam.geck.item.Item;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class CSVItemWriter implements ItemWriter {

	@Override
	public void write(final OutputStream os, final List<Item> items) throws IOException {
		final PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(os)));
		writeItems(items, out);
		out.flush();
	}

	/**
	 * Sorted sets remove duplicates and fix one column order for every row; with an empty list
	 * both sets stay empty and nothing is printed.
	 */
	private static void writeItems(final List<Item> items, final PrintWriter out) {
		final SortedSet<ContentArea> contentAreas = new TreeSet<ContentArea>();
		final SortedSet<String> metadataKeys = new TreeSet<String>();
		for (final Item selectedItem : items) {
			final List<ContentArea> contentAreaMemberships = selectedItem.getContentAreaMemberships();
			contentAreas.addAll(contentAreaMemberships);
			metadataKeys.addAll(selectedItem.keySet());
		}
		writeItems(items, out, -1, -1, contentAreas, metadataKeys);
	}

	/**
	 * Every form of every candidate is flattened first so the header covers the columns of all
	 * forms; PrintWriter records write errors instead of throwing, so no IOException reaches the
	 * caller.
	 */
	@Override
	public void writeForms(OutputStream os, List<List<List<Item>>> formsForCandidateList) {
		final PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(os)));
		final SortedSet<ContentArea> contentAreas = new TreeSet<ContentArea>();
		final SortedSet<String> metadataKeys = new TreeSet<String>();
		final List<Item> allItems = new ArrayList<Item>();
		for (final List<List<Item>> itemListList : formsForCandidateList) {
			for (final List<Item> itemList : itemListList) {
				allItems.addAll(itemList);
			}
		}
		for (final Item selectedItem : allItems) {
			final List<ContentArea> contentAreaMemberships = selectedItem.getContentAreaMemberships();
			contentAreas.addAll(contentAreaMemberships);
			metadataKeys.addAll(selectedItem.keySet());
		}
		printHeader(out, contentAreas, metadataKeys);
		// j indexes candidates and i runs; both are printed plus one, so the first form of the
		// first candidate gets Candidate 1, Run 1.
		for (int j = 0; j < formsForCandidateList.size(); j++) {
			List<List<Item>> formsForCandidate = formsForCandidateList.get(j);
			for (int i = 0; i < formsForCandidate.size(); i++) {
				final List<Item> items = formsForCandidate.get(i);
				writeItems(items, out, j, i, contentAreas, metadataKeys);
			}
		}
		out.flush();
	}

	/**
	 * Writes one row per item; a candidate or run number of -1 leaves that column out.
	 */
	private static void writeItems(final List<Item> items, final PrintWriter out, int candidateNumber, int runNumber, final SortedSet<ContentArea> contentAreas, final SortedSet<String> metadataKeys) {
		for (final Item selectedItem : items) {
			printItemRow(out, contentAreas, metadataKeys, selectedItem, candidateNumber, runNumber);
		}
		
	}

	private static void printItemRow(final PrintWriter out, final SortedSet<ContentArea> contentAreas, final SortedSet<String> metadataKeys, final Item selectedItem, int candidateNumber, int runNumber) {
		if (candidateNumber != -1) {
			out.print((candidateNumber + 1) + ",");
		}
		if (runNumber != -1) {
			out.print((runNumber + 1) + ",");
		}
		out.print(csvField(String.valueOf(selectedItem.getIdentity())));
		for (final ContentArea contentArea : contentAreas) {
			// Membership is tested per column, so an item in areas A and C under columns A, B, C
			// gets ,1,0,1.
			if (selectedItem.getContentAreaMemberships().contains(contentArea)) {
				out.print(",1");
			}
			else {
				out.print(",0");
			}
		}
		for (final String key : metadataKeys) {
			out.print("," + csvField(String.valueOf(selectedItem.getMetadataValue(key))));
		}
		out.println();
	}

	private static String csvField(final String value) {
		// A field with a comma, double quote, CR or LF is wrapped in quotes with inner quotes
		// doubled, so a"b,c becomes "a""b,c"; any other field passes unchanged.
		if (value.indexOf(',') < 0 && value.indexOf('"') < 0 && value.indexOf('\n') < 0 && value.indexOf('\r') < 0) {
			return value;
		}
		return "\"" + value.replace("\"", "\"\"") + "\"";
	}

	private static void printHeader(final PrintWriter out, final SortedSet<ContentArea> contentAreas, final SortedSet<String> metadataKeys) {
		out.print("Candidate,");
		out.print("Run,");
		out.print("Identity");
		for (final ContentArea contentArea : contentAreas) {
			// Content area names go through csvField too, so a name with a comma stays one header
			// cell.
			out.print("," + csvField("Content area " + contentArea));
		}
		for (final String key : metadataKeys) {
			out.print("," + csvField(key));
		}
		out.println();
	}

}
