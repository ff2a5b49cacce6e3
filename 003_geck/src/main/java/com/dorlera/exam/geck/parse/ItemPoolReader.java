package com.dorlera.exam.geck.parse;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reader for configurable item pool file formats.
 *
 */
public interface ItemPoolReader {
    /**
     * Parse/read the provided file and return a parse result.
     * <p/>
     * The caller is responsible for closing the given input stream.
     *
     * @param inputStream Input stream of the file to read/parse
     *
     * @return The parse result.
     *
     * @throws IOException if a generic I/O error occurs during
     * parsing
     */
    ItemPoolParseResult readItemPool(final InputStream inputStream)
        throws IOException;
}
