/*
 * Compiles QTI source streams into an exam repository written to a caller-supplied output stream,
 * configured through chained setters and run once by compile. compile copies each source into a
 * temporary file, creates a repository store in a temporary .dat file, has a BackendImpl compile
 * the sources into it and write the metadata records, then copies the store into a second
 * temporary file and warns when that copy is over 50 MB. Only when no errors were recorded is the
 * copy streamed to the output stream. Once validation passes, the store if created, the output
 * stream and every source stream are closed whether or not compile succeeds, and afterwards the
 * guarded setters and compile throw QTICompilerReusedException.
 */
package com.dorlera.exam.compiler;

import com.dorlera.exam.compiler.project.AssessmentProject;
import com.dorlera.util.Validator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Category;

import vue.exam.core.content.ExamStore;
import vue.exam.core.content.ExamStoreException;
import vue.exam.core.content.MetadataRecord;
import vue.exam.core.content.RepositoryExamStore;
import vue.exam.util.TempFileUtil;

public final class QTICompiler {

    /**
     * Thrown by assertNotCompleted when a guarded setter or compile is called on an instance whose
     * compile has already run, successfully or not.
     */
    public static class QTICompilerReusedException extends RuntimeException {
        private static final long serialVersionUID = -3815355654685855024L;
    }
    private final static Category LOG = org.apache.log4j.Logger.getLogger(QTICompiler.class);
    /**
     * Default resource location for sources added without one; it is only passed through into the
     * source file records.
     */
    private final static URI DEV_NULL_URI = URI.create("file:///dev/null");
    private final static int INITIAL_CAPACITY = 8; // heuristics
    /**
     * Set in compile's finally block, so a failed compile also locks the instance; a failure in
     * validate happens before that block and leaves it unset.
     */
    private boolean completed = false; // state
    /**
     * Passed to BackendImpl as given; fromCompilerProject overwrites it with the project's limit.
     */
    private int errorLimit = Integer.MAX_VALUE; // default
    /**
     * Each enabling call to setZFAValidationEnabled or setAthenaValidationEnabled appends one
     * entry; storeResults hands the list to the backend.
     */
    private List<PossibleSchema> schemas; // the schemas that will use for validations
    /**
     * The schemas the backend is asked to validate the compiled output against.
     */
    public static enum PossibleSchema {ZFA, ATHENA};


    private final Set<CompilerEventListener> eventListeners = new HashSet<>(INITIAL_CAPACITY);
    private final List<String> externalRepositories = new ArrayList<>(INITIAL_CAPACITY);
    private final Set<CompileMessageHandler> handlers = new HashSet<>(INITIAL_CAPACITY);
    /**
     * Maps a bank id to its path, kept as given when added as a String or as a normalized path
     * when added as a file URI; adding an id again replaces its path.
     */
    private final Map<String, String> idToRelativeRepository = new HashMap<>(INITIAL_CAPACITY);
    private final List<MetadataRecord> metadataRecords = new ArrayList<>(INITIAL_CAPACITY);

    /**
     * Supplied by the caller but flushed and closed by this class in cleanupStreams; validate
     * requires it before compile.
     */
    private OutputStream outputStream;
    private File resourceContainer = null; // some compile times can avoid this
    private File searchRoot = null; // not required, but too magical for good software engineering

    /**
     * Boxed, but the constructor sets it to false and the setter takes a primitive, so it is never
     * null when handed to the backend.
     */
    private Boolean accessibilityValidationEnabled;

    /**
     * Insertion-ordered, so source files reach the backend in the order the streams were added;
     * adding the same stream again replaces its metadata but keeps its first position.
     */
    private final Map<InputStream, StreamMetaData> sourceToMetaData = new LinkedHashMap<> (INITIAL_CAPACITY);

    /**
     * compile passes this type's ID to RepositoryExamStore.create.
     */
    private RepositoryType type = RepositoryType.CENTER;

    /**
     * Held so stop can interrupt a compile in progress; stays null until storeResults builds it.
     */
    private BackendImpl backend;

    //The warning limit for the exam file (50MB)
    private static final long FILE_BYTE_WARNING_LIMIT = 50*1024*1024;

    /**
     * Starts with no validation schemas and accessibility validation off; every other setting
     * keeps its field default.
     */
    public QTICompiler() {
        schemas = new ArrayList<PossibleSchema>();
        accessibilityValidationEnabled = false;}

