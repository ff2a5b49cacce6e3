package vue.exam.util;

import com.dorlera.util.FileUtil;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * This class provides operations to manage temporary files under a temporary directory.
 */
public final class TempFileUtil {

    private static final Logger LOG = Logger.getLogger(TempFileUtil.class);
    private static File tempFileDirectory = null;

    /**
     * Constructor
     */
    private TempFileUtil() {
        // Prevent instantiation
    }

    /**
     * @return Temporary directory.
     */
    public static File getTempFileDirectory() {
        // The lookup is retried on every call while no directory has been set, for example when
        // java.io.tmpdir does not exist.
        if (tempFileDirectory == null) {
            initTempFileDirectory();
        }
        return tempFileDirectory;
    }

    /**
     * Initialise the temporary directory.
     */
    public static void initTempFileDirectory() {
        // Use System temporary directory
        String systemTempDirFilePath = System.getProperty("java.io.tmpdir");
        File systemTempDir = new File(systemTempDirFilePath);
        if (systemTempDir.exists()) {
            tempFileDirectory = new File(systemTempDir, "ExamSuiteTemp");
            // create the temp directory in java.io.tmpdir
            boolean newTempDirCreated = tempFileDirectory.mkdirs();
            if (newTempDirCreated) {
                LOG.info("new ExamSuiteTemp directory is created");
            } else if (tempFileDirectory.isDirectory()) {
                LOG.debug("ExamSuiteTemp directory already exists");
            } else {
                LOG.error("Not able to create " + tempFileDirectory.getAbsolutePath());
                tempFileDirectory = null;
            }
        }
    }

    /**
     * Create a file with the specified name under the temporary directory.
     * The file will be deleted on exit.
     * 
     * @param fileName Name of the file.
     * @return The file.
     */
    public static File createTempFile(String fileName) {
        File tempFile = new File(getTempFileDirectory(), fileName);
        // The file name may contain sub-paths such as "a/b.txt", so parent directories are created
        // here. The file itself is not created.
        FileUtil.ensureDirectoryExists(tempFile.getParentFile());
        // Only the file is registered for deletion on normal JVM exit, not any directories created
        // for it.
        tempFile.deleteOnExit();
        return tempFile;
    }

    /**
     * Create a file with the specified name under the given directory.
     * The file will be deleted on exit.
     * 
     * @param homeDirectory Parent directory of the file.
     * @param fileName Name of the file.
     * @return The file.
     */
    public static File createTempFile(File homeDirectory, String fileName) {
        File tempFile = new File(homeDirectory, fileName);
        FileUtil.ensureDirectoryExists(tempFile.getParentFile());
        tempFile.deleteOnExit();
        return tempFile;
    }

    /**
     * Create a file with the specified prefix and suffix under the temporary directory.
     * The file will be deleted on exit.
     * 
     * @param prefix Prefix of the file.
     * @param suffix Suffix of the file.
     * @return The file, or null if it could not be created.
     */
    public static File createTempFile(String prefix, String suffix) {
        try {
            // This creates an empty file with a unique name. A prefix shorter than three
            // characters throws, and the exception handler turns that into a null return.
            File tempFile = File.createTempFile(prefix, suffix, getTempFileDirectory());
            FileUtil.ensureDirectoryExists(tempFile.getParentFile());
            tempFile.deleteOnExit();
            return tempFile;
        } catch (Exception e) {
            LOG.error("Exception creating temp file " + prefix + suffix + " - " + e.getMessage());
        }
        return null;
    }

    /**
     * Clean up the temporary directory, delete all temporary files and sub-directories.
     */
    public static void cleanUp() {
        File[] files;
        System.gc();
        // clean up temp directory
        File tempDir = getTempFileDirectory();
        if (tempDir == null) {
            return;
        }
        files = tempDir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            boolean success;
            if (file.isDirectory()) {
                success = removeDirectory(file);
            } else {
                success = file.delete();
            }
            // A failed deletion is only logged, and the loop goes on with the remaining entries.
            if (!success) {
                LOG.info("Not able to delete " + file.getAbsolutePath());
            }
        }
    }

    private static boolean removeDirectory(File directory) {
        File[] files = directory.listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (file.isDirectory()) {
                if (!removeDirectory(file)) {
                    LOG.info("Not able to delete " + file.getAbsolutePath());
                }
            } else {
                if (!file.delete()) {
                    LOG.info("Not able to delete " + file.getAbsolutePath());
                }
            }
        }
        // A directory can only be deleted once it is empty, so its children are removed first. The
        // result reflects only this directory; failures on children are logged, not returned.
        return (directory.delete());
    }

}
