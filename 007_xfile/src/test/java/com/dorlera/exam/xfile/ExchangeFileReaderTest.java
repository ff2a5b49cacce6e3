/*
 * Checks ExchangeFileReader on files in a temporary folder: each exchange file type, written plain
 * or hazed, must read back as the same class with the same content; isEncrypted must tell the two
 * forms apart; and damaged or wrong-type files must be refused. The typed read throws
 * ExchangeFileException, while the one-argument read, which picks the class from the file, is
 * expected to give null.
 */
package com.dorlera.exam.xfile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorlera.xfile.ExchangeFile;
import com.dorlera.xfile.ExchangeFileException;
import com.dorlera.xfile.ExchangeFileSection;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Function;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExchangeFileReaderTest
{
    @TempDir
    File dir;

    /** Type, sections, field names and records of a file, as one string. */
    static String dump(final ExchangeFile file)
    {
        // Field names end in ';' and records print their fields as a list, so any change to field
        // splitting, layout or record order shows up in the comparison.
        final StringBuilder text = new StringBuilder(file.getType());
        for (final ExchangeFileSection section : file.getSections(null, true))
        {
            text.append('[').append(section.getName()).append(']');
            section.getFieldNames().forEachRemaining(name -> text.append(name).append(';'));
            section.getRecords().forEachRemaining(record -> text.append(record.getName()).append('=').append(record.getFields()));
        }
        return text.toString();
    }

    @Test
    void everyTypeWrittenPlainOrHazedReadsBackAsItself() throws IOException
    {
        // Fourteen types, each built from a file path; each runs twice, plain and then hazed, on
        // the same file x.dat.
        final List<Function<String, ExchangeFile>> types = List.of(StartupFile::new, ExamResultFile::new, ManifestFile::new,
                ItemMaskFile::new, DeliveryManagerCommandFile::new, TestDriverCommandFile::new, DeliveryInformationFile::new,
                HostCredentialsFile::new, StatusFile::new, ControlFile::new, IllegalEntitiesFile::new, AssetInformationFile::new,
                ItemUpdateFile::new, AttributesInformationFile::new);
        for (final Function<String, ExchangeFile> type : types)
        {
            for (final boolean hazed : new boolean[] {false, true})
            {
                final File file = new File(dir, "x.dat");
                final ExchangeFile written = type.apply(file.getPath());
                final ExchangeFileSection data = new ExchangeFileSection(written, "Data", null, new String[] {"A", "B"});
                // With two field names, the comma in the last value stays inside field B, and the
                // newline must survive writing and reading.
                data.appendRecord("0", new String[] {"a", "line1\nline2, more"});
                // appendRecord stores a null field as "", so this record reads back as [, b].
                data.appendRecord("1", new String[] {null, "b"});
                written.putSection(data);
                final ExchangeFileSection plain = new ExchangeFileSection(written, "Plain", null, null);
                // In a section without field names, the whole value, comma and '=' included, is
                // the one field.
                plain.appendRecord("Key", "x,y=z");
                written.putSection(plain);

                ExchangeFileReader.write(written, file, hazed);
                final ExchangeFile read = ExchangeFileReader.read(file);

                assertEquals(written.getClass(), read.getClass());
                // dump(written) describes the objects in memory, so equality means nothing was
                // lost or changed in the file.
                assertEquals(dump(written), dump(read));
            }
        }
    }

    @Test
    void isEncryptedTellsHazedFromPlain() throws IOException
    {
        final File file = new File(dir, "status.dat");
        ExchangeFileReader.write(new StatusFile(file.getPath()), file, false);
        assertFalse(ExchangeFileReader.isEncrypted(file));
        assertTrue(Files.readString(file.toPath()).startsWith("#+dm-status,"));

        ExchangeFileReader.write(new StatusFile(file.getPath()), file, true);
        assertTrue(ExchangeFileReader.isEncrypted(file));
        // ISO-8859-1 maps every byte to a character, so this reads the raw hazed bytes and finds
        // no type name in them.
        assertFalse(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").contains("dm-status"));
    }

    @Test
    void wrongTypeAndDamagedFilesAreRefused() throws IOException
    {
        final File status = new File(dir, "status.dat");
        ExchangeFileReader.write(new StatusFile(status.getPath()), status, false);
        // A dm-status file read into a ControlFile is refused as another type.
        assertThrows(ExchangeFileException.class, () -> ExchangeFileReader.read(new ControlFile("c"), status, false));
        // Plain text read as hazed: the haze header is missing.
        assertThrows(ExchangeFileException.class, () -> ExchangeFileReader.read(new StatusFile("s"), status, true));

        final File damaged = new File(dir, "damaged.dat");
        // The third line has no '='.
        Files.writeString(damaged.toPath(), "#+dm-status,1\n[Status]\nno equals sign\n");
        assertThrows(ExchangeFileException.class, () -> ExchangeFileReader.read(new StatusFile("s"), damaged, false));
        assertNull(ExchangeFileReader.read(damaged));

        // A version that is not a number is refused; a file without the "#+" signature gives null
        // from the one-argument read.
        Files.writeString(damaged.toPath(), "#+dm-status,one\n");
        assertThrows(ExchangeFileException.class, () -> ExchangeFileReader.read(new StatusFile("s"), damaged, false));
        Files.writeString(damaged.toPath(), "garbage\n");
        assertNull(ExchangeFileReader.read(damaged));
    }
}
