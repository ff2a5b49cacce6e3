package com.dorlera.exam.compiler;

import com.dorlera.core.project.DefaultProjectFault;
import com.dorlera.core.project.ProjectFault;
import com.dorlera.core.ui.screen.ScreenDimension;
import com.dorlera.exam.compiler.project.BaseAssessmentProject;
import com.dorlera.exam.compiler.project.OptionsSectionField;
import com.dorlera.exam.compiler.project.RelativePathUtil;
import com.dorlera.util.FileUtil;
import com.dorlera.util.StringUtil;
import com.dorlera.util.Validator;
import com.dorlera.xfile.ExchangeFile;
import com.dorlera.xfile.ExchangeFileException;
import com.dorlera.xfile.ExchangeFileRecord;
import com.dorlera.xfile.ExchangeFileSection;
import com.dorlera.xfile.SectionDescriptor;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PushbackInputStream;
import java.io.RandomAccessFile;
import java.net.URI;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.prefs.Preferences;

import vue.exam.core.content.ExamStore;
import vue.exam.core.content.ExamStoreException;
import vue.exam.core.content.MetadataRecord;
import vue.exam.core.content.MetadataType;
import vue.exam.core.content.RepositoryExamStore;
import com.dorlera.exam.module.core.ViewMode;
import vue.exam.core.resource.LanguageCode;
import vue.exam.core.util.UTFFileType;

/**
 * A ProjectFile implementation using an exchange file.
 */
public final class CompilerProjectExchangeFile extends BaseAssessmentProject implements CompilerProject {

    // Section descriptor for the main data.
    private static final SectionDescriptor
            OPTIONS = new SectionDescriptor("Options", false, false, null);

    // Section descriptor for the metadata.
    private static final SectionDescriptor
            METADATA = new SectionDescriptor("Metadata", false, false, "nRecords");

    // Section descriptor for the search.
    private static final SectionDescriptor
            SEARCH = new SectionDescriptor("Search", false, true, "nRecords");

    // Section descriptor for the source files.
    private static final SectionDescriptor
            SOURCE_FILES = new SectionDescriptor("SourceFiles", false, true, "nFiles");
            
    // Section descriptor for the substitution tokens.
    private static final SectionDescriptor
            SUBSTITUTION_TOKENS = new SectionDescriptor("SubstitutionTokens", false, false, null);

    /**
     * Indicates the source file is a QTI source.
     */
    private static final String QTI_SOURCE_FILE_TYPE = "QTI";

    private static final SectionDescriptor[] SECTION_DESCRIPTORS = {
            OPTIONS,
            METADATA,
            CUSTOM_DEFINITION_DATA_MAP,
            SEARCH,
            SOURCE_FILES,
            SUBSTITUTION_TOKENS
    };

    private static final String SIGNATURE = "comp-projectfile";
    private static final int SIGNATURE_VERSION = 1;

    private static final Collection<String> SUPPORTED_OBJECT_TYPES;

    static {
        SUPPORTED_OBJECT_TYPES = new ArrayList<>();
        SUPPORTED_OBJECT_TYPES.add("Exam");
    }

    // the application directory
    private File applicationDirectory;
    // whether the archive feature is enabled for this project
    private boolean archiveEnabled;
    // whether debug logging output is enabled for this project
    private boolean debugLoggingEnabled;

    private String defaultPreVUEViewMode;

    /**
     * The default PreVUE view size.
     */
    private ScreenDimension defaultPreVUEViewSize;

    // the maximum errors permitted during validation
    private int errorLimit;

    /** Indicates whether WebValidation is enabled for this project. */
    private boolean zFAValidationEnabled;

    // a lock file to prevent multiple writers
    private LockingReaderWriter lockingReaderWriter;
    // the media directory
    private File mediaDirectory;
    // metadata entries
    private final List<MetadataRecord> metadata;
    // whether the project is open
    private boolean openFlag;
    // the published client version
    private String publishedClientVersion;
    // the published exam name
    private String publishedExamName;
    // the published GUID
    private UUID publishedGUID;
    // the published language code
    private LanguageCode publishedLanguageCode;
    // the published translated title
    private String publishedTranslatedTitle;
    // the published type
    private String publishedType;
    // the repository type
    private RepositoryType repositoryType;
    // the custom resource container file
    private File resourceContainerPath;
    // the scoring information file
    private File scoringInformationFile;
    // the score report file
    private File scoreReport;
    // the source files
    private final List<CompilerSource> sources;
    // the exchange file
    private ExchangeFile xFile;
    // whether accessibility validation is enabled for this project

    private boolean accessibilityValidationEnabled;

    /**
     * Creates a new project file.
     */
    public CompilerProjectExchangeFile() {
        super();
        metadata = new LinkedList<MetadataRecord>();
        publishedLanguageCode = LanguageCode.ENGLISH_US;
        publishedType = "Exam";
        repositoryType = RepositoryType.CENTER;
        sources = new ArrayList<CompilerSource>();
        loadDefaultProjectPreferences();
        xFile = new ExchangeFile("Compiler Project File", SIGNATURE,
                SECTION_DESCRIPTORS);
        xFile.getSignature().setVersion(SIGNATURE_VERSION);
        openFlag = true;
        applicationDirectory = null;
        archiveEnabled = false;
        debugLoggingEnabled = false;
        defaultPreVUEViewMode = ViewMode.AUTHOR.toString();
        defaultPreVUEViewSize = ScreenDimension.FULL_SCREEN;
        zFAValidationEnabled = false;
        accessibilityValidationEnabled = true;
        errorLimit = 0;
        mediaDirectory = null;
        publishedClientVersion = null;
        publishedExamName = null;
        publishedTranslatedTitle = null;
        resourceContainerPath = null;
        scoringInformationFile = null;
        scoreReport = null;
    }

    /**
     * Creates a new project file.
     *
     * @param filename the filename
     */
    public CompilerProjectExchangeFile(final File filename) {
        super();
        metadata = new LinkedList<MetadataRecord>();
        publishedLanguageCode = LanguageCode.ENGLISH_US;
        publishedType = "Exam";
        repositoryType = RepositoryType.CENTER;
        sources = new ArrayList<CompilerSource>();
        loadDefaultProjectPreferences();
        if (filename == null) {
            throw new IllegalArgumentException("Null: file");
        }
        xFile = new ExchangeFile("Compiler Project File", SIGNATURE,
                SECTION_DESCRIPTORS);
        xFile.getSignature().setVersion(SIGNATURE_VERSION);
        openFlag = false;
        projectFile = filename;
        applicationDirectory = null;
        archiveEnabled = false;
        debugLoggingEnabled = false;

        defaultPreVUEViewMode = ViewMode.AUTHOR.toString();
        defaultPreVUEViewSize = ScreenDimension.FULL_SCREEN;
        zFAValidationEnabled = false;
        errorLimit = 0;
        mediaDirectory = null;
        publishedClientVersion = null;
        publishedExamName = null;
        publishedTranslatedTitle = null;
        resourceContainerPath = null;
        scoringInformationFile = null;
        scoreReport = null;
    }

    /**
     * Adds a search.
     * @param file a file representing a search directory to add
     * @throws IllegalArgumentException if {@code file} does not exist or
     * references a duplicate entry
     */
    @Override
    public synchronized void addExternalRepository(final File file) {
        if (file == null) {
            throw new IllegalArgumentException("Null: file");
        }
        if (!file.exists()) {
            throw new IllegalArgumentException("Does Not Exist: file");
        }
        dirtyFlag = true;
        CompilerSearch search = new CompilerSearch("Exam",
                file.getAbsoluteFile());
        if (searches.contains(search)) {
            throw new IllegalArgumentException("Duplicate Entry: " + file);
        }
        searches.add(search);
    }

    /**
     * Adds a metadata entry.
     * @param name a String retrieve the new metadata name
     * @param value a String retrieve the new metadata value
     * @throws IllegalArgumentException if {@code name} or {@code value} are
     * {@code null} or {@code name} references a duplicate entry
     */
    @Override
    public synchronized void addMetadata(final String name, final String value) {
        if (name == null) {
            throw new IllegalArgumentException("Null: key");
        }
        if (value == null) {
            throw new IllegalArgumentException("Null: value");
        }
        dirtyFlag = true;
        MetadataRecord dataRecord = new MetadataRecord(name, MetadataType.CUSTOM, value);
        if (metadata.contains(dataRecord)) {
            throw new IllegalArgumentException("Duplicate metadata entry");
        }
        metadata.add(dataRecord);
    }

    /**
     * Adds a source file.
     * @param file a file representing the source file to add
     * @throws IOException if the file cannot be read
     * @throws IllegalArgumentException if {@code file} does not exist or is
     * {@code null} or {@code file} references a duplicate entry
     */
    @Override
    public synchronized void addSource(final File file) throws IOException {
        if (file == null) {
            throw new IllegalArgumentException("Null: file");
        }
        if (!file.exists()) {
            throw new IllegalArgumentException("Does Not Exist: file");
        }
        dirtyFlag = true;
        PushbackInputStream stream =
                new PushbackInputStream(new FileInputStream(file), 4);
        UTFFileType type = UTFFileType.fromStream(stream);
        stream.close();
        CompilerSource compilerSource = new CompilerSource(file.getAbsoluteFile(),
                type.getShortName(), QTI_SOURCE_FILE_TYPE);
        if (sources.contains(compilerSource)) {
            throw new IllegalArgumentException("Duplicate source file");
        }
        sources.add(compilerSource);
    }

    /**
     * Archive a file if the archive feature is enabled for this project.
     *
     * @param file the file to archive
     * @throws IOException if an IO problem was encountered copying the file.
     */
    @Override
    public void archive(final File file)
    throws IOException {
        if (file == null) {
            throw new IllegalArgumentException("Null: file");
        }
        if (isArchiveEnabled() && file.exists()) {
            // the archive directory
            File archiveDir = makeArchiveDir();
            // the archive file
            File tempFile = new File(archiveDir, file.getName());
            FileUtil.copy(file, tempFile);
            tempFile.setLastModified(file.lastModified());
            if (archiveDir.listFiles().length == 0) {
                archiveDir.delete();
            }
        }
    }

    private void buildCustomDataSection()
    throws ExchangeFileException {
        // the section
        ExchangeFileSection section =
                new ExchangeFileSection(xFile, CUSTOM_DEFINITION_DATA_MAP.getName(),
                        CUSTOM_DEFINITION_DATA_MAP.getCountName(), null);
        for (CustomDefinitionData data : getCustomDefinitionData()) {
            section.appendRecord(data.getBank(), data.getRepository());
        }
        xFile.putSection(section);
    }

