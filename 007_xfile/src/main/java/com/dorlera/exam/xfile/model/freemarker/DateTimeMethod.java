package com.dorlera.exam.xfile.model.freemarker;

import com.dorlera.util.Validator;

import freemarker.template.TemplateMethodModel;
import freemarker.template.TemplateModelException;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.xml.datatype.DatatypeConfigurationException;

import org.apache.xmlbeans.GDateBuilder;

/**
 * A <a href='http://freemarker.org/'>FreeMarker</a> method model for transforming datetime values in freemarker templates.
 * This is intended to be used like any other Freemarker method, e.g.:
 * <pre>
 * 
 * &lt;Timestamps>
 *     &lt;Created>${datetime.datetime('2011/04/25 01:09:55', '-240')}&lt;/Created>
 * &lt;/Timestamps>
 * 
 * </pre>
 *
 */
public class DateTimeMethod implements TemplateMethodModel
{
    /**
     * Model prefix for datetime tags
     */
    public static final String MODEL_ROOT = "datetime";

    /**
     * Format string for parsing the <code>yyyy/MM/dd HH:mm:ss</code> format in Vue exchange files.
     */
    public static final String vueDateFormatString = "yyyy/MM/dd HH:mm:ss";

    /**
     * Format string for parsing the <code>yyyy-MM-dd'T'HH:mm:ssZ</code> format in XSD.
     */
    public static final String xsdDateFormatString = "yyyy-MM-dd'T'HH:mm:ssZ";

    /**
     * @inheritDoc
     */
    @SuppressWarnings("unchecked")
    @Override
    public Object exec(final List arguments) throws TemplateModelException
    {
        Validator.notNull("arguments", arguments);

        if (arguments.size() != 2)
        {
            throw new IllegalArgumentException("Required two arguments");
        }

        final String dateTimeString = (String)arguments.get(0);
        // The offset defaults to 0 when either argument is null. A non-numeric offset throws
        // NumberFormatException here, outside the try below, so that error is not wrapped in a
        // TemplateModelException.
        final int offsetInMinutes = arguments.get(0) == null || arguments.get(1) == null ? 0 : Integer.parseInt((String)arguments.get(1));

        // A null or empty datetime renders as an empty string rather than failing the template.
        if (dateTimeString == null || dateTimeString.isEmpty())
        {
            return "";
        }

        // A new formatter is made on each call because SimpleDateFormat instances must not be
        // shared between threads. Parsing in GMT keeps the result independent of the server time
        // zone.
        final DateFormat vueDateFormat = new SimpleDateFormat(vueDateFormatString);
        vueDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        // This is int arithmetic: -240 minutes gives -14,400,000 ms. Offsets beyond about 35,791
        // minutes overflow.
        final int offsetMillis = offsetInMinutes * 60 * 1000;

        try
        {
            // The offset is added to the GMT instant, so '01:09:55' with '-240' yields 21:09:55 of
            // the previous day.
            final Date dateTime = new Date(vueDateFormat.parse(dateTimeString).getTime() + offsetMillis);
            return toXsdDateTime(dateTime);
        }
        catch (final Exception e)
        {
            throw new TemplateModelException("Error parsing dateTime '" + dateTimeString + "', offset '" + offsetInMinutes + "': " + e);
        }
    }

    /**
     * Converts the provided <code>dateTime</code> to a string containing an XSD formatted dateTime.
     *
     * @param dateTime The date time to convert to a string
     *
     * @return A string formatted as an XSD dateTime
     */
    protected static String toXsdDateTime(final Date dateTime) throws DatatypeConfigurationException
    {
        // Rendered in GMT (+00:00), so the result does not depend on the server time zone either.
        GDateBuilder xmlDateTime = new GDateBuilder(dateTime);
        xmlDateTime.normalizeToTimeZone(1, 0, 0);
        return xmlDateTime.getCalendar().toString();
    }
}
