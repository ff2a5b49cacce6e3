/*
 * Adapts a FileResourceManager to the ResourceLocator contract. findFile passes the identifier on
 * with a null URI and turns any thrown error into a logged null result, so callers only need a
 * null check.
 */
package com.dorlera.exam.core.module.services;

import com.dorlera.exam.module.services.ResourceLocator;
import com.dorlera.util.Validator;

import java.io.File;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * A {@link ResourceLocator} implementation which simply wraps a {@link FileResourceManager} instance.
 *
 */
public class ResourceLocatorService implements ResourceLocator{

  private static final Category LOG = Logger.getLogger(ResourceLocatorService.class);
  private final FileResourceManager fileResourceManager;

  /**
   * @param fileResourceManager
   *            The file resource manager responsible for loading resources.
   */
  public ResourceLocatorService(FileResourceManager fileResourceManager) {
    Validator.notNull("fileResourceManager", fileResourceManager);
    this.fileResourceManager = fileResourceManager;
  }

  /*
   * (non-JavaDoc)
   *
   * @see com.dorlera.exam.module.services.ResourceLocator#findFile(java.lang.String)
   */
  public File findFile(String ident){
    LOG.debug("Looking for " + ident);
    File resource = null;
    try{
      resource = fileResourceManager.getResource(ident, null);
      LOG
        .debug("Located " + ident + " at "
          + (resource == null ? "null" : resource.getAbsolutePath()));
    }
    catch(Throwable ex){
      // Catching Throwable means a missing resource, an unsupported protocol or an I/O failure all
      // reach the caller as null rather than as an exception.
      LOG.error("Encountered error while looking for " + ident, ex);
      return null;
    }
    return resource;
  }
}