    private void buildMetadataSection()
    throws ExchangeFileException {
        ExchangeFileSection section =
                new ExchangeFileSection(xFile, METADATA.getName(),
                        METADATA.getCountName(), null);
        for (MetadataRecord record : getMetadata()) {
            section.appendRecord(record.getName(), record.getSubtype());
        }
        xFile.putSection(section);
    }

    private void buildOptionsSection()
    throws ExchangeFileException {
        // the section
        ExchangeFileSection section =
                new ExchangeFileSection(xFile, OPTIONS.getName(), null, null);

        buildRecord(section, Boolean.toString(archiveEnabled),
                OptionsSectionField.ARCHIVE_ENABLED.toString());
        buildRecord(section, Boolean.toString(debugLoggingEnabled),
                OptionsSectionField.DEBUG_OUTPUT_ENABLED.toString());
        buildRecord(section, defaultPreVUEViewMode,
                OptionsSectionField.DEFAULT_PREVUE_VIEW_MODE.toString());
        buildRecord(section, defaultPreVUEViewSize.getName(),
                OptionsSectionField.DEFAULT_PREVUE_VIEW_SIZE.toString());
        buildRecord(section, Boolean.toString(zFAValidationEnabled),
                OptionsSectionField.ZFA_VALIDATION_ENABLED.toString());
        buildRecord(section, "DES/ECB/PKCS5Padding",
                OptionsSectionField.ENCRYPTER.toString());
        buildRecord(section, Integer.toString(errorLimit),
                OptionsSectionField.ERROR_LIMIT.toString());
        if (publishedGUID != null) {
            buildRecord(section, publishedGUID.toString().toUpperCase(),
                    OptionsSectionField.PUBLISHED_GUID.toString());
        }
        buildRecord(section, publishedClientVersion,
                OptionsSectionField.PUBLISHED_CLIENT_VERSION.toString());
        buildRecord(section, publishedExamName,
                OptionsSectionField.PUBLISHED_EXAM_NAME.toString());
        buildRecord(section, publishedTranslatedTitle,
                OptionsSectionField.PUBLISHED_TRANSLATED_TITLE.toString());
        buildRecord(section, publishedType,
                OptionsSectionField.PUBLISHED_TYPE.toString());
        buildRecord(section, Boolean.toString(accessibilityValidationEnabled),
                OptionsSectionField.ACCESSIBILITY_VALIDATION_ENABLED.toString());
        buildRecord(section,
                StringUtil.replaceString(createRelativePathFromFile(getRootDirectory(), repositoryPath), "\\", "\\\\"),
                OptionsSectionField.REPOSITORY_PATH.toString());
        buildRecord(section, 
                repositoryType.getID(), 
                OptionsSectionField.REPOSITORY_TYPE.toString());

        // saving custom
        if (applicationDirectory != null){
            section.appendRecord(OptionsSectionField.APP_DIR.toString(),
                    StringUtil.replaceString(
                    createRelativePathFromFile(getRootDirectory(),
                    applicationDirectory), "\\", "\\\\"));
        }
        if (mediaDirectory != null){
            section.appendRecord(OptionsSectionField.MEDIA_DIR.toString(),
                    StringUtil.replaceString(
                    createRelativePathFromFile(getRootDirectory(),
                    mediaDirectory), "\\", "\\\\"));
        }
        if (publishedLanguageCode != null) {
            buildRecord(section, publishedLanguageCode.getID(),
                    OptionsSectionField.PUBLISHED_LANGUAGE_CODE.toString());
        }

        if (resourceContainerPath != null) {
            section.appendRecord(
                    OptionsSectionField.RESOURCE_CONTAINER.toString(),
                    StringUtil.replaceString(
                        createRelativePathFromFile(getRootDirectory(),
                        resourceContainerPath), "\\", "\\\\"));
        }
        if (scoringInformationFile != null) {
            section.appendRecord(
                    OptionsSectionField.SCORING_INFORMATION_FILE.toString(),
                    StringUtil.replaceString(
                        createRelativePathFromFile(getRootDirectory(),
                        scoringInformationFile), "\\", "\\\\"));
        }
        if (scoreReport != null){
            section.appendRecord(
                    OptionsSectionField.SCORE_REPORT.toString(),
                    StringUtil.replaceString(RelativePathUtil.getRelativePath(
                        scoreReport.getAbsolutePath(),
                        getRootDirectory().getAbsolutePath(), "/"), " ", "%20"));
        }

        xFile.putSection(section);
    }

    /**
     * Creates a new record if the value is non-null and non-empty.
     *
     * @param section the section
     * @param value the field value
     * @param key the field key
     */
    private static void buildRecord(
            final ExchangeFileSection section,
            final String value,
            final String key)
    throws ExchangeFileException {
        if (value != null && !value.isEmpty()) {
            section.appendRecord(key, value);
        }
    }

    private void buildSearchSection()
    throws ExchangeFileException {
        // the section
        ExchangeFileSection section =
                new ExchangeFileSection(xFile, SEARCH.getName(),
                        SEARCH.getCountName(), new String[] {
                            SearchFields.TYPE.toString(),
                            SearchFields.VALUE.toString(),
                            SearchFields.REQUIRED.toString()
                        });
        // the field values record by record
        int counter = 1;
        for (CompilerSearch record : getSearches()) {
            // the field values for the record
            String[] fields = new String[section.getFieldCount()];
            fields[0] = record.getType();
            fields[1] = createRelativePathFromFile(getRootDirectory(), record.getValue());
            fields[2] = Boolean.toString(true);

            section.appendRecord(Integer.toString(counter++), fields);
        }
        xFile.putSection(section);
    }

    /**
     * Constructs the search entries from the exchange file section.
     *
     * @param iter an iterator over the exchange file section
     * @param typeIndex the index of the type field
     * @param valueIndex the index of the value field
     * @param faults the collection into which project faults are collected
     */
    private void buildSearches(final Iterator iter,
        final int typeIndex, 
        final int valueIndex, 
        final Collection<ProjectFault> faults) {
        while (iter.hasNext()) {
            // the record
            ExchangeFileRecord record = (ExchangeFileRecord) iter.next();
            // the type
            String type = record.getField(typeIndex);

            if (SUPPORTED_OBJECT_TYPES.contains(type)) {
                // the value
                String value = record.getField(valueIndex);

                if (StringUtil.isEmpty(type)
                || StringUtil.isEmpty(value)) {
                    faults
                        .add(new DefaultProjectFault(
                            false,
                            "A record in the search section is empty."));
                } else {
                    File externalRepositoryFile = CompilerProjectExchangeFile.createFileFromRelativePath(getRootDirectory(), value);
                    if (externalRepositoryFile.exists() && externalRepositoryFile.isFile()) {
                        searches.add(new CompilerSearch(type, externalRepositoryFile));
                    } else
                    {
                        faults.add(new DefaultProjectFault(
                                false,
                                "The record named '"
        						+ externalRepositoryFile.getName() 
        						+ "' in the search section is invalid."));
                    }
                }
            } else {
                faults.add(new DefaultProjectFault(
                    false,
                    "A record in the search section contains the "
                        + "following unsupported type: "
                        + type + '.'));
            }
        }
    }

    /**
     * Builds the source files from the exchange file section.
     *
     * @param iter an iterator over the exchange file section
     * @param nameIndex the index of the name field
     * @param languageIndex the index of the language field
     * @param faults the collection into which project faults are collected
     */
    private void buildSourceFiles(
        final Iterator iter,
        final int nameIndex,
        final int languageIndex,
        final Collection<ProjectFault> faults) {
        while (iter.hasNext()) {
            // the record
            ExchangeFileRecord record = (ExchangeFileRecord) iter.next();
            // the name
            String name = record.getField(nameIndex);
          // the language
            String language;
            if (languageIndex < 0) {
                language = QTI_SOURCE_FILE_TYPE;
            } else {
                language = record.getField(languageIndex);
                if (!QTI_SOURCE_FILE_TYPE.equalsIgnoreCase(language)
                        && !"XQTI".equalsIgnoreCase(language)) {
                    language = QTI_SOURCE_FILE_TYPE;
                    faults.add(new DefaultProjectFault(false,
                            "The source language for the source file '"
                            + record.getName()
                            + "' does not have a valid language specified."));
                }
            }
            if (StringUtil.isEmpty(name)) {
                faults.add(
                    new DefaultProjectFault(false, "A source file entry was invalid."));
            } else {
                try {
                    // the source file
                    File sourceFile = 
                        CompilerProjectExchangeFile.createFileFromRelativePath(getRootDirectory(), name);
                    if (sourceFile.exists() && sourceFile.isFile()) {
                        UTFFileType type;
                        if (!sourceFile.exists()) {
                            type = UTFFileType.UTF8; //default
                        } else {
                            PushbackInputStream stream =
                                new PushbackInputStream(
                                        new FileInputStream(sourceFile), 4);
                            type = UTFFileType.fromStream(stream);
                            stream.close();
                        }
                        sources.add(new CompilerSource(sourceFile,
                            type.getShortName(), language));
                    } else {
                        faults.add(new DefaultProjectFault(false, "The source file '"
                                + sourceFile.getName() 
                                + "' cannot be found or is not a valid file."));
                    }
                } catch (FileNotFoundException e) {
                    faults.add(new DefaultProjectFault(false, "The source file '"
                            + record.getName()
                            + "' cannot be found."));
                } catch (IOException ex) {
                    faults.add(new DefaultProjectFault(false, "The source file '"
                            + record.getName()
                            + "' could not be read."));
                }
            }
        }
    }

    private void buildSourceSection()
    throws ExchangeFileException {
        // the section
        ExchangeFileSection section =
                new ExchangeFileSection(xFile, SOURCE_FILES.getName(),
                        SOURCE_FILES.getCountName(), new String[]{SourceFilesFields.NAME.toString()
        });
        // the field values record by record
        int counter = 1;
        for (CompilerSource record : getSourceFiles()) {
            // the field values for the record
            String[] fields = new String[section.getFieldCount()];
            fields[0] = createRelativePathFromFile(getRootDirectory(), record.getFile());
            section.appendRecord(Integer.toString(counter++), fields);
        }
        xFile.putSection(section);
    }

    public void close() {
        openFlag = false;
        dirtyFlag = false;
        if (null != lockingReaderWriter) {
            try {
                lockingReaderWriter.close();
                lockingReaderWriter = null;
            } catch (IOException ignored) {
            	throw new IllegalStateException("Unable to release project file lock");
            }
        }
    }

    /**
     * Does the project already contain a search file?
     * @param file a file representing a search directory to check
     * @return {@code true} if the file is in the search, {@code false} else
     */
    @Override
    public boolean containsExternalRepository(final File file) {
        return searches.contains(new CompilerSearch(
                "Exam", file.getAbsoluteFile()));
    }

