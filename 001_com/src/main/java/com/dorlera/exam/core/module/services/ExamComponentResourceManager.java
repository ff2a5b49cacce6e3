package com.dorlera.exam.core.module.services;

import com.dorlera.util.FileUtil;
import com.dorlera.util.Validator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * A resource manager implementation which will search for exam component resources (e.g. interaction Flash components)
 * from the classpath. Any requested resource found in a jar will be extracted and put into a temporary directory. All
 * extracted resources (including cached resources) will be located in this directory. Given this, some attention must
 * be paid to monitoring and purging this directory.
 * <p/>
 * This implementation currently only supports file system and jar resources.
 *
 */
public class ExamComponentResourceManager implements FileResourceManager {

	private static final Category LOG = Logger
		.getLogger(ExamComponentResourceManager.class);
	private static final String FILE_PROTOCOL = "file";
	private static final String JAR_PROTOCOL = "jar";
	private final File tempDir;
	/**
	 * Keyed by identifier. A lookup that finds nothing stores null, so later calls for that
	 * identifier return null without searching the classpath again.
	 */
	private final Map<String, File> examComponentCache = new HashMap<String,File>();

	public ExamComponentResourceManager() {
		// Falls back to the JVM's java.io.tmpdir when no directory is given.
		this(new File(System.getProperty("java.io.tmpdir")));
	}

	public ExamComponentResourceManager(File tempDir) {
		Validator.notNull("tempDir", tempDir);
		this.tempDir = tempDir;
	}

	private static File extractFileFromJar(URL resource, File parentDirectory,
		String fileName) throws IOException {
		Validator.notNull("resource", resource);
		Validator.notNull("parentDirectory", parentDirectory);
		Validator.notEmpty("fileName", fileName);

		// Only jar: URLs are extracted here; file: URLs are served in place by
		// getFileFromClasspath.
		if (!JAR_PROTOCOL.equalsIgnoreCase(resource.getProtocol())) {
			throw new IllegalArgumentException("Supplied URL uses an unsupported protocol: "
				+ resource.getProtocol() + " URL: " + resource.toExternalForm());
		}
		// The name and the .swf suffix come from createTemporaryFile, whatever fileName is;
		// fileName only appears in the log message.
		File file = FileUtil.createTemporaryFile(parentDirectory, ".swf");
		FileUtil.ensureDirectoryExists(file.getParentFile());
		// Extracted copies are removed only when the JVM exits normally, so each newly requested
		// identifier adds one file to tempDir until then.
		file.deleteOnExit();

		LOG.debug("Extracting " + fileName + " to " + file.getAbsolutePath());
		OutputStream outputStream = new FileOutputStream(file);
		try {
			InputStream inputStream = resource.openStream();
			try {
				FileUtil.transferStream(inputStream, outputStream);
			}
			finally {
				inputStream.close();
			}
		}
		finally {
			outputStream.close();
		}
		return file;
	}

	private File getFileFromClasspath(String identifier, File parentDirectory)
		throws IOException, URISyntaxException {
		// A missing resource yields null here, not an exception.
		URL resource = getClass().getClassLoader().getResource(identifier);
		if (resource == null) {
			return null;
		}
		final String protocol = resource.getProtocol();
		LOG.debug("Found resource at " + resource.toExternalForm());
		if (FILE_PROTOCOL.equalsIgnoreCase(protocol)) {
			URI uri = resource.toURI();
			File swfFile = new File(uri);
			// A file: URL whose file is gone is an error, unlike a resource that is not found at
			// all.
			if (!swfFile.exists()) {
				throw new RuntimeException(swfFile.getAbsolutePath()
					+ " does not exist");
			}
			return swfFile.getAbsoluteFile();
		}
		else if (JAR_PROTOCOL.equalsIgnoreCase(protocol)) {
			return extractFileFromJar(resource, parentDirectory, identifier);
		}
		else {
			throw new IllegalArgumentException("Unsupported URI protocol - " + protocol + " - found in " + identifier);
		}
	}

	/**
	 * @inheritDoc
	 * A non-null URI value is not supported by this implementation; it is
	 * ignored and a warning is logged.
	 */
	public File getResource(String identifier, String uri) {
		Validator.notEmpty("identifier", identifier);
		if(uri != null){
			LOG.warn("URI attribute is not supported by ExamComponentResourceManager");
		}

		// containsKey rather than a null check on get, so cached null results are returned as
		// well.
		if(examComponentCache.containsKey(identifier)){
			return examComponentCache.get(identifier);
		}

		File parentDirectory = tempDir;
		FileUtil.ensureDirectoryExists(parentDirectory);
		File examComponentResource;

		try{
			examComponentResource = getFileFromClasspath(identifier, parentDirectory);
		}
		catch(IOException cause){
			// Checked failures are rethrown unchecked, because getResource declares none.
			throw new RuntimeException("Error while locating required resource " + identifier, cause);
		}
		catch(URISyntaxException cause){
			throw new RuntimeException("Error while locating required resource " + identifier, cause);
		}
		examComponentCache.put(identifier, examComponentResource);
		return examComponentResource;
	}

	/**
	 * @throws UnsupportedOperationException
	 *             in all cases, this file manager is not capable of retrieving
	 *             the resource as a byte array.
	 */
	public byte[] getResourceInBytes(String identifier) {
		throw new UnsupportedOperationException(
			"This file manager does not support retrieving the resource as a byte array.");
	}

}
