package com.dorlera.exam.module.services;

import java.io.File;

/**
 * Finds the files of resources that a plug-in component names by identifier.
 *
 */
public interface ResourceLocator {

    /**
     * Finds the file of the given resource.
     *
     * @param ident
     *            resource identifier
     * @return the file, or null if the resource cannot be found
     */
    File findFile(String ident);
}