    /**
     * Does the project already contain a metadata entry?
     * @param name a String retrieve the metadata name to check
     * @return {@code true} if a metadata entry with the name exists,
     * {@code false} else
     */
    @Override
    public boolean containsMetadata(final String name) {
    	return metadata.contains(new MetadataRecord(name, MetadataType.CUSTOM, ""));
    }

    /**
     * Does the project already contain a source file?
     * @param file a file representing a source file to check
     * @return {@code true} if the file is in the sources, {@code false} else
     */
    @Override
    public boolean containsSource(File file) {
        return sources.contains(new CompilerSource(file, "", ""));
    }

    /**
     * Creates a a {@code File} instance using the base path and the relative
     * path.
     * @param baseDirectory the base directory
     * @param relativePath the relative path to the custom definition
     * @return a file indicating the full path to the file
     */
    private static File createFileFromRelativePath(final File baseDirectory,
            final String relativePath) {
        Validator.notNull("baseDirectory", baseDirectory);
        if (!baseDirectory.exists()) {
            throw new IllegalArgumentException("Does Not Exist: baseFile");
        }
        Validator.notNull("relativePath", relativePath);
        Validator.notEmpty("relativePath", relativePath);

        File relativeFile = new File(relativePath);
        if (relativeFile.isAbsolute()) {
            return relativeFile.getAbsoluteFile();
        } else {
            return new File(baseDirectory, relativePath).getAbsoluteFile();
        }
    }

    /**
     * Creates a relative path given the base directory and the relative file.
     * @param baseDirectory the base directory
     * @param relativeFile the file for which a relative path needs to be
     * computed.
     * @return the relative representation of the absolute file represented by
     * {@code relativeFile}
     */
    private static String createRelativePathFromFile(final File baseDirectory,
            final File relativeFile) {
        Validator.notNull("baseDirectory", baseDirectory);
        if (!baseDirectory.exists()) {
            throw new IllegalArgumentException(
                    "Does Not Exist: " + baseDirectory.getAbsolutePath());
        }
        if (baseDirectory.isFile()) {
            throw new IllegalArgumentException("Not A Directory: baseDirectory");
        }
        Validator.notNull("relativeFile", relativeFile);

        if (baseDirectory.equals(relativeFile)) {
            return relativeFile.getAbsolutePath();
        }
        return relativizePath(baseDirectory, relativeFile);
    }

    /**
     * Builds a path relative to the base directory. On non-Windows systems
     * the URI of the base directory is used to relativize the path; on
     * Windows the absolute path of the base directory is removed from the
     * absolute path passed in, leaving the characters un-encoded.
     *
     * @param baseDir the base directory
     * @param toBeRelative the absolute file to be relative
     * @return the relative representation of the absolute file represented by
     * {@code toBeRelative}
     */
    private static String relativizePath(final File baseDir,
                final File toBeRelative) {
        if (!System.getProperty("os.name").startsWith("Win")) {
            // current behavior for non Windows environments
            return baseDir.toURI().relativize(toBeRelative.toURI()).getPath();
        } else {
            // support for Win environments
            String directoryString = baseDir.getAbsolutePath();
            String relativeString = toBeRelative.getAbsolutePath();

            return StringUtil.replaceString(relativeString, directoryString, "");
        }
    }

    /**
     * Edits a metadata entry.
     * @param name a String retrieve the new metadata name
     * @param value a String retrieve the new metadata value
     * @param row an integer indicating the row to update
     * @throws IllegalArgumentException if {@code name} or {@code value} are
     * {@code null} or {@code name} references a duplicate entry
     * @throws IndexOutOfBoundsException if {@code row} is outside the range
     */
    @Override
    public synchronized void editMetadata(final String name,
            final String value,
            final int row) {
        if (name == null) {
            throw new IllegalArgumentException("Null: key");
        }
        if (value == null) {
            throw new IllegalArgumentException("Null:value");
        }
        if (row < 0) {
            throw new IllegalArgumentException("Less Than Zero: row");
        }
        dirtyFlag = true;
        List<MetadataRecord> metaDataTemp = new LinkedList<MetadataRecord>(metadata);
        metaDataTemp.remove(row);
        MetadataRecord dataRecord = new MetadataRecord(name, MetadataType.CUSTOM, value);
        if (!metaDataTemp.contains(dataRecord)) {
            metadata.set(row, dataRecord);
        } else {
            throw new IllegalArgumentException("Duplicate Entry: " + name);
        }
    }

    /**
     * Gets the accommodations allowed for these assessments.
     * @return The collection of accommodations assigned to these exams.
     */
    @Override
    public Map<String, List<String>> getAccommodations() {
        final Collection<String> assessmentNames
                = getAssessmentNames();
        Map<String, List<String>> result
                = new HashMap<String, List<String>>(assessmentNames.size());
        ExamStore store = null;
        try {
            store = RepositoryExamStore.open(repositoryPath, false, getSearchStrategies());

            for (String assessmentName : assessmentNames) {
                result.put(assessmentName, Arrays.asList(
                        store.getAccommodationNames(assessmentName)));
            }
        } catch (ExamStoreException ex) {
            throw new IllegalStateException("Unable to access exam store", ex);
        } finally {
            if (store != null) {
                try {
                    store.close();
                } catch (Exception ignored) {
                }
            }
        }
        return result;
    }

    /**
     * Gets the default PreVUE view mode.
     * @return the default PreVUE view mode
     */
    @Override
    public String getDefaultPreVUEViewMode() {
        return defaultPreVUEViewMode;
    }

    /**
     * Gets the default PreVUE view size.
     * @return the default PreVUE view size
     */
    @Override
    public ScreenDimension getDefaultPreVUEViewSize() {
        return defaultPreVUEViewSize;
    }

    /**
     * Gets the application directory or {@code null} if no application directory
     * is defined.
     * @return the application directory or {@code null} if no application
     * directory is defined
     */
    @Override
    public File getApplicationDirectory() {
        return applicationDirectory;
    }

    /**
     * Gets the error limit.
     * @return the error limit
     */
    @Override
    public int getErrorLimit() {
        return errorLimit;
    }

    /**
     * Retrieves the index of a field in the specified section.
     * @param section an exchange file section
     * @param field a field to retrieve
     * @param warningEnabled a flag indicating whether generate a fault if the
     * field is missing
     * @param faults a collection into which faults may be added
     * @return the index of the field in the section, or {@code -1} if a missing
     * field is encountered
     * @throws IllegalArgumentException if {@code section}, {@code field} or
     * {@code faults} are {@code null}
     */
    private static int getFieldIndex(
        final ExchangeFileSection section,
        final String field,
        final boolean warningEnabled,
        final Collection<ProjectFault> faults) {
        Validator.notNull("section", section);
        Validator.notNull("field", field);
        Validator.notNull("faults", faults);
        int fieldIndex = section.getFieldIndex(field);
        if (warningEnabled && fieldIndex < 0) {
            faults.add(new DefaultProjectFault(false,
                    "The " + field + " field in the [" + section.getName()
                    + "] section was not located or is missing."));
        }
        return fieldIndex;
    }

    /**
     * Gets the media directory or {@code null} if no media directory is defined.
     * @return the media directory or {@code null} if no media directory is
     * defined
     */
    @Override
    public File getMediaDirectory() {
        return mediaDirectory;
    }

    /**
     * Gets an unmodifiable copy of the metadata entries.
     * @return an unmodifiable list of metadata entry maps
     */
    @Override
    public List<MetadataRecord> getMetadata() {
        return Collections.unmodifiableList(metadata);
    }

    /**
     * Returns the project name.
     *
     * @return the project filename
     */
    @Override
    public File getProjectPath() {
        return projectFile;
    }

    /**
     * Gets the published client version.
     * @return the published client version
     */
    @Override
    public String getPublishedClientVersion() {
        return publishedClientVersion;
    }

    /**
     * Gets the published exam name.
     * @return the published exam name
     */
    @Override
    public String getPublishedExamName() {
        return publishedExamName;
    }

    /**
     * Gets the published GUID.
     * @return the published GUID
     */
    @Override
    public UUID getPublishedGUID() {
        return publishedGUID;
    }

    /**
     * Gets the published language code.
     * @return the published language code
     */
    @Override
    public LanguageCode getPublishedLanguageCode() {
        return publishedLanguageCode;
    }

    /**
     * Gets the published translated title.
     * @return the published translated title
     */
    @Override
    public String getPublishedTranslatedTitle() {
        return publishedTranslatedTitle;
    }

    /**
     * Gets the published type.
     * @return the published type
     */
    @Override
    public String getPublishedType() {
        return publishedType;
    }

    private static String getRecordStringValue(final ExchangeFileSection sectionFromXFile,
            final String keyName) {
        // the record
        ExchangeFileRecord record = sectionFromXFile.getRecord(keyName);
        return (record != null ? record.getField(0) : null);
    }

    /**
     * Gets the repository type.
     * @return the repository type
     */
    @Override
    public RepositoryType getRepositoryType() {
        return repositoryType;
    }

    /**
     * Gets the resource container file.
     * @return the resource container file
     */
    @Override
    public File getResourceContainerPath() {
        return resourceContainerPath;
    }

    /**
     * Retrieve a {@code List} of {@code PossibleSchema} elements that
     * represent the appropriate XSDs for this project.
     *
     * Depending upon the configuration of a project, the possible set
     * of schemas used by the QTI Compiler may be different.
     *
     * @return a {@code List} of {@code PossibleSchema} elements
     */
    public List<QTICompiler.PossibleSchema> getSchemaValidations() {

        List<QTICompiler.PossibleSchema> list = new ArrayList<QTICompiler.PossibleSchema>();

        if (isWebValidationEnabled()) {
            list.add(QTICompiler.PossibleSchema.ZFA);
        } else {
            list.add(QTICompiler.PossibleSchema.ATHENA);
        }

        return list;
    }

    /**
     * Gets the scoring information file.
     * @return the scoring information file
     */
    @Override
    public File getScoringInformationFile() {
        return scoringInformationFile;
    }

    /**
     * Gets the score report.
     * @return a file representing the score report or {@code null} if no
     * score report is defined
     */
    @Override
    public File getScoreReport() {
        return scoreReport;
    }

    /**
     * Builds an exchange file section for the specified section name and
     * acquires the names and values of all of its elements.
     *
     * @param section the section name to use
     * @param required whether the section is required to exist
     * @param faults a collection into which project faults are collected
     * @return an {@code ExchangeFileSection} containing data from the
     * specified section
     * @throws IllegalArgumentException if {@code section}, {@code required} or
     * {@code faults} are {@code null}
     */
    private ExchangeFileSection getSectionFromXFile(
            final String section,
            final boolean required,
            final Collection<ProjectFault> faults) {
        Validator.notNull("section", section);
        Validator.notNull("required", required);
        Validator.notNull("faults", faults);
        // the section
        ExchangeFileSection exchangeFileSection;
        try {
            exchangeFileSection = xFile.getSection(section);
            if (exchangeFileSection == null && required) {
                faults.add(new DefaultProjectFault(true,
                        "The required section '" + section + "'  was not found."));
            }
        } catch (ExchangeFileException ex) {
            exchangeFileSection = null;
            faults.add(new DefaultProjectFault(required, ex.toString()));
        }
        return exchangeFileSection;
    }

