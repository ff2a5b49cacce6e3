package com.dorlera.exam.xfile.model.freemarker;

import com.dorlera.util.Validator;

import freemarker.template.TemplateMethodModel;
import freemarker.template.TemplateModelException;

import java.util.List;

import org.apache.xmlbeans.GDuration;

/**
 * Method model for use with <a href='http://freemarker.org/'>FreeMarker</a> templates that
 * transforms Duration values.
 * This is intended to be used like any other freemarker method:
 * 
 * 
 * <pre>
 * 
 *    &lt;Timestamps>&#10;
 *        &lt;Duration>${Duration.duration('323854')}&lt;/Duration>&#10;
 *    &lt;/Timestamps>&#10;
 * 
 * </pre>
 * 
 *
 */
public class DurationMethod implements TemplateMethodModel
{
    /**
     * Model prefix for duration tags
     */
    public static final String MODEL_ROOT = "duration";

    /**
     * @see TemplateMethodModel#exec(List)
     */
    @Override
    public Object exec(List arguments) throws TemplateModelException
    {
        Validator.notNull("arguments", arguments);

        if (arguments.isEmpty())
        {
            throw new IllegalArgumentException("Required one argument");
        }

        final Object duration = arguments.get(0);
        // The first argument must be non-null. toString() accepts any argument type.
        final String xDuration = duration.toString();

        final String[] durations = xDuration.split(":");

        // A value without colons is read as milliseconds.
        if (durations.length == 1) // ill-formed, probably milliseconds
        {
            return durationFromMillis(durations[0]);
        }
        else if (durations.length != 3)
        {
            throw new IllegalArgumentException(String.format("Expected HH:MM:SS, found [%s]", xDuration));
        }

        // Integer.parseInt reads "08" as 8 and "0" as 0.
        final String hours = durations[0];
        final String minutes = durations[1];
        final String seconds = durations[2];

        return makeDuration(hours, minutes, seconds);
    }

    /**
     * Converts a duration string in milliseconds to an hours, minutes, seconds duration.
     *
     * @param milliseconds The milliseconds to convert
     *
     * @return A duration string describing the provided duration
     */
    protected static String durationFromMillis(final String milliseconds)
    {
        // An empty string counts as 0 ms. Fractional input is accepted because the value is parsed
        // as a double.
        final double millis = Double.parseDouble(milliseconds.length() == 0 ? "0" : milliseconds);
        // For example, 323854 ms rounds to 324 s, which gives 5 minutes and 0 hours, so 0h 5m 24s.
        final long seconds = Math.round(millis / 1000);
        final long minutes = seconds / 60;
        final long hours = seconds / (60 * 60);
        // Minutes and seconds are reduced modulo the next unit, but hours are not capped, so 90000
        // s gives 25 hours.
        return makeDuration(String.valueOf(hours), String.valueOf(minutes - (hours * 60)), String.valueOf(seconds - (minutes * 60)));
    }

    /**
     * Constructs a string in the duration format using the provided hours, minutes, and seconds string values
     *
     * @param hours The hours to use
     * @param minutes The minutes to use
     * @param seconds The seconds to use
     *
     * @return A duration string
     */
    private static String makeDuration(final String hours, final String minutes, final String seconds)
    {
        final int days = 0;
        final int months = 0;
        final int years = 0;

        // Sign 1 makes the duration positive. Years, months and days are always zero, so all the
        // time goes into hours, minutes and seconds.
        return new GDuration(1, years, months, days, Integer.parseInt(hours), Integer.parseInt(minutes),
                Integer.parseInt(seconds), null).toString();
    }
}