    /**
     * Returns this.
     */
    public QTICompiler addEventListener(@Nonnull CompilerEventListener listener) {
        Validator.notNull("compile event listener", listener);
        assertNotCompleted();

        // Set.add should not add if the 'equals' is true between object.
        // Thus if the same listener is added twice, it will be ignored.
        eventListeners.add(listener);

        return this;
    }

    /**
     * @param id
     *            The custom def bank id used in the GMAT to get the def bank
     *            file
     * @param repositoryPath
     *            The relative path to the def bank file from the current
     *            project file (i.e. examname.dat)
     * @return this
     */
    public QTICompiler addGMATObjectBank(@Nonnull String id,
            @Nonnull String repositoryPath) {
        Validator.notNull("id", id);
        Validator.notNull("repository path", repositoryPath);
        assertNotCompleted();
        // Stored without any normalization, and a later put for the same id replaces this path.
        idToRelativeRepository.put(id, repositoryPath);

        return this;
    }

    /**
     * @param id
     *            The custom def bank id used in the GMAT to get the def bank
     *            file
     * @param repositoryPath
     *            The absolute path to the def bank file
     * @return this
     */
    public QTICompiler addGMATObjectBank(@Nonnull String id,
            @Nonnull URI repositoryPath) {
        Validator.notNull("id", id);
        Validator.notNull("repository path", repositoryPath);
        assertNotCompleted();

        // Only the path part of the URI is kept, so only file URIs are accepted.
        if (!"file".equals(repositoryPath.getScheme())) {
            throw new IllegalArgumentException(
                    "Unable to accept non file based URI: "
                            + repositoryPath.toASCIIString());
        }

        idToRelativeRepository.put(id, repositoryPath.normalize().getPath());
        return this;
    }

    /**
     * Returns this.
     */
    public QTICompiler addMessageHandler(@Nonnull CompileMessageHandler handler) {
        Validator.notNull("handler", handler);
        assertNotCompleted();
        // Handlers are kept in a set, so adding an equal handler twice has no effect; storeResults
        // attaches each one to the results.
        handlers.add(handler);

        return this;
    }

    public QTICompiler addMetadataRecord(@Nonnull MetadataRecord record) {
        Validator.notNull("record", record);
        assertNotCompleted();
        metadataRecords.add(record);

        return this;
    }

    public QTICompiler addMetadataRecords(@Nonnull Collection<MetadataRecord> newRecords) {
        Validator.notNull("records", newRecords);
        assertNotCompleted();
        // Records are appended in the collection's iteration order, duplicates included, and
        // storeResults writes them to the store in list order.
        for (MetadataRecord mr : newRecords)
            metadataRecords.add(mr);

        return this;
    }

    public QTICompiler addObjectBank(@Nonnull String objectBank) {
        Validator.notNull("external repository", objectBank);
        assertNotCompleted();
        externalRepositories.add(objectBank);

        return this;
    }

    public QTICompiler addObjectBank(@Nonnull URI objectBank) {
        Validator.notNull("external repository", objectBank);
        assertNotCompleted();

        if (!"file".equals(objectBank.getScheme())) {
            throw new IllegalArgumentException(
                    "Cannot add non file based URI " + objectBank.toASCIIString());
        }

        // Stored as the normalized, decoded path, the same form removeObjectBank(URI) computes, so
        // passing the same URI removes it.
        externalRepositories.add(objectBank.normalize().getPath());

        return this;
    }

    public QTICompiler addSource(@Nonnull InputStream sourceStream) {
        // The stream gets DEV_NULL_URI as its resource location and no name.
        return addSource(sourceStream, DEV_NULL_URI);
    }

    /**
     * Returns this.
     */
    public QTICompiler addSource(@Nonnull InputStream sourceStream, @Nonnull URI resourceLocation) {
        return addSource(sourceStream, resourceLocation, null);
    }

    public QTICompiler addSource(@Nonnull InputStream sourceStream, @Nonnull URI resourceLocation, @Nullable String name) {
        Validator.notNull("source stream", sourceStream);
        Validator.notNull("resource location", resourceLocation);
        assertNotCompleted();

        // The stream is read only during compile, so it must stay open until then; compile closes
        // it in cleanupStreams.
        sourceToMetaData.put(
                sourceStream,
                new StreamMetaData(resourceLocation, name));
        return this;
    }