    /**
     * Gets an unmodifiable copy of the sources.
     * @return an unmodifiable list of sources
     */
    @Override
    public List<CompilerSource> getSourceFiles() {
        return Collections.unmodifiableList(sources);
    }

    /**
     * Returns whether accessibility validation is enabled.
     * @return {@code true} if accessibility validation is allowed, {@code false}
     * else
     */
    @Override
    public boolean isAccessibilityValidationEnabled() {
        return accessibilityValidationEnabled;
    }

    /**
     * Validates the new file, then sets the old field to the new value, and
     * sets the dirty flag as appropriate.
     *
     * @param newValue the new value
     * @param oldValue the old value
     * @return the absolute file reference
     * @throws IllegalArgumentException if {@code newValue} does not exist
     */
    private File getUpdatedFileReference(
            final File newValue,
            final File oldValue) {
        if (newValue == null) {
            if (oldValue != null) {
                dirtyFlag = true;
                return null;
            }
        } else if (!newValue.exists()) {
            throw new IllegalArgumentException("Does Not Exist: " + newValue);
        } else if (oldValue == null || !oldValue.equals(newValue.getAbsoluteFile())) {
            dirtyFlag = true;
            return newValue.getAbsoluteFile();
        }
        return oldValue;
    }

    /**
     * Returns whether the archive is enabled for this project.
     *
     * @return {@code true} if the archive is enabled, {@code false} else
     */
    @Override
    public boolean isArchiveEnabled() {
        return archiveEnabled;
    }

    /**
     * Returns whether debug log output is enabled.
     * @return {@code true} if debug logging is enabled, {@code false} else
     */
    @Override
    public boolean isDebugLoggingEnabled() {
        return debugLoggingEnabled;
    }

    /**
     * Returns whether WebValidation is enabled.
     * @return {@code true} if WebValidation is enabled, {@code false} else
     */
    @Override
    public boolean isWebValidationEnabled() {
        return zFAValidationEnabled;
    }

    /**
     * Indicates whether the project is open.
     *
     * @return {@code true} if the project is open, {@code false} else
     */
    public boolean isOpen() {
        return openFlag;
    }

    public boolean isTouched() {
        return (null != lockingReaderWriter) && lockingReaderWriter.isTouched();
    }

    /**
     * Loads default project preferences for this project.  Default project
     * preferences are user-specific.  If the preferences are not found no
     * default project preferences are used.
     */
    private void loadDefaultProjectPreferences() {
        Preferences prefs;
        // get the Preferences for the appropriate Class
        prefs = Preferences.userNodeForPackage(CompilerProjectExchangeFile.class);

        String projectDirectoryString = prefs.get("DefaultProjectDirectory", null);
        if (projectDirectoryString != null && !projectDirectoryString.isEmpty()) {
            projectFile = new File(projectDirectoryString + File.separator + "NewProject.cpf");
            repositoryPath = new File(projectDirectoryString + File.separator
                    +"repository_" + (new Date().getTime()) + ".dat");
        }
    }

    /**
     * Creates an archive directory if required and returns it.
     *
     * @return a File instance representing the newly created directory
     */
    private File makeArchiveDir() {
        // the archive date format
        Format formatter = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
        // the parent directory
        File parent = getRootDirectory();
        // the file location
        File archiveDir =
                new File(
                parent, "Archive "
                + formatter.format(
                new Date(System.currentTimeMillis())));
        if (!archiveDir.exists()) {
            if (!archiveDir.mkdirs()) {
                throw new IllegalStateException(
                        "Unable to make archive directory: " + archiveDir);
            }
        }
        return archiveDir;
    }

    /**
     * Moves a source down.
     * @param row an integer indicating the row to move
     * @throws IndexOutOfBoundsException if {@code row} is less than zero or
     * greater than the number of sources
     */
    @Override
    public synchronized void moveSourceDown(final int row) {
        if (row < 0) {
            throw new IndexOutOfBoundsException("Row: " + row);
        }
        if (row >= sources.size()) {
            throw new IndexOutOfBoundsException("Row: " + row);
        }
        if (row < sources.size() - 1) {
            moveSourceRow(row, 1);
            dirtyFlag = true;
        }
    }

    /**
     * Method for moveSourceUp() and moveSourceDown().
     * @param row the row index to be moved
     * @param offset either 1 or -1
     */
    private void moveSourceRow(final int row, final int offset) {
        // the current row
        CompilerSource current = sources.get(row);
        sources.remove(row);
        sources.add(row + offset, current);
    }

    /**
     * Moves a source up.
     * @param row an integer indicating the row to move
     * @throws IndexOutOfBoundsException if {@code row} is less than zero or
     * greater than the number of sources
     */
    @Override
    public synchronized void moveSourceUp(final int row) {
        if (row < 0) {
            throw new IndexOutOfBoundsException("Row: " + row);
        }
        if (row >= sources.size()) {
            throw new IndexOutOfBoundsException("Row: " + row);
        }
        if (row > 0) {
            moveSourceRow(row, -1);
            dirtyFlag = true;
        }
    }

    /**
     * Opens the project.
     * @return a list of faults
     */
    @Override
    public List<ProjectFault> openProject() {
        // the faults
        List<ProjectFault> faults = new ArrayList<ProjectFault>();
        if (openFlag) {
            faults.add(new DefaultProjectFault(true,
                    "The specified project is already open: "
                    + projectFile.getName()));
        } else {
            try {
                if (lockingReaderWriter != null) {
                    lockingReaderWriter.close();
                }
                lockingReaderWriter = new LockingReaderWriter(projectFile);
                xFile.read(lockingReaderWriter.createReader());

                // read everything or verify expected fields

                ExchangeFileSection optionsSection = readOptions(faults);

                ExchangeFileSection metadataSection = readMetadata(faults);

                ExchangeFileSection customDefinitionDataSection = readCustomDefinitionDataMap(faults);

                ExchangeFileSection searchSection = readSearch(faults);

                ExchangeFileSection sourceFilesSection = readSourceFiles(faults);

                // validate sections
                verifyUniqueSections(faults, 
                        optionsSection,
                        metadataSection, 
                        customDefinitionDataSection, 
                        searchSection, 
                        sourceFilesSection);
                lockingReaderWriter.closeAndLock();
                openFlag = true;
            } catch (FileNotFoundException ignore) {
                faults.add(new DefaultProjectFault(true,
                        "Unable to locate the file: " + projectFile.getName()));
            } catch (ExchangeFileException ex) {
                faults.add(new DefaultProjectFault(true, ex.getMessage()));
            } catch (Exception e) {
                faults.add(new DefaultProjectFault(
                        true, 
                        "An exception was encountered while reading the compiler "
                        + "project file: " + e.getMessage()));
            } finally {
                if (!openFlag && lockingReaderWriter != null) {
                    try {
                        lockingReaderWriter.close();
                    } catch (IOException ignored) {
                    }
                    lockingReaderWriter = null;
                }
            }
        }
        return faults;
    }

    /**
     * Reads whether the accessibility validation enabled option.
     * @param sectionFromXFile the relevant section
     * @param faults a collection into which faults are added
     * @return {@code true} when accessibility validation is enabled in the xFile
     * else {@code false}
     * @throws IllegalArgumentException if {@code sectionFromXFile} or
     * {@code faults} are {@code null}
     */
    private static boolean readAccessibilityValidationEnabled(
            final ExchangeFileSection sectionFromXFile, 
            final List<ProjectFault> faults) {
        Validator.notNull("sectionFromXFile", sectionFromXFile);
        Validator.notNull("faults", faults);
        boolean accessibilityValidation = false;
        String accessibilityValidationEnabled = 
                getRecordStringValue(sectionFromXFile,
                OptionsSectionField.ACCESSIBILITY_VALIDATION_ENABLED.toString());
        if (!StringUtil.isEmpty(accessibilityValidationEnabled)) {
            if ("true".equalsIgnoreCase(accessibilityValidationEnabled)
                    || "false".equalsIgnoreCase(accessibilityValidationEnabled)) {
                accessibilityValidation = "true".equalsIgnoreCase(
                        accessibilityValidationEnabled);
            } else {
                faults.add(new DefaultProjectFault(false,
                        "The accessibility validation record in the '"
                        + sectionFromXFile.getName()
                        + "' section is invalid."));
            }
        }
        return accessibilityValidation;
    }

    /**
     * Reads the application directory for the project.
     * @param sectionFromXFile the exchange file section to check
     * @param parentFile a file representing the root project directory
     * @param faults a collection into which faults can be placed
     * @return a file object representing the application directory, or
     * {@code null} if no application directory is defined
     * @throws IllegalArgumentException if {@code sectionFromXFile},
     * {@code parentFile} or {@code faults} are {@code null}
     */
    private static File readApplicationDirectory(
            final ExchangeFileSection sectionFromXFile,
            final File parentFile,
            final Collection<ProjectFault> faults) {
        Validator.notNull("sectionFromXFile", sectionFromXFile);
        Validator.notNull("parentFile", parentFile);
        Validator.notNull("faults", faults);
        // the application directory
        File appFile = null;
        String appDir = getRecordStringValue(sectionFromXFile,
                OptionsSectionField.APP_DIR.toString());

        if (!StringUtil.isEmpty(appDir)) {
            appFile = createFileFromRelativePath(parentFile, appDir);
            if (!appFile.exists() || !appFile.isDirectory()) {
                appFile = null;
                faults.add(new DefaultProjectFault(false, 
                        "The application directory is invalid."));
            }
        }
        return appFile;
    }

    /**
     * Reads whether the archive is enabled for this project.
     *
     * @param sectionFromXFile the section to read
     * @param faults a list to add Faults to
     * @return {@code true} if enabled and {@code false} otherwise
     */
    private static boolean readArchiveEnabled(
            final ExchangeFileSection sectionFromXFile, 
            final Collection<ProjectFault> faults) {
        Validator.notNull("sectionFromXFile", sectionFromXFile);
        Validator.notNull("faults", faults);
        // the temporary boolean Archive Enabled value
        boolean arcBoolean = false;
        String arcEnabled = 
                getRecordStringValue(sectionFromXFile,
                OptionsSectionField.ARCHIVE_ENABLED.toString());
        if (!StringUtil.isEmpty(arcEnabled)) {
            if ("true".equalsIgnoreCase(arcEnabled)
                    || "false".equalsIgnoreCase(arcEnabled)) {
                arcBoolean = "true".equalsIgnoreCase(arcEnabled);
            } else {
                faults.add(new DefaultProjectFault(false,
                        "The archive enabled record in the '"
                        + sectionFromXFile.getName() + "' section is invalid."));
            }
        }
        return arcBoolean;
    }

