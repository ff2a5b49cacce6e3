/*
 * Turns a small exchange file into HTML through ExchangeFileEx and checks each section's table: a
 * Key column, field names as headers, markup escaped, and an empty field shown as a single space.
 */
package com.dorlera.exam.xfile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExchangeFileExTest
{
    @TempDir
    File dir;

    @Test
    void writesEachSectionAsAnHtmlTable() throws IOException
    {
        final File in = new File(dir, "iel.dat");
        // IllegalProcesses comes second in this input, and its Count line yields no table row.
        Files.writeString(in.toPath(), "#+xmd-iel,1\n[VersionInformation]\nIEL Version=3 <beta>\n"
                + "[IllegalProcesses]\n#fields=Name,Action,Message\nCount=1\n0=calc.exe,Kill,\n");
        final File out = new File(dir, "iel.html");

        ExchangeFileEx.writeHTMLFromResultsFile(in, out);

        final String html = Files.readString(out.toPath(), StandardCharsets.UTF_8);
        final String processes = "<h4>IllegalProcesses</h4> <table border=\"1\"><thead><tr><th>Key</th>"
                + "<th><div class=\"nowrap\">Name</div></th><th><div class=\"nowrap\">Action</div></th>"
                + "<th><div class=\"nowrap\">Message</div></th></tr></thead>"
                + "<tbody><tr><td>0</td><td>calc.exe</td><td>Kill</td><td> </td></tr></tbody></table>";
        final String version = "<h4>VersionInformation</h4> <table border=\"1\"><thead><tr><th>Key</th><th>Value</th></tr></thead>"
                + "<tbody><tr><td>IEL Version</td><td>3 &lt;beta&gt;</td></tr></tbody></table>";
        assertTrue(html.contains(processes), html);
        // The field section must come before the key/value section, although the input lists them
        // the other way round.
        assertTrue(html.indexOf(processes) < html.indexOf(version), html);
        // Split with limit -1 keeps trailing empty pieces, so pieces minus one counts how often
        // the version table occurs; its text holds no regex metacharacters.
        assertEquals(1, html.split(version, -1).length - 1);
    }
}
