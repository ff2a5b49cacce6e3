package com.dorlera.exam.compiler;

import java.net.URI;

/**
 * A source file of a compile: its path, encoding, language ("QTI"), the location its resources are
 * found relative to and the name its messages carry.
 */
public final class SourceFile {
    private final String path;
    private final String encoding;
    private final String language;
    private final URI resourceLocation;
    private final String name;

    public SourceFile(String path, String encoding, String language, URI resourceLocation, String name) {
        this.path = path;
        this.encoding = encoding;
        this.language = language;
        this.resourceLocation = resourceLocation;
        this.name = name;
    }

    public String getEncoding() {
        return encoding;
    }

    public String getLanguage() {
        return language;
    }

    /**
     * Returns the name given with the source, else its path.
     */
    public String getName() {
        return name == null ? path : name;
    }

    public String getPath() {
        return path;
    }

    public URI getResourceLocation() {
        return resourceLocation;
    }
}