    /**
     * Builds custom definition data from the exchange file.
     *
     * @param faults a collection into which faults are added
     * @return the custom definition data section
     * @throws IllegalArgumentException if {@code faults} is {@code null}
     */
    private ExchangeFileSection readCustomDefinitionDataMap(
            final List<ProjectFault> faults) {
        Validator.notNull("faults", faults);
        // the custom definition data section
        ExchangeFileSection customDefinitionDataSection =
                getSectionFromXFile(CUSTOM_DEFINITION_DATA_MAP.getName(), false, faults);
        if (customDefinitionDataSection != null) {
            // the iterator
            Iterator iter = customDefinitionDataSection.getRecords();
            synchronized (customDefinitionData) {
                customDefinitionData.clear();
                while (iter.hasNext()) {
                    // the record
                    ExchangeFileRecord record = (ExchangeFileRecord) iter.next();
                    // the name
                    String name = record.getName();
                    // the value
                    String value = record.getField(0);
                    if (StringUtil.isEmpty(name)
                            || StringUtil.isEmpty(value)) {
                        faults.add(new DefaultProjectFault(false,
                                "Records in the '"
                                + customDefinitionDataSection.getName()
                                + "' section must not be null."));
                    } else {
                        customDefinitionData.add(new CustomDefinitionData(name, value));
                    }
                }
            }
        }
        return customDefinitionDataSection;
    }

    /**
     * Reads the debug logging option for this project.
     * @param sectionFromXFile the section to read
     * @param faults the set of faults into which faults are added
     * @return {@code true} if debug logging is enabled {@code false} else
     */
    private static boolean readDebugLoggingEnabled(final ExchangeFileSection sectionFromXFile,
            final Collection<ProjectFault> faults) {
        Validator.notNull("sectionFromXFile", sectionFromXFile);
        Validator.notNull("faults", faults);
        // the temporary boolean Debug Logging Enabled value
        boolean debugEnabledBoolean = false;
        String debugEnabled = 
                getRecordStringValue(sectionFromXFile, OptionsSectionField.
                DEBUG_OUTPUT_ENABLED.toString());
        if (!StringUtil.isEmpty(debugEnabled)) {
            if ("true".equalsIgnoreCase(debugEnabled)
                    || "false".equalsIgnoreCase(debugEnabled)) {
                debugEnabledBoolean = "true".equalsIgnoreCase(debugEnabled);
            } else {
                faults.add(new DefaultProjectFault(false,
                        "The debug logging record in the '"
                        + sectionFromXFile.getName() + "' section is invalid."));
            }
        }
        return debugEnabledBoolean;
    }

    /**
     * Reads the default PreVUE view mode.
     * @param sectionFromXFile the exchange file section
     * @param faults a collection into which faults are placed
     * @return the default PreVUE view mode
     * @throws NullPointerException if {@code sectionFromXFile} or
     * {@code faults} are {@code null}
     */
    private static String readDefaultPreVUEViewMode(
            final ExchangeFileSection sectionFromXFile,
            final Collection<ProjectFault> faults) {
        Validator.notNull("sectionFromXFile", sectionFromXFile);
        Validator.notNull("faults", faults);
        return getRecordStringValue(sectionFromXFile,
                OptionsSectionField.DEFAULT_PREVUE_VIEW_MODE.toString());
    }

    /**
     * Reads the default PreVUE view size.
     * @param sectionFromXFile the exchange file section
     * @param faults a collection into which faults are placed
     * @return the default PreVUE view size
     * @throws NullPointerException if {@code sectionFromXFile} or
     * {@code faults} are {@code null}
     */
    private static ScreenDimension readDefaultPreVUEViewSize(
            final ExchangeFileSection sectionFromXFile,
            final Collection<ProjectFault> faults) {
        Validator.notNull("sectionFromXFile", sectionFromXFile);
        Validator.notNull("faults", faults);

        ScreenDimension screenDimension = ScreenDimension.FULL_SCREEN;
        String viewizeString = 
                getRecordStringValue(sectionFromXFile,
                OptionsSectionField.DEFAULT_PREVUE_VIEW_SIZE.toString());
        if (!StringUtil.isEmpty(viewizeString)) {
            try {
                screenDimension = ScreenDimension.forName(viewizeString);
            } catch (Exception ignore) {
                faults.add(new DefaultProjectFault(false,
                        "The default PreVUE View Size in the '"
                        + sectionFromXFile.getName() + "' section is invalid."));
            }
        }
        return screenDimension;
    }

    /**
     * Reads whether ZFA (web) validation is enabled.
     *
     * @param sectionFromXFile an exchange file section whose options fields
     * are to be read
     * @param faults a collection into which problems may be added
     * @return {@code true} if ZFA validation is enabled, {@code false} else
     * @throws NullPointerException if {@code sectionFromXFile} or
     * {@code faults} are {@code null}
     */
    private static boolean readZFAValidationEnabled(
            final ExchangeFileSection sectionFromXFile,
            final Collection<ProjectFault> faults) {
        Validator.notNull("sectionFromXFile", sectionFromXFile);
        Validator.notNull("faults", faults);
        boolean zfaValidation = false;
        String zfaValidationEnabled = 
                getRecordStringValue(sectionFromXFile, 
                OptionsSectionField.ZFA_VALIDATION_ENABLED.toString());
        if (!StringUtil.isEmpty(zfaValidationEnabled)) {
            if ("true".equalsIgnoreCase(zfaValidationEnabled)
                    || "false".equalsIgnoreCase(zfaValidationEnabled)) {
                zfaValidation = "true".equalsIgnoreCase(zfaValidationEnabled);
            } else {
                faults.add(new DefaultProjectFault(false,
                        "The ibt validation record in the '"
                        + sectionFromXFile.getName() + "' section is invalid."));
            }
        }
        return zfaValidation;
    }

    /**
     * Verifies an integer is provided for the error limit.
     *
     * @param sectionFromXFile an exchange file section whose options fields
     * are to be read
     * @param faults a collection into which problems may be added
     * @return the error limit, or {@code 0} if not set
     * @throws NullPointerException if {@code sectionFromXFile} or
     * {@code faults} are {@code null}
     */
    private static int readErrorLimit(ExchangeFileSection sectionFromXFile, 
            Collection<ProjectFault> faults) {
        Validator.notNull("sectionFromXFile", sectionFromXFile);
        Validator.notNull("faults", faults);
        // the error limit
        int limit = 0; // default
        String limitString = getRecordStringValue(sectionFromXFile,
                OptionsSectionField.ERROR_LIMIT.toString());

        if (!StringUtil.isEmpty(limitString)) {
            try {
                // a temporary holder for the limit
                int tempLimit = Integer.parseInt(limitString);
                if (tempLimit > -1) {
                    limit = tempLimit;
                } else {
                    faults.add(new DefaultProjectFault(false,
                            "The error limit record in the '"
                            + sectionFromXFile.getName()
                            + "' section must be a positive number."));
                }
            } catch (NumberFormatException ignore) {
                faults.add(new DefaultProjectFault(false,
                        "The error limit record in the '"
                        + sectionFromXFile.getName()
                        + "' section is invalid."));
            }
        }
        return limit;
    }

    /**
     * Reads the media directory for the project.
     * @param sectionFromXFile the exchange file section to check
     * @param parentFile a file representing the root project directory
     * @param faults a collection into which faults can be placed
     * @return a file object representing the media directory, or
     * {@code null} if no media directory is defined
     * @throws IllegalArgumentException if {@code sectionFromXFile},
     * {@code parentFile} or {@code faults} are {@code null}
     */
    private static File readMediaDirectory(
            final ExchangeFileSection sectionFromXFile,
            final File parentFile,
            final Collection<ProjectFault> faults) {
        Validator.notNull("sectionFromXFile", sectionFromXFile);
        Validator.notNull("parentFile", parentFile);
        Validator.notNull("faults", faults);

        // the media directory
        File mediaFile = null;
        String mediaDir = getRecordStringValue(sectionFromXFile,
                OptionsSectionField.MEDIA_DIR.toString());

        if (!StringUtil.isEmpty(mediaDir)) {
            mediaFile = createFileFromRelativePath(parentFile, mediaDir);
            if (!mediaFile.exists() || !mediaFile.isDirectory()) {
                mediaFile = null;
                faults.add(new DefaultProjectFault(false,
                        "The media directory record in the '"
                        + sectionFromXFile.getName() + "' section is invalid."));
            }
        }
        return mediaFile;
    }

    /**
     * Reads metadata records from the file and returns the metadata section.
     *
     * @param faults a collection into which faults are placed
     * @return the metadata section
     * @throws IllegalArgumentException if {@code faults} is {@code null}
     */
    private ExchangeFileSection readMetadata(final List<ProjectFault> faults) {
        Validator.notNull("faults", faults);
        // the metadata section
        ExchangeFileSection metadataSection =
                getSectionFromXFile(METADATA.getName(), false, faults);
        if (metadataSection != null) {
            // the iterator
            Iterator iter = metadataSection.getRecords();
            synchronized (metadata) {
                metadata.clear();
                while (iter.hasNext()) {
                    // the record
                    ExchangeFileRecord record = (ExchangeFileRecord) iter.next();
                    // the name
                    String name = record.getName();
                    // the value
                    String value = record.getField(0);
                    if (StringUtil.isEmpty(name)
                            || StringUtil.isEmpty(value)) {
                        faults.add(new DefaultProjectFault(false,
                                "Records in the '"
                                + metadataSection.getName()
                                + "' section are invalid."));
                    } else {
                        metadata.add(MetadataRecord.makeCustomRecord(name, value));
                    }
                }
            }
        }
        return metadataSection;
    }

