package com.dorlera.exam.geck.parse;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses a character delimited text file and provides access to the resulting
 * tokenized phrases grouped by line.
 * <p>
 * Responsibilities:
 * <ul>
 * <li>parses line of text to identify tokens</li>
 * </ul>
 * 
 */
public abstract class CharacterDelimitedTextFile {

	private File file;

	protected CharacterDelimitedTextFile(File file) {
		this.file = file;
	}

	/**
	 * Returns one token array per non-blank line. FileReader uses the platform default charset.
	 */
	public String[][] parseFile() throws IOException {
		try (BufferedReader in = new BufferedReader(new FileReader(file))) {

		List<String[]> parsedLinesList = new ArrayList<>();

		String line;
		while ((line = in.readLine()) != null) {
			// Whitespace-only lines are dropped, so there can be fewer rows than file lines.
			if (line.trim().isEmpty()) {
				continue;
			}

			String[] parsedLine = parseLine(line);
			parsedLinesList.add(parsedLine);
		}

		return parsedLinesList.toArray(new String[parsedLinesList.size()][]);
		}
	}

	private static String[] parseLine(String line, String regEx) {
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(line);

		List<String> partsList = new ArrayList<>();

		while (m.find()) {
			String part = m.group(2);

			if (part == null) {
				part = "";
			}

			if (part.length() >= 4 && part.startsWith("\"\"") && part.endsWith("\"\"")) {
				// Strip away only the outer quote characters; the doubled
				// quotes inside are collapsed below.
				part = part.substring(1, part.length() - 1);

			} else if (part.startsWith("\"") && part.endsWith("\"")) {
				// Strip away the first and last quote character from a quoted
				// token.
				part = part.substring(1, part.length() - 1);
			}

			// Remove the duplicated quote characters.
			part = part.replace("\"\"", "\"");

			partsList.add(part);
		}

		return partsList.toArray(new String[partsList.size()]);
	}

	public String[] parseLine(String line) {
		return parseLine(line, getRegEx(getDelimiter()));
	}

	public abstract char getDelimiter();

	private static String getRegEx(char delimiter) {
		// Group 1 is the delimiter, a line break or the line start. Group 2 is an unquoted run, or
		// a quoted token with doubled quotes. Group 2 is optional, so empty fields give "". With
		// ',' the line a,"b""c", gives a, b"c and "".
		return "(" + delimiter + "|\\r?\\n|^)([^\"" + delimiter + "\\r\\n]+|\"(?:[^\"]|\"\")*\")?";
	}
}
