/*
 * Tests the compiler project file against a temporary directory. The first test saves a project
 * with every setting, opens it again through a new instance and compares the values. It then
 * checks that a changed file timestamp is seen, that archiving copies the file into a new folder,
 * and that close ends the open state. The other tests check the fault messages for unknown and
 * duplicate entries, that an open which failed can be tried again on the same object, and a
 * compile driven by the project's own settings.
 */
package com.dorlera.exam.compiler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorlera.core.project.ProjectFault;
import com.dorlera.core.ui.screen.ScreenDimension;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import vue.exam.core.resource.LanguageCode;

class CompilerProjectExchangeFileTest {

    @TempDir
    Path dir;

    /**
     * Writes UTF-8 text under the temp directory and returns the file. A name with a folder needs
     * that folder to exist first, which is why "out" is created before the report is written.
     */
    private File write(String name, String text) throws IOException {
        return Files.write(dir.resolve(name), text.getBytes(StandardCharsets.UTF_8)).toFile();
    }

    /**
     * Puts the fatal flag in front of each message, so that "true ..." marks a fatal fault and
     * "false ..." a non-fatal one, and a single list comparison checks both.
     */
    private static List<String> messages(List<ProjectFault> faults) {
        List<String> messages = new ArrayList<String>();
        for (ProjectFault fault : faults) {
            messages.add(fault.isFatal() + " " + fault.getMessage());
        }
        return messages;
    }

    @Test
    void savesOpensWatchesArchivesAndClosesAProject() throws Exception {
        File source = write("a.xml", "<questestinterop/>");
        File bank = write("bank.dat", "");
        Files.createDirectory(dir.resolve("out"));
        // The space in the file name checks that a path containing a space survives the save and
        // the reopen.
        File report = write("out/score report.html", "");
        CompilerProjectExchangeFile project = new CompilerProjectExchangeFile();
        project.addSource(source);
        project.addExternalRepository(bank);
        project.addMetadata("Program", "Demo");
        project.setErrorLimit(5);
        project.setArchiveEnabled(true);
        project.setPublishedLanguageCode(LanguageCode.fromID("fr-FR", LanguageCode.ENGLISH_US));
        project.setDefaultPreVUEViewSize(ScreenDimension.forName("1024x768"));
        project.setScoreReport(report);
        // The project is saved in a sibling folder, so the stored source, bank and report paths
        // must resolve from a directory other than their own.
        Files.createDirectory(dir.resolve("project"));
        File file = dir.resolve("project/p.cpf").toFile();
        project.saveProject(file);
        project.close();

        // A new instance reading the saved file, so each value asserted below comes from disk and
        // not from the object that saved it.
        CompilerProjectExchangeFile read = new CompilerProjectExchangeFile(file);
        assertEquals(List.of(), messages(read.openProject()));
        assertEquals(source.getAbsoluteFile(), read.getSourceFiles().get(0).getFile());
        assertEquals(List.of(bank.getAbsolutePath()), read.getExternalRepositories());
        assertEquals("Demo", read.getMetadata().get(0).getSubtype());
        assertEquals(5, read.getErrorLimit());
        assertEquals("fr-FR", read.getPublishedLanguageCode().getID());
        assertEquals("1024x768", read.getDefaultPreVUEViewSize().getName());
        assertEquals(report.getAbsoluteFile(), read.getScoreReport());

        assertFalse(read.isTouched());
        // Moving the modification time one minute back makes isTouched true, so it notices a
        // timestamp that differs from the one seen at open. The assertTrue on setLastModified
        // fails the test on a file system that refuses the change.
        assertTrue(file.setLastModified(file.lastModified() - 60000));
        assertTrue(read.isTouched());

        read.archive(file);
        // The archive is a new folder next to the project file whose name begins with "Archive ",
        // and it holds a copy under the original name.
        File[] archives = file.getParentFile().listFiles((d, name) -> name.startsWith("Archive "));
        assertEquals(1, archives.length);
        assertTrue(new File(archives[0], "p.cpf").isFile());
        read.close();
        assertFalse(read.isOpen());
    }

    @Test
    void openReportsUnknownOptionsAndDuplicateRecords() throws Exception {
        write("a.xml", "<questestinterop/>");
        // The unknown option Colour gives a non-fatal fault, while the repeated Program record
        // gives a fatal one. ErrorLimit is still read, as the check that follows shows, so the
        // open goes on past both faults.
        File file = write("p.cpf", "#+comp-projectfile,1\n[Options]\nErrorLimit=3\nColour=blue\n"
                + "[Metadata]\nProgram=A\nProgram=B\n[SourceFiles]\n#fields=name\nnFiles=1\n1=a.xml\n");
        CompilerProjectExchangeFile project = new CompilerProjectExchangeFile(file);
        assertEquals(List.of("false The following field in the 'Options' section is unrecognized: Colour.",
                "true The record named Program in the [Metadata] section is defined more than once."),
                messages(project.openProject()));
        assertEquals(3, project.getErrorLimit());
        project.close();
    }

    @Test
    void anOpenThatFailedCanBeRetried() throws Exception {
        File file = dir.resolve("p.cpf").toFile();
        CompilerProjectExchangeFile project = new CompilerProjectExchangeFile(file);
        // Before the file exists, the open reports a single fatal fault naming only the file.
        // Creating the files and opening again on the same object then succeeds with no faults.
        assertEquals(List.of("true Unable to locate the file: p.cpf"), messages(project.openProject()));
        write("a.xml", "<questestinterop/>");
        write("p.cpf", "#+comp-projectfile,1\n[SourceFiles]\n#fields=name\nnFiles=1\n1=a.xml\n");
        assertEquals(List.of(), messages(project.openProject()));
        project.close();
    }

    @Test
    void compilesTheExamFileTheProjectNamesAndReadsItsAccommodations() throws Exception {
        write("a.xml", "<questestinterop><assessment ident=\"A1\" title=\"T\">"
                + "<section ident=\"S1\"/></assessment></questestinterop>");
        // RepositoryPath names the exam output. It is resolved against the project's folder, which
        // is why exam.dat is expected in the temp directory.
        File file = write("p.cpf", "#+comp-projectfile,1\n[Options]\nRepositoryPath=exam.dat\n"
                + "[SourceFiles]\n#fields=name\nnFiles=1\n1=a.xml\n");
        CompilerProjectExchangeFile project = new CompilerProjectExchangeFile(file);
        assertEquals(List.of(), messages(project.openProject()));
        assertEquals(0, new QTICompiler().fromCompilerProject(project).compile().getErrorSum());
        assertTrue(dir.resolve("exam.dat").toFile().isFile());
        // The one assessment A1 maps to an empty list of accommodations.
        assertEquals(Map.of("A1", List.of()), project.getAccommodations());
        project.close();
    }
}