    /**
     * Reads the options section from the file and returns it.
     *
     * @param faults a collection into which faults are placed
     * @return the options section or {@code null} if no options section
     * exists
     * @throws IllegalArgumentException if {@code faults} is {@code null}
     */
    private ExchangeFileSection readOptions(final List<ProjectFault> faults) {
        Validator.notNull("faults", faults);
        // the options section
        ExchangeFileSection optionsSection =
                getSectionFromXFile(OPTIONS.getName(), false, faults);
        if (optionsSection != null) {
            applicationDirectory =
                    readApplicationDirectory(optionsSection, getRootDirectory(), faults);
            archiveEnabled = readArchiveEnabled(optionsSection, faults);
            debugLoggingEnabled = readDebugLoggingEnabled(optionsSection, faults);
            // get the default PreVUE view mode unless it is null
            String optionsViewMode =
                    readDefaultPreVUEViewMode(optionsSection, faults);
            defaultPreVUEViewMode = (optionsViewMode != null)
                    ? optionsViewMode
                    : defaultPreVUEViewMode;

            defaultPreVUEViewSize =
                    readDefaultPreVUEViewSize(optionsSection, faults);
            errorLimit = readErrorLimit(optionsSection, faults);
            zFAValidationEnabled = readZFAValidationEnabled(optionsSection, faults);
            accessibilityValidationEnabled =
                    readAccessibilityValidationEnabled(optionsSection, faults);
            publishedGUID = readPublishedGUID(optionsSection, faults);
            mediaDirectory = readMediaDirectory(optionsSection, getRootDirectory(), faults);
            publishedClientVersion = readPublishedClientVersion(optionsSection);
            publishedExamName = readPublishedExamName(optionsSection);
            publishedLanguageCode =
                    readPublishedLanguageCode(optionsSection, faults);
            publishedTranslatedTitle = readPublishedTranslatedTitle(optionsSection);
            publishedType = readPublishedType(optionsSection);
            repositoryPath = readRepositoryPath(optionsSection, getRootDirectory());
            repositoryType = readRepositoryType(optionsSection, faults);
            resourceContainerPath =
                    readResourceContainerPath(optionsSection, getRootDirectory(), faults);
            scoringInformationFile =
                    readScoringInformationFilePath(optionsSection, getRootDirectory(), faults);
            scoreReport = readScoreReport(optionsSection, getRootDirectory(), faults);
            verifyOptionsFields(optionsSection, faults);
        }
        return optionsSection;
    }

    /**
     * Reads the score report from the exchange file section.
     * @param sectionFromXFile the exchange file section
     * @param parentFile a file representing a root directory
     * @param faults a collection into which faults are placed
     * @return a file representing the score report or {@code null} if records
     * indicates no score report is defined
     * @throws NullPointerException if {@code sectionFromXFile}, {@code
     * parentFile} or {@code faults} are {@code null}
     */
    private static File readScoreReport(
            final ExchangeFileSection sectionFromXFile,
            final File parentFile,
            final Collection<ProjectFault> faults) {
        Validator.notNull("sectionFromXFile", sectionFromXFile);
        Validator.notNull("parentFile", parentFile);
        Validator.notNull("faults", faults);
        File resource = null;
        String resourcePath =
                getRecordStringValue(sectionFromXFile,
                OptionsSectionField.SCORE_REPORT.toString());
        if (!StringUtil.isEmpty(resourcePath)) {
            URI absoluteURI = parentFile.toURI().resolve(resourcePath);
            resource = new File(absoluteURI);
            if (!resource.exists()) {
                resource = null;
                faults.add(new DefaultProjectFault(false,
                        "The score report record in the '"
                        + sectionFromXFile.getName() + "' section is invalid."));
            }
        }
        return resource;
    }

    /**
     * Reads the published client version.
     * @param sectionFromXFile the exchange file section
     * @return the published client version or {@code null} if no published
     * client version exists
     * @throws NullPointerException if {@code sectionFromXFile} is {@code null}
     */
    private static String readPublishedClientVersion(
            final ExchangeFileSection sectionFromXFile) {
        Validator.notNull("sectionFromXFile", sectionFromXFile);
        return StringUtil.asString(getRecordStringValue(sectionFromXFile,
                OptionsSectionField.PUBLISHED_CLIENT_VERSION.toString()));
    }

    /**
     * Reads the published exam name.
     * @param sectionFromXFile the exchange file section
     * @return the published exam name or {@code null} if no published
     * exam name exists
     * @throws NullPointerException if {@code sectionFromXFile} is {@code null}
     */
    private static String readPublishedExamName(
            final ExchangeFileSection sectionFromXFile) {
        Validator.notNull("sectionFromXFile", sectionFromXFile);
        return StringUtil.asString(getRecordStringValue(sectionFromXFile,
                OptionsSectionField.PUBLISHED_EXAM_NAME.toString()));
    }

    /**
     * Reads the published GUID.
     * @param sectionFromXFile the exchange file section
     * @param faults a collection into which faults are placed
     * @return the published GUID
     * @throws NullPointerException if {@code sectionFromXFile} or
     * {@code faults} are {@code null}
     */
    private static UUID readPublishedGUID(
            final ExchangeFileSection sectionFromXFile,
            final Collection<ProjectFault> faults) {
        Validator.notNull("sectionFromXFile", sectionFromXFile);
        Validator.notNull("faults", faults);
        String guidString = getRecordStringValue(sectionFromXFile,
                OptionsSectionField.PUBLISHED_GUID.toString());
        UUID uuid = null;
        if (!StringUtil.isEmpty(guidString)) {
            try {
                uuid = UUID.fromString(guidString);
            } catch (IllegalArgumentException ignored) {
                faults.add(new DefaultProjectFault(false,
                        "The published GUID record in the '"
                        + sectionFromXFile.getName() + "' does not match the pattern"
                        + " [FFFFFFFF-FFFF-FFFF-FFFF-FFFFFFFFFFFF] where \"F\" is"
                        + " a hex character [0-9a-fA-F]."));
            }
        }
        return uuid;
    }

    /**
     * Reads the published language code.
     * @param sectionFromXFile the exchange file section
     * @param faults a collection into which faults are placed
     * @return the published language code
     * @throws NullPointerException if {@code sectionFromXFile} or
     * {@code faults} are {@code null}
     */
    private static LanguageCode readPublishedLanguageCode(
            final ExchangeFileSection sectionFromXFile,
            final Collection<ProjectFault> faults) {
        Validator.notNull("sectionFromXFile", sectionFromXFile);
        Validator.notNull("faults", faults);
        // the default language is US English
        LanguageCode language = LanguageCode.ENGLISH_US;
        String langCode =
                getRecordStringValue(sectionFromXFile,
                OptionsSectionField.PUBLISHED_LANGUAGE_CODE.toString());
        if (!StringUtil.isEmpty(langCode)) {
            try {
                language = LanguageCode.fromID(langCode, LanguageCode.ENGLISH_US);
            } catch (Exception ignore) {
                faults.add(new DefaultProjectFault(false,
                        "The published language code record in the '"
                        + sectionFromXFile.getName() + "' section is invalid."));
            }
        }
        return language;
    }

    /**
     * Reads a published translated title for the specified section.
     * @param sectionFromXFile the exchange file section to read
     * @return the published translated title for the record
     * @throws NullPointerException if {@code sectionFromXFile} is {@code null}
     */
    private static String readPublishedTranslatedTitle(
            final ExchangeFileSection sectionFromXFile) {
        Validator.notNull("sectionFromXFile", sectionFromXFile);
        return StringUtil.asString(getRecordStringValue(sectionFromXFile,
                OptionsSectionField.PUBLISHED_TRANSLATED_TITLE.toString()));
    }

    /**
     * Reads a published type for the specified section.
     * @param sectionFromXFile the exchange file section to read
     * @return the published type
     * @throws NullPointerException if {@code sectionFromXFile} is {@code null}
     */
    private static String readPublishedType(
            final ExchangeFileSection sectionFromXFile) {
        Validator.notNull("sectionFromXFile", sectionFromXFile);
        String type = getRecordStringValue(sectionFromXFile,
                OptionsSectionField.PUBLISHED_TYPE.toString());
        return (type == null ? "Exam" : type);
    }

    /**
     * Reads the repository path for the project.
     * @param sectionFromXFile the exchange file section to check
     * @param parentFile a file representing the root project directory
     * @return a file object representing the repository directory, or
     * the default repository path if no repository path is defined
     * @throws IllegalArgumentException if {@code sectionFromXFile} or
     * {@code parentFile} are {@code null}
     */
    private static File readRepositoryPath(
            final ExchangeFileSection sectionFromXFile,
            final File parentFile) {
        Validator.notNull("sectionFromXFile", sectionFromXFile);
        Validator.notNull("parentFile", parentFile);
        
        // get the default
        File repository = DEFAULT_REPOSITORY_PATH;
        
        String repPath = getRecordStringValue(sectionFromXFile,
                OptionsSectionField.REPOSITORY_PATH.toString());

        if (!StringUtil.isEmpty(repPath)) {
        	repository = createFileFromRelativePath(parentFile, repPath);
        }
        return repository;
    }

    /**
     * Reads the repository type for the specified section.
     * @param sectionFromXFile the exchange file section to read
     * @param faults a collection into which faults are placed
     * @return the repository type
     * @throws NullPointerException if {@code sectionFromXFile} or
     * {@code faults} are {@code null}
     */
    private static RepositoryType readRepositoryType(
            final ExchangeFileSection sectionFromXFile,
            final Collection<ProjectFault> faults) {
        Validator.notNull("sectionFromXFile", sectionFromXFile);
        Validator.notNull("faults", faults);
        RepositoryType repository = RepositoryType.CENTER;
        String repType =
                getRecordStringValue(sectionFromXFile,
                OptionsSectionField.REPOSITORY_TYPE.toString());
        if (!StringUtil.isEmpty(repType)) {
            try {
                repository = RepositoryType.fromID(repType);
            } catch (Exception ignore) {
                faults.add(new DefaultProjectFault(false,
                        "The repository type record in the '"
                        + sectionFromXFile.getName() + "' section is invalid."));
            }
        }
        return repository;
    }

    /**
     * Reads the resource container for the specified section.
     * @param sectionFromXFile an exchange file section to read
     * @param parentFile a file representing a root directory
     * @param faults a collection into which faults are placed
     * @return a file representing the custom resource container or
     * {@code null} if no custom resource container is specified
     * @throws NullPointerException if {@code sectionFromXFile} or {@code faults}
     * are {@code null}
     */
    private static File readResourceContainerPath(
            final ExchangeFileSection sectionFromXFile,
            final File parentFile,
            final Collection<ProjectFault> faults) {
        Validator.notNull("sectionFromXFile", sectionFromXFile);
        Validator.notNull("parentFile", parentFile);
        Validator.notNull("faults", faults);
        File resource = null;
        String resourcePath =
                getRecordStringValue(sectionFromXFile,
                OptionsSectionField.RESOURCE_CONTAINER.toString());
        if (!StringUtil.isEmpty(resourcePath)) {
            resource = createFileFromRelativePath(parentFile, resourcePath);
            if (!resource.exists() || !resource.isFile()) {
                resource = null;
                faults.add(new DefaultProjectFault(false,
                        "The custom resource container record in the '"
                        + sectionFromXFile.getName() + "' section is invalid."));
            }
        }
        return resource;
    }

