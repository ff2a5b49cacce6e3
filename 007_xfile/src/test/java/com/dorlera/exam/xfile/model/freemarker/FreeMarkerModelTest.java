/*
 * Builds a FreeMarker data model over a StatusFile assembled in memory and renders inline
 * templates against it. One test covers how sections, records and fields are looked up and
 * printed. Others cover records that share a name and the datetime and duration helper methods.
 * The last checks that datetime output does not depend on the JVM's default time zone.
 */
package com.dorlera.exam.xfile.model.freemarker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dorlera.exam.xfile.StatusFile;
import com.dorlera.xfile.ExchangeFileSection;

import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.StringReader;
import java.io.StringWriter;
import java.time.OffsetDateTime;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class FreeMarkerModelTest
{
    /**
     * Compiles the template text with a Configuration pinned to 2.3.34 defaults and returns the
     * output produced from the given root map.
     */
    private static String render(final String template, final Map<String, Object> model) throws Exception
    {
        final StringWriter out = new StringWriter();
        new Template("t", new StringReader(template), new Configuration(Configuration.VERSION_2_3_34)).process(model, out);
        return out.toString();
    }

    @Test
    void templatesReadSectionsRecordsAndFields() throws Exception
    {
        final StatusFile file = new StatusFile("status.dat");
        final ExchangeFileSection status = new ExchangeFileSection(file, "Status", null, null);
        status.appendRecord("State", "Testing");
        file.putSection(status);
        final ExchangeFileSection breaks = new ExchangeFileSection(file, "Breaks", null, new String[] {"Duration", "Trigger"});
        breaks.appendRecord("0", new String[] {"0:05:07", "Section1"});
        breaks.appendRecord("1", new String[] {"323854", "Section2"});
        file.putSection(breaks);
        // The helpers are registered under their MODEL_ROOT names, which is how templates call
        // datetime(...) and duration(...).
        final Map<String, Object> model = Map.of("xfile", new ExchangeFileDataModel(file),
                DateTimeMethod.MODEL_ROOT, new DateTimeMethod(), DurationMethod.MODEL_ROOT, new DurationMethod());

        // STATUS, status and Status all reach the same section, and state or trigger reach State
        // or Trigger, so lookups ignore case. A record prints as its fields joined by ", ".
        // "0:05:07" gives PT5M7S. 323854 gives PT5M24S, which is 323.854 seconds rounded to 324. A
        // missing record prints empty.
        assertEquals("status.dat Status: testing; 0 Section1 PT5M7S 0:05:07,Section1; 1 Section2 PT5M24S 323854,Section2; missing=",
                render("${xfile['@name']} ${xfile.STATUS['@name']}: ${xfile.status.state?lower_case};"
                        + "<#list xfile.Breaks as b> ${b['@name']} ${b.trigger} ${duration(b.Duration)} ${b?replace(', ', ',')};</#list>"
                        + " missing=${xfile.Status.Nothing}", model));

        final String dateTime = render("${datetime('2011/04/25 01:09:55', '-240')}", model);
        // 01:09:55 on 25 April moved by -240 minutes is 21:09:55 on 24 April in GMT. Only the
        // instants are compared here, so the printed offset does not matter.
        assertEquals(OffsetDateTime.parse("2011-04-24T21:09:55Z").toInstant(), OffsetDateTime.parse(dateTime).toInstant());
        // A value with two colon parts is rejected, where the three-part "0:05:07" above was
        // accepted.
        assertThrows(IllegalArgumentException.class, () -> new DurationMethod().exec(List.of("1:2")));
    }

    @Test
    void listsRecordsThatShareAName() throws Exception
    {
        final StatusFile file = new StatusFile("status.dat");
        final ExchangeFileSection status = new ExchangeFileSection(file, "Status", null, null);
        status.appendRecord("State", "Testing");
        status.appendRecord("State", "Done");
        file.putSection(status);

        // Both State records survive and are listed in the order they were appended; the second
        // does not replace the first.
        assertEquals("Testing Done ", render("<#list xfile.Status as r>${r} </#list>", Map.of("xfile", new ExchangeFileDataModel(file))));
    }

    @Test
    void dateTimeIsRenderedInGmtWhateverTheServerZone() throws Exception
    {
        final TimeZone zone = TimeZone.getDefault();
        // The JVM default is set to a zone that is 5:30 ahead of GMT, so that any use of the
        // default zone would show up in the output.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try
        {
            // The exact text is compared here, including the "+00:00" offset.
            assertEquals("2011-04-24T21:09:55+00:00", render("${datetime('2011/04/25 01:09:55', '-240')}",
                    Map.of(DateTimeMethod.MODEL_ROOT, new DateTimeMethod())));
        }
        finally
        {
            // Restoring in finally keeps the changed default zone from leaking into other tests in
            // the same JVM.
            TimeZone.setDefault(zone);
        }
    }
}