    private void assertNotCompleted() {
        if (completed)
            throw new QTICompilerReusedException();
    }

    /**
     * The store is closed before the exam file is copied to the output, and a failure in either
     * step is reported to listeners and results without stopping the rest. succeeded is computed
     * by compile before this runs, so an error from store.close does not stop the exam file from
     * being written.
     */
    private void cleanup(CompileResults results, ExamStore store, File examFile, boolean succeeded) {
        if (store != null) {
            try {
                store.close();
            } catch (Exception e) {
                notifyErrored(e);
                if (results != null)
                    results.addError(e);
            }
        }

        // examFile is null when compile failed before the optimized copy was made, so nothing is
        // written then.
        if (succeeded && (examFile != null) && examFile.exists()) {
            try {
                writeRepository(examFile);
            } catch (Exception e) {
                notifyErrored(e);
                if (results != null)
                    results.addError(e);
            }
        }

        // Runs last and unconditionally, so the output and source streams are released even when
        // the steps above fail.
        cleanupStreams();
    }

    /**
     * Flush and close failures are only logged at debug level and never reach the results or the
     * listeners.
     */
    private void cleanupStreams() {
        try {
            outputStream.flush();
        } catch (Exception e) {
            LOG.debug("Unable to flush output stream", e);
        }

        try {
            outputStream.close();
        } catch (Exception e) {
            LOG.debug("Unable to close output stream", e);
        }

        // Every registered source stream is closed, including any that compile never read because
        // it failed early.
        for (InputStream is : sourceToMetaData.keySet()) {
            try {
                is.close();
            } catch (Exception e) {
                LOG.debug("Unable to close stream", e);
            }
        }
    }

    /**
     * validate runs before the try block, so a missing source or output stream throws without
     * locking the instance or closing any stream; from the try onwards the finally block locks the
     * instance and runs cleanup whether compile succeeds, records errors or throws.
     */
    public CompileResults compile() {
        assertNotCompleted();

        validate();

        File tempExamFile = null;
        ExamStore store = null;
        CompileResults results = new BackendImpl.CompileResultsImpl();
        try {
            notifyStarted();

            // The working repository lives in a temporary file deleted at JVM exit; only the
            // optimized copy made from it is written to the output.
            final File tempFile = createTempFile("__tmpRepository", ".dat");
            store = RepositoryExamStore.create(tempFile,
                    Compiler.readSearchStrategies(idToRelativeRepository,
                            searchRoot, externalRepositories),
                    type.getID());

            storeResults(store, results);

            // Backend errors are recorded in results rather than thrown, so the error count
            // decides whether the store is copied and listeners hear of completion.
            if (results.getErrorSum() == 0) {
                tempExamFile = optimizeExamFile(store);
                validateExamFileSize(tempExamFile, results);

                notifyCompleted();
            } else{
                // With null, listeners receive the no-argument compileErrored.
                notifyErrored(null); // no specific exception thrown
            }

        } catch (Exception ex) {
            // The exception becomes an error in results, so cleanup sees a nonzero count and skips
            // the write; the return completes only after finally has run cleanup, whose own errors
            // land in the same returned results object.
            results.addError(ex);
            notifyErrored(ex);

            return results;
        } finally {
            completed = true;

            // results.getErrorSum() is evaluated here, before cleanup adds any error of its own.
            cleanup(results, store, tempExamFile, results.getErrorSum() == 0);
        }

        return results;
    }

    /**
     * Only a warning is added and the file is still written. Example: 60,000,000 bytes divided by
     * 1,048,576 is 57.220458984375, rounded up at three places to 57.221, while the
     * 52,428,800-byte limit prints as 50.0.
     */
    private void validateExamFileSize(File tempExamFile, CompileResults results) {
        long fileSize = tempExamFile.length();
        if(fileSize > FILE_BYTE_WARNING_LIMIT){
            //change the bytes to MB for the message
            BigDecimal mbyte = new BigDecimal(1024 * 1024);
            // divide without a rounding mode needs an exact quotient; the divisor is 2^20, so any
            // whole byte count divides into a terminating decimal.
            BigDecimal examFileSize = new BigDecimal(fileSize).divide(mbyte).setScale(3, BigDecimal.ROUND_CEILING);
            BigDecimal fileWarningLimit = new BigDecimal(FILE_BYTE_WARNING_LIMIT).divide(mbyte).setScale(1, BigDecimal.ROUND_CEILING);

            results.addWarning(new StringBuilder()
                .append("The Exam File Size [").append(examFileSize.toString()).append(" MB] ")
                .append("exceedes the recommended size limit of ").append(fileWarningLimit.toString()).append(" MB")
            .toString(), false);
        }

    }

