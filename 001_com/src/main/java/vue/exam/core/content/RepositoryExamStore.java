/*
 * Holds an exam store in memory and saves it to a ZIP file. open copies every content entry
 * (encoded node bytes keyed by type and URL-encoded name) and every metadata entry into two
 * ordered maps, along with the type table that StreamEncoder and StreamDecoder share, and create
 * starts with empty maps that are already marked modified. Reads decode on demand and can replace
 * reference attributes with their targets, falling back to the search-strategy files; each of
 * those is opened read only for a single lookup. Writes change only the maps, and close saves the
 * whole file once and drops the maps, so calls other than close fail after that.
 */
package vue.exam.core.content;

import com.dorlera.util.Validator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;

/**
 * An exam store kept in a ZIP file:
 * <ul>
 * <li>{@code header.properties}: {@code format=1} and {@code repositoryType=<id>}</li>
 * <li>{@code content/<node type>/<URL-encoded name>}: a node encoded by {@link StreamEncoder}</li>
 * <li>{@code metadata/<metadata type>/<URL-encoded name>}: the record's subtype in UTF-8</li>
 * <li>{@code typetable.bin}: the {@link TypeTable} of the encoded content</li>
 * </ul>
 * The store is held in memory; a store that was created or changed is written to its file when
 * it is closed. The search strategies are other store files, searched for content this store
 * lacks.
 */
public final class RepositoryExamStore implements ExamStore {

    private static final Logger LOG = Logger.getLogger(RepositoryExamStore.class);

    private static final String HEADER = "header.properties";
    private static final String TYPE_TABLE = "typetable.bin";
    private static final String CONTENT = "content/";
    private static final String METADATA = "metadata/";
    private static final String FORMAT = "1";

    private final File file;
    private final boolean writable;
    private final List<File> searchStrategies;
    private final String repositoryTypeId;
    private final TypeTable typeTable;
    /** Encoded nodes by "type/URL-encoded name". */
    private Map<String, byte[]> content = new LinkedHashMap<>();
    /**
     * Each record is mapped to itself because equality ignores the subtype: writing a record whose
     * name and type are already present replaces the stored value, and the entry keeps the
     * position of its first write, which readMetadata and write follow.
     */
    private Map<MetadataRecord, MetadataRecord> metadata = new LinkedHashMap<>();
    /**
     * Set by create and by every write, and close saves the file only when both this and writable
     * are true, so a store that was opened and only read leaves its file untouched.
     */
    private boolean modified;
    private boolean closed;

    private RepositoryExamStore(final File file, final boolean writable, final List<File> searchStrategies,
            final String repositoryTypeId, final TypeTable typeTable) {
        this.file = file;
        this.writable = writable;
        // A null list becomes empty so that readContent can loop over it without a check.
        this.searchStrategies = (searchStrategies == null) ? Collections.<File>emptyList() : searchStrategies;
        this.repositoryTypeId = repositoryTypeId;
        this.typeTable = typeTable;
    }

    /**
     * Makes an empty store for the file. Nothing is written until the store is closed.
     *
     * @param file the store file
     * @param searchStrategies store files searched for content this store lacks; may be null
     * @param repositoryTypeId the repository type written to the header
     */
    public static ExamStore create(final File file, final List<File> searchStrategies, final String repositoryTypeId)
            throws ExamStoreException {
        Validator.notNull("file", file);
        final RepositoryExamStore store;
        try {
            // A new store starts with an empty type table, just as open does for a file without
            // typetable.bin.
            store = new RepositoryExamStore(file, true, searchStrategies, repositoryTypeId, new TypeTable(new byte[0]));
        } catch (final StreamException e) {
            throw new ExamStoreException("Unable to create " + file, e);
        }
        // This makes close write the file even if nothing was added, which yields a store holding
        // only a header and a type table.
        store.modified = true;
        return store;
    }

