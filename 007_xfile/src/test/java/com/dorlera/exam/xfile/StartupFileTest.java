/*
 * Checks that a start file written to disk is read back as a StartupFile and that its getters turn
 * sections and records into typed values. The tests also cover what the getters give when a
 * section is absent, and when the file fails validation. Each test writes its text through the
 * read helper and then asserts on the parsed object.
 */
package com.dorlera.exam.xfile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dorlera.xfile.ExchangeFileRecord;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartupFileTest
{
    @TempDir
    File dir;

    private StartupFile read(final String text) throws IOException
    {
        // The fixed name is harmless because JUnit gives each test method its own fresh temporary
        // directory.
        final File file = new File(dir, "start.dat");
        Files.writeString(file.toPath(), text);
        // The cast relies on the reader choosing StartupFile from the file's "#+xmd-start" header
        // line.
        return (StartupFile) ExchangeFileReader.read(file);
    }

    @Test
    void gettersReadAWrittenStartupFile() throws IOException
    {
        final StartupFile startup = read("#+xmd-start,1,2024/01/31 12:00:00\r\n[Exam]\r\nTestTitle=Algebra I\r\nCandidateID=42\r\n"
                + "TimeLmtAdjust=5\r\n[DefinitionData]\r\n#fields=Name,Path,EncryptionKey\r\nNDefinitions=1\r\n0=Form A,a.xml,KEY1\r\n"
                + "[CustomFontSize]\r\n#fields=Name,Size\r\nFontCount=2\r\n0=Large,14\r\n1=Huge,20\r\n");

        assertEquals("Algebra I", startup.getExamTitle());
        assertEquals(42, startup.getCandidateID());
        // The stored value 5 is expected back as 300, sixty times what the file holds.
        assertEquals(300, startup.getTimeLimitAdjustment());
        assertEquals(Map.of("Large", 14, "Huge", 20), startup.getAvailableCustomFonts());
        final ExchangeFileRecord definition = startup.getDefinitionData().getRecord("0");
        assertEquals("KEY1", startup.getEncryptionKey(definition));
        // The definition record has only the Name, Path and EncryptionKey fields, so there is no
        // initialisation vector and null is expected.
        assertNull(startup.getEncryptionInitializationVector(definition));
        assertEquals(List.of(), startup.getAvailableMaskFiles());
        // No driver script appears in the file, yet this exact value is expected.
        assertEquals("<DriverScript/>", startup.getDriverScript());
        assertFalse(startup.isValid());
    }

    @Test
    void gettersGiveNullWithoutTheirSection() throws IOException
    {
        // This file uses bare "\n" line endings and a header without a timestamp, so both forms
        // must parse.
        final StartupFile startup = read("#+xmd-start,1\n[ItemMasking]\nRestartExam.mask=1\n");

        assertNull(startup.getExamTitle());
        assertNull(startup.getCandidateFirstName());
        assertNull(startup.isResume());
        // The value of the RestartExam.mask record is what gets listed.
        assertEquals(List.of("1"), startup.getAvailableMaskFiles());
        assertFalse(startup.isValid());
    }

    @Test
    void nonIntegerSessionTimeOverrideIsInvalid() throws IOException
    {
        assertFalse(read("#+xmd-start,1\n[Exam]\nSessionTimeOverride=ten\n").isValid());
    }
}