    private void validate() {
        Validator.notEmpty("compile sources", sourceToMetaData);
        Validator.notNull("output stream", outputStream);
    }

    /**
     * Each stream is read to its end into its own temporary XML file, in insertion order, and its
     * SourceFile gets that file's canonical path, the fixed strings UTF-8 and QTI, and the
     * stream's location and name; the streams themselves stay open until cleanupStreams.
     */
    private List<SourceFile> createSourceFiles() throws IOException, CompileException {
        final List<SourceFile> sourceFiles = new ArrayList<>(sourceToMetaData.keySet().size());

        for (Map.Entry<InputStream, StreamMetaData> entry : sourceToMetaData.entrySet()) {
            File tempFile = TempFileUtil.createTempFile("compileSource", ".xml");
            writeTemporarySourceFile(entry.getKey(), tempFile);

            StreamMetaData smd = entry.getValue();
            sourceFiles.add(
                    new SourceFile(
                            tempFile.getCanonicalPath(),
                            "UTF-8",
                            "QTI",
                            smd.getResourceLocation(),
                            smd.getName()));
        }

        return sourceFiles;
    }

    /**
     * deleteOnExit removes the file only when the JVM exits, so temporary files from repeated
     * compiles remain until then.
     */
    private static File createTempFile(String name, String extension)
            throws IOException {
        final File tempFile = File.createTempFile(name, extension);
        tempFile.deleteOnExit();
        return tempFile;
    }

    /**
     * Opens a FileInputStream per source and a FileOutputStream for the repository file. These are
     * closed by compile(), or here if this method fails. Each source uses its parent directory as
     * resource location and its canonical path as name.
     */
    public QTICompiler fromCompilerProject(CompilerProject project)
            throws IOException {

        // Each stream is recorded here as soon as it opens, so if a later file fails to open or
        // any later step throws, the finally block closes every stream opened so far along with
        // the output stream.
        final List<InputStream> opened = new ArrayList<>();
        OutputStream output = null;
        // Set only after every step succeeded; in that case the streams are left open for compile
        // to read and close.
        boolean done = false;
        try {
            for (AssessmentProject.CompilerSource source : project
                    .getSourceFiles()) {
                File f = source.getFile();
                InputStream in = new FileInputStream(f);
                opened.add(in);
                addSource(
                        in,
                        f.getParentFile().toURI(),
                        f.getCanonicalPath());
            }

            output = new FileOutputStream(project.getRepositoryFile());
            setOutputStream(output);

            // The project path names the project file; relative custom definition banks are read
            // against its directory.
            setSearchRoot(project.getProjectPath().getAbsoluteFile().getParentFile());

            for (String externalRepos : project.getExternalRepositories())
                addObjectBank(externalRepos);

            // Add in the custom def bank id and relative path
            Map<String, String> customDefBankToRepositoryMap = project
                    .getCustomDefBankToRepositoryMap();
            for (Map.Entry<String, String> entry : customDefBankToRepositoryMap
                    .entrySet()) {
                addGMATObjectBank(entry.getKey(), entry.getValue());
            }

            // Add the project's metadata records
            for (MetadataRecord mr : project.getMetadata()) {
                addMetadataRecord(mr);
            }

            // The project's error limit, repository type and resource container replace whatever
            // this compiler held.
            setErrorLimit(project.getErrorLimit());

            setRepositoryType(project.getRepositoryType());

            setResourceContainer(project.getResourceContainerPath());

            done = true;
        } finally {
            if (!done) {
                for (InputStream in : opened)
                    IOUtils.closeQuietly(in);
                IOUtils.closeQuietly(output);
            }
        }

        return this;
    }

    private void notifyCompleted() {
        // Listeners are held in a HashSet, so they are notified in no guaranteed order; the same
        // holds for the other notify methods.
        for (CompilerEventListener listener : eventListeners)
            listener.compileCompleted();
    }

