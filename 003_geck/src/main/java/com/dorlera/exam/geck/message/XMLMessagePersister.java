/*
 * Appends messages to an XML file as they arrive, skipping any whose priority is DEBUG or TRACE.
 * The first kept message truncates the file, writes the opening tags and the closing tags, and
 * seeks back to just before the closing tags. Each message is then written followed by the closing
 * tags, and the file pointer moves back to the start of those tags. The next message overwrites
 * them, so the file ends with complete closing tags after every successful write.
 */
package com.dorlera.exam.geck.message;

import com.dorlera.exam.geck.write.format.Formatter;
import com.dorlera.exam.geck.write.format.TemplateFormatter;
import com.dorlera.exam.geck.write.format.TemplateID;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

import org.apache.log4j.Logger;

/**
 * Sets up and populates an XML file, processing input {@link Message} and
 * {@link ParseMessage} instances.
 * 
 */
public class XMLMessagePersister implements MessageHandler {
	/**
	 * Platform line separator, used in both OPEN and CLOSE.
	 */
	private static final String ENDL = System.getProperty("line.separator");

	/**
	 * Must stay ASCII, because writeMessage steps back by its character count as a byte count.
	 */
	private static final String CLOSE = ENDL + "    </messages>" + ENDL + "</geck>";

	private static final Logger LOG = Logger.getLogger(XMLMessagePersister.class);

	private static final String OPEN =
			"<?xml version=\"1.0\"?>" + ENDL +
			"<geck>" + ENDL +
			"     <messages>" + ENDL;

	/**
	 * Byte offset just past OPEN, where the first message goes.
	 */
	private long filePointer;

	private Formatter<Message> messageFormatter;

	private String outputFilePath;

	private Formatter<ParseMessage> parseMessageFormatter;

	private MessageQueue queue;

	/**
	 * Null until the first kept message opens the file.
	 */
	private RandomAccessFile raf;

	/**
	 * Prepares the formatters for the given output file. The file itself is
	 * created when the first non-ignored message is handled.
	 * 
	 * @param outputFilePath
	 */
	public XMLMessagePersister(String outputFilePath) {
		if (outputFilePath == null) {
			throw new IllegalArgumentException("Null: outputFilePath");
		}

		this.outputFilePath = outputFilePath;
		queue = new MessageQueue();

		messageFormatter = new TemplateFormatter<>(TemplateID.MESSAGE, queue);
		parseMessageFormatter = new TemplateFormatter<>(TemplateID.PARSE_MESSAGE, queue);
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			if (raf != null) {
				raf.close();
			}

		} catch (IOException ioe) {
			LOG.error("Could not close file [" + outputFilePath + "] due to: " + ioe.getMessage());
		}

		super.finalize();
	}

	@Override
	public void handle(Message message) {
		if (message == null) {
			throw new IllegalArgumentException("Null: message");
		}
		if (ignore(message)) {
			return;
		}

		// Opens the file lazily, so ignored messages alone never create or truncate it.
		if (raf == null) {
			initOutputFile();
		}

		writeMessage(messageFormatter.format(message));
	}

	/**
	 * Closes the file, then rethrows the error wrapped. If the close fails, both messages go into
	 * a single RuntimeException.
	 */
	private void handleException(Exception e) {
		try {
			raf.close();

		} catch (IOException ioe) {
			String msg = "Exception [" + ioe.getMessage() + "] raised while handling exception [" + e.getMessage() + "]";
			LOG.error(msg);
			throw new RuntimeException(msg);
		}

		LOG.error(e);
		throw new RuntimeException(e);
	}

	/**
	 * A null priority is kept, since equals on the constants returns false for null.
	 */
	private static boolean ignore(Message message) {
		Priority p = message.getPriority();

		return Priority.DEBUG.equals(p) || Priority.TRACE.equals(p);
	}

	@Override
	public void handleParseMessage(ParseMessage parseMessage) {
		if (parseMessage == null) {
			throw new IllegalArgumentException("Null: parseMessage");
		}
		if (ignore(parseMessage)) {
			return;
		}

		if (raf == null) {
			initOutputFile();
		}

		writeMessage(parseMessageFormatter.format(parseMessage));
	}

	private void initOutputFile() {
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(outputFilePath, "rw");
			// Truncates any earlier contents, so old bytes cannot remain past the new closing
			// tags.
			raf.setLength(0);
			raf.writeBytes(OPEN);

			filePointer = raf.getFilePointer();
			// Writing CLOSE before any message keeps a file with no entries well-formed.
			raf.writeBytes(CLOSE);
			raf.seek(filePointer);

		} catch (IOException e) {
			LOG.error(e);
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException ignored) {
				}
			}
			throw new RuntimeException(e);
		}

		this.raf = raf;
	}

	private void writeMessage(StringBuilder sb) {
		try {
			// Write the message followed by the closing tags, then move back so
			// the next message overwrites the closing tags.
			raf.write(sb.append(CLOSE).toString().getBytes(StandardCharsets.UTF_8));

			// CLOSE is ASCII, so CLOSE.length() is also its length in bytes.
			raf.seek(raf.length() - CLOSE.length());

		} catch (IOException e) {
			// The caller gets a RuntimeException, not the IOException.
			handleException(e);
		}
	}
}
