package com.dorlera.exam.compiler.project;

import java.io.File;
import java.util.regex.Pattern;

/**
 * Builds relative paths between absolute paths.
 */
public final class RelativePathUtil {

    private RelativePathUtil() {
    }

    /**
     * Returns the path of the target relative to the base directory, with ".." for each directory
     * of the base that the target is not in.
     *
     * @param targetPath the absolute path of the target
     * @param basePath the absolute path of the base directory
     * @param pathSeparator the separator of the result; the platform's separator is also read
     * @return the relative path, or the target path when the two share no root
     */
    public static String getRelativePath(final String targetPath, final String basePath,
            final String pathSeparator) {
        String[] target = targetPath.replace(File.separator, pathSeparator).split(Pattern.quote(pathSeparator));
        String[] base = basePath.replace(File.separator, pathSeparator).split(Pattern.quote(pathSeparator));
        int common = 0;
        while (common < target.length && common < base.length && target[common].equals(base[common])) {
            common++;
        }
        if (common == 0) {
            return targetPath;
        }
        StringBuilder relative = new StringBuilder();
        for (int i = common; i < base.length; i++) {
            relative.append("..").append(pathSeparator);
        }
        for (int i = common; i < target.length; i++) {
            relative.append(target[i]);
            if (i < target.length - 1) {
                relative.append(pathSeparator);
            }
        }
        return relative.toString();
    }
}
