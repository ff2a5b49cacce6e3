/*
 * Reports a density estimate and its 95% confidence interval as an INFO message, with both numbers
 * shown through DecimalFormat. Against another DensityMessage it orders by density first, then by
 * interval. Against any other message only the priorities are compared.
 */
package com.dorlera.exam.geck.message;

import java.text.DecimalFormat;

public class DensityMessage implements Message {

    private final double density;

    private final double confidenceInterval;

    public DensityMessage (final double density, final double confidenceInterval) {
        this.density = density;
        this.confidenceInterval = confidenceInterval;
    }

    @Override
    public MessageSource getMessageSource() {
        return MessageSource.DENSITY;
    }

    @Override
    public String getText() {
        final String densityStr = formatDecimalNumber(density),
                confidenceIntervalStr = formatDecimalNumber(confidenceInterval);
        return String.format("Density is %s with 95%% confidence interval of %s.", 
                             densityStr, 
                             confidenceIntervalStr);
    }

    private static String formatDecimalNumber (final double number) {
        final String decimalFormatStr;
        // Anything below 0.0001 takes the scientific pattern, including zero and negative values.
        // For example, 0.00001234 is shown as "1.234E-5", while 12.345678 takes the plain pattern
        // and becomes "12.3457".
        if (number < 0.0001) {
            // Small numbers are shown in scientific notation.
            decimalFormatStr = "0.####E0";
        } else {
            decimalFormatStr = "#.####";
        }
        final DecimalFormat decimalFormat = new DecimalFormat(decimalFormatStr);
        return decimalFormat.format(number);
    }

    @Override
    public Priority getPriority() {
        return Priority.INFO;
    }
    
    @Override
    public int compareTo(final Object o) {
        if (!(o instanceof Message)) {
            throw new IllegalArgumentException("Expected a Message");
        }

        // Values are compared only when both messages are DensityMessages. Example: densities 0.2
        // and 0.3 give a negative result whatever the intervals are. Equal densities fall through
        // to comparing the intervals.
        if (o instanceof DensityMessage) {
            final int densityComparison = new Double(density).compareTo(((DensityMessage) o).getDensity());
            if (densityComparison != 0) {
                return densityComparison;
            }
            return new Double(confidenceInterval).compareTo(((DensityMessage) o).getConfidenceInterval());
        }
        
        return getPriority().asInt().compareTo(((Message) o).getPriority().asInt());
    } 
    
    public double getDensity () {
        return density;
    }
    
    public double getConfidenceInterval () {
        return confidenceInterval;
    }
}