    /**
     * Reads a store file.
     *
     * @param file the store file
     * @param writable whether changes are written back to the file when the store is closed
     * @param searchStrategies store files searched for content this store lacks; may be null
     */
    public static ExamStore open(final File file, final boolean writable, final List<File> searchStrategies)
            throws ExamStoreException {
        Validator.notNull("file", file);
        try (ZipFile zip = new ZipFile(file)) {
            final ZipEntry headerEntry = zip.getEntry(HEADER);
            if (headerEntry == null) {
                throw new ExamStoreException(file + " is not an exam store");
            }
            final Properties header = new Properties();
            header.load(zip.getInputStream(headerEntry));
            final ZipEntry tableEntry = zip.getEntry(TYPE_TABLE);
            // The bytes are read while the zip is open, since the store keeps no handle to the
            // file after this try block.
            final TypeTable table = new TypeTable(tableEntry == null ? new byte[0] : zip.getInputStream(tableEntry).readAllBytes());
            // A header without repositoryType leaves the id null, and write then leaves the
            // property out again.
            final RepositoryExamStore store = new RepositoryExamStore(file, writable, searchStrategies,
                    header.getProperty("repositoryType"), table);

            final Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                final ZipEntry entry = entries.nextElement();
                final String path = entry.getName();
                // Every entry is read, but only the content/ and metadata/ prefixes are kept,
                // because the header and the type table were handled above.
                final byte[] data = zip.getInputStream(entry).readAllBytes();
                if (path.startsWith(CONTENT)) {
                    // For example, the entry content/item/Q%2B1 is stored under item/Q%2B1, the
                    // same key that path(ITEM, "Q+1") builds.
                    store.content.put(path.substring(CONTENT.length()), data);
                } else if (path.startsWith(METADATA)) {
                    // The split limit of 2 keeps the encoded name whole: metadata/CUSTOM/a%2Fb
                    // gives CUSTOM and a%2Fb, which decodes to a/b.
                    final String[] parts = path.substring(METADATA.length()).split("/", 2);
                    final MetadataRecord record = new MetadataRecord(decode(parts[1]),
                            MetadataType.valueOf(parts[0]), new String(data, StandardCharsets.UTF_8));
                    store.metadata.put(record, record);
                }
            }
            return store;
        } catch (final IOException | StreamException | IllegalArgumentException e) {
            throw new ExamStoreException("Unable to open exam store " + file, e);
        }
    }

    @Override
    public void writeContent(final ContentNode node) throws ExamStoreException {
        checkWritable();
        // The name forms the map key, so an unnamed node is rejected before any encoding.
        Validator.notNull("node name", node.getName());
        final StreamEncoder encoder = new StreamEncoder(node, typeTable);
        try {
            node.stream(encoder);
        } catch (final StreamException e) {
            throw new ExamStoreException("Unable to write " + node, e);
        }
        // A node with the same type and name is replaced and keeps its earlier position in the
        // map.
        content.put(path(node.getType(), node.getName()), encoder.getData());
        modified = true;
    }

    @Override
    public ContentNode readContent(final ContentKey key, final boolean resolveReferences, final boolean searchExternal)
            throws ExamStoreException {
        checkOpen();
        ContentNode node = lookup(key, resolveReferences, searchExternal);
        if (node == null && searchExternal) {
            for (final File external : searchStrategies) {
                // Once node is found, no further files are opened, and paths that do not exist or
                // are directories are skipped.
                if (node == null && external.isFile()) {
                    // The external store gets no search strategies of its own and is searched with
                    // searchExternal false, so the search goes only one level deep.
                    final RepositoryExamStore store = (RepositoryExamStore) open(external, false, null);
                    try {
                        node = store.lookup(key, resolveReferences, false);
                    } finally {
                        // The copy is read only, so closing it just drops its maps.
                        store.close();
                    }
                }
            }
        }
        if (node == null) {
            throw new ExamStoreException("No content " + key + " in " + file);
        }
        return node;
    }

    /** The node with the key, or null when this store lacks it. */
    private ContentNode lookup(final ContentKey key, final boolean resolveReferences, final boolean searchExternal)
            throws ExamStoreException {
        byte[] data = null;
        if (key.getType() != null) {
            data = content.get(path(key.getType(), key.getName()));
        } else {
            // A key without a type matches by suffix, and the first entry in write order wins: the
            // name A matches item/A and section/A, whichever was written first, and the leading
            // slash stops item/BA from matching.
            final String name = "/" + encode(key.getName());
            for (final Map.Entry<String, byte[]> entry : content.entrySet()) {
                if (data == null && entry.getKey().endsWith(name)) {
                    data = entry.getValue();
                }
            }
        }
        if (data == null) {
            return null;
        }
        final ContentNode node;
        try {
            node = StreamDecoder.decode(data, typeTable);
        } catch (final StreamException e) {
            throw new ExamStoreException("Unable to read " + key + " from " + file, e);
        }
        if (resolveReferences) {
            // The loop runs over a copy because setAttribute writes to the map being walked.
            for (final Map.Entry<AttributeKey, Object> entry : new ArrayList<>(node.getAttributeMap().entrySet())) {
                if (entry.getValue() instanceof ContentNode) {
                    node.setAttribute(entry.getKey(), resolve((ContentNode) entry.getValue(), searchExternal));
                } else if (entry.getValue() instanceof ContentNode[]) {
                    // The targets are resolved into a copy of the array, which is then set back as
                    // the attribute value.
                    final ContentNode[] nodes = ((ContentNode[]) entry.getValue()).clone();
                    for (int i = 0; i < nodes.length; i++) {
                        nodes[i] = resolve(nodes[i], searchExternal);
                    }
                    node.setAttribute(entry.getKey(), nodes);
                }
            }
        }
        return node;
    }

    /** The node a reference names; any other node as it is. */
    private ContentNode resolve(final ContentNode node, final boolean searchExternal) throws ExamStoreException {
        // Null array elements and nodes that are not references are returned unchanged.
        if (node == null || node.getType() != NodeType.REFERENCE) {
            return node;
        }
        // The target is read with resolveReferences false, so its own references stay unresolved
        // and a cycle cannot recurse; a missing target throws rather than giving null.
        return readContent(new ContentKey(node.getContentType(), node.getContentName()), false, searchExternal);
    }

    @Override
    public void writeMetadata(final MetadataRecord record) throws ExamStoreException {
        checkWritable();
        Validator.notNull("record", record);
        metadata.put(record, record);
        modified = true;
    }

    @Override
    public MetadataRecord[] readMetadata() throws ExamStoreException {
        checkOpen();
        return metadata.values().toArray(new MetadataRecord[0]);
    }

    /**
     * No content type carries accommodations yet, so an assessment in the store has none.
     */
    @Override
    public String[] getAccommodationNames(final String assessment) throws ExamStoreException {
        // This call only checks that the assessment exists, and it throws when the node is
        // missing.
        readContent(new ContentKey(NodeType.ASSESSMENT, assessment), false, false);
        return new String[0];
    }

    /**
     * The names of the nodes of the type that this store holds, in the order they were first
     * written.
     */
    public List<String> getContentNames(final NodeType type) throws ExamStoreException {
        checkOpen();
        // The trailing slash keeps item from matching item_reference entries.
        final String prefix = type + "/";
        final List<String> names = new ArrayList<>();
        for (final String path : content.keySet()) {
            if (path.startsWith(prefix)) {
                names.add(decode(path.substring(prefix.length())));
            }
        }
        return names;
    }

    @Override
    public ExamStore copy(final URI location, final String repositoryTypeId) throws ExamStoreException {
        checkOpen();
        final File target = new File(location);
        // The copy is written from the current maps, including unsaved changes; this store's file
        // is left untouched and the store stays open.
        write(target, repositoryTypeId == null ? this.repositoryTypeId : repositoryTypeId);
        return open(target, false, searchStrategies);
    }

    @Override
    public void close() throws ExamStoreException {
        if (closed) {
            return;
        }
        // closed is set before the write, so if the write throws, a second close does nothing; the
        // finally block drops the maps either way.
        closed = true;
        try {
            if (writable && modified) {
                write(file, repositoryTypeId);
            }
        } finally {
            content = null;
            metadata = null;
        }
    }

    private void write(final File target, final String typeId) throws ExamStoreException {
        LOG.debug("Writing exam store " + target);
        // FileOutputStream replaces any existing file at the target.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(target))) {
            final Properties header = new Properties();
            header.setProperty("format", FORMAT);
            if (typeId != null) {
                header.setProperty("repositoryType", typeId);
            }
            zip.putNextEntry(new ZipEntry(HEADER));
            header.store(zip, null);
            for (final Map.Entry<String, byte[]> entry : content.entrySet()) {
                zip.putNextEntry(new ZipEntry(CONTENT + entry.getKey()));
                zip.write(entry.getValue());
            }
            for (final MetadataRecord record : metadata.values()) {
                zip.putNextEntry(new ZipEntry(METADATA + record.getType() + "/" + encode(record.getName())));
                // A null subtype is written as an empty file, so after reopening it reads back as
                // an empty string, not null.
                zip.write((record.getSubtype() == null ? "" : record.getSubtype()).getBytes(StandardCharsets.UTF_8));
            }
            zip.putNextEntry(new ZipEntry(TYPE_TABLE));
            zip.write(typeTable.getData());
        } catch (final IOException e) {
            throw new ExamStoreException("Unable to write exam store " + target, e);
        }
    }

    private void checkOpen() throws ExamStoreException {
        if (closed) {
            throw new ExamStoreException("Exam store " + file + " is closed");
        }
    }

    private void checkWritable() throws ExamStoreException {
        checkOpen();
        if (!writable) {
            throw new ExamStoreException("Exam store " + file + " is read only");
        }
    }

    private static String path(final NodeType type, final String name) {
        return type + "/" + encode(name);
    }

    /**
     * Encoding turns a name into a single path segment: "Part 1/2" becomes Part+1%2F2, so a slash
     * inside a name cannot add a folder level.
     */
    private static String encode(final String name) {
        return URLEncoder.encode(name, StandardCharsets.UTF_8);
    }

    private static String decode(final String name) {
        return URLDecoder.decode(name, StandardCharsets.UTF_8);
    }
}