    /**
     * Reads the scoring information file path for the specified section.
     *
     * @param sectionFromXFile an exchange file section to read
     * @param parentFile a file representing a root directory
     * @param faults a collection into which faults are placed
     * @return a file representing the scoring information file or
     * {@code null} if no scoring information file is specified
     * @throws NullPointerException if {@code sectionFromXFile} or {@code faults}
     * are {@code null}
     */
    private static File readScoringInformationFilePath(
            final ExchangeFileSection sectionFromXFile, 
            final File parentFile,
            final Collection<ProjectFault> faults) {
        Validator.notNull("sectionFromXFile", sectionFromXFile);
        Validator.notNull("parentFile", parentFile);
        Validator.notNull("faults", faults);
        File resource = null;
        String resourcePath =
                getRecordStringValue(sectionFromXFile,
                OptionsSectionField.SCORING_INFORMATION_FILE.toString());
        if (!StringUtil.isEmpty(resourcePath)) {
            resource = createFileFromRelativePath(parentFile, resourcePath);
            if (!resource.exists() || !resource.isFile()) {
                resource = null;
                faults.add(new DefaultProjectFault(false,
                        "The scoring information file record in the '"
                        + sectionFromXFile.getName() + "' section is invalid."));
            }
        }
        return resource;
    }

    /**
     * Builds search from the exchange file.
     *
     * @param faults a collection into which faults are added
     * @return the search section
     * @throws IllegalArgumentException if {@code faults} is {@code null}
     */
    private ExchangeFileSection readSearch(final List<ProjectFault> faults) {
        Validator.notNull("faults", faults);
        // the search section
        ExchangeFileSection searchSection =
                getSectionFromXFile(SEARCH.getName(), false, faults);
        if (searchSection != null) {
            // the iterator over all records in the file
            Iterator iter = searchSection.getRecords();
            synchronized (searches) {
                searches.clear();
                // the index of the field type
                int typeIndex;
                // the index of the field Value
                int valueIndex;
                // record the field index only if the field exists
                typeIndex = getFieldIndex(searchSection,
                        SearchFields.TYPE.toString(), true, faults);
                valueIndex = getFieldIndex(searchSection,
                        SearchFields.VALUE.toString(), true, faults);
                // a missing field error message will have been logged already
                if (typeIndex >= 0 && valueIndex >= 0) {
                    buildSearches(iter, typeIndex, valueIndex, faults);
                } else {
                    // report error but don't stop loading of project
                    if (iter.hasNext()) {
                        faults.add(new DefaultProjectFault(false,
                                "Unable to read records in the '"
                                + searchSection.getName()
                                + "' section due to missing fields."));
                    }
                }
            }
        }
        return searchSection;
    }

    /**
     * Reads the source files section from the file and returns it.
     *
     * @param faults a collection into which faults are placed
     * @return the source files section
     * @throws IllegalArgumentException if {@code faults} is {@code null}
     */
    private ExchangeFileSection readSourceFiles(final List<ProjectFault> faults) {
        Validator.notNull("faults", faults);
        // the source files section retrieved
        ExchangeFileSection sourceFilesSection =
                getSectionFromXFile(SOURCE_FILES.getName(), true, faults);
        if (sourceFilesSection != null) {
            // the iterator over all records in the file
            Iterator iter = sourceFilesSection.getRecords();
            synchronized (sources) {
                sources.clear();
                // the index of the field name
                int nameIndex;
                // the index of the field language
                int languageIndex;
                // record the field index only if the field exists
                nameIndex = getFieldIndex(sourceFilesSection,
                        SourceFilesFields.NAME.toString(), true, faults);
                languageIndex = getFieldIndex(sourceFilesSection,
                        SourceFilesFields.LANGUAGE.toString(), false, faults);
                // a missing field error message will have been logged already
                if (nameIndex >= 0) {
                    buildSourceFiles(iter, nameIndex, languageIndex, faults);
                } else {
                    // report error but don't stop loading of project
                    if (iter.hasNext()) {
                        faults.add(new DefaultProjectFault(false,
                                "Unable to read records in the '"
                                + sourceFilesSection.getName()
                                + "' section due to missing fields."));
                    }
                }
            }
        }
        return sourceFilesSection;
    }

    /**
     * Removes a metadata entry.
     * @param record the metadata record to remove
     * @throws IndexOutOfBoundsException if {@code record} is {@code null} or
     * does not reference an existing entry
     */
    @Override
    public synchronized void removeMetadata(final MetadataRecord record) {
        if (record == null) {
            throw new IndexOutOfBoundsException("Null: record");
        }
        if (!metadata.contains(record)) {
            throw new IndexOutOfBoundsException("Does Not Contain: record");
        }
        metadata.remove(record);
        dirtyFlag = true;
    }

    /**
     * Removes a search.
     * @param row an integer indicating the row to remove
     * @throws IndexOutOfBoundsException if {@code row} is less than zero or
     * greater than the number of searches
     */
    @Override
    public void removeSearch(final int row) {
        if (row < 0) {
            throw new IndexOutOfBoundsException("Row: " + row);
        }
        if (row >= searches.size()) {
            throw new IndexOutOfBoundsException("Row: " + row);
        }
        searches.remove(row);
        dirtyFlag = true;
    }

    /**
     * Removes a source file.
     * @param row an integer indicating the row to remove
     * @throws IndexOutOfBoundsException if {@code row} is less than zero or
     * greater than the number of sources
     */
    @Override
    public void removeSource(final int row) {
        if (row < 0) {
            throw new IndexOutOfBoundsException("Row: " + row);
        }
        if (row >= sources.size()) {
            throw new IndexOutOfBoundsException("Row: " + row);
        }
        sources.remove(row);
        dirtyFlag = true;
    }

    /**
     * Sets whether accessibility validation is enabled for this project.
     * @param enabled {@code true} if accessibility validation is enabled,
     * {@code false} else
     */
    @Override
    public void setAccessibilityValidationEnabled(final boolean enabled) {
        accessibilityValidationEnabled = enabled;
    }

    /**
     * Saves the project using the supplied file as the location of the project.
     *
     * @param file the file, or {@code null} to use current file
     * @throws IOException if an error was encountered writing the file.
     */
    public void saveProject(final File file) throws IOException {
        if (null == lockingReaderWriter) {
            LockingReaderWriter tempReaderWriter = new LockingReaderWriter(null);
            tempReaderWriter.testLock(file);
        } else {
            lockingReaderWriter.testLock(file);
            lockingReaderWriter.close();
            lockingReaderWriter = null;
        }

        File oldProjectFile = projectFile;
        if (file != null) {
            projectFile = file;
        }
        openFlag = true;

        boolean isSuccess = false;
        try {
            // clear sections
            for (SectionDescriptor desc : SECTION_DESCRIPTORS) {
                xFile.removeSection(xFile.getSection(desc.getName()));
            }

            buildOptionsSection();

            buildMetadataSection();

            buildCustomDataSection();

            buildSearchSection();

            buildSourceSection();

            lockingReaderWriter = new LockingReaderWriter(projectFile);
            xFile.write(lockingReaderWriter.createWriter());
            isSuccess = true;
            dirtyFlag = false;
        } catch (ExchangeFileException ex) {
            throw new IOException(ex.getMessage());
        } finally {
            if (isSuccess) {
                lockingReaderWriter.closeAndLock();
            } else {
                projectFile = oldProjectFile;
                if (lockingReaderWriter != null) {
                    try {
                        lockingReaderWriter.close();
                    } catch (IOException ignored) {
                    }
                }
                lockingReaderWriter = new LockingReaderWriter(projectFile);
            }
        }
    }

    /**
     * Sets the application directory to the specified value. A null value
     * clears the application directory.
     * @param path the application directory.
     */
    @Override
    public void setApplicationDirectory(final File path) {
        applicationDirectory = getUpdatedFileReference(path, applicationDirectory);
    }

    /**
     * Sets whether the archive is enabled for this project.
     * @param enabled an boolean indicating whether the archive feature is enabled
     */
    @Override
    public void setArchiveEnabled(final boolean enabled) {
        if (archiveEnabled != enabled) {
            dirtyFlag = true;
            archiveEnabled = enabled;
        }

    }

    /**
     * Sets whether debug log output is enabled.
     * @param enabled whether debug logging is enabled
     */
    @Override
    public void setDebugLoggingEnabled(final boolean enabled) {
        if (debugLoggingEnabled != enabled) {
            dirtyFlag = true;
            debugLoggingEnabled = enabled;
        }

    }

    /**
     * Sets the default PreVUE view mode.
     * @param viewMode the default PreVUE view mode
     */
    @Override
    public void setDefaultPreVUEViewMode(final String viewMode) {
        defaultPreVUEViewMode = viewMode;
        dirtyFlag = true;
    }

    /**
     * Sets the default PreVUE view size.
     * @param viewSize the default PreVUE view size
     */
    @Override
    public void setDefaultPreVUEViewSize(final ScreenDimension viewSize) {
        defaultPreVUEViewSize = viewSize;
        dirtyFlag = true;
    }

    /**
     * Sets the error limit.
     * @param limit the error limit
     */
    @Override
    public void setErrorLimit(final int limit) {
        if (limit < 0) {
            throw new IllegalArgumentException("Less Than Zero: limit");
        }
        if (errorLimit != limit) {
            dirtyFlag = true;
            errorLimit = limit;
        }

    }

    /**
     * Sets whether WebValidation is enabled.
     * @param enabled whether WebValidation is enabled
     */
    @Override
    public void setWebValidationEnabled(final boolean enabled) {
        if (zFAValidationEnabled != enabled) {
            dirtyFlag = true;
            zFAValidationEnabled = enabled;
        }

    }

    /**
     * Sets the media directory to the specified value. A null value
     * clears the media directory.
     * @param path the media directory.
     */
    @Override
    public void setMediaDirectory(final File path) {
        mediaDirectory = getUpdatedFileReference(path, mediaDirectory);
    }

    /**
     * Sets the metadata.
     * @param data a list of metadata entries
     * @throws IllegalArgumentException if {@code data} is {@code null}
     */
    @Override
    public synchronized void setMetadata(final List<MetadataRecord> data) {
        if (data == null) {
            throw new IllegalArgumentException("Null: data");
        }
        dirtyFlag = true;
        metadata.clear();
        metadata.addAll(data);
    }

    /**
     * Sets the published client version.
     * @param version the published client version
     * @throws IllegalArgumentException if {@code version} is {@code null}
     */
    @Override
    public void setPublishedClientVersion(final String version) {
        if (version == null) {
            throw new IllegalArgumentException("Null: version");
        }
        if (!version.equals(publishedClientVersion)) {
            dirtyFlag = true;
            publishedClientVersion = version;
        }

    }

