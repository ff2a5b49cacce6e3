package vue.exam.core.content;

import java.net.URI;

/**
 * A store of exam content: content nodes by type and name, and metadata records.
 */
public interface ExamStore {

    /**
     * Writes a named node under the key of its type and name, replacing content with that key.
     */
    void writeContent(ContentNode node) throws ExamStoreException;

    /**
     * Reads the node with the key.
     *
     * @param key the type and name of the node; a key without a type matches any type
     * @param resolveReferences replace reference values of the node's attributes with the nodes
     *            they name
     * @param searchExternal look in the external stores when this store lacks the key
     * @throws ExamStoreException if no store has the key, or the node cannot be read
     */
    ContentNode readContent(ContentKey key, boolean resolveReferences, boolean searchExternal)
            throws ExamStoreException;

    /**
     * Writes a metadata record, replacing a record with the same name and type.
     */
    void writeMetadata(MetadataRecord record) throws ExamStoreException;

    /**
     * The metadata records in the order they were first written.
     */
    MetadataRecord[] readMetadata() throws ExamStoreException;

    /**
     * The names of the accommodations of an assessment.
     *
     * @throws ExamStoreException if the store has no such assessment
     */
    String[] getAccommodationNames(String assessment) throws ExamStoreException;

    /**
     * Writes the current content and metadata as a new store file at the location, and opens it
     * read only.
     *
     * @param location a file URI
     * @param repositoryTypeId the repository type of the copy, or null to keep this store's
     */
    ExamStore copy(URI location, String repositoryTypeId) throws ExamStoreException;

    /**
     * Writes a changed store to its file and releases it. Closing again does nothing.
     */
    void close() throws ExamStoreException;
}