    private void notifyErrored(@Nullable Exception e) {
        for (CompilerEventListener listener : eventListeners)
            if(e == null) {
                listener.compileErrored();
            } else {
                listener.compileErrored(e);
            }
    }

    private void notifyStarted() {
        for (CompilerEventListener l : eventListeners)
            l.compileStarted();
    }

    /**
     * Copies the store into a new temporary file and closes the store returned for that copy at
     * once, so the file is complete before writeRepository streams it out; the working store is
     * closed later in cleanup.
     */
    private static File optimizeExamFile(ExamStore store) throws IOException, ExamStoreException {
        final File optimizedExamFile = createTempFile("__tmpExamFile", "dat");
        LOG.info("Compile finished, optimizing content...");
        store.copy(optimizedExamFile.toURI(), null).close();
        LOG.info("Exam store copy complete, renaming exam store...");

        return optimizedExamFile;
    }

    public QTICompiler removeEventListener(@Nonnull CompilerEventListener listener) {
        Validator.notNull("compiler event listener", listener);
        assertNotCompleted();
        eventListeners.remove(listener);

        return this;
    }

    public QTICompiler removeGMATObjectBank(@Nonnull String id) {
        Validator.notNull("id", id);
        assertNotCompleted();
        idToRelativeRepository.remove(id);

        return this;
    }

    public QTICompiler removeMessageHandler(@Nonnull CompileMessageHandler handler) {
        Validator.notNull("handler", handler);
        assertNotCompleted();
        handlers.remove(handler);

        return this;
    }

    public QTICompiler removeMetadataRecord(@Nonnull MetadataRecord record) {
        Validator.notNull("record", record);
        assertNotCompleted();
        // Removes only the first equal record from the list.
        metadataRecords.remove(record);

        return this;
    }

    public QTICompiler removeMetadataRecords(@Nonnull Collection<MetadataRecord> records) {
        Validator.notNull("records", records);
        assertNotCompleted();
        // Each element removes one matching occurrence, so a record added twice must appear twice
        // here to be fully removed.
        for (MetadataRecord mr : records)
            metadataRecords.remove(mr);

        return this;
    }

    public QTICompiler removeObjectBank(@Nonnull String bank) {
        Validator.notNull("repository", bank);
        assertNotCompleted();
        externalRepositories.remove(bank);

        return this;
    }

    public QTICompiler removeObjectBank(@Nonnull URI bank) {
        Validator.notNull("repository", bank);
        assertNotCompleted();

        if (!"file".equals(bank.getScheme())) {
            throw new IllegalArgumentException(
                    "Unable to accept non file based URI: "
                            + bank.toASCIIString());
        }
        // Converted the same way as in addObjectBank(URI), so the resulting path must match what
        // was stored.
        externalRepositories.remove(bank.normalize().getPath());

        return this;
    }

    public QTICompiler removeSource(@Nonnull InputStream source) {
        Validator.notNull("source", source);
        assertNotCompleted();
        sourceToMetaData.remove(source);

        return this;
    }

    /**
     * Unlike most setters this one is not guarded by assertNotCompleted; the value is read only
     * when storeResults configures the backend.
     */
    public QTICompiler setAccessibilityValidationEnabled(boolean enabled) {
        accessibilityValidationEnabled = enabled;
        return this;
    }

    /**
     * Enables validation of the compiler output against the ZFA schema.
     * @param webValidationEnabled
     * @return this
     */
    public QTICompiler setZFAValidationEnabled(boolean webValidationEnabled) {
        // A false argument does nothing: it does not remove a schema added earlier, and each true
        // call appends another entry.
        if(webValidationEnabled) {
            this.schemas.add(PossibleSchema.ZFA);
        }
        return this;
    }

    /**
     * Enables validation of the compiler output against the ATHENA schema.
     * @param athenaValidationEnabled
     * @return this
     */
    public QTICompiler setAthenaValidationEnabled(boolean athenaValidationEnabled) {
        if(athenaValidationEnabled) {
            this.schemas.add(PossibleSchema.ATHENA);
        }
        return this;
    }

