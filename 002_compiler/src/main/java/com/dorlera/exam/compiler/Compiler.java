package com.dorlera.exam.compiler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Compile-wide helpers.
 */
public final class Compiler {

    private Compiler() {
    }

    /**
     * Returns the object bank files a compile searches for content it references but does not
     * hold: the external repositories, then the custom definition banks, whose relative paths are
     * taken from the search root.
     */
    public static List<File> readSearchStrategies(Map<String, String> idToRelativeRepository, File searchRoot,
            List<String> externalRepositories) {
        List<File> result = new ArrayList<File>();
        for (String repository : externalRepositories) {
            result.add(new File(repository));
        }
        for (String path : idToRelativeRepository.values()) {
            File file = new File(path);
            if (!file.isAbsolute() && searchRoot != null) {
                file = new File(searchRoot, path);
            }
            result.add(file);
        }
        return result;
    }
}
