package com.dorlera.exam.core.module.services;

import java.io.File;

import org.jetbrains.annotations.Nullable;

/**
 * <p>
 * An interface describing a contract for working with resource files. Resource files are any file on
 * the file system that are not saved to the database. Interfaces implementing this class indicate
 * that they are able to retrieve and manipulate resources on the file system. Common implementations
 * of this interface will work with files inside a compressed archive or retrieved from a database.
 * </p>
 *
 */
public interface FileResourceManager {

	/**
	 * Returns the {@link File file object} that represents the requested resource identified by the
	 * supplied identifier.
	 *
	 * @param identifier
	 *            not <code>null</code>
	 * @param uri
	 *          optional parameter -- may be null or empty. this parameter is generally unused.
	 * @return not <code>null</code>
	 */
	File getResource(String identifier, @Nullable String uri);

	/**
	 * Returns a <code>byte[]</code> of the file contents for the requested resource identified by
	 * the supplied identifier.
	 *
	 * @param identifier
	 *            not <code>null</code> or empty.
	 * @return in bytes
	 */
	byte[] getResourceInBytes(String identifier);

}