    /**
     * No range check is made; the value reaches BackendImpl as given.
     */
    public QTICompiler setErrorLimit(int errorLimit) {
        assertNotCompleted();
        this.errorLimit = errorLimit;
        return this;
    }

    /**
     * Returns this.
     */
    public QTICompiler setOutputStream(@Nonnull OutputStream outputStream) {
        Validator.notNull("outputStream", outputStream);
        assertNotCompleted();
        this.outputStream = outputStream;

        return this;
    }

    public QTICompiler setRepositoryType(@Nonnull RepositoryType type) {
        Validator.notNull("repository type", type);
        assertNotCompleted();
        this.type = type;
        return this;
    }

    /**
     * Null is accepted and passed to the backend as it is.
     */
    public QTICompiler setResourceContainer(@Nullable File resourceContainer) {
        assertNotCompleted();

        this.resourceContainer = resourceContainer;
        return this;
    }

    public QTICompiler setSearchRoot(@Nonnull File root) {
        Validator.notNull("search root", root);
        assertNotCompleted();
        this.searchRoot = root;

        return this;
    }

    /**
     * Before storeResults has built the backend this does nothing; afterwards it asks the backend
     * to interrupt its compile.
     */
    QTICompiler stop() {
        if(backend != null) {
            this.backend.interruptCompile();
        }

        return this;
    }

    /**
     * Handlers are attached to results before the backend exists, so messages raised during
     * compilation reach them. Source files are built here, so stream copying happens inside
     * compile's try block, and metadata records are written only after backend.compile returns
     * without throwing.
     */
    private void storeResults(ExamStore store, CompileResults results)
            throws CompileException, IOException, ExamStoreException {
        for (CompileMessageHandler handler : handlers)
            results.addMessageHandler(handler);

        this.backend = new BackendImpl(
                store,
                createSourceFiles(),
                externalRepositories,
                idToRelativeRepository,
                resourceContainer,
                errorLimit,
                results);
        this.backend.setValidationSchemas(schemas);
        this.backend.setAccessibilityValidationEnabled(accessibilityValidationEnabled);
        this.backend.compile();

        for (MetadataRecord record : metadataRecords)
            store.writeMetadata(record);
    }

    /**
     * Streams the optimized exam file into the caller's output stream; the output is left open
     * here for cleanupStreams, and a failure closing the input is ignored.
     */
    private void writeRepository(File tempFile) throws IOException {
        FileInputStream input = new FileInputStream(tempFile);
        try {
            IOUtils.copy(input, outputStream);
        } finally {
            try {
                input.close();
            } catch (IOException ignore) {
            }
        }
    }

    // Copies the source stream into a temporary file.
    private static void writeTemporarySourceFile(InputStream is, File tempSourceFile) throws IOException {
        // The source stream is not closed here; cleanupStreams closes it after compile.
        FileOutputStream fileOutputStream = new FileOutputStream(tempSourceFile);
        try {
            IOUtils.copy(is, fileOutputStream);
        } finally {
            try {
                fileOutputStream.close();
            } catch (IOException ignore) {
            }
        }
    }

    /**
     * Per-stream resource location and optional name; the name is null for sources added through
     * the shorter addSource overloads.
     */
    private class StreamMetaData {
        private final URI resourceLocation;
        private final String name;

        private StreamMetaData(URI resourceLocation, String name) {
            this.resourceLocation = resourceLocation;
            this.name = name;
        }

        public URI getResourceLocation() {
            return resourceLocation;
        }

        public String getName() {
            return name;
        }
    }

    /** @deprecated in favor of addObjectBank(String) */
    @Deprecated
    public QTICompiler addExternalRepository(@Nonnull String externalRepository) {
        return addObjectBank(externalRepository);
    }

    /** @deprecated in favor of removeObjectBank(String) */
    @Deprecated
    public QTICompiler removeExternalRepository(@Nonnull String repository) {
        return removeObjectBank(repository);
    }

    /** @deprecated in favor of addGMATObjectBank(String, String) */
    @Deprecated
    public QTICompiler addRelativeRepository(@Nonnull String id,
            @Nonnull String repositoryPath) {
        return addGMATObjectBank(id, repositoryPath);
    }

    /** @deprecated in favor of removeGMATObjectBank(String) */
    @Deprecated
    public QTICompiler removeRelativeRepository(@Nonnull String id) {
        return removeGMATObjectBank(id);
    }
}
