/*
 * Checks that ExchangeFileReader picks the exchange file class from the type on a file's first
 * line, and that each class's getters and constants name the sections and fields of that type.
 * Small files are written to a temporary folder, read back and probed. One test also checks that
 * items added to an ItemUpdateFile after a read follow the records already read.
 */
package com.dorlera.exam.xfile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.dorlera.xfile.ExchangeFile;
import com.dorlera.xfile.ExchangeFileException;
import com.dorlera.xfile.ExchangeFileSection;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import vue.core.util.ScopedUID;

class FileTypesTest
{
    @TempDir
    File dir;

    /**
     * The section getters throw the checked ExchangeFileException, which a
     * java.util.function.Function lambda cannot do, so the test has its own functional interface.
     */
    interface Getter
    {
        ExchangeFileSection get(ExchangeFile file) throws ExchangeFileException;
    }

    /** Reads a file of one section holding "key=value" and gives the value that the getter finds. */
    private String valueThrough(final String type, final String section, final Getter getter) throws IOException
    {
        final File file = new File(dir, section + ".dat");
        // The line "#+type,1" gives the type and version 1; the key is written in lower case and
        // looked up as "KEY", so record lookup must ignore case.
        Files.writeString(file.toPath(), "#+" + type + ",1\n[" + section + "]\nkey=value\n");
        // The section has no field names, so field 0 is the whole value; a missing section or a
        // wrong class ends in an exception, not a wrong value.
        return getter.get(ExchangeFileReader.read(file)).getRecord("KEY").getField(0);
    }

    @Test
    void eachTypeIsFoundAndItsGettersNameItsSections() throws IOException
    {
        final List<String> values = List.of(
                valueThrough("xmd-dif", "CustomStrings-12", f -> ((DeliveryInformationFile) f).getCustomStringsSection("12")),
                valueThrough("xmd-dif", "Entry Monitoring", f -> ((DeliveryInformationFile) f).getEntryMonitoringSection()),
                valueThrough("dm-status", "Status", f -> ((StatusFile) f).getStatus()),
                valueThrough("dm-control", "Appointment", f -> ((ControlFile) f).getAppointmentSection()),
                valueThrough("dm-control", "MessageID", f -> ((ControlFile) f).getMessageIDSection()),
                valueThrough("host-credentials", "Site", f -> ((HostCredentialsFile) f).getSiteSection()),
                valueThrough("xmd-iel", "VersionInformation", f -> ((IllegalEntitiesFile) f).getVersionInformationSection()),
                valueThrough("wks-bind", "Binding", f -> ((AssetInformationFile) f).getBindingSection()),
                valueThrough("xpub-info", "ExamVersion", f -> ((AttributesInformationFile) f).getExamVersionSection()),
                valueThrough("xmd-dmcomm", "Parameters", f -> f.getSection(DeliveryManagerCommandFile.PARAMETERS_SECTION_NAME)),
                valueThrough("xmd-comm", "Commands", f -> f.getSection(TestDriverCommandFile.COMMAND_SECTION_NAME)));
        // Eleven files are probed, so each getter must have found "value".
        assertEquals(11, values.stream().filter("value"::equals).count());
    }

    @Test
    void fieldSectionsSkipTheirCountAndFindFieldsByName() throws IOException
    {
        final File file = new File(dir, "iel.dat");
        Files.writeString(file.toPath(), "#+xmd-iel,1\n[IllegalServices]\n#fields=" + String.join(",", IllegalEntitiesFile.ILLEGAL_SERVICES_FIELDS)
                + "\nCount=1\n0=spooler,Stop,Manual,Running,Printing, is not allowed\n");
        final ExchangeFileSection services = ((IllegalEntitiesFile) ExchangeFileReader.read(file)).getIllegalServicesSection();

        assertEquals(1, services.getRecordCount());
        assertEquals("Manual", services.getRecord("0").getField(services.getFieldIndex(IllegalEntitiesFile.ILLEGAL_SERVICES_ALLOWABLE_STARTUP_TYPES)));
        assertEquals("Running", services.getRecord("0").getField(services.getFieldIndex(IllegalEntitiesFile.ILLEGAL_SERVICES_ALLOWABLE_STATES)));
        // The field name matches ignoring case. Because the value is split at most into as many
        // parts as there are field names, "Printing, is not allowed" comes back whole only if
        // Message is the fifth and last field.
        assertEquals("Printing, is not allowed", services.getRecord("0").getField(services.getFieldIndex("message")));

        Files.writeString(file.toPath(), "#+xmd-dmcomm,1\n[Parameters]\nSessionTotalTime=60\n");
        final ExchangeFile command = ExchangeFileReader.read(file);
        assertInstanceOf(DeliveryManagerCommandFile.class, command);
        // The section is asked for in lower case, so section lookup must ignore case as well.
        assertEquals("60", command.getSection("parameters").getRecord(DeliveryManagerCommandFile.SESSION_TOTAL_TIME_PARAMETER).getField(0));
    }

    @Test
    void itemsAddedAfterAReadAreWrittenAfterTheReadOnes() throws IOException
    {
        final File file = new File(dir, "update.dat");
        final ScopedUID exam = new ScopedUID(null, UUID.fromString("6f1c0a2e-0000-4000-8000-000000000001"));
        final ItemUpdateFile first = new ItemUpdateFile(file.getPath());
        first.addItem(exam, null, new ScopedUID("bank", UUID.fromString("c3d5e9f0-0000-4000-8000-000000000002")),
                ItemMaskReason.EXPOSURE_LIMIT, "5");
        ExchangeFileReader.write(first, file, true);

        final ItemUpdateFile second = (ItemUpdateFile) ExchangeFileReader.read(file);
        // An item of nulls added after the read must become record 1, after the record already
        // read, rather than replacing record 0.
        second.addItem(exam, null, null, null, null);
        ExchangeFileReader.write(second, file, true);

        final List<String> records = new ArrayList<String>();
        ((ItemUpdateFile) ExchangeFileReader.read(file)).getUpdatesSection().getRecords()
                .forEachRemaining(record -> records.add(record.getName() + "=" + record.getFields()));
        // The expected fields show identifiers in upper case, "bank:" before the scoped one, the
        // reason by its constant name, and each null as an empty field.
        assertEquals(List.of("0=[6F1C0A2E-0000-4000-8000-000000000001, , bank:C3D5E9F0-0000-4000-8000-000000000002, EXPOSURE_LIMIT, 5]",
                "1=[6F1C0A2E-0000-4000-8000-000000000001, , , , ]"), records);
    }
}
