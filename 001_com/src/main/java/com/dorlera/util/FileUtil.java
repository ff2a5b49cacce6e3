package com.dorlera.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * File helpers.
 */
public final class FileUtil
{
	private FileUtil()
	{
	}

	/**
	 * Creates the directory and its parents when they are missing.
	 */
	public static void ensureDirectoryExists(File directory)
	{
		directory.mkdirs();
	}

	/**
	 * @return A new, empty file with a unique name and the given suffix in <code>directory</code>.
	 */
	public static File createTemporaryFile(File directory, String suffix) throws IOException
	{
		return File.createTempFile("tmp", suffix, directory);
	}

	/**
	 * Copies every byte of the input to the output. Neither stream is closed.
	 */
	public static void transferStream(InputStream in, OutputStream out) throws IOException
	{
		in.transferTo(out);
	}

	/**
	 * Copies the content of <code>source</code> to <code>destination</code>, replacing it.
	 */
	public static void copy(File source, File destination) throws IOException
	{
		Files.copy(source.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * @return The text after the last '.' of the file's name, or "" when it has none.
	 */
	public static String getExtension(File file)
	{
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}
}