    /**
     * Sets the published exam name.
     * @param name the published exam name
     * @throws IllegalArgumentException if {@code name} is {@code null}
     */
    @Override
    public void setPublishedExamName(final String name) {
        if (name == null) {
            throw new IllegalArgumentException("Null: name");
        }
        if (!name.equals(publishedExamName)) {
            dirtyFlag = true;
            publishedExamName = name;
        }

    }

    /**
     * Sets the published GUID permitting null.
     * @param uuid a UUID instance indicating the published GUID
     */
    @Override
    public void setPublishedGUID(final UUID uuid) {
        dirtyFlag = true;
        this.publishedGUID = uuid;
    }

    /**
     * Sets the published language code.
     * @param code the published language code
     * @throws IllegalArgumentException if {@code code} is {@code null}
     */
    @Override
    public void setPublishedLanguageCode(final LanguageCode code) {
        if (code == null) {
            throw new IllegalArgumentException("Null: code");
        }
        if (code != publishedLanguageCode) {
            dirtyFlag = true;
            publishedLanguageCode = code;
        }
    }

    /**
     * Sets the published translated title.
     * @param title the published translated title
     * @throws IllegalArgumentException if {@code title} is {@code null}
     */
    @Override
    public void setPublishedTranslatedTitle(final String title) {
        if (title == null) {
            throw new IllegalArgumentException("Null: title");
        }
        if (!title.equals(publishedTranslatedTitle)) {
            dirtyFlag = true;
            publishedTranslatedTitle = title;
        }

    }

    /**
     * Sets the published type.
     * @param type the published type
     * @throws IllegalArgumentException if {@code type} is {@code null}
     */
    @Override
    public void setPublishedType(final String type) {
        if (type == null) {
            throw new IllegalArgumentException("Null: type");
        }
        if (!type.equals(publishedType)) {
            dirtyFlag = true;
            publishedType = type;
        }

    }

    /**
     * Sets the repository type.
     * @param type the repository type
     * @throws IllegalArgumentException if {@code type} is {@code null}
     */
    @Override
    public void setRepositoryType(final RepositoryType type) {
        if (type == null) {
            throw new IllegalArgumentException("Null: type");
        }
        if (type != repositoryType) {
            dirtyFlag = true;
            repositoryType = type;
        }
    }

    /**
     * Sets the resource container file.
     * @param file the resource container file
     */
    @Override
    public void setResourceContainerFile(final File file) {
        resourceContainerPath = getUpdatedFileReference(file, resourceContainerPath);
    }

    /**
     * Sets the scoring information file.
     * @param file the scoring information file
     */
    @Override
    public void setScoringInformationFile(final File file) {
        scoringInformationFile = getUpdatedFileReference(file, scoringInformationFile);
    }

    /**
     * Sets the score report.
     * @param file a file representing the score report. If {@code file} is
     * {@code null} no score report is associated with this project.
     * @throws IllegalArgumentException if {@code file} is non-{@code null}
     * and does not exist
     */
    @Override
    public void setScoreReport(final File file) {
        scoreReport = getUpdatedFileReference(file, scoreReport);
    }

    /**
     * Examines the options fields in the given exchange file section and notes
     * if a field is found whose name is not recognized as a valid option field.
     * @param sectionFromXFile the relevant section
     * @param faults a collection into which faults may be added
     * @throws IllegalArgumentException if {@code sectionFromXFile} or
     * {@code faults} are {@code null}
     */
    private static void verifyOptionsFields(final ExchangeFileSection sectionFromXFile,
            final Collection<ProjectFault> faults) {
        Validator.notNull("sectionFromXFile", sectionFromXFile);
        Validator.notNull("faults", faults);
        // an iterator over all option fields
        Iterator<ExchangeFileRecord> iterator = sectionFromXFile.getRecords();
        while (iterator.hasNext()) {
            // the current field
            ExchangeFileRecord record = iterator.next();
            // determine whether the current field is recognized
            if (OptionsSectionField.memberFromField(record.getName()) == null) {
                faults.add(new DefaultProjectFault(false,
                        "The following field in the '"
                        + sectionFromXFile.getName()
                        + "' section is unrecognized: "
                        + record.getName() + '.'));
            }
        }
    }

    /**
     * Ensures that no project file section contains more than one occurrence
     * of the same record.
     *
     * @param fl          the list of project faults
     * @param sections    all the sections to test
     * @throws IllegalArgumentException if {@code fl} or {@code sections} is
     * {@code null}
     */
    private static void verifyUniqueSections(
            final Collection<ProjectFault> fl,
            final ExchangeFileSection... sections) {
        Validator.notNull("faults", fl);
        Validator.notNull("sections", sections);
        for (ExchangeFileSection section : sections) {
            if (section != null) {
                // all the sections to iterate over
                Iterator<ExchangeFileRecord> iterator = section.getRecords();
                // while iterating over the section
                // fill the list with records as they are iterated to ensure
                // a section does not have two records that match
                Collection<String> list = new ArrayList<String>();
                while (iterator.hasNext()) {
                    // the current record
                    ExchangeFileRecord record = iterator.next();
                    if (list.contains(record.getName().toLowerCase())) {
                        fl.add(new DefaultProjectFault(true,
                                "The record named " + record.getName()
                                + " in the [" + section.getName()
                                + "] section is defined more than once."));
                    } else {
                        list.add(record.getName().toLowerCase());
                    }
                }
            }
        }
    }

    /**
     * Provides a wrapper for a BufferedReader or a BufferedWriter and will
     * maintain FileLock state appropriately.
     */
    private static final class LockingReaderWriter {


        /**
         * Represents the closeable stream representing the file.
         */
        private Closeable closable;

        /**
         * Represents a saved value for last modified.
         */
        private long lastModified;

        /**
         * Represents the locking guard for the current actively open stream.
         */
        private FileLock lock;

        /**
         * Represents the file being locked.
         */
        private final File lockedFile;

        /**
         * Constructor.
         */
        private LockingReaderWriter(final File file) throws IOException {
            lockedFile = file;
            if (null != file) {
                obtainLock();
            }
        }

        /**
         * Closes the underlying reader/writer if it exists.
         * @throws IOException if an error is encountered closing the underlying
         * reader/writer.
         */
        public void close() throws IOException {
            if (null != closable) {
                closable.close();
                closable = null;
            }

            releaseLock();
        }

        /**
         * Releases any locks associated with the underlying reader/writer and
         * reestablishes the lock after this operation completes.
         * @throws IOException if an error is encountered closing the underlying
         * reader/writer.
         */
        // close lock resources then reobtain lock permitting for operation in between
        public void closeAndLock() throws IOException {
            // release lock resources
            close();

            // obtain lock
            obtainLock();
        }

        /**
         * Returns a newly created BufferedReader permitting file access.
         * @return the BufferedReader
         * @throws IOException if an error is encountered acquiring BufferedReader.
         */
        public BufferedReader createReader() throws IOException {
            if (null != lock) {
                close();
            }

            // the filereader
            FileReader fileReader = new FileReader(lockedFile.getPath());
            BufferedReader reader = new BufferedReader(fileReader);
            closable = reader;
            return reader;
        }

        /**
         * Returns a newly created BufferedWriter permitting file access.
         * @return the BufferedWriter
         * @throws IOException if an error is encountered acquiring BufferedWriter.
         */
        public BufferedWriter createWriter() throws IOException {
            if (null != lock) {
                close();
            }
            BufferedWriter writer = 
                new BufferedWriter(new FileWriter(lockedFile.getCanonicalPath()));
            closable = writer;
            return writer;
        }

        /**
         * Called to release locking resources when this object is being finalized.
         */
        @Override
        protected void finalize() {
            try {
                super.finalize();
                releaseLock();
            } catch (Throwable e) {
            }
        }

        /**
         * Returns whether the underlying file has been modified.
         * @return whether the last modified value matches the file value
         */
        public boolean isTouched() {
            return (lastModified > 0) && (lastModified != lockedFile.lastModified());
        }

        /**
         * Attempts to obtain a FileLock representing the lockedFile for
         * the current process.
         * @throws IOException if an error is encountered establishing the lock.
         */
        private void obtainLock() throws IOException {
            if (null == lock) {
                if (lockedFile.canWrite()) {
                    // the random access file is required to establish an exclusive lock
                    RandomAccessFile lockStream = new RandomAccessFile(lockedFile, "rw");

                    // the file channel from which an exclusive lock will be obtained
                    FileChannel lockChannel = lockStream.getChannel();

                    // the lock
                    lock = lockChannel.tryLock(0, Long.MAX_VALUE, false);
                    if (null == lock) {
                        lockStream.close();
                    }
                    lastModified = lockedFile.lastModified();
                }
            }
        }

        /**
         * Releases the current lock, if one exists.
         * @throws IOException if an error is encountered releasing the file lock.
         */
        private void releaseLock() throws IOException {
            if (null != lock) {
                // release lock
                lock.release();
                FileChannel channel = lock.channel();
                channel.close();

                lock = null;
                lastModified = 0;
            }
        }

        /**
         * Tests the lock for the given file.
         * @param fileToTest the file on which file locks will be attempted
         * @throws IOException if the file does not exist on disk and the lock
         * cannot be obtained.
         */
        public void testLock(File fileToTest) throws IOException {
            if (null == fileToTest) {
                return;
            } else if ((null != lockedFile) 
                    && (lockedFile.getCanonicalPath().equals(fileToTest.getCanonicalPath()))) {
                // no need to test if lock exists and name is the same
                return;
            }

            // the random access file is required to establish and exclusive lock
            RandomAccessFile lockStream = new RandomAccessFile(fileToTest, "rw");
            FileLock testLock = lockStream.getChannel().tryLock();

            // try-finally block because a lock must be freed before the stream is closed
            // so if an IO exception occurs when the lock is tested, the stream must be closed
            try {
                if (null == testLock) {
                    throw new IOException("The file " + fileToTest.getCanonicalPath()
                            + " is currently locked by another process or application.");
                } else {
                    testLock.release();
                }
            } finally {
                lockStream.close();
            }
        }
    }

    /**
     * Represents the search types.
     */
    private enum SearchFields {
        REQUIRED("required"),
        TYPE("type"),
        VALUE("value");
        private final String fieldName;

        /**
         * Constructs a field instance with the specified name.
         * @param name the field name
         */
        private SearchFields(final String name) {
            fieldName = name;
        }

        /**
         * @return the field name
         */
        @Override
        public String toString() {
            return fieldName;
        }
    }

    /**
     * Represents the source files fields.
     */
    private enum SourceFilesFields {
        LANGUAGE("language"), NAME("name");
        private final String fieldName;

        /**
         * Constructor setting up the member.
         *
         * @param fieldName field name to set for this indexed field
         */
        private SourceFilesFields(String fieldName) {
            this.fieldName = fieldName;
        }

        /**
         * @return the field name
         */
        @Override
        public String toString() {
            return fieldName;
        }
    }
}
